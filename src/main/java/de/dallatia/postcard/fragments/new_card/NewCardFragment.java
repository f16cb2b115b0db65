/*
 * Runs the postcard editor as a set of steps. A child container switches between the image step
 * and the text-and-address step, while the frame picker and the preview slide in over the
 * activity's main container. The static factories decide whether the shared current card in
 * PostcardApp is replaced with a new one or kept for editing. Step fragments are created once in
 * onCreate and reused whenever the view is rebuilt, and boolean flags record which step button was
 * active so the view can restore it. Activity results go back to the image step through a "sender"
 * extra that is recorded when an activity is started.
 */
package de.dallatia.postcard.fragments.new_card;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dallatia.postcard.MainActivity;
import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.shoppingcart.ShoppingCartFragment;
import de.dallatia.postcard.shoppingcart.ShoppingCartStorage;
import de.dallatia.postcard.fragments.new_card.interfaces.FrameSelectionListener;
import de.dallatia.postcard.new_card.Postcard;

public class NewCardFragment extends Fragment implements FrameSelectionListener {

    private ImageView menuButton,frameButton;
    private LinearLayout llShoppingCart;
    private TextView tvShoppingCartCount;
    private ImageButton ibButtonImage,ibButtonTextAddress,ibButtonPreview,ibButtonShoppingCart;
    private boolean ibButtonImageActive = false,ibButtonTextAddressActive = false,firstStart = true;

    private CardStepFrameFragment frameFragment;
    private CardStepImageFragment imageFragment;
    private CardStepTextAndAddressFragment textAndAddressFragment;
    private CardStepPreviewFragment previewFragment;

    private String sender = "";

    /**
     * Leaves the card PostcardApp currently holds in place, so the editor opens on that existing
     * card.
     */
    public static NewCardFragment editPostcard() {
        return new NewCardFragment();
    }

    public static NewCardFragment newPostcard() {
        // Replaces the shared current card before the fragment exists, so every step edits the new
        // card.
        PostcardApp.setCurrentCard(Postcard.newCard());
        return new NewCardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame step gets this fragment as its listener, so a chosen frame reaches
        // onFrameSelected.
        frameFragment = CardStepFrameFragment.newInstance(this);
        // A screen recreated by the system keeps its restored image step, and with it the path of
        // a photo that the camera is still taking.
        Fragment restored = getChildFragmentManager().findFragmentById(R.id.newCardContainer);
        imageFragment = restored instanceof CardStepImageFragment
                ? (CardStepImageFragment) restored : CardStepImageFragment.newInstance();
        textAndAddressFragment = CardStepTextAndAddressFragment.newInstance();
        previewFragment = CardStepPreviewFragment.newInstance();
    }

    /**
     * Runs on every resume, so a count changed on the cart screen is shown when back navigation
     * returns here.
     */
    public void onResume() {
        setShoppingCartCount();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_new_card,container
                ,false);

        initComponents(rootView);
        initActions();

        return rootView;
    }

    /**
     * Field values outlive the view when this fragment is replaced on the back stack, so the step
     * flags here bring the button highlight back on a rebuilt view.
     */
    private void initComponents(View rootView)
    {
        menuButton = rootView.findViewById(R.id.iv_menu);
        frameButton = rootView.findViewById(R.id.iv_frames);
        llShoppingCart = rootView.findViewById(R.id.ll_shopping_cart);
        ibButtonImage = rootView.findViewById(R.id.ib_button_image);
        ibButtonTextAddress = rootView.findViewById(R.id.ib_button_text_address);
        ibButtonPreview = rootView.findViewById(R.id.ib_button_preview);
        ibButtonShoppingCart = rootView.findViewById(R.id.ib_button_shopping_cart);
        tvShoppingCartCount = rootView.findViewById(R.id.tv_shopping_cart_count);

        if(ibButtonImageActive) {
            ibButtonImage.setActivated(true);
        }

        if(ibButtonTextAddressActive) {
            ibButtonTextAddress.setActivated(true);
        }

        // Only the first view creation forces the image step; later rebuilds leave the child
        // container alone, so the user's current step is not reset.
        if(firstStart) {
            firstStart = false;

            FragmentManager fm = getChildFragmentManager();

            setButtonActivated(ibButtonImage);

            fm.beginTransaction().replace(R.id.newCardContainer,imageFragment).commit();
        }
    }

    private void initActions()
    {
        // Opens the cart without adding the current card; it passes true here, where the
        // add-to-cart path below passes false.
        llShoppingCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                Fragment shoppingCartFragment = ShoppingCartFragment.newInstance(true);
                fm.beginTransaction().replace(R.id.main_container, shoppingCartFragment, "ShoppingCartFragment").addToBackStack(null).commit();
            }
        });

        ibButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frame button is shown only on the image step and hidden on the text step.
                frameButton.setVisibility(View.VISIBLE);
                gotoPhoto();
            }
        });

        ibButtonTextAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameButton.setVisibility(View.GONE);
                // Skips the transaction when the text step is already showing; the image button,
                // by contrast, always replaces through gotoPhoto.
                if(!ibButtonTextAddress.isActivated()) {
                    setButtonActivated(ibButtonTextAddress);
                    getChildFragmentManager().beginTransaction().replace(R.id.newCardContainer,textAndAddressFragment).commit();
                }
            }
        });

        ibButtonPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview is added rather than replaced, so the editor stays underneath. It
                // slides in from the bottom on enter and slides out on back, with no animation for
                // the covered screen.
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_bottom,
                        0, 0, R.anim.slide_out_bottom);
                ft.add(R.id.main_container, previewFragment);
                ft.addToBackStack(null).commit();
            }
        });

        ibButtonShoppingCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Postcard currentPostcard = PostcardApp.getCurrentCard();

                // Only a complete card goes into the cart; otherwise a dialog that can't be
                // dismissed by back or an outside tap explains why.
                if(currentPostcard.isComplete()) {

                    PostcardApp.getCurrentShoppingCart().addCard(PostcardApp.getCurrentCard());

                    // replace this fragment with the shopping cart fragment
                    Fragment shoppingCartFragment = ShoppingCartFragment.newInstance(false);
                    getFragmentManager().beginTransaction().replace(R.id.main_container, shoppingCartFragment, "ShoppingCartFragment").addToBackStack(null).commit();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setMessage(getActivity().getString(R.string.postcard_incomplete));

                    builder.setCancelable(false);
                    builder.setPositiveButton(getActivity().getString(R.string.OK),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        dialog.cancel();
                                    } catch (Exception e) {}
                                }
                            });

                    // show it
                    builder.create().show();
                }
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // Casts the host to MainActivity, so a host of any
                                              // other type throws ClassCastException here.
                                              MainActivity activity = (MainActivity) getActivity();
                                              activity.toggleMenu();
                                          }
                                      }
        );

        frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same overlay pattern as the preview, with onFrameSelected as the way
                // back into this editor.
                FragmentTransaction ft = getFragmentManager()
                        .beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_bottom,
                        0, 0, R.anim.slide_out_bottom);
                ft.add(R.id.main_container, frameFragment);
                ft.addToBackStack(null).commit();
            }
        });
    }

    private void setShoppingCartCount()
    {
        // Reads the count from ShoppingCartStorage, not from PostcardApp's current cart.
        int count = ShoppingCartStorage.getShoppingCart().size();

        String countString;

        // Since a size is never negative, this holds only for exactly 1; 0 and, say, 3 both use
        // the plural template filled with the count.
        if(count <= 1 && count !=0) {
            countString = getActivity().getString(R.string.single_card_in_shopping_cart);
        } else {
            countString = getActivity().getString(R.string.multiple_cards_in_shopping_cart,count);
        }

        tvShoppingCartCount.setText(countString);
    }

    /**
     * Leaves at most one step button activated, and the flags mirror it for initComponents;
     * passing any other button clears both.
     */
    private void setButtonActivated(ImageButton button) {
        this.ibButtonImageActive = button == ibButtonImage;
        this.ibButtonTextAddressActive = button == ibButtonTextAddress;

        ibButtonImage.setActivated(button == ibButtonImage);
        ibButtonTextAddress.setActivated(button == ibButtonTextAddress);
    }

    @Override
    public void onFrameSelected() {
        imageFragment.setLayout();
    }

    private void gotoPhoto() {
        setButtonActivated(ibButtonImage);

        getChildFragmentManager().beginTransaction().replace(R.id.newCardContainer,imageFragment).commit();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Records which child asked for the activity, so its result can be forwarded; intents
        // without the extra keep the previous sender.
        if(intent.hasExtra("sender"))
            sender = intent.getStringExtra("sender");

        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // getStringExtra can return null, and switching on a null String throws
        // NullPointerException. Only "CardStepImageFragment" is forwarded, so the initial empty
        // sender is ignored.
        if(sender != null) {
            switch (sender) {
                case "CardStepImageFragment":
                    imageFragment.onActivityResult(requestCode,resultCode,data);
                    break;
            }
        }
    }
}
