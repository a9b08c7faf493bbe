package api.bridge;

import android.content.Context;

import app.account2.MySettingManager;
import app.api.CallbackSource;
import app.api.ProfileApi;
import app.model2.ConfigOptions;

import java.util.List;

/**
 * Facade over the user-settings web API: fetch the stored settings, read one field, and upload
 * changed settings.
 */
public class RecordReader {

    /**
     * The Context is accepted but not stored.
     */
    public RecordReader(Context context) {
    }

    private static ProfileApi service(CallbackSource.ResultListener listener) {
        MySettingManager manager = new MySettingManager();
        manager.setListener(listener);
        return manager;
    }

    public ConfigOptions getMySetting(CallbackSource.ResultListener listener, String jid, String date) {
        return service(listener).getMySetting(jid, date);
    }

    public String setNeedSafeLogin(CallbackSource.ResultListener listener, String jid, int value) {
        return service(listener).setNeedSafeLogin(jid, value);
    }

    public String saveOrUpdateSetting(CallbackSource.ResultListener listener, String jid, ConfigOptions settings, List<String> changeList) {
        return service(listener).saveOrUpdateSetting(jid, settings, changeList);
    }
}
