/*
 * A horizontal scroller that shows feature items in a single-row grid and snaps between pages on
 * flings. setFeatureItems rebuilds the content each time, sets up the grid and adapter, and
 * installs a touch listener that feeds events to a gesture detector. FlingListener then moves
 * currentPage and scrolls to it. currentPage is shared between the two and is not reset when the
 * items change.
 */
package com.raltarel.civetphone.view.widget.FriendView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.feature.FeatureGridAdapter;

import java.util.List;

@SuppressLint("Instantiatable")
public class ScrollFeatureLayout extends HorizontalScrollView{
	
	private List<String> featureItems = null;  
	private GridView gridView;
	private FeatureGridAdapter featureAdapter;
	GestureDetector gestureDetector;
	int currentPage = 0;
	
	public ScrollFeatureLayout(Context context) {
		super(context);
	}
	
	public ScrollFeatureLayout(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public ScrollFeatureLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public void setDetailType(int detailType){
	}	
	
	public void setFeatureItems(List<String> items){
		// Clearing first keeps the HorizontalScrollView to the single direct child it allows.
		removeAllViews();
		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(linearLayout);
		
		this.featureItems = items;
		
		LinearLayout mListContainer = (LinearLayout) View.inflate(this.getContext(), R.layout.scrollview_image_feature, null);  

        gridView = (GridView) mListContainer.findViewById(R.id.game_view_list);  
        
        // The grid width is 400 px per item, so three items give a 1200 px row.
        int width = 400 * items.size();//line width
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(  
        		width, LayoutParams.WRAP_CONTENT);    
        gridView.setLayoutParams(params);
        
        gridView.setColumnWidth(AppContext.featureColumnWidth);
        gridView.setStretchMode(GridView.NO_STRETCH);
          
        // One column per item keeps every item on a single row.
        gridView.setNumColumns(items.size());  
        featureAdapter = new FeatureGridAdapter(this.getContext());
        featureAdapter.setItems(featureItems);
        gridView.setAdapter(featureAdapter); 
        
        linearLayout.addView(mListContainer); 
        
        this.setOnTouchListener(new OnTouchListener() {  
        	  
            @Override  
            public boolean onTouch(View view, MotionEvent event) {  
                // When the detector returns true, the event is consumed and the scroll view's own
                // touch handling is skipped.
                return gestureDetector.onTouchEvent(event);  
            }  
        });  
          
        // Created within the same call that sets the listener, before any touch can reach onTouch.
        gestureDetector = new GestureDetector(new FlingListener());  
        
	}
	
	
	final class FlingListener extends GestureDetector.SimpleOnGestureListener {  
		
        @Override  
        public final boolean onFling(MotionEvent e1, MotionEvent e2,  
                float velocityX, float velocityY) {  
            try {      
            	// Each page is one width of this view, so scrolling to page n means an x offset of
            	// n times w.
            	int w = getMeasuredWidth();
                // 向左滑
                if (velocityX < 0 && Math.abs(velocityX) > 300) {
                    
                	// Clamped to the last index: with 3 items, a left fling from page 2 stays on 2
                	// and scrolls to 2w.
                	currentPage = (currentPage< featureItems.size()-1) ? (currentPage + 1) : (featureItems.size()-1);;
                	
                	// 向左滑时候下一页应该是item2,超出就仍然是最后一页，效果是最后一项尽量显示
                	smoothScrollTo(w * currentPage, 0);  
                	return true;
                }else  
                	// 向右滑
                 if (velocityX > 0	&& Math.abs(velocityX) > 300) {
                    
                	// A right fling from page 0 stays at 0.
                	currentPage = (currentPage > 0) ? (currentPage - 1) : 0;
                	
                	smoothScrollTo(w * currentPage, 0);  
                	return true;
                }  
            } catch (Exception e) {  
                Log.e("Fling", "There was an error processing the Fling event:"  
                        + e.getMessage());  
            }  
            
            // Flings at or below 300 in either direction, and flings whose handling throws, report
            // false.
            return false;  
        }  
    }  

}
