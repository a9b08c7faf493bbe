package app.model;

import java.util.ArrayList;
import java.util.List;

public class ItemHolder {
    /**
     * Starts as an empty mutable list rather than null.
     */
    public List<Object> items = new ArrayList<>();

    public ItemHolder() {
        new ArrayList<>();
    }
}
