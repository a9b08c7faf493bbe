/*
 * Shows the contacts recommended to the logged-in account, and lets the user open a contact's
 * details or send a friend request. onCreate reads a config switch. When the switch is on, it
 * either asks to upload contacts, based on a stored MMKV flag, or calls updateToWS(1) directly,
 * and then loads the recommended friends from RecommendManager, leaving out those that
 * SelranoUtil.isDeparted flags. findViews binds the list and chooses between the list and the
 * empty view. While the screen is resumed, a local broadcast receiver reloads the list or updates
 * one entry, and friend-request results come back through handler to refresh it.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import app.util.ToastUtil;
import com.tencent.mmkv.MMKV;

import app.adapter2.RecommendAdapter;
import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.ConfigOptions;
import app.model2.ContactDetail;
import app.roster.InviteExtension;
import app.store.NoticeManager;
import app.store.NotificationHelper;
import app.store.RecommendManager;
import trace.ClickTracer;
import util.AlertDialogHelper;
import app.util.SelranoUtil;
import app.util.ImageLoader;
import util.StringUtil;
import app.ui.view.AlertDialogView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class RecommendActivity extends BaseActivity {
    /**
     * Despite its name, this is the ListView of recommendations; it is assigned in findViews, so
     * it is null until onCreate reaches that call.
     */
    public ListView dialog;
    /**
     * The backing list passed to the adapter in findViews; it is filled only in onCreate, and only
     * when the recommend switch equals 1.
     */
    public List<ContactDetail> recommendList = new ArrayList<ContactDetail>();
    public RecommendAdapter adapter;
    public LinearLayout emptyLayout;
    public ImageView emptyImage;
    public TextView topTextView;
    public TextView downTextView;
    /**
     * A new receiver is created in every onResume and unregistered in onPause.
     */
    public RecommendReceiver receiver = null;

    public DialogHelper progressDialog;
    public String loginJid;
    /**
     * Read once in onCreate; a getRecommendSwitch value of 1 enables loading, and any other value
     * or a null config shows the open prompt instead.
     */
    public ConfigOptions sliptSwitchConfig;
    public AlertDialogHelper alertDialog;
    /**
     * The MMKV store "UploadContacts" holds the "isUploadContacts" flag, which defaults to true,
     * so the upload prompt keeps appearing until the user confirms it.
     */
    public MMKV contactsStore;

    /**
     * Row click: opens FriendInfoActivity for the row's JID with request code 1117, and
     * onActivityResult reloads the list when the result code is 121.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {

                Intent intent = new Intent();
                intent.putExtra("type", 3);
                intent.putExtra("inviteType", InviteExtension.InviteSource.CONTACTS);
                // The view's tag must be a RecommendHolder, as set by the adapter; any other tag
                // type throws ClassCastException.
                intent.putExtra("friendJID", ((RecommendAdapter.RecommendHolder) v.getTag()).getJid());// 下一个类显示联系人
                intent.setClass(RecommendActivity.this, FriendInfoActivity.class);
                startActivityForResult(intent, 1117);
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    /**
     * 点击事件
     */
    public View.OnClickListener parent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                // The progress dialog is shown and then dismissed within this same click, so the
                // outcome of subscribeFriend arrives later through handler.
                showProgressDialog(getResources().getString(R.string.add_friend_doing));
                // Uses the shared connection held by NotifyService; if it is null, or
                // subscribeFriend throws IllegalStateException, only an I/O error toast is shown.
                IMConnection mConnection = NotifyService.remoteService;
                if (mConnection != null) {
                    try {
                        subscribeFriend(mConnection, ((RecommendAdapter.RecommendHolder) v.getTag()).getJid(), handler, InviteExtension.InviteSource.CONTACTS);
                    } catch (IllegalStateException e) {
                        ToastUtil.show(getResources().getString(R.string.io_exception));
                    }
                } else {
                    ToastUtil.show(getResources().getString(R.string.io_exception));
                }
                dismissProgressDialog();
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * Receives the result of subscribeFriend. A what of 0 carries the JID in obj, which is given
     * status 1 in RecommendManager before the list reloads; any other what shows a
     * connection-failure toast.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                String jid = (String) msg.obj;
                RecommendManager.getInstance(context).updateUserStatus(1, jid);
                refreshList();
            } else {
                ToastUtil.show(context.getResources().getString(R.string.connection_failed));
            }
        }
    };
    /**
     * Cancel button of the upload prompt: it only closes the dialog and leaves the flag true, so
     * the prompt shows again on the next onCreate.
     */
    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                if (alertDialog != null) {
                    alertDialog.dismissAll();
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    public View.OnClickListener uploadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                if (alertDialog != null) {
                    alertDialog.dismissAll();
                }
                // Once the user confirms, the flag is set to false, so later visits skip the
                // prompt and call updateToWS(1) directly.
                updateToWS(1);
                contactsStore = MMKV.mmkvWithID("UploadContacts");
                contactsStore.encode("isUploadContacts",false);
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reconmend);
        // context must be set first, because initTopBar, the managers and the helpers below all
        // use it.
        context = RecommendActivity.this;
        initTopBar(getResources().getString(R.string.icon_recommend));
        progressDialog = new DialogHelper(this);
        // Lowercased and passed through addDefaultDomain; this same value is the key for every
        // getRecommendFriends call, including the calls in refreshList.
        loginJid = StringUtil.addDefaultDomain(getLoginConfig().getUsername().toLowerCase());
        sliptSwitchConfig = getSliptSwitch();
        contactsStore = MMKV.mmkvWithID("UploadContacts");
        boolean isUploadContacts = contactsStore.decodeBool("isUploadContacts", true);
        // If the config is null or the switch is not 1, recommendList stays empty, so findViews
        // shows the empty layout under the open prompt.
        if (null != sliptSwitchConfig && sliptSwitchConfig.getRecommendSwitch() == 1) {//如果功能打开
            if (isUploadContacts) {
                showUploadDialog();
            } else {
                updateToWS(1);
            }
            recommendList.clear();
            List<ContactDetail> tempList = RecommendManager.getInstance(context).getRecommendFriends(loginJid);
            Logger.log(Log.DEBUG, "wen  size ==>" + (tempList == null ? -1 : tempList.size()));
            // The null check in the loop condition treats a null result as empty; for example, 3
            // friends of which 1 is departed leaves 2 in recommendList.
            for (int i = 0; tempList != null && i < tempList.size(); i++) {
                if (!SelranoUtil.isDeparted(context, tempList.get(i).getEmailAddress())) {
                    recommendList.add(tempList.get(i));
                }
            }
        } else {
            showOpenDialog();
        }
        // Runs after the list is filled, so the adapter and the visibility choice both see the
        // loaded entries.
        findViews();
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears the recommend notification, whose id is the enum ordinal, and then sets the
        // notices of type 9 to status 0 in NoticeManager.
        nm.cancel(NotificationHelper.NotificationType.recommend.ordinal());
        NoticeManager.getInstance(context).updateStatusByType(9, 0);
    }

    /**
     * 查找界面上各组件
     */
    public void findViews() {
        dialog = (ListView) findViewById(R.id.recommendfriend);
        dialog.setVerticalScrollBarEnabled(false);
        adapter = new RecommendAdapter(context, recommendList, clickListener, parent);
        dialog.setAdapter(adapter);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_show);
        emptyImage = (ImageView) findViewById(R.id.empty_image);
        topTextView = (TextView) findViewById(R.id.thost_top);
        downTextView = (TextView) findViewById(R.id.thost_down);
        ImageLoader.loadResource(R.drawable.pic_empty, emptyImage, context);
        topTextView.setText(context.getResources().getString(R.string.no_person));

        // Exactly one of the list and the empty layout is visible, depending on whether any entry
        // was loaded.
        if (recommendList != null && recommendList.size() > 0) {
            dialog.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            dialog.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called for presence broadcasts: the adapter marks the entry for buddyId and redraws it;
     * buddyId is null if the intent had no "JID" extra.
     */
    public final void applyPresence(String buddyId) {
        adapter.markRecommendAccepted(buddyId);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shown when recommendations are switched off; its only button just dismisses it.
     */
    public final void showOpenDialog() {
        progressDialog.showSingleButtonDialog("", getResources().getString(R.string.open_recommend), getResources().getString(R.string.confirm)
                , new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                    }
                });
    }

    public final void showUploadDialog() {
        // Kept in a field so that cancelListener and uploadListener can close this prompt through
        // dismissAll.
        this.alertDialog = new AlertDialogHelper(RecommendActivity.this);
        AlertDialogView alertView = new AlertDialogView(context);
        alertView.setTitleImage(R.drawable.alertdialog_iv_icon);
        alertView.setCenterMessage(getResources().getString(R.string.upload_contacts));
        alertView.setTextPadding();
        alertView.setDialogTitle(getResources().getString(R.string.dialog_alert_title), true);
        alertView.showButtons(R.string.cancel, R.string.confirm, cancelListener, uploadListener);
        this.alertDialog.showRoundedDialog(alertView);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 121 triggers a reload; any other result leaves the list unchanged.
        if (resultCode == 121) {
            refreshList();
        }
    }

    /**
     * 注册广播
     */
    @Override
    public void onResume() {
        super.onResume();
        // Broadcasts sent while the activity is paused are missed, since the receiver is
        // registered only between onResume and onPause.
        receiver = new RecommendReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("roster.presence.changed");
        intentFilter.addAction("roster.deleted");
        intentFilter.addAction("action_new_recommend");
        intentFilter.addAction("roster.updated");
        AppContext.getLocalBroadcastManager().registerReceiver(receiver, intentFilter);
    }

    /**
     * 注销广播
     */
    @Override
    public void onPause() {
        if (receiver != null)
            AppContext.getLocalBroadcastManager().unregisterReceiver(receiver);
        super.onPause();
    }

    public void refreshList() {
        // Reloads from RecommendManager, drops departed contacts and hands the rest to the adapter
        // through replaceRecommendations; a null or empty result only switches to the empty
        // layout.
        List<ContactDetail> tempList = RecommendManager.getInstance(context).getRecommendFriends(loginJid);
        List<ContactDetail> tempList2 = new ArrayList<>();
        if (tempList != null && tempList.size() > 0) {
            tempList2.clear();
            for (int i = 0; i < tempList.size(); i++) {
                if (!SelranoUtil.isDeparted(context, tempList.get(i).getEmailAddress())) {
                    tempList2.add(tempList.get(i));
                }
            }
            // The filtered entries are copied back into the list the manager returned, and that
            // list is what the adapter receives.
            tempList.clear();
            tempList.addAll(tempList2);
            adapter.replaceRecommendations(tempList);
            adapter.notifyDataSetChanged();
            dialog.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            dialog.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    public class RecommendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // The JID extra is used only by the presence branch; any other action, including the
            // registered "roster.updated", falls through to a full reload.
            String action = arg1.getAction();
            String jid = arg1.getStringExtra("JID");
            Logger.log(Log.DEBUG, "zq   RecommendActivity   onReceive   action==>" + action);
            if ("roster.presence.changed".equals(action)) {
                Logger.log(Log.DEBUG, "zq   RecommendActivity   onReceive   ROSTER_PRESENCE_CHANGED");
                applyPresence(jid);
            } else if ("roster.deleted".equals(action)) {
                Logger.log(Log.DEBUG, "zq   RecommendActivity   onReceive   ROSTER_DELETED");
                refreshList();
            } else if ("action_new_recommend".equals(action)) {
                Logger.log(Log.DEBUG, "zq   RecommendActivity   onReceive   NEW_RECOMMEND_NOTICE");
                refreshList();
            } else {
                Logger.log(Log.DEBUG, "zq   RecommendActivity   onReceive   ROSTER_UPDATED");
                refreshList();
            }


        }
    }

    public final void dismissProgressDialog() {
        // Closes the dialog that showProgressDialog opened through the same DialogHelper.
        progressDialog.dismiss();
    }

    public final void showProgressDialog(String msg) {
        // Shows the message with an empty title, a null third argument and false as the last
        // argument.
        progressDialog.showProgressDialogWithKey("", msg, null, false);
    }

}
