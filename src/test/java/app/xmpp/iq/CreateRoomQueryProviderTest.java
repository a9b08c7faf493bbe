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
public class CreateRoomQueryProviderTest {

    /** Parses one stanza the way Smack's packet reader hands it to the registered provider. */
    private static IQ parse(String xml) throws Exception {
        ProviderManager.getInstance().addIQProvider("query", "jabber:iq:createmuc", new CreateRoomQueryProvider());
        XmlPullParser parser = new MXParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml));
        parser.next();
        return PacketParserUtils.parseIQ(parser, null);
    }

    @Test
    public void answerGivesTheNicknameInTheNewRoom() throws Exception {
        CreateRoomQuery answer = (CreateRoomQuery) parse("<iq type=\"result\" id=\"c1\">"
                + "<query xmlns=\"jabber:iq:createmuc\"><room>team</room><maxusers>50</maxusers>"
                + "<muc_nickname>Al &amp; co</muc_nickname></query></iq>");
        assertEquals(IQ.Type.RESULT, answer.getType());
        assertEquals("c1", answer.getPacketID());
        assertEquals("Al & co", answer.getNickname());
    }
}
