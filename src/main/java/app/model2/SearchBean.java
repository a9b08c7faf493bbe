/*
 * Describes one search result row. It carries title and content as display text, an id that is
 * also read as the chat jid, a type and an item type, and a count. It also holds a map of heads
 * read as members, a hidden flag, the matched message index, a top flag and a selection state. The
 * two-argument constructor sets itemType and type; the no-argument one leaves every field at its
 * default.
 */
package app.model2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SearchBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int count;

    public CharSequence title;

    public CharSequence content;

    public String id;

    public int type;

    /**
     * Starts as an empty HashMap, but setHeads can replace it with null or with the caller's own
     * map, which getHeads and getMembers then return.
     */
    public Map<String, String> heads = new HashMap<>();

    public int itemType;

    public int contentResId;

    public int hidden = 0;

    public int msgIndex = 0;

    public boolean selected;

    public int top = 0;

    /**
     * 获取title
     *
     * @return 用于显示的title
     */
    public CharSequence getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * 获取内容
     *
     * @return 用于显示的内容
     */
    public CharSequence getContent() {
        return content;
    }

    public int getContentResId() {
        return contentResId;
    }

    /**
     * 获取消息个数
     */
    public int getCount() {
        return count;
    }

    /**
     * 获取Id
     */
    public String getId() {
        return id;
    }

    /**
     * 获取记录类型
     */
    public int getItemType() {
        return itemType;
    }

    public Map<String, String> getHeads() {
        return heads;
    }

    public int getHidden() {
        return hidden;
    }

    /**
     * Prints top under the label isTop and leaves out selected.
     */
    @Override
    public String toString() {
        return "SearchBean{" +
                "title=" + title +
                ", content=" + content +
                ", count=" + count +
                ", id='" + id + '\'' +
                ", type=" + type +
                ", itemType=" + itemType +
                ", heads=" + heads +
                ", contentResId=" + contentResId +
                ", hidden=" + hidden +
                ", msgIndex=" + msgIndex +
                ", isTop=" + top +
                '}';
    }

    public int getMsgIndex() {
        return msgIndex;
    }

    public SearchBean() {
    }

    public boolean isSelected() {
        return selected;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public void setContentResId(int contentResId) {
        this.contentResId = contentResId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setHeads(Map<String, String> heads) {
        this.heads = heads;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setMsgIndex(int msgIndex) {
        this.msgIndex = msgIndex;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * All other fields keep their defaults: heads is empty, and hidden, msgIndex and top are 0.
     */
    public SearchBean(int itemType, int type) {
        this.itemType = itemType;
        this.type = type;
    }

    /**
     * Returns the same value as getId.
     */
    public String getJid() {
        return id;
    }

    /** The index of the found message, where the chat opens. */
    public int getSearchId() {
        return msgIndex;
    }

    public Map<String, String> getMembers() {
        return heads;
    }
}
