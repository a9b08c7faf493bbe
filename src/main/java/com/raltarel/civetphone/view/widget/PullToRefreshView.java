/*
 * Places a scrollable content view between a header and a footer, and runs pull-to-refresh by
 * changing only the header's top margin, which shifts every child after it. The header rests at
 * minus its height; pulling down raises the margin toward 0, and pulling up lowers it until the
 * footer shows. onInterceptTouchEvent claims a drag only at the content's top or bottom edge and
 * sets pullDirection, which onTouchEvent follows to move the margin, switch labels and, on
 * release, refresh or snap back. The footer and content view are found in onFinishInflate, which
 * runs when inflated from XML.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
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
	/**
	 * Header and footer states: 2 while pulling short of the trigger, RELEASE_To_REFRESH once past
	 * it, DONE while refreshing; DONE in either one stops interception.
	 */
	private static final int RELEASE_To_REFRESH = 3;
	private static final int DONE = 4;

	/**
	 * 1 keeps the header at zero height and unmoved on downward pulls; only the mode constructor,
	 * which sets it before initViews, affects the height.
	 */
	private int viewType = 0;

	/**
	 * pullDirection is 1 for a downward pull at the top and 0 for an upward pull at the bottom.
	 */
	private int pullDirection, headerState, footerState;//刷新到达的状态

	private int headerHeight, footerHeight;

	private LayoutInflater inflater;

	private RelativeLayout headerContainer;//下拉刷新的容器

	private View headerView, footerView;
	
	private ImageView headerArrow, footerArrow;
	
	private TextView headerText, footerText;
	
	private TextView lastUpdatedText;
	
	private ProgressBar headerProgress, footerProgress;

	private RotateAnimation flipUpAnimation, flipDownAnimation;

	private AdapterView<?> adapterView;

	private ScrollView scrollView;

	private OnHeaderRefreshListener headerListener;
	
	private OnFooterRefreshListener footerListener;

	/**
	 * Set on ACTION_DOWN and on each move in onTouchEvent, but not on intercepted moves, so the
	 * first handled move measures from the down position.
	 */
	private int lastY;//上一次滑动的纵坐标
	
	private int downX;
	
	private boolean disabled;

	private AbsListView.OnScrollListener scrollListener;//滑动监听器
	
	private int touchSlop = 10;//判断为滑动的阀值
	boolean hasMoreData = true;
	
	public PullToRefreshView(Context context) {
		super(context);
		initViews();
		// Created before onFinishInflate, so findContentView can attach it to a ListView or
		// GridView.
		scrollListener = new PullScrollListener(this);
	}
	
	public PullToRefreshView(Context context, int mode) {
		super(context);
		this.viewType = mode;
		this.initViews();
		this.scrollListener = new PullScrollListener(this);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initViews();
		scrollListener = new PullScrollListener(this);
	}
	
	/* 1-表示加载原始界面，不带加载过程显示 */
	public void setType(int type) {
		this.viewType = type;
	}

	private void initViews() {
		// 实现一个上箭到下箭的方向变化动画效果
		this.flipUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		this.flipUpAnimation.setInterpolator(new LinearInterpolator());//设置插值器
		this.flipUpAnimation.setDuration(250);
		this.flipUpAnimation.setFillAfter(true);//保持动画结束时的状态

		// 实现一个下箭到上箭的方向变化动画效果
		this.flipDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		this.flipDownAnimation.setInterpolator(new LinearInterpolator());
		this.flipDownAnimation.setDuration(250);
		this.flipDownAnimation.setFillAfter(true);

		this.inflater = LayoutInflater.from(getContext());
		
		// 使用refresh_header.xml文件生成头部视图
		this.headerView = inflater.inflate(R.layout.refresh_header, this, false);
		this.headerContainer = (RelativeLayout) headerView.findViewById(R.id.pull_to_refresh_header);
		this.headerArrow = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		this.headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		this.lastUpdatedText = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
		this.headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		// 测量头部的宽高
		measureView(this.headerView); //参数代表的视图也就是headerView
		// Measured before the first layout so the negative top margin hides the header exactly;
		// viewType 1 gives it zero height.
		if (this.viewType == 1)
			headerHeight = 0;
		else
			headerHeight = headerView.getMeasuredHeight();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
		// 隐藏头部
		lp.topMargin = -headerHeight;

		// As the first child, its top margin moves the content and the footer with it.
		this.addView(headerView, lp);
	}

	/**
	 * Works only after onFinishInflate has created the footer.
	 */
	public void setFooterView(int visibility){
		footerView.setVisibility(visibility);
	}

	public void setHeaderView(int visibility){
		headerView.setVisibility(visibility);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Inflated without attaching, then added after the XML children so that it is the last
		// child.
		this.footerView = this.inflater.inflate(R.layout.refresh_footer, this, false);
		this.footerArrow = (ImageView) footerView.findViewById(R.id.pull_to_load_image);
		this.footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		this.footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
		// 测量尾部的宽高
		measureView(this.footerView);
		footerHeight = footerView.getMeasuredHeight();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight);
		this.addView(footerView, lp);

		// 寻找嵌入在布局内的AdapterView or ScrollView
		this.findContentView();
	}
	
	/**
	 * Needs the header, at least one content child and the footer. Any child but the last that is
	 * an AdapterView or ScrollView is taken, the last match winning.
	 */
	private void findContentView() {
		int count = this.getChildCount();// 子视图总数
		if (count < 3) {
			throw new IllegalArgumentException(
					"this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
		}

		View view = null;
		for (int i = 0; i < count - 1; i++) {
			view = this.getChildAt(i);
			
			if (view instanceof AdapterView<?>) {
				this.adapterView = (AdapterView<?>) view;

				// Only a GridView or ListView gets the scroll listener; other AdapterViews are
				// found but not listened to.
				if (this.adapterView instanceof GridView) {
					((GridView) this.adapterView)
							.setOnScrollListener(this.scrollListener);
				} else if (this.adapterView instanceof ListView) {
					((ListView) this.adapterView)
							.setOnScrollListener(this.scrollListener);
				}
			}
			if (view instanceof ScrollView)
				this.scrollView = (ScrollView) view;
		}
		if (this.adapterView == null && this.scrollView == null) {
			throw new IllegalArgumentException(
					"must contain a AdapterView or ScrollView in this layout!");
		}
	}

	/**
	 * Measures a view with no parent yet: a positive layout height is used exactly; otherwise the
	 * height is unconstrained, so the view reports its natural height.
	 */
	private static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercept = false;
		int action = event.getAction();

		// Raw screen coordinates are not shifted when the header margin moves this view's
		// children.
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		switch (action) {
		//down事件不拦截
		case MotionEvent.ACTION_DOWN:
			downX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - downX;
			// Measured from the down position, since lastY is not updated on intercepted moves.
			int deltaY = y - lastY;
			//头部或尾部处于 DONE 状态时不拦截
			if (this.headerState == this.DONE || this.footerState == this.DONE) {
				break;
			}
			if (this.adapterView != null) {
				// Moves of touchSlop (10 px) or less are left to the child.
				if (Math.abs(deltaY) > this.touchSlop) {//大于滑动之间才监听
					if (deltaY > 0) {
						//下拉
						View child = this.adapterView.getChildAt(0);// 获取第一个子View
						if (child == null) {// 如果mAdapterView中没有数据,拦截下拉
							intercept = true;
							this.pullDirection = 1;
						} else if( this.adapterView.getFirstVisiblePosition() == 0&& child.getTop() >= 0) {
							// 如果第一个子View的顶部大于等于0
							// 则表示滑动到最顶端
							intercept = true;
							this.pullDirection = 1;
						} else {
							// Near the top also counts: the first item is visible and its top is
							// within 8 px of the list's top padding.
							if(intercept == false){
								int absDeltaY = Math.abs(child.getTop()
										- this.adapterView.getPaddingTop());
								if (this.adapterView.getFirstVisiblePosition() == 0
										&& absDeltaY <= 8) {
									intercept = true;
									this.pullDirection = 1;
								}
							}
							
						}
					} else if (deltaY < 0) {
						//上拉
						View lastChild = this.adapterView
								.getChildAt(this.adapterView.getChildCount() - 1);//返回ViewGroup中具有给定索引的View
						if (lastChild == null) {// 如果mAdapterView中没有数据,不拦截
							return false;
						} else if (lastChild.getBottom() <= this.getHeight()
								&& this.adapterView.getLastVisiblePosition() == this.adapterView
										.getCount() - 1) {
							// 如果最后一个子View的Bottom小于父View的高度说明mAdapterView的数据没有填满父view,
							// 等于父View的高度说明mAdapterView已经滑动到最后
							intercept = true;
							this.pullDirection = 0;
						}
					}
				}
			}
			// A ScrollView is checked only when no list claimed the drag: it is at the top when
			// scrollY is 0, and at the bottom when its child's height fits within this view's
			// height plus scrollY.
			if (!intercept && this.scrollView != null) {
				// 判断ScrollView上下是否到边界
				View child = this.scrollView.getChildAt(0);
				if (deltaY > 0 && this.scrollView.getScrollY() == 0) {
					this.pullDirection = 1;
					intercept = true;
				} else if (deltaY < 0
						&& child.getMeasuredHeight() <= this.getHeight()
								+ this.scrollView.getScrollY()) {
					this.pullDirection = 0;
					intercept = true;
				}
			}

		}
		return intercept;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While disabled, every event is consumed and nothing moves.
		if(disabled){
			return true;
		}else{
			int y = (int) event.getRawY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int deltaY = y - lastY;//这次的位置减去上次的位置
				lastY = y;
	
				if (this.pullDirection == 1) {
					int offset;
					if (this.viewType == 1) {
						// Type 1 moves by 0, so the header stays put, but its state is still
						// updated from the current margin.
						offset = this.moveHeaderBy(0);
					} else {
						offset = this.moveHeaderBy(deltaY);
					}
					// A margin at or above 0 means the header is fully shown, so a release will
					// refresh; the labels and arrow change once per crossing.
					if ((offset >= 0) && (this.headerState != this.RELEASE_To_REFRESH)) {
						this.headerText.setText(R.string.pull_to_refresh_release_label);
						this.lastUpdatedText.setVisibility(View.VISIBLE);
	
						this.headerArrow.clearAnimation();
						this.headerArrow.startAnimation(this.flipUpAnimation);
						this.headerState = this.RELEASE_To_REFRESH;
					} else if ((offset < 0) && (offset > -this.headerHeight)) {
						this.headerArrow.clearAnimation();
						this.headerArrow.startAnimation(this.flipUpAnimation);
						this.headerText.setText(R.string.pull_to_refresh_pull_label);
						this.headerState = 2;
					}
				} else if (this.pullDirection == 0) {
					// The footer triggers once the margin's magnitude reaches header plus footer
					// height: a 120 px header and 100 px footer need -220 or lower.
					int offset = this.moveHeaderBy(deltaY);
					if ((Math.abs(offset) >= this.headerHeight + this.footerHeight)
							&& (this.footerState != this.RELEASE_To_REFRESH)) {
						// hasMoreData only selects the footer text; the gesture and the states are
						// the same either way.
						if(this.hasMoreData){
							this.footerText.setText(R.string.pull_to_refresh_footer_release_label);
						}else{
							//没有更多数据
							this.footerText.setText(R.string.no_more_data);
						}
						this.footerArrow.clearAnimation();
						this.footerArrow.startAnimation(this.flipUpAnimation);
						this.footerState = this.RELEASE_To_REFRESH;
					} else if (Math.abs(offset) < this.headerHeight + this.footerHeight) {
						this.footerArrow.clearAnimation();
						this.footerArrow.startAnimation(this.flipUpAnimation);
						if(this.hasMoreData){
							this.footerText.setText(R.string.pull_to_refresh_footer_pull_label);
						}else{
							this.footerText.setText(R.string.no_more_data);
						}
						this.footerState = 2;
					}
				}
	
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				int topMargin = this.getHeaderTopMargin();
				if (this.pullDirection == 1) {
					if (topMargin >= 0) {
						// 开始刷新
						if(this.adapterView != null){
							// A header refresh with a list resets the more-data flag and the
							// total.
							this.hasMoreData = true;
							this.totalNum = 0;
						}
						this.headerState = this.DONE;
						// A margin of 0 keeps the header shown while refreshing.
						this.setHeaderTopMargin(0);
						this.headerArrow.setVisibility(View.GONE);
						this.headerArrow.clearAnimation();
						this.headerArrow.setImageDrawable(null);
						this.headerProgress.setVisibility(View.VISIBLE);
						this.headerText.setText(R.string.pull_to_refresh_refreshing_label);
						// With no listener, nothing ends the refresh, so the header returns at
						// once to its hidden, ready state.
						if (this.headerListener == null) {
							Log.d("headerRefreshing", "null");
							this.setHeaderTopMargin(-this.headerHeight);
							this.headerArrow.setVisibility(View.VISIBLE);
							this.headerArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow);
							this.headerText.setText(R.string.pull_to_refresh_pull_label);
							this.headerProgress.setVisibility(View.GONE);
							this.headerState = 2;
						}
					} else {
						// Released short of the trigger, so the header is hidden again.
						this.setHeaderTopMargin(-this.headerHeight);
					}
				} else if (this.pullDirection == 0) {
					if (Math.abs(topMargin) >= this.headerHeight + this.footerHeight) {
						// 开始刷新
						this.footerState = this.DONE;
						// A margin of minus header-plus-footer keeps the footer fully in view
						// while loading.
						this.setHeaderTopMargin(-(this.headerHeight + this.footerHeight));
						this.footerArrow.setVisibility(View.GONE);
						this.footerArrow.clearAnimation();
						this.footerArrow.setImageDrawable(null);
						this.footerProgress.setVisibility(View.VISIBLE);
						if(this.hasMoreData){
							this.footerText.setText(R.string.pull_to_refresh_refreshing_label);
						}else{
							this.footerText.setText(R.string.no_more_data);
						}
						// As with the header, with no listener the footer goes straight back to
						// its hidden, ready state.
						if (this.footerListener == null) {
							this.setHeaderTopMargin(-this.headerHeight);
							this.footerArrow.setVisibility(View.VISIBLE);
							this.footerArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
							if(this.hasMoreData){
								this.footerText.setText(R.string.pull_to_refresh_footer_pull_label);
							}else{
								this.footerText.setText(R.string.no_more_data);
							}
							this.footerProgress.setVisibility(View.GONE);
							this.footerState = 2;
						}
					} else {
						this.setHeaderTopMargin(-this.headerHeight);
					}
				}
				break;
			}
	
			// Every handled move and release still falls through to LinearLayout's own handling.
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Moves the header by 0.3 of the finger travel: from -120, a 100 px downward move gives -90. A
	 * footer pull ignores downward moves while the margin's magnitude is at most headerHeight, and
	 * a header pull ignores upward moves once it is at least headerHeight, so neither drag goes
	 * far past the resting position. Returns the new or unchanged margin.
	 */
	private int moveHeaderBy(int deltaY) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.headerView
				.getLayoutParams();
		float des = lp.topMargin + deltaY * 0.3f;
		if (deltaY > 0 && this.pullDirection == 0
				&& Math.abs(lp.topMargin) <= this.headerHeight) {
			return lp.topMargin;
		}
		if (deltaY < 0 && this.pullDirection == 1
				&& Math.abs(lp.topMargin) >= this.headerHeight) {
			return lp.topMargin;
		}
		lp.topMargin = (int) des;

		this.headerView.setLayoutParams(lp);
		this.invalidate();
		return lp.topMargin;

	}

	private void setHeaderTopMargin(int topMargin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.headerView
				.getLayoutParams();
		lp.topMargin = topMargin;
		this.headerView.setLayoutParams(lp);
		this.invalidate();
	}

	/**
	 * A null value hides the label.
	 */
	public void setLastUpdated(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			this.lastUpdatedText.setVisibility(View.VISIBLE);
			this.lastUpdatedText.setText(lastUpdated);
		} else {
			this.lastUpdatedText.setVisibility(View.GONE);
		}
	}

	private int getHeaderTopMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.headerView
				.getLayoutParams();
		return lp.topMargin;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerListener) {
			this.headerListener = headerListener;
	}
	
	public void setOnFooterRefreshListener(OnFooterRefreshListener footerListener){
			this.footerListener = footerListener;
	}

	/**
	 * It has no methods, so a registered listener is only checked for null when a pull is
	 * released.
	 */
	public interface OnHeaderRefreshListener {
	}
	
	public interface OnFooterRefreshListener {
	}
	
	int totalNum;

	public void setTotalNum(int totalNum){
		this.totalNum = totalNum;
	}
	
	/**
	 * Read whenever footer labels are set; a header refresh with a list resets it to true.
	 */
	public void setHasMoreData(boolean hasMoreD){
		this.hasMoreData = hasMoreD;
	}

	public void setmHeaderViewHeightBuffer(int buffer) {
	}
	
}
