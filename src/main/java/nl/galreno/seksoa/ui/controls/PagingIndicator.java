/*
 * Draws a horizontal row of filled circles centred in the view, one per page, with the selected
 * index in a darker colour. The count and selection setters invalidate to redraw; the radius and
 * colour setters do not, so their changes show at the next redraw.
 */
package nl.galreno.seksoa.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PagingIndicator extends View {

    /**
     * Default dot radius in pixels.
     */
    private static final int RADIUS = 8;

    /**
     * Five dots are drawn until a count is set.
     */
    private int numberOfIndicators = 5;
    private int selectedIndicatorIndex = 0;
    private int radius = RADIUS;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PagingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFE5E5E5);

        selectedFillPaint.setStyle(Paint.Style.FILL);
        selectedFillPaint.setColor(0xFF999999);
    }

    public void setNumberOfIndicators(int numberOfIndicators) {
        this.numberOfIndicators = numberOfIndicators;
        invalidate();
    }

    public void setSelectedIndicatorIndex(int selectedIndicatorIndex) {
        this.selectedIndicatorIndex = selectedIndicatorIndex;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setIndicatorColor(int color) {
        fillPaint.setColor(color);
    }

    public void setSelectedIndicatorColor(int color) {
        selectedFillPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A zero or negative count draws nothing.
        if (numberOfIndicators > 0) {
            // Dot centres are 2.5 radii apart. Example: radius 8 and 5 dots in a 200 px view gives
            // a margin of 20, totalWidth 80 and hMargin 60, so centres fall at 60, 80, 100, 120 and
            // 140.
            float margin = radius * 2.5f;
            float totalWidth = (numberOfIndicators - 1) * margin;
            float extraWidth = getWidth() - totalWidth;
            float hMargin = extraWidth / 2;

            float xOffset = 0;
            // Dots are centred vertically.
            float yOffset = (float) getHeight() / 2;

            for (int i = 0; i < numberOfIndicators; i++) {
                // An index outside 0 to count - 1 leaves every dot in the plain colour.
                Paint paint = i == selectedIndicatorIndex ? selectedFillPaint : fillPaint;

                canvas.drawCircle(xOffset + hMargin, yOffset, radius, paint);
                xOffset += margin;
            }
        }
    }
}
