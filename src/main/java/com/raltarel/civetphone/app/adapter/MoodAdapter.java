package com.raltarel.civetphone.app.adapter;

import android.content.Context;

import com.raltarel.civetphone.app.adapter.list.MoodListAdapter;

/** The mood grid of ShowMoodActivity: the mood wall's cards of the account (jid) and its friends. */
public class MoodAdapter extends MoodListAdapter {

    public MoodAdapter(Context context, String jid) {
        super(context, null);
    }
}
