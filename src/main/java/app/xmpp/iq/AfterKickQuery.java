/*
 * Builds an IQ child element in the jabber:iq:afterkick namespace that carries a start time, an
 * end time, a room name and a list of embedded messages. Messages are added one at a time through
 * addMessage; AfterKickQueryProvider does this while parsing. getChildElementXML writes the three
 * text fields in a fixed order, then each message's own XML, then any extensions.
 */
package app.xmpp.iq;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

public class AfterKickQuery extends IQ {
    public List<Message> messages;
    public String startTime;
    public String endTime;
    public String roomName;
    
    /**
     * The list starts empty, so a query with no messages serialises with no message children.
     */
    public AfterKickQuery() {
        messages = new ArrayList<Message>();
    }
    
    public void addMessage(Message m) {
        this.messages.add(m);
    }
    
    public String getEndTime() {
        return endTime;
    }
    
    
    public String getRoomName() {
        return roomName;
    }
    
    
    public String getStartTime() {
        return startTime;
    }
    
    
    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder();
        xml.append("<query xmlns=\"");
        xml.append("jabber:iq:afterkick");
        xml.append("\">");
        
        xml.append("<startTime>");
        xml.append(StringUtils.escapeForXML(this.getStartTime()));
        xml.append("</startTime>");
        xml.append("<endTime>");
        xml.append(StringUtils.escapeForXML(this.getEndTime()));
        xml.append("</endTime>");
        xml.append("<roomName>");
        xml.append(StringUtils.escapeForXML(this.getRoomName()));
        xml.append("</roomName>");
        
        // Holds the list's monitor while it iterates. Messages come out in insertion order.
        synchronized(messages) {
            for (int i=0; i < messages.size(); i++) {
                xml.append(messages.get(i).toXML());
            }
        }
        xml.append(this.getExtensionsXML());
        xml.append("</query>");
        return xml.toString();
    }
}
