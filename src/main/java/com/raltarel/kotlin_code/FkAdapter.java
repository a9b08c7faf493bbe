package com.raltarel.kotlin_code;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts page's row of entry cards (new friends, channels, phone meetings, group chats,
 * tags): each card shows its icon, title and description, opens its page on a click and can
 * show a badge.
 */
public class FkAdapter extends RecyclerView.Adapter<FkAdapter.CardHolder> {

    /** One card: title and description strings, icon drawable, click action, badge shown. */
    public static class CardItem {
        public final int titleRes;
        public final int descRes;
        public final int iconRes;
        public final View.OnClickListener listener;
        public boolean badgeVisible;

        public CardItem(int titleRes, int descRes, int iconRes, View.OnClickListener listener, boolean badgeVisible) {
            this.titleRes = titleRes;
            this.descRes = descRes;
            this.iconRes = iconRes;
            this.listener = listener;
            this.badgeVisible = badgeVisible;
        }
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final TextView desc;
        final View badge;

        CardHolder(View itemView, ImageView icon, TextView title, TextView desc, View badge) {
            super(itemView);
            this.icon = icon;
            this.title = title;
            this.desc = desc;
            this.badge = badge;
        }
    }

    private final List<CardItem> data = new ArrayList<>();

    public void setData(List<CardItem> items) {
        data.clear();
        if (items != null) data.addAll(items);
        notifyDataSetChanged();
    }

    /** Shows or hides the badge of the card'th card, counted from 1 in the order given to setData. */
    public void setBadgeVisible(int card, boolean visible) {
        int position = card - 1;
        if (position < 0 || position >= data.size()) return;
        data.get(position).badgeVisible = visible;
        notifyItemChanged(position);
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout card = new FrameLayout(context);
        int width = (int) (110 * density);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
        card.setLayoutParams(lp);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (8 * density);
        column.setPadding(pad, pad, pad, pad);
        ImageView icon = new ImageView(context);
        column.addView(icon, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        column.addView(title);
        TextView desc = new TextView(context);
        desc.setTextColor(Color.GRAY);
        desc.setTextSize(11);
        desc.setGravity(Gravity.CENTER);
        column.addView(desc);
        card.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        View badge = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        badge.setBackground(dot);
        int size = (int) (8 * density);
        card.addView(badge, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        return new CardHolder(card, icon, title, desc, badge);
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        CardItem item = data.get(position);
        holder.icon.setImageResource(item.iconRes);
        holder.title.setText(item.titleRes);
        holder.desc.setText(item.descRes);
        holder.badge.setVisibility(item.badgeVisible ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(item.listener);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
