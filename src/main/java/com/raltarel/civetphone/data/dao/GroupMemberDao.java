package com.raltarel.civetphone.data.dao;

import android.content.Context;

import com.raltarel.civetphone.model.bean.GroupMemberInfo;
import com.raltarel.civetphone.model.bean.MoodMember;

import java.util.ArrayList;
import java.util.List;

import app.database.SQLiteTemplate;
import app.model2.PagedItemInfo;
import app.store.FriendAccessDao;
import app.util.SelranoUtil;

/**
 * Who may not see the user's moods (and whose moods the user does not see): the rows of
 * friend_access_denied_info (see FriendAccessDao), one per member, with the owner in my_civetid,
 * the member in my_denied_civetid, the setting (1: may not see mine) in type and the item kind
 * (0: moods) in denied_type.
 */
public class GroupMemberDao {

    public static GroupMemberDao instance;
    public Context context;

    public GroupMemberDao(Context context) {
        this.context = context;
    }

    public static synchronized GroupMemberDao getInstance(Context context) {
        if (instance == null) {
            instance = new GroupMemberDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public FriendAccessDao access() {
        return FriendAccessDao.getInstance(context);
    }

    /**
     * The owner's members of an item kind and setting (the time is not used: all are returned).
     * The entries are MoodMembers, so the list may be read as either type.
     */
    @SuppressWarnings("unchecked")
    public <T extends GroupMemberInfo> List<T> queryMembers(int myType, int setType, String owner, String since) {
        List<MoodMember> members = new ArrayList<MoodMember>();
        List<PagedItemInfo> rows = access().getDeniedAccessInfo(setType, myType, owner, null);
        if (rows != null) {
            for (PagedItemInfo row : rows) {
                MoodMember member = new MoodMember();
                member.setOwner(row.getTitle());
                member.setMember(row.getUrl());
                member.setMyType(row.getLevel());
                member.setSetType(row.getCount());
                members.add(member);
            }
        }
        return (List<T>) (List<?>) members;
    }

    /** Removes the signed-in user's members of an item kind and setting. */
    public int deleteMembers(int myType, int setType) {
        access();
        return SQLiteTemplate.newInstance(FriendAccessDao.database, false).deleteWithLog("friend_access_denied_info",
                "my_civetid=? and denied_type=? and type=?", new String[] { SelranoUtil.getLoginConfig(context).getUserName(), myType + "", setType + "" });
    }

    public void insertMembers(List<MoodMember> members) {
        List<PagedItemInfo> rows = new ArrayList<PagedItemInfo>();
        for (MoodMember member : members) {
            PagedItemInfo row = new PagedItemInfo();
            row.setTitle(member.getOwner());
            row.setUrl(member.getMember());
            row.setLevel(member.getMyType());
            row.setCount(member.getSetType());
            rows.add(row);
        }
        access().saveDeniedAccessInfo(rows);
    }

    /** The same rows given as GroupMemberInfo (owner, member, item kind as type, setting as category). */
    public void saveMembers(List<GroupMemberInfo> infos) {
        List<MoodMember> members = new ArrayList<MoodMember>();
        for (GroupMemberInfo info : infos) {
            MoodMember member = new MoodMember();
            member.setOwner(info.getOwnerId());
            member.setMember(info.getMemberId());
            member.setMyType(info.getType());
            member.setSetType(info.getCategory());
            members.add(member);
        }
        insertMembers(members);
    }
}
