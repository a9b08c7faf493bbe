package com.raltarel.civetphone.app.adapter.integral;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.model.bean.IntegralRecord;

import java.util.List;

/** The points records: what earned or spent the points, and the points (+ earned, - spent). */
public class IntegralListAdapter extends BaseAdapter {

    private final Context context;
    private List<IntegralRecord> records;

    public IntegralListAdapter(Context context, List<IntegralRecord> records) {
        this.context = context;
        this.records = records;
    }

    public void setData(List<IntegralRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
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
            row.setPadding(30, 24, 30, 24);
            TextView action = new TextView(context);
            action.setTextColor(Color.BLACK);
            row.addView(action, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(new TextView(context));
        }
        IntegralRecord record = records.get(position);
        ((TextView) row.getChildAt(0)).setText(record.getAction());
        TextView score = (TextView) row.getChildAt(1);
        int points = record.getScore();
        score.setText(points > 0 ? "+" + points : String.valueOf(points));
        score.setTextColor(points >= 0 ? Color.rgb(0x2e, 0x7d, 0x32) : Color.RED);
        return row;
    }
}
