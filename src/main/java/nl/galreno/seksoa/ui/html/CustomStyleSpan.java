/*
 * Applied at both measure and draw time, so layout and rendering use the same typeface; style bits
 * are OR-ed onto those the paint already has, so nested spans add up.
 */
package nl.galreno.seksoa.ui.html;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import nl.galreno.seksoa.ui.Assets;

/**
 * Combines the given style with the paint's current style and applies the matching standard typeface.
 */
public class CustomStyleSpan extends MetricAffectingSpan {

	private Assets assets;
	private int style = Typeface.NORMAL;

	public CustomStyleSpan(Assets assets, int style) {
		this.assets = assets;
		this.style = style;
	}

	@Override
	public void updateDrawState(TextPaint textPaint) {
		apply(textPaint, style);
	}

	@Override
	public void updateMeasureState(TextPaint textPaint) {
        apply(textPaint, style);
	}

	private void apply(TextPaint paint, int style) {
        int currentStyle = 0;
        Typeface old = paint.getTypeface();

        if (old == null) {
            currentStyle = 0;
        } else {
            currentStyle = old.getStyle();
        }

        // A null typeface counts as NORMAL (0); e.g. an existing BOLD (1) with this span's ITALIC
        // (2) gives BOLD_ITALIC (3).
        int need = currentStyle | style;
		Typeface typeface = assets.getStandardTypefaceFromStyle(need);
        paint.setTypeface(typeface);
    }

}
