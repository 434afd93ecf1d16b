/*
 * Keeps the complete text in fullText. On each layout pass after a text or size change, it lays
 * that text out at the view's inner width with a StaticLayout, counts the lines whose bottom fits
 * in the inner height, and sets the view to that many lines. Its own setText call is marked with
 * programmaticChange, so the shortened text is not taken for new full text. Listeners hear the
 * ellipsized state only when it flips, but get the cut position and the rest of the text on every
 * recomputation.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextView that shows only the lines of its text that fit in its height, and tells its listeners
 * the rest. With an ellipsize mode set, the shown part ends in an ellipsis.
 */
public class EllipsizingTextView extends TextView {
    private static final String ELLIPSIS = "\u2026";

    /**
     * Called in the order added; a listener added twice is called twice.
     */
    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();
    // No initializers below: TextView's constructor already calls setEllipsize and setText.
    private TextUtils.TruncateAt ellipsize;
    private String fullText;
    /**
     * Set by a user text change or a size change; cleared only when resetText gets a positive
     * width.
     */
    private boolean isStale;
    private boolean isEllipsized;
    /**
     * True only around the internal setText in resetText.
     */
    private boolean programmaticChange;

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        ellipsizeListeners.add(listener);
    }

    /**
     * The mode is only stored; the cutting is done here, not by TextView. Null means the shown
     * part gets no ellipsis.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
        ellipsize = where;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Without this check the shortened text would replace fullText, and each layout would cut
        // an already cut text.
        if (!programmaticChange) {
            fullText = text.toString();
            isStale = true;
            requestLayout();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // No requestLayout here: a size change already comes with a layout pass, and onLayout acts
        // on the flag.
        isStale = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (isStale) {
            resetText();
        }
    }

    private void resetText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before the first layout the width is 0; isStale stays true, so the next layout tries
        // again.
        if (width <= 0) {
            return;
        }
        isStale = false;

        String workingText = fullText != null ? fullText : "";
        int cutPosition = workingText.length();

        Layout layout = createWorkingLayout(workingText, width);
        int fittingLines = 0;
        // Counts leading lines that fit; for example, with an inner height of 100 and line bottoms
        // at 30, 60, 90 and 120, three lines fit.
        while (fittingLines < layout.getLineCount() && layout.getLineBottom(fittingLines) <= height) {
            fittingLines++;
        }

        boolean ellipsized = fittingLines < layout.getLineCount();
        if (ellipsized) {
            // Cuts at the end of the last fitting line; when not even one line fits, the cut is at
            // 0 and the shown text becomes empty.
            cutPosition = fittingLines > 0 ? layout.getLineEnd(fittingLines - 1) : 0;
            workingText = workingText.substring(0, cutPosition);

            if (ellipsize != null) {
                // Shorten the shown part until it fits together with the ellipsis.
                while (cutPosition > 0 && createWorkingLayout(workingText.trim() + ELLIPSIS, width).getLineCount() > fittingLines) {
                    cutPosition--;
                    workingText = workingText.substring(0, cutPosition);
                }
                // When the loop reaches position 0, the shown text is the ellipsis alone.
                workingText = workingText.trim() + ELLIPSIS;
            }
        }

        programmaticChange = true;
        try {
            setText(workingText);
        } finally {
            programmaticChange = false;
        }

        // State listeners are told only when the state differs from the last run.
        if (ellipsized != isEllipsized) {
            isEllipsized = ellipsized;
            for (EllipsizeListener listener : ellipsizeListeners) {
                listener.ellipsizeStateChanged(ellipsized);
            }
        }

        // cutPosition counts characters of fullText, since workingText started as fullText. When
        // nothing was cut it equals the length, so the rest is "".
        String truncatedText = fullText != null ? fullText.substring(cutPosition).trim() : "";
        for (EllipsizeListener listener : ellipsizeListeners) {
            listener.ellipsizeTruncationChanged(cutPosition, truncatedText);
        }
    }

    /**
     * Uses the view's own paint, line spacing and font padding, so these line breaks match what
     * TextView draws.
     */
    private Layout createWorkingLayout(String text, int width) {
        return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }

    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);

        void ellipsizeTruncationChanged(int truncationPosition, String truncatedText);
    }
}
