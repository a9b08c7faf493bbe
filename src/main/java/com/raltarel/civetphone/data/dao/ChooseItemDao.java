package com.raltarel.civetphone.data.dao;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.store.MenuCache;
import menu.PublicSrvMenu;

/** Stores the menu fetched for a public account (action_menu, see MenuCache). */
public class ChooseItemDao {

    public static ChooseItemDao instance;
    public Context context;

    public ChooseItemDao(Context context) {
        this.context = context;
    }

    public static synchronized ChooseItemDao getInstance(Context context) {
        if (instance == null) {
            instance = new ChooseItemDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Replaces the account's stored menu with these entries (and their sub-entries). */
    public int saveMenu(List<? extends PublicSrvMenu> items, String publicId) {
        if (items == null) {
            return 0;
        }
        return MenuCache.getInstance(context).replaceMenus(new ArrayList<PublicSrvMenu>(items), publicId);
    }

    public int deleteMenu(String publicId) {
        return MenuCache.getInstance(context).deleteMenusByPublicId(publicId);
    }
}
