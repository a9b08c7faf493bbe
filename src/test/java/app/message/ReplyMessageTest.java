package app.message;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReplyMessageTest {

    @Test
    public void receiptNamesTheMessageItsSenderAndRoom() {
        ReplyMessage msg = new ReplyMessage();
        msg.setMsgKey("k1");
        msg.setReplyTo("alice@civet");
        msg.setRoom("team@conference.civet");
        msg.setSecurityTime(10);
        assertEquals("<content><TYPE>reply</TYPE><MSGKEY>k1</MSGKEY><REPLYTO>alice@civet</REPLYTO>"
                + "<ROOM>team@conference.civet</ROOM></content>", msg.toXml());
    }

    @Test
    public void aDirectChatReceiptHasNoRoom() {
        ReplyMessage msg = new ReplyMessage();
        msg.setMsgKey("k1");
        msg.setReplyTo("alice@civet");
        assertEquals("<content><TYPE>reply</TYPE><MSGKEY>k1</MSGKEY><REPLYTO>alice@civet</REPLYTO></content>",
                msg.toXml());
    }
}
