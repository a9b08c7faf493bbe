/*
 * Header that reveals a list as the user pulls down. onPull moves the dot indicator, the list and
 * its label according to the pull distance. Up to contentSize the dots grow; between contentSize
 * and listSize the dots fade and the list slides into place; past listSize the dots hide and the
 * list trails half the extra distance. onArrivedListHeight sets listShown, which freezes the first
 * two phases until onReset restores every translation.
 */
package com.raltarel.view.widget.pullextend;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.DensityUtil;

import logging.Logger;

/**
 * 下拉展开列表的头部布局
 */
public class ExtendListHeader extends ExtendLayout {
    /**
     * Assigned by onViewCreated while the superclass constructor runs; an initializer on these
     * fields would run afterwards and overwrite the found views.
     */
    public ChatRecordHeadRecyclerView recyclerView;
    public TextView textView;

    public ExpendPoint expendPoint;
    /**
     * Pull distance over which the dots grow; listSize is the distance at which the list is fully
     * in place.
     */
    public float contentSize = DensityUtil.dpToPx(60f);
    public float listSize = DensityUtil.dpToPx(130f);
    public boolean listShown = false;

    public ExtendListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewCreated(View loadingView) {
        textView = findViewById(R.id.nearest_used_text);
        recyclerView = findViewById(R.id.list);
        expendPoint = findViewById(R.id.expend_point);
    }

    @Override
    public View createLoadingView(Context context, AttributeSet attrs) {
        // Inflated without a parent; ExtendLayout then adds it with MATCH_PARENT params.
        return LayoutInflater.from(context).inflate(R.layout.extend_header, null);
    }

    @Override
    public void onArrivedListHeight() {
        listShown = true;
    }

    @Override
    public void onPull(int scrollValue) {
        Logger.log(Log.DEBUG, "ExtendListHeader====onPull=====offset==" + scrollValue);
        if (!listShown) {
            expendPoint.setVisibility(View.VISIBLE);
            // With contentSize 60 and listSize 130 in the same units, a pull of 30 gives p 0.5:
            // half-grown dots, with the list and label still shifted up by 60.
            float p = Math.abs(scrollValue) / contentSize;
            int beyondValue = Math.abs(scrollValue) - (int) contentSize;
            if (p <= 1) {
                expendPoint.setPercent(p);
                // Keeps the dots centred in the pulled gap; both halves are integer divisions.
                expendPoint.setTranslationY(-Math.abs(scrollValue) / 2 + expendPoint.getHeight() / 2);
                recyclerView.setTranslationY(-contentSize);
                textView.setTranslationY(-contentSize);
            } else {
                // A pull of 95 gives beyondValue 35 and k 0.5, which makes the dots fully
                // transparent and shifts the list up by 30. Alpha reaches 0 once k is 0.5, and k
                // is capped at 1.
                float k = Math.min(1, beyondValue / (listSize - contentSize));
                expendPoint.setTranslationY(-(int) contentSize / 2 + expendPoint.getHeight() / 2 + (int) contentSize * k / 2);
                expendPoint.setPercent(1);
                expendPoint.setAlpha(Math.max(1 - k * 2, 0));
                recyclerView.setTranslationY(-(1 - k) * contentSize);
                textView.setTranslationY(-(1 - k) * contentSize);
            }
        }

        // Runs even after listShown is set; a pull of 150 hides the dots and moves the list and
        // label up by 10.
        if (Math.abs(scrollValue) >= listSize) {
            expendPoint.setVisibility(View.INVISIBLE);
            recyclerView.setTranslationY(-(Math.abs(scrollValue) - listSize) / 2);
            textView.setTranslationY(-(Math.abs(scrollValue) - listSize) / 2);
        }

    }

    @Override
    public int getContentSize() {
        return (int) contentSize;
    }

    @Override
    public int getListSize() {
        return (int) listSize;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    public void onReset() {
        // Undoes every translation and alpha change made by onPull, so the next pull starts again
        // from the first phase.
        expendPoint.setVisibility(View.VISIBLE);
        expendPoint.setAlpha(1);
        expendPoint.setTranslationY(0);
        recyclerView.setTranslationY(0);
        textView.setTranslationY(0);
        listShown = false;
    }

    @Override
    public void onStartShowList() {
    }

    @Override
    public void onBeyondListHeight() {
    }

}
