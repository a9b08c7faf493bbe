/*
 * Holds one item of a merged forward: sender, receiver, time, kind, content and url as strings,
 * plus selection and date-display flags for the list. It is Parcelable; writeToParcel and the
 * Parcel constructor use the same six-string order, and CREATOR delegates to that constructor. The
 * two flags are not parcelled, so an item read from a parcel starts unselected with dateShown
 * false. The getters after dateShown return the same fields under other names.
 */
package com.raltarel.civetphone.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** 
 * @ClassName: MergeForwardMsgItemBean 
 * @Description: 合并转发消息项目bean
 */
public class MergeForwardMsgItemBean implements Parcelable{

    public String sender;
    public String receiver;
    public String time;
    public String kind;
    public String content;
    public String url;
    /**
     * List selection state only; it is not part of the parcel and resets after a round trip.
     */
    public boolean selected = false;


    public MergeForwardMsgItemBean() {

    }
    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getKind() {
        return kind;
    }

    public String getTime() {
        return time;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public boolean isSelected() {
        return selected;
    }



    public void setContent(String content) {
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor read for read; adding a field means adding it at the
        // same position in both.
        dest.writeString(sender);
        dest.writeString(receiver);
        dest.writeString(time);
        dest.writeString(kind);
        dest.writeString(content);
        dest.writeString(url);
    }

    public static final Creator<MergeForwardMsgItemBean> CREATOR = new Creator<MergeForwardMsgItemBean>() {
        @Override
        public MergeForwardMsgItemBean createFromParcel(Parcel in) {
            return new MergeForwardMsgItemBean(in);

        }

        @Override
        public MergeForwardMsgItemBean[] newArray(int size) {
            return new MergeForwardMsgItemBean[size];
        }
    };

    /**
     * Reads the six strings in writeToParcel's order; a null written there comes back as null
     * here.
     */
    public MergeForwardMsgItemBean(Parcel in) {

        sender = in.readString();
        receiver = in.readString();
        time = in.readString();
        kind = in.readString();
        content = in.readString();
        url = in.readString();
    }

    /*
     * The names the merged-forward history uses: the sender's name is sender, the avatar url url,
     * the kind of message kind and the time time.
     */
    public boolean dateShown;

    /**
     * Starts false and is not parcelled, so it must be set again after unparcelling.
     */
    public boolean isDateShown() {
        return dateShown;
    }

    public void setDateShown(boolean dateShown) {
        this.dateShown = dateShown;
    }

    /**
     * getFromName and getNickName both return sender, and getHeadUrl returns url.
     */
    public String getFromName() {
        return sender;
    }

    public String getNickName() {
        return sender;
    }

    public String getHeadUrl() {
        return url;
    }

    public String getMsgType() {
        return kind;
    }

    public String getSendTime() {
        return time;
    }
}
