package app.util;

import android.net.Uri;

import selrano.config.AppConstant;

/** Whether a host is one of the company's inner servers: a private network address or the inner server's host. */
public class UrlUtil {
	public static boolean isInnerHost(String host) {
		if (host == null) return false;
		if (host.matches("\\d{1,3}(\\.\\d{1,3}){3}") && (host.startsWith("10.") || host.startsWith("192.168.") || host.matches("172\\.(1[6-9]|2\\d|3[01])\\..*"))) return true;
		String inner = AppConstant.internalServerHost == null ? null : Uri.parse(AppConstant.internalServerHost).getHost();
		return host.equalsIgnoreCase(inner);
	}
}
