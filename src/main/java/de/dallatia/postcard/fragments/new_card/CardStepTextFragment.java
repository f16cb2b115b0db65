/*
 * Lets the user edit the current card's text in an EditText limited to 20 laid-out lines, with a
 * label showing how many lines are left. The text and typeface are loaded from PostcardApp's
 * current card. The done button writes the text back, notifies the TextChangeListener and leaves
 * the screen. The font button hides the keyboard and adds a FontFragment, handing it this
 * fragment. onTypefaceChanged re-measures the text and, if the new font pushes it past the limit,
 * offers to cut it to 20 lines or to restore the old font. The keyboard is raised on resume unless
 * the font picker is open, and again once the picker is popped.
 */
package de.dallatia.postcard.fragments.new_card;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import de.dallatia.postcard.PostcardApp;
import de.dallatia.postcard.R;
import de.dallatia.postcard.fragments.new_card.interfaces.TextChangeListener;
import de.dallatia.postcard.fragments.new_card.interfaces.TypefaceChangedListener;

import java.util.ArrayList;
import java.util.List;

public class CardStepTextFragment extends Fragment implements TypefaceChangedListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * The limit counts wrapped display lines, as reported by the EditText layout, not newline
     * characters. It is enforced by the text watcher, shown by setupLineCounter and checked again
     * after a font change.
     */
    private static final int MAX_TEXT_LINES_TYPE1 = 20;

    private ImageView fontButton;
    private ImageView doneButton;
    private EditText postcard_text;
    private ScrollView scrollView;
    private TextView tv_lines_available;

    private View rootView;
    /**
     * True while the font picker is on top, so onResume does not raise the keyboard over it; the
     * back-stack listener clears it.
     */
    private boolean fontFragmentVisible = false;
    private int lineCount;

    private TextChangeListener textChangeListener;

    private TextWatcher textWatcher;

    boolean finished = false;

    public CardStepTextFragment() {
    }

    public static CardStepTextFragment newInstance() {
        return new CardStepTextFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_card_step_text, container, false);
        finished = false;
        initComponents(rootView);
        initActions();
        // Lets onGlobalLayout refresh the remaining-lines label after every layout pass;
        // onDestroyView removes this registration.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return rootView;

    }

    private void initComponents(View rootView) {
        fontButton = rootView.findViewById(R.id.iv_text_choose_font);
        doneButton = rootView.findViewById(R.id.iv_text_ok);

        postcard_text = rootView.findViewById(R.id.edt_postcard_text);
        tv_lines_available = rootView.findViewById(R.id.tv_lines_available);
        // The typeface is applied before the text so that the first layout, and the first line
        // count, already uses the card's font.
        postcard_text.setTypeface(PostcardApp.getCurrentCard().getTypeface());
        scrollView = rootView.findViewById(R.id.text_scrollview);
        postcard_text.setText(PostcardApp.getCurrentCard().getText());

        finished = false;

        final EditText edt1 = rootView.findViewById(R.id.edt1);
        // On every layout pass the text field is set to the width of edt1 plus 15 pixels and
        // centred horizontally.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(edt1.getWidth() + 15, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                postcard_text.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!fontFragmentVisible) {
            showKeyboard();
        }
    }

    private void initActions() {
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the picker is added and is only cleared by the back-stack
                // listener below.
                fontFragmentVisible = true;
                postcard_text.clearFocus();
                InputMethodManager keyboard = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(postcard_text.getWindowToken(), 0);
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                // The picker slides in from the bottom on enter and slides out to the bottom when
                // it is popped.
                ft.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom);
                ft.add(R.id.main_container, FontFragment.newInstance(CardStepTextFragment.this));
                ft.addToBackStack(null).commit();

                // The listener is registered from a Runnable posted after the commit was queued,
                // so the back-stack change caused by this add does not trigger it. It fires on the
                // next change, normally the picker being popped, and then unregisters itself.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                            @Override
                            public void onBackStackChanged() {
                                fontFragmentVisible = false;
                                showKeyboard();
                                getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(this);
                            }
                        });
                    }
                });
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager keyboard = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(postcard_text.getWindowToken(), 0);

                // The card is updated before the listener is called, so the listener reads the new
                // text.
                PostcardApp.getCurrentCard().setText(postcard_text.getText().toString());

                if (textChangeListener != null) {
                    textChangeListener.onTextChanged();
                }

                // Leaving the screen is deferred to a later main-thread message, after this click
                // handler has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onBackPressed();
                    }
                });
            }
        });

        // Snapshots the text and caret before each edit; if the edit makes the layout exceed the
        // limit, the snapshot is restored. For example, with 20 full lines and the caret at the
        // end, pressing Enter gives 21 lines and the text reverts. The watcher detaches itself
        // during the restore so that its own setText does not re-enter it.
        textWatcher = new TextWatcher() {
            private String text;
            private int selection;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                text = s.toString();
                selection = postcard_text.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (postcard_text.getLineCount() > MAX_TEXT_LINES_TYPE1) {
                    postcard_text.removeTextChangedListener(this);
                    postcard_text.setText(text);
                    postcard_text.setSelection(selection);
                    postcard_text.addTextChangedListener(this);
                }
                setupLineCounter();
            }
        };

        postcard_text.addTextChangedListener(textWatcher);

        /**
         * scroll text field if last line is reached during multiline input
         */
        postcard_text.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // getSelectionStart returns -1 when there is no selection, which getLine passes
                // through and keyListenerOk rejects. Line indices start at 0, so isMultiline needs
                // at least three laid-out lines.
                final int lastLine = getLine(postcard_text.getText().length());
                final int currentLine = getLine(postcard_text.getSelectionStart());
                boolean keyListenerOk = (lastLine != -1 && currentLine != -1);
                boolean isMultiline = (lastLine - 1) > 0;
                if (keyListenerOk && isMultiline) {
                    if (currentLine >= (lastLine - 1) && keyCode == KeyEvent.KEYCODE_ENTER) {
                        // The scroll is posted so that it runs after the key has been handled.
                        // Returning false still lets the EditText handle the key itself.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                int y = postcard_text.getLayout().getLineBottom(lastLine);
                                scrollView.scrollTo(0, y);
                            }
                        });
                    }
                }
                return false;
            }
        });
    }

    /**
     * An empty field is counted as one line used. Worked values: 17 lines used leaves 3 and uses
     * the plural string; 19 leaves 1 and uses the singular one; 20 leaves 0 and uses the plural
     * string with 0. Any exception, such as getActivity() returning null, is swallowed and the
     * label keeps its old text.
     */
    private void setupLineCounter() {
        try {
            int linesUsed = postcard_text.getLineCount();
            if (linesUsed == 0) {
                linesUsed += 1;
            }
            int lines2Show = MAX_TEXT_LINES_TYPE1 - linesUsed;
            String available;
            if (lines2Show <= 1 && lines2Show > 0) {
                available = getActivity().getString(R.string.single_line_available);
            }
            else {
                available = getActivity().getString(R.string.multiple_lines_available, lines2Show);
            }
            tv_lines_available.setText(available);
        } catch (Exception e) {

        }
    }

    /**
     * Needs a non-null layout, so it is only valid once the field has been laid out; -1 maps to
     * -1.
     */
    private int getLine(int selectionIndex) {
        final Layout layout = postcard_text.getLayout();
        return selectionIndex != -1 ? layout.getLineForOffset(selectionIndex) : -1;
    }

    /**
     * Focus is requested at once, but the keyboard is shown 200 ms later. The null check covers
     * the fragment having been detached in that delay.
     */
    private void showKeyboard() {
        postcard_text.requestFocus();
        postcard_text.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    InputMethodManager keyboard = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(postcard_text, 0);
                }
            }
        }, 200);
    }

    /**
     * Splits the laid-out text at each line's end offset, so each piece keeps its trailing newline
     * if it has one. Empty text, or a field with no layout yet, gives an empty list.
     */
    private static List<CharSequence> getLines(EditText view) {
        List<CharSequence> lines = new ArrayList<CharSequence>();
        if (TextUtils.isEmpty(view.getText()))
            return lines;

        Layout layout = view.getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            CharSequence text = layout.getText();
            int startIndex = 0;
            for (int i = 0; i < lineCount; i++) {
                int endIndex = layout.getLineEnd(i);
                lines.add(text.subSequence(startIndex, endIndex));
                startIndex = endIndex;
            }
        }
        return lines;
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    @Override
    public void onTypefaceChanged(final Typeface oldTypeface, final Typeface newTypeface, final String newTypefaceName) {
        // The field is fixed at 12 visible lines with a minimum of 12 before the new font is
        // applied.
        lineCount = 12;

        postcard_text.setLines(lineCount);
        postcard_text.setMinLines(lineCount);
        postcard_text.setTypeface(newTypeface);

        // Posted so that the line count is read after the field has been re-laid out in the new
        // typeface.
        postcard_text.post(new Runnable() {
            @Override
            public void run() {
                int linesUsed = postcard_text.getLineCount();

                if (linesUsed > MAX_TEXT_LINES_TYPE1) {
                    // Example: 23 lines in the new font gives diff 3, and the warning names the
                    // font and the 3 surplus lines.
                    final int diff = linesUsed - MAX_TEXT_LINES_TYPE1;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Warnung");
                    builder.setMessage("In der Schriftart " + newTypefaceName
                            + " ist der Text " + diff + " Zeilen zu lang.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Text kürzen", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            List<CharSequence> lines = getLines(postcard_text);

                            String cutText = "";
                            for (int j = 0; j < MAX_TEXT_LINES_TYPE1; j++) {
                                cutText += String.valueOf(lines.get(j));
                            }

                            if (cutText.endsWith("\n")) {
                                cutText = cutText.substring (0, cutText.length() - 1);
                            }
                            Log.d(getClass().getName(), "cut text: " + cutText);
                            // The watcher is detached so that its snapshot-and-revert logic does
                            // not run on this programmatic replacement.
                            postcard_text.removeTextChangedListener(textWatcher);
                            postcard_text.setText(cutText);
                            postcard_text.addTextChangedListener(textWatcher);
                            // Stored before the listener runs, as the preview reads the card.
                            PostcardApp.getCurrentCard().setText(cutText);

                            if (textChangeListener != null) {
                                textChangeListener.onTextChanged();
                            }
                            setupLineCounter();
                        }
                    });

                    builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Cancelling keeps the text and puts the old font back on both the
                            // field and the card; the listener is not notified.
                            postcard_text.setTypeface(oldTypeface);
                            PostcardApp.getCurrentCard().setTypeface(oldTypeface);
                        }
                    });
                    builder.create().show();
                }
                else {
                    if (textChangeListener != null) {
                        textChangeListener.onTextChanged();
                    }
                }
                // This runs right after the dialog is shown, so until the user confirms a cut the
                // label still reflects the over-long text.
                setupLineCounter();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration of this fragment made in onCreateView.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        setupLineCounter();
    }
}
