/*
 * Alert dialog that restyles itself once its views exist: onCreate forces the inverse background
 * and pads the window's decor view by 20 pixels. It then gives the positive button a rounded
 * filled background, its own text colour and size, and full-width layout params.
 */
package nl.galreno.seksoa.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

public class CustomDialog extends AlertDialog {

	private Button acceptButton;

	public CustomDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setInverseBackgroundForced(true);
        
	    GradientDrawable buttondraw = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {0x00FFFFFF, 0xFFFEFEFE});
	    buttondraw.setCornerRadius(25);
	    buttondraw.setStroke(1, 0x55000000);
		
		getWindow().getDecorView().setPadding(20, 20, 20, 20);
		
		// The button is fetched only after super.onCreate has built the dialog layout; it is null
		// when no positive button was set, and then all button styling is skipped.
		this.acceptButton = getButton(DialogInterface.BUTTON_POSITIVE);
		
		if(this.acceptButton != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			params.setMargins(20, 20, 20, 20);
		
			GradientDrawable gradientDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xFF333333, 0xFF333333 });
			gradientDrawable.setCornerRadius(5);
			gradientDrawable.setStroke(1, 0x55000000);
			
			this.acceptButton.setBackgroundDrawable(gradientDrawable);
			this.acceptButton.setTextColor(0xFFFFFFFF);
			this.acceptButton.setTextSize(20);
			// Replacing the layout params makes the button fill the row's width, with 20-pixel
			// margins on every side.
			this.acceptButton.setLayoutParams(params);
		}
	}
	
}
