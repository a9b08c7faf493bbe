/*
 * Holds one list entry in one of two shapes: a located entry with title, coordinates, subtitle and
 * timestamp, or a hint-and-summary row with a selection flag. Fields the chosen constructor leaves
 * out keep Java defaults (null, 0.0, 0, false). id has no setter here.
 */
package app.item;

import android.graphics.drawable.Drawable;

public class AlertItem {

    public String title;
    public double latitude;
    public double longitude;
    public String subtitle;
    public long timestamp;
    public Drawable icon;
    public String summary;
    public String id;

    public String getId() {
        return id;
    }

    /**
     * Returns the same field as getTimestamp.
     */
    public long getTime() {
        return timestamp;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * Leaves hint, summary, icon and id null and selected false.
     */
    public AlertItem(String title, double latitude, double longitude, String subtitle, long timestamp) {
        this.title = title;
        this.latitude = latitude;
        this.longitude = longitude;
        this.subtitle = subtitle;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String hint;

    public String getHint() {
        return hint;
    }

    /**
     * Stays false unless set by the three-argument hint constructor or by setSelected.
     */
    public boolean selected = false;

    public boolean isSelected() {
        return selected;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Leaves title, subtitle, coordinates and timestamp at defaults, so getTitle returns null for
     * these rows.
     */
    public AlertItem(String hint, String summary) {
        super();
        this.hint = hint;
        this.summary = summary;
    }

    public AlertItem(String hint, String summary, boolean selected) {
        super();
        this.selected = selected;
        this.hint = hint;
        this.summary = summary;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

}
