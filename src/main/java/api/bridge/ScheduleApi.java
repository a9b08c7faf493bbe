package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.AddressTriple;
import app.model2.PagedItemInfo;

import java.util.ArrayList;
import java.util.List;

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

    /*
     * The friend-group and privacy calls of the friend screens, on the my-group service's requests.
     */
    /** Deletes a friend group (mysetting/mygroup/deleteMyGroup/). */

    public boolean deleteGroup(CallbackSource.ResultListener listener, String groupId) {

        return ObjectFactory.scheduleService(listener).isMessageRead(groupId);

    }

    /** Renames a friend group (mysetting/mygroup/updateMyGroupName/). */

    public boolean renameGroup(CallbackSource.ResultListener listener, String groupId, String groupName) {

        return ObjectFactory.scheduleService(listener).markMessageRead(groupId, groupName);

    }

    /** The account's friend groups and their members (mysetting/mygroup/getMyGroupBySelranoNo/). */

    public ArrayList<AddressTriple> fetchGroupMembers(CallbackSource.ResultListener listener, String account) {

        return ObjectFactory.scheduleService(listener).listMessageThreads(account);

    }

    /** Saves the members of friend groups (mysetting/mygroup/saveOrUpdateMyGroup/). */

    public boolean updateMembers(CallbackSource.ResultListener listener, String account, List<String> groupNames, List<Integer> flags, List<String> memberJids) {

        return ObjectFactory.scheduleService(listener).sendMessages(account, new ArrayList<String>(groupNames), new ArrayList<Integer>(flags), new ArrayList<String>(memberJids));

    }

    /** Saves what the account hides from (or for) whom (the refuse sets). */

    public boolean updatePrivacy(CallbackSource.ResultListener listener, String account, int setType, ArrayList<Integer> types, ArrayList<Integer> levels, ArrayList<String> jids) {

        return ObjectFactory.scheduleService(listener).sendBatchMessages(account, setType, types, levels, jids);

    }

    public boolean checkSchedule(CallbackSource.ResultListener listener, String account, int setType, List<Integer> types, List<Integer> levels, List<String> jids) {

        return checkSchedule(listener, account, setType, new ArrayList<Integer>(types), new ArrayList<Integer>(levels), new ArrayList<String>(jids));

    }
}
