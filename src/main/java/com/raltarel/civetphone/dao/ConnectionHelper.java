package com.raltarel.civetphone.dao;

import android.content.Context;

import com.raltarel.civetphone.app.service.openfire.XmppConnection;
import com.raltarel.civetphone.model.bean.ConnectionState;

import org.jivesoftware.smack.XMPPConnection;

/** Reads the state of the app's shared chat server connection. */
public class ConnectionHelper extends ConnectionState {
	public static ConnectionHelper getInstance(Context context) {
		ConnectionHelper h = new ConnectionHelper();
		XMPPConnection connection = XmppConnection.getSharedConnection();
		h.connection = connection;
		h.state = connection == null ? -1 : 0;
		h.status = connection != null && connection.isConnected() && connection.isAuthenticated() ? 0 : -1;
		return h;
	}

	public static ConnectionState getConnectionState(Context context) {
		return getInstance(context);
	}
}
