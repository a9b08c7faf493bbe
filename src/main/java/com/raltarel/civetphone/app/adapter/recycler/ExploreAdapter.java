/*
 * Shows a flat list of TreeNode rows for an explore screen, choosing each row's layout from the
 * node's level. Level 0 is a 15 dp blank gap with a background, 3 is a plain 15 dp spacer, 1 is a
 * single entry with icon, title, unread badge and optional avatar, 2 is a row of two tiles drawn
 * from the node's first two children, and 4 is a text footer. setItems swaps the list and redraws
 * everything, and getItemViewType and onBindViewHolder both index that same list, so their
 * positions must match it. Node fields carry display data: getScore and getCount are used as
 * drawable resource ids and getIndex as an unread count.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.view.widget.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import app.model2.TreeNode;

import util.StringUtil;
import app.util.ImageUtils;
import trace.ClickTracer;

public class ExploreAdapter extends RecyclerView.Adapter<ClickViewHolder<TreeNode>> {

    /**
     * Held by reference exactly as given to setItems, so edits made to the list from outside show
     * up only after a notify call.
     */
    public List<TreeNode> items;
    /**
     * ExploreItemViewHolder captures this listener when it is created, so it must be set before
     * rows are built; the horizontal row instead reads it at click time.
     */
    public ClickViewHolder.OnItemClickListener itemClickListener;

    @Override
    public ClickViewHolder<TreeNode> onCreateViewHolder(ViewGroup parent, int viewType) {
        ClickViewHolder<TreeNode> holder = null;

        switch (viewType) {
            case 0: {
                View view = new View(parent.getContext());
                holder = new ExploreBlankViewHolder(view);
                break;
            }
            case 3: {
                View view = new View(parent.getContext());
                holder = new ExploreSpacerViewHolder(view);
                break;
            }
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_explore_item, parent, false);
                holder = new ExploreItemViewHolder(view, itemClickListener);
                break;
            }
            case 2: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_explore_item_horizontal, parent, false);
                holder = new ExploreHorizontalViewHolder(view, itemClickListener);
                break;
            }
            case 4: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_view_more, parent, false);
                holder = new ExploreTextViewHolder(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ClickViewHolder<TreeNode> holder, int position) {
        // The node at this position supplies all the data, and the holder chosen earlier by
        // getItemViewType for the same position decides how it is shown.
        TreeNode data = items.get(position);
        holder.bind(data);
    }

    @Override
    public int getItemViewType(int position) {
        // The level is used directly as the view type, so only levels 0 to 4 map to a holder in
        // onCreateViewHolder.
        return items.get(position).getLevel();
    }

    public void setItems(List<TreeNode> items) {
        // There is no diffing: notifyDataSetChanged rebinds every visible row, and a null list
        // makes getItemCount report zero.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ClickViewHolder.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class ExploreItemViewHolder extends ClickViewHolder<TreeNode> {

        public TextView itemText;
        public ImageView itemImage;
        public TextView newTitle;
        public ImageView groupNew;
        public ImageView newHeadImage;
        public View itemLayout;
        public Context context;
        public ImageView newNum;

        /**
         * Clicks on the whole row go through the onClick inherited from ClickViewHolder, together
         * with the listener passed here.
         */
        public ExploreItemViewHolder(View itemView, ClickViewHolder.OnItemClickListener itemClickListener) {
            super(itemView, itemClickListener);
            context = itemView.getContext();

            itemView.setOnClickListener(this);

            itemImage = itemView.findViewById(R.id.item_Image);
            itemText = itemView.findViewById(R.id.item_Text);
            newTitle = itemView.findViewById(R.id.newtitle);
            groupNew = itemView.findViewById(R.id.group_new);
            newHeadImage = itemView.findViewById(R.id.new_headimage);
            newNum = itemView.findViewById(R.id.new_num);
            itemLayout = itemView.findViewById(R.id.item_layout);
        }

        @Override
        public void bind(TreeNode item) {
            itemText.setText(item.getTitle());
            // getScore must be a drawable resource id here.
            itemImage.setImageResource(item.getScore());
            groupNew.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);
            newTitle.setVisibility(item.getIndex() > 0 ? View.VISIBLE : View.GONE);
            newTitle.setText(StringUtil.formatUnreadCount(item.getIndex()));
            if (!TextUtils.isEmpty(item.getLabel())) {
                newHeadImage.setVisibility(View.VISIBLE);
                newNum.setVisibility(View.VISIBLE);
                ImageUtils.loadContactAvatar(context,item.getLabel(), newHeadImage,R.drawable.pin_person_nophoto_74);
            } else {
                // Without a label, a nonzero count is taken as a drawable resource id for the head
                // image, and zero hides it. The image is only replaced when the count is nonzero,
                // so a recycled view keeps its old picture, but hidden.
                newHeadImage.setVisibility(item.getCount() == 0 ? View.GONE : View.VISIBLE);
                if (item.getCount()!=0){
                    newHeadImage.setImageResource(item.getCount());
                }
                newNum.setVisibility(View.GONE);
            }

            // The node is stored as a tag on the inner layout so that code handling that view can
            // read it back.
            itemLayout.setTag(item);
        }
    }

    public class ExploreHorizontalViewHolder extends ClickViewHolder<TreeNode> {

        public TextView title2, title3;
        public ImageView icon2, icon3;
        public TextView friendNum;
        public RelativeLayout contentLayout2, contentLayout3;
        public Context context;

        public ExploreHorizontalViewHolder(View itemView, ClickViewHolder.OnItemClickListener itemClickListener) {
            // super gets no listener because this holder's own onClick override forwards to the
            // adapter's current listener.
            super(itemView, null);
            context = itemView.getContext();
            // The preference file is read once each time a holder is created, and both tiles are
            // shown by default. A holder that already exists keeps its tile visibility until it is
            // recreated; mode 0 is Context.MODE_PRIVATE.
            SharedPreferences shared = context.getSharedPreferences("my_seeting", 0);
            boolean momentsUI = shared.getBoolean("UI_Moments", true);
            boolean newsUI = shared.getBoolean("UI_News", true);

            itemView.setOnClickListener(this);
            contentLayout2 = itemView.findViewById(R.id.content_layout_2);
            contentLayout3 = itemView.findViewById(R.id.content_layout_3);

            if (!momentsUI) {
                contentLayout2.setVisibility(View.GONE);
            }

            if (!newsUI) {
                contentLayout3.setVisibility(View.GONE);
            }

            icon2 = itemView.findViewById(R.id.icon2);
            title2 = itemView.findViewById(R.id.item_Title2);
            friendNum = itemView.findViewById(R.id.explore_friend_num);
            // Both tiles and the whole row route to the same onClick, so the clicked View is what
            // tells them apart.
            contentLayout2.setOnClickListener(this);
            icon3 = itemView.findViewById(R.id.icon3);
            title3 = itemView.findViewById(R.id.item_Title3);
            contentLayout3.setOnClickListener(this);
        }

        @Override
        public void bind(TreeNode item) {
            // Requires at least two children: index 0 fills the moments tile and index 1 the news
            // tile, otherwise get throws.
            ArrayList<TreeNode> subNodes = item.getChildren();
            TreeNode momentNode = subNodes.get(0);
            TreeNode newsNode = subNodes.get(1);
            title2.setText(momentNode.getTitle());
            icon2.setImageResource(momentNode.getScore());
            // Each tile's tag holds its child's drawable resource id, which gives click handlers a
            // value that separates the two tiles.
            contentLayout2.setTag(momentNode.getScore());
            title3.setText(newsNode.getTitle());
            icon3.setImageResource(newsNode.getScore());
            contentLayout3.setTag(newsNode.getScore());

            // friendNum is only shown or hidden here, and its text is never set in this adapter. A
            // non-empty label shows it; otherwise an index above zero does.
            if (!TextUtils.isEmpty(momentNode.getLabel())) {
                friendNum.setVisibility(View.VISIBLE);
            } else {
                friendNum.setVisibility(momentNode.getIndex() > 0 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // The finally block pairs onClickExit with onClickEnter even if the listener throws.
            ClickTracer.onClickEnter(view);
            try {
                // clicks are reported to the adapter's listener at position 0
                if (ExploreAdapter.this.itemClickListener != null) {
                    ExploreAdapter.this.itemClickListener.onItemClick(view, 0);
                }
            } finally {
                ClickTracer.onClickExit();
            }
        }
    }

    public class ExploreBlankViewHolder extends ClickViewHolder<TreeNode> {

        public ExploreBlankViewHolder(View itemView) {
            super(itemView, null);

            // Full width and 15 dp high, converted to pixels with the application resources;
            // unlike the spacer, it also gets the blank_viewholder background.
            itemView.setBackgroundResource(R.drawable.blank_viewholder);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(AppContext.getAppContext().getResources(), 15)));
        }

        @Override
        public void bind(TreeNode item) {
        }
    }

    public class ExploreSpacerViewHolder extends ClickViewHolder<TreeNode> {

        public ExploreSpacerViewHolder(View itemView) {
            super(itemView, null);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(AppContext.getAppContext().getResources(), 15)));
        }

        @Override
        public void bind(TreeNode item) {
        }
    }

    public class ExploreTextViewHolder extends ClickViewHolder<TreeNode> {

        public TextView textView;

        public ExploreTextViewHolder(View itemView) {
            super(itemView, null);
            textView = itemView.findViewById(R.id.text);
        }

        @Override
        public void bind(TreeNode item) {
            // The footer's text comes from the node's title.
            textView.setText(item.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before setItems is
        // called.
        return items == null ? 0 : items.size();
    }
}
