/*
 * Drives the shopping cart through MainActivity under Robolectric, from the card editor to the
 * cart screen, the archive and the stored cart. Each test calls start(), fills the current card
 * from PostcardApp with completeCard(), and pushes it into the cart with addCard(). It then checks
 * the shown fragment, view texts, dialogs and ShoppingCartStorage. Clicks and dialog answers go
 * through click() and answer(), which idle the main looper afterwards, so posted fragment changes
 * have run before the next assertion. setUp resets the shared static state before every test.
 */
package de.dallatia.postcard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.dallatia.postcard.fragments.ArchiveFragment;
import de.dallatia.postcard.new_card.NewCardFragment;
import de.dallatia.postcard.new_card.Postcard;
import de.dallatia.postcard.new_card.image_side.ImageParams;
import de.dallatia.postcard.shoppingcart.ShoppingCartFragment;
import de.dallatia.postcard.shoppingcart.ShoppingCartModel;
import de.dallatia.postcard.shoppingcart.ShoppingCartStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @Before
    public void setUp() {
        // Must run before the activity is built, so the database opened during start() belongs to
        // this test's Application.
        FreshState.reset();
    }

    static MainActivity start() {
        // setup() takes the activity through create, start, resume and becoming visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work the activity posted during setup, so the first screen is in place before the
        // test looks for it.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static Fragment shown(MainActivity activity) {
        // Returns whichever fragment currently fills main_container; tests tell the screens apart
        // by its class.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idles after the click, so anything the click posted to the main thread, such as a
        // fragment change or a dialog, has run before the caller checks.
        shadowOf(getMainLooper()).idle();
    }

    /** Answers the latest dialog with the given button after checking its message. */
    static void answer(int message, int button) {
        // Takes the dialog Robolectric saw shown last, so the dialog under test must be the newest
        // one; a wrong message fails before any button is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(PostcardApp.getInstance().getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times with 100 ms sleeps, about 30 seconds in all. The main looper is
        // idled each time, so results posted back from other threads get delivered.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        // Fails the test if the condition never held within the polling rounds.
        assertTrue(condition.getAsBoolean());
    }

    /** Fills the current card completely (frame 3 has three image slots) as the editor steps would. */
    static Postcard completeCard() throws Exception {
        // Fills the current card itself rather than a copy, so the cart button in addCard acts on
        // exactly this object.
        Postcard card = PostcardApp.getCurrentCard();
        card.setFrameColor(Color.BLUE);
        card.setFrameNumber(3);
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // A real JPEG is written, so code that decodes the image path finds a readable picture.
        File file = new File(PostcardApp.getInstance().getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Each slot gets different values. Slot 2, for example, gets rotation 20, scale 1.5 and
        // offsets 0.2 and -0.1, so a restore that mixes up slots fails the field-by-field
        // comparison later.
        for (int i = 1; i <= 3; i++) {
            card.setImageParams(i, new ImageParams(file.getPath(), 10 * i, 1.5f, 0.1f * i, -0.1f));
        }
        card.setText("Viele Grüße");
        card.setAddress_name("Erika Muster");
        card.setAddress_address1("Hauptstr. 1");
        card.setAddress_address2("Hinterhaus");
        card.setAddress_zip_city("12345 Berlin");
        card.setAddress_Locale(Locale.FRANCE);
        card.setTypeface(Typeface.SERIF);
        return card;
    }

    /** From the start: a complete card into the cart with the cart button, stored in the database. */
    static Postcard addCard(MainActivity activity) throws Exception {
        Postcard card = completeCard();
        // Pressed on the editor screen that start() leaves in front. The card must already be
        // complete, or the incomplete-card dialog appears instead, as the first test shows.
        click(shown(activity).getView(), R.id.ib_button_shopping_cart);
        // Polls the store instead of checking once, because the card is not assumed to be stored
        // by the time the click returns.
        waitFor(() -> ShoppingCartStorage.contains(card.getCardId()));
        return card;
    }

    static View row(MainActivity activity) {
        ListView list = shown(activity).getView().findViewById(R.id.shopping_list);
        // A ListView creates no row views until it is measured and laid out, so it gets an exact
        // 1000 by 2000 size here; child 0 is then the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(0);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void addToCartTakesOnlyACompleteCardAndCountsIt() throws Exception {
        MainActivity activity = start();
        // Before any card is added, the editor shows the count in the plural wording for zero.
        assertEquals("0 Karten im Warenkorb", text(shown(activity).getView(), R.id.tv_shopping_cart_count));

        // The fresh current card is empty, so the cart button refuses it with the incomplete-card
        // dialog, and the editor stays in front.
        click(shown(activity).getView(), R.id.ib_button_shopping_cart);
        answer(R.string.postcard_incomplete, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(activity) instanceof NewCardFragment);

        Postcard card = addCard(activity);
        assertTrue(shown(activity) instanceof ShoppingCartFragment);
        assertTrue(PostcardApp.getCurrentShoppingCart().containsCardById(card.getCardId()));
        // Reached through the cart button, the cart shows the menu icon, not the back icon it
        // shows when opened from the editor's cart link.
        ImageView menu = shown(activity).getView().findViewById(R.id.iv_menu);
        assertEquals(R.drawable.button_menu, shadowOf(menu.getDrawable()).getCreatedFromResId());

        // Back returns to the editor, whose count now uses the singular wording for one card.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals("1 Karte im Warenkorb", text(shown(activity).getView(), R.id.tv_shopping_cart_count));
    }

    @Test
    public void cartScreenShowsTheCardAndDeletesItAfterAsking() throws Exception {
        MainActivity activity = start();
        Postcard card = addCard(activity);
        View cart = shown(activity).getView();
        // The footer shows the count and the total for one card, written with a decimal comma.
        assertEquals("1", text(cart, R.id.tv_shopping_card_count));
        assertEquals("1,89 €", text(cart, R.id.tv_shopping_card_price));
        assertEquals(View.GONE, cart.findViewById(R.id.tv_empty_shopping_cart).getVisibility());
        View row = row(activity);
        assertEquals("Viele Grüße", text(row, R.id.shopping_list_item_text));
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.shopping_list_item_image)).getDrawable()).getBitmap();
        // The row thumbnail is one eighth of 1748 by 1240 with integer division, so 218 by 155
        // pixels.
        assertEquals(1748 / 8, thumbnail.getWidth());
        assertEquals(1240 / 8, thumbnail.getHeight());

        // Deleting asks first. Confirming must empty the adapter, the in-memory cart and the
        // store, then replace the footer with the empty-cart text.
        click(row, R.id.btn_shopping_list_item_delete);
        answer(R.string.remove_card_from_shopping_cart, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ((ListView) cart.findViewById(R.id.shopping_list)).getAdapter().getCount());
        assertTrue(PostcardApp.getCurrentShoppingCart().getPostcards().isEmpty());
        assertFalse(ShoppingCartStorage.contains(card.getCardId()));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.tv_empty_shopping_cart).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.fl_shopping_cart_footer).getVisibility());
    }

    @Test
    public void editReopensTheCardAfterAskingWhenTheCurrentCardIsNotEmpty() throws Exception {
        MainActivity activity = start();
        Postcard card = addCard(activity);
        // Only a non-empty current card makes edit ask before replacing it.
        PostcardApp.getCurrentCard().setText("angefangen");

        click(row(activity), R.id.btn_shopping_list_item_edit);
        answer(R.string.card_edit, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(activity) instanceof NewCardFragment);
        // After confirming, the card from the cart becomes the current card, keeping its id and
        // its fields.
        assertEquals(card.getCardId(), PostcardApp.getCurrentCard().getCardId());
        assertEquals("Erika Muster", PostcardApp.getCurrentCard().getAddress_name());
    }

    @Test
    public void newCardButtonAsksWhenTheCurrentCardIsNotEmpty() throws Exception {
        MainActivity activity = start();
        addCard(activity);
        Postcard started = PostcardApp.getCurrentCard();
        // Text makes the current card non-empty, so the new-card button asks before discarding it.
        started.setText("angefangen");

        click(shown(activity).getView(), R.id.iv_new);
        answer(R.string.create_new_card_warning, DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(activity) instanceof NewCardFragment);
        // Confirming replaces the card with a different, empty object.
        assertNotSame(started, PostcardApp.getCurrentCard());
        assertTrue(PostcardApp.getCurrentCard().isEmpty());
    }

    @Test
    public void cartFromTheEditorHasABackButton() {
        MainActivity activity = start();
        // Opened from the editor's cart link instead of the cart button, the cart gets the back
        // icon. With no card added, it shows the empty-cart text.
        click(shown(activity).getView(), R.id.ll_shopping_cart);
        View cart = shown(activity).getView();
        assertEquals(R.drawable.button_back, shadowOf(((ImageView) cart.findViewById(R.id.iv_menu)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.tv_empty_shopping_cart).getVisibility());

        // In this mode the icon acts as back and returns to the editor.
        click(cart, R.id.iv_menu);
        assertTrue(shown(activity) instanceof NewCardFragment);
    }

    @Test
    public void cartFromTheEditorKeepsItsBackButtonWhenRecreated() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Both ShoppingCartFragment classes, the one in shoppingcart and the one in fragments, are
        // checked the same way: the true flag passed to newInstance must still give the back icon
        // after the activity is rebuilt.
        for (Fragment cart : new Fragment[]{ShoppingCartFragment.newInstance(true), de.dallatia.postcard.fragments.ShoppingCartFragment.newInstance(true)}) {
            // commitNow puts the fragment in place synchronously, so recreate() has it to save and
            // restore.
            controller.get().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, cart).commitNow();
            controller.recreate();
            shadowOf(getMainLooper()).idle();
            ImageView menu = shown(controller.get()).getView().findViewById(R.id.iv_menu);
            assertEquals(R.drawable.button_back, shadowOf(menu.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void editInTheArchiveCanBeDeclinedToKeepTheCurrentCard() throws Exception {
        MainActivity activity = start();
        addCard(activity);
        // Moving the cart to the archive gives the archive list a row with an edit button.
        ShoppingCartStorage.moveToArchive(PostcardApp.getCurrentShoppingCart());
        Postcard started = PostcardApp.getCurrentCard();
        started.setText("angefangen");
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, ArchiveFragment.newInstance()).commitNow();

        ListView list = shown(activity).getView().findViewById(R.id.archive_list);
        // The row is built straight from the adapter, since the archive list is never laid out
        // here.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_shopping_list_item_edit).performClick();
        assertEquals("Nein", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Declining keeps the very same current card object and leaves the archive in front.
        answer(R.string.card_edit, DialogInterface.BUTTON_NEGATIVE);
        assertSame(started, PostcardApp.getCurrentCard());
        assertTrue(shown(activity) instanceof ArchiveFragment);
    }

    @Test
    public void cartIsKeptAcrossARestartWithAllFields() throws Exception {
        MainActivity activity = start();
        Postcard card = addCard(activity);

        // A newly constructed model supplies the card here instead of the live cart, so every
        // field compared below has gone through storage.
        Postcard kept = new ShoppingCartModel().getPostcards().get(card.getCardId());
        assertEquals(card.getFrameNumber(), kept.getFrameNumber());
        assertEquals(Color.BLUE, kept.getFrameColor());
        assertEquals(card.getText(), kept.getText());
        assertEquals(card.getAddress_name(), kept.getAddress_name());
        assertEquals(card.getAddress_address1(), kept.getAddress_address1());
        assertEquals(card.getAddress_address2(), kept.getAddress_address2());
        assertEquals(card.getAddress_zip_city(), kept.getAddress_zip_city());
        assertEquals(Locale.FRANCE, kept.getAddress_Locale());
        assertEquals(Typeface.SERIF, kept.getTypeface());
        for (int i = 1; i <= 3; i++) {
            ImageParams p = card.getImageParams(i), k = kept.getImageParams(i);
            assertEquals(p.imagePath, k.imagePath);
            // Floats are compared within 1e-6, so small rounding in storage does not fail the
            // test.
            assertEquals(p.rotation, k.rotation, 1e-6);
            assertEquals(p.scale, k.scale, 1e-6);
            assertEquals(p.translationX, k.translationX, 1e-6);
            assertEquals(p.translationY, k.translationY, 1e-6);
        }
    }

    @Test
    public void tokenIsKeptForLessThanTwoDaysAndClearedByAnyCartChange() throws Exception {
        MainActivity activity = start();
        PostcardApp.getCurrentShoppingCart().setToken("t1");
        // A new model reads the token back right after it is set.
        assertEquals("t1", new ShoppingCartModel().getToken());

        // Backdating the stored timestamp by exactly two days, 2 * 24 * 60 * 60 * 1000 = 172800000
        // ms, makes a new model return an empty token.
        PostcardApp.getInstance().getSharedPreferences("postcardPrefs", Context.MODE_PRIVATE).edit()
                .putLong("timestamp", System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000).commit();
        assertEquals("", new ShoppingCartModel().getToken());

        PostcardApp.getCurrentShoppingCart().setToken("t2");
        // Adding a card clears the token, both in the live cart and in what a new model loads.
        Postcard card = addCard(activity);
        assertEquals("", PostcardApp.getCurrentShoppingCart().getToken());
        assertEquals("", new ShoppingCartModel().getToken());

        PostcardApp.getCurrentShoppingCart().setToken("t3");
        // Deleting a card clears the token in storage as well.
        PostcardApp.getCurrentShoppingCart().deleteCard(card.getCardId());
        assertEquals("", new ShoppingCartModel().getToken());
    }
}
