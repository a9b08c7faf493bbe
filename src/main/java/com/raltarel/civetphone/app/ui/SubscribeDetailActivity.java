/*
 * Shows the detail screen of one public account and lets the user follow it, unfollow it, toggle
 * push messages and use a popup menu of extra actions. The account id comes from the intent,
 * either from an encrypted code in the data URI or from extras. The account data comes from an
 * intent extra, the local SubscribeManager record, or BookingGateway.getPublicSrvInfo. Every
 * network call runs on a plain worker thread and reports back through one of the Handler fields,
 * which then update SubscribeManager, the lists in ListCache.cache and
 * SearchSubscribeActivity.listSubscribeMainBean, toggle the buttons and send local broadcasts.
 * onCreate must set userId, subscribeService, progressDialog and selranoKey before init runs, and
 * init runs parserIntent, then initView, then bindData.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import com.raltarel.view.widget.RoundRectImageView;
import app.util.ToastUtil;

import app.store.SubscribeManager;
import app.store.AppMenuManager;
import app.store.ListCache;
import app.store.MenuCache;
import app.store.OaMenuManager2;
import app.store.MessageDao;

import app.file.CryptoUtil;

import menu.PublicSrvMenu;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import api.bridge.ProfileApi;

import logging.Logger;

import app.model2.KeyedEntry;
import app.model2.MenuItemInfo;
import app.model2.SubscribeMainBean;

import app.message.VcardMessage;

import app.api.DefaultResultListener;

import app.util.ActivityHelper;
import util.StringUtil;
import app.util.SelranoUtil;
import app.util.SystemUtil;
import app.util.ImageLoader;
import app.util.ImageUtils;

import app.dialog.DialogHelper;

import selrano.config.AppConstant;

import trace.ClickTracer;

import api.bridge.BookingGateway;

/**
 * Fields are public and shared by the anonymous listeners and handlers below. Every Handler field
 * is built with the no-argument constructor while the activity is constructed, so its
 * handleMessage runs on the main thread. Worker threads therefore write results into fields such
 * as items, subscribeMainBean or subscribeBean before they send a message.
 */
public class SubscribeDetailActivity extends BaseActivity {

    public TextView functionIntroView;
    public RelativeLayout historyMessageLayout;
    public Button payAttentionButton;
    public Button cancelAttentionButton;
    public Button viewMessageButton;
    public RelativeLayout receivePushLayout;
    public View lineBelowPushView;
    public RoundRectImageView iconImage;
    public LinearLayout selranoNoLayout;

    public ImageButton menuButton;
    public PopupMenu popupMenu;
    /**
     * Menus returned by the most recent follow request. A worker thread assigns the list before it
     * sends message 1, and payAttentionHandler then saves it through MenuCache.
     */
    public List<PublicSrvMenu> items;
    /**
     * The account being shown. It is read by bindData, refreshCheckedState and all the handlers.
     * pageIndex 0 shows the follow button and any other value shows the followed layout. pageSize
     * 0 shows the push switch as on. A non-empty status selects the layout without follow buttons.
     */
    public SubscribeMainBean subscribeMainBean;
    /**
     * Result of a follow request. 1 means success, 0 shows the failure toast, and any other value,
     * such as the 2 sent for an empty or null menu list, only closes the dialog. On success the
     * menus and the subscription record are saved first, so the getAllSubscribed call further down
     * already includes this account.
     */
    public Handler payAttentionHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                MenuCache.getInstance(context).saveMenus(items, subscribeMainBean);
                SubscribeManager subDB = SubscribeManager.getInstance(context);
                subDB.saveRecord(subscribeMainBean);
                /**
                 * 关注后刷新pageIndex
                 */
                for (String cacheKey : ListCache.cache.keySet()) {
                    List<SubscribeMainBean> list = ListCache.cache.get(cacheKey);
                    for (SubscribeMainBean subscribeMainBean : list) {
                        if (subscribeMainBean.getUserJid().equals(SubscribeDetailActivity.this.subscribeMainBean.getUserJid())) {
                            subscribeMainBean.setPageIndex(1);//关注或加为好友
                        }
                    }
                }
                List<SubscribeMainBean> all = subDB.getAllSubscribed();
                // Search results are matched by subContent, the display name shown in nameView,
                // not by userJid, so two results with the same name are both marked.
                List<SubscribeMainBean> mainBeans = SearchSubscribeActivity.listSubscribeMainBean;
                if (mainBeans != null) {
                    for (SubscribeMainBean subs : mainBeans) {
                        if (subs.getSubContent().equals(SubscribeDetailActivity.this.subscribeMainBean.getSubContent())){
                            subs.setPageIndex(1);
                        }
                    }
                }
                // The list cached under "-1" is replaced by the full subscribed list read after
                // the save, rather than patched in place like the other cached lists.
                ListCache.cache.remove("-1");
                ListCache.cache.put("-1", all);
                // Only when subscribeTitle is the exact string "true", the same value bindData
                // copies into autoSubscribeFlag, is the account also stored through
                // AppMenuManager. The KeyedEntry is keyed by publicAccount, and listeners of
                // "action_more_app_change" are then told to reload.
                if(subscribeMainBean.getSubscribeTitle()!=null&&subscribeMainBean.getSubscribeTitle().equals("true")){
                    KeyedEntry keyedEntry = new KeyedEntry();
                    keyedEntry.setCode(SelranoUtil.completeImagePath(subscribeMainBean.getImageName()));
                    keyedEntry.setName(nameView.getText().toString());
                    keyedEntry.setKey(publicAccount);
                    keyedEntry.setStatus(2);
                    keyedEntry.setCount(0);
                    AppMenuManager.getInstance(context).saveMenu(keyedEntry);
                    Intent intent = new Intent("action_more_app_change");
                    AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                }
                // Switches the screen to the followed layout without calling bindData, so
                // subscribeMainBean.pageIndex itself is not changed here.
                dismissProgressDialog();
                payAttentionButton.setVisibility(View.GONE);
                cancelAttentionButton.setVisibility(View.VISIBLE);
                viewMessageButton.setVisibility(View.VISIBLE);
                lineBelowPushView.setVisibility(View.VISIBLE);
                receivePushLayout.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.VISIBLE);
                // Local broadcast "pay_attention_intent" carrying the followed account's userJid
                // under "publicId". cancelAttentionHandler sends the matching
                // "cancel_attention_intent".
                Intent intent = new Intent();
                intent.setAction("pay_attention_intent");
                intent.putExtra("publicId", subscribeMainBean.getUserJid());//公众号ID
                AppContext.getLocalBroadcastManager().sendBroadcast(intent);
            } else if (msg.what == 0) {
                dismissProgressDialog();
                ToastUtil.show(getResources().getString(R.string.fail_payattention));
            } else {
                dismissProgressDialog();
            }
        }
    };
    /**
     * Follow button. The progress dialog is shown before the network check, so the offline branch
     * has to close it again. The request passes type 1 (follow) and sourceFrom to subscribe on a
     * worker thread. ClickTracer.end sits in finally so every start is paired even when a branch
     * returns early or throws.
     */
    public View.OnClickListener payAttentionListener = new View.OnClickListener() {

        public void onClick(View view) {
            ClickTracer.start(view);
            try {
                if (subscribeMainBean != null) {
                    showProgressDialog(getResources().getString(
                            R.string.loading_data_prompt));
                    if (SystemUtil.isNetworkConnected(context)) {
                        new Thread(new Runnable() {

                            public void run() {
                                if (subscribeService != null) {
                                    items = subscribeService.subscribe(
                                            new DefaultResultListener(),
                                            userId,
                                            (subscribeMainBean == null ? publicId
                                                    : subscribeMainBean
                                                    .getUserJid()),
                                            1,
                                            sourceFrom);
                                    // The loop keeps only the last item's status. For example,
                                    // statuses 1 then 0 give 0 and the failure message, while 0
                                    // then 3 give 3 and success. A null or empty list sends 2,
                                    // which only closes the dialog.
                                    if (items != null && items.size() != 0) {
                                        int status = 0;
                                        for (PublicSrvMenu item : items) {
                                            status = item.getStatus();
                                        }
                                        if (status != 0) {
                                            payAttentionHandler
                                                    .sendEmptyMessage(1);
                                        } else {
                                            payAttentionHandler
                                                    .sendEmptyMessage(0);
                                        }
                                    } else {
                                        payAttentionHandler
                                                .sendEmptyMessage(2);
                                    }
                                }
                            }
                        }).start();

                    } else {
                        dismissProgressDialog();
                        ToastUtil
                                .show(getResources()
                                        .getString(R.string.check_connection));
                    }
                } else {
                    ToastUtil.show(getResources().getString(R.string.check_info));
                }
            } finally {
                ClickTracer.end();
            }
        }
    };// 关注
    /**
     * Account id used for chat targets, shortcuts, vcards and menu entries. bindData copies it
     * from userJid, so it is null until bindData has run.
     */
    public String publicAccount;
    public TextView nameView;
    public TextView selranoNoView;
    public TextView subscribeNumberView;
    /**
     * Receives the result of the first fetch in init when no local bean was found. Codes 0 and 1
     * both bind the fetched bean. -1 means the account no longer exists, so the screen shows a
     * toast and closes. The dialog is closed first in every case.
     */
    @SuppressLint("HandlerLeak")
    public Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            if (msg.what == 0 || msg.what == 1) {
                bindData();
            } else if (msg.what == -1) {
                ToastUtil.show(getResources().getString(R.string.have_deleted));
                finish();
            }
        }
    };
    /**
     * Set by bindData to "pay" when pageIndex is 0 and to "cancel" otherwise. It chooses which
     * button set bindData shows.
     */
    public String payOrCancelState = null;
    /**
     * Result of an unfollow request. 1 means success, 0 shows a toast, and other values only close
     * the dialog. On success this handler removes the stored menus, the chat messages and the
     * subscription record, resets pageIndex to 0 in the caches, and removes the account from
     * AppMenuManager. It then sets the "isoachanged" preference, asks the server to remove the OA
     * function, broadcasts the change and closes this screen.
     */
    public Handler cancelAttentionHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
            	MenuCache.getInstance(context).deleteMenusByPublicId(subscribeMainBean.getUserJid());
                // The chat id is built from userJid and the XMPP server name, the same form
                // chatListener and the shortcuts pass as "to", so the messages of that
                // conversation are the ones deleted.
                String chatJid = StringUtil.toPublicId(subscribeMainBean.getUserJid(),AppConstant.xmppServerName);
                MessageDao.getInstance(context).deleteMessagesByUser(chatJid);
                SubscribeManager subDB = SubscribeManager.getInstance(context);
                // The record is deleted before getAllSubscribed runs, so the new "-1" list no
                // longer contains this account.
                subDB.deleteByUser(subscribeMainBean.getUserJid());
                /**
                 * 取消关注后刷新pageIndex
                 */
                for (String cacheKey : ListCache.cache.keySet()) {
                    List<SubscribeMainBean> list = ListCache.cache.get(cacheKey);
                    for (SubscribeMainBean subscribeMainBean : list) {
                        if (subscribeMainBean.getUserJid().equals(SubscribeDetailActivity.this.subscribeMainBean.getUserJid())) {
                            subscribeMainBean.setPageIndex(0);//取消关注或删除好友
                        }
                    }
                }
                List<SubscribeMainBean> all = subDB.getAllSubscribed();
                ListCache.cache.remove("-1");
                ListCache.cache.put("-1", all);
                List<SubscribeMainBean> mainBeans = SearchSubscribeActivity.listSubscribeMainBean;
                if (mainBeans != null) {
                    for (SubscribeMainBean subs : mainBeans) {
                        if (subs.getSubContent().equals(SubscribeDetailActivity.this.subscribeMainBean.getSubContent())){
                            if(subs.getSubContent().equals(SubscribeDetailActivity.this.subscribeMainBean.getSubContent())){
                                subs.setPageIndex(0);
                            }
                        }
                    }
                }
                AppMenuManager appMenuManager = AppMenuManager.getInstance(context);
                appMenuManager.deleteByPackage(publicId);
                Intent intent = new Intent("action_more_app_change");
                AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                OaMenuManager2.getInstance(context).countFuncs(publicId,"ChannelService");
                // Mode 0 is MODE_PRIVATE, the same preferences file the popup menu opens. commit
                // writes synchronously on the main thread before the flag is read elsewhere.
                SharedPreferences preferences = AppContext.getAppContext().getSharedPreferences(SelranoUtil.userPrefsName,0);
                preferences.edit().putBoolean("isoachanged",true).commit();

                // The server-side removal runs on its own thread and its result is not checked.
                // The activity finishes right after, without waiting for it.
                new Thread(){
                    @Override
                    public void run() {
                        ProfileApi profileApi = new ProfileApi(context);
                        if (subscribeMainBean != null) {
                            profileApi.removeOaFunction(new DefaultResultListener(),accountId,publicAccount);
                        }
                    }
                }.start();


                dismissProgressDialog();
                payAttentionButton.setVisibility(View.VISIBLE);
                cancelAttentionButton.setVisibility(View.GONE);
                viewMessageButton.setVisibility(View.GONE);
                menuButton.setVisibility(View.GONE);
                receivePushLayout.setVisibility(View.GONE);
                lineBelowPushView.setVisibility(View.VISIBLE);
                Intent cancelIntent = new Intent();
                cancelIntent.setAction("cancel_attention_intent");
                cancelIntent.putExtra("publicId", subscribeMainBean.getUserJid());//取消公众号ID
                AppContext.getLocalBroadcastManager().sendBroadcast(cancelIntent);
                // Any open ChatActivity is finished too, since the messages of its conversation
                // were deleted above.
                if (ChatActivity.getInstance() != null) {
                    ChatActivity.getInstance().finish();
                }
                finish();
            } else if (msg.what == 0) {
                dismissProgressDialog();
                ToastUtil.show(getResources().getString(
                        R.string.fail_cancelattention));
            } else {
                dismissProgressDialog();
            }
        }
    };

    /**
     * Id of the logged-in user, read in onCreate and passed as the user argument to subscribe,
     * getPublicSrvInfo and setAcceptMsg.
     */
    public String userId = null;
    /**
     * Receives getNewData results. 0 means fresh data in subscribeBean: matching cached beans are
     * swapped for it, the local record is saved if the account is followed, and the header is
     * redrawn. -1 means the account was deleted on the server: any local subscription is removed
     * before the toast and finish. Other codes only close the dialog.
     */
    public Handler deleteHandler = new Handler() {
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            if (msg.what == 0) {
                for (String key : ListCache.cache.keySet()) {
                    List<SubscribeMainBean> cacheList = ListCache.cache.get(key);
                    for (int i = 0; i < cacheList.size(); i++) {
                        if (cacheList.get(i).getUserJid().equals(subscribeMainBean.getUserJid())) {
                            // remove followed by add at the same index keeps the list's size and
                            // order, so the index loop stays valid. For example, a match at index
                            // 2 of 5 items leaves the fresh bean at index 2 and 5 items.
                            cacheList.remove(i);
                            cacheList.add(i, subscribeBean);
                        }
                    }
                }
                if (SubscribeManager.getInstance(context).isSubscribed(subscribeBean.getUserJid())) {
                    SubscribeManager.getInstance(context).save(subscribeBean);
                    List<SubscribeMainBean> all = SubscribeManager.getInstance(context).getAllSubscribed();
                    ListCache.cache.remove("-1");
                    ListCache.cache.put("-1", all);
                }
                // Only the header views are refreshed. subscribeMainBean and the follow buttons
                // keep the state bound earlier.
                bindPublicSubData(subscribeBean);
            } else if (msg.what == -1) {
                SubscribeManager subDB = SubscribeManager.getInstance(context);
                if(subDB.isSubscribed(publicId)){
                    subDB.deleteByUser(publicId);
                    List<SubscribeMainBean> all = subDB.getAllSubscribed();
                    ListCache.cache.remove("-1");
                    ListCache.cache.put("-1", all);
                }
                ToastUtil.show(getResources().getString(R.string.have_deleted));
                finish();
            }
        }
    };
    /**
     * Copy of subscribeTitle made by bindData. When it equals "true", updateMenuItems hides menu
     * items 1 and 2.
     */
    public String autoSubscribeFlag = null;
    /**
     * Receives the updatePushStatus outcome. 0 shows the failure toast and 1 re-reads the stored
     * pageSize into the switch. The 2 sent for any other result does nothing here.
     */
    public Handler actionFailHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                ToastUtil.show(getResources().getString(R.string.action_fail));
            } else if (msg.what == 1) {
                refreshCheckedState();
            }
        }
    };
    /**
     * Taken from the "sourcefrom" extra and passed to every follow and unfollow request. It must
     * be non-null for the QR-code auto follow in bindData.
     */
    public String sourceFrom = null;
    /**
     * Runs only for changes made by the user, because refreshCheckedState detaches it while it
     * sets the switch. Turning the switch on sends push status 0 and turning it off sends 1,
     * matching pageSize 0 meaning checked. When offline, refreshCheckedState puts the switch back
     * to the stored state.
     */
    public CompoundButton.OnCheckedChangeListener pushCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (subscribeMainBean != null) {
                if(SystemUtil.isNetworkConnected(context)) {
                    pushEnabled = b;
                    pushSwitch.setClickable(true);
                    showProgressDialog(context.getResources().getString(R.string.loading_data_prompt));
                    if (b) {
                        updatePushStatus(userId,subscribeMainBean.getUserJid(),0);
                    } else {
                        updatePushStatus(userId,subscribeMainBean.getUserJid(),1);//1:不接受 0:接受
                    }
                } else {
                    refreshCheckedState();
                    ToastUtil.show(getResources().getString(R.string.check_connection));
                }
            } else {
                ToastUtil.show(getResources().getString(R.string.check_info));
            }
        }
    };
    public Switch pushSwitch;
    public boolean pushEnabled;
    /**
     * Pins a launcher shortcut once loadShortcutIcon has delivered shortcutBitmap with message 1.
     * A non-empty url makes the shortcut open WebViewActivity with that url. Otherwise it opens
     * ChatActivity for the account. The shortcut id is the text of subscribeNumberView, the
     * account's userJid, and its label is the shown name. Launchers that cannot pin get a toast
     * instead.
     */
    public Handler shortcutHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Logger.log(Log.DEBUG, "SubscribeDetailActivity.add_to_desk  addShortcutHandler  msg.what : " + msg.what);
            if (msg.what == 1){
                if(ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
                    shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    if (url != null && !url.equals("")) {
                        Bundle bundle = new Bundle();
                        shortcutIntent.setClass(getApplicationContext(), WebViewActivity.class);
                        bundle.putString("url.key", url);
                        bundle.putBoolean("isShortcut",true);
                        shortcutIntent.putExtras(bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("to", StringUtil.toPublicId(publicAccount,
                                AppConstant.xmppServerName));
                        shortcutIntent.setClass(getApplicationContext(), ChatActivity.class);
                        bundle.putBoolean("isShortcut",true);
                        shortcutIntent.putExtras(bundle);
                    }
                    ShortcutInfoCompat pinShortcutInfo =
                            new ShortcutInfoCompat.Builder(context, subscribeNumberView.getText().toString())
                                    .setIcon(IconCompat.createWithBitmap(shortcutBitmap))
                                    .setShortLabel(nameView.getText().toString())
                                    .setIntent(shortcutIntent)
                                    .build();
                    Intent pinnedShortcutCallbackIntent = new Intent(context,AddShortcutBroadcastReceiver.class);
                    // The two flags are distinct single bits, so adding them equals OR-ing them.
                    // The fixed request code 1 with FLAG_UPDATE_CURRENT makes repeated requests
                    // reuse one PendingIntent.
                    PendingIntent successCallback = PendingIntent.getBroadcast(context, 1,pinnedShortcutCallbackIntent,PendingIntent.FLAG_MUTABLE+PendingIntent.FLAG_UPDATE_CURRENT);
                    ShortcutManagerCompat.requestPinShortcut(context, pinShortcutInfo,
                            successCallback.getIntentSender());
                }else{
                    ToastUtil.show(getResources().getString(R.string.unkonw_exception));
                }
            }
        };
    };

    /**
     * Fired through the IntentSender handed to requestPinShortcut once the shortcut is pinned. It
     * is a static nested class so the system can create it without an activity instance.
     */
    public static class AddShortcutBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ToastUtil.show(context.getResources().getString(R.string.add_success));
        }
    }

    /**
     * Icon for the next pinned shortcut, set in the ImageLoader callback just before message 1 is
     * sent.
     */
    public Bitmap shortcutBitmap = null;
    /**
     * One Intent object reused by every pin request. shortcutHandler sets its class and extras
     * each time before building the shortcut.
     */
    public Intent shortcutIntent = new Intent();
    /**
     * Fresh copy fetched by getNewData. It starts as an empty bean and is replaced from the worker
     * thread before deleteHandler reads it.
     */
    public SubscribeMainBean subscribeBean = new SubscribeMainBean();
    public BookingGateway subscribeService;
    public DialogHelper progressDialog;
    /**
     * Key for CryptoUtil, used both to decrypt the link code in parserIntent and to encrypt
     * publicId for the history page.
     */
    public String selranoKey = null;
    public String accountId = "";//登录者的accountId
    /**
     * dialogUrl copied by bindData. When non-empty, shortcuts open WebViewActivity with it instead
     * of the chat.
     */
    public String url = null;
    public String publicId;
    public String sourceType;
    public String imageUrl;
    /**
     * Only the value "QR_code", together with a non-null sourceFrom, enables the automatic follow
     * in bindData.
     */
    public String jumpFrom = null;//判断用二维码进入的TAG
    /**
     * Query parameters of the data URI as parsed in parserIntent. Only "code" is read.
     */
    public Map<String, String> extrasMap = new HashMap<String, String>();

    public SubscribeDetailActivity() {
        // 创建后未被引用的消息结果Handler
        new Handler() {
            public void handleMessage(Message msg) {
                dismissProgressDialog();
                if (msg.what != 0) {
                    ToastUtil.show(context.getResources().getString(R.string.obtain_message_fail));
                }
            }
        };
    }

    /**
     * Sets up the layout and top bar, then the login id, gateway and dialog helper, because init
     * may start a fetch and show the progress dialog straight away. It also registers this
     * instance in BaseActivity.activityMap under "subscribeDetail".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_detail);
        initTopBar(context.getResources().getString(R.string.detail));
        userId = getLoginConfig().getUserId();
        subscribeService = new BookingGateway();
        progressDialog = new DialogHelper(this);
        // selranoKey must be set before init(), because parserIntent decrypts the link code with it
        // and the history link encrypts publicId with it.
        selranoKey = ConfigProperty.getSelranoKey(AppContext.ConfigEnvType);
        if (BaseActivity.activityMap != null) {
            BaseActivity.activityMap.put("subscribeDetail", this);
        }
        // accountId is the id passed to ProfileApi when OA functions are added or removed. It
        // comes from SelranoUtil's login config rather than the BaseActivity one used for userId.
        accountId = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUserId();

        init();
    }

    /**
     * Request code 111 is the one send_vcard uses to open the forward screen, and 200 is the
     * result that screen returns on success. The vcard is rebuilt with the same fields and type 1
     * and sent as a room message, with the returned data deciding where it goes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            if (resultCode == 200) {
                VcardMessage vcardMessage = new VcardMessage();
                vcardMessage.setJid(publicAccount);
                vcardMessage.setNickname(nameView.getText().toString());
                vcardMessage.setHeadUrl(imageUrl);
                vcardMessage.setVcardType(1);
                SendMsgService.sendRoomMessage(context, vcardMessage.toXml(), data);

            }
        }
    }


    /**
     * With a bean from the intent or the local store, the screen is bound at once, getNewData
     * refreshes it in the background, and the push switch is synced. Without one, the account is
     * fetched first, and binding waits for refreshHandler. When offline and nothing is stored,
     * only a toast appears and the views keep their layout defaults.
     */
    public final void init() {
        parserIntent();

        initView();

        if (subscribeMainBean == null) {
            subscribeMainBean = SubscribeManager.getInstance(context).getByUser(publicId);
        }

        if (subscribeMainBean != null) {
            Logger.log(Log.DEBUG, "SubscribeDetailActivity.initData  p752 subscribeMainBean ： " + subscribeMainBean.toString());
            bindData();
            // bindData has just set publicId to the bean's userJid, so the refresh asks for the id
            // of the bean actually shown, along with the sourceType it copied.
            getNewData(publicId);
            refreshCheckedState();
        } else {
            if (SystemUtil.isNetworkConnected(context)) {
                showProgressDialog(getResources().getString(R.string.loading_data_prompt));
                new Thread(new Runnable() {
                    public void run() {
                        // The field is assigned on the worker thread before any message is sent,
                        // so bindData, called from refreshHandler on the main thread, sees the
                        // fetched bean. A null result sends no message.
                        subscribeMainBean = subscribeService.getPublicSrvInfo(new DefaultResultListener(), publicId,
                                userId, "");
                        if (subscribeMainBean != null) {
                            if (subscribeMainBean.getResultCode() == 0) {
                                refreshHandler.sendEmptyMessage(0);
                            } else if (subscribeMainBean.getResultCode() == -1) {
                                refreshHandler.sendEmptyMessage(-1);
                            } else {
                                refreshHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                }).start();
            } else {
                ToastUtil.show(getResources().getString(R.string.check_connection));
            }
        }
        // A new PopupMenu is built on every click, so the item visibility set by updateMenuItems
        // is computed again each time the menu opens.
        menuButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            public void onClick(View view) {
                ClickTracer.start(view);
                try {
                    popupMenu = new PopupMenu(SubscribeDetailActivity.this, menuButton);
                    popupMenu.getMenuInflater().inflate(R.menu.selrano_sub, popupMenu.getMenu());
                    // Uses reflection to reach PopupMenu's private "mPopup" helper and call its
                    // setForceShowIcon(true), so item icons are drawn. If the field or method is
                    // not found, the exception is only printed and the menu shows without icons.
                    try {
                        Field[] fields = popupMenu.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(popupMenu);
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Same test bindData uses for the layout without follow buttons: a non-null,
                    // non-empty status. updateMenuItems then hides item 0.
                    boolean isMenu = subscribeMainBean.getStatus() != null && !subscribeMainBean.getStatus().isEmpty();
                    updateMenuItems(isMenu, popupMenu, publicAccount);

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            SharedPreferences preferences = getAppContext().getSharedPreferences(SelranoUtil.userPrefsName, MODE_PRIVATE);
                            switch (menuItem.getItemId()) {
                                case R.id.add_more:
                                    KeyedEntry keyedEntry = new KeyedEntry();
                                    keyedEntry.setCode(SelranoUtil.completeImagePath(imageUrl));
                                    keyedEntry.setName(nameView.getText().toString());
                                    keyedEntry.setKey(publicAccount);
                                    keyedEntry.setStatus(2);
                                    keyedEntry.setCount(0);
                                    AppMenuManager.getInstance(context).saveMenu(keyedEntry);
                                    updateMenuItems(isMenu, popupMenu, publicAccount);
                                    Intent intent = new Intent("action_more_app_change");
                                    AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                                    ToastUtil.show(getResources().getString(R.string.add_success));
                                    MenuItemInfo menuItem2 = new MenuItemInfo();
                                    menuItem2.setImageUrl(SelranoUtil.completeImagePath(imageUrl));
                                    menuItem2.setName(nameView.getText().toString());
                                    menuItem2.setOaFuncId(publicAccount);
                                    menuItem2.setActionUrl("channel://" + subscribeMainBean.getUserJid());
                                    menuItem2.setNameRes(R.string.app_name);
                                    menuItem2.setModuleId("ChannelService");
                                    OaMenuManager2.getInstance(getContext()).saveFunc(menuItem2);
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            ProfileApi profileApi = new ProfileApi(context);
                                            if (subscribeMainBean != null) {
                                                profileApi.addOaFunction(new DefaultResultListener(),accountId,publicAccount,SelranoUtil.completeImagePath(imageUrl),nameView.getText().toString(),"channel://" + subscribeMainBean.getUserJid());
                                            }
                                        }
                                    }.start();
                                    preferences.edit().putBoolean("isoachanged", true).commit();
                                    break;
                                // Removes the AppMenuManager entry and asks the server to drop the
                                // OA function on a worker thread, then broadcasts the change and
                                // sets the same "isoachanged" flag as adding does.
                                case R.id.remove_sub:
                                    AppMenuManager.getInstance(context).deleteByPackage(publicAccount);
                                    OaMenuManager2.getInstance(context).countFuncs(publicAccount, "ChannelService");

                                    new Thread() {
                                        @Override
                                        public void run() {
                                            ProfileApi profileApi = new ProfileApi(context);
                                            if (subscribeMainBean != null) {
                                                profileApi.removeOaFunction(new DefaultResultListener(),accountId,publicAccount);
                                            }
                                        }
                                    }.start();

                                    updateMenuItems(isMenu, popupMenu, publicAccount);
                                    Intent changeIntent = new Intent("action_more_app_change");
                                    AppContext.getLocalBroadcastManager().sendBroadcast(changeIntent);
                                    ToastUtil.show(getResources().getString(R.string.remove_success));
                                    preferences.edit().putBoolean("isoachanged", true).commit();
                                    break;
                                // Shortcut creation is asynchronous. loadShortcutIcon only starts
                                // the image load, and the pin request is made later in
                                // shortcutHandler.
                                case R.id.add_to_desk:
                                    //生成快捷方式
                                    Logger.log(Log.DEBUG, "SubscribeDetailActivity.add_to_desk  before  addShortcut !!");
                                    loadShortcutIcon();
                                    break;
                                // Opens the forward picker with a one-element "forwardMsgList"
                                // holding the vcard XML. Request code 111 routes the result back
                                // to onActivityResult, which sends the card.
                                case R.id.send_vcard:
                                    /**
                                     * 向好友发送名片消息。
                                     */
                                    Intent forwardIntent = new Intent(context,
                                            RepeatMessageHasSearchActivity.class);
                                    VcardMessage vcardMessage3 = new VcardMessage();
                                    vcardMessage3.setJid(publicAccount);
                                    vcardMessage3.setNickname(nameView.getText().toString());
                                    vcardMessage3.setHeadUrl(imageUrl);
                                    vcardMessage3.setVcardType(1);
                                    ArrayList<String> msg = new ArrayList<String>();
                                    msg.add(vcardMessage3.toXml());
                                    forwardIntent.putStringArrayListExtra(
                                            "forwardMsgList", msg);
                                    startActivityForResult(forwardIntent,
                                            111);
                                    break;
                                default:
                                    break;
                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                } finally {
                    ClickTracer.end();
                }
            }
        });
        new ActivityHelper(this);
    }

    /**
     * Looks up every view and attaches the button, history and switch listeners. It must run
     * before bindData and refreshCheckedState, which touch these views, and before init sets the
     * menu button's listener.
     */
    public final void initView() {
        selranoNoView = (TextView) findViewById(R.id.selrano_no_tv);
        selranoNoView.setText(getResources().getString(R.string.selrano_no));
        historyMessageLayout = (RelativeLayout) findViewById(R.id.history_message);
        historyMessageLayout.setOnClickListener(historyListener);
        selranoNoLayout = (LinearLayout) findViewById(R.id.selrano_no_layout);
        nameView = (TextView) findViewById(R.id.icon_name);
        functionIntroView = (TextView) findViewById(R.id.function_introduction);
        // ScrollingMovementMethod lets a long introduction scroll inside its own TextView.
        functionIntroView.setMovementMethod(ScrollingMovementMethod.getInstance());
        subscribeNumberView = (TextView) findViewById(R.id.subscribe_number);
        payAttentionButton = (Button) findViewById(R.id.pay_attention_btn);
        cancelAttentionButton = (Button) findViewById(R.id.cancel_attention_btn);
        viewMessageButton = (Button) findViewById(R.id.view_message_btn);
        receivePushLayout = (RelativeLayout) findViewById(R.id.receive_push_message);
        lineBelowPushView = findViewById(R.id.line_below_push_message);
        iconImage = (RoundRectImageView) findViewById(R.id.icon_image);
        iconImage.setType(1);
        iconImage.setBorderRadius(15);
        payAttentionButton.setOnClickListener(payAttentionListener); //关注
        cancelAttentionButton.setOnClickListener(cancelAttentionListener); //取消关注
        viewMessageButton.setOnClickListener(chatListener);
        pushSwitch = (Switch) findViewById(R.id.push_message);
        pushSwitch.setOnCheckedChangeListener(pushCheckListener);
        menuButton = (ImageButton) findViewById(R.id.actionbar_menu);

    }

    /**
     * Opens the account's message history in WebViewActivity. publicId is encrypted with
     * selranoKey and URL-encoded, so reserved characters in the cipher text survive the query
     * string, and the current language is appended. If publicId is null or encryption throws, code
     * stays null, a toast is shown and nothing opens; the finally block still ends the trace.
     */
    public View.OnClickListener historyListener = new View.OnClickListener() {//查看历史消息
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            ClickTracer.start(v);
            try {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.putExtra("event_type", "ChannelHistory");
                intent.setClass(context, WebViewActivity.class);
                String code = null;

                try {
                    if (publicId != null) {
                        code = CryptoUtil
                                .encrypt(publicId, selranoKey);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
                if (code == null) {
                    ToastUtil.show(getResources().getString(R.string.check_info));
                    return;
                }

                // UTF-8 is a charset every Java runtime must support, so this catch is not reached
                // in practice, and code is always the encoded form when the URL is built.
                try {
                    code = URLEncoder
                            .encode(code, "utf-8");
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                }
                String url = AppConstant.apiBaseUrl
                        + "Open/oauth/History/list?code=" + code + "&lang="
                        + SelranoUtil.getLanguageType();
                bundle.putString("url.key", url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                context.startActivity(intent);
            } finally {
                ClickTracer.end();
            }
        }
    };

    /**
     * 跳转到聊天室
     */
    public View.OnClickListener chatListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.start(view);
            try {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("to", StringUtil.toPublicId(publicAccount,
                        AppConstant.xmppServerName));
                intent.setClass(context, ChatActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } finally {
                ClickTracer.end();
            }
        }
    };
    /**
     * Only shows the confirmation dialog. DialogHelper receives both button labels and both
     * listeners: cancelConfirmListener performs the unfollow and cancelListener just closes the
     * dialog.
     */
    public View.OnClickListener cancelAttentionListener = new View.OnClickListener() {//取消关注

        @SuppressLint("NewApi")
        public void onClick(View view) {
            ClickTracer.start(view);
            try {
                progressDialog.showAlertDialog("", getResources().getString(R.string.cancel_attention_prompt),
                context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm),
                        cancelConfirmListener,cancelListener);
            } finally {
                ClickTracer.end();
            }
        }
    };
    /**
     * Confirmed unfollow. createShortcut first broadcasts removal of the desktop shortcut, and the
     * alert is closed before the progress dialog is shown through the same DialogHelper. The
     * request sends type 2 for the bean's userJid and reads the user id again from getLoginConfig.
     */
    public DialogInterface.OnClickListener cancelConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            createShortcut();
            progressDialog.dismiss();
            if (subscribeMainBean != null) {
                showProgressDialog(getResources().getString(R.string.loading_data_prompt));
                if(SystemUtil.isNetworkConnected(context)) {
                    new Thread(new Runnable() {
                        public void run() {
                            if(subscribeService!=null) {
                                List<PublicSrvMenu> menus = subscribeService.subscribe(new DefaultResultListener(), getLoginConfig().getUserId(), subscribeMainBean.getUserJid(), 2, sourceFrom);
                                if (menus != null && menus.size() != 0) {
                                    int status = 0;
                                    // The same rule as following applies: the last item's status
                                    // decides. 1 means unfollowed, 0 means failed, and 2 is sent
                                    // for an empty or null list. The 2 passed to subscribe marks
                                    // an unfollow request, where 1 marks a follow.
                                    for (PublicSrvMenu item : menus) {
                                        status = item.getStatus();
                                    }
                                    if (status != 0) {
                                        cancelAttentionHandler.sendEmptyMessage(1);
                                    } else {
                                        cancelAttentionHandler.sendEmptyMessage(0);
                                    }
                                } else {
                                    cancelAttentionHandler.sendEmptyMessage(2);
                                }
                            }
                        }
                    }).start();
                }else{
                    dismissProgressDialog();
                    ToastUtil.show(getResources().getString(R.string.check_connection));
                }
            } else {
                ToastUtil.show(getResources().getString(R.string.check_info));
            }
        }
    };
    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            progressDialog.dismiss();
        }
    };

    /**
     * Two sources are read in order. A data URI carries an encrypted "code": it is decrypted with
     * selranoKey, and publicId becomes the text between the first '=' and the first '&'. For
     * example, a decrypted "id=abc&x=1" gives "abc". Any exception, including no '&', leaves
     * publicId as it was. Extras are read afterwards, so "public_id" overrides the URI value, and
     * a "subscribe" bean makes init skip the local lookup.
     */
    @Override
    public void parserIntent() {
        Intent intent = getIntent();
        Uri schemeUri = intent.getData();
        if (schemeUri != null) {
            String decode = schemeUri.toString();
            try {
                extrasMap = StringUtil.parseUrlParams(decode);
                decode = CryptoUtil.decrypt(extrasMap.get("code"),
                        selranoKey);
                publicId = decode.substring(decode.indexOf("=") + 1, decode.indexOf("&"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.getString("public_id") != null) {
                publicId = bundle.getString("public_id");
            }
            if (bundle.getString("sourcefrom") != null) {
                sourceFrom = bundle.getString("sourcefrom");
            }
            if (bundle.getSerializable("subscribe") != null) {
                subscribeMainBean = (SubscribeMainBean) bundle.getSerializable("subscribe");
            }
            if (bundle.getString("jump_from") != null) {
                jumpFrom = bundle.getString("jump_from");
            }
        }
    }

    /**
     * Requires a non-null subscribeMainBean and the views from initView. It also overwrites
     * publicId with userJid, replacing the value parsed from the intent. The menu button is only
     * ever made visible here, when the local store has the account, never hidden.
     */
    public final void bindData() {
        /**
         * 绑定界面显示
         */
        payOrCancelState = subscribeMainBean.getPageIndex() == 0 ? "pay"
                : "cancel";

        nameView.setText(subscribeMainBean.getSubContent());
        functionIntroView.setText(subscribeMainBean.getSubSummary());
        subscribeNumberView.setText(subscribeMainBean.getUserJid());
        publicAccount = subscribeMainBean.getUserJid();
        url = subscribeMainBean.getDialogUrl();
        autoSubscribeFlag = subscribeMainBean.getSubscribeTitle();
        publicId = subscribeMainBean.getUserJid();
        sourceType = subscribeMainBean.getSubscribeCode();
        imageUrl = subscribeMainBean.getImageName();
        Logger.log(Log.DEBUG, "SubscribeDetailActivity.initData  p977 imageName ： " + imageUrl);
        // Accounts with a non-empty status never show follow, unfollow or push controls. History
        // and chat are hidden only when the account id is exactly "[noaccess]".
        if (subscribeMainBean.getStatus() != null
                && !subscribeMainBean.getStatus().isEmpty()) {
            if (publicAccount.equals("[noaccess]")) {
                historyMessageLayout.setVisibility(View.GONE);
                viewMessageButton.setVisibility(View.GONE);
            } else{
                historyMessageLayout.setVisibility(View.VISIBLE);
                viewMessageButton.setVisibility(View.VISIBLE);
            }
            receivePushLayout.setVisibility(View.GONE);
            payAttentionButton.setVisibility(View.GONE);
            cancelAttentionButton.setVisibility(View.GONE);
            lineBelowPushView.setVisibility(View.GONE);
        } else {
            if (payOrCancelState.equals("pay")) {
                payAttentionButton.setVisibility(View.VISIBLE);
                cancelAttentionButton.setVisibility(View.GONE);
                receivePushLayout.setVisibility(View.GONE);
                lineBelowPushView.setVisibility(View.GONE);
                selranoNoLayout.setVisibility(View.GONE);
            } else if (payOrCancelState.equals("cancel")) {
                payAttentionButton.setVisibility(View.GONE);
                cancelAttentionButton.setVisibility(View.VISIBLE);
                viewMessageButton.setVisibility(View.VISIBLE);
                receivePushLayout.setVisibility(View.VISIBLE);
                lineBelowPushView.setVisibility(View.VISIBLE);
                selranoNoLayout.setVisibility(View.VISIBLE);
            }
        }
        if (SubscribeManager.getInstance(context).isSubscribed(publicAccount)) {
            menuButton.setVisibility(View.VISIBLE);
        }
        ImageUtils.loadAvatar(context,imageUrl, iconImage,R.drawable.selrano_icon1);
        Logger.log(Log.DEBUG, "SubscribeDetailActivity.initData  p1027 imageName ： " + imageUrl);
        Logger.log(Log.DEBUG, "SubscribeDetailActivity.initData  p1032 sourceFrom ： " + sourceFrom + "----jumpFrom----" + jumpFrom);
        // Auto follow after a QR scan needs a non-null sourceFrom, jumpFrom equal to "QR_code", an
        // empty or null status and a pageIndex other than 1. It repeats the follow request of
        // payAttentionListener, with results going to payAttentionHandler. Because bindData is
        // also called from refreshHandler, this runs on both the stored-bean path and the fetched
        // path.
        if (sourceFrom != null && jumpFrom != null && jumpFrom.equals("QR_code")) {
            if (subscribeMainBean != null) {
                /**
                 * 通过二维码进入且未关注时，直接关注
                 */
                if ((subscribeMainBean.getStatus() == null || subscribeMainBean.getStatus().isEmpty())
                    && subscribeMainBean.getPageIndex() != 1) {
                    showProgressDialog(getResources().getString(R.string.loading_data_prompt));
                    if (SystemUtil.isNetworkConnected(context)) {
                        new Thread(new Runnable() {
                            public void run() {
                                if (subscribeService != null) {
                                    items = subscribeService.subscribe(
                                            new DefaultResultListener(),
                                            userId,
                                            (subscribeMainBean == null ? publicId
                                                    : subscribeMainBean
                                                    .getUserJid()),
                                            1,
                                            sourceFrom);
                                    if (items != null && items.size() != 0) {
                                        int status = 0;
                                        for (PublicSrvMenu item : items) {
                                            status = item.getStatus();
                                        }
                                        if (status != 0) {
                                            payAttentionHandler
                                                    .sendEmptyMessage(1);
                                        } else {
                                            payAttentionHandler
                                                    .sendEmptyMessage(0);
                                        }
                                    } else {
                                        payAttentionHandler
                                                .sendEmptyMessage(2);
                                    }
                                }
                            }
                        }).start();
                    } else {
                        dismissProgressDialog();
                        ToastUtil.show(getResources().getString(R.string.check_connection));
                    }
                }
            } else {
                ToastUtil.show(getResources().getString(R.string.check_info));
            }
        }
    }

    /**
     * 用最新获取的数据刷新公众号显示
     */
    public final void bindPublicSubData(SubscribeMainBean subscribeMainBean) {
        subscribeNumberView.setText(subscribeMainBean.getUserJid());
        nameView.setText(subscribeMainBean.getSubContent());
        functionIntroView.setText(subscribeMainBean.getSubSummary());
        imageUrl = subscribeMainBean.getImageName();
        Logger.log(Log.DEBUG, "SubscribeDetailActivity.initLayoutForPublicSub  p724 imageName ： " + imageUrl);
        ImageUtils.loadAvatar(context,imageUrl, iconImage, R.drawable.pin_person_nophoto_74);
    }

    /**
     * Updates a popup menu
     *
     * @param isMenu   true or false
     * @param menu     the popup menu
     * @param keyValue the public account
     */
    public final void updateMenuItems(boolean isMenu, PopupMenu menu, String keyValue) {
        // Item positions follow the order in R.menu.selrano_sub. Accounts whose id contains
        // "public_", in any case, never show item 0.
        if (keyValue.toLowerCase(Locale.ENGLISH).contains("public_")) {
            menu.getMenu().getItem(0).setVisible(false);
        }
        // isMenu hides item 0 as well, so item 0 shows only for accounts whose id lacks "public_"
        // and whose status is empty.
        if (isMenu) {
            menu.getMenu().getItem(0).setVisible(false);
        }
        // With autoSubscribeFlag "true", items 1 and 2 are both hidden. Otherwise the
        // OaMenuManager2 check runs after the AppMenuManager check and sets both items again, so
        // the OA function list decides. For example, a package that exists with no
        // "ChannelService" function still ends with item 1 shown and item 2 hidden.
        if(autoSubscribeFlag!=null && autoSubscribeFlag.equals("true")){
            menu.getMenu().getItem(1).setVisible(false);
            menu.getMenu().getItem(2).setVisible(false);
        }else{
            if (AppMenuManager.getInstance(context).existsPackage(keyValue)) {
                menu.getMenu().getItem(1).setVisible(false);
                menu.getMenu().getItem(2).setVisible(true);
            } else {
                menu.getMenu().getItem(1).setVisible(true);
                menu.getMenu().getItem(2).setVisible(false);
            }
            if(OaMenuManager2.getInstance(getContext()).funcExists(keyValue,"ChannelService")){
                menu.getMenu().getItem(1).setVisible(false);
                menu.getMenu().getItem(2).setVisible(true);
            }else{
                menu.getMenu().getItem(1).setVisible(true);
                menu.getMenu().getItem(2).setVisible(false);
            }
        }
    }

    /**
     * pageSize 0 means push messages are accepted, so the switch is checked. The listener is
     * removed while setChecked runs and restored afterwards, so syncing the switch never starts a
     * setAcceptMsg request. Requires a non-null subscribeMainBean.
     */
    public final void refreshCheckedState() {
        pushSwitch.setOnCheckedChangeListener(null);
        if (subscribeMainBean.getPageSize() == 0) {
            pushSwitch.setChecked(true);
        } else {
            pushSwitch.setChecked(false);
        }
        pushSwitch.setOnCheckedChangeListener(pushCheckListener);
    }

    /**
     * 控制更新推送状态
     */
    @SuppressWarnings("deprecation")
    public final void updatePushStatus(final String accountId, final String publicAccount, final int pushStatus) {
        subscribeService = new BookingGateway();
        new Thread(new Runnable() {
            public void run() {
                int result = -1;
                if (subscribeService != null) {
                    result = subscribeService.setAcceptMsg(new DefaultResultListener(), accountId, publicAccount, pushStatus);
                }
                if (result == 1) {
                    SubscribeManager subDB = SubscribeManager.getInstance(context);
                    subDB.updatePropelling(subscribeMainBean, pushStatus);
                    /**
                     * 更新推送消息后刷新pageSize
                     */
                    for (String cacheKey : ListCache.cache.keySet()) {
                        List<SubscribeMainBean> list = ListCache.cache.get(cacheKey);
                        for (SubscribeMainBean subscribeMainBean : list) {
                            if (subscribeMainBean.getUserJid().equals(SubscribeDetailActivity.this.subscribeMainBean.getUserJid())) {
                                subscribeMainBean.setPageSize(pushStatus);
                            }
                        }
                    }
                    List<SubscribeMainBean> all = subDB.getAllSubscribed();
                    ListCache.cache.remove("-1");
                    ListCache.cache.put("-1", all);
                    List<SubscribeMainBean> mainBeans = SearchSubscribeActivity.listSubscribeMainBean;
                    if (mainBeans != null) {
                        for (SubscribeMainBean subs : mainBeans) {
                            if (subs.getSubContent().equals(SubscribeDetailActivity.this.subscribeMainBean.getSubContent())){
                                subs.setPageSize(pushStatus);
                            }
                        }
                    }
                    // The bean is updated before message 1 is sent, so refreshCheckedState in
                    // actionFailHandler reads the new value. For example, turning push off stores
                    // 1 and leaves the switch unchecked.
                    subscribeMainBean.setPageSize(pushStatus);
                    actionFailHandler.sendEmptyMessage(1);
                } else if (result == 0) {
                    actionFailHandler.sendEmptyMessage(0);
                } else {
                    actionFailHandler.sendEmptyMessage(2);
                }
                dismissProgressDialog();
            }
        }).start();
    }

    /**
     * 加载图标后创建桌面快捷方式
     */
    public final void loadShortcutIcon() {
        try {
            ImageLoader.loadBitmap(SubscribeDetailActivity.this, SelranoUtil.completeImagePath(imageUrl), new ImageLoader.ImageCallback() {
                @Override
                public void onFailed(@Nullable Drawable drawable) {
                }

                @Override
                public void onLoaded(Bitmap bitmap) {
                    Logger.log(Log.DEBUG, "SubscribeDetailActivity.add_to_desk  p1104 addShortcut  imageName : " + imageUrl);
                    shortcutBitmap = bitmap;
                    shortcutHandler.sendEmptyMessage(1);
                }

            });
        } catch (Exception e) {
            Logger.log(Log.DEBUG, "SubscribeDetailActivity.add_to_desk  addShortcut  exception e : " + e.toString());
        }
    }

    /**
     * 删除桌面快捷方式
     */
    public final void createShortcut() {
        Intent intent = new Intent();
        if (url != null && !url.equals("")) {
            Bundle bundle = new Bundle();
            intent.setClass(getApplicationContext(), WebViewActivity.class);
            bundle.putString("url.key", url);
            bundle.putBoolean("isShortcut",true);
            intent.putExtras(bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("to", StringUtil.toPublicId(publicAccount,
                    AppConstant.xmppServerName));
            intent.setClass(getApplicationContext(), ChatActivity.class);
            bundle.putBoolean("isShortcut",true);
            intent.putExtras(bundle);
        }

        intent.setAction(Intent.ACTION_MAIN);
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                nameView.getText().toString());
        shortcutIntent.putExtra("duplicate", true);
        shortcutIntent
                .setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        getApplicationContext().sendBroadcast(shortcutIntent);
    }

    /**
     * Back closes the progress dialog and consumes the key. Any worker thread keeps running and
     * its handler still updates the screen when the result arrives.
     */
    public final void showProgressDialog(String msg) {
        progressDialog.showProgressDialogWithKey("", msg, new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissProgressDialog();
                    return true;
                }
                return false;
            }
        }, true);
    }

    public final void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void getNewPublicSubData(String account) {
        if (!SystemUtil.isNetworkConnected(context)) {
            ToastUtil.show(getResources().getString(R.string.check_connection));
        }
    }

    /**
     * Results go to deleteHandler: 0 brings fresh data, -1 means deleted, and other values only
     * close the dialog. This uses the sourceType set by bindData. Nothing is sent if getPublicSrvInfo
     * returns null.
     */
    public void getNewData(final String accountKey) {
        if (SystemUtil.isNetworkConnected(context)) {
            new Thread(new Runnable() {
                public void run() {
                    // The field is replaced on the worker thread before the message is sent, so
                    // deleteHandler always reads the bean from this fetch. A null result leaves
                    // the field null and sends nothing.
                    subscribeBean = subscribeService.getPublicSrvInfo(new DefaultResultListener(), accountKey,
                            userId,sourceType);
                    if (subscribeBean != null) {
                        if (subscribeBean.getResultCode() == 0) {
                            deleteHandler.sendEmptyMessage(0);
                        } else if (subscribeBean.getResultCode() == -1) {
                            deleteHandler.sendEmptyMessage(-1);
                        } else {
                            deleteHandler.sendEmptyMessage(1);
                        }
                    }
                }
            }).start();
        } else {
            ToastUtil.show(getResources().getString(R.string.check_connection));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
