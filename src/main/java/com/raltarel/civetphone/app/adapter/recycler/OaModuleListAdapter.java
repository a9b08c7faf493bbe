/*
 * Backs a drag-reorderable list of modules, each row showing a title, a toggle button and a status
 * icon. In simple mode the title is the module's default title. Otherwise it comes from a language
 * table, looked up by title id and chosen by the app's language setting. Rows are swipe-disabled
 * ListSwipeItems, and the toggle button carries the Module as its tag for the caller's shared
 * click listener. isSimpleMode also drives the status icon: gone in simple mode, otherwise shown
 * or kept invisible depending on whether the module is enabled.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.swipe.ListSwipeItem;

import app.model2.LanguageEntry;
import app.model2.Module;
import app.store.OaMenuManager2;
import app.util.SelranoUtil;

import logging.Logger;

import java.util.List;

public class OaModuleListAdapter extends DragItemAdapter<Module, OaModuleListAdapter.ModuleViewHolder> {

    public int layoutId;
    public int dragHandleId = 0;
    public boolean isDraggable;
    public View.OnClickListener clickListener;
    /**
     * Only the seven-argument constructor sets this; the other leaves it false.
     */
    public Boolean isSimpleMode = false;

    public OaModuleListAdapter(Context mContext, View.OnClickListener clickListener, List<Module> list, int layoutId, int dragHandleId, boolean isDraggable) {
        this.layoutId = layoutId;
        this.dragHandleId = dragHandleId;
        this.isDraggable = isDraggable;
        setItemList(list);
        this.clickListener = clickListener;
        Logger.log(Log.DEBUG, "OaModuleListAdapter.---------------------");
    }

    public OaModuleListAdapter(Context mContext, View.OnClickListener clickListener, List<Module> list, int layoutId, int dragHandleId, boolean isDraggable, Boolean isSimpleMode) {
        this.dragHandleId = dragHandleId;
        this.isSimpleMode = isSimpleMode;
        this.layoutId = layoutId;
        this.isDraggable = isDraggable;
        setItemList(list);
        this.clickListener = clickListener;
        Logger.log(Log.DEBUG, "OaModuleListAdapter.---------------------");
    }


    @Override
    public long getUniqueItemId(int position) {
        // The stable row id the drag library tracks is the hash code of the module id.
        return mItemList.get(position).getId().hashCode();
    }

    @Override
    public ModuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutId, parent, false);
        ModuleViewHolder mIvh = new ModuleViewHolder(view);
        return mIvh;
    }

    @Override
    public void onBindViewHolder(ModuleViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        Module menuItem = mItemList.get(position);

        ListSwipeItem swipeItem = (ListSwipeItem) holder.itemView;
        swipeItem.setSupportedSwipeDirection(ListSwipeItem.SwipeDirection.NONE);

        holder.itemView.setTag(menuItem);

        String name = "";
        if (isSimpleMode) {
            name = menuItem.getDefaultTitle();
            holder.statusIcon.setVisibility(View.GONE);
        } else {
            // 根据国际化msgid查询名称
            LanguageEntry languageEntry = OaMenuManager2.getInstance(AppContext.getAppContext()).getLanguageByMsgId(menuItem.getTitleId());
            if (languageEntry != null) {
                if (SelranoUtil.getLanguageType().equals("cn")) {
                    name = languageEntry.getCn();
                } else if (SelranoUtil.getLanguageType().equals("tw")) {
                    name = languageEntry.getTw();
                } else if (SelranoUtil.getLanguageType().equals("en")) {
                    name = languageEntry.getEn();
                } else if (SelranoUtil.getLanguageType().equals("ja")) {
                    name = languageEntry.getJp();
                } else {
                    name = languageEntry.getCn();
                }
            }
        }

        Logger.log(Log.DEBUG, "OaModuleListAdapter.getView===================name:" + name);

        holder.titleText.setText(name);

        holder.toggleIcon.setTag(menuItem);
        holder.toggleIcon.setOnClickListener(clickListener);


        // Isenable -1 marks a disabled module: the toggle offers add and the status icon turns
        // INVISIBLE, keeping its space. Otherwise the toggle offers remove and the icon is
        // VISIBLE. In simple mode the icon keeps the GONE set above.
        if (menuItem.getIsenable() == -1) {
            if (!isSimpleMode) {
                holder.statusIcon.setVisibility(View.INVISIBLE);
            }
            holder.toggleIcon.setImageResource(R.drawable.ic_add_circle);
        } else {
            if (!isSimpleMode) {
                holder.statusIcon.setVisibility(View.VISIBLE);
            }
            holder.toggleIcon.setImageResource(R.drawable.ic_remove_circle);
        }
    }

    public class ModuleViewHolder extends DragItemAdapter.ViewHolder {
        public ImageView statusIcon;
        public ImageView toggleIcon;
        public TextView titleText;

        public ModuleViewHolder(final View itemView) {
            // dragHandleId and isDraggable are read from the adapter when each holder is created.
            super(itemView, dragHandleId, isDraggable);
            ListSwipeItem item = (ListSwipeItem) itemView.findViewById(R.id.menu_item);
            titleText = (TextView) itemView.findViewById(R.id.drag_title);
            toggleIcon = (ImageView) itemView.findViewById(R.id.is_enable);
            statusIcon = (ImageView) itemView.findViewById(R.id.drag_img);
        }
    }


}
