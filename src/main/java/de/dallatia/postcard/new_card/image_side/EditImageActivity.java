/*
 * Runs an editor where the user drags, pinches and twists a preview of one image. The ViewModel
 * holds all gesture state, and the activity turns that state into an image matrix. onCreate passes
 * the intent extras and screen metrics to vm.init. Each touch event then goes to the ViewModel's
 * translate and rotate handlers and to a ScaleGestureDetector that reports to the ViewModel, after
 * which draw() rebuilds the matrix. When the ViewModel emits a result intent, the activity returns
 * it and finishes, and error strings are shown as toasts. A help overlay stays visible until it is
 * tapped once, and that tap is remembered in shared preferences.
 */
package de.dallatia.postcard.new_card.image_side;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.databinding.ActivityEditImageBinding;

public class EditImageActivity extends AppCompatActivity {

    private ActivityEditImageBinding binding;

    /**
     * Reports pinch steps to the ViewModel, which is its listener, so it is created only after the
     * ViewModel exists.
     */
    private ScaleGestureDetector scaleGestureDetector;

    /**
     * Kept between draws, but draw() overwrites each of these with a set call, so their earlier
     * contents never matter.
     */
    private Matrix translateMatrix = new Matrix();
    private Matrix rotateMatrix = new Matrix();
    private Matrix scaleMatrix = new Matrix();


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Landscape is requested before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_edit_image);
        final EditImageViewModel vm = ViewModelProviders.of(this).get(EditImageViewModel.class);
        binding.setVm(vm);

        Bundle data = getIntent().getExtras();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The launching intent must carry both extras. init reads the current card's image view
        // for this number and loads the bitmap.
        vm.init(data.getInt("imageNumber"), (ImageParams) data.getParcelable("imageParams"), metrics);

        //Matrix set ScaleType
        binding.previewImage.setScaleType(ImageView.ScaleType.MATRIX);

        final EditImageActivity activity = this;
        final SharedPreferences prefs = PostcardApp.getInstance().getSharedPreferences("postcardPrefs", Context.MODE_PRIVATE);

        // Only the presence of the key counts, not its stored value, so a single tap hides the
        // overlay on every later launch.
        binding.helpOverlay.setVisibility(prefs.contains("overlayClicked") ? View.GONE : View.VISIBLE);

        //ScaleGestureListener
        scaleGestureDetector = new ScaleGestureDetector(this, binding.getVm());

        //hide Helpoverlay
        binding.helpOverlay.setOnClickListener(view -> {
            prefs.edit().putBoolean("overlayClicked", true).apply();
            activity.binding.helpOverlay.setVisibility(View.GONE);
        });

        //Reload Button Click
        binding.ivReload.setOnClickListener(v -> {
            //Reset all Matrices
            rotateMatrix = new Matrix();
            scaleMatrix = new Matrix();
            translateMatrix = new Matrix();
            // Resets the shared start parameters to no rotation, unit scale and zero offset, then
            // copies them into the gesture state. The image therefore returns to its untransformed
            // placement, not to where it was when the editor opened.
            vm.getStartParams().resetDrawingParams();
            vm.setDefaultValues();
            draw();
        });

        // Move, rotate and scale Image on touch
        binding.previewImage.setOnTouchListener((v, event) -> {
            // All three handlers see every event. The translate handler ignores moves while a
            // pinch is active, so twisting or zooming does not also drag. Returning true consumes
            // the event, so the view keeps receiving the rest of the gesture.
            vm.onTranslateTouchEvent(event);
            vm.onRotationTouchEvent(event);
            scaleGestureDetector.onTouchEvent(event);
            draw();
            return true;
        });

        vm.onResult.observe(this, intent -> {
            // Returns result code 110 with the intent built in onButtonDoneClicked, which carries
            // the image number and the new parameters.
            activity.setResult(110, intent);
            activity.finish();
        });

        vm.showErrorMessage.observe(this, s -> Toast.makeText(activity, s, Toast.LENGTH_SHORT).show());

        draw();
    }

    @Override
    public void onPause() {
        super.onPause();
        // On API 27 and later the activity switches to portrait when leaving and back to landscape
        // when returning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    private void draw() {

        Matrix matrix = new Matrix();
        Bitmap image = binding.getVm().editImage.get();
        // Nothing to draw if the image could not be loaded
        if (image == null) {
            return;
        }

        int pivotX = image.getWidth() / 2;
        int pivotY = image.getHeight() / 2;
        translateMatrix.setTranslate(binding.getVm().getTranslationX(), binding.getVm().getTranslationY());
        rotateMatrix.setRotate(binding.getVm().getDegree(), pivotX, pivotY);
        scaleMatrix.setScale(binding.getVm().getScale(), binding.getVm().getScale(), pivotX, pivotY);

        // The composed matrix is translate times scale times rotate. A bitmap point is first
        // rotated about the bitmap centre, then scaled about that same centre, then shifted by the
        // pixel offset. For example, with scale 2 and offset (10, 0) the centre ends up 10 px to
        // the right of where it started.
        matrix.postConcat(scaleMatrix);
        matrix.postConcat(translateMatrix);
        matrix.preConcat(rotateMatrix);

        binding.previewImage.setImageMatrix(matrix);
    }

}
