/*
 * Gives a grid item the whole row when the activity's r.a reports true for its position, and one
 * span otherwise. With a span count of 5, for example, such a position covers all 5 cells.
 */
package com.raltarel.civetphone.app.ui;

import androidx.recyclerview.widget.GridLayoutManager;

class GroupChatSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
	final GroupChatSettingNewActivity activity;
    final GridLayoutManager manager;

    GroupChatSpanSizeLookup(final GroupChatSettingNewActivity activity, final GridLayoutManager gridLayoutManager) {
        super();
        this.activity = activity;
        this.manager = gridLayoutManager;
    }

    public final int getSpanSize(final int n) {
        if (this.activity.r.a(n)) {
            return this.manager.getSpanCount();
        }
        return 1;
    }
}
