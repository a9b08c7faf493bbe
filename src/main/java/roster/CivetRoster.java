package roster;

import app.roster.RosterIQ;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * The server's own roster calls: the civetroster query with its update time, removing a contact
 * by JID, and the card data (fn, head) the server attaches to contacts.
 */
public final class CivetRoster {
    public static final String NAMESPACE = "jabber:iq:civetroster";

    /** fn and head per bare JID, as the latest civetroster answers gave them. */
    private static final Map<String, RosterResultItem> CARDS = new ConcurrentHashMap<String, RosterResultItem>();

    private CivetRoster() {
    }

    /**
     * Asks for the contacts changed since updateTime (all of them when it is empty). Returns null
     * when the server does not answer in time; an error answer comes back with type ERROR.
     */
    public static RosterResult query(Connection connection, String updateTime) {
        RosterIQ request = new RosterIQ();
        request.setType(IQ.Type.GET);
        if (updateTime != null && updateTime.length() > 0) {
            request.setUpdateTime(updateTime);
        }
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
        connection.sendPacket(request);
        Packet answer = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        if (!(answer instanceof RosterIQ)) {
            return null;
        }
        RosterResult result = new RosterResult((RosterIQ) answer);
        for (RosterResultItem item : result.getItems()) {
            CARDS.put(item.getJid().toLowerCase(Locale.ENGLISH), item);
        }
        return result;
    }

    /** Removes the contact with this JID from the roster, whether or not Smack holds an entry for it. */
    public static void removeEntry(Connection connection, String jid) throws XMPPException {
        RosterPacket packet = new RosterPacket();
        packet.setType(IQ.Type.SET);
        RosterPacket.Item item = new RosterPacket.Item(jid, null);
        item.setItemType(RosterPacket.ItemType.remove);
        packet.addRosterItem(item);
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
        connection.sendPacket(packet);
        IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        if (response == null) {
            throw new XMPPException("No response from the server.");
        }
        if (response.getType() == IQ.Type.ERROR) {
            throw new XMPPException(response.getError());
        }
    }

    /** The sender's full name from the card the server adds to a presence, or null. */
    public static String getFn(Presence presence) {
        return cardValue(presence, "fn");
    }

    /** The sender's head from the card the server adds to a presence, or null. */
    public static String getHead(Presence presence) {
        return cardValue(presence, "head");
    }

    /** The contact's full name from the latest civetroster answer, or null. */
    public static String getFn(RosterEntry entry) {
        RosterResultItem card = CARDS.get(entry.getUser().toLowerCase(Locale.ENGLISH));
        return card == null ? null : card.getAvatar();
    }

    /** The contact's head from the latest civetroster answer, or null. */
    public static String getHead(RosterEntry entry) {
        RosterResultItem card = CARDS.get(entry.getUser().toLowerCase(Locale.ENGLISH));
        return card == null ? null : card.getRemark();
    }

    private static String cardValue(Presence presence, String name) {
        DefaultPacketExtension card = (DefaultPacketExtension) presence.getExtension("item", NAMESPACE);
        return card == null ? null : card.getValue(name);
    }
}
