/*
 * Pairs one group id with its list of ReplyMessage items; the list is stored and returned as the
 * same reference.
 */
package app.model2;

import app.message.ReplyMessage;

import java.util.List;

public class ConferenceResult {

    /**
     * 群ID
     */
    public String groupId;

    /**
     * 消息列表
     */
    public List<ReplyMessage> items;

    public String getGroupId() {
        return groupId;
    }

    public List<ReplyMessage> getItems() {
        return items;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setItems(List<ReplyMessage> items) {
        this.items = items;
    }
}
