package com.raltarel.civetphone.app.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.NotifyService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.model2.PreferenceConfig;
import app.util.SelranoUtil;

/**
 * Keeps the chat connection up: on a network change and on the periodic check alarm it asks every
 * registered listener (OpenService) to reconnect where needed; after the device starts it starts
 * the chat service again for a user who signs in automatically.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_CHECK_CONNECTION = "com.raltarel.civetphone.action.CHECK_CONNECTION";

    public interface ConnectivityListener {
        void onConnectivityChanged();
    }

    public static final List<ConnectivityListener> connectivityListeners = new CopyOnWriteArrayList<ConnectivityListener>();

    private static BootBroadcastReceiver networkReceiver;

    /** Listens for network changes while the app runs (they reach no receiver named only in the manifest). */
    public static synchronized void init(Context context) {
        if (networkReceiver == null) {
            networkReceiver = new BootBroadcastReceiver();
            context.getApplicationContext().registerReceiver(networkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /** Checks the connection every AppContext.timerInterval. */
    public static void registerCheckAlarm(Context context) {
        init(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent check = new Intent(context, BootBroadcastReceiver.class).setAction(ACTION_CHECK_CONNECTION);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, check,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + AppContext.timerInterval, AppContext.timerInterval, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            PreferenceConfig config = SelranoUtil.loadLoginConfig(context, true);
            if (config.isEnabled() && config.getDescription() != null && !config.getDescription().isEmpty()) {
                NotifyService.enqueue(context, new Intent(context, NotifyService.class));
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) || ACTION_CHECK_CONNECTION.equals(action)) {
            for (ConnectivityListener listener : connectivityListeners) {
                listener.onConnectivityChanged();
            }
        }
    }
}
