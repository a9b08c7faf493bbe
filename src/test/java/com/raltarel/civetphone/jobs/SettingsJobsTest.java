package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.fragment.main.MainTabConfig;
import com.raltarel.civetphone.app.ui.AboutSelranoActivity;
import com.raltarel.civetphone.app.ui.AccountDbDetailsActivity;
import com.raltarel.civetphone.app.service.openfire.XmppConnection;
import com.raltarel.civetphone.app.ui.ChangeEnvironmentActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.ChatBackGroundActivity;
import com.raltarel.civetphone.app.ui.ChatHisBackUpAndRestoreActivity;
import com.raltarel.civetphone.app.ui.IMSettingsActivity;
import com.raltarel.civetphone.app.ui.ClearMemoryActivity;
import com.raltarel.civetphone.app.ui.ContactsBlackActivity;
import com.raltarel.civetphone.app.ui.EnvironmentTestActivity;
import com.raltarel.civetphone.app.ui.FaceActivity;
import com.raltarel.civetphone.app.fragment.EnvironmentTest.FloatLogService;
import com.raltarel.civetphone.app.ui.LanguageActivity;
import com.raltarel.civetphone.app.ui.LockActivity;
import com.raltarel.civetphone.app.ui.MoreFunctionActivity;
import com.raltarel.civetphone.app.ui.NoDisturbActivity;
import com.raltarel.civetphone.app.ui.SelectSoundActivity;
import com.raltarel.civetphone.app.ui.SettingsAvoidDisturbActivity;
import com.raltarel.civetphone.app.ui.SettingsCommonActivity;
import com.raltarel.civetphone.app.ui.SettingsNoticeActivity;
import com.raltarel.civetphone.app.ui.SettingsHiddenLockActivity;
import com.raltarel.civetphone.app.ui.SettingsLockActivity;
import com.raltarel.civetphone.app.ui.SettingsSecretActivity;
import com.raltarel.civetphone.app.ui.SuspendedBallMenu;
import com.raltarel.civetphone.app.ui.SuspendedBallSwitchActivity;
import com.raltarel.civetphone.app.ui.UnlockHiddenActivity;
import com.raltarel.civetphone.app.ui.UpadateLockActivity;
import com.raltarel.view.widget.LockView;
import com.raltarel.view.widget.TouchPoint;
import com.raltarel.civetphone.app.ui.SetFontSizeActivity;
import com.raltarel.civetphone.app.ui.UpdateContentActivity;
import com.raltarel.civetphone.app.ui.UserProtocolActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.stub.ApiServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.account.SwitchTimeSyncTask;
import app.file.FileUtil;
import app.message.NormalMessage;
import app.store.MessageDao;
import app.util.SelranoUtil;
import selrano.config.AppConstant;

/** The settings screens, each reached from the more tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Accounts whose settings the tests change (stubs/server/accounts.txt). */
    static final String NORA = "11801", NORA_PASSWORD = "Civet11801";
    static final String OLGA = "11802", OLGA_PASSWORD = "Civet11802";
    static final String PABLO = "11803", PABLO_PASSWORD = "Civet11803";
    static final String QUINN = "11804", QUINN_PASSWORD = "Civet11804";
    static final String ROSA = "11805", ROSA_PASSWORD = "Civet11805";

    private final AppHarness host = new AppHarness();
    private XMPPConnection other;

    @After
    public void tearDown() {
        if (other != null) {
            other.disconnect();
        }
        host.close();
    }

    /** Opens an entry of the more tab, as the user taps it. */
    private <T extends Activity> T openFromMore(SelranoMainActivity main, int entry, Class<T> screen) {
        main.findViewById(R.id.menu_more_layout).performClick();
        host.tap(main.fragments[4].getView().findViewById(entry));
        return host.followOver(main, screen);
    }

    /** The stand-in web service's settings of the account (the XML the app reads), as another client asks for them. */
    private static String serverSettings(String account) throws IOException {
        HttpURLConnection call = (HttpURLConnection) new URL(ApiServer.start(0) + "ws/mysetting/getMySettingBySelranoNo").openConnection();
        call.setDoOutput(true);
        call.getOutputStream().write(("<mySettingInfo><myjid>" + account + "</myjid></mySettingInfo>").getBytes(StandardCharsets.UTF_8));
        try (InputStream in = call.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Waits until the sign-in's settings sync is over: the app keeps the time of the server's settings
     * and none of the sync's threads runs (with none on the server, its first thread keeps the time of
     * a blank upload, then starts one that sends the stored settings in full).
     */
    private void awaitSettingsSynced(String account) {
        host.await("the settings synced", () -> {
            try {
                String time = element(serverSettings(account), "date");
                return time != null && time.equals(host.app.getSharedPreferences(SelranoUtil.userPrefsName, 0).getString("sava_spilt_switch_time", null))
                        && Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                                .noneMatch(f -> f.getClassName().startsWith(SwitchTimeSyncTask.class.getName()));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Another account's own client sends a text to the account. */
    private void sendText(String from, String password, String to, String text) throws XMPPException {
        if (other == null) {
            ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1",
                    Integer.parseInt(System.getenv("CIVET_XMPP_PORT")), "localhost");
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            other = new XMPPConnection(config);
            other.connect();
            other.login(from, password, "test");
        }
        NormalMessage body = new NormalMessage();
        body.setText(text);
        Message message = new Message(to + "@localhost", Message.Type.chat);
        message.setBody(body.toXml());
        other.sendPacket(message);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * On the notice screen the user turns new-message notices off and picks the loud sound
     * for normal messages; both are kept on the device and the server. A message arriving while
     * the app is in the background then posts nothing; with notices on again, the next one posts a
     * notification on the loud sound's channel. The next start reads the settings back.
     */
    @Test
    public void noticesOffPostNothingAndOnPostWithTheChosenSound() throws Exception {
        SelranoMainActivity main = host.signIn(NORA, NORA_PASSWORD);
        awaitSettingsSynced(NORA);
        SettingsNoticeActivity notice = openFromMore(main, R.id.notification_setting, SettingsNoticeActivity.class);
        CompoundButton accept = notice.findViewById(R.id.accepted_splitbutton);
        assertTrue(accept.isChecked());
        accept.performClick();
        notice.findViewById(R.id.layout_normal_sound).performClick();
        SelectSoundActivity sounds = host.followOver(notice, SelectSoundActivity.class);
        // the pause's upload sends the settings read when it began, with the keys the sound screen adds by then
        awaitServerSetting(NORA, "isacceptmsg", "-1");
        Uri loud = Uri.parse("android.resource://" + host.app.getPackageName() + "/" + R.raw.botop5);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, loud), new ShadowMediaPlayer.MediaInfo(500, 0));
        sounds.findViewById(R.id.sound_loud_layout).performClick();
        host.back(sounds);
        assertEquals(notice.getString(R.string.sound_loud), ((TextView) notice.findViewById(R.id.normal_sound_name)).getText().toString());
        host.back(notice);
        host.await("the settings on the server", () -> {
            try {
                String saved = serverSettings(NORA);
                return "-1".equals(element(saved, "isacceptmsg")) && "5".equals(element(saved, "voiceCommon"));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });

        host.toBackground(main);
        sendText(AppHarness.BOB, AppHarness.BOB_PASSWORD, NORA, "First text");
        // the app stores the text, then decides its notice, then counts it on the chats tab: notices stay off until then
        TextView unread = main.unreadText;
        host.await("the text counted", () -> unread.isShown() && "1".contentEquals(unread.getText()));
        assertTrue(notifications().isEmpty());

        notice = openFromMore(main, R.id.notification_setting, SettingsNoticeActivity.class);
        accept = notice.findViewById(R.id.accepted_splitbutton);
        assertFalse(accept.isChecked());
        accept.performClick();
        host.back(notice);
        sendText(AppHarness.BOB, AppHarness.BOB_PASSWORD, NORA, "Second text");
        host.await("a notification", () -> !notifications().isEmpty());
        assertEquals(1, notifications().size());
        Notification posted = notifications().get(0);
        assertTrue(shadowOf(posted).getContentText().toString().contains("Second text"));
        assertEquals("HARDEST_VIBRATE", posted.getChannelId());

        host.restart();
        main = host.startApp(SelranoMainActivity.class);
        host.awaitState(3);
        awaitSettingsSynced(NORA);
        notice = openFromMore(main, R.id.notification_setting, SettingsNoticeActivity.class);
        assertTrue(((CompoundButton) notice.findViewById(R.id.accepted_splitbutton)).isChecked());
        assertEquals(notice.getString(R.string.sound_loud), ((TextView) notice.findViewById(R.id.normal_sound_name)).getText().toString());
    }

    /** Picks a time in the time picker the screen shows, as the user does. */
    private static void pickTime(LocalTime time) {
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(time.getHour(), time.getMinute());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Quiet hours: on the no-disturb screen the user turns quiet hours on from an hour ago
     * to an hour from now; a message arriving then posts no notification. On the avoid-disturb
     * screen the user picks the custom mode, which the server keeps and the screen shows again;
     * quiet hours are off and the next message posts one.
     */
    @Test
    public void quietHoursPostNoNotification() throws Exception {
        SelranoMainActivity main = host.signIn(OLGA, OLGA_PASSWORD);
        awaitSettingsSynced(OLGA);
        NoDisturbActivity quiet = host.start(NoDisturbActivity.class, new Intent(host.app, NoDisturbActivity.class));
        ((CompoundButton) quiet.findViewById(R.id.no_disturb)).performClick();
        LocalTime now = LocalTime.now().withSecond(0).withNano(0);
        quiet.findViewById(R.id.start_time_layout).performClick();
        pickTime(now.minusHours(1));
        quiet.findViewById(R.id.end_time_layout).performClick();
        pickTime(now.plusHours(1));
        assertEquals(now.plusHours(1).toString(), ((TextView) quiet.findViewById(R.id.end_time_text)).getText().toString());
        host.back(quiet);

        host.toBackground(main);
        sendText(AppHarness.BOB, AppHarness.BOB_PASSWORD, OLGA, "In quiet hours");
        // the app stores the text, then decides its notice, then lists it: quiet hours stay on until it is listed
        ListView chats = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        host.await("the text listed", () -> ChatJobsTest.texts(chats).contains("In quiet hours"));
        assertTrue(notifications().isEmpty());

        SettingsAvoidDisturbActivity modes = host.start(SettingsAvoidDisturbActivity.class, new Intent(host.app, SettingsAvoidDisturbActivity.class));
        assertTrue(modes.findViewById(R.id.imageallDayCheck).isShown());
        modes.findViewById(R.id.settings_rowcustom).performClick();
        host.back(modes);
        host.await("the mode on the server", () -> {
            try {
                return "-1".equals(element(serverSettings(OLGA), "disturbtype"));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        modes = host.start(SettingsAvoidDisturbActivity.class, new Intent(host.app, SettingsAvoidDisturbActivity.class));
        assertTrue(modes.findViewById(R.id.imagecustomCheck).isShown());
        assertFalse(modes.findViewById(R.id.imageallDayCheck).isShown());

        sendText(AppHarness.BOB, AppHarness.BOB_PASSWORD, OLGA, "After quiet hours");
        host.await("a notification", () -> !notifications().isEmpty());
        assertEquals(1, notifications().size());
        assertTrue(shadowOf(notifications().get(0)).getContentText().toString().contains("After quiet hours"));
    }

    /**
     * Quiet hours: the user picks a start time, then taps the start row again to change it; the
     * picker opens at the time just picked, not at the one kept before.
     */
    @Test
    public void quietHoursPickerOpensAtThePickedStart() {
        host.signIn(OLGA, OLGA_PASSWORD);
        awaitSettingsSynced(OLGA);
        NoDisturbActivity quiet = host.start(NoDisturbActivity.class, new Intent(host.app, NoDisturbActivity.class));
        CompoundButton on = quiet.findViewById(R.id.no_disturb);
        boolean wasOn = on.isChecked();
        if (!wasOn) {
            on.performClick();
        }
        LocalTime start = LocalTime.now().withSecond(0).withNano(0).minusHours(3);
        quiet.findViewById(R.id.start_time_layout).performClick();
        pickTime(start);
        assertEquals(start.toString(), ((TextView) quiet.findViewById(R.id.start_time_text)).getText().toString());
        quiet.findViewById(R.id.start_time_layout).performClick();
        TimePickerDialog again = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(start, LocalTime.of(shadowOf(again).getHourOfDay(), shadowOf(again).getMinute()));
        again.dismiss();
        if (!wasOn) {
            on.performClick();
        }
        host.back(quiet);
    }

    /** Waits until the stand-in web service holds the setting with the value. */
    private void awaitServerSetting(String account, String name, String value) {
        host.await(name + " on the server", () -> {
            try {
                return value.equals(element(serverSettings(account), name));
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Privacy: the user turns off friend-request verification, being found by phone and
     * stranger messages; each is kept on the device and on the server, and the next start shows
     * them as set.
     */
    @Test
    public void privacySwitchesAreKeptAndReadBack() {
        SelranoMainActivity main = host.signIn(PABLO, PABLO_PASSWORD);
        awaitSettingsSynced(PABLO);
        SettingsSecretActivity privacy = openFromMore(main, R.id.private_setting, SettingsSecretActivity.class);
        int[] changed = {R.id.add_friend_splitbutton, R.id.find_by_phone_splitbutton, R.id.allow_stranger_splitbutton};
        for (int id : changed) {
            CompoundButton option = privacy.findViewById(id);
            assertTrue(option.isChecked());
            option.performClick();
        }
        host.back(privacy);
        awaitServerSetting(PABLO, "isvalidate", "-1");
        awaitServerSetting(PABLO, "isphone", "-1");
        awaitServerSetting(PABLO, "isunfamiliar", "-1");

        host.restart();
        main = host.startApp(SelranoMainActivity.class);
        host.awaitState(3);
        awaitSettingsSynced(PABLO);
        privacy = openFromMore(main, R.id.private_setting, SettingsSecretActivity.class);
        for (int id : changed) {
            assertFalse(((CompoundButton) privacy.findViewById(id)).isChecked());
        }
        assertTrue(((CompoundButton) privacy.findViewById(R.id.find_by_internetmail_splitbutton)).isChecked());
        assertTrue(((CompoundButton) privacy.findViewById(R.id.find_by_selranoId_splitbutton)).isChecked());
    }

    /**
     * Privacy: the user turns off friend-request verification, looks at the blacklist and,
     * back on the privacy screen, turns verification on again; the server keeps it on.
     */
    @Test
    public void privacySwitchTurnedBackAfterTheBlacklistIsKept() {
        SelranoMainActivity main = host.signIn(ROSA, ROSA_PASSWORD);
        awaitSettingsSynced(ROSA);
        SettingsSecretActivity privacy = openFromMore(main, R.id.private_setting, SettingsSecretActivity.class);
        CompoundButton verify = privacy.findViewById(R.id.add_friend_splitbutton);
        assertTrue(verify.isChecked());
        host.tap(verify);
        host.tap(privacy.findViewById(R.id.contacts_blacklist));
        ContactsBlackActivity blackList = host.followOver(privacy, ContactsBlackActivity.class);
        awaitServerSetting(ROSA, "isvalidate", "-1");
        host.back(blackList);
        host.tap(verify);
        assertTrue(verify.isChecked());
        host.back(privacy);
        awaitServerSetting(ROSA, "isvalidate", "1");
    }

    /**
     * In the common settings the user picks simplified Chinese on the language screen; the
     * app reopens its main screen on the more tab with the tab titles in Chinese, the settings
     * screens show their strings in Chinese, and the next start keeps the language.
     */
    @Test
    public void languageSwitchesTheScreensStrings() {
        SelranoMainActivity main = host.signIn(QUINN, QUINN_PASSWORD);
        awaitSettingsSynced(QUINN);
        SettingsCommonActivity common = openFromMore(main, R.id.setting, SettingsCommonActivity.class);
        assertEquals("Follow system", text(common, R.id.local_language));
        host.tap(common.findViewById(R.id.language_layout));
        LanguageActivity languages = host.followOver(common, LanguageActivity.class);
        languages.findViewById(R.id.simplified_chinese_layout).performClick();
        assertTrue(languages.isFinishing());

        main = host.follow(SelranoMainActivity.class);
        assertEquals("我", main.titleText.getText().toString());
        assertEquals("消息", main.tabTitles[1]);
        common = openFromMore(main, R.id.setting, SettingsCommonActivity.class);
        assertEquals("通用", text(common, R.id.ivTitleName));
        assertEquals("简体中文", text(common, R.id.local_language));

        host.restart();
        main = host.startApp(SelranoMainActivity.class);
        host.awaitState(3);
        awaitSettingsSynced(QUINN);
        assertEquals("消息", main.tabTitles[1]);
        assertEquals(1, SelranoUtil.loadUserSettings(host.app).getHeight());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text view of the chat that shows the text, in a row laid out in the window. */
    private static TextView shownText(ListView chat, String text) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < chat.getChildCount(); i++) {
            if (chat.getChildAt(i).getHeight() > 0) {
                views.add(chat.getChildAt(i));
            }
        }
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
                return (TextView) v;
            }
            for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) {
                views.add(((ViewGroup) v).getChildAt(j));
            }
        }
        return null;
    }

    /**
     * In the common settings the user picks the largest body size; the common settings
     * show it, and Bob's chat shows its text in that size.
     */
    @Test
    public void fontSizeShowsInTheChat() {
        SelranoMainActivity main = host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD);
        IMMessage held = new IMMessage();
        held.setReceiver(AppHarness.BOB + "@localhost");
        held.setSubject("held-font");
        held.setNickname(AppHarness.BOB);
        NormalMessage text = new NormalMessage();
        text.setText("Big letters");
        held.setContent(text.toXml());
        MessageDao.getInstance(host.app).insertMessage(held);

        SettingsCommonActivity common = openFromMore(main, R.id.setting, SettingsCommonActivity.class);
        assertEquals(common.getString(R.string.middle), text(common, R.id.body_size));
        common.findViewById(R.id.body_size_layout).performClick();
        SetFontSizeActivity sizes = host.followOver(common, SetFontSizeActivity.class);
        sizes.findViewById(R.id.fontsize_5).performClick();
        host.back(sizes);
        assertEquals(common.getString(R.string.super_big), text(common, R.id.body_size));
        host.back(common);

        main.findViewById(MainTabConfig.getTabLayoutIds()[1]).performClick();
        ListView records = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        host.await("Bob's chat listed", () -> records.getAdapter().getCount() > 0);
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        ChatActivity chat = host.followOver(main, ChatActivity.class);
        host.onTop(chat);
        ListView list = chat.findViewById(R.id.chat_list);
        host.await("the text shown", () -> shownText(list, "Big letters") != null);
        assertEquals(chat.getResources().getDimension(R.dimen.font_l_mostbig), shownText(list, "Big letters").getTextSize(), 0.01);
    }

    private static File file(File dir, String path, int size) throws IOException {
        File f = new File(dir, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    private static long sizeOf(File f) {
        File[] children = f.listFiles();
        long size = f.isFile() ? f.length() : 0;
        for (File c : children == null ? new File[0] : children) {
            size += sizeOf(c);
        }
        return size;
    }

    /**
     * The storage screen, from the common settings, shows the app's cache as the size of
     * its files; clearing the cache from its menu deletes the cached files and keeps the emoji;
     * the chats kept (opened from the cache size) list Bob's chat, whose history the user deletes.
     */
    @Test
    public void storageShowsTheCacheSizeAndClearsIt() throws IOException {
        SelranoMainActivity main = host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD);
        IMMessage held = new IMMessage();
        held.setReceiver(AppHarness.BOB + "@localhost");
        held.setSubject("held-storage");
        held.setNickname(AppHarness.BOB);
        held.setAlias("Bob");
        held.setContent("Kept text");
        MessageDao.getInstance(host.app).insertMessage(held);
        File cacheRoot = new File(AppConstant.appFilesPath, ".SELRANO");
        File cached = file(cacheRoot, "chatFile/old.bin", 2 * 1024 * 1024);
        File emoji = file(cacheRoot, "emoji/smile.png", 4096);
        SettingsCommonActivity common = openFromMore(main, R.id.setting, SettingsCommonActivity.class);
        common.findViewById(R.id.clear_storage_layout).performClick();
        ClearMemoryActivity storage = host.followOver(common, ClearMemoryActivity.class);
        host.await("the sizes shown", () -> text(storage, R.id.tv_cs).length() > 0);
        assertEquals(FileUtil.formatFileSize(sizeOf(host.app.getFilesDir()) + sizeOf(cacheRoot)), text(storage, R.id.tv_cs));

        storage.findViewById(R.id.actionbar_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_clear_file));
        confirmDialog();
        assertFalse(cached.exists());
        assertTrue(emoji.exists());
        assertEquals(storage.getString(R.string.clear_all_storage_success), ShadowToast.getTextOfLatestToast());

        storage.findViewById(R.id.tv_cs).performClick();
        AccountDbDetailsActivity kept = host.followOver(storage, AccountDbDetailsActivity.class);
        ListView chats = kept.findViewById(R.id.db_list);
        host.idle();
        assertEquals(1, chats.getChildCount());
        assertTrue(chats.getChildAt(0).getHeight() > 0);
        assertEquals("Bob", ((TextView) chats.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        chats.getChildAt(0).findViewById(R.id.checkbox).performClick();
        kept.findViewById(R.id.del_button).performClick();
        confirmDialog();
        assertEquals(0, MessageDao.getInstance(host.app).getMessageCount(AppHarness.BOB + "@localhost"));
        assertEquals(0, chats.getAdapter().getCount());
    }

    /** Presses the positive button of the dialog the screen shows, and lets its message run. */
    private void confirmDialog() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
    }

    /**
     * On the IM settings the user turns on enter-to-send and the earpiece, picks the big
     * body size in its dialog and clears the chat history; the switches and the size are kept for
     * the next start, and the chat with Bob is gone from the store. Chat background and backup
     * open their screens.
     */
    @Test
    public void imSettingsAreKeptAndClearTheHistory() {
        host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD);
        IMMessage held = new IMMessage();
        held.setReceiver(AppHarness.BOB + "@localhost");
        held.setSubject("held-im");
        held.setNickname(AppHarness.BOB);
        held.setContent("Old text");
        MessageDao messages = MessageDao.getInstance(host.app);
        messages.insertMessage(held);
        IMSettingsActivity im = host.start(IMSettingsActivity.class, new Intent(host.app, IMSettingsActivity.class));
        ((CompoundButton) im.findViewById(R.id.enter_key_send_message)).performClick();
        ((CompoundButton) im.findViewById(R.id.handset_broadcast_language)).performClick();

        im.findViewById(R.id.body_size_layout).performClick();
        ListView sizes = ShadowDialog.getLatestDialog().findViewById(R.id.choose_listview_ch);
        host.idle();
        assertEquals(5, sizes.getChildCount());
        sizes.getChildAt(2).findViewById(R.id.layout_onclik).performClick();
        assertEquals(im.getString(R.string.big), text(im, R.id.body_size));

        im.findViewById(R.id.clear_chat).performClick();
        confirmDialog();
        assertEquals(0, messages.getMessageCount(AppHarness.BOB + "@localhost"));
        assertEquals(im.getString(R.string.delete_all_record), ShadowToast.getTextOfLatestToast());

        im.findViewById(R.id.im_bg).performClick();
        assertEquals(ChatBackGroundActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        im.findViewById(R.id.backup_and_restore).performClick();
        assertEquals(ChatHisBackUpAndRestoreActivity.class.getName(), host.nextStarted().getComponent().getClassName());
        host.back(im);

        host.restart();
        host.startApp(SelranoMainActivity.class);
        host.awaitState(3);
        im = host.start(IMSettingsActivity.class, new Intent(host.app, IMSettingsActivity.class));
        assertTrue(((CompoundButton) im.findViewById(R.id.enter_key_send_message)).isChecked());
        assertTrue(((CompoundButton) im.findViewById(R.id.handset_broadcast_language)).isChecked());
        assertEquals(im.getString(R.string.big), text(im, R.id.body_size));
    }

    /** The view and the views under it. */
    private static List<View> views(View root) {
        List<View> views = new ArrayList<>(List.of(root));
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) {
                views.add(((ViewGroup) v).getChildAt(j));
            }
        }
        return views;
    }

    /** The texts the views under root show. */
    private static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        for (View v : views(root)) {
            if (v instanceof TextView && v.isShown()) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    /**
     * The about screen shows the installed version; its update check is offered the
     * stand-in's newer release, whose notes the update screen shows with download and cancel.
     * Once the installed version is that release, the check answers that the app is up to date.
     */
    @Test
    public void aboutShowsTheVersionAndTheUpdateCheckAnswers() {
        SelranoMainActivity main = host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD);
        AboutSelranoActivity about = openFromMore(main, R.id.about, AboutSelranoActivity.class);
        assertEquals(about.getString(R.string.vertion) + "1.0", text(about, R.id.about_vertion_num));

        about.findViewById(R.id.check_update_btn).performClick();
        UpdateContentActivity update = host.followOver(about, UpdateContentActivity.class);
        host.await("the buttons shown", () -> update.findViewById(R.id.confirm_button).isShown());
        assertTrue(update.findViewById(R.id.cancle_button).isShown());
        WebView notes = null;
        for (View v : views(update.findViewById(R.id.show_content))) {
            if (v instanceof WebView) {
                notes = (WebView) v;
            }
        }
        assertTrue(shadowOf(notes).getLastLoadDataWithBaseURL().data.contains("<li>Quiet hours</li>"));
        host.back(update);

        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionCode = 2;
        about.findViewById(R.id.check_update_btn).performClick();
        host.await("the answer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(about.getString(R.string.nearest_vertion)));
        assertNull(host.nextStarted());
    }

    /**
     * Five taps on the about screen's version turn developer mode on and copy the user's
     * database for the developer; the copy stays in the app's private folder, out of the
     * storage that other apps can read.
     */
    @Test
    public void versionTapsKeepTheDatabaseCopyPrivate() {
        SelranoMainActivity main = host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD);
        AboutSelranoActivity about = openFromMore(main, R.id.about, AboutSelranoActivity.class);
        try {
            for (int i = 0; i < 5; i++) {
                about.findViewById(R.id.about_vertion_num).performClick();
            }
            String db = SelranoUtil.getLoginConfig(host.app).getDefaultTitle();
            assertFalse(new File(host.app.getExternalFilesDir(null), ".SELRANO/" + db).exists());
            assertTrue(new File(host.app.getFilesDir(), ".SELRANO/" + db).exists());
        } finally {
            AppConstant.resetDone = false; // the developer mode's static flag outlives this app in the test JVM
        }
    }

    /**
     * The user agreement screen (started from its manifest entry; nothing in the app
     * starts it) shows the agreement the screen holds, laid out to fill the screen.
     */
    @Test
    public void userAgreementShowsItsText() {
        host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD);
        UserProtocolActivity agreement = host.start(UserProtocolActivity.class, new Intent(host.app, UserProtocolActivity.class));
        TextView text = agreement.findViewById(R.id.about_user_protocol);
        assertEquals(agreement.getString(R.string.user_protocol), text(agreement, R.id.ivTitleName));
        assertTrue(text.getText().toString().contains("欢迎使用"));
        assertTrue(text.getText().toString().contains("7.3 EXA"));
        assertTrue(text.getHeight() > 0);
    }

    /** Drags a finger over the lock view's points (0-8, row by row) in order, as a user draws a pattern. */
    private void draw(Activity screen, int... points) {
        LockView view = screen.findViewById(R.id.lock_view);
        host.await("the lock view to take a pattern", () -> view.enabled);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            TouchPoint p = view.points[points[i] / 3][points[i] % 3];
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, p.x, p.y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        host.idle();
    }

    /** Taps the view under root that shows the text. */
    private static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private String hiddenPattern() {
        return SelranoUtil.getPreferenceValue(host.app, "hidden_pwd", String.class);
    }

    /**
     * Hidden chats: from the privacy settings the user sets the hidden-chat pattern
     * (drawn twice); changing it asks for the old one first, where a wrong one closes the check
     * and the right one goes on to the new pattern; the notice switch for hidden chats is kept,
     * and a reset is set for half an hour later.
     */
    @Test
    public void hiddenChatPatternIsSetCheckedAndChanged() {
        SelranoMainActivity main = host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD);
        SettingsSecretActivity privacy = openFromMore(main, R.id.private_setting, SettingsSecretActivity.class);
        tap(privacy.getWindow().getDecorView(), privacy.getString(R.string.hidden_mode));
        SettingsHiddenLockActivity hidden = host.followOver(privacy, SettingsHiddenLockActivity.class);
        View screen = hidden.getWindow().getDecorView();

        tap(screen, "Change hidden password");
        UpadateLockActivity set = host.follow(UpadateLockActivity.class);
        assertEquals(set.getString(R.string.hidden_draw_pattern), text(set, R.id.lock_hint_tv));
        draw(set, 0, 1, 2, 5, 8);
        draw(set, 0, 1, 2, 5, 8);
        assertEquals("01258", hiddenPattern());
        host.returned(set);

        tap(screen, "Change hidden password");
        UnlockHiddenActivity check = host.follow(UnlockHiddenActivity.class);
        assertEquals(check.getString(R.string.hidden_draw_oldpattern), text(check, R.id.lock_count_tv));
        draw(check, 0, 3, 6, 7, 8);
        assertTrue(check.isFinishing());
        host.returned(check);
        assertNull(host.nextStarted());

        tap(screen, "Change hidden password");
        check = host.follow(UnlockHiddenActivity.class);
        draw(check, 0, 1, 2, 5, 8);
        host.returned(check);
        set = host.follow(UpadateLockActivity.class);
        draw(set, 2, 4, 6, 7, 8);
        draw(set, 2, 4, 6, 7, 8);
        assertEquals("24678", hiddenPattern());
        host.returned(set);

        CompoundButton notice = hidden.findViewById(R.id.slipbtn_hidden_notice);
        assertFalse(notice.isChecked());
        notice.performClick();
        assertTrue(SelranoUtil.getPreferenceValue(host.app, "hidden_notice", Boolean.class));

        long before = System.currentTimeMillis();
        tap(screen, "Reset hidden password");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), hidden.getString(R.string.confirm));
        long reset = SelranoUtil.getPreferenceValue(host.app, "hidden_reset_time", Long.class);
        assertTrue(reset >= before + 30 * 60000 && reset <= System.currentTimeMillis() + 30 * 60000);
        assertTrue(hidden.isFinishing());
    }

    /**
     * Environment test (started from its manifest entry; nothing in the app starts it):
     * the ping page connects to the chat server's port and not to a closed one; the log tab's
     * page starts the floating log window, which lists the line its test button sends; the
     * database page lists the files of the app's folder.
     */
    @Test
    public void environmentTestPingsShowsTheLogAndTheFiles() throws IOException {
        host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD);
        file(new File(AppConstant.appFilesPath, ".SELRANO"), "civet.db", 1024);
        EnvironmentTestActivity test = host.start(EnvironmentTestActivity.class, new Intent(host.app, EnvironmentTestActivity.class));
        View ping = test.fragments.get(0).getView();
        ((EditText) ping.findViewById(R.id.host)).setText("127.0.0.1");
        ((EditText) ping.findViewById(R.id.port)).setText(System.getenv("CIVET_XMPP_PORT"));
        ping.findViewById(R.id.environment_singtest).performClick();
        host.await("the chat server reached", () -> "true".equals(((TextView) ping.findViewById(R.id.isconect)).getText().toString()));
        ((EditText) ping.findViewById(R.id.port)).setText("1");
        ping.findViewById(R.id.environment_singtest).performClick();
        host.await("the closed port refused", () -> "false".equals(((TextView) ping.findViewById(R.id.isconect)).getText().toString()));

        test.findViewById(R.id.log).performClick();
        assertEquals(3, test.viewPager.getCurrentItem());
        View log = test.fragments.get(3).getView();
        ((EditText) log.findViewById(R.id.alpha)).setText("8");
        log.findViewById(R.id.btnStartService).performClick();
        host.idle();
        Intent started = host.otherServices.get(host.otherServices.size() - 1);
        assertEquals(FloatLogService.class.getName(), started.getComponent().getClassName());
        ServiceController<FloatLogService> window = Robolectric.buildService(FloatLogService.class, started).create().startCommand(0, 1);
        try {
            log.findViewById(R.id.btnMsg).performClick();
            host.idle();
            assertEquals(0.8f, window.get().floatView.getAlpha(), 0.001);
            assertEquals(List.of("111111"), window.get().allLogs);
        } finally {
            window.destroy();
        }

        test.findViewById(R.id.db).performClick();
        host.idle();
        ListView files = test.fragments.get(2).getView().findViewById(R.id.lv_db_name);
        assertTrue(files.getHeight() > 0);
        assertTrue(shownTexts(files).contains("civet.db"));
    }

    /** Environment test: a port above 65535 typed on the ping page is answered as not reachable. */
    @Test
    public void environmentTestPingAnswersAPortAbove65535() {
        host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD);
        EnvironmentTestActivity test = host.start(EnvironmentTestActivity.class, new Intent(host.app, EnvironmentTestActivity.class));
        View ping = test.fragments.get(0).getView();
        ((EditText) ping.findViewById(R.id.host)).setText("127.0.0.1");
        ((EditText) ping.findViewById(R.id.port)).setText("70000");
        ping.findViewById(R.id.environment_singtest).performClick();
        host.await("the port answered", () -> "false".equals(((TextView) ping.findViewById(R.id.isconect)).getText().toString()));
    }

    /**
     * Environment test on a fresh install (from its manifest entry, before any sign-in): the
     * app's folder does not exist yet, and the database and clear pages open.
     */
    @Test
    public void environmentTestOpensBeforeTheAppFolderExists() throws IOException {
        // a fresh install: gone is the folder that an earlier test of this run left
        File folder = new File(AppConstant.appFilesPath, ".SELRANO");
        if (folder.exists()) {
            Files.walk(folder.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        assertFalse(folder.exists());
        EnvironmentTestActivity test = host.start(EnvironmentTestActivity.class, new Intent(host.app, EnvironmentTestActivity.class));
        test.findViewById(R.id.db).performClick();
        host.idle();
        ListView files = test.fragments.get(2).getView().findViewById(R.id.lv_db_name);
        assertTrue(files.isShown());
        test.findViewById(R.id.clear).performClick();
        host.idle();
        ListView folders = test.fragments.get(4).getView().findViewById(R.id.clear_lv);
        assertTrue(folders.isShown());
    }

    /**
     * Runs the user's action; where the app ends its process (System.exit), the host stops it
     * there, as the process's end, and says so.
     */
    @SuppressWarnings("removal")
    private static boolean processEnds(Runnable action) {
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("process ended");
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException ended) {
            return true;
        } finally {
            System.setSecurityManager(system);
        }
    }

    /**
     * Environment change (started from its manifest entry): the custom environment shows
     * the servers in use; an empty chat host is refused; with the chat server's host name changed,
     * confirming writes the environment file and ends the app, and its next start signs in there.
     */
    @Test
    public void environmentChangeMovesTheNextSignIn() {
        host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD);
        assertEquals("127.0.0.1", XmppConnection.connection.getHost());
        File settings = new File(host.app.getFilesDir(), ChangeEnvironmentActivity.environmentFileName);
        long written = settings.lastModified();
        ChangeEnvironmentActivity change = host.start(ChangeEnvironmentActivity.class, new Intent(host.app, ChangeEnvironmentActivity.class));
        change.findViewById(R.id._diy).performClick();
        EditText chatHost = change.findViewById(R.id.XMPP_Host);
        assertTrue(chatHost.isEnabled());
        assertEquals("127.0.0.1", chatHost.getText().toString());
        assertEquals(System.getenv("CIVET_XMPP_PORT"), ((EditText) change.findViewById(R.id.XMPP_Port)).getText().toString());

        chatHost.setText("");
        assertFalse(processEnds(() -> change.findViewById(R.id.confirm_btn).performClick()));
        assertEquals(written, settings.lastModified());

        chatHost.setText("localhost");
        assertTrue(processEnds(() -> change.findViewById(R.id.confirm_btn).performClick()));
        host.restart();
        host.startApp(SelranoMainActivity.class);
        host.awaitState(3);
        host.await("her chat connection signed in", () -> XmppConnection.connection != null && XmppConnection.connection.getUser() != null);
        assertEquals("localhost", XmppConnection.connection.getHost());
        assertEquals(AppHarness.ALICE, XmppConnection.connection.getUser().split("@")[0]);
    }

    /**
     * Floating ball: the more-functions screen and the ball's menu (each opened as its
     * manifest entry: nothing in the app starts them) show the ball on, as nothing was kept yet.
     * A menu entry asks for the phone permission, and when it is refused says where to give it;
     * with it given, the entry dials its number. Turning the ball off in the menu asks on the
     * switch screen, whose close keeps it off and turns off the more-functions switch; the next
     * menu shows it off and the more-functions switch turns it on again.
     */
    @Test
    public void floatingBallMenuDialsAndItsSwitchIsKept() {
        host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD);
        SharedPreferences kept = host.app.getSharedPreferences("show_ball_switch", Context.MODE_PRIVATE);
        MoreFunctionActivity more = host.start(MoreFunctionActivity.class, new Intent(host.app, MoreFunctionActivity.class));
        CompoundButton moreSwitch = more.findViewById(R.id.suspended_ball);
        assertTrue(moreSwitch.isChecked());
        SuspendedBallMenu menu = host.start(SuspendedBallMenu.class, new Intent(host.app, SuspendedBallMenu.class));
        assertTrue(menu.closeBallSwitch.isChecked());

        menu.findViewById(R.id.call_2).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(host.nextStarted());
        menu.onRequestPermissionsResult(102, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(menu.getString(R.string.call_phone_permission)));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(host.app).grantPermissions(Manifest.permission.CALL_PHONE);
        menu.findViewById(R.id.call_2).performClick();
        Intent dialed = host.nextStarted();
        assertEquals(Intent.ACTION_CALL, dialed.getAction());
        assertEquals("tel:110", dialed.getDataString());
        assertTrue(menu.isFinishing());

        menu = host.start(SuspendedBallMenu.class, new Intent(host.app, SuspendedBallMenu.class));
        menu.closeBallSwitch.performClick();
        SuspendedBallSwitchActivity ask = host.follow(SuspendedBallSwitchActivity.class);
        ask.closeButton.performClick();
        host.idle();
        assertEquals(1, kept.getInt("show_ball_switch", 0));
        assertFalse(moreSwitch.isChecked());
        assertTrue(ask.isFinishing());
        menu = host.start(SuspendedBallMenu.class, new Intent(host.app, SuspendedBallMenu.class));
        assertFalse(menu.closeBallSwitch.isChecked());
        moreSwitch.performClick();
        assertEquals(0, kept.getInt("show_ball_switch", 1));
    }

    /**
     * Swipe back: in the chat Nora wrote to (a swipe-back screen) a drag from the left
     * edge that stops short springs the screen back; one past a third of its width closes it.
     */
    @Test
    public void swipeFromTheEdgeClosesTheChat() throws XMPPException {
        SelranoMainActivity main = host.signIn(ROSA, ROSA_PASSWORD);
        sendText(NORA, NORA_PASSWORD, ROSA, "Swipe me");
        main.findViewById(MainTabConfig.getTabLayoutIds()[1]).performClick();
        ListView records = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        host.await("Nora's chat listed", () -> records.getAdapter().getCount() > 0);
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        ChatActivity chat = host.followOver(main, ChatActivity.class);
        View content = ((ViewGroup) chat.getWindow().getDecorView()).getChildAt(0);
        int width = chat.getWindow().getDecorView().getWidth();

        swipe(chat, 2, width / 5);
        assertFalse(chat.isFinishing());
        assertEquals(0, content.getTranslationX(), 0.01);
        swipe(chat, 2, width / 2);
        assertTrue(chat.isFinishing());
    }

    /**
     * Face lock: in the lock settings (privacy, the lock's row) the user turns the face
     * lock on; with no face kept yet, the face screen asks her to record one. She starts the scan;
     * the front camera's frames reach the face detector, whose stand-in finds no face: the
     * recording does not start and the screen asks for a face in the frame.
     */
    @Test
    public void faceLockAsksForAFaceTheDetectorDoesNotFind() {
        SelranoMainActivity main = host.signIn(ROSA, ROSA_PASSWORD);
        SettingsSecretActivity privacy = openFromMore(main, R.id.private_setting, SettingsSecretActivity.class);
        tap(privacy.getWindow().getDecorView(), privacy.getString(R.string.safe_lock));
        SettingsLockActivity locks = host.followOver(privacy, SettingsLockActivity.class);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        locks.findViewById(R.id.change_face_lock_set).performClick();
        FaceActivity face = host.followOver(locks, FaceActivity.class);
        assertEquals(FaceActivity.MODE_RECORD, face.mode);
        assertEquals(face.getString(R.string.face_need_record), face.tipsText2.getText().toString());
        face.actionButton.performClick();
        assertFalse(face.tipsView.isShown());

        SurfaceHolder preview = shadowOf(face.lockManager).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(face.lockManager).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(preview);
            c.surfaceChanged(preview, 0, 480, 640);
        }
        Camera.Size size = face.lockManager.camera.getParameters().getPreviewSize();
        Canvas screen = new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));
        host.await("the screen asks for a face in the frame", () -> {
            shadowOf(face.lockManager.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            face.faceView.draw(screen);
            assertFalse(face.faceView.progressRunning);
            return face.getString(R.string.face_in_frame).equals(face.faceView.text2);
        });
    }

    /**
     * Screen monitor: with the gesture lock set in the lock settings, the screen coming
     * on (as the host reports it) asks for nothing; the screen going off while the app is in
     * front makes it ask for the pattern.
     */
    @Test
    public void screenOffAsksForTheLock() {
        SelranoMainActivity main = host.signIn(ROSA, ROSA_PASSWORD);
        SettingsSecretActivity privacy = openFromMore(main, R.id.private_setting, SettingsSecretActivity.class);
        tap(privacy.getWindow().getDecorView(), privacy.getString(R.string.safe_lock));
        SettingsLockActivity locks = host.followOver(privacy, SettingsLockActivity.class);
        locks.findViewById(R.id.change_lock_set).performClick();
        UpadateLockActivity set = host.follow(UpadateLockActivity.class);
        draw(set, 0, 1, 2, 5, 8);
        draw(set, 0, 1, 2, 5, 8);
        host.returned(set);
        assertTrue(((Switch) locks.findViewById(R.id.change_lock_set)).isChecked());

        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(host.nextStarted());
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        LockActivity lock = host.follow(LockActivity.class);
        draw(lock, 0, 1, 2, 5, 8);
        assertTrue(lock.isFinishing());
    }

    /** A finger put down at x and lifted at the other x, halfway up the screen. */
    private void swipe(Activity screen, int from, int to) {
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2f, 200, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, 200, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to, 200, 0));
        host.idle();
    }

    /** The storage screen lays out its pie chart, and the cache size below it stays laid out. */
    @Test
    public void storagePieChartLaidOutAboveTheSizes() {
        SelranoMainActivity main = host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD);
        SettingsCommonActivity common = openFromMore(main, R.id.setting, SettingsCommonActivity.class);
        host.tap(common.findViewById(R.id.clear_storage_layout));
        ClearMemoryActivity storage = host.followOver(common, ClearMemoryActivity.class);
        host.await("the sizes shown", () -> text(storage, R.id.tv_cs).length() > 0);
        View chart = storage.findViewById(R.id.circle_view), size = storage.findViewById(R.id.tv_cs);
        assertTrue("the chart laid out", chart.isShown() && chart.getHeight() > 0);
        assertTrue("the cache size laid out below it", size.isShown() && size.getHeight() > 0);
    }
}
