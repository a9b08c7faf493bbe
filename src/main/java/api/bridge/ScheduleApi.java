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
     * The mytype and adtype lists are separate parameters. This wrapper forwards both by
     * reference and does not compare their lengths.
     */
    public boolean addMyRefusesets(CallbackSource.ResultListener listener, String myjid, int settype, ArrayList<Integer> mytype, ArrayList<Integer> adtype, ArrayList<String> myrefusejid) {
        return ObjectFactory.friendGroupService(listener).addMyRefusesets(myjid, settype, mytype, adtype, myrefusejid);
    }
    /**
     * adtype holds Integers, while groupname and otherjid hold Strings. All three go through
     * uncopied.
     */
    public boolean saveOrUpdateMyGroup(CallbackSource.ResultListener listener, String myjid, ArrayList<String> groupname, ArrayList<Integer> adtype, ArrayList<String> otherjid) {
        return ObjectFactory.friendGroupService(listener).saveOrUpdateMyGroup(myjid, groupname, adtype, otherjid);
    }
    public boolean deleteMyGroup(CallbackSource.ResultListener listener, String mygroupid) {
        return ObjectFactory.friendGroupService(listener).deleteMyGroup(mygroupid);
    }
    /**
     * mytype and setType are forwarded without range checks.
     */
    public ArrayList<PagedItemInfo> getMyRefusesets(CallbackSource.ResultListener listener, String myjid, int mytype, int setType, String date) {
        return ObjectFactory.friendGroupService(listener).getMyRefusesets(myjid, mytype, setType, date);
    }
    public ArrayList<AddressTriple> getMyGroups(CallbackSource.ResultListener listener, String account) {
        return ObjectFactory.friendGroupService(listener).getMyGroups(account);
    }
    public boolean updateMyGroupName(CallbackSource.ResultListener listener, String mygroupid, String groupname) {
        return ObjectFactory.friendGroupService(listener).updateMyGroupName(mygroupid, groupname);
    }

    /*
     * The friend-group and privacy calls of the friend screens, on the my-group service's requests.
     */
    /** Deletes a friend group (mysetting/mygroup/deleteMyGroup/). */

    public boolean deleteGroup(CallbackSource.ResultListener listener, String groupId) {

        return ObjectFactory.friendGroupService(listener).deleteMyGroup(groupId);

    }

    /** Renames a friend group (mysetting/mygroup/updateMyGroupName/). */

    public boolean renameGroup(CallbackSource.ResultListener listener, String groupId, String groupName) {

        return ObjectFactory.friendGroupService(listener).updateMyGroupName(groupId, groupName);

    }

    /** The account's friend groups and their members (mysetting/mygroup/getMyGroupBySelranoNo/). */

    public ArrayList<AddressTriple> fetchGroupMembers(CallbackSource.ResultListener listener, String account) {

        return ObjectFactory.friendGroupService(listener).getMyGroups(account);

    }

    /** Saves the members of friend groups (mysetting/mygroup/saveOrUpdateMyGroup/). */

    public boolean updateMembers(CallbackSource.ResultListener listener, String account, List<String> groupNames, List<Integer> flags, List<String> memberJids) {

        return ObjectFactory.friendGroupService(listener).saveOrUpdateMyGroup(account, new ArrayList<String>(groupNames), new ArrayList<Integer>(flags), new ArrayList<String>(memberJids));

    }

    /** Saves what the account hides from (or for) whom (the refuse sets). */

    public boolean updatePrivacy(CallbackSource.ResultListener listener, String account, int setType, ArrayList<Integer> types, ArrayList<Integer> levels, ArrayList<String> jids) {

        return ObjectFactory.friendGroupService(listener).addMyRefusesets(account, setType, types, levels, jids);

    }

    public boolean addMyRefusesets(CallbackSource.ResultListener listener, String account, int setType, List<Integer> types, List<Integer> levels, List<String> jids) {

        return addMyRefusesets(listener, account, setType, new ArrayList<Integer>(types), new ArrayList<Integer>(levels), new ArrayList<String>(jids));

    }
}
