package app.xmpp.iq;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetMaxUsersQueryTest {

    @Test
    public void roomAndUserGoOutAsAPairAndAnUnsetLimitIsLeftOut() {
        GetMaxUsersQuery query = new GetMaxUsersQuery();
        query.setRoomJid("team@conference.civet");
        assertEquals("<query xmlns=\"jabber:iq:getmaxusers\"></query>", query.getChildElementXML());
        query.setUserJid("al@civet");
        assertEquals("<query xmlns=\"jabber:iq:getmaxusers\"><roomJid>team@conference.civet</roomJid>"
                + "<userJid>al@civet</userJid></query>", query.getChildElementXML());
        query.setMaxUsers(200);
        assertEquals("<query xmlns=\"jabber:iq:getmaxusers\"><roomJid>team@conference.civet</roomJid>"
                + "<userJid>al@civet</userJid><maxusers>200</maxusers></query>", query.getChildElementXML());
    }
}
