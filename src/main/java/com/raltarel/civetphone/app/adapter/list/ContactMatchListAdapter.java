/*
 * Shows a RecyclerView list of ContactDetail entries, each row holding a nickname and a phone
 * number. onCreateViewHolder inflates a row, and the ViewHolder caches its two text views.
 * onBindViewHolder fills those views by position and installs a click handler that passes the
 * position and its item to an optional ItemClickListener, set through setItemClickListener.
 */
package com.raltarel.civetphone.app.adapter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;

import java.util.List;

import app.model2.ContactDetail;

import trace.ClickTracer;

public class ContactMatchListAdapter extends RecyclerView.Adapter<ContactMatchListAdapter.ViewHolder> {

    public Context context;
    public ItemClickListener itemClickListener;
    /**
     * May be null, in which case getItemCount reports no rows.
     */
    public List<ContactDetail> items;

    public ContactMatchListAdapter(Context context, List<ContactDetail> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.numberView.setText(items.get(position).getPhoneNumber());
        holder.nameView.setText(items.get(position).getNickname());
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.enter(v);
                try {
                    // The listener is read when the click happens, so a listener set after binding
                    // still receives clicks on rows that are already bound.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position,items.get(position));
                    }
                } finally {
                    // Runs in finally so that exit is paired with enter even when the listener
                    // throws.
                    ClickTracer.exit();
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.contact_match_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface ItemClickListener {
        void onItemClick(int position, ContactDetail detail);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView, numberView;
        public View rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            numberView = itemView.findViewById(R.id.number);
            rootView = itemView;
        }
    }
}
