package app.model;

/**
 * Plain data holder; strings start null and enabled starts false.
 */
public class ItemInfo {
    public String title;
    public String summary;
    public String subtitle;
    public boolean enabled;
}
