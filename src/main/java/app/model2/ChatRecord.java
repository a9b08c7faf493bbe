/*
 * Stores one serializable chat entry with a rank, counters, several string keys and an optional
 * message object, and orders entries by rank. getData falls back to parsing key through
 * MessageParser when no message object is held. Equality needs both id and code to be set. A
 * collected-message view further down reads and writes key, code, id, flags, count and hash under
 * other names, so the two views share storage.
 */
package app.model2;

import app.message.BaseMsg;
import app.contact.MessageParser;

import java.io.Serializable;

public class ChatRecord implements Serializable, Comparable<ChatRecord> {

    private static final long serialVersionUID = 1L;

    /**
     * Sort key for compareTo; a lower rank orders first.
     */
    public int rank;

    public int count;

    public String key;

    public String id;

    public String name;

    public String code;

    public String tag;

    public String hash;

    public BaseMsg data;

    /**
     * extra and flags have defaults; the other strings and data start null and the other ints
     * start at 0.
     */
    public String extra = "";

    public int flags = 0;

    @Override
    public int compareTo(ChatRecord chatRecord) {
        // Ranks are compared with explicit tests rather than subtraction. For example, rank 3
        // against rank 7 gives -1, and 7 against 3 gives 1.
        if(this.getRank() == chatRecord.getRank()){
            return 0;
        }
        if(this.getRank() < chatRecord.getRank()){
            return -1;
        }
        if(this.getRank() > chatRecord.getRank()){
            return 1;
        }
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getHash() {
        return hash;
    }

    public String getCode() {
        return code;
    }


    public int getRank() {
        return rank;
    }


    public BaseMsg getData() {
        // A data object that has been set always wins over key. Otherwise key is parsed again on
        // every call, because the result is not stored in data. When both are null the result is
        // null.
        if(null == this.data && null != this.key){
            return MessageParser.parseMessage(this.key);
        }
        return this.data;
    }

    public String getId() {
        return this.id;
    }


    public int getFlags() {
        return this.flags;
    }


    public String getExtra() {
        return this.extra;
    }


    public String getTag() {
        return this.tag;
    }


    public int getCount() {
        return this.count;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setKey(String key) {
        this.key = key;
    }


    public void setHash(String hash) {
        this.hash = hash;
    }


    public void setCode(String code) {
        this.code = code;
    }


    public void setRank(int score) {
        this.rank = score;
    }


    public void setData(BaseMsg data) {
        this.data = data;
    }


    public void setId(String hash) {
        this.id = hash;
    }


    public void setFlags(int flags) {
        this.flags = flags;
    }


    public void setExtra(String extra) {
        this.extra = extra;
    }


    public void setTag(String tag) {
        this.tag = tag;
    }


    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof ChatRecord){
            ChatRecord r = (ChatRecord)o;
            // Equal only when this record's id and code are both non-null and match the other
            // record's id and code. A record with a null id or code equals no other ChatRecord.
            return null != id && null != code && id.equals(r.getId()) && code.equals(r.getCode());
        }
        // Any argument that is not a ChatRecord falls back to Object identity, which gives false.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes id alone, which agrees with equals because equal records share an id. id must be
        // set before the record is hashed or put into a hash-based collection.
        return id.hashCode();
    }

    /*
     * A collected message is kept in a ChatRecord the way CollectDao stores it: the content in key,
     * the owner in code, the message time in id, the message type in flags, the collect type in count
     * and the favourite id in hash.
     */
    public String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getContent() {
        return key;
    }

    public void setContent(String content) {
        this.key = content;
    }

    public String getOwner() {
        return code;
    }

    public void setOwner(String owner) {
        this.code = owner;
    }

    /**
     * The time is kept in id, so setting a time also changes what equals and hashCode use.
     */
    public String getTime() {
        return id;
    }

    public void setTime(String time) {
        this.id = time;
    }

    /**
     * The type is read from count, so getType and getCount always return the same value.
     */
    public int getType() {
        return count;
    }

    public void setType(int type) {
        this.count = type;
    }

    /**
     * The message type is stored in flags and shares its default of 0.
     */
    public int getMsgType() {
        return flags;
    }

    public void setMsgType(int msgType) {
        this.flags = msgType;
    }

    /**
     * favoriteId and hash are one field, so setFavoriteId and setHash overwrite each other.
     */
    public String getFavoriteId() {
        return hash;
    }

    public void setFavoriteId(String favoriteId) {
        this.hash = favoriteId;
    }
}
