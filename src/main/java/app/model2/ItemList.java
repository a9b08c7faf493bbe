package app.model2;

import java.util.ArrayList;
import java.util.List;

public class ItemList {

    /**
     * Starts as an empty list. setItems replaces it and may store null.
     */
    public List<SortableEntry> items = new ArrayList<SortableEntry>();

    public List<SortableEntry> getItems() {
        return items;
    }


    public void setItems(List<SortableEntry> items) {
        this.items = items;
    }
}
