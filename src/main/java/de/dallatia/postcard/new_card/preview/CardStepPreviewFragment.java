/*
 * Shows the current card's image side and a mirrored copy of its text side stacked in one
 * container, and flips the container between them on tap. showImageSide tracks the side being
 * shown. Each animation start toggles it and swaps the visibility of the two images halfway
 * through the flip. The animator resource depends on the current side, so a new animator is built
 * each time a flip ends, reusing the same listener. flipEnabled makes taps wait until that has
 * happened.
 */
package de.dallatia.postcard.new_card.preview;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;

public class CardStepPreviewFragment extends Fragment {

    /**
     * Given in milliseconds; the sides swap after half of it, that is 200 ms.
     */
    private final int animationDuration = 400;
    private FrameLayout container;
    private ObjectAnimator anim;
    ImageView iv_preview_text_side;
    ImageView iv_preview_image_side;
    /**
     * True while the image side is visible; it also selects which animator setupAnimation loads
     * next.
     */
    boolean showImageSide = true;
    /**
     * Cleared on tap and set again in onAnimationEnd, so taps made during a flip are ignored.
     */
    boolean flipEnabled = true;

    public static CardStepPreviewFragment newInstance() {
        return new CardStepPreviewFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_step_preview, container, false);
        initComponents(rootView);
        initActions();
        return rootView;
    }


    private void initComponents(View rootview){
        container = rootview.findViewById(R.id.image_preview_container);
        iv_preview_text_side = rootview.findViewById(R.id.iv_preview_text_side);
        iv_preview_image_side = rootview.findViewById(R.id.iv_preview_image_side);

        setPreviewSize();

        showImageSide = true;

        iv_preview_image_side.setImageBitmap(PostcardApp.getCurrentCard().getPreviewBitmap(4));

        //Mirror the text side bitmap horizontally
        Bitmap textSide = PostcardApp.getCurrentCard().getTextSide(true);
        // Without a text-side bitmap the text ImageView stays empty.
        if (textSide != null) {
            Matrix matrix = new Matrix();
            matrix.preScale(-1, 1);
            Bitmap newBitmap = Bitmap.createBitmap(textSide, 0, 0, textSide.getWidth(), textSide.getHeight(), matrix, false);

            iv_preview_text_side.setImageBitmap(newBitmap);
        }

        // Starts hidden to match showImageSide being true.
        iv_preview_text_side.setVisibility(View.GONE);
    }

    private void initActions() {


        setupAnimation(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                // Toggled at the start, so from here on the flag names the side being turned to.
                showImageSide = !showImageSide;

                // The Handler posts to the looper of the thread that starts the animation; the
                // swap runs 200 ms in, while the flip is still under way.
                new Handler().postDelayed(() -> {
                    iv_preview_text_side.setVisibility(showImageSide ? View.GONE : View.VISIBLE);
                    iv_preview_image_side.setVisibility(showImageSide ? View.VISIBLE : View.GONE);
                }, animationDuration / 2);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // setupAnimation reads the flag already toggled in onAnimationStart. For example,
                // starting from true loads flipp_to_text; the start sets the flag to false, so the
                // end loads flipp_to_image for the next tap.
                setupAnimation(this);
                flipEnabled = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // anim is never null here because setupAnimation runs before this listener is set.
        container.setOnClickListener((view) -> {
                    if (!flipEnabled) return;
                    flipEnabled = false;
                    anim.start();
                }
        );
    }

    /**
     * Sizes both sides to 80% of the smaller screen dimension, with the height derived from the
     * width by the fixed ratio. For example, on a 1080×1920 screen the width is 864 and 864 /
     * 1.40952381 ≈ 612.97 is truncated to a height of 612.
     */
    private void setPreviewSize() {
        final int width = getResources().getDisplayMetrics().widthPixels;
        final int height = getResources().getDisplayMetrics().heightPixels;

        final int min = Math.min(height, width);
        int imageWidth = (int) (min * 0.8);
        int imageHeight = (int) (imageWidth / 1.40952381);


        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageWidth, imageHeight);

        iv_preview_image_side.setLayoutParams(params);


        // Both images get the same size, so they line up exactly when one replaces the other.
        iv_preview_text_side.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, imageHeight));
    }

    final void setupAnimation(Animator.AnimatorListener animatorListener) {
        // Picks the direction from the current side, as set at the last flip start.
        int animation = showImageSide ? R.animator.flipp_to_text : R.animator.flipp_to_image;
        // The container's context stays valid when a flip ends after the fragment has left.
        anim = (ObjectAnimator) AnimatorInflater.loadAnimator(container.getContext(), animation);
        anim.setTarget(container);
        anim.setDuration(animationDuration);
        // Each new animator gets the listener added again; the previous animator is simply
        // replaced in the field.
        anim.addListener(animatorListener);
    }
}
