/*
 * Describes one entry with a code, title, summary, url, an int level and an int count. It can be
 * built empty, with all six values, or with only code, level, count and url. The four-argument
 * constructor stores its second parameter as the level and leaves title and summary null. A
 * further view reads code as a jid and level as a type.
 */
package app.model2;

public class FunctionRecord {

    public String code;

    public String title;

    public String summary;

    /**
     * level and count default to 0 when the no-argument constructor is used.
     */
    public int level = 0;

    public int count = 0;

    public String url;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }

    public String getUrl() {
        return url;
    }

    public int getLevel() {
        return level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public FunctionRecord() {
    }

    public FunctionRecord(String code, String title, String summary, int level, int count, String url) {
        this.code = code;
        this.title = title;
        this.summary = summary;
        this.level = level;
        this.count = count;
        this.url = url;
    }

    public FunctionRecord(String code,int system, int count, String url) {
        this.code = code;
        // The parameter named system is stored in level. For example, new FunctionRecord("a", 2,
        // 5, "u") gives level 2 and count 5, with title and summary null.
        this.level = system;
        this.count = count;
        this.url = url;
    }

    /*
     * A new-friend request: the requester's jid is code and the request's state level.
     */
    public String getJid() {
        return code;
    }

    public int getType() {
        return level;
    }
}
