/*
 * Creates or extends a chat room off the main thread and reports the outcome to the activity's
 * messageHandler as empty messages. Adding members to an existing room sends 2 or 3, creating a
 * room sends 0 or 1, and a contact manager that isn't ready, or any exception, sends 3. The room
 * id is kept in WebViewActivity's per-activity state, so a new id is stored before createRoom and
 * before ChatRoomInviteTask reads it.
 */
package com.raltarel.civetphone.app.ui;

import android.os.RemoteException;
import android.util.Log;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.IMMessage;

import app.store.MessageDao;

import java.util.ArrayList;
import java.util.Locale;

import selrano.config.AppConstant;

import logging.Logger;

import util.StringUtil;
import app.util.SystemUtil;

public class RoomCreateThread extends Thread{
	
	public WebViewActivity activity;
	public ArrayList members;
	public String roomName;
	public String subject;
	public String flagKey;
	public String flagValue;
	public String userId;
	
	public RoomCreateThread(WebViewActivity wa, ArrayList members, String roomName
			, String subject, String flagKey, String flagValue, String userId){
		activity = wa;
		this.members = members;
		this.roomName = roomName;
		this.subject = subject;
		this.flagKey = flagKey;
		this.flagValue = flagValue;
		this.userId = userId;
	}
	
	@Override
	public void run() {
		try{
			if(WebViewActivity.getContactManager(activity).isReady()){
				// A non-empty room id means the room already exists, so createRoom only adds
				// members: no creator, empty name and subject, and false.
				if(WebViewActivity.getRoomId(activity) != null && !"".equals(WebViewActivity.getRoomId(activity))){
					Logger.log(Log.DEBUG, "tom    WebViewActivity    p4294   roomid存在（聊天室加人） ");
					if(WebViewActivity.getContactManager(activity).createRoom(WebViewActivity.getRoomId(activity), null, members,"","",false)) {
						activity.messageHandler.sendEmptyMessage(2);
					}else {
						activity.messageHandler.sendEmptyMessage(3);
					}
				}else{
					String defaultNumber = activity.getLoginConfig().getDefaultTitle().toLowerCase(Locale.ENGLISH);
					// New ids are the lowercased default title, an underscore and a random UUID;
					// title "ABC" gives "abc_" followed by the UUID.
					WebViewActivity.setRoomId(activity, defaultNumber + "_" + StringUtil.randomUuid());
					WebViewActivity.setConferenceDomain(activity, "@conference."+ AppConstant.xmppServerName);
					String creatId = activity.getLoginConfig().getCustomTitle();
					// Removes the default title with the default domain added from members;
					// ArrayList.remove(Object) leaves the list unchanged when that entry is
					// absent.
					members.remove(StringUtil.addDefaultDomain(defaultNumber));
					if(WebViewActivity.getContactManager(activity).createRoom(WebViewActivity.getRoomId(activity), creatId, members,roomName,subject,true)) {
						//更新聊天室扩展信息
						if(StringUtil.hasValue(roomName) && SystemUtil.isNetworkConnected(WebViewActivity.getAppContext(activity))){
							new Thread(new ChatRoomInviteTask(RoomCreateThread.this)).start();
						}
						if(StringUtil.hasValue(subject)){
							// Theme subjects are saved raw as the message content, and any other
							// subject becomes an admin-aliased line prefixed with the discussion
							// title string.
							if(subject.contains("<TYPE>theme</TYPE>")){
								IMMessage msgThme = new IMMessage();
								msgThme.setReceiver(WebViewActivity.getRoomId(activity));
								msgThme.setContent(subject);
								msgThme.setSender(SystemUtil.getCurrentTimestamp());
								msgThme.setState(5);
								msgThme.setDirection(1);
								MessageDao mdd = MessageDao.getInstance(WebViewActivity.getAppContext(activity));
								mdd.saveMessage(msgThme);
							}else{
								IMMessage smsg = new IMMessage();
								smsg.setReceiver(WebViewActivity.getRoomId(activity));
								smsg.setAlias(WebViewActivity.getAppContext(activity).getString(R.string.admin));
								smsg.setNickname("admin");
								smsg.setContent(WebViewActivity.getAppContext(activity).getString(R.string.discuss_title) + ": " + subject);
								smsg.setSender(SystemUtil.getCurrentTimestamp());
								smsg.setState(0);
								smsg.setDirection(1);
								MessageDao mdd = MessageDao.getInstance(WebViewActivity.getAppContext(activity));
								mdd.saveMessage(smsg);
							}
						}
						activity.messageHandler.sendEmptyMessage(0);
					}else{
						activity.messageHandler.sendEmptyMessage(1);
					}
				}
			}else {
				activity.messageHandler.sendEmptyMessage(3);
			}
		}catch(RemoteException e){
			activity.messageHandler.sendEmptyMessage(3);
			e.printStackTrace();
		}catch(Exception e){
			activity.messageHandler.sendEmptyMessage(3);
			e.printStackTrace();
		}
		// Thread.run only runs a Runnable target, and this thread was built without one, so this
		// call does nothing.
		super.run();
	}
}
