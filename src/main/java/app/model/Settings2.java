package app.model;

public class Settings2 {
    /**
     * Defaults to false until set.
     */
    public boolean active;
}
