/*
 * Hosts the card editor and a sidebar menu that is revealed by sliding the main container to the
 * right. onCreate measures the screen, works out how far the container may slide, prepares the
 * storage folders and adds the first fragment. Drags are fed in through touch, which moves the
 * container directly and, on release, starts a short TranslateAnimation toward fully open or fully
 * closed; onAnimationEnd then lays the container out at its final position. A static instance lets
 * other code reach the running activity, and edited-image results that reach onActivityResult are
 * forwarded to the registered listener.
 */
package de.dallatia.postcard;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import de.dallatia.postcard.new_card.NewCardFragment;
import de.dallatia.postcard.new_card.image_side.ImageParams;
import de.dallatia.postcard.new_card.image_side.PictureEditFinishedListener;

import java.io.File;

public class MainActivity extends FragmentActivity implements Animation.AnimationListener {

    /**
     * Becomes true as soon as an open animation starts, not when it ends.
     */
    public boolean isMenuShown;
    /**
     * The maximum left offset of the container in pixels, which is also the menu's open position.
     */
    public int scrollDistance;
    private final int DURATION = 100;
    private FrameLayout mainContainer;
    private TranslateAnimation animOpenLeft;
    private TranslateAnimation animCloseLeft;
    private int width;
    private int height;
    private boolean isAnimRunning = false;
    /**
     * The container's left edge when the current gesture began, so that a drag continues from
     * where the container already sits.
     */
    private int startPos;
    /**
     * The x value recorded at ACTION_DOWN; touch compares it against 100 to decide whether the
     * gesture began near the left edge.
     */
    private int firstDownPos;
    private PictureEditFinishedListener listener;
    /**
     * The last x value recorded in dispatchTouchEvent; touch uses it instead of the coordinates of
     * the event it is given.
     */
    private int touch_x;
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        mainContainer = findViewById(R.id.main_container);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // For example, a screen 1000 px wide gives a slide distance of 700 px in portrait and 300
        // px in landscape.
        double scrollDistance_percent_land = 0.3;
        double scrollDistance_percent_port = 0.7;
        double scrollDistance_percent = scrollDistance_percent_port;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            scrollDistance_percent = scrollDistance_percent_land;
        scrollDistance = (int) (scrollDistance_percent * width);

        PostcardApp.SHOPPING_BASKET_DIRECTORY = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "postcard/ShoppingBasket");
        PostcardApp.ARCHIVE_DIRECTORY = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "postcard/Archive");
        PostcardApp.CURRENT_CARD_DIRECTORY = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "postcard/CurrentCard");

        // Each folder counts as ready if it already exists or mkdirs creates it; if any of the
        // three fails, the only choice is a dialog that ends the process.
        boolean shoppingBasketOk = PostcardApp.SHOPPING_BASKET_DIRECTORY.exists() || PostcardApp.SHOPPING_BASKET_DIRECTORY.mkdirs();
        boolean archiveOk = PostcardApp.ARCHIVE_DIRECTORY.exists() || PostcardApp.ARCHIVE_DIRECTORY.mkdirs();
        boolean currentCardOk = PostcardApp.CURRENT_CARD_DIRECTORY.exists() || PostcardApp.CURRENT_CARD_DIRECTORY.mkdirs();

        if (!(shoppingBasketOk && archiveOk && currentCardOk)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("failed to create data folders");

            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.OK),
                    (dialog, id) -> {

                        System.exit(0);
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

        // This runs only on first creation; after a recreation the fragment manager restores the
        // fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, NewCardFragment.newPostcard())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static reference is cleared only if no newer instance has replaced it, as happens
        // when a recreated activity's onCreate runs before this onDestroy.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Applies the final open position after the animation, because TranslateAnimation only shifts
     * the drawing and leaves the container's real bounds where they were.
     */
    private void openMenu() {
        mainContainer.layout(scrollDistance, 0, scrollDistance + width, height);
        startPos = scrollDistance;
        isMenuShown = true;
        isAnimRunning = false;
    }

    private void closeMenu() {
        if (mainContainer == null) return;
        mainContainer.layout(0, 0, width, height);
        startPos = 0;
        isMenuShown = false;
        isAnimRunning = false;
    }

    private void openSidebarAnimated(int distance) {
        // Moves only by the distance it is given, so from startPos 400 with scrollDistance 700 the
        // container slides 300 px. A new object is made each time so that onAnimationEnd can tell
        // opening from closing by identity.
        animOpenLeft = new TranslateAnimation(0, distance, 0, 0);
        animOpenLeft.setFillEnabled(true);
        animOpenLeft.setDuration(DURATION);
        animOpenLeft.setAnimationListener(this);

        isAnimRunning = true;
        isMenuShown = true;
        mainContainer.startAnimation(animOpenLeft);
    }

    public void closeSidebarAnimated(int distance) {
        animCloseLeft = new TranslateAnimation(0, -distance, 0, 0);
        animCloseLeft.setFillEnabled(true);
        animCloseLeft.setDuration(DURATION);
        animCloseLeft.setAnimationListener(this);

        isAnimRunning = true;
        isMenuShown = false;
        mainContainer.startAnimation(animCloseLeft);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        isAnimRunning = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The matching layout call sets the real position and clears isAnimRunning.
        if (animation.equals(animCloseLeft)) {
            closeMenu();
        }
        if (animation.equals(animOpenLeft)) {
            openMenu();
        }
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        // The x value is stored before the event is dispatched further, for touch to read.
        touch_x = (int) event.getX();
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // With nothing left on the back stack, the task is moved to the background instead of the
        // activity being finished.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            this.moveTaskToBack(true);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 110 marks a finished image edit; the data must carry imageParams and
        // imageNumber, and setListener must be called before such a result arrives.
        if (resultCode == 110) {
            ImageParams imageParams = data.getExtras().getParcelable("imageParams");
            int imageNumber = data.getExtras().getInt("imageNumber");

            listener.onFinishedEditing(imageNumber, imageParams);
        }
    }

    public boolean touch(MotionEvent event, boolean checkTouchBegin) {
        // Drags are ignored while an open or close animation is running, so the container's layout
        // doesn't change partway through it.
        if (isAnimRunning)
            return false;
        // A second finger is ignored.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)
            return false;
        int x;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:

                firstDownPos = touch_x;
                startPos = mainContainer.getLeft();

                break;
            case MotionEvent.ACTION_MOVE:
                // When checkTouchBegin is set, only a gesture that began within the leftmost 100
                // px moves the container.
                if (checkTouchBegin && firstDownPos >= 100)
                    break;
                // The offset is the finger's travel added to the starting edge, kept between 0 and
                // scrollDistance; for example, start 0, down at 50 and now at 450 gives 400.
                x = touch_x - firstDownPos + startPos;
                if (x < 0)
                    x = 0;
                if (x > scrollDistance)
                    x = scrollDistance;
                mainContainer.layout(x, 0, width + x, height);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (checkTouchBegin && firstDownPos >= 100)
                    break;
                startPos = mainContainer.getLeft();
                Log.d(getClass().getName(), "up " + startPos);
                // Past half the distance the menu snaps open, otherwise it snaps closed; with a
                // distance of 700, a release at 400 opens by a further 300, and a release at 200
                // closes by 200.
                if (startPos >= scrollDistance / 2) {
                    openSidebarAnimated(scrollDistance - startPos);
                } else if (startPos < scrollDistance / 2 && startPos > -scrollDistance / 2) {
                    closeSidebarAnimated(startPos);
                }
        }

        // Returns false when checkTouchBegin is set and the gesture began 100 px or more from the
        // left edge, telling the caller the gesture was not taken.
        return !(checkTouchBegin && firstDownPos >= 100);
    }

    public void toggleMenu() {
        if (!isAnimRunning) {
            // The flag is set before the animation starts so that a second call made in the
            // meantime does nothing.
            isAnimRunning = true;
            if (isMenuShown) {
                closeSidebarAnimated(scrollDistance);
            } else {
                openSidebarAnimated(scrollDistance);
            }
        }
    }

    public void onCloseClicked(View view) {
        switch (view.getId()) {
            // The preview's close view acts like the back button.
            case R.id.iv_preview_close:
                onBackPressed();
                break;
        }
    }

    public void setListener(PictureEditFinishedListener listener) {
        this.listener = listener;
    }
}
