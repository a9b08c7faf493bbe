package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.AddressTriple;
import app.model2.PagedItemInfo;

import java.util.ArrayList;

public class ScheduleApi {
    public ScheduleApi(Context context) {
    }
    /**
     * The start and end time lists are separate parameters. This wrapper forwards both by
     * reference and does not compare their lengths.
     */
    public boolean checkSchedule(CallbackSource.ResultListener listener, String classId, int poId, ArrayList<Integer> starttimeList, ArrayList<Integer> endtimeList, ArrayList<String> intList) {
        return ObjectFactory.scheduleService(listener).sendBatchMessages(classId, poId, starttimeList, endtimeList, intList);
    }
    /**
     * attachId holds Integers, while intList and removeIds hold Strings. All three go through
     * uncopied.
     */
    public boolean checkAssign(CallbackSource.ResultListener listener, String courseCode, ArrayList<String> intList, ArrayList<Integer> attachId, ArrayList<String> removeIds) {
        return ObjectFactory.scheduleService(listener).sendMessages(courseCode, intList, attachId, removeIds);
    }
    public boolean isLocked(CallbackSource.ResultListener listener, String classId) {
        return ObjectFactory.scheduleService(listener).isMessageRead(classId);
    }
    /**
     * uidInt and size are forwarded without range checks.
     */
    public ArrayList<PagedItemInfo> listIds(CallbackSource.ResultListener listener, String entryId, int uidInt, int size, String content) {
        return ObjectFactory.scheduleService(listener).listMessageBodies(entryId, uidInt, size, content);
    }
    public ArrayList<AddressTriple> listStrings(CallbackSource.ResultListener listener, String entryId) {
        return ObjectFactory.scheduleService(listener).listMessageThreads(entryId);
    }
    public boolean isSynced(CallbackSource.ResultListener listener, String entryId, String scheduleId) {
        return ObjectFactory.scheduleService(listener).markMessageRead(entryId, scheduleId);
    }
}
