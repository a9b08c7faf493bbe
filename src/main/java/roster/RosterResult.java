package roster;

import app.roster.RosterIQ;
import app.roster.RosterItem;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * The server's answer to a civetroster query: the contacts changed since the given update time,
 * and the time to ask from next.
 */
public class RosterResult extends IQ {
    private final RosterIQ answer;
    private final List<RosterResultItem> items = new ArrayList<RosterResultItem>();

    RosterResult(RosterIQ answer) {
        this.answer = answer;
        setType(answer.getType());
        setError(answer.getError());
        setPacketID(answer.getPacketID());
        setFrom(answer.getFrom());
        setTo(answer.getTo());
        for (RosterItem item : answer.getItems()) {
            items.add(new RosterResultItem(item));
        }
    }

    public String getTime() {
        return answer.getUpdateTime();
    }

    public List<RosterResultItem> getItems() {
        return items;
    }

    @Override
    public String getChildElementXML() {
        return answer.getChildElementXML();
    }
}
