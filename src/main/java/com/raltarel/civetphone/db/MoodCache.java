package com.raltarel.civetphone.db;

import android.content.Context;

/** The mood grid's cache (ShowMoodActivity), held while the screen is open. */
public class MoodCache {

    public Context context;

    public MoodCache(Context context) {
        this.context = context;
    }
}
