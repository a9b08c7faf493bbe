package com.raltarel.civetphone.app.adapter.shop;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.model.bean.shop.OrderItem;

import java.util.List;

/** The products of an order: name, then price and quantity. */
public class OrderAdapter extends BaseAdapter {

    private final Context context;
    private final List<OrderItem> items;

    public OrderAdapter(Context context, List<OrderItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
            row.setPadding(30, 20, 30, 20);
            TextView name = new TextView(context);
            name.setTextColor(Color.BLACK);
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView amount = new TextView(context);
            amount.setTextColor(Color.DKGRAY);
            row.addView(amount);
        }
        OrderItem item = items.get(position);
        ((TextView) row.getChildAt(0)).setText(item.getProductName());
        ((TextView) row.getChildAt(1)).setText(item.getPrice() + " x " + item.getQuantity());
        return row;
    }
}
