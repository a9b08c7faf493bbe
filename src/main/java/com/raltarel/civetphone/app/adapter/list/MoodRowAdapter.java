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
import com.raltarel.civetphone.app.fragment.MoodHotFragment;
import com.raltarel.civetphone.config.AppConstants;
import com.raltarel.civetphone.model.bean.mood.MoodBean;

import java.util.List;

/**
 * The popular and newest moods in rows of three: a header row starts each section (view type 1:
 * popular, 0: newest), the other rows show up to three moods as squares a third of the screen
 * wide (face picture and text). Each square carries its mood as tag for the click listener.
 */
public class MoodRowAdapter extends BaseAdapter {

    private final Context context;
    private final View.OnClickListener clickListener;
    private List<MoodHotFragment.MoodRow> rows;
    private int screenWidth;

    public MoodRowAdapter(Context context, View.OnClickListener clickListener, List<MoodHotFragment.MoodRow> rows) {
        this.context = context;
        this.clickListener = clickListener;
        this.rows = rows;
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setRows(List<MoodHotFragment.MoodRow> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getHeaderFlag() == 1 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoodHotFragment.MoodRow row = rows.get(position);
        if (row.getHeaderFlag() == 1) {
            TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            header.setPadding(24, 16, 24, 16);
            header.setTextColor(Color.DKGRAY);
            header.setText(row.getViewType() == 1 ? R.string.mood_hot_title : R.string.mood_new_title);
            return header;
        }
        LinearLayout line = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
        int size = screenWidth / 3;
        if (line == null) {
            line = new LinearLayout(context);
            for (int i = 0; i < 3; i++) {
                LinearLayout cell = new LinearLayout(context);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER);
                ImageView face = new ImageView(context);
                cell.addView(face, new LinearLayout.LayoutParams(size / 2, size / 2));
                TextView text = new TextView(context);
                text.setTextColor(Color.BLACK);
                text.setGravity(Gravity.CENTER);
                text.setMaxLines(2);
                cell.addView(text);
                line.addView(cell, new LinearLayout.LayoutParams(size, size));
            }
        }
        MoodBean[] moods = {row.firstItem, row.secondItem, row.thirdItem};
        int[] faces = AppConstants.DEFAULT_MOOD_IMAGES;
        for (int i = 0; i < 3; i++) {
            LinearLayout cell = (LinearLayout) line.getChildAt(i);
            MoodBean mood = moods[i];
            cell.setVisibility(mood == null ? View.INVISIBLE : View.VISIBLE);
            if (mood == null) continue;
            ((ImageView) cell.getChildAt(0)).setImageResource(faces[Math.abs(mood.getFace()) % faces.length]);
            ((TextView) cell.getChildAt(1)).setText(mood.getContent());
            cell.setTag(mood);
            cell.setOnClickListener(clickListener);
        }
        return line;
    }
}
