/*
 * Backs a drag-reorderable list for editing menu entries, where each row shows an icon, a title
 * and an add or remove button. Every row is a ListSwipeItem with swiping turned off, so rows move
 * only by dragging. The row view and its action button both carry the MenuItemInfo as their tag.
 * One click listener from the caller receives the button taps and reads the item from that tag.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.swipe.ListSwipeItem;

import app.model2.MenuItemInfo;
import app.model2.SubscribeMainBean;
import app.store.SubscribeManager;
import app.util.ImageUtils;

import java.util.List;

public class OaMenuEditListAdapter extends DragItemAdapter<MenuItemInfo, OaMenuEditListAdapter.MenuEditViewHolder> {

    public int layoutId;
    public int dragHandleId;
    public boolean isDraggable;
    public View.OnClickListener clickListener;
    public Context context;

    public OaMenuEditListAdapter(Context mContext, View.OnClickListener clickListener, List<MenuItemInfo> list, int layoutId, int dragHandleId, boolean isDraggable) {
        this.layoutId = layoutId;
        this.dragHandleId = dragHandleId;
        this.isDraggable = isDraggable;
        setItemList(list);
        this.clickListener = clickListener;
        this.context = mContext;
    }

    @Override
    public long getUniqueItemId(int position) {
        // Each item's id is the stable row id the drag library tracks during reordering.
        return mItemList.get(position).getId();
    }

    @Override
    public MenuEditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutId, parent, false);
        MenuEditViewHolder mIvh = new MenuEditViewHolder(view);
        return mIvh;
    }

    @Override
    public void onBindViewHolder(MenuEditViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        MenuItemInfo menuItem = mItemList.get(position);

        ListSwipeItem swipeItem = (ListSwipeItem) holder.itemView;
        swipeItem.setSupportedSwipeDirection(ListSwipeItem.SwipeDirection.NONE);
        swipeItem.setSwipeInStyle(ListSwipeItem.SwipeInStyle.SLIDE);
        // The tag lets code that receives the row view get back to its menu item.
        holder.itemView.setTag(menuItem);

        ImageUtils.loadAvatar(context, menuItem.getImageUrl(),holder.coverImage,R.drawable.selrano_icon1);

        String name = "";
        // 这里判断模块名称
        if (menuItem.getModuleId().equals("ChannelService")) {
            final String toUserId = menuItem.getOaFuncId().toLowerCase();
            SubscribeMainBean subscribeMainBean = SubscribeManager.getInstance(context).getByUser(toUserId);
            if (subscribeMainBean != null) {
                name = subscribeMainBean.getSubContent();
            }
        }else {
           name = menuItem.getName();
        }

        holder.titleText.setText(name);

        // Tag and listener are reset on every bind, so a recycled button reports the item it now
        // shows.
        holder.actionIcon.setTag(menuItem);
        holder.actionIcon.setOnClickListener(clickListener);

        // Status -1 shows the add icon; any other status shows remove.
        if (menuItem.getStatus() == -1) {
            holder.actionIcon.setImageResource(R.drawable.ic_add_circle);
        }else {
            holder.actionIcon.setImageResource(R.drawable.ic_remove_circle);
        }
    }

    public class MenuEditViewHolder extends DragItemAdapter.ViewHolder {
        public ImageView coverImage;
        public ImageView actionIcon;
        public TextView titleText;

        public MenuEditViewHolder(final View itemView) {
            // dragHandleId and isDraggable are read from the adapter when each holder is created.
            super(itemView, dragHandleId, isDraggable);
            ListSwipeItem item = (ListSwipeItem) itemView.findViewById(R.id.menu_item);
            coverImage = (ImageView) itemView.findViewById(R.id.drag_cover);
            titleText = (TextView) itemView.findViewById(R.id.drag_title);
            actionIcon = (ImageView) itemView.findViewById(R.id.drag_img);
            FrameLayout frameLayout = (FrameLayout) itemView.findViewById(R.id.frameLayout);
        }
    }

}
