/*
 * Shows a list of ImageViews as pager pages, each page being the ImageView itself. A click on page
 * i looks up the ContactInfo at the same index in items and passes its phone value as actionUrl to
 * the AdClickListener. Building a page reports its index to the AdPageListener. items and both
 * listeners are supplied through setters after construction.
 */
package com.raltarel.civetphone.app.adapter.pager;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import logging.Logger;
import app.model2.ContactInfo;
import trace.ClickTracer;

public class RollingImagePagerAdapter extends PagerAdapter {

    public ArrayList<ImageView> imageViews;

    public AdPageListener pageListener;

    public ArrayList<ContactInfo> items;

    //监听
    public AdClickListener adClickListener;

    public void setAdList(ArrayList<ContactInfo> items) {
        this.items = items;
    }

    public void setAdPageListener(AdPageListener pageListener) {
        this.pageListener = pageListener;
    }

    public RollingImagePagerAdapter(ArrayList<ImageView> imageViews, Context context) {
        this.imageViews = imageViews;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position < imageViews.size())
            container.removeView(imageViews.get(position));
    }

    public void setOnAdClickListener(AdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    @Override
    public int getCount() {
        if (imageViews.size() == 0)
            return 0;
        else
            return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The modulo maps a position back into the list; for example, position 5 with 3 views uses
        // view 2.
        final ImageView imageView = imageViews.get(position % imageViews.size());
        if (items != null) {
            items.get(position).getAlias();
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClickTracer.begin(v);
                try {
                    // items is read at click time, so it must be set and hold an entry for this
                    // position when a page is tapped.
                    String cateType = items.get(position).getPhone();
                    Logger.log(Log.DEBUG, "do-----addrollingImages------actionUrl-------" + cateType);
                    if (adClickListener != null)
                        adClickListener.onAdClick(cateType);
                } finally {
                    ClickTracer.end();
                }
            }
        });
        try {
            // A view can belong to only one parent, so it is added at index 0 only when it is not
            // already attached.
            if(imageView.getParent() == null) {
                container.addView(imageView, 0);
            }
        } catch (Exception e) {

        }
        // The pager also builds neighbouring pages ahead of time, so this index is the page just
        // built, not always the one shown.
        if (pageListener != null)
            pageListener.onAdIndexChanged(position);
        return imageView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public interface AdClickListener {
        public void onAdClick(String actionUrl);
    }

    public interface AdPageListener {
        public void onAdIndexChanged(int position);
    }

}
