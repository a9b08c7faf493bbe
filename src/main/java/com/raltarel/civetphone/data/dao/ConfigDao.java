package com.raltarel.civetphone.data.dao;

import android.content.Context;

import app.util.SelranoUtil;

/** Switches of the app kept in the user's preferences by name ("true" turns one on). */
public class ConfigDao {

    public static ConfigDao instance;
    public Context context;

    public ConfigDao(Context context) {
        this.context = context;
    }

    public static synchronized ConfigDao getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The switch of the name; its value is empty when it was never set. */
    public Config getConfig(String name) {
        return new Config(SelranoUtil.getPreferenceValue(context, name, String.class));
    }

    public static class Config {
        public final String value;

        public Config(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
