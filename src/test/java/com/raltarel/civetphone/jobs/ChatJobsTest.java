package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.MainTabConfig;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.contact.MessageParser;
import app.message.NormalMessage;

/** The chat jobs: one-to-one and group chat, media, files, locations, forward, search, broadcast, backup. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    static final String DAN = "10901", DAN_PASSWORD = "Civet10901";
    static final String ERIN = "10902", ERIN_PASSWORD = "Civet10902";

    private final AppHarness host = new AppHarness();
    private XMPPConnection other;

    /** The other client leaves nothing in its server store for a later sign-in. */
    @After
    public void tearDown() throws XMPPException {
        if (other != null) {
            new OfflineMessageManager(other).deleteMessages();
            other.disconnect();
        }
        host.close();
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

    /**
     * Job 1: Erin writes to Dan; his chat records list her chat, which opens ChatActivity with her
     * text; his answer reaches her client, her reply shows in the chat; an empty text is not sent;
     * reopened from the records, the chat keeps all three.
     */
    @Test
    public void oneToOneChatSentReceivedKept() throws Exception {
        SelranoMainActivity main = host.signIn(DAN, DAN_PASSWORD);
        other = signInOther(ERIN, ERIN_PASSWORD);
        PacketCollector inbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        sendText(DAN, "Hi Dan");

        main.findViewById(MainTabConfig.getTabLayoutIds()[1]).performClick();
        ListView records = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        host.await("Erin's chat listed", () -> records.getAdapter().getCount() > 0);
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        ChatActivity chat = host.follow(ChatActivity.class);
        host.onTop(chat);
        ListView list = chat.findViewById(R.id.chat_list);
        host.await("her text shown", () -> shownRows(list).contains("Hi Dan"));

        type(chat, "Hello Erin");
        assertEquals("Hello Erin", received(inbox, 10000));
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
}
