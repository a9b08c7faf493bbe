/*
 * Lets the user edit the list of contacts who may not see their friend circle, and pushes the
 * change to the server. The list lives in allGroupMember, which holds member ids loaded from
 * FriendAccessDao followed by the control entries "adduser" and, once a member exists,
 * "deleteuser". These control entries are never counted as members. Picked contacts arrive through
 * onActivityResult and are inserted before those control entries. The complete button copies the
 * list into SaveGroupMembersTask, which diffs it against the stored rows, sends additions and
 * removals through ScheduleApi and, on success, rewrites the local rows. Leaving through the title
 * back button or the back key compares the same two lists and asks before unsaved edits are
 * discarded.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.view.widget.NoScrollGridView;
import app.util.ToastUtil;

import app.api.DefaultResultListener;
import api.bridge.ScheduleApi;
import app.dialog.DialogHelper;
import app.gallery.GroupMemberAdapter;
import logging.Logger;
import app.model2.PagedItemInfo;
import app.store.FriendAccessDao;
import trace.ClickTracer;
import util.StringUtil;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ForbitToSeeMyFriendCircleActivity extends BaseActivity
{
    
    /**
     * Type codes passed to FriendAccessDao and ScheduleApi; each saved row stores
     * SETTYPE_UNLOOK_ME as its count and MYTYPE_FRIENDCIRCLE as its level.
     */
    public final static int MYTYPE_FRIENDCIRCLE = 1;
    
    public GroupMemberAdapter adapter;
    
    /**
     * Static, so onDestroy nulls it to stop holding this screen's view.
     */
    public static Button completeButton;
    
    /**
     * Member ids in display order, followed by "adduser" and then "deleteuser"; the inserts in
     * onActivityResult rely on those two staying last.
     */
    public ArrayList<String> allGroupMember = new ArrayList<String>();
    
    public List<User> users;
    
    public NoScrollGridView groupGridView;
    
    public final static int SETTYPE_UNLOOK_ME = 1;
    
    public HashMap<String, Integer> comitListMap = new HashMap<String, Integer>();
    
    /**
     * Created in init and nulled in onDestroy; SaveGroupMembersTask.onPostExecute takes null to
     * mean the screen is gone.
     */
    public DialogHelper dialogUtil;
    
    private static void goBack(ForbitToSeeMyFriendCircleActivity activity)
    {
        activity.back();
    }
    
    public View.OnClickListener backClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            ClickTracer.begin(v);
            try
            {
                switch (v.getId())
                {
                    case R.id.title_back:
                        goBack(ForbitToSeeMyFriendCircleActivity.this);
                        break;
                    
                    default:
                        break;
                }
            }
            finally
            {
                ClickTracer.end();
            }
        }
    };
    
    /**
     * Decides whether leaving would lose edits by comparing the stored ids with the displayed ids
     * minus the two control entries, e.g. stored [a, b] and shown [b, a, adduser, deleteuser]
     * match, so the screen just closes.
     */
    public final void back()
    {
        FriendAccessDao dao = FriendAccessDao.getInstance(context);
        ArrayList<String> dbAllMember = new ArrayList<String>();
        ArrayList<String> faceAllMember = new ArrayList<String>();
        List<PagedItemInfo> dbOwnMember = dao.getDeniedAccessInfo(SETTYPE_UNLOOK_ME,
                                                                  MYTYPE_FRIENDCIRCLE,
                                                                  getLoginConfig().getDefaultTitle(),
                                                                  "2014-02-22 16:27:32.0");
        for (int i = 0; i < dbOwnMember.size(); i++)
        {
            dbAllMember.add(dbOwnMember.get(i).getUrl());
        }
        for (int i = 0; i < allGroupMember.size(); i++)
        {
            if (!allGroupMember.get(i).equals("adduser") && !allGroupMember.get(i).equals("deleteuser"))
            {
                faceAllMember.add(allGroupMember.get(i));
            }
        }
        
        // The size check catches members removed on screen, which containsAll alone misses: stored
        // [a, b] against shown [a] passes containsAll but differs in size, so the give-up dialog
        // appears.
        if (dbAllMember.containsAll(faceAllMember) && dbAllMember.size() == faceAllMember.size())
        {
            finish();
        }
        else
        {
            dialogUtil
                    .showAlertDialog("",
                                     getResources().getString(R.string.giveup_modify),
                                     context.getResources().getString(R.string.cancel),
                                     context.getResources().getString(R.string.confirm),
                                     leaveListener,
                                     cancelListener);
        }
    }
    
    /**
     * Confirms discarding the edits and closes the screen without saving.
     */
    public DialogInterface.OnClickListener leaveListener = new DialogInterface.OnClickListener()
    {
        
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            ForbitToSeeMyFriendCircleActivity.this.finish();
            dialogUtil.dismiss();
        }
        
    };
    
    /**
     * Keeps the screen open with the edits intact.
     */
    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
    {
        
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialogUtil.dismiss();
        }
        
    };
    
    @Override
    public void onCreate(Bundle b)
    {
        super.onCreate(b);
        setContentView(R.layout.forbit_tosee_my_friendcircle);
        backButton = (ImageButton) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.ivTitleName);
        if (backButton != null)
        {
            backButton.setOnClickListener(backClickListener);
        }
        
        if (titleView != null)
        {
            titleView.setText(getResources().getString(R.string.unlookme_friend_circle));
        }
        
        init();
    }
    
    private static GroupMemberAdapter getAdapter(ForbitToSeeMyFriendCircleActivity activity)
    {
        return activity.adapter;
    }
    
    /**
     * Fills allGroupMember from the stored rows, skipping ids already present, then appends the
     * control entries and binds the grid adapter to this same list, so later changes show after
     * notifyDataSetChanged.
     */
    public final void initGroupMembers()
    {
        FriendAccessDao dao = FriendAccessDao.getInstance(context);
        List<PagedItemInfo> dbOwnMember = dao.getDeniedAccessInfo(SETTYPE_UNLOOK_ME,
                                                                  MYTYPE_FRIENDCIRCLE,
                                                                  getLoginConfig().getDefaultTitle(),
                                                                  "2014-02-22 16:27:32.0");
        
        if (dbOwnMember != null)
        {
            for (int i = 0; i < dbOwnMember.size(); i++)
            {
                if (!allGroupMember.contains(dbOwnMember.get(i).getUrl()))
                {
                    allGroupMember.add(dbOwnMember.get(i).getUrl());
                }
            }
        }
        
        //添加按钮
        allGroupMember.add("adduser");
        // deleteuser is added only when a real member comes before adduser, e.g. [a, adduser] gets
        // it but [adduser] alone does not.
        if (allGroupMember.size() > 1 && !allGroupMember.contains("deleteuser"))
        {
            allGroupMember.add("deleteuser");
        }
        
        groupGridView = (NoScrollGridView) findViewById(R.id.groupnumberGV);
        adapter = new GroupMemberAdapter(this, users, allGroupMember, SETTYPE_UNLOOK_ME);
        groupGridView.setAdapter(adapter);
        groupGridView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Releasing a touch anywhere on the grid switches the adapter back to normal mode
                // and redraws it; returning false still lets the grid process the touch.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    //鼠标离开发送收缩消息
                    Logger.log(Log.DEBUG, "touch pos=========" + event.getX() + " ," + event.getY());
                    
                    getAdapter(ForbitToSeeMyFriendCircleActivity.this).setMode("normal");
                    getAdapter(ForbitToSeeMyFriendCircleActivity.this).notifyDataSetChanged();
                }
                return false;
            }
        });
    }
    
    /**
     * Creates dialogUtil first, since the complete button, back() and the save task all go through
     * it.
     */
    public final void init()
    {
        dialogUtil = new DialogHelper(this);
        completeButton = (Button) findViewById(R.id.bund_ignore_btn);
        completeButton.setVisibility(View.VISIBLE);
        completeButton.setText(context.getResources().getString(R.string.complete));
        completeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ClickTracer.begin(v);
                try
                {
                    // Without a network only a toast is shown and nothing is saved.
                    if (SystemUtil.isNetworkConnected(context))
                    {
                        showProgressDialog(getResources().getString(R.string.processing));
                        new SaveGroupMembersTask(getLoginConfig().getDefaultTitle(),
                                                 SETTYPE_UNLOOK_ME,
                                                 MYTYPE_FRIENDCIRCLE,
                                                 "2014-02-22 17:50:57").execute();
                    }
                    else
                    {
                        ToastUtil.show(getResources().getString(R.string.check_connection));
                    }
                }
                finally
                {
                    ClickTracer.end();
                }
            }
        });
        
        initGroupMembers();
    }
    
    public class SaveGroupMembersTask extends AsyncTask<String, String, String>
    {
        
        private final ArrayList<String> groupMembers;
        
        /**
         * Copies allGroupMember on the calling thread, so the background diff works on a fixed
         * list even if the grid changes meanwhile.
         */
        public SaveGroupMembersTask(String account, int settingType, int myType, String lastSynchTime)
        {
            groupMembers = new ArrayList<String>(allGroupMember);
            
        }
        
        @Override
        public String doInBackground(String... params)
        {
            ArrayList<String> allGroupMember = groupMembers;
            
            ArrayList<Integer> s_types = new ArrayList<Integer>();
            ArrayList<Integer> actions = new ArrayList<Integer>();
            ArrayList<String> viewers = new ArrayList<String>();
            FriendAccessDao dao = FriendAccessDao.getInstance(context);
            ArrayList<String> dbAllMember = new ArrayList<String>();
            ArrayList<String> faceAllMember = new ArrayList<String>();
            List<PagedItemInfo> dbOwnMember = dao.getDeniedAccessInfo(SETTYPE_UNLOOK_ME,
                                                                      MYTYPE_FRIENDCIRCLE,
                                                                      getLoginConfig().getDefaultTitle(),
                                                                      "2014-02-22 16:27:32.0");
            for (int i = 0; i < dbOwnMember.size(); i++)
            {
                Logger.log(Log.DEBUG, "Db own member:===========" + dbOwnMember.get(i).getUrl());
                dbAllMember.add(dbOwnMember.get(i).getUrl());
            }
            
            for (int i = 0; i < allGroupMember.size(); i++)
            {
                if (!allGroupMember.get(i).equals("adduser") && !allGroupMember.get(i).equals("deleteuser"))
                {
                    faceAllMember.add(allGroupMember.get(i));
                }
            }
            // Stored ids missing from the screen get action 0, and shown ids missing from storage
            // get action 1, e.g. stored [a, b] and shown [b, c] give viewers [a, c] with actions
            // [0, 1]; b is unchanged and not sent.
            ArrayList<String> toSaveAllSelranoNoList = new ArrayList<String>();
            // A copy of the stored ids is kept because dbAllMember is reduced to the removals on
            // the next line, and the additions have to be computed against the full stored list.
            toSaveAllSelranoNoList.addAll(dbAllMember);
            dbAllMember.removeAll(faceAllMember);
            
            for (int i = 0; i < dbAllMember.size(); i++)
            {
                s_types.add(SETTYPE_UNLOOK_ME);
                actions.add(0);
                viewers.add(dbAllMember.get(i));
                
                Logger.log(Log.DEBUG, "ppp====" + dbAllMember.get(i));
            }
            
            faceAllMember.removeAll(toSaveAllSelranoNoList);
            for (int i = 0; i < faceAllMember.size(); i++)
            {
                s_types.add(SETTYPE_UNLOOK_ME);
                actions.add(1);
                viewers.add(faceAllMember.get(i));
            }
            
            ScheduleApi api = new ScheduleApi(context);
            // One request carries both removals and additions; s_types, actions and viewers are
            // parallel lists of equal length.
            boolean isSuccess = api.addMyRefusesets(new DefaultResultListener(),
                                                  getLoginConfig().getDefaultTitle(),
                                                  SETTYPE_UNLOOK_ME,
                                                  s_types,
                                                  actions,
                                                  viewers);
            // The local table is replaced only after the server accepts the change: all rows for
            // these two types are deleted and the full displayed list is written back, not just
            // the diff.
            if (isSuccess)
            {
                dao.deleteDeniedAccess(SETTYPE_UNLOOK_ME, MYTYPE_FRIENDCIRCLE);
                ArrayList<PagedItemInfo> toSaveDeniedList = new ArrayList<PagedItemInfo>();
                for (int i = 0; i < allGroupMember.size(); i++)
                {
                    if (!allGroupMember.get(i).equals("adduser") && !allGroupMember.get(i).equals("deleteuser"))
                    {
                        faceAllMember.add(allGroupMember.get(i));
                        Logger.log(Log.DEBUG, "face own member:===========" + allGroupMember.get(i));
                        // Each row keeps the member id as url, the account as title, the setting
                        // type as count and the friend-circle type as level; back() and
                        // initGroupMembers read the id back from url.
                        PagedItemInfo pi = new PagedItemInfo();
                        pi.setUrl(allGroupMember.get(i));
                        pi.setTitle(getLoginConfig().getDefaultTitle());
                        pi.setCount(SETTYPE_UNLOOK_ME);
                        pi.setLevel(MYTYPE_FRIENDCIRCLE);
                        toSaveDeniedList.add(pi);
                    }
                }
                dao.saveDeniedAccessInfo(toSaveDeniedList);
            }
            
            // Carries the outcome so onPostExecute closes the screen only when the save succeeded.
            return String.valueOf(isSuccess);
        }
        
        @Override
        public void onPreExecute()
        {
            super.onPreExecute();
        }
        
        @Override
        public void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // A null dialog helper means onDestroy already ran, so nothing on screen is touched.
            if (dialogUtil == null)
            {
                return;
            }
            dismissProgressDialog();
            // On failure the screen stays open with the edits, so the user can retry.
            if (!"true".equals(result))
            {
                ToastUtil.show(getResources().getString(R.string.check_connection));
                return;
            }
            ForbitToSeeMyFriendCircleActivity.this.finish();
            
        }
    }
    
    public final void showProgressDialog(String str)
    {
        dialogUtil.showProgressDialogWithKey("", str, null, false);
    }
    
    public final void dismissProgressDialog()
    {
        dialogUtil.dismiss();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.log(Log.DEBUG, "---------------onActivityResult---------------");
        // Accepts result code 200 from any request; each returned entry is reduced with
        // StringUtil.getUserPart before comparison, and ids already in the list are skipped.
        if (200 == resultCode)
        {
            ArrayList<String> resultSelranoList = new ArrayList<String>();
            resultSelranoList = data.getStringArrayListExtra("members");
            Logger.log(Log.DEBUG, "---------------" + resultSelranoList.size());
            for (int i = 0; i < resultSelranoList.size(); i++)
            {
                if (allGroupMember.contains("deleteuser"))
                {
                    //判断联系人列表中是否已经有此civet号，没有添加到列表中
                    if (!allGroupMember.contains(StringUtil.getUserPart(resultSelranoList.get(i))))
                    {
                        // Inserts ahead of both control entries, e.g. [a, adduser, deleteuser]
                        // receives b at index 1, giving [a, b, adduser, deleteuser].
                        allGroupMember.add(allGroupMember.size() - 2, StringUtil.getUserPart(resultSelranoList.get(i)));
                    }
                }
                else
                {
                    //判断联系人列表中是否已经有此civet号，没有添加到列表中
                    if (!allGroupMember.contains(StringUtil.getUserPart(resultSelranoList.get(i))))
                    {
                        // Only adduser is at the end here, e.g. [adduser] receives b at index 0,
                        // giving [b, adduser]; the check below then appends deleteuser.
                        allGroupMember.add(allGroupMember.size() - 1, StringUtil.getUserPart(resultSelranoList.get(i)));
                    }
                }
            }
            
            //添加按钮
            if (allGroupMember.size() > 1 && allGroupMember.contains("adduser") && !allGroupMember.contains("deleteuser"))
            {
                allGroupMember.add("deleteuser");
            }
            // The adapter holds this same list, so a refresh is enough to show the new members.
            getAdapter(ForbitToSeeMyFriendCircleActivity.this).notifyDataSetChanged();
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clears the adapter before the list reference is dropped; nulling dialogUtil below also
        // makes a running SaveGroupMembersTask skip its UI work.
        this.adapter.clearMembers();
        allGroupMember = null;
        users = null;
        completeButton = null;
        dialogUtil = null;
        backClickListener = null;
        leaveListener = null;
        cancelListener = null;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key goes through back(), so unsaved edits get the same confirmation as the
        // title button; false is returned for every key without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            back();
        }
        return false;
    }
}
