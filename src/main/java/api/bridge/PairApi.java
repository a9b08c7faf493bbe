package api.bridge;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.LabelCount;

import java.util.List;

/**
 * Stateless: every call fetches the pair service from ObjectFactory with the listener.
 */
public class PairApi {
    public boolean checkPair(CallbackSource.ResultListener listener, String dzxx, String yxdm, String object, String value, String xq){
        return ObjectFactory.pairService(listener).copyFile(dzxx, yxdm, object, value, xq);
    }
    public LabelCount findPair(CallbackSource.ResultListener listener, String yxdm, String xq){
        return ObjectFactory.pairService(listener).openFile(yxdm, xq);
    }
    public boolean updateSet(CallbackSource.ResultListener listener, String dzxx, String yxdm, List<String> ls, String xq){
        return ObjectFactory.pairService(listener).uploadFiles(dzxx, yxdm, ls, xq);
    }
    /**
     * pfsj here and isButton below are ints. The remaining Strings are forwarded in signature
     * order.
     */
    public boolean hasPermission(CallbackSource.ResultListener listener, String dzxx, String pozt, int pfsj){
        return ObjectFactory.pairService(listener).checkFileAccess(dzxx, pozt, pfsj);
    }
    public LabelCount findEntry(CallbackSource.ResultListener listener, String sfmh, String bmzt, int isButton){
        return ObjectFactory.pairService(listener).openFileRange(sfmh, bmzt, isButton);
    }

    /** Sets a room's announcement (chat/setMucInfo/). */

    public boolean updateAnnouncement(CallbackSource.ResultListener listener, String roomJid, String userJid, String announcer, String time, String announcement) {

        return ObjectFactory.pairService(listener).copyFile(roomJid, userJid, announcer, time, announcement);

    }

    /** Switches a room's notifications for the user (chat/setMucInfo/). */

    public boolean updateNotification(CallbackSource.ResultListener listener, String roomJid, String userJid, int notice) {

        return ObjectFactory.pairService(listener).checkFileAccess(roomJid, userJid, notice);

    }
}
