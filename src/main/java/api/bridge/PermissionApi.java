/*
 * Adds, removes and lists blacklist entries through ObjectFactory's blacklist service, forwarding
 * each call and its result unchanged.
 */
package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;

import java.util.List;

public class PermissionApi {
    public PermissionApi(Context context) {
    }
    public boolean deleteBlackAccount(CallbackSource.ResultListener listener, String myJid, String blackJid) {
        // The delete call takes myJid first.
        return ObjectFactory.blacklistService(listener).deleteBlackAccount(myJid, blackJid);
    }
    public List<String> listBlacklist(CallbackSource.ResultListener listener, String userId, int pageIndex, int pageLimit) {
        // pageIndex and pageLimit are forwarded unchecked.
        return ObjectFactory.blacklistService(listener).listBlacklist(userId, pageIndex, pageLimit);
    }
    public boolean addBlackAccount(CallbackSource.ResultListener listener, String blackJid, String myJid){
        // The add call takes blackJid first, the reverse of deleteBlackAccount. Callers must
        // follow each signature.
        return ObjectFactory.blacklistService(listener).addBlackAccount(blackJid, myJid);
    }

    /** Puts a user on the account's blacklist (account/addBlackAccount). */

    public boolean addBlacklist(CallbackSource.ResultListener listener, String blackJid, String myJid) {

        // Same as addBlackAccount, in the same blackJid-first order.
        return ObjectFactory.blacklistService(listener).addBlackAccount(blackJid, myJid);

    }

    /** Takes a user off the account's blacklist (account/deleteBlackAccount/). */

    public boolean removeBlacklist(CallbackSource.ResultListener listener, String myJid, String blackJid) {

        // Same as deleteBlackAccount, keeping myJid first.
        return ObjectFactory.blacklistService(listener).deleteBlackAccount(myJid, blackJid);

    }
}
