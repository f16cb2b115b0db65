/*
 * Lets the user choose one of six frame layouts for the current postcard's image side.
 * onCreateView inflates the screen, initComponents marks the tile of the card's current frame and
 * paints the frame backgrounds with the card's frame color, and initActions attaches one shared
 * click listener to all six tiles. Changing to another frame on a card that already holds images
 * first asks for confirmation, because the images are reset. After a change, the optional
 * FrameSelectionListener is notified and the screen is left with a back press.
 */
package de.dallatia.postcard.new_card.image_side;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.new_card.Postcard;

public class CardStepFrameFragment extends Fragment {

    /**
     * Set only by newInstance and kept in a plain field, not in the arguments, so a fragment the
     * system re-creates has it null; both click paths check it for null.
     */
    private FrameSelectionListener mFrameSelectionListener;

    public static CardStepFrameFragment newInstance(FrameSelectionListener listener) {
        CardStepFrameFragment fragment = new CardStepFrameFragment();
        fragment.mFrameSelectionListener = listener;
        return fragment;
    }

    private CardView frame1;
    private CardView frame2;
    private CardView frame3;
    private CardView frame4;
    private CardView frame5;
    private CardView frame6;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cardstep_frame, container, false);

        initComponents(view);
        initActions();
        return view;
    }

    private void initComponents(View view) {
        frame1 = view.findViewById(R.id.frame1);
        frame2 = view.findViewById(R.id.frame2);
        frame3 = view.findViewById(R.id.frame3);
        frame4 = view.findViewById(R.id.frame4);
        frame5 = view.findViewById(R.id.frame5);
        frame6 = view.findViewById(R.id.frame6);

        // Only frame numbers 1 to 6 have a tile to highlight; any other number leaves every tile
        // in its default color.
        switch (PostcardApp.getCurrentCard().getFrameNumber()) {
            case 1: frame1.setCardBackgroundColor(Color.parseColor("#dbeb3a")); break;
            case 2: frame2.setCardBackgroundColor(Color.parseColor("#dbeb3a")); break;
            case 3: frame3.setCardBackgroundColor(Color.parseColor("#dbeb3a")); break;
            case 4: frame4.setCardBackgroundColor(Color.parseColor("#dbeb3a")); break;
            case 5: frame5.setCardBackgroundColor(Color.parseColor("#dbeb3a")); break;
            case 6: frame6.setCardBackgroundColor(Color.parseColor("#dbeb3a")); break;
            default:
        }

        // The stored frame color is applied to the background views of frames 2 to 6; the first
        // tile is not given it.
        int c = PostcardApp.getCurrentCard().getFrameColor();

        view.findViewById(R.id.frame_2_background).setBackgroundColor(c);
        view.findViewById(R.id.frame_3_background).setBackgroundColor(c);
        view.findViewById(R.id.frame_4_background).setBackgroundColor(c);
        view.findViewById(R.id.frame_5_background).setBackgroundColor(c);
        view.findViewById(R.id.frame_6_background).setBackgroundColor(c);
    }

    private void initActions() {
        View.OnClickListener listener = v -> {
            // Each tile's tag must hold its number as text, for example "3". A missing tag throws
            // a NullPointerException, and non-numeric text throws a NumberFormatException.
            int frameNumber = Integer.parseInt(v.getTag().toString());
            Postcard card = PostcardApp.getCurrentCard();
            // Confirmation is needed only when the frame actually changes and the card has images
            // to lose; reselecting the same frame, or changing the frame of an empty card, goes
            // straight through.
            if (card.getFrameNumber() != frameNumber && card.containsImages()) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(getActivity().getString(R.string.warning));
                dialog.setMessage(getActivity().getString(R.string.frame_choose_warning));
                // Not cancelable, so only Yes or No closes the dialog; No has no listener, so it
                // just dismisses and the old frame stays.
                dialog.setCancelable(false);

                dialog.setNegativeButton(getActivity().getString(R.string.no), null);
                dialog.setPositiveButton(getActivity().getString(R.string.yes), (dialog1, which) -> {
                    // An exception from any of these steps is caught and ignored, so the steps
                    // after the throwing one are skipped silently.
                    try {
                        // Images are reset before the frame number is set, in the same order as
                        // the branch without a dialog.
                        card.resetImages();
                        card.setFrameNumber(frameNumber);
                        if (mFrameSelectionListener != null) {
                            mFrameSelectionListener.onFrameSelected();
                        }
                        dialog1.cancel();
                        getActivity().onBackPressed();
                    } catch  (Exception ignored) { }
                });
                dialog.create().show();

            } else {
                // Choosing the same frame again keeps its layout and images; setFrameNumber would
                // replace the layout with an empty one.
                if (card.getFrameNumber() != frameNumber) {
                    card.resetImages();
                    card.setFrameNumber(frameNumber);
                }
                if (mFrameSelectionListener != null) {
                    mFrameSelectionListener.onFrameSelected();
                }
                getActivity().onBackPressed();
            }
        };

        // All six tiles share one listener; only their tags tell them apart.
        frame1.setOnClickListener(listener);
        frame2.setOnClickListener(listener);
        frame3.setOnClickListener(listener);
        frame4.setOnClickListener(listener);
        frame5.setOnClickListener(listener);
        frame6.setOnClickListener(listener);
    }
}
