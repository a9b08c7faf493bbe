package app.xmpp.iq;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateRoomQueryTest {

    private static RoomInvite invite(String jid, String nick) {
        RoomInvite invite = new RoomInvite();
        invite.setJid(jid);
        invite.setReason(nick);
        return invite;
    }

    @Test
    public void roomWithInvitesCarriesItsSettingsEscaped() {
        CreateRoomQuery query = new CreateRoomQuery();
        query.setRoom("team");
        query.setSubject("R&D");
        query.setSource("qrcode");
        query.setMaxUsers(0);
        query.setDescription("<b>");
        query.setNickname("Al & co");
        query.getInvites().add(invite("bob@civet", "Bob \"B\""));
        query.getInvites().add(invite("eve@civet", "Eve"));
        assertEquals("<query xmlns=\"jabber:iq:createmuc\"><room>team</room><subject>R&amp;D</subject>"
                + "<source>qrcode</source><maxusers>0</maxusers><description>&lt;b&gt;</description>"
                + "<invite><item jid=\"bob@civet\" nick=\"Bob &quot;B&quot;\"/><item jid=\"eve@civet\" nick=\"Eve\"/></invite>"
                + "<muc_nickname>Al &amp; co</muc_nickname></query>", query.getChildElementXML());
    }

    @Test
    public void withoutInvitesOnlyTheNicknameIsSent() {
        CreateRoomQuery query = new CreateRoomQuery();
        query.setRoom("team");
        query.setSubject("R&D");
        query.setMaxUsers(20);
        assertEquals("<query xmlns=\"jabber:iq:createmuc\"><muc_nickname></muc_nickname></query>",
                query.getChildElementXML());
    }
}
