package app.xmpp.iq;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ChangeOwnerQueryProviderTest {

    @Test
    public void answerNamesTheRoomAndItsNewOwner() throws Exception {
        ProviderManager.getInstance().addIQProvider("query", "jabber:iq:chgangemucowner", new ChangeOwnerQueryProvider());
        ChangeOwnerQuery sent = new ChangeOwnerQuery();
        sent.setRoomJid("team@conference.civet");
        sent.setOwnerJid("bob@civet");
        XmlPullParser parser = new MXParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader("<iq type=\"result\" id=\"o1\">" + sent.getChildElementXML() + "</iq>"));
        parser.next();
        ChangeOwnerQuery answer = (ChangeOwnerQuery) PacketParserUtils.parseIQ(parser, null);
        assertEquals(IQ.Type.RESULT, answer.getType());
        assertEquals("team@conference.civet", answer.roomJid);
        assertEquals("bob@civet", answer.ownerJid);
    }
}
