package iq;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

import selrano.config.AppConstant;

/**
 * jabber:iq:kickmucresigned: removes members from a room (affiliation "none"). A member given
 * without a domain is taken on the chat server's domain.
 */
public class RoomMemberQuery extends IQ {
    public String roomId;
    public String useJid;
    public List<RoomMemberItem> members = new ArrayList<RoomMemberItem>();

    public RoomMemberQuery() {
        setType(IQ.Type.SET);
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUseJid(String useJid) {
        this.useJid = useJid;
    }

    public void setMembers(List<String> jids) {
        members.clear();
        if (jids != null) {
            for (String jid : jids) {
                members.add(new RoomMemberItem(jid.contains("@") ? jid : jid + "@" + AppConstant.xmppServerName, "none"));
            }
        }
    }

    public List<RoomMemberItem> getMembers() {
        return members;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder("<query xmlns=\"jabber:iq:kickmucresigned\">");
        BindIQ.append(xml, "roomId", roomId);
        BindIQ.append(xml, "useJid", useJid);
        xml.append("<members>");
        for (RoomMemberItem item : members) {
            xml.append(item.toXML());
        }
        xml.append("</members>");
        xml.append(getExtensionsXML());
        xml.append("</query>");
        return xml.toString();
    }
}
