/*
 * Fills the drawable's bounds with one colour. When built with the three-argument constructor, it
 * also outlines the same rectangle with a stroke of the given colour and width. The one-argument
 * constructor leaves the stroke paint null, and draw uses that null to choose between a fill-only
 * pass and a fill-plus-outline pass.
 */
package nl.galreno.seksoa.ui.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class SolidDrawable extends Drawable {

    private Paint fill;
    /**
     * Null when the one-argument constructor was used.
     */
    private Paint stroke;

	public SolidDrawable(int backgroundcolor, int strokecolor, int strokeWidth) {
        fill = new Paint();
        fill.setColor(backgroundcolor);

        stroke = new Paint();
        stroke.setColor(strokecolor);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(strokeWidth);
	}

	public SolidDrawable(int backgroundcolor){
        fill = new Paint();
        fill.setColor(backgroundcolor);
	}
	
	@Override
	public void setAlpha(int alpha) { }

	@Override
	public void setColorFilter(ColorFilter cf) { }

	/**
	 * Strokes will render one pixel smaller on
	 * the lower and right side, due to the
	 * nature of drawing lines.
	 */
	@Override
	public void draw(Canvas canvas) {
        // With a stroke, the rectangle loses one pixel on the right and bottom, and the fill
        // shares that smaller rectangle. Bounds 0,0,100,50 become 0,0,99,49. Without a stroke the
        // full bounds are filled.
        int reduction = 0;
        if(stroke != null){
            reduction = 1;
        }

		canvas.drawRect(getBounds().left, getBounds().top, getBounds().right - reduction, getBounds().bottom - reduction, fill);
        if(stroke != null){
		    canvas.drawRect(getBounds().left, getBounds().top, getBounds().right - reduction, getBounds().bottom - reduction, stroke);
        }
	}

	@Override
	public int getOpacity() {
		return 1;
	}

}
