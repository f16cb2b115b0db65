/*
 * Tests the editor's image side inside MainActivity under Robolectric: choosing a frame, colouring
 * it, filling a slot from the camera or the gallery, editing in EditImageActivity, and deleting.
 * start() resets shared state and builds the activity, and each step is a real click or touch
 * event followed by settle(). Activity results are fed back by hand with receiveResult. The
 * Gallery provider and the MediaBitmap shadow let gallery picks decode real files written by the
 * picture() helpers. Assertions read the current card, the laid-out ImageLayout and the bitmaps in
 * its image views.
 */
package de.dallatia.postcard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.larswerkman.holocolorpicker.ColorPicker;

import de.dallatia.postcard.new_card.Postcard;
import de.dallatia.postcard.new_card.image_side.EditImageActivity;
import de.dallatia.postcard.new_card.image_side.ImageParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;

import views.ImageLayout;
import views.ImageLayout3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The image side from the app's start: frames, frame colour, choosing, editing and deleting images.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ImageSideTest.MediaBitmap.class)
public class ImageSideTest {

    /**
     * The card background colour a frame tile gets while it is the selected frame.
     */
    private static final int SELECTED = Color.parseColor("#dbeb3a");

    /**
     * Kept so tests can recreate or tear down the activity; the activity field is reassigned
     * whenever they do.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        FreshState.reset();
        // On a device the public Pictures folder lies in external storage, where the file
        // provider's external-path looks; Robolectric keeps the two apart unless told.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    @Test
    public void frameButtonShowsTheFramesAndTheChosenOneIsLaidOut() {
        // The colour button stays hidden until a frame has been chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.pick_color).getVisibility());
        openFrames();
        CardView frame1 = activity.findViewById(R.id.frame1);
        // Frame 1 is selected at the start, and the frame 4 preview starts white.
        assertEquals(SELECTED, frame1.getCardBackgroundColor().getDefaultColor());
        assertEquals(Color.WHITE, backgroundColor(activity.findViewById(R.id.frame_4_background)));

        activity.findViewById(R.id.frame3).performClick();
        settle();

        // Choosing a frame lays out the matching layout class, closes the frame list so the back
        // stack is empty, and shows the colour button.
        assertEquals(3, card().getFrameNumber());
        assertTrue(shownLayout() instanceof ImageLayout3);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pick_color).getVisibility());
    }

    @Test
    public void changingTheFrameOfACardWithImagesAsksFirst() throws Exception {
        // Slot 1 gets a picture, so switching frames has an image to lose.
        card().setImageParams(1, new ImageParams(picture("wide.png", 100, 60).getPath(), 0, 1, 0, 0));
        openFrames();
        // The frame in use, chosen again, keeps the images without asking.
        activity.findViewById(R.id.frame1).performClick();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(card().isImageSet(1));
        openFrames();
        activity.findViewById(R.id.frame2).performClick();
        settle();
        // A different frame asks first with the frame warning.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.frame_choose_warning), shadowOf(warning).getMessage());

        // Declining keeps frame 1 and its image and leaves the frame list open, so frame 2 can be
        // clicked again below without reopening the list.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(1, card().getFrameNumber());
        assertTrue(card().isImageSet(1));

        activity.findViewById(R.id.frame2).performClick();
        settle();
        // Accepting switches to frame 2, removes every image and closes the frame list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(2, card().getFrameNumber());
        assertFalse(card().containsImages());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void colourPickerOkSetsTheFrameColourAndCloseKeepsIt() {
        pickColourOnFrame2();
        ColorPicker picker = activity.findViewById(R.id.picker);
        // The picker opens on the frame's current colour, which is white for a card never
        // coloured.
        assertEquals(Color.WHITE, picker.getColor());

        picker.setColor(Color.BLUE);
        // Done applies the picker colour to the card and to the shown layout's background, and
        // closes the picker.
        activity.findViewById(R.id.iv_done).performClick();
        settle();
        int chosen = card().getFrameColor();
        assertEquals(Color.BLUE, chosen);
        assertEquals(chosen, backgroundColor(shownLayout().getThisLayout()));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        activity.findViewById(R.id.pick_color).performClick();
        settle();
        picker = activity.findViewById(R.id.picker);
        picker.setColor(Color.RED);
        // Close discards the red picked in the picker and keeps blue.
        activity.findViewById(R.id.ic_close).performClick();
        settle();
        assertEquals(chosen, card().getFrameColor());

        openFrames();
        // The frame list's frame_5_background preview takes the chosen colour, and frame 2 stays
        // highlighted.
        assertEquals(chosen, backgroundColor(activity.findViewById(R.id.frame_5_background)));
        assertEquals(SELECTED, ((CardView) activity.findViewById(R.id.frame2)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void colourPickerStillSetsTheColourAfterTheActivityIsRecreated() {
        pickColourOnFrame2();
        // Recreation replaces the activity, so the picker and buttons are looked up again; Done
        // must still reach the card.
        activity = controller.recreate().get();
        settle();
        ((ColorPicker) activity.findViewById(R.id.picker)).setColor(Color.BLUE);
        activity.findViewById(R.id.iv_done).performClick();
        settle();
        assertEquals(Color.BLUE, card().getFrameColor());
        assertEquals(Color.BLUE, backgroundColor(shownLayout().getThisLayout()));
    }

    @Test
    public void cameraPhotoAfterThePermissionGoesThroughTheFileProviderToTheEditor() throws Exception {
        // Without the storage permission, tapping a slot asks for WRITE_EXTERNAL_STORAGE before
        // any source dialog. A denial then shows no dialog at all.
        tapSlot(1);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        tapSlot(1);
        grantStorage();
        answerPermission(PackageManager.PERMISSION_GRANTED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With the permission granted, the empty slot's dialog offers three items, and item 0
        // starts the camera.
        assertEquals(3, shadowOf(dialog).getItems().length);

        // The capture intent must resolve to an activity in the shadow package manager before the
        // item is clicked.
        installCamera();
        shadowOf(dialog).clickOnItem(0);
        settle();

        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // A request started from a support-library fragment carries the fragment's index in the
        // upper bits, so only the low 16 bits are compared with 11.
        assertEquals(11, shot.requestCode & 0xffff);
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("de.dallatia.postcard.my.package.name.provider", output.getAuthority());
        // The camera writes where the provider's path leads: external-path Pictures/Postcard.
        File photo = new File(Environment.getExternalStorageDirectory(),
                "Pictures/Postcard/" + output.getLastPathSegment());
        // The provider shows that folder as /postcard_images, so the URI path is /postcard_images/
        // followed by the file name.
        assertEquals("/postcard_images/" + photo.getName(), output.getPath());
        // Writes a 60 by 100 JPEG where the camera would, before reporting success.
        try (OutputStream out = new FileOutputStream(photo)) {
            picture(60, 100).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        settle();

        String path = card().getImageParams(1).imagePath;
        // Compared as canonical paths, since the stored path and the one built here may spell the
        // same file differently.
        assertEquals(photo.getCanonicalPath(), new File(path).getCanonicalPath());
        // A finished photo goes straight on to the editor for slot 1, carrying the stored params.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("imageNumber", 0));
        assertEquals(path, ((ImageParams) edit.getParcelableExtra("imageParams")).imagePath);
    }

    @Test
    public void cameraPhotoArrivesAfterTheSystemRebuiltTheScreen() throws Exception {
        grantStorage();
        installCamera();
        tapSlot(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        settle();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        // While the camera is in front, the system drops the app's activity and later rebuilds it.
        Bundle state = new Bundle();
        // Saves state and destroys the activity, then builds a new one from the Bundle; the result
        // is delivered to the new activity with the original request code.
        controller.pause().stop().saveInstanceState(state).destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        settle();
        activity.onActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        settle();
        // Slot 1's path must end in the file name given to the camera, which the new activity can
        // learn only from saved or app-wide state.
        assertTrue(card().getImageParams(1).imagePath.endsWith(
                ((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()));
    }

    @Test
    public void galleryPictureIsEditedAndPlacedOnTheCard() throws Exception {
        grantStorage();
        File tall = picture("tall.png", 60, 100);
        // Registers Gallery under the media store authority, so the picked content URI resolves to
        // a file in the cache folder.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        tapSlot(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // The gallery item opens a chooser with request code 21 in the low 16 bits.
        assertEquals(21, pick.requestCode & 0xffff);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/tall.png")));
        settle();
        assertEquals(tall.getPath(), card().getImageParams(1).imagePath);

        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        // Exactly one activity, the editor, is started for the pick.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, edit.intent).setup().get();
        settle();
        View overlay = editor.findViewById(R.id.help_overlay);
        // The help overlay shows on first use; tapping it hides it and records overlayClicked in
        // the preferences.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertTrue(editor.getSharedPreferences("postcardPrefs", Context.MODE_PRIVATE).contains("overlayClicked"));

        ImageView preview = editor.findViewById(R.id.preview_image);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // The 60 by 100 picture is shown wider than tall, with its red half on the left and blue
        // on the right, as the quarter-point pixels check.
        assertTrue(shown.getWidth() > shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2));
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() / 2));
        // A drag by a quarter of the preview's width, from x 50 to x 50 + dx with no vertical
        // movement.
        int dx = preview.getWidth() / 4;
        touch(preview, MotionEvent.ACTION_DOWN, 50, 50);
        touch(preview, MotionEvent.ACTION_MOVE, 50 + dx, 50);
        touch(preview, MotionEvent.ACTION_UP, 50 + dx, 50);
        // The view tagged binding_1 finishes the editor with result code 110, which is handed back
        // to the main activity unchanged.
        editor.getWindow().getDecorView().findViewWithTag("binding_1").performClick();
        settle();
        assertTrue(editor.isFinishing());
        assertEquals(110, shadowOf(editor).getResultCode());

        shadowOf(activity).receiveResult(edit.intent, 110, shadowOf(editor).getResultIntent());
        settle();
        ImageParams placed = card().getImageParams(1);
        // The drag is stored as a fraction of the preview width, dx divided by the width, about
        // 0.25, with no vertical shift.
        assertEquals(dx / (float) preview.getWidth(), placed.translationX, 1e-4);
        assertEquals(0f, placed.translationY, 1e-4);
        ImageView slot = card().getImageLayout().getImageView(1);
        Bitmap inSlot = ((BitmapDrawable) slot.getDrawable()).getBitmap();
        // The slot's bitmap is scaled to the slot's height, and its matrix shifts it by
        // translationX times the slot width.
        assertEquals(slot.getHeight(), inSlot.getHeight());
        assertEquals(Color.RED, inSlot.getPixel(inSlot.getWidth() / 4, inSlot.getHeight() / 2));
        float[] m = new float[9];
        slot.getImageMatrix().getValues(m);
        assertEquals(placed.translationX * slot.getWidth(), m[Matrix.MTRANS_X], 0.5);

        Bitmap full = card().getFullSizeImage(false);
        // The full-size card puts the picture's left edge at translationX times Postcard.WIDTH. So
        // 20 px left of it is white, 20 px right of it is red, and 20 px before the right edge is
        // blue.
        int left = Math.round(placed.translationX * Postcard.WIDTH);
        assertEquals(Color.WHITE, full.getPixel(left - 20, 600));
        assertEquals(Color.RED, full.getPixel(left + 20, 600));
        assertEquals(Color.BLUE, full.getPixel(Postcard.WIDTH - 20, 600));
        // Both ways of rendering the full-size card must give identical pixels.
        assertTrue(full.sameAs(card().getImageLayout().getFullSizeImage(card(), true)));

        // A gallery answer without a picture changes no slot and starts no editor.
        tapSlot(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle();
        pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        settle();
        // translationX must be exactly unchanged, so the answer without a picture did not reset
        // the slot.
        assertEquals(placed.translationX, card().getImageParams(1).translationX, 0);
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void editorTurnsWithTwoFingersAndZoomsByPinching() throws Exception {
        grantStorage();
        card().setImageParams(1, new ImageParams(picture("wide.png", 100, 60).getPath(), 0, 1, 0, 0));
        tapSlot(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        settle();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        settle();
        View preview = editor.findViewById(R.id.preview_image);
        // Pinch: both fingers apart along a line, from a span of 440 to 880.
        touch(preview, MotionEvent.ACTION_DOWN, 0, 150);
        // The second finger starts 400 away. The first move widens the span to 440 and the last to
        // 880, and 880 / 440 gives the expected scale 2. The midpoint stays at x 200, so
        // translationX stays 0.
        touch(preview, pointer(MotionEvent.ACTION_POINTER_DOWN), 0, 150, 400, 150);
        touch(preview, MotionEvent.ACTION_MOVE, -20, 150, 420, 150);
        touch(preview, MotionEvent.ACTION_MOVE, -240, 150, 640, 150);
        touch(preview, pointer(MotionEvent.ACTION_POINTER_UP), -240, 150, 640, 150);
        touch(preview, MotionEvent.ACTION_UP, -240, 150);
        // Turn: the second finger goes a quarter round, clockwise, at the same distance.
        touch(preview, MotionEvent.ACTION_DOWN, 150, 150);
        touch(preview, pointer(MotionEvent.ACTION_POINTER_DOWN), 150, 150, 150, 250);
        // The second finger's offset from the first goes from (0, 100) to (-100, 0), the same
        // distance of 100, which is the 90 degree turn asserted below.
        touch(preview, MotionEvent.ACTION_MOVE, 150, 150, 50, 150);
        touch(preview, pointer(MotionEvent.ACTION_POINTER_UP), 150, 150, 50, 150);
        touch(preview, MotionEvent.ACTION_UP, 150, 150);
        editor.getWindow().getDecorView().findViewWithTag("binding_1").performClick();
        settle();

        ImageParams result = shadowOf(editor).getResultIntent().getParcelableExtra("imageParams");
        assertEquals(90f, result.rotation, 0.01);
        assertEquals(2f, result.scale, 0.01);
        assertEquals(0f, result.translationX, 1e-4);

        // The slot turns and zooms the picture about the picture's centre, as the editor does.
        shadowOf(activity).receiveResult(intent, 110, shadowOf(editor).getResultIntent());
        settle();
        ImageView slot = card().getImageLayout().getImageView(1);
        Bitmap inSlot = ((BitmapDrawable) slot.getDrawable()).getBitmap();
        // The bitmap's centre, mapped through the slot matrix, must land on itself, so turning and
        // zooming pivot on the picture's centre.
        float[] centre = {inSlot.getWidth() / 2, inSlot.getHeight() / 2};
        slot.getImageMatrix().mapPoints(centre);
        assertEquals(inSlot.getWidth() / 2, centre[0], 0.5);
        assertEquals(inSlot.getHeight() / 2, centre[1], 0.5);
    }

    @Test
    public void editItemStartsFromTheStoredParamsAndReloadResetsThem() throws Exception {
        grantStorage();
        card().setImageParams(1, new ImageParams(picture("wide.png", 100, 60).getPath(), 90, 2, 0.1f, -0.1f));
        tapSlot(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With a picture in the slot, item 2 is edit and item 3 is delete.
        assertEquals(activity.getString(R.string.edit), shadowOf(dialog).getItems()[2].toString());
        shadowOf(dialog).clickOnItem(2);
        // The edit event is posted, so the editor starts only once the main thread runs it.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        settle();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, edit).setup().get();
        settle();
        ImageView preview = editor.findViewById(R.id.preview_image);
        float[] axis = {1, 0};
        // With stored rotation 90 and scale 2, the preview matrix maps the x axis (1, 0) to (0,
        // 2).
        preview.getImageMatrix().mapVectors(axis);
        assertEquals(0f, axis[0], 1e-4);
        assertEquals(2f, axis[1], 1e-4);

        editor.findViewById(R.id.iv_reload).performClick();
        // Reload resets the preview matrix to identity, and the result then carries rotation 0,
        // scale 1 and no shift.
        assertTrue(preview.getImageMatrix().isIdentity());
        editor.getWindow().getDecorView().findViewWithTag("binding_1").performClick();
        settle();
        ImageParams result = shadowOf(editor).getResultIntent().getParcelableExtra("imageParams");
        assertEquals(0f, result.rotation, 0);
        assertEquals(1f, result.scale, 0);
        assertEquals(0f, result.translationX, 0);
        assertEquals(0f, result.translationY, 0);
    }

    @Test
    public void deleteItemClearsTheSlotAndShowsThePlaceholder() throws Exception {
        grantStorage();
        card().setImageParams(1, new ImageParams(picture("wide.png", 100, 60).getPath(), 0, 1, 0, 0));
        // Lays the picture out first, so the slot shows a bitmap before the delete.
        card().getImageLayout().setImages(card());
        ImageView slot = card().getImageLayout().getImageView(1);
        assertTrue(slot.getDrawable() instanceof BitmapDrawable);
        tapSlot(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.delete), shadowOf(dialog).getItems()[3].toString());
        shadowOf(dialog).clickOnItem(3);
        settle();
        assertFalse(card().isImageSet(1));
        // After the delete, the slot shows the card_image placeholder drawable again.
        assertEquals(R.drawable.card_image, shadowOf(slot.getDrawable()).getCreatedFromResId());
    }

    // ---- helpers ----

    private void settle() {
        // Runs everything due on the main looper within one second of shadow time, so delayed
        // posts run as well as immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Postcard card() {
        return PostcardApp.getCurrentCard();
    }

    private ImageLayout shownLayout() {
        ViewGroup container = activity.findViewById(R.id.image_layout_container);
        // The container holds the current frame layout as its first child.
        return (ImageLayout) container.getChildAt(0);
    }

    private void openFrames() {
        activity.findViewById(R.id.iv_frames).performClick();
        settle();
    }

    private void pickColourOnFrame2() {
        openFrames();
        activity.findViewById(R.id.frame2).performClick();
        settle();
        activity.findViewById(R.id.pick_color).performClick();
        settle();
    }

    private void tapSlot(int slot) {
        card().getImageLayout().getImageView(slot).performClick();
        settle();
    }

    private void installCamera() {
        // A minimal entry with example package and class names is enough for the capture intent to
        // resolve.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    private void grantStorage() {
        // Granting on the Application makes permission checks pass, so no permission request is
        // made.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Answers the pending permission request the way the system's permission screen does. */
    private void answerPermission(int result) {
        // The permission request appears as an activity started for result. It is answered with
        // the extras naming the permission and its result.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        settle();
    }

    /**
     * Starts at 1000 and grows by 500 ms per event, so gesture detectors see time advance between
     * events.
     */
    private long eventTime = 1000;

    private static int pointer(int action) {
        // ACTION_POINTER_INDEX_SHIFT is 8, so this sets pointer index 1, the second finger:
        // ACTION_POINTER_DOWN, value 5, becomes 261.
        return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    /** Sends a touch event with one pointer per x, y pair. */
    private void touch(View view, int action, float... xy) {
        // Coordinates come as x, y pairs, so four floats make two pointers; each pointer's id
        // equals its index.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        eventTime += 500;
        // Dispatched to the view, so its own touch handling receives the event as it would on a
        // device.
        view.dispatchTouchEvent(MotionEvent.obtain(eventTime, eventTime, action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** The media store as the gallery's picked item resolves: its DATA column is the file's path. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Answers every query with one row whatever projection or selection is asked for; the
            // path is the cache folder plus the URI's last segment.
            cursor.addRow(new Object[]{new File(getContext().getCacheDir(), uri.getLastPathSegment()).getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Robolectric answers MediaStore.Images.Media.getBitmap with a blank 100x100 bitmap; this lets
     * the framework's own code decode the file, as on a device.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            // @Direct calls the real framework method, bypassing this shadow, so the file is
            // actually decoded.
            return reflector(MediaReflector.class).getBitmap(resolver, uri);
        }
    }

    @ForType(MediaStore.Images.Media.class)
    interface MediaReflector {
        @Static
        @Direct
        Bitmap getBitmap(ContentResolver resolver, Uri uri);
    }

    private static int backgroundColor(View view) {
        // Throws a ClassCastException if the view's background is not a ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** A picture whose first half (top or left, whichever side is longer) is red, the rest blue. */
    private static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The red half runs along the longer side: 60 by 100 gets red rows 0 to 50, and 100 by 60
        // gets red columns 0 to 50.
        if (height > width) {
            canvas.drawRect(0, 0, width, height / 2f, red);
        } else {
            canvas.drawRect(0, 0, width / 2f, height, red);
        }
        return bitmap;
    }

    private File picture(String name, int width, int height) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG keeps the exact red and blue, which the pixel assertions compare for equality.
            picture(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
