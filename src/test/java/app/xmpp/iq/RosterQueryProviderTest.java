package app.xmpp.iq;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import app.roster.RosterIQ;
import app.roster.RosterItem;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class RosterQueryProviderTest {

    @Test
    public void rosterAnswerGivesTheUpdateTimeAndEveryContact() throws Exception {
        ProviderManager.getInstance().addIQProvider("query", "jabber:iq:civetroster", new RosterQueryProvider());
        XmlPullParser parser = new MXParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader("<iq type=\"result\" id=\"r1\"><query xmlns=\"jabber:iq:civetroster\">"
                + "<item jid=\"al@civet\" subscription=\"both\" rosternick=\"Ally\" vcardnick=\"Al\" civetno=\"1001\""
                + " jobStatus=\"busy\" stickie=\"1\" notice=\"0\" hike=\"2\" hasPtt=\"1\" isdeleted=\"0\""
                + " fn=\"Al Smith\" head=\"http://h/al.png\" other=\"x\"/>"
                + "<item jid=\"bob@civet\" subscription=\"to\"/>"
                + "<updatetime>2023-05-01 10:00:00</updatetime></query></iq>"));
        parser.next();
        RosterIQ answer = (RosterIQ) PacketParserUtils.parseIQ(parser, null);
        assertEquals("2023-05-01 10:00:00", answer.getUpdateTime());
        assertEquals(2, answer.getItems().size());
        RosterItem al = answer.getItems().get(0);
        assertEquals("al@civet", al.getJid());
        assertEquals("both", al.getSubscription());
        assertEquals("Ally", al.getVcard());
        assertEquals("Al", al.getVcardNick());
        assertEquals("1001", al.getSelranoNo());
        assertEquals("busy", al.getJobStatus());
        assertEquals(1, al.getStickie());
        assertEquals(0, al.getNotice());
        assertEquals(2, al.getHike());
        assertEquals(1, al.getHasPtt());
        assertEquals("Al Smith", al.getFullName());
        assertEquals("http://h/al.png", al.getHead());
        RosterItem bob = answer.getItems().get(1);
        assertEquals("to", bob.getSubscription());
        assertEquals(-1, bob.getStickie());
        assertEquals("", bob.getFullName());
    }
}
