/*
 * Smack IQ that carries a list of roster items and serializes it as a query element in the
 * jabber:iq:civetroster namespace. getChildElementXML writes an optional updatetime child, then
 * one self-closing item element per RosterItem, then any packet extensions. It builds each item's
 * attributes from the item's getters. String values pass through escape before they are placed in
 * elements or quoted attributes. Empty strings and -1 numbers count as unset, and their attributes
 * are left out.
 */
package app.roster;

import java.util.LinkedList;

import org.jivesoftware.smack.packet.IQ;

// 好友列表
public class RosterIQ extends IQ {
    public LinkedList<RosterItem> items = new LinkedList<>();
    public String updateTime;

    public LinkedList<RosterItem> getItems() {
        return items;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        //开始包装头
        buf.append("<query xmlns=\"").append("jabber:iq:civetroster").append("\">");
        // updatetime is written only when it has been set; if it is null, the element is omitted.
        if (updateTime != null) {
            buf.append("<updatetime>").append(escape(updateTime)).append("</updatetime>");
        }
        for(RosterItem item : items){
            buf.append("<item ");
            // jid is written for every item, even when it is empty.
            buf.append("jid=\"").append(escape(item.getJid())).append("\" ");
            // Each optional string attribute is written only when it is non-empty. The length
            // check expects non-null values, which RosterItem's defaults supply.
            if(item.getSubscription().length()>0){
                buf.append("subscription=\"").append(escape(item.getSubscription())).append("\" ");
            }
            if(item.getVcardNick().length()>0){
                buf.append("vcardnick=\"").append(escape(item.getVcardNick())).append("\" ");
            }
            if(item.getSelranoNo().length()>0){
                buf.append("civetno=\"").append(escape(item.getSelranoNo())).append("\" ");
            }
            if(item.getJobStatus().length()>0){
                buf.append("jobStatus=\"").append(escape(item.getJobStatus())).append("\" ");
            }
            // For the numeric attributes, -1 means unset, while any other value is written. For
            // example, stickie 0 gives stickie="0".
            if(item.getStickie()!=-1){
                buf.append("stickie=\"").append(item.getStickie()).append("\" ");
            }
            if(item.getNotice()!=-1){
                buf.append("notice=\"").append(item.getNotice()).append("\" ");
            }
            if(item.getHike()!=-1){
                buf.append("hike=\"").append(item.getHike()).append("\" ");
            }
            if(item.getHasPtt()!=-1){
                buf.append("hasPtt=\"").append(item.getHasPtt()).append("\" ");
            }
            // isdeleted is written only when stickie, notice and hasPtt are all -1; hike is not
            // checked. An item left at its defaults therefore gives isdeleted="0".
            if(item.getStickie()==-1 && item.getNotice()==-1 && item.getHasPtt()==-1){
                buf.append("isdeleted=\"").append(item.getIsDeleted()).append("\" ");
            }
            if(item.getFullName().length()>0){
                buf.append("fn=\"").append(escape(item.getFullName())).append("\" ");
            }
            if(item.getHead().length()>0){
                buf.append("head=\"").append(escape(item.getHead())).append("\" ");
            }
            buf.append("/>");
        }
        // Extension XML goes inside the query element, so it must be appended before the closing
        // tag.
        buf.append(getExtensionsXML());
        //结束包装头
        buf.append("</query>");
        return buf.toString();
    }

    /**
     * Escapes the five XML special characters so text is safe inside elements and quoted
     * attributes, e.g. a<"b" becomes a&lt;&quot;b&quot;. Null input returns null.
     */
    private static String escape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
