/*
 * Runs the postcard editor: a child container swaps between the image step and the
 * text-and-address step, while the preview and the frame picker slide over the activity's main
 * container as back-stack entries. The static factories decide whether a fresh card replaces
 * PostcardApp's current card before the screen is built. The step flags and firstStart live on the
 * fragment instance and outlast its view, so a rebuilt view restores the button highlighting
 * without resetting the step. Adding to the cart is gated on the current card being complete;
 * activity results reach the image step only through the sender switch.
 */
package de.dallatia.postcard.new_card;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import de.dallatia.postcard.new_card.image_side.CardStepFrameFragment;
import de.dallatia.postcard.new_card.image_side.CardStepImageFragment;
import de.dallatia.postcard.new_card.image_side.FrameSelectionListener;
import de.dallatia.postcard.new_card.preview.CardStepPreviewFragment;
import de.dallatia.postcard.new_card.text_side.CardStepTextAndAddressFragment;
import de.dallatia.postcard.shoppingcart.ShoppingCartFragment;
import de.dallatia.postcard.shoppingcart.ShoppingCartStorage;

public class NewCardFragment extends Fragment implements FrameSelectionListener {

    private CardStepImageFragment imageFragment;
    private CardStepTextAndAddressFragment textAndAddressFragment;
    private CardStepPreviewFragment previewFragment;
    private CardStepFrameFragment frameFragment;

    private ImageView menuButton;
    private ImageView frameButton;
    private LinearLayout llShoppingCart;

    private ImageButton ibButtonImage;
    private ImageButton ibButtonTextAddress;
    private ImageButton ibButtonPreview;
    private ImageButton ibButtonShoppingCart;

    private TextView tvShoppingCartCount;

    private boolean ibButtonImageActive = false;
    private boolean ibButtonTextAddressActive = false;
    private boolean firstStart = true;

    private String sender ="";

    public static NewCardFragment newPostcard() {
        PostcardApp.setCurrentCard(Postcard.newCard());
        return new NewCardFragment();
    }

    /**
     * Unlike newPostcard, this leaves PostcardApp's current card as it is, so the editor opens
     * whatever card is already set there.
     */
    public static NewCardFragment editPostcard() {
        return new NewCardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame picker reports back through onFrameSelected, which asks the image step to
        // rebuild its layout.
        frameFragment = CardStepFrameFragment.newInstance(this);
        // A screen rebuilt by the system keeps its restored image step, and with it the path of a
        // photo that the camera is still taking.
        Fragment restored = getChildFragmentManager().findFragmentById(R.id.newCardContainer);
        imageFragment = restored instanceof CardStepImageFragment
                ? (CardStepImageFragment) restored : CardStepImageFragment.newInstance();
        textAndAddressFragment = CardStepTextAndAddressFragment.newInstance();
        previewFragment = CardStepPreviewFragment.newInstance();
    }

    @Override
    public void onResume() {
        // Runs on every return to this screen, such as popping back from the cart, so the label
        // follows the stored cart size; the view is already inflated by then.
        setShoppingCartCount();
        super.onResume();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_card, container, false);

        initComponents(view);
        initActions();

        return view;
    }

    private void initComponents(View view) {
        menuButton = view.findViewById(R.id.iv_menu);
        frameButton = view.findViewById(R.id.iv_frames);

        llShoppingCart = view.findViewById(R.id.ll_shopping_cart);

        ibButtonImage = view.findViewById(R.id.ib_button_image);
        ibButtonTextAddress = view.findViewById(R.id.ib_button_text_address);
        ibButtonPreview = view.findViewById(R.id.ib_button_preview);
        ibButtonShoppingCart = view.findViewById(R.id.ib_button_shopping_cart);

        tvShoppingCartCount = view.findViewById(R.id.tv_shopping_cart_count);

        // The view is inflated again when this fragment comes back from the back stack, but these
        // flags stay on the instance, so the active step button is highlighted again.
        if (ibButtonImageActive) {
            ibButtonImage.setActivated(true);
        }

        if (ibButtonTextAddressActive) {
            ibButtonTextAddress.setActivated(true);
        }

        // Only the first view of an instance installs the image step; later views keep whichever
        // step the child manager still holds instead of jumping back to the image step.
        if (firstStart) {
            firstStart = false;

            FragmentManager childFragManager = getChildFragmentManager();
            setButtonActivated(ibButtonImage);
            childFragManager.beginTransaction().replace(R.id.newCardContainer, imageFragment).commit();
        }
    }

    private void initActions() {

        llShoppingCart.setOnClickListener(view -> onGotoShoppingcartClicked());

        ibButtonImage.setOnClickListener(view -> onImageButtonClicked());
        ibButtonTextAddress.setOnClickListener(view -> onTextAddressButtonClicked());
        ibButtonPreview.setOnClickListener(view -> onPreviewButtonClicked());
        ibButtonShoppingCart.setOnClickListener(view -> onAddCardToShoppingCartButtonClicked());

        menuButton.setOnClickListener(view -> onMenuButtonClicked());
        frameButton.setOnClickListener(view -> onFrameButtonClicked());
    }

    private void onGotoShoppingcartClicked() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The cart is opened with true here and with false after adding a card.
        ShoppingCartFragment fragment = ShoppingCartFragment.newInstance(true);

        // replace plus addToBackStack lets Back return to this editor.
        fragmentManager
                .beginTransaction()
                .replace(
                        R.id.main_container,
                        fragment,
                        "ShoppingCartFragment")
                .addToBackStack(null)
                .commit();
    }

    private void onImageButtonClicked() {
        frameButton.setVisibility(View.VISIBLE);
        gotoPhoto();
    }

    private void onTextAddressButtonClicked() {
        frameButton.setVisibility(View.GONE);

        // Tapping the step that is already active does nothing, so the text step is not replaced
        // by itself.
        if (!ibButtonTextAddress.isActivated()) {
            setButtonActivated(ibButtonTextAddress);
            getChildFragmentManager().beginTransaction().replace(R.id.newCardContainer, textAndAddressFragment).commit();
        }
    }

    private void onPreviewButtonClicked() {
        // add rather than replace keeps the editor alive under the preview; the animations slide
        // the panel in from the bottom on entry and out to the bottom when Back pops it.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom);

        transaction.add(R.id.main_container, previewFragment);
        transaction.addToBackStack(null).commit();
    }

    private void onAddCardToShoppingCartButtonClicked() {

        // Only complete cards (all images, text, name, first address line and zip/city) reach the
        // cart.
        if (PostcardApp.getCurrentCard().isComplete()) {
            PostcardApp.getCurrentShoppingCart().addCard(PostcardApp.getCurrentCard());

            ShoppingCartFragment fragment = ShoppingCartFragment.newInstance(false);

            getFragmentManager()
                    .beginTransaction()
                    .replace(
                            R.id.main_container,
                            fragment,
                            "ShoppingCartFragment")
                    .addToBackStack(null)
                    .commit();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getActivity().getString(R.string.postcard_incomplete));
            // Not cancelable, so only the OK button closes the notice.
            builder.setCancelable(false);

            builder.setPositiveButton(
                    getActivity().getString(R.string.OK),
                    (dialog, id) -> {
                        try {
                            dialog.cancel();
                        } catch (Exception e) {
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void onMenuButtonClicked() {
        // Assumes the host activity is MainActivity; any other host throws ClassCastException
        // here.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.toggleMenu();
    }

    private void onFrameButtonClicked() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom);

        transaction.add(R.id.main_container, frameFragment);
        transaction.addToBackStack(null).commit();
    }

    private void setShoppingCartCount() {

        // The count comes from ShoppingCartStorage, not from PostcardApp's current cart.
        int cards = ShoppingCartStorage.getShoppingCart().size();
        String text = "";

        // Since a size is never negative, this matches exactly one card: 1 gives the singular
        // text, while 0 or 3 use the plural text with that number.
        if (cards <= 1 && cards != 0) {
            text = getActivity().getString(R.string.single_card_in_shopping_cart);
        } else {
            text = getActivity().getString(R.string.multiple_cards_in_shopping_cart, cards);
        }

        tvShoppingCartCount.setText(text);
    }

    private void setButtonActivated(ImageButton button) {
        // At most one step flag is true; passing any button other than the two step buttons clears
        // both.
        ibButtonImageActive = (button == ibButtonImage);
        ibButtonTextAddressActive = (button == ibButtonTextAddress);
        ibButtonImage.setActivated(button == ibButtonImage);
        ibButtonTextAddress.setActivated(button == ibButtonTextAddress);
    }

    @Override
    public void onFrameSelected() {
        imageFragment.setLayout();
    }

    private void gotoPhoto() {
        setButtonActivated(ibButtonImage);
        getChildFragmentManager().beginTransaction().replace(R.id.newCardContainer, imageFragment).commit();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (sender == null) {
            return;
        }

        // Only the sender "CardStepImageFragment" forwards the result to the image step; any other
        // value drops it after the base call.
        switch (sender) {
            case "CardStepImageFragment":
                imageFragment.onActivityResult(requestCode, resultCode, intent);
                break;
            default:
                break;
        }

    }
}
