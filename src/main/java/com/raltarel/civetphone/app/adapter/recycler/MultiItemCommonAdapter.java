/*
 * Lets one list hold rows of several kinds by asking an ItemViewDelegateManager for a view type
 * per item and for a delegate per type, which supplies the layout and fills the row. Items live in
 * this class's own list, which getItemCount, getItemViewType and onBindViewHolder all read. Each
 * new holder passes through the onViewHolderCreated hook and then setListener, which wires clicks
 * by view type. Clickable rows get whole-row click and long click, contact rows get three child
 * buttons, and section rows and type 1 get nothing. Delegates must be registered with
 * addItemViewDelegate before rows are created.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import delegate.ItemViewDelegate;
import delegate.ItemViewDelegateManager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.raltarel.civetphone.R;

import java.util.ArrayList;
import java.util.List;

import trace.ClickTracer;

public class MultiItemCommonAdapter<T> extends CommonAdapter<T> {

    /**
     * Separate from the empty list handed to the superclass; setItems replaces only this one.
     */
    public List<T> items;
    public ItemViewDelegateManager<T> itemTypeSupport;
    public CommonAdapter.OnItemClickListener itemClickListener;
    public Context context;

    public MultiItemCommonAdapter(Context context) {
        super(context, -1, new ArrayList<>());
        this.context = context;
        items = new ArrayList<>();
        itemTypeSupport = new ItemViewDelegateManager<>();
    }

    /**
     * Empty hook that runs after the layout is inflated and before listeners are attached, so
     * subclasses can set up the new holder.
     */
    public void onViewHolderCreated(ViewHolder holder, View itemView) {

    }

    @Override
    public void convert(ViewHolder holder, T item) {
        // Passes the holder's adapter position rather than the position given to onBindViewHolder.
        itemTypeSupport.convert(holder, item, holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, items.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getDelegate must find a delegate registered for this type, and its layout id is what
        // gets inflated.
        int layoutId = itemTypeSupport.getDelegate(viewType).getLayoutId();
        ViewHolder holder = ViewHolder.fromLayout(context, parent, layoutId);
        onViewHolderCreated(holder, holder.getItemView());
        setListener(parent, holder, viewType);
        return holder;
    }

    /**
     * Returns this so that registrations can be chained.
     */
    public MultiItemCommonAdapter addItemViewDelegate(int viewType, ItemViewDelegate<T> itemViewDelegate) {
        itemTypeSupport.addDelegate(viewType, itemViewDelegate);
        return this;
    }

    /**
     * @param viewType 标记type
     *                 若为1，return false
     */
    public boolean isSupportedViewType(int viewType) {
        // Type 1 is excluded before setListener checks any other type.
        return viewType != 1;
    }

    /**
     * @param holder
     * @param viewType 添加{@link CommonAdapter.OnItemClickListener}时有效
     */
    @Override
    public void setListener(ViewGroup parent, ViewHolder holder, int viewType) {
        if (!isSupportedViewType(viewType))
            return;
        if (viewType == ItemViewDelegateManager.TYPE_CLICKABLE) {
            holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With no listener, the long click returns false, so the event is not
                    // consumed.
                    if (itemClickListener != null) {
                        int position = holder.getAdapterPosition();
                        return itemClickListener.onItemLongClick(v, holder, position);
                    }
                    return false;
                }
            });
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickEnter(v);
                    try {
                        if (itemClickListener != null) {
                            int position = holder.getAdapterPosition();
                            itemClickListener.onItemClick(v, holder, position);
                        }
                    } finally {
                        ClickTracer.onClickExit();
                    }
                }
            });
        } else if (viewType == ItemViewDelegateManager.TYPE_SECTION) {

        } else if (viewType == ItemViewDelegateManager.TYPE_CONTACT) {
            // The contact layout must contain layout_chat, layout_callphone and layout_friendinfo,
            // because each findViewById result is used without a null check.
            holder.getItemView().findViewById(R.id.layout_chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickEnter(v);
                    try {
                        if (itemClickListener != null) {
                            int position = holder.getAdapterPosition();
                            // All three buttons report the same position, so the listener tells
                            // them apart by the View it receives.
                            itemClickListener.onItemClick(v, holder, position);
                        }
                    } finally {
                        ClickTracer.onClickExit();
                    }
                }
            });
            holder.getItemView().findViewById(R.id.layout_callphone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickEnter(v);
                    try {
                        if (itemClickListener != null) {
                            int position = holder.getAdapterPosition();
                            itemClickListener.onItemClick(v, holder, position);
                        }
                    } finally {
                        ClickTracer.onClickExit();
                    }
                }
            });
            holder.getItemView().findViewById(R.id.layout_friendinfo).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClickTracer.onClickEnter(v);
                            try {
                                if (itemClickListener != null) {
                                    int position = holder.getAdapterPosition();
                                    itemClickListener.onItemClick(v, holder, position);
                                }
                            } finally {
                                ClickTracer.onClickExit();
                            }
                        }
                    });
        }
    }

    @Override
    public void setOnItemClickListener(CommonAdapter.OnItemClickListener itemClickListener) {
        // The listener is read when a click happens, so it can be set before or after holders are
        // created.
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypeSupport.getItemViewType(items.get(position), position);
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
