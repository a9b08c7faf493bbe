/*
 * Wraps an activity's layout in a SwipeBackLayout that sits on top of a full-size shadow
 * ImageView. setContentView(int) builds this container and inflates the requested layout into the
 * swipe layout. The listener callback fades the shadow as the content is dragged. The swipe layout
 * exists only after setContentView(int) has run, so getSwipeBackLayout and setDragEdge must be
 * called after it.
 */
package com.raltarel.civetphone.app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raltarel.view.widget.message.SwipeBackLayout;

public class SwipeBackActivity extends BaseActivity implements SwipeBackLayout.OnSwipeBackListener {
    public SwipeBackLayout swipeBackLayout;
    public ImageView shadowView;

    public final View createContentView() {
        RelativeLayout contentLayout = new RelativeLayout(this);
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.setOnSwipeBackListener(this);
        shadowView = new ImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The shadow is added first so that it is drawn beneath the swipe layout, which is added
        // next.
        contentLayout.addView(shadowView, params);
        contentLayout.addView(swipeBackLayout);
        return contentLayout;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    @Override
    public void onViewPositionChanged(float fractionAnchor, float fractionScreen) {
        // The shadow fades as the content moves: a fractionScreen of 0 leaves it opaque, 0.5 gives
        // alpha 0.5, and 1 makes it invisible.
        shadowView.setAlpha(1 - fractionScreen);
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(createContentView());
        // Because the layout is inflated with a null parent, the layout_* attributes on its root
        // element are not applied.
        View root = LayoutInflater.from(this).inflate(resId, null);
        swipeBackLayout.addView(root);
    }

    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
        swipeBackLayout.setDragEdge(dragEdge);
    }
}
