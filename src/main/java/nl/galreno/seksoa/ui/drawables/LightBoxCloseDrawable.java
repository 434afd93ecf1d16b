/*
 * Draws a round close button sized from the canvas width: a white disc, a smaller black disc on
 * top that leaves a white ring, and a white cross through the centre. The three paints are set up
 * once in the constructor. Each draw call only updates the stroke width from the current canvas
 * size before painting, in the order disc, inner disc, then cross.
 */
package nl.galreno.seksoa.ui.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.google.inject.Inject;

import nl.galreno.seksoa.ui.util.LayoutUtil;

public class LightBoxCloseDrawable extends Drawable {

    @Inject
    private LayoutUtil layoutUtil;

    private final Paint fillPaint = new Paint();
    private final Paint backgroundPaint;
    private final Paint strokePaint;

    public LightBoxCloseDrawable() {
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setAntiAlias(true);

    }

    @Override
    public void draw(Canvas canvas) {
        // The ring thickness is 7% of the canvas width, truncated. A 100 px canvas gives a 7 px
        // ring.
        int circleWidth = (int)(canvas.getWidth() * .07);

        // The cross lines are 1.5 ring widths thick, truncated. For 100 px that is 10 px, from
        // 10.5.
        strokePaint.setStrokeWidth((int)(circleWidth * 1.5));

        // Draw the white circle
        canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, canvas.getWidth()/2, fillPaint);

        // Draw the black center
        canvas.drawCircle(canvas.getWidth()/2, canvas.getHeight()/2, canvas.getWidth()/2 - circleWidth, backgroundPaint);

        // Each cross line starts and ends five ring widths in from the edges. On a 100 px canvas
        // the cross runs from 35 to 65 on both axes.
        int margin = circleWidth * 5;
        canvas.drawLine(margin, margin, canvas.getWidth() - margin, canvas.getHeight() - margin, strokePaint);
        canvas.drawLine(canvas.getWidth() - margin, margin, margin , canvas.getHeight() - margin, strokePaint);

    }

    @Override
    public void setAlpha(int alpha) { }

    @Override
    public void setColorFilter(ColorFilter cf) { }

    @Override
    public int getOpacity() {
        // The corners outside the circle are never painted, so the result has transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
