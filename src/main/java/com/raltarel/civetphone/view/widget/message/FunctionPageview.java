/*
 * A ViewPager that shows a list of FunctionPage views as its pages, through its own adapter. A
 * static field holds the most recently created pager. Creating a new pager strips every child view
 * from the previous one, and detaching the current one clears the field. The page list can be
 * replaced or edited, but the pager learns of changes only when notifyPagesChanged is called. The
 * adapter writes the primary page's index to AppContext.currentPage.
 */
package com.raltarel.civetphone.view.widget.message;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.raltarel.civetphone.app.AppContext;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class FunctionPageview extends ViewPager{
    /**
     * GridView展示
     */
    private List<FunctionPage> functionViews;

    public FunctionPageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    /**
     * The given list is used directly as the backing list, so later changes to it by the caller
     * show up here.
     */
    public FunctionPageview(Context context, List<FunctionPage> fGvs) {
        super(context);
        this.functionViews = fGvs;
        initPager();
    }

    public FunctionPageview(Context context) {
        super(context);
        initPager();
    }

    /**
     * 记录当前实例，新建时移除旧实例的所有视图
     */
    private static FunctionPageview currentInstance;
    private void initPager() {
    	// Pages are views that can have only one parent, so they are taken off the old pager
    	// before the new one may add them.
    	if(currentInstance!=null){
    		currentInstance.removeAllViews();
    	}
    	currentInstance = this;
    	// Constructors that are given no list start with an empty one, so getCount never sees
    	// null.
    	if(this.functionViews==null)
    		functionViews = new ArrayList<FunctionPage>();
        this.setAdapter(new FunctionAdapter());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A pager that is attached again claims the field back only if no other instance holds it.
        if (currentInstance == null) {
            currentInstance = this;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (currentInstance == this) {
            currentInstance = null;
        }
        super.onDetachedFromWindow();
    }

    public final void addFunctionViews(List<FunctionPage> fgs){
        // Inserts the new pages at the front. For example, pages [A, B] plus [C] give [C, A, B],
        // and the old pages move to higher indices.
        this.functionViews.addAll(0, fgs);
    }

    public final void clearFunctionViews(){
        this.functionViews.clear();
    }

    public List<FunctionPage> getFunctionGridviews() {
        return functionViews;
    }

    public void setFunctionGridviews(List<FunctionPage> functionGridviews) {
        this.functionViews = functionGridviews;
    }

	/**
	 * Needed after any add, clear or set, so that the pager counts the pages again.
	 */
	public final void notifyPagesChanged() {
	    getAdapter().notifyDataSetChanged();
    }
	
	public class FunctionAdapter extends PagerAdapter{
	    @Override
	    public int getCount() {
	    	Logger.log(Log.DEBUG,new Object[] { "zed=========input==========isPublicAcc=" +functionViews.size()});
	        return functionViews.size();
	    }
	
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        // Each page object is the view itself, so comparing the two references is enough.
	        return view == object;
	    }
	
	    @Override
	    public Object instantiateItem(ViewGroup container, final int position) {
	        // The same view instance is added to the container, so a page must not still belong to
	        // another parent; in that case addView throws.
	        View page = functionViews.get(position);
	        ((ViewPager) container).addView(functionViews.get(position));
	        return page;
	    }
	
	    @Override
	    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
	        viewGroup.removeView((View) obj);
	    }

	    @Override
	    public void setPrimaryItem(ViewGroup container, int position, Object object) {
	        super.setPrimaryItem(container, position, object);
	        // Called by the pager whenever the primary page is set, so the field follows the page
	        // being shown.
	        AppContext.currentPage = position;
	    }
	
	}

}
