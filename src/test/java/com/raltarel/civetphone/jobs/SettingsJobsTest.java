package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.net.Uri;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.NoDisturbActivity;
import com.raltarel.civetphone.app.ui.SelectSoundActivity;
import com.raltarel.civetphone.app.ui.SettingsAvoidDisturbActivity;
import com.raltarel.civetphone.app.ui.SettingsNoticeActivity;
import com.raltarel.civetphone.app.ui.SettingsSecretActivity;
import com.raltarel.civetphone.stub.ApiServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.message.NormalMessage;
import app.store.MessageDao;
import app.util.SelranoUtil;

/** Issue 18, the settings screens, each reached from the more tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Accounts whose settings the tests change (stubs/server/accounts.txt). */
    static final String NORA = "11801", NORA_PASSWORD = "Civet11801";
    static final String OLGA = "11802", OLGA_PASSWORD = "Civet11802";
    static final String PABLO = "11803", PABLO_PASSWORD = "Civet11803";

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
        main.fragments[4].getView().findViewById(entry).performClick();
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

    /** Waits until the sign-in's settings sync is over: the app keeps the time of the server's settings. */
    private void awaitSettingsSynced(String account) {
        host.await("the settings synced", () -> {
            try {
                String time = element(serverSettings(account), "date");
                return time != null && time.equals(host.app.getSharedPreferences(SelranoUtil.userPrefsName, 0).getString("sava_spilt_switch_time", null));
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
     * Job 1: on the notice screen the user turns new-message notices off and picks the loud sound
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
        MessageDao messages = MessageDao.getInstance(host.app);
        host.await("the text stored", () -> messages.getMessageCount(AppHarness.BOB + "@localhost") == 1);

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
     * Job 1, quiet hours: on the no-disturb screen the user turns quiet hours on from an hour ago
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
        MessageDao messages = MessageDao.getInstance(host.app);
        host.await("the text stored", () -> messages.getMessageCount(AppHarness.BOB + "@localhost") == 1);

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
     * Job 2, privacy: the user turns off friend-request verification, being found by phone and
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
}
