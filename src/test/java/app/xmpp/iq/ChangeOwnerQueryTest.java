package app.xmpp.iq;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangeOwnerQueryTest {

    @Test
    public void newOwnerIsSentOnlyWithItsRoom() {
        ChangeOwnerQuery query = new ChangeOwnerQuery();
        query.setOwnerJid("bob@civet");
        assertEquals("<query xmlns=\"jabber:iq:chgangemucowner\"></query>", query.getChildElementXML());
        query.setRoomJid("team@conference.civet");
        assertEquals("<query xmlns=\"jabber:iq:chgangemucowner\"><roomJid>team@conference.civet</roomJid>"
                + "<ownerjid>bob@civet</ownerjid></query>", query.getChildElementXML());
    }
}
