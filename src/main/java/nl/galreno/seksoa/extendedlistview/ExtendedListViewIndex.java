/*
 * Draws one small filled circle whose paint depends on an active flag; setActive and setInactive
 * flip the flag and request a redraw through postInvalidate, which may be called from any thread.
 */
package nl.galreno.seksoa.extendedlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class ExtendedListViewIndex extends View {

	private boolean active;
	private int radius = 4;
	private Paint activepaint;
	private Paint inactivepaint;

	public ExtendedListViewIndex(Context context) {
		super(context);
		
		this.activepaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		activepaint.setColor(0xFF4D4D4D);
		
		this.inactivepaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		inactivepaint.setColor(0xFF999999);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		// The centre sits at (radius, radius), so with radius 4 the circle fills an 8 by 8 box
		// from the top-left corner.
		canvas.drawCircle(this.radius, this.radius, this.radius, this.active ? this.activepaint : this.inactivepaint);
		
	}
	
	public void setActive() {
		this.active = true;
		
		postInvalidate();
	}
	
	public void setInactive() {
		this.active = false;
		
		postInvalidate();
	}

}
