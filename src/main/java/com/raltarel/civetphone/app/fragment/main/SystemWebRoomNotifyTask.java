/*
 * Runs off the room thread to report a conference status change: only when the thread has both an
 * update key and value does it send them, with its jid and the fragment's room id, through
 * VCardApi.
 */
package com.raltarel.civetphone.app.fragment.main;

import api.bridge.VCardApi;

import app.api.DefaultResultListener;

public class SystemWebRoomNotifyTask implements Runnable{

    public final SystemWebRoomThread thread;
    public SystemWebRoomNotifyTask(SystemWebRoomThread thread){
        this.thread = thread;
    }
    @Override
    public void run() {
        VCardApi vcardApi = new VCardApi(MainSystemWebViewFragment.getActivityContext(thread.fragment));
        if(thread.updateKey!=null&&thread.updateValue!=null){
            vcardApi.updateConferenceStatus(new DefaultResultListener(), thread.jid,MainSystemWebViewFragment.getRoomId(thread.fragment), 1,
                    thread.updateKey, thread.updateValue);
        }
    }
}
