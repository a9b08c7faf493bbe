/*
 * Assembles a room-creation request in the jabber:iq:createmuc namespace. It carries the room
 * name, optional subject, source, member limit and description, a list of invitees, and the
 * creator's nickname inside the room. The setters and the list from getInvites fill the state, and
 * getChildElementXML decides which elements to emit. CreateRoomQueryProvider reuses the class for
 * the reply, reading back only the nickname.
 */
package app.xmpp.iq;

import java.util.LinkedList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class CreateRoomQuery extends IQ {
    public LinkedList<RoomInvite> invites;
    public String room;
    public String source;
    public String subject;
    public String description;
    public String nickname;
    /**
     * -1 means no limit was given; getChildElementXML then leaves out the maxusers element.
     */
    public int maxUsers;
    
    /**
     * The empty-string defaults make the optional subject, source and description elements drop
     * out until they are set.
     */
    public CreateRoomQuery() {
        invites = new LinkedList<RoomInvite>();
        room = "";
        source = "";
        subject = "";
        description = "";
        nickname = "";
        maxUsers = -1;
    }
    
    /**
     * 获取群内昵称
     */
    public String getNickname() {
        return nickname;
    }
    
	/**
	 * Returns the field itself, not a copy, so entries added through it appear in the next
	 * serialisation.
	 */
	public LinkedList<RoomInvite> getInvites() {
		return invites;
	}
	
    public void setDescription(String description) {
        this.description = description;
    }
    public void setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }
    
    /**
     * 设置群内昵称
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    
    
    public void setRoom(String room) {
        this.room = room;
    }
    
    public void setSource(String source) {
        this.source = source;
    }
    
    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder();
        xml.append("<query xmlns=\"");
        xml.append("jabber:iq:createmuc");
        xml.append("\">");
        
        // Room details and invites are written only when there is at least one invite. Because
        // room defaults to "" and not null, one invite with no setRoom call still produces an
        // empty room element.
        if (room != null && invites.size() != 0) {
            xml.append("<room>");
            xml.append(room);
            xml.append("</room>");
            
            if (subject != null && !subject.isEmpty()) {
                xml.append("<subject>");
                xml.append(StringUtils.escapeForXML(subject));
                xml.append("</subject>");
            }
            
            if (source != null && !source.isEmpty()) {
                xml.append("<source>");
                xml.append(source);
                xml.append("</source>");
            }
            
            // Any value other than -1 is written, including 0 or negative numbers such as -5.
            if (maxUsers != -1) {
                xml.append("<maxusers>");
                xml.append(maxUsers);
                xml.append("</maxusers>");
            }
            
            if (description != null && !description.isEmpty()) {
                xml.append("<description>");
                xml.append(StringUtils.escapeForXML(description));
                xml.append("</description>");
            }
            
            // Each invitee becomes one item, in list order, with its jid attribute and its escaped
            // nick attribute.
            xml.append("<invite>");
            for (RoomInvite invite : invites) {
                xml.append("<item jid=\"");
                xml.append(invite.getJid());
                xml.append("\" nick=\"");
                xml.append(StringUtils.escapeForXML(invite.getNick()));
                xml.append("\"/>");
            }
            xml.append("</invite>");
        }
        
        // The constructor sets nickname to "", so this element appears on every query, even one
        // with no invites. Only setNickname(null) suppresses it.
        if (nickname != null) {
            xml.append("<muc_nickname>");
            xml.append(StringUtils.escapeForXML(nickname));
            xml.append("</muc_nickname>");
        }
        xml.append(this.getExtensionsXML());
        xml.append("</query>");
        return xml.toString();
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
}
