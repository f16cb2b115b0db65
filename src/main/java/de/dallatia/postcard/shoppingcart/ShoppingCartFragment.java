/*
 * Screen for the shopping cart: it lists the cart's cards through ShoppingAdapter, shows a footer
 * with count and total, and runs checkout. Buying goes buyNow, then doBuyNow, then uploadOrder,
 * then showPaymentFragment: an order file is built on a background thread, uploaded with a
 * progress dialog, and the token from the server response is stored on the cart. A cart that
 * already holds a token skips straight to payment. The fragment registers with
 * ShoppingCartListener while its view exists, and every change to the cart is followed by
 * notifyDataSetChanged and setFooter so the list and footer stay in step.
 */
package de.dallatia.postcard.shoppingcart;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.dallatia.postcard.MainActivity;
import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.network.ApiRequest;
import de.dallatia.postcard.new_card.NewCardFragment;
import de.dallatia.postcard.new_card.Postcard;
import de.dallatia.postcard.new_card.payment.PayFragment;

import java.io.File;
import java.util.Locale;

public class ShoppingCartFragment extends Fragment implements ShoppingCartListener.ShoppingCartListenerInterface {

    public static final String TAG = "ShoppingCartFragment";
    private ImageView menuButton;
    private ImageView addButton;
    private LinearLayout buyButton;
    private ShoppingAdapter adapter;
    private View rootView;
    private ListView shoppingList;
    private TextView cardCount;
    private TextView price;

    private TextView tvEmptyShoppingCart;
    private FrameLayout flShoppingCartFooter;
    /**
     * Read from the arguments in onCreateView; when true the menu icon becomes a back button and
     * the swipe touch handling is not installed.
     */
    private boolean showBackButton;

    /**
     * Kept as fields because the upload dialog's cancel button and the result listener use them
     * after uploadOrder has returned.
     */
    private ApiRequest requestUpload;
    private ProgressDialog uploadProgress;

    /**
     * The flag goes into the arguments bundle rather than a field so that it is still there when
     * Android recreates the fragment.
     */
    public static ShoppingCartFragment newInstance(boolean showBackButton) {
        ShoppingCartFragment shoppingCartFragment = new ShoppingCartFragment();
        Bundle args = new Bundle();
        args.putBoolean("showBackButton", showBackButton);
        shoppingCartFragment.setArguments(args);
        return shoppingCartFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be read before initComponents, which chooses the menu icon from it.
        showBackButton = getArguments().getBoolean("showBackButton");
        rootView = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        initComponents();
        initActions();

        // Paired with removeObserver in onDestroyView; the listener list is static, so an observer
        // that is never removed would keep getting callbacks and touching a view that no longer
        // exists.
        ShoppingCartListener.addObserver(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ShoppingCartListener.removeObserver(this);
    }

    private void initComponents() {
        flShoppingCartFooter = rootView.findViewById(R.id.fl_shopping_cart_footer);
        tvEmptyShoppingCart = rootView.findViewById(R.id.tv_empty_shopping_cart);
        shoppingList = rootView.findViewById(R.id.shopping_list);
        // The delete and reopen callbacks route row buttons back into this fragment, which changes
        // the cart and refreshes the list.
        adapter = new ShoppingAdapter(getContext(), postcard -> deleteCard(postcard), postcard -> reopenCard(postcard));
        shoppingList.setAdapter(adapter);
        menuButton = rootView.findViewById(R.id.iv_menu);
        addButton = rootView.findViewById(R.id.iv_new);
        buyButton = rootView.findViewById(R.id.ll_buy_button);

        if (showBackButton) {
            menuButton.setImageResource(R.drawable.button_back);
        }

        cardCount = rootView.findViewById(R.id.tv_shopping_card_count);
        price = rootView.findViewById(R.id.tv_shopping_card_price);

        setFooter();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initActions() {
        menuButton.setOnClickListener(v -> onMenuButtonClick());
        // Touches on the root and on the list are passed to the activity only in menu mode; in
        // back-button mode they are left to the views.
        if (!showBackButton) {
            rootView.setOnTouchListener((v, event) -> onRootViewTouch(event));
        }
        if (!showBackButton) {
            shoppingList.setOnTouchListener((v, event) -> onRootViewTouch(event));
        }

        addButton.setOnClickListener(v -> onAddCardClicked());
        buyButton.setOnClickListener(v -> buyNow());
    }

    private void onMenuButtonClick() {
        MainActivity activity = (MainActivity) getActivity();
        if (showBackButton) {
            // In back mode the button pops this screen; otherwise it opens or closes the
            // activity's menu.
            activity.onBackPressed();
        } else {
            activity.toggleMenu();
        }
    }

    public boolean onRootViewTouch(MotionEvent event) {
        MainActivity activity = (MainActivity) getActivity();
        // Returns true when detached so the touch is consumed and no null activity is used.
        if (activity == null) {
            return true;
        }

        return activity.touch(event, true);
    }

    private void onAddCardClicked() {
        Postcard currentCard = PostcardApp.getCurrentCard();
        // A confirmation is needed only when the card being edited has content that newCard would
        // replace; an empty card is replaced at once.
        if (!currentCard.isEmpty()) {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity());

            alertDialogBuilder.setMessage(getActivity().getString(R.string.create_new_card_warning));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getActivity().getString(R.string.OK),
                    (dialog, id) -> newCard());

            alertDialogBuilder.setNegativeButton(getActivity().getString(R.string.cancel), null);

            // create alert dialog
            android.app.AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        } else {
            newCard();
        }
    }

    private void setFooter() {
        int count = PostcardApp.getCurrentShoppingCart().getPostcards().size();

        cardCount.setText(String.valueOf(count));
        price.setText(PostcardApp.getCurrentShoppingCart().getTotalPriceWithUnit());

        // Exactly one of footer and empty-cart text is visible: with 0 cards only the empty text
        // shows, with 1 or more only the footer.
        flShoppingCartFooter.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        tvEmptyShoppingCart.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
    }

    private void buyNow() {
        Postcard currentCard = PostcardApp.getCurrentCard();
        ShoppingCartModel currentBasket = PostcardApp.getCurrentShoppingCart();
        // If the card being edited is already in the cart, the user may have changed it since it
        // was added, so they are asked whether to copy those changes into the cart first. Both
        // answers go on to doBuyNow; only Yes adds the current card again beforehand.
        if (!currentCard.isEmpty() && currentBasket.containsCardById(currentCard.getCardId())) {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity());

            alertDialogBuilder.setMessage(getActivity().getString(R.string.transfer_changes_to_shopping_cart));
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(getActivity().getString(R.string.yes),
                    (dialog, id) -> {
                        PostcardApp.getCurrentShoppingCart().addCard(PostcardApp.getCurrentCard());
                        doBuyNow();

                    });

            alertDialogBuilder.setNegativeButton(getActivity().getString(R.string.no),
                    (dialog, which) -> doBuyNow());

            android.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            doBuyNow();
        }

    }

    /**
     * Without a token the order file is first built off the UI thread behind a spinner and then
     * uploaded; with a token the upload is assumed done and payment opens directly. Without a
     * network connection only a dialog is shown.
     */
    private void doBuyNow() {
        if (PostcardApp.isNetworkAvailable()) {
            // Captured before the thread starts, so the background code uses this activity even if
            // the fragment is detached in the meantime.
            FragmentActivity activity = getActivity();

            if (TextUtils.isEmpty(PostcardApp.getCurrentShoppingCart().getToken())) {
                final ProgressDialog progress = new ProgressDialog(activity);
                progress.setMessage(activity.getString(R.string.order_file_progress_message));
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.show();

                Thread orderFileThread = new Thread(() -> {
                    if (PostcardApp.getCurrentShoppingCart().createOrderFile()) {
                        try {
                            progress.cancel();
                        } catch (Exception ex) {
                        }

                        // Posted to the UI thread because uploadOrder creates dialogs and reads
                        // getActivity, and it is only reached when the order file was created.
                        activity.runOnUiThread(this::uploadOrder);
                    } else {
                        Log.e("Shoppingcart", "Processing Order Data has Failed");
                        try {
                            progress.cancel();
                        } catch (Exception ex) {
                        }

                        activity.runOnUiThread(() -> {
                            Toast.makeText(activity,
                                    activity.getString(R.string.error_processing_data),
                                    Toast.LENGTH_SHORT).show();

                        });
                    }
                });
                orderFileThread.start();
            } else {
                showPaymentFragment();
            }
        } else {
            PostcardApp.showNoConnectionDialog(getActivity());
        }
    }

    private void uploadOrder() {
        // uploadOrder runs as a posted task after the background thread finishes, by which time
        // the fragment may have left its activity.
        if (getActivity() == null) {
            return;
        }
        // Checked again because a token could have been set between the doBuyNow check and this
        // posted call.
        if (TextUtils.isEmpty(PostcardApp.getCurrentShoppingCart().getToken())) {
            int kartenAnzahl = PostcardApp.getCurrentShoppingCart().getPostcards().size();

            // The amount is 1.89 per card; for 3 cards this gives 5.67.
            float preis = ((float) kartenAnzahl * 1.89f);

            // Formats with two decimals in the device locale and then swaps any comma for a dot,
            // so a locale that writes 5,67 still sends 5.67.
            String sPreis = String.format(Locale.getDefault(), "%.2f", preis).replace(",", ".");

            // md5 Prüfsumme
            String sChecksum = PostcardApp.md5(String.format("%s%s%s",
                    "<CHECKSUM_SALT>", sPreis, "<CHECKSUM_SALT>"));

            // The archive uploaded here is expected to have been written by createOrderFile into
            // the shopping basket directory.
            File f = new File(PostcardApp.SHOPPING_BASKET_DIRECTORY, "order.zip");

            String device_id = Settings.Secure.getString(PostcardApp.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            requestUpload = new ApiRequest();

            // Parameter festlegen
            requestUpload.addParameter("app", "Postkarte2-Android");
            requestUpload.addParameter("amount", sPreis);
            requestUpload.addParameter("amount_checksum", sChecksum);
            requestUpload.addParameter("device_id", device_id);
            requestUpload.addParameter("app_version", "2.1.4");
            requestUpload.addAttachment(f);

            // Listener der nach Abschluss des Requests aufgerufen wird
            requestUpload.setOnResultListener(new ApiRequest.ResultListener() {
                @Override
                public void onCanceled() {

                }

                @Override
                public void onResult(String result) {
                    // Closes the upload dialog before the result is handled, whether it succeeded
                    // or failed.
                    uploadProgress.dismiss();

                    // Success is detected by the error entry being 0 in the response text; the
                    // token is then the text between the first "</key><string>" and the next
                    // "</string></dict>". For a response ending in
                    // "</key><string>abc</string></dict>" the token is "abc".
                    if (result.contains("<key>error</key><integer>0</integer>")) {
                        int iStart = result.indexOf("</key><string>");
                        int iEnde = result.indexOf("</string></dict>", iStart);

                        String token = result.substring(iStart + "</key><string>".length(), iEnde);

                        PostcardApp.getCurrentShoppingCart().setToken(token);

                        showPaymentFragment();
                    } else {
                        Log.e("ShoppingcardFragment", "error: " + result);
                        // Uses the application context so the toast does not need this fragment's
                        // activity.
                        Toast.makeText(PostcardApp.getInstance(), R.string.error_processing_data, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Request starten
            requestUpload.execute();

            // Builds the progress dialog on the UI thread and hands it to the request via
            // setProgress so the request can update it; the cancel button aborts the request and
            // drops the field.
            getActivity().runOnUiThread(() -> {
                // Dialog mit Fortschrittsbalken anzeigen
                uploadProgress = new ProgressDialog(getActivity());
                uploadProgress.setMessage(getActivity().getString(R.string.upload_message));
                uploadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                uploadProgress.setMax(100);
                uploadProgress.setCancelable(false);
                uploadProgress.setProgressNumberFormat(null);
                uploadProgress.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.cancel), (dialog, which) -> {
                    requestUpload.cancel(true);
                    requestUpload = null;

                    dialog.dismiss();
                });
                uploadProgress.setProgress(0);
                uploadProgress.show();
                requestUpload.setProgress(uploadProgress);
            });
        } else {
            showPaymentFragment();
        }
    }

    private void showPaymentFragment() {
        if (getActivity() == null) {
            return;
        }
        try {
            // The payment screen is added on top of this one and put on the back stack, so
            // pressing back returns to the cart; it slides in and out from the bottom.
            final FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom);

            PayFragment fragment = PayFragment.newInstance();

            transaction.add(R.id.main_container, fragment);
            transaction.addToBackStack(null).commit();
        } catch (IllegalStateException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void currentShoppingBasketChanged() {
        adapter.notifyDataSetChanged();
        setFooter();
    }

    @Override
    public void currentShoppingBasketPaymentOk() {
        adapter.notifyDataSetChanged();
        setFooter();
    }

    @Override
    public void reset() {
        // Unlike the other callbacks this one clears the cart itself before refreshing.
        PostcardApp.getCurrentShoppingCart().reset();
        adapter.notifyDataSetChanged();
        setFooter();
    }

    @Override
    public void newCard() {
        if (getActivity() == null) {
            return;
        }

        try {
            NewCardFragment fragment = NewCardFragment.newPostcard();
            // replace without a back stack entry, so back does not return to the cart from the new
            // card screen.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, fragment).commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void deleteCard(Postcard p) {
        PostcardApp.getCurrentShoppingCart().deleteCard(p.getCardId());
        adapter.notifyDataSetChanged();
        setFooter();
    }

    private void reopenCard(Postcard p) {
        Postcard currentPostcard = PostcardApp.getCurrentCard();

        // The card the user is already editing is reopened as it is, keeping edits not yet copied
        // into the cart.
        if (p.getCardId().equals(currentPostcard.getCardId())) {
            doReopenCard(currentPostcard);
        } else {
            // Prefers the stored copy of the card and falls back to the cart's own copy; if both
            // are null nothing is opened.
            Postcard postcard = ShoppingCartStorage.getPostcard(p.getCardId());
            if (postcard == null) {
                postcard = PostcardApp.getCurrentShoppingCart().getPostcards().get(p.getCardId());
            }

            // Switching cards replaces the card being edited, so the user is asked only when that
            // card has content.
            if (currentPostcard.isEmpty()) {
                if (postcard != null) {
                    doReopenCard(postcard);
                }
            } else {
                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(getActivity());

                alertDialogBuilder.setMessage(getActivity().getString(R.string.card_edit));
                alertDialogBuilder.setCancelable(false);

                // A copy is needed because postcard is reassigned above and a lambda can only
                // capture an effectively final variable.
                Postcard finalPostcard = postcard;
                alertDialogBuilder.setPositiveButton(getActivity().getString(R.string.yes),
                        (dialog, id) -> {
                            if (finalPostcard != null) {
                                doReopenCard(finalPostcard);
                            }
                        });

                alertDialogBuilder.setNegativeButton(getActivity().getString(R.string.no), null);

                android.app.AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }
        }
    }

    private void doReopenCard(Postcard p) {
        // The current card is set before the activity check, so it changes even when no screen can
        // be opened.
        PostcardApp.setCurrentCard(p);
        try {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            NewCardFragment newCardFragment = NewCardFragment.editPostcard();
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, newCardFragment).commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
