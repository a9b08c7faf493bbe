package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.IMMessage;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.model2.ConfigOptions;
import app.model2.SortableEntry;
import app.util.SelranoUtil;

/** The rules an incoming chat message rests on: how it is stored and dated, listed, and notified. */
@RunWith(RobolectricTestRunner.class)
public class IncomingMessageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Alice's store: the one her saved sign-in names. */
    @Before
    public void signedIn() {
        app.getSharedPreferences("fsc_login_set", Context.MODE_PRIVATE).edit().putString("username", "10001").commit();
        SelranoUtil.loadLoginConfig(app, true);
    }

    /** A message as the chat server delivers it, read by Smack's parser with its extensions. */
    private static Message receive(String from, String type, String id, String body, String stamp) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader("<message from='" + from + "' to='10001@localhost/phone' type='" + type
                + "' id='" + id + "'><body>" + body + "</body>"
                + (stamp == null ? "" : "<x xmlns='jabber:x:delay' from='localhost' stamp='" + stamp + "'/>")
                + "</message>"));
        parser.next();
        return (Message) PacketParserUtils.parseMessage(parser);
    }

    private static String local(String utc) throws Exception {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new SimpleDateFormat(MessageDao.TIME_PATTERN, Locale.ENGLISH).format(iso.parse(utc));
    }

    /**
     * A chat message is kept under its sender's bare address (no resource, lower case), a room's
     * message under the room with the speaker as owner; each is dated by its jabber:x:delay stamp
     * (the server's time), one without a stamp by the time it arrived.
     */
    @Test
    public void incomingMessageIsKeptUnderItsChatAndDatedByItsStamp() throws Exception {
        MessageDao dao = MessageDao.getInstance(app);

        dao.parseMessage(receive("10002@Localhost/phone", "chat", "m1", "Hi", "2024-05-01T10:20:30.123Z"), false, null, true);
        IMMessage chat = dao.getMessage("m1");
        assertEquals("10002@localhost", chat.getReceiver());
        assertEquals("10002", chat.getNickname());
        assertEquals(local("2024-05-01T10:20:30.123Z"), chat.getSender());

        dao.parseMessage(receive("room1@conference.localhost/10003", "groupchat", "m2", "All", "2024-05-01T10:21:00.000Z"), false, null, true);
        IMMessage group = dao.getMessage("m2");
        assertEquals("room1@conference.localhost", group.getReceiver());
        assertEquals("10003", group.getNickname());
        assertEquals(local("2024-05-01T10:21:00.000Z"), group.getSender());

        String before = MessageDao.now();
        dao.parseMessage(receive("10002@localhost/phone", "chat", "m3", "Now", null), false, null, true);
        String arrived = dao.getMessage("m3").getSender();
        assertTrue(arrived.compareTo(before) >= 0 && arrived.compareTo(MessageDao.now()) <= 0);
    }

    /**
     * The chat records: one row a chat with its latest message, the chat with the newest message
     * first, each with the count of its received messages not read yet.
     */
    @Test
    public void chatRecordsListLatestMessageOfEachChatNewestFirst() throws Exception {
        MessageDao dao = MessageDao.getInstance(app);
        dao.parseMessage(receive("10002@localhost/a", "chat", "b1", "first", "2024-05-01T10:00:00.000Z"), false, null, true);
        dao.parseMessage(receive("10003@localhost/a", "chat", "c1", "from carol", "2024-05-01T10:05:00.000Z"), false, null, true);
        dao.parseMessage(receive("10002@localhost/a", "chat", "b2", "second", "2024-05-01T10:10:00.000Z"), false, null, true);
        dao.markRead("10003@localhost");

        List<SortableEntry> rooms = dao.queryRooms(1);
        assertEquals(2, rooms.size());
        assertEquals("10002@localhost", rooms.get(0).getPath());
        assertEquals("second", rooms.get(0).getSummary());
        assertEquals(2, rooms.get(0).getRank());
        assertEquals("10003@localhost", rooms.get(1).getPath());
        assertEquals(0, rooms.get(1).getRank());
    }

    /**
     * The notice settings (as the notices screen saves them) decide the notification: with
     * details on it names the sender and shows the text, with details off it only says that a
     * message came, with new-message notices off nothing is posted.
     */
    @Test
    public void notificationFollowsTheNoticeSettings() throws Exception {
        ActivityManager system = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, "com.raltarel.civetphone.app.ui.ChatActivity");
        shadowOf(system).setTasks(Collections.singletonList(task));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MessageDao dao = MessageDao.getInstance(app);
        IMMessage message = dao.parseMessage(receive("10002@localhost/a", "chat", "n1", "Hello", null), false, null, true).getMessage();

        NotificationHelper.getInstance(app).showChatNotification(message, 1, false, null);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("10002", shadowOf(shown).getContentTitle().toString());
        assertEquals("10002：Hello", shadowOf(shown).getContentText().toString());

        ConfigOptions settings = SelranoUtil.loadUserSettings(app);
        settings.setSpacing(-1);
        SelranoUtil.saveUserSettings(settings, app);
        notifications.cancelAll();
        NotificationHelper.getInstance(app).showChatNotification(message, 1, false, null);
        shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.new_message), shadowOf(shown).getContentText().toString());

        settings = SelranoUtil.loadUserSettings(app);
        settings.setOffset(-1);
        SelranoUtil.saveUserSettings(settings, app);
        notifications.cancelAll();
        NotificationHelper.getInstance(app).showChatNotification(message, 1, false, null);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    /** A message that comes while the main screen is in front is posted with the app's icon and the chat's title. */
    @Test
    public void notificationOverTheMainScreenHasItsIconAndTitle() throws Exception {
        ActivityManager.RunningTaskInfo main = new ActivityManager.RunningTaskInfo();
        main.topActivity = new ComponentName(app, "com.raltarel.civetphone.app.fragment.main.SelranoMainActivity");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(main));
        IMMessage message = MessageDao.getInstance(app).parseMessage(receive("10002@localhost/a", "chat", "f1", "Hello", null), false, null, true).getMessage();

        NotificationHelper.getInstance(app).showChatNotification(message, 1, false, null);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertNotNull(shown.getSmallIcon());
        assertEquals("10002", shadowOf(shown).getContentTitle().toString());
    }
}
