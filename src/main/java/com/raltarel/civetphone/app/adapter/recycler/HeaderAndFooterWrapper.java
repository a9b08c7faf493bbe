/*
 * Wraps another RecyclerView adapter and puts extra fixed views before and after its rows.
 * Positions fall into three ranges: headers first, then the inner adapter's rows shifted by the
 * header count, then footers. Each added header or footer gets its own view type, counted up from
 * 100000 or 200000, so onCreateViewHolder can recognise it and build a holder around the stored
 * View, while every other type goes to the inner adapter. Header holders get click wiring for a
 * fixed set of child ids, and on a grid the header and footer rows take the full span width.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;

import trace.ClickTracer;

/**
 * RecyclerView的装饰者，用于加载头部和尾部视图
 */
public class HeaderAndFooterWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Separate bases keep header and footer types apart from each other, and from inner adapter
     * types as long as those stay below 100000.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 100000;
    private static final int BASE_ITEM_TYPE_FOOTER = 200000;

    /**
     * Keys are view types and values are the Views to show. SparseArrayCompat keeps keys sorted,
     * and since keys grow with each add, keyAt(i) is the i-th view added.
     */
    public SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    public SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

    public RecyclerView.Adapter innerAdapter;

    /**
     * Only header child views report to this listener; footers get no click wiring here.
     */
    public OnWrapperItemClickListener onItemClickListener;

    public interface OnWrapperItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);
    }

    public HeaderAndFooterWrapper(RecyclerView.Adapter adapter) {
        innerAdapter = adapter;
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // For a header type, the stored View itself becomes the holder's item view rather than a
        // freshly inflated one.
        if (headerViews.get(viewType) != null) {
            ViewHolder holder = ViewHolder.fromView(parent.getContext(), headerViews.get(viewType));
            setupClickListeners(parent, holder, viewType);
            return holder;
        }
        if (footerViews.get(viewType) != null) {
            return ViewHolder.fromView(parent.getContext(), footerViews.get(viewType));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        // Header and footer Views are fixed, so nothing is bound to them, while inner rows get
        // their position shifted back by the header count.
        if (isHeaderPosition(position)) {
            return;
        }
        if (isFooterPosition(position)) {
            return;
        }
        // For example, with 2 headers, wrapper position 3 binds inner position 1.
        innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        // For example, 2 headers, 5 inner rows and 1 footer give 8 positions: 0–1 are headers, 2–6
        // inner rows and 7 the footer.
        return getHeaderCount() + getFooterCount() + getInnerItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // The header index equals the position because headers come first.
            return headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            // With the example counts, position 7 gives footer index 7 - 2 - 5 = 0, whose key is
            // 200000.
            return footerViews.keyAt(position - getHeaderCount() - getInnerItemCount());
        }

        return innerAdapter.getItemViewType(position - getHeaderCount());
    }

    public final int getInnerItemCount() {
        return innerAdapter.getItemCount();
    }

    /**
     * Converts a wrapper position to an inner adapter position; the result is negative for headers
     * and at or past the inner count for footers.
     */
    public int getRealPosition(int position) {
        return position - getHeaderCount();
    }

    public final boolean isFooterPosition(int position) {
        // Reads the inner count on every call, so changes to the inner data move the footer range
        // immediately.
        return position >= getHeaderCount() + getInnerItemCount();
    }

    public final boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    public void clearFooterViews() {
        // Only footers can be cleared, and new footers added afterwards restart at type 200000.
        footerViews.clear();
    }

    public void addHeaderView(View view) {
        // The first header gets type 100000 and the second 100001; this method does not notify the
        // RecyclerView of the new row.
        headerViews.put(headerViews.size() + BASE_ITEM_TYPE_HEADER, view);
    }

    public void addFooterView(View view) {
        footerViews.put(footerViews.size() + BASE_ITEM_TYPE_FOOTER, view);
    }

    public void setOnItemClickListener(OnWrapperItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setupClickListeners(ViewGroup parent, final ViewHolder holder, int viewType) {
        // Each of the six known child ids that the header View contains gets the same forwarding
        // click handler, and ids it lacks are skipped.
        if (holder.getItemView().findViewById(R.id.layout_newfriend) != null) {
            holder.getItemView().findViewById(R.id.layout_newfriend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickEnter(v);
                    try {
                        if (onItemClickListener != null) {
                            // getAdapterPosition is the wrapper position, headers included, and
                            // can be RecyclerView.NO_POSITION while the holder's layout is out of
                            // date.
                            int position = holder.getAdapterPosition();
                            onItemClickListener.onItemClick(v, holder, position);
                        }
                    } finally {
                        ClickTracer.onClickExit();
                    }
                }
            });
        }
        if (holder.getItemView().findViewById(R.id.layout_tag) != null) {
            holder.getItemView().findViewById(R.id.layout_tag).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickEnter(v);
                    try {
                        if (onItemClickListener != null) {
                            int position = holder.getAdapterPosition();
                            onItemClickListener.onItemClick(v, holder, position);
                        }
                    } finally {
                        ClickTracer.onClickExit();
                    }
                }
            });
        }
        if (holder.getItemView().findViewById(R.id.layout_public) != null) {
            holder.getItemView().findViewById(R.id.layout_public).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickEnter(v);
                    try {
                        if (onItemClickListener != null) {
                            int position = holder.getAdapterPosition();
                            onItemClickListener.onItemClick(v, holder, position);
                        }
                    } finally {
                        ClickTracer.onClickExit();
                    }
                }
            });
        }
        if (holder.getItemView().findViewById(R.id.layout_groupchat) != null) {
            holder.getItemView().findViewById(R.id.layout_groupchat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickEnter(v);
                    try {
                        if (onItemClickListener != null) {
                            int position = holder.getAdapterPosition();
                            onItemClickListener.onItemClick(v, holder, position);
                        }
                    } finally {
                        ClickTracer.onClickExit();
                    }
                }
            });
        }
        if (holder.getItemView().findViewById(R.id.layout_phoneconference) != null) {
            holder.getItemView().findViewById(R.id.layout_phoneconference).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickEnter(v);
                    try {
                        if (onItemClickListener != null) {
                            int position = holder.getAdapterPosition();
                            onItemClickListener.onItemClick(v, holder, position);
                        }
                    } finally {
                        ClickTracer.onClickExit();
                    }
                }
            });
        }
        if (holder.getItemView().findViewById(R.id.layout_fans) != null) {
            holder.getItemView().findViewById(R.id.layout_fans).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickEnter(v);
                    try {
                        if (onItemClickListener != null) {
                            int position = holder.getAdapterPosition();
                            onItemClickListener.onItemClick(v, holder, position);
                        }
                    } finally {
                        ClickTracer.onClickExit();
                    }
                }
            });
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The callback given to RecyclerUtils.bindSpanSize sets span sizes for a
        // GridLayoutManager. Headers and footers take the whole span count, and inner rows keep
        // the earlier lookup's size, or 1 when there was none.
        RecyclerUtils.bindSpanSize(innerAdapter, recyclerView, new RecyclerUtils.SpanSizeCallback() {
            @Override
            public int getSpanSize(GridLayoutManager layoutManager, final GridLayoutManager.SpanSizeLookup oldLookup, final int position) {

                int viewType = getItemViewType(position);
                if (headerViews.get(viewType) != null) {
                    return layoutManager.getSpanCount();
                } else
                if (footerViews.get(viewType) != null) {
                    return layoutManager.getSpanCount();
                }
                if (oldLookup != null) {
                    // The earlier lookup receives the wrapper position here, not the inner
                    // position.
                    return oldLookup.getSpanSize(position);
                }
                return 1;
            }
        });

    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The inner adapter is told about every attached holder, header and footer holders
        // included.
        innerAdapter.onViewAttachedToWindow(holder);

        // The layout position is checked against the current header and inner counts.
        int position = holder.getLayoutPosition();
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            RecyclerUtils.setFullSpan2(holder);
        }
    }
}
