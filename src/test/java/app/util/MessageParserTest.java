package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.raltarel.civetphone.model.bean.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.model2.NewsItem;
import app.store.MessageDao;

@RunWith(RobolectricTestRunner.class)
public class MessageParserTest {

    @Test
    public void backupAndRestoreKeepEveryMessageState() {
        for (int local : new int[] {-5, -3, -2, -1, 0, 1, 2, 3, 10}) {
            assertEquals(local, MessageParser.toLocalStatus(MessageParser.toRemoteStatus(local)));
        }
        assertEquals(1, MessageParser.toLocalStatus(MessageParser.toRemoteStatus(7)));
    }

    @Test
    public void storedTextIsBackedUpAsADelayedChatMessage() {
        IMMessage stored = new IMMessage();
        stored.setContent("hello");
        stored.setReceiver("bob@civet");
        stored.setPhoneticName("bob@civet");
        stored.setState(1);
        stored.setSender("2023-05-01 10:00:00 000");
        stored.setSubject("p1");
        String xml = MessageParser.buildXml(stored, RuntimeEnvironment.getApplication());
        assertTrue(xml, xml.startsWith("<message id=\"p1\" to=\"bob@civet/Smack\""));
        assertTrue(xml, xml.contains("type=\"chat\""));
        assertTrue(xml, xml.contains("<body>&lt;content&gt;&lt;TYPE&gt;notify&lt;/TYPE&gt;&lt;STRING&gt;&lt;![CDATA[hello]]&gt;"
                + "&lt;/STRING&gt;&lt;/content&gt;</body>"));
        assertTrue(xml, xml.contains("<x xmlns=\"jabber:x:delay\""));
    }

    @Test
    public void restoredGroupNoticeWithoutTextIsStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("fsc_login_set", Context.MODE_PRIVATE).edit().putString("username", "10001").commit();
        SelranoUtil.loadLoginConfig(app, true);
        NewsItem item = new NewsItem();
        item.setId("g1");
        item.setContent("groupchat");
        item.setUrl("room1@conference.localhost");
        item.setTime("room1@conference.localhost/10002");
        item.setAvatar("2024-05-01T10:00:00.000Z");
        item.setAuthor("<content><TYPE>notify</TYPE></content>");
        MessageParser.parseMessage(item, new ArrayList<>(), true, app);
        assertNotNull(MessageDao.getInstance(app).getMessage("g1"));
    }
}
