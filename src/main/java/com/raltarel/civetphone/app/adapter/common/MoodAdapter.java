package com.raltarel.civetphone.app.adapter.common;

import android.content.Context;

import com.raltarel.civetphone.app.adapter.list.MoodListAdapter;

/** The list of ShowMyMoodActivity: the mood wall's cards of the account's own moods. */
public class MoodAdapter extends MoodListAdapter {

    public MoodAdapter(Context context) {
        super(context, null);
    }
}
