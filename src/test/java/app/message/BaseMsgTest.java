package app.message;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseMsgTest {

    @Test
    public void newMessageWritesOnlyItsTypeAndNormalLevel() {
        assertEquals("<content><TYPE>sharelocation</TYPE><LEVEL>0</LEVEL></content>",
                new ShareLocationMessage().toXml());
    }

    @Test
    public void idLevelAndForwardCountAreWrittenInTheHeader() {
        BaseMsg msg = new ShareLocationMessage();
        msg.setMsgId("m-1");
        msg.setLevel(BaseMsg.Level.harder);
        msg.setForward(2);
        assertEquals("<content><TYPE>sharelocation</TYPE><LEVEL>2</LEVEL><MSGID>m-1</MSGID>"
                + "<FORWARD>2</FORWARD></content>", msg.toXml());
    }

    @Test
    public void burnAfterReadingTimeTakesPrecedenceOverTheReplyMark() {
        BaseMsg msg = new ShareLocationMessage();
        msg.setLevel(null);
        msg.setMsgKey("k9");
        msg.setReply(true);
        msg.setSecurityTime(30);
        assertEquals("<content><TYPE>sharelocation</TYPE><security-time>30</security-time>"
                + "<MSGKEY>k9</MSGKEY></content>", msg.toXml());
    }

    @Test
    public void replyMarkCarriesTheKeyOfTheMessageRepliedTo() {
        BaseMsg msg = new ShareLocationMessage();
        msg.setLevel(null);
        msg.setMsgKey("k9");
        msg.setReply(true);
        assertEquals("<content><TYPE>sharelocation</TYPE><ISREPLY>1</ISREPLY><MSGKEY>k9</MSGKEY></content>",
                msg.toXml());
    }
}
