package app.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.message.BaseMsg;
import app.message.ManagerMsg;
import app.message.MergeForwardMsg;
import app.message.NormalMessage;
import app.message.NotifyMessage;
import app.message.SelranoAiSimpleMsg;
import app.message.UnknownMessage;
import app.model2.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageParserTest {

    @Test
    public void textMessageGivesItsTextAndHeader() {
        BaseMsg msg = MessageParser.parseMessage("<content><TYPE>normal</TYPE><LEVEL>2</LEVEL><MSGID>m1</MSGID>"
                + "<FORWARD>1</FORWARD><STRING><![CDATA[a < b & c]]></STRING></content>");
        assertEquals(BaseMsg.MsgType.normal, msg.getType());
        assertEquals("a < b & c", ((NormalMessage) msg).getText());
        assertEquals("m1", msg.getMsgId());
        assertEquals(BaseMsg.Level.harder, msg.getLevel());
        assertEquals(1, msg.getForward());
    }

    @Test
    public void secretAndReplyMarksAreRead() {
        BaseMsg secret = MessageParser.parseMessage("<content><TYPE>normal</TYPE><security-time>30</security-time>"
                + "<MSGKEY>k9</MSGKEY><STRING>x</STRING></content>");
        assertEquals(30, secret.getSecurityTime());
        assertEquals("k9", secret.getMsgKey());
        BaseMsg reply = MessageParser.parseMessage("<content><TYPE>normal</TYPE><ISREPLY>1</ISREPLY>"
                + "<MSGKEY>k9</MSGKEY><STRING>x</STRING></content>");
        assertTrue(reply.isReply());
    }

    @Test
    public void messagesTheAppBuildsParseBack() {
        SelranoAiSimpleMsg sent = new SelranoAiSimpleMsg();
        sent.setMsgId("a1");
        sent.setTitle("Weather");
        sent.setContent("Sunny");
        SelranoAiSimpleMsg got = (SelranoAiSimpleMsg) MessageParser.parseMessage(sent.toXml());
        assertEquals("a1", got.getMsgId());
        assertEquals("Weather", got.title);
        assertEquals("Sunny", got.getContent());
    }

    @Test
    public void managerActionAndMergedForwardKeepTheirKinds() {
        BaseMsg manager = MessageParser.parseMessage("<content><TYPE action=\"resetpwd\">manager</TYPE></content>");
        assertEquals(ManagerMsg.ManagerAction.resetpwd, ((ManagerMsg) manager).getAction());
        BaseMsg merged = MessageParser.parseMessage("<content><TYPE>mergeforward</TYPE><CONTENT>[]</CONTENT></content>");
        assertEquals(BaseMsg.MsgType.mergeforward, merged.getType());
        assertTrue(merged instanceof MergeForwardMsg);
    }

    @Test
    public void textWithoutContentIsPlainTextAndUnknownKindsAreKeptApart() {
        assertEquals("hello", ((NormalMessage) MessageParser.parseMessage("hello")).getText());
        assertTrue(MessageParser.parseMessage("<content><TYPE>hologram</TYPE></content>") instanceof UnknownMessage);
        assertTrue(MessageParser.parseMessage("<content><TYPE>normal</TYPE><STRING>x</content>") instanceof UnknownMessage);
    }

    @Test
    public void friendCircleReplyNoticeKeepsItsFieldsWhenStored() {
        NotifyMessage notice = (NotifyMessage) MessageParser.parseMessage("<content><TYPE>notify</TYPE><ACTION>irevert</ACTION>"
                + "<date>2024-05-01 10:00:00</date><mycontent>Nice view</mycontent><type>1</type><revertno>12901</revertno>"
                + "<torevertno>12902</torevertno><irevertid>r7</irevertid><ifriendcircleid>p3</ifriendcircleid><lang>en</lang></content>");
        UserProfile got = (UserProfile) ((NotifyMessage) MessageParser.parseMessage(notice.toXml())).getContent();
        assertEquals("Nice view", got.getBirthday());
        assertEquals(Integer.valueOf(1), got.getUserId());
        assertEquals("12901", got.getPhone());
        assertEquals("p3", got.getGender());
    }
}
