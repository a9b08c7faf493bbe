/*
 * Draws one to four avatar images packed into a square that is clipped to a rounded rectangle. The
 * view always holds four ImageView children, and headCount decides how many of them get a real
 * size and position. showHeads sets that count from the map size, then loads one image per map
 * entry into the child at the same index. Ids that SelranoUtil reports as departed get a fixed
 * drawable chosen by language instead of their link. onMeasure sizes the children, onLayout places
 * them for the current count and then rebuilds the clip path that draw applies.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import java.util.Map;
import java.util.Set;

import logging.Logger;

import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;

public class HeadLayout extends ViewGroup{
	/**
	 * Number of children measured and laid out at full head size; the rest are measured and laid
	 * out as 0x0. The layout has cases for 1 to 4.
	 */
	public int headCount=3;
	/**
	 * Rounded-rectangle clip, rebuilt by updateClipPath from rect, which onLayout sets to the
	 * measured square.
	 */
	public Path path;
	public RectF rect;
	/**
	 * Overwritten in initialize with 15dp converted to pixels.
	 */
	public float roundRadius=30f;

	public HeadLayout(Context context) {
		this(context, null);
	}

	public HeadLayout(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		addHeadViews(ctx);
		initialize();
	}

	public HeadLayout(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		addHeadViews(ctx);
		initialize();
	}
	
	/**
	 * Returns null for an index past the last child. It also makes the child VISIBLE again,
	 * undoing the GONE set by setHeadCount, so callers should only fetch the slots they fill.
	 */
	public ImageView getHeadView(int head){
		if(head>=getChildCount())
			return null;
		ImageView v=(ImageView)getChildAt(head);
		v.setVisibility(View.VISIBLE);
		return v;
	}
	
	public final void initialize(){
		roundRadius=DensityUtil.dpToPx(getContext().getResources(),15);
		// ViewGroup skips its own drawing by default; clearing that flag makes the overridden draw
		// run, so the clip is applied instead of the children being drawn straight.
		setWillNotDraw(false);
		path=new Path();
		rect=new RectF();
	}
	
	public void addHeadViews(Context ctx){
		// Always creates exactly four children; setHeadCount and setImageResource index children
		// up to 3 and rely on this.
		for(int i=0;i<4;i++){
			ImageView view= new ImageView(ctx);
			view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT)) ;
			this.addView(view);
		}
	}
	
	public void showHeads(Map<String, String> map, int defaultResId) {

		int nHeadNum = map.size();

		// An empty map gives headCount 1 (setHeadCount turns 0 into 1), and slot 0 shows the
		// default resource.
		setHeadCount(nHeadNum);

		if (nHeadNum < 1) {
			ImageUtils.loadAvatar(getContext(), "",
					getHeadView(0), defaultResId);
			return;
		}else{
			Set<java.util.Map.Entry<String, String>> links = map.entrySet();
			if (links != null) {
				// Slots follow the map's iteration order, so which avatar lands in which corner
				// depends on the Map implementation passed in.
				int index = 0;
				for (Map.Entry<String, String> entry : links) {
					// 判断是不是分享或者群聊离职的
					String jid = entry.getKey();
					Logger.log(Log.DEBUG, "xyz headlayout jid--->"+jid);
					// A null jid skips the departed check and falls through to loading the entry's
					// value as an ordinary avatar.
					if(jid!=null&&SelranoUtil.isDeparted(AppContext.getAppContext(),
							StringUtil.addDefaultDomain(jid))){
						//离职了就显示标准△的头像
						Logger.log(Log.DEBUG, "xyz headlayout jid--->"+jid+"  leavejob");
						// Picks the departed drawable by language type; any unlisted language
						// falls back to the "cn" drawable.
						if (SelranoUtil.getLanguageType().equals("cn")) {
							ImageUtils.loadAvatar(getContext(), "",
									getHeadView(index), R.drawable.leave_job_head_cn);
						
						} else if (SelranoUtil.getLanguageType().equals("tw")) {
							ImageUtils.loadAvatar(getContext(), "",
									getHeadView(index), R.drawable.leave_job_head_tw);
		
						} else if (SelranoUtil.getLanguageType().equals("en")) {
							ImageUtils.loadAvatar(getContext(), "",
									getHeadView(index), R.drawable.leave_job_head_en);
							
						} else if (SelranoUtil.getLanguageType().equals("ja")) {
							ImageUtils.loadAvatar(getContext(), "",
									getHeadView(index), R.drawable.leave_job_head_ja);
							
						} else {
							ImageUtils.loadAvatar(getContext(), "",
									getHeadView(index), R.drawable.leave_job_head_cn);
						}
					}else{
						Logger.log(Log.DEBUG, "xyz headlayout jid--->"+jid+"  injob");
						ImageUtils.loadAvatar(getContext(), entry.getValue(),
								getHeadView(index), defaultResId);
					}
					// Past the fourth entry, getHeadView returns null for the target view.
					index++;
				}
			} else { // links ==null
				for (int i = 0; i < nHeadNum; i++) {
					ImageUtils.loadAvatar(getContext(), "",
							getHeadView(i), defaultResId);
				}
			}
		}
	}
	
	@Override
	public void draw(android.graphics.Canvas canvas) {
		// With a radius of 0 or less, children draw unclipped.
		if (roundRadius > 0) {
			canvas.clipPath(path);
		}
		super.draw(canvas);
	}
	
	public final void updateClipPath() {
		// Reset first so each call replaces the shape instead of adding another rounded rect to
		// the path.
		path.reset();
		path.addRoundRect(rect,roundRadius,roundRadius,Path.Direction.CW);
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// Converts to local coordinates: r and b become the width and height, and l and t become
		// 0.
		r=r-l;
		b=b-t;
		l=t=0;
		for(int i=0;i<getChildCount();i++){
			View child=getChildAt(i);
			int left=0;
			int top=0;
			int right=l;
			int bottom=t;
			if(i<headCount){
				right=r;
				bottom=b;
				if(headCount==1){
					child.layout(0, 0, r, b);
				}else if(headCount==2){
					// Two heads: both centered vertically, one against the left edge and one
					// against the right. Example: width 200, child 97 gives top (200-97)/2 = 51, x
					// ranges 0..97 and 103..200.
					top=(getMeasuredHeight()-child.getMeasuredHeight())/2;
					bottom=top+child.getMeasuredHeight();
					if(i==0){
						left=0;
						right=left+child.getMeasuredWidth();
					}
					else{
						right=r;
						left=right-child.getMeasuredWidth();
					}
				}else if(headCount==3){
					// Three heads: one centered at the top and two in the bottom corners. Example:
					// width 200, child 97 puts the top child at x 51..148.
					if(i==0){
						left=(getMeasuredWidth()-child.getMeasuredWidth())/2;
						right=left+child.getMeasuredWidth();
						top=0;
						bottom=top+child.getMeasuredHeight();
					}
					else if(i==1){
						left=0;
						right=left+child.getMeasuredWidth();
						bottom=b;
						top=bottom-child.getMeasuredHeight();
					}
					else{
						left=r-child.getMeasuredWidth();
						right=r;
						bottom=b;
						top=bottom-child.getMeasuredHeight();
					}
				}else if(headCount==4){
					// Four heads: one in each corner, forming a 2x2 grid.
					if(i==0){
						left=0;
						right=left+child.getMeasuredWidth();
						top=0;
						bottom=top+child.getMeasuredHeight();
					}
					else if(i==1){
						right=r;
						left=right-child.getMeasuredWidth();
						top=0;
						bottom=top+child.getMeasuredHeight();
					}else if(i==2){
						left=0;
						right=left+child.getMeasuredWidth();
						bottom=b;
						top=bottom-child.getMeasuredHeight();
					}
					else{
						right=r;
						left=right-child.getMeasuredWidth();
						bottom=b;
						top=bottom-child.getMeasuredHeight();
					}
				}
				child.layout(left, top, right, bottom);
			}
			else{
				// Children beyond headCount get an empty rectangle, so nothing of them shows.
				child.layout(0, 0, 0, 0);
			}
		}
		// The clip follows the measured square, so a size change needs a new layout pass before
		// the corners are right.
		rect.set(0,0,getMeasuredWidth(),getMeasuredHeight());
		updateClipPath();
	}
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size=0;
		// Width comes from the width spec (1 when UNSPECIFIED). The height spec is ignored and the
		// view is made square.
		int width=getDefaultSize(1, widthMeasureSpec);
		if(headCount==1){
			size=width;
		}
		else if(headCount>=2){
			// Two columns with a gap: width 200 gives 200/2-3 = 97 per head, which leaves 6px
			// between them.
			size=(width/2-3);
		}
		for(int i=0;i<getChildCount();i++){
			if(i<headCount)
				getChildAt(i).measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
			else
				getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0,MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width,width);
	}
	
	public void setHeadCount(int count){
		// Zero becomes one so a default avatar still has a slot.
		if(count==0)
			count=1;
		// Hides the unused slots up to index 3; a count of 4 or more hides nothing.
		for(int i=count;i<4;i++){
			getChildAt(i).setVisibility(View.GONE);
		}
		// Layout is requested only when the count changes; the visibility changes above take
		// effect regardless.
		if(headCount!=count){
			headCount=count;
			requestLayout();
		}
		
	}
	
	
	public void setImageResource(int resId){
		// Shows a single image in slot 0 and hides the other three. headCount is assigned after
		// requestLayout, but the layout pass runs later and sees the new value.
		ImageView head=(ImageView)getChildAt(0);
		head.setImageResource(resId);
		if(headCount!=1){
			for(int i=1;i<4;i++){
				getChildAt(i).setVisibility(View.GONE);
			}
			requestLayout();
		}
		headCount=1;
	}
	
	public void setRoundLayoutRadius(float radius) {
		this.roundRadius = radius;
		// Rebuilds the path from the current rect; postInvalidate lets this be called off the UI
		// thread.
		updateClipPath();
		postInvalidate();
	}

}
