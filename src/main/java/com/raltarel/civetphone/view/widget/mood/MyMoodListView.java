/*
 * A ListView that adds the mymood_header layout as a header that cannot be selected. This happens
 * only when the list is built with attributes, as when inflated from XML. The single-argument
 * constructor adds no header and leaves the context field null.
 */
package com.raltarel.civetphone.view.widget.mood;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.raltarel.civetphone.R;

/**
 * 我的心情列表，带头部视图
 */
public class MyMoodListView extends ListView {
    private Context context;
    private View headerView;
    public MyMoodListView(Context context) {
        super(context);

    }
    public MyMoodListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        headerView = LayoutInflater.from(this.context).inflate(R.layout.mymood_header, null);
        // Added in the constructor, so the header is in place before any adapter is set.
        addHeaderView(headerView, null, false);
    }

}
