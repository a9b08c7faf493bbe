/*
 * Registers a listener for normal-type XMPP messages on the shared connection from a background
 * looper thread and prepares a notification manager and a SoundPool for alerts. onCreate starts a
 * HandlerThread and posts loadThread's run to it, so initConnection, which calls loadConnection,
 * runs off the main thread. onDestroy removes the listener when the session state is 0, quits the
 * looper and releases the sound pool.
 */
package com.raltarel.civetphone.app.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.raltarel.civetphone.dao.ConnectionHelper;
import com.raltarel.civetphone.model.bean.ConnectionState;

import java.util.HashMap;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class IMSystemMsgService extends BaseChatService {

	SoundPool soundPool;
	Context context;

	/**
	 * XMPP连接
	 */
	XMPPConnection connection;

	/**
	 * 消息监听
	 */
	PacketCollector collector = null;

	/**
	 * 通知管理器
	 */
	NotificationManager notificationManager;
	
	HashMap sounds;

	@Override
	public void onCreate() {
		context = this;
		super.onCreate();

		Log.d("orin login", "IMSystemMsgService onCreate start");

		Log.d("orin login", "IMSystemMsgService onCreate end");
		
		HandlerThread handlerThread=new HandlerThread("MyHandlerThread");
		handlerThread.start();
		handler=new Handler(handlerThread.getLooper());
		handler.post(loadThread);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		ConnectionState session = ConnectionHelper.getConnectionState(context);
		if (session.state == 0) {
			 session.connection.removePacketListener(messageListener);
		}
		// Quitting ends the HandlerThread started in onCreate and discards a load that has not run
		// yet.
		handler.getLooper().quit();
		if (soundPool != null) {
			soundPool.release();
		}
		super.onDestroy();
	}
	

	/**
	 * 消息接收的监听
	 */
	PacketListener messageListener = new PacketListener() {
		/**
		 * 消息处理函数
		 */
		@Override
		public void processPacket(Packet packet) {
		}
	};

	/**
	 * 以异步的方式加载XMPP相关的内容
	 */
	Thread loadThread = new Thread() {
		public void run() {
			initConnection();
		}
	};

	/**
	 * 获取连接、初始化通知与提示音，并注册普通消息监听
	 */
	private void initConnection() {
		loadConnection();
		notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		// Allows up to four sounds at once on the music stream; sounds starts empty.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		sounds = new HashMap();
		// A missing connection is fetched once more; if that also fails, no listener is
		// registered.
		if (connection != null) {
			connection.addPacketListener(messageListener, new MessageTypeFilter(Message.Type.normal));
		} else {
			loadConnection();
			if (connection != null) {
				connection.addPacketListener(messageListener, new MessageTypeFilter(Message.Type.normal));
			}
		}
	}
	
private Handler handler;
/**
 * On a RuntimeException the service stops itself and connection keeps its previous value.
 */
final void loadConnection(){
	try {
		ConnectionState session = ConnectionHelper.getConnectionState(context);
		connection = session.connection;
	} catch (RuntimeException e) {
		stopSelf();
		e.printStackTrace();
	}
}
}
