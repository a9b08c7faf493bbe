package com.raltarel.civetphone.jobs;

import static com.raltarel.civetphone.jobs.AppHarness.ALICE;
import static com.raltarel.civetphone.jobs.AppHarness.ALICE_PASSWORD;
import static com.raltarel.civetphone.jobs.AppHarness.BOB;
import static com.raltarel.civetphone.jobs.AppHarness.BOB_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.ChatsRecordFragment;
import com.raltarel.civetphone.app.fragment.main.MainTabConfig;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.model.bean.IMMessage;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import app.message.NormalMessage;
import app.store.MessageDao;

/** A chat message from another account arrives while signed in. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    private final AppHarness host = new AppHarness();
    private XMPPConnection bob;

    @After
    public void tearDown() {
        if (bob != null) {
            bob.disconnect();
        }
        host.close();
    }

    /** Bob's own client: a plain connection to the stand-in chat server. */
    private XMPPConnection signInOther(String account, String password) throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1",
                Integer.parseInt(System.getenv("CIVET_XMPP_PORT")), "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection other = new XMPPConnection(config);
        other.connect();
        other.login(account, password, "test");
        return other;
    }

    /**
     * The user leaves the app (Home) as the system reports it: the app's task still has the main
     * screen on top, its process is no longer in the foreground.
     */
    private void toBackground(Activity top) {
        ActivityManager system = (ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top.getComponentName();
        shadowOf(system).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                host.app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(system).setProcesses(Collections.singletonList(process));
    }

    /**
     * While Alice is away from the app, Bob sends her a text: the app stores it under Bob's
     * chat and posts a notification with Bob's name and the text that opens his chat; back in the
     * app, the chat records tab lists Bob's chat with the text.
     */
    @Test
    public void chatMessageArrivesStoredListedNotified() throws Exception {
        SelranoMainActivity main = host.signIn(ALICE, ALICE_PASSWORD);
        toBackground(main);
        bob = signInOther(BOB, BOB_PASSWORD);
        NormalMessage text = new NormalMessage();
        text.setText("Hello Alice");
        Message message = new Message(ALICE + "@localhost", Message.Type.chat);
        message.setBody(text.toXml());
        bob.sendPacket(message);

        String bobJid = BOB + "@localhost";
        MessageDao messages = MessageDao.getInstance(host.app);
        host.await("the message stored", () -> messages.getMessageCount(bobJid) > 0);
        IMMessage stored = messages.getMessages(bobJid, 0, 1).get(0);
        assertEquals(BOB, stored.getNickname());
        assertEquals("Hello Alice", ((NormalMessage) stored.getParsedContent()).getText());

        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        host.await("a notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        Notification notice = posted.get(posted.size() - 1);
        assertEquals("Bob", shadowOf(notice).getContentTitle().toString());
        assertTrue(shadowOf(notice).getContentText().toString().contains("Hello Alice"));
        Intent[] opens = shadowOf(notice.contentIntent).getSavedIntents();
        assertEquals(ChatActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
        assertEquals(bobJid, opens[opens.length - 1].getStringExtra("to"));

        main.findViewById(MainTabConfig.getTabLayoutIds()[1]).performClick();
        ChatsRecordFragment records = (ChatsRecordFragment) main.fragments[1];
        ListView list = records.getView().findViewById(R.id.chats_record_list);
        host.await("the chat listed", () -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Hello Alice", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }
}
