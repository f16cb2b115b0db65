/*
 * Feeds the postcards of the current shopping cart into a list view. It reads the app-wide cart on
 * every call instead of keeping its own copy, so the owner only has to call notifyDataSetChanged
 * after the cart changes. Each row shows a preview and the card's text and has delete and edit
 * buttons. Delete asks for confirmation before handing the card to the delete listener, while edit
 * hands it straight to the reopen listener.
 */
package de.dallatia.postcard.shoppingcart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.new_card.Postcard;

import java.util.ArrayList;

public class ShoppingAdapter extends BaseAdapter {


    public interface CardListener {
        void onCardSelected(Postcard p);
    }

    private Context context;
    /**
     * Callbacks supplied by the owning screen; the adapter never changes the cart itself.
     */
    private CardListener cardDeleteListener, cardReopenListener;

    ShoppingAdapter(Context context, CardListener cardDeleteListener, CardListener cardReopenListener) {
        this.context = context;
        this.cardDeleteListener = cardDeleteListener;
        this.cardReopenListener = cardReopenListener;
    }

    @Override
    public int getCount() {
        return PostcardApp.getCurrentShoppingCart().getPostcards().size();
    }

    @Override
    public Postcard getItem(int i) {
        // Copies the cart's values into a new list on each call and indexes it, so position i
        // follows the map's iteration order, and every call costs a full copy.
        return new ArrayList<Postcard>(PostcardApp.getCurrentShoppingCart().getPostcards().values()).get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Postcard item = getItem(i);

        ViewHolder holder = null;
        // Rows are recycled: a new row is inflated once and its child views are cached in a
        // ViewHolder stored as the view's tag, and a reused row takes that holder back instead of
        // searching its views again.
        if (view == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);

            view = mInflater.inflate(R.layout.shopping_cart_listitem, viewGroup, false);

            holder = new ViewHolder();
            holder.image = view.findViewById(R.id.shopping_list_item_image);
            holder.text = view.findViewById(R.id.shopping_list_item_text);
            holder.deleteButton = view.findViewById(R.id.btn_shopping_list_item_delete);
            holder.editButton = view.findViewById(R.id.btn_shopping_list_item_edit);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.text.setText(item.getText());
        holder.image.setImageBitmap(item.getPreviewBitmap(8));
        // Listeners are set on every bind, not only when a row is inflated, so a recycled row
        // always acts on the card it now shows rather than on the one it showed before.
        holder.deleteButton.setOnClickListener(v -> {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);

            // set dialog message
            alertDialogBuilder.setMessage(context.getString(R.string.remove_card_from_shopping_cart));
            // The dialog cannot be closed by back or by tapping outside, so one button has to be
            // chosen; only Yes deletes, and No has no handler.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(context.getString(R.string.yes),
                    (dialog, id) -> cardDeleteListener.onCardSelected(item));

            alertDialogBuilder.setNegativeButton(context.getString(R.string.no), null);

            // create alert dialog
            android.app.AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        });

        holder.editButton.setOnClickListener(v -> cardReopenListener.onCardSelected(item));
        return view;
    }

    class ViewHolder {
        ImageView image;
        TextView text;
        TextView deleteButton;
        TextView editButton;
    }
}
