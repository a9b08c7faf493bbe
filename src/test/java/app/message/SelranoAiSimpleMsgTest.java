package app.message;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.contact.MessageParser;

@RunWith(RobolectricTestRunner.class)
public class SelranoAiSimpleMsgTest {

    @Test
    public void titleAndTextFollowTheHeader() {
        SelranoAiSimpleMsg msg = new SelranoAiSimpleMsg();
        msg.setMsgId("a1");
        msg.setTitle("Weather");
        msg.setContent("Sunny");
        assertEquals("<content><TYPE>civetaisimple</TYPE><LEVEL>0</LEVEL><MSGID>a1</MSGID>"
                + "<TITLE>Weather</TITLE><STRING>Sunny</STRING></content>", msg.toXml());
    }

    @Test
    public void aMissingTitleIsLeftOut() {
        SelranoAiSimpleMsg msg = new SelranoAiSimpleMsg();
        msg.setTitle(null);
        msg.setContent("Sunny");
        assertEquals("<content><TYPE>civetaisimple</TYPE><LEVEL>0</LEVEL><STRING>Sunny</STRING></content>",
                msg.toXml());
    }

    @Test
    public void markupInTitleAndTextParsesBackAsText() {
        SelranoAiSimpleMsg msg = new SelranoAiSimpleMsg();
        msg.setTitle("<b>Weather</b>");
        msg.setContent("Sunny if 1 < 2");
        SelranoAiSimpleMsg got = (SelranoAiSimpleMsg) MessageParser.parseMessage(msg.toXml());
        assertEquals("<b>Weather</b>", got.title);
        assertEquals("Sunny if 1 < 2", got.getContent());
    }
}
