package com.raltarel.view.widget.message;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * Holds a screen's content and lets the user drag it away from one edge; let go beyond a third of
 * the screen, the content slides out and the activity finishes, otherwise it slides back. The
 * listener hears each position as the dragged fraction of the anchor distance and of the screen.
 */
public class SwipeBackLayout extends FrameLayout {

    public enum DragEdge { LEFT, TOP, RIGHT, BOTTOM }

    public interface OnSwipeBackListener {
        void onViewPositionChanged(float fractionAnchor, float fractionScreen);
    }

    private static final float FINISH_FRACTION = 1f / 3;

    private DragEdge dragEdge = DragEdge.LEFT;
    private OnSwipeBackListener listener;
    private final ViewDragHelper dragHelper;
    private View content;
    private int offset;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    public void setOnSwipeBackListener(OnSwipeBackListener listener) {
        this.listener = listener;
    }

    private boolean horizontal() {
        return dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT;
    }

    private int range() {
        return horizontal() ? getWidth() : getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) return false;
        content = getChildAt(0);
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) return false;
        content = getChildAt(0);
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == content;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return horizontal() ? range() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return horizontal() ? 0 : range();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (dragEdge == DragEdge.LEFT) return Math.max(0, Math.min(left, range()));
            if (dragEdge == DragEdge.RIGHT) return Math.min(0, Math.max(left, -range()));
            return 0;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (dragEdge == DragEdge.TOP) return Math.max(0, Math.min(top, range()));
            if (dragEdge == DragEdge.BOTTOM) return Math.min(0, Math.max(top, -range()));
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            offset = Math.abs(horizontal() ? left : top);
            if (listener != null && range() > 0) {
                float screen = (float) offset / range();
                listener.onViewPositionChanged(Math.min(1f, screen / FINISH_FRACTION), screen);
            }
            if (offset >= range() && getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean out = offset > range() * FINISH_FRACTION;
            int target = out ? range() : 0;
            int left = 0, top = 0;
            switch (dragEdge) {
                case LEFT: left = target; break;
                case RIGHT: left = -target; break;
                case TOP: top = target; break;
                case BOTTOM: top = -target; break;
            }
            if (dragHelper.settleCapturedViewAt(left, top)) {
                postInvalidateOnAnimation();
            }
        }
    }
}
