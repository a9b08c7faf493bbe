/*
 * Posts a conference status update for the web view fragment's room on its own thread, sending the
 * owning thread's jid, update key and update value through VCardApi, only when both key and value
 * are non-null.
 */
package com.raltarel.civetphone.app.fragment.main;

import api.bridge.VCardApi;

import app.api.DefaultResultListener;

public class WebRoomNotifyTask implements Runnable{

    public final WebRoomThread thread;
    public WebRoomNotifyTask(WebRoomThread thread){
        this.thread = thread;
    }
    @Override
    public void run() {
        VCardApi vcardApi = new VCardApi(MainWebViewFragment.getActivityContext(thread.fragment));
        if(thread.updateKey!=null&&thread.updateValue!=null){
            vcardApi.updateConferenceStatus(new DefaultResultListener(), thread.jid,MainWebViewFragment.getRoomId(thread.fragment), 1,
                    thread.updateKey, thread.updateValue);
        }
    }
}
