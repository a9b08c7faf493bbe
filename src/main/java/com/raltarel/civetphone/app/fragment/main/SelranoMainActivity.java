package com.raltarel.civetphone.app.fragment.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.BaseFragmentActivity;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.app.service.TokenService;
import com.raltarel.civetphone.app.ui.AddContactWayActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.app.ui.ZBarActivity;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.umeng.analytics.MobclickAgent;

import app.store.MessageDao;
import logging.Logger;
import trace.ClickTracer;
import util.PermissionUtil;
import util.StringUtil;
import util.ToastHelper;

/**
 * The main screen: five tabs from MainTabConfig (contacts, chat records, apps, explore, more)
 * under one title bar. Local broadcasts are handed on to every tab page; the chat records page
 * reports its unread count back for the tab badge. getInstance is the live instance or null.
 */
public class SelranoMainActivity extends BaseFragmentActivity implements View.OnClickListener,
        MainBaseFragment.UnreadListener {

    public static SelranoMainActivity instance;

    public static SelranoMainActivity getInstance() {
        return instance;
    }

    public MainBaseFragment[] fragments;
    public String[] tabTags;
    public String[] tabTitles;
    public View[] tabLayouts;
    public ImageView[] tabImages;
    public TextView[] tabTexts;
    public int[] iconsNormal;
    public int[] iconsPressed;
    public int currentTab = -1;
    public TextView titleText;
    public RadioGroup contactRadioGroup;
    public ImageButton menuButton;
    public TextView unreadText;
    public long lastBackTime = 0L;
    public BroadcastReceiver tabReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selrano_main);
        instance = this;

        titleText = (TextView) findViewById(R.id.ivTitleName);
        contactRadioGroup = (RadioGroup) findViewById(R.id.radio_contact_group);
        unreadText = (TextView) findViewById(R.id.chats_unread_text);
        menuButton = (ImageButton) findViewById(R.id.actionbar_menu);
        menuButton.setImageResource(R.drawable.title_add);
        menuButton.setOnClickListener(this);

        tabTags = MainTabConfig.getTabTags();
        tabTitles = MainTabConfig.getTabTitles(this, !MainTabConfig.visible);
        iconsNormal = MainTabConfig.getMenuIconsNormal();
        iconsPressed = MainTabConfig.getMenuIconsPressed();
        int[] layoutIds = MainTabConfig.getTabLayoutIds();
        int[] imageIds = MainTabConfig.getTabImageIds();
        int[] textIds = MainTabConfig.getTabTextIds();
        tabLayouts = new View[layoutIds.length];
        tabImages = new ImageView[layoutIds.length];
        tabTexts = new TextView[layoutIds.length];
        for (int i = 0; i < layoutIds.length; i++) {
            tabLayouts[i] = findViewById(layoutIds[i]);
            tabLayouts[i].setOnClickListener(this);
            tabImages[i] = (ImageView) findViewById(imageIds[i]);
            tabTexts[i] = (TextView) findViewById(textIds[i]);
            tabTexts[i].setText(tabTitles[i]);
        }

        // Pages restored by the fragment manager are reused; the others are created here.
        MainBaseFragment[] created = MainTabConfig.createTabFragments();
        fragments = new MainBaseFragment[created.length];
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < created.length; i++) {
            fragments[i] = (MainBaseFragment) getSupportFragmentManager().findFragmentByTag(tabTags[i]);
            if (fragments[i] == null) {
                fragments[i] = created[i];
                ft.add(R.id.main_fragment_container, fragments[i], tabTags[i]);
            }
            ft.hide(fragments[i]);
        }
        ft.commitNow();

        tabReceiver = new TabReceiver();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"roster.subscribe", "roster.added", "roster.deleted",
                "roster.updated", "roster.presence.changed", "user.updated", "GROUP_CHANGE",
                "roster.newmessage", "multiuserchat.info.change", "multiuserchat.participant.status.change",
                "rejoin_multiuserroom_success", "com.sendmessage.finish", "chat_send_msg",
                "action_xmpp_connenct_status", "reset_hidden"}) {
            filter.addAction(action);
        }
        AppContext.getLocalBroadcastManager().registerReceiver(tabReceiver, filter);

        PermissionUtil.checkPermissions(this, MainTabConfig.getRequiredPermissions(), 1);
        // signed in: the push token, the SIP engine (LinphoneService) and the account's SIP registration
        startService(new Intent(this, TokenService.class));
        startService(); // the signed-in user's chat services (BaseFragmentActivity), which sign-out stops
        handleStartIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleStartIntent(intent);
    }

    /** "item" picks the tab; a language change reopens on the more tab; an SSO sid opens its page. */
    public final void handleStartIntent(Intent intent) {
        int item = currentTab < 0 ? 1 : currentTab;
        if (intent != null && intent.getExtras() != null) {
            item = intent.getIntExtra("item", item);
            if (intent.getBooleanExtra("languageChanged", false)) {
                item = fragments.length - 1;
            }
            String ssoSid = intent.getStringExtra("ssoSid");
            if (StringUtil.hasValue(ssoSid)) {
                intent.removeExtra("ssoSid");
                Intent web = new Intent(this, WebViewActivity.class);
                web.putExtra("url.key", "https://portal.example/appauth/appauth.html?sid=" + Uri.encode(ssoSid));
                startActivity(web);
            }
        }
        if (item < 0 || item >= fragments.length) {
            item = 1;
        }
        selectTab(item);
    }

    public final void selectTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            boolean selected = i == index;
            tabImages[i].setImageResource(selected ? iconsPressed[i] : iconsNormal[i]);
            tabTexts[i].setSelected(selected);
            tabLayouts[i].setSelected(selected);
            if (selected) {
                ft.show(fragments[i]);
            } else {
                ft.hide(fragments[i]);
            }
        }
        ft.commitNowAllowingStateLoss();
        boolean changed = currentTab != index;
        currentTab = index;
        // The contacts page shows its private/organization switch in place of the title.
        boolean contacts = index == 0;
        contactRadioGroup.setVisibility(contacts ? View.VISIBLE : View.GONE);
        titleText.setVisibility(contacts ? View.GONE : View.VISIBLE);
        titleText.setText(tabTitles[index]);
        menuButton.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        if (changed) {
            fragments[index].refresh();
        }
    }

    @Override
    public void onClick(View v) {
        ClickTracer.onClickStart(v);
        try {
            if (v.getId() == R.id.actionbar_menu) {
                showMemu(v);
                return;
            }
            for (int i = 0; i < tabLayouts.length; i++) {
                if (tabLayouts[i] == v) {
                    selectTab(i);
                    return;
                }
            }
        } finally {
            ClickTracer.onClickEnd();
        }
    }

    /** The "+" menu of the chat records: start a group chat, add a contact, scan a code. */
    public void showMemu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.getMenu().add(0, 1, 0, R.string.build_group);
        popupMenu.getMenu().add(0, 2, 1, R.string.add_contact_way);
        popupMenu.getMenu().add(0, 3, 2, R.string.qrcode_scanner_title);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent();
                switch (item.getItemId()) {
                    case 1:
                        intent.setClass(SelranoMainActivity.this, ContactsSelectActivity.class);
                        intent.putExtra(ContactsSelectActivity.SELECT_MODE, ContactsSelectActivity.MODE_CHAT);
                        intent.putExtra("fromSelranoActivity", "fromSelranoActivity");
                        startActivity(intent);
                        return true;
                    case 2:
                        intent.setClass(SelranoMainActivity.this, AddContactWayActivity.class);
                        startActivity(intent);
                        return true;
                    case 3:
                        if (PermissionUtil.checkPermission(SelranoMainActivity.this, Manifest.permission.CAMERA, 57)) {
                            intent.setClass(SelranoMainActivity.this, ZBarActivity.class);
                            startActivity(intent);
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    /** Places an outside call through the phone app; without the call permission the dialer opens. */
    public void callPhone(String phoneNumber) {
        Uri uri = Uri.parse("tel:" + phoneNumber);
        boolean canCall = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /** Stores a message built elsewhere, queues it for sending and tells the chat lists. */
    public void sendMsg(IMMessage msg) {
        long seq = MessageDao.getInstance(this).insertMessage(msg);
        if (seq != -1) {
            msg.setSeq((int) seq);
        }
        Intent send = new Intent();
        send.putExtra("immessage.key", msg);
        send.setClass(this, SendMsgService.class);
        SendMsgService.enqueueSend(this, send);
        Intent intent = new Intent("roster.newmessage");
        intent.putExtra("immessage.key", msg);
        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
    }

    /** The app went to the background: close the analytics session. */
    public void doMobclickAgentEnd() {
        MobclickAgent.onPause(this);
    }

    /** The app came back from the background: open an analytics session again. */
    public void doMobclickAgentStartForBG() {
        MobclickAgent.onResume(this);
    }

    @Override
    public void onRefreshUnread(int count, int type) {
        if (unreadText == null) {
            return;
        }
        if (count > 0) {
            unreadText.setText(count > 99 ? "99+" : String.valueOf(count));
            unreadText.setVisibility(View.VISIBLE);
        } else {
            unreadText.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            long now = System.currentTimeMillis();
            if (now - lastBackTime > 2000L) {
                ToastHelper.show(this, getResources().getString(R.string.click_again_exit), Toast.LENGTH_SHORT);
                lastBackTime = now;
            } else {
                lastBackTime = 0L;
                moveTaskToBack(true);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (tabReceiver != null) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(tabReceiver);
            tabReceiver = null;
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** Hands each local broadcast on to every tab page; each page keeps the actions it needs. */
    public class TabReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(Log.DEBUG, "SelranoMainActivity.TabReceiver action=" + intent.getAction());
            if (fragments == null) {
                return;
            }
            // as the contacts' other host does: an organisation name means an organisation page
            if ("GROUP_CHANGE".equals(intent.getAction())) {
                intent.putExtra("has_org", !TextUtils.isEmpty(intent.getStringExtra("person_group")));
            }
            for (MainBaseFragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.handleIntent(intent);
                }
            }
        }
    }
}
