package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.artifex.wmv.Util;
import com.raltarel.civetphone.R;

/**
 * A chip in the contact pickers' bar of chosen names. A plain chip (type 0) carries its name as
 * tag and hands a click to the picker's listener, which takes the name out again; type 1 (already
 * added) and type 2 (already in the meeting) are shown greyed and are not removable.
 */
public class SelectedChipView extends TextView {

    public static final int TYPE_SELECTED = 0;
    public static final int TYPE_ADDED = 1;
    public static final int TYPE_MEMBER = 2;

    private final String name;
    private final int type;

    public SelectedChipView(Context context, String name, View.OnClickListener listener) {
        this(context, name, listener, TYPE_SELECTED);
    }

    public SelectedChipView(Context context, String name, View.OnClickListener listener, int type) {
        super(context);
        this.name = name;
        this.type = type;
        setText(name);
        setTag(name);
        setSingleLine(true);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.chat_text_view);
        int h = Util.dpToPx(getResources(), 10);
        int v = Util.dpToPx(getResources(), 5);
        setPadding(h, v, h, v);
        if (type == TYPE_SELECTED) {
            setTextColor(Color.BLACK);
            setOnClickListener(listener);
        } else {
            setTextColor(Color.GRAY);
        }
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }
}
