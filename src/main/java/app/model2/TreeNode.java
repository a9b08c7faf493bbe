/*
 * Describes one tree node with a label, title, level, count, index, an optional Integer score, an
 * expanded flag and a list of child nodes. One constructor sets only the level. The other sets
 * title and score and leaves level at its default of 1. Only title has a setter.
 */
package app.model2;

import java.util.ArrayList;

public class TreeNode {

    public String label;

    public String title;

    public int level = 1;

    public int count = 0;

    public int index = 0;

    public Integer score;

    /**
     * children starts null, so callers must check it before iterating.
     */
    public ArrayList<TreeNode> children = null;

    /**
     * expanded starts false and score starts null.
     */
    public boolean expanded;

    public String getLabel() {
        return this.label;
    }

    public Integer getScore() {
        return this.score;
    }


    public ArrayList<TreeNode> getChildren() {
        return this.children;
    }


    public String getTitle() {
        return this.title;
    }


    public int getCount() {
        return this.count;
    }


    public int getLevel() {
        return this.level;
    }


    public int getIndex() {
        return this.index;
    }


    public boolean isExpanded() {
        return this.expanded;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public TreeNode(int level) {
        this.level = level;
    }


    public TreeNode(String title, Integer score) {
        this.title = title;
        this.score = score;
    }
}
