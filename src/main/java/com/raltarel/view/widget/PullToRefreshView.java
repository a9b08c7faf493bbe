/*
 * A vertical LinearLayout that adds pull-down-to-refresh and pull-up-to-load-more around one
 * scrollable child. The constructor adds a header hidden above the top by a negative top margin.
 * The XML children follow, and onFinishInflate appends a footer and finds the AdapterView or
 * ScrollView. onInterceptTouchEvent asks shouldInterceptTouch whether the content sits at an edge
 * and, if so, records pullDirection and takes the gesture. onTouchEvent then moves the header
 * margin on each move and, on release, starts a refresh or restores the margin. Moving the header
 * margin shifts every child, so a margin below -headerHeight reveals the footer. A refresh leaves
 * its state REFRESHING, which blocks interception until the listener calls resetHeader or
 * resetFooter.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltarel.civetphone.R;

public class PullToRefreshView extends LinearLayout { 
    
    // refresh states
    private static final int PULL_TO_REFRESH = 2;
    /**
     * headerState and footerState go from PULL_TO_REFRESH to RELEASE_TO_REFRESH while dragging,
     * and to REFRESHING once a release starts a refresh.
     */
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;
    /**
     * Values for pullDirection; its field default of 0 equals PULL_UP_STATE.
     */
    private static final int PULL_UP_STATE = 0;
    private static final int PULL_DOWN_STATE = 1;
    
    /**
     * last touch position
     */
    public int lastX;
    /**
     * Raw screen Y of the last handled event. onTouchEvent updates it on every move, so deltas
     * there are per event.
     */
    public int lastY;
    /**
     * Vertical pixels an AdapterView drag must exceed before it is intercepted; the ScrollView
     * branch does not check it.
     */
    public int touchSlop = 10;
    /**
     * When true, onTouchEvent consumes every event without moving anything.
     */
    public boolean locked;
    /**
     * Picks the footer labels. The scroll listener clears it when the item count reaches totalNum,
     * and a header refresh with an AdapterView sets it back to true.
     */
    public boolean hasMoreData = true;
    /**
     * The measured header height (0 for type 1); the hidden header rests at a top margin of
     * -headerHeight.
     */
    public int headerHeight;
    public int footerHeight;
    /**
     * Expected total item count, compared in onScroll; a header refresh resets it to 0.
     */
    public int totalNum;
    /**
     * Type 1 gives the header zero height and stops updateHeader from moving it. The height is
     * fixed in addHeader during construction, so setType afterwards only affects updateHeader.
     */
    public int type = 0;
    
    /**
     * refresh states
     */
    public int headerState;
    /**
     * Both start at 0, which is none of the refresh states, until the first update or reset.
     */
    public int footerState;
    /**
     * Set by shouldInterceptTouch and read in onTouchEvent to route moves and releases.
     */
    public int pullDirection;
    
    public LayoutInflater inflater;
    
    public TextView headerText;
    public TextView lastUpdatedText;
    public TextView footerText;
    
    public ImageView headerArrow;
    public ImageView footerArrow;
    
    public ProgressBar headerProgress;
    public ProgressBar footerProgress;
    
    public RotateAnimation flipAnimation;
    public RotateAnimation reverseFlipAnimation;
    
    public ScrollView scrollView;
    
    public AdapterView<?> adapterView;
    
    public View headerView;
    public View footerView;
    
    public OnHeaderRefreshListener headerListener;
    public OnFooterRefreshListener footerListener;

    
    /**
     * Only onScroll acts: once the adapter holds exactly totalNum items, hasMoreData turns false.
     * For example, with totalNum 40, reaching 40 rows shows no_more_data. A count of 0 is ignored,
     * and this listener never sets the flag back to true.
     */
    public AbsListView.OnScrollListener scrollListener=new AbsListView.OnScrollListener() {
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            
        }
        
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            if (totalItemCount!=0) {
                if(totalItemCount==totalNum){
                    hasMoreData=false;
                }
            }
        }
    }; 
    
    public void setTotalNum(int totalNum) {
        this.totalNum=totalNum;
    }
    
    public PullToRefreshView(Context context) {
        this(context, null);
    }

    /**
     * initAnimations also adds the header, so the header becomes child 0 before any XML children
     * are added.
     */
    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initAnimations();
    }

    public void setmHeaderViewHeightBuffer(int buffer)
    {
    	
    }
    /**
     * Both rotations turn the arrow 180 degrees about its centre over 250 ms, and fillAfter keeps
     * the end angle. The inflater is set here before addHeader uses it.
     */
    public final void initAnimations() {
        flipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(250);
        flipAnimation.setFillAfter(true);
        
        reverseFlipAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(250);
        reverseFlipAnimation.setFillAfter(true);
        
        inflater = LayoutInflater.from(getContext());
        addHeader();
    }

    /**
     * The header is not laid out yet, so measureView measures it directly. A top margin equal to
     * minus its height places it just above the visible area; for example, height 120 gives margin
     * -120.
     */
    public final void addHeader() {
        headerView = inflater.inflate(R.layout.refresh_header, this, false);
 
        RelativeLayout headerLayout = (RelativeLayout) headerView.
                findViewById(R.id.pull_to_refresh_header);
        headerArrow = (ImageView) headerView.
                findViewById(R.id.pull_to_refresh_image);
        headerText = (TextView) headerView.
                findViewById(R.id.pull_to_refresh_text);
        lastUpdatedText = (TextView) headerView.
                findViewById(R.id.pull_to_refresh_updated_at);
        headerProgress = (ProgressBar)headerView.
                findViewById(R.id.pull_to_refresh_progress);
        
        measureView(headerView);
        // type 1 keeps the header at zero height
        if(type==1){
            headerHeight = 0;
        }else {
            headerHeight = headerView.getMeasuredHeight();
        }
        LayoutParams params = new LayoutParams(
                LayoutParams.FILL_PARENT, headerHeight);
        params.topMargin = - headerHeight;
        addView(headerView, params);
    }
    
    /**
     * Appended after the content with no negative margin; it comes into view only when the header
     * margin drops below -headerHeight.
     */
    public final void addFooter() {
        footerView = 
                inflater.inflate(R.layout.refresh_footer, this, false);
        
        footerArrow = (ImageView) footerView.
                findViewById(R.id.pull_to_load_image);
        footerText = (TextView) footerView.
                findViewById(R.id.pull_to_load_text);
        footerProgress = (ProgressBar) footerView.
                findViewById(R.id.pull_to_load_progress);
        
        measureView(footerView);
        footerHeight = footerView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(
                LayoutParams.FILL_PARENT, footerHeight);
        
        addView(footerView, params);
    }
    
    public void setType(int type) {
        this.type=type;
    }
    
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData=hasMoreData;
    }
    
    /**
     * The order matters: the footer must be the last child before findScrollableChild runs, since
     * that method counts on header, content and footer and skips the last child.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        addFooter();
        findScrollableChild();
    }
    
    /**
     * Requires at least three children and scans all but the last (the footer). A later
     * AdapterView or ScrollView replaces an earlier one. ListView and GridView also get
     * scrollListener so hasMoreData can be tracked. It throws if neither kind is found.
     */
    public final void findScrollableChild() {
        int count = this.getChildCount();
        if(count>=3) {
            for(int i=0; i<(count-1); ++i) {
                View view = this.getChildAt(i);
                if(view instanceof AdapterView) {
                    this.adapterView = (AdapterView<?>)view;
                    if(view instanceof ListView){
                        ((ListView) adapterView).setOnScrollListener(scrollListener);
                    }else if(view instanceof GridView){
                        ((GridView) adapterView).setOnScrollListener(scrollListener);
                    }
                }
                if(view instanceof ScrollView) {
                    this.scrollView = (ScrollView)view;
                }
            }
        } else {
            throw new IllegalArgumentException(
                    "this layout must contain 3 child views,and AdapterView or " +
                    "ScrollView must in the second position!");
        }
        
        if(adapterView == null && scrollView == null) {
            throw new IllegalArgumentException(
                    "must contain a AdapterView or ScrollView in this layout!");
        }
    }
    
    private int getHeaderTopMargin() {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        return params.topMargin;
    }
    
    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = topMargin;
        headerView.setLayoutParams(params);
        invalidate();
    }
    
    /**
     * Returns true to take over the gesture and records its direction; offsetX is not used.
     * Nothing is intercepted while either end is refreshing.
     */
    public final boolean shouldInterceptTouch(int offsetX, int offsetY) {
        if(this.headerState == REFRESHING || this.footerState == REFRESHING) {
            return false;
        }
        if(this.adapterView != null && Math.abs(offsetY) > this.touchSlop) {
            if(offsetY > 0) {
                // For a downward drag on an adapter, the first child must sit at or below the top,
                // or within 8 px of the top padding, while position 0 is visible. An empty adapter
                // always allows the pull.
                View child = adapterView.getChildAt(0);
                if(child != null) {
                    if(adapterView.getFirstVisiblePosition() == 0 && child.getTop() >= 0) {
                        pullDirection = PULL_DOWN_STATE;
                        return true;
                    }
                    
                    int top = child.getTop();
                    int padding = adapterView.getPaddingTop();
                    if(adapterView.getFirstVisiblePosition() == 0 && Math.abs(top - padding) <= 8) {
                        pullDirection = PULL_DOWN_STATE;
                        return true;
                    }
                } else {
                    pullDirection = PULL_DOWN_STATE;
                    return true;
                }

            }else if(offsetY < 0) {
                View lastChild = adapterView.getChildAt(adapterView.getChildCount() - 1);
                if(lastChild == null) {
                    // no last child, nothing to load
                    return false;
                }
                // 最后一个子View的Bottom小于父View的高度说明item没有填满parent
                if(lastChild.getBottom() <= getHeight() && 
                        adapterView.getLastVisiblePosition() == adapterView.getCount() - 1) {
                    pullDirection = PULL_UP_STATE;
                    return true;
                }
            }
        }
        
        if(this.scrollView != null) {
            // For a ScrollView, pulling down needs scrollY 0. Pulling up needs the content's
            // measured height to be at most this view's height plus scrollY, meaning the bottom is
            // showing.
            View child = scrollView.getChildAt(0);
            if(offsetY > 0 && scrollView.getScrollY() == 0) {
                // 如果是scrollView最顶部说明已经滑动到最顶上
                pullDirection = PULL_DOWN_STATE;
                return true;
            } else if(offsetY < 0 && 
                    (child.getMeasuredHeight() <= getHeight() + scrollView.getScrollY())) {
                pullDirection = PULL_UP_STATE;
                return true;
            }
        }
        
        return false;
    }
    /**
     * Header travel per pixel of finger movement; a 100 px drag moves the margin 30 px.
     */
    private final float OFFSET_RADIO = 0.3f;
    /**
     * Returns the header margin after the move. During an up-pull, a downward finger cannot push
     * the header below its resting -headerHeight. During a down-pull, an upward finger cannot push
     * it above that point. For example, with headerHeight 120, margin -120 and offset -10 on a
     * down-pull, it stays at -120.
     */
    public final int moveHeader(int offsetY) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        
        int topMargin = params.topMargin;
        float newTopMargin = topMargin + offsetY * OFFSET_RADIO;
        
        if(offsetY > 0 && pullDirection == PULL_UP_STATE && 
                Math.abs(topMargin) <= headerHeight) {
            return params.topMargin;
        } else if(offsetY < 0 && pullDirection == PULL_DOWN_STATE && 
                Math.abs(params.topMargin) >= headerHeight) {
            return params.topMargin;
        }
        params.topMargin = (int) newTopMargin;
        headerView.setLayoutParams(params);
        invalidate();
        return params.topMargin;
    }
    /**
     * update footer view
     * @param offsetY
     */
    public final void updateFooter(int offsetY) {
        // 控制footer，移动headerView就向上移动了footerHeigh
        int topMargin = moveHeader(offsetY);
        // The footer is fully shown once the margin reaches -(headerHeight + footerHeight); for
        // example, 120 + 80 gives -200. The state check stops the flip from restarting on every
        // move past that point.
        if(Math.abs(topMargin) >= headerHeight + footerHeight
                && footerState != RELEASE_TO_REFRESH) {
            if(hasMoreData){
                footerText.setText(R.string.pull_to_refresh_footer_release_label);
            }else{
                footerText.setText(R.string.no_more_data);
            }
            footerArrow.clearAnimation();
            footerArrow.startAnimation(flipAnimation);
            footerState = RELEASE_TO_REFRESH;
        } else if(Math.abs(topMargin) < headerHeight + footerHeight) {
            footerArrow.clearAnimation();
            footerArrow.startAnimation(flipAnimation);
            if(hasMoreData){
                footerText.setText(R.string.pull_to_refresh_footer_pull_label);
            }else{
                footerText.setText(R.string.no_more_data);
            }
            footerState = PULL_TO_REFRESH;
        }
    }
    
    /**
     * reset footer view for next action
     */
    public void resetFooter() {
        setHeaderTopMargin(-headerHeight);
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
        if(hasMoreData){
            footerText.setText(R.string.pull_to_refresh_footer_pull_label);
        }else{
            footerText.setText(R.string.no_more_data);
        }
        footerProgress.setVisibility(View.GONE);
        footerState = PULL_TO_REFRESH;
    }
    
    /**
     * The margin -(headerHeight + footerHeight) keeps the footer in view during the load. The
     * listener is called synchronously; with no listener the footer resets at once.
     */
    public final void startFooterRefresh() {
        footerState = REFRESHING;
        // show progress bar and hidden the footer arrow
        setHeaderTopMargin(-(headerHeight + footerHeight));
        footerArrow.setVisibility(View.GONE);
        footerArrow.clearAnimation();
        footerArrow.setImageDrawable(null);
        footerProgress.setVisibility(View.VISIBLE);
        if(hasMoreData){
            footerText.setText(R.string.pull_to_refresh_refreshing_label);
        }else{
            footerText.setText(R.string.no_more_data);
        }
        if (footerListener != null) {
            footerListener.onFooterRefresh(this);
        } else {
            resetFooter();
        }
    }
    
    /**
     * Type 1 moves by 0, so its header never shifts. A margin of 0 or more means the header is
     * fully revealed, and the state becomes release. For example, with height 120, margin -40
     * falls in the pull range.
     */
    public final void updateHeader(int offsetY) {
        int topMargin =0;
        if(type==1){
            topMargin = moveHeader(0);
        }else {
            topMargin = moveHeader(offsetY);
        }
        if(topMargin >= 0 && headerState != RELEASE_TO_REFRESH) {
            headerText.setText(R.string.pull_to_refresh_release_label);
            lastUpdatedText.setVisibility(View.VISIBLE);
            headerArrow.clearAnimation();
            headerArrow.startAnimation(flipAnimation);
            headerState = RELEASE_TO_REFRESH;
        } else if(topMargin < 0 && topMargin > -headerHeight) {
            headerArrow.clearAnimation();
            headerArrow.startAnimation(flipAnimation);
            headerText.setText(R.string.pull_to_refresh_pull_label);
            headerState = PULL_TO_REFRESH;
        }
    }
    
    /**
     * reset header view for next action
     */
    public void resetHeader() {
        setHeaderTopMargin(-headerHeight);
        headerArrow.setVisibility(View.VISIBLE);
        headerArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow);
        headerText.setText(R.string.pull_to_refresh_pull_label);
        headerProgress.setVisibility(View.GONE);
        
        headerState = PULL_TO_REFRESH;
    }
    
    /**
     * Margin 0 keeps the whole header visible while the listener refreshes; with no listener the
     * header resets at once.
     */
    public final void startHeaderRefresh() {
        headerState = REFRESHING;
        setHeaderTopMargin(0);
        headerArrow.setVisibility(View.GONE);
        headerArrow.clearAnimation();
        headerArrow.setImageDrawable(null);
        headerProgress.setVisibility(View.VISIBLE);
        headerText.setText(R.string.pull_to_refresh_refreshing_label);
        
        if(headerListener != null) {
            headerListener.onHeaderRefresh(this);
        } else {
            resetHeader();
        }
    }

    /**
     * Measures a view that has not been laid out. The height is exact when the params give a
     * positive size, and unspecified otherwise, so a wrap_content header reports its natural
     * height.
     */
    public final void measureView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if(params == null) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
                0, params.width);
        int lpHeight = params.height;
        int childHeightSpec;
        if(lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, 
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, 
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
    /**
     * Raw coordinates are used because moving the header shifts this view's own content. During
     * interception lastY stays at the down point, so the slop is measured on the total drag.
     * Returning true sends the rest of the gesture to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int x = (int) e.getRawX();
        int y = (int) e.getRawY();
        
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastX = x;
            lastY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            int deltaX = x - lastX;
            int deltaY = y - lastY;
            
            if(shouldInterceptTouch(deltaX, deltaY)) {
                return true;
            }
            break;
        }
        
        return false;
    }
    
    /**
     * The first move here uses lastY from the down event, so the whole drag so far is applied at
     * once; later moves use per-event deltas. Cancel is handled the same as up.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(locked) {
            return true;
        }
        
        int y = (int) event.getRawY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // onInterceptTouchEvent has recorded the position
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            int topMargin = getHeaderTopMargin();
            if(pullDirection == PULL_DOWN_STATE) {
                // Releasing with the header fully shown starts a refresh; with an AdapterView the
                // paging state goes back to its start first.
                if(topMargin >= 0) {
                    // need refresh
                	//在进入到刷新时，把相应的缓存的数据和当前页置回起始
                    if(adapterView!=null){
                        hasMoreData=true;
                        totalNum=0;
                    }
                    startHeaderRefresh();
                } else {
                    // reset header position
                    setHeaderTopMargin(-headerHeight);
                }
            } else if(pullDirection == PULL_UP_STATE) {
                // A load-more starts only when the footer was fully revealed; otherwise the header
                // margin returns to rest.
                if(Math.abs(topMargin) >= headerHeight + footerHeight) {
                    // need load more
                    startFooterRefresh();
                } else {
                    // reset header position
                    setHeaderTopMargin(-headerHeight);
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            int deltaY = y - lastY;
            if(pullDirection == PULL_DOWN_STATE) {
                updateHeader(deltaY);
            } else if(pullDirection == PULL_UP_STATE) {
                updateFooter(deltaY);
            }
            lastY = y;
            break;
        }
        
        return super.onTouchEvent(event);
    }
    
    /**
     * A null value hides the timestamp line instead of clearing its text.
     */
    public void setLastUpdated(CharSequence lastUpdated) {
        if(lastUpdated != null) {
            lastUpdatedText.setVisibility(View.VISIBLE);
            lastUpdatedText.setText(lastUpdated);
        } else {
            lastUpdatedText.setVisibility(View.GONE);
        }
    }
    
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerListener){
        this.headerListener=headerListener;
    }
    
    public void setOnFooterRefreshListener(OnFooterRefreshListener footerListener){
        this.footerListener=footerListener;
    }
    
    /**
     * Called from startHeaderRefresh; the implementation must call resetHeader when done, or pulls
     * stay blocked.
     */
    public interface OnHeaderRefreshListener {
        public void onHeaderRefresh(PullToRefreshView view);
    }

    /**
     * Called from startFooterRefresh; the implementation must call resetFooter when done.
     */
    public interface OnFooterRefreshListener {
        public void onFooterRefresh(PullToRefreshView view);
    }
    /**
     * 下拉刷新布局是否可见
     * @param visibility
     */
    public void setHeaderView(final int visibility){
    	// Only visibility changes; headerHeight and the header margin keep their values.
    	headerView.setVisibility(visibility);
    }
    
    /**
     * 上拉加载更多布局是否可见
     * @param visibility
     */
    public void setFooterView(final int visibility){
    	// Only visibility changes; footerHeight still counts in the load-more threshold.
    	footerView.setVisibility(visibility);
    }
}
