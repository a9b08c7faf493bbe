package com.raltarel.civetphone.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import java.util.List;

import app.model2.ContactsTele;
import app.util.ImageUtils;

/**
 * Users found by the add-subscriber search (ContactsTele): head, name and account number, and an
 * add button. The row and its button carry the user as tag for the screen's item and add
 * listeners.
 */
public class SearchResultAdapter extends BaseAdapter {

    private final Context context;
    private final List results;
    private final View.OnClickListener itemClickListener;
    private final View.OnClickListener addClickListener;

    public SearchResultAdapter(Context context, List results, View.OnClickListener itemClickListener,
                               View.OnClickListener addClickListener) {
        this.context = context;
        this.results = results;
        this.itemClickListener = itemClickListener;
        this.addClickListener = addClickListener;
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(20, 12, 20, 12);
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            row.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
            LinearLayout text = new LinearLayout(context);
            text.setOrientation(LinearLayout.VERTICAL);
            text.setPadding(20, 0, 20, 0);
            TextView name = new TextView(context);
            name.setTextColor(Color.BLACK);
            text.addView(name);
            TextView account = new TextView(context);
            account.setTextColor(Color.GRAY);
            text.addView(account);
            row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            Button add = new Button(context);
            add.setText(R.string.add);
            row.addView(add);
        }
        ContactsTele user = (ContactsTele) results.get(position);
        ImageUtils.loadAvatarOrDefault(context, user.getSelranoNo(), null, (ImageView) row.getChildAt(0),
            R.drawable.pin_person_nophoto_74);
        LinearLayout text = (LinearLayout) row.getChildAt(1);
        ((TextView) text.getChildAt(0)).setText(user.getPName());
        ((TextView) text.getChildAt(1)).setText(user.getAccount());
        row.setTag(user);
        row.setOnClickListener(itemClickListener);
        View add = row.getChildAt(2);
        add.setTag(user);
        add.setOnClickListener(addClickListener);
        return row;
    }
}
