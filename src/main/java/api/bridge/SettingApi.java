package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.LongValue;

public class SettingApi {
    /**
     * The Context is unused. findSetting forwards the keyword to the setting service.
     */
    public SettingApi(Context context) {
    }
    public LongValue findSetting(CallbackSource.ResultListener listener, String keyword) {
        return ObjectFactory.settingService(listener).loadSettings(keyword);
    }
}
