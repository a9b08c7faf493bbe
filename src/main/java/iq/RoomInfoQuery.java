package iq;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * jabber:iq:getmucinfo: a room's information and members. A get reads them; a set changes the
 * user's own settings of the room (setToTop, showNick, notification), and a room announcement
 * sent along changes it. Numbers the reply lacks stay -1.
 */
public class RoomInfoQuery extends IQ {
    public String roomId;
    public String useJid;
    public String roomAnnouncement;
    public int setToTop = -1;
    public int showNick = -1;
    public int notification = -1;

    public String subject;
    public String announceDescription;
    public int showNickname = -1;
    public int hasNotification = -1;
    public int flags = -1;
    public int roomOccLimit;
    public List<RoomMemberItem> members = new ArrayList<RoomMemberItem>();

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUseJid(String useJid) {
        this.useJid = useJid;
    }

    public void setRoomAnnouncement(String roomAnnouncement) {
        this.roomAnnouncement = roomAnnouncement;
    }

    public void setSetToTop(int setToTop) {
        this.setToTop = setToTop;
    }

    public void setShowNick(int showNick) {
        this.showNick = showNick;
    }

    public void setNotification(int notification) {
        this.notification = notification;
    }

    public String getSubject() {
        return subject;
    }

    public String getAnnounceDescription() {
        return announceDescription;
    }

    public int getShowNickname() {
        return showNickname;
    }

    public int getHasNotification() {
        return hasNotification;
    }

    public int getFlags() {
        return flags;
    }

    public int getRoomOccLimit() {
        return roomOccLimit;
    }

    public List<RoomMemberItem> getMembers() {
        return members;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder("<query xmlns=\"jabber:iq:getmucinfo\">");
        BindIQ.append(xml, "roomId", roomId);
        BindIQ.append(xml, "useJid", useJid);
        BindIQ.append(xml, "roomAnnouncement", roomAnnouncement);
        if (setToTop != -1) BindIQ.append(xml, "setToTop", setToTop);
        if (showNick != -1) BindIQ.append(xml, "showNick", showNick);
        if (notification != -1) BindIQ.append(xml, "notification", notification);
        xml.append(getExtensionsXML());
        xml.append("</query>");
        return xml.toString();
    }
}
