package com.raltarel.civetphone.app.adapter.explore;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.app.adapter.recycler.ClickViewHolder;
import com.raltarel.civetphone.model.bean.ExploreItem;

import java.util.List;

/**
 * The explore page's entries (ExploreItem: icon and title; an item without a title is a gap
 * between sections). A tap hands the row's position to itemClickListener; noticeHelper redraws the
 * entries when new notices arrive.
 */
public class ExploreAdapter extends RecyclerView.Adapter<ClickViewHolder<ExploreItem>> {

    private static final int TYPE_ENTRY = 0, TYPE_GAP = 1;

    public final List<ExploreItem> items;
    public ClickViewHolder.OnItemClickListener itemClickListener;
    public final NoticeHelper noticeHelper = new NoticeHelper();

    /** Redraws the entries (their notice marks) after a notice broadcast. */
    public class NoticeHelper {
        public void refresh() {
            notifyDataSetChanged();
        }
    }

    public ExploreAdapter(List items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isSeparator() ? TYPE_GAP : TYPE_ENTRY;
    }

    @Override
    public ClickViewHolder<ExploreItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = parent.getContext().getResources().getDisplayMetrics().density;
        final LinearLayout row = new LinearLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            viewType == TYPE_GAP ? (int) (12 * density) : ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == TYPE_GAP) {
            return new ClickViewHolder<ExploreItem>(row, null) {
                @Override
                public void bind(ExploreItem item) {
                }
            };
        }
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * density);
        row.setPadding(pad, pad, pad, pad);
        row.setBackgroundColor(Color.WHITE);
        final ImageView icon = new ImageView(parent.getContext());
        row.addView(icon, new LinearLayout.LayoutParams((int) (28 * density), (int) (28 * density)));
        final TextView title = new TextView(parent.getContext());
        title.setTextColor(Color.BLACK);
        title.setTextSize(16);
        title.setPadding(pad, 0, 0, 0);
        row.addView(title);
        return new ClickViewHolder<ExploreItem>(row, itemClickListener) {
            @Override
            public void bind(ExploreItem item) {
                icon.setImageResource(item.getIconRes());
                title.setText(item.getTitle());
            }
        };
    }

    @Override
    public void onBindViewHolder(ClickViewHolder<ExploreItem> holder, int position) {
        holder.itemClickListener = itemClickListener;
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
