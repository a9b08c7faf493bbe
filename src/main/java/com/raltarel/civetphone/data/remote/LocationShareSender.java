package com.raltarel.civetphone.data.remote;

import app.api.CallbackSource;
import app.api.ObjectFactory;

/** Ends the user's location share in a chat (location/closeSharedLocation, see CloseLocationParser). */
public class LocationShareSender {

    /** True when the server ended the share. */
    public boolean sendRequest(CallbackSource.ResultListener listener, String userJid, String chatJid) {
        return ObjectFactory.closeLocationService(listener).closeSharedLocation(userJid, chatJid);
    }
}
