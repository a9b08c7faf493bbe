package iq;

import org.jivesoftware.smack.packet.IQ;

/**
 * jabber:iq:setmaxusers: sets how many members a room takes (owners and admins only); the reply
 * carries the room, the user and the limit.
 */
public class InvitationQuery extends IQ {
    public String roomId;
    public String useJid;
    public int limit = -1;

    public InvitationQuery() {
        setType(IQ.Type.SET);
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUseJid(String useJid) {
        this.useJid = useJid;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder("<query xmlns=\"jabber:iq:setmaxusers\">");
        BindIQ.append(xml, "roomJid", roomId);
        BindIQ.append(xml, "userJid", useJid);
        if (limit != -1) BindIQ.append(xml, "maxusers", limit);
        xml.append(getExtensionsXML());
        xml.append("</query>");
        return xml.toString();
    }
}
