/*
 * Holds one message-list entry: a timestamp, title and content as CharSequence, a key, flags such
 * as top, sticky, read and enabled, a string map of extras, and several counters. compareTo orders
 * pinned entries first and then newest first, so sorting a list of entries puts them in that
 * order. Equality and hashing use key alone, so two entries with the same key count as one
 * whatever their other fields hold.
 */
package app.model2;

import java.util.HashMap;
import java.util.Map;

public class MessageInfo implements Comparable<MessageInfo> {

    public long timestamp;

    /**
     * title and content accept any CharSequence, and getTitle and getContent return the same
     * object that was set.
     */
    public CharSequence title;

    public CharSequence content;

    public String key;

    public int type;

    public boolean top;

    public String icon;

    public String link;

    public boolean sticky;

    public String text = "";

    /**
     * enabled starts true and read starts false.
     */
    public boolean enabled = true;

    public boolean read = false;

    /**
     * Each instance gets its own map. getExtras returns this map itself, so changes made through
     * it show up in this entry.
     */
    public Map<String, String> extras = new HashMap<String, String>();

    public String summary = "";

    public int count = 0;

    /**
     * priority starts at 1, while count, level and position start at 0.
     */
    public int priority = 1;

    public int level = 0;

    public int position = 0;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int compareTo(MessageInfo another) {
        // When both entries have the same top value, the larger timestamp sorts first. For
        // example, timestamps 200 and 100 give -1, so the entry at 200 comes before the entry at
        // 100; equal timestamps give 0.
        if (top == another.isTop()) {
            if (timestamp > another.getTimestamp()) {
                return -1;
            } else if (timestamp == another.getTimestamp()) {
                return 0;
            }
            return 1;
        }

        // When the top values differ, the pinned entry sorts first whatever its timestamp, so a
        // top entry at 100 precedes an unpinned entry at 500.
        if (top) {
            return -1;
        }
        return 1;
    }

    public CharSequence getContent() {
        return content;
    }

    public String getSummary() {
        return summary;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public int getCount() {
        return count;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof MessageInfo) {
            MessageInfo info = (MessageInfo) o;
            // Compares keys only. This entry's key must be non-null, while a null key on the other
            // entry simply gives false.
            return key.equals(info.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0, and equal keys give equal hashes, which keeps hashCode in line
        // with equals.
        return key == null ? 0 : key.hashCode();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getPriority() {
        return priority;
    }

    public int getPosition() {
        return position;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }

    public String getKey() {
        return key;
    }

    public int getLevel() {
        return level;
    }

    public String getText() {
        return text;
    }

    public CharSequence getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSticky() {
        return sticky;
    }

    public boolean isTop() {
        return top;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setPosition(int position) {
        this.position = position;
    }


}
