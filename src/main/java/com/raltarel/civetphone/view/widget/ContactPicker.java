package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup that holds a contact choice (for example a ContactPickerView) over the contact and
 * meeting screens; a touch outside closes it.
 */
public class ContactPicker extends PopupWindow {

    public ContactPicker(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
        setFocusable(true);
    }
}
