package com.raltarel.civetphone.data.dao;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The phone metting screen's state, kept in the app's settings (the screen stores 7 when the user
 * leaves it while the metting runs).
 */
public class MettingDao {

    private static MettingDao instance;
    private final SharedPreferences settings;

    private MettingDao(Context context) {
        settings = context.getApplicationContext().getSharedPreferences("metting", Context.MODE_PRIVATE);
    }

    public static synchronized MettingDao getInstance(Context context) {
        if (instance == null) {
            instance = new MettingDao(context);
        }
        return instance;
    }

    public void updateState(int state) {
        settings.edit().putInt("state", state).apply();
    }
}
