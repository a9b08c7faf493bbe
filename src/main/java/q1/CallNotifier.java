package q1;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;

import app.store.NotificationHelper;

/**
 * Rings for an incoming SIP call (following the phone's ringer mode) and removes the incoming-call
 * notification (LinphoneService posts it under NotificationHelper.Type.chat) when the call is
 * taken or ends.
 */
public class CallNotifier {
    private static CallNotifier instance;

    private final Context context;
    private Ringtone ringtone;

    private CallNotifier(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CallNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new CallNotifier(context);
        }
        return instance;
    }

    /** Rings (again, in the current ringer mode) or stops. In silent mode nothing rings. */
    public synchronized void setRinging(boolean ringing) {
        stopRinging();
        if (!ringing) {
            return;
        }
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    public synchronized void stopRinging() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }

    public void cancelIncoming() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NotificationHelper.Type.chat.ordinal());
        }
    }
}
