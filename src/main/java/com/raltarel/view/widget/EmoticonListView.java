/*
 * A ListView that places an inflated header holding a Banner above its rows. Each constructor
 * builds the header, so the banner exists before any setter passes it an adapter, a page listener
 * or page views. Touches on the banner only update headTouched. onInterceptTouchEvent consults
 * gestureDetector, which a caller must assign before the list would intercept a touch.
 */
package com.raltarel.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import java.util.List;

@SuppressLint("NewApi")
public class EmoticonListView extends ListView {

    public ListAdapter adapter;

    public View header;

    public Banner banner;
    public Context context;
    public PagerAdapter headPagerAdapter;
    public boolean headTouched;
    public GestureDetector gestureDetector;
    public ViewPager.OnPageChangeListener pageChangeListener ;

    public EmoticonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initHeader();
    }

    public EmoticonListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initHeader();
    }

    private void getColumnWidth(){
        Point size = new Point();
        AppContext.windowDisplay.getSize(size);
    }


    @SuppressLint("NewApi")
    public final void initHeader() {
        getColumnWidth();
        header = LayoutInflater.from(context).inflate(R.layout.emoticon_header, null,true);
        this.addHeaderView(header);
        banner = (Banner) header.findViewById(R.id.game_image_pager);
        // Returns false so the banner still handles every touch. headTouched is true only after
        // ACTION_CANCEL and goes back to false on the next event of any other kind.
        banner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        headTouched = true;
                        break;
                    default:
                        headTouched = false;
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only when ListView would and the detector also agrees. The && skips the
        // detector whenever ListView declines, so the detector does not see that event.
        return super.onInterceptTouchEvent(ev)&&gestureDetector.onTouchEvent(ev);
    }

    /**
     * A null adapter is stored but not passed on, so the banner keeps its previous adapter.
     */
    public void setHeadPagerAdapter(PagerAdapter headPagerAdapter) {
        this.headPagerAdapter = headPagerAdapter;
        if (headPagerAdapter != null) {
            banner.setAdapter(headPagerAdapter);
        }
    }

    /**
     * Each call adds one more listener to the banner; earlier ones stay attached, while the field
     * keeps only the last.
     */
    public void setHeadPagerChangeListener(ViewPager.OnPageChangeListener pageChangeListener){
        this.pageChangeListener= pageChangeListener;
        if(banner!=null){
            banner.addOnPageChangeListener(pageChangeListener);
        }
    }

    public void setPagerViews(List<View> adViews) {
        banner.setDisplayViews(adViews);
    }
    /**
     * Keeps the adapter in the public field as well as handing it to ListView.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }
}
