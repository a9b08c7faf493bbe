package com.raltarel.civetphone.data.request;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;

/** Uploads a screenshot notice image to message/sendScreenShotMsg (see SelranoServerApi). */
public class ScreenshotUploader {

    public Context context;

    public ScreenshotUploader(Context context) {
        this.context = context;
    }

    /** True when the server accepted the image sent from sender to the receivers. */
    public boolean uploadScreenshot(CallbackSource.ResultListener listener, String imagePath, String receivers, String sender) {
        return ObjectFactory.vcardService(listener).sendScreenShotMsg(imagePath, receivers, sender);
    }
}
