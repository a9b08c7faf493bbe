/*
 * Serialises a request in the jabber:iq:chgangemucowner namespace that names a room and its new
 * owner. Both JIDs are set through the setters before sending.
 */
package app.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;

public class ChangeOwnerQuery extends IQ {
    public String roomJid;
    public String ownerJid;
    
    public ChangeOwnerQuery() {
    }
    
    public void setOwnerJid(String ownerJid) {
        this.ownerJid = ownerJid;
    }
    
    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }
    
    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder();
        xml.append("<query xmlns=\"");
        xml.append("jabber:iq:chgangemucowner");
        xml.append("\">");
        
        // The JIDs are written only as a pair. If either is null, the query element carries
        // nothing but extensions. The lowercase ownerjid tag matches what ChangeOwnerQueryProvider
        // reads.
        if (roomJid != null && ownerJid != null) {
            xml.append("<roomJid>");
            xml.append(roomJid);
            xml.append("</roomJid>");
            
            xml.append("<ownerjid>");
            xml.append(ownerJid);
            xml.append("</ownerjid>");
        }
        xml.append(this.getExtensionsXML());
        xml.append("</query>");
        return xml.toString();
    }
}
