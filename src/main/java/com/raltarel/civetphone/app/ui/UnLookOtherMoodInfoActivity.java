/*
 * Lets the logged-in user edit a stored list of group members shown in a grid, then sends the
 * changes to the server. onCreate wires the back button and title, and calls initConfirmButton,
 * which loads the stored members from GroupMemberDao into allGroupMember and appends the "adduser"
 * and "deleteuser" marker entries. onActivityResult inserts members picked in another screen in
 * front of those markers. Back compares the grid with the stored list and asks before throwing
 * edits away. Confirm runs SaveGroupMembersTask, which diffs the two lists, sends additions and
 * removals through GroupMemberSyncer, rewrites the local table only on success, and then closes
 * the activity.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import app.gallery.GroupMemberAdapter;
import com.raltarel.civetphone.data.dao.GroupMemberDao;
import com.raltarel.civetphone.data.service.GroupMemberSyncer;
import logging.Logger;
import com.raltarel.civetphone.model.bean.GroupMemberInfo;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.request.RequestParams;
import com.raltarel.civetphone.util.NetworkUtil;
import util.StringUtil;
import app.dialog.DialogHelper;
import com.raltarel.view.widget.NoScrollGridView;
import com.raltarel.view.widget.ToastUtil2;

import java.util.ArrayList;
import java.util.List;

public class UnLookOtherMoodInfoActivity extends BaseActivity
{
  public static final int SETTYPE_UNLOOK_OTHER = 0;
  public static final int MYTYPE_MOOD = 0;
  private GroupMemberAdapter memberAdapter;
  /**
   * Holds member ids followed by the marker strings "adduser" and, once any other entry exists,
   * "deleteuser". The adapter is given this same list object, so in-place edits show after
   * notifyDataSetChanged. Every comparison and save step filters out both markers.
   */
  public ArrayList<String> allGroupMember = new ArrayList();
  private NoScrollGridView groupGridView;
  private List<User> memberUsers;
  private ImageButton confirmButton;
  private DialogHelper dialogHelper;
  /**
   * Handles the title back button by leaving at once if nothing changed, otherwise asking whether
   * to discard the edits.
   */
  private View.OnClickListener backClickListener = new View.OnClickListener()
  {
    @Override
	public void onClick(View view)
    {
      if (view.getId() == R.id.title_back)
      {
    	  GroupMemberDao groupMemberDao = GroupMemberDao.getInstance(UnLookOtherMoodInfoActivity.this.context);
  		List<String> oldUserList=null;
  		List<String> currentUserList=null;
  		oldUserList = new ArrayList<String>();
  		currentUserList = new ArrayList<String>();
  		// Reads the stored members with the same query arguments that loadGroupMembers and
  		// syncMembers use, so all three see the same baseline.
  		List<GroupMemberInfo> groupMemberInfos = groupMemberDao.queryMembers(0, 0,
  				UnLookOtherMoodInfoActivity.this.getLoginConfig().getUserName(),
  				"2014-02-22 16:27:32.0");
  		for (int i = 0; i < groupMemberInfos.size(); i++) {
  			oldUserList.add(groupMemberInfos.get(i).getMemberId());
  		}

  		for (int i = 0; i < allGroupMember.size(); i++) {
  			if (!allGroupMember.get(i).equals("adduser")
  					&& !allGroupMember.get(i).equals("deleteuser")) {
  				currentUserList.add(allGroupMember.get(i));
  			}
  		}
  		// The lists count as unchanged when they have equal size and every grid id is stored,
  		// regardless of order. For example, stored [a, b] with grid [b, a] finishes; grid [a] has
  		// size 1 against 2 and shows the dialog.
  		if (oldUserList.containsAll(currentUserList)&&oldUserList.size()==currentUserList.size()) {
    	  finish();
  		}else {
        // Confirming goes to discardConfirmListener, which closes the screen without saving;
        // cancelling goes to discardCancelListener, which only closes the dialog and keeps the
        // edits.
        dialogHelper.showConfirmDialog("", getResources().getString(R.string.giveup_modify),
  					context.getResources().getString(
  							R.string.cancel), context
  							.getResources()
  							.getString(R.string.confirm),
  					discardConfirmListener, discardCancelListener);

  		}
    }
    }
  };

  private DialogInterface.OnClickListener discardConfirmListener = new DialogInterface.OnClickListener()
  {
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      UnLookOtherMoodInfoActivity.this.finish();
      UnLookOtherMoodInfoActivity.this.dialogHelper.dismiss();
    }
  };

  private DialogInterface.OnClickListener discardCancelListener = new DialogInterface.OnClickListener()
  {
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      UnLookOtherMoodInfoActivity.this.dialogHelper.dismiss();
    }
  };

  /**
   * Shows a progress dialog while the save runs. hideMessageDialog closes it through the same
   * DialogHelper.
   */
  private void showMessageDialog(String message)
  {
    this.dialogHelper.showProgressDialog("", message, null, false);
  }

  private void hideMessageDialog()
  {
    this.dialogHelper.dismiss();
  }

  /**
   * dialogHelper is created here, so this method has to run before any listener that shows a
   * dialog can fire. onCreate calls it as its last step.
   */
  private void initConfirmButton()
  {
    this.dialogHelper = new DialogHelper(this);
    confirmButton = (ImageButton)findViewById(R.id.confirmBtn);
    confirmButton.setVisibility(View.VISIBLE);
    confirmButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Without a network connection only a toast is shown, and nothing is diffed or saved.
        if (NetworkUtil.isNetworkAvailable(UnLookOtherMoodInfoActivity.this.context)) {
          UnLookOtherMoodInfoActivity.this.showMessageDialog(UnLookOtherMoodInfoActivity.this.getResources().getString(R.string.processing));
          new SaveGroupMembersTask(UnLookOtherMoodInfoActivity.this.getLoginConfig().getUserName(), 0, 0, "2014-02-22 17:50:57").execute(new String[0]);
        }
        else {
          ToastUtil2.show(UnLookOtherMoodInfoActivity.this.getResources().getString(R.string.check_connection));
        }
      }
    });
    // Members load after the confirm button is set up, so the grid and its adapter exist before
    // onActivityResult can update them.
    loadGroupMembers();
  }

  /**
   * Fills allGroupMember from the stored table, skipping duplicate ids, then appends the markers.
   * Stored [a, b] gives [a, b, adduser, deleteuser]. An empty table gives [adduser] alone, because
   * "deleteuser" needs size > 1.
   */
  private void loadGroupMembers()
  {
    GroupMemberDao groupMemberDao = GroupMemberDao.getInstance(this.context);
    List<GroupMemberInfo> groupMemberInfos = groupMemberDao.queryMembers(0, 0, getLoginConfig().getUserName(), "2014-02-22 16:27:32.0");
    if (groupMemberInfos != null) {
      for (int i = 0; i < groupMemberInfos.size(); i++) {
        if (!this.allGroupMember.contains(groupMemberInfos.get(i).getMemberId())) {
          this.allGroupMember.add(groupMemberInfos.get(i).getMemberId());
        }
      }
    }
    this.allGroupMember.add("adduser");
    if ((this.allGroupMember.size() > 1) && (!this.allGroupMember.contains("deleteuser"))) {
      this.allGroupMember.add("deleteuser");
    }
    this.groupGridView = ((NoScrollGridView)findViewById(R.id.groupnumberGV));
    this.memberAdapter = new GroupMemberAdapter(this, this.memberUsers, this.allGroupMember, 4);
    this.groupGridView.setAdapter(this.memberAdapter);
    this.groupGridView.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent event)
      {
        // Action value 1 is MotionEvent.ACTION_UP. Lifting a finger resets the adapter to "normal"
        // mode and redraws it. Returning false lets the grid go on handling the touch.
        if (event.getAction() == 1)
        {
          Logger.log(Log.DEBUG, new Object[] { "touch pos=========" + event.getX() + " ," + event.getY() });
          UnLookOtherMoodInfoActivity.this.memberAdapter.setMode("normal");
          UnLookOtherMoodInfoActivity.this.memberAdapter.notifyDataSetChanged();
        }
        return false;
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Logger.log(Log.DEBUG, new Object[] { "---------------onActivityResult---------------" });
    // Only result code 200 changes the grid; other results go straight to the superclass.
    if (200 == resultCode)
    {
      new ArrayList<String>();
      ArrayList<String> groupList = data.getStringArrayListExtra("members");
      Logger.log(Log.DEBUG, new Object[] { "---------------" + (groupList != null ? groupList.size() : 0) });
      if (groupList != null) {
        for (int i = 0; i < groupList.size(); i++)
        {
          // New ids go in front of the markers. With deleteuser present, [a, adduser, deleteuser]
          // has size 3, so the id goes in at index 1: [a, x, adduser, deleteuser]. Without it,
          // [adduser] has size 1, so the id goes in at index 0: [x, adduser]. Ids are converted
          // with StringUtil.toUserName before the duplicate check.
          if (this.allGroupMember.contains("deleteuser"))
          {
            if (!this.allGroupMember.contains(StringUtil.toUserName(groupList.get(i)))) {
              this.allGroupMember.add(this.allGroupMember.size() - 2, StringUtil.toUserName(groupList.get(i)));
            }
          }
          else if (!this.allGroupMember.contains(StringUtil.toUserName(groupList.get(i)))) {
            this.allGroupMember.add(this.allGroupMember.size() - 1, StringUtil.toUserName(groupList.get(i)));
          }
          Logger.log(Log.DEBUG, new Object[] { "groupList==>> " + groupList.get(i) });
        }
      }
      // After the first member is added to an empty grid, [x, adduser] becomes [x, adduser,
      // deleteuser].
      if ((this.allGroupMember.size() > 1) && (this.allGroupMember.contains("adduser")) && (!this.allGroupMember.contains("deleteuser"))) {
        this.allGroupMember.add("deleteuser");
      }
      this.memberAdapter.notifyDataSetChanged();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.unlook_otheruser_moodinfo);
    this.backButton = ((ImageButton)findViewById(R.id.title_back));
    this.titleView = ((TextView)findViewById(R.id.ivTitleName));
    if (this.backButton != null) {
      this.backButton.setOnClickListener(this.backClickListener);
    }
    if (this.titleView != null) {
      this.titleView.setText(getResources().getString(R.string.unlookher_mood_wall));
    }
    initConfirmButton();
  }

  /**
   * memberAdapter is always set by the time this runs, because onCreate reaches loadGroupMembers
   * through initConfirmButton. A task still running keeps its own list.
   */
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    this.memberAdapter.release();
    this.allGroupMember = null;
    this.dialogHelper = null;
    this.memberUsers = null;
    this.backClickListener = null;
    this.discardConfirmListener = null;
    this.discardCancelListener = null;
  }

  /**
   * doInBackground runs syncMembers off the UI thread, and onPostExecute runs finishSave on the UI
   * thread.
   */
  public class SaveGroupMembersTask extends AsyncTask<String, String, String>
  {
    // Copy taken on the UI thread when the task is created, so the background work keeps its own list.
    private final List<String> allGroupMember = new ArrayList<String>(UnLookOtherMoodInfoActivity.this.allGroupMember);

    public SaveGroupMembersTask(String username, int type,int isBatch, String time)
    {
    	
    }

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
    }

    @Override
    protected String doInBackground(String[] params)
    {
      return syncMembers(params);
    }

    @Override
    protected void onPostExecute(String result)
    {
      finishSave(result);
    }

    /**
     * Builds three parallel lists with one entry per changed member: a did value, an action (0 for
     * removal, 1 for addition) and the user id. For stored [a, b] and grid [b, c], it sends
     * userids [a, c], action [0, 1] and did [0, 0].
     */
    protected String syncMembers(String[] params)
    {
    
    	List<Integer> did = new ArrayList<Integer>();
  		List<Integer> action = new ArrayList<Integer>();
  		List<String> userids = new ArrayList<String>();
  		List<GroupMemberInfo> GroupGridlist = null;
  		List<String> oldGridList = null;
  		List<String> newGridList = null;
  		GroupMemberDao groupMemberDao = GroupMemberDao.getInstance(UnLookOtherMoodInfoActivity.this.context);
  		oldGridList = new ArrayList<String>();
  		newGridList = new ArrayList<String>();
  		GroupGridlist = groupMemberDao.queryMembers(0, 0,
  				UnLookOtherMoodInfoActivity.this.getLoginConfig().getUserName(),
  				"2014-02-22 16:27:32.0");
  		for (int i = 0; i < GroupGridlist.size(); i++) {
  			oldGridList.add(GroupGridlist.get(i).getMemberId());
  		}
  		for (int i = 0; i < allGroupMember.size(); i++) {
  			if (!allGroupMember.get(i).equals("adduser")
  					&& !allGroupMember.get(i).equals("deleteuser")) {
  				newGridList.add(allGroupMember.get(i));
  			}
  		}
  		// removeAll below shrinks oldGridList to the removals only, so the full stored list is
  		// kept here for working out the additions.
  		List<String> oldListOfTmp = new ArrayList<String>();
  		oldListOfTmp.addAll(oldGridList);
  		oldGridList.removeAll(newGridList);
  		for (int i = 0; i < oldGridList.size(); i++) {
  			did.add(0);
  			action.add(0);
  			userids.add(oldGridList.get(i));
  		}
  		newGridList.removeAll(oldListOfTmp);
  		for (int i = 0; i < newGridList.size(); i++) {
  			did.add(0);
  			action.add(1);
  			userids.add(newGridList.get(i));
  		}
		GroupMemberSyncer memberSyncer = new GroupMemberSyncer(
		        UnLookOtherMoodInfoActivity.this.context);
  		RequestParams requestParams = new RequestParams();
  		// Only a true result replaces the local table. On false the table is left as it was.
  		boolean result = memberSyncer.updateMembers(requestParams, UnLookOtherMoodInfoActivity.this
  				.getLoginConfig().getUserName(),
  				0, did, action, userids);
  		if (result) {
  			// 保存成员之前清空表格
  			groupMemberDao.deleteMembers(0, 0);
  			// 保存组员
  			ArrayList<GroupMemberInfo> list = new ArrayList<GroupMemberInfo>();
  				// Rebuilds the table from this task's list without the markers, with the current
  				// user as owner.
  				for (int j = 0; j < allGroupMember.size(); j++) {
  					if (!allGroupMember.get(j).equals("adduser")
  							&& !allGroupMember.get(j).equals("deleteuser")) {
  						GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
  						groupMemberInfo.setMemberId(allGroupMember.get(j));
  						groupMemberInfo.setOwnerId(UnLookOtherMoodInfoActivity.this
  								.getLoginConfig().getUserName());
  						groupMemberInfo.setType(0);
  						groupMemberInfo.setCategory(0);
  						list.add(groupMemberInfo);
  					}
  				}
  			groupMemberDao.saveMembers(list);

  		}
    	// Returns null whether or not the sync succeeded, and finishSave closes the activity in
    	// both cases.
    	return null;
    }

    /**
     * Hides the progress dialog only while dialogHelper is still set, because onDestroy sets it to
     * null.
     */
    protected void finishSave(String result)
    {
      super.onPostExecute(result);
      if (dialogHelper != null) {
        hideMessageDialog();
      }
      finish();
   
    }
  }
}
