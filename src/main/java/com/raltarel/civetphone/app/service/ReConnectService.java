/*
 * Keeps the chat connection alive by signing in again when it drops. Two broadcast receivers start
 * a chain of attempts. One reacts to connectivity changes while a saved login exists, the other to
 * an explicit "action_reconnect_start" request. reconnect checks the stored connection state and,
 * when not connected, announces the start and runs ReconnectThread, which calls reconnect2 on the
 * shared OpenService connection. A failed attempt posts message 0 to ReconnectHandler, which calls
 * reconnect again 5 s later until retryCount runs out. The static isConnecting flag and retryCount
 * are shared by these paths, and the outcome is broadcast locally as success or failure.
 */
package com.raltarel.civetphone.app.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.dao.ConnectionHelper;
import com.raltarel.civetphone.model.bean.ConnectionState;
import com.raltarel.civetphone.model.bean.LoginConfig;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

import android.os.Looper;
import android.os.Message;

import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.service.openfire.XmppConnection;
import com.raltarel.civetphone.util.NetworkUtil;

public class ReConnectService extends BaseChatService{
	
	public ReConnectService(){}
	
	
	private ActivityManager activityManager;
	Context context;
	
	String pendingJid = null;
	boolean pendingFlag = false;
	
	/**
	 * Set true by reconnect and cleared when the state already reads connected, when an attempt
	 * succeeds, or after the last failed attempt. While it is true, ConnectivityReceiver starts no
	 * second chain.
	 */
	public static boolean isConnecting = false;
	
	/** 网络状态监听广播，用于网络断开状态的监听 */
	BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this); 
	/**登录状态监听广播，用于重连*/
	BroadcastReceiver reconnectStartReceiver = new ReconnectStartReceiver(this);
	/** xmpp 连接马上就断开的log接听 */
	PacketListener packetListener = new ReconnectPacketListener(this);
	
	/**
	 * Attempts left in the current chain. With MAX_RETRY_COUNT 3, failures leave 2, then 1, then
	 * 0, so a chain makes three attempts 5 s apart before it reports failure.
	 */
	int retryCount;
	public static int MAX_RETRY_COUNT = 3;
	/** 重新连接网络 */
	final Handler  reconnectHandler = new ReconnectHandler(this);

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		
		Log.d("marlow login", "ReConnectService onCreate start");
		
		// 注册登录状态监听广播，用于接听登录状态，看是否重连
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_reconnect_start");
		// This receiver is registered on the application context and the network one on the
		// service, and onDestroy unregisters each from the same context it was registered with.
		AppContext.getInstance().registerReceiver(reconnectStartReceiver, filter);

		// 注册网络监听广播
		IntentFilter networkFilter = new IntentFilter();
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, networkFilter);
		
		isConnecting = false;
		System.out.println("denby    reconnet  isConnecting = false"  );
		
		retryCount = MAX_RETRY_COUNT;
		
		activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		// 已有登录信息则标记为已登录
		LoginConfig loginConfig = getLoginConfig();
    	// A saved, non-empty password with auto login on and no logout marks the user as signed
    	// in, which ConnectivityReceiver requires before it reconnects.
    	if (loginConfig.password != null && !loginConfig.password.equals("") && loginConfig.autoLogin && !loginConfig.loggedOut) {
    		BaseActivity.HAS_LOGIN = true;
    	}
    	
    	Log.d("marlow login", "ReConnectService onCreate end");
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId){
		// 1 is START_STICKY, so the system recreates the service after killing it.
		return 1;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops a retry still waiting its 5 s, so no attempt starts after the service is gone.
		reconnectHandler.removeCallbacksAndMessages(null);
		if (reconnectStartReceiver != null) {
			AppContext.getInstance().unregisterReceiver(reconnectStartReceiver);
			unregisterReceiver(connectivityReceiver);
		}
		retryCount = MAX_RETRY_COUNT;
	}

    final synchronized void reconnect(){
		Log.d("marlow", "ReConnectService : reconnect");
		isConnecting = true; 
		System.out.println("denby    reconnet  isConnecting = true"  );
		 int isConnectedFlags = 0;
		ConnectionState connectionState = ConnectionHelper.getConnectionState(context);
		isConnectedFlags = connectionState.status;
	
		
		Intent i = new Intent();
		// Status 0 counts as connected, the same test ReconnectThread makes after its attempt.
		if (isConnectedFlags != 0) {
	        i.setAction("action_reconnect_show_start");
			AppContext.getInstance().sendBroadcast(i);
			Log.d("marlow", "ReConnectService : Thread");
			// The sign-in runs on its own thread, since reconnect is called on the main thread by
			// the receivers and the handler.
			new ReconnectThread(this).start();
		} else {
			Log.d("marlow", "ReConnectService : Constant.CONNECTION_STATUS_CONNECTED ");
			isConnecting = false;
		}
	}

	/** 重置重连次数 */
	void resetRetryCount() {
		retryCount = MAX_RETRY_COUNT;
	}

	/** Network changes: a signed-in user gets a reconnect when the network is back. */
	static class ConnectivityReceiver extends BroadcastReceiver {
		final ReConnectService service;

		ConnectivityReceiver(ReConnectService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every connectivity change arrives here, disconnects included; only one with a usable
			// network, a signed-in user and no chain running starts a fresh one.
			if (BaseActivity.HAS_LOGIN && !isConnecting && NetworkUtil.isNetworkAvailable(context)) {
				service.resetRetryCount();
				service.reconnect();
			}
		}
	}

	/** "action_reconnect_start": reconnect now, with all attempts again. */
	static class ReconnectStartReceiver extends BroadcastReceiver {
		final ReConnectService service;

		ReconnectStartReceiver(ReConnectService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// An explicit request restarts the count even while a chain runs, giving three new
			// attempts.
			service.resetRetryCount();
			service.reconnect();
		}
	}

	/** An error the server sends before it closes the stream asks for a reconnect. */
	static class ReconnectPacketListener implements PacketListener {
		final ReConnectService service;

		ReconnectPacketListener(ReConnectService service) {
			this.service = service;
		}

		@Override
		public void processPacket(Packet packet) {
			Log.d("marlow", "ReConnectService : packet " + packet.toXML());
			// Packets without an error only get logged.
			if (packet.getError() != null) {
				service.reconnectHandler.sendEmptyMessage(0);
			}
		}
	}

	/** Message 0 reconnects (again). */
	static class ReconnectHandler extends Handler {
		final ReConnectService service;

		ReconnectHandler(ReConnectService service) {
			// Bound to the main looper, so reconnect runs on the main thread whatever thread posts
			// message 0.
			super(Looper.getMainLooper());
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				service.reconnect();
			}
		}
	}

	/**
	 * Signs in again on the shared chat connection. Success ends the attempts and tells the
	 * screens; a failure tries again after 5 s while attempts are left, else tells the screens.
	 */
	static class ReconnectThread extends Thread {
		final ReConnectService service;

		ReconnectThread(ReConnectService service) {
			this.service = service;
		}

		@Override
		public void run() {
			XmppConnection connection = OpenService.connection;
			if (connection != null) {
				connection.reconnect2(true);
			}
			// The state is read again after reconnect2, and that reading alone decides success.
			boolean connected = ConnectionHelper.getConnectionState(service).status == 0;
			if (connected) {
				isConnecting = false;
				service.resetRetryCount();
				AppContext.getLocalBroadcastManager().sendBroadcast(new Intent("action_reconnect_successed"));
			} else if (--service.retryCount > 0) {
				service.reconnectHandler.sendEmptyMessageDelayed(0, 5000);
			} else {
				isConnecting = false;
				AppContext.getLocalBroadcastManager().sendBroadcast(new Intent("action_reconnect_failed"));
			}
		}
	}
}
