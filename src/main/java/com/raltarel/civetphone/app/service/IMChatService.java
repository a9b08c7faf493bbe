/*
 * Listens for incoming XMPP chat and group-chat messages on a background looper thread. A
 * group-chat message from a room that is not in IMMultiUserChatService.rooms becomes a stored room
 * record, a placeholder message and a rejoin broadcast. onCreate starts a HandlerThread and posts
 * loadThread to it, so initConnection runs there and not on the main thread. initConnection
 * registers both listeners on the shared session, and groupChatListener forwards group-chat
 * packets to receiveGroupMessage. onDestroy undoes the registration and stops the looper.
 */
package com.raltarel.civetphone.app.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.dao.ConnectionHelper;
import app.store.MessageDao;
import com.raltarel.civetphone.dao.RoomDao;
import com.raltarel.civetphone.util.JidUtils;
import com.raltarel.civetphone.util.UserInfoUtils;
import com.raltarel.civetphone.model.bean.ChatRoomInfo;
import com.raltarel.civetphone.model.bean.ConnectionState;
import com.raltarel.civetphone.model.bean.IMMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DelayInformation;

/**
 * IM消息相关的处理Service
 */
public class IMChatService extends BaseChatService {

	/**
	 * Set in onCreate to the creation time in milliseconds; being static, the most recently
	 * created instance overwrites it.
	 */
	public static long startTime = 0;
	/**
	 * 通知管理器
	 */
	NotificationManager notificationManager;

	/**
	 * Session信息
	 */
	ConnectionState session;

	
	/**
	 * SchedulerThread的Handler
	 */
	private Handler handler;
	
	@Override
	public void onCreate() {
		super.onCreate();

		Log.d("orin login", "IMChatService onCreate start");
		System.out.println("pell  onCreate------"+Thread.currentThread().getName());
		startTime = System.currentTimeMillis();
		
		// loadThread is only used as a Runnable here: post runs its run method on this looper, and
		// the Thread object itself is never started.
		HandlerThread handlerThread=new HandlerThread("MyHandlerThread");
		handlerThread.start();
		handler=new Handler(handlerThread.getLooper());
		handler.post(loadThread);
		
		Log.d("orin login", "IMChatService onCreate end");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 以异步的方式加载XMPP相关的内容
	 */
	Thread loadThread = new Thread(){
		public void run(){
			initConnection();
		}
	};

	PacketListener groupChatListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {

			// The MessageTypeFilter given at registration passes only Message packets, so the cast
			// holds for packets routed through it.
			Message message = (Message) packet;

			if (message.getType() == Message.Type.groupchat) {
				receiveGroupMessage(message);
			}
		}
	};

	/**
	 * 聊天消息监听
	 */
	PacketListener chatListener = new PacketListener() {

		/**
		 * 消息处理函数
		 */
		@Override
		public void processPacket(Packet packet) {
		}
	};

	/**
	 * 获取连接并注册单聊和群聊消息监听
	 */
	private void initConnection() {
		notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		session = ConnectionHelper.getConnectionState(appContext);
		// With any other state no listener is added and initConnection is not retried, so the
		// service stays idle.
		if (session.state == 0) {
			session.connection.addPacketListener(chatListener, new MessageTypeFilter(Message.Type.chat));
			session.connection.addPacketListener(groupChatListener, new MessageTypeFilter(Message.Type.groupchat));
		}
	}

	protected final void receiveGroupMessage(Message message) {
		// 群邀请，创建聊天室
		ChatRoomInfo info = new ChatRoomInfo();
		// The user part of the sender's JID is the room id, the same key used in
		// IMMultiUserChatService.rooms.
		String roomId = JidUtils.getUsername(message.getFrom());
		// 群名称
		info.setRoomId(roomId);
		String fromNickName = UserInfoUtils.getInstance(this.appContext)
				.getUserId();
		// 昵称
		info.setNickname(fromNickName);
		// 口令
		info.setPassword(null);
		// 时间
		DelayInformation delay = null;
		// The delay extension is optional; a missing or unreadable one leaves the room time unset.
		try {
			delay = (DelayInformation) message.getExtension(
					"x", "jabber:x:delay");
		} catch (Exception e) {
			// No time specified
		}
		if (delay != null) {
			Date invitedTime = delay.getStamp();
			// IMMultiUserChatService.joinRoom parses this same pattern to set the start of
			// requested history, so the stamp becomes the rejoin history point.
			info.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")
					.format(invitedTime).toString());
		}
		final MultiUserChat muc = (MultiUserChat) IMMultiUserChatService.rooms
				.get(info.getRoomId());
		// Only rooms missing from the map are handled; a message for a room already present is
		// ignored here.
		if (muc == null) {
			// 没有加入到群组中，需要加入消息并发送通知重新加入广播
			// 保存群组对象
			RoomDao.getInstance(this.appContext).saveRoom(info);
			// Old messages for the room are dropped before the type -1 placeholder with empty
			// content is stored.
			MessageDao.getInstance(this.appContext).clearByJid(info.getRoomId());

			IMMessage message12 = new IMMessage();
			message12.setMessageType(-1);
			message12.setJid(info.getRoomId());
			message12
					.setSenderName(JidUtils.getUsername(info.getRoomId()));
			message12.setContent("");
			message12.setTime(info.getTime());
			MessageDao.getInstance(this.appContext).saveMessage(message12);

			Intent actionIntent = new Intent(
					"rejoin_multiuserroom");
			actionIntent.putExtra("confInfo", info);
			// IMMultiUserChatService's rejoinReceiver handles this action and decides whether to
			// join the room.
			AppContext.getInstance().sendBroadcast(actionIntent);

		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing the pending callback before quitting keeps initConnection from running after
		// destroy.
		handler.removeCallbacks(loadThread);
		handler.getLooper().quit();
		// session is still null if initConnection never ran, which these checks allow for.
		if (session != null && session.connection != null) {
			session.connection.removePacketListener(chatListener);
			session.connection.removePacketListener(groupChatListener);
		}
		chatListener = null;
		groupChatListener = null;
		notificationManager = null;
		session = null;
	}

}
