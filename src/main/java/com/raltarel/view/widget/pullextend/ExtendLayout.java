/*
 * Base for a pull-to-expand header: it inflates a subclass-supplied view into itself and turns
 * state transitions into hook calls. setState records the previous state and dispatches only on a
 * real change. dispatchStateChange maps four states to onArrivedListHeight, onBeyondListHeight,
 * onStartShowList and onReset, while other states such as NONE trigger no hook. Subclasses report
 * their sizes through getContentSize and getListSize and receive pull offsets through onPull.
 */
package com.raltarel.view.widget.pullextend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class ExtendLayout extends FrameLayout {
    public ExtendState preState = ExtendState.NONE;
    public ExtendState state = ExtendState.NONE;

    public ExtendLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtendLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs during construction, so createLoadingView and onViewCreated execute before any
        // subclass field initializer or constructor body.
        addLoadingView(context, attrs);
    }

    public void addLoadingView(Context context, AttributeSet attrs) {
        View loadingView = createLoadingView(context, attrs);
        if (loadingView != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The view is added before onViewCreated so that subclasses can find its children with
            // findViewById.
            addView(loadingView, params);
            onViewCreated(loadingView);
        } else {
            // A subclass returning null aborts construction.
            throw new NullPointerException("Loading view can not be null.");
        }
    }

    public ExtendState getPreState() {
        return preState;
    }

    public ExtendState getState() {
        return state;
    }

    public abstract View createLoadingView(Context context, AttributeSet attrs);

    public void onViewCreated(View loadingView) {
    }

    public void onStartShowList() {
    }

    public void onArrivedListHeight() {
    }

    public void onBeyondListHeight() {
    }

    public void onReset() {
    }

    public void onPull(int scrollValue) {
    }

    public abstract int getContentSize();

    public abstract int getListSize();

    public void dispatchStateChange(ExtendState state, ExtendState oldState) {
        switch (state) {
            case arrivedListHeight:
                this.onArrivedListHeight();
                break;
            case beyondListHeight:
                this.onBeyondListHeight();
                break;
            case startShowList:
                this.onStartShowList();
                break;
            case RESET:
                this.onReset();
        }

    }

    public void setState(ExtendState toState) {
        if (this.state != toState) {
            this.preState = this.state;
            this.state = toState;
            // Setting the current state again is ignored, so hooks fire once per transition.
            this.dispatchStateChange(toState, this.preState);
        }

    }
}
