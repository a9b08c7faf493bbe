/*
 * Shows the contacts as letter groups with a side index, on a first or second page, in several
 * modes: a plain list where a contact can be chatted with, renamed or deleted, a chooser of
 * members, and pickers that send forwarded items, cards or images to the contact tapped. The
 * groups come from ContactCache. onResume either draws the cached groups or loads them in the
 * background. Roster broadcasts, registered in onResume and unregistered in onPause, reload the
 * cache and redraw the list. Contact requests go through IContactService, bound in onCreate and
 * unbound in onDestroy, and each request path checks that the binding has arrived. The listeners
 * are static nested classes holding the fragment; a tap on a contact stores it in currentUser for
 * the dialog steps that follow.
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
import com.raltarel.civetphone.constant.ContactMode;
import com.raltarel.civetphone.constant.DisplayType;
import com.raltarel.civetphone.config.MessageType;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.contact.ContactExpandableAdapter;
import com.raltarel.civetphone.app.service.ContactCache;
import com.raltarel.civetphone.app.service.openfire.ContactBean;
import com.raltarel.civetphone.app.service.openfire.ContactBean.ContactAction;
import com.raltarel.civetphone.app.service.openfire.IContactService;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.data.dao.BlockDao;
import com.raltarel.civetphone.data.dao.ChatListDao;
import com.raltarel.civetphone.data.dao.MoreDataHelper;
import com.raltarel.civetphone.data.dao.RosterDao;
import com.raltarel.civetphone.data.helper.ContactHelper;
import com.raltarel.civetphone.log.AppLog;
import com.raltarel.civetphone.model.bean.ContactBean2;
import com.raltarel.civetphone.model.bean.PendingItem;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.util.ActionSheet;
import com.raltarel.civetphone.util.AvatarLoader;
import com.raltarel.civetphone.util.PinyinUtil;
import util.ToastHelper;
import com.raltarel.view.widget.ContactListView;
import com.raltarel.civetphone.view.widget.ContactPicker;
import com.raltarel.view.widget.SideBar;
import com.raltarel.civetphone.view.widget.dialog.CenterProgressDialog;

import java.util.ArrayList;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ExpandableListView;
import com.raltarel.civetphone.app.ui.AddContactWayActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.GroupChatActivity;
import com.raltarel.civetphone.app.ui.NewFriendsActivity;
import com.raltarel.civetphone.app.ui.SearchMainActivity;
import com.raltarel.civetphone.app.ui.PublicServicePlatformActivity;
import com.raltarel.civetphone.app.ui.SubscriptionPlatformActivity;
import java.util.Collections;
import java.util.List;

/**
 * 通讯录
 */

@SuppressLint("NewApi") public class ContactFragment extends BaseFragment {


	/**
	 * Set in onActivityCreated to the host activity, or to the parent fragment's activity when
	 * nested. Dialogs, intents and the select-mode host cast all use it.
	 */
	Context context;

	private View fragmentView;

	/**
	 * 显示类型
	 */
	public DisplayType displayType=null;
	/** 联系人选择界面 */
	public ContactPicker contactPicker=null;
	
	/** 联系人视图 */
	ContactListView listView = null;
	/** 联系人列表适配器 */
	ContactExpandableAdapter adapter = null;
	/** 触摸字母 */
	private String[] sideLetters={"#","A","B","C","D","E","F","G","H",
			"I","J","K","L","M","N","O","P","Q","R","S","T",
			"U","V","W","X","Y","Z"};
	/** 首字母列表 */
	List letterTitles = new ArrayList();

	/** 是否需要刷新数据，在onPause时会被设为true, 只有第一个页面需要 */
	public static boolean needsRefresh = true;
	
	/**
	 * Picks the page. "first" uses ContactCache.privateGroups, the roster broadcasts, the contact
	 * long press and the news count; any other value uses secondPageGroups. It is saved under
	 * "viewPage" and read back in onCreate, onCreateView and onActivityCreated.
	 */
	String pageType = "first";
	
	/**
	 * Static: holds the fragment whose onActivityCreated ran last, on either page.
	 */
	private static ContactFragment currentFragment = null;
	private LinearLayout emptyView;//列表为空时显示的布局

	/** 侧边栏 */
	SideBar sideBar;
	/** 中间首字母提示 */
	TextView letterHint;
	/** 联系人操作助手 */
	ContactHelper contactHelper;
	/** 底部条 */
	LinearLayout bottomBar;
	/** 头像 */
	private ImageView firstIcon;
	private ImageView secondIcon;
	/** label */
	private TextView firstLabel;
	private TextView secondLabel;
	/** 被选中的用户 */
	User currentUser;
	/**
	 * Shows and dismisses every dialog of the fragment; it is created in onActivityCreated, so the
	 * dialog methods need that callback to have run.
	 */
	ActionSheet dialogHelper;

	String selectedUserName;
	/**
	 * Set at the end of onActivityCreated, which also registers the host activity with it.
	 */
	protected AppContext appContext;

	/** 联系人变化广播接收器 */
	private ContactChangeReceiver receiver = null;

	/**
	 * 模式
	 */
	public ContactMode mode;
	/**
	 * The jids chosen in select mode. The three-argument constructor supplies it outside the send
	 * modes; otherwise onActivityCreated creates it empty. The same list object is handed to the
	 * adapter and edited by ItemSelectClickListener.
	 */
	private ArrayList selectedList;
	/**
	 * The forwarded items read from the "forwardMessage" argument in onCreateView; null when no
	 * arguments were set. startChat passes it on as it is.
	 */
	private ArrayList sendList;

	public PendingItem pendingItem;

	/**
	 * The open rename dialog, kept so RenameConfirmClickListener can read its edited text.
	 */
	public CenterProgressDialog centerDialog;

	/**
	 * The loading indicator, visible while LoadContactsTask or LoadSecondPageTask runs and hidden
	 * once the cache holds groups.
	 */
	View loadingView = null;

	/**
	 * Given to the adapter's filter; any message on it expands all groups on the main thread.
	 */
	Handler handler = new ContactSearchHandler(this);

	/**
	 * With this form selectedList stays null and onActivityCreated creates it.
	 */
	public ContactFragment(ContactMode mode,String pageType){
		super();
		this.mode = mode;
		this.pageType = pageType;
	}

	public ContactFragment(ContactMode mode, ArrayList list, String pageType) {
		this.pageType = pageType;
		this.mode = mode;
		// In send and sendvCard modes the list holds forwarded items and goes to ChatActivity as
		// "forwardMessage"; it is kept in the arguments, which a fragment the system recreates
		// through the no-arg constructor gets back in onCreateView. In every other mode it is the
		// preselected contacts handed to the adapter.
		if(mode == ContactMode.sendvCard || mode == ContactMode.send) {
			Bundle arguments = new Bundle();
			arguments.putStringArrayList("forwardMessage", list);
			setArguments(arguments);
		} else
			this.selectedList = list;
	}

	/**
	 * The system recreates the fragment through this form. pageType then comes from the saved
	 * state and the forwarded items from the arguments.
	 */
	public ContactFragment(){
		super();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the page survives recreation this way; mode and selectedList are not saved here.
		outState.putString("viewPage", pageType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			pageType = savedInstanceState.getString("viewPage");
		}
		if (getArguments() != null)
			sendList = getArguments().getStringArrayList("forwardMessage");
		fragmentView = inflater.inflate(R.layout.contact_page, container, false);
		loadingView = fragmentView.findViewById(R.id.loading);
		return fragmentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			pageType = savedInstanceState.getString("viewPage");
		}
		// Binding is asynchronous, so openfireService stays null until ContactServiceConnection is
		// called back; every request path checks it for null.
		if(this.openfireService == null){
			Intent intent = new Intent(getActivity(), OpenService.class);
			getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the bind in onCreate. The field is cleared so a later caller finds no
		// service.
		getActivity().unbindService(serviceConnection);
		openfireService = null;
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (savedInstanceState != null) {
			pageType = savedInstanceState.getString("viewPage");
		}
		
		fragmentView = getView();
		// A nested fragment takes its parent's activity as its context.
		if(getParentFragment() == null){
			this.context = getActivity();
		}else{
			this.context = getParentFragment().getActivity();
		}
		this.currentFragment = this;
		dialogHelper = new ActionSheet(context);
		contactHelper = new ContactHelper();

		// The host intent decides the mode. If extras carry "mode", that mode replaces the
		// constructor's. With no extras at all, the mode becomes normal. With extras but no
		// "mode", the constructor's mode stays. For example, a host started without extras shows a
		// normal list even when the fragment was built in send mode.
		Bundle extras = this.getActivity().getIntent().getExtras();
		if (extras != null) {
			if (extras.get("mode") != null) {
				this.mode = (ContactMode)extras.get("mode");
			}
		}else{
			this.mode = ContactMode.normal;
		}

		listView = (ContactListView)fragmentView.findViewById(R.id.chat_main_contacts_contacts);
		listView.setGroupIndicator(null);
		letterHint = (TextView) fragmentView.findViewById(R.id.contact_list_hint);
		letterHint.setVisibility(View.INVISIBLE);
		sideBar = (SideBar) fragmentView
				.findViewById(R.id.contact_list_sideBar);
		sideBar.setVisibility(View.VISIBLE);
		emptyView = (LinearLayout) fragmentView.findViewById(R.id.contact_list_emptyView);

		bottomBar = (LinearLayout) fragmentView
				.findViewById(R.id.chat_main_bottom_bar);

		// 设置底部条
		firstIcon = (ImageView) fragmentView
				.findViewById(R.id.footer_icon_first);
		secondIcon = (ImageView) fragmentView
				.findViewById(R.id.footer_icon_second);
		// Both footer icons lose their margins, but only the first is made AppContext.iconSize
		// square; the second keeps the size the layout gives it.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) firstIcon
				.getLayoutParams();
		linearParams.setMargins(0, 0, 0, 0);
		linearParams.width = AppContext.iconSize;
		linearParams.height = AppContext.iconSize;
		firstIcon.setLayoutParams(linearParams);
		firstLabel = (TextView) fragmentView
				.findViewById(R.id.footer_label_first);
		AvatarLoader.loadImage(R.drawable.keyword, firstIcon, context);
		firstLabel.setText(context.getResources().getString(R.string.putonghuaServer));
		linearParams = (LinearLayout.LayoutParams) secondIcon.getLayoutParams();
		linearParams.setMargins(0, 0, 0, 0);
		secondIcon.setLayoutParams(linearParams);
		secondLabel = (TextView) fragmentView
				.findViewById(R.id.footer_label_second);

		AvatarLoader.loadImage(R.drawable.tabtoolbar_icon_2, secondIcon, context);
		secondLabel.setText(context.getResources().getString(R.string.txt_sousuo));

		// The adapter starts from a copy of the chosen page's cached groups, or from an empty list
		// while that cache is null; onResume fills it later.
		List list = new ArrayList();
		// 为适配器设置好列表数据源
		if(pageType.equals("first")){
			if(ContactCache.privateGroups!=null){
				for (ContactBean2 groupName : (List<ContactBean2>) ContactCache.privateGroups) {
					list.add(groupName);
				}
			}
		}else{
			if(ContactCache.secondPageGroups!=null){
				for(ContactBean2 LinkedList : (List<ContactBean2>) ContactCache.secondPageGroups){
					list.add(LinkedList);
				}
			}
		}

		// Both branches pass selectedList itself, so the adapter is given the very list that
		// ItemSelectClickListener edits.
		if (selectedList == null) {
			selectedList = new ArrayList();
			adapter = new ContactExpandableAdapter(context, list,
					selectedList, pageType, mode, groupHeaderClick, avatarClick, sendHeaderClick);
		} else {
			adapter = new ContactExpandableAdapter(context, list, selectedList,
					pageType, mode, groupHeaderClick, avatarClick, sendHeaderClick);
		}
		adapter.setSelectListener(itemSelectClick);

		// Only the first page reacts to a long press on a contact (rename or delete); the second
		// passes null.
		if(pageType.equals("first")){
			adapter.setLongClickListener(groupLongClick2);
		}else{
			adapter.setLongClickListener(null);
		}

		// 设置适配器
		listView.setAdapter(adapter);
		// On the first page a tap on a letter header is consumed, so the groups cannot be
		// collapsed.
		if(pageType.equals("first")){
			listView.setOnGroupClickListener(new ContactGroupClickListener(this));
		}
		// 如果有搜索字段，则根据搜索字段进行过滤显示
		listView.setEditTextClick(new EditTextClickListener(this));
		
		listView.setSubscriptionClick(new SubscriptionEntryClickListener(this));
		
		listView.setPublicPlatformClick(new PublicPlatformEntryClickListener(this));
		
		listView.setGroupClick(new GroupEntryClickListener(this));

		listView.setNewFriendClick(new NewFriendClickListener(this));
		
		listView.setCreatPhoneMettingClick(new CreatePhoneMeetingClickListener(this));

		listView.setIntentTeleClick(new IntentTeleClickListener(this));

		// 绑定字母
		sideBar.setOnLetterTouchListener(new LetterTouchListener(this));

		// The mode picks what a contact tap does. Select relies only on itemSelectClick and
		// avatarClick given above. Send opens the chat at once. The card and image modes ask for
		// confirmation first. Every other mode offers the chat or delete choice.
		switch (mode) {
		case select:
			// Casts the context, so select mode on the first page needs a
			// ContacterFragmentActivity host. When that host is starting a phone meeting or adding
			// meeting members, the header is set for searching instead of being hidden.
			if(pageType.equals("first")&&(("createphonemetting".equals(((ContacterFragmentActivity) context).action))||("addmettingmember".equals(((ContacterFragmentActivity) context).action)))){
				listView.setContacterSearchAndIntentTeleShow(false);
				listView.setSearchBar(true);
			}else{
				listView.hideHeader();
			}
			break;
		case send:
			listView.hideHeader();
			adapter.setClickListener(sendSelectClick);
			break;
		case sendvCard:
			listView.hideHeader();
			adapter.setClickListener(vCardClick);
			break;
		case sendImage:
			listView.hideHeader();
			adapter.setClickListener(imageSendClick);
			break;
		case sendOtherVCardToThis:
			listView.hideHeader();
			adapter.setClickListener(otherVCardClick);
			break;
		default:
			// A second page in a plain mode has no header; the first page keeps the header with
			// its entries.
			if(pageType.equals("second")){
				listView.hideHeader();
			}
			
			adapter.setClickListener(defaultClick);
			break;
		}
		// 展开所有组
		expandAllGroups();
		// appContext is set only here, after the list is built.
		appContext =( AppContext) getActivity().getApplication();
		appContext.addActivity(getActivity());

	}
	
	@Override
	public void onResume() {
		// Each return to the page clears the search, so the list starts unfiltered.
		listView.setSearchValue ("");
		
		if(pageType.equals("first")){
			// A null or empty cache is loaded in the background with the loading view shown;
			// otherwise the cached groups are drawn at once.
			if(ContactCache.privateGroups!=null&&ContactCache.privateGroups.size()>0){
				loadingView.setVisibility(View.GONE);
				refresh();
			}else{
				loadingView.setVisibility(View.VISIBLE);
				new LoadContactsTask(this).execute();
			}
		}else{
			if(ContactCache.secondPageGroups != null&&ContactCache.secondPageGroups.size()>0){
				loadingView.setVisibility(View.GONE);
				refresh();
			}else{
				loadingView.setVisibility(View.VISIBLE);
				new LoadSecondPageTask(this).execute();
			}
		}
		
		
		
		// A new receiver is created on each resume and removed by the matching pause, so
		// registrations do not pile up.
		receiver = new ContactChangeReceiver(this);
		IntentFilter filter = new IntentFilter();
		// 注册对应的广播
		if(pageType.equals("first")){
			// Only the first page listens to roster changes; both pages listen for changes of the
			// choice.
			ContactCache.setListening(true);
			filter.addAction("roster.added");
			filter.addAction("roster.deleted");
			filter.addAction("roster.presence.changed");
			filter.addAction("roster.updated");
		}
		filter.addAction("roster_selected_change");
		// Registered on the application instance, so onPause unregisters it on that same instance.
		AppContext.getInstance().registerReceiver(receiver, filter);
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		if(pageType.equals("first")){
			ContactCache.setListening(false);
			// Marks the list stale until refreshList clears the flag. The flag is static and
			// shared by every instance.
			needsRefresh = true;
		}
		if(receiver!=null)
			AppContext.getInstance().unregisterReceiver(receiver);
	}

	/**
	 * When the fragment is shown again, its search is cleared and the list is redrawn from the
	 * cache.
	 */
	public void onHiddenChanged(boolean hidden) {
		if(!hidden){
			listView.setSearchValue ("");
			refresh();
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * 展开所有联系人
	 */
	final void expandAllGroups() {
		// Before onActivityCreated the adapter is null, and nothing happens.
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if(listView != null)				
				listView.expandGroup(i);
		}
	}

	/**
	 * Opens the chat with jid. The mode travels as its name, and sendList goes as
	 * "forwardMessage", which is null outside the send modes.
	 */
	protected final void startChat(String jid) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("to", jid);
		intent.putExtra("mode", mode.toString());
		intent.putStringArrayListExtra("forwardMessage", sendList);
		startActivity(intent);
	}

	/**
	 * Asks for confirmation before a delete. The first button text goes with dialogCancelClick and
	 * the second with confirmClick, which deletes currentUser.
	 */
	static void showConfirmDialog(ContactFragment fragment) {
		CenterProgressDialog dialog = new CenterProgressDialog(fragment.context);
		dialog.setCenterMessage(fragment.getResources().getString(2131297925));
		dialog.setCenterBack("notitle");
		dialog.setButtons(fragment.context.getResources().getString(2131296850), fragment.context.getResources().getString(2131296967),
				fragment.dialogCancelClick, fragment.confirmClick);
		fragment.dialogHelper.showDialog(dialog);
	}

	/**
	 * Sends a delete request when the service is bound. If no request went out, the call threw, or
	 * the service returned false, the contact is taken out of the cached groups here and the list
	 * is redrawn. The roster and block rows are deleted in every case.
	 */
	protected final void removeContact(String jid) {
		boolean result = false;

		// 进行网络删除请求
		if(this.openfireService != null){
			ContactBean cb = new ContactBean(ContactAction.delete);
			cb.setJid(jid);
			try {
				// A RemoteException leaves result false, so the local removal below runs.
				result = this.openfireService.sendContactRequest(cb);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		if(!result){
			// 使聊天记录列表出现状态改变
			ChatListDao.getInstance(context);
			ChatListDao.updateStatus("has_changed", jid);

			// The user is read from the chat list store, and its name gives the letter of the
			// group to edit.
			User user = ChatListDao.getInstance(context).getUser(jid);
			String userInitial;
			userInitial = PinyinUtil.getGroupName(user.getName());
			List strList = new ArrayList();//存的是各分组的首字母
			// The group is found by the name's index letter, as the cached groups were built with
			// it: the first letter of its pinyin, upper-cased ("zhang" gives "Z"), or "#" for a name
			// that starts with a digit or a symbol. If the letter matches no group, selectIndex
			// stays -1 and the cached groups are left as they are. If several groups match, the
			// last one wins.
			for (int i = 0; i < ContactCache.privateGroups.size(); i++) {
				strList.add(((ContactBean2) ContactCache.privateGroups.get(i)).getLetter());
			}
			int selectIndex = -1;//要删除的首字母列表索引
			for (int j = 0; j < ContactCache.privateGroups.size(); j++) {
				if(((String) strList.get(j)).equalsIgnoreCase(userInitial)){
					selectIndex = j;
				}
			}
			// Example: for a "Z" group holding [u1, u2], deleting u2 takes the last branch and
			// stores a new "Z" group holding [u1]. A group holding one user is dropped whole,
			// without its jid being compared.
			if(selectIndex == -1){
				//没有对应的首字母分组
			}else if(((ContactBean2) ContactCache.privateGroups.get(selectIndex)).getUsers().size()==1){
				//说明这个分组下面只有一个联系人，直接删除分组
				ContactCache.privateGroups.remove(selectIndex);
			}else{
				//选出该联系人
				ContactBean2 userInitialModel = (ContactBean2) ContactCache.privateGroups.get(selectIndex);
				List oneStrList = userInitialModel.getUsers();
				String name = user.getJid();
				int position = -1;
				for (int i = 0; i < oneStrList.size(); i++) {
					if(((User)oneStrList.get(i)).getJid().equalsIgnoreCase(name)){
						//找到联系人在集合中的位置
						position = i;
						oneStrList.remove(position);
					}
				}
				
				// A fresh ContactBean2 replaces the group in the cached list, built on the same
				// users list that was just edited.
				ContactBean2 ss = new ContactBean2(userInitialModel.getLetter(),oneStrList);
				ContactCache.privateGroups.set(selectIndex, ss);
			}
						
			// Re-sorts the groups by ContactBean2's natural ordering before the redraw.
			Collections.sort(ContactCache.privateGroups);

			refresh();

		}

		// 删除本地数据
		RosterDao.getInstance(context);
		// The local rows are removed whatever the server answered.
		RosterDao.deleteRoster(jid);
		BlockDao.getInstance(context);
		BlockDao.deleteByJid(jid);

	}
	
	/**
	 * Shows a progress dialog, then sends the new name when the service is bound. A false result,
	 * an unbound service or a RemoteException shows a failure toast. The cached groups are not
	 * changed here.
	 */
	protected final void renameContact(User user, String rename) {
		boolean result = false;
		
		this.showProgress(getResources().getString(R.string.rename_progress)); 
		
		
		if(this.openfireService != null){
			ContactBean cb = new ContactBean(ContactAction.changeContactName);
			cb.setJid(user.getJid());
			cb.setName(rename);
			try {
				result = this.openfireService.sendContactRequest(cb);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		if(!result){
			//修改失败
			ToastHelper.show(MessageType.failure);
		}
		
		dialogHelper.dismiss();
		dialogHelper.dismiss();
	}

	final void showProgress(String progress) {
		CenterProgressDialog progressDialog = new CenterProgressDialog(context);
		progressDialog.setCenterProgressDialog(progress);
		dialogHelper.showProgress(progressDialog);
	}

	/**
	 * Dismisses whatever dialogHelper is showing; the listeners call it before their next step.
	 */
	static void dismissDialog(ContactFragment fragment) {
		fragment.dialogHelper.dismiss();
	}

	/**
	 * 刷新列表
	 */
	public final void refresh() {
		// The "presence" action is not "delete", so refreshList only rebuilds the list from the
		// cache.
		refreshList(-1, -1, "presence");
	}

	/**
	 * Rebuilds the adapter's data from the page's cache. On the first page, with action "delete"
	 * and a group position, the cached group is edited first. Synchronized on the fragment, so two
	 * rebuilds cannot run at the same time.
	 */
	final synchronized void refreshList(int groupPosition, int childPosition, String action) {
		if(pageType.equals("first")){
			MoreDataHelper.getInstance(context);
			// The news count appears in the header only in normal mode.
			int showNewsCount = MoreDataHelper.getNewsCount();
			if(ContactMode.normal.equals(mode)){
				listView.setShowNews(showNewsCount);

			}
			// The search text is read before the data is replaced, then applied again through the
			// adapter's filter.
			String searchValue = listView.getSearchValue();

			if(ContactCache.privateGroups!=null){
				if("delete".equals(action)&&groupPosition!=-1){
					// Example: refreshList(2, 0, "delete") on a group of three users removes its
					// first user and stores a new group holding the other two. On a group of one,
					// it drops the whole group whatever childPosition is.
					if(((ContactBean2) ContactCache.privateGroups.get(groupPosition)).getUsers().size()==1){
						//如果该组仅有一个联系人，则删除该组
						ContactCache.privateGroups.remove(groupPosition);
					}else{
						//否则，只刷新该组
						ContactBean2 userInitialModel = (ContactBean2) ContactCache.privateGroups.get(groupPosition);
						List oneStrList = userInitialModel.getUsers();
						if(childPosition!=-1)
							oneStrList.remove(childPosition);
						
						ContactBean2 ss = new ContactBean2(userInitialModel.getLetter(), oneStrList);
						ContactCache.privateGroups.set(groupPosition, ss);
					}
				}
				
				// Each group is copied into a new ContactBean2 with its own user list, so the
				// adapter is given lists other than the cache's.
				List groupList = ContactCache.privateGroups;
				List contactList = new ArrayList();
				for (ContactBean2 privateGroup : (List<ContactBean2>) groupList) {
					List userList = new ArrayList();
					for (User newUser : privateGroup.getUsers()) {
						userList.add(newUser);
					}
					ContactBean2 ss = new ContactBean2(privateGroup.getLetter(), userList);
					contactList.add(ss);
				}

				// Cleared only on the first page, and only when its cache is present.
				needsRefresh = false;
				if (adapter != null) {
					adapter.setData(contactList);
					// Filters the new data by the saved search text, handing over the handler
					// whose messages expand all groups.
					adapter.filter(searchValue, handler);
					// The empty view follows the unfiltered group count, so a search that matches
					// nobody still hides it.
					if(contactList.size()>0){
						emptyView.setVisibility(View.GONE);
					}else{
						emptyView.setVisibility(View.VISIBLE);
					}
				}

				// 展开所有组
				expandAllGroups();

				// letterTitles holds the cached groups' letters in their order, so
				// LetterTouchListener turns a touched letter into a group position with indexOf.
				// Example: groups "#", "B", "Z" put "Z" at position 2.
				letterTitles.clear();
				for (ContactBean2 groupName : (List<ContactBean2>) ContactCache.privateGroups) {
					letterTitles.add(groupName.getLetter());
				}

				// The side bar shows all 27 entries, "#" and A to Z, whether or not a group exists
				// for each; touching a letter with no group only shows the hint.
				sideBar.setShowString(sideLetters);
			}else{
				AppLog.log(3, new Object[]{"qiang   refreshList   privateGroups=null"});
			}
		}else{
			// The second page is only redrawn from its cache; the delete edit, the search filter
			// and the side letters do not apply to it.
			if(ContactCache.secondPageGroups!=null){
				List contactList = new ArrayList();
				for(ContactBean2 LinkedList : (List<ContactBean2>) ContactCache.secondPageGroups){
					contactList.add(LinkedList);
				}
				if (adapter != null ) {
					adapter.setData(contactList);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	static void showRenameDialog(ContactFragment fragment, User user) {
		// Kept on the fragment so RenameConfirmClickListener can read the edit text.
		fragment.centerDialog = new CenterProgressDialog(fragment.context);
		fragment.centerDialog.setTitle(fragment.context.getResources().getString(2131297512));
		fragment.centerDialog.setCenterBack("havetitle");
		// The field starts with the current name and takes at most 32 characters.
		fragment.centerDialog.setEditText(user.getName());
		fragment.centerDialog.setEditTextMaxLenth(32);
		fragment.centerDialog.setButtons(fragment.context.getResources().getString(2131296850), fragment.context.getResources().getString(2131296967),
				fragment.dialogCancelClick, fragment.renameConfirmClick);
		fragment.dialogHelper.showDialog(fragment.centerDialog, true);
	}

	/**
	 * These three roster callbacks all redraw from the cache that the receiver has just reloaded.
	 */
	protected final void onFriendsChanged() {
		refresh();
	}

	protected final void onGroupsChanged() {
		refresh();
	}

	protected final void onStatusChanged() {
		refresh();
	}

	/**
	 * Redraws the rows without changing the data, as after a change of the choice.
	 */
	public final void refreshAdapter() {
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	/**
	 * Written by ContactServiceConnection. It is null before the binding arrives, after a
	 * disconnect and after onDestroy.
	 */
	public IContactService openfireService = null;
	/**
	 * Field initializers run at construction in textual order, so every listener below exists
	 * before onActivityCreated hands them to the adapter and the list.
	 */
	ServiceConnection serviceConnection = new ContactServiceConnection(this);
	
	View.OnLongClickListener groupLongClick = new GroupLongClickListener(this);

	/** 点击添加到，添加用户到首字母组的内部 */
	View.OnClickListener contactItemClick = new ContactItemClickListener(this);

	// 聊天列表点击事件
	View.OnClickListener chatClick = new ChatClickListener(this);
	
	/**
	 * 点击添加好友
	 */
	View.OnClickListener addFriendClick = new AddFriendClickListener(this);
	
	/** 群组点击事件 */
	View.OnClickListener groupHeaderClick = new GroupHeaderClickListener(this);

	/** 点击内容进行选择 */
	View.OnClickListener avatarClick = new AvatarClickListener(this);

	// 邀请请求提示框
	View.OnClickListener inviteClick = new InviteClickListener(this);

	// 删除请求提示框
	View.OnClickListener deleteClick = new DeleteClickListener(this);
	
	// 公众平台
	View.OnClickListener publicPlatformClick = new PublicPlatformClickListener(this);
		
	//订阅
	View.OnClickListener subscriptionClick = new SubscriptionClickListener(this);
	
	//搜索
	View.OnClickListener searchClick = new SearchClickListener(this);
	
	//发起电话会议
	View.OnClickListener meetingClick = new MeetingClickListener(this);
	
	//tele
	View.OnClickListener teleClick = new TeleClickListener(this);

	/**
	 * 一般模式对话框选择
	 */
	View.OnClickListener defaultClick = new DefaultClickListener(this);
		
	/**
	 * 群发或转发模式下的联系人选择器
	 */
	View.OnClickListener sendClick = new SendClickListener(this);

	/**
	 * 选择模式的对话框选择
	 */
	View.OnClickListener selectClick = new SelectClickListener(this);

	/**
	 * 删除对话框选择
	 */
	View.OnClickListener removeClick = new RemoveClickListener(this);
	/**
	 * 改名对话框选择
	 */
	View.OnClickListener renameClick = new RenameClickListener(this);
	/**
	 * 发送名片请求选择框
	 */
	private View.OnClickListener vCardClick = new VCardClickListener(this);
	/**
	 * 分享名片
	 */
	View.OnClickListener shareClick = new ShareClickListener(this);
	/**
	 * 点击一个图片后的选择框
	 */
	View.OnClickListener imageClick = new ImageClickListener(this);
	/**
	 * 发送图片给联系人
	 */
	private View.OnClickListener imageSendClick = new ImageSendClickListener(this);
	/**
	 * 点击一个名片选择后的对话框
	 */
	private View.OnClickListener otherVCardClick = new OtherVCardClickListener(this);	
	
	/**
	 * 发送名片选择监听（不提示框直接发送）
	 */
	private View.OnClickListener sendSelectClick = new SendSelectClickListener(this);
	
	/**
	 * 群发或转发模式下的联系人选择器点击群组头
	 */
	private View.OnClickListener sendHeaderClick = new SendHeaderClickListener(this);	
	
	/**
	 * 长按
	 */
	View.OnLongClickListener groupLongClick2 = new ContactLongClickListener(this);
	
	/**
	 * 点击搜索栏进行搜索
	 */
	View.OnClickListener searchBarClick = new SearchBarClickListener(this);
	
	/**
	 * 取消按钮
	 */
	View.OnClickListener cancelClick = new CancelClickListener(this);
	
	/**
	 * 确认按钮
	 */
	View.OnClickListener confirmClick = new ConfirmClickListener(this);
	
	/**
	 * 点击订阅的头部按钮
	 */
	View.OnClickListener moreClick = new MoreClickListener(this);

	/**
	 * 刷新Handler
	 */
	Handler updateHandler = new UpdateHandler(this);
	
	/**
	 * 改名操作确认框
	 */
	View.OnClickListener renameConfirmClick = new RenameConfirmClickListener(this);
	/**
	 * 联系人项选择监听
	 */
	View.OnClickListener itemSelectClick = new ItemSelectClickListener(this);
	
	View.OnClickListener dialogCancelClick = new DialogCancelClickListener(this);

	static class ContactServiceConnection implements ServiceConnection {
		final ContactFragment f;

		ContactServiceConnection(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface turns the binder into the IContactService that the request paths call.
			f.openfireService = IContactService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// While disconnected, the request paths skip their calls.
			f.openfireService = null;
		}
	}

	/** Reads the stored contacts into the cache off the main thread, then shows them. */
	static class LoadContactsTask extends AsyncTask<Void, Void, Void> {
		final ContactFragment f;
		final Context context;

		LoadContactsTask(ContactFragment f) {
			this.f = f;
			// getActivity is called here, so the task must be created while the fragment is
			// attached. The background reload uses the application context.
			this.context = f.getActivity().getApplicationContext();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread; the cache written here is read on the main thread in
			// onPostExecute.
			ContactCache.reload(context);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The fragment may have been removed during the load; if so, nothing is drawn.
			if (f.isAdded()) {
				f.loadingView.setVisibility(View.GONE);
				f.refresh();
			}
		}
	}

	/** The second page's load: the same cache read. */
	static class LoadSecondPageTask extends LoadContactsTask {
		LoadSecondPageTask(ContactFragment f) {
			super(f);
		}
	}

	/** Roster changes read the cache again; a change of the choice redraws the check boxes. */
	static class ContactChangeReceiver extends BroadcastReceiver {
		final ContactFragment f;

		ContactChangeReceiver(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A change of the choice only redraws the rows, with no reload.
			if ("roster_selected_change".equals(action)) {
				f.refreshAdapter();
				return;
			}
			// Runs on the main thread, as onReceive does for a receiver registered without a
			// handler. "roster.added" and "roster.deleted" fall through to onFriendsChanged.
			ContactCache.reload(context);
			if ("roster.presence.changed".equals(action)) {
				f.onStatusChanged();
			} else if ("roster.updated".equals(action)) {
				f.onGroupsChanged();
			} else {
				f.onFriendsChanged();
			}
		}
	}

	/** The adapter's filter is done: the groups left open. */
	static class ContactSearchHandler extends Handler {
		final ContactFragment f;

		ContactSearchHandler(ContactFragment f) {
			// Bound to the main looper, so expandAllGroups runs on the UI thread whichever thread
			// sends the message.
			super(Looper.getMainLooper());
			this.f = f;
		}

		@Override
		public void handleMessage(Message msg) {
			f.expandAllGroups();
		}
	}

	/**
	 * Any message redraws the list from the cache on the main thread; the message's fields are not
	 * read.
	 */
	static class UpdateHandler extends Handler {
		final ContactFragment f;

		UpdateHandler(ContactFragment f) {
			super(Looper.getMainLooper());
			this.f = f;
		}

		@Override
		public void handleMessage(Message msg) {
			f.refresh();
		}
	}

	/** The search field of the list's header filters the contacts. */
	static class EditTextClickListener implements TextWatcher {
		final ContactFragment f;

		EditTextClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit rebuilds the list and filters it by the new search text.
			f.refresh();
		}
	}

	/** The letter headers stay open. */
	static class ContactGroupClickListener implements ExpandableListView.OnGroupClickListener {
		final ContactFragment f;

		ContactGroupClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning true consumes the click, so ExpandableListView neither expands nor
			// collapses the group.
			return true;
		}
	}

	/** The side bar shows the touched letter and scrolls to its group. */
	static class LetterTouchListener implements SideBar.SideBarListener {
		final ContactFragment f;

		LetterTouchListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onLetterTouch(String letter, int index) {
			// The hint shows even for a letter with no group, until onActionUp hides it. The index
			// argument is not used.
			f.letterHint.setText(letter);
			f.letterHint.setVisibility(View.VISIBLE);
			// A letter with no group gives -1 and leaves the list where it is.
			int group = f.letterTitles.indexOf(letter);
			if (group != -1) {
				f.listView.setSelectedGroup(group);
			}
		}

		@Override
		public void onActionUp() {
			f.letterHint.setVisibility(View.INVISIBLE);
		}
	}

	/** An entry of the list's header opens its screen. */
	static class ScreenClickListener implements View.OnClickListener {
		final ContactFragment f;
		final Class<?> screen;

		ScreenClickListener(ContactFragment f, Class<?> screen) {
			this.f = f;
			this.screen = screen;
		}

		@Override
		public void onClick(View v) {
			// f.context is the host activity, or the parent fragment's activity when nested.
			f.startActivity(new Intent(f.context, screen));
		}
	}

	static class SubscriptionEntryClickListener extends ScreenClickListener {
		SubscriptionEntryClickListener(ContactFragment f) {
			super(f, SubscriptionPlatformActivity.class);
		}
	}

	/**
	 * Opens the same screen as its parent; it backs the subscriptionClick field.
	 */
	static class SubscriptionClickListener extends SubscriptionEntryClickListener {
		SubscriptionClickListener(ContactFragment f) {
			super(f);
		}
	}

	/**
	 * Backs moreClick with the subscription screen.
	 */
	static class MoreClickListener extends SubscriptionEntryClickListener {
		MoreClickListener(ContactFragment f) {
			super(f);
		}
	}

	static class PublicPlatformEntryClickListener extends ScreenClickListener {
		PublicPlatformEntryClickListener(ContactFragment f) {
			super(f, PublicServicePlatformActivity.class);
		}
	}

	static class PublicPlatformClickListener extends PublicPlatformEntryClickListener {
		PublicPlatformClickListener(ContactFragment f) {
			super(f);
		}
	}

	static class GroupEntryClickListener extends ScreenClickListener {
		GroupEntryClickListener(ContactFragment f) {
			super(f, GroupChatActivity.class);
		}
	}

	static class NewFriendClickListener extends ScreenClickListener {
		NewFriendClickListener(ContactFragment f) {
			super(f, NewFriendsActivity.class);
		}
	}

	static class AddFriendClickListener extends ScreenClickListener {
		AddFriendClickListener(ContactFragment f) {
			super(f, AddContactWayActivity.class);
		}
	}

	static class SearchClickListener extends ScreenClickListener {
		SearchClickListener(ContactFragment f) {
			super(f, SearchMainActivity.class);
		}
	}

	/** A phone meeting starts with choosing its participants. */
	static class CreatePhoneMeetingClickListener extends ScreenClickListener {
		CreatePhoneMeetingClickListener(ContactFragment f) {
			super(f, ConferenceChooseActivity.class);
		}
	}

	static class MeetingClickListener extends CreatePhoneMeetingClickListener {
		MeetingClickListener(ContactFragment f) {
			super(f);
		}
	}

	/** A contact of the phone's own address book: the host's picker answers (request 1) with its numbers. */
	static class IntentTeleClickListener implements View.OnClickListener {
		final ContactFragment f;

		IntentTeleClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// Started from the activity, so the picked contact is delivered to the activity's
			// onActivityResult, not to this fragment.
			f.getActivity().startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1);
		}
	}

	static class TeleClickListener extends IntentTeleClickListener {
		TeleClickListener(ContactFragment f) {
			super(f);
		}
	}

	/** The search field of the list's header shows. */
	static class SearchBarClickListener implements View.OnClickListener {
		final ContactFragment f;

		SearchBarClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			f.listView.setSearchBar(true);
		}
	}

	/** A tap on a group header opens every group again. */
	static class GroupHeaderClickListener implements View.OnClickListener {
		final ContactFragment f;

		GroupHeaderClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// Expands all groups; the tapped header's own state is not read.
			f.expandAllGroups();
		}
	}

	static class SendHeaderClickListener extends GroupHeaderClickListener {
		SendHeaderClickListener(ContactFragment f) {
			super(f);
		}
	}

	/**
	 * Choosing in the host's select mode: a tap on a contact's check box (its tag: the User) adds
	 * the contact to the choice, or takes them out again; contacts given as already members stay,
	 * and no more than the host's limit are chosen.
	 */
	static class ItemSelectClickListener implements View.OnClickListener {
		final ContactFragment f;

		ItemSelectClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// Casts the context, so a ContacterFragmentActivity host is required. checkedNames and
			// selectedNames are static there and shared by all of its pages.
			ContacterFragmentActivity host = (ContacterFragmentActivity) f.context;
			String jid = ((User) v.getTag()).getJid();
			// Example: a jid in neither set is added to both sets and to selectedList when
			// canAddMore allows. Tapping it again finds it in checkedNames and removes it from all
			// three. A jid only in selectedNames matches neither branch and stays unchanged.
			if (ContacterFragmentActivity.checkedNames.contains(jid)) {
				ContacterFragmentActivity.checkedNames.remove(jid);
				ContacterFragmentActivity.selectedNames.remove(jid);
				f.selectedList.remove(jid);
			} else if (!ContacterFragmentActivity.selectedNames.contains(jid)) {
				if (!host.canAddMore()) {
					// At the limit, the toast names host.maxCount, and refreshAdapter redraws the
					// rows from the unchanged choice; the host is not told.
					ToastHelper.show(f.getResources().getString(R.string.contact_choose_limit, host.maxCount));
					f.refreshAdapter();
					return;
				}
				ContacterFragmentActivity.checkedNames.add(jid);
				ContacterFragmentActivity.selectedNames.add(jid);
				f.selectedList.add(jid);
			}
			// The host is told after every tap that gets past the limit, even one that changed
			// nothing.
			host.refreshData();
			host.notifySelectionChanged();
		}
	}

	static class SelectClickListener extends ItemSelectClickListener {
		SelectClickListener(ContactFragment f) {
			super(f);
		}
	}

	/** A tap on an avatar chooses the contact in select mode, else shows the contact. */
	static class AvatarClickListener implements View.OnClickListener {
		final ContactFragment f;

		AvatarClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// In select mode an avatar tap acts as a check box tap. Otherwise FriendInfoActivity
			// opens with "type" 1 and the jid as "friendJID".
			if (f.mode == ContactMode.select) {
				f.itemSelectClick.onClick(v);
				return;
			}
			Intent intent = new Intent(f.context, FriendInfoActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("friendJID", ((User) v.getTag()).getJid());
			f.startActivity(intent);
		}
	}

	/** Shows a choice for the contact tapped or pressed (its tag: the User). */
	static class ChoiceListener implements View.OnClickListener, View.OnLongClickListener {
		final ContactFragment f;
		/**
		 * String resources for the dialog's two items.
		 */
		final int first, second;

		ChoiceListener(ContactFragment f, int first, int second) {
			this.f = f;
			this.first = first;
			this.second = second;
		}

		View.OnClickListener firstListener() {
			return f.chatClick;
		}

		View.OnClickListener secondListener() {
			return f.removeClick;
		}

		@Override
		public void onClick(View v) {
			// Stored first, because the listeners reached from the dialog act on currentUser, not
			// on the view.
			f.currentUser = (User) v.getTag();
			CenterProgressDialog choice = new CenterProgressDialog(f.context);
			choice.setTitle(f.currentUser.getName());
			// Item one runs firstListener() and item two secondListener(); subclasses override
			// them to change the next step.
			choice.addItems(f.getString(first), f.getString(second), firstListener(), secondListener());
			f.dialogHelper.showDialog(choice);
		}

		@Override
		public boolean onLongClick(View v) {
			onClick(v);
			// Consumes the long press, so no click follows it.
			return true;
		}
	}

	/** In the plain list a tap on a contact offers to chat with them or to delete them. */
	static class DefaultClickListener extends ChoiceListener {
		DefaultClickListener(ContactFragment f) {
			// "chat" leads to chatClick. "delete" leads to removeClick, then the confirmation
			// dialog and removeContact.
			super(f, R.string.chat, R.string.delete);
		}
	}

	static class ContactItemClickListener extends DefaultClickListener {
		ContactItemClickListener(ContactFragment f) {
			super(f);
		}
	}

	/** A long press on a contact offers to rename or delete them. */
	static class ContactLongClickListener extends ChoiceListener {
		ContactLongClickListener(ContactFragment f) {
			// "rename" leads through renameClick, showRenameDialog and renameConfirmClick to
			// renameContact; "delete" keeps the parent's removeClick.
			super(f, R.string.rename_contact, R.string.delete);
		}

		@Override
		View.OnClickListener firstListener() {
			return f.renameClick;
		}
	}

	static class GroupLongClickListener implements View.OnLongClickListener {
		final ContactFragment f;

		GroupLongClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public boolean onLongClick(View v) {
			// Returns false, so the long press is not consumed.
			return false;
		}
	}

	static class ChatClickListener implements View.OnClickListener {
		final ContactFragment f;

		ChatClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// The choice dialog closes before the chat opens.
			dismissDialog(f);
			f.startChat(f.currentUser.getJid());
		}
	}

	/** Sending in send mode goes at once to the contact tapped. */
	static class SendSelectClickListener implements View.OnClickListener {
		final ContactFragment f;

		SendSelectClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// No dialog here: the chat opens at once, with sendList as the forwarded items.
			f.startChat(((User) v.getTag()).getJid());
		}
	}

	/** Sending a card, an image or another's card: the contact tapped is asked about first. */
	static class SendConfirmListener implements View.OnClickListener {
		final ContactFragment f;

		SendConfirmListener(ContactFragment f) {
			this.f = f;
		}

		View.OnClickListener confirmListener() {
			return f.sendClick;
		}

		@Override
		public void onClick(View v) {
			// Stored so the confirm listener acts on this contact.
			f.currentUser = (User) v.getTag();
			CenterProgressDialog dialog = new CenterProgressDialog(f.context);
			dialog.setCenterMessage(f.currentUser.getName());
			dialog.setCenterBack("notitle");
			// These listeners go confirm first, then cancel; setButtons, used elsewhere, takes
			// cancel first.
			dialog.setButtonListeners(confirmListener(), f.dialogCancelClick);
			f.dialogHelper.showDialog(dialog);
		}
	}

	/**
	 * A card send is confirmed with sendClick, the parent's default.
	 */
	static class VCardClickListener extends SendConfirmListener {
		VCardClickListener(ContactFragment f) {
			super(f);
		}
	}

	static class ImageSendClickListener extends SendConfirmListener {
		ImageSendClickListener(ContactFragment f) {
			super(f);
		}

		@Override
		View.OnClickListener confirmListener() {
			return f.imageClick;
		}
	}

	static class OtherVCardClickListener extends SendConfirmListener {
		OtherVCardClickListener(ContactFragment f) {
			super(f);
		}

		@Override
		View.OnClickListener confirmListener() {
			return f.shareClick;
		}
	}

	/** The send is confirmed: the chat with the contact opens with what is sent. */
	static class SendClickListener extends ChatClickListener {
		/**
		 * Works as ChatClickListener does: it dismisses the dialog, then calls startChat with
		 * currentUser, which carries sendList as "forwardMessage".
		 */
		SendClickListener(ContactFragment f) {
			super(f);
		}
	}

	static class ImageClickListener extends ChatClickListener {
		ImageClickListener(ContactFragment f) {
			super(f);
		}
	}

	/** The card of the contact chosen goes back to the chat that asked for it ("jid", "response"). */
	static class ShareClickListener implements View.OnClickListener {
		final ContactFragment f;

		ShareClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// Ends the picker. The contact's jid and name, with the "response" extra the host was
			// started with, go back as RESULT_OK, and the host finishes.
			dismissDialog(f);
			Activity host = f.getActivity();
			Intent result = new Intent();
			result.putExtra("jid", f.currentUser.getJid());
			result.putExtra("name", f.currentUser.getName());
			// null when the host's intent had no "response" extra.
			result.putExtra("response", host.getIntent().getStringExtra("response"));
			host.setResult(Activity.RESULT_OK, result);
			host.finish();
		}
	}

	/** Asks whether to delete the contact. */
	static class DeleteClickListener implements View.OnClickListener {
		final ContactFragment f;

		DeleteClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// Opens the confirmation dialog, whose confirm button runs ConfirmClickListener.
			showConfirmDialog(f);
		}
	}

	static class RemoveClickListener extends DeleteClickListener {
		RemoveClickListener(ContactFragment f) {
			super(f);
		}
	}

	static class ConfirmClickListener implements View.OnClickListener {
		final ContactFragment f;

		ConfirmClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// The dialog closes before removeContact, which may redraw the list.
			dismissDialog(f);
			f.removeContact(f.currentUser.getJid());
		}
	}

	static class RenameClickListener implements View.OnClickListener {
		final ContactFragment f;

		RenameClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			showRenameDialog(f, f.currentUser);
		}
	}

	static class RenameConfirmClickListener implements View.OnClickListener {
		final ContactFragment f;

		RenameConfirmClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// Passes the text typed into the dialog that showRenameDialog stored.
			f.renameContact(f.currentUser, f.centerDialog.getEditText());
		}
	}

	/** Asks the contact to be a friend again. */
	static class InviteClickListener implements View.OnClickListener {
		final ContactFragment f;

		InviteClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			dismissDialog(f);
			if (f.openfireService != null) {
				ContactBean bean = new ContactBean(ContactAction.add);
				bean.setJid(f.currentUser.getJid());
				try {
					// The request's answer is not read; when the service is not bound, nothing is
					// sent.
					f.openfireService.sendContactRequest(bean);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	static class DialogCancelClickListener implements View.OnClickListener {
		final ContactFragment f;

		DialogCancelClickListener(ContactFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			dismissDialog(f);
		}
	}

	static class CancelClickListener extends DialogCancelClickListener {
		CancelClickListener(ContactFragment f) {
			super(f);
		}
	}
}
