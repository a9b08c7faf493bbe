/*
 * Shows and edits one named contact group: its name field, a member grid, and buttons to save,
 * delete, or start a new group or phone meeting from its members. On creation it wires the views
 * and reads the intent extras. init then picks the name, using a fresh default in add mode, and a
 * background task fills gridViewList and allJids. Those come either from a group chat's occupants,
 * when from is "GroupChatSettingActivity", or from the locally stored group members. allJids is
 * the shared record of who is in the grid: the adapter's removal callback and onActivityResult
 * change it, and backJudge compares it with the stored list to decide whether to ask before
 * discarding edits. Saving and deleting run as AsyncTasks that call ScheduleApi, refresh
 * GroupInfoDao, and report back through result codes 33, 39 and 71 before finishing.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.view.widget.NoScrollGridView;
import app.util.ToastUtil;

import app.gallery.FriendListAdapter;
import api.bridge.ScheduleApi;
import app.dialog.DialogHelper;
import app.api.DefaultResultListener;
import logging.Logger;
import app.model2.AddressTriple;
import app.model2.SortableItem;
import app.store.ConferenceDao;
import app.store.ContacterManager;
import app.store.GroupInfoDao;
import app.store.VCardDao;
import trace.ClickTracer;
import app.util.SelranoUtil;
import util.StringUtil;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.RosterPacket;

public class FriendsCircleGroupDetailActivity extends BaseActivity implements View.OnClickListener {

    public EditText groupNameEdit;

    /**
     * Conference id from the "confid" extra; in group-chat mode initGroupData reads the occupants
     * and nicknames of this conference.
     */
    public String confId = "";
    /**
     * Jids currently in the grid, in the form they were added. After the first load it also ends
     * with the "adduser" and "deleteuser" markers. backJudge and the title counts read it, and the
     * adapter's removal callback deletes from it.
     */
    public List<String> allJids = new ArrayList<String>();
    public FriendListAdapter gridAdapter;
    /**
     * Items shown by gridAdapter, filled by initGroupData and onActivityResult. Items whose jid is
     * "adduser" or "deleteuser" are left out of member counts and of the save list.
     */
    public List<FriendListAdapter.FriendItem> gridViewList = new ArrayList<FriendListAdapter.FriendItem>();
    /**
     * Static, so one Toast is shared by every instance; showMessage replaces its text instead of
     * creating another toast.
     */
    public static Toast sharedToast;
    public DialogHelper dialogHelper;
    public TextView titleView;
    public ImageView clearButton;
    public ImageButton backButton;
    public NoScrollGridView memberGridView;
    public Button newGroupButton, deleteGroupButton, newPhoneMeetingButton;
    public Button ignoreButton;
    public LinearLayout buttonLayout;
    /**
     * Written by SaveGroupTask with the member list fetched after a successful member update;
     * cleared in onDestroy.
     */
    public ArrayList<AddressTriple> groupMembers;
    /**
     * True only when the intent's group name was the "addgroup" marker. It hides the delete button
     * and the button row in init, onResume and on grid touch.
     */
    public boolean isAddGroup;
    /**
     * Name currently in effect. init sets it to the resolved name, Complete overwrites it with the
     * trimmed edit text, and it is the key for GroupInfoDao lookups and server calls.
     */
    public String groupName;
    /**
     * Group name from the "groupname" extra. In add mode it keeps the "addgroup" marker, because
     * init only changes a local copy, so the save logic treats any typed name as different from
     * it.
     */
    public String oldGroupName;
    /**
     * Caller tag from the "from" extra. The value "GroupChatSettingActivity" switches to
     * group-chat mode, where members come from conference occupants and no separate rename is
     * sent.
     */
    public String from;
    /**
     * Optional single contact passed as "friendJID". In group-chat mode it is placed first in the
     * grid, and backJudge uses it instead of the members list.
     */
    public String friendJid;
    /**
     * Full jids to save. Rebuilt on each Complete press and read by SaveGroupTask on its
     * background thread.
     */
    public ArrayList<String> membersWillSave = new ArrayList<String>();
    public String visualRangeFlag = "";
    /**
     * Member jids from the "members" extra, used by backJudge in group-chat mode when friendJid is
     * absent. parseIntent replaces this list, and it becomes null if the extra is missing.
     */
    public ArrayList<String> members=new ArrayList<String>();
    /**
     * Read from the "UI_ConCall" preference (default true); decides whether the phone-meeting
     * button is shown.
     */
    public boolean phoneMeetingEnabled;
    /**
     * Set by initGroupData in stored-group mode: the count of members flagged as having left, and
     * below it the count of members without a phone. Both are passed on to the contact picker and
     * phone-meeting screens.
     */
    public int leaveJobsNum=0;
    public int noPhoneNum=0;
    /**
     * Jids of members not flagged as having left and with at least one phone; handed to the
     * phone-meeting screen.
     */
    public ArrayList<String> phoneMeetingJids = new ArrayList<String>();
    /**
     * Jids of roster members not flagged as having left; handed to the contact picker when
     * starting a new group.
     */
    public ArrayList<String> userInfoJids = new ArrayList<String>();
    /**
     * Routes the title back button through backJudge, so unsaved edits bring up the discard
     * prompt.
     */
    public View.OnClickListener backClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                if (v.getId() == R.id.title_back) {
                    backJudge();
                }
            } finally {
                ClickTracer.exit();
            }
        }
    };

    /**
     * Decides whether leaving loses edits. It builds the saved member set, appends both markers so
     * it lines up with allJids after loading, and compares it with allJids in stripped form. A
     * different size, a missing jid or a changed name shows the discard dialog; otherwise it
     * finishes. Example: stored [a, b], allJids [a, b, adduser, deleteuser] and an unchanged name
     * finish at once. Removing b leaves three entries against four, so the dialog appears.
     */
    public void backJudge()
    {
        String newGroupName=groupNameEdit.getText().toString().trim();
        ArrayList<String> jid_list=new ArrayList<String>();
        ArrayList<String> allJids_list=new ArrayList<String>();
        // Own jid is excluded so the saved set matches the grid, where initGroupData skips the
        // current user.
        String myJid=StringUtil.joinJid(SelranoUtil.getAccount(context).getUserName(), SelranoUtil.getAccount(context).getDomain());
        if(from!=null&&from.equals("GroupChatSettingActivity"))
        {
            if(friendJid!=null)
            {
                jid_list.add(StringUtil.stripJid(friendJid));
            }else{
                for(int i=0;i<members.size();i++)
                {
                    if(!members.get(i).equals("adduser")&&!members.get(i).equals("deleteuser")&&!members.get(i).equals(myJid))
                    {
                        jid_list.add(StringUtil.stripJid(members.get(i)));
                    }
                }
            }
        }else{
            // Outside group-chat mode the saved set is the stored group, taken in its stored form
            // without stripping.
            List<AddressTriple> groupMembersDB = GroupInfoDao.getInstance(context).getMembers(groupName);
            for (int i = 0; i < groupMembersDB.size(); i++) {
                jid_list.add(groupMembersDB.get(i).getDistrict());
            }
        }

        jid_list.add("adduser");
        jid_list.add("deleteuser");
        for(int i=0;i<allJids.size();i++)
        {
            allJids_list.add(StringUtil.stripJid(allJids.get(i)));
        }
        // containsAll alone passes when allJids is only a subset, so the size check catches
        // removed members. The name check uses groupName, which a Complete press may already have
        // overwritten with the typed text.
        if(!jid_list.containsAll(allJids_list)||jid_list.size()!=allJids_list.size()||!groupName.trim().equals(newGroupName))
        {
            dialogHelper.showConfirmDialog("",context.getResources().getString(R.string.giveup_modify), context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), discardListener, dismissListener);
        }else{
            finish();
        }
    };

    /**
     * Confirm button of the discard dialog: finishes without saving, then closes the dialog.
     */
    public DialogInterface.OnClickListener discardListener =  new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            FriendsCircleGroupDetailActivity.this.finish();
            dialogHelper.dismiss();
        }
    };

    /**
     * Cancel button: closes the dialog and stays on the screen with the edits intact.
     */
    public DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialogHelper.dismiss();
        }
    };

    /**
     * Resolves the shown group name, builds gridAdapter and starts the background load. initView
     * must run first to provide the views, and parseIntent must run first to provide oldGroupName
     * and from. oldGroupName must be non-null for the "addgroup" check.
     */
    public final void init() {
        GroupInfoDao groupInfoDao = GroupInfoDao.getInstance(context);
        List<String> groupNameList = groupInfoDao.getGroupNames();
        Logger.log(Log.DEBUG,"do====FriendsCircleGroupDetailActivity-groupNameList.Size():"+groupNameList.size());
        Logger.log(Log.DEBUG,"do====FriendsCircleGroupDetailActivity--groupNameList-toString----"+groupNameList.toString());
        String oldGroupName = this.oldGroupName;
        Logger.log(Log.DEBUG, "do====FriendsCircleGroupDetailActivity--oldGroupName----"+this.oldGroupName);
        String newGroupName=context.getResources().getString(R.string.unnamed); //建组时,默认群组名字
        int i=1;
        // Picks the first default name not already stored: the plain default, then default1,
        // default2 and so on. Example: if the default and default1 both exist, the loop tries
        // default1 (i becomes 2), then default2 (i becomes 3), and stops. Once i reaches 1000 it
        // stops trying and keeps default999, even if that name is taken.
        while(groupNameList.contains(newGroupName))
        {
            newGroupName=context.getResources().getString(R.string.unnamed)+i;
            i++;
            if(i>=1000)
            {
                break;
            }
        }

        // The "addgroup" marker switches to add mode; only the local copy receives the generated
        // name.
        if(oldGroupName.equals("addgroup")) {
            isAddGroup = true;
            oldGroupName=newGroupName;
        }

        if (isAddGroup) {
            buttonLayout.setVisibility(View.GONE);
            deleteGroupButton.setVisibility(View.GONE);
        }

        // setText fires the text watcher set up in initView; in add mode the text differs from the
        // "addgroup" marker, so Complete shows straight away.
        groupNameEdit.setText(oldGroupName);
        groupName = oldGroupName;

        // Provisional title, replaced in onPostExecute once the grid is loaded. countNonFriends
        // returns the number of mutual contacts, and marker entries are subtracted from it.
        if (titleView != null) {
            Logger.log(Log.DEBUG, "do====FriendsCircleGroupDetailActivity---groupName----"+groupName);
            List<AddressTriple> groupListTemp = groupInfoDao.getMembers(groupName);
            int type2size = 0;
            for(AddressTriple at :groupListTemp)
            {
                if(StringUtil.stripJid(at.getDistrict()).equals("adduser")||StringUtil.stripJid(at.getDistrict()).equals("deleteuser"))
                {
                    type2size++;
                }
            }
            int size = countNonFriends(groupListTemp)-type2size;
            String showName = groupName + "(" + size + ")";
            titleView.setText(showName);
        }

        Logger.log(Log.DEBUG, "do====FriendsCircleGroupDetailActivity.before adapter gridViewList5ViewData:size:" + gridViewList.size());
        // The adapter shares gridViewList, so items added later appear after notifyDataSetChanged.
        // Its removal callback keeps allJids in step with the grid so backJudge sees deletions.
        gridAdapter = new FriendListAdapter(this, gridViewList, 5, ignoreButton, buttonLayout,
                new FriendListAdapter.OnMemberRemovedListener() {
                    @Override
                    public void onMemberRemoved(String memberJid) {
                        allJids.remove(memberJid);
                    }
                });

        Logger.log(Log.DEBUG, "do====FriendsCircleGroupDetailActivity.after adapter gridViewList5ViewData:size:" + gridViewList.size());
        gridAdapter.setCountText(titleView);
        gridAdapter.setTitlePrefix(groupName);

        // initGroupData fills gridViewList and allJids off the main thread. The adapter is only
        // attached and notified in onPostExecute, after the lists are complete.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... objects) {
                initGroupData();

                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // Group-chat mode opens straight in save mode: Complete is shown and the normal
                // button row is hidden.
                if (from != null && from.equals("GroupChatSettingActivity")) {
                    ignoreButton.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.GONE);
                }
                // Title count is the non-marker grid items. It can differ from the provisional
                // count because initGroupData skips the current user, accounts with certain states
                // and, in stored mode, members not found.
                int type2num = 0;
                for(int i = 0;i<gridViewList.size();i++){
                    if(!gridViewList.get(i).getJid().equals("adduser")&&!gridViewList.get(i).getJid().equals("deleteuser")){
                        type2num=type2num+1;
                    }
                }
                String nameind = groupName + "(" + type2num  + ")";
                titleView.setText(nameind);
                memberGridView.setAdapter(gridAdapter);
                gridAdapter.notifyDataSetChanged();
                Logger.log(Log.DEBUG,"do====FriendsCircleGroupDetailActivity.after adapter gridViewList5ViewData:size:"+gridViewList.size());
                // Markers are appended to allJids only when the grid holds exactly two more items
                // than allJids, matching the two entries backJudge appends to its own list.
                // Example: 3 jids and 5 grid items get both markers; any other gap leaves allJids
                // unchanged.
                if(allJids.size()==gridViewList.size()-2)
                {
                    allJids.add("adduser");
                    allJids.add("deleteuser");
                }
                super.onPostExecute(result);
            }
        }.execute(new Void[]{});
    }

    /**
     * Counts members that are not mutual contacts: those with no roster user, or with a
     * subscription other than both. It then returns members.size() minus that count, so the result
     * is the number of mutual contacts. Example: three members, one unknown, one one-way and one
     * with both give 2 and a result of 1. A null list gives 0.
     */
    public final int countNonFriends(List<AddressTriple> members) {
        int nonFriendCount = 0;
        if (members != null) {
            for (int i = 0; i < members.size(); i++) {
                String jid = StringUtil.toJid(members.get(i).getDistrict());
                User user = ContacterManager.getInstance(context).getUser(jid);
                if (user == null) {
                    nonFriendCount++;
                } else if (!RosterPacket.ItemType.both.equals(user.getSubscriptionType())) { // not friend
                    nonFriendCount++;
                }
            }
            nonFriendCount = members.size() - nonFriendCount;
        }
        return nonFriendCount;
    }

    /**
     * Shared by the save and delete flows; both tasks close it through dismissProgressDialog in
     * onPostExecute.
     */
    public final void showProgressDialog(String message) {
        dialogHelper.showProgress("", message, null, false);
    }

    public final void dismissProgressDialog() {
        dialogHelper.dismiss();
    }

    /**
     * Used by the name-length cap in the text watcher, so repeated hits reuse the one static
     * toast.
     */
    public final void showMessage(Context context, String message) {
        if (sharedToast == null) {
            sharedToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        } else {
            sharedToast.setText(message);
        }

        sharedToast.show();
    }

    public View.OnClickListener clearTextListener= new View.OnClickListener() {   //清除按钮的TextEdit监听
        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                groupNameEdit.setText("");
            } finally {
                ClickTracer.exit();
            }
        }
    };

    /**
     * Validates and saves. The order is: network, then empty name, illegal name and illegal
     * format, then duplicates, then member collection. Each failure toasts and stops before any
     * server call. groupName takes the typed text even when a later check fails.
     */
    public View.OnClickListener completeListener = new View.OnClickListener(){  //完成按钮
        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                if (!SystemUtil.isNetworkConnected(context))
                {
                    ToastUtil.show(context.getResources().getString(R.string.check_connection));
                }else{
                    groupName = groupNameEdit.getText().toString().trim();
                    Logger.log(Log.DEBUG,"groupname is=========="+groupName);
                    if(groupName == null || groupName.isEmpty()){
                        showToast(context.getResources().getString(R.string.groupname_null_prompt));
                    }else if(StringUtil.isIllegalName(groupName)){
                        showToast(context.getResources().getString(R.string.groupname_not_property));
                    }else if(StringUtil.isIllegalFormat(groupName)){
                        showToast(context.getResources().getString(R.string.groupname_not_property));
                    }else{
                        //去重
                        GroupInfoDao groupDB = GroupInfoDao.getInstance(context);
                        // Compares trimmed stored names with the trimmed input. In group-chat mode
                        // any existing name is rejected. Otherwise an existing name passes only
                        // when it equals the original name, so re-saving an unchanged group is
                        // allowed.
                        List<String> groupnames = groupDB.getGroupNames();
                        boolean groupnameok = false;
                        for (Iterator<String> iterator = groupnames.iterator(); iterator
                                .hasNext(); ) {
                            String groupname_iter = iterator.next();
                            if (groupname_iter.trim().equals(groupName)) {
                                groupnameok = true;
                                break;
                            }
                        }
                        if (groupnameok) {//群组已存在，不可被创建
                            if (from != null && from.equals("GroupChatSettingActivity"))
                            {
                                showToast(context.getResources().getString(R.string.groupname_exsit));
                                return;
                            }
                            if (!groupName.equals(oldGroupName.trim())) {
                                showToast(context.getResources().getString(R.string.groupname_exsit));
                                return;
                            }
                        }

                        //保存逻辑。。。
                        int size = 0;
                        // Only items with the badge flag set are saved; initGroupData and
                        // onActivityResult set it for roster contacts, and occupants outside the
                        // roster have it false. Example: grid [a, b (not in roster), adduser,
                        // deleteuser] saves only a, so size is 1.
                        membersWillSave.clear();
                        for (FriendListAdapter.FriendItem gmem:gridViewList)
                        {
                            if(!gmem.isHideBadge())
                            {
                                continue;
                            }
                            if(gmem.getJid().equals("adduser")||gmem.getJid().equals("deleteuser"))
                            {
                                continue;
                            }
                            size++;
                            String pureJid = StringUtil.toJid(gmem.getJid());
                            membersWillSave.add(pureJid);
                        }
                        Logger.log(Log.DEBUG,"do====gridViewListData.size :"+size);
                        // A save with no eligible member is refused with a prompt, so the server
                        // is never asked to keep an empty group.
                        if(size == 0)
                        {
                            showToast(context.getResources().getString(R.string.groupmember_null_prompt));
                            return;
                        }
                        showProgressDialog(context.getResources().getString(R.string.processing));
                        // The task reads membersWillSave, groupName and oldGroupName directly; the
                        // constructor argument is not kept.
                        new SaveGroupTask(getLoginConfig().getUserName()).execute();
                    }
                }
            } finally {
                ClickTracer.exit();
            }
        }
    };

    /**
     * Background save: an optional rename, then one member update built from a diff, then a full
     * refresh of the local member table. It returns "success", "error" or null, and onPostExecute
     * treats anything but "success" as failure.
     */
    public class SaveGroupTask extends AsyncTask<String, String, String>{

        public SaveGroupTask(String name){

        }

        @Override
        public String doInBackground(String... params) {
            boolean ok;
            List<String> groupname = new ArrayList<String>();
            List<String> memberJids = new ArrayList<String>();
            List<Integer> flag = new ArrayList<Integer>();
            GroupInfoDao groupinfo = GroupInfoDao.getInstance(context);
            // Rename goes to the server only outside group-chat mode. If no id is stored under
            // oldGroupName the step is skipped, and the member update below still uses the new
            // name. A failed rename returns "error" before any member change.
            if (!groupName.equals(oldGroupName)&&(from==null||!from.equals("GroupChatSettingActivity"))) {
                ScheduleApi scheduleApi = new ScheduleApi(context);
                String id = groupinfo.getGroupId(oldGroupName);
                if (id != null) {
                    ok = scheduleApi.renameGroup(new DefaultResultListener(), id, groupName);
                    if (ok) {
                        groupinfo.renameGroup(oldGroupName, groupName);
                    } else {
                        return "error";
                    }

                }
            }

            List<String> membersRemoved = new ArrayList<String>();
            List<String> membersReduced = new ArrayList<String>();
            // Read after the local rename, so looking up the new name still finds the stored
            // members. Only mutual contacts enter the diff, in stored form.
            List<AddressTriple> groupListTemp = groupinfo.getMembers(groupName);
            for(int i = 0; i < groupListTemp.size(); i++){
                String userid = StringUtil.toJid(groupListTemp.get(i).getDistrict());
                User user = ContacterManager.getInstance(context).getUser(userid); //userid是纯净的jid
                if(user != null && user.getSubscriptionType() != null && user.getSubscriptionType().equals(RosterPacket.ItemType.both))
                {
                    membersReduced.add(groupListTemp.get(i).getDistrict());
                }
            }

            Logger.log(Log.DEBUG,"do====FriendsCircleGroupDetailActivity.membersWillSave.:"+membersWillSave);
            Logger.log(Log.DEBUG,"do====FriendsCircleGroupDetailActivity.membersWillSave.Size:"+membersWillSave.size());
            Logger.log(Log.DEBUG,"do====FriendsCircleGroupDetailActivity.dbExistList.Size:"+membersReduced.size());
            Logger.log(Log.DEBUG,"do====FriendsCircleGroupDetailActivity.dbExistList:"+membersReduced);

            // After the two loops below, membersReduced holds stored members to drop (flag 0) and
            // membersRemoved holds selected members to add (flag 1).
            membersRemoved.addAll(membersWillSave);
            List<String> membersReducedTmp = new ArrayList<String>();
            membersReducedTmp.addAll(membersReduced);
            // Drops every stored member that is still selected, matching the stripped form of each
            // selected jid against the stored form.
            for(String s :membersRemoved)
            {
                if(membersReduced.contains(StringUtil.stripJid(s)))
                {
                    membersReduced.remove(StringUtil.stripJid(s));
                }
            }

            Logger.log(Log.DEBUG,"do====FriendsCircleGroupDetailActivity.dbExistList.size after removeall:"+membersReduced.size());

            // Parallel lists: index i of groupname, flag and memberJids describes one change.
            for(int i=0;i<membersReduced.size();i++)
            {
                groupname.add(groupName);
                flag.add(0);
                memberJids.add(membersReduced.get(i));
            }

            // Drops every selected jid that was already stored, comparing against toJid of the
            // stored form. Example: stored {a, b} and selected {a', c'} in full form leave b with
            // flag 0 and c' with flag 1. That gives groupname [g, g], flag [0, 1] and memberJids
            // [b, c'].
            for(String s :membersReducedTmp)  //membersRemoved转Jid
            {
                if(membersRemoved.contains(StringUtil.toJid(s)))
                {
                    membersRemoved.remove(StringUtil.toJid(s));
                }
            }

            // Markers never reach the server even if present; membersWillSave already skips them.
            membersRemoved.remove("adduser");
            membersRemoved.remove("deleteuser");

            for(int i=0;i<membersRemoved.size();i++)
            {
                groupname.add(groupName);
                flag.add(1);
                memberJids.add(membersRemoved.get(i));
            }
            Logger.log(Log.DEBUG,"do====FriendsCircleGroupDetailActivity.interfaceList.size after removeall:"+membersRemoved.size());

            Logger.log(Log.DEBUG,"do====FriendsCircleGroupDetailActrivity.memberJids:"+memberJids);
            Logger.log(Log.DEBUG,"do====FriendsCircleGroupDetailActrivity.memberJids:"+"size"+memberJids.size());
            ScheduleApi scheduleApi = new ScheduleApi(context);
            // One call carries all adds and removes. On success it waits 500 ms, then fetches the
            // member list of all of the user's groups.
            if(memberJids.size()>0)
            {
                ok = scheduleApi.updateMembers(new DefaultResultListener(),getLoginConfig().getUserName(), groupname, flag, memberJids);
                Logger.log(Log.DEBUG,"do====FriendsCircleGroupDetailActivity.flag:"+ok);
                if (ok)
                {
                    try {
                        Thread.sleep(500);
                    }catch (Exception e){

                    }
                    groupMembers = new ArrayList<AddressTriple>();
                    groupMembers = scheduleApi.fetchGroupMembers(new DefaultResultListener(),getLoginConfig().getUserName());
                    // A null or empty fetch returns null before the local table is touched, and
                    // the caller reports failure.
                    if(groupMembers == null || groupMembers.size() == 0)
                    {
                        return null;
                    }
                    // Replaces every stored member row, for all groups, with the fetched list.
                    // Each district is stored in stripped form so later toJid and stripJid matches
                    // line up.
                    groupinfo.deleteMembers(groupinfo.getAllMembers());
                    ArrayList<AddressTriple> tripleList = new ArrayList<AddressTriple>();
                    for (int i = 0; i < groupMembers.size(); i++) {
                        AddressTriple addressTriple = new AddressTriple();
                        addressTriple.setDistrict(StringUtil.stripJid(groupMembers.get(i).getDistrict()));
                        addressTriple.setProvince(groupMembers.get(i).getProvince());
                        addressTriple.setCity(groupMembers.get(i).getCity());
                        tripleList.add(addressTriple);
                    }
                    groupinfo.saveMembers(tripleList);

                    return "success";
                }
            }else{
                if(groupName.equals(oldGroupName)){

                }else{
                    return "success";
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null && result.equals("success")) {
                if (groupName.equals(oldGroupName)&& groupName.equals(context.getResources().getString(R.string.new_friend_group))){
                    Intent intent = new Intent(context,
                            FriendsCircleDivideGroupActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("addnew", groupName);
                    intent.putExtras(bundle);
                    setResult(33, intent);
                }else if(groupName.equals(oldGroupName)){
                    Intent intent = new Intent(context,
                            FriendsCircleDivideGroupActivity.class);
                    Bundle bundle = new Bundle();
                    List<AddressTriple> list = GroupInfoDao.getInstance(context).getMembers(groupName);
                    bundle.putString("groupname", groupName);
                    bundle.putString("modysize", "(" + list.size() + ")");
                    intent.putExtras(bundle);
                    setResult(39, intent);
                }else if(!groupName.equals(oldGroupName)&&from!=null&&from.equals("GroupChatSettingActivity"))
                {
                    Intent intent = new Intent(context,
                            FriendsCircleDivideGroupActivity.class);
                    Bundle bundle = new Bundle();
                    List<AddressTriple> list = GroupInfoDao.getInstance(context).getMembers(groupName);
                    bundle.putString("groupname", groupName);
                    bundle.putString("modysize", "(" + list.size() + ")");
                    intent.putExtras(bundle);
                    setResult(39, intent);
                }else{
                    Intent intent = new Intent(context,
                            FriendsCircleDivideGroupActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("addnew", groupName);
                    bundle.putString("editit",groupName);
                    bundle.putString("oldname",oldGroupName);
                    intent.putExtras(bundle);
                    setResult(33, intent);
                }
                if(from!=null&&from.equals("GroupChatSettingActivity"))
                {
                    showToast(context.getResources().getString(R.string.save_to_group_suceed));
                }
                dismissProgressDialog();
                finish();
            } else {

                ToastUtil.show(getResources().getString(R.string.submit_error));
                dismissProgressDialog();
            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

    }

    /**
     * Confirm button of the delete dialog. Without a network it toasts and closes the dialog.
     * Otherwise it swaps the confirm dialog for a progress dialog, both through dialogHelper, and
     * starts DeleteGroupTask.
     */
    public DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (!SystemUtil.isNetworkConnected(context))
            {
                ToastUtil.show(context.getResources().getString(R.string.no_network_connect));
                dialogHelper.dismiss();
                return ;
            }else{
                dialogHelper.dismiss();
                showProgressDialog(context.getResources().getString(R.string.delete_doing_prompt));
                new DeleteGroupTask(getLoginConfig().getUserName()).execute();
            }
        }
    };

    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialogHelper.dismiss();
        }
    };

    /**
     * Finds views and attaches listeners; it must run before parseIntent and init, which use
     * buttonLayout and the other views. The Complete action is on ignoreButton, and the text
     * watcher is attached before init sets the initial text.
     */
    public final void initView() {
        phoneMeetingEnabled = context.getSharedPreferences("my_seeting",
                BaseActivity.MODE_PRIVATE).getBoolean("UI_ConCall",true);
        dialogHelper = new DialogHelper(this);
        isAddGroup = false;
        ignoreButton = (Button) findViewById(R.id.bund_ignore_btn);
        groupNameEdit = (EditText) findViewById(R.id.groupname_edit);
        clearButton = (ImageView) findViewById(R.id.clear_selranoIdEt);
        newGroupButton = (Button) findViewById(R.id.new_group);
        newPhoneMeetingButton = (Button) findViewById(R.id.new_phone_meeting);
        if (phoneMeetingEnabled) {
            newPhoneMeetingButton.setVisibility(View.VISIBLE);
        }else{
            newPhoneMeetingButton.setVisibility(View.GONE);
        }
        newGroupButton.setOnClickListener(this);
        newPhoneMeetingButton.setOnClickListener(this);
        clearButton.setOnClickListener(clearTextListener);
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        backButton = (ImageButton) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.ivTitleName);
        deleteGroupButton = (Button) findViewById(R.id.deletegroupbtn);

        // Keeps the clear icon and the button modes in step with the text.
        TextWatcher inputTextWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length()>0)
                {
                    clearButton.setVisibility(View.VISIBLE);
                }else{
                    clearButton.setVisibility(View.INVISIBLE);
                }
                // Compared untrimmed with oldGroupName: Complete appears while the text differs,
                // and the normal row returns when it matches again.
                if(!editable.toString().equals(oldGroupName)){
                    ignoreButton.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.GONE);
                }else{
                    ignoreButton.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the name at 32 characters. setText re-enters the watcher with exactly 32
                // characters, which passes this check, so it does not loop. The cursor moves to
                // the end and a limit message is shown.
                if(s.length()>32)
                {
                    groupNameEdit.setText(s.toString().substring(0,32));
                    groupNameEdit.setSelection(32);
                    showMessage(context, "输入文字已经达到上限");
                }
            }
        };
        groupNameEdit.addTextChangedListener(inputTextWatcher);

        if (backButton != null) {
            backButton.setOnClickListener(backClickListener);
        }
        ignoreButton.setText(context.getResources().getString(R.string.complete));
        ignoreButton.setOnClickListener(completeListener);
        memberGridView = (NoScrollGridView) findViewById(R.id.groupnumberGV);
        // On release the adapter leaves its edit mode and the title prefix is reapplied; returning
        // false lets the grid still receive the touch for item clicks.
        memberGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Logger.log(Log.DEBUG,"touch pos=========" + event.getX() + " ," + event.getY());
                    gridAdapter.setEditMode(false);
                    gridAdapter.notifyDataSetChanged();
                    gridAdapter.setTitlePrefix(groupName);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // On press the button row stays hidden in add mode, or when the grid holds a
                    // single item.
                    if(isAddGroup) {
                        buttonLayout.setVisibility(View.GONE);
                    }else{
                        if(gridViewList.size()==1)
                        {
                            buttonLayout.setVisibility(View.GONE);
                        }
                    }
                }
                return false;
            }
        });
        // Delete only asks for confirmation here; the work starts in deleteConfirmListener.
        deleteGroupButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                ClickTracer.enter(v);
                try {
                    dialogHelper.showConfirmDialog("", context.getResources().getString(R.string.delete_group), context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), deleteConfirmListener, cancelListener);
                } finally {
                    ClickTracer.exit();
                }
            }
        });
    }

    /**
     * Deletes groupName's group on the server, and locally only if that call succeeded. success is
     * written in doInBackground and read in onPostExecute; the return value is always null. The
     * screen finishes either way, with result 71 and "deleteit" only on success.
     */
    public class DeleteGroupTask extends AsyncTask<String, String, String>{
        public boolean success = false;
        public DeleteGroupTask(String name){

        }
        @Override
        public String doInBackground(String... params) {
            GroupInfoDao groupDB = GroupInfoDao.getInstance(context);
            ScheduleApi scheduleApi = new ScheduleApi(context);
            String groupId = groupDB.getGroupId(groupName);
            success = scheduleApi.deleteGroup(new DefaultResultListener(), groupId);
            if(success)
            {
                groupDB.deleteGroup(groupId);
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if(success) {
                Intent i = new Intent(context, FriendsCircleDivideGroupActivity.class);
                Bundle bundle1 = new Bundle();
                Logger.log(Log.DEBUG,"zjh---FriendsCircleGroupActivity----onPostExecute----groupName=="+groupName);
                bundle1.putString("deleteit", groupName);
                i.putExtras(bundle1);
                setResult(71, i);
            }else{
                ToastUtil.show(getResources().getString(R.string.delete_group_failed));
            }
            dismissProgressDialog();
            finish();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }
    }


    /**
     * Runs on the background thread started by init and fills gridViewList and allJids;
     * allJids.contains skips duplicates. The grid only refreshes in onPostExecute.
     */
    public final void initGroupData() {
        if(from!=null&&from.equals("GroupChatSettingActivity")){
            if(friendJid != null)
            {
                // The given friend comes first and is added even when not in the roster. In that
                // case only its jid is set here, so completeListener does not save it.
                FriendListAdapter.FriendItem friendItem = new FriendListAdapter.FriendItem();
                friendItem.setJid(friendJid);
                User user = ContacterManager.getInstance(context).getUser(friendJid);

                if (user != null) {
                    friendItem.setHideBadge(true);
                    friendItem.setHead(ContacterManager.getInstance(context).getHead(friendJid));
                    friendItem.setFn(user.getName());
                }
                gridViewList.add(friendItem);
                allJids.add(friendJid);
            }
            String currentUserJid = StringUtil.joinJid(SelranoUtil.getAccount(context).getUserName(), SelranoUtil.getAccount(context).getDomain());
            List<SortableItem> fscOccupants = ConferenceDao.getInstance(context).getOccupants(confId);
            Logger.log(Log.ERROR, "lhq====~FriendsCircleGroupDetailActivity.initGroupData-------------------fscOccupants.size" + fscOccupants.size());
            // Roster occupants are skipped when they are the current user or have state 0, and the
            // current user is skipped outside the roster as well. Other non-roster occupants are
            // added with the badge flag false and the conference nickname, so saving leaves them
            // out.
            for (SortableItem occupant : fscOccupants){
                String userJid = StringUtil.toJid(occupant.getJid());
                if (!allJids.contains(userJid)) {
                    Logger.log(Log.ERROR, "lhq====~FriendsCircleGroupDetailActivity.initGroupData-------------------userJid" + userJid);
                    FriendListAdapter.FriendItem friendItem = new FriendListAdapter.FriendItem();
                    friendItem.setJid(userJid);
                    User user = ContacterManager.getInstance(context).getUser(userJid);
                    if (user != null) {
                        if (StringUtil.isNotEmpty(currentUserJid) && currentUserJid.equals(userJid) || user.getState() == 0) {
                            continue;
                        }
                        friendItem.setHideBadge(true);
                        friendItem.setHead(ContacterManager.getInstance(context).getHead(userJid));
                        friendItem.setFn(user.getName());
                        Logger.log(Log.ERROR, "lhq====~FriendsCircleGroupDetailActivity.initGroupData-------------------userJid2" + userJid);
                    } else {
                        if (StringUtil.isNotEmpty(currentUserJid) && currentUserJid.equals(userJid)) {
                            Logger.log(Log.ERROR, "lhq====~FriendsCircleGroupDetailActivity.initGroupData-------------------MY_JID.equals(userJid)" + currentUserJid.equals(userJid));
                            friendItem.setHideBadge(true);
                            friendItem.setHead(ContacterManager.getInstance(context).getHead(userJid));
                            continue;
                        }
                        Logger.log(Log.ERROR, "lhq====~FriendsCircleGroupDetailActivity.initGroupData-------------------is");
                        friendItem.setHideBadge(false);
                        friendItem.setNickname(ConferenceDao.getInstance(context).getNickname(confId, StringUtil.stripJid(userJid)));
                        friendItem.setFn(occupant.getName());
                    }
                    gridViewList.add(friendItem);
                    Logger.log(Log.ERROR, "do====~FriendsCircleGroupDetailActivity.initGroupData-----------------------------");
                    Logger.log(Log.ERROR, "do====~FriendsCircleGroupDetailActivity.initGroupData.groupMember.getFn:" + friendItem.getFn());
                    Logger.log(Log.ERROR, "do====~FriendsCircleGroupDetailActivity.initGroupData.groupMember.getNickname:" + friendItem.getNickname());
                    Logger.log(Log.ERROR, "do====~FriendsCircleGroupDetailActivity.initGroupData.groupMember.getIsFriend:" + friendItem.isHideBadge());
                    Logger.log(Log.ERROR, "do====~FriendsCircleGroupDetailActivity.initGroupData.groupMember.getHead:" + friendItem.getHead());
                    allJids.add(userJid);
                }else{
                    Logger.log(Log.ERROR, "do====~FriendsCircleGroupDetailActivity.allJid.dump");
                }
            }
        }else {
            // Stored-group mode shows only members found by findUser; the current user, states 0
            // and -1, and unknown members are skipped. This branch also fills the counters and jid
            // lists used by the new-group and phone-meeting buttons.
            List<AddressTriple> groupListTemp = GroupInfoDao.getInstance(context).getMembers(groupName);
            Logger.log(Log.ERROR, "do====FriendsCircleGroupDetailActivity.initGroupData--------groupListSize---------------------" + groupListTemp.size());
            String currentUserJid = StringUtil.joinJid(SelranoUtil.getAccount(context).getUserName(), SelranoUtil.getAccount(context).getDomain());
            // Counters reset on each call; phoneMeetingJids and userInfoJids are only appended to.
            leaveJobsNum = 0;
            noPhoneNum = 0;
            for (AddressTriple groupMemberTemp : groupListTemp) {
                String userJid = StringUtil.toJid(groupMemberTemp.getDistrict());
                if (!allJids.contains(userJid)) {
                    FriendListAdapter.FriendItem friendItem = new FriendListAdapter.FriendItem();
                    friendItem.setJid(userJid);
                    User user = ContacterManager.getInstance(context).findUser(userJid);
                    String vCard = ContacterManager.getInstance(context).getHead(userJid);
                    if (user != null) {
                        if (StringUtil.isNotEmpty(currentUserJid) && currentUserJid.equals(userJid) || user.getState() == 0 || user.getState() == -1) {
                            continue;
                        }
                        Logger.log(Log.ERROR, "do====FriendsCircleGroupDetailActivity.initGroupData--------user !=null---------------------" + user.getState());
                        friendItem.setHideBadge(true);
                        friendItem.setFn(user.getName());
                        // Either of two fixed job-status strings flags a member as having left;
                        // such members count toward leaveJobsNum and stay out of userInfoJids.
                        if(user.getJobStatus() != null && (user.getJobStatus().equals("\u96e2\u8077") || user.getJobStatus().equals("\u79bb\u804c"))){
                            friendItem.setLeaveJob(true);//添加为真正离职人员
                            leaveJobsNum++;
                        }else{
                            userInfoJids.add(userJid);
                        }
                        if(user.getPhoneCount() <= 0){
                            noPhoneNum++;
                        }
                        //选出所有有手机号的非离职人员
                        if((user.getJobStatus() == null || (!user.getJobStatus().equals("\u96e2\u8077") && !user.getJobStatus().equals("\u79bb\u804c")))&&user.getPhoneCount()>0){
                            phoneMeetingJids.add(userJid);
                        }
                        friendItem.setHead(vCard);
                        Logger.log(Log.ERROR, "do====FriendsCircleGroupDetailActivity.initGroupData-----------------------------");
                        Logger.log(Log.ERROR, "do====FriendsCircleGroupDetailActivity.initGroupData.groupMember.getFn:" + friendItem.getFn());
                        Logger.log(Log.ERROR, "do====FriendsCircleGroupDetailActivity.initGroupData.groupMember.getjId:" + friendItem.getJid());
                        Logger.log(Log.ERROR, "do====FriendsCircleGroupDetailActivity.initGroupData.groupMember.getIsFriend:" + friendItem.isHideBadge());
                        Logger.log(Log.ERROR, "do====FriendsCircleGroupDetailActivity.initGroupData.groupMember.getHead:" + friendItem.getHead());
                        gridViewList.add(friendItem);
                        allJids.add(userJid);
                    } else {
                        // The current user without a roster entry is skipped, like every member
                        // not found.
                        if (StringUtil.isNotEmpty(currentUserJid) && currentUserJid.equals(userJid)) {
                            friendItem.setHideBadge(true);
                            friendItem.setFn(VCardDao.getInstance(context).getVCard(currentUserJid).getFullName());
                            continue;
                        }
                        Logger.log(Log.ERROR, "do====FriendsCircleGroupDetailActivity.initGroupData.User == null");
                    }
                } else {
                    Logger.log(Log.ERROR, "do====FriendsCircleGroupDetailActivity.allJid.dump");
                }
            }
        }
    }

    /**
     * Copies intent extras into fields. It uses buttonLayout, so initView must run first. onCreate
     * calls it again after init, re-reading the same extras into from, confId, oldGroupName,
     * friendJid and members.
     */
    public final void parseIntent() {
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        confId = intent.getStringExtra("confid");
        int limit = intent.getIntExtra("limit", 100);
        oldGroupName = getIntent().getStringExtra("groupname");
        friendJid = intent.getStringExtra("friendJID");
        members = intent.getStringArrayListExtra("members");
        Logger.log(Log.DEBUG,"--555555555555555----parseIntent------confid----"+confId);
        String f=intent.getStringExtra("isFromSeleVisualRangeActivity");
        // The range-selection caller hides the normal button row.
        if(f!=null)
        {
            visualRangeFlag=intent.getStringExtra("isFromSeleVisualRangeActivity");
            if(visualRangeFlag.equals("isFromSeleVisualRangeActivity"))
            {
                buttonLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friendcircle_groupmember_detail);
        Intent intent = getIntent();
        initView();
        parseIntent();
        init();
        parseIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        groupMembers = null;
        backClickListener = null;
        discardListener = null;
        dismissListener = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key goes through backJudge, so unsaved edits bring up the discard dialog. The key
        // is reported as unhandled (false) instead of going to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backJudge();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-hides the button row in add mode each time the screen returns to the foreground.
        if (isAddGroup) {
            buttonLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 200 brings jids picked elsewhere. Each one found in the roster is added to the
        // grid with the badge flag set, so it will be saved, and to allJids in its raw form;
        // others are only logged. The title count then excludes the markers. Example: allJids [a,
        // adduser, deleteuser] plus picked [b, c] gives 3.
        if (200 == resultCode) { //返回刷新群人员 添加成员
            String jid;
            FriendListAdapter.FriendItem friendItem;
            ArrayList<String> jidList = new ArrayList<String>();
            jidList = data.getStringArrayListExtra("members");
            if (jidList != null) {
                for (int i = 0; i < jidList.size(); i++) {
                    jid = jidList.get(i);
                    friendItem = new FriendListAdapter.FriendItem();
                    Logger.log(Log.DEBUG, "do====FriendsCircleGroupDetailActivity.onActivityResult.jid=:" + jid);
                    User user = ContacterManager.getInstance(context).getUser(jid);
                    if (user != null) {
                        friendItem.setHideBadge(true);
                        friendItem.setHead(ContacterManager.getInstance(context).getHead(jid));
                        friendItem.setFn(user.getName());
                        if(user.getJobStatus() != null && (user.getJobStatus().equals("\u96e2\u8077") || user.getJobStatus().equals("\u79bb\u804c"))){
                            friendItem.setLeaveJob(true);//添加为真正离职人员
                        }
                        friendItem.setJid(user.getJid());
                        gridViewList.add(friendItem);
                        allJids.add(jid);
                    } else {
                        Logger.log(Log.ERROR, "do====FriendsCircleGroupDetailActivity.onActivityResult.user = null");
                    }
                }
                // A returned list switches to save mode: Complete shows and the normal row hides.
                buttonLayout.setVisibility(View.GONE); //显示保存按钮
                ignoreButton.setVisibility(View.VISIBLE);
            }

            gridAdapter.notifyDataSetChanged();

            gridAdapter.setTitlePrefix(groupName);
            Logger.log(Log.DEBUG, "do====onFriendsCircleGroupDetailActivity.allJids.Size:" + allJids);
            Logger.log(Log.DEBUG, "do====onFriendsCircleGroupDetailActivity.GroupList.Size:" + gridViewList);
            int size = 0;
            for (int a=0;a<allJids.size();a++){
                if(allJids.get(a).equals("adduser")||allJids.get(a).equals("deleteuser")){
                }else{
                    size++;
                }
            }
            String nameind = groupName + "(" + size + ")";
            titleView.setText(nameind);
        }
        /*改组名*/
        if (23 == resultCode) {
            // Result 23 carries a new name from SettingActivity. groupName and the edit text are
            // set together, so backJudge's name comparison sees no change, while the watcher
            // compares against oldGroupName.
            groupName = data.getExtras().getString("groupName");
            groupNameEdit.setText(groupName);
            if (titleView != null) {
                if (groupName != null) {
                    titleView.setText(groupName);
                    int size2 = 0;
                    for (int a=0;a<allJids.size();a++){
                        if(allJids.get(a).equals("adduser")){
                        }else{
                            if(allJids.get(a).equals("deleteuser")){

                            }else{
                                size2++;
                            }
                        }
                    }
                    String nameind = groupName + "(" + size2 + ")";
                    titleView.setText(nameind);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        ClickTracer.enter(v);
        try {
            switch (v.getId()){
                case R.id.new_group:{
                    Bundle b = new Bundle();
                    b.putInt("mode", 0);
                    b.putInt("limit", 100);
                    b.putStringArrayList("userinfo", userInfoJids);
                    b.putBoolean("isChoose", true);
                    b.putInt("leavejobsnum",leaveJobsNum);
                    b.putString("fromdTagDetailActivity", "fromdTagDetailActivity");
                    Intent intent = new Intent(getApplication(), ContactsSelectActivity.class);
                    intent.putExtras(b);
                    startActivity(intent);
                    finish();
                }break;
                case R.id.new_phone_meeting:{
                    Intent intent = new Intent();
                    // A closed function stops here with a toast, before any intent is sent.
                    if(SelranoUtil.isFunctionClosed()) {
                        ToastUtil.show(context.getResources().getString(R.string.function_not_open));
                        return;
                    }
                    intent.setClass(context,ContacterForCallActivityCopy.class);
                    Bundle b = new Bundle();
                    b.putStringArrayList("groupChatToPhone", phoneMeetingJids);
                    b.putString("response", "createphonemetting");
                    b.putInt("leavejobsnum",leaveJobsNum);
                    b.putInt("nophonenum",noPhoneNum);
                    intent.putExtras(b);
                    startActivity(intent);
                    finish();
                }break;
            }
        } finally {
            ClickTracer.exit();
        }
    }

    /**
     * Opens SettingActivity with request code 23 and the current text as "oldcontect".
     * onActivityResult handles the reply in its resultCode 23 branch, which checks the result code
     * only.
     */
    private View.OnClickListener showTagListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                Intent i = new Intent();
                i.setClass(context, SettingActivity.class);
                i.putExtra("type", "4");
                i.putExtra("oldcontect",groupNameEdit.getText().toString());
                FriendsCircleGroupDetailActivity.this.startActivityForResult(i,
                        23);
            } finally {
                ClickTracer.exit();
            }
        }
    };

}
