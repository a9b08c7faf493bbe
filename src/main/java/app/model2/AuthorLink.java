/*
 * Holds a link's url, title and author as mutable strings, all null until set. Nothing passed to
 * setDescription can be read back, because there is no description field or getter.
 */
package app.model2;

public class AuthorLink {

    public String url;

    public String title;

    public String author;

    public String getAuthor() {
        return author;
    }


    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }


    public void setAuthor(String author) {
        this.author = author;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public void setTitle(String title) {
        this.title = title;
    }


    // 不保存该值
    public void setDescription(String description) {
    }
}
