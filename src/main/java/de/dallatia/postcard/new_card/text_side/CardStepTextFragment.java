/*
 * Lets the user edit the postcard message in an EditText capped at 20 wrapped lines, with a live
 * "lines available" label, a font picker and a done button. A TextWatcher snapshots the text and
 * cursor before each change, and restores them if the edit pushes the line count past the cap. The
 * counter is refreshed after each edit and on every global layout pass. Done writes the text into
 * the current card, calls the TextChangeListener and then goes back. When a new typeface arrives
 * through onTypefaceChanged, the line count is rechecked after layout. The user then either
 * truncates the text to 20 lines or restores the old typeface.
 */
package de.dallatia.postcard.new_card.text_side;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

public class CardStepTextFragment extends Fragment implements TypefaceChangedListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The cap counts wrapped display lines from getLineCount, not newline characters. A change of
     * typeface or field width can therefore change how much text fits.
     */
    private final static int MAX_TEXT_LINES_TYPE1 = 20;

    private View rootView;
    private ImageView fontButton;
    private ImageView doneButton;
    EditText postcard_text;
    private TextView tv_lines_available;
    TextWatcher textWatcher;
    private ScrollView scrollView;
    /**
     * Set while the font picker is on screen, so onResume does not raise the keyboard over it.
     */
    boolean fontFragmentVisible = false;
    TextChangeListener textChangeListener;
    boolean finished = false;
    private int lineCount;

    public static CardStepTextFragment newInstance() {
        return new CardStepTextFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_card_step_text, container, false);
        finished = false;
        initComponents(rootView);
        initActions();
        // The fragment itself listens for layout passes, so the counter updates once line metrics
        // exist. onDestroyView removes this registration.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return rootView;
    }

    private void initComponents(View inflated) {
        fontButton = inflated.findViewById(R.id.iv_text_choose_font);
        doneButton = inflated.findViewById(R.id.iv_text_ok);

        postcard_text = inflated.findViewById(R.id.edt_postcard_text);
        tv_lines_available = inflated.findViewById(R.id.tv_lines_available);

        postcard_text.setTypeface(PostcardApp.getCurrentCard().getTypeface());

        scrollView = inflated.findViewById(R.id.text_scrollview);

        // The saved text is set here, before initActions adds the TextWatcher. Loading it is
        // therefore neither snapshotted nor checked against the line cap.
        postcard_text.setText(PostcardApp.getCurrentCard().getText());
        finished = false;

        final EditText edt1 = inflated.findViewById(R.id.edt1);
        // A layout pass resizes the text field to the reference field's width plus 15 px,
        // centered horizontally, only when its width differs, so it asks for no endless relayout.
        inflated.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (postcard_text.getWidth() == edt1.getWidth() + 15) return;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(edt1.getWidth() + 15, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = android.view.Gravity.CENTER_HORIZONTAL;
            postcard_text.setLayoutParams(params);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // show keyboard automatically
        if (!fontFragmentVisible) {
            showKeyboard();
        }
    }

    private void initActions() {

        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the keyboard is hidden and the picker pushed, so the
                // onResume check keeps the keyboard down.
                fontFragmentVisible = true;
                postcard_text.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(postcard_text.getWindowToken(), 0);
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();

                fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom);
                // This fragment is handed to FontFragment.newInstance and implements
                // TypefaceChangedListener.
                fragmentTransaction.add(R.id.main_container, FontFragment.newInstance(CardStepTextFragment.this));
                fragmentTransaction.addToBackStack(null).commit();

                // The back-stack listener is registered in a posted runnable, which runs after the
                // pending commit above. The first later back-stack change clears the flag, shows
                // the keyboard and unregisters the listener, so it fires once.
                new Handler().post(() -> CardStepTextFragment.this.getActivity().getSupportFragmentManager()
                        .addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                            @Override
                            public void onBackStackChanged() {
                                fontFragmentVisible = false;
                                showKeyboard();
                                CardStepTextFragment.this.getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(this);
                            }
                        }));
            }
        });

        final CardStepTextFragment fragment = this;
        doneButton.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(fragment.postcard_text.getWindowToken(), 0);
            // The text is stored on the card before the listener runs, because the listener
            // redraws the preview from the card.
            PostcardApp.getCurrentCard().setText(fragment.postcard_text.getText().toString());
            if (fragment.textChangeListener != null) {
                fragment.textChangeListener.onTextChanged();
            }
            // Going back is posted, so the fragment pop happens after this click handler has
            // finished.
            new Handler().post(getActivity()::onBackPressed);
        });

        // when enter is pressed within the last lines, scroll down to the end of the text
        View.OnKeyListener listener = (v, keyCode, event) -> {
            // The end offset of the text gives the index of the last line. A selection start of -1
            // (no cursor) is passed through as -1.
            int lastLine = getLine(fragment.postcard_text.getText().length());
            int currentLine = getLine(fragment.postcard_text.getSelectionStart());
            boolean isValidLines = lastLine != -1 && currentLine != -1;
            isValidLines = isValidLines && lastLine - 1 > 0;
            if (isValidLines && currentLine >= lastLine - 1 && keyCode == KeyEvent.KEYCODE_ENTER) {
                // The scroll is posted so it runs after the key is handled. The listener returns
                // false, so the EditText still inserts the newline.
                fragment.scrollView.post(() -> {
                    int bottom = fragment.postcard_text.getLayout().getLineBottom(lastLine);
                    fragment.scrollView.scrollTo(0, bottom);
                });
            }
            return false;
        };

        textWatcher = new TextWatcher() {
            // These hold the text and cursor from just before the current edit, ready to be
            // restored if the edit breaks the cap.
            private String text;
            private int selection;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                this.text = s.toString();
                this.selection = postcard_text.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: a paste that makes 21 lines is undone to the prior text. The watcher is
                // detached during setText so the restore does not re-enter afterTextChanged.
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

        postcard_text.setOnKeyListener(listener);
    }


    /**
     * A line count of 0, as with an empty field, is treated as 1. Example: 19 lines leave 1 and
     * use the singular string, 12 lines leave 8, and 20 lines leave 0 with the plural string. Any
     * exception, for example from getActivity() returning null once detached, is printed and
     * leaves the label unchanged.
     */
    final void setupLineCounter() {
        String value = "";
        try {
            int currentLines = postcard_text.getLineCount();
            currentLines = currentLines == 0 ? currentLines + 1 : currentLines;
            int linesAvailable = MAX_TEXT_LINES_TYPE1 - currentLines;
            if (linesAvailable <= 1 && linesAvailable > 0) {
                value = getActivity().getString(R.string.single_line_available);
            } else {
                value = getActivity().getString(R.string.multiple_lines_available, linesAvailable);
            }
            tv_lines_available.setText(value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps a character offset to its 0-based line index in the current layout, and returns -1 for
     * an offset of -1.
     */
    private int getLine(int charPosition) {
        Layout layout = postcard_text.getLayout();
        return charPosition != -1 ? layout.getLineForOffset(charPosition) : -1;
    }


    /**
     * Focus is requested at once, but the soft keyboard is requested 200 ms later. That request is
     * skipped if the fragment has lost its activity in the meantime.
     */
    final void showKeyboard() {
        postcard_text.requestFocus();
        final int millis = 200;
        final CardStepTextFragment fragment = this;
        postcard_text.postDelayed(() -> {
            if (fragment.getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(fragment.postcard_text, 0);
            }
        }, millis);
    }

    /**
     * helper method to get the lines of the text view content
     *
     * @param editText input
     * @return list of lines
     */
    static List<CharSequence> getLines(EditText editText) {
        // Each entry runs from the previous line end to this line's end, so newlines and trailing
        // spaces stay inside entries and joining them rebuilds the text. Empty text gives an empty
        // list, and so does a layout that is still null.
        List<CharSequence> lines = new ArrayList<>();
        if (TextUtils.isEmpty(editText.getText())) {
            return lines;
        }

        Layout layout = editText.getLayout();
        if (layout != null) {
            int lineCount = layout.getLineCount();
            CharSequence text = layout.getText();
            int startIndex = 0;
            for (int i = 0; i < lineCount; i++) {
                final int endIndex = layout.getLineEnd(i);
                CharSequence sub = text.subSequence(startIndex, endIndex);
                lines.add(sub);
                startIndex = endIndex;
            }
        }
        return lines;
    }

    /**
     * The stored listener is called by the done button, by truncation and by a typeface change
     * that still fits.
     */
    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    @Override
    public void onTypefaceChanged(final Typeface oldTypeface, final Typeface typeface, final String name) {
        // The field is set to a fixed 12 lines before the new typeface is applied. The line count
        // is then read in a posted runnable, after the relayout.
        lineCount = 12;
        postcard_text.setLines(lineCount);
        postcard_text.setMinLines(lineCount);
        postcard_text.setTypeface(typeface);
        postcard_text.post(new Runnable() {
            @Override
            public void run() {
                int newLineCount = postcard_text.getLineCount();
                // Example: 23 lines in the new font produce a message saying the text is 3 lines
                // too long.
                if (newLineCount > MAX_TEXT_LINES_TYPE1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Warnung");
                    builder.setMessage("In der Schriftart " + name + " ist der Text " + (newLineCount - MAX_TEXT_LINES_TYPE1) + " Zeilen zu lang.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Text kürzen", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Keeps the first 20 wrapped lines. A trailing newline left by the
                            // 20th line is dropped so the text does not end on an empty line.
                            List<CharSequence> lines = getLines(postcard_text);
                            StringBuilder shortText = new StringBuilder();
                            for (int i = 0; i < MAX_TEXT_LINES_TYPE1; i++) {
                                shortText.append(lines.get(i));
                            }
                            if (shortText.toString().endsWith("\n")) {
                                shortText = new StringBuilder(shortText.substring(0, shortText.length() - 1));
                            }
                            Log.d(getClass().getName(), "cut text: " + shortText);
                            // The watcher is detached so this programmatic change skips its
                            // snapshot and restore logic.
                            postcard_text.removeTextChangedListener(textWatcher);
                            postcard_text.setText(shortText.toString());
                            postcard_text.addTextChangedListener(textWatcher);
                            // Stored before the listener runs, as the preview reads the card.
                            PostcardApp.getCurrentCard().setText(shortText.toString());
                            if (textChangeListener != null) {
                                textChangeListener.onTextChanged();
                            }
                            setupLineCounter();
                        }
                    });
                    builder.setNegativeButton("Abbrechen", (dialog, id) -> {
                        // Cancel puts the old typeface back on both the field and the current
                        // card.
                        postcard_text.setTypeface(oldTypeface);
                        PostcardApp.getCurrentCard().setTypeface(oldTypeface);
                    });
                    builder.create().show();
                } else {
                    // The text still fits, so the listener is told at once and the preview can
                    // redraw in the new font.
                    if (textChangeListener != null) {
                        textChangeListener.onTextChanged();
                    }
                }
                // This runs in both branches. When the dialog is showing, it runs before the user
                // answers.
                setupLineCounter();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so the fragment gets no layout callbacks
        // once its view is gone.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        setupLineCounter();
    }
}
