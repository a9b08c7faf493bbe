package app.model2;

import java.util.ArrayList;
import java.util.List;

/** A list of chat-list rows; it is itself the list of its items. */
public class ItemList extends ArrayList<SortableEntry> {

    public List<SortableEntry> getItems() {
        return this;
    }


    public void setItems(List<SortableEntry> items) {
        clear();
        if (items != null) {
            addAll(items);
        }
    }
}
