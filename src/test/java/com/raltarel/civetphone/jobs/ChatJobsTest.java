package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dortara.SelranoRTCEngine.core.StatusObservable;
import com.dortara.SelranoRTCEngine.view.CalledActivity;
import com.dortara.SelranoRTCEngine.view.CallingActivity;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.pager.MediaPagerAdapter;
import com.raltarel.civetphone.app.fragment.ImageFragment;
import com.raltarel.civetphone.app.fragment.VideoFragment;
import com.raltarel.civetphone.app.fragment.main.MainTabConfig;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.service.openfire.XmppConnection;
import com.raltarel.civetphone.app.ui.AccountDbDetailsActivity;
import com.raltarel.civetphone.app.ui.BrocastListMsgActivity;
import com.raltarel.civetphone.app.ui.CameraActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.GroupChatActivity;
import com.raltarel.civetphone.app.ui.MergeForwardActivity;
import com.raltarel.civetphone.app.ui.MultiChoiceAllSdcardImageAndVideoActivity;
import com.raltarel.civetphone.app.ui.MultiChoiceInViewFlowActivityCopy;
import com.raltarel.civetphone.app.ui.ChatImageActivity;
import com.raltarel.civetphone.app.ui.ChatMediaGridActivity;
import com.raltarel.civetphone.app.ui.ChatPictureActivity;
import com.raltarel.civetphone.app.ui.ChatSecurityImageActivity;
import com.raltarel.civetphone.app.ui.ChatVideoActivity;
import com.raltarel.civetphone.app.ui.CollectionActivity;
import com.raltarel.civetphone.stub.ApiServer;
import com.raltarel.civetphone.model.bean.message.CallMessage;
import com.raltarel.civetphone.model.bean.message.EmojiMessage;
import com.raltarel.civetphone.model.bean.message.WebRTCMessageBean;
import com.raltarel.view.widget.ViewFlow;
import com.raltarel.view.widget.message.MessageItem;
import com.raltarel.civetphone.app.ui.RepeatMessageActivity;
import com.raltarel.civetphone.app.ui.RepeatMessageHasSearchActivity;
import com.raltarel.civetphone.app.ui.ChatHisBackUpAndRestoreActivity;
import com.raltarel.civetphone.app.ui.ChatItemDetailsActivity;
import com.raltarel.civetphone.app.ui.IMSettingsActivity;
import com.raltarel.civetphone.app.ui.SearchMainActivity;
import com.raltarel.civetphone.app.ui.SearchMessageActivity;
import com.raltarel.civetphone.app.ui.SendGroupBrocastActivity;
import com.raltarel.civetphone.app.ui.SingleChatsetActivity;
import com.raltarel.civetphone.app.ui.SubscribeDetailActivity;
import com.raltarel.civetphone.app.ui.SubscriptionPlatformActivity;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import app.contact.MessageParser;
import app.message.BaseMsg;
import app.message.MediaMsg;
import app.message.MergeForwardMsg;
import app.message.NormalMessage;
import app.message.ScreenshotMessage;
import app.store.MessageDao;
import util.StringUtil;

/** The chat jobs: one-to-one and group chat, media, files, locations, forward, search, broadcast, backup. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHarness.WorkQueue.class)
public class ChatJobsTest {

    static final String DAN = "10901", DAN_PASSWORD = "Civet10901";
    static final String ERIN = "10902", ERIN_PASSWORD = "Civet10902";
    static final String FAY = "10903", FAY_PASSWORD = "Civet10903";
    static final String GIL = "10904", GIL_PASSWORD = "Civet10904";
    static final String HEDY = "10905", HEDY_PASSWORD = "Civet10905";
    static final String TAMSIN = "12731", TAMSIN_PASSWORD = "Civet12731";

    private final AppHarness host = new AppHarness();
    private XMPPConnection other;
    /** The rooms a test made: destroyed at its end so that no later sign-in of Dan joins them. */
    private final List<String> rooms = new ArrayList<>();
    /** The room Erin's client (the other client) made in a test: destroyed by it at its end. */
    private String hers;

    /** The other client leaves nothing in its server store for a later sign-in. */
    @After
    public void tearDown() throws XMPPException {
        if (other != null) {
            if (hers != null) {
                new MultiUserChat(other, hers).destroy(null, null);
            }
            new OfflineMessageManager(other).deleteMessages();
            other.disconnect();
        }
        host.close();
        if (!rooms.isEmpty()) {
            XMPPConnection dan = signInOther(DAN, DAN_PASSWORD);
            for (String room : rooms) {
                new MultiUserChat(dan, room).destroy(null, null);
            }
            dan.disconnect();
        }
    }

    /** The other side's own client: a plain connection to the stand-in chat server. */
    private static XMPPConnection signInOther(String account, String password) throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1",
                Integer.parseInt(System.getenv("CIVET_XMPP_PORT")), "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        c.login(account, password, "test");
        return c;
    }

    /** The other client sends a text as the app writes it. */
    private void sendText(String to, String text) {
        NormalMessage body = new NormalMessage();
        body.setText(text);
        Message message = new Message(to + "@localhost", Message.Type.chat);
        message.setBody(body.toXml());
        other.sendPacket(message);
    }

    /** The text of the next chat message the other client receives, or null. */
    private static String received(PacketCollector inbox, long timeout) {
        Message got = (Message) inbox.nextResult(timeout);
        return got == null ? null : ((NormalMessage) MessageParser.parseMessage(got.getBody())).getText();
    }

    /** The texts of the chat's rows laid out in the window. */
    private static List<String> shownRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getHeight() > 0) {
                rows.addAll(texts(row));
            }
        }
        return rows;
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof TextView && v.isShown()) {
                texts.add(((TextView) v).getText().toString());
            }
            if (v instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
                    views.add(((ViewGroup) v).getChildAt(j));
                }
            }
        }
        return texts;
    }

    /** Types the text into the chat's input and presses send. */
    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_content)).setText(text);
        chat.findViewById(R.id.chat_sendbtn).performClick();
    }

    private SelranoMainActivity main;
    /** His chat records (the chats tab's list). */
    private ListView records;

    /** The one-to-one jobs' start: he signs in, her own client writes him the texts, his chat records list her chat. */
    private void herChatListed(String he, String hePassword, String she, String shePassword, String... texts) throws XMPPException {
        main = host.signIn(he, hePassword);
        other = signInOther(she, shePassword);
        for (String text : texts) {
            sendText(he, text);
        }
        main.findViewById(MainTabConfig.getTabLayoutIds()[1]).performClick();
        records = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        host.await("her last text listed", () -> records.getAdapter().getCount() > 0 && ((TextView) records.getAdapter()
                .getView(0, null, records).findViewById(R.id.tv_content)).getText().toString().equals(texts[texts.length - 1]));
    }

    /** He opens her chat from his records; it shows the text. */
    private ChatActivity openHerChat(String text) {
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        ChatActivity chat = host.followOver(main, ChatActivity.class);
        host.onTop(chat);
        host.await("her text shown", () -> shownRows(chat.findViewById(R.id.chat_list)).contains(text));
        return chat;
    }

    /**
     * Erin writes to Dan; his chat records list her chat, which opens ChatActivity with her
     * text; his answer reaches her client, her reply shows in the chat; an empty text is not sent;
     * reopened from the records, the chat keeps all three.
     */
    @Test
    public void oneToOneChatSentReceivedKept() throws Exception {
        herChatListed(DAN, DAN_PASSWORD, ERIN, ERIN_PASSWORD, "Hi Dan");
        PacketCollector inbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        ChatActivity chat = host.follow(ChatActivity.class);
        host.onTop(chat);
        ListView list = chat.findViewById(R.id.chat_list);
        host.await("her text shown", () -> shownRows(list).contains("Hi Dan"));

        type(chat, "Hello Erin");
        assertEquals("Hello Erin", received(inbox, AppHarness.TIMEOUT_MS));
        type(chat, "");
        assertNull("an empty text is not sent", received(inbox, 1000));

        sendText(DAN, "How are you");
        host.await("her reply shown", () -> shownRows(list).contains("How are you"));
        chat.findViewById(R.id.title_back).performClick();
        assertTrue(chat.isFinishing());

        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        ChatActivity again = host.follow(ChatActivity.class);
        host.onTop(again);
        ListView kept = again.findViewById(R.id.chat_list);
        host.await("the history shown", () -> shownRows(kept).containsAll(List.of("Hi Dan", "Hello Erin", "How are you")));
    }

    /**
     * A text with a price in brackets: Dan's "Lunch [$5 off] today" is sent, and Erin's
     * client gets it with the price kept.
     */
    @Test
    public void bracketedPriceSent() throws Exception {
        herChatListed(DAN, DAN_PASSWORD, ERIN, ERIN_PASSWORD, "Hi Dan");
        PacketCollector inbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        ChatActivity chat = openHerChat("Hi Dan");
        type(chat, "Lunch [$5 off] today");
        String got = received(inbox, AppHarness.TIMEOUT_MS);
        assertTrue(got, got != null && got.startsWith("Lunch ") && got.contains("$5 off") && got.endsWith(" today"));
    }

    /** Searches the picker for the name and ticks the row that shows it. */
    private void pick(ContactsSelectActivity select, String name) {
        ((EditText) select.findViewById(R.id.etdata)).setText(name);
        ListView list = select.findViewById(R.id.listview_private);
        host.await(name + " listed", () -> shownRows(list).contains(name));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).findViewById(R.id.ll_main).performClick();
                return;
            }
        }
    }

    /**
     * Dan opens the group chats (GroupChatActivity) and adds one: with nobody picked the
     * picker says so; with Erin and Fay picked the room is created on the chat server
     * (jabber:iq:createmuc), joined, and opened in ChatActivity's group mode with the notice of who
     * is in it. Erin, a member, gets his text; his link to the chat server drops (its socket
     * closes) while she answers, and once the network is back the app rejoins the room and her
     * answer shows under her name, beside it her head picture (given from her other phone), not
     * the placeholder. Back in the group chats the room is listed and opens again with its history.
     * Before, while Dan was away, Erin's client made a room with him and Tamsin (as the app sends
     * it) where both wrote: at his sign-in, before he writes there, his chats row shows its subject,
     * his group chats list it and open its chat, titled with its subject, each text beside its
     * sender's own picture (given from her other phone).
     */
    @Test
    public void groupChatCreatedSentReceivedListed() throws Exception {
        AppHarness.headPictureFromOtherPhone(ERIN, MediaJobsTest.jpeg("erin.jpg"));
        AppHarness.headPictureFromOtherPhone(TAMSIN, MediaJobsTest.jpeg("tamsin.jpg"));
        other = signInOther(ERIN, ERIN_PASSWORD);
        hers = "trip" + System.currentTimeMillis() + "@conference.localhost";
        ChatSettingJobsTest.createmuc(other, hers + "/Erin", "Weekend trip", new String[] {DAN, "Dan"}, new String[] {TAMSIN, "Tamsin"});
        XMPPConnection tamsin = signInOther(TAMSIN, TAMSIN_PASSWORD);
        MultiUserChat erinTrip = new MultiUserChat(other, hers), tamsinTrip = new MultiUserChat(tamsin, hers);
        erinTrip.join("Erin");
        tamsinTrip.join("Tamsin");
        NormalMessage words = new NormalMessage();
        words.setText("Who comes along?");
        erinTrip.sendMessage(words.toXml());
        words.setText("Count me in");
        tamsinTrip.sendMessage(words.toXml());
        tamsin.disconnect();

        SelranoMainActivity main = host.signIn(DAN, DAN_PASSWORD);
        host.tap(main.findViewById(MainTabConfig.getTabLayoutIds()[1]));
        ListView records = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        host.await("the room's chats row shows its subject", () -> shownRows(records).contains("Weekend trip"));
        GroupChatActivity groups = host.start(GroupChatActivity.class, new Intent(host.app, GroupChatActivity.class));
        RecyclerView listed = groups.findViewById(R.id.main_invite_recycle);
        host.await("the room listed under its subject", () -> row(listed, "Weekend trip") != null);
        host.tap(row(listed, "Weekend trip"));
        ChatActivity trip = host.followOver(groups, ChatActivity.class);
        host.onTop(trip);
        ListView tripRows = trip.findViewById(R.id.chat_list);
        for (String text : new String[] {"Who comes along?", "Count me in"}) {
            host.await("her own picture beside \"" + text + "\", not the placeholder", () -> shownRows(tripRows).contains(text)
                    && AppHarness.showsPicture(((ViewGroup) bubble(tripRows, text).getParent().getParent()).getChildAt(1), R.drawable.pin_person_nophoto_74));
        }
        assertEquals("Weekend trip(3)", ((TextView) trip.findViewById(R.id.ivTitleName)).getText().toString());
        host.back(trip);
        groups.findViewById(R.id.addchat).performClick();
        ContactsSelectActivity select = host.followOver(groups, ContactsSelectActivity.class);
        select.findViewById(R.id.submit_choose).performClick();
        assertEquals(host.app.getString(R.string.no_select_people), ShadowToast.getTextOfLatestToast());
        assertNull("no room made", host.nextStarted());

        pick(select, "Erin");
        pick(select, "Fay");
        ChatActivity chat = host.confirmRoom(select);
        host.onTop(chat);
        rooms.add(chat.getIntent().getStringExtra("to"));
        ListView list = chat.findViewById(R.id.chat_list);
        host.await("the room's notice shown", () -> shownRows(list).stream().anyMatch(row -> row.contains("Fay Erin")));
        assertEquals(host.app.getString(R.string.chat_room) + "(3)", ((TextView) chat.findViewById(R.id.ivTitleName)).getText().toString());

        MultiUserChat erinRoom = new MultiUserChat(other, rooms.get(0));
        erinRoom.join("Erin");
        type(chat, "Hello all");
        Message got;
        do {
            got = erinRoom.nextMessage(AppHarness.TIMEOUT_MS);
        } while (got != null && got.getBody() == null);
        assertEquals("Hello all", ((NormalMessage) MessageParser.parseMessage(got.getBody())).getText());
        Message answer = erinRoom.createMessage();
        NormalMessage text = new NormalMessage();
        text.setText("Hi room");
        answer.setBody(text.toXml());
        java.lang.reflect.Field link = XMPPConnection.class.getDeclaredField("socket");
        link.setAccessible(true);
        ((java.net.Socket) link.get(XmppConnection.connection)).close();
        host.await("his link down", () -> !XmppConnection.connection.isConnected());
        erinRoom.sendMessage(answer);
        host.app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        host.await("her answer shown under her name", () -> shownRows(list).containsAll(List.of("Erin", "Hi room")));
        host.await("her picture beside her answer, not the placeholder", () -> AppHarness.showsPicture(
                ((ViewGroup) bubble(list, "Hi room").getParent().getParent()).getChildAt(1), R.drawable.pin_person_nophoto_74));

        host.back(chat);
        host.await("the room listed", () -> listed.getChildCount() == 2 && row(listed, host.app.getString(R.string.no_title)) != null);
        row(listed, host.app.getString(R.string.no_title)).performClick();
        ChatActivity reopened = host.followOver(groups, ChatActivity.class);
        ListView kept = reopened.findViewById(R.id.chat_list);
        host.await("the history shown", () -> shownRows(kept).containsAll(List.of("Hello all", "Hi room")));
        assertEquals(1, shownRows(kept).stream().filter("Hello all"::equals).count());
        assertTrue("his own text on the right", onRight(kept, "Hello all"));
        assertFalse("hers on the left", onRight(kept, "Hi room"));
    }

    /** Whether the row that shows the text has its avatar right of its bubble (the user's own). */
    static boolean onRight(ListView list, String text) {
        View column = (View) bubble(list, text).getParent();
        ViewGroup line = (ViewGroup) column.getParent();
        for (int i = 0; i < line.getChildCount(); i++) {
            View avatar = line.getChildAt(i);
            if (avatar instanceof ImageView && avatar.isShown() && avatar.getWidth() > 0) {
                return avatar.getLeft() > column.getLeft();
            }
        }
        throw new AssertionError("no avatar beside " + text);
    }

    /**
     * Erin has written to Dan, and he opens the broadcasts (BrocastListMsgActivity, from its
     * manifest entry over the main screen: the two pages that open it, the unused main.MoreFragment
     * and OrgContactsFragment, are created by nothing), empty with its picture and words, and starts
     * one: he picks Erin and Fay, takes Fay off the list of SendGroupBrocastActivity and sends a
     * text; the web API hands it to each receiver left, so Erin's client gets it and Fay's does not;
     * the broadcast list then shows it, without the empty picture and words.
     * Erin answers; back on the chats tab her chat shows her answer and no row is the broadcasts'.
     */
    @Test
    public void broadcastSentToEachChosenContact() throws Exception {
        herChatListed(DAN, DAN_PASSWORD, ERIN, ERIN_PASSWORD, "Are we meeting today");
        XMPPConnection fay = signInOther(FAY, FAY_PASSWORD);
        try {
            PacketCollector erinInbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
            PacketCollector fayInbox = fay.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
            main.startActivity(new Intent(main, BrocastListMsgActivity.class));
            BrocastListMsgActivity broadcasts = host.followOver(main, BrocastListMsgActivity.class);
            View empty = broadcasts.findViewById(R.id.empty_show);
            String prompt = host.app.getString(R.string.broadcaster_prompt);
            host.await("the empty list's picture and words laid out", () -> empty.isShown() && empty.getHeight() > 0
                    && broadcasts.findViewById(R.id.empty_image).getHeight() > 0 && texts(empty).contains(prompt));
            host.tap(broadcasts.findViewById(R.id.new_brocast));
            ContactsSelectActivity select = host.followOver(broadcasts, ContactsSelectActivity.class);
            pick(select, "Erin");
            pick(select, "Fay");
            host.tap(select.findViewById(R.id.submit_choose));
            host.returned(select);
            SendGroupBrocastActivity send = host.followOver(broadcasts, SendGroupBrocastActivity.class);
            ListView members = send.findViewById(R.id.brocast_member_list);
            host.await("both laid out", () -> shownRows(members).containsAll(List.of("Erin", "Fay")));
            host.tap(row(members, "Fay").getChildAt(3));
            host.await("Fay taken off", () -> !shownRows(members).contains("Fay"));

            ((EditText) send.findViewById(R.id.chat_content)).setText("Meeting at three");
            host.tap(send.findViewById(R.id.chat_sendbtn));
            host.await("the broadcast sent", send::isFinishing);
            assertEquals(host.app.getString(R.string.sending_success), ShadowToast.getTextOfLatestToast());
            assertEquals("Meeting at three", received(erinInbox, AppHarness.TIMEOUT_MS));
            assertNull("Fay was taken off", fayInbox.nextResult(1000));

            host.back(send);
            ListView sent = broadcasts.findViewById(R.id.list_brocast_msg);
            host.await("the broadcast listed", () -> shownRows(sent).contains("Meeting at three"));
            assertTrue("its receiver named", texts(row(sent, "Meeting at three")).containsAll(
                    List.of("1" + host.app.getString(R.string.addressee_number), "Erin")));
            assertFalse("no empty picture or words beside it", broadcasts.findViewById(R.id.empty_image).isShown()
                    || texts(broadcasts.getWindow().getDecorView()).contains(prompt));

            sendText(DAN, "See you there");
            host.back(broadcasts);
            host.await("her answer shown in her chat's row", () -> row(records, "See you there") != null);
            assertTrue(texts(row(records, "See you there")).contains("Erin"));
            assertFalse("no row for the broadcasts", shownRows(records).stream()
                    .anyMatch(text -> text.equals("brocast") || text.equals("Meeting at three")));
        } finally {
            new OfflineMessageManager(fay).deleteMessages();
            fay.disconnect();
        }
    }

    /**
     * Dan opens the chat settings (IMSettingsActivity, from its manifest entry: nothing in
     * the app starts it) and their backup and restore (ChatHisBackUpAndRestoreActivity). A restore
     * before any backup says there is none. He backs his chats up (AccountDbDetailsActivity: all
     * chosen, confirmed; the history is zipped, sealed and uploaded), clears the history, and
     * restores it from the web API: the chats tab lists Erin's chat again, which opens with her
     * texts and his answer in their order, his on the right. His history holds a group chat too,
     * which the backup's chooser lists beside hers.
     */
    @Test
    public void historyBackedUpAndRestored() throws Exception {
        herChatListed(DAN, DAN_PASSWORD, ERIN, ERIN_PASSWORD, "Keep this for later", "And this too");
        ChatActivity chat = openHerChat("And this too");
        type(chat, "Noted");
        host.await("his answer shown", () -> shownRows(chat.findViewById(R.id.chat_list)).contains("Noted"));
        host.back(chat);
        main.startActivity(new Intent(main, GroupChatActivity.class)); // as the contacts tab's group chats card does
        GroupChatActivity groups = host.followOver(main, GroupChatActivity.class);
        host.tap(groups.findViewById(R.id.addchat));
        ContactsSelectActivity select = host.followOver(groups, ContactsSelectActivity.class);
        pick(select, "Fay");
        pick(select, "Gil");
        ChatActivity room = host.confirmRoom(select);
        rooms.add(room.getIntent().getStringExtra("to"));
        host.await("the room's notice shown", () -> shownRows(room.findViewById(R.id.chat_list)).stream().anyMatch(row -> row.contains("Gil")));
        host.back(room);
        host.back(groups);
        host.await("the room listed beside her chat", () -> records.getChildCount() == 2 && records.getChildAt(1).getHeight() > 0);
        String roomTitle = titles(records, R.id.tv_name).get(0);
        followHelpAccountAndWrite("Where is my backup kept?");
        host.await("the help account's chat listed above them", () -> records.getChildCount() == 3
                && records.getChildAt(2).getHeight() > 0 && texts(records.getChildAt(0)).contains("Where is my backup kept?"));
        List<String> titles = titles(records, R.id.tv_name);
        assertEquals(List.of(roomTitle, "Erin"), titles.subList(1, 3));

        IMSettingsActivity settings = host.start(IMSettingsActivity.class, new Intent(host.app, IMSettingsActivity.class));
        settings.findViewById(R.id.backup_and_restore).performClick();
        ChatHisBackUpAndRestoreActivity backup = host.followOver(settings, ChatHisBackUpAndRestoreActivity.class);
        backup.findViewById(R.id.chat_his_restore).performClick();
        String none = host.app.getString(R.string.no_backup_history);
        host.await("no backup yet", () -> none.equals(ShadowToast.getTextOfLatestToast()));

        backup.findViewById(R.id.chat_his_backup).performClick();
        AccountDbDetailsActivity chosen = host.followOver(backup, AccountDbDetailsActivity.class);
        ListView listed = chosen.findViewById(R.id.db_list);
        host.await("the help account's chat, the room and her chat listed", () -> listed.getChildCount() == 3 && listed.getChildAt(2).getHeight() > 0);
        assertEquals("titled as the chats tab titles them", titles, titles(listed, R.id.tv_title));
        chosen.findViewById(R.id.edite_emoji_Btn).performClick();
        chosen.findViewById(R.id.del_button).performClick();
        confirm("the backup's size asked about");
        host.await("the backup uploaded", chosen::isFinishing);
        assertEquals(host.app.getString(R.string.upload_user_info), ShadowToast.getTextOfLatestToast());
        host.back(chosen);
        host.back(backup);

        settings.findViewById(R.id.clear_chat).performClick();
        confirm("the clearing asked about");
        host.await("the history cleared", () -> MessageDao.getInstance(host.app).queryRecords(AppContext.getHiddenStatus()).isEmpty());

        settings.findViewById(R.id.backup_and_restore).performClick();
        ChatHisBackUpAndRestoreActivity restore = host.followOver(settings, ChatHisBackUpAndRestoreActivity.class);
        restore.findViewById(R.id.chat_his_restore).performClick();
        confirm("the backup's time asked about");
        host.await("the history restored", restore::isFinishing);
        assertEquals(host.app.getString(R.string.chathis_restored), ShadowToast.getTextOfLatestToast());
        host.back(restore);
        host.back(settings);
        host.tap(main.findViewById(MainTabConfig.getTabLayoutIds()[0]));
        host.tap(main.findViewById(MainTabConfig.getTabLayoutIds()[1]));
        // the help account's message, backed up above them, keeps no chat below it from being restored
        host.await("the room and Erin's chat listed again", () -> row(records, roomTitle) != null && row(records, "Erin") != null);
        records.performItemClick(row(records, roomTitle), records.getPositionForView(row(records, roomTitle)), 0);
        ChatActivity restoredRoom = host.followOver(main, ChatActivity.class);
        host.await("the room's notice shown", () -> shownRows(restoredRoom.findViewById(R.id.chat_list)).stream().anyMatch(row -> row.contains("Gil")));
        host.back(restoredRoom);
        records.performItemClick(row(records, "Erin"), records.getPositionForView(row(records, "Erin")), 0);
        ChatActivity restored = host.followOver(main, ChatActivity.class);
        ListView list = restored.findViewById(R.id.chat_list);
        List<String> texts = List.of("Keep this for later", "And this too", "Noted");
        host.await("the restored texts shown", () -> shownRows(list).containsAll(texts));
        assertEquals(texts, shownRows(list).stream().filter(texts::contains).collect(Collectors.toList()));
        assertTrue("his answer on the right", onRight(list, "Noted"));
        assertFalse(onRight(list, "And this too"));
    }

    /**
     * Dan follows the help account (iCivet) on its card, reached from the contacts tab's
     * subscriptions (the Services sort), opens its chat there and writes it the text.
     */
    private void followHelpAccountAndWrite(String text) {
        host.tap(main.findViewById(MainTabConfig.getTabLayoutIds()[0]));
        host.await("the contacts header's cards", () -> main.fragments[0].getView().findViewById(R.id.fk_work) != null
                && ((RecyclerView) main.fragments[0].getView().findViewById(R.id.fk_work)).getChildCount() > 1);
        host.tap(((RecyclerView) main.fragments[0].getView().findViewById(R.id.fk_work)).getChildAt(1));
        SubscriptionPlatformActivity platform = host.followOver(main, SubscriptionPlatformActivity.class);
        ListView sorts = platform.findViewById(R.id.left_listview);
        host.await("the sorts listed", () -> sorts.getChildCount() == 2 && sorts.getChildAt(1).getHeight() > 0);
        sorts.performItemClick(sorts.getChildAt(1), 1, 1);
        ListView accounts = platform.findViewById(R.id.right_listview);
        host.await("iCivet listed", () -> row(accounts, "iCivet") != null);
        accounts.performItemClick(row(accounts, "iCivet"), accounts.getPositionForView(row(accounts, "iCivet")), 0);
        SubscribeDetailActivity card = host.followOver(platform, SubscribeDetailActivity.class);
        host.await("iCivet's card loaded", () -> "iCivet".equals(((TextView) card.findViewById(R.id.icon_name)).getText().toString()));
        host.tap(card.findViewById(R.id.pay_attention_btn));
        host.await("followed", () -> card.findViewById(R.id.cancel_attention_btn).isShown());
        host.tap(card.findViewById(R.id.view_message_btn));
        ChatActivity chat = host.followOver(card, ChatActivity.class);
        host.onTop(chat);
        type(chat, text);
        host.await("the text shown in its chat", () -> shownRows(chat.findViewById(R.id.chat_list)).contains(text));
        host.back(chat);
        host.back(card);
        host.back(platform);
        host.tap(main.findViewById(MainTabConfig.getTabLayoutIds()[1]));
    }

    /** The texts of the view of that id in each row of the list. */
    private static List<String> titles(ListView list, int id) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return titles;
    }

    /** The user's finger on the view: down, or up where it went down. */
    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /**
     * Voice: in Erin's chat Dan switches the input to voice and holds the button while the
     * microphone records (the run supplies the recording as ChatActivity's VoiceMessage.mp3). A
     * hold under a second is refused as too short and nothing is sent; a longer one sends the
     * recording, which Erin's client gets as an audio message of those bytes; its row shows its
     * length in seconds. Then his link drops: the chat service signs in again, goes over what is
     * still to send (the voice is sent already) and sends the text he writes, with none of its
     * threads ended by an error.
     */
    @Test
    public void voiceMessageRecordedAndSent() throws Exception {
        herChatListed(DAN, DAN_PASSWORD, ERIN, ERIN_PASSWORD, "Say something");
        PacketCollector inbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        ChatActivity chat = openHerChat("Say something");

        chat.findViewById(R.id.chat_voice_recoderbtn_change).performClick();
        View hold = chat.findViewById(R.id.chat_voice_recoderbtn);
        host.await("the voice button laid out", () -> hold.isShown() && hold.getHeight() > 0);
        byte[] voice = "ID3 a short voice clip".getBytes(StandardCharsets.UTF_8);
        File recording = new File(ChatActivity.folderPath + "VoiceMessage.mp3");
        recording.getParentFile().mkdirs(); // the app's cache folder on the device
        touch(hold, MotionEvent.ACTION_DOWN);
        Files.write(recording.toPath(), voice);
        touch(hold, MotionEvent.ACTION_UP);
        assertEquals(host.app.getString(R.string.voice_speak_too_short), ((TextView) chat.findViewById(R.id.record_tips)).getText().toString());
        assertNull("a short hold sends nothing", inbox.nextResult(1000));

        touch(hold, MotionEvent.ACTION_DOWN);
        Files.write(recording.toPath(), voice);
        Thread.sleep(1200); // the user holds the button
        touch(hold, MotionEvent.ACTION_UP);
        Message got = (Message) inbox.nextResult(AppHarness.TIMEOUT_MS);
        MediaMsg audio = (MediaMsg) MessageParser.parseMessage(got.getBody());
        assertEquals(BaseMsg.MsgType.audio, audio.getType());
        assertTrue(audio.getDuration() >= 1000);
        assertEquals(new String(voice, StandardCharsets.UTF_8), new String(Base64.getDecoder().decode(audio.getBinValue()), StandardCharsets.UTF_8));
        String length = "[" + host.app.getString(R.string.audio) + "] " + String.format("%.1f", audio.getDuration() / 1000f) + "\"";
        host.await("the voice row shows its seconds", () -> shownRows(chat.findViewById(R.id.chat_list)).contains(length));

        List<Throwable> died = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        try {
            XmppConnection.connection.disconnect();
            type(chat, "Did it come through?");
            String[] sent = new String[1];
            host.await("the text sent once the link is back", () -> (sent[0] = received(inbox, 100)) != null);
            assertEquals("Did it come through?", sent[0]);
            assertEquals("no thread of the app ended by an error", List.of(), died);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /**
     * A video call's rows: Erin's client calls Dan by video and hangs up before he
     * answers; his chats tab shows her chat's last message as its row in the chat says it, [Video
     * call]. From her call's row he calls her back by video and cancels before she answers: her
     * client gets the call and its cancel, and each reads [Video call] as her chat's row says it.
     */
    @Test
    public void videoCallCancelledReadsVideoCall() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        main = host.signIn(DAN, DAN_PASSWORD);
        other = signInOther(ERIN, ERIN_PASSWORD);
        PacketCollector inbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        videoCall("videoCall", "\"callingTime\":" + System.currentTimeMillis());
        CalledActivity ringing = host.follow(CalledActivity.class);
        videoCall("cancelCall", "\"isCaller\":true");
        host.await("the ringing screen closed", ringing::isFinishing);

        host.tap(main.findViewById(MainTabConfig.getTabLayoutIds()[1]));
        records = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        String video = "[" + host.app.getString(R.string.video_call) + "]";
        host.await("her chat listed with what its row says", () -> row(records, video) != null);
        records.performItemClick(row(records, video), records.getPositionForView(row(records, video)), 0);
        ChatActivity chat = host.followOver(main, ChatActivity.class);
        host.onTop(chat);
        ListView list = chat.findViewById(R.id.chat_list);
        View[] call = new View[1];
        host.await("her call shown", () -> (call[0] = MapJobsTest.all(list).stream().filter(v -> v.getId() == R.id.video_call_msg_layout
                && v.isShown() && v.getHeight() > 0).findFirst().orElse(null)) != null);
        host.tap(call[0]);
        CallingActivity calling = host.followOver(chat, CallingActivity.class);
        host.await("calling", () -> AppContext.getmSelranoRTCEngine().getStatus() == StatusObservable.CallStatus.CALLING);
        CallMessage[] got = new CallMessage[1];
        host.await("his call at her client", () -> (got[0] = signal(inbox)) != null);
        assertEquals("videoCall", new org.json.JSONObject(got[0].getJson()).getString("type"));
        assertEquals(video, MessageItem.describe(host.app, got[0]));
        host.tap(((ViewGroup) ((ViewGroup) calling.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2));
        host.await("its cancel at her client", () -> (got[0] = signal(inbox)) != null);
        assertEquals("cancelCall", new org.json.JSONObject(got[0].getJson()).getString("type"));
        assertEquals(video, MessageItem.describe(host.app, got[0]));
    }

    /** The next call message the client received, or null. */
    private static CallMessage signal(PacketCollector inbox) {
        Message got = (Message) inbox.pollResult();
        return got == null ? null : (CallMessage) MessageParser.parseMessage(got.getBody());
    }

    /** Erin's client sends Dan a message of her video call as the app writes one: the call's kind, and what happens as its JSON's type. */
    private void videoCall(String type, String fields) {
        WebRTCMessageBean call = new WebRTCMessageBean();
        call.setCallType("videoCall");
        call.setSender(ERIN);
        call.setJson("{\"jid\":\"" + ERIN + "@localhost\",\"peerJid\":\"" + DAN + "@localhost\",\"type\":\"" + type + "\"," + fields + "}");
        Message message = new Message(DAN + "@localhost", Message.Type.chat);
        message.setBody(call.toXml());
        other.sendPacket(message);
    }

    /** Waits for the app's question (an alert with a positive button) and confirms it. */
    private void confirm(String what) {
        host.await(what, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The row of the list laid out in the window that shows the text, or null. */
    private static ViewGroup row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getHeight() > 0 && texts(list.getChildAt(i)).contains(text)) {
                return (ViewGroup) list.getChildAt(i);
            }
        }
        return null;
    }

    /** The bubble of the row in the chat that shows the text. */
    static View bubble(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<View> views = new ArrayList<>();
            views.add(list.getChildAt(i));
            for (int j = 0; j < views.size(); j++) {
                View v = views.get(j);
                if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                    return (View) v.getParent();
                }
                if (v instanceof ViewGroup) {
                    for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
                        views.add(((ViewGroup) v).getChildAt(k));
                    }
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * In Erin's chat Dan long-presses her text, forwards it (RepeatMessageHasSearchActivity:
     * search, tick, confirm) to Fay, whose client gets it; a chat record Erin forwards him (several
     * messages as one) shows as such and opens in MergeForwardActivity with a row per message.
     */
    @Test
    public void messageForwardedAndRecordOpened() throws Exception {
        SelranoMainActivity main = host.signIn(DAN, DAN_PASSWORD);
        host.onTop(main);
        other = signInOther(ERIN, ERIN_PASSWORD);
        XMPPConnection fay = signInOther(FAY, FAY_PASSWORD);
        try {
            PacketCollector fayInbox = fay.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
            sendText(DAN, "Hi Dan");
            MergeForwardMsg record = new MergeForwardMsg();
            record.setContent("{\"Members\":{\"" + ERIN + "\":{\"NickName\":\"Erin\"},\"" + FAY + "\":{\"NickName\":\"Fay\"}},"
                    + "\"AllMsg\":[{\"SelranoNo\":\"" + ERIN + "\",\"MsgTIme\":\"2024-05-01 10:00:00 000\",\"MsgType\":\"Text\",\"MsgContent\":\"Lunch at noon\"},"
                    + "{\"SelranoNo\":\"" + FAY + "\",\"MsgTIme\":\"2024-05-01 10:01:00 000\",\"MsgType\":\"Text\",\"MsgContent\":\"Fine by me\"}]}");
            Message forwarded = new Message(DAN + "@localhost", Message.Type.chat);
            forwarded.setBody(record.toXml());
            other.sendPacket(forwarded);

            main.findViewById(MainTabConfig.getTabLayoutIds()[1]).performClick();
            ListView records = main.fragments[1].getView().findViewById(R.id.chats_record_list);
            String title = host.app.getString(R.string.chat_record);
            host.await("her record listed", () -> records.getAdapter().getCount() > 0 && ((TextView) records.getAdapter()
                    .getView(0, null, records).findViewById(R.id.tv_content)).getText().toString().contains(title));
            records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
            ChatActivity chat = host.followOver(main, ChatActivity.class);
            host.onTop(chat);
            ListView list = chat.findViewById(R.id.chat_list);
            host.await("her text and record shown", () -> shownRows(list).containsAll(List.of("Hi Dan", title)));

            bubble(list, "Hi Dan").performLongClick();
            Dialog menu = ShadowDialog.getLatestDialog();
            host.await("the menu laid out", () -> menu.findViewById(R.id.ll_transmit) != null && menu.findViewById(R.id.ll_transmit).getHeight() > 0);
            menu.findViewById(R.id.ll_transmit).performClick();
            RepeatMessageHasSearchActivity pick = host.followOver(chat, RepeatMessageHasSearchActivity.class);
            RecyclerView chats = pick.findViewById(R.id.chat_recyclerView);
            ((SearchView) pick.findViewById(R.id.search_contacter)).setQuery("Fay", false);
            host.await("Fay found", () -> chats.getChildCount() > 1 && texts(chats.getChildAt(1)).contains("Fay")
                    && chats.getChildAt(1).getHeight() > 0);
            chats.getChildAt(1).performClick();
            pick.findViewById(R.id.submit_choose).performClick(); // the search is cleared first
            pick.findViewById(R.id.submit_choose).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            confirm.findViewById(R.id.button_confirm).performClick();
            host.returned(pick);
            assertEquals("Hi Dan", received(fayInbox, AppHarness.TIMEOUT_MS));

            bubble(list, title).performClick();
            MergeForwardActivity opened = host.followOver(chat, MergeForwardActivity.class);
            RecyclerView rows = opened.findViewById(R.id.msg_record_list);
            host.await("the record's messages laid out", () -> rows.getChildCount() == 2 && rows.getChildAt(1).getHeight() > 0);
            assertTrue(texts(rows.getChildAt(0)).containsAll(List.of("Erin", "Lunch at noon")));
            assertTrue(texts(rows.getChildAt(1)).containsAll(List.of("Fay", "Fine by me")));
        } finally {
            new OfflineMessageManager(fay).deleteMessages();
            fay.disconnect();
        }
    }

    /**
     * The older forward target list: nothing in the app starts RepeatMessageActivity, so it
     * is opened from its manifest entry. Dan's chats are laid out, and a chat row hands that chat
     * back to the caller with 200 (confID list and roomId); a contact picked from its menu
     * (ContactsSelectActivity) is passed on the same way.
     */
    @Test
    public void chatChosenFromChatList() throws Exception {
        herChatListed(DAN, DAN_PASSWORD, ERIN, ERIN_PASSWORD, "Hi Dan");

        RepeatMessageActivity repeat = host.start(RepeatMessageActivity.class, new Intent(host.app, RepeatMessageActivity.class));
        host.onTop(repeat);
        ListView chats = repeat.findViewById(R.id.chat_expand_list);
        host.await("Erin's chat laid out", () -> chats.getChildCount() > 0 && chats.getChildAt(0).getHeight() > 0
                && texts(chats.getChildAt(0)).contains("Hi Dan"));
        chats.performItemClick(chats.getChildAt(0), 0, 0);
        assertTrue(repeat.isFinishing());
        assertEquals(200, shadowOf(repeat).getResultCode());
        Intent result = shadowOf(repeat).getResultIntent();
        assertTrue(result.getStringExtra("roomId").startsWith(ERIN));
        assertEquals(List.of(result.getStringExtra("roomId")), result.getStringArrayListExtra("confID"));

        RepeatMessageActivity again = host.start(RepeatMessageActivity.class, new Intent(host.app, RepeatMessageActivity.class));
        host.onTop(again);
        again.findViewById(R.id.actionbar_menu).performClick();
        ContactsSelectActivity select = host.followOver(again, ContactsSelectActivity.class);
        pick(select, "Hedy");
        select.findViewById(R.id.submit_choose).performClick(); // the search is cleared first
        select.findViewById(R.id.submit_choose).performClick();
        host.returned(select);
        assertTrue("the picked contact passed on", again.isFinishing());
        assertEquals(200, shadowOf(again).getResultCode());
        assertEquals(HEDY + "@localhost", shadowOf(again).getResultIntent().getStringExtra("roomId"));
    }

    /**
     * In Erin's chat Dan opens the chat's settings (SingleChatsetActivity) and its message
     * search (SearchMessageActivity): a word the chat lacks finds nothing and says so; a word of
     * two of her texts lists both, laid out; a hit opens the chat at that message. The search of
     * everything (SearchMainActivity, started as the older main screens start it) finds contacts by
     * name, under its search bar and with no no-result words above them, shows those words for a
     * word of nothing, and finds her chat by the word with its count of hits; the chat opens the
     * list of its hits (ChatItemDetailsActivity), and a hit opens the chat.
     */
    @Test
    public void chatTextSearchedAndOpened() throws Exception {
        herChatListed(DAN, DAN_PASSWORD, ERIN, ERIN_PASSWORD, "Picnic on Sunday", "See you then", "Bring the picnic blanket");
        ChatActivity chat = openHerChat("Bring the picnic blanket");

        chat.findViewById(R.id.settings_btn).performClick();
        SingleChatsetActivity settings = host.followOver(chat, SingleChatsetActivity.class);
        host.tap(settings.findViewById(R.id.findcontect));
        SearchMessageActivity search = host.followOver(settings, SearchMessageActivity.class);
        ((EditText) search.findViewById(R.id.etdata)).setText("zebra");
        assertEquals(host.app.getString(R.string.no_search_message), ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.etdata)).setText("picnic");
        ListView hits = search.findViewById(R.id.search_message_list);
        host.await("both hits laid out", () -> hits.getChildCount() == 2 && hits.getChildAt(1).getHeight() > 0);
        assertTrue(String.join("|", texts(hits)), texts(hits.getChildAt(1)).stream().anyMatch(t -> t.contains("Picnic on Sunday")));
        hits.performItemClick(hits.getChildAt(1), 1, 0);
        ChatActivity opened = host.followOver(search, ChatActivity.class);
        host.await("the chat at the message", () -> shownRows(opened.findViewById(R.id.chat_list)).contains("Picnic on Sunday"));

        SearchMainActivity all = host.start(SearchMainActivity.class, new Intent(host.app, SearchMainActivity.class));
        RecyclerView found = all.findViewById(R.id.recyclerview);
        ((SearchView) all.findViewById(R.id.search)).setQuery("Fay", false);
        host.await("the contacts found", () -> found.getChildCount() > 1 && texts(found).containsAll(
                List.of(host.app.getString(R.string.search_contacts), "Fay")) && found.getChildAt(1).getHeight() > 0);
        View top = all.findViewById(R.id.thost_top), down = all.findViewById(R.id.thost_down);
        assertFalse("no no-result words above the hits", top.isShown() || down.isShown());
        int[] bar = new int[2], hit = new int[2];
        all.findViewById(R.id.search).getLocationInWindow(bar);
        found.getChildAt(0).getLocationInWindow(hit);
        assertTrue("the search bar above the hits", bar[1] < hit[1]);
        ((SearchView) all.findViewById(R.id.search)).setQuery("zebra", false);
        host.await("the no-result words laid out", () -> texts(all.getWindow().getDecorView()).containsAll(List.of(
                host.app.getString(R.string.no_consistent_result_search), host.app.getString(R.string.try_other_keyword)))
                && top.getHeight() > 0 && down.getHeight() > 0);
        ((SearchView) all.findViewById(R.id.search)).setQuery("picnic", false);
        host.await("her chat found", () -> texts(found).contains(host.app.getString(R.string.search_chat_history)));
        host.await("her chat found", () -> found.getChildCount() > 1 && found.getChildAt(1).getHeight() > 0);
        assertTrue(texts(found.getChildAt(1)).contains("Erin"));
        found.getChildAt(1).findViewById(R.id.layout_main).performClick();
        ChatItemDetailsActivity details = host.followOver(all, ChatItemDetailsActivity.class);
        ListView matches = details.findViewById(R.id.listview);
        host.await("both texts listed", () -> matches.getChildCount() == 2 && matches.getChildAt(1).getHeight() > 0);
        assertTrue(texts(matches.getChildAt(1)).contains("Picnic on Sunday"));
        matches.getChildAt(1).performClick();
        ChatActivity atMatch = host.followOver(details, ChatActivity.class);
        host.await("the chat shown", () -> shownRows(atMatch.findViewById(R.id.chat_list)).contains("Picnic on Sunday"));
    }

    /**
     * In Erin's chat Dan's link to the chat server drops; the text he writes then fails its
     * ping, the chat service signs in again and sends it, and Erin's client gets it.
     */
    @Test
    public void messageWrittenWhileDownSentOnceBack() throws Exception {
        herChatListed(DAN, DAN_PASSWORD, ERIN, ERIN_PASSWORD, "Still there?");
        PacketCollector inbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        ChatActivity chat = openHerChat("Still there?");

        XmppConnection.connection.disconnect();
        type(chat, "Back soon");
        String[] got = new String[1];
        host.await("the text sent once the link is back", () -> (got[0] = received(inbox, 100)) != null);
        assertEquals("Back soon", got[0]);
        host.awaitState(3);
    }

    /**
     * In Hedy's chat Gil opens the album ("+", album: MultiChoiceAllSdcardImageAndVideoActivity),
     * which lays out the camera tile, the run's picture and its video. Confirming with nothing
     * ticked sends nothing and the album stays; he ticks the picture, opens it in the preview
     * (MultiChoiceInViewFlowActivityCopy), ticks "Original picture" there and comes back: the
     * album's option comes back ticked and the picture goes with its size. He opens the video (a film,
     * not a picture file) in the preview, ticks it there and sends it with the preview's one Send. Each is uploaded to the file host and reaches Hedy's client with its thumbnail (the video's first frame), as a picture or
     * video whose file she can download. His picture row opens ChatImageActivity on the picture
     * (ImageFragment); the chat settings' pictures (ChatMediaGridActivity) lay out both, and the
     * video's tile opens the viewer on the video (VideoFragment). He collects the video from its
     * row's menu; the chat settings' collection opens it in ChatVideoActivity, which plays the
     * copy the upload kept on the phone. The clip and, back in the chat, a camera shot
     * (CameraActivity) carry none of the picture's size.
     */
    @Test
    @Config(shadows = DeviceCamera.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a film decodes as no picture, as on a device
    public void pictureAndVideoSentReceivedOpened() throws Exception {
        DeviceCamera.sees(MediaJobsTest.jpeg("shot.jpg"));
        File picture = MediaJobsTest.jpeg("harbour.jpg");
        File video = new File(host.app.getExternalFilesDir(null), "clip.mp4"); // a film, not a picture: the device knows its first frame and length
        Files.write(video.toPath(), "mp4: the ferry leaves the harbour".getBytes(StandardCharsets.UTF_8));
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(120, 68, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        host.addMedia(picture, false);
        host.addMedia(video, true);
        herChatListed(GIL, GIL_PASSWORD, HEDY, HEDY_PASSWORD, "Send me the harbour");
        PacketCollector inbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        ChatActivity chat = openHerChat("Send me the harbour");

        MapJobsTest.function(host, chat, R.drawable.function_menu_album);
        MultiChoiceAllSdcardImageAndVideoActivity album = host.followOver(chat, MultiChoiceAllSdcardImageAndVideoActivity.class);
        GridView grid = album.findViewById(R.id.lvImage_detail_list);
        host.await("the camera tile, the picture and the video laid out", () -> grid.getChildCount() == 3 && grid.getChildAt(2).getHeight() > 0);
        host.tap(album.findViewById(R.id.confirmPicBtn));
        assertFalse("nothing ticked: the album stays", album.isFinishing());
        tile(grid, picture).findViewById(R.id.check_layout).performClick();
        host.tap(tile(grid, picture).findViewById(R.id.item_ImgImageInfo));
        MultiChoiceInViewFlowActivityCopy opened = host.followOver(album, MultiChoiceInViewFlowActivityCopy.class);
        CheckBox original = opened.findViewById(R.id.checkImage);
        assertSame("the option in the block the code shows", opened.findViewById(R.id.ll_oriImage), original.getParent());
        assertEquals(host.app.getString(R.string.original_image), original.getText().toString());
        host.tap(original);
        host.tap(opened.findViewById(R.id.title_back));
        host.returned(opened);
        assertTrue("the album's option comes back ticked", ((CheckBox) album.findViewById(R.id.checkImage)).isChecked());
        host.tap(album.findViewById(R.id.confirmPicBtn));
        host.returned(album);
        MediaMsg sent = media(host, inbox, BaseMsg.MsgType.image);
        assertEquals("with its size", List.of(60, 40, String.valueOf(picture.length())), List.of(sent.getWidth(), sent.getHeight(), sent.getSize()));
        assertTrue("its thumbnail", ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(sent.getBinValue()))) != null);
        assertTrue("the picture on the file host", ImageIO.read(new ByteArrayInputStream(stored(sent.getUuid()))) != null);

        MapJobsTest.function(host, chat, R.drawable.function_menu_album);
        album = host.followOver(chat, MultiChoiceAllSdcardImageAndVideoActivity.class);
        GridView tiles = album.findViewById(R.id.lvImage_detail_list);
        host.await("the album laid out", () -> tiles.getChildCount() == 3 && tiles.getChildAt(2).getHeight() > 0);
        tile(tiles, video).findViewById(R.id.item_ImgImageInfo).performClick();
        MultiChoiceInViewFlowActivityCopy preview = host.followOver(album, MultiChoiceInViewFlowActivityCopy.class);
        ViewFlow pages = preview.findViewById(R.id.view_flow);
        host.focus(preview);
        host.await("the video's page laid out", () -> pages.getSelectedView() != null && pages.getSelectedView().getHeight() > 0
                && pages.getSelectedView().findViewById(R.id.videoIcon).isShown());
        for (View v : MapJobsTest.all(pages.getSelectedView())) {
            if (v instanceof CheckBox) {
                v.performClick();
            }
        }
        assertEquals("one Send", 1, texts(preview.getWindow().getDecorView()).stream().filter("Send"::equals).count());
        host.tap(preview.findViewById(R.id.send));
        assertTrue(preview.isFinishing() && album.isFinishing());
        host.returned(album);
        MediaMsg clip = media(host, inbox, BaseMsg.MsgType.video);
        java.awt.image.BufferedImage frame = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(clip.getBinValue())));
        assertEquals("its first frame", List.of(120, 68), List.of(frame.getWidth(), frame.getHeight()));
        assertArrayEquals(Files.readAllBytes(video.toPath()), stored(clip.getUuid()));
        assertEquals("no size of the picture's", Arrays.asList(0, 0, null), Arrays.asList(clip.getWidth(), clip.getHeight(), clip.getSize()));

        ListView list = chat.findViewById(R.id.chat_list);
        host.await("both rows laid out", () -> MapJobsTest.all(list).stream().filter(v -> (v.getId() == R.id.msg_image
                || v.getId() == R.id.video_image) && v.getHeight() > 0).count() == 2);
        host.await("the picture shown in its row, not the placeholder", () -> MapJobsTest.all(list).stream().anyMatch(v ->
                v.getId() == R.id.msg_image && MapJobsTest.all(v).stream().anyMatch(p -> AppHarness.showsPicture(p, R.drawable.no_image))));
        ChatImageActivity viewer = viewFirstPicture(chat);
        host.back(viewer);

        chat.findViewById(R.id.settings_btn).performClick();
        SingleChatsetActivity settings = host.followOver(chat, SingleChatsetActivity.class);
        MapJobsTest.tap(settings.getWindow().getDecorView(), settings.getString(R.string.chat_image));
        ChatMediaGridActivity media = host.followOver(settings, ChatMediaGridActivity.class);
        GridView shown = media.findViewById(R.id.gridview);
        host.await("both laid out with their pictures", () -> shown.getChildCount() == 2 && shown.getChildAt(1).getHeight() > 0
                && AppHarness.showsPicture(shown.getChildAt(0).findViewById(R.id.imageview), R.drawable.no_image)
                && AppHarness.showsPicture(shown.getChildAt(1).findViewById(R.id.imageview), R.drawable.no_image));
        View first = shown.getChildAt(0), second = shown.getChildAt(1);
        assertTrue("side by side, four to a row", second.getTop() == first.getTop() && second.getLeft() > first.getRight()
                && 4 * first.getWidth() <= shown.getWidth() && 5 * first.getWidth() > shown.getWidth());
        for (View tile : List.of(first, second)) {
            View drawn = tile.findViewById(R.id.imageview);
            assertTrue("its picture fills its tile, in the window", AppsJobsTest.inWindow(drawn)
                    && drawn.getWidth() == tile.getWidth() && drawn.getHeight() == tile.getHeight());
        }
        assertTrue("the video marked", second.findViewById(R.id.sign_view).isShown());
        shown.performItemClick(second, 1, 1);
        ChatImageActivity atVideo = host.followOver(media, ChatImageActivity.class);
        host.await("the video's page shown", () -> page(atVideo) instanceof VideoFragment && shows(atVideo, R.id.video_image));
        ViewGroup clipPage = (ViewGroup) page(atVideo).getView();
        View thumbnail = clipPage.findViewById(R.id.video_image);
        int free = clipPage.getHeight();
        for (int i = 0; i < clipPage.getChildCount(); i++) {
            free -= clipPage.getChildAt(i) == thumbnail.getParent() ? 0 : clipPage.getChildAt(i).getHeight();
        }
        assertTrue("the clip's thumbnail in the window, as wide as its page and as high as its other rows leave", AppsJobsTest.inWindow(thumbnail)
                && thumbnail.getWidth() == clipPage.getWidth() && thumbnail.getHeight() == free);
        host.back(atVideo);
        host.back(media);
        host.back(settings);

        MapJobsTest.all(list).stream().filter(v -> v.getId() == R.id.video_image).findFirst().get().performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        host.await("the menu laid out", () -> menu.findViewById(R.id.ll_menu_collect).getHeight() > 0);
        menu.findViewById(R.id.ll_menu_collect).performClick();
        chat.findViewById(R.id.settings_btn).performClick();
        SingleChatsetActivity set = host.followOver(chat, SingleChatsetActivity.class);
        MapJobsTest.tap(set.getWindow().getDecorView(), set.getString(R.string.chat_set_collect));
        CollectionActivity kept = host.followOver(set, CollectionActivity.class);
        ListView collected = kept.findViewById(R.id.collection_listview);
        host.await("the video collected", () -> collected.getChildCount() == 1 && collected.getChildAt(0).getHeight() > 0);
        collected.performItemClick(collected.getChildAt(0), 0, 0);
        ChatVideoActivity player = host.followOver(kept, ChatVideoActivity.class);
        View screen = player.findViewById(R.id.video_view);
        host.await("the video laid out", () -> screen.isShown() && screen.getHeight() > 0);
        assertFalse("no download: the video kept on the phone", player.findViewById(R.id.progress_view).isShown());
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(player.getIntent().getStringExtra("filePath")).toPath()));
        host.back(player);
        host.back(kept);
        host.back(set);
        MapJobsTest.function(host, chat, R.drawable.function_menu_camera);
        CameraActivity camera = host.followOver(chat, CameraActivity.class);
        host.tap(camera.findViewById(R.id.capturePhoto));
        host.await("the shot previewed", () -> camera.findViewById(R.id.okBtn).getHeight() > 0);
        host.tap(camera.findViewById(R.id.okBtn));
        host.returned(camera);
        MediaMsg shot = media(host, inbox, BaseMsg.MsgType.image);
        assertEquals("no size of the picture's", Arrays.asList(0, 0, null), Arrays.asList(shot.getWidth(), shot.getHeight(), shot.getSize()));
    }

    /**
     * The receiving side: Hedy sends Gil a GIF, then a picture she put on the file host; his
     * chat lays out its thumbnail, and the row opens ChatImageActivity, which downloads the picture
     * from the file host and shows it; a picture taller than the page shows whole, inside its page.
     * A picture she sends as her app does with "Original picture" (its
     * width, height and size) opens shown too, without a tap on "Ori image": the viewer downloads
     * its sized copy ("&lt;name&gt;-W-H.&lt;ext&gt;") from the file host; paged back, the viewer
     * shows the first picture, with no page for the GIF before it nor for the screenshot notice her
     * client sent between the pictures, and the chat's "Chat image" grid lays out the two pictures.
     */
    @Test
    public void pictureReceivedDownloadedAndShown() throws Exception {
        byte[] tower = tower();
        SelranoMainActivity main = host.signIn(GIL, GIL_PASSWORD);
        other = signInOther(HEDY, HEDY_PASSWORD);
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        ImageIO.write(new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB), "gif", gif);
        EmojiMessage wink = new EmojiMessage(BaseMsg.MsgType.gif);
        wink.setUrl(ApiServer.start(0) + "files/" + MediaJobsTest.upload("bars-wink.gif", gif.toByteArray()));
        Message winked = new Message(GIL + "@localhost", Message.Type.chat);
        winked.setBody(wink.toXml());
        other.sendPacket(winked);
        sendPicture(tower);
        ChatActivity chat = openHedysChat(main);
        ListView list = chat.findViewById(R.id.chat_list);

        ChatImageActivity viewer = viewFirstPicture(chat);
        assertArrayEquals(tower, Files.readAllBytes(new File(((ImageFragment) page(viewer)).localPath).toPath()));
        View shownPage = page(viewer).getView();
        SubsamplingScaleImageView zoom = shownPage.findViewById(R.id.scaleImageView);
        host.awaitDrawing("the picture laid out in its zoomable view", zoom, zoom::isReady);
        AppHarness.assertPictureWhole(zoom, shownPage);
        host.back(viewer);

        byte[] canal = Files.readAllBytes(MediaJobsTest.jpeg("canal-lock.jpg").toPath());
        MediaMsg original = new MediaMsg(BaseMsg.MsgType.image);
        original.setBinValue(Base64.getEncoder().encodeToString(canal));
        original.setUuid(MediaJobsTest.upload("canal-lock.jpg", canal));
        original.setWidth(60);
        original.setHeight(40);
        original.setSize(String.valueOf(canal.length));
        Message sent = new Message(GIL + "@localhost", Message.Type.chat);
        sent.setBody(original.toXml());
        sendScreenshotNotice(other, HEDY, GIL);
        other.sendPacket(sent);
        host.await("the notice and both thumbnails laid out", () -> texts(list).contains("[" + host.app.getString(R.string.screenshot_info) + "]")
                && MapJobsTest.all(list).stream().filter(v -> v.getId() == R.id.msg_image && v.getHeight() > 0).count() == 2);
        MapJobsTest.all(list).stream().filter(v -> v.getId() == R.id.msg_image).reduce((a, b) -> b).get().performClick();
        ChatImageActivity atOriginal = host.followOver(chat, ChatImageActivity.class);
        host.await("the picture sent with \"Original picture\" shown without a tap", () -> page(atOriginal) instanceof ImageFragment
                && ((ImageFragment) page(atOriginal)).localPath.endsWith("canal-lock.jpg") && shows(atOriginal, R.id.scaleImageView));
        java.awt.image.BufferedImage shown = ImageIO.read(new File(((ImageFragment) page(atOriginal)).localPath));
        assertEquals(List.of(60, 40), List.of(shown.getWidth(), shown.getHeight()));
        ViewPager pager = atOriginal.findViewById(R.id.pager);
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        host.await("paged back to the first picture", () -> page(atOriginal) instanceof ImageFragment
                && ((ImageFragment) page(atOriginal)).localPath.endsWith("stair-tower.jpg") && shows(atOriginal, R.id.scaleImageView));
        assertEquals("no page before it", 0, pager.getCurrentItem());
        host.back(atOriginal);
        chat.findViewById(R.id.settings_btn).performClick();
        SingleChatsetActivity settings = host.followOver(chat, SingleChatsetActivity.class);
        MapJobsTest.tap(settings.getWindow().getDecorView(), settings.getString(R.string.chat_image));
        GridView grid = host.followOver(settings, ChatMediaGridActivity.class).findViewById(R.id.gridview);
        host.await("the two pictures' tiles laid out", () -> grid.getChildCount() == 2 && grid.getChildAt(1).getHeight() > 0);
    }

    /** The screenshot notice the sender's client sends, as ChatActivity.buildScreenshotMessage makes it. */
    static void sendScreenshotNotice(XMPPConnection client, String sender, String receiver) {
        ScreenshotMessage notice = new ScreenshotMessage();
        notice.setContent(RuntimeEnvironment.getApplication().getString(R.string.message_screenshot));
        notice.setFrom(StringUtil.toSenderId(sender + "@localhost"));
        Message message = new Message(receiver + "@localhost", Message.Type.chat);
        message.setBody(notice.toXml());
        client.sendPacket(message);
    }

    /**
     * Gil views the picture Hedy sent him (ChatImageActivity) and takes a screenshot, which the
     * device's media store lists: the viewer records the screenshot in Hedy's chat.
     */
    @Test
    public void screenshotOfAViewedPictureRecorded() throws Exception {
        byte[] tower = tower();
        SelranoMainActivity main = host.signIn(GIL, GIL_PASSWORD);
        other = signInOther(HEDY, HEDY_PASSWORD);
        sendPicture(tower);
        ChatActivity chat = openHedysChat(main);
        ListView list = chat.findViewById(R.id.chat_list);
        ChatImageActivity viewer = viewFirstPicture(chat);

        File shot = new File(selrano.config.AppConstant.externalStoragePath, "Pictures/Screenshots/Screenshot_tower.jpg");
        shot.getParentFile().mkdirs();
        Files.write(shot.toPath(), tower);
        host.addMedia(shot, false);
        host.app.getContentResolver().notifyChange(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null); // as the device's store does
        host.await("the screenshot recorded in her chat", () -> MessageDao.getInstance(host.app).queryMessages(HEDY + "@localhost", 0, 0)
                .stream().anyMatch(m -> MessageParser.parseMessage(m.getContent()) instanceof ScreenshotMessage && m.getDirection() == 2));
    }

    /** The chat's first picture, tapped: the viewer downloads and shows it. */
    private ChatImageActivity viewFirstPicture(ChatActivity chat) {
        MapJobsTest.all(chat.findViewById(R.id.chat_list)).stream().filter(v -> v.getId() == R.id.msg_image).findFirst().get().performClick();
        ChatImageActivity viewer = host.followOver(chat, ChatImageActivity.class);
        host.await("the picture downloaded and shown", () -> page(viewer) instanceof ImageFragment && shows(viewer, R.id.scaleImageView));
        return viewer;
    }

    /** Gil opens Hedy's chat from its row in the chats tab, which shows her picture, until the picture's thumbnail is laid out. */
    private ChatActivity openHedysChat(SelranoMainActivity main) {
        main.findViewById(MainTabConfig.getTabLayoutIds()[1]).performClick();
        ListView records = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        String preview = "[" + host.app.getString(R.string.image) + "]";
        host.await("Hedy's chat listed with what its row says", () -> row(records, preview) != null);
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        ChatActivity chat = host.followOver(main, ChatActivity.class);
        host.onTop(chat);
        ListView list = chat.findViewById(R.id.chat_list);
        host.await("its thumbnail laid out", () -> MapJobsTest.all(list).stream().anyMatch(v -> v.getId() == R.id.msg_image && v.getHeight() > 0));
        return chat;
    }

    /** Hedy sends Gil the picture, uploaded to the file host as her client does. */
    private void sendPicture(byte[] tower) throws Exception {
        MediaMsg picture = new MediaMsg(BaseMsg.MsgType.image);
        picture.setBinValue(Base64.getEncoder().encodeToString(tower));
        picture.setUuid(MediaJobsTest.upload("stair-tower.jpg", tower));
        Message message = new Message(GIL + "@localhost", Message.Type.chat);
        message.setBody(picture.toXml());
        other.sendPacket(message);
    }

    /** A picture taller than the page, 240×640: three colour bands, as stair-tower.jpg. */
    private static byte[] tower() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(240, 640, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D pen = image.createGraphics();
        java.awt.Color[] bands = {java.awt.Color.RED, java.awt.Color.GREEN, java.awt.Color.BLUE};
        for (int i = 0; i < bands.length; i++) {
            pen.setColor(bands[i]);
            pen.fillRect(0, i * 214, 240, 214);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * The picture viewer ChatPictureActivity: nothing in the app starts it, so it is opened
     * from its manifest entry, as a collected picture would be (display type 3 with the picture's
     * file): it shows the picture in its zoomable view, with the delete button of a collection.
     */
    @Test
    public void pictureShownInThePictureViewer() throws Exception {
        File picture = MediaJobsTest.jpeg("dock.jpg");
        ChatPictureActivity viewer = host.start(ChatPictureActivity.class, new Intent(host.app, ChatPictureActivity.class)
                .putExtra("filePath", picture.getPath()).putExtra("imageDisplayType", 3));
        View photo = viewer.findViewById(R.id.jazzy_pager);
        host.await("the picture shown", () -> AppHarness.showsPicture(photo, R.drawable.no_image));
        assertTrue(viewer.findViewById(R.id.delete_btn).isShown());
    }

    /** Whether the viewer's page on screen shows that view. */
    private static boolean shows(ChatImageActivity viewer, int id) {
        View page = page(viewer) == null ? null : page(viewer).getView();
        return page != null && page.findViewById(id).isShown();
    }

    /** The fragment of the viewer's page on screen. */
    private static Fragment page(ChatImageActivity viewer) {
        ViewPager pager = viewer.findViewById(R.id.pager);
        return pager.getAdapter() == null ? null : ((MediaPagerAdapter) pager.getAdapter()).primaryFragment;
    }

    /** The next message the other client receives: a picture or video of that type. */
    static MediaMsg media(AppHarness host, PacketCollector inbox, BaseMsg.MsgType type) {
        Message[] got = new Message[1];
        host.await("the " + type + " received", () -> (got[0] = (Message) inbox.pollResult()) != null);
        MediaMsg media = (MediaMsg) MessageParser.parseMessage(got[0].getBody());
        assertEquals(type, media.getType());
        return media;
    }

    /** The file the stand-in's file host keeps under the name, as a client downloads it. */
    static byte[] stored(String name) throws IOException {
        HttpURLConnection get = (HttpURLConnection) new URL(ApiServer.start(0) + "files/" + name.replace(" ", "%20")).openConnection();
        assertEquals(200, get.getResponseCode());
        return get.getInputStream().readAllBytes();
    }

    /** The album's tile that shows the file. */
    private static View tile(GridView grid, File file) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            java.util.Map<?, ?> item = (java.util.Map<?, ?>) grid.getChildAt(i).findViewById(R.id.item_ImgImageInfo).getTag(R.id.glide_image_tag);
            if (file.getPath().equals(item.get("imagePath"))) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no tile shows " + file);
    }

    /**
     * The secure picture viewer ChatSecurityImageActivity: nothing in the app starts it, so after
     * sign-in it is opened from its manifest entry with the extras it reads. A picture taller than
     * the page shows whole, its countdown laid out below it in the window.
     */
    @Test
    public void tallSecurePictureShownWholeWithItsCountdown() throws Exception {
        host.signIn(DAN, DAN_PASSWORD);
        File tall = new File(host.app.getExternalFilesDir(null), "tall.png");
        ImageIO.write(new java.awt.image.BufferedImage(240, 640, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", tall);
        ChatSecurityImageActivity viewer = host.start(ChatSecurityImageActivity.class, new Intent(host.app, ChatSecurityImageActivity.class)
                .putExtra("imagefilePath", tall.getPath()).putExtra("counttime", 120));
        SubsamplingScaleImageView picture = viewer.findViewById(R.id.picture);
        host.awaitDrawing("the picture shown", picture, picture::isReady);
        AppHarness.assertPictureWhole(picture, viewer.getWindow().getDecorView());
        android.graphics.Rect shown = new android.graphics.Rect(), count = new android.graphics.Rect();
        assertTrue(picture.getGlobalVisibleRect(shown));
        View countdown = viewer.findViewById(R.id.imagecount);
        assertTrue("the countdown laid out in the window", countdown.isShown() && countdown.getGlobalVisibleRect(count)
                && count.height() == countdown.getHeight() && count.top >= shown.bottom);
        assertTrue("seconds left shown", Integer.parseInt(((TextView) countdown).getText().toString()) > 0);
    }

    /**
     * Words around a face: Erin writes "See you <cem>大笑</cem> at noon" (a face from the
     * input's panel among words, as the app writes it); Dan's search for "noon" shows her chat's
     * text with the face's picture over the face's name only, the words after it left to read.
     */
    @Test
    public void faceAmongWordsShownInTheSearch() throws Exception {
        herChatListed(DAN, DAN_PASSWORD, ERIN, ERIN_PASSWORD, "Hi Dan");
        sendText(DAN, "See you <cem>大笑</cem> at noon");
        host.await("her text stored", () -> MessageDao.getInstance(host.app).getMessageCount(ERIN + "@localhost") == 2);
        SearchMainActivity all = host.start(SearchMainActivity.class, new Intent(host.app, SearchMainActivity.class));
        RecyclerView found = all.findViewById(R.id.recyclerview);
        ((SearchView) all.findViewById(R.id.search)).setQuery("noon", false);
        host.await("her text found", () -> found.getChildCount() > 1 && found.getChildAt(1).getHeight() > 0
                && texts(found.getChildAt(1)).contains("See you 大笑 at noon"));
        List<View> views = new ArrayList<>(List.of(found.getChildAt(1)));
        android.text.Spanned text = null;
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals("See you 大笑 at noon")) {
                text = (android.text.Spanned) ((TextView) v).getText();
            }
            for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) {
                views.add(((ViewGroup) v).getChildAt(j));
            }
        }
        com.raltarel.view.widget.CenteredImageSpan[] faces = text.getSpans(0, text.length(), com.raltarel.view.widget.CenteredImageSpan.class);
        assertEquals("one face's picture", 1, faces.length);
        assertEquals("the picture over the face's name only", "大笑",
                text.subSequence(text.getSpanStart(faces[0]), text.getSpanEnd(faces[0])).toString());
    }

    /**
     * The add panel: in Erin's chat Dan opens the input's add panel and closes it with the
     * same button; the keyboard comes up for him to write.
     */
    @Test
    public void addPanelClosedToTheKeyboard() throws Exception {
        herChatListed(DAN, DAN_PASSWORD, ERIN, ERIN_PASSWORD, "Hi Dan");
        ChatActivity chat = openHerChat("Hi Dan");
        View panel = chat.findViewById(R.id.function_pageLayout);
        host.tap(chat.findViewById(R.id.chat_addBtn));
        host.await("the add panel shown", panel::isShown);
        host.tap(chat.findViewById(R.id.chat_addBtn));
        host.await("the add panel closed", () -> !panel.isShown());
        android.view.inputmethod.InputMethodManager keyboard = (android.view.inputmethod.InputMethodManager)
                host.app.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        assertTrue("the keyboard shown", shadowOf(keyboard).isSoftInputVisible());
    }
}
