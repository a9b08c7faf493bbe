package api;

import android.content.Context;

import app.account2.StoreApiClient;
import app.api.CallbackSource;

/** The user's points for the mall's activities (shopco/extenduser/getpointlog, see StoreApiClient). */
public class ActivityApi {

    public static ActivityApi instance;
    public Context context;

    public ActivityApi(Context context) {
        this.context = context;
    }

    public static synchronized ActivityApi getInstance(Context context) {
        if (instance == null) {
            instance = new ActivityApi(context);
        }
        return instance;
    }

    /** The account's current points (-1 on failure), as logged for an amount since a time. */
    public int queryDraw(CallbackSource.ResultListener listener, String account, int amount, String time) {
        StoreApiClient client = new StoreApiClient();
        client.setListener(listener);
        return client.getPointLog(account, amount, time);
    }
}
