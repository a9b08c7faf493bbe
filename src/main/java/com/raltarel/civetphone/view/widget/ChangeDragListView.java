/*
 * A ListView whose rows can be reordered by pressing a handle view, whose id is given by
 * setMoveID, and dragging it. A down touch within the handle's horizontal span on a row not
 * scrolled sideways sets the static dragState and floats a snapshot of the row as an ImageView in
 * the WindowManager. onTouchEvent then calls DragAdapter.startDrag, moves the image and calls
 * dragTo as rows are crossed, and auto-scrolls near the top and bottom thirds. On up it removes
 * the image and calls moveItem. The adapter must be a DragAdapter, and setMoveID must run before
 * any touch.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.list.DragAdapter;
import logging.Logger;
import com.raltarel.civetphone.util.AvatarLoader;

@SuppressLint("NewApi")
public class ChangeDragListView extends ListView {

	// 1 while an item is being dragged, 0 otherwise
	public static int dragState = 0;
	/**
	 * Static like dragState, so shared by all instances. A drag start scrolls this row back and
	 * clears it; an up or cancel with no overlay resets its background.
	 */
	public static View currentItemView;
	private ImageView dragView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams dragParams;
	private int dragPosition;
	/**
	 * touchOffsetY is the finger's y inside the touched row; rawOffsetY is the list's screen y
	 * offset. Both position the floating image.
	 */
	private int touchOffsetY;
	private int rawOffsetY;
	/**
	 * Top and bottom thirds of the list's height; a finger inside them triggers auto-scroll.
	 */
	private int topScrollZone;
	private int bottomScrollZone;
	private int scrollSpeed;
	private int oldPosition;
	private int downPosition;
	private int moveViewId;

	public void setMoveID(int moveViewId) {
		this.moveViewId = moveViewId;
	}

	public ChangeDragListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		Logger.log(Log.DEBUG, "System.out", new Object[]{"zeno  listview onInterceptTouchEvent "});
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Adapter position under the finger, or INVALID_POSITION for a gap or outside all
			// rows.
			dragPosition = pointToPosition(x, y);
			downPosition = dragPosition;
			oldPosition = dragPosition;
			if(dragPosition == AdapterView.INVALID_POSITION) {
				return super.onInterceptTouchEvent(event);
			}
			// Child index is the adapter position minus the first visible position.
			ViewGroup tGroup = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
			// A nonzero sideways scroll, such as a swiped-open row, rules out a drag.
			int scroll = tGroup.getScrollX();
			ImageView view_tuodong = (ImageView) tGroup.findViewById(moveViewId);
			Logger.log(Log.DEBUG, new Object[]{"zeno   x   " + x + "  y   " + y});
			Logger.log(Log.DEBUG, new Object[]{"zeno   view_tuo.getX  " + view_tuodong.getX() + "  view_tuodong.getWidth    " + view_tuodong.getWidth()});
			Logger.log(Log.DEBUG, new Object[]{"zeno   view_tuo.getY  " + view_tuodong.getY() + "  view_tuodong.getHeight    " + view_tuodong.getHeight()});
			int view_x = (int)view_tuodong.getX();
			int view_y = (int)view_tuodong.getY();
			Logger.log(Log.DEBUG, new Object[]{"zeno  mCurrentItemView  " + currentItemView});
			Logger.log(Log.DEBUG, new Object[]{"zeno   scroll " + "判断是否滚动    " + scroll});
			// The handle's x range widened by 10 px each side; e.g. handle x 600, width 80 accepts
			// 591..689.
			if (scroll == 0 && (view_x - 10) < x && x < (view_x + view_tuodong.getWidth() + 10)) {
				dragState = 1;
			}
		}
			// dragState may have been set just above or left over from an earlier gesture, as it
			// is static.
			if (dragState == 1) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					dragPosition = pointToPosition(x, y);
					downPosition = dragPosition;
					oldPosition = dragPosition;
					if(dragPosition == AdapterView.INVALID_POSITION) {
						return super.onInterceptTouchEvent(event);
					}
					ViewGroup tGroup = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
					
					// E.g. row top 100 and touch y 130 give touchOffsetY 30; raw y 530 gives
					// rawOffsetY 400.
					touchOffsetY = y - tGroup.getTop();
					rawOffsetY = (int) (event.getRawY() - y);
					if (tGroup != null) {
						if(x > tGroup.getLeft() - 20) {
							topScrollZone = getHeight() / 3;
							bottomScrollZone = getHeight() * 2 / 3;

							tGroup.setDrawingCacheEnabled(true);
							tGroup.buildDrawingCache();
							// The row's drawing cache is copied into a bitmap, which becomes the
							// floating image.
							Bitmap bitmap = Bitmap.createBitmap(tGroup.getDrawingCache());
							bitmap = AvatarLoader.transformBitmap(bitmap);
							tGroup.setDrawingCacheEnabled(false);
							
							dragParams = new WindowManager.LayoutParams();
							dragParams.gravity = Gravity.TOP;  
							dragParams.x = 0;
							// This places the image at the row's screen top; with the example
							// numbers, 130 - 30 + 400 = 500.
							dragParams.y = y - touchOffsetY + rawOffsetY;
							
							dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
							dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
							// Not touchable, so touches pass through the image to the list beneath
							// and keep driving onTouchEvent.
							dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE  
			                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE 
			                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
			                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;  
							
							dragParams.windowAnimations = 0;
							ImageView imageView = new ImageView(getContext());
							imageView.setImageBitmap(bitmap);
							windowManager = (WindowManager)getContext()  
									.getSystemService("window");
							windowManager.addView(imageView, dragParams);  
							dragView = imageView;  
						}
					}
					return super.onInterceptTouchEvent(event);
				} else {
					return super.onInterceptTouchEvent(event);
				}
			} else {
				return super.onInterceptTouchEvent(event);
			}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.log(Log.DEBUG, new Object[]{"zeno  locked " + dragState});
		boolean result = true;
		
		if(dragState == 1) {
			
			// With no overlay, for example after a down outside any row, this only resets state on
			// up or cancel.
			if (dragView == null || dragPosition == AdapterView.INVALID_POSITION) {
				if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_UP) {
					dragState = 0;
					if (currentItemView != null) {
						currentItemView.setBackgroundResource(R.color.trans);
					}
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					result = super.onTouchEvent(event);
				}
			} else {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (currentItemView != null) {
							currentItemView.scrollTo(0, 0);
							currentItemView = null;
						}
						((DragAdapter) this.getAdapter()).startDrag(dragPosition);
						break;
					case MotionEvent.ACTION_MOVE:
						int eventY = (int) event.getY();
						
						// The image stops following once the row's top would rise above the list's
						// top edge.
						if (dragView == null || eventY < touchOffsetY) {

						} else {
							dragParams.alpha = 0.7F;
							dragParams.y = eventY - touchOffsetY + rawOffsetY;

							windowManager.updateViewLayout(dragView, dragParams);
						}

						// x = 0 so only vertical position counts. Over a gap or outside the rows,
						// the drag is cancelled through cancelDrag.
						int tem = pointToPosition(0, eventY);
						if (tem != AdapterView.INVALID_POSITION) {
							dragPosition = tem;
							int tempPosition = pointToPosition(0, eventY);
							if (tempPosition != AdapterView.INVALID_POSITION) {
								dragPosition = tempPosition;
							}
							
							// Above the first child snaps to position 0, and below the last child
							// snaps to the last adapter position.
							if (eventY < getChildAt(0).getTop()) {
								dragPosition = 0;
							} else if (eventY > getChildAt(getChildCount() - 1).getBottom()) {
								dragPosition = getAdapter().getCount() - 1;
							}
							// dragTo fires only on a change of row; oldPosition tracks the last
							// target.
							if (dragPosition < getAdapter().getCount() && dragPosition != oldPosition) {
								((DragAdapter) getAdapter()).dragTo(dragPosition);
								oldPosition = dragPosition;
							}
							// E.g. height 900: y 100 gives speed (300 - 100) / 10 + 1 = 21, and y
							// 800 gives -(800 - 600 + 1) / 10 = -20.
							if (eventY < topScrollZone) {
								scrollSpeed = (topScrollZone - eventY) / 10 + 1;
							} else if (eventY > bottomScrollZone) {
								scrollSpeed = -(eventY - bottomScrollZone + 1) / 10;
							} else {
								scrollSpeed = 0;
							}
							View selectedView = getChildAt(dragPosition - getFirstVisiblePosition());
							// Keeping the target row at its top plus the speed shifts content down
							// for positive speed and up for negative speed.
							setSelectionFromTop(dragPosition, selectedView.getTop() + scrollSpeed);
						} else {
							((DragAdapter) getAdapter()).cancelDrag();
						}
						break;
					case MotionEvent.ACTION_UP:
						int ackUpY = (int) event.getY();
						if (dragView != null) {
							windowManager.removeView(dragView);
							dragView = null;
						}
						dragState = 0;
						Logger.log(Log.DEBUG, new Object[]{"zeno  updateUP " + "  ACTION_UP"});
						// Final target is the row under the lift point, clamped to the ends as in
						// the move case.
						int temChangId = pointToPosition(0, ackUpY);
						if (temChangId != AdapterView.INVALID_POSITION) {
							dragPosition = temChangId;
						}
						// With no children the target falls back to 0 before getChildAt is used.
						if(getChildCount() == 0) {
							dragPosition = 0;
						} else if (ackUpY < getChildAt(0).getTop()) {
							dragPosition = 0;
						} else if (ackUpY > getChildAt(getChildCount() - 1).getBottom()) {
							dragPosition = getAdapter().getCount() - 1;
						}
						Logger.log(Log.DEBUG, new Object[]{"zeno  dragPosition  " + dragPosition + "  " + "temChangId"});
						((DragAdapter) getAdapter()).moveItem(oldPosition, dragPosition);
						oldPosition = dragPosition;
						dragState = 0;
						break;
					case MotionEvent.ACTION_CANCEL:
						if (dragView != null) {
							windowManager.removeView(dragView);
							dragView = null;
						}
						dragState = 0;
						break;
					default:
						break;
				}
				// During a drag ListView sees only the up event, so its own scrolling doesn't
				// compete with the auto-scroll.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					result = super.onTouchEvent(event);
				}
			}
		} else {
			// Outside a drag every event goes to ListView unchanged.
			dragState = 0;
			result = super.onTouchEvent(event);
		}
		return result;
	}

}
