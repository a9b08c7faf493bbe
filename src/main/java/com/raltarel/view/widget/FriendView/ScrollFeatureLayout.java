/*
 * Horizontal scroller that shows a list of strings through GameImageAdapter in a single-row grid
 * and snaps to whole pages. setFeatureItems rebuilds the content and installs a touch listener.
 * That listener passes flings to a GestureDetector, which steps currentIndex by one page;
 * otherwise it snaps to the nearest page when the finger lifts. A page is taken to be as wide as
 * this view, so currentIndex times the measured width gives the scroll target.
 */
package com.raltarel.view.widget.FriendView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import java.util.List;

import app.gallery.GameImageAdapter;

@SuppressLint("Instantiatable")
public class ScrollFeatureLayout extends HorizontalScrollView {
    public GestureDetector gestureDetector;
    /**
     * Index of the page shown after the last snap or fling; a fling keeps it between 0 and
     * features.size() - 1.
     */
    public int currentIndex = 0;
    public List<String> features = null;
    public GameImageAdapter featureAdapter;

    public GridView gridView;

    /**
     * Each call removes the previous content and installs a new touch listener and detector; a
     * null list throws at features.size().
     */
    public void setFeatureItems(List<String> features) {
        removeAllViews();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        addView(layout);

        this.features = features;
        LinearLayout alertView = (LinearLayout) View.inflate(getContext(), R.layout.scrollview_image_feature, null);
        gridView = (GridView) alertView.findViewById(R.id.game_view_list);
        // The grid is 400px wide per item, e.g. 3 items give 1200px, with one column per item so
        // everything lies in a single row.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(features.size() * 400,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(param);
        gridView.setColumnWidth(AppContext.APP_DETAIL_IMG_WIDTH);
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(features.size());
        featureAdapter = new GameImageAdapter(getContext());
        featureAdapter.setItems(this.features);
        gridView.setAdapter(featureAdapter);
        layout.addView(alertView);

        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // 根据手势判断是否需要滑动
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }

                // 按滑动位置确定当前是第几页
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    int scrollX = getScrollX();
                    int featureWidth = v.getMeasuredWidth();
                    // Rounds to the nearest page: with width 1000 and scrollX 1600, (1600 + 500) /
                    // 1000 = 2, so it scrolls to 2000.
                    currentIndex = (scrollX + (featureWidth / 2)) / featureWidth;
                    smoothScrollTo(currentIndex * featureWidth, 0);
                    return true;
                }

                return false;
            }

        });


        // The detector is built after the listener that reads it, but touches can only arrive
        // later, so the field is already set when they do.
        gestureDetector =  new GestureDetector(new FlingListener());
    }

    public void setDetailType(int detailType) {

    }

    public class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vX,
                               float vY) {
            try {
                // Only flings faster than 300 px/s count. Negative vX (finger moving left)
                // advances one page, capped at the last item, and positive vX goes back one page,
                // floored at 0.
                if (vX < 0 && Math.abs(vX) > 300) {
                    int width = getMeasuredWidth();
                    currentIndex = currentIndex < features.size() - 1 ? currentIndex + 1 : features.size() - 1;
                    smoothScrollTo(currentIndex * width, 0);
                    return true;
                } else if (vX > 0 && Math.abs(vX) > 300) {
                    int width = getMeasuredWidth();
                    currentIndex = currentIndex > 0 ? (currentIndex - 1) : 0;
                    smoothScrollTo(currentIndex * width, 0);
                    return true;
                }
            } catch (Exception e) {
            }
            // Slow flings, and any exception above, return false, so the touch listener falls
            // through to its nearest-page snap when the finger lifts.
            return false;
        }
    }

    /**
     * No constructor builds any content; nothing is shown until setFeatureItems is called.
     */
    public ScrollFeatureLayout(Context context) {
        this(context, null);
    }

    public ScrollFeatureLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollFeatureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
