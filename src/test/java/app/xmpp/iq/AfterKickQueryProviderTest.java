package app.xmpp.iq;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class AfterKickQueryProviderTest {

    @Test
    public void answerCarriesTheRoomMessagesInOrder() throws Exception {
        ProviderManager.getInstance().addIQProvider("query", "jabber:iq:afterkick", new AfterKickQueryProvider());
        XmlPullParser parser = new MXParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader("<iq type=\"result\" id=\"k1\"><query xmlns=\"jabber:iq:afterkick\">"
                + "<roomName>team</roomName>"
                + "<message from=\"team@conference.civet/al\" type=\"groupchat\" id=\"m1\"><body>first</body></message>"
                + "<message from=\"team@conference.civet/bob\" type=\"groupchat\" id=\"m2\"><body>second</body></message>"
                + "</query></iq>"));
        parser.next();
        AfterKickQuery answer = (AfterKickQuery) PacketParserUtils.parseIQ(parser, null);
        assertEquals(2, answer.messages.size());
        assertEquals("first", answer.messages.get(0).getBody());
        assertEquals("team@conference.civet/bob", answer.messages.get(1).getFrom());
        assertEquals("m2", answer.messages.get(1).getPacketID());
    }
}
