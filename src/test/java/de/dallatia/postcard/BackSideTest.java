/*
 * Robolectric tests that start MainActivity from a reset state and drive the card's back side
 * through its real views. They open the text, font, address, country and preview screens and type,
 * check or pick values. Each test then checks what the shared Postcard stored and what the
 * previews show. Every helper that clicks also settles the main looper, so posted work and short
 * delays finish before the asserts. A content provider answers the contact pick with one
 * configurable row, and a Geocoder shadow returns preset results while recording the query and the
 * thread it ran on.
 */
package de.dallatia.postcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import de.dallatia.postcard.new_card.NewCardFragment;
import de.dallatia.postcard.new_card.Postcard;
import de.dallatia.postcard.new_card.preview.CardStepPreviewFragment;
import de.dallatia.postcard.new_card.text_side.CardStepAddressFragment;
import de.dallatia.postcard.new_card.text_side.CardStepTextAndAddressFragment;
import de.dallatia.postcard.new_card.text_side.CardStepTextFragment;
import de.dallatia.postcard.new_card.text_side.CountryFragment;
import de.dallatia.postcard.new_card.text_side.FontFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The back side jobs from the app's start: back-side step, text, font, address, country, contact
 * and the preview flip, plus the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BackSideTest {

    /**
     * Kept so tests can recreate the activity in the middle of a flow.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * The object PostcardApp holds, so edits made through the screens show up here, also after the
     * activity is recreated.
     */
    private Postcard card;

    @Before
    public void startApp() {
        FreshState.reset();
        // Contacts.row is static and one test replaces it, so it is set again before each start.
        Contacts.row = new Object[]{"Eva Kontakt", "Hauptstr. 5", "80331", "München", "Deutschland"};
        // setup runs the activity through create, start and resume before the first settle.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        card = PostcardApp.getCurrentCard();
    }

    private static void settle() {
        // Runs every main-thread task due within the next 500 ms of virtual time, so posted work
        // and short delays complete before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    private Fragment top() {
        // The fragment in main_container is the screen currently shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private View backSide() {
        click(activity.getWindow().getDecorView(), R.id.ib_button_text_address);
        NewCardFragment newCard = (NewCardFragment) top();
        // The back-side step is a child of NewCardFragment, placed in its own container rather
        // than in main_container.
        Fragment step = newCard.getChildFragmentManager().findFragmentById(R.id.newCardContainer);
        assertTrue(step instanceof CardStepTextAndAddressFragment);
        return step.getView();
    }

    private View open(View from, int id, Class<?> expected) {
        click(from, id);
        // Fails at once if the click opened a different screen.
        assertTrue(expected.isInstance(top()));
        return top().getView();
    }

    private static Bitmap shown(View root, int id) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable fails with
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) root.findViewById(id)).getDrawable()).getBitmap();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String lines(int count, String line) {
        // Gives count lines joined by count - 1 newlines, with no trailing newline: lines(3, "a")
        // is a, a and a on three lines.
        return String.join("\n", Collections.nCopies(count, line));
    }

    @Test
    public void backSideStepShowsTemplateWithPlaceholders() {
        View back = backSide();
        Bitmap preview = shown(back, R.id.iv_preview);
        assertEquals(1748, preview.getWidth());
        assertNotEquals(Color.RED, preview.getPixel(5, 5));
        // sameAs compares size, config and every pixel, so the step shows exactly what
        // getTextSide(false) renders.
        assertTrue(preview.sameAs(card.getTextSide(false)));
        TextView textDummy = back.findViewById(R.id.tv_preview_text_dummy);
        TextView addressDummy = back.findViewById(R.id.tv_preview_address_dummy);
        // Both placeholders start visible and share one typeface object that is neither null nor
        // DEFAULT.
        assertEquals(View.VISIBLE, textDummy.getVisibility());
        assertEquals(View.VISIBLE, addressDummy.getVisibility());
        Typeface bebas = textDummy.getTypeface();
        assertFalse(bebas == null || bebas.equals(Typeface.DEFAULT));
        assertSame(bebas, addressDummy.getTypeface());
    }

    @Test
    public void textIsEditedWithinTwentyLinesAndStored() {
        card.setText("Liebe Grüße");
        card.setTypeface(Typeface.SERIF);
        View back = backSide();
        Bitmap before = shown(back, R.id.iv_preview);
        View editor = open(back, R.id.ll_card_step_text, CardStepTextFragment.class);
        EditText edit = editor.findViewById(R.id.edt_postcard_text);
        assertEquals("Liebe Grüße", edit.getText().toString());
        assertSame(Typeface.SERIF, edit.getTypeface());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Opening the editor raises the soft keyboard.
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // Worked limit: 19 lines leave 1 free, 20 leave 0, and a 21st line is refused, so the text
        // stays at exactly 20 lines.
        edit.setText(lines(19, "Zeile"));
        assertEquals("Noch 1 Zeile frei", text(editor, R.id.tv_lines_available));
        edit.getText().append("\nZeile");
        assertEquals("Noch 0 Zeilen frei", text(editor, R.id.tv_lines_available));
        edit.getText().append("\nzu viel");
        assertEquals(lines(20, "Zeile"), edit.getText().toString());
        assertEquals(20, edit.getLineCount());

        click(editor, R.id.iv_text_ok);
        // OK stores the text, hides the keyboard, returns to the back-side step, hides the text
        // placeholder and renders a new preview.
        assertEquals(lines(20, "Zeile"), card.getText());
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertTrue(top() instanceof NewCardFragment);
        assertEquals(View.GONE, back.findViewById(R.id.tv_preview_text_dummy).getVisibility());
        Bitmap after = shown(back, R.id.iv_preview);
        assertFalse(after.sameAs(before));
        assertTrue(after.sameAs(card.getTextSide(false)));
    }

    private View fontList(String text) {
        // Set before the editor opens so the editor and the font screen start from this text.
        card.setText(text);
        View editor = open(backSide(), R.id.ll_card_step_text, CardStepTextFragment.class);
        return open(editor, R.id.iv_text_choose_font, FontFragment.class);
    }

    @Test
    public void fontIsChosenAndStored() {
        card.setTypeface(Typeface.SERIF);
        View fonts = fontList("Hallo");
        // The radio button reflects the card's current typeface.
        assertTrue(((RadioButton) fonts.findViewById(R.id.rb_typeface_serif)).isChecked());
        ((RadioButton) fonts.findViewById(R.id.rb_typeface_default_bold)).setChecked(true);
        click(fonts, R.id.iv_done);
        assertSame(Typeface.DEFAULT_BOLD, card.getTypeface());
        assertTrue(top() instanceof CardStepTextFragment);
        assertSame(Typeface.DEFAULT_BOLD, ((EditText) top().getView().findViewById(R.id.edt_postcard_text)).getTypeface());
        // The short text fits in the new font, so no warning dialog was shown.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Twenty lines of narrow letters fit in the default font but wrap in monospace. */
    private AlertDialog chooseMonospaceForNarrowText() {
        View fonts = fontList(lines(20, "iiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiii"));
        ((RadioButton) fonts.findViewById(R.id.rb_typeface_monospace)).setChecked(true);
        click(fonts, R.id.iv_done);
        // The typeface is already stored before the warning is answered, so cancel has to undo it.
        assertSame(Typeface.MONOSPACE, card.getTypeface());
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void fontWarningCancelRestoresTheOldTypeface() {
        AlertDialog warning = chooseMonospaceForNarrowText();
        assertTrue(warning.isShowing());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // No typeface was set in this test, so the one restored is DEFAULT.
        assertSame(Typeface.DEFAULT, card.getTypeface());
    }

    @Test
    public void fontWarningShortensTheTextToTwentyLines() {
        chooseMonospaceForNarrowText().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        EditText edit = top().getView().findViewById(R.id.edt_postcard_text);
        // Accepting cuts the text until it fits 20 lines in monospace, and the shorter text is
        // what the card keeps.
        assertEquals(20, edit.getLineCount());
        assertTrue(edit.getText().length() < lines(20, "iiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiiii").length());
        assertEquals(edit.getText().toString(), card.getText());
        assertSame(Typeface.MONOSPACE, card.getTypeface());
    }

    private View addressScreen() {
        return open(backSide(), R.id.ll_card_step_address, CardStepAddressFragment.class);
    }

    @Test
    public void addressIsEditedAndStored() {
        card.setAddress_name("Anna Muster");
        card.setAddress_zip_city("10115 Berlin");
        View back = backSide();
        View address = open(back, R.id.ll_card_step_address, CardStepAddressFragment.class);
        assertEquals("Anna Muster", text(address, R.id.edt_name));
        assertEquals("10115 Berlin", text(address, R.id.edt_zip_city));
        // The country shows Germany although this test set no locale on the card.
        assertEquals("Germany", text(address, R.id.edt_country));
        ((EditText) address.findViewById(R.id.edt_address_1)).setText("Ringstraße 1");
        ((EditText) address.findViewById(R.id.edt_address_2)).setText("Hinterhaus");
        ((EditText) address.findViewById(R.id.edt_zip_city)).setText("1010 Wien");
        ((EditText) address.findViewById(R.id.edt_country)).setText("Austria");
        click(address, R.id.iv_done);
        assertEquals("Ringstraße 1", card.getAddress_address1());
        assertEquals("Hinterhaus", card.getAddress_address2());
        assertEquals("1010 Wien", card.getAddress_zip_city());
        // The typed country name is turned into a locale; Austria gives country code AT.
        assertEquals("AT", card.getAddress_Locale().getCountry());
        assertTrue(top() instanceof NewCardFragment);
        // Once an address is stored its placeholder hides and the preview is rendered again.
        assertEquals(View.GONE, back.findViewById(R.id.tv_preview_address_dummy).getVisibility());
        assertTrue(shown(back, R.id.iv_preview).sameAs(card.getTextSide(false)));
    }

    private List<String> rows(ListView list) {
        // Assumes every adapter item is a String.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((String) list.getAdapter().getItem(i));
        return rows;
    }

    @Test
    public void countryIsPickedFromTheListWithGermanCountriesFirst() {
        View address = addressScreen();
        View countries = open(address, R.id.edt_country, CountryFragment.class);
        ListView list = countries.findViewById(R.id.country_list);
        List<String> rows = rows(list);
        // The leading block ends where case-insensitive order first drops. If the rows began
        // Austria, Germany, Switzerland, Afghanistan, the drop at Afghanistan would give end 3.
        int end = 1;
        while (String.CASE_INSENSITIVE_ORDER.compare(rows.get(end - 1), rows.get(end)) <= 0) end++;
        List<String> german = rows.subList(0, end);
        List<String> others = rows.subList(end, rows.size());
        assertTrue(german.containsAll(Arrays.asList("Austria", "Germany", "Switzerland")));
        assertFalse(german.contains("France"));
        List<String> sorted = new ArrayList<>(others);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        // Everything after that block is in case-insensitive alphabetical order.
        assertEquals(sorted, others);
        // Germany is checked when the list opens.
        assertEquals(rows.indexOf("Germany"), list.getCheckedItemPosition());

        SectionIndexer index = (SectionIndexer) list.getAdapter();
        List<Object> letters = Arrays.asList(index.getSections());
        // F's position lands on a row starting with F, and X's lands on one starting with W.
        assertTrue(rows.get(index.getPositionForSection(letters.indexOf("F"))).startsWith("F"));
        assertTrue(rows.get(index.getPositionForSection(letters.indexOf("X"))).startsWith("W"));

        int austria = rows.indexOf("Austria");
        list.performItemClick(null, austria, austria);
        settle();
        assertEquals(austria, list.getCheckedItemPosition());
        // A first click only checks the row; the card keeps DE.
        assertEquals("DE", card.getAddress_Locale().getCountry());
        list.performItemClick(null, austria, austria);
        settle();
        // Clicking the checked row again confirms it: the locale becomes de_AT, keeping the German
        // language, and the screen closes back to the address form.
        assertEquals(new Locale("de", "AT"), card.getAddress_Locale());
        assertTrue(top() instanceof CardStepAddressFragment);
        assertEquals("Austria", text(address, R.id.edt_country));
    }

    @Test
    public void countryDoneStoresTheCheckedRow() {
        View address = addressScreen();
        View countries = open(address, R.id.edt_country, CountryFragment.class);
        ListView list = countries.findViewById(R.id.country_list);
        int france = rows(list).indexOf("France");
        list.performItemClick(null, france, france);
        // Done confirms the checked row without a second click on it.
        click(countries, R.id.iv_done);
        assertEquals("FR", card.getAddress_Locale().getCountry());
        assertEquals("France", text(address, R.id.edt_country));
    }

    @Test
    public void countryIsConfirmedAfterTheActivityIsRecreated() {
        open(addressScreen(), R.id.edt_country, CountryFragment.class);
        // The country screen is restored with the new activity, and confirming there still reaches
        // the address screen and the card.
        activity = controller.recreate().get();
        settle();
        ListView list = top().getView().findViewById(R.id.country_list);
        int france = rows(list).indexOf("France");
        list.performItemClick(null, france, france);
        click(top().getView(), R.id.iv_done);
        assertEquals("FR", card.getAddress_Locale().getCountry());
        assertTrue(top() instanceof CardStepAddressFragment);
        assertEquals("France", text(top().getView(), R.id.edt_country));
    }

    /** Answers the postal-address query of the contacts app with one row. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so tests can change it before a pick; the columns are name, street, postcode,
         * city and country, and any of them may be null.
         */
        static Object[] row;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection and selection are ignored, so every query gets this one row.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                    StructuredPostal.STREET, StructuredPostal.POSTCODE, StructuredPostal.CITY, StructuredPostal.COUNTRY});
            cursor.addRow(row);
            return cursor;
        }

        /**
         * Returning true reports the provider as loaded; the other operations are not used by the
         * pick.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The platform geocoder service can't be reached here; this answers the name lookup. */
    @Implements(Geocoder.class)
    public static class GeocoderResults {
        /**
         * Returned as is for any name and limit.
         */
        static List<Address> results = new ArrayList<>();
        /**
         * The name passed to the last lookup.
         */
        static String query;
        /**
         * Records whether the lookup ran on the main looper.
         */
        static boolean onMainThread;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            query = name;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            return results;
        }
    }

    private View pickContact(boolean network) {
        // Registers Contacts under the contacts authority so the app's query for the picked row
        // reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        if (!network) {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network makes PostcardApp.isNetworkAvailable return false, so the
            // contact's own fields fill the form.
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        View address = addressScreen();
        pick(address);
        return address;
    }

    private void pick(View address) {
        click(address, R.id.iv_addressbook);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(StructuredPostal.CONTENT_TYPE, pick.intent.getType());
        // The row id does not matter because Contacts.query ignores the uri.
        Uri row = Uri.withAppendedPath(StructuredPostal.CONTENT_URI, "1");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(row));
        // The address lookup runs on AsyncTask's serial executor: once a task queued after it has
        // run, its answer is posted to the main thread.
        FutureTask<Void> lookedUp = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(lookedUp);
        try {
            // Waits at most 10 seconds; a timeout or failure becomes an AssertionError.
            lookedUp.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        settle();
        // The filled name shows that the lookup's answer reached the form.
        assertEquals("Eva Kontakt", text(address, R.id.edt_name));
    }

    @Test
    public void contactFillsTheAddressWithoutNetwork() {
        View address = pickContact(false);
        assertEquals("Hauptstr. 5", text(address, R.id.edt_address_1));
        // Postcode and city are joined with a space into the zip-city field.
        assertEquals("80331 München", text(address, R.id.edt_zip_city));
        assertEquals("Deutschland", text(address, R.id.edt_country));
        // Missing parts are left out, not shown as "null".
        Contacts.row = new Object[]{"Eva Kontakt", "Domplatz 3", null, "Erfurt", null};
        pick(address);
        assertEquals("Erfurt", text(address, R.id.edt_zip_city));
        assertEquals("", text(address, R.id.edt_country));
    }

    @Test
    @Config(shadows = GeocoderResults.class)
    public void contactIsGeocodedWithNetwork() {
        Address found = new Address(Locale.GERMANY);
        found.setThoroughfare("Hauptstraße");
        found.setSubThoroughfare("5");
        found.setPostalCode("80331");
        found.setLocality("München");
        found.setCountryName("Deutschland");
        GeocoderResults.results = Collections.singletonList(found);
        View address = pickContact(true);
        // The query is the contact's street, postcode, city and country joined by spaces, and it
        // ran off the main thread.
        assertEquals("Hauptstr. 5 80331 München Deutschland", GeocoderResults.query);
        assertFalse(GeocoderResults.onMainThread);
        // The form then takes the geocoder's parts rather than the contact's: thoroughfare and
        // house number give Hauptstraße 5.
        assertEquals("Hauptstraße 5", text(address, R.id.edt_address_1));
        assertEquals("80331 München", text(address, R.id.edt_zip_city));
        assertEquals("Deutschland", text(address, R.id.edt_country));
    }

    @Test
    @Config(shadows = GeocoderResults.class)
    public void contactNotFoundByGeocoderFallsBackToGermany() {
        GeocoderResults.results = Collections.emptyList();
        View address = pickContact(true);
        // An empty result clears street and zip-city and sets the country to Germany's name in the
        // default locale; the name is still filled, as pick checks.
        assertEquals("", text(address, R.id.edt_address_1));
        assertEquals("", text(address, R.id.edt_zip_city));
        assertEquals(Locale.GERMANY.getDisplayCountry(), text(address, R.id.edt_country));
    }

    @Test
    public void previewFlipsBetweenImageAndMirroredTextSide() {
        card.setText("Hallo");
        View preview = open(activity.getWindow().getDecorView(), R.id.ib_button_preview, CardStepPreviewFragment.class);
        assertTrue(shown(preview, R.id.iv_preview_image_side).sameAs(card.getPreviewBitmap(4)));
        Bitmap textSide = card.getTextSide(true);
        Bitmap mirrored = shown(preview, R.id.iv_preview_text_side);
        for (int x = 0; x < textSide.getWidth(); x += 97) {
            // Mirrored horizontally: column x of the text side equals column width - 1 - x of the
            // shown bitmap, sampled every 97 columns on row 100, so x = 0 pairs with width - 1.
            assertEquals(textSide.getPixel(x, 100), mirrored.getPixel(textSide.getWidth() - 1 - x, 100));
        }
        View textView = preview.findViewById(R.id.iv_preview_text_side);
        View imageView = preview.findViewById(R.id.iv_preview_image_side);
        // The preview opens on the image side.
        assertEquals(View.GONE, textView.getVisibility());

        View container = preview.findViewById(R.id.image_preview_container);
        container.performClick();
        // The second click comes while the first flip is still running and adds nothing, so after
        // settling only one flip has happened.
        container.performClick();
        settle();
        assertEquals(View.VISIBLE, textView.getVisibility());
        assertEquals(View.GONE, imageView.getVisibility());
        // A 180-degree turn about the Y axis mirrors the container, so the pre-mirrored text side
        // reads the right way round.
        assertEquals(180f, container.getRotationY(), 0.01f);
        click(preview, R.id.image_preview_container);
        assertEquals(View.GONE, textView.getVisibility());
        assertEquals(View.VISIBLE, imageView.getVisibility());

        // A flip that ends after the screen has been rebuilt does no harm.
        container.performClick();
        activity = controller.recreate().get();
        settle();
        click(top().getView(), R.id.iv_preview_close);
        assertTrue(top() instanceof NewCardFragment);
    }

    @Test
    public void abroadMarkIsBlankedOnlyForGermanAddresses() {
        card.setAddress_Locale(Locale.GERMANY);
        Bitmap german = card.getTextSide(true);
        card.setAddress_Locale(new Locale("de", "AT"));
        Bitmap abroad = card.getTextSide(true);
        // The step preview (false) is blanked even with the Austrian locale still set.
        Bitmap step = card.getTextSide(false);
        // (1150, 240) lies on the frame of the template's abroad mark
        assertEquals(Color.WHITE, german.getPixel(1150, 240));
        assertEquals(Color.WHITE, step.getPixel(1150, 240));
        assertNotEquals(Color.WHITE, abroad.getPixel(1150, 240));
    }
}
