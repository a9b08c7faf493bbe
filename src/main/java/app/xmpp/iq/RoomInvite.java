package app.xmpp.iq;

/**
 * One invitee of a CreateRoomQuery: its jid and the text sent as the item's nick attribute (set as
 * the invite reason).
 */
public class RoomInvite {
    public String jid;
    public String nick;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getNick() {
        return nick;
    }

    public void setReason(String reason) {
        this.nick = reason;
    }
}
