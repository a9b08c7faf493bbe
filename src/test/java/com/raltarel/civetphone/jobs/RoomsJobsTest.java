package com.raltarel.civetphone.jobs;

import static com.raltarel.civetphone.jobs.AppHarness.ALICE;
import static com.raltarel.civetphone.jobs.AppHarness.ALICE_PASSWORD;
import static com.raltarel.civetphone.jobs.AppHarness.BOB;
import static com.raltarel.civetphone.jobs.AppHarness.BOB_PASSWORD;
import static com.raltarel.civetphone.jobs.AppHarness.CAROL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.MainTabConfig;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.service.IMChatService;
import com.raltarel.civetphone.app.service.IMMultiUserChatService;
import com.raltarel.civetphone.app.service.openfire.GroupChatManager;
import com.raltarel.civetphone.app.service.openfire.XmppConnection;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.stub.ApiServer;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.model2.ConferenceInfo2;
import app.store.ConferenceDao;

/**
 * The rooms round trip of the start-up: the group chats saved to the account's list (web API)
 * are asked for their information and members (jabber:iq:getmucinfo), stored and joined; at the
 * next start their messages reach the account.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomsJobsTest {

    private static final String ROOM = "rooms-job@conference.localhost";
    private static final String OTHER = "rooms-job-other@conference.localhost";
    private static final String TALK = "rooms-job-talk@conference.localhost";

    private final AppHarness host = new AppHarness();
    private XMPPConnection bob;
    /** The rooms a test made. */
    private final Set<String> made = new LinkedHashSet<>();

    /** Bob removes the rooms again, so that no later sign-in of Alice (same servers) joins one. */
    @After
    public void tearDown() throws XMPPException {
        host.close();
        if (bob != null) {
            for (String room : made) {
                new MultiUserChat(bob, room).destroy(null, null);
            }
            bob.disconnect();
        }
    }

    /** Bob's own client creates a room on the chat server with jabber:iq:createmuc, as the app sends it. */
    private void createRoom(String room, String subject, String member, String memberNick) throws XMPPException {
        if (bob == null) {
            ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1",
                    Integer.parseInt(System.getenv("CIVET_XMPP_PORT")), "localhost");
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            bob = new XMPPConnection(config);
            bob.connect();
            bob.login(BOB, BOB_PASSWORD, "test");
        }
        ChatSettingJobsTest.createmuc(bob, room + "/Bob", subject, new String[] {member, memberNick});
        made.add(room);
    }

    /** The room is saved to Alice's group chat list on the web API (as her other device does). */
    private void saveToAliceList(String room) throws Exception {
        HttpURLConnection put = (HttpURLConnection) new URL(ApiServer.start(0) + "ws/chat/updateConference/").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(("{\"selranoNo\":\"" + ALICE + "\",\"confId\":\"" + room + "\",\"action\":\"add\",\"nickname\":\"\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, put.getResponseCode());
    }

    /** From her chats tab, opens the room by its row, which shows his last text. */
    static ChatActivity openRoom(AppHarness host, SelranoMainActivity main, String last) {
        host.tap(main.findViewById(MainTabConfig.getTabLayoutIds()[1]));
        ListView records = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        host.await("her room listed with his last text", () -> ChatSettingJobsTest.shownRows(records).contains(last));
        View room = ContactsJobsTest.row(records, last);
        records.performItemClick(room, records.getPositionForView(room), 0);
        ChatActivity chat = host.followOver(main, ChatActivity.class);
        host.onTop(chat);
        return chat;
    }

    /**
     * Bob makes a room, writes in it, adds Alice and writes once more; her list holds it, and one she
     * is no member of: after she signs in, the first is stored with the subject, her nickname and the
     * members the server keeps, and joined; the second is marked unused and not joined. Her room's
     * row and chat show his texts in the order written, his last one last. The app starts again (no
     * sign-in): what Bob wrote in her room meanwhile and what he writes after it show in her room's
     * chat, opened from her chats tab, each once, also after her own text there (which joins the
     * room) and his answer, in order, with no older text below hers.
     */
    @Test
    public void savedRoomsFetchedAndJoinedAtSignIn() throws Exception {
        // the app's new room has its owner invited
        createRoom(ROOM, "Project X", BOB, "Bob");
        createRoom(OTHER, "Not hers", CAROL, "Carol");
        MultiUserChat bobRoom = new MultiUserChat(bob, ROOM);
        bobRoom.join("Bob");
        // more texts before she is a member than the chat's first page holds
        List<String> texts = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            texts.add("Early " + i);
        }
        texts.add("Welcome Ally");
        for (int i = 1; i <= 10; i++) {
            texts.add("Away " + i);
        }
        texts.addAll(List.of("While you were away", "Welcome back", "Hello Bob", "Good to see you"));
        for (String text : texts.subList(0, texts.indexOf("Welcome Ally"))) {
            ChatSettingJobsTest.say(bobRoom, text);
        }
        createRoom(ROOM, "Project X", ALICE, "Ally");
        ChatSettingJobsTest.say(bobRoom, "Welcome Ally");
        saveToAliceList(ROOM);
        saveToAliceList(OTHER);

        SelranoMainActivity main = host.signIn(ALICE, ALICE_PASSWORD);

        ConferenceDao rooms = ConferenceDao.getInstance(host.app);
        host.await("her room joined, the other refused", () -> GroupChatManager.chatRooms.containsKey(ROOM)
                && rooms.getConfInfo(OTHER) != null && rooms.getConfInfo(OTHER).getIsUsed() == 0);
        ConferenceInfo2 stored = rooms.getConfInfo(ROOM);
        assertEquals("Project X", stored.getSubject());
        assertEquals("Ally", stored.getNickname());
        assertEquals(1, stored.getIsUsed());
        assertEquals(0, stored.getIsAdmin());
        assertEquals(BOB, stored.getAdmin());
        assertEquals("Bob", rooms.getOccupantNickname(ROOM, BOB));
        assertEquals("Ally", rooms.getOccupantNickname(ROOM, ALICE));
        assertTrue("joined", GroupChatManager.chatRooms.containsKey(ROOM));

        assertEquals(0, rooms.getConfInfo(OTHER).getIsUsed());
        assertFalse("not joined", GroupChatManager.chatRooms.containsKey(OTHER));

        ListView first = openRoom(host, main, "Welcome Ally").findViewById(R.id.chat_list);
        host.await("his first and last texts shown", () -> ChatSettingJobsTest.shownRows(first).containsAll(List.of("Early 12", "Welcome Ally")));
        ChatSettingJobsTest.assertInOrder("his texts in order, his last one last", texts.subList(0, texts.indexOf("Welcome Ally") + 1),
                ChatSettingJobsTest.shownRows(first));

        host.restart();
        host.await("she is out of the room", () -> bobRoom.getOccupant(ROOM + "/Ally") == null);
        // more texts while she is away than the chat's first page holds
        for (String text : texts.subList(texts.indexOf("Away 1"), texts.indexOf("Welcome back"))) {
            ChatSettingJobsTest.say(bobRoom, text);
        }
        main = host.startApp(SelranoMainActivity.class);
        host.awaitSignedIn(ALICE);
        ChatSettingJobsTest.say(bobRoom, "Welcome back");

        ChatActivity chat = openRoom(host, main, "Welcome back");
        ListView rows = chat.findViewById(R.id.chat_list);
        host.await("both his texts shown", () -> ChatSettingJobsTest.shownRows(rows).containsAll(List.of("While you were away", "Welcome back")));

        ((EditText) chat.findViewById(R.id.chat_content)).setText("Hello Bob");
        host.tap(chat.findViewById(R.id.chat_sendbtn));
        ChatSettingJobsTest.assertHeard(bobRoom, "Hello Bob");
        ChatSettingJobsTest.say(bobRoom, "Good to see you");
        host.await("his answer shown", () -> ChatSettingJobsTest.shownRows(rows).contains("Good to see you"));
        // her send joins the room: the laid-out rows end with the latest texts in order, each once,
        // and no older text below hers
        ChatSettingJobsTest.assertInOrder("the latest texts in order, each once", texts, ChatSettingJobsTest.shownRows(rows));
    }

    /**
     * Signed in, the chat services the main screen started run as the system runs them (the chat
     * service listens for the room's messages too): Bob writes in her room, and her room's chat,
     * opened from her chats tab, shows his texts in order.
     */
    @Test
    public void roomTextsReachTheRunningChatServices() throws Exception {
        createRoom(TALK, "Project X", BOB, "Bob");
        createRoom(TALK, "Project X", ALICE, "Ally");
        saveToAliceList(TALK);
        SelranoMainActivity main = host.signIn(ALICE, ALICE_PASSWORD);
        host.await("her room joined", () -> GroupChatManager.chatRooms.containsKey(TALK));
        List<ServiceController<? extends Service>> services = new ArrayList<>();
        try {
            for (Class<? extends Service> cls : List.of(IMChatService.class, IMMultiUserChatService.class)) {
                Intent[] start = new Intent[1];
                host.await(cls.getSimpleName() + " started", () -> (start[0] = host.otherServices.stream().filter(i -> i.getComponent()
                        .getClassName().equals(cls.getName())).findFirst().orElse(null)) != null);
                services.add(Robolectric.buildService(cls, start[0]).create().startCommand(0, 1));
            }
            Method listeners = Connection.class.getDeclaredMethod("getPacketListeners");
            listeners.setAccessible(true);
            host.await("the chat service listening on the connection", () -> {
                try {
                    return ((Map<?, ?>) listeners.invoke(XmppConnection.getSharedConnection())).keySet().stream()
                            .anyMatch(l -> l.getClass().getEnclosingClass() == IMChatService.class);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            });
            MultiUserChat bobRoom = new MultiUserChat(bob, TALK);
            bobRoom.join("Bob");
            List<String> texts = List.of("Are you there", "Hello Ally", "See you at noon");
            for (String text : texts) {
                ChatSettingJobsTest.say(bobRoom, text);
            }
            ListView rows = openRoom(host, main, "See you at noon").findViewById(R.id.chat_list);
            host.await("his texts shown", () -> ChatSettingJobsTest.shownRows(rows).containsAll(texts));
            ChatSettingJobsTest.assertInOrder("his texts in order", texts, ChatSettingJobsTest.shownRows(rows));
        } finally {
            for (ServiceController<? extends Service> service : services) {
                service.destroy();
            }
            IMMultiUserChatService.rooms = null;
        }
    }
}
