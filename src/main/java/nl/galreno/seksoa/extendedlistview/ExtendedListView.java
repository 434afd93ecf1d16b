/*
 * Shows a scrolling strip of items, horizontal or vertical, finite or wrapping, by keeping a small
 * set of child views inside an inner LinearLayout and recycling them as the position moves. The
 * position lives in currentOffset as pixels along the axis; applyOffset turns it into this view's
 * leading padding, and calculateIndex moves a view from one end to the other and asks the listener
 * to rebind it whenever the current item changes. Touches go to a GestureDetector whose callbacks
 * drag the offset, start Scroller flings or center a tapped item. Each onLayout pass copies the
 * Scroller position, applies it and posts another requestLayout while anything still moves, which
 * forms the animation loop, and AutoScrollRunnable advances the offset on its own timer. Setters
 * must run before build(), and the listener must be set before the first layout with a nonzero
 * width, which creates the views.
 */
package nl.galreno.seksoa.extendedlistview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as its own gesture listener, so the detector created in each constructor calls straight
 * back into the onDown, onScroll, onFling and onSingleTapUp methods below.
 */
public class ExtendedListView extends LinearLayout implements GestureDetector.OnGestureListener{

	
	/**
	 * Set by calculateIndex: 1 after moving forward, -1 after moving backward, 0 when a pass
	 * leaves the index unchanged.
	 */
	private int direction			= 0;
	/**
	 * Added to the upper clamp of a finite list in constrainOffset, letting it scroll that many
	 * pixels further.
	 */
	private int extra_dimension 	= 0;
	
	
	/**
	 * Items are never added to this view directly; they go into the inner container, which is this
	 * view's only child.
	 */
	public ExtendedListView(Context context){
		super(context);
		
		this.scroller 		= new Scroller(context);
		this.gesture_detector = new GestureDetector(context, this);	
		gesture_detector.setIsLongpressEnabled(true);
		container = new LinearLayout(context);
		addView(container);
		
	}

	/**
	 * Same setup as the code-only constructor, for inflation from layout XML.
	 */
	public ExtendedListView(Context context, AttributeSet attrs){
		super(context,attrs);
		
		this.scroller 		= new Scroller(context);
		this.gesture_detector = new GestureDetector(context, this);	
		gesture_detector.setIsLongpressEnabled(true);
		
		container = new LinearLayout(context);
		addView(container);
	}
	
	/**
	 * Screen-coordinate rectangle; when set, onInterceptTouchEvent ignores touches whose raw
	 * position lies outside it.
	 */
	private Rect scrollbounds;
	
	/**
	 * The rectangle is kept by reference, so later edits to it change the bounds used for touches.
	 */
	public void setScrollBounds(Rect rect){
		scrollbounds = rect;
		
	}
	
	public LinearLayout getContainer(){
		return this.container;
	}
	
	private ExtendedListViewListener 	listener 			= null;
	
	/**
	 * Becomes true once onScroll or onFling accepts a gesture along the axis;
	 * onInterceptTouchEvent returns it, so children keep taps until a drag starts.
	 */
	public boolean isScrolled;
	private boolean isDown;
	private boolean was_clicked;
	/**
	 * Once set by clear(), onTouchEvent refuses every event; nothing resets it.
	 */
	private boolean cleared;
	
	/**
	 * cacheAll creates one view per item so views are only rotated, never short of slots;
	 * cacheNone rebinds every view on each index change even when its slot already shows the right
	 * item.
	 */
	private boolean	cacheAll	 			= false;
	private boolean cacheNone				= false;
	private boolean isFinishedScrolling;
	
	
	private boolean horizontal				= true;
	private boolean infinite				= true;
	private boolean bounce					= true;
	private boolean limit					= false;
	private boolean center					= true;
	private boolean paging					= true;
	private Point 	itemSize 				= new Point(-1,-1);
	/**
	 * Order is left, top, right, bottom; horizontal code uses entries 0 and 2, vertical code
	 * entries 1 and 3.
	 */
	private int[] 	itemMargin				= {20,20,20,20};
	/**
	 * Null until the first layout with a nonzero width; while null, no child views exist, and
	 * build() resets it to force them to be recreated.
	 */
	private Point 	dimensions 				= null;	//view dimensions
	/**
	 * Item pitch per axis: item size plus both margins, the step between neighbouring items.
	 */
	private Point 	itemOffset;
	/**
	 * Scroll position in pixels along the axis; it can leave the valid range during drags and
	 * bounces and is wrapped or clamped by constrainOffset.
	 */
	private float 	currentOffset 			= 0f;
	/**
	 * A snapped position one item ahead; onAutoScroll compares against it to stop after each item
	 * when snapInterval is set.
	 */
	private float	targetOffset			= 0f;
	private Scroller scroller;
	private GestureDetector gesture_detector;
	/**
	 * numViews is the count of recycled views; numViewsLeft is how many of them sit before the
	 * current item.
	 */
	private int numViewsLeft;
	private int numViews;
	private int total;
	/**
	 * Last padding applied; only a change to it posts another layout pass from applyOffset.
	 */
	private int retained_offset				= 0;
	/**
	 * Current item; before the first layout it holds the item to start on.
	 */
	private int index 						= 0;
	private ArrayList<View>	views;
	private Iterator<View> iterator;
	/**
	 * Maps slot position to the item index bound to that view, so unchanged slots are not rebound.
	 */
	private SparseIntArray	array_index;

	/**
	 * Pixels added per auto-scroll run, capped at one pitch in onAutoScroll.
	 */
	private float scrollSpeed;
	private boolean scrollImmediateFirstStart;
	
	
	private AutoScrollRunnable autoScrollRunnable;
	private long scrollTimeToStart					= 0;
	/**
	 * Passed to postDelayed, so it is a delay in milliseconds; when positive, auto scroll stops
	 * after each item and resumes after this delay.
	 */
	private long snapInterval						= -1;
	
	/**
	 * Posting this repeats onLayout, which drives scrolling, flings and bouncing frame by frame.
	 */
	private Runnable layoutRunnable;
	/**
	 * Cleared by a tap on an item, which stops the runnable from reposting itself until a scroll
	 * or fling sets it again.
	 */
	private boolean allowAutoScroll 				= true;
	private boolean center_on_click 				= true;
	private LinearLayout container;
	private LinearLayout.LayoutParams containerParams;
	
	private LinearLayout.LayoutParams childParams;
	
	public void setBounceEnabled(boolean bounce){
		this.bounce = bounce;
	}
	
	public void setLimit(boolean limit){
		this.limit = limit;
	}

	/**
	 * Replaces the runnable; call before the first layout, because onLayout reads the start flags
	 * only when it creates the views.
	 */
	public void setAutoScroll(float pixelsPerFrame, long scrollWaitTimer, boolean scrollImmediateFirstStart){
		this.autoScrollRunnable   			= new AutoScrollRunnable();
		this.scrollSpeed 					= pixelsPerFrame;
		this.scrollTimeToStart 				= scrollWaitTimer;
		this.scrollImmediateFirstStart 		= scrollImmediateFirstStart;
	}

	/**
	 * With snapInterval set, the loop stops after advancing one item, and onLayout restarts it
	 * snapInterval ms after the scroller is idle.
	 */
	public void setAutoScroll(float pixelsPerFrame, long scrollWaitTimer, boolean scrollImmediateFirstStart, long scrollSecondsDuration){
		this.autoScrollRunnable   			= new AutoScrollRunnable();
		this.scrollSpeed 					= pixelsPerFrame;
		this.scrollTimeToStart 				= scrollWaitTimer;
		this.scrollImmediateFirstStart 		= scrollImmediateFirstStart;
		this.snapInterval 					= scrollSecondsDuration;
	}
	
	/**
	 * Pausing goes through setPaused, which also removes any pending run; unpausing reposts after
	 * the last recorded delay.
	 */
	public void pauseAutoScroll(){
		if(this.autoScrollRunnable!=null){
			if(!this.autoScrollRunnable.isPaused()){
				this.autoScrollRunnable.setPaused(true);
			}
		}
	}
	
	public void unpauseAutoScroll(){
		if(this.autoScrollRunnable!=null){
			if(this.autoScrollRunnable.isPaused()){
				this.autoScrollRunnable.setPaused(false);
			}
		}
	}

	/**
	 * After layout, starts a fling and then overrides its end with the snapped target, e.g. pitch
	 * 200 and index 3 give a final position of 600; requestLayout begins the frame loop. Before
	 * layout the index is only stored and used as the starting item.
	 */
	public void setCurrentItemIndex(int index){
		if(dimensions!=null){
			float offset = horizontal ? itemOffset.x : itemOffset.y;
			
	        scroller.fling(horizontal ? (int)currentOffset : 0, !horizontal ?  (int)currentOffset : 0, 
	        		horizontal ? (int)-offset : 0, !horizontal ? (int)-offset : 0, 
	        		-Math.round((horizontal ? itemOffset.x : itemOffset.y) * total), 
	        		Math.round((horizontal ? itemOffset.x : itemOffset.y) * total), 
	        		-Math.round((horizontal ? itemOffset.x : itemOffset.y) * total), 
	        		Math.round((horizontal ? itemOffset.x : itemOffset.y) * total));

	        int endPosition = getSnappedOffset(Math.round(index * offset));
	        
	        if(horizontal){
	        	scroller.setFinalX(endPosition);
	        } else {
	        	scroller.setFinalY(endPosition);
	        }
	        
			
	        this.requestLayout();
		} else {
			this.index = index;
		}
	}
	
	public void setCacheAll(boolean cacheAll){
		this.cacheAll = cacheAll;
	}

	public void setCacheNone(boolean cacheNone){
		this.cacheNone = cacheNone;
	}
	
	public void setItemMargins(int left, int top, int right, int bottom){
		this.itemMargin = new int[]{left, top, right, bottom};
	}
	
	public void setListener(ExtendedListViewListener listener){
		this.listener = listener;
	}
	
	public void setNumberOfItems(int number_of_items){
		this.total = number_of_items;
	}
	
	public void setItemDimensions(int width, int height){
		this.itemSize = new Point(width, height);
	}
	
	public void setVertical(){
		this.horizontal = false;
	}
	
	public void setPaging(boolean paging){
		this.paging = paging;
	}
	
	public void setInfinite(boolean infinite){
		this.infinite = infinite;
	}
	public void setCentered(boolean isCentered){
		this.center = isCentered;
	}
	public void setCenterOnClickedView(boolean center_on_click){
		this.center_on_click = center_on_click;
	}
	public int getDirection(){
		return direction;
	}
	
	/**
	 * Call after all setters; onLayout does nothing until itemOffset exists. Example: width 160
	 * with margins 20 each side gives a horizontal pitch of 200.
	 */
	public void build(){
		containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		container.setLayoutParams(containerParams);
		
		
	    container.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
	    
		// Children are shifted by padding rather than moved, so they must still draw inside the
		// padding area.
		setClipToPadding(false);
		layoutRunnable = new Runnable(){
			@Override
			public void run(){
				requestLayout();
			}
		};
		
		int width  = itemSize.x;
		int height = itemSize.y;
		
		
		
		// One LayoutParams instance is shared by every child and reapplied to them during
		// gestures.
		childParams = new LayoutParams(width, height);
		
		childParams.setMargins(
				itemMargin[0],
				itemMargin[1],
				itemMargin[2],
				itemMargin[3]
				);
		
		
		itemOffset = new Point(
			itemSize.x + itemMargin[0] + itemMargin[2],
			itemSize.y + itemMargin[1] + itemMargin[3]
		);
		
		currentOffset = (horizontal ? itemOffset.x : itemOffset.y) * ((float)index);
		
		// Emptying the container and nulling dimensions makes the next layout pass create and bind
		// a fresh set of views.
		container.removeAllViewsInLayout();
		
		dimensions = null;
		requestLayout();
	}
	
	
	
	/**
	 * Turns currentOffset into the leading padding that positions the strip, after wrapping or
	 * clamping it, updating the index and adding bounce and centering corrections.
	 */
	private void applyOffset(){
		float dimension = horizontal ? itemOffset.x : itemOffset.y;
		float constrain = constrainOffset(currentOffset);
		
	    // A finite list with bounce keeps its out-of-range position here, so the bounce block
	    // below can pull it back gradually.
	    if(!bounce || infinite){
	    	currentOffset = constrain;
	    }
	    
	    calculateIndex();
	    
	    // Finds the largest child along the axis and its slot, for the centering correction.
	    float maxWidth 	= 0;
	    int maxIndex	= 0;
	    iterator 		= views.iterator();
	    while(iterator.hasNext()){
	    	View v = iterator.next();
	    	if((horizontal ? v.getWidth() : v.getHeight()) > maxWidth){
	    		maxWidth = horizontal ? v.getWidth() : v.getHeight();
	    		maxIndex = views.indexOf(v);
	    	}
	    }

	    float marg = horizontal ? itemMargin[0] + itemMargin[2] : itemMargin[1] + itemMargin[3];
	    
	    int centerFix = 0;
	    // The widest child may not match the item slot. When centered, shift by half the
	    // difference: width 160 with margins 40 in a 180 pitch gives 10.
	    if(maxWidth != 0 && (maxWidth + marg != dimension)){
	    	if(center){
	    		centerFix = Math.round(.5f * (maxWidth + marg - dimension));
	    	} else {
	    		// When not centered, the correction applies only when the widest view's slot plus
	    		// the index equals total.
	    		if(index + maxIndex == total){
	    			centerFix = Math.round(.5f * (maxWidth + marg));
	    		}
	    	}
	    }
	    
	    // Each pass pulls the offset a quarter of the overshoot back toward the clamped value;
	    // e.g. clamp 0 and offset -40 move to -30, and an overshoot under half a pixel snaps to
	    // the clamp. The overshoot also shifts the padding.
	    if(bounce && !infinite){	    	
	    	
	        float overScroll = (constrain - currentOffset) / 4;
	        if(Math.abs(overScroll) < .5){
	            overScroll = 0f;
	            currentOffset = constrain;
	        }
	        centerFix -= (constrain - currentOffset);
	        
	        currentOffset += overScroll;
	        
	        // Ends a running fling once it is both overshooting and nearly spent (under 0.1 px per
	        // ms), or once the overshoot reaches a quarter item.
	        if(!scroller.isFinished()){
	            float timePassed 		= (float)scroller.timePassed();
	            float scrollDuration 	= scroller.getDuration();
	            float scrollRemaining 	= scrollDuration - timePassed;
	            float scrollDistance 	= (horizontal ? ((float)scroller.getFinalX() - (float)scroller.getStartX()) : ((float)scroller.getFinalY() - (float)scroller.getStartY()));
	            float currentScroll 	= horizontal ? scroller.getCurrX() : scroller.getCurrY();
	            float scrollLeft		= scrollDistance - (currentScroll - (horizontal ? scroller.getStartX() : scroller.getStartY()));
	            float remainingSpeed	= Math.abs(scrollLeft/scrollRemaining);
	            
	            if((remainingSpeed < .1f && overScroll != 0) || (Math.abs(constrain - currentOffset) >= .25f * dimension)){
	                scroller.forceFinished(true);
	            }
	        }
	        
	    }
	    
	    // Centered horizontal example: width 1080, pitch 200, clamped offset 450, numViewsLeft 3
	    // gives -50 - 600 + 440 = -210.
	    int offset 	= -Math.round(constrain%dimension) - Math.round(numViewsLeft*dimension) + (center ? Math.round( (horizontal ? dimensions.x : dimensions.y) * .5f - .5f * dimension) : 0);

	    offset -= centerFix; 
	    
	    if(horizontal){
	    	setPadding(offset, 0, 0, 0);
	    } else {
	    	setPadding(0, offset, 0, 0);
	    }
	    
	    // Identical padding ends this source of layout passes; a running scroller keeps its own
	    // loop going in onLayout.
	    if(offset != retained_offset){
	    	isFinishedScrolling = false;
	    	retained_offset = offset;
	    	post(layoutRunnable);
	    }
	}
		
	/**
	 * Infinite lists wrap into the range 0 up to pitch times total: with pitch 200 and 5 items,
	 * -150 becomes 850 and 1200 becomes 200. Finite lists clamp instead, and this branch reads
	 * dimensions, so it needs a finished first layout.
	 */
	private  float constrainOffset(float offset){
	    float dimension = horizontal ? itemOffset.x : itemOffset.y;
	    float max 		= dimension * total;
	    float min 		= 0;
	    if(infinite){
	        while(offset >= max){
	            offset -= max;
	        }
	        while(offset < min){
	            offset += max;
	        }
	    } else {
	        if(!center){
	            max -= (horizontal ? dimensions.x : dimensions.y) - (horizontal ? itemMargin[2] : itemMargin[3]) - extra_dimension;
	        } else {
	        	max -= dimension - extra_dimension;
	        }
	        offset = Math.max(Math.min(offset, max),min);
	    }
	    return offset;
	}
		
	/**
	 * Derives the item from the position: pitch 200, 5 items and offset 450 give round(350 / 200)
	 * = round(1.75) = 2; offset 0 gives round(-0.5) = 0.
	 */
	private void calculateIndex(){
	    int prevIDX = index;
	    float dimension = horizontal ? itemOffset.x : itemOffset.y;

		float offset = constrainOffset(currentOffset);
	    index = Math.round((offset - .5f * dimension) / dimension % total);
	    
	    if(prevIDX != index){
	        // Forward means the index rose by exactly one, or wrapped from the end to the start
	        // (e.g. 4 to 0 with 5 items); any other change is treated as backward.
	        if((index > prevIDX && Math.abs(index - prevIDX) == 1) || (Math.abs(index - prevIDX) >= total-1 && prevIDX > index) ){
	            direction = 1;
	            View v = views.remove( (0));
	            container.removeView(v);
	            
	            views.add(v);
	            container.addView(v);
	     		
	            // Shifts slot keys down so each key follows its view; the last key keeps a stale
	            // value, so the loop below rebinds the moved view unless it already matches.
	            int num = array_index.size()-1;
	            for(int i = 0; i < num; ++i){
					array_index.put(i, array_index.valueAt(i+1));
				}
	            
	        } else {        	
	            direction = -1;
	            View v = views.remove(numViews-1);
	            container.removeView(v);
	            
	            views.add(0,v);
	            container.addView(v,0);   
	            
	            // Mirror of the forward case: keys shift up and the first key keeps a stale value
	            // for the view moved to the front.
	            int num = array_index.size();
	            for(int i = num-1; i > 0; --i){
	            	array_index.put(i, array_index.valueAt(i-1));
	            }   
	        }
	        
	        // Walks the slots from the first visible item, wrapping item numbers, and rebinds only
	        // changed slots; a jump of several items still moves one view, and this loop updates
	        // every slot whose item changed.
	        int key = 0;
	        iterator = views.iterator();
	        int cur = (index - numViewsLeft);
	        cur = normalizeIndex(cur);	
	        
	        while(iterator.hasNext()){
	        	View v = iterator.next();
	        	
				if(array_index.get(key) != cur || cacheNone){
					
					requestView(cur, v);
					array_index.put(key, cur);
					
				} 

				// In a finite list, slots before item 0 or past the last item are hidden rather
				// than rebound to wrapped items.
				if(!infinite){
		        	if(index - numViewsLeft + key >= 0 && index - numViewsLeft + key < total){
		        		v.setVisibility(View.VISIBLE);
		        	} else {
		        		v.setVisibility(View.INVISIBLE);
		        	}
				}
				
				cur = normalizeIndex(cur+1);	
				key++;
	        }
	
	        // The listener hears only real index changes here; the first index is reported from
	        // onLayout.
	        listener.currentIndex(index);
	    } else {
	        direction = 0;
	    }
	}
	/**
	 * Maps an item to its slot, e.g. current index 5 and numViewsLeft 3 put item 6 in slot 4.
	 */
	public View getView(int index){
		int cur = (index - this.index + numViewsLeft);
        cur = normalizeIndex(cur);	
		return views.get(cur);
	}	
	public View getCurrentView(){
		return views.get(numViewsLeft);
	}
	/**
	 * The listener receives null when a view is first created and an existing view when reused;
	 * calculateIndex ignores the return value, so a reused view must be filled in place.
	 */
	public View requestView(int at_index, View view){
		return listener.requestView(at_index, view);
	}
	
    /**
     * Called on each runnable run. With snapInterval set, reaching the target (within 1 px, or
     * about total-1 items apart when wrapped) moves the target one pitch further and stops the
     * runnable until onLayout restarts it.
     */
    protected synchronized void onAutoScroll(){
    	
		float offset = horizontal ? itemOffset.x : itemOffset.y;
		currentOffset += Math.min(scrollSpeed, offset); 
		
		if(snapInterval > 0 && (Math.abs(constrainOffset(currentOffset) - constrainOffset(targetOffset)) <= 1f 
				|| (Math.abs(constrainOffset(currentOffset) - constrainOffset(targetOffset)) >= (total-1) * offset -1f))){
			targetOffset =	constrainOffset(currentOffset+(offset));	
			autoScrollRunnable.stop();
		}
		
		applyOffset();
    }
	
	/**
	 * The frame loop: does nothing before build(), creates the views on the first pass with a
	 * nonzero width, then copies the scroller position and reapplies the offset on every pass.
	 */
	@Override
	protected synchronized void onLayout(boolean changed, int l, int t, int r, int b){
		
		if(itemOffset!=null){
			if(changed){
				post(layoutRunnable);
			}
		    super.onLayout(changed, l, t, r, b);
		    if(dimensions == null){
		    	if(getWidth() != 0){
			        dimensions 			= new Point(getWidth(), getHeight());
			        float offset 		= horizontal ? itemOffset.x : itemOffset.y;
			        float firstIndex 	= (float) index;
			        currentOffset 		= offset * firstIndex;
			        
		        	targetOffset =	getSnappedOffset(Math.round(currentOffset + offset));
			        
			        float uoffset 		= horizontal ? itemOffset.x : itemOffset.y;
			        float ubound 		= horizontal ? dimensions.x : dimensions.y;
			        float remaining 	= ubound;	   
		        
			        if(!cacheAll){
			    	

			        	this.numViews = 0;
				        // Counts pitches needed to cover the viewport plus one; width 1080 and
				        // pitch 200 give 6 + 1 = 7, raised to 8 so the count is even, and 2 more
				        // are added first when not centered.
				        while(remaining > 0){
				            remaining -= uoffset;
				            numViews++;
				        }
						    numViews++;
						    
				        if(!center){
				            this.numViews += 2;
				        }
				        
				        if(numViews % 2 != 0){
					        this.numViews ++;
				        }
			        } else {
			        	this.numViews = total;
			        }
			        this.views = new ArrayList<View>(numViews);	       
			        this.array_index = new SparseIntArray();
				    // Centered example: 8 views give round(4) - 1 = 3 views before the current
				    // item.
				    numViewsLeft = center ? Math.round(.5f * (float) numViews) - 1 : 0;
				    int child_index = (index - numViewsLeft);
				    int limit = child_index + numViews;
				    int key = 0;
				    
				    for(int i = child_index; i < limit; ++i){	 
				    	
				    	int idx = normalizeIndex(i);
				    	
						array_index.put(key, idx);
				    	View view = requestView(idx, null);
						view.setClickable(false);
						view.setLayoutParams(childParams);
				    	views.add(view);

				    	container.addView(view);
				        
				        if(!infinite){
				        	if(index - numViewsLeft + key >= 0 && index - numViewsLeft + key < total){
				        		view.setVisibility(View.VISIBLE);
				        	} else {
				        		view.setVisibility(View.INVISIBLE);
				        	}
				        }
				        
						key++;
						
						view.postInvalidate();
				    }
			        
			        listener.currentIndex(index);
			        
					// Auto scroll starts now, or after scrollTimeToStart ms, only when
					// setAutoScroll ran before this first layout.
					if(scrollImmediateFirstStart){
						post(autoScrollRunnable);
					} else if(scrollTimeToStart>0){
						autoScrollRunnable.stop();
						autoScrollRunnable.delay(scrollTimeToStart);
					}
		        }
		        
		    }
		    
		    

		    
		    // While a fling or snap animation runs, the scroller position replaces currentOffset
		    // each pass.
		    if(scroller.computeScrollOffset()){
		        if(horizontal){
		        	currentOffset = (float) scroller.getCurrX();
				} else {
					currentOffset = (float) scroller.getCurrY();
				}
		    }
		    
		    
		    if(!scroller.isFinished()){
		        post(layoutRunnable);
		        if(autoScrollRunnable!=null){
					// Repeated every frame while the scroller moves, so the auto-scroll wait
					// effectively counts from the end of the fling.
					if(scrollTimeToStart>0 && !autoScrollRunnable.isStopped()){
			        	float offset = horizontal ? itemOffset.x : itemOffset.y;
			        	targetOffset =	getSnappedOffset(Math.round(currentOffset + offset));
			        	autoScrollRunnable.stop();
						autoScrollRunnable.delay(scrollTimeToStart);
					}
	        	}
		    } else if(autoScrollRunnable!=null){
				// An idle scroller with a stopped runnable schedules the next step after
				// snapInterval; delay clears the stopped flag, so this happens once per stop.
				if(autoScrollRunnable.isStopped()){
					autoScrollRunnable.delay(snapInterval);
				}
		    }
		    
		    
		    
		    applyOffset();
		    
		}

	}
	/**
	 * Wraps an item number into the range 0 to total-1 by repeated steps: with 5 items, -2 becomes
	 * 3 and 7 becomes 2.
	 */
	public int normalizeIndex(int idx){
		while(idx >= total){
			idx -= total;
		}
		while(idx < 0){
			idx += total;
		}
		return idx;
	}
	
	/**
	 * A touch during a fling stops it where it is; returning true lets the detector see the rest
	 * of the gesture.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		isDown = true;
		was_clicked = false;
		if(!scroller.isFinished()){
		    
		    float offset = horizontal ? itemOffset.x : itemOffset.y;
		    targetOffset =	getSnappedOffset(Math.round(currentOffset + offset));
			scroller.abortAnimation();
	        scroller.forceFinished(true);
		    
		} else {
			isScrolled = false;
		}
		return true;
	}
	
	/**
	 * Feeds every accepted event to this view's own handling and takes the stream from children
	 * only once a scroll has been accepted; an UP with no DOWN seen here, or a touch outside
	 * scrollbounds, is left to children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if((!isDown && ev.getAction() == MotionEvent.ACTION_UP) || (scrollbounds != null && !isPointInsideBounds(ev.getRawX(),ev.getRawY(),scrollbounds))){
			return false;
		} else {
			onTouchEvent(ev);
			return isScrolled;
		}
	}
	
	/**
	 * Events the detector handles return true; any other event stops auto scroll and restarts its
	 * wait, and an unhandled UP with paging snaps to the nearest item, e.g. 290 becomes 200 with
	 * pitch 200.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e){
		
		if(cleared){
			return false;
		}
		
		float offset = horizontal ? itemOffset.x : itemOffset.y;
		
		if(gesture_detector.onTouchEvent(e)){
			if(e.getAction()==MotionEvent.ACTION_UP){
				isDown = false;
			}
			return true;
		} else {
			if(autoScrollRunnable!=null){
				autoScrollRunnable.stop();
				if(scrollTimeToStart>0){
					targetOffset =	getSnappedOffset(Math.round(currentOffset + offset));
					autoScrollRunnable.delay(scrollTimeToStart);
				}
			}
			if(e.getAction()==MotionEvent.ACTION_UP){
				if(paging){
					
					iterator = views.iterator();
					while(iterator.hasNext()){
						View v = iterator.next();					
						v.setLayoutParams(childParams);
					}
					
					
					int position = Math.round(currentOffset);
					currentOffset =  getSnappedOffset(position);
					applyOffset();
				}
				isDown = false;
				return isScrolled;
			} else {
				return false;
			}
		}
				
	}
	
	/**
	 * Rejects flings mostly across the axis: horizontal velocities 300 and 200 fail because 300 is
	 * below twice 200. Velocity is negated because the offset grows opposite to the finger's
	 * direction.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		float offset = horizontal ? itemOffset.x : itemOffset.y;
		isFinishedScrolling = false;
		int direction = (horizontal ? ((velocityX<0) ? 1 : -1) : ((velocityY<0) ? 1 : -1)); 
		if(horizontal){
			Log.i("velocityX","velocityX: "+velocityX);
			if(Math.abs(velocityX) < 2f*Math.abs(velocityY)){
				isScrolled = false;
				return false;
			}
		} else {
			if(Math.abs(velocityX) > 2f*Math.abs(velocityY)){
				isScrolled = false;
				return false;
			}
		}
		allowAutoScroll = true;
		isScrolled = true;

		iterator = views.iterator();
		while(iterator.hasNext()){
			View v = iterator.next();					
			v.setLayoutParams(childParams);
		}
		
        scroller.fling(horizontal ? (int)currentOffset : 0, !horizontal ?  (int)currentOffset : 0, 
        		horizontal ? (int)-velocityX : 0, !horizontal ? (int)-velocityY : 0, 
        		-Math.round((horizontal ? itemOffset.x : itemOffset.y) * total), 
        		Math.round((horizontal ? itemOffset.x : itemOffset.y) * total), 
        		-Math.round((horizontal ? itemOffset.x : itemOffset.y) * total), 
        		Math.round((horizontal ? itemOffset.x : itemOffset.y) * total));

        // Paging keeps the fling's momentum but ends it on a multiple of the pitch.
        if(paging){
	        int endPosition = getSnappedOffset(horizontal ? scroller.getFinalX() : scroller.getFinalY());
	        
	        if(horizontal){
	        	scroller.setFinalX(endPosition);
	        } else {
	        	scroller.setFinalY(endPosition);
	        }
        }
        
        // Limits a fling to one item: pitch 200, offset 400 and a forward fling give 550, which
        // snaps to 600.
        if(limit){
	        if(horizontal){
	        	int endPosition = direction == 1 ? getSnappedOffset(Math.round(currentOffset + .75f * offset * direction)) : getSnappedOffset(Math.round(currentOffset + .75f * offset * direction));
	        	scroller.setFinalX(endPosition);
	        } else {
	        	int endPosition = direction == 1 ? getSnappedOffset(Math.round(currentOffset + .75f * offset * direction)) : getSnappedOffset(Math.round(currentOffset + .75f * offset * direction));
	        	scroller.setFinalY(endPosition);
	        }
	        // Shortens the limited fling by 10 ms; extendDuration counts from the time already passed.
	        scroller.extendDuration(scroller.getDuration() - scroller.timePassed() - 10);
        }
        
        isDown = false;
		return true;
	}

	/**
	 * Rounds to the nearest multiple of the pitch using float division: 330 with pitch 200 gives
	 * round(1.65) = 2, so 400.
	 */
	private int getSnappedOffset(int position) {
		float offset = horizontal ? itemOffset.x : itemOffset.y;		
        position =  Math.round(position / offset);
        position = Math.round(position * offset);
		return position;
	}

	/**
	 * The detector's distance is the previous minus the current finger position, so adding it
	 * moves the content with the finger; off-axis drags are rejected with the same two-to-one test
	 * as flings.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {	    

		isFinishedScrolling = false;
		if(horizontal){
			if(Math.abs(distanceX) < 2f*Math.abs(distanceY)){
				isScrolled = false;
				return false;
			}
		} else {
			if(Math.abs(distanceX) > 2f*Math.abs(distanceY)){
				isScrolled = false;
				return false;
			}
		}
		allowAutoScroll = true;
		isScrolled = true;
		
		iterator = views.iterator();
		while(iterator.hasNext()){
			View v = iterator.next();					
			v.setLayoutParams(childParams);
		}
		
		currentOffset += (horizontal ? distanceX : distanceY);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	/**
	 * A tap while not scrolling clicks the visible view under it in screen coordinates and blocks
	 * auto scroll; a tap during a scroll stops the scroller and snaps to the nearest item instead.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		float offset = horizontal ? itemOffset.x : itemOffset.y;
		isDown = false;
		if(!isScrolled){
			iterator = views.iterator();
			boolean has_touched = false;
			while(iterator.hasNext()){
				View v = iterator.next();					
				if(v.getVisibility() == View.VISIBLE){
					if(isPointInsideView(e.getRawX(),e.getRawY(),v)){
				
						if(autoScrollRunnable!=null){
							autoScrollRunnable.stop();
						}
						
						allowAutoScroll = false;
						has_touched = true;
							
						if(center_on_click){
					        was_clicked = true;
					        v.performClick();
					        
					        currentOffset = getSnappedOffset(Math.round(currentOffset));
		
							// Slot position minus numViewsLeft is the item distance from the
							// center, e.g. slot 5 with numViewsLeft 3 gives 2 items, 400 px at
							// pitch 200.
							int array_begin = (index - numViewsLeft);
							
							int offsetIndex = views.indexOf(v);
							int idx 		= array_begin + offsetIndex ;
							int position 	= Math.round((idx - (float)(index)) * offset);

					        scroller.fling(horizontal ? (int)currentOffset : 0, horizontal ? 0 : (int)currentOffset, 
					        		horizontal ? (int)-position : 0, !horizontal ? (int)-position : 0, 
					        		-Math.round((horizontal ? itemOffset.x : 0) * (total*2)), 
					        		Math.round((horizontal ? itemOffset.x : 0) * (total*2)), 
						        	-Math.round((horizontal ? 0 : itemOffset.y) * (total*2)), 
					        		Math.round((horizontal ? 0 : itemOffset.y) * (total*2)));
					   
					        int finalPos;
					        if(horizontal){
					        	if(infinite){
					        		finalPos = Math.round(currentOffset+position); 
					        	} else {
					        		// A finite list caps the target at total times the pitch; the
					        		// next layout pass clamps further.
					        		finalPos = Math.min(Math.round(currentOffset+position), Math.round(total * offset));
			        			}
					        	scroller.setFinalX(finalPos);
					        	targetOffset =	getSnappedOffset(Math.round(currentOffset));
					        } else {
						      	if(infinite){
					        		finalPos = Math.round(currentOffset+position); 
					        	} else {
					        		finalPos = Math.min(Math.round(currentOffset+position), Math.round(total * offset));
		        				}
					        	scroller.setFinalY(finalPos);
					        	targetOffset =	getSnappedOffset(Math.round(currentOffset));
					        }
					        // extendDuration counts from the time already passed, so the animation
					        // to the tapped item ends 500 ms from now.
					        scroller.extendDuration(500);
						} else {
							v.performClick();
						}
				        break;
					} else {
						v.setLayoutParams(childParams);
					}
				} else {
					v.setLayoutParams(childParams);
				}
			}
			if(!has_touched){
				allowAutoScroll = true;
			}
			
			return has_touched;
		} else {
			scroller.abortAnimation();
	        scroller.forceFinished(true);
				
			currentOffset = getSnappedOffset(Math.round(currentOffset));
			applyOffset();
			isScrolled = false;
		}
		return true;
	}

	/**
	 * Disables touch handling only; layout passes and auto scroll keep running.
	 */
	public void clear() {
		cleared = true;
	}

	/**
	 * Strict comparisons, so a point on any edge of the rectangle counts as outside.
	 */
	private boolean isPointInsideBounds(float x, float y, Rect scrollbounds) {

        return (x > scrollbounds.left && x < scrollbounds.right && y > scrollbounds.top && y < scrollbounds.bottom);
	}

	/**
	 * Compares raw screen coordinates with the view's on-screen position; points on an edge count
	 * as outside.
	 */
	private boolean isPointInsideView(float x, float y, View view){
	    int[] location 		= new int[2];
	    view.getLocationOnScreen(location);
	    int viewX 			= location[0];
	    int viewY 			= location[1];

	    // point is inside view bounds
	    if(( x > viewX && x < (viewX + view.getWidth())) &&
	       ( y > viewY && y < (viewY + view.getHeight()))){
	        return true;
	    } else {
	        return false;
	    }
	}

	/**
	 * Each run advances the strip one step and reposts itself 1 ms later while auto scroll is
	 * allowed and not stopped; stop removes pending posts, and delay records the wait that
	 * unpausing reuses.
	 */
	protected class AutoScrollRunnable implements Runnable{
	
		private boolean paused							= false;
		private boolean stopped;
		private long delayed							= 0;
		public AutoScrollRunnable(){
			
		}
	
	
		@Override
		public void run() {
			if(!paused){
				onAutoScroll();
		        if(allowAutoScroll && !stopped){
			        postDelayed(this, 1);
		        }
			}
		}
		
		/**
		 * Always stops first; unpausing reposts after the last recorded delay, while pausing
		 * leaves it stopped.
		 */
		public void setPaused(boolean paused){
			this.paused = paused;
			this.stop();
			if(!paused){
				this.delay(this.delayed);
			}
		}
	    public boolean isPaused(){
	    	return paused;
	    }
	    
	    public void stop(){
	    	stopped = true;
	    	removeCallbacks(this);
	    }
		
		/**
		 * While paused this only records the delay and leaves the runnable stopped; otherwise it
		 * clears the stopped flag and schedules a run.
		 */
		public void delay(long delayed) {
			this.delayed = delayed;
			if(!paused){
				stopped = false;
				postDelayed(this, this.delayed);
			}
		}
		
		public boolean isStopped(){
			return stopped;
		}
		
		
	
	}

	
	public void setExtraDimension(int extra_dimension){
		this.extra_dimension = extra_dimension;
	}

	

	
}
