/*
 * Robolectric tests of the first screen: each test resets shared state, starts MainActivity, and
 * lets the main looper run for a simulated second before checking. They check the opening image
 * step of a new card and the side menu. The menu is opened and closed with the menu button or a
 * drag from the left edge. An open menu shows as isMenuShown and as the main container shifted
 * right by scrollDistance.
 */
package de.dallatia.postcard;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.dallatia.postcard.new_card.NewCardFragment;
import de.dallatia.postcard.new_card.image_side.CardStepImageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import views.ImageLayout1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private MainActivity activity;
    private View container;

    @Before
    public void start() {
        FreshState.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        container = activity.findViewById(R.id.main_container);
    }

    private void settle() {
        // Advances the looper clock one second, running every task due in that time, such as slide
        // animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void opensOnTheImageStepOfANewCard() {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(shown instanceof NewCardFragment);
        Fragment step = shown.getChildFragmentManager().findFragmentById(R.id.newCardContainer);
        assertTrue(step instanceof CardStepImageFragment);
        ViewGroup slots = step.getView().findViewById(R.id.image_layout_container);
        assertTrue(slots.getChildAt(0) instanceof ImageLayout1);
        // The frame layout sits in the middle of the card.
        View card = step.getView().findViewById(R.id.card_background);
        View layout = slots.getChildAt(0);
        int[] cardAt = new int[2];
        int[] layoutAt = new int[2];
        card.getLocationInWindow(cardAt);
        layout.getLocationInWindow(layoutAt);
        // Compares centres as left edge plus half the width. The tolerance of 1 px absorbs
        // rounding of the integer window positions.
        assertEquals(cardAt[0] + card.getWidth() / 2f, layoutAt[0] + layout.getWidth() / 2f, 1);
        assertEquals(cardAt[1] + card.getHeight() / 2f, layoutAt[1] + layout.getHeight() / 2f, 1);
        // The cart count text is the plural string formatted with 0, as the cart starts empty.
        assertEquals(activity.getString(R.string.multiple_cards_in_shopping_cart, 0),
                ((TextView) activity.findViewById(R.id.tv_shopping_cart_count)).getText().toString());
    }

    @Test
    public void menuButtonTogglesTheSideMenu() {
        activity.findViewById(R.id.iv_menu).performClick();
        settle();
        assertTrue(activity.isMenuShown);
        assertEquals(activity.scrollDistance, container.getLeft());
        activity.findViewById(R.id.iv_menu).performClick();
        settle();
        assertFalse(activity.isMenuShown);
        assertEquals(0, container.getLeft());
    }

    @Test
    public void dragFromTheLeftEdgeOpensPastHalfAndClosesBelow() {
        activity.findViewById(R.id.ib_button_text_address).performClick();
        settle();
        int half = activity.scrollDistance / 2;
        // Moves half + 20 px from x = 10; with a scrollDistance of 400, that is 10 to 230, i.e.
        // 220 px, past the 200 px half.
        drag(10, 10 + half + 20);
        assertTrue(activity.isMenuShown);
        assertEquals(activity.scrollDistance, container.getLeft());
        // From the open menu, a drag back to below half closes it.
        drag(activity.scrollDistance + 10, half - 20 + 10);
        assertFalse(activity.isMenuShown);
        assertEquals(0, container.getLeft());
    }

    private void drag(int fromX, int toX) {
        View step = activity.findViewById(R.id.newCardContainer);
        int[] at = new int[2];
        step.getLocationInWindow(at);
        // The touch lands 5 px inside the top of the card step container, so the events hit the
        // content area.
        float y = at[1] + 5;
        long t = SystemClock.uptimeMillis();
        // Down, move and up are 50 ms apart at one height, making a horizontal drag.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
        settle();
    }
}
