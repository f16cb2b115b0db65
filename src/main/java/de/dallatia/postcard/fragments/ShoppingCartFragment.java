/*
 * Shows the postcards in the current shopping cart as a list with a count and price footer, and
 * drives checkout from it. Rows let the user delete a card after a confirmation dialog, or reopen
 * it in NewCardFragment. Buying runs in up to three steps. If the cart has no token, the order
 * file is built on a background thread, the order is uploaded through ApiRequest, and the token
 * from the reply is stored on the cart. PayFragment is then added on top of the cart. The fragment
 * registers with ShoppingCartListener while its view exists, and each callback reloads the list
 * and footer from PostcardApp's current cart.
 */
package de.dallatia.postcard.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.dallatia.postcard.MainActivity;
import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.shoppingcart.ShoppingCartStorage;
import de.dallatia.postcard.new_card.NewCardFragment;
import de.dallatia.postcard.fragments.new_card.PayFragment;
import de.dallatia.postcard.fragments.new_card.interfaces.ShoppingCartListener;
import de.dallatia.postcard.new_card.Postcard;
import de.dallatia.postcard.shoppingcart.ShoppingCartModel;
import de.dallatia.postcard.network.ApiRequest;
import de.dallatia.postcard.utilities.CrashManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to display back cards that are in shopping cart
 */
public class ShoppingCartFragment extends Fragment implements ShoppingCartListener.ShoppingCartListenerInterface {

    /**
     * Tag under which this fragment can be identified in a fragment manager.
     */
    public static final String TAG = "ShoppingCartFragment";

    private FrameLayout flShoppingCartFooter;
    private TextView tvEmptyShoppingCart;
    private ListView shoppingList;
    private ImageView menuButton, addButton;
    private ShoppingAdapter adapter;
    private TextView cardCount, price;
    /**
     * When true, the menu button shows a back arrow and acts as back, and touch forwarding to
     * MainActivity is not installed.
     */
    private boolean showBackButton;
    private LinearLayout buyButton;
    /**
     * Shared between uploadOrder and the upload dialog's cancel button, which cancels this request
     * and clears the field.
     */
    private ApiRequest requestUpload;
    /**
     * Created in uploadOrder after the request starts, and dismissed by the request's result
     * listener.
     */
    private ProgressDialog uploadProgress;
    private View rootView;

    /**
     * The flag travels in the argument bundle rather than a field, so it is still there when the
     * framework recreates the fragment from its arguments.
     */
    public static ShoppingCartFragment newInstance(boolean showBackButton) {
        ShoppingCartFragment fragment = new ShoppingCartFragment();
        Bundle args = new Bundle();
        args.putBoolean("showBackButton", showBackButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are always set by newInstance, so getArguments is expected to be non-null
        // here.
        showBackButton = getArguments().getBoolean("showBackButton");
        rootView = inflater.inflate(R.layout.fragment_shopping_cart, container, false);

        initComponents();
        initActions();

        // Registered only while the view exists and removed in onDestroyView, so cart callbacks
        // never reach the adapter or footer views after they are torn down.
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
        // The adapter snapshots the cart's postcards as it is built, so the list is filled at
        // once.
        adapter = new ShoppingAdapter();
        shoppingList.setAdapter(adapter);
        menuButton = rootView.findViewById(R.id.iv_menu);
        addButton = rootView.findViewById(R.id.iv_new);
        buyButton = rootView.findViewById(R.id.ll_buy_button);

        if (showBackButton) {
            menuButton.setImageResource(R.drawable.button_back);
        }

        cardCount = rootView.findViewById(R.id.tv_shopping_card_count);
        price = rootView.findViewById(R.id.tv_shopping_card_price);

        // Must run after cardCount and price are looked up, since it writes into them.
        setFooter();
    }

    private void initActions() {
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = (MainActivity) getActivity();

                // Same button, two roles: pop back when opened from another screen, otherwise open
                // or close the side menu.
                if (showBackButton) {
                    activity.onBackPressed();
                } else {
                    activity.toggleMenu();
                }
            }
        });

        if (!showBackButton) {
            View.OnTouchListener touchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    MainActivity activity = (MainActivity) getActivity();
                    // When the fragment is detached, touches are consumed. Otherwise MainActivity
                    // decides whether the event is handled.
                    return activity == null || activity.touch(event, true);
                }
            };

            rootView.setOnTouchListener(touchListener);
            shoppingList.setOnTouchListener(touchListener);
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank working card can be discarded silently. A card with content is replaced
                // only after the user confirms, because newCard starts a fresh editor.
                if (PostcardApp.getCurrentCard().isEmpty()) {
                    newCard();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getActivity().getString(R.string.create_new_card_warning));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getActivity().getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            newCard();
                        }
                    });
                    builder.setNegativeButton(getActivity().getString(R.string.cancel), null);
                    builder.create().show();
                }
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyNow();
            }
        });
    }

    /**
     * Reads the live cart each time. For example, with 0 cards the footer is hidden and the
     * empty-cart text is shown. With 3 cards the footer shows "3" and the cart's total price text.
     */
    private void setFooter() {
        int count = PostcardApp.getCurrentShoppingCart().getPostcards().size();
        cardCount.setText(String.valueOf(count));
        price.setText(PostcardApp.getCurrentShoppingCart().getTotalPriceWithUnit());

        flShoppingCartFooter.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        tvEmptyShoppingCart.setVisibility(count != 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * If the card being edited is also in the cart, its edits may differ from the stored copy. The
     * user chooses whether to copy it into the cart first. Both answers go on to doBuyNow.
     */
    private void buyNow() {
        final Postcard currentCard = PostcardApp.getCurrentCard();
        final ShoppingCartModel currentShoppingCart = PostcardApp.getCurrentShoppingCart();
        if (!currentCard.isEmpty() && currentShoppingCart.containsCardById(currentCard.getCardId())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getActivity().getString(R.string.transfer_changes_to_shopping_cart));
            builder.setCancelable(false);
            builder.setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Re-adds the working card under its id so the cart holds the edited version
                    // before the order file is built.
                    PostcardApp.getCurrentShoppingCart().addCard(PostcardApp.getCurrentCard());
                    doBuyNow();
                }
            });
            builder.setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doBuyNow();
                }
            });
            builder.create().show();
        } else {
            doBuyNow();
        }
    }

    /**
     * A non-empty token means the order was already uploaded for this cart, so building and
     * uploading are skipped and payment opens directly.
     */
    private void doBuyNow() {
        if (PostcardApp.isNetworkAvailable()) {
            final FragmentActivity activity = getActivity();
            if (TextUtils.isEmpty(PostcardApp.getCurrentShoppingCart().getToken())) {
                final ProgressDialog barProgressDialog = new ProgressDialog(activity);
                barProgressDialog.setMessage(activity.getString(R.string.order_file_progress_message));
                barProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                barProgressDialog.show();

                // Building the order file runs off the UI thread. The spinner stays up until it
                // finishes, and each follow-up that touches views is posted back with
                // runOnUiThread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ShoppingCartModel shoppingCart = PostcardApp.getCurrentShoppingCart();

                        if (shoppingCart.createOrderFile()) {
                            try {
                                // Cancel is wrapped because the dialog's window may already be
                                // gone by the time the work ends, and any exception here is
                                // ignored.
                                barProgressDialog.cancel();
                            } catch (Exception ignored) {
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadOrder();
                                }
                            });
                        } else {
                            // A failed build is reported, and the user only sees a short toast. No
                            // upload is attempted.
                            CrashManager.sendCrash("Processing Order Data has Failed");
                            try {
                                barProgressDialog.cancel();
                            } catch (Exception ignored) {
                            }

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, activity.getString(R.string.error_processing_data), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
                thread.start();
            } else {
                showPaymentFragment();
            }
        } else {
            PostcardApp.showNoConnectionDialog(getActivity());
        }
    }

    private void uploadOrder() {
        // Reached from a posted runnable after the background work, so the fragment may already be
        // detached by then.
        if (getActivity() == null) {
            return;
        }
        final ShoppingCartModel shoppingCart;
        shoppingCart = PostcardApp.getCurrentShoppingCart();
        // Checked again because a token may have been set while the order file was being built.
        if (TextUtils.isEmpty(shoppingCart.getToken())) {
            double postcardPrice = 1.49;

            final String postcardPriceEscape = "__PC2__";
            // The amount is the card count times the unit price, with two decimals. For example, 3
            // cards give 4.47. In locales that use a decimal comma, "%.2f" yields "4,47", and the
            // replace turns it back into "4.47".
            final String amount = String.format("%.2f", PostcardApp.getCurrentShoppingCart().getPostcards().size() * postcardPrice).replace(",", ".");
            // The checksum is the MD5 of the amount wrapped on both sides by postcardPriceEscape,
            // and it is sent next to the amount.
            final String amountCheckSum = PostcardApp.md5(String.format("%s%s%s", postcardPriceEscape, amount, postcardPriceEscape));
            // This is the archive that createOrderFile is expected to have produced in the
            // shopping basket directory.
            final File zipFile = new File(PostcardApp.SHOPPING_BASKET_DIRECTORY, "order.zip");

            // The device id is sent as a request parameter with the order.
            String android_id = Settings.Secure.getString(PostcardApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

            requestUpload = new ApiRequest();
            requestUpload.addParameter("app", "Postkarte2-Android");
            requestUpload.addParameter("amount", amount);
            requestUpload.addParameter("amount_checksum", amountCheckSum);
            requestUpload.addParameter("device_id", android_id);
            requestUpload.addAttachment(zipFile);
            requestUpload.setOnResultListener(new ApiRequest.ResultListener() {
                @Override
                public void onResult(String output) {
                    // The progress dialog is dismissed on every result, success or error, before
                    // the reply is parsed.
                    uploadProgress.dismiss();
                    // Success is detected by the literal error-code-zero fragment in the plist
                    // reply. Anything else is reported as a crash with the full reply and shown as
                    // a processing error.
                    if (output.contains("<key>error</key><integer>0</integer>")) {
                        // the order token is the first string value in the returned plist
                        final String tokenString = "</key><string>";
                        final int start = output.indexOf(tokenString);
                        // The end marker is searched from start, so a closing tag earlier in the
                        // reply cannot cut the token. For example,
                        // "<key>token</key><string>abc</string></dict>" yields "abc".
                        final int end = output.indexOf("</string></dict>", start);
                        final String token = output.substring(start + tokenString.length(), end);
                        // Storing the token marks the cart as uploaded, so later doBuyNow or
                        // uploadOrder calls go straight to payment.
                        PostcardApp.getCurrentShoppingCart().setToken(token);
                        showPaymentFragment();
                    } else {
                        CrashManager.sendCrash(output);
                        Toast.makeText(PostcardApp.getInstance(), R.string.error_processing_data, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCanceled() {
                }
            });
            // The request starts before its progress dialog exists. The dialog is attached
            // afterwards through setProgress.
            requestUpload.execute();

            // uploadOrder already runs on the UI thread here, so Android runs this action at once
            // instead of queuing it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uploadProgress = new ProgressDialog(getActivity());
                    uploadProgress.setMessage(getActivity().getString(R.string.upload_message));
                    uploadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    uploadProgress.setMax(100);
                    uploadProgress.setCancelable(false);
                    // A null number format hides the "x/100" label and leaves only the percentage.
                    uploadProgress.setProgressNumberFormat(null);
                    uploadProgress.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling also clears the shared field, so this request object is
                            // not reused.
                            requestUpload.cancel(true);
                            requestUpload = null;
                            dialog.dismiss();
                        }
                    });
                    uploadProgress.setProgress(0);
                    uploadProgress.show();
                    requestUpload.setProgress(uploadProgress);
                }
            });
        } else {
            showPaymentFragment();
        }
    }

    /**
     * PayFragment is added on top of the cart rather than replacing it, and it goes on the back
     * stack so back returns to this list. commit throws IllegalStateException once the activity
     * has saved its state, and that case is only logged.
     */
    private void showPaymentFragment() {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            try {
              FragmentTransaction ft = this.getFragmentManager().beginTransaction();
              ft.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom);
              ft.add(R.id.main_container, PayFragment.newInstance());
              ft.addToBackStack(null).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each cart callback reloads the adapter from the cart through its overridden
     * notifyDataSetChanged and then refreshes the footer.
     */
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
        PostcardApp.getCurrentShoppingCart().reset();
        adapter.notifyDataSetChanged();
        setFooter();
    }

    /**
     * Also used by the add button. The editor replaces the cart screen without a back-stack entry,
     * so back does not return here.
     */
    @Override
    public void newCard() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            try {
                NewCardFragment fragment = NewCardFragment.newPostcard();
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.main_container, fragment).commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The card is looked up first in the working card, then in ShoppingCartStorage, then in the
     * in-memory cart. If none has the id, nothing opens, and a confirmation dialog may still be
     * shown.
     */
    private void reopenCard(String cardId) {
        final Postcard currentCard = PostcardApp.getCurrentCard();
        if (cardId.equals(currentCard.getCardId())) {
            doReopenCard(currentCard);
        } else {
            Postcard card = ShoppingCartStorage.getPostcard(cardId);
            if(card == null) {
                for (Postcard p : PostcardApp.getCurrentShoppingCart().getPostcards().values()) {
                    if (p.getCardId().equals(cardId)) {
                        card = p;
                    }
                }
            }
            final Postcard finalCard = card;
            // A non-empty working card would be overwritten by doReopenCard, so the user must
            // confirm first.
            if (currentCard.isEmpty()) {
                if (finalCard != null) {
                    doReopenCard(finalCard);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getActivity().getString(R.string.card_edit));
                builder.setCancelable(false);
                builder.setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finalCard != null) {
                            doReopenCard(finalCard);
                        }
                    }
                });
                builder.setNegativeButton(getActivity().getString(R.string.no), null);
                builder.create().show();
            }
        }
    }

    private void doReopenCard(Postcard card) {
        // The chosen card becomes the working card before the editor opens, because editPostcard
        // edits the current card.
        PostcardApp.setCurrentCard(card);
        try {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                NewCardFragment fragment = NewCardFragment.editPostcard();
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.main_container, fragment).commit();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows come from a copy of the cart's postcards taken by initData, so the list only changes
     * when notifyDataSetChanged reloads it.
     */
    private class ShoppingAdapter extends BaseAdapter {

        List<Postcard> items = new ArrayList<Postcard>();

        public ShoppingAdapter() {
            initData();
        }

        @Override
        public int getCount() {
            // One extra row is always added after the cards. For example, 2 cards give 3 rows:
            // positions 0 and 1 are cards, and position 2 is the empty_list_item row.
            return items.size() + 1;
        }

        @Override
        public Postcard getItem(int position) {
            // Returns null for the trailing extra row, which getView handles by inflating the
            // empty item instead.
            return position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View row;
            if (position < items.size()) {
                // Rows are inflated fresh on every call. convertView is not reused.
                row = getActivity().getLayoutInflater().inflate(R.layout.shopping_cart_listitem, parent, false);

                ImageView image = row.findViewById(R.id.shopping_list_item_image);
                TextView text = row.findViewById(R.id.shopping_list_item_text);
                TextView deleteButton = row.findViewById(R.id.btn_shopping_list_item_delete);
                TextView editButton = row.findViewById(R.id.btn_shopping_list_item_edit);

                final Postcard card = getItem(position);
                text.setText(card.getText());
                // The passed value is handed straight to Postcard.getPreviewBitmap to make the
                // row's preview image.
                image.setImageBitmap(card.getPreviewBitmap(8));

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getActivity().getString(R.string.remove_card_from_shopping_cart));
                        builder.setCancelable(false);
                        builder.setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes by id rather than by position, so the right card is
                                // removed even if the list was reloaded while the dialog was open.
                                deleteCard(card.getCardId());
                            }
                        });
                        builder.setNegativeButton(getActivity().getString(R.string.no), null);
                        builder.create().show();
                    }
                });

                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is captured when the row is built, and editCard resolves it
                        // against the current items list.
                        editCard(position);
                    }
                });
            } else {
                row = getActivity().getLayoutInflater().inflate(R.layout.empty_list_item, parent, false);
            }

            return row;
        }

        /**
         * Removes the card from persistent storage and from the in-memory cart, then reloads the
         * list and footer. If no item has the id, only the reload happens.
         */
        public void deleteCard(String cardId) {
            for (int i = 0; i < items.size(); i++) {
                Postcard p = items.get(i);
                if (p.getCardId().equals(cardId)) {
                    ShoppingCartStorage.deletePostcard(cardId);
                    PostcardApp.getCurrentShoppingCart().deleteCard(cardId);
                    items.remove(p);
                }
            }
            notifyDataSetChanged();
            setFooter();
        }

        private void editCard(int position) {
            Postcard card = getItem(position);
            reopenCard(card.getCardId());
        }

        private void initData() {
            // The order of cards follows the iteration order of the cart's postcard collection.
            items = new ArrayList<Postcard>(PostcardApp.getCurrentShoppingCart().getPostcards().values());
        }

        /**
         * Reloading before the base call keeps every refresh, including the listener callbacks, in
         * step with the cart.
         */
        @Override
        public void notifyDataSetChanged() {
            initData();
            super.notifyDataSetChanged();
        }
    }
}
