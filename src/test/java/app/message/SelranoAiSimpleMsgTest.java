package app.message;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
