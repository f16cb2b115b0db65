/*
 * Shows a postcard picture in a landscape-locked editor where the user drags with one finger,
 * pinches to scale and twists two fingers to rotate it. On each touch, three gesture trackers
 * update their own state and draw() rebuilds one image matrix from their current values. Start
 * values come in through newInstance, and reload returns every tracker to them. Done captures the
 * view as a bitmap and passes it to the finish listener, together with the rotation, the scale and
 * a translation scaled back to fractions of the preview size.
 */
package de.dallatia.postcard.fragments.new_card;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.fragments.new_card.interfaces.PictureEditFinishedListener;
import de.dallatia.postcard.model.BuildHelper;

public class EditImageFragment extends Fragment {
    private ImageView iv_preview;
    private ImageView doneButton;
    private ImageView reloadButton;
    private PictureEditFinishedListener mEditFinishedListener;
    private Bitmap bitmap;
    private Bitmap previewBitmap;
    private int imageHeight;
    private int imageWidth;
    private int previewimageHeight;
    private int previewimageWidth;
    /**
     * Translations arrive as fractions of the preview size; initComponents multiplies them into
     * pixels before the trackers that copy them are created.
     */
    private float startTranslationX;
    private float startTranslationY;
    private float startScale;
    private float startRotation;
    /**
     * draw() overwrites all three matrices from the trackers' values, so they hold no state of
     * their own between frames.
     */
    private Matrix translateMatrix = new Matrix();
    private Matrix rotateMatrix = new Matrix();
    private Matrix scaleMatrix = new Matrix();
    private RotationListener rotationListener;
    private TranslationListener translationListener;
    public int previousOrientation;
    private SimpleOnScaleGestureListener scaleGestureListener;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Set by TranslationListener while two fingers are down, so a pinch or twist does not also
     * drag the picture.
     */
    private boolean zoom = false;
    private FrameLayout help_overlay;

    /**
     * onCreateView reads these fields, so the fragment must be built here and not through the
     * empty constructor.
     */
    public static EditImageFragment newInstance(Bitmap bitmap, int imageHeight, int imageWidth, float startRotation, float startScale, float startTranslationX, float startTranslationY, PictureEditFinishedListener editFinishedListener) {
        EditImageFragment fragment = new EditImageFragment();
        fragment.bitmap = bitmap;
        fragment.imageHeight = imageHeight;
        fragment.imageWidth = imageWidth;
        fragment.startRotation = startRotation;
        fragment.startScale = startScale;
        fragment.startTranslationX = startTranslationX;
        fragment.startTranslationY = startTranslationY;
        fragment.mEditFinishedListener = editFinishedListener;
        return fragment;
    }

    public EditImageFragment() {
        //required empty constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The orientation is saved before landscape is forced, and is kept in a public field.
        previousOrientation = this.getResources().getConfiguration().orientation;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        View rootView = inflater.inflate(R.layout.fragment_edit_image, container, false);

        initComponents(rootView);
        initActions();
        return rootView;
    }

    /**
     * init components of the view
     *
     * @param rootView
     */
    private void initComponents(View rootView) {
        iv_preview = rootView.findViewById(R.id.preview_image);
        iv_preview.setScaleType(ImageView.ScaleType.MATRIX);
        // Must run before the next two lines, because previewimageWidth and previewimageHeight are
        // zero until it sets them.
        setupImageViewSize();
        startTranslationX = startTranslationX * previewimageWidth;
        startTranslationY = startTranslationY * previewimageHeight;
        help_overlay = rootView.findViewById(R.id.help_overlay);
        // The overlay is shown until the "overlayClicked" key exists; only the key's presence is
        // checked, not its value.
        SharedPreferences prefs = PostcardApp.getInstance().getSharedPreferences("postcardPrefs", Context.MODE_PRIVATE);
        if (prefs.contains("overlayClicked")) {
            help_overlay.setVisibility(View.GONE);
        } else {
            help_overlay.setVisibility(View.VISIBLE);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A portrait bitmap is turned -90 degrees so the preview is always at least as wide as it
        // is high.
        if (height > width) {
            Matrix matrix = new Matrix();
            matrix.postRotate(-90);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            previewBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } else {
            previewBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }

        int img_width = previewBitmap.getWidth();
        int img_height = previewBitmap.getHeight();

        //Resize it
        BuildHelper.ImageSize size = BuildHelper.getResizedImageSize(img_width, img_height, previewimageWidth, previewimageHeight);
        previewBitmap = Bitmap.createScaledBitmap(previewBitmap, size.x, size.y, false);

        doneButton = rootView.findViewById(R.id.iv_done);
        reloadButton = rootView.findViewById(R.id.iv_reload);
        // The trackers copy startScale, startRotation and the already pixel-converted start
        // translations into their fields while being constructed, so they must be created after
        // the conversion above.
        scaleGestureListener = new SimpleOnScaleGestureListener();
        scaleGestureDetector = new ScaleGestureDetector(getActivity(), scaleGestureListener);
        rotationListener = new RotationListener();
        translationListener = new TranslationListener();
        iv_preview.setImageBitmap(previewBitmap);
        draw();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both bitmaps are recycled with the view, so a new view needs a fresh bitmap from
        // newInstance.
        if (previewBitmap != null) {
            previewBitmap.recycle();
        }

        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * init actions of the view
     */
    private void initActions() {

        help_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PostcardApp.getInstance().getSharedPreferences("postcardPrefs", Context.MODE_PRIVATE);
                // Any stored value hides the overlay next time, because initComponents tests only
                // contains().
                prefs.edit().putBoolean("overlayClicked", true).apply();
                help_overlay.setVisibility(View.GONE);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                // The white background fills the drawing cache wherever the transformed picture
                // leaves the view uncovered.
                iv_preview.setBackgroundColor(Color.WHITE);

                iv_preview.buildDrawingCache();
                Bitmap b = iv_preview.getDrawingCache();

                // Converts pixels back to fractions, the inverse of initComponents; for example, x
                // = 300 on a 1200-pixel-wide preview gives 0.25.
                float tx = translationListener.getX() / previewimageWidth;
                float ty = translationListener.getY() / previewimageHeight;
                float rotation = rotationListener.getDegree();
                float scale = scaleGestureListener.getScale();
                if (mEditFinishedListener != null) {
                    mEditFinishedListener.onFinishedEditing(b, rotation, scale, tx, ty);
                }
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trackers are reset too, because draw() rebuilds every matrix from their
                // values and would otherwise overwrite these.
                rotateMatrix = new Matrix();
                scaleMatrix = new Matrix();
                translateMatrix = new Matrix();
                translateMatrix.setTranslate(startTranslationX, startTranslationY);
                int centerX = (previewBitmap.getWidth() / 2);
                int centerY = (previewBitmap.getHeight() / 2);
                rotateMatrix.setRotate(startRotation, centerX, centerY);
                scaleMatrix.setScale(startScale, startScale, centerX, centerY);
                rotationListener.reset();
                scaleGestureListener.reset();
                translationListener.reset();
                draw();
            }
        });
        iv_preview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Every event goes to all three trackers; translation runs first so its zoom flag
                // is current for the same event.
                translationListener.onTouchEvent(event);
                rotationListener.onTouchEvent(event);
                scaleGestureDetector.onTouchEvent(event);
                draw();
                return true;
            }


        });
    }

    /**
     * Composes T·S·R, so each pixel is first rotated about the bitmap centre, then scaled about
     * that centre, then moved by the drag offset.
     */
    private void draw() {
        Matrix m = new Matrix();
        int centerX = (previewBitmap.getWidth() / 2);
        int centerY = (previewBitmap.getHeight() / 2);
        translateMatrix.setTranslate(translationListener.getX(), translationListener.getY());
        rotateMatrix.setRotate(rotationListener.getDegree(), centerX, centerY);
        scaleMatrix.setScale(scaleGestureListener.getScale(), scaleGestureListener.getScale(), centerX, centerY);
        m.postConcat(scaleMatrix);
        m.postConcat(translateMatrix);
        m.preConcat(rotateMatrix);
        iv_preview.setImageMatrix(m);
    }


    public class SimpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * The scale is cumulative: each onScale multiplies in the step factor, so 1.0 pinched by
         * 1.2 and then 0.5 becomes 0.6.
         */
        private float scale = startScale;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scale *= detector.getScaleFactor();
            return true;
        }

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {

        }

        public void reset() {
            scale = startScale;
        }

        public float getScale() {
            return scale;
        }
    }


    /**
     * Rotation comes from the angle of the line between the first two pointers; the twist since
     * the second finger landed is added to the rotation saved at the last finger lift.
     */
    private class RotationListener {

        private float lastDegree = startRotation;
        private float degree = startRotation;
        private float down_degrees = startRotation;

        public RotationListener() {
        }

        public void onTouchEvent(MotionEvent event) {
            // With fewer than two pointers the angle stays 0 and is not used, since the DOWN and
            // MOVE branches check the pointer count.
            double radians = 0.0;
            if (event.getPointerCount() >= 2) {
                double delta_x = (event.getX(0) - event.getX(1));
                double delta_y = (event.getY(0) - event.getY(1));
                radians = Math.atan2(delta_y, delta_x);

            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_DOWN:
                    if (event.getPointerCount() == 2) {
                        down_degrees = (float) Math.toDegrees(radians);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Saves the angle reached so far, so the next twist continues from it instead
                    // of from the start rotation.
                    lastDegree = degree;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() >= 2) {


                        // Example: saved rotation 10°, fingers landed at 30° and now lie at 75°,
                        // so degree = 10 + (75 − 30) = 55°.
                        degree = lastDegree + (float) (Math.toDegrees(radians) - down_degrees);
                    }
                    break;
            }
        }

        public void reset() {
            degree = startRotation;
            lastDegree = startRotation;
            down_degrees = startRotation;
        }

        public float getDegree() {
            return degree;
        }
    }


    /**
     * Drag offset in pixels for a single finger, added to the offset reached at the previous lift.
     */
    public class TranslationListener {

        private float move_x_start = startTranslationX;
        private float move_y_start = startTranslationY;
        private float move_x = startTranslationX;
        private float move_y = startTranslationY;
        private float last_move_x = startTranslationX;
        private float last_move_y = startTranslationY;

        public TranslationListener() {
        }

        public void onTouchEvent(MotionEvent event) {

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_DOWN:
                    if (event.getPointerCount() == 1) {
                        move_x_start = event.getX(0);
                        move_y_start = event.getY(0);
                    }
                    // On a second finger's down event, getPointerCount() already includes that
                    // finger, so this is the moment a pinch starts.
                    if (event.getPointerCount() == 2) {
                        Log.d(getClass().getName(), "zoom true");
                        zoom = true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // getPointerCount() still counts the lifting finger, so after a pinch zoom
                    // only clears when the last finger lifts; until then, moves with the remaining
                    // finger are ignored.
                    if (event.getPointerCount() == 1) {
                        last_move_x = move_x;
                        last_move_y = move_y;
                        Log.d(getClass().getName(), "zoom false");
                        zoom = false;
                    }

                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!zoom && event.getPointerCount() == 1) {

                        float x = event.getX(0);
                        float y = event.getY(0);
                        // Example: offset at last lift 40, finger down at x = 100 and now at 160,
                        // so move_x = 40 + 60 = 100.
                        move_x = last_move_x + (x - move_x_start);
                        move_y = last_move_y + (y - move_y_start);
                    }

                    break;
            }
        }

        /**
         * Restores the pixel start offsets computed in initComponents, not the fractions passed to
         * newInstance.
         */
        public void reset() {
            move_x_start = startTranslationX;
            move_y_start = startTranslationY;
            move_x = startTranslationX;
            move_y = startTranslationY;
            last_move_x = startTranslationX;
            last_move_y = startTranslationY;
        }

        public float getX() {
            return move_x;
        }

        public float getY() {
            return move_y;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the view's layout size is recalculated here; the preview bitmap and the tracker
        // offsets stay as they are.
        setupImageViewSize();
    }

    private void setupImageViewSize() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Available area: screen width minus 8 dp, and screen height minus the action-bar button
        // size minus 65 dp.
        int screenWidth = (int) (displaymetrics.widthPixels - displaymetrics.density * 8);
        int screenHeight = (int) (displaymetrics.heightPixels - this.getResources().getDimensionPixelSize(R.dimen.actionbar_button_size) - (displaymetrics.density * 65));

        double widthFactor = (double) screenWidth / (double) imageWidth;
        double heightFactor = (double) screenHeight / (double) imageHeight;
        double factor;
        // The smaller factor fits the whole image in both directions; for a 1500×1000 image in a
        // 1904×838 area the factors are 1.27 and 0.838, which gives an 838×1257 box.
        if (widthFactor < heightFactor) {
            factor = widthFactor;
        } else {
            factor = heightFactor;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_preview.getLayoutParams();
        // On a portrait screen the box dimensions are swapped, giving the landscape-oriented
        // preview a tall box of the same area.
        if (screenHeight > screenWidth) {
            previewimageHeight = (int) (imageWidth * factor);
            previewimageWidth = (int) (imageHeight * factor);
        } else {
            previewimageHeight = (int) (imageHeight * factor);
            previewimageWidth = (int) (imageWidth * factor);

        }
        params.height = previewimageHeight;
        params.width = previewimageWidth;


        iv_preview.setLayoutParams(params);
    }
}
