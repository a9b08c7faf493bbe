/*
 * Lets each row of a ListView be swiped left to reveal a right-side menu (the row's item_right
 * child) by scrolling the row's own content, then snaps it open or shut. onInterceptTouchEvent
 * runs first on every down: it records the start point, picks the row under the finger as
 * dragTarget and adds it to touchedViews, or sets dragLock to 2 when the down lands on an already
 * open menu. onTouchEvent then samples that row's scroll and menu width on down, moves the row on
 * move and settles it on up. Both methods read the same start point, so the down must reach
 * onInterceptTouchEvent before any move.
 */
package com.raltarel.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.raltarel.civetphone.R;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/**
 * 嵌套左右滑动列表
 */

@SuppressLint("NewApi")
public class MallDragListView extends ListView {

	/**
	 * Down position of the current gesture, set by onInterceptTouchEvent and read by both handlers
	 * to measure each move and the final up.
	 */
	public int firstX, firstY;
	/**
	 * Static, so one lock is shared by every instance. It is set to 2 when a down lands on an open
	 * menu, and reset to 0 at the next down.
	 */
	public static int dragLock;// 0表示可以拖动，2表示交给原目标处理
	public int movedX, movedY;
	/**
	 * Static like dragLock: the row being swiped. It keeps its old value when a down lands on no
	 * row, and is cleared only after an open row is dragged shut.
	 */
	public static View dragTarget;
	/**
	 * Every row that has received a down; on each handled up all except dragTarget are scrolled
	 * back to 0, so at most one row stays open.
	 */
	public List<View> touchedViews = new ArrayList<View>();

	public int initScrollX = 0;//滚动视图原始值
	public int rightMenuWidth = 0;//滚动菜单宽度

	public MallDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 按在已展开的右侧菜单上时，交给原目标处理
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			dragLock = 0;
			View view = null;
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position == AdapterView.INVALID_POSITION) {
				return super.onInterceptTouchEvent(ev);
			}
			// Adapter positions differ from child indexes by the first visible position: position
			// 12 with row 10 at the top is child 2.
			view = getChildAt(position - getFirstVisiblePosition());
			// A non-zero horizontal scroll means this row's menu is open.
			int xOffset = view.getScrollX();
			view.findViewById(R.id.drag_img);
			int width = view.findViewById(R.id.item_right).getMeasuredWidth();
			int x = (int) ev.getX();
			// The menu counts as hit when x lies in the rightmost width pixels of the list: with a
			// 1080 px list and a 240 px menu, 840 < x < 1080.
			if (xOffset != 0 && getWidth() - width < x && x < getWidth()) {
				dragLock = 2;
			}
		}

		// Once locked, every event of this gesture gets only the ListView's default handling, so
		// the open menu's own views can take the tap.
		if (dragLock == 2) {
			return super.onInterceptTouchEvent(ev);
		}
		
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			firstX = x;
			firstY = y;
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position >= 0) {
				// 找到点击的View
				dragTarget = getChildAt(position
						- getFirstVisiblePosition());
				
				if (!touchedViews.contains(dragTarget)) {
					touchedViews.add(dragTarget);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Measured from the touch-down point of the current gesture.
			int moveDistanceX = x - firstX;
			int moveDistanceY = y - firstY;
			// 左右移动的距离和上下移动的距离都不小于5时拦截
			if (Math.abs(moveDistanceX) >= 5 && Math.abs(moveDistanceY) >= 5) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (dragLock == 2) {
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// initScrollX and rightMenuWidth are sampled once per gesture; the move and up
				// branches compare against them.
				if (null != dragTarget){
					initScrollX=dragTarget.getScrollX();
					rightMenuWidth = dragTarget.findViewById(R.id.item_right).getMeasuredWidth();
					Logger.log(Log.DEBUG,"kai ------MeasuredWidth-"+ rightMenuWidth);
					Logger.log(Log.DEBUG,"kai ------Width-"+ dragTarget.findViewById(R.id.item_right).getWidth());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				Logger.log(Log.DEBUG,"kai   ACTION_MOVE" + "   locked ==0  ");
				movedX = (int) ev.getX();
				movedY = (int) ev.getY();
				if (dragTarget == null) {
					return super.onTouchEvent(ev);
				}
				// A closed row follows only a mostly horizontal swipe (|dx| at least twice |dy|)
				// of 50 px or more to the left, while it is shorter than the menu: with a 240 px
				// menu, dx = -100 gives scrollX 100.
				if (initScrollX==0){
					Logger.log(Log.DEBUG,"kai initScrollX != 0 movedX  " + movedX + "  mFirstX  " + firstX);
					int moveDistanceX = movedX - firstX;
					int moveDistanceY = movedY - firstY;
					// 首先判断用户的滑动是不是斜滑
					// 判断用户滑动的距离是不是足够
					if (Math.abs(moveDistanceX) < Math.abs(moveDistanceY) * 2 || Math.abs(moveDistanceX) < 50) {
						return super.onTouchEvent(ev);
					}
					if (moveDistanceX < 0) {
						int distanceAbs = Math.abs(moveDistanceX);
						if (distanceAbs<rightMenuWidth){
							dragTarget.scrollTo(-moveDistanceX, 0);
						}
					}
				}else {
					// An open row follows a rightward drag with no 50 px minimum, and scrollX
					// shrinks from the menu width: dx = 60 with a 240 px menu gives 180.
					Logger.log(Log.DEBUG, "kai initScrollX != 0" + " movedX  " + movedX + "  mFirstX  " + firstX+"  scroll  "+rightMenuWidth);
					int moveDistanceX = movedX - firstX;
					int moveDistanceY = movedY - firstY;
					if (Math.abs(moveDistanceX) < Math.abs(moveDistanceY) * 2) {
						return super.onTouchEvent(ev);
					}
					if (moveDistanceX > 0) {
						int distanceAbs = Math.abs(moveDistanceX);
						if (distanceAbs<rightMenuWidth){
							dragTarget.scrollTo(rightMenuWidth-moveDistanceX, 0);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				Logger.log(Log.DEBUG, "kai   " + "mFirstX " + firstX + "   mFirstY" + "  " + firstY
						+ "   initScrollX" + "   " + initScrollX);

				int moveDistanceX = (int) ev.getX() - firstX;
				int moveDistanceY = (int) ev.getY() - firstY;

				for (View view : touchedViews) {
					if (view != dragTarget) {
						// 其他行复位
						view.scrollTo(0, 0);
					}
				}

				// 首先判断用户的滑动是不是斜滑
				// 判断用户滑动的距离是不是足够
				if (dragTarget == null || Math.abs(moveDistanceX) < Math.abs(moveDistanceY) * 2
						|| Math.abs(moveDistanceX) < 50) {
					return super.onTouchEvent(ev);
				}

					// Snap at half the menu: a closed row with a 240 px menu opens at dx = -130
					// (below -120) and springs back at dx = -100.
					if (initScrollX==0){

						if (moveDistanceX>  -  rightMenuWidth/2){
							dragTarget.scrollTo(0,0);
						}else {
							dragTarget.scrollTo(rightMenuWidth,0);
						}
					} else {
						
						// An open row stays open unless dragged right by half the menu or more;
						// closing it also clears dragTarget.
						if (moveDistanceX<  rightMenuWidth/2){
							dragTarget.scrollTo(rightMenuWidth,0);
						}else {
							dragTarget.scrollTo(0,0);
							dragTarget = null;
						}

					}
					invalidate();

				dragLock = 0;

				break;
			default:
				break;
		}

		// Cancel has no branch above, so this is where it clears the lock.
		if (ev.getAction() == MotionEvent.ACTION_CANCEL
				|| ev.getAction() == MotionEvent.ACTION_UP) {
			// 复原
			dragLock = 0;
			if (dragTarget != null) {
				dragTarget.setBackgroundResource(com.artifex.R.color.trans);
			}
		}
		// DOWN事件父类未消耗时返回false，其余情况返回true
		return ev.getAction() == MotionEvent.ACTION_DOWN && !super.onTouchEvent(ev) ? false : true;
	}

}
