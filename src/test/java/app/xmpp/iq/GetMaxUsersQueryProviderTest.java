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
public class GetMaxUsersQueryProviderTest {

    private static GetMaxUsersQuery parse(String query) throws Exception {
        ProviderManager.getInstance().addIQProvider("query", "jabber:iq:getmaxusers", new GetMaxUsersQueryProvider());
        XmlPullParser parser = new MXParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader("<iq type=\"result\" id=\"g1\">" + query + "</iq>"));
        parser.next();
        return (GetMaxUsersQuery) PacketParserUtils.parseIQ(parser, null);
    }

    @Test
    public void answerGivesTheRoomLimitInAnyOrder() throws Exception {
        GetMaxUsersQuery answer = parse("<query xmlns=\"jabber:iq:getmaxusers\"><maxusers>300</maxusers>"
                + "<userJid>al@civet</userJid><roomJid>team@conference.civet</roomJid></query>");
        assertEquals(300, answer.maxUsers);
        assertEquals("al@civet", answer.userJid);
        assertEquals("team@conference.civet", answer.roomJid);
    }

    @Test
    public void answerWithoutLimitKeepsItUnknown() throws Exception {
        assertEquals(-1, parse("<query xmlns=\"jabber:iq:getmaxusers\"><roomJid>r@c</roomJid></query>").maxUsers);
    }
}
