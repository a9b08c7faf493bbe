/*
 * Displays a list of string identifiers as avatar images, one per item, inflating the
 * selected_item layout for each. The adapter stores the three listeners and hands the same
 * instances to every holder it creates, so click, long-click and check handling live in
 * ClickViewHolder rather than here. Binding passes each string to ImageUtils.loadContactAvatar
 * with a default placeholder drawable. The items list is held by reference, so callers that change
 * it must notify the adapter themselves.
 */
package com.raltarel.civetphone.app.ui.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.recycler.ClickViewHolder;
import com.raltarel.view.widget.RoundRectImageView;

import java.util.ArrayList;

import app.util.ImageUtils;

public class ContactsHeadAdpter extends RecyclerView.Adapter<ClickViewHolder<String>> {
    public ArrayList<String> items;
    public ClickViewHolder.OnItemClickListener itemClickListener;
    public ClickViewHolder.OnItemLongClickListener itemLongClickListener;
    public ClickViewHolder.OnItemCheckListener itemCheckListener;

    public ContactsHeadAdpter(ArrayList<String> items, ClickViewHolder.OnItemClickListener itemClickListener, ClickViewHolder.OnItemLongClickListener itemLongClickListener, ClickViewHolder.OnItemCheckListener itemCheckListener) {
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.itemLongClickListener = itemLongClickListener;
        this.itemCheckListener = itemCheckListener;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the adapter can be built before any data exists.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ClickViewHolder<String> onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.selected_item, viewGroup, false);
        HeadViewHolder holder = new HeadViewHolder(view, itemClickListener, itemLongClickListener, itemCheckListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ClickViewHolder<String> holder, int i) {
        // bind is the only per-position work, so the avatar is loaded again each time a holder is
        // reused.
        holder.bind(items.get(i));
    }

    public class HeadViewHolder extends ClickViewHolder<String> {
        public RoundRectImageView headImage;

        public HeadViewHolder(View itemView, ClickViewHolder.OnItemClickListener itemClickListener, ClickViewHolder.OnItemLongClickListener itemLongClickListener, ClickViewHolder.OnItemCheckListener itemCheckListener) {
            super(itemView, itemClickListener, itemLongClickListener, itemCheckListener);

            // The avatar is configured once per holder, with type 1 and a radius of 10, smaller
            // than the 15 used in the contact list rows.
            headImage = itemView.findViewById(R.id.choose_select_head);
            headImage.setType(1);
            headImage.setBorderRadius(10);

        }

        @Override
        public void bind(String item) {
            ImageUtils.loadContactAvatar(headImage.getContext(), item, headImage, R.drawable.pin_person_nophoto_74);
        }
    }

}
