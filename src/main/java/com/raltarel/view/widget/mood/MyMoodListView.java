/*
 * A ListView that, when built with XML attributes, inflates mymood_header and adds it above the
 * rows as a header that cannot be selected.
 */
package com.raltarel.view.widget.mood;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.raltarel.civetphone.R;

public class MyMoodListView extends ListView {

    private Context context;
    private View headerView;

    public MyMoodListView(Context context) {
        super(context);
    }

    /**
     * Only this constructor stores the context and adds the header. The one-argument form leaves
     * the list with no header.
     */
    public MyMoodListView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initHeaderView();
    }

    private void initHeaderView() {
        headerView = LayoutInflater.from(context).inflate(R.layout.mymood_header, null);
        addHeaderView(headerView, null, false);
    }
}
