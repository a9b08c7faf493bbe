package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of a phone-book contact's numbers: the contact's name above one choice
 * per number, the first chosen at the start.
 */
public class ContactPickerView extends LinearLayout {

    private final String contactName;
    private final List<String> numbers = new ArrayList<String>();
    private final RadioGroup group;

    public ContactPickerView(Context context, List numbers, String contactName) {
        super(context);
        this.contactName = contactName;
        setOrientation(VERTICAL);
        setPadding(30, 20, 30, 20);
        TextView nameView = new TextView(context);
        nameView.setText(contactName);
        nameView.setTextColor(Color.BLACK);
        addView(nameView);
        group = new RadioGroup(context);
        if (numbers != null) {
            for (Object number : numbers) {
                RadioButton button = new RadioButton(context);
                button.setId(this.numbers.size() + 1);
                button.setText(String.valueOf(number));
                group.addView(button);
                this.numbers.add(String.valueOf(number));
            }
        }
        if (!this.numbers.isEmpty()) group.check(1);
        addView(group);
    }

    public String getContactName() {
        return contactName;
    }

    /** The chosen number, or null when the contact has none. */
    public String getSelectedNumber() {
        int id = group.getCheckedRadioButtonId();
        return id > 0 && id <= numbers.size() ? numbers.get(id - 1) : null;
    }
}
