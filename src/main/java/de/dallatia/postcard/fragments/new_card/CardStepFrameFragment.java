/*
 * Lets the user choose one of six frames for the card returned by PostcardApp.getCurrentCard().
 * When the view is created, the card's current frame number decides which CardView is highlighted,
 * and the card's frame colour is painted onto the preview backgrounds of frames 2 to 6. One shared
 * click listener reads the chosen frame number from the clicked view's tag. Choosing a different
 * frame resets the card's images, after a confirmation dialog if the card contains any. The
 * listener then notifies the FrameSelectionListener and leaves with a back press.
 */
package de.dallatia.postcard.fragments.new_card;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.fragments.new_card.interfaces.FrameSelectionListener;
import de.dallatia.postcard.new_card.Postcard;

public class CardStepFrameFragment extends Fragment {
    private FrameSelectionListener mFrameSelectionListener;

    private CardView frame1;

    private CardView frame2;

    private CardView frame3;

    private CardView frame4;

    private CardView frame5;

    private CardView frame6;

    /**
     * The listener is stored in a field rather than in arguments, so it is set only on instances
     * made here; both click paths check it for null.
     */
    public static CardStepFrameFragment newInstance(FrameSelectionListener frameSelectionListener) {
        CardStepFrameFragment fragment = new CardStepFrameFragment();

        fragment.mFrameSelectionListener = frameSelectionListener;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cardstep_frame, container, false);

        initComponents(rootView);

        initActions();

        return rootView;
    }

    private void initComponents(View rootView) {
        frame1 = rootView.findViewById(R.id.frame1);
        frame2 = rootView.findViewById(R.id.frame2);
        frame3 = rootView.findViewById(R.id.frame3);
        frame4 = rootView.findViewById(R.id.frame4);
        frame5 = rootView.findViewById(R.id.frame5);
        frame6 = rootView.findViewById(R.id.frame6);

        // Highlights the currently selected frame; a frame number outside 1 to 6 highlights none.
        switch (PostcardApp.getCurrentCard().getFrameNumber()) {
            case 1:
                frame1.setCardBackgroundColor(Color.parseColor("#dbeb3a"));
                break;

            case 2:
                frame2.setCardBackgroundColor(Color.parseColor("#dbeb3a"));
                break;

            case 3:
                frame3.setCardBackgroundColor(Color.parseColor("#dbeb3a"));
                break;

            case 4:
                frame4.setCardBackgroundColor(Color.parseColor("#dbeb3a"));
                break;

            case 5:
                frame5.setCardBackgroundColor(Color.parseColor("#dbeb3a"));
                break;

            case 6:
                frame6.setCardBackgroundColor(Color.parseColor("#dbeb3a"));
                break;
        }

        // Only the previews of frames 2 to 6 receive the card's frame colour; frame 1's preview is
        // left as laid out.
        final int background = PostcardApp.getCurrentCard().getFrameColor();
        rootView.findViewById(R.id.frame_2_background).setBackgroundColor(background);
        rootView.findViewById(R.id.frame_3_background).setBackgroundColor(background);
        rootView.findViewById(R.id.frame_4_background).setBackgroundColor(background);
        rootView.findViewById(R.id.frame_5_background).setBackgroundColor(background);
        rootView.findViewById(R.id.frame_6_background).setBackgroundColor(background);
    }

    private void initActions() {

        View.OnClickListener frameClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each frame view's tag must be a numeric string equal to its frame number,
                // otherwise parseInt throws.
                final int frame = Integer.parseInt(v.getTag().toString());
                final Postcard card = PostcardApp.getCurrentCard();
                // True only when a frame other than the current one is chosen.
                final boolean layoutChanged = card
                        .getFrameNumber() != frame;

                if (layoutChanged&&card
                        .containsImages()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getActivity().getString(R.string.warning));
                    builder.setMessage(getActivity().getString(R.string.frame_choose_warning));
                    // The dialog can only be closed by a button; "no" just closes it and leaves
                    // the card and frame unchanged.
                    builder.setCancelable(false);

                    builder.setNegativeButton(getActivity().getString(R.string.no), null);

                    builder.setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Any exception from these steps is swallowed, and the steps after the
                            // failing one are skipped.
                            try {
                                // The images are reset before the new frame number is set, so the
                                // listener sees an empty card with the new frame.
                                card.resetImages();
                                card.setFrameNumber(frame);
                                if (mFrameSelectionListener != null) {
                                    mFrameSelectionListener.onFrameSelected();
                                }

                                dialog.cancel();

                                // Leaves the frame step the same way as the path without a dialog.
                                getActivity().onBackPressed();
                            } catch (Exception e) {
                            }
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    // Reselecting the current frame keeps its layout and images; only a new frame
                    // on a card without images gets a fresh layout.
                    if (layoutChanged) {
                        card.resetImages();
                        card
                                .setFrameNumber(frame);
                    }
                    if (mFrameSelectionListener != null) {
                        mFrameSelectionListener.onFrameSelected();
                    }

                    getActivity().onBackPressed();

                }
            }
        };

        // All six frames share one listener, which tells them apart only by their tags.
        frame1.setOnClickListener(frameClickListener);
        frame2.setOnClickListener(frameClickListener);
        frame3.setOnClickListener(frameClickListener);
        frame4.setOnClickListener(frameClickListener);
        frame5.setOnClickListener(frameClickListener);
        frame6.setOnClickListener(frameClickListener);
    }

}
