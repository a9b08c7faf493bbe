package iq;

import org.xmlpull.v1.XmlPullParser;

/**
 * One member of a room in the getmucinfo and kickmucresigned queries: item(@jid @nickname @role
 * @affiliation), with the member's avatar, remark and job status where the server sends them.
 */
public class RoomMemberItem {
    public String jid;
    public String nickname;
    public String role;
    public String affiliation;
    public String avatar;
    public String remark;
    public String jobStatus;

    public RoomMemberItem() {
    }

    public RoomMemberItem(String jid, String affiliation) {
        this.jid = jid;
        this.affiliation = affiliation;
    }

    /** Reads the attributes of the item the parser stands on. */
    public static RoomMemberItem parse(XmlPullParser parser) {
        RoomMemberItem item = new RoomMemberItem();
        item.jid = parser.getAttributeValue("", "jid");
        item.nickname = parser.getAttributeValue("", "nickname");
        item.role = parser.getAttributeValue("", "role");
        item.affiliation = parser.getAttributeValue("", "affiliation");
        item.avatar = parser.getAttributeValue("", "avatar");
        item.remark = parser.getAttributeValue("", "remark");
        item.jobStatus = parser.getAttributeValue("", "jobStatus");
        return item;
    }

    public String getJid() {
        return jid;
    }

    public String getNickname() {
        return nickname;
    }

    /** moderator or participant; participant when the server sent none. */
    public String getRole() {
        return role == null ? "participant" : role;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRemark() {
        return remark;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public String toXML() {
        StringBuilder xml = new StringBuilder("<item");
        attribute(xml, "jid", jid);
        attribute(xml, "nickname", nickname);
        attribute(xml, "affiliation", affiliation);
        return xml.append("/>").toString();
    }

    static void attribute(StringBuilder xml, String name, String value) {
        if (value != null) {
            xml.append(' ').append(name).append("=\"")
                    .append(org.jivesoftware.smack.util.StringUtils.escapeForXML(value)).append('"');
        }
    }
}
