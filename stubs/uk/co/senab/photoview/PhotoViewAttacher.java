package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for PhotoView's PhotoViewAttacher (not served by any registry): fits the image in the centre
 * of the ImageView through its image matrix, and zooms it (up to 3x) with a pinch or a double tap, around
 * the touched point. A double tap on a zoomed image fits it again.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener
{
	private static final float MAX_SCALE = 3f;

	private final ImageView imageView;
	private final GestureDetector tapDetector;
	private final ScaleGestureDetector scaleDetector;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private float scale = 1f;

	public PhotoViewAttacher( ImageView imageView )
	{
		this.imageView = imageView;
		imageView.setScaleType( ImageView.ScaleType.MATRIX );
		imageView.setOnTouchListener( this );
		imageView.addOnLayoutChangeListener( this );

		tapDetector = new GestureDetector( imageView.getContext(), new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDoubleTap( MotionEvent e )
			{
				zoomTo( scale > 1f ? 1f : MAX_SCALE, e.getX(), e.getY() );
				return true;
			}
		} );
		scaleDetector = new ScaleGestureDetector( imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener()
		{
			@Override
			public boolean onScale( ScaleGestureDetector detector )
			{
				zoomTo( Math.max( 1f, Math.min( MAX_SCALE, scale * detector.getScaleFactor() ) ), detector.getFocusX(), detector.getFocusY() );
				return true;
			}
		} );
	}

	/**
	 * The image is always fitted in the centre, the one scale type the app asks for (FIT_CENTER).
	 */
	public void setScaleType( ImageView.ScaleType scaleType )
	{
		update();
	}

	/**
	 * Fits the current drawable into the view again, unzoomed.
	 */
	public void update()
	{
		Drawable drawable = imageView.getDrawable();
		baseMatrix.reset();
		if( drawable != null && imageView.getWidth() > 0 && imageView.getHeight() > 0 )
		{
			RectF image = new RectF( 0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() );
			RectF view = new RectF( 0, 0, imageView.getWidth(), imageView.getHeight() );
			baseMatrix.setRectToRect( image, view, Matrix.ScaleToFit.CENTER );
		}
		zoomMatrix.reset();
		scale = 1f;
		applyMatrix();
	}

	@Override
	public boolean onTouch( View v, MotionEvent event )
	{
		scaleDetector.onTouchEvent( event );
		tapDetector.onTouchEvent( event );
		return true;
	}

	@Override
	public void onLayoutChange( View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom )
	{
		if( right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop )
		{
			update();
		}
	}

	private void zoomTo( float newScale, float focusX, float focusY )
	{
		if( newScale == 1f )
		{
			zoomMatrix.reset();
		}
		else
		{
			zoomMatrix.postScale( newScale / scale, newScale / scale, focusX, focusY );
		}
		scale = newScale;
		applyMatrix();
	}

	private void applyMatrix()
	{
		drawMatrix.set( baseMatrix );
		drawMatrix.postConcat( zoomMatrix );
		imageView.setImageMatrix( drawMatrix );
	}
}
