package app.roster;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RosterIQTest {

    @Test
    public void rosterRequestAsksForChangesSinceTheLastUpdate() {
        RosterIQ request = new RosterIQ();
        request.setUpdateTime("2023-05-01 10:00:00");
        assertEquals("<query xmlns=\"jabber:iq:civetroster\"><updatetime>2023-05-01 10:00:00</updatetime></query>",
                request.getChildElementXML());
    }

    @Test
    public void pinningAContactSendsOnlyItsStickieFlag() {
        RosterIQ iq = new RosterIQ();
        RosterItem item = new RosterItem();
        item.setJid("al@civet");
        item.setStickie(0);
        iq.getItems().add(item);
        assertEquals("<query xmlns=\"jabber:iq:civetroster\"><item jid=\"al@civet\" stickie=\"0\" /></query>",
                iq.getChildElementXML());
    }

    @Test
    public void itemWithoutFlagsCarriesItsDeletedStateAndEscapedText() {
        RosterIQ iq = new RosterIQ();
        RosterItem item = new RosterItem();
        item.setJid("al@civet");
        item.setSubscription("both");
        item.setJobStatus("<away>");
        item.setHike(1);
        item.setFullName("Al \"Big\" & co");
        iq.getItems().add(item);
        assertEquals("<query xmlns=\"jabber:iq:civetroster\"><item jid=\"al@civet\" subscription=\"both\" "
                + "jobStatus=\"&lt;away&gt;\" hike=\"1\" isdeleted=\"0\" fn=\"Al &quot;Big&quot; &amp; co\" /></query>",
                iq.getChildElementXML());
    }
}
