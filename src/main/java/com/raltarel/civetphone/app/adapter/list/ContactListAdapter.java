package com.raltarel.civetphone.app.adapter.list;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import java.util.List;

import app.model2.ContactsTele;
import app.util.ImageUtils;

/**
 * The company phone book of the meeting picker (ContactsTele): head, name with department, and
 * the telephone number. A row carries its entry as tag.
 */
public class ContactListAdapter extends BaseAdapter {

    private final Context context;
    private final List contacts;

    public ContactListAdapter(Context context, List contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (10 * density);
            row.setPadding(pad, pad, pad, pad);
            row.addView(new ImageView(context), new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
            LinearLayout text = new LinearLayout(context);
            text.setOrientation(LinearLayout.VERTICAL);
            text.setPadding(pad, 0, 0, 0);
            TextView name = new TextView(context);
            name.setTextColor(Color.BLACK);
            text.addView(name);
            TextView phone = new TextView(context);
            phone.setTextColor(Color.GRAY);
            text.addView(phone);
            row.addView(text);
        }
        ContactsTele contact = (ContactsTele) contacts.get(position);
        ImageUtils.loadAvatarOrDefault(context, contact.getSelranoNo(), null, (ImageView) row.getChildAt(0),
            R.drawable.pin_person_nophoto_74);
        LinearLayout text = (LinearLayout) row.getChildAt(1);
        String department = contact.getDepartment();
        ((TextView) text.getChildAt(0)).setText(contact.getPName()
            + (department == null || department.isEmpty() ? "" : "  " + department));
        ((TextView) text.getChildAt(1)).setText(contact.telephone);
        row.setTag(contact);
        return row;
    }
}
