/*
 * Holds one content entry: a title, author, summary, count and a list of tags, each with a getter
 * and a setter.
 */
package app.model2;

import java.util.List;

public class ContentItem {
    public String title;
    public String author;
    public int count;
    /**
     * Null until setTags runs.
     */
    public List<String> tags;
    public String summary;

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public int getCount() {
        return count;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getTags.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }


}
