/*
 * Shows the organization contact groups in an expandable list and sends taps on members to chat,
 * profile, selection or removal, depending on the chat mode. onActivityCreated builds a
 * ContactAdapter from a copy of IMContactService.organizationGroups and picks the member-tap
 * listener from the mode. onResume and showing the fragment again rebuild the adapter's groups
 * from that same shared list. The nested static listener classes each hold the fragment and read
 * or write its package fields, such as user, users, message and dialogHelper. Removal takes two
 * steps: the menu listener stores the tapped User in user and asks for confirmation, and the
 * confirm listener passes that user's JID to removeUser.
 */
package com.raltarel.civetphone.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import app.util.ToastUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.a.ChatHelper;
import com.raltarel.civetphone.constant.ChatMode;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.ContactAdapter;
import com.raltarel.civetphone.app.service.IMContactService;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.data.ChatStore;
import com.raltarel.civetphone.dao.ConnectionHelper;
import com.raltarel.civetphone.app.service.ContactCache;
import app.store.ContactDao;
import com.raltarel.civetphone.data.GroupStore;
import app.dialog.DialogHelper;
import com.raltarel.civetphone.util.PinyinHelper;
import com.raltarel.civetphone.model.bean.ConnectionState;
import com.raltarel.civetphone.model.bean.ContactGroup;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.view.widget.ContactListView;
import com.raltarel.civetphone.view.widget.MessageDialog;
import com.raltarel.civetphone.view.widget.ProgressDialog2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.XMPPException;

/**
 * ValidFragment is suppressed because of the constructors that take arguments; Android recreates
 * fragments through the empty one, so mode, message and users given to the others are not restored
 * then.
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class GroupContacterFragment extends BaseFragment {

	private ContactListView contactListView = null;
	ContactAdapter contactAdapter = null;
	Context context;
	public ChatMode mode;
	// Text handed to ChatActivity by openChat; GroupChooseListener and its subclass refuse to open
	// a chat while it is null.
	String message;
	// The last member tapped by the default, choose or menu listeners; GroupConfirmListener
	// removes this member, so the menu listener must set it first.
	User user;

	protected AppContext appContext;
	public ChatHelper chatHelper;
	public ProgressDialog2 progressDialog;
	public MessageDialog messageDialog;

	private View contentView;

	DialogHelper dialogHelper;

	String targetName;

	private TextView centerText;

	public GroupContacterFragment() {
	}

	// Raw list given to the adapter; GroupVCardListener toggles member JIDs in this same object,
	// so the adapter sees each change without being rebuilt.
	private ArrayList users;

	// Static reference returned by getInstance; it is null before any fragment reaches
	// onActivityCreated and after that fragment's onDestroy.
	private static GroupContacterFragment instance;

	public GroupContacterFragment(ChatMode mode) {
		this.mode = mode;
	}

	public GroupContacterFragment(ChatMode mode, String message) {
		this.mode = mode;
		this.message = message;
	}

	// The list passed here becomes the adapter's list in onActivityCreated instead of a new empty
	// one.
	public GroupContacterFragment(ChatMode mode, ArrayList u) {
		this.mode = mode;
		this.users = u;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_group, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.contentView = this.getView();
		context = getActivity();
		this.contactCache = new ContactCache(this.context);

		appContext = (AppContext) getActivity().getApplication();
		appContext.setActivity(getActivity());
		// The last fragment to reach this point; onDestroy clears it if it is still this fragment.
		instance = GroupContacterFragment.this;

		// Intent extras take priority over any constructor mode. Without a "mode" extra, the mode
		// is normal.
		Bundle extras = getActivity().getIntent().getExtras();

		if (extras != null && extras.get("mode") != null)
			mode = (ChatMode) extras.get("mode");
		else
			mode = ChatMode.normal;

		contactListView = (ContactListView) contentView
				.findViewById(R.id.main_expand_list);
		// Passing null removes the list's default expand indicator.
		contactListView.setGroupIndicator(null);

		dialogHelper = new DialogHelper(context);
		contactListView.setEditTextClick(new EditTextClickListener(this));

		// The shared group list is copied into a new list, so the adapter does not hold
		// IMContactService's list itself; a null source gives an empty adapter.
		List<ContactGroup> groupList = new ArrayList<ContactGroup>();
		if (IMContactService.organizationGroups != null) {
			for (ContactGroup group : (List<ContactGroup>) IMContactService.organizationGroups) {
				groupList.add(group);
			}
		}
		// When no list came from the constructor, an empty one is created here, which keeps users
		// non-null for GroupVCardListener after this point.
		if (users == null) {
			users = new ArrayList();
			contactAdapter = new ContactAdapter(context, groupList,
					users, "second", mode, editListener,
					vCardListener, groupViewListener);
		} else {
			contactAdapter = new ContactAdapter(context, groupList, users,
					"second", mode, editListener, vCardListener,
					groupViewListener);
		}
		contactAdapter.setOnGroupClickListener(groupListener);
		contactListView.setAdapter(contactAdapter);
		contactListView.refresh();
		// Only the child listener differs by mode: send uses chooseListener, which needs a
		// message; sendVCard uses childOpenListener, which opens a chat like the default;
		// sendImage uses imageListener, which also needs a message. In select mode this code sets
		// no child listener.
		switch (mode) {
		case select:
			contactListView.refresh();
			break;
		case send:
			// 直接 chooseListener事件
			contactListView.refresh();
			contactAdapter.setChildListener(chooseListener);
			break;
		case sendvCard:
			contactListView.refresh();
			contactAdapter.setChildListener(childOpenListener);
			break;
		case sendImage:
			contactListView.refresh();
			contactAdapter.setChildListener(imageListener);
			break;
		// Reached by normal and by any mode not listed above.
		default:
			contactAdapter.setChildListener(defaultListener);
			break;
		}

		// Groups are expanded after the adapter is attached; expandGroup on an index only works
		// once the adapter reports that group.
		expandGroups();
		centerText = (TextView) contentView.findViewById(R.id.centertvshow);
		// The centered text view is hidden from the start.
		centerText.setVisibility(View.INVISIBLE);

	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		// The groups are rebuilt on each resume, so changes made to
		// IMContactService.organizationGroups while the fragment was paused appear.
		refreshContacts();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Only a change to visible reloads the groups; hiding does nothing.
		if (!hidden) {
			refreshContacts();
		}
		super.onHiddenChanged(hidden);
	}

	// Expands group indexes 0 to getGroupCount() - 1; with no groups the loop does not run.
	final void expandGroups() {
		for (int i = 0; i < contactAdapter.getGroupCount(); i++) {
			contactListView.expandGroup(i);
		}
	}

	// Synchronized so two callers cannot rebuild the adapter's groups at once; when
	// organizationGroups is null, the adapter keeps its current groups.
	private synchronized void refreshContacts() {
		if (IMContactService.organizationGroups != null) {

			List<ContactGroup> groupList = new ArrayList<ContactGroup>();
			for (ContactGroup group : (List<ContactGroup>) IMContactService.organizationGroups) {
				groupList.add(group);
			}
			contactAdapter.updateGroups(groupList);
			contactAdapter.notifyDataSetChanged();

			expandGroups();
		}

	}

	// Removes a contact locally. With a nonzero connection status, it marks the change and drops
	// the member from IMContactService.privateGroups; otherwise it records the state's reason
	// under the username. Both paths then delete the chat and the group-store entry.
	protected final void removeUser(String username) throws XMPPException {
		final ConnectionState connectionState = ConnectionHelper
				.getConnectionState(context);
		// The user lookup and pinyin below run only on this branch; getUser must return a user
		// with a name here, or the method throws before the stores are updated.
		if (connectionState.status != 0) {
			ContactDao.getInstance(context).setFlag("has_changed", username);

			// 已连接时从本地私有分组中移除该联系人
			User user1 = ContactDao.getInstance(context).getUser(username);

			// The name's pinyin must be non-empty; the private group named by its first letter is
			// used, e.g. a pinyin of "zhang" selects group "Z". With no such group, g stays -1 and
			// the groups are left as they are.
			String name = user1.getName();
			String fitstKey = PinyinHelper.toPinyin(name).substring(0, 1)
					.toUpperCase(Locale.ENGLISH);
			ArrayList<String> vList = new ArrayList<String>();
			for (int i = 0; i < IMContactService.privateGroups.size(); i++) {
				vList.add(((ContactGroup) IMContactService.privateGroups.get(i))
						.getName());
			}
			// Each matching group name overwrites g, so the last match wins: with groups A, Z, z
			// and key "Z", g becomes 2.
			Integer g = -1;
			for (int i = 0; i < IMContactService.privateGroups.size(); i++) {
				if (vList.get(i).equalsIgnoreCase(fitstKey)) {
					g = i;
				}
			}
			// A group holding exactly one member is removed whole, without checking that member's
			// JID.
			if (g.intValue() >= 0 && ((ContactGroup) IMContactService.privateGroups.get(g
					.intValue())).getUsers().size() == 1) {
				IMContactService.privateGroups.remove(g.intValue());

			} else if (g.intValue() >= 0) {
				// Entries whose JID matches, ignoring case, are taken out of the group's own user
				// list, and a new ContactGroup with the same name replaces the entry at g.
				ContactGroup group = (ContactGroup) IMContactService.privateGroups
						.get(g.intValue());
				List<User> list = group.getUsers();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getJid().equalsIgnoreCase(user1.getJid())) {
						list.remove(i);
					}
				}
				ContactGroup group1 = new ContactGroup(group.getName(), list);
				IMContactService.privateGroups.set(g.intValue(),
						group1);

			}
			// Resorting keeps privateGroups in the order ContactGroup's compareTo defines after a
			// removal or replacement.
			Collections.sort(IMContactService.privateGroups);
			// refreshContacts reloads the adapter from organizationGroups, not from the
			// privateGroups edited above.
			refreshContacts();
		} else {
			ContactDao.getInstance(context).setFlag(username,
					connectionState.reason);
		}

		// These two deletions run whatever the connection status was.
		ChatStore.getInstance(context).deleteChat(username);
		GroupStore.getInstance(context).removeUser(username);

	}

	private ContactCache contactCache;
	private ExpandableListView.OnChildClickListener childClickListener = new GroupChildClickListener(this);

	protected final void openChat(String username) {
		// Any ChatActivity the class reports as current is finished before the new one starts.
		if (ChatActivity.getInstance() != null)
			ChatActivity.getInstance().finish();
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("to", username);
		intent.putExtra("mode", mode);
		// message may be null here; GroupDefaultListener and its non-choosing subclasses open
		// chats without checking it.
		intent.putExtra("message", message);
		startActivity(intent);
	}

	/**
	 * 群组点击事件
	 */
	View.OnClickListener groupListener = new GroupClickListener(this);

	private View.OnClickListener groupViewListener = new GroupViewListener(this);

	public void onDestroy() {
		// References are cleared so listeners that outlive the view find null; refresh guards
		// against the null adapter, but methods that use context do not.
		contactCache = null;
		contactAdapter = null;
		context = null;
		// Cleared only if no newer fragment has since replaced the static reference.
		if (instance == this) {
			instance = null;
		}
		System.gc();
		super.onDestroy();
	}

	// Redraws the current data without reloading groups; it does nothing once onDestroy has
	// cleared the adapter.
	public final void refresh() {
		if (contactAdapter != null) {
			contactAdapter.notifyDataSetChanged();
		}
	}

	View.OnClickListener editListener = new GroupEditListener(this);

	View.OnClickListener vCardListener = new GroupVCardListener(this);

	View.OnClickListener viewListener = new GroupDetailListener(this);

	View.OnClickListener defaultListener = new GroupDefaultListener(this);

	View.OnClickListener headerListener = new GroupHeaderListener(this);

	View.OnClickListener shareListener = new GroupShareListener(this);

	View.OnClickListener backListener = new GroupBackListener(this);

	private View.OnClickListener imageListener = new GroupImageListener(this);

	private View.OnClickListener childOpenListener = new GroupChildOpenListener(this);

	private View.OnClickListener chooseListener = new GroupChooseListener(this);

	// Bound to the main looper, so handleMessage runs on the UI thread; every message, whatever
	// its what, only triggers refresh.
	Handler handler = new GroupContacterHandler(this);

	View.OnClickListener avatarListener = new GroupAvatarListener(this);

	View.OnClickListener itemListener = new GroupItemListener(this);

	View.OnClickListener moreListener = new GroupMoreListener(this);

	private ExpandableListView.OnChildClickListener childSelectListener = new GroupChildSelectListener(this);

	private ExpandableListView.OnChildClickListener childSendListener = new GroupChildSendListener(this);

	private ExpandableListView.OnChildClickListener childImageListener = new GroupChildImageListener(this);

	View.OnClickListener confirmListener = new GroupConfirmListener(this);

	View.OnClickListener cancelListener = new GroupCancelListener(this);

	private View.OnClickListener popupListener = new GroupPopupListener(this);

	View.OnClickListener menuListener = new GroupMenuListener(this);

	// 显示居中的进度对话框
	static void showProgressDialog(GroupContacterFragment fragment,
			String message) {
		// Needs the fragment's context and dialogHelper, so it only works between
		// onActivityCreated and onDestroy.
		ProgressDialog2 dialog = new ProgressDialog2(fragment.context);
		dialog.setCenterProgressDialog(message);
		fragment.dialogHelper.showDialog(dialog);
	}

	// 关闭进度对话框
	static void dismissProgressDialog(GroupContacterFragment fragment) {
		// Closes whichever dialog dialogHelper is showing, which is how both confirm and cancel
		// close the removal prompt.
		fragment.dialogHelper.dismissDialog();
	}

	// Can return a fragment whose view is gone if a newer one has not yet replaced it.
	public static GroupContacterFragment getInstance() {
		return instance;
	}

	/** The search field of the list's header filters the members by name. */
	static class EditTextClickListener implements TextWatcher {
		final GroupContacterFragment f;

		EditTextClickListener(GroupContacterFragment f) {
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
			// Each edit sets the whole current text as the filter; clearing the field passes "".
			// Groups are expanded again after every change.
			if (f.contactAdapter != null) {
				f.contactAdapter.setFilter(s.toString());
				f.expandGroups();
			}
		}
	}

	static class GroupContacterHandler extends Handler {
		final GroupContacterFragment f;

		GroupContacterHandler(GroupContacterFragment f) {
			super(Looper.getMainLooper());
			this.f = f;
		}

		@Override
		public void handleMessage(Message msg) {
			// Any message redraws the list; no message data is read.
			f.refresh();
		}
	}

	/** A tap on a group header opens every group again. */
	static class GroupClickListener implements View.OnClickListener {
		final GroupContacterFragment f;

		GroupClickListener(GroupContacterFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// The clicked view is ignored; every group is expanded, not only the tapped one.
			f.expandGroups();
		}
	}

	static class GroupViewListener extends GroupClickListener {
		GroupViewListener(GroupContacterFragment f) {
			super(f);
		}
	}

	static class GroupHeaderListener extends GroupClickListener {
		GroupHeaderListener(GroupContacterFragment f) {
			super(f);
		}
	}

	static class GroupMoreListener extends GroupClickListener {
		GroupMoreListener(GroupContacterFragment f) {
			super(f);
		}
	}

	/** A tap on a member (its tag: the User) opens the chat with them, with what is sent. */
	static class GroupDefaultListener implements View.OnClickListener {
		final GroupContacterFragment f;

		GroupDefaultListener(GroupContacterFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// The view's tag must be a User, or the cast throws; the user is kept in f.user before
			// the chat opens.
			f.user = (User) v.getTag();
			f.openChat(f.user.getJid());
		}
	}

	static class GroupItemListener extends GroupDefaultListener {
		GroupItemListener(GroupContacterFragment f) {
			super(f);
		}
	}

	static class GroupChildOpenListener extends GroupDefaultListener {
		GroupChildOpenListener(GroupContacterFragment f) {
			super(f);
		}
	}

	static class GroupShareListener extends GroupDefaultListener {
		GroupShareListener(GroupContacterFragment f) {
			super(f);
		}
	}

	/** Sending a message: none given, none sent. */
	static class GroupChooseListener extends GroupDefaultListener {
		GroupChooseListener(GroupContacterFragment f) {
			super(f);
		}

		@Override
		public void onClick(View v) {
			// With a message, the tap falls through to the default listener and opens the chat;
			// without one, only a toast appears.
			if (f.message == null) {
				ToastUtil.show(f.getString(R.string.string_selectcontact));
				return;
			}
			super.onClick(v);
		}
	}

	static class GroupImageListener extends GroupChooseListener {
		GroupImageListener(GroupContacterFragment f) {
			super(f);
		}
	}

	/** The member's list row in the expandable list opens the chat as a tap on it does. */
	static class GroupChildClickListener implements ExpandableListView.OnChildClickListener {
		final GroupContacterFragment f;

		GroupChildClickListener(GroupContacterFragment f) {
			this.f = f;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// The row view is handed to defaultListener, so the row's tag must be a User;
			// returning true marks the click as handled.
			f.defaultListener.onClick(v);
			return true;
		}
	}

	static class GroupChildSelectListener extends GroupChildClickListener {
		GroupChildSelectListener(GroupContacterFragment f) {
			super(f);
		}
	}

	static class GroupChildSendListener extends GroupChildClickListener {
		GroupChildSendListener(GroupContacterFragment f) {
			super(f);
		}
	}

	static class GroupChildImageListener extends GroupChildClickListener {
		GroupChildImageListener(GroupContacterFragment f) {
			super(f);
		}
	}

	/** A tap on a member's avatar shows the member. */
	static class GroupEditListener implements View.OnClickListener {
		final GroupContacterFragment f;

		GroupEditListener(GroupContacterFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(f.context, FriendInfoActivity.class);
			// The profile screen receives type 1 and the member's JID taken from the view's tag.
			intent.putExtra("type", 1);
			intent.putExtra("friendJID", ((User) v.getTag()).getJid());
			f.startActivity(intent);
		}
	}

	static class GroupDetailListener extends GroupEditListener {
		GroupDetailListener(GroupContacterFragment f) {
			super(f);
		}
	}

	static class GroupAvatarListener extends GroupEditListener {
		GroupAvatarListener(GroupContacterFragment f) {
			super(f);
		}
	}

	/** A member's check box in select mode: the member joins the choice, or leaves it. */
	static class GroupVCardListener implements View.OnClickListener {
		final GroupContacterFragment f;

		GroupVCardListener(GroupContacterFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// Only null before onActivityCreated has run; afterwards the adapter shares the list
			// created there.
			if (f.users == null) {
				f.users = new ArrayList();
			}
			User member = (User) v.getTag();
			// List.remove returns false when the JID was absent, so the same tap adds it; tapping
			// a member twice adds, then removes the JID.
			if (!f.users.remove(member.getJid())) {
				f.users.add(member.getJid());
			}
			f.refresh();
		}
	}

	/** Asks whether to remove the member tapped from the contacts. */
	static class GroupMenuListener implements View.OnClickListener {
		final GroupContacterFragment f;

		GroupMenuListener(GroupContacterFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// The member is stored before the dialog opens, so GroupConfirmListener later removes
			// this member and not a different one.
			f.user = (User) v.getTag();
			ProgressDialog2 dialog = new ProgressDialog2(f.context);
			dialog.setCenterMessage(f.getResources().getString(R.string.delete_user_confim));
			dialog.setCenterBack("notitle");
			dialog.setButtons(f.getString(R.string.cancel), f.getString(R.string.confirm), f.cancelListener, f.confirmListener);
			f.dialogHelper.showDialog(dialog, true);
		}
	}

	static class GroupPopupListener extends GroupMenuListener {
		GroupPopupListener(GroupContacterFragment f) {
			super(f);
		}
	}

	static class GroupConfirmListener implements View.OnClickListener {
		final GroupContacterFragment f;

		GroupConfirmListener(GroupContacterFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// The prompt is closed before removal starts, so it is gone even if removeUser throws.
			dismissProgressDialog(f);
			try {
				f.removeUser(f.user.getJid());
			} catch (XMPPException e) {
				// Only XMPPException is caught; its text is shown as a toast and the stores are
				// left as far as removeUser got.
				ToastUtil.show(e.toString());
			}
		}
	}

	static class GroupCancelListener implements View.OnClickListener {
		final GroupContacterFragment f;

		GroupCancelListener(GroupContacterFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			dismissProgressDialog(f);
		}
	}

	/** Back leaves the screen. */
	static class GroupBackListener implements View.OnClickListener {
		final GroupContacterFragment f;

		GroupBackListener(GroupContacterFragment f) {
			this.f = f;
		}

		@Override
		public void onClick(View v) {
			// Finishes the host activity, not just this fragment.
			f.getActivity().finish();
		}
	}
}
