package verify;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import selrano.config.AppConstant;

/**
 * Hears the screen-lock results (the local broadcast AppConstant.unlockAction) while the screen
 * lives, and tells the listener whether the lock was passed by password.
 */
public class VerifyHelper {
	public interface VerifyListener {
		void onVerify(boolean isPassWord);
	}

	private final Activity activity;
	private VerifyListener listener;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (listener != null) listener.onVerify(intent.getBooleanExtra("isPassWord", false));
		}
	};

	public VerifyHelper(Activity activity) {
		this.activity = activity;
		LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, new IntentFilter(AppConstant.unlockAction));
	}

	public void setListener(VerifyListener listener) {
		this.listener = listener;
	}

	public void release() {
		listener = null;
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
	}
}
