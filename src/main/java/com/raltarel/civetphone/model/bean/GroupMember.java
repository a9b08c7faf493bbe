package com.raltarel.civetphone.model.bean;

import app.model2.SortableItem;

/** A member of a room as the chat screen lists it (a conf_occupants row, see SortableItem). */
public class GroupMember extends SortableItem {

    public static GroupMember of(SortableItem item) {
        GroupMember member = new GroupMember();
        member.id = item.id;
        member.sortKey = item.sortKey;
        member.group = item.group;
        member.name = item.name;
        member.avatar = item.avatar;
        member.priorityValue = item.priorityValue;
        member.rank = item.rank;
        member.remark = item.remark;
        member.unique = item.unique;
        member.status = item.status;
        member.selfFlag = item.selfFlag;
        return member;
    }
}
