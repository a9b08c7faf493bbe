package com.raltarel.civetphone.model.bean;

import org.jivesoftware.smack.XMPPConnection;

/** The chat server connection at one moment: status 0 when connected and signed in, state 0 when a connection exists. */
public class ConnectionState {
	public int status = -1;
	public int state = -1;
	public XMPPConnection connection;
	/** Why the last connection attempt failed (0 when it did not). */
	public int reason;
}
