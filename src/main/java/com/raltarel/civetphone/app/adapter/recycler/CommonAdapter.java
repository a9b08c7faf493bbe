/*
 * Generic RecyclerView adapter that inflates every row from one layout id and leaves filling each
 * row to the subclass's convert. Each holder's item view gets click, long click and touch
 * listeners that forward to a single OnItemClickListener. That listener may be set or replaced at
 * any time because it is read when the event occurs. The touch listener also turns a short, still
 * tap into an item click and consumes it. setItems and setData replace the list and refresh the
 * whole view.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import trace.ClickTracer;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public Context context;

    public int layoutId;

    public List<T> items;

    public OnItemClickListener listener;

    public CommonAdapter(Context context, int layoutId) {
        this.context = context;
        LayoutInflater.from(context);
        this.layoutId = layoutId;
        // The no-list constructor starts from an empty list, so getItemCount and binding work
        // before data arrives.
        items = new ArrayList<>();
    }

    public CommonAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        LayoutInflater.from(context);
        this.layoutId = layoutId;
        // The given list is kept by reference, so later changes to it show only after the caller
        // notifies the adapter.
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        convert(holder, items.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = ViewHolder.fromLayout(context, parent, layoutId);
        setListener(parent, holder, viewType);
        return holder;
    }

    public void setListener(ViewGroup parent, final ViewHolder holder, int viewType) {
        holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                   // The position is read at event time, not bind time, so a row moved after
                   // binding reports its current place. It can be RecyclerView.NO_POSITION while a
                   // layout change is pending.
                   int position = holder.getAdapterPosition();
                    return listener.onItemLongClick(v, holder, position);
                }
                return false;
            }
        });
        
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.begin(v);
                try {
                    if (listener != null) {
                        int position = holder.getAdapterPosition();
                        listener.onItemClick(v, holder, position);

                    }

                } finally {
                    ClickTracer.end();
                }

            }
        });
        
        holder.getItemView().setOnTouchListener(new View.OnTouchListener() {
            // These fields live in each holder's own listener instance and hold the last down
            // event for that row.
            public int downX;
            public int downY;
            public long downTime;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        downX = x;
                        downY = y;
                        break;
                    case MotionEvent.ACTION_UP:
                        long upTime = System.currentTimeMillis();
                        // A press longer than 200 ms is not treated as a tap, and the event is
                        // left unconsumed.
                        if ((upTime - downTime) > 200) {
                            break;
                        }
                        // Moves under 5 px on both axes count as a tap. For example, down at (100,
                        // 50) and up at (103, 52) within 150 ms fires onItemClick and returns
                        // true, consuming the up event.
                        if (Math.abs(x - downX) < 5 && Math.abs(y - downY) < 5) {
                            if (listener != null) {
                                int position = holder.getAdapterPosition();
                                listener.onItemClick(view, holder, position);
                            }
                            return true;
                        }
                    case MotionEvent.ACTION_CANCEL:
                        long cancleTime = System.currentTimeMillis();
                        if ((cancleTime - downTime) > 200) {
                            break;
                        }
                        if (Math.abs(x - downX) < 5 && Math.abs(y - downY) < 5) {
                            if (listener != null) {
                                int position = holder.getAdapterPosition();
                                listener.onItemClick(view, holder, position);
                            }
                            return true;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(View v, RecyclerView.ViewHolder holder, int postion);  //实现对条目的点击监听时, 将接口的实例设值到主界面
        boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int postion);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    public abstract void convert(ViewHolder holder, T item);
    
    public void setItems(List<T> items) {
        this.items = items;
        // notifyDataSetChanged redraws every row; no finer change notice is sent.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setData(List<T> items) {
        setItems(items);
    }
}
