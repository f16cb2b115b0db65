/*
 * Shows both sides of the current card and flips between them on tap. The image side comes from
 * the card's preview bitmap, and the text side from its rendered text side mirrored left to right.
 * A tap starts an ObjectAnimator on the container. Its listener toggles which side is current,
 * swaps the two image views halfway through the flip, and on end builds the next animator for the
 * opposite direction. flipEnabled blocks further taps while a flip runs.
 */
package de.dallatia.postcard.fragments.new_card;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;

/**
 * @description fragment shows preview of all objects drawn
 */
public class CardStepPreviewFragment extends Fragment {

    private FrameLayout container;
    private ImageView iv_preview_image_side;
    private ImageView iv_preview_text_side;

    /**
     * True while the image side is the one shown; setupAnimation reads it to pick the next
     * direction.
     */
    private boolean showImageSide = true;
    /**
     * Cleared on tap and set again when the flip ends, so a tap during a flip is ignored.
     */
    private boolean flipEnabled = true;

    private ObjectAnimator anim;

    /**
     * Flip length in milliseconds; the side swap happens at half of it.
     */
    private final int animationDuration = 400;

    public CardStepPreviewFragment() {
        // Required empty public constructor
    }

    /**
     * @return initializes new instance of this fragment
     */
    public static CardStepPreviewFragment newInstance() {
        CardStepPreviewFragment fragment = new CardStepPreviewFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_step_preview, container, false);
        initComponents(rootView);
        initActions();
        return rootView;
    }

    private void initComponents(View rootView) {
        container = rootView.findViewById(R.id.image_preview_container);

        iv_preview_text_side = rootView.findViewById(R.id.iv_preview_text_side);
        iv_preview_image_side = rootView.findViewById(R.id.iv_preview_image_side);
        setPreviewSize();

        showImageSide = true;
        iv_preview_image_side.setImageBitmap(PostcardApp.getCurrentCard().getPreviewBitmap(4));
        Bitmap textSide = PostcardApp.getCurrentCard().getTextSide(true);
        if (null != textSide) {
            Matrix m = new Matrix();
            // A negative x scale mirrors the text side bitmap horizontally. When the card has no
            // text side, the view stays empty.
            m.preScale(-1.0f, 1.0f);
            Bitmap dst = Bitmap.createBitmap(textSide, 0, 0, textSide.getWidth(), textSide.getHeight(), m, false);
            iv_preview_text_side.setImageBitmap(dst);
        }
        // Starts on the image side, with the text side hidden.
        iv_preview_text_side.setVisibility(View.GONE);
    }

    private void initActions() {
        // animation end listener in order to flip to next side
        final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The state flips at the start, so both the swap below and the next setupAnimation
                // see the new side.
                showImageSide = !showImageSide;

                // The views swap after 200 ms, halfway through the 400 ms flip.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        iv_preview_text_side.setVisibility(showImageSide ? View.GONE : View.VISIBLE);
                        iv_preview_image_side.setVisibility(showImageSide ? View.VISIBLE : View.GONE);
                    }
                }, animationDuration / 2);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // recreate animation in order to be able to restart;
                // otherwise it would run only once
                setupAnimation(this);
                flipEnabled = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // nothing to do here
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // nothing to do here
            }
        };
        setupAnimation(animatorListener);

        // animate flip of the card
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flipEnabled) {
                    flipEnabled = false;
                    anim.start();
                }
            }
        });
    }

    private void setPreviewSize() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        // The width is 80% of the shorter screen side. For example, 1080 gives w = 864 and h = 864
        // / 1.40952381 = 612.
        int w = (int) (Math.min(screenHeight, screenWidth) * 0.8);
        int h = (int) (w / 1.40952381);
        iv_preview_image_side.setLayoutParams(new FrameLayout.LayoutParams(w, h));
        iv_preview_text_side.setLayoutParams(new FrameLayout.LayoutParams(w, h));
    }

    /**
     * Creates animation based on current flip state
     *
     * @param animatorListener listener attached to the new animation
     */
    private void setupAnimation(Animator.AnimatorListener animatorListener) {
        // Showing the image side means the next flip goes to text, and the other way round.
        int animRes = showImageSide ? R.animator.flipp_to_text : R.animator.flipp_to_image;
        // The container's context stays valid when a flip ends after the fragment has left.
        anim = (ObjectAnimator) AnimatorInflater.loadAnimator(container.getContext(), animRes);
        anim.setTarget(container);
        anim.setDuration(animationDuration);
        anim.addListener(animatorListener);
    }
}
