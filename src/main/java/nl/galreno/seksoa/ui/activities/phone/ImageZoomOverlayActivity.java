/*
 * Shows one image full screen on black with pinch zoom, a loading spinner, an optional title strip
 * and a close button, all driven by the launching intent's "image_url" and "title" extras.
 * onCreate builds an ImageZoomOverlayView, whose constructor stacks child views in the order they
 * are added, so later ones draw on top. The image is fetched asynchronously. Its callback swaps in
 * the bitmap, removes the spinner and sets imageLoaded, which the spinner step also reads. Pause
 * and resume are reported to the application object.
 */
package nl.galreno.seksoa.ui.activities.phone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import nl.galreno.seksoa.Device;
import nl.galreno.seksoa.MyApplication;
import nl.galreno.seksoa.ui.Assets;

import roboguice.activity.RoboActivity;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Activity which will open as an overlay on top of the current activity
 * to zoom into a content item image and display it's title.
 */
public class ImageZoomOverlayActivity extends RoboActivity {
	@Inject private Assets assets;
	@Inject private Device device;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate comes first so the injected fields are set before the view's constructor
		// reads them.
		super.onCreate(savedInstanceState);
		setContentView(new ImageZoomOverlayView(this));
	}
	
	/**
	 * Notifies the application that this activity pauses.
	 */
	@Override
	protected void onPause() {
		((MyApplication)getApplication()).onActivityPause();
		super.onPause();
	}
	
	/**
	 * Notifies the application that this activity resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((MyApplication)getApplication()).onActivityResume(this);
	}
	
	/**
	 * Adds the right content views
	 */
	private class ImageZoomOverlayView extends FrameLayout {
		/**
		 * Set by the load callback and read by addProgressBar, so the spinner is skipped when the
		 * image is already shown.
		 */
		private boolean imageLoaded;
		/**
		 * Stays null if the spinner was never added; the load callback checks this before removing
		 * it.
		 */
		private ProgressBar progressBar;
		
		public ImageZoomOverlayView(Context context) {
			super(context);
			setBackgroundColor(Color.BLACK);
			addImage();
			addProgressBar();
			
			// Check if title is present. If not, don't display title bar.
			if(getIntent().getStringExtra("title").length() > 0) {
				// The strip is added before the title so the text draws over the translucent
				// background.
				addOverlay();
				addTitle();
			}
			// Added last so the button sits above the image, strip and title and gets touches
			// first.
			addCloseButton();
		}
		
		private void addImage() {
			final ImageView iv = new ImageView(getContext());
			// The attacher adds pinch and pan zoom to the view; FIT_CENTER makes the unzoomed
			// image fit wholly inside the screen.
			final PhotoViewAttacher attacher = new PhotoViewAttacher(iv);
			attacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			// Set background to black to 
			// prevent previous image flash
			iv.setBackgroundColor(Color.BLACK);
			
			// Load in image
			ImageLoader.getInstance().loadImage(getIntent().getStringExtra("image_url"), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Create bitmap with background color
					Bitmap bitmap = Bitmap.createBitmap(loadedImage.getWidth(), loadedImage.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					Paint paint = new Paint();
					paint.setColor(Color.WHITE);
					canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
					canvas.drawBitmap(loadedImage, 0, 0, null);
					
					// Set image and update attacher to calculate zoom bounds
					iv.setImageBitmap(bitmap);
					attacher.update();
					// progressBar is null when the spinner step was skipped, so there is nothing
					// to remove.
					if(ImageZoomOverlayView.this.progressBar != null) {
						removeView(progressBar);
					}
					imageLoaded = true;
				}
			});
			// Added first, so every later child draws over the image.
			addView(iv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		
		private void addProgressBar() {
			// addImage runs before this, so if the load callback has already fired, the spinner is
			// never created.
			if(!imageLoaded) {
				LayoutParams lp = new LayoutParams(device.dpToPx(50), device.dpToPx(50));
				lp.gravity = Gravity.CENTER;
				progressBar = new ProgressBar(getContext());
				addView(progressBar, lp);
			}
		}
		
		private void addOverlay() {
			View overlay = new View(getContext());
			overlay.setBackgroundColor(Color.parseColor("#80000000"));
			addView(overlay, LayoutParams.MATCH_PARENT, device.dpToPx(50));
		}
		
		private void addTitle() {
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, device.dpToPx(50));
			lp.leftMargin = device.dpToPx(10);
			// The 80 dp right margin keeps the title text clear of the close button in the
			// top-right corner.
			lp.rightMargin = device.dpToPx(80);
			
			TextView title = new TextView(getContext());
			title.setText(getIntent().getStringExtra("title"));
			title.setTextColor(Color.WHITE);
			title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			title.setTypeface(assets.getStandardTypeface());
			title.setMaxLines(2);
			title.setEllipsize(TextUtils.TruncateAt.END);
			title.setGravity(Gravity.CENTER_VERTICAL);
			addView(title, lp);
		}
		
		private void addCloseButton() {
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.RIGHT;
			// Places the button 10 dp from the top and right edges, inside the 50 dp title strip.
			lp.topMargin = lp.rightMargin = device.dpToPx(10);
			
			CloseButton closeButton = new CloseButton(getContext());
			closeButton.setText("Terug");
			closeButton.setTextSize(12);
			closeButton.setTextColor(Color.WHITE);
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			addView(closeButton, lp);
		}
	}
	
	/**
	 * Draws the background of the close button
	 */
	private class CloseButton extends TextView {
		public CloseButton(Context context) {
			super(context);
			int horPadding = device.dpToPx(10);
			int verPadding = device.dpToPx(5);
			setPadding(horPadding, verPadding, horPadding, verPadding);
		}
		
		protected void onDraw(android.graphics.Canvas canvas) {
			int cornerRadius = device.dpToPx(5);
			int cornerRadiusStroke = device.dpToPx(4);
			
			// Draw background
			Paint backgroundPaint = new Paint();
			backgroundPaint.setAntiAlias(true);
			backgroundPaint.setStyle(Paint.Style.FILL);
			backgroundPaint.setColor(Color.BLACK);
			// 153 of 255 gives 60 percent opacity.
			backgroundPaint.setAlpha(153);
			canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, backgroundPaint);
			
			// Draw exterior stroke
			Paint strokePaint = new Paint();
			strokePaint.setAntiAlias(true);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(1);
			strokePaint.setColor(Color.WHITE);
			// 204 of 255 gives 80 percent opacity.
			strokePaint.setAlpha(204);
			// The rectangle is inset by one pixel so the 1-pixel stroke is not clipped at the view
			// edges, and its smaller radius follows the fill's corners.
			canvas.drawRoundRect(new RectF(1, 1, getWidth() - 1, getHeight() - 1), cornerRadiusStroke, cornerRadiusStroke, strokePaint);
			
			// Called last so the label text is drawn over the painted background.
			super.onDraw(canvas);
		};
	}
}
