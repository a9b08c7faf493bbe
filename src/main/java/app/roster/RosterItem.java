/*
 * Mutable roster entry whose fields RosterIQ reads to build the attributes of an item element.
 * Strings default to empty and most numeric flags default to -1, which are the values RosterIQ
 * treats as absent. A freshly created item therefore serializes to just jid="" and isdeleted="0".
 */
package app.roster;

public class RosterItem {
    /**
     * The setters store values as given. RosterIQ calls length() on most of these strings, so they
     * should stay non-null.
     */
    public String jid = "";
    public String subscription = "";
    public String vcard = "";
    public String vcardNick = "";
    public String selranoNo = "";
    public String jobStatus = "";
    /**
     * stickie, notice, hike and hasPtt use -1 for unset. When stickie, notice and hasPtt are all
     * -1, RosterIQ writes isdeleted in their place.
     */
    public int stickie = -1;
    public int notice = -1;
    public int hike = -1;
    public int hasPtt = -1;
    /**
     * Defaults to 0 rather than -1. It is serialized only when stickie, notice and hasPtt are all
     * -1, not by its own value.
     */
    public int isDeleted = 0;
    public String fullName = "";
    public String head = "";

    public String getJid() {
        return jid;
    }

    public String getSubscription() {
        return subscription;
    }

    public String getVcard() {
        return vcard;
    }

    public String getVcardNick() {
        return vcardNick;
    }

    public String getSelranoNo() {
        return selranoNo;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public int getStickie() {
        return stickie;
    }

    public int getNotice() {
        return notice;
    }

    public int getHike() {
        return hike;
    }

    public int getHasPtt() {
        return hasPtt;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public String getFullName() {
        return fullName;
    }

    public String getHead() {
        return head;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }

    public void setVcard(String vcard) {
        this.vcard = vcard;
    }

    public void setVcardNick(String vcardNick) {
        this.vcardNick = vcardNick;
    }

    public void setSelranoNo(String selranoNo) {
        this.selranoNo = selranoNo;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }

    public void setStickie(int stickie) {
        this.stickie = stickie;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public void setHike(int hike) {
        this.hike = hike;
    }

    public void setHasPtt(int hasPtt) {
        this.hasPtt = hasPtt;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setHead(String head) {
        this.head = head;
    }
}
