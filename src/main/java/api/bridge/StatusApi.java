package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.CodeTitleInfo;

public class StatusApi {
    /**
     * The Context is ignored. getLatestBackupMsg forwards userId to the backup service unchanged.
     */
    public StatusApi(Context context) {
    }
    public CodeTitleInfo getLatestBackupMsg(CallbackSource.ResultListener listener, String userId) {
        return ObjectFactory.latestBackupService(listener).getLatestBackupMsg(userId);
    }
}
