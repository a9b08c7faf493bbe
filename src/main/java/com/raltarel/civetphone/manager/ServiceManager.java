package com.raltarel.civetphone.manager;

import android.content.Context;

import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.NotifyService;

/** The chat connection service the screens send requests through (bound by NotifyService). */
public class ServiceManager {

    public static ServiceManager instance;
    public Context context;

    public ServiceManager(Context context) {
        this.context = context;
    }

    public static synchronized ServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The bound connection service, or null while it is not bound. */
    public IMConnection getService() {
        return NotifyService.remoteService;
    }

    public boolean isConnected() {
        return NotifyService.remoteService != null;
    }
}
