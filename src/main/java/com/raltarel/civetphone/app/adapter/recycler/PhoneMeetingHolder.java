/*
 * Abstract base holder for list rows that bind an item together with a status value. It registers
 * itself as the row's click and touch listener: clicks are only recorded by ClickTracer, and each
 * touch goes to the optional touch listener.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import trace.ClickTracer;

public abstract class PhoneMeetingHolder<E> extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnTouchListener {

    public OnHolderTouchListener touchListener;

    public PhoneMeetingHolder(View itemView, PhoneMeetingHolder.OnHolderClickListener l, PhoneMeetingHolder.OnHolderTouchListener touchListener) {

        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnTouchListener(this);
        this.touchListener = touchListener;
    }
    /**
     * 绑定数据
     */
    abstract public void bind(E item, int status);
    @Override
    public void onClick(View v) {
        ClickTracer.onClickStart(v);
        ClickTracer.onClickEnd();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if( touchListener !=null){
            touchListener.onTouch(v,event);
        }
        // Returning false leaves the touch unconsumed, so the view's normal click handling still
        // runs.
        return false;
    }

    public interface OnHolderTouchListener {
        void onTouch(View v, MotionEvent event);
    }

    public interface OnHolderClickListener {
        void onItemClick(View v, int pos, int status);
    }

}
