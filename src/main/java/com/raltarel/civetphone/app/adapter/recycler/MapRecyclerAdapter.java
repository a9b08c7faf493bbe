/*
 * Shows one avatar image for each URL in the given list, using a single view type. Each row
 * inflates map_friend_view and loads its URL through ImageUtils.loadContactAvatar, with
 * pin_person_nophoto_74 as the drawable argument. The list is kept by reference and a null list
 * counts as empty.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;

import java.util.List;

import app.util.ImageUtils;

public class MapRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Stored as passed, with no setter or notify call here, so after changing it the caller must
     * notify the adapter.
     */
    public List<String> imageUrls;
    public LayoutInflater inflater;

    public MapRecyclerAdapter(Context context, List<String> imageUrls) {
        this.imageUrls = imageUrls;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns HeadViewHolder.
        HeadViewHolder headViewHolder = (HeadViewHolder) holder;
        String imageURL = imageUrls.get(position);
        ImageUtils.loadContactAvatar(context, imageURL, headViewHolder.avatarView, R.drawable.pin_person_nophoto_74);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.map_friend_view, parent, false);
        return new HeadViewHolder(view);
    }

    public static class HeadViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarView;

        public HeadViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.sharefriendView);
        }
    }
}
