package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.LongValue;

public class SettingApi {
    /**
     * The Context is unused. getFileSize forwards the file url to the file info service.
     */
    public SettingApi(Context context) {
    }
    public LongValue getFileSize(CallbackSource.ResultListener listener, String strUrl) {
        return ObjectFactory.fileInfoService(listener).getFileSize(strUrl);
    }
}
