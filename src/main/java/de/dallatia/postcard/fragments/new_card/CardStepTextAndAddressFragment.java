/*
 * Shows the text side of the current card as a preview with two tap areas, one for the message
 * text and one for the address. A tap adds a text or address editing fragment over main_container
 * and registers a listener on it. When that editor reports a change, the matching hint label is
 * updated and the text side bitmap is rendered again in a posted runnable. Each hint label is
 * visible only while its part of the card is empty.
 */
package de.dallatia.postcard.fragments.new_card;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dallatia.postcard.MainActivity;
import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.fragments.new_card.interfaces.AddressChangeListener;
import de.dallatia.postcard.fragments.new_card.interfaces.TextChangeListener;
import de.dallatia.postcard.new_card.Postcard;

/**
 * @description contains text and address pages. This fragment takes care of passing changes to surrounding preview
 */
public class CardStepTextAndAddressFragment extends Fragment {

    private LinearLayout preview_layout;
    private FrameLayout layoutText;
    private FrameLayout layoutAddress;
    private TextView tv_preview_text_dummy;
    private TextView tv_preview_address_dummy;
    private ImageView iv_preview;
    private View rootView;

    public CardStepTextAndAddressFragment() {
        // Required empty public constructor
    }

    /**
     * @return initializes new instance of this fragment
     */
    public static CardStepTextAndAddressFragment newInstance() {
        CardStepTextAndAddressFragment fragment = new CardStepTextAndAddressFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_card_step_text_address, container, false);
        initComponents();
        initActions();
        return rootView;
    }

    private void initComponents() {
        // The hint labels use a font loaded from the app's assets.
        final Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "BebasNeue.otf");

        layoutText = rootView.findViewById(R.id.ll_card_step_text);

        layoutAddress = rootView.findViewById(R.id.ll_card_step_address);

        tv_preview_text_dummy = rootView.findViewById(R.id.tv_preview_text_dummy);

        tv_preview_address_dummy = rootView.findViewById(R.id.tv_preview_address_dummy);

        tv_preview_address_dummy.setTypeface(font);
        tv_preview_text_dummy.setTypeface(font);

        iv_preview = rootView.findViewById(R.id.iv_preview);

        preview_layout = rootView.findViewById(R.id.preview_layout);

        // Sizes come first; then the hint labels are set from the card and the rendered text side
        // is shown.
        setLayoutSize();

        setupAddress();
        setupText();
        iv_preview.setImageBitmap(PostcardApp.getCurrentCard().getTextSide(false));
    }

    private void setLayoutSize() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        // The width is 90% of the shorter screen side. For example, 1080 gives 972 wide and 972 /
        // 1.40952381 = 689 high.
        int prev_w = (int) (Math.min(screenHeight, screenWidth) * 0.9);
        int prev_h = (int) (prev_w / 1.40952381);
        // One centered params object sizes both the tap layer and the image behind it.
        FrameLayout.LayoutParams prev_params = new FrameLayout.LayoutParams(prev_w, prev_h);
        prev_params.gravity = Gravity.CENTER;
        preview_layout.setLayoutParams(prev_params);
        iv_preview.setLayoutParams(prev_params);
    }

    private void initActions() {
        // Touches on the background go to the activity's handler; with no activity attached, the
        // event is consumed.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MainActivity activity = (MainActivity)getActivity();
                return activity == null || activity.touch(event, false);
            }
        });
        // add click listener to text compartment
        layoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardStepTextFragment textFragment = CardStepTextFragment.newInstance();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom); // slide in bottom
                // Added on the back stack over main_container, so back returns to this step.
                ft.add(R.id.main_container, textFragment);
                ft.addToBackStack(null).commit();
                // set callback for text changes
                textFragment.setTextChangeListener(new TextChangeListener() {
                    @Override
                    public void onTextChanged() {
                        // The hint is updated at once, while the new render of the text side is
                        // posted to a later looper pass.
                        setupText();
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                iv_preview.setImageBitmap(PostcardApp.getCurrentCard().getTextSide(false));
                            }
                        });
                    }
                });
            }
        });

        // add click listener to address compartment
        layoutAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CardStepAddressFragment addressFragment = CardStepAddressFragment.newInstance();
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom); // slide in bottom
                ft.add(R.id.main_container, addressFragment);
                ft.addToBackStack(null).commit();

                // set callback for address changes
                addressFragment.setAddressChangeListener(new AddressChangeListener() {
                    @Override
                    public void onAddressChanged() {
                        // Same flow as the text editor: update the hint, then post a new render of
                        // the text side.
                        setupAddress();
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                iv_preview.setImageBitmap(PostcardApp.getCurrentCard().getTextSide(false));
                            }
                        });
                    }
                });
            }
        });
    }

    private void setupText() {
        String text = PostcardApp.getCurrentCard().getText();
        // The hint is shown only while the card has no text.
        tv_preview_text_dummy.setVisibility(TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
    }

    private void setupAddress() {
        Postcard currentCard = PostcardApp.getCurrentCard();

        // The four address parts are joined without separators, because only whether anything is
        // left after trimming matters.
        String text = "";
        text += currentCard.getAddress_name(); // Vorname / Nachname
        text += currentCard.getAddress_address1(); // Adresse as Text
        text += currentCard.getAddress_address2(); // Adresse as Text
        text += currentCard.getAddress_zip_city(); // PLZ / Ort

        // For example, if every part is empty or holds only spaces, the trimmed text is empty and
        // the hint is visible.
        tv_preview_address_dummy.setVisibility(TextUtils.isEmpty(text.trim()) ? View.VISIBLE : View.GONE);
    }
}
