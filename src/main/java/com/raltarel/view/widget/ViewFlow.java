package com.raltarel.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Horizontal flow of the adapter's views, one view as wide as the flow: a swipe moves to the
 * neighbouring view and snaps to it, setSelection jumps to a position. The switch listener and
 * the flow indicator hear the position shown; the indicator also follows the scroll offset.
 */
public class ViewFlow extends AdapterView<Adapter> {

    public interface ScrollListener {
        void onSwitched(View view, int position);
    }

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private static final int SNAP_VELOCITY = 1000;
    private static final int INVALID = -1;

    private Adapter adapter;
    private int currentPosition;
    private int firstPosition;
    private int nextPosition = INVALID;
    private int lastWidth;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private float lastMotionX;
    private boolean dragging;
    private int touchSlop;
    private int maximumVelocity;
    private ViewSwitchListener switchListener;
    private ViewFlowListener indicator;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            currentPosition = clamp(currentPosition);
            resetViews();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public ViewFlow(Context context) {
        super(context);
        init();
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        scroller = new Scroller(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    public void setAdapter(Adapter adapter, int initialPosition) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        setSelection(initialPosition);
    }

    @Override
    public View getSelectedView() {
        int index = currentPosition - firstPosition;
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    @Override
    public int getSelectedItemPosition() {
        return currentPosition;
    }

    @Override
    public void setSelection(int position) {
        scroller.forceFinished(true);
        nextPosition = INVALID;
        currentPosition = clamp(position);
        resetViews();
        scrollTo(currentPosition * getWidth(), 0);
        notifySwitched();
    }

    public int getViewsCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        switchListener = listener;
    }

    public void setFlowIndicator(ViewFlowListener flowIndicator) {
        indicator = flowIndicator;
        indicator.setViewFlow(this);
    }

    private int clamp(int position) {
        return Math.max(0, Math.min(position, getViewsCount() - 1));
    }

    /** Keeps the views of the shown position and its two neighbours. */
    private void resetViews() {
        removeAllViewsInLayout();
        int count = getViewsCount();
        firstPosition = Math.max(0, currentPosition - 1);
        for (int position = firstPosition; position < count && position <= currentPosition + 1; position++) {
            View child = adapter.getView(position, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    private void notifySwitched() {
        View view = getSelectedView();
        if (switchListener != null) {
            switchListener.onSwitched(view, currentPosition);
        }
        if (indicator != null) {
            indicator.onSwitched(view, currentPosition);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        for (int i = 0; i < getChildCount(); i++) {
            int childLeft = (firstPosition + i) * width;
            getChildAt(i).layout(childLeft, 0, childLeft + width, bottom - top);
        }
        if (width != lastWidth && scroller.isFinished()) {
            lastWidth = width;
            scrollTo(currentPosition * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getViewsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) (lastMotionX - ev.getX());
                lastMotionX = ev.getX();
                int maxScroll = (getViewsCount() - 1) * getWidth();
                int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
                scrollBy(target - getScrollX(), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                float velocityX = velocityTracker.getXVelocity();
                int width = Math.max(1, getWidth());
                int position;
                if (velocityX > SNAP_VELOCITY && currentPosition > 0) {
                    position = currentPosition - 1;
                } else if (velocityX < -SNAP_VELOCITY && currentPosition < getViewsCount() - 1) {
                    position = currentPosition + 1;
                } else {
                    position = (getScrollX() + width / 2) / width;
                }
                snapTo(clamp(position));
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
        }
        return true;
    }

    private void snapTo(int position) {
        nextPosition = position;
        int deltaX = position * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, deltaX, 0, Math.abs(deltaX) * 2);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (nextPosition != INVALID) {
            int position = nextPosition;
            nextPosition = INVALID;
            if (position != currentPosition) {
                currentPosition = position;
                resetViews();
                notifySwitched();
            }
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        if (indicator != null) {
            indicator.onScrolled(h, v, oldh, oldv);
        }
    }
}
