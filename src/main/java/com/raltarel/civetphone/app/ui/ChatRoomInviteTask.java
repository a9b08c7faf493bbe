/*
 * Runs on its own thread from RoomCreateThread and reports the room's conference status to
 * VCardApi with the thread's flag key and value, but only when both are non-null.
 */
package com.raltarel.civetphone.app.ui;

import api.bridge.VCardApi;

import app.api.DefaultResultListener;

public class ChatRoomInviteTask implements Runnable{

	public final RoomCreateThread thread;
	public ChatRoomInviteTask(RoomCreateThread thread){
		this.thread = thread;
	}
	@Override
	public void run() {
		VCardApi vCardApi = new VCardApi(WebViewActivity.getAppContext(thread.activity));
		if(thread.flagKey != null && thread.flagValue != null){
			vCardApi.updateConferenceStatus(new DefaultResultListener(), thread.userId, WebViewActivity.getRoomId(thread.activity), 1, thread.flagKey, thread.flagValue);
		}
	}

}
