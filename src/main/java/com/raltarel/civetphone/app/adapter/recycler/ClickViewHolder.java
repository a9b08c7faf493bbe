/*
 * Base RecyclerView holder that routes click, long click and touch events on its item view to
 * optional listeners, passing the holder's position with each. Subclasses supply bind to fill the
 * view, and the short constructor wires only clicks.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import trace.ClickTracer;

public abstract class ClickViewHolder<E> extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    public ClickViewHolder.OnItemClickListener itemClickListener;

    public ClickViewHolder.OnItemLongClickListener longClickListener;

    public OnItemCheckListener checkListener;

    public abstract void bind(E item);

    public ClickViewHolder(View itemView, ClickViewHolder.OnItemClickListener clickListener,
                           ClickViewHolder.OnItemLongClickListener clickListener1,
                           OnItemCheckListener checkListener) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        itemView.setOnTouchListener(this);
        itemClickListener = clickListener;
        longClickListener = clickListener1;
        this.checkListener = checkListener;
    }


    public ClickViewHolder(View itemView, ClickViewHolder.OnItemClickListener clickListener) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemClickListener = clickListener;
    }


    @Override
    public void onClick(View v) {
        ClickTracer.begin(v);
        try {
            if(itemClickListener != null) {
                // ClickTracer.end runs in finally, so tracing closes even if the listener throws.
                itemClickListener.onItemClick(v, getPosition());
            }
        } finally {
            ClickTracer.end();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(longClickListener != null) {
            // Returning the listener's answer lets it consume the long press; with no listener,
            // false is returned so the press is not consumed.
            return longClickListener.onItemLongClick(v, getPosition());
        }
        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if(checkListener != null) {
            checkListener.onTouch(view,motionEvent, getPosition());
        }
        // Always returns false, so the touch is only observed and the item view still raises its
        // click and long click.
        return false;
    }

    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public static interface OnItemLongClickListener {
        public boolean onItemLongClick(View view, int position);
    }

    public static interface OnItemCheckListener {
        public void onTouch(View view, MotionEvent motionEvent, int postion);
    }

    /**
     * Adds no methods; it is the same contract as OnItemCheckListener under another name.
     */
    public static interface OnItemTouchListener extends OnItemCheckListener {
    }
}
