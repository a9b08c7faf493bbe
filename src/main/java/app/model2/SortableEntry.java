/*
 * Holds one sortable list row: an id, name, label, path, rank, an active flag, a summary, a note
 * and a list of SortableItem children. compareTo puts active rows first and, among rows with the
 * same active flag, orders them by id read as a long, largest first. Several setters take a value
 * and drop it. The extra view at the end also reports the active flag through isTop.
 */
package app.model2;

import java.util.List;

public class SortableEntry implements Comparable<SortableEntry> {

    public String id;

    public String name;

    public String label;

    public String path;

    public int rank;

    public boolean active;

    public String summary;

    public List<SortableItem> children;

    public int sortOrder;

    /**
     * note starts empty; the other strings and children start null.
     */
    public String note = "";

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getSummary() {
        return summary;
    }

    public String getId() {
        return id;
    }

    public int getRank() {
        return rank;
    }

    public String getNote() {
        return note;
    }

    public List<SortableItem> getChildren() {
        return children;
    }

    public String getName() {
        return name;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    public void setPath(String path) {
        this.path = path;
    }


    public void setSortOrder(int sort) {
        this.sortOrder = sort;
    }


    public void setSummary(String summary) {
        this.summary = summary;
    }


    public void setId(String id) {
        this.id = id;
    }


    public void setRank(int rank) {
        this.rank = rank;
    }


    public void setNote(String note) {
        this.note = note;
    }


    public void setChildren(List<SortableItem> children) {
        this.children = children;
    }


    public void setName(String name) {
        this.name = name;
    }


    @Override
    public int compareTo(SortableEntry brl) {
        if((this.active) == (brl.isActive())){
            // Ids must be decimal long strings; a null or non-numeric id throws
            // NumberFormatException during sorting. Ids are compared as numbers, so "20" sorts
            // ahead of "9", which string order would reverse.
            if(Long.parseLong(this.getId()) > Long.parseLong(brl.getId()) ){
                return -1;
            }

            else if(Long.parseLong(this.getId()) == Long.parseLong(brl.getId())){
                return 0;
            }

            return 1;
        }

        else if(this.active && !brl.isActive()){
            // An active row comes before an inactive one whatever their ids.
            return -1;
        }

        else{
            return 1;
        }
    }


    public boolean isActive() {
        return active;
    }


    public void setActive(boolean active) {
        this.active = active;
    }


    // 以下设置不保存该值
    public void setType(int type) {
    }


    public void setChecked(boolean checked) {
    }


    public void setDescription(String description) {
    }


    public void setUnreadCount(Integer unreadCount) {
    }


    public void setStatus(Integer status) {
    }

    /*
     * A chat-list row as MessageDao fills it: the room is id, the last message's time note.
     */
    public String getJid() {
        return id;
    }

    public String getTime() {
        return note;
    }

    public boolean isTop() {
        return active;
    }
}
