package com.raltarel.civetphone.util.loader;

import android.content.Context;
import android.os.Handler;

import app.contact.DownloadTask2;
import app.model2.DownloadTaskInfo;

/** An app's file download (DownloadTask2) that reports its progress to the handler; state 2 while it runs. */
public class DownloadTask extends DownloadTask2 {

    public int state = 2;

    public DownloadTask(DownloadTaskInfo info, Context context, Handler handler) {
        super(info, context, handler);
        this.handler = handler;
    }
}
