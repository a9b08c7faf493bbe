package com.raltarel.civetphone.app.adapter.mood;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raltarel.civetphone.model.bean.mood.MoodItem;
import com.raltarel.view.widget.mood.MoodShowItem;

import java.util.List;

/**
 * One MoodShowItem card per mood, its comments floating over it in the given text size, colour,
 * padding, spacing and fade duration.
 */
public class MoodShowAdapter extends BaseAdapter {
    private final Context context;
    private final List<MoodItem> moods;
    private final int commentBodySize;
    private final int commentTextColor;
    private final int commentRightPadding;
    private final int eachTextMargin;
    private final long commentSlowDuration;

    public MoodShowAdapter(Context context, List<MoodItem> moods, int commentBodySize, int commentTextColor,
                           int commentRightPadding, int eachTextMargin, long commentSlowDuration) {
        this.context = context;
        this.moods = moods;
        this.commentBodySize = commentBodySize;
        this.commentTextColor = commentTextColor;
        this.commentRightPadding = commentRightPadding;
        this.eachTextMargin = eachTextMargin;
        this.commentSlowDuration = commentSlowDuration;
    }

    @Override
    public int getCount() {
        return moods == null ? 0 : moods.size();
    }

    @Override
    public MoodItem getItem(int position) {
        return moods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoodItem mood = getItem(position);
        MoodShowItem item;
        if (convertView instanceof MoodShowItem) {
            item = (MoodShowItem) convertView;
        } else {
            item = new MoodShowItem(context, mood);
            item.setAdapter(this);
            item.initViews();
        }
        item.bindMood(mood, commentBodySize, commentTextColor, commentRightPadding, eachTextMargin,
                commentSlowDuration);
        return item;
    }
}
