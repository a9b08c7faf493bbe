/*
 * Shows the contacts the local store reports as not pulled back as a blacklist, grouped by the
 * uppercase first character of each display name in an expandable list with a search box and a
 * letter side bar. loadBlacklist runs in init and on every resume and feeds spitPrivateUser, which
 * rebuilds privateGroups and the groupNames index the side bar uses. A long press stores
 * selectedUser and opens a menu. Deleting goes through a confirm dialog and the bound OpenService
 * connection, while removing from the blacklist calls PermissionApi. Both run on worker threads
 * and report back through handlers that update the list with removeUserFromGroup.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.ContactBean;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.civetphone.view.widget.SearchEditText;
import com.raltarel.view.widget.SideBar;
import app.util.ToastUtil;

import app.ui.view.AlertDialogView;

import app.dialog.DialogHelper;

import app.store.ContacterManager;
import app.store.SubscribeManager2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import api.bridge.PermissionApi;

import app.model2.ClickableItem;
import app.model2.UserGroup;

import app.api.DefaultResultListener;

import contact.adapter.ContactExpandableAdapter;

import trace.ClickTracer;

import app.util.GroupNameUtil;
import util.StringUtil;
import app.util.SystemUtil;

/**
 * 黑名单列表
 */
public class ContactsBlackActivity extends BaseActivity {
    /**
     * Performs the server-side blacklist removal in removeListener; the worker thread skips the
     * call when it is null, which ends as a failure.
     */
    public PermissionApi blacklistManager;

    /**
     * Latest result of loadBlacklist; may be null when the store returns no list.
     */
    public List<User> users;

    public ContactExpandableAdapter adapter;
    public ExpandableListView groupList = null;
    /**
     * Letter groups handed to the adapter in init and again through setData; spitPrivateUser
     * clears and refills this same list instead of replacing it.
     */
    public List<UserGroup> privateGroups = new ArrayList<UserGroup>();
    /**
     * Group names in the order of privateGroups, so an index here is a group position in the list.
     */
    public List<String> groupNames = new ArrayList<String>();
    public TextView centerTextView;                             //  按下的字母
    public SideBar sideBar;
    /**
     * 27 side bar entries: '#' followed by A to Z.
     */
    public String[] sideLetters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z"};
    public SearchEditText searchEditText;

    /**
     * Shared helper for the operation menu, the confirm box and the wait dialog; showDeleteConfirm
     * replaces it, so dismiss acts on the most recently created helper.
     */
    public DialogHelper progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_black);
        //设置标题
        initTopBar(getResources().getString(R.string.secret_contact_black));
        blacklistManager = new PermissionApi(this);
        //初始化控件
        init();
        // Until onServiceConnected sets mConnection, deleteContact reports failure.
        bindOpenService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate.
        unbindOpenService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; on first start this follows the load already done in init.
        loadBlacklist();
    }

    public final void init() {
        progressDialog = new DialogHelper(this);//alertDialog对象
        getAppContext().addActivity(this);
        groupList = (ExpandableListView) findViewById(R.id.black_expand_list);
        groupList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so a tap on an expanded group does not
                // collapse it, while a tap on a collapsed group gets the default expansion.
                return parent.isGroupExpanded(groupPosition);
            }
        });
        groupList.setGroupIndicator(null);
        //搜索框
        searchEditText = (SearchEditText) findViewById(R.id.etdata);
        searchEditText.setVisibility(View.VISIBLE);

        // Runs before the adapter exists, so spitPrivateUser only fills privateGroups and skips
        // notifyDataSetChanged; the adapter then receives the filled list.
        loadBlacklist();
        adapter = new ContactExpandableAdapter(ContactsBlackActivity.this, this, privateGroups);

        adapter.setListener(itemListener);
        groupList.setAdapter(adapter);
        // Counts groups through the adapter, so it has to come after setAdapter.
        expandAllGroups();


        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_searchbar_search)).getBitmap();
        // Scales the search icon to a 14dp square before placing it on the left of the search box.
        Bitmap temp = Bitmap.createScaledBitmap(bitmap, DensityUtil.dpToPx(getResources(), 14), DensityUtil.dpToPx(getResources(), 14), true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), temp);
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering is left to the adapter and runs on every text change, including when
                // the text is cleared.
                adapter.filter(s.toString());
                //搜索完了之后还是需要展开的
                expandAllGroups();
            }
        });

        centerTextView = (TextView) findViewById(R.id.bl_centertvshow);
        centerTextView.setVisibility(View.INVISIBLE);

        sideBar = (SideBar) findViewById(R.id.bl_side_bar);
        sideBar.setOnLetterTouchListener(new SideBar.SideBarListener() {
            @SuppressLint("NewApi")
            @Override
            public void onLetterTouch(String letter, int touchY) {
                centerTextView.setVisibility(View.VISIBLE);
                centerTextView.setBackgroundResource(R.drawable.selected_background);
                centerTextView.setText(letter);

                // The side bar gets a background only while touched; onActionUp makes it
                // transparent again.
                sideBar.setBackground(getResources().getDrawable(R.drawable.sidebar));
                // "☆" always jumps to the first group. Other letters are looked up in the
                // groupNames field, which is filled from privateGroups in spitPrivateUser and
                // removeUserFromGroup. A letter with no group (-1) leaves the list where it is.
                if ("☆".equals(letter)) {
                    groupList.setSelectedGroup(0);
                } else {
                    // Group names are first characters uppercased with Locale.ENGLISH, so they
                    // match the A to Z side letters; '#' matches only a group whose names begin
                    // with '#'.
                    int id = groupNames.indexOf(letter);
                    if (id != -1)
                        groupList.setSelectedGroup(id);
                }
            }

            @Override
            public void onActionUp() {
                sideBar.setBackgroundColor(getResources().getColor(R.color.transparent));
                centerTextView.setVisibility(View.GONE);
            }
        });
        sideBar.setShowString(sideLetters);
    }

    /**
     * A tap opens FriendInfoActivity with the contact's JID; a long press records the user for the
     * menu actions.
     */
    public ContactExpandableAdapter.ItemListener itemListener = new ContactExpandableAdapter.ItemListener() {
        @Override
        public void onUserClick(User user) {
            Intent intent = new Intent();
            intent.setClass(ContactsBlackActivity.this,
                    FriendInfoActivity.class);
            intent.putExtra("friendJID", user.getJid());
            startActivity(intent);
        }

        @Override
        public void onUserLongClick(User user) {
            // selectedUser links the menu, the confirm dialog, both worker threads and both
            // handlers; each of them reads it later.
            selectedUser = user;
            //操作弹出菜单
            showOperationMenu();
        }
    };

    /**
     * Set on long press and read by the delete and remove steps that follow; it is not cleared
     * afterwards.
     */
    public User selectedUser;

    /**
     * Confirm button: closes the confirm box, then starts deleteContact for the stored user.
     */
    public android.content.DialogInterface.OnClickListener deleteConfirmListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            //删除之后在更新ui
            progressDialog.dismiss();
            deleteContact(selectedUser.getJid());
        }

    };

    public android.content.DialogInterface.OnClickListener cancelListener = new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            progressDialog.dismiss();
        }
    };

    /**
     * Menu item for deleting: closes the menu first and asks for confirmation before anything is
     * deleted.
     */
    public View.OnClickListener delteUserListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                progressDialog.dismiss();
                showDeleteConfirm(selectedUser);
            } finally {
                ClickTracer.exit();
            }
        }
    };

    /**
     * Menu item for removing the user from the blacklist.
     */
    public View.OnClickListener removeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                progressDialog.dismiss();
                showProgressDialog(getResources().getString(R.string.wait_for_moment));
                // Without a network the wait dialog shown just above is closed again with a toast,
                // and no thread is started.
                if (SystemUtil.isNetworkConnected(context)) {
                    // The pullback flag and the on-screen removal are applied only after
                    // deleteBlackAccount returns true.
                    // The blacklist call runs off the main thread. Results go back through
                    // removeHandler so the dialog and toast are touched on the UI thread.
                    new Thread(new Runnable() {
                        public void run() {

                            // The blacklist API takes the logged-in account plus the user part of
                            // the selected JID.
                            String username = StringUtil.getUserPart(selectedUser.getJid());
                            boolean ret = false;
                            if (blacklistManager != null) {
                                ret = blacklistManager.deleteBlackAccount(new DefaultResultListener(), getLoginConfig().getAccount(), username);
                            }
                            if (ret) {
                                // Sets pullback to 1 for this JID in the local store;
                                // loadBlacklist lists only contacts the store reports as not
                                // pulled back.
                                ContacterManager.getInstance(context).setPullback(selectedUser.getJid(), 1);
                                removeHandler.sendEmptyMessage(1);
                                //用户在好友列表则更新ui
                                if (ContacterManager.getInstance(context).isBothPrivateContact(selectedUser.getJid())) {
                                    sendRosterUpdateBroadcast(selectedUser);
                                }
                            } else {
                                removeHandler.sendEmptyMessage(0);
                            }
                        };
                    }).start();
                } else {
                    dismissProgressDialog();
                    ToastUtil.show(ContactsBlackActivity.this.getResources().getString(R.string.check_connection));
                }
            } finally {
                ClickTracer.exit();
            }
        }
    };


    /**
     * Created while the activity is constructed on the main thread, so messages sent by the worker
     * thread are handled there; what 1 means removed on the server, any other value means failure.
     */
    public Handler removeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog is closed on both outcomes, and each shows a toast.
            if (msg.what == 1) {
                dismissProgressDialog();
                //从黑名单组中移除
                removeUserFromGroup(selectedUser);
                ToastUtil.show(getResources().getString(R.string.remove_success));
            } else {
                dismissProgressDialog();
                ToastUtil.show(getResources().getString(R.string.connection_failed));
            }
        }
    };

    /**
     * Result of deleteContact: 1 removes the user from the list, 0 shows a failure toast, and the
     * wait dialog is closed for any value.
     */
    public Handler deleteHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            if (msg.what == 1) {
                removeUserFromGroup(selectedUser);
                ToastUtil.show(getResources().getString(R.string.delete_seccess));
            } else if (msg.what == 0) {
                ToastUtil.show(getResources().getString(R.string.connection_failed));
            }
        }
    };

    /**
     * 连接openfire成功之后,调用删除联系人的方法
     **/
    public IMConnection mConnection = null;
    /**
     * Becomes true once any bindService call succeeds; the |= keeps a later failed attempt from
     * clearing it.
     */
    private boolean serviceBound;
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, deleteContact finds no connection and reports failure until the
            // service connects again.
            mConnection = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the IMConnection proxy that deleteContact calls.
            mConnection = IMConnection.Stub.asInterface(service);


        }
    };


    /**
     * 绑定openfire服务
     */
    public void bindOpenService() {
        // Skips binding while a connection already exists.
        if (mConnection == null) {
            Intent intent = new Intent(this, OpenService.class);
            serviceBound |= bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);// 绑定服务
        }
    }

    /**
     * 解绑服务 在onDestroy() 里面调用
     */
    public void unbindOpenService() {
        // Unbinds whenever a bind was made, connected or not.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }


    public final void showProgressDialog(String message) {
        AlertDialogView ad = new AlertDialogView(context);
        ad.setCenterProgressDialog(message);
        // The wait message is shown through the shared progressDialog helper, so
        // dismissProgressDialog closes it.
        progressDialog.showProgressDialogWithKey("", message, null, false);
    }

    public final void dismissProgressDialog() {
        progressDialog.dismiss();
    }


    /**
     * Groups users by the uppercase first character of their display name (formatted name, or the
     * JID's user part when that is blank); users inside a group follow the case-insensitive order
     * of their formatted names. For example, display names starting with b, A and a give groups A
     * and B, the two A users ordered by formatted name.
     */
    public void spitPrivateUser(List<User> userList) {
        if (privateGroups != null) {
            privateGroups.clear();
        }
        //对list进行安姓名排序
        //用TreeSet对取出来的首字母或者姓进行排序
        int size = userList.size();
        User usersCopy[] = new User[size];
        TreeSet<String> ts = new TreeSet<String>();
        TreeSet<String> groupName = new TreeSet<String>();
        for (int i = 0; i < userList.size(); i++) {
            usersCopy[i] = userList.get(i);
            String name = StringUtil.isBlank(GroupNameUtil.formatName(userList.get(i).getName())) ? StringUtil.getUserPart(userList.get(i).getJid()) : GroupNameUtil.formatName(userList.get(i).getName());
            // Uppercasing with Locale.ENGLISH puts 'a' and 'A' into one group and avoids
            // locale-specific case rules.
            ts.add(name.substring(0, 1).toUpperCase(Locale.ENGLISH));
            // A set of formatted names, so users sharing a name are collected together by the loop
            // below rather than once per duplicate.
            groupName.add(GroupNameUtil.formatName(userList.get(i).getName()));
        }
        String[] contacts2 = new String[ts.size()];
        int i = 0;
        for (String str : ts) {
            contacts2[i++] = str;
        }
        String[] groupNames = new String[groupName.size()];
        int j = 0;
        for (String str : groupName) {
            groupNames[j++] = str;
        }


        // The TreeSets sort uppercase before lowercase; this case-insensitive sort puts, for
        // example, alice before Bob.
        Arrays.sort(contacts2, String.CASE_INSENSITIVE_ORDER);
        Arrays.sort(groupNames, String.CASE_INSENSITIVE_ORDER);

        List<User> userlist = new ArrayList<>();

        // Orders users by formatted name; each name appears once in groupNames, so a user matching
        // it is added once.
        for (int m = 0; m < groupNames.length; m++) {
            for (int o = 0; o < size; o++) {
                if (GroupNameUtil.formatName(usersCopy[o].getName()).equals(groupNames[m])) {
                    userlist.add(usersCopy[o]);
                }
            }
        }

        if (privateGroups != null) {
            privateGroups.clear();
        }

        List<User> list = null;
        // One group per first character, filled by scanning the ordered users with a
        // case-insensitive match on the first character.
        for (int n = 0; n < contacts2.length; n++) {
            list = new ArrayList<User>();
            for (int k = 0; k < userlist.size(); k++) {
                String name1 = StringUtil.isBlank(GroupNameUtil.formatName(userlist.get(k).getName())) ? StringUtil.getUserPart(userlist.get(k).getJid()) : GroupNameUtil.formatName(userlist.get(k).getName());

                if (name1.substring(0, 1).equalsIgnoreCase(contacts2[n])) {
                    list.add(userlist.get(k));
                }
            }
            UserGroup group = new UserGroup(contacts2[n], list);//定义组名和每个组名下的数目
            privateGroups.add(group);
        }
        // The field, not the local array of the same name: keeps the side bar index aligned with
        // privateGroups.
        this.groupNames.clear();
        for (UserGroup g : privateGroups) {
            this.groupNames.add(g.getName());
        }
        // adapter is still null during the first call from init.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public final void expandAllGroups() {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            groupList.expandGroup(i);
        }
    }

    public final void loadBlacklist() {
        // Contacts the local store reports as not pulled back form the blacklist.
        this.users = ContacterManager.getInstance(context).getNotPullbackContacts();

        // Null clears the groups and shows a no-blacklist toast; an empty non-null list goes
        // through spitPrivateUser and yields no groups without a toast.
        if (users == null) {
            if (privateGroups != null && privateGroups.size() > 0) {
                privateGroups.removeAll(privateGroups);
            }
            //通知adapter数据改变了
            if (adapter != null) adapter.notifyDataSetChanged();
            //没有数据则提示用户
            ToastUtil.show(getResources().getString(R.string.no_blacklist));
        } else {
            spitPrivateUser(users);
        }
    }

    //通讯录中移除联系人(这里的移除只针对单个item中的联系人)
    public final void removeUserFromGroup(User user) {
        //更新UI
        String name = StringUtil.isBlank(GroupNameUtil.formatName(user.getName())) ? StringUtil.getUserPart(user.getJid()) : GroupNameUtil.formatName(user.getName());
        // Same key as spitPrivateUser, so the user is looked up in the group it was placed in.
        String sortString = name.substring(0, 1).toUpperCase(Locale.ENGLISH);
        // Rebuilt from the current groups so indexes here match positions in privateGroups.
        groupNames.clear();

        for (int i = 0; i < privateGroups.size(); i++) {
            groupNames.add(privateGroups.get(i).getName());
        }
        int id = -1;
        // Keeps the last matching position; the user's letter group is expected to be present.
        for (int i = 0; i < privateGroups.size(); i++) {
            if (groupNames.get(i).equalsIgnoreCase(sortString)) {
                id = i;
            }
        }

        // A group holding only this user is dropped entirely, so no empty letter header remains.
        if (privateGroups.get(Integer.valueOf(id)).getUsers().size() == 1) {
            privateGroups.remove(id);
        } else {
            UserGroup group = privateGroups.get(Integer.valueOf(id));
            List<User> list = group.getUsers();
            // Removes entries whose JID matches ignoring case.
            for (int i = 0; i < list.size(); i++) {

                if (list.get(i).getJid().equalsIgnoreCase(user.getJid())) {
                    list.remove(i);
                }
            }
            // The trimmed list is stored under the same group name in a new UserGroup at the same
            // position.
            UserGroup group2 = new UserGroup(group.getName(), list);

            privateGroups.set(id, group2);

        }
        adapter.setData(privateGroups);
        // Sorts with UserGroup's own ordering after the adapter has been given the list.
        Collections.sort(privateGroups);
        adapter.notifyDataSetChanged();

        // Resets the side bar letters after the groups change.
        sideBar.setShowString(sideLetters);

    }


    /**
     * 单个用户进行删除时，通知openfire
     *
     * @param jid jid
     */

    public void deleteContact(final String jid) {

        // The wait dialog stays up until deleteHandler dismisses it.
        showProgressDialog(context.getResources().getString(R.string.wait_for_moment));

        new Thread(new Runnable() {
            // Stays false when there is no service connection or the remote call throws; both end
            // in message 0.
            public boolean success = false;

            @Override
            public void run() {
                if (mConnection != null) {
                    ContactBean contact = new ContactBean(ContactBean.ContactAction.delete);
                    contact.setUserJid(jid);
                    try {
                        this.success = mConnection.execute(contact);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                if (this.success) {
                    // The local contact record is deleted only after the service call succeeded.
                    ContacterManager.getInstance(context).deleteContacterByJid(jid);
                    // 删除联系人时，更新subscribe表的type，删除时值为5
                    SubscribeManager2.getInstance(context).updateTypeByJidRaw(jid,5);

                    deleteHandler.sendEmptyMessage(1);
                } else {
                    deleteHandler.sendEmptyMessage(0);
                }
            }
        }).start();
    }


    public final void sendRosterUpdateBroadcast(User user) {
        Intent intent = new Intent();
        intent.setAction("roster.updated");
        // Sent through the app's local broadcast manager with only the action, so only receivers
        // in this process get it.
        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
    }

    public final void showDeleteConfirm(User user){
        //显示删除确认框
        progressDialog = new DialogHelper(this);
        progressDialog.showAlertDialog("", getResources().getString(R.string.delete_user_confim), context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), deleteConfirmListener, cancelListener);
    }

    @SuppressLint("NewApi")
    public final void showOperationMenu() {
        List<ClickableItem> items = new ArrayList<ClickableItem>();

        ClickableItem deleteItem = new ClickableItem();
        deleteItem.setLabel(getResources().getString(R.string.delete));
        deleteItem.setClickListener(delteUserListener);
        items.add(deleteItem);

        //移出黑名单
        ClickableItem removeItem = new ClickableItem();
        removeItem.setLabel(getResources().getString(R.string.remove_blacklist));
        removeItem.setClickListener(removeListener);
        items.add(removeItem);

        AlertDialogView ad = new AlertDialogView(context);
        ad.setItems(items);
        // Shown through the shared helper so each item's listener can close it with
        // progressDialog.dismiss().
        progressDialog.showViewDialogNoButtons(ad, true);
    }

}
