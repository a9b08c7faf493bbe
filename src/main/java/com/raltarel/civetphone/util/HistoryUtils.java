package com.raltarel.civetphone.util;

import com.raltarel.civetphone.model.bean.ConnectionState;

import util.DateUtil;

/** Times of chat history; see util.DateUtil. */
public class HistoryUtils extends DateUtil {
	/** Where a room's history ends when the signed-in connection creates it: now; null when not signed in. */
	public static String getLastHistoryTime(ConnectionState session) {
		return session != null && session.status == 0 ? currentTimestamp() : null;
	}
}
