package com.dortara.SelranoRTCEngine.context;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the library.
 */
public enum VideoContext {
    /**
     * Holds the application context rather than an activity. The value is null until
     * SelranoRTCEngine.initialize runs.
     */
    @SuppressLint("StaticFieldLeak")
    INSTANCE;

    private Context context;

    public void setAndroidContext(Application application) {
        context = application.getApplicationContext();
    }

    public Context getAndroidContext() {
        return context;
    }


}
