/*
 * Holds the editing state for one image. It fits the card's image view into the screen, converts
 * the stored fractional offsets to pixels, loads a downscaled bitmap, and tracks drag, twist and
 * pinch gestures. init must run first, because it sets the area size, rewrites startParams in
 * place and fills editImage. The activity forwards each touch event to onTranslateTouchEvent,
 * onRotationTouchEvent and a ScaleGestureDetector that calls onScale, then reads the getters to
 * draw. onButtonDoneClicked converts the offsets back to fractions and emits the result through
 * onResult.
 */
package de.dallatia.postcard.new_card.image_side;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Intent;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.SingleLiveEvent;

import java.io.File;
import java.io.IOException;

public class EditImageViewModel extends AndroidViewModel implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Pixel size of the editing area, set once in init. Translation pixels are measured relative
     * to it.
     */
    public ObservableInt imageViewWidth = new ObservableInt();
    public ObservableInt imageViewHeight = new ObservableInt();


    public ObservableField<Bitmap> editImage = new ObservableField<>();
    private int imageNumber;


    /**
     * Current offset in pixels, which is what getTranslationX and getTranslationY return.
     */
    private float move_x;
    private float move_y;
    /**
     * Offset committed when the previous drag ended; a new drag adds its travel to this.
     */
    private float last_move_x;
    private float last_move_y;
    /**
     * Finger position where the current drag began.
     */
    private float move_x_start;
    private float move_y_start;

    private float scale;

    /**
     * Current rotation in degrees. lastDegree is the value at the end of the previous twist, and
     * down_degrees is the angle of the finger line when the current twist began.
     */
    private float degree;
    private float lastDegree;
    private float down_degrees;

    private ImageParams startParams;
    /**
     * True from the moment a second finger lands until the last finger lifts; dragging is blocked
     * while it is set.
     */
    private boolean zoom = false;

    SingleLiveEvent<String> showErrorMessage = new SingleLiveEvent<>();
    SingleLiveEvent<Intent> onResult = new SingleLiveEvent<>();

    public EditImageViewModel(@NonNull Application application) {
        super(application);
    }

    void init(int imageNumber, ImageParams startParams, DisplayMetrics metrics) {
        this.imageNumber = imageNumber;
        this.startParams = startParams;

        // The area is the screen width minus 8 dp, and the screen height minus the action bar
        // button size and 65 dp.
        int viewWidth = (int) (metrics.widthPixels - (metrics.density * 8));
        int viewHeight = (int) (metrics.heightPixels - getApplication().getResources().getDimensionPixelSize
                (R.dimen.actionbar_button_size) - (65 * metrics.density));

        ImageView imageView = PostcardApp.getCurrentCard().getImageLayout().getImageView(imageNumber);

        double givenHeight = imageView.getHeight();
        double givenWidth = imageView.getWidth();
        double scaleFactor1 = (double) viewWidth / givenWidth;
        double scaleFactor2 = (double) viewHeight / givenHeight;

        // Taking the smaller factor keeps the whole view inside the area. For example, an area of
        // 1904×854 and a 600×400 card view give factors 3.17 and 2.135, so 2.135 is used and the
        // editing area becomes 1281×854.
        double scaleFactor = scaleFactor1 < scaleFactor2 ? scaleFactor1 : scaleFactor2;

        // In a taller-than-wide area the two scaled sides are swapped.
        if (viewHeight > viewWidth) {
            imageViewWidth.set((int) (scaleFactor * givenHeight));
            imageViewHeight.set((int) (scaleFactor * givenWidth));
        } else {
            imageViewWidth.set((int) (scaleFactor * givenWidth));
            imageViewHeight.set((int) (scaleFactor * givenHeight));
        }

        // Incoming offsets are fractions of the view size, and multiplying turns them into pixels.
        // This changes startParams in place, so it holds pixel offsets from here on.
        this.startParams.translationX *= (float) imageViewWidth.get();
        this.startParams.translationY *= (float) imageViewHeight.get();
        this.startParams.imageViewScaleFactor = scaleFactor;

        // Must come after the conversion, so the gesture state starts from pixel offsets.
        setDefaultValues();

        File file = new File(startParams.imagePath);
        final String[] paths = new String[1];
        paths[0] = startParams.imagePath;
        // Asks the media scanner to index the file. No callback is passed, and the loading below
        // does not wait for the scan.
        MediaScannerConnection.scanFile(getApplication(), paths, new String[]{"image/jpeg"}, null);
        try {
            editImage.set(getScaledBitmap(file, imageViewWidth.get(), imageViewHeight.get()));
        } catch (IOException e) {
            e.printStackTrace();
            // On failure editImage stays unset, so draw() returns early and the activity shows the
            // toast.
            showErrorMessage.setValue(getApplication().getString(R.string.error_loading_image));
        }

    }

    /**
     * Loads the full bitmap and turns taller-than-wide images to landscape. It then rescales to
     * the size BuildHelper.getResizedImageSize returns for the image size and the editing area.
     */
    private Bitmap getScaledBitmap(File file, int maxWidth, int maxHeight) throws IOException {
        Bitmap image = MediaStore.Images.Media.getBitmap(getApplication().getContentResolver(),
                Uri.fromFile(file));
        int width = image.getWidth();
        int height = image.getHeight();

        if (height > width) {
            Matrix matrix = new Matrix();
            // A negative angle rotates the image 90° counter-clockwise, so a portrait image
            // becomes wider than tall.
            matrix.postRotate(-90);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(image, width, height, true);
            image = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap
                    .getHeight(), matrix, true);
        } else {
            image = Bitmap.createScaledBitmap(image, width, height, true);
        }

        BuildHelper.ImageSize sizes = BuildHelper.getResizedImageSize(image.getWidth(), image
                .getHeight(), maxWidth, maxHeight);
        return Bitmap.createScaledBitmap(image, sizes.x, sizes.y, false);
    }


    public void onButtonDoneClicked() {
        // Converts the pixel offset back to a fraction of the area. For example, 320 px in a 1281
        // px width gives about 0.25; init reverses this.
        float x = move_x / (float) imageViewWidth.get();
        float y = move_y / (float) imageViewHeight.get();

        Intent intent = new Intent();
        intent.putExtra("imageNumber", imageNumber);
        // The constructor leaves the view scale factor at 1.0, so the start value is copied over.
        ImageParams params = new ImageParams(startParams.imagePath, degree, scale, x, y);
        params.imageViewScaleFactor = startParams.imageViewScaleFactor;
        intent.putExtra("imageParams", params);

        // The activity observes this, returns the intent and finishes.
        onResult.postValue(intent);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float factor = detector.getScaleFactor();
        // Factors multiply across gesture steps, so starting from 1.0, steps of 1.1 and 1.2 give
        // 1.32.
        scale *= factor;
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true accepts the gesture, so onScale receives its steps.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * The offset is the committed offset plus how far the finger has travelled since touching
     * down.
     */
    void onTranslateTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 1) {
                    move_x_start = event.getX(0);
                    move_y_start = event.getY(0);
                }
                if (event.getPointerCount() == 2) {
                    Log.d(this.getClass().getName(), "zoom true");
                    zoom = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // The lifting pointer is still counted here, so only the final ACTION_UP has a
                // count of 1. When the second finger lifts with POINTER_UP, zoom stays set and
                // dragging stays off until every finger is up.
                if (event.getPointerCount() == 1) {
                    last_move_x = move_x;
                    last_move_y = move_y;
                    Log.d(this.getClass().getName(), "zoom false");
                    zoom = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!zoom && event.getPointerCount() == 1) {
                    float nowX = event.getX(0);
                    float nowY = event.getY(0);
                    // For example, a committed offset of 50, touch down at x=100 and the finger
                    // now at 160 give an offset of 110.
                    move_x = last_move_x + (nowX - move_x_start);
                    move_y = last_move_y + (nowY - move_y_start);
                }
                break;
            default:
                break;
        }
    }

    void onRotationTouchEvent(MotionEvent event) {
        double radians = 0;
        // Angle of the line from pointer 1 to pointer 0; it stays 0 when only one pointer is down.
        if (event.getPointerCount() >= 2) {
            radians = Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1));
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // Records the line angle when the second finger lands; this is the twist's
                    // reference.
                    down_degrees = (float) Math.toDegrees(radians);

                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // Commits the angle whenever any finger lifts, so the next twist continues from
                // it.
                lastDegree = degree;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    // For example, lastDegree 10, a twist begun at 30° and the line now at 75°
                    // give 55°.
                    degree = lastDegree + (float) (Math.toDegrees(radians) - down_degrees);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies startParams into every gesture field, so drag and twist continue from the stored
     * placement. Both init and the reload button use this.
     */
    void setDefaultValues() {
        scale = startParams.scale;

        move_x_start = startParams.translationX;
        move_y_start = startParams.translationY;
        move_x = startParams.translationX;
        move_y = startParams.translationY;
        last_move_x = startParams.translationX;
        last_move_y = startParams.translationY;

        lastDegree = startParams.rotation;
        degree = startParams.rotation;
        down_degrees = startParams.rotation;
    }


    float getDegree() {
        return degree;
    }

    float getTranslationX() {
        return move_x;
    }

    float getTranslationY() {
        return move_y;
    }

    float getScale() {
        return scale;
    }

    /**
     * Returns the live object, so the reload button's reset changes the same parameters that
     * setDefaultValues reads.
     */
    ImageParams getStartParams() {
        return startParams;
    }
}
