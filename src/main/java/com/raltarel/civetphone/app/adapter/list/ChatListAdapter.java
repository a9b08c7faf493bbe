package com.raltarel.civetphone.app.adapter.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import java.util.ArrayList;
import java.util.List;

import app.model2.SortableEntry;
import app.util.ImageUtils;
import util.DateUtil;
import util.StringUtil;

/**
 * The list of chats (SortableEntry: the chat's id, name, last message, its time and the unread
 * count): avatar, name, a line of the last message, the time and a badge for unread messages. A
 * row carries its entry as tag for the click and long-click listeners.
 */
public class ChatListAdapter extends BaseAdapter {

    private final Context context;
    private List items;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    public ChatListAdapter(Context context, List items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList();
    }

    public void updateData(List items) {
        this.items = items != null ? items : new ArrayList();
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(8), dp(12), dp(8));
            row.addView(new ImageView(context), new LinearLayout.LayoutParams(dp(44), dp(44)));
            LinearLayout text = new LinearLayout(context);
            text.setOrientation(LinearLayout.VERTICAL);
            text.setPadding(dp(12), 0, dp(8), 0);
            TextView name = new TextView(context);
            name.setTextColor(Color.BLACK);
            name.setTextSize(16);
            name.setSingleLine(true);
            text.addView(name);
            TextView summary = new TextView(context);
            summary.setTextColor(Color.GRAY);
            summary.setSingleLine(true);
            summary.setEllipsize(TextUtils.TruncateAt.END);
            text.addView(summary);
            row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            LinearLayout side = new LinearLayout(context);
            side.setOrientation(LinearLayout.VERTICAL);
            side.setGravity(Gravity.END);
            TextView time = new TextView(context);
            time.setTextColor(Color.GRAY);
            time.setTextSize(12);
            side.addView(time);
            TextView badge = new TextView(context);
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(11);
            badge.setGravity(Gravity.CENTER);
            badge.setPadding(dp(5), 0, dp(5), 0);
            GradientDrawable dot = new GradientDrawable();
            dot.setColor(Color.RED);
            dot.setCornerRadius(dp(9));
            badge.setBackground(dot);
            side.addView(badge);
            row.addView(side);
        }
        SortableEntry entry = (SortableEntry) items.get(position);
        ImageUtils.loadAvatarOrDefault(context, entry.getId(), null, (ImageView) row.getChildAt(0),
            R.drawable.pin_person_nophoto_74);
        LinearLayout text = (LinearLayout) row.getChildAt(1);
        ((TextView) text.getChildAt(0)).setText(entry.getName());
        ((TextView) text.getChildAt(1)).setText(StringUtil.describeContent(entry.getSummary(), context));
        LinearLayout side = (LinearLayout) row.getChildAt(2);
        String time = entry.getNote();
        ((TextView) side.getChildAt(0)).setText(TextUtils.isEmpty(time) ? "" : DateUtil.formatChatTime(time));
        TextView badge = (TextView) side.getChildAt(1);
        int unread = entry.getRank();
        badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        badge.setText(unread > 99 ? "99+" : String.valueOf(unread));
        row.setTag(entry);
        // Only a given listener makes the row take the touch; else the list's item listener hears it.
        if (clickListener != null) row.setOnClickListener(clickListener);
        if (longClickListener != null) row.setOnLongClickListener(longClickListener);
        return row;
    }
}
