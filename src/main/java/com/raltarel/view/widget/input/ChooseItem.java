package com.raltarel.view.widget.input;

import menu.PublicSrvMenu;

/**
 * A public account's menu entry (PublicSrvMenu) under the chat screen's names: the kind of entry
 * is its action ("LinkMsg" opens its url), the value sent for other entries and its id are its code.
 */
public class ChooseItem extends PublicSrvMenu {

    public ChooseItem() {
    }

    public String getType() {
        return getAction();
    }

    public String getValue() {
        return getCode();
    }

    public String getId() {
        return getCode();
    }
}
