/*
 * Robolectric tests of the cart's buy flow, from the buy button through the order upload to the
 * payment web page and the links that page can follow. Before each test, shared state is reset and
 * a local order server is started that stores uploads in a fresh temporary folder. The upload URL
 * system property is pointed at that server. Tests drive the screens with the CartTest helpers and
 * run the main looper until the upload progress dialog replaces the order-file dialog.
 * Payment-page tests preset a token so buy opens the web view at once, then feed special URL
 * endings to its client.
 */
package de.dallatia.postcard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import de.dallatia.postcard.archiv.ArchiveStorage;
import de.dallatia.postcard.new_card.NewCardFragment;
import de.dallatia.postcard.new_card.Postcard;
import de.dallatia.postcard.network.ApiRequest;
import de.dallatia.postcard.new_card.payment.PayFragment;
import de.dallatia.postcard.shoppingcart.ShoppingCartFragment;
import de.dallatia.postcard.shoppingcart.ShoppingCartModel;
import de.dallatia.postcard.shoppingcart.ShoppingCartStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipFile;

import orderserver.OrderServer;

import static android.os.Looper.getMainLooper;
import static de.dallatia.postcard.CartTest.addCard;
import static de.dallatia.postcard.CartTest.answer;
import static de.dallatia.postcard.CartTest.click;
import static de.dallatia.postcard.CartTest.row;
import static de.dallatia.postcard.CartTest.shown;
import static de.dallatia.postcard.CartTest.start;
import static de.dallatia.postcard.CartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Each test gets its own folder, so the count of stored orders starts at zero.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    /**
     * Folder the server writes uploads to; its file count tells whether an upload reached the
     * server.
     */
    private File orders;

    @Before
    public void setUp() throws Exception {
        // Runs first so nothing left by an earlier test (cart, card, token) is seen by this one.
        FreshState.reset();
        orders = folder.newFolder("orders");
        serve(orders);
    }

    /**
     * Starts one order server per call, stopping any earlier one first. Port 0 lets the system
     * pick a free port, which is then read back from the server's address to build the upload URL.
     */
    private void serve(File dir) throws Exception {
        if (server != null) server.stop(0);
        server = OrderServer.start(0, dir);
        System.setProperty("postcard.upload.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/uploadPostkarte2.php");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The cart's buy button, up to the order-file dialog; the device has its id. */
    private static Dialog buy(MainActivity activity) {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        click(shown(activity).getView(), R.id.ll_buy_button);
        // The latest dialog is whatever buy opened first, e.g. the transfer-changes question or
        // the order-file dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** Runs main-thread tasks one by one until the upload dialog, which follows the order-file one, shows. */
    private static ProgressDialog uploadDialog(Dialog orderFileDialog) throws InterruptedException {
        // Runs one queued main-looper task per pass, or sleeps 1 ms when the queue is empty so
        // background work can post its result. It stops as soon as a newer dialog than the given
        // one is shown; at most 30000 passes, so idle waiting is capped near 30 s.
        for (int i = 0; i < 30000 && ShadowDialog.getLatestDialog() == orderFileDialog; i++) {
            if (shadowOf(getMainLooper()).isIdle()) Thread.sleep(1);
            else shadowOf(getMainLooper()).runOneTask();
        }
        // Fails here if the loop ran out before any new dialog appeared.
        assertNotSame(orderFileDialog, ShadowDialog.getLatestDialog());
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * With token "tok" set before buying, the cart counts as uploaded, so buy opens the payment
     * fragment directly; the payment web view is then taken from that fragment.
     */
    private static WebView payPage(MainActivity activity) throws Exception {
        addCard(activity);
        PostcardApp.getCurrentShoppingCart().setToken("tok");
        buy(activity);
        return shown(activity).getView().findViewById(R.id.payment_web_view);
    }

    /**
     * Hands the client a payment-page URL ending in the given path, as if the page had navigated
     * there. It then drains the main looper so any fragment change or dialog the link causes has
     * happened. Returns whether the client took over the load.
     */
    private static boolean follow(WebView web, String ending) {
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://pay.example/app" + ending);
        shadowOf(getMainLooper()).idle();
        return handled;
    }

    @Test
    public void buyUploadsTheOrderAndOpensThePaymentPageWithTheNewToken() throws Exception {
        MainActivity activity = start();
        Postcard card = addCard(activity);
        click(row(activity), R.id.btn_shopping_list_item_edit);
        PostcardApp.getCurrentCard().setText("Geändert");
        click(shown(activity).getView(), R.id.ll_shopping_cart);

        buy(activity);
        answer(R.string.transfer_changes_to_shopping_cart, DialogInterface.BUTTON_POSITIVE);
        ProgressDialog upload = uploadDialog(ShadowDialog.getLatestDialog());
        waitFor(() -> shown(activity) instanceof PayFragment);

        assertEquals(100, upload.getProgress());
        assertFalse(upload.isShowing());
        String[] stored = orders.list();
        assertEquals(1, stored.length);
        String token = PostcardApp.getCurrentShoppingCart().getToken();
        // The server names the stored file after the token it handed out, e.g. a token of abc
        // gives abc.zip.
        assertEquals(stored[0], token + ".zip");
        assertEquals(token, activity.getSharedPreferences("postcardPrefs", Context.MODE_PRIVATE).getString("token", ""));
        assertTrue(shadowOf((WebView) shown(activity).getView().findViewById(R.id.payment_web_view)).getLastLoadedUrl().contains("token=" + token + "&"));
        // Entry names in the order zip start with a slash.
        try (ZipFile zip = new ZipFile(new File(orders, stored[0]))) {
            assertTrue(new String(zip.getInputStream(zip.getEntry("/order/1/address.csv")).readAllBytes(), StandardCharsets.UTF_8)
                    .startsWith("Erika Muster;Hauptstr. 1;Hinterhaus;12345 Berlin;"));
        }
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the image size, without decoding pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(PostcardApp.SHOPPING_BASKET_DIRECTORY, "order/1/front_side.jpg").getPath(), size);
        assertEquals(Postcard.WIDTH, size.outWidth);
        assertEquals(Postcard.HEIGTH, size.outHeight);
        // The positive answer wrote the edited text into cart storage.
        assertEquals("Geändert", ShoppingCartStorage.getPostcard(card.getCardId()).getText());
    }

    @Test
    public void aValidTokenGoesStraightToPayment() throws Exception {
        MainActivity activity = start();
        WebView web = payPage(activity);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("token=tok&"));
        // No stored file means buy skipped the upload because a token was already set.
        assertEquals(0, orders.list().length);
    }

    @Test
    public void cancellingTheUploadCallsOnCanceledAndOpensNoPaymentPage() throws Exception {
        MainActivity activity = start();
        addCard(activity);
        // A one-element array lets the anonymous listener below set the flag.
        boolean[] canceled = {false};
        // A server that never answers keeps the upload going until the test closes it.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("postcard.upload.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            ProgressDialog upload = uploadDialog(buy(activity));
            // The fragment's private upload request and its listener are read by reflection and
            // wrapped. The test then sees onCanceled, while the fragment's own handling still
            // runs.
            ApiRequest request = ReflectionHelpers.getField(shown(activity), "requestUpload");
            ApiRequest.ResultListener listener = ReflectionHelpers.getField(request, "listener");
            request.setOnResultListener(new ApiRequest.ResultListener() {
                public void onResult(String result) {
                    listener.onResult(result);
                }

                public void onCanceled() {
                    canceled[0] = true;
                    listener.onCanceled();
                }
            });
            // The progress dialog's negative button is the cancel action.
            upload.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(getMainLooper()).idle();
            assertFalse(upload.isShowing());
        }
        // onCanceled can arrive after the dialog closes, so the test waits for it before checking
        // that no token was taken.
        waitFor(() -> canceled[0]);
        assertFalse(shown(activity) instanceof PayFragment);
        assertEquals("", PostcardApp.getCurrentShoppingCart().getToken());
    }

    @Test
    public void aCancelledUploadStopsSendingTheForm() {
        // sendCancelled cancels the request first and then runs doInBackground directly on the
        // test thread, so its return value is the answer to what was sent after cancelling.
        var request = new ApiRequest() {
            String sendCancelled() {
                cancel(false);
                return doInBackground();
            }
        };
        request.addParameter("app", "Postkarte2-Android");
        // The server names the first field it misses: with nothing of the form sent, that is app.
        assertTrue(request.sendCancelled().contains("missing app"));
    }

    @Test
    public void rotatingWhileTheOrderFileIsBuiltDoesNotCrash() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        addCard(controller.get());
        for (Fragment cart : new Fragment[]{ShoppingCartFragment.newInstance(false), de.dallatia.postcard.fragments.ShoppingCartFragment.newInstance(false)}) {
            controller.get().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, cart).commitNow();
            CountDownLatch rotated = new CountDownLatch(1);
            Thread[] worker = {null};
            Throwable[] crash = {null};
            // A fresh model subclass is installed for each round, so the latch and thread arrays
            // belong to that round.
            ReflectionHelpers.setStaticField(PostcardApp.class, "currentShoppingCart", new ShoppingCartModel() {
                @Override
                public boolean createOrderFile() {
                    // Installed on the worker thread itself, so an exception there is recorded
                    // instead of lost.
                    Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash[0] = e);
                    worker[0] = Thread.currentThread();
                    try {
                        rotated.await();
                    } catch (InterruptedException e) {
                        // If interrupted, the build ends without creating the order file.
                        return false;
                    }
                    return super.createOrderFile();
                }
            });
            buy(controller.get());
            // Buy starts the build on another thread; recreate must only happen once that thread
            // is blocked in createOrderFile.
            waitFor(() -> worker[0] != null);
            controller.recreate();
            rotated.countDown();
            worker[0].join();
            // Runs callbacks the worker posted to the main thread, so a crash in them would also
            // show up.
            shadowOf(getMainLooper()).idle();
            assertNull(crash[0]);
        }
    }

    @Test
    public void anErrorAnswerShowsNoPaymentPage() throws Exception {
        // A plain file as the server's storage folder is the setup for the error answer this test
        // expects.
        serve(folder.newFile("not-a-folder"));
        MainActivity activity = start();
        addCard(activity);
        ProgressDialog upload = uploadDialog(buy(activity));
        waitFor(() -> !upload.isShowing());
        assertFalse(shown(activity) instanceof PayFragment);
        assertEquals("", PostcardApp.getCurrentShoppingCart().getToken());
    }

    @Test
    public void withoutNetworkTheNoConnectionDialogShows() throws Exception {
        MainActivity activity = start();
        addCard(activity);
        // No active network makes the device look offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        buy(activity);
        answer(R.string.no_connection, DialogInterface.BUTTON_POSITIVE);
        assertFalse(shown(activity) instanceof PayFragment);
    }

    @Test
    public void paymentOkMovesTheCartIntoTheArchive() throws Exception {
        MainActivity activity = start();
        WebView web = payPage(activity);
        // The single card's id is taken before payment empties the cart.
        String id = PostcardApp.getCurrentShoppingCart().getPostcards().keySet().iterator().next();

        assertTrue(follow(web, "/__PAYMENT_OK__"));
        assertEquals(id, ArchiveStorage.getArchive().get(0).getCardId());
        assertTrue(ShoppingCartStorage.getShoppingCart().isEmpty());
        assertTrue(PostcardApp.getCurrentShoppingCart().getPostcards().isEmpty());
        // Going back shows the cart again, which must now display its empty-cart text.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, shown(activity).getView().findViewById(R.id.tv_empty_shopping_cart).getVisibility());
    }

    @Test
    public void failedAndTryAgainReloadAndUploadAgainClearsTheToken() throws Exception {
        MainActivity activity = start();
        WebView web = payPage(activity);
        String paymentPage = shadowOf(web).getLastLoadedUrl();
        for (String ending : new String[]{"/__PAYMENT_FAILED__", "/__TRY_AGAIN__"}) {
            // Loading a blank page first proves that the link itself reloaded the payment page.
            web.loadUrl("about:blank");
            assertTrue(follow(web, ending));
            assertEquals(paymentPage, shadowOf(web).getLastLoadedUrl());
        }
        assertTrue(follow(web, "/__UPLOAD_CARD_AGAIN__"));
        assertEquals("", PostcardApp.getCurrentShoppingCart().getToken());
        // Passing null as the default proves the token key is still present, now set to an empty
        // string.
        assertEquals("", activity.getSharedPreferences("postcardPrefs", Context.MODE_PRIVATE).getString("token", null));
    }

    @Test
    public void newCardAndSendAgainOpenANewCard() throws Exception {
        MainActivity activity = start();
        // Each round buys a new card and starts text on the current card. An empty current card
        // afterwards proves a fresh card replaced it.
        for (String ending : new String[]{"/__CREATE_NEW_CARD__", "/__SEND_CARD_AGAIN__"}) {
            WebView web = payPage(activity);
            PostcardApp.getCurrentCard().setText("angefangen");
            assertTrue(follow(web, ending));
            assertTrue(shown(activity) instanceof NewCardFragment);
            assertTrue(PostcardApp.getCurrentCard().isEmpty());
            assertTrue(PostcardApp.getCurrentShoppingCart().getPostcards().isEmpty());
        }
    }

    @Test
    public void alertsShowTheirText() throws Exception {
        MainActivity activity = start();
        WebView web = payPage(activity);
        assertTrue(follow(web, "/__ALERT_WRONG_EMAIL__"));
        answer(R.string.invalid_mail, DialogInterface.BUTTON_POSITIVE);
        assertTrue(follow(web, "/__ALERT_FILL_ALL_FIELDS__"));
        answer(R.string.fill_missing_fields, DialogInterface.BUTTON_POSITIVE);
        assertTrue(follow(web, "/__ALERT_MISSING_CODE__"));
        answer(R.string.fill_missing_code, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void eMailIsStoredAndFilledIn() throws Exception {
        MainActivity activity = start();
        WebView web = payPage(activity);
        // The part after the ending is taken as the address. The app then submits the page's form
        // through a JavaScript URL.
        assertTrue(follow(web, "/__DATA_EMAIL__/erika@example.de"));
        assertEquals("erika@example.de", PostcardApp.getEmail());
        assertEquals("javascript:do_submit_from_app()", shadowOf(web).getLastLoadedUrl());
        assertTrue(follow(web, "/__NOTIFICATION_IS_EMAIL_PAGE__"));
        assertEquals("javascript:setEmailValue('erika@example.de')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void recommendAndRateStartTheirIntentsAndPaypalShowsProgress() throws Exception {
        MainActivity activity = start();
        WebView web = payPage(activity);
        assertTrue(follow(web, "/__RECOMMEND_APP__"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertTrue(follow(web, "/__RATE_APP__"));
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=de.dallatia.postcard", rate.getDataString());

        View progress = shown(activity).getView().findViewById(R.id.progress);
        // A PayPal link is not taken over; the web view loads it itself while the progress view
        // shows, and finishing a page hides it.
        assertFalse(follow(web, "/paypal.php?x=1"));
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.paypal.com/checkout");
        assertEquals(View.GONE, progress.getVisibility());
    }
}
