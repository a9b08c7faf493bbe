package api.bridge;

import android.content.Context;

import app.account2.RosterDealParser;
import app.api.CallbackSource;

/**
 * Roster changes through the web service (account/operateAccount/, see RosterDealParser): the
 * owner, the contact, the change ("add", "updatename", "delete") and the contact's new name.
 */
public class RosterDealController {

    public Context context;

    public RosterDealController(Context context) {
        this.context = context;
    }

    /** True when the server applied the change. */
    public boolean dealRoster(CallbackSource.ResultListener listener, String userNo, String targetNo, String action, String targetName) {
        RosterDealParser parser = new RosterDealParser();
        parser.setListener(listener);
        return parser.dealRoster(userNo, targetNo, action, targetName == null ? "" : targetName);
    }
}
