/*
 * Extends ListView with two row gestures: pressing a row's drag handle to reorder it, and swiping
 * a row left to reveal a right-hand menu. On each DOWN, onInterceptTouchEvent sets the static
 * touchMode to drag, scroll or none, and onTouchEvent then runs the matching branch. In drag mode
 * a snapshot of the row floats in a separate window, and the dragged item is moved inside the
 * adapter's items list as the finger moves. The static listType picks which adapter class and
 * which activity's isChanged flag the reorder touches. The dragged item itself is held in a static
 * field on that adapter.
 */
package com.raltarel.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.edit.OaMenuAdapter;
import com.raltarel.civetphone.app.adapter.edit.PhoneListAdapter;
import com.raltarel.civetphone.app.ui.EditOaMenuListActivity;
import com.raltarel.civetphone.app.ui.EditPhoneActivity;
import com.raltarel.civetphone.log.AppLog;
import com.raltarel.civetphone.model.bean.OaMenuItem;
import com.raltarel.civetphone.model.bean.PhoneItem;
import com.raltarel.civetphone.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DragListView extends ListView {

	/**
	 * Values for touchMode, stored as bytes but compared against the int field. none runs the
	 * swipe handling, drag runs the reorder, and scroll means a touch on an open menu's strip that
	 * is left to ListView.
	 */
	public static final byte none = 0;//不处理
	public static final byte drag = 1;//移动指令
	public static final byte scroll = 2;//滑动指令

	/**
	 * Floating drag preview: the window manager it was added to, its layout params (y follows the
	 * finger) and the view itself. dragImage is non-null only while a preview is on screen.
	 */
	private WindowManager windowManager;
	private WindowManager.LayoutParams dragParams;
	private ImageView dragImage;

	/**
	 * Adapter position the dragged row would drop at, recomputed on every MOVE and on UP.
	 */
	private int dragPosition;
	private int downPosition;
	/**
	 * Position the dragged item currently holds in the items list. A MOVE reorders only when
	 * dragPosition differs from it, and UP takes the item at this index.
	 */
	private int lastPosition;
	/**
	 * Distance from the touched row's top to the finger, so the preview keeps the same grip point
	 * while it moves.
	 */
	private int pressOffsetY;
	/**
	 * Screen y minus list y at DOWN; adding it turns a list-relative y into the preview window's
	 * y.
	 */
	private int pressRawOffsetY;
	/**
	 * Auto-scroll bands, set from the list height when a drag starts. A finger above the upper
	 * third scrolls toward earlier rows; one below the two-thirds mark scrolls toward later rows.
	 */
	private int upperThreshold;
	private int lowerThreshold;
	private int scrollSpeed;

	/**
	 * DOWN coordinates; every swipe distance dX and dY is measured from here.
	 */
	private int firstX;
	private int firstY;
	/**
	 * Latest MOVE position saved by onTouchEvent. The intercept check measures its 5 px step from
	 * here, starting at the DOWN point.
	 */
	private int movedX;
	private int movedY;
	/**
	 * Row being swiped. It is static, so every instance shares it. Set on DOWN in swipe mode, and
	 * cleared when the row snaps shut or a drag starts.
	 */
	public static View currentItemView;

	/**
	 * Public and static, so all instances share one gesture mode. Reset to none at each DOWN and
	 * at UP or CANCEL.
	 */
	public static int touchMode = none;
	/**
	 * 0 makes the drag code treat the adapter as PhoneListAdapter and 1 as OaMenuAdapter; any
	 * other value leaves the items untouched.
	 */
	public static int listType = 0;

	/**
	 * Every row touched in swipe mode, without duplicates, so that UP can scroll all but the
	 * current one back to closed.
	 */
	private List<View> openedViews = new ArrayList<View>();

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	/*
	 * 下面两种方法解决侧滑和移动冲突
	 * 
	 * onInterceptTouchEvent onTouchEvent
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		AppLog.log(3, "System.out", new Object[]{"qiang  listview onInterceptTouchEvent "});
		// The down event decides the mode. A row with scrollX 0 (menu closed) touched inside the
		// tuodong view's horizontal span starts a drag. A row with its menu open, touched within
		// item_right's width of the right edge, becomes scroll. Otherwise touchMode is none.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Each gesture starts unclassified, so the previous gesture's mode does not carry
			// over.
			touchMode = none;
			final  int x = (int) ev.getX();
			final int y = (int) ev.getY();
			dragPosition = pointToPosition(x, y);
			downPosition = dragPosition;
			lastPosition = dragPosition;
			// A touch on no row has no item to inspect, so ListView handles it unchanged.
			if (dragPosition == AdapterView.INVALID_POSITION) {
				return super.onInterceptTouchEvent(ev);
			}
			// Child indexes count only the attached rows, so the adapter position is shifted by
			// the first visible position.
			View itemView = getChildAt(dragPosition
					- getFirstVisiblePosition());


			int scrollX = itemView.getScrollX();
			ImageView view_tuo = (ImageView) itemView.findViewById(R.id.tuodong);
			View item_right = itemView.findViewById(R.id.item_right);

			// Width of the hidden right-hand menu. A row with nonzero scrollX is showing it, and
			// the same width bounds the strip that counts as a menu touch.
			int scrollview = item_right.getMeasuredWidth();
			AppLog.log(3, new Object[]{"qiang   x   "+ x+"  y   "+y});
			AppLog.log(3, new Object[]{"qiang   view_tuo.getX  "+ view_tuo.getX()+"  view_tuodong.getWidth    "+view_tuo.getWidth()});
			AppLog.log(3, new Object[]{"qiang   view_tuo.getY  "+ view_tuo.getY()+"  view_tuodong.getHeight    "+view_tuo.getHeight()});
			int tuodong1 = (int)view_tuo.getX();
			int tuodong3 = (int) view_tuo.getY();
			AppLog.log(3, new Object[]{"qiang  scrollview   " + scrollview });
			AppLog.log(3, new Object[]{"qiang  mCurrentItemView  " + currentItemView });

			AppLog.log(3, new Object[]{"qiang   scroll 判断是否滚动    " + scrollX });


			if(scrollX ==0){
				if((tuodong1 < x)&&(x < tuodong1 + view_tuo.getWidth())){
					touchMode =drag;
				}
			}else{
				if (((getWidth() -scrollview) < x) && (x < getWidth())) {
					touchMode =scroll;
				}
			}
		}

		// The drag setup repeats the DOWN position lookup, then builds the preview window.
		if (touchMode == drag) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				final int x = (int) ev.getX();
				final int y = (int) ev.getY();
				firstX = x;
				firstY = y;
				dragPosition = pointToPosition(x, y);
				downPosition = dragPosition;
				lastPosition = dragPosition;
				if (dragPosition == AdapterView.INVALID_POSITION) {
					return super.onInterceptTouchEvent(ev);
				}
				ViewGroup itemView = (ViewGroup) getChildAt(dragPosition
						- getFirstVisiblePosition());
				pressOffsetY = y - itemView.getTop();
				pressRawOffsetY = (int) (ev.getRawY() - y);
				// The preview is built only when the row has a drag_item view and the touch lies
				// no more than 20 px left of its left edge. Otherwise no preview is added, and
				// onTouchEvent skips the drag branch while dragImage is null.
				View dragger = itemView.findViewById(R.id.drag_item);
				if (dragger != null) {
					int draggerLeft = dragger.getLeft();
					if (x > draggerLeft - 20) {
						upperThreshold = getHeight() / 3;
						lowerThreshold = getHeight() * 2 / 3;
                        // The drawing cache must be enabled and built before getDrawingCache
                        // returns a bitmap; it is turned off again once the bitmap has been made
                        // from it.
                        dragger.setDrawingCacheEnabled(true);
                        dragger.buildDrawingCache();
                        Bitmap bm = Bitmap.createBitmap(dragger.getDrawingCache());
                        bm = BitmapUtil.transformBitmap(bm);
                        dragger.setDrawingCacheEnabled(false);
						dragParams = new WindowManager.LayoutParams();
						dragParams.gravity = Gravity.TOP;
						dragParams.x = 0;
						// Example: row top 120 in the list, touch at y 150, list top 80 on screen.
						// That gives pressOffsetY 30 and pressRawOffsetY 80, so the preview starts
						// at 150 - 30 + 80 = 200, over the row.
						dragParams.y = y - pressOffsetY + pressRawOffsetY;
						dragParams.width = LayoutParams.WRAP_CONTENT;
						dragParams.height = LayoutParams.WRAP_CONTENT;
						// Not touchable, so events keep reaching the list underneath instead of
						// the preview; not focusable, so it takes no key focus.
						dragParams.flags  = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						                  | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						                  | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						                  | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
						dragParams.windowAnimations = 0;

						ImageView imageView = new ImageView(getContext());
						imageView.setImageBitmap(bm);
						windowManager = (WindowManager) getContext()
								.getSystemService(Context.WINDOW_SERVICE);
						// This window is removed again on ACTION_UP or ACTION_CANCEL in onTouchEvent.
						windowManager.addView(imageView, dragParams);
						dragImage = imageView;
					}
				}
			}
		}else if(touchMode == scroll){
			// Touches on an open menu's strip are not intercepted here; ListView decides as usual.
			return super.onInterceptTouchEvent(ev);
		}else {
		// Swipe mode. MOVE is intercepted once both axes have moved at least 5 px from the down
		// point or the last position recorded in onTouchEvent.
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int dX = x - movedX;
			int dY = y - movedY;
			// Both axes must pass 5 px, so a purely horizontal or purely vertical move is not
			// intercepted by this check.
			if (Math.abs(dX) >= 5 && Math.abs(dY) >= 5) {
				return true; // 这里返回的必须是true，否则scrollTo不能滚动
			}
			break;
		case MotionEvent.ACTION_DOWN:
			firstX = x;
			firstY = y;
			movedX = x;
			movedY = y;

			// pos is negative when the touch hits no row, which leaves the previous
			// currentItemView in place.
			int pos = pointToPosition(firstX, firstY);
			if (pos >= 0) {
				View tmp = (View) getChildAt(pos - getFirstVisiblePosition());
				currentItemView = tmp;
				if (!openedViews.contains(tmp))
					openedViews.add(tmp);
			}
			break;
		}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		AppLog.log(3, new Object[]{"qiang  locked " + touchMode });
		if (touchMode == drag) {
			// Drag handling runs only when a preview exists and a row was hit. Otherwise control
			// falls to the common tail below, which resets the mode on UP or CANCEL.
			if (dragImage != null && dragPosition != AdapterView.INVALID_POSITION ) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Starting a drag closes any row whose menu was swiped open.
					if (currentItemView != null) {
						currentItemView.scrollTo(0, 0);
						currentItemView = null;
					}
					// The dragged item is recorded in the adapter's static field; MOVE and UP look
					// it up in items with contains and remove.
					if(listType==0){
						PhoneListAdapter phoneListAdapter = (PhoneListAdapter) getAdapter();
						PhoneListAdapter.draggedPhone = phoneListAdapter.items.get(dragPosition);
						break;
					} else if(listType==1){
						OaMenuAdapter oaMenuAdapter = (OaMenuAdapter) getAdapter();
						OaMenuAdapter.draggedOaItem = oaMenuAdapter.items.get(dragPosition);
						break;
					}
					break;

				case MotionEvent.ACTION_UP:
					// The drop target is the row under the finger, probed at x 0 so only height
					// matters. Over no row, the last MOVE's target is kept.
					int upY = (int) event.getY();
					if (dragImage != null) {
						windowManager.removeView(dragImage);
						dragImage = null;
					}
					touchMode = none;
					AppLog.log(3, new Object[]{"qiang  updateUP   ACTION_UP"});
					int temChangId = pointToPosition(0,upY);
					if(temChangId != -1){
						dragPosition = temChangId;
					}

					// Clamp: above the first attached row drops at 0, and below the last attached
					// row drops at the final adapter position.
					if(getChildCount() == 0){
						dragPosition = 0;
					}
					//需要解决 移动到底部和头部的问题
					else if( upY< getChildAt(0).getTop()){
						dragPosition = 0;
					}else if( upY> getChildAt(getChildCount()-1).getBottom()){
						dragPosition = getAdapter().getCount()-1;
					}
					AppLog.log(3, new Object[]{"qiang  dragPosition  " + dragPosition +"  temChangId" });


					if(listType==0){
						PhoneListAdapter phoneListAdapter = (PhoneListAdapter) getAdapter();
                        EditPhoneActivity.isChanged = true;
                        AppLog.log(3, new Object[]{"yyh   updateUP---ischange--->"+EditPhoneActivity.isChanged});
						// If MOVE left the dragged item in the list, it sits at lastPosition and
						// is moved from there to the drop position. Example: items A,C,B with B at
						// lastPosition 2 and a drop at 0; removing index 2 and inserting at 0
						// gives B,A,C.
						if (phoneListAdapter.items.contains(PhoneListAdapter.draggedPhone)) {
							PhoneItem tmpPhoneItem = phoneListAdapter.items.get(lastPosition);
							phoneListAdapter.items.remove(lastPosition);
							PhoneListAdapter.draggedPhone = null;
							phoneListAdapter.items.add(dragPosition, tmpPhoneItem);
							touchMode = none;
							phoneListAdapter.notifyDataSetChanged();
						} else {
							// If MOVE took the item out (the finger was over no row), it is put
							// back at the drop position, or after it when that is the last index.
							// Example: four items left and dragPosition 3, so it is inserted at 4,
							// the end.
							if(dragPosition == phoneListAdapter.items.size() -1){
								phoneListAdapter.items.add(dragPosition+1, PhoneListAdapter.draggedPhone);
							}else{
								phoneListAdapter.items.add(dragPosition, PhoneListAdapter.draggedPhone);
							}
                            touchMode = none;
                            PhoneListAdapter.draggedPhone = null;
                            phoneListAdapter.notifyDataSetChanged();
						}
					}else if(listType==1){
						// Same drop handling as the listType 0 branch, on the OA menu adapter and
						// its own static dragged item.
						OaMenuAdapter oaMenuAdapter = (OaMenuAdapter) getAdapter();
						EditOaMenuListActivity.isChanged = true;
                        AppLog.log(3, new Object[]{"yyh   updateUP---ischange--->"+EditOaMenuListActivity.isChanged});
						if (oaMenuAdapter.items.contains(OaMenuAdapter.draggedOaItem)) {
							OaMenuItem tmpOaMenuItem = oaMenuAdapter.items.get(lastPosition);
							oaMenuAdapter.items.remove(lastPosition);
							OaMenuAdapter.draggedOaItem = null;
							oaMenuAdapter.items.add(dragPosition, tmpOaMenuItem);
							touchMode = none;
							oaMenuAdapter.notifyDataSetChanged();
						} else {
							if(dragPosition == oaMenuAdapter.items.size() -1){
								oaMenuAdapter.items.add(dragPosition+1, OaMenuAdapter.draggedOaItem);
							}else{
								oaMenuAdapter.items.add(dragPosition, OaMenuAdapter.draggedOaItem);
							}
                            touchMode = none;
							OaMenuAdapter.draggedOaItem = null;
                            oaMenuAdapter.notifyDataSetChanged();
						}
					}
					// The item now sits at dragPosition, which becomes the next reference point.
					lastPosition = dragPosition;
					touchMode = none;
					break;
				// CANCEL only removes the preview. Items keep the order the last MOVE produced,
				// and the static dragged item is not cleared here.
				case MotionEvent.ACTION_CANCEL:
					if (dragImage != null) {
						windowManager.removeView(dragImage);
						dragImage = null;
					}
					touchMode = none;
					break;
				case MotionEvent.ACTION_MOVE:
					int moveY = (int) event.getY();
					int relativeY = moveY - pressOffsetY;
					// The preview follows the finger only while the row's top, relativeY, stays at
					// or below the list's top; above that it stays where it was last placed.
					if (dragImage != null && relativeY >= 0) {
						dragParams.alpha = 0.7f;
						dragParams.y = moveY - pressOffsetY + pressRawOffsetY;
						windowManager.updateViewLayout(dragImage, dragParams);
					}


					int tmp = pointToPosition(0,moveY);

                    if(tmp !=-1){
                        dragPosition = tmp;

                        int newPosition = pointToPosition(0,moveY);
                        if(newPosition != -1){
                            dragPosition = newPosition;
                        }

                        //需要解决 移动到底部和头部的问题
                        if( moveY< getChildAt(0).getTop()){
                            dragPosition = 0;
                        }else if( moveY> getChildAt(getChildCount()-1).getBottom()){
                            dragPosition = getAdapter().getCount()-1;
                        }

                        // Reorder only when the target changed and lies inside the adapter. The
                        // item is removed wherever it is and reinserted at dragPosition, or just
                        // inserted if an earlier MOVE had taken it out.
                        if (dragPosition < getAdapter().getCount() && dragPosition != lastPosition) {
                            if (listType==0) {
                                PhoneListAdapter phoneListAdapter = (PhoneListAdapter) getAdapter();
                                EditPhoneActivity.isChanged = true;
                                AppLog.log(3, new Object[]{"yyh   update---ischange--->"+EditPhoneActivity.isChanged});
                                if (!phoneListAdapter.items.contains(
                                        PhoneListAdapter.draggedPhone)) {
                                    phoneListAdapter.items.add(dragPosition,
                                            PhoneListAdapter.draggedPhone);
                                    phoneListAdapter.notifyDataSetChanged();
                                } else {
                                    phoneListAdapter
                                            .items.remove(
                                            PhoneListAdapter.draggedPhone);
                                    phoneListAdapter.items.add(dragPosition,
                                            PhoneListAdapter.draggedPhone);
                                    phoneListAdapter.notifyDataSetChanged();
                                }
                            }else if (listType==1){
                                OaMenuAdapter oaMenuAdapter = (OaMenuAdapter) getAdapter();
                                EditOaMenuListActivity.isChanged = true;
                                AppLog.log(3, new Object[]{"yyh   update---ischange--->"+EditOaMenuListActivity.isChanged});
                                if (!oaMenuAdapter.items.contains(
                                        OaMenuAdapter.draggedOaItem)) {
                                    oaMenuAdapter.items.add(dragPosition,
                                            OaMenuAdapter.draggedOaItem);
                                    oaMenuAdapter.notifyDataSetChanged();
                                } else {
                                    oaMenuAdapter
                                            .items.remove(
                                            OaMenuAdapter.draggedOaItem);
                                    oaMenuAdapter.items.add(dragPosition,
                                            OaMenuAdapter.draggedOaItem);
                                    oaMenuAdapter.notifyDataSetChanged();
                                }
                            }
                            lastPosition = dragPosition;
                        }
                        // Speed grows by 1 per 10 px into a band. Example with height 900
                        // (thresholds 300 and 600): moveY 100 gives (300-100)/10+1 = 21, moveY 800
                        // gives -(800-600+1)/10 = -20, and moveY 450 gives 0.
                        if (moveY < upperThreshold) {
                            scrollSpeed = (upperThreshold - moveY) / 10 + 1;
                        } else if (moveY > lowerThreshold) {
                            scrollSpeed = -(moveY - lowerThreshold + 1) / 10;
                        } else {
                            scrollSpeed = 0;
                        }
                        // Re-pinning the target row scrollSpeed px below its current top scrolls
                        // the content. A positive speed brings earlier rows into view and a
                        // negative one brings later rows.
                        View itemView = getChildAt(dragPosition
                                - getFirstVisiblePosition());
                        setSelectionFromTop(dragPosition,
                                itemView.getTop() + scrollSpeed);
                    }else{
                        // With the finger over no row, the dragged item is taken out of the list
                        // until the finger is over a row again or UP reinserts it.
                        if(listType==0){
                            PhoneListAdapter phoneListAdapter = (PhoneListAdapter) getAdapter();
                            EditPhoneActivity.isChanged = true;
                            AppLog.log(3, new Object[]{"yyh   updatemove---ischange--->"+EditPhoneActivity.isChanged});
                            if (phoneListAdapter.items.contains(PhoneListAdapter.draggedPhone)) {
                                phoneListAdapter.items.remove(PhoneListAdapter.draggedPhone);
                                phoneListAdapter.notifyDataSetChanged();
                            }
                        }else if(listType==1){
                            OaMenuAdapter oaMenuAdapter = (OaMenuAdapter) getAdapter();
                            EditOaMenuListActivity.isChanged = true;
                            AppLog.log(3, new Object[]{"yyh   updatemove---ischange--->"+EditOaMenuListActivity.isChanged});
                            if (oaMenuAdapter.items.contains(OaMenuAdapter.draggedOaItem)) {
                                oaMenuAdapter.items.remove(OaMenuAdapter.draggedOaItem);
                                oaMenuAdapter.notifyDataSetChanged();
                            }
                        }
                    }
					break;

				default:
					break;
				}
				// Drag mode consumes every event except UP, which also goes to ListView.
				if (event.getAction() == MotionEvent.ACTION_UP){
					return super.onTouchEvent(event);
				}else {
					return true;
				}
			}
		} else if (touchMode == scroll) {
			// A menu-strip touch is handed to ListView for this event only. The mode is cleared,
			// so later events of the gesture go through the swipe branch.
			touchMode = none;
			return super.onTouchEvent(event);
		} else {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Records the menu width and whether the row started open (nonzero scrollX); MOVE
				// and UP choose between opening and closing from initScrollX.
				if (currentItemView != null) {
					menuWidth = currentItemView.findViewById(R.id.item_right).getMeasuredWidth();
					initScrollX = currentItemView.getScrollX();
					AppLog.log(3, new Object[]{"qiang ------MeasuredWidth-"+menuWidth});
					AppLog.log(3, new Object[]{"qiang ------Width-"+currentItemView.findViewById(R.id.item_right).getWidth()});
				}
				break;
			case MotionEvent.ACTION_MOVE: {
				AppLog.log(3, new Object[]{"qiang   ACTION_MOVE   locked ==0  "});
				// Saved for onInterceptTouchEvent's 5 px check.
				movedX = (int) event.getX();
				movedY = (int) event.getY();
				if (initScrollX == 0) {
					AppLog.log(3, new Object[]{"qiang initScrollX != 0 movedX  " + movedX + "  mFirstX  " + firstX});
					int dX = movedX - firstX;
					int dY = movedY - firstY;
					// A move counts as horizontal when |dX| is at least twice |dY| and at least 50
					// px. A left move then scrolls the row by -dX; for example dX -80 shows 80 px
					// of the menu. Updates stop once |dX| reaches menuWidth.
					if (Math.abs(dX) >= Math.abs(dY) * 2 && Math.abs(dX) >= 50) {
						// 左滑露出右侧菜单
						if (dX < 0 && Math.abs(dX) < menuWidth && currentItemView != null) {
							currentItemView.scrollTo(-dX, 0);
						}
						break;
					}
					return super.onTouchEvent(event);
				}
				AppLog.log(3, new Object[]{"qiang initScrollX != 0 movedX  " + movedX + "  mFirstX  " + firstX + "  scroll  "
						+ menuWidth});
				int dX = movedX - firstX;
				int dY = movedY - firstY;
				// Non-horizontal moves go to ListView. An open row closes as the finger moves
				// right, to scrollX menuWidth - dX; for example menuWidth 200 and dX 50 leave 150
				// px showing.
				if (Math.abs(dX) < Math.abs(dY) * 2) {
					return super.onTouchEvent(event);
				}
				// 右滑收起已展开的菜单
				if (dX > 0 && Math.abs(dX) < menuWidth && currentItemView != null) {
					currentItemView.scrollTo(menuWidth - dX, 0);
				}
				break;
			}
			case MotionEvent.ACTION_UP:
				AppLog.log(3, new Object[]{"qiang   mFirstX " + firstX + "   mFirstY  " + firstY + "   initScrollX   "+initScrollX });
				int dX = (int) event.getX() - firstX;
				int dY = (int) event.getY() - firstY;
				// Every other row touched earlier is scrolled closed, so only the current row can
				// be left open.
				for (View view : openedViews) {
					if (view != currentItemView) {
						view.scrollTo(0, 0);
					}
				}
				// Vertical gestures, and swipes under 50 px on a closed row, are left to ListView
				// as ordinary list touches.
				if (Math.abs(dX) < Math.abs(dY) * 2
						|| (Math.abs(dX) < 50 && initScrollX == 0))
					return super.onTouchEvent(event);
				else {
					// Snap at half the menu width. Example with menuWidth 200: a closed row
					// released at dX -80 snaps shut, and at dX -120 it opens fully. An open row
					// released at dX 60 stays open; at dX 120 it closes and is no longer current.
					if(initScrollX==0){
						if(dX > -menuWidth /2){
							if (currentItemView != null)
								currentItemView.scrollTo(0, 0);
						}else{
							if (currentItemView != null)
								currentItemView.scrollTo(menuWidth, 0);
						}
					}
					else{
						if(dX < menuWidth /2){
							if (currentItemView != null)
								currentItemView.scrollTo(menuWidth, 0);
						}else{
							if (currentItemView != null)
								currentItemView.scrollTo(0, 0);
							currentItemView = null;
						}
					}
					invalidate();
					touchMode = none;
					break;
				}
			default:
				break;
			}
		}
		// Common tail: UP and CANCEL end any mode. DOWN returns ListView's result, and every other
		// event that reaches here is consumed.
		if (event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_UP) {
			touchMode = none;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			return super.onTouchEvent(event);
		}else {
			return true;
		}
	}
	/**
	 * Swipe state from the last DOWN: the row's scrollX at that moment and its menu width.
	 */
	int initScrollX = 0;
	int menuWidth = 0;

}
