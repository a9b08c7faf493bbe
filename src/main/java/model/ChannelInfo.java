package model;

/**
 * A channel (a public service shown as an app function): its jid, name, icon and whether it shows on the more page.
 */
public class ChannelInfo {

    public String jid;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String showInMore;

    public String getShowInMore() {
        return showInMore;
    }

    public void setShowInMore(String showInMore) {
        this.showInMore = showInMore;
    }
}
