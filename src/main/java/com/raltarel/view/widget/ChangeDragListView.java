/*
 * ListView that lets the user reorder rows by dragging a handle view inside each row, whose id
 * comes from setMoveID. On a down touch, onInterceptTouchEvent finds the row under the finger and
 * sets the static dragMode to 1 when the row is not swiped sideways and the touch falls on the
 * handle. It then copies the row into a bitmap and shows it in a floating window added through
 * WindowManager. While dragMode is 1, onTouchEvent moves that window with the finger, moves
 * DragListAdapter.draggedItem inside the adapter's items list as the finger crosses rows, and
 * scrolls near the top and bottom thirds. On up it drops the item at its final position, and on up
 * or cancel it removes the window; the adapter must be a DragListAdapter.
 */
package com.raltarel.view.widget;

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

import com.artifex.R;
import com.raltarel.civetphone.app.adapter.drag.DragListAdapter;
import com.raltarel.civetphone.log.AppLog;
import com.raltarel.civetphone.util.BitmapUtil;
import com.raltarel.view.widget.emoji.model.EmojiEntry;

@SuppressLint("NewApi")
public class ChangeDragListView extends ListView {

    /**
     * dragPosition is the adapter position under the finger, and lastPosition is the index where
     * the dragged item was last inserted, so a move reorders only when the finger reaches a
     * different row.
     */
    private int dragPosition;
    private int downPosition;
    private int lastPosition;

    /**
     * Y thresholds in list coordinates, set at drag start to one third and two thirds of the list
     * height; a finger above topEdge or below bottomEdge makes the list scroll.
     */
    private int topEdge;
    private int bottomEdge;

    /**
     * touchOffsetY is the distance from the row's top to the touch point, and rawOffsetY is screen
     * y minus list y; together they turn a list y into the screen y of the row's top for the
     * floating window.
     */
    private int touchOffsetY;
    private int rawOffsetY;

    /**
     * Floating snapshot of the dragged row; it is non-null only from drag start until up or cancel
     * removes it from the window manager.
     */
    private ImageView dragView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Pixels added to the row's top in setSelectionFromTop: positive near the top edge, negative
     * near the bottom, zero in between.
     */
    private int scrollSpeed;

    private int moveViewId;

    /**
     * Static, so all instances share it; onInterceptTouchEvent declares locals with the same name
     * that hide it, so the drag code only reads this field, resets its scroll and clears it.
     */
    public static View currentItemView;

    /**
     * 1 while a drag is active and 0 otherwise; being static, it is shared by every instance of
     * this list.
     */
    public static int dragMode = 0;
    int pendingCount = 0;
    int pendingIndex = 0;

    /**
     * Sets the id of the handle view inside each item that starts a drag.
     */
    public void setMoveID(int Id) {
        this.moveViewId = Id;
    }

    public ChangeDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        AppLog.logWithTag(Log.DEBUG, "System.out", new Object[]{"rowan  listview onInterceptTouchEvent "});

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // A new gesture resets all three positions to the row under the touch.
                dragPosition = downPosition = lastPosition = pointToPosition(x, y);

                // A touch on a divider or below the last row gives INVALID_POSITION, and the event
                // is passed on without starting a drag.
                if (dragPosition == AdapterView.INVALID_POSITION) {
                    return super.onInterceptTouchEvent(ev);
                }
                // Child index is the adapter position minus the first visible position, so
                // position 12 with position 10 at the top is child 2.
                View currentItemView = getChildAt(dragPosition - getFirstVisiblePosition());
                // A nonzero horizontal scroll means the row is swiped open, which blocks dragging
                // below.
                int scroll = currentItemView.getScrollX();
                final ImageView view_tuodong = (ImageView) currentItemView.findViewById(moveViewId);

                AppLog.log(Log.DEBUG, new Object[]{"rowan   x   " + x + "  y   " + y});
                AppLog.log(Log.DEBUG, new Object[]{"rowan   view_tuo.getX  " + view_tuodong.getX() + "  view_tuodong.getWidth    " + view_tuodong.getWidth()});
                AppLog.log(Log.DEBUG, new Object[]{"rowan   view_tuo.getY  " + view_tuodong.getY() + "  view_tuodong.getHeight    " + view_tuodong.getHeight()});
                // Handle x relative to its row, compared directly with the touch x in the list.
                int view_x = (int) view_tuodong.getX();
                view_tuodong.getY();
                AppLog.log(Log.DEBUG, new Object[]{"rowan  mCurrentItemView  " + ChangeDragListView.currentItemView});
                AppLog.log(Log.DEBUG, new Object[]{"rowan   scroll \u5224\u65ad\u662f\u5426\u6eda\u52a8    " + scroll});

                // Drag mode starts only when the item is not swiped open and the touch hits the drag handle
                if (scroll == 0
                        && x > view_x - 10
                        && x < view_x + (view_tuodong.getWidth()) + 10) {
                    // With the handle at x 300 and width 40, a touch with x from 291 to 349 starts
                    // a drag, because the check is x > 290 and x < 350.
                    dragMode = 1;
                }
                break;
            default:
                break;
        }

        // Runs whenever dragMode is 1, whether the check above set it or an earlier event left it
        // at 1, and rebuilds the positions and the floating snapshot.
        if (dragMode == 1) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    dragPosition = downPosition = lastPosition = pointToPosition(x, y);
                    if (dragPosition == AdapterView.INVALID_POSITION) {
                        return super.onInterceptTouchEvent(ev);
                    }
                    ViewGroup currentItemView = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());

                    // With a touch at y 130 on a row whose top is 100, touchOffsetY is 30; with
                    // raw y 430, rawOffsetY is 300.
                    touchOffsetY = y - currentItemView.getTop();
                    rawOffsetY = (int) (ev.getRawY() - y);

                    if (currentItemView != null) {

                        if (x > currentItemView.getLeft() - 20) {
                            // Upper and lower thirds of the list trigger auto scrolling while dragging
                            topEdge = getHeight() / 3;
                            // For a list 900 px high the edges are 300 and 600.
                            bottomEdge = getHeight() * 2 / 3;

                            // The row is copied from its drawing cache; createBitmap makes a
                            // separate bitmap, so the cache can be turned off right after.
                            currentItemView.setDrawingCacheEnabled(true);
                            currentItemView.buildDrawingCache();
                            Bitmap bitmap = Bitmap.createBitmap(currentItemView.getDrawingCache());

                            bitmap = BitmapUtil.transformBitmap(bitmap);

                            currentItemView.setDrawingCacheEnabled(false);

                            // Floating window that shows a snapshot of the dragged item
                            layoutParams = new WindowManager.LayoutParams();
                            layoutParams.gravity = Gravity.TOP;
                            layoutParams.x = 0;
                            // Screen y of the row's top: with the numbers above, 130 - 30 + 300 =
                            // 400.
                            layoutParams.y = y - touchOffsetY + rawOffsetY;

                            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                            // Because the window is not focusable and not touchable, touches keep
                            // going to the list; FLAG_LAYOUT_IN_SCREEN makes y a screen
                            // coordinate.
                            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                            // No window animation, so the snapshot follows the finger without
                            // delay.
                            layoutParams.windowAnimations = 0;

                            ImageView dragView = new ImageView(getContext());
                            dragView.setImageBitmap(bitmap);
                            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                            // The window stays on screen until the up or cancel branch of
                            // onTouchEvent removes it.
                            windowManager.addView(dragView, layoutParams);
                            this.dragView = dragView;
                        }
                    }
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        AppLog.log(Log.DEBUG, new Object[]{"rowan  locked " + dragMode});
        if (dragMode == 1) {
            // With dragMode at 1 but no snapshot, or no valid row, the else branch below only ends
            // the drag on up or cancel.
            if (dragView != null && dragPosition != AdapterView.INVALID_POSITION) {
                int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Resets the horizontal scroll of the shared row view before the drag
                        // takes over.
                        if (currentItemView != null) {
                            currentItemView.scrollTo(0, 0);
                            currentItemView = null;
                        }

                        // Remember the item being dragged
                        DragListAdapter mItemChangeListAdapter = (DragListAdapter) getAdapter();
                        // The item is remembered by reference; later steps find it with contains
                        // and remove rather than by index.
                        DragListAdapter.draggedItem = mItemChangeListAdapter.items.get(dragPosition);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int y = (int) ev.getY();

                        // A negative move means the row's top would rise above the list's top, and
                        // the window is then left where it is.
                        int move = y - touchOffsetY;
                        if ((dragView != null) && (move >= 0)) {
                            layoutParams.alpha = 0.7f;
                            layoutParams.y = y - touchOffsetY + rawOffsetY;

                            windowManager.updateViewLayout(dragView, layoutParams);
                        }

                        // The lookup uses x 0, so only y decides the row.
                        int temPostion = pointToPosition(0, y);
                        if (temPostion != AdapterView.INVALID_POSITION) {
                            dragPosition = temPostion;

                            temPostion = pointToPosition(0, y);
                            if (temPostion != AdapterView.INVALID_POSITION) {
                                dragPosition = temPostion;
                            }
                            // Clamp: above the first visible row means position 0, and below the
                            // last visible row means the last adapter index.
                            if (y < getChildAt(0).getTop()) {
                                dragPosition = 0;
                            } else if (y > getChildAt(getChildCount() - 1).getBottom()) {
                                dragPosition = getAdapter().getCount() - 1;
                            }
                            // Move the dragged item to the position under the finger
                            if (dragPosition < getAdapter().getCount() && dragPosition != lastPosition) {
                                // Live reorder: with the item at index 2 and the finger over row
                                // 5, it is removed and inserted at 5, and lastPosition becomes 5.
                                // If it was removed earlier because the finger left all rows, it
                                // is only inserted.
                                mItemChangeListAdapter = (DragListAdapter) getAdapter();
                                int position = dragPosition;
                                if (!mItemChangeListAdapter.items.contains(DragListAdapter.draggedItem)) {
                                    mItemChangeListAdapter.items.add(position, DragListAdapter.draggedItem);
                                    mItemChangeListAdapter.notifyDataSetChanged();
                                } else {
                                    mItemChangeListAdapter.items.remove(DragListAdapter.draggedItem);
                                    mItemChangeListAdapter.items.add(position, DragListAdapter.draggedItem);
                                    mItemChangeListAdapter.notifyDataSetChanged();
                                }
                                lastPosition = dragPosition;
                            }
                            // Scroll the list when the finger is near the top or bottom edge
                            if (y < topEdge) {
                                // Example with topEdge 300 and y 150: (300 - 150) / 10 + 1 = 16.
                                // With bottomEdge 600 and y 700: -(101) / 10 = -10, because
                                // integer division truncates.
                                scrollSpeed = (topEdge - y) / 10 + 1;
                            } else if (y > bottomEdge) {
                                scrollSpeed = -(y - bottomEdge + 1) / 10;
                            } else {
                                scrollSpeed = 0;
                            }
                            View selectView = getChildAt(dragPosition - getFirstVisiblePosition());
                            // Keeps dragPosition's row in place but shifted by scrollSpeed, so
                            // each move event scrolls the list by that many pixels.
                            setSelectionFromTop(dragPosition, selectView.getTop() + scrollSpeed);
                            // Leaves the switch, so the removal below runs only when the finger is
                            // over no row.
                            break;
                        }

                        // Outside of any item: take the dragged item out of the list
                        mItemChangeListAdapter = (DragListAdapter) getAdapter();
                        // The item leaves the list while the finger is outside every row, and the
                        // branch above inserts it again when the finger enters a row.
                        if (mItemChangeListAdapter.items.contains(DragListAdapter.draggedItem)) {
                            mItemChangeListAdapter.items.remove(DragListAdapter.draggedItem);
                            mItemChangeListAdapter.notifyDataSetChanged();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        y = (int) ev.getY();
                        if (dragView != null) {
                            // The snapshot window is removed before the list is changed, so
                            // nothing stays on screen even if the reorder below fails.
                            windowManager.removeView(dragView);
                            dragView = null;
                        }

                        dragMode = 0;

                        AppLog.log(Log.DEBUG, new Object[]{"rowan  updateUP   ACTION_UP"});

                        // Same clamping as during a move, plus position 0 when the list has no
                        // visible children.
                        temPostion = pointToPosition(0, y);
                        if (temPostion != AdapterView.INVALID_POSITION) {
                            dragPosition = temPostion;
                        }
                        if (getChildCount() == 0) {
                            dragPosition = 0;
                        } else if (y < getChildAt(0).getTop()) {
                            dragPosition = 0;
                        } else if (y > getChildAt(getChildCount() - 1).getBottom()) {
                            dragPosition = getAdapter().getCount() - 1;
                        }
                        AppLog.log(Log.DEBUG, new Object[]{"rowan  dragPosition  " + dragPosition + "  temChangId"});

                        mItemChangeListAdapter = (DragListAdapter) getAdapter();
                        // from is where the live reorder last put the item and tos is the final
                        // row; when they are equal, the remove and add leave the list as it is.
                        int from = (int) lastPosition;
                        int tos = (int) dragPosition;

                        if (mItemChangeListAdapter.items.contains(DragListAdapter.draggedItem)) {
                            // Takes the entry at from rather than draggedItem; the move branch
                            // keeps these the same by setting lastPosition after each insert.
                            EmojiEntry listItem = mItemChangeListAdapter.items.get(from);

                            mItemChangeListAdapter.items.remove(from);

                            DragListAdapter.draggedItem = null;

                            mItemChangeListAdapter.items.add(tos, listItem);
                            dragMode = 0;
                            mItemChangeListAdapter.notifyDataSetChanged();
                        } else {
                            // The item was out of the list. If tos is the last index, it is
                            // appended after it; for example, with 5 items and tos 4 it goes to
                            // index 5. Otherwise it is inserted at tos.
                            if (tos == mItemChangeListAdapter.items.size() - 1)
                                mItemChangeListAdapter.items.add(tos + 1, DragListAdapter.draggedItem);
                            else
                                mItemChangeListAdapter.items.add(tos, DragListAdapter.draggedItem);
                            dragMode = 0;
                            DragListAdapter.draggedItem = null;
                            mItemChangeListAdapter.notifyDataSetChanged();
                        }
                        lastPosition = dragPosition;

                        dragMode = 0;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // Cancel removes the snapshot but keeps whatever order the live reorder
                        // produced, and leaves draggedItem set.
                        if (dragView != null) {
                            windowManager.removeView(dragView);
                            dragView = null;
                        }
                        dragMode = 0;
                        break;
                    default:
                        break;
                }
                // Up is also passed to ListView so it can finish its own handling of the gesture;
                // the other drag events are consumed.
                if (action == MotionEvent.ACTION_UP) {
                    return super.onTouchEvent(ev);
                } else {
                    return true;
                }
            } else {
                // On up or cancel the drag ends and the shared row view gets the transparent
                // background.
                if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
                    dragMode = 0;
                    if (currentItemView != null) {
                        currentItemView.setBackgroundResource(R.color.trans);
                    }
                }

                // Down is passed on so ListView can track the gesture; the other events are
                // consumed while dragMode stays 1.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    return super.onTouchEvent(ev);
                }
                return true;
            }
        } else {
            // Not dragging: plain ListView behaviour, with dragMode forced back to 0.
            dragMode = 0;
            return super.onTouchEvent(ev);
        }
    }
}
