/*
 * Shows the contacts as letter-grouped sections that stay expanded, on one of two pages: "first"
 * shows the private roster from ContactCache.privateGroups, any other page value the organisation
 * groups. The fragment binds to OpenService in onCreate and asks its IContactService to delete or
 * rename contacts; when a delete is not handled there, it edits the cached groups itself. On each
 * resume, loadContacts either shows the cache at once or reloads it in a background task, and
 * refreshList copies the groups into the adapter. A receiver registered in onResume and
 * unregistered in onPause reloads the cache on roster broadcasts. The static nested listener
 * classes each hold the fragment and share its user, dialog and progress helper, so menus and
 * confirmations act on the contact last tapped.
 */
package com.raltarel.civetphone.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.ContactCache;
import com.raltarel.civetphone.app.service.openfire.ContactBean;
import com.raltarel.civetphone.app.service.openfire.ContactBean.ContactAction;
import com.raltarel.civetphone.app.service.openfire.IContactService;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.constant.DisplayType;
import com.raltarel.civetphone.config.MessageType;
import com.raltarel.civetphone.data.dao.BlockDao;
import com.raltarel.civetphone.data.dao.ChatListDao;
import com.raltarel.civetphone.data.dao.NewFriendDao;
import com.raltarel.civetphone.data.dao.RosterDao;
import com.raltarel.civetphone.data.helper.ContactHelper;
import com.raltarel.civetphone.log.AppLog;
import com.raltarel.civetphone.model.bean.ContactBean2;
import com.raltarel.civetphone.model.bean.ContactEntry;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.util.ActionSheet;
import com.raltarel.civetphone.util.AvatarLoader;
import com.raltarel.civetphone.util.PinyinUtil;
import util.ToastHelper;
import com.raltarel.civetphone.view.widget.ContactPicker;
import com.raltarel.view.widget.MainPagerContactListView;
import com.raltarel.view.widget.SideBar;
import com.raltarel.civetphone.view.widget.dialog.CenterProgressDialog;

import java.util.ArrayList;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.ExpandableListView;
import com.raltarel.civetphone.app.ui.AddContactWayActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.GroupChatActivity;
import com.raltarel.civetphone.app.ui.NewFriendsActivity;
import com.raltarel.civetphone.app.ui.SearchMainActivity;
import com.raltarel.civetphone.app.ui.PublicServicePlatformActivity;
import com.raltarel.civetphone.app.ui.TagGroupActivity;
import com.raltarel.civetphone.app.ui.ZBarActivity;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class MainPagerContactFragment extends BaseFragment {
	/**
	 * Activity context for dialogs, resources and intents; taken from the parent fragment's
	 * activity when nested, and set only in onActivityCreated.
	 */
	Context context;
	public ContactPicker popupWindow;
	private View rootView;
	
	MainPagerContactListView listView = null;
	com.raltarel.civetphone.app.adapter.contact.ContactListAdapter adapter = null;
	
	/**
	 * Letters handed to the side bar on every first-page refresh; all 27 are shown whether or not
	 * a group exists for each.
	 */
	private String[] sectionLetters = {"#","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	/**
	 * Group words in cache order, so a word's index here is the group position the side bar
	 * scrolls to; rebuilt by refreshList on the first page only.
	 */
	List sectionNames = new ArrayList();
	
	private static MainPagerContactFragment sInstance;
	TextView letterHint;
	SideBar sideBar;
	private LinearLayout emptyView;
	private ImageView avatarView;
	private TextView hintText;
	/**
	 * "first" selects the editable private roster, any other value the organisation list; saved
	 * and read back so a recreated fragment keeps its page.
	 */
	private String viewPage = "first";
	/**
	 * Shared by all instances: cleared by refreshList on the first page and set again when that
	 * page pauses.
	 */
	public static boolean needRefresh = true;
	/**
	 * A new receiver is built on every resume; onPause unregisters the current one.
	 */
	private ContactChangeReceiver receiver = null;
	/**
	 * Last value seen from AppContext.getContactState(); it starts true, so a false state on the
	 * first load forces a reload.
	 */
	private boolean lastState = true;
	/**
	 * Sent along as the "forwardMessage" extra of every chat opened from this list.
	 */
	private ArrayList forwardMessages;
	View loadingView = null;

	public DisplayType callback;

	ActionSheet progressHelper;
	ContactHelper dbHelper;
	ContactEntry contactEntry;
	
	public MainPagerContactFragment() {
	}
	/**
	 * Picks the page; a fragment recreated by the system goes through the empty constructor, so
	 * the page then comes from the saved state instead.
	 */
	public MainPagerContactFragment(String viewPage) {
		this.viewPage = viewPage;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("viewPage", viewPage);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The saved page wins over the constructor's default of "first" when the fragment is
		// restored.
		if(savedInstanceState!=null){
			viewPage = savedInstanceState.getString("viewPage");
		}
		
		View view = inflater.inflate(R.layout.selrano_fragment_contact, container, false);
		// Found here rather than in onActivityCreated because loadContacts shows and hides it.
		loadingView = view.findViewById(R.id.loadingView);
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null){
			viewPage = savedInstanceState.getString("viewPage");
		}
		//绑定openfire xmpp service
	    if(openfireService == null){
		    Intent service = new Intent(getActivity(), OpenService.class);
			// serviceBound is OR-ed with the bind result so onDestroy unbinds only after a
			// successful bind; openfireService stays null until ContactServiceConnection is called
			// back, and deletes or renames before then take their no-service paths.
			serviceBound |= getActivity().bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
	    }
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(savedInstanceState!=null){
			viewPage = savedInstanceState.getString("viewPage");
		}
		// getView() is the view returned by onCreateView, so every lookup below depends on that
		// having run first.
		rootView = getView();
		// A nested fragment takes its context from the parent's activity.
		if(getParentFragment() == null){
			context = getActivity();
		}else{
			context = getParentFragment().getActivity();
		}
		sInstance = this;
		
		progressHelper = new ActionSheet(context);
		
		dbHelper = new ContactHelper();
		
		listView = (MainPagerContactListView) rootView.findViewById(R.id.contact_list);
		listView.setGroupIndicator(null);
		letterHint = (TextView) rootView.findViewById(R.id.letter_hint);
		letterHint.setVisibility(View.INVISIBLE);
		sideBar = (SideBar) rootView.findViewById(R.id.sidebar);
		sideBar.setVisibility(View.VISIBLE);
		
		emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
		avatarView = (ImageView) rootView.findViewById(R.id.liaison_iv_avatar);
		// The empty view's avatar is sized to the app-wide icon size with its margins removed.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)avatarView.getLayoutParams();
		param.setMargins(0, 0, 0, 0);
		param.width = AppContext.iconSize;
		param.height = AppContext.iconSize;
		avatarView.setLayoutParams(param);
		hintText = (TextView) rootView.findViewById(R.id.invitation_text);
		AvatarLoader.loadImage(R.drawable.checked_no, avatarView, context);
		hintText.setText(context.getResources().getString(R.string.contact_first_item_new_friends));
		
		// The adapter starts with a new list holding the same ContactBean2 objects as the cache;
		// on the first page a null cache just gives an empty list.
		List<ContactBean2> groups = new ArrayList<ContactBean2>();
		ArrayList emptyGroups = new ArrayList();
		if(this.viewPage.equals("first")){
			
			if(ContactCache.privateGroups!= null){
				for(ContactBean2 group : (List<ContactBean2>) ContactCache.privateGroups){
					groups.add(group);
				} 
			}
		}else{
			for(ContactBean2 group : (List<ContactBean2>) ContactCache.organizationGroups){
				groups.add(group);
			} 
		}
		
		
		// newFriendClickListener opens the chat, meetingClickListener shows the contact's info and
		// cancelClickListener records the checked contact, as their classes below show.
		adapter = new com.raltarel.civetphone.app.adapter.contact.ContactListAdapter(context, groups, emptyGroups,
				viewPage, newFriendClickListener, meetingClickListener, cancelClickListener);
		adapter.setExpandAllClickListener(expandAllClickListener);
		// Only the first page lets a long press open the rename and delete menu.
		if(viewPage.equals("first")){
			adapter.setItemLongClickListener(itemLongClickListener);
		}else{
			adapter.setItemLongClickListener(null);
		}
		
		listView.setAdapter(adapter);
		if(this.viewPage.equals("first")){
			// Group clicks are consumed on the first page so its letter headers cannot collapse.
			listView.setOnGroupClickListener(new ContactGroupHeaderClickListener(this));
		}
		listView.setTagClick(new ListTagClickListener(this));
		listView.setPublicPlatformClick(new ListPublicPlatformClickListener(this));
		listView.setGroupClick(new ListGroupClickListener(this));
		listView.setNewFriendClick(new ListNewFriendClickListener(this));
		listView.setCreatPhoneMettingClick(new ListPhoneMeetingClickListener(this));
		sideBar.setOnLetterTouchListener(new ContactLetterTouchListener(this));
		
		// The organisation page hides the list's header shortcuts.
		if(this.viewPage.equals("second"))listView.hideHeader();
		 adapter.setFooterClickListener(footerClickListener);
		
		// Opens every group present at creation; refreshList repeats this after each redraw.
		expandAllGroups();
		
		appContext=(AppContext) getActivity().getApplication();
		appContext.addActivity(getActivity());
	}
	@Override
	public final void refreshOnVisible() {
		super.refreshOnVisible();
		if(viewPage.equals("first")){
			if(isResumed()){
				loadContacts(); //返回联系人页面时刷新联系人
			}
		}
	}
	
	@Override
	public void onResume() {
		// Loading comes before the receiver is registered; the first page also marks the cache
		// page active and listens for roster add, subscribe, delete and presence events, while
		// both pages hear selection, update and reset_hidden.
		loadContacts();
		receiver = new ContactChangeReceiver(this, (byte) 0);
		IntentFilter filter = new IntentFilter();
		if(this.viewPage.equals("first")){  
			ContactCache.setPageActive(true);
			filter.addAction("roster.added");
			filter.addAction("roster.subscribe");
			filter.addAction("roster.deleted");
			filter.addAction("roster.presence.changed");
		}
		filter.addAction("roster_selected_change");
		filter.addAction("roster.updated");
		filter.addAction("reset_hidden");
		
		// Registered on the application object, so onPause must unregister through the same
		// AppContext.getInstance().
		AppContext.getInstance().registerReceiver(receiver, filter);
		super.onResume();
	}
	

	/**
	 * Chooses between showing the cache now and reloading it. On the first page a change of
	 * AppContext.getContactState() forces a reload even with a full cache: lastState true and
	 * state now false sets lastState to false and starts LoadContactsTask. With no change, a
	 * non-empty cache is drawn at once through refreshNoticeCount. The organisation page reloads
	 * only when its cache is null or empty.
	 */
	private void loadContacts() {
		if(viewPage.equals("first")){
		boolean refresh = false;
		if (this.lastState != AppContext.getContactState()) {
			this.lastState = AppContext.getContactState();
			refresh = true;
		}
		if (!refresh) {
			if (null != ContactCache.privateGroups && ContactCache.privateGroups.size() > 0) {
				loadingView.setVisibility(View.GONE);
				this.refreshNoticeCount();
				return;
			}
		}
		// Stays visible until the task's onPostExecute hides it.
		loadingView.setVisibility(View.VISIBLE);
		new LoadContactsTask(this).execute();
		}else{
		if (null != ContactCache.organizationGroups && ContactCache.organizationGroups.size() > 0) {
				loadingView.setVisibility(View.GONE);
				this.refreshNoticeCount(); 
				AppLog.log(3, new Object[]{"sam   organizationGroups  "+ContactCache.organizationGroups.size()});
				return;
			}
		loadingView.setVisibility(View.VISIBLE);
		new LoadOrganizationTask(this).execute();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(this.viewPage.equals("first")){
			ContactCache.setPageActive(false);
			// The first page leaves the cache inactive and marks the list stale while away.
			needRefresh = true;
		}

		// The field is not cleared, but the next resume replaces it with a new receiver.
		if (receiver != null) {
			AppContext.getInstance().unregisterReceiver(receiver);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinds once and clears the flag, so a second call does nothing.
		if (serviceBound) {
			getActivity().unbindService(serviceConnection);
			serviceBound = false;
		}
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Becoming visible again redraws from the cache without reloading it.
		if (!hidden) {
			refreshNoticeCount();
		}
		super.onHiddenChanged(hidden);
	}
	/**
	 * These listener fields are created with each instance and hold it; several differently named
	 * ones share a behaviour through their class, for example tagClickListener and the list's tag
	 * click both open TagGroupActivity.
	 */
	View.OnLongClickListener groupLongClickListener = new ContactGroupLongClickListener(this);
	
	View.OnClickListener tagClickListener = new ContactTagClickListener(this);
		
	
	View.OnClickListener publicPlatformClickListener = new ContactPublicPlatformClickListener(this);
	
	View.OnClickListener groupClickListener = new ContactGroupsClickListener(this);
	
	
	View.OnClickListener newFriendClickListener = new ContactNewFriendClickListener(this);
	
	
	View.OnClickListener meetingClickListener = new ContactMeetingClickListener(this);

	/**
	 * Expands each group the adapter reports; nothing happens before the adapter or list exists.
	 */
	private void expandAllGroups() {
		if (null != adapter) {
			int len = adapter.getGroupCount();
			for (int i = 0; i < len; ++i) {
				if(null != listView){
					listView.expandGroup(i);					
				}
			}
		}
	}

	View.OnClickListener itemClickListener = new ContactItemClickListener(this);

	/**
	 * The contact's JID goes as the "to" extra.
	 */
	protected final void openChat(String userID) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("to", userID);
		intent.putStringArrayListExtra("forwardMessage", forwardMessages);
		startActivity(intent);
	}

	/**
	 * Shows the confirmation dialog for deleting a contact.
	 */
	static void showDeleteDialog(MainPagerContactFragment fragment) {
		// The message and button texts come from resource ids; the first button cancels through
		// cancelDialogClickListener, the second confirms through deleteConfirmClickListener.
		CenterProgressDialog deleteDialog = new CenterProgressDialog(fragment.context);
		deleteDialog.setCenterMessage(fragment.getResources().getString(2131297925));
		deleteDialog.setCenterBack("notitle");
		deleteDialog.setButtons(fragment.context.getResources().getString(2131296850),
				fragment.context.getResources().getString(2131296967),
				fragment.cancelDialogClickListener, fragment.deleteConfirmClickListener);
		fragment.progressHelper.show(deleteDialog);
	}

	View.OnClickListener deleteClickListener = new ContactDeleteClickListener(this);

	/**
	 * Asks the service to delete the contact. No bound service, a RemoteException or a false
	 * return all leave result false, and then the user is removed from the cached groups here and
	 * the list redrawn. Either way the local roster and block tables then drop the JID.
	 */
	protected final void deleteContact(final String userId) {
		boolean result = false;
		if (openfireService != null) {
			ContactBean bean = new ContactBean(ContactAction.delete);
			bean.setJid(userId);
			try {
				result = openfireService.execute(bean);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// the service could not handle it, so update the local cache directly
		if (!result) {
			{
				// Marks this user's chat list entry as changed, through the DAO readied by
				// getInstance.
				ChatListDao.getInstance(context);
				ChatListDao.setFlag("has_changed" , userId);
			}
			
			// The user's name is read from the chat list store, because the group key is built
			// from it.
			User user1 = ChatListDao.getInstance(context).getUser(userId);
			// The section key is the name's index letter, as the cached groups were built with it:
			// the first letter of its pinyin, upper-cased ("zhang" gives "Z"), or "#" for a name
			// that starts with a digit or a symbol. Any other key would find no group.
			String p = PinyinUtil.getGroupName(user1.getName());
			// index stays -1 when no group word matches; when several match, the last one is kept.
			int index = -1;
			List sectionNames_dominator = new ArrayList();
			for (int i = 0; i < ContactCache.privateGroups.size(); i++) {
				ContactBean2 group = (ContactBean2) ContactCache.privateGroups.get(i);
				sectionNames_dominator.add(group.getWord());
			}
			for(int i = 0; i < ContactCache.privateGroups.size(); i++){
				String st = (String) sectionNames_dominator.get(i);
				if(st.equalsIgnoreCase(p))
					index = i;
			}
			// A group whose only user goes is removed whole, so no empty letter header remains:
			// group "Z" holding one user disappears and the groups after it move up one place.
			if(((ContactBean2) ContactCache.privateGroups.get(index)).getUsers().size() == 1){
				ContactCache.privateGroups.remove(index);
			}else{
				ContactBean2 cb = (ContactBean2) ContactCache.privateGroups.get(index);
				String word = cb.getWord();
				List list = cb.getUsers();
				for(int i = 0;i < list.size();i++){
					User u = (User) list.get(i);
					// JIDs are compared ignoring case.
					if(u.getJid().equalsIgnoreCase(user1.getJid())){
						list.remove(i);
					}
				}
				// The group is rebuilt from the same, now shorter, user list and put back at its
				// old position.
				cb = new ContactBean2(word,list);
				ContactCache.privateGroups.set(index, cb);
			}
			  
			// Restores letter order with ContactBean2's natural ordering before refreshNoticeCount
			// pushes the cache to the adapter.
			Collections.sort(ContactCache.privateGroups);
			this.refreshNoticeCount();
		}
		// Runs whether or not the service handled the delete.
		RosterDao.getInstance(context);
		RosterDao.delete(userId);
		BlockDao.getInstance(context);
		BlockDao.delete(userId);
	}

	View.OnClickListener renameClickListener = new ContactRenameClickListener(this);

	View.OnClickListener renameItemClickListener = new ContactRenameItemClickListener(this);
	
	View.OnClickListener expandClickListener = new ContactExpandClickListener(this);

	View.OnClickListener avatarClickListener = new ContactAvatarClickListener(this);

	View.OnClickListener headerClickListener = new ContactHeaderClickListener(this);

	View.OnClickListener moveClickListener = new ContactMoveClickListener(this);

	private View.OnClickListener inviteClickListener = new ContactInviteClickListener(this);

	View.OnClickListener sendClickListener = new ContactSendClickListener(this);
	
	public CenterProgressDialog dialog;

	View.OnClickListener selectClickListener = new ContactSelectClickListener(this);

	private View.OnClickListener confirmClickListener = new ContactConfirmClickListener(this);

	private View.OnClickListener cancelClickListener = new ContactCancelClickListener(this);

	private View.OnClickListener footerClickListener = new ContactFooterClickListener(this);

	String title;
	View.OnLongClickListener itemLongClickListener = new ContactItemLongClickListener(this);
	

	View.OnClickListener searchClickListener = new ContactSearchClickListener(this);
	
	View.OnClickListener scanClickListener = new ContactScanClickListener(this);

	View.OnClickListener deleteConfirmClickListener = new ContactDeleteConfirmClickListener(this);

	View.OnClickListener dialogClickListener = new ContactDialogClickListener(this);

	/**
	 * Shows a progress dialog, asks the service to rename the contact, and shows a failure toast
	 * when there is no service, it throws or it returns false. The cache is not changed here, and
	 * the progress dialog is closed as soon as execute returns.
	 */
	protected final void renameContact(final User user, String newName) {
		boolean result = false;
		showProgress(getResources().getString(R.string.changingContactname));
		if (openfireService != null) {
			ContactBean bean = new ContactBean(
					ContactAction.changeContactName);
			bean.setJid(user.getJid());
			bean.setName(newName);
			try {
				result = openfireService.execute(bean);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (!result) {
			ToastHelper.show(MessageType.OPERATION_FAILED);
		}
		progressHelper.dismiss();
		progressHelper.dismiss();

	}
	
	/**
	 * Shows a spinner dialog with the given message through the shared progress helper.
	 */
	final void showProgress(String message) {
		CenterProgressDialog progress = new CenterProgressDialog(context);
		progress.setCenterProgressDialog(message);
		progressHelper.showProgress(progress);
	}

	/**
	 * Every listener below uses this to close whatever dialog the helper is showing.
	 */
	static void dismissProgress(MainPagerContactFragment fragment) {
		fragment.progressHelper.dismiss();
	}

	/**
	 * Full redraw from the cache: both positions -1 mean nothing is removed first, so refreshList
	 * only copies and shows.
	 */
	public final void refreshNoticeCount() {
		AppLog.logTag(3, "System.out", new Object[]{"robin2100====refreshNoticeCount=====01="});
		refreshList(-1, -1, "presence");
	}

	/**
	 * Puts the unread new-friend request count on the list header; skipped before the list exists.
	 */
	public final void refreshNewFriendCount() {
		NewFriendDao.getInstance(context);
		int unreadCount = NewFriendDao.getUnreadCount();
		AppLog.log(3, new Object[]{"alex====new_friend_notice======"+unreadCount});
		if(listView != null)
			listView.setShowNews(unreadCount);
	}

	/**
	 * @param position1
	 *            group index, or -1
	 * @param position2
	 *            child index inside the group, or -1
	 * @param type
	 *            "presence" or the operation type like "delete"
	 */
	final synchronized void refreshList(int position1, int position2,
			String type) {
		// Synchronized on the fragment, so callers such as the receiver, the handler and the load
		// tasks take turns editing the cache and adapter.
		if(this.viewPage.equals("first")){
			NewFriendDao.getInstance(context);
			int unreadCount = NewFriendDao.getUnreadCount();
			System.out.println("alex   MainPager unreadCount==> "+unreadCount);
			listView.setShowNews(unreadCount);
			// With no cache yet only the new-friend badge changes; the list keeps what it already
			// shows.
			if (ContactCache.privateGroups == null) {
				AppLog.log(3, new Object[]{"alex   refreshList   privateGroups=null"});
				return;
			}
			
			// For a "delete" the cache is edited before copying: refreshList(2, 0, "delete")
			// removes the first user of group 2, or group 2 itself when it held one user; a
			// position2 of -1 leaves a larger group as it is.
			if ("delete".equals(type) && position1 != -1) {
				if(((ContactBean2) ContactCache.privateGroups.get(position1)).getUsers().size() == 1){
					ContactCache.privateGroups.remove(position1);
				}else{
					ContactBean2 cb = (ContactBean2) ContactCache.privateGroups.get(position1);
					String word = cb.getWord();
					List list = cb.getUsers();
					if(position2 != -1)
					list.remove(position2);
					
					cb = new ContactBean2(word,list);
					ContactCache.privateGroups.set(position1, cb);
				}
			}
			// The adapter gets a copy, so later edits of the cache do not change its lists until
			// the next refresh; the User objects themselves are shared.
			List privateGroupsCopy = copyGroups(ContactCache.privateGroups);
			needRefresh = false;
			if (adapter != null) {
				adapter.setGroups(privateGroupsCopy);
				adapter.notifyDataSetChanged();
				// The empty view appears only when the copy has no groups.
				if(privateGroupsCopy==null || privateGroupsCopy.size()<=0){
					emptyView.setVisibility(View.VISIBLE);
				}else{
					emptyView.setVisibility(View.GONE);
				}
			}
			expandAllGroups();
			// sectionNames follows the cache rather than the copy; both have the same order at
			// this point.
			sectionNames.clear();
			for(ContactBean2 group : (List<ContactBean2>) ContactCache.privateGroups){
				sectionNames.add(group.getWord());
			}
			sideBar.setShowString(sectionLetters);
		}else{
			// The organisation page has no delete step and no empty view: the adapter gets a new
			// list of the same group objects.
			if (ContactCache.organizationGroups != null) {
				List privateGroupsCopy = new ArrayList();
				for(ContactBean2 group : (List<ContactBean2>) ContactCache.organizationGroups){
						privateGroupsCopy.add(group);
				}
				if (adapter != null) {
					adapter.setGroups(privateGroupsCopy);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Copies two levels, a new outer list and a new user list per group holding the same User
	 * objects: groups [A:[u1,u2]] become a new [A:[u1,u2]] that can be edited without touching the
	 * cache. A null argument throws.
	 */
	private static List copyGroups(List originalGroups) {
		List newGroups = new ArrayList();
		Iterator groupItr = originalGroups.iterator();
		while (groupItr.hasNext()) {
			ContactBean2 group = (ContactBean2) groupItr.next();
			String groupName = group.getWord();
			List users = new ArrayList();

			Iterator itr = group.getUsers().iterator();
			while (itr.hasNext()) {
				User user = (User) itr.next();
				users.add(user);
			}

			newGroups.add(new ContactBean2(groupName, users));
		}
		return newGroups;
	}

	/**
	 * Shows the dialog for editing a contact's name.
	 */
	static void showRenameDialog(MainPagerContactFragment fragment, User user) {
		// Kept in the dialog field so renameDoneClickListener can read the typed name later.
		fragment.dialog = new CenterProgressDialog(fragment.context);
		fragment.dialog.setTitle(fragment.context.getResources().getString(2131297512));
		fragment.dialog.setCenterBack("havetitle");
		fragment.dialog.setEditText(user.getName());
		// The name field accepts at most 32 characters, prefilled with the current name.
		fragment.dialog.setEditTextMaxLenth(32);
		fragment.dialog.setButtons(fragment.context.getResources().getString(2131296850),
				fragment.context.getResources().getString(2131296967),
				fragment.cancelDialogClickListener, fragment.renameDoneClickListener);
		fragment.progressHelper.showInput(fragment.dialog, true);
	}

	/**
	 * The receiver has already reloaded the cache when these run, so each only redraws.
	 */
	protected final void onContactAdded() {
		refreshNoticeCount();
	}

	protected final void onContactDeleted() {
		refreshNoticeCount();
	}

	protected final void onContactUpdated() {
		refreshNoticeCount();
	}

	/**
	 * Redraws rows from the adapter's current groups without copying the cache again.
	 */
	public final void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

	/**
	 * Contact last tapped, long-pressed or checked; the rename, delete and confirm listeners act
	 * on it, so it must be set before their dialogs open.
	 */
	User user;
	
	/**
	 * Any message sent here triggers a redraw from the cache.
	 */
	Handler uiHandler = new ContactUiHandler(this);

	/**
	 * Filled by ContactServiceConnection once bound and cleared again on disconnect.
	 */
	public IContactService openfireService = null;
	private boolean serviceBound;

	ServiceConnection serviceConnection = new ContactServiceConnection(this);

	protected AppContext appContext;
	
	View.OnClickListener renameDoneClickListener = new ContactRenameDoneClickListener(this);

	View.OnClickListener expandAllClickListener = new ContactExpandAllClickListener(this);

	View.OnClickListener cancelDialogClickListener = new ContactCancelDialogClickListener(this);
	

	static class ContactServiceConnection implements ServiceConnection {
		final MainPagerContactFragment f;

		ContactServiceConnection(MainPagerContactFragment f) {
			this.f = f;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the binder in the AIDL proxy that deleteContact and renameContact call.
			f.openfireService = IContactService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			f.openfireService = null;
		}
	}

	/** Reads the stored contacts into the cache off the main thread, then shows them. */
	static class LoadContactsTask extends AsyncTask<Void, Void, Void> {
		final MainPagerContactFragment f;
		final Context context;

		LoadContactsTask(MainPagerContactFragment f) {
			this.f = f;
			// Holds the application context rather than the activity for the reload; getActivity()
			// must be non-null when the task is built.
			this.context = f.getActivity().getApplicationContext();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The reload runs on the task's worker thread, off the UI thread.
			ContactCache.reload(context);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only touches views once the fragment's list has been set up.
			if (f.listView != null) {
				f.loadingView.setVisibility(View.GONE);
				f.refreshNoticeCount();
			}
		}
	}

	/** The organisation page's load: the same cache read. */
	static class LoadOrganizationTask extends LoadContactsTask {
		LoadOrganizationTask(MainPagerContactFragment f) {
			super(f);
		}
	}

	/** Roster changes: the cache is read again and the list follows. */
	static class ContactChangeReceiver extends BroadcastReceiver {
		final MainPagerContactFragment f;

		ContactChangeReceiver(MainPagerContactFragment f, byte unused) {
			this.f = f;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast reloads the cache first; the action only picks which callback runs,
			// and all three redraw the same way before the new-friend badge is refreshed.
			ContactCache.reload(context);
			if ("roster.added".equals(intent.getAction())) {
				f.onContactAdded();
			} else if ("roster.deleted".equals(intent.getAction())) {
				f.onContactDeleted();
			} else {
				f.onContactUpdated();
			}
			f.refreshNewFriendCount();
		}
	}

	static class ContactUiHandler extends Handler {
		final MainPagerContactFragment f;

		ContactUiHandler(MainPagerContactFragment f) {
			// Tied to the main looper, so a message sent from any thread redraws on the UI thread;
			// its content is ignored.
			super(Looper.getMainLooper());
			this.f = f;
		}

		@Override
		public void handleMessage(Message msg) {
			f.refreshNoticeCount();
		}
	}

	/** The letter headers stay open. */
	static class ContactGroupHeaderClickListener implements ExpandableListView.OnGroupClickListener {
		final MainPagerContactFragment f;

		ContactGroupHeaderClickListener(MainPagerContactFragment f) {
			this.f = f;
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning true consumes the click, so a header neither collapses nor expands.
			return true;
		}
	}

	/** The side bar shows the touched letter and scrolls to its group. */
	static class ContactLetterTouchListener implements SideBar.SideBarListener {
		final MainPagerContactFragment f;

		ContactLetterTouchListener(MainPagerContactFragment f) {
			this.f = f;
		}

		@Override
		public void onLetterTouch(String letter, int index) {
			f.letterHint.setText(letter);
			f.letterHint.setVisibility(View.VISIBLE);
			// A letter with no group, such as "Q" when no name starts with Q, shows the hint but
			// does not scroll.
			int group = f.sectionNames.indexOf(letter);
			if (group != -1) {
				f.listView.setSelectedGroup(group);
			}
		}

		@Override
		public void onActionUp() {
			// The hint hides when the finger lifts.
			f.letterHint.setVisibility(View.INVISIBLE);
		}
	}

	/** A shortcut of the list's header opens its screen. */
	static class ScreenClickListener implements View.OnClickListener {
		final MainPagerContactFragment f;
		final Class<?> screen;

		ScreenClickListener(MainPagerContactFragment f, Class<?> screen) {
			this.f = f;
			this.screen = screen;
		}

		@Override
		public void onClick(View v) {
			// Starts the screen set by the subclass, with the fragment's context.
			f.startActivity(new Intent(f.context, screen));
		}
	}

	static class ListTagClickListener extends ScreenClickListener {
		ListTagClickListener(MainPagerContactFragment f) {
			super(f, TagGroupActivity.class);
		}
	}

	/**
	 * Same screen as its parent; this class backs the tagClickListener field, the List classes are
	 * handed to the list view.
	 */
	static class ContactTagClickListener extends ListTagClickListener {
		ContactTagClickListener(MainPagerContactFragment f) {
			super(f);
		}
	}

	static class ListPublicPlatformClickListener extends ScreenClickListener {
		ListPublicPlatformClickListener(MainPagerContactFragment f) {
			super(f, PublicServicePlatformActivity.class);
		}
	}

	static class ContactPublicPlatformClickListener extends ListPublicPlatformClickListener {
		ContactPublicPlatformClickListener(MainPagerContactFragment f) {
			super(f);
		}
	}

	static class ListGroupClickListener extends ScreenClickListener {
		ListGroupClickListener(MainPagerContactFragment f) {
			super(f, GroupChatActivity.class);
		}
	}

	static class ContactGroupsClickListener extends ListGroupClickListener {
		ContactGroupsClickListener(MainPagerContactFragment f) {
			super(f);
		}
	}

	static class ListNewFriendClickListener extends ScreenClickListener {
		ListNewFriendClickListener(MainPagerContactFragment f) {
			super(f, NewFriendsActivity.class);
		}
	}

	/** A phone meeting starts with choosing its participants. */
	static class ListPhoneMeetingClickListener extends ScreenClickListener {
		ListPhoneMeetingClickListener(MainPagerContactFragment f) {
			// The list's phone meeting shortcut opens ConferenceChooseActivity.
			super(f, ConferenceChooseActivity.class);
		}
	}

	static class ContactSearchClickListener extends ScreenClickListener {
		ContactSearchClickListener(MainPagerContactFragment f) {
			super(f, SearchMainActivity.class);
		}
	}

	static class ContactScanClickListener extends ScreenClickListener {
		ContactScanClickListener(MainPagerContactFragment f) {
			super(f, ZBarActivity.class);
		}
	}

	/** Invites a new contact: the ways of adding one. */
	static class ContactInviteClickListener extends ScreenClickListener {
		ContactInviteClickListener(MainPagerContactFragment f) {
			super(f, AddContactWayActivity.class);
		}
	}

	/** A tap on a contact's row (its tag: the User) opens the chat with them. */
	static class ContactItemClickListener implements View.OnClickListener {
		final MainPagerContactFragment f;

		ContactItemClickListener(MainPagerContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// The view's tag must be a User; another type throws ClassCastException and a null tag
			// NullPointerException.
			f.openChat(((User) v.getTag()).getJid());
		}
	}

	/** The adapter's row listener. */
	static class ContactNewFriendClickListener extends ContactItemClickListener {
		ContactNewFriendClickListener(MainPagerContactFragment f) {
			super(f);
		}
	}

	/**
	 * Sending also just opens the chat with the tagged contact.
	 */
	static class ContactSendClickListener extends ContactItemClickListener {
		ContactSendClickListener(MainPagerContactFragment f) {
			super(f);
		}
	}

	/** A tap on a contact's avatar shows the contact. */
	static class ContactAvatarClickListener implements View.OnClickListener {
		final MainPagerContactFragment f;

		ContactAvatarClickListener(MainPagerContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(f.context, FriendInfoActivity.class);
			intent.putExtra("type", 1);
			// The tagged contact's JID is passed as "friendJID", alongside a "type" extra of 1.
			intent.putExtra("friendJID", ((User) v.getTag()).getJid());
			f.startActivity(intent);
		}
	}

	/** The adapter's avatar listener. */
	static class ContactMeetingClickListener extends ContactAvatarClickListener {
		ContactMeetingClickListener(MainPagerContactFragment f) {
			super(f);
		}
	}

	/** A contact's check box: the contact the next action takes. */
	static class ContactSelectClickListener implements View.OnClickListener {
		final MainPagerContactFragment f;

		ContactSelectClickListener(MainPagerContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// Only records the contact; a later confirm, rename or delete acts on it.
			f.user = (User) v.getTag();
		}
	}

	/** The adapter's check listener. */
	static class ContactCancelClickListener extends ContactSelectClickListener {
		ContactCancelClickListener(MainPagerContactFragment f) {
			super(f);
		}
	}

	/** A tap on a group header opens every group again. */
	static class ContactExpandAllClickListener implements View.OnClickListener {
		final MainPagerContactFragment f;

		ContactExpandAllClickListener(MainPagerContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			f.expandAllGroups();
		}
	}

	/**
	 * Behaves as its parent: every group is expanded again.
	 */
	static class ContactExpandClickListener extends ContactExpandAllClickListener {
		ContactExpandClickListener(MainPagerContactFragment f) {
			super(f);
		}
	}

	static class ContactHeaderClickListener extends ContactExpandAllClickListener {
		ContactHeaderClickListener(MainPagerContactFragment f) {
			super(f);
		}
	}

	/** The row counting the contacts leads back to the top of the list. */
	static class ContactFooterClickListener implements View.OnClickListener {
		final MainPagerContactFragment f;

		ContactFooterClickListener(MainPagerContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// Scrolls the list back to its first item.
			f.listView.setSelection(0);
		}
	}

	/** A long press on a contact offers to rename or delete them. */
	static class ContactItemLongClickListener implements View.OnLongClickListener {
		final MainPagerContactFragment f;

		ContactItemLongClickListener(MainPagerContactFragment f) {
			this.f = f;
		}

		@Override
		public boolean onLongClick(View v) {
			// Stores the pressed contact first, since the menu's rename and delete listeners read
			// f.user.
			f.user = (User) v.getTag();
			CenterProgressDialog menu = new CenterProgressDialog(f.context);
			menu.setTitle(f.user.getName());
			menu.addItems(f.getString(R.string.rename_contact), f.getString(R.string.delete),
					f.renameClickListener, f.deleteClickListener);
			f.progressHelper.show(menu);
			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
		}
	}

	static class ContactGroupLongClickListener implements View.OnLongClickListener {
		final MainPagerContactFragment f;

		ContactGroupLongClickListener(MainPagerContactFragment f) {
			this.f = f;
		}

		@Override
		public boolean onLongClick(View v) {
			// Returning false leaves the long press unconsumed, so normal handling goes on.
			return false;
		}
	}

	static class ContactRenameClickListener implements View.OnClickListener {
		final MainPagerContactFragment f;

		ContactRenameClickListener(MainPagerContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// Closes the menu before opening the rename dialog for the contact stored by the long
			// press.
			dismissProgress(f);
			showRenameDialog(f, f.user);
		}
	}

	/**
	 * Same behaviour as its parent.
	 */
	static class ContactRenameItemClickListener extends ContactRenameClickListener {
		ContactRenameItemClickListener(MainPagerContactFragment f) {
			super(f);
		}
	}

	/** The new name typed is sent. */
	static class ContactRenameDoneClickListener implements View.OnClickListener {
		final MainPagerContactFragment f;

		ContactRenameDoneClickListener(MainPagerContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// The text is read from f.dialog, the dialog showRenameDialog stored; renameContact
			// then shows its own progress dialog.
			dismissProgress(f);
			f.renameContact(f.user, f.dialog.getEditText());
		}
	}

	static class ContactDeleteClickListener implements View.OnClickListener {
		final MainPagerContactFragment f;

		ContactDeleteClickListener(MainPagerContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// Closes the menu and asks for confirmation; nothing is deleted until the confirm
			// button.
			dismissProgress(f);
			showDeleteDialog(f);
		}
	}

	/** Moving a contact starts from asking to delete them from this list. */
	static class ContactMoveClickListener extends ContactDeleteClickListener {
		ContactMoveClickListener(MainPagerContactFragment f) {
			super(f);
		}
	}

	static class ContactDeleteConfirmClickListener implements View.OnClickListener {
		final MainPagerContactFragment f;

		ContactDeleteConfirmClickListener(MainPagerContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			dismissProgress(f);
			// Deletes the contact stored by the long press or check box.
			f.deleteContact(f.user.getJid());
		}
	}

	/**
	 * Same behaviour as its parent: confirming deletes f.user.
	 */
	static class ContactConfirmClickListener extends ContactDeleteConfirmClickListener {
		ContactConfirmClickListener(MainPagerContactFragment f) {
			super(f);
		}
	}

	static class ContactCancelDialogClickListener implements View.OnClickListener {
		final MainPagerContactFragment f;

		ContactCancelDialogClickListener(MainPagerContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// Only closes the current dialog; f.user stays set.
			dismissProgress(f);
		}
	}

	/**
	 * Same behaviour as its parent.
	 */
	static class ContactDialogClickListener extends ContactCancelDialogClickListener {
		ContactDialogClickListener(MainPagerContactFragment f) {
			super(f);
		}
	}
}
