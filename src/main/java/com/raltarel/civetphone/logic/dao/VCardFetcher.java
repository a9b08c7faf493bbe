package com.raltarel.civetphone.logic.dao;

import android.content.Context;

import com.raltarel.civetphone.model.bean.VCardInfo;

import app.api.DefaultResultListener;
import app.api.ObjectFactory;
import app.model2.BoundedHolder;
import app.model2.PreferenceConfig;

/** Fetches a user's vCard from the web service (account/getVCardWithTime/, see SelranoServerApi). */
public class VCardFetcher {

    public static VCardFetcher instance;
    public Context context;
    public PreferenceConfig config;

    public VCardFetcher(Context context, PreferenceConfig config) {
        this.context = context;
        this.config = config;
    }

    public static synchronized VCardFetcher getInstance(Context context, PreferenceConfig config) {
        if (instance == null) {
            instance = new VCardFetcher(context, config);
        }
        instance.config = config;
        return instance;
    }

    /** The user's current vCard, or null when the request fails (code other than 200). */
    public VCardInfo fetchVCard(String jid) {
        BoundedHolder<VCardInfo> holder = ObjectFactory.vcardService(new DefaultResultListener()).loadVCardInfo(jid, "", "");
        if (holder == null || holder.getLimit() != 200) {
            return null;
        }
        return holder.getValue();
    }
}
