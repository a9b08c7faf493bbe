package usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

/** Whether the device is connected by USB: the system's sticky USB state broadcast. */
public class UsbStateHelper {
	public static final String ACTION_USB_STATE = "android.hardware.usb.action.USB_STATE";
	public static volatile boolean isConnected;
	private static final Map<Context, BroadcastReceiver> RECEIVERS = new HashMap<>();

	public interface UsbStateListener {
		void onUsbStateChange(boolean isConnected);
	}

	public static boolean isUsbConnected(Context context) {
		Intent sticky = context.registerReceiver(null, new IntentFilter(ACTION_USB_STATE));
		return sticky != null && sticky.getBooleanExtra("connected", false);
	}

	/** Tells the context, when it is a listener, of every change until unregister. */
	public static synchronized void register(final Context context) {
		if (RECEIVERS.containsKey(context)) return;
		BroadcastReceiver r = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				isConnected = intent.getBooleanExtra("connected", false);
				if (context instanceof UsbStateListener) ((UsbStateListener) context).onUsbStateChange(isConnected);
			}
		};
		RECEIVERS.put(context, r);
		context.registerReceiver(r, new IntentFilter(ACTION_USB_STATE));
	}

	public static synchronized void unregister(Context context) {
		BroadcastReceiver r = RECEIVERS.remove(context);
		if (r != null) context.unregisterReceiver(r);
	}
}
