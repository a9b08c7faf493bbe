package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.CodeTitleInfo;

public class StatusApi {
    /**
     * The Context is ignored. findStatus forwards bzxx to the status service unchanged.
     */
    public StatusApi(Context context) {
    }
    public CodeTitleInfo findStatus(CallbackSource.ResultListener listener, String bzxx) {
        return ObjectFactory.statusService(listener).findAccountInfo(bzxx);
    }
}
