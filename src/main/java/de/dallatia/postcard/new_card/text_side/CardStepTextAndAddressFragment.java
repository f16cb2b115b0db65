/*
 * Builds the back-side step of the card editor. It shows a preview of the current card's text
 * side, sized to the screen, with two tappable areas that open the text editor and the address
 * editor. Card data lives in PostcardApp.getCurrentCard(), and the child editors write to it. Each
 * child gets a listener that makes this fragment re-check which placeholder labels to show, then
 * redraw the preview from getTextSide(false). The redraw is posted to a Handler, so it runs after
 * the listener returns rather than inside it. Touches on the root view are forwarded to
 * MainActivity.touch.
 */
package de.dallatia.postcard.new_card.text_side;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dallatia.postcard.MainActivity;
import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.new_card.Postcard;

import java.io.IOException;
import java.io.InputStream;

public class CardStepTextAndAddressFragment extends Fragment {

    private View rootView;
    private FrameLayout layoutText;
    private FrameLayout layoutAddress;
    private TextView tv_preview_text_dummy;
    private TextView tv_preview_address_dummy;
    private ImageView iv_preview;
    private LinearLayout preview_layout;

    public CardStepTextAndAddressFragment() {
    }

    public static CardStepTextAndAddressFragment newInstance() {
        return new CardStepTextAndAddressFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false. initComponents must run before
        // initActions, because the click listeners are attached to layoutText and layoutAddress,
        // which initComponents looks up.
        rootView = inflater.inflate(R.layout.fragment_card_step_text_address, container, false);
        initComponents();
        initActions();
        return rootView;
    }

    private void initComponents() {
        // The Bebas typeface is loaded from assets each time the view is created and is applied
        // only to the two placeholder labels.
        Typeface bebas = Typeface.createFromAsset(getActivity().getAssets(), "BebasNeue.otf");
        layoutText = rootView.findViewById(R.id.ll_card_step_text);
        layoutAddress = rootView.findViewById(R.id.ll_card_step_address);
        tv_preview_text_dummy = rootView.findViewById(R.id.tv_preview_text_dummy);
        tv_preview_address_dummy = rootView.findViewById(R.id.tv_preview_address_dummy);
        tv_preview_address_dummy.setTypeface(bebas);
        tv_preview_text_dummy.setTypeface(bebas);
        iv_preview = rootView.findViewById(R.id.iv_preview);
        // try-with-resources closes the asset stream even if decoding fails. An IOException is
        // only printed, which leaves the image view without this template drawable.
        try (InputStream ims = PostcardApp.getInstance().getAssets().open("card_backside_template.jpg")) {
            Drawable d = Drawable.createFromStream(ims, null);
            d.setBounds(0, 0, Postcard.WIDTH, Postcard.HEIGTH);
            iv_preview.setImageDrawable(d);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        preview_layout = rootView.findViewById(R.id.preview_layout);
        // setLayoutSize uses both preview_layout and iv_preview, so it has to come after both
        // lookups.
        setLayoutSize();

        setupAddress();
        setupText();
        // Once the placeholders are set, the rendered text side of the current card replaces the
        // template drawable set above.
        iv_preview.setImageBitmap(PostcardApp.getCurrentCard().getTextSide(false));
    }

    private void setLayoutSize() {
        int windowwidth = getResources().getDisplayMetrics().widthPixels;
        int windowheight = getResources().getDisplayMetrics().heightPixels;

        int minDim = Math.min(windowheight, windowwidth);

        // The size follows the shorter screen side, scaled to 90%. On a 1080 x 1920 screen, minDim
        // is 1080, width is 972 and height is (int)(972 / 1.40952381) = 689.
        int width = (int) (minDim * 0.9d);
        int height = (int) (width / 1.40952381);

        // One LayoutParams instance goes to both views, so the overlay frame and the image get the
        // same size and stay centered on top of each other.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        preview_layout.setLayoutParams(params);
        iv_preview.setLayoutParams(params);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initActions() {
        final CardStepTextAndAddressFragment fragment = this;
        // When the fragment is detached and has no activity, the touch is consumed by returning
        // true. Otherwise MainActivity.touch decides.
        rootView.setOnTouchListener((view, event) -> {
            MainActivity ma = (MainActivity) fragment.getActivity();
            if (ma != null) {
                return ma.touch(event, false);
            } else {
                return true;
            }
        });

        // The text editor is added over main_container rather than replacing it, so this fragment
        // stays underneath. The back stack entry lets back close the editor with the
        // slide_out_bottom animation.
        layoutText.setOnClickListener(v -> {
            CardStepTextFragment f = CardStepTextFragment.newInstance();
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom);
            fragmentTransaction.add(R.id.main_container, f);
            fragmentTransaction.addToBackStack(null).commit();
            // The listener is set right after commit(). Commit runs asynchronously, so the
            // listener is in place before the editor's view is created.
            f.setTextChangeListener(() -> {
                fragment.setupText();
                Handler postHandler = new Handler();
                // The card is re-rendered on a later message loop pass, after setupText has
                // updated the placeholder.
                postHandler.post(() -> fragment.iv_preview.
                        setImageBitmap(PostcardApp.getCurrentCard().getTextSide(false)));
            });
        });

        // Same flow as the text area, but it opens the address editor and refreshes the address
        // placeholder.
        layoutAddress.setOnClickListener(v -> {
            CardStepAddressFragment f = CardStepAddressFragment.newInstance();
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom);
            fragmentTransaction.add(R.id.main_container, f);
            fragmentTransaction.addToBackStack(null).commit();
            f.setAddressChangeListener(() -> {
                fragment.setupAddress();
                Handler postHandler = new Handler();
                postHandler.post(() -> fragment.iv_preview.
                        setImageBitmap(PostcardApp.getCurrentCard().getTextSide(false)));
            });
        });
    }

    private void setupText() {
        String text = PostcardApp.getCurrentCard().getText();
        // The placeholder label appears only while the card has no text, whether that text is null
        // or empty.
        tv_preview_text_dummy.setVisibility(TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
    }

    private void setupAddress() {
        Postcard currentCard = PostcardApp.getCurrentCard();
        // The four address parts are joined without separators only to test whether any of them
        // holds non-whitespace. If every part is "" or " ", the trimmed string is empty and the
        // placeholder shows.
        String address = "";
        address += currentCard.getAddress_name();
        address += currentCard.getAddress_address1();
        address += currentCard.getAddress_address2();
        address += currentCard.getAddress_zip_city();
        tv_preview_address_dummy.setVisibility(TextUtils.isEmpty(address.trim()) ? View.VISIBLE : View.GONE);
    }
}
