package com.raltarel.civetphone.db.dao;

import android.content.Context;

import com.raltarel.view.widget.input.ChooseItem;

import java.util.ArrayList;
import java.util.List;

import app.store.MenuCache;
import menu.PublicSrvMenu;
import util.StringUtil;

/**
 * The stored menu of a public account (action_menu, see MenuCache) as the chat screen's menu
 * entries: top-level entries with their sub-entries.
 */
public class MenuItemDao {

    public static MenuItemDao instance;
    public Context context;

    public MenuItemDao(Context context) {
        this.context = context;
    }

    public static synchronized MenuItemDao getInstance(Context context) {
        if (instance == null) {
            instance = new MenuItemDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The account's menu, stored under its jid or its user name. */
    public List<ChooseItem> getMenuItems(String publicJid) {
        if (publicJid == null) {
            return new ArrayList<ChooseItem>();
        }
        MenuCache cache = MenuCache.getInstance(context);
        List<PublicSrvMenu> menus = cache.queryMenus(publicJid);
        if ((menus == null || menus.isEmpty()) && publicJid.contains("@")) {
            menus = cache.queryMenus(StringUtil.getUserPart(publicJid));
        }
        return toChooseItems(menus);
    }

    /** The menu entries as chat-screen items (sub-entries included); null stays null. */
    public static List<ChooseItem> toChooseItems(List<? extends PublicSrvMenu> menus) {
        if (menus == null) {
            return null;
        }
        List<ChooseItem> items = new ArrayList<ChooseItem>();
        for (PublicSrvMenu menu : menus) {
            items.add(toChooseItem(menu));
        }
        return items;
    }

    public static ChooseItem toChooseItem(PublicSrvMenu menu) {
        if (menu instanceof ChooseItem) {
            return (ChooseItem) menu;
        }
        ChooseItem item = new ChooseItem();
        item.publicId = menu.publicId;
        item.name = menu.name;
        item.code = menu.code;
        item.action = menu.action;
        item.url = menu.url;
        item.index = menu.index;
        item.parentIndex = menu.parentIndex;
        item.updateTime = menu.updateTime;
        item.status = menu.status;
        if (menu.children != null) {
            List<PublicSrvMenu> children = new ArrayList<PublicSrvMenu>();
            for (PublicSrvMenu child : menu.children) {
                children.add(toChooseItem(child));
            }
            item.children = children;
        }
        return item;
    }
}
