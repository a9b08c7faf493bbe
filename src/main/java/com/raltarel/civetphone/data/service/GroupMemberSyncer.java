package com.raltarel.civetphone.data.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.api.CallbackSource;
import app.api.ObjectFactory;

/**
 * Sends changes of who may see the user's items (mysetting/addMyRefusesetWithCivetno/, see
 * FriendGroupParser.sendBatchMessages): per member its item kind (0 moods) and the change (1 add,
 * 0 delete), under a setting (1: may not see mine).
 */
public class GroupMemberSyncer {

    public Context context;

    public GroupMemberSyncer(Context context) {
        this.context = context;
    }

    /** True when the server applied the changes. */
    public boolean syncMembers(CallbackSource.ResultListener listener, String account, int setType,
                               List<Integer> itemTypes, List<Integer> changes, List<String> members) {
        return ObjectFactory.friendGroupService(listener).addMyRefusesets(account, setType,
                new ArrayList<Integer>(itemTypes), new ArrayList<Integer>(changes), new ArrayList<String>(members));
    }

    public boolean updateMembers(CallbackSource.ResultListener listener, String account, int setType,
                                 List<Integer> itemTypes, List<Integer> changes, List<String> members) {
        return syncMembers(listener, account, setType, itemTypes, changes, members);
    }
}
