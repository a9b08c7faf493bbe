/*
 * Holds a room JID, a user JID and a member limit in the jabber:iq:getmaxusers namespace. The same
 * class serves as the outgoing request and, through GetMaxUsersQueryProvider, as the parsed reply.
 */
package app.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;

public class GetMaxUsersQuery extends IQ {
    public String roomJid;
    public String userJid;
    public int maxUsers;
    
    /**
     * -1 marks the limit as unknown. It is the only value that keeps the maxusers element out of
     * the XML.
     */
    public GetMaxUsersQuery() {
        maxUsers = -1;
    }
    public void setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }
    
    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }
    
    public void setUserJid(String userJid) {
        this.userJid = userJid;
    }
    
    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder();
        xml.append("<query xmlns=\"");
        xml.append("jabber:iq:getmaxusers");
        xml.append("\">");
        
        // The two JIDs go out only together; if one is null, both are dropped.
        if (roomJid != null && userJid != null) {
            xml.append("<roomJid>");
            xml.append(roomJid);
            xml.append("</roomJid>");
            
            xml.append("<userJid>");
            xml.append(userJid);
            xml.append("</userJid>");
        }
        
        // A request normally leaves the limit at -1, so only a query with an explicit limit sends
        // maxusers.
        if (maxUsers != -1) {
            xml.append("<maxusers>");
            xml.append(maxUsers);
            xml.append("</maxusers>");            
        }
        xml.append(this.getExtensionsXML());
        xml.append("</query>");
        return xml.toString();
    }
}
