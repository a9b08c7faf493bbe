/*
 * Shows the user's private contacts as a grouped, always-expanded list, with a letter side bar
 * that jumps to the group of that name. onActivityCreated builds the adapter from the shared
 * static IMContactService.privateGroups and picks click handlers by chat mode. onResume registers
 * a roster broadcast receiver and onPause unregisters it. Every refresh path ends in refreshList,
 * which copies the shared groups into new lists for the adapter and rebuilds the group-name index
 * the side bar searches. A long click records currentUser; the delete confirmation removes that
 * contact on the server when online, or marks it and prunes the shared groups when offline.
 */
package com.raltarel.civetphone.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.constant.ChatMode;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.ContactAdapter;
import com.raltarel.civetphone.app.service.IMContactService;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.dao.ConnectionHelper;
import com.raltarel.civetphone.app.service.ContactCache;
import app.store.ContactDao;
import com.raltarel.civetphone.db.GroupDao;
import com.raltarel.civetphone.data.GroupStore;
import com.raltarel.civetphone.data.ChatStore;
import app.dialog.DialogHelper;
import com.raltarel.civetphone.util.PinyinHelper;
import com.raltarel.civetphone.model.bean.ContactGroup;
import com.raltarel.civetphone.model.bean.ConnectionState;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.view.widget.MessageDialog;
import com.raltarel.civetphone.view.widget.ProgressDialog2;
import com.raltarel.view.widget.ContactListView;
import com.raltarel.view.widget.SideBar;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.XMPPException;

/**
 * ValidFragment is suppressed because of the constructors that take arguments; if the system
 * recreates the fragment, the no-argument constructor runs and users and message start out null.
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class PrivateContacterFragment extends BaseFragment{
  
   // Taken from getView() in onActivityCreated, so it is only valid after onCreateView has
   // returned the inflated layout.
   private View rootView;

   Context context;
   
   public ProgressDialog2 progressDialog;
   
   public MessageDialog messageDialog;
   
   // Static, so it is shared by every instance; onPause sets it to true and a completed
   // refreshList sets it back to false.
   public static boolean needsRefresh = true;
   
   // Set by longClickListener from the pressed row's tag and read by deleteConfirmListener, so a
   // delete always targets the most recently long-pressed contact.
   User currentUser;
   
   ContactListView contactListView = null;
   
   ContactAdapter adapter = null;
   
   //监听roster广播
   private RosterReceiver rosterReceiver = null;
   
   TextView centerText;
   SideBar sideBar;
   
   // Always handed to the side bar whole, "#" plus A to Z, whatever groups actually exist.
   private String[] indexLetters = { "#","A", "B", "C", "D", "E", "F", "G","H", "I", "J",
    	"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X","Y", "Z" };
   
   // Group names in the order of IMContactService.privateGroups, rebuilt on each refreshList; the
   // side bar looks a touched letter up here by exact match, so the index it finds is the group
   // position to select.
   List groupNames = new ArrayList();

   // Whatever the constructor set is replaced in onActivityCreated by the intent's "mode" extra,
   // or by normal when there are no extras.
   public ChatMode mode;

   View emptyView;

   // Set in onActivityCreated and cleared in onDestroy, so getInstance() returns null outside that
   // span.
   private static PrivateContacterFragment instance;

   DialogHelper dialogHelper;
   String searchText;
   
   // Text or image path to forward in the send modes; openChat passes it as the "message" extra,
   // and the send handlers refuse to open a chat while it is null.
   String message;
   // Contacts handed to the adapter as its initial user list; when null an empty list is used
   // instead.
   private ArrayList users;
   
   ContactCache contactCache;

   protected AppContext appContext;
   public PrivateContacterFragment() {
}
   public PrivateContacterFragment(ChatMode mode,ArrayList users) {
	   super();
	   this.mode=mode;
	   this.users=users;
   }
	public PrivateContacterFragment(ChatMode mode,String message) {
		super();
		this.mode=mode;
		this.message=message;
	}
	public PrivateContacterFragment(ChatMode mode) {
		super();
		this.mode=mode;
	}
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	// attachToRoot is false because the fragment manager adds the returned view to the container
	// itself.
	View layout = inflater.inflate(R.layout.fragment_private, container, false);  
    return layout;
}
   @Override
public void onActivityCreated(Bundle savedInstanceState) {
	   super.onActivityCreated(savedInstanceState);
	   System.out.println("Andrew ::: onActivityCreated");
	   // onActivityCreated runs after onCreateView, so getView() already holds the inflated layout
	   // here.
	   rootView=getView();
	   context=getActivity();
       instance=this;
       contactCache=new ContactCache(context);
	   //取得模式
       Bundle extras = getActivity().getIntent().getExtras();
       if (extras != null) {
    	   mode = (ChatMode) extras.get("mode");
       } else {
           mode = ChatMode.normal;
       }
       
       contactListView = (ContactListView) rootView.findViewById(R.id.main_expand_list);
       contactListView.setGroupIndicator(null);
       // Returning true consumes every group click, so the user can never collapse a group and the
       // list stays fully expanded.
       contactListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {  
           @Override  
           public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,  
                   long id) {  
               return true;  
           }  
       });
       dialogHelper = new DialogHelper(context);
	   contactListView.setEditTextClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	   // The adapter gets its own list object, but it holds the same ContactGroup instances as the
	   // shared list until the first refreshList replaces them with copies.
	   List privateGroups = new ArrayList();
       if (IMContactService.privateGroups != null) {
           for(ContactGroup cg : (List<ContactGroup>)IMContactService.privateGroups){
        	   privateGroups.add(cg);
           }
       }
       if(users==null){
    	   adapter = new ContactAdapter(context, privateGroups, new ArrayList<User>(), "first", mode, addClickListener, selectClickListener, itemClickListener);
       }else{
    	   adapter = new ContactAdapter(context,privateGroups, users, "first",mode, addClickListener, selectClickListener, itemClickListener);
       }
       adapter.setOnItemLongClickListener(longClickListener);
       contactListView.setAdapter(adapter);
       contactListView.setSubscriptionClick(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
           }
       });
       contactListView.setPublicPlatformClick(new View.OnClickListener(){
           @Override
           public void onClick(View arg0) {
       	
           }
       });

       contactListView.setGroupClick(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
           }
       });
       //新的朋友
       contactListView.setNewFriendClick(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
           }
       });
       //发起基于电话的会议
       contactListView.setCreatPhoneMettingClick(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
           }
       });

       contactListView.setIntentTeleClick(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
           }
       });
       
       // Picks the selection UI and the row click handler; the send modes each attach the handler
       // that opens a chat carrying message, and every other mode falls back to
       // normalClickListener.
       switch (mode) {
           case select:
               // In select mode the host activity must be a ContacterFragmentActivity; its
               // action picks meeting mode for the two meeting operations and plain select
               // mode otherwise.
               if ("createphonemetting".equals(((ContacterFragmentActivity)context).action) ||
                       "addmettingmember".equals(((ContacterFragmentActivity)context).action)) {
                   contactListView.enterMeetingMode();
               } else {
                   contactListView.enterSelectMode();
               }
               break;
           // Send mode uses sendClickListener, which refuses to act until message is non-null.
           case send:
               contactListView.enterSelectMode();
               adapter.setOnItemClickListener(sendClickListener);
               break;
           case sendvCard:
               // vCard mode opens a chat directly, with no check on message.
               contactListView.enterSelectMode();
               adapter.setOnItemClickListener(vCardClickListener);
               break;
           case sendImage:
               // Image mode treats message as the image path and blocks the send when it is null.
               contactListView.enterSelectMode();
               adapter.setOnItemClickListener(sendImageClickListener);
               break;
           default:
               adapter.setOnItemClickListener(normalClickListener);
               break;
       }

       // Groups added after expansion would start collapsed, so this runs once the adapter is set
       // and again after every refresh.
       expandAllGroups();
       centerText = ((TextView) rootView.findViewById(R.id.centertvshow));
       centerText.setVisibility(View.INVISIBLE);
       sideBar = ((SideBar) rootView.findViewById(R.id.side_bar));

       sideBar.setVisibility(View.VISIBLE);
       sideBar.setOnLetterTouchListener(new SideBar.OnLetterTouchListener() {
      	 
      	 @Override
      	 public void onLetterTouchListener(String s )
      	 {
      		 // groupNames stays empty until the first refreshList, which onResume triggers; a
      		 // letter with no group of exactly that name returns -1 and is ignored.
      		 int i=groupNames.indexOf(s);//获取选择的字;
      		 if(i!=-1)
      		 {
      		 contactListView.setSelectedGroup(i);//跳转首选字
      		 
      		 }
      	 }
		});
       // The host activity is registered with the application object.
       appContext=(AppContext) getActivity().getApplication();
       appContext.addActivity(this.getActivity());
}
   @Override
public void onPause() {
   	super.onPause();
   	// Marks contacts as not ready while the fragment is not visible and flags a refresh for the
   	// next time it is shown.
   	IMContactService.setContactsReady(false);
       needsRefresh = true;
       // The reference is kept after unregistering, but onResume always creates and registers a
       // fresh receiver, so registrations stay paired one to one.
       if(rosterReceiver != null){
       	AppContext.getInstance().unregisterReceiver(rosterReceiver);
       }
}

   @Override
    public void onResume() {
       // The search box is cleared before refreshing, so refreshList reads an empty filter and
       // shows every contact.
       IMContactService.setContactsReady(true);
       contactListView.setSearchValue("");
       refreshPresence();
       rosterReceiver = new RosterReceiver();
       IntentFilter intentFilter = new IntentFilter();
       intentFilter.addAction("roster.added");
       intentFilter.addAction("roster.deleted");
       intentFilter.addAction("roster.presence.changed");
       intentFilter.addAction("roster.updated");
       // Registered on the application context, which is the same object onPause unregisters from.
       AppContext.getInstance().registerReceiver(rosterReceiver, intentFilter);
       super.onResume();
   }
   
   @Override
   public void onHiddenChanged(boolean hidden) {
        //进来第一次不执行
       if(!hidden){
          contactListView.setSearchValue("");
           refreshPresence();
       }
       super.onHiddenChanged(hidden);
   }

   @Override
 public void onStart() {
	super.onStart();
}

// Expands every group index the adapter currently reports, so it must run after the adapter's
// groups are replaced.
final void expandAllGroups() {
       for (int i = 0; i < adapter.getGroupCount(); i++) {
           contactListView.expandGroup(i);
       }
   }

   /** 修改好友备注名的输入对话框 */
   private void showRemarkDialog(User user) {
       // The edit field is prefilled with the contact's current nickname; confirming goes to
       // confirmClickListener and cancelling goes to cancelDialogListener.
       progressDialog = new ProgressDialog2(context);
       progressDialog.setTitle("修改好友备注名");
       progressDialog.setCenterBack("havetitle");
       progressDialog.setEditText(user.getNickName());
       progressDialog.setButtons("确定", "取消", confirmClickListener, cancelDialogListener);
       dialogHelper.showEditDialog(progressDialog, true);
   }

   /** presence改变刷新 */
   private void refreshPresence() {
       // Passing -1 and -1 with state "presence" skips the delete branch, so this only rebuilds
       // the list from the shared groups.
       refreshList(-1,-1,"presence");
   }
   // Synchronized on the fragment so that a receiver callback and a lifecycle refresh cannot
   // interleave their edits of the shared group list. With state "delete", group 2 and child 0: if
   // group 2 holds one user the whole group is removed; otherwise user 0 is removed and group 2 is
   // replaced by a new ContactGroup with the same name and the remaining users.
   final synchronized void refreshList(int groupPostion,int childPostion,String state) {
	   //刷新好友、群消息未读数
	   GroupDao.getInstance(context);
       // The unread count is fetched in every mode but only shown in normal mode.
       int newsCount = GroupDao.getUnreadCount();
	   if(ChatMode.normal.equals(mode)){
		   contactListView.setShowNews(newsCount);
	   }   	
       // The current filter is captured before the adapter's groups are replaced and is reapplied
       // by setFilter, so a search survives the refresh.
       String searchText = contactListView.getSearchValue();

       // With no shared groups the method returns before touching the adapter, so the list keeps
       // its previous data and needsRefresh stays as it was.
       if(IMContactService.privateGroups==null){
      	 System.out.println("qiang   refreshList   privateGroups=null");
      	 return;
      }

      		if ("delete".equals(state)) {
		       if (groupPostion != -1) {
		           // A group whose only user is being deleted is dropped entirely rather than kept
		           // empty.
		           if(((ContactGroup) IMContactService.privateGroups.get(Integer.valueOf(groupPostion).intValue())).getUsers().size() == 1){
		        	   IMContactService.privateGroups.remove(groupPostion);
		           }else{
		        	   ContactGroup group=(ContactGroup) IMContactService.privateGroups.get(Integer.valueOf(groupPostion));
		        	   List users=group.getUsers();
		        	   users.remove(childPostion);
		        	   ContactGroup cg=new ContactGroup(group.getName(), users);
		               IMContactService.privateGroups.set(groupPostion, cg);
	    		}
		   }
	   }
	   // Each group gets a new user list, so later edits to the shared lists do not change what
	   // the adapter holds; the User objects themselves are still shared.
	   List groups = IMContactService.privateGroups;
	   List privateGroups = new ArrayList();
        for(ContactGroup cg : (List<ContactGroup>)groups){
     	
     	List users = new ArrayList();
     	for(User user : cg.getUsers()){
     		users.add(user);
     	}
     	
     	ContactGroup newGroup = new ContactGroup(cg.getName(), users);
     	privateGroups.add(newGroup);
         }
    
       /** 刷新数据 */
       needsRefresh=false;
       // The filter is applied after the groups are set, because setGroups replaces the data it
       // filters.
       adapter.setGroups(privateGroups);
       adapter.setFilter(searchText);

       expandAllGroups();
       // Rebuilt from the same shared list in the same order as the copies handed to the adapter,
       // so a name's index matches its group position.
       groupNames.clear();
       for (ContactGroup cg : (List<ContactGroup>)IMContactService.privateGroups) {
           groupNames.add(cg.getName());
       }
       sideBar.setShowString(indexLetters);
   }

   // Every roster change, whether an add, a delete or an update, is handled by the same full
   // refresh.
   protected final void onRosterAdded() {
   	refreshPresence();
   	}

   protected final void onRosterDeleted() {
   	refreshPresence();
   }

   protected final void onRosterUpdated() {
   	
   	refreshPresence();
   }

   /** 删除好友的确认对话框 */
   private void showDeleteDialog() {
       // Confirming goes through deleteConfirmListener, which acts on currentUser.
       ProgressDialog2 dialog = new ProgressDialog2(context);
       dialog.setCenterMessage(getResources().getString(R.string.delete_user_confim));
       dialog.setCenterBack("notitle");
       dialog.setButtons("确定", "取消", deleteConfirmListener, cancelDialogListener);
       dialogHelper.showDialog(dialog);
   }

   /** 更改好友备注 */
   protected final void updateRemark(final User user, final String remark) {
       // A connection status of 0 is the only case that sends the remark; any other status just
       // shows a failure toast.
       showProgressDialog(getResources().getString(R.string.modifing));
       ConnectionState cs = ConnectionHelper.getConnectionState(context);
       //有网
       if(cs.status == 0){
           ContactDao.getInstance(context);
           ContactDao.updateRemark(user,remark, cs.connection);
           //无网
       }else{
           ToastUtil.show("连线失败！！！");
       }
       // Reached on both branches, so the dialogs are dismissed whether or not the update was
       // attempted.
       dialogHelper.dismiss();
       dialogHelper.dismiss();
   }

   protected final void deleteUser(String username) throws XMPPException {
       // The server delete needs status 0 and a connected, authenticated connection; in any other
       // case the contact is marked locally and removed only from the in-memory groups.
       ConnectionState cs = ConnectionHelper.getConnectionState(context);
       if (cs.status == 0 && cs.connection.isConnected() && cs.connection.isAuthenticated()) {
       	System.out.println("-----------------------------有网删除");
           ContactDao.getInstance(context);
           ContactDao.deleteContact(username, cs.connection);
       } else {
       	System.out.println("-----------------------------没网删除");
           ContactDao.getInstance(context);
           ContactDao.markContact("has_changed",username);

           User user=ContactDao.getInstance(context).getUser(username);
           // The group is found from the first letter of the nickname's pinyin, upper-cased; if
           // toPinyin returns "lili", the group looked for is "L".
           String groupName=PinyinHelper.toPinyin(user.getNickName()).substring(0, 1).toUpperCase(Locale.ENGLISH);
           List groupNames=new ArrayList();
           for (int i = 0; i < IMContactService.privateGroups.size(); i++) {
       		groupNames.add(((ContactGroup) IMContactService.privateGroups.get(i)).getName());
           	}
           int position = -1;
           // There is no break, so if several group names match case-insensitively, the last
           // matching position wins.
           for (int j = 0; j < IMContactService.privateGroups.size(); j++) {
				if (((String) groupNames.get(j)).equalsIgnoreCase(groupName)) {
					position = j;
				}
           	}
           // Same rule as in refreshList: a group that would be left with no users is removed
           // instead of kept empty. With no matching group (-1) the groups stay as they are.
           if(position == -1){
        	   // No group matches the derived letter, so there is nothing to remove in memory.
           }else if(((ContactGroup) IMContactService.privateGroups.get(Integer.valueOf(position).intValue())).getUsers().size() == 1){
        	   IMContactService.privateGroups.remove(position);
        	}else{
        		ContactGroup group=(ContactGroup) IMContactService.privateGroups.get(Integer.valueOf(position));
			    List users=group.getUsers();
				// Every user whose username matches the deleted one, ignoring case, is removed
				// from the group's list.
				for(int i=0;i<users.size();i++){
					if(((User)(users.get(i))).getUsername().equalsIgnoreCase(user.getUsername())){
						users.remove(i);
					}
				}
				ContactGroup cg=new ContactGroup(group.getName(), users);
				IMContactService.privateGroups.set(position, cg);
    		}
           // Sorted by ContactGroup's natural order before refreshPresence copies the groups into
           // the adapter and rebuilds groupNames.
           Collections.sort(IMContactService.privateGroups);
           refreshPresence();
       }
       // Runs on both paths, so the contact's stored chats and group memberships are removed
       // whether or not the server delete happened.
       ChatStore.getInstance(context);
       ChatStore.deleteByUser(username);
       GroupStore.getInstance(context);
       GroupStore.removeUser(username);
   }

   /** 打开聊天窗口 */
   protected final void openChat(final String username) {
   	// Any open ChatActivity is finished first, so only one chat screen stays open at a time.
   	if(ChatActivity.getInstance()!=null){
   		ChatActivity.getInstance().finish();
   	}
       Intent it = new Intent(context, ChatActivity.class);
       it.putExtra("to", username);
       // In normal mode message is null, so the chat opens without forwarded content.
       it.putExtra("message",message);
       this.startActivity(it);
   }

   @Override
   public void onDestroy() {
       // Clearing instance makes getInstance() return null from here on, and nulling adapter is
       // why notifyAdapterChanged checks it.
       groupNames.clear();
       contactCache = null;
       adapter = null;
       instance = null;
       context = null;
       System.gc();
       super.onDestroy();
   }

   final void showProgressDialog(String message)
   {
       // The progress view is shown through dialogHelper, so dismissDialog and
       // dialogHelper.dismiss() close it.
       ProgressDialog2 loading = new ProgressDialog2(context);
       loading.setCenterProgressDialog(message);
       dialogHelper.showProgress(loading);
   }

   private void dismissDialog() {
       dialogHelper.dismiss();
   }

   public final void notifyAdapterChanged() {
       // The adapter is null before onActivityCreated and after onDestroy, so calls in either
       // window do nothing.
       if (adapter != null) {
           adapter.notifyDataSetChanged();
       }
   }

   public static PrivateContacterFragment getInstance() {
       return instance;
   }
   /** click events */
   View.OnClickListener addClickListener = new View.OnClickListener() {
       public void onClick(final View v) {
       }
   };

   View.OnClickListener selectClickListener = new View.OnClickListener() {
       public void onClick(final View v) {
       }
   };

   View.OnClickListener searchClickListener = new View.OnClickListener() {
       public void onClick(final View v) {
       }
   };

   View.OnClickListener inviteClickListener = new View.OnClickListener() {
       @Override
       public void onClick(final View v) {
       }
   };

   View.OnClickListener deleteClickListener = new View.OnClickListener() {
       @Override
       public void onClick(final View v) {
       }
   };
   View.OnClickListener remarkClickListener = new View.OnClickListener() {
       @Override
       public void onClick(final View v) {
       }
   };
   View.OnClickListener chatClickListener = new View.OnClickListener() {
       @Override
       public void onClick(final View v) {
       }
   };
   View.OnClickListener moreClickListener = new View.OnClickListener() {
       @Override
       public void onClick(final View v) {
       }
   };
   View.OnClickListener profileClickListener = new View.OnClickListener() {
       @Override
       public void onClick(final View v) {
       }
   };
   View.OnClickListener checkClickListener = new View.OnClickListener() {
       @Override
       public void onClick(final View v) {
       }
   };

   private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
       public boolean onChildClick(ExpandableListView list, View v,
                                   int pos1, int pos2, long id) {
           // Returning true marks the child click as handled, so ExpandableListView does no
           // further processing of it.
           return true;
       }
   };

   View.OnClickListener normalClickListener = new View.OnClickListener() {
       @Override
       public void onClick(final View v) {
       }
   };

   private View.OnClickListener itemClickListener = new View.OnClickListener() {
       @Override
       public void onClick(View v) {
       }
   };
   private ExpandableListView.OnChildClickListener sendChildClickListener = new ExpandableListView.OnChildClickListener() {
       public boolean onChildClick(ExpandableListView list, View v,
                                   int pos1, int pos2, long id) {
       	
           // The User is read from the tag of the usernamecontact view inside the clicked row, and
           // not from the row's own tag as the row click handlers do.
           final String username = ((User) v.findViewById(R.id.usernamecontact).getTag()).getUsername();
           // Returns true even when it refuses, so the click counts as handled either way.
           if (message == null)
           {
           	ToastUtil.show("请输入信息");
           	return true;
           }
           openChat(username);
           return true;
       }
   };
   private View.OnClickListener sendClickListener = new View.OnClickListener() {
       @Override
       public void onClick(View v) {
           // message is checked before the tag is read, so with no message the row tag is never
           // touched.
           if (message == null)
           {
           	ToastUtil.show("请输入信息");
           	return;
           }
           final String username = ((User) v.getTag()).getUsername();
           
           openChat(username);

       }
   };
   private View.OnClickListener sendImageClickListener = new View.OnClickListener() {
       @Override
       public void onClick(View v) {
           // In image-send mode message holds the image path, which openChat forwards as the
           // "message" extra.
           String imagePath = message;

           if (imagePath == null)
           {
           	ToastUtil.show("图片路劲错误");
           	return;
           }

           final String jid = ((User) v.getTag()).getUsername();

           openChat(jid);

       }
   };
   
   private ExpandableListView.OnChildClickListener sendImageChildClickListener = new ExpandableListView.OnChildClickListener() {
	   public boolean onChildClick(ExpandableListView list, View v,
               int pos1, int pos2, long id) {
       
			String imagePath = message;
			
			if (imagePath == null)
			{
				ToastUtil.show("图片路劲错误");
				return true;
			}
			
			// Like sendChildClickListener, the contact comes from the usernamecontact view's tag.
			final String jid = ((User) v.findViewById(R.id.usernamecontact).getTag()).getUsername();
			
            openChat(jid);

           return true;
       }
   };
   
   private View.OnClickListener vCardClickListener = new View.OnClickListener() {
       @Override
       public void onClick(View v) {
           // No check on message here, so a vCard send always opens the chat.
           final String jid = ((User) v.getTag()).getUsername();
           openChat(jid);

       }
   };
   private ExpandableListView.OnChildClickListener vCardChildClickListener = new ExpandableListView.OnChildClickListener() {
       public boolean onChildClick(ExpandableListView list, View v,
                                   int pos1, int pos2, long id) {
       	
       	final  String jidMember =((User) v.findViewById(R.id.usernamecontact).getTag()).getUsername();
           openChat(jidMember);

           return true;
       }
   };

   View.OnClickListener searchHeaderClickListener = new View.OnClickListener() {
       public void onClick(final View v) {
       }
   };

   View.OnClickListener cancelClickListener = new View.OnClickListener() {
       public void onClick(final View v) {
       }
   };
   View.OnClickListener confirmClickListener = new View.OnClickListener() {
       public void onClick(final View v) {
       }
   };
   View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
       @Override
       public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
       }
   };

   View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
       @Override
       public boolean onLongClick(View v) {
           // Returning false leaves the long click unconsumed, so other long-click handling still
           // runs after currentUser is recorded.
           currentUser = (User) v.getTag();
           return false;
       }
   };

   Handler handler = new Handler() {
       @Override
       public void handleMessage(Message message) {
           // Only two what values are handled, one showing a toast and the other the delete
           // confirmation; any other value is ignored.
           switch (message.what) {
               case 0x91:
               	ToastUtil.show("消息免打扰");
               	break;
               case 0x95:
                   showDeleteDialog();
                   break;
           }
       }
   };

   View.OnClickListener deleteConfirmListener = new View.OnClickListener() {
       @Override
       public void onClick(View view) {
           // The dialog is dismissed before the null check, so it closes even when no contact was
           // long-pressed.
           dismissDialog();
           if (currentUser == null) {
               return;
           }
           try {
               deleteUser(currentUser.getUsername());
           } catch (XMPPException e) {
               // A failed server delete is reported as a toast of the exception text, and the chat
               // and group cleanup in deleteUser does not run.
               ToastUtil.show(e.toString());
           }
       }
   };
   View.OnClickListener cancelDialogListener = new View.OnClickListener() {
       @Override
       public void onClick(View view) {
           // Dismisses whatever dialogHelper is currently showing, for both the remark and delete
           // dialogs.
           dismissDialog();
       }
   };
   View.OnClickListener editClickListener = new View.OnClickListener() {
       @Override
       public void onClick(View view) {
       }
   };

   View.OnClickListener moveClickListener = new View.OnClickListener() {
       @Override
       public void onClick(View view) {
       }
   };

   View.OnClickListener shareClickListener = new View.OnClickListener() {
       @Override
       public void onClick(View view) {
       }
   };


   /** Roster broadcasts: the list is rebuilt. */
   class RosterReceiver extends BroadcastReceiver {
       @Override
       public void onReceive(Context context, Intent intent) {
           // Any action other than added or deleted, including presence changes and updates, goes
           // to onRosterUpdated; all three paths end in the same refresh.
           if ("roster.added".equals(intent.getAction())) {
               onRosterAdded();
           } else if ("roster.deleted".equals(intent.getAction())) {
               onRosterDeleted();
           } else {
               onRosterUpdated();
           }
       }
   }
}
