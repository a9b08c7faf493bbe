/*
 * ListView whose rows can be reordered by dragging a handle, or swiped left to reveal an action
 * area on their right. On each down, onInterceptTouchEvent picks the mode for the gesture and
 * stores it in the static dragState. onTouchEvent then does one of two things. It can move a
 * floating snapshot of the row in its own window while reporting start, move, drop and outside
 * events to a DragSortAdapter. Or it can scroll the touched row horizontally and snap it open or
 * shut on release. The touched row and rows swiped earlier are kept in currentItemView and
 * scrolledViews so they can be closed later; currentItemView is static and is therefore shared by
 * every instance.
 */
package com.raltarel.civetphone.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.drag.DragSortAdapter;
import logging.Logger;
import com.raltarel.civetphone.util.AvatarLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi") 
public class DragListView extends ListView{
	private int lastX;
	private int lastY;
	private int firstX;
	private int firstY;
	/**
	 * The row touched by the current or last swipe, or null when no row is being swiped; it is
	 * static, so all instances share it.
	 */
	public static View currentItemView;
	/**
	 * Rows that received a swipe down, each stored once; on a swipe release, all but the current
	 * one are scrolled shut.
	 */
	private List<View> scrolledViews = new ArrayList<View>();

	private WindowManager windowManager;
	/**
	 * Window position of the floating drag image, reused and updated on each move.
	 */
	private WindowManager.LayoutParams layoutParams;

	/**
	 * Adapter position under the finger during a reorder; lastDragPosition is the last position
	 * reported to the adapter.
	 */
	private int dragPosition;
	private int downPosition;
	/**
	 * Autoscroll thresholds, set to a third and two thirds of the list height when a drag starts.
	 */
	private int upperBound;
	private int lowerBound;
	private int scrollSpeed;
	private int lastDragPosition;
	/**
	 * offsetY is how far the touch lies below the row's top, and rawOffsetY is the list's offset
	 * from the screen top; together they turn a list y into the screen y of the row's top.
	 */
	private int offsetY;
	private int rawOffsetY;

	private ImageView dragImageView;

	/**
	 * The row's scroll at swipe start: 0 for a closed row, any other value for an open one.
	 * rightWidth is the width of the row's right action area.
	 */
	int initScrollX = 0;//初始 
	int rightWidth=0;
	/**
	 * Static touch mode shared by all instances: 0 for swiping or scrolling, 1 for reordering by
	 * the handle, 2 for a touch inside an open row's revealed actions. It is reset to 0 on every
	 * down, up or cancel.
	 */
	public static int dragState = 0;
    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	Logger.logWithTag(Log.DEBUG, "System.out", new Object[]{"qiang  listview onInterceptTouchEvent "});
    	if(ev.getAction() == MotionEvent.ACTION_DOWN){
    		dragState = 0;
    		// Each down starts in state 0, and a down that lands on no row is passed straight to
    		// ListView.
    		dragPosition = downPosition =  lastDragPosition = pointToPosition((int)ev.getX(), (int)ev.getY());
    		if (dragPosition == INVALID_POSITION){
    			return super.onInterceptTouchEvent(ev);
       	 		}

    		// The visible child is found by subtracting the first visible position; that row is
    		// expected to hold both the handle view and item_right.
    		ViewGroup dragItem = (ViewGroup)getChildAt(dragPosition - getFirstVisiblePosition());
    		int scroll = dragItem.getScrollX();
    		ImageView view_tuo=(ImageView)dragItem.findViewById(R.id.tuodong);
    		View scrollview=dragItem.findViewById(R.id.item_right);
    		int scrollWidth=scrollview.getMeasuredWidth();
    		Logger.log(Log.DEBUG, new Object[]{"qiang   x   "+(int)ev.getX()+ "  y   "+(int)ev.getY()});

    		Logger.log(Log.DEBUG, new Object[]{"qiang   view_tuo.getX  "+view_tuo.getX()+ "  view_tuodong.getWidth    "+view_tuo.getWidth()});
    		Logger.log(Log.DEBUG, new Object[]{"qiang   view_tuo.getY  "+view_tuo.getY()+ "  view_tuodong.getHeight    "+view_tuo.getHeight()});
    		int view_tuo_x=(int) view_tuo.getX();
    		int view_tuo_y=(int) view_tuo.getY();
    		Logger.log(Log.DEBUG, new Object[]{"qiang  scrollview   "+scrollWidth});
    		Logger.log(Log.DEBUG, new Object[]{"qiang  mCurrentItemView  "+currentItemView});
    		Logger.log(Log.DEBUG, new Object[]{"qiang   scroll 判断是否滚动    "+scroll});
    		// A closed row enters reorder mode when x falls strictly inside the handle's
    		// horizontal span. An open row enters state 2 when x lies within the rightmost
    		// scrollWidth pixels of the list, where the revealed actions sit.
    		if(scroll==0){
    			if (view_tuo_x<(int)ev.getX() && (int)ev.getX()<view_tuo_x+view_tuo.getWidth()){
    				dragState=1;
    			}	
    		}else{
    			if (getWidth()-scrollWidth<(int)ev.getX() && (int)ev.getX()<getWidth()){
    				dragState=2;
    			}
    		}
    	}

    	if(dragState == 1){
    		if(ev.getAction() == MotionEvent.ACTION_DOWN){
    			int x = (int)ev.getX();
    			int y = (int)ev.getY();
    			firstX = x;
    			firstY = y;
    			dragPosition = downPosition =  lastDragPosition = pointToPosition(x, y);
    			if (dragPosition == INVALID_POSITION){
    				return super.onInterceptTouchEvent(ev);
    			}

    			ViewGroup dragItem = (ViewGroup)getChildAt(dragPosition - getFirstVisiblePosition());
    			// offsetY keeps the grip point inside the row, and rawOffsetY converts list
    			// coordinates to screen coordinates for the overlay.
    			offsetY = y - dragItem.getTop();
    			rawOffsetY = (int)(ev.getRawY() - y);
    			View dragger = dragItem.findViewById(R.id.drag_item);
    			// A drag starts only if the row has a drag_item view and the touch lies right of
    			// that view's left edge minus a 20 px slack.
    			if (dragger != null && x > dragger.getLeft() - 20) {
    				upperBound = getHeight() / 3;
    				lowerBound = getHeight() * 2 / 3;

    				dragger.setDrawingCacheEnabled(true);
    				dragger.buildDrawingCache();
    				// Create a copy of the drawing cache so that it does not get recycled
    				// by the framework when the list tries to clean up memory
    				Bitmap bitmap = AvatarLoader.processBitmap(Bitmap.createBitmap(
    						dragger.getDrawingCache()));
    				dragger.setDrawingCacheEnabled(false);

                    layoutParams = new WindowManager.LayoutParams();
                    layoutParams.gravity = Gravity.TOP;
                    layoutParams.x = 0;
                    // The overlay starts exactly over the row: a row top of 120 in the list, with
                    // the list at screen y 300, gives window y 420.
                    layoutParams.y = y - offsetY + rawOffsetY;

                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    // The window is neither focusable nor touchable, so the moving image never
                    // takes touches away from the list, and the list keeps receiving the drag.
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

    				layoutParams.windowAnimations = 0;  // 窗口所使用的动画设置

    				ImageView imageView = new ImageView(getContext());
    				imageView.setImageBitmap(bitmap);
    				windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
    				windowManager.addView(imageView, layoutParams);
    				dragImageView = imageView;
    			}
    		}
    	}else{
    		// State 2 defers wholly to ListView's own interception.
    		if(dragState == 2){
    			return super.onInterceptTouchEvent(ev);
    		}else {
				int x = (int)ev.getX();
				int y = (int)ev.getY();
				switch(ev.getAction()){
				case MotionEvent.ACTION_DOWN:
					firstX = x;
					firstY = y;
					lastX = x;
					lastY = y;
					// The touched row becomes the swipe candidate and is stored once in
					// scrolledViews so it can be closed later.
					int position = pointToPosition(firstX, firstY);
					if (position >= 0) {
	                    currentItemView = getChildAt(position - getFirstVisiblePosition());

	                    if(!scrolledViews.contains(currentItemView)){
	                    	scrolledViews.add(currentItemView);
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					int movedX =  x - lastX;
					int movedY =  y - lastY;
					// lastX and lastY hold the down point or the last move seen in onTouchEvent. The gesture is
					// taken over only after it has moved at least 5 px on both axes.
					if (Math.abs(movedX) >= 5 && Math.abs(movedY) >= 5) {
                        return true;
					}
    			}
    		}
    	}
    	return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	Logger.log(Log.DEBUG, new Object[]{"qiang  locked "+dragState});
    	if(dragState == 1){
    		// The reorder branch needs the overlay created at down; without it, the event falls
    		// through to the shared handling at the end.
    		if (dragImageView != null && dragPosition !=  -1) {
    			int action = ev.getAction();

    			switch (action) {
    			case MotionEvent.ACTION_DOWN:
    				// A drag start first shuts any row left swiped open, then tells the adapter
    				// which position is lifted; the adapter must be a DragSortAdapter.
    				if(currentItemView != null){
    					currentItemView.scrollTo(0, 0);
    					currentItemView = null;
						}
    				((DragSortAdapter)getAdapter()).onDragStart(dragPosition);
    				break;
    			case MotionEvent.ACTION_UP:
                    int upY = (int)ev.getY();
    				if (dragImageView != null) {
    					windowManager.removeView(dragImageView);
    					dragImageView = null;
    				}

    				dragState = 0;
					Logger.log(Log.DEBUG, new Object[]{"qiang  updateUP   ACTION_UP"});
    				// The drop position uses x 0, so only the height matters. It clamps to 0 above
    				// the first visible row or when there are no children, and to the last adapter
    				// index below the last visible row. onDrop then receives the last position
    				// sent to onDragMove and this final one.
    				int upPosition = pointToPosition(0, upY);
					if(upPosition != INVALID_POSITION)
						dragPosition = upPosition;
					if (getChildCount() == 0 ) 
						dragPosition = 0;
					else if (upY < getChildAt(0).getTop()) 
						dragPosition = 0;
					else if (upY  > getChildAt(getChildCount() - 1).getBottom()) 
						dragPosition = getAdapter().getCount() - 1;
    				Logger.log(Log.DEBUG, new Object[]{"qiang  dragPosition  "+dragPosition+"  temChangId"});
    				((DragSortAdapter)getAdapter()).onDrop(lastDragPosition, dragPosition);
    				lastDragPosition = dragPosition;

    				dragState = 0;
    				break;

    			// A cancel removes the overlay without calling onDrop.
    			case MotionEvent.ACTION_CANCEL:
    				if (dragImageView != null) {
    					windowManager.removeView(dragImageView);
    					dragImageView = null;
    				}
    				dragState = 0;
    				break;
    			case MotionEvent.ACTION_MOVE:
    				int moveY = (int)ev.getY();

    				int top = (moveY - offsetY);
    				// The image follows the finger at 70% opacity while the row's top would stay
    				// at or below the list top; otherwise it stays where it last was.
    				if (dragImageView != null && top >= 0) {
                        layoutParams.alpha = 0.7f;//透明度
                        layoutParams.y = moveY - offsetY + rawOffsetY;
                        windowManager.updateViewLayout(dragImageView, layoutParams);
                    }

                    int movePosition = pointToPosition(0, moveY);
                    if(movePosition != INVALID_POSITION){
                        dragPosition = movePosition;
                        dragPosition = pointToPosition(0, moveY);

                        /**getChildCount()为getLastVisiblePosition() - getFirstVisiblePosition() + 1*/
                        if (moveY < getChildAt(0).getTop()) {
                            dragPosition = 0;

                        } else if (moveY > getChildAt(getChildCount() - 1).getBottom()) {
                            dragPosition = getAdapter().getCount() - 1;
                        }

                        // The adapter hears about a move only when the target position changes, so
                        // hovering over one row reports it once.
                        if (dragPosition < getAdapter().getCount() && dragPosition != lastDragPosition) {
                            ((DragSortAdapter)getAdapter()).onDragMove(dragPosition);
                            lastDragPosition = dragPosition;
                        }

                        // Speed grows with depth into a band. For a list 900 high, the bands are
                        // above 300 and below 600: y 100 gives 200/10+1 = 21, y 800 gives -201/10
                        // = -20 after truncation, and anything in between gives 0.
                        if (moveY < upperBound) {
                            scrollSpeed = (upperBound - moveY) / 10 + 1;
    					} else if (moveY > lowerBound) {
    						scrollSpeed = -((moveY - lowerBound) + 1) / 10;
    					} else {
    						scrollSpeed = 0;
    					}
                        View v = getChildAt(dragPosition - getFirstVisiblePosition());
                        // Re-seating the target row shifted by the speed scrolls the list: a
                        // positive speed moves rows down to reveal earlier ones, and a negative
                        // speed reveals later ones.
                        setSelectionFromTop(dragPosition, v.getTop() + scrollSpeed);
    				}else{
                        ((DragSortAdapter)getAdapter()).onDragOutside();
                    }
				break;
    		}
    		// Downs and moves are consumed so ListView does not scroll by itself, while the
    		// release still reaches ListView.
    		return action == MotionEvent.ACTION_UP ? super.onTouchEvent(ev) : true;
    	}
    	}else{
    		// State 2 is cleared on its first event here, and the event goes to ListView.
    		if(dragState == 2){
    			dragState = 0;
    			return super.onTouchEvent(ev);
    		}else if (currentItemView == null) {
    			return super.onTouchEvent(ev);
    		}else {
    			switch (ev.getAction()) {
    			case MotionEvent.ACTION_DOWN:
    				if(currentItemView != null){
    					// The swipe start records the action area's width and whether the row was
    					// already open.
    					rightWidth = currentItemView.findViewById(R.id.item_right).getMeasuredWidth();
    					initScrollX = currentItemView.getScrollX();    					
    					Logger.log(Log.DEBUG, new Object[]{"qiang ------MeasuredWidth-"+rightWidth });
    					Logger.log(Log.DEBUG, new Object[]{"qiang ------Width-"+currentItemView.findViewById(R.id.item_right).getWidth()});
    				}
    				 break;
    			case MotionEvent.ACTION_UP:
    				Logger.log(Log.DEBUG, new Object[]{"qiang   mFirstX "+firstX+"   mFirstY  "+firstY+"   initScrollX   "+initScrollX});
    				int x = (int)ev.getX() - firstX;
    				int y = (int)ev.getY() - firstY;

    				// On release, every other remembered row is scrolled shut.
    				for (View view : scrolledViews) {
    					if(view != currentItemView)
    						view.scrollTo(0,0);
					}
    				// 如果纵向滑动距离大于横向滑动距离，之后事件转交给父控件处理 
    				if (Math.abs(x) < Math.abs(y) * 2||
    						Math.abs(x) < 50 && initScrollX == 0) { 
    					return super.onTouchEvent(ev);
    				}
    				// An open row stays open on a rightward drag under half the action width and
    				// closes, clearing currentItemView, on anything more: with width 200, +60
    				// stays open and +150 closes. A closed row opens only past half leftward: -120
    				// opens it, and -80 springs back.
    				if (initScrollX != 0) {
    					 if (x < rightWidth/2) { 
    		                    currentItemView.scrollTo(rightWidth, 0); 
    		                } 
    		                else 
    		                { 
    		                    currentItemView.scrollTo(0, 0); 
    		                    currentItemView =null;
    		                } 
					}else{
						// 如果拖动距离过小，则回弹
						if (x > -rightWidth/2)
						 {
 		                    currentItemView.scrollTo(0, 0); 
 		                } 
 		                else 
 		                { 
 		                    currentItemView.scrollTo(rightWidth, 0); 
 		                } 
					}
					invalidate(); 
	                dragState = 0; 
					break;
				case MotionEvent.ACTION_MOVE:
					Logger.log(Log.DEBUG, new Object[]{"qiang   ACTION_MOVE   locked ==0  "});
	                // The last point is shared with the 5 px movement test in
	                // onInterceptTouchEvent.
	                lastX = (int) ev.getX(); 
	                lastY = (int) ev.getY(); 
	                if (initScrollX != 0) { 
	                	Logger.log(Log.DEBUG, new Object[]{"qiang initScrollX != 0 movedX  "+lastX+"  mFirstX  "+firstX+"  scroll  "+rightWidth });
	                	// An open row follows a rightward drag shorter than rightWidth with
	                	// scrollX equal to rightWidth minus the distance, so 200 - 50 gives 150.
	                	int distanceX = lastX - firstX;
	                	int distanceY = lastY - firstY;
	                	if (Math.abs(distanceX) < Math.abs(distanceY)*2) 
		                { 
		                    return super.onTouchEvent(ev); 
		                } 
	                	if (distanceX>0 && Math.abs(distanceX) < rightWidth) {
	                		currentItemView.scrollTo(rightWidth-distanceX, 0); 
	                	}
	                	
					}else {
						Logger.log(Log.DEBUG, new Object[]{"qiang initScrollX != 0 movedX  "+lastX+"  mFirstX  "+firstX});

						// A closed row moves only after 50 px of mostly horizontal travel, then
						// opens by the leftward distance, so -80 gives scrollX 80; drags of
						// rightWidth or more leave it where it is.
						int distanceX = lastX - firstX;
		                int distanceY = lastY - firstY;
		                if (Math.abs(distanceX) < Math.abs(distanceY)*2  ||
		                		Math.abs(distanceX)<50) {
		                    return super.onTouchEvent(ev);
		                }
		                
		                if (distanceX<0 && Math.abs(distanceX) < rightWidth) {
		                	currentItemView.scrollTo(-distanceX, 0);
		                	
						}
		               }

	                break;
	                }
    		}
    	}
    	//always update
		if(ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP){
			// Any release or cancel that reaches this point ends the mode and sets the current
			// row's background to the R.color.trans resource.
			dragState = 0;
			if(currentItemView != null){
				currentItemView.setBackgroundResource(R.color.trans);
			}
		}
    	// Downs go to ListView so it can track the gesture, and later events are consumed here.
    	return ev.getAction() == MotionEvent.ACTION_DOWN ? super.onTouchEvent(ev) : true;
    }
}
