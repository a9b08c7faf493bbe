/*
 * An EditText whose text-selection action menu is trimmed to copy, paste, select all and cut. Both
 * startActionMode overloads pass the mode that super creates through filterMenu, which drops every
 * other item before it is returned.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

public class NoShareEditText extends EditText {
    public NoShareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public final ActionMode filterMenu(ActionMode actionMode){
        // A null mode, when super starts none, is returned unchanged.
        if (actionMode != null){
            Menu menu = actionMode.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                Log.v("lmk===========menuItem",menuItem.getTitle().toString());
                // Items are matched by title against the platform's localized strings, ignoring
                // case; any item matching none of the four is removed.
                if (!(menuItem.getTitle().toString().equalsIgnoreCase(getResources().getString(android.R.string.copy))
                        || menuItem.getTitle().toString().equalsIgnoreCase(getResources().getString(android.R.string.paste)
                ) || menuItem.getTitle().toString().equalsIgnoreCase(getResources().getString(android.R.string.selectAll))
                        || menuItem.getTitle().toString().equalsIgnoreCase(getResources().getString(android.R.string.cut)))){
                    menu.removeItem(menuItem.getItemId());
                    // Removing an item shifts the later ones down, so the index steps back to test
                    // the item now in this slot: removing item 2 of 5 moves old item 3 to index 2.
                    i--;
                }
            }
        }
        return actionMode;
    }



    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // This overload carries a mode type, such as the floating menu, and is filtered the same
        // way.
        return filterMenu(super.startActionMode(callback, type));
    }

    public NoShareEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return filterMenu(super.startActionMode(callback));
    }
}
