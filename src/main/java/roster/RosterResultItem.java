package roster;

import app.roster.RosterItem;

/**
 * One contact of the server's civetroster answer, under the names the contact code reads it by.
 */
public class RosterResultItem {
    private final RosterItem item;

    RosterResultItem(RosterItem item) {
        this.item = item;
    }

    public String getJid() {
        return item.getJid();
    }

    public String getSubscription() {
        return item.getSubscription();
    }

    /** The roster nick (attribute "rosternick"). */
    public String getNickname() {
        return item.getVcard();
    }

    /** The card nick (attribute "vcardnick"). */
    public String getName() {
        return item.getVcardNick();
    }

    /** The card's full name (attribute "fn"), which the contact code keeps in its avatar field. */
    public String getAvatar() {
        return item.getFullName();
    }

    /** The card's head (attribute "head"), which the contact code keeps in its remark field. */
    public String getRemark() {
        return item.getHead();
    }

    /** The push-to-talk flag (attribute "hasPtt"), stored as the contact's sort type. */
    public int getSortType() {
        return item.getHasPtt();
    }

    public String getJobStatus() {
        return item.getJobStatus();
    }

    /** Attribute "notice"; -1 when the server sent none. */
    public int getHasNotification() {
        return item.getNotice();
    }

    /** Attribute "stickie"; -1 when the server sent none. */
    public int getToTop() {
        return item.getStickie();
    }
}
