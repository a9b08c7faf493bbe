/*
 * Reports screen on and off changes to one ScreenStateListener. start stores the listener,
 * registers a receiver for the system screen-on and screen-off broadcasts, and then pushes the
 * current state read from PowerManager. stop unregisters that receiver, so it must come after
 * start.
 */
package screenshot.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.lang.reflect.Method;

/**
 * 监听屏幕开关状态
 */
public class ScreenStateMonitor {
    public ScreenStateListener listener;

    public ScreenReceiver receiver;

    public Context context;

    /**
     * Static, so each new monitor overwrites it; if the reflective lookup fails it stays null and
     * isScreenOn reports false.
     */
    public static Method isScreenOnMethod; // 反射取到是否亮屏幕

    // 初始化
    public ScreenStateMonitor(Context context) {
        this.context = context;
        receiver = new ScreenReceiver();
        try {
            isScreenOnMethod = PowerManager.class.getMethod("isScreenOn"); // 反射取方法
        } catch (NoSuchMethodException nsme) {
        }
    }

    public void start(ScreenStateListener listener) {
        this.listener = listener;
        registerReceiver();
        notifyScreenState();
    }

    public void stop(){
        // Unregistering a receiver that was never registered throws, so call this only after
        // start.
        context.unregisterReceiver(receiver);
    }

    public final void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter);
    }

    /**
     * 通过反射执行isScreenOn()
     */
    public static boolean isScreenOn(PowerManager powerManager) {
        boolean isOn = false;
        try {
            // Any failure, including a null method or a non-boolean result, is caught and yields
            // false, so a failed lookup reads as screen off.
            isOn = (Boolean) isScreenOnMethod.invoke(powerManager);
        } catch (Exception e) {
        }
        return isOn;
    }

    // 调用判断屏幕当前状态的方法
    public final void notifyScreenState() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (isScreenOn(pm)) {
            // Both branches skip a null listener, e.g. when notifyScreenState is called before
            // start.
            if (listener != null) { // 亮屏幕
                listener.onScreenStateChanged(true);
            }
        } else {
            if (listener != null) { // 灭屏幕
                listener.onScreenStateChanged(false);
            }
        }
    }

    public class ScreenReceiver extends BroadcastReceiver {
        /**
         * Holds the action of the most recent broadcast received.
         */
        public String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // No null check here; start assigns the listener before registering, so broadcasts
                // only arrive after it is set.
                listener.onScreenStateChanged(true);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                listener.onScreenStateChanged(false);
            }
        }
    }

    public interface ScreenStateListener { // 回调
        void onScreenStateChanged(boolean isScreenOn);
    }
}
