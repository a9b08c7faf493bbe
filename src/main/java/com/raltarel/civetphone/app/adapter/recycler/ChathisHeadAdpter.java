/*
 * Shows a row of avatar images for a list of SearchBean items, each row inflated from
 * selected_item and bound through a HeadViewHolder. Binding picks the picture from the item's
 * heads map and id. It shows a single contact avatar, a placeholder, a quit image for a group the
 * current user is no longer in, or a composite group head. items, context and the listeners are
 * public fields that the owner sets, and getItemCount reports zero while items is null.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.RoundRectImageView;

import java.util.ArrayList;
import java.util.Map;

import logging.Logger;
import app.model2.SearchBean;
import app.store.ConferenceDao;
import app.util.ImageUtils;
import util.StringUtil;

public class ChathisHeadAdpter extends RecyclerView.Adapter<ClickViewHolder<SearchBean>> {

    public ArrayList<SearchBean> items;

    public ClickViewHolder.OnItemClickListener clickListener;

    public ClickViewHolder.OnItemLongClickListener longClickListener;

    public ClickViewHolder.OnItemCheckListener checkListener;

    public Context context;

    @Override
    public void onBindViewHolder(ClickViewHolder<SearchBean> holder, int position) {

        holder.bind(items.get(position));

    }

    @Override
    public ClickViewHolder<SearchBean> onCreateViewHolder(ViewGroup parent, int viewType) {
        ClickViewHolder<SearchBean> holder;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_item, parent, false);
        // Each holder keeps the listener objects that are current when it is created, so listeners
        // must be set before views are created.
        holder = new HeadViewHolder(itemView, clickListener, longClickListener, checkListener);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class HeadViewHolder extends ClickViewHolder<SearchBean> {

        public RoundRectImageView headView;

        @Override
        public void bind(SearchBean item) {
            Map<String, String> avatar = item.getHeads();
            // count caps the map size at 4 and is used only to tell an empty heads map from a
            // non-empty one.
            int count = ((avatar.size() <= 4) ? avatar.size() : 4);
            if (count == 0) {
                if(!StringUtil.isBlank(item.getId())){
                    ImageUtils.loadContactAvatar(headView.getContext(),item.getId(),headView,R.drawable.pin_person_nophoto_74);
                }else{
                    ImageUtils.loadAvatar(context, "", headView,R.drawable.pin_person_nophoto_74);
                }
            } else {
                // The membership lookup runs only for non-blank group chat ids. For example, a
                // group id with heads whose conference no longer lists the current user gets the
                // quit_talking image.
                if (!StringUtil.isBlank(item.getId())&& StringUtil.isGroupChat(item.getId()) && !ConferenceDao.getInstance(context).isCurrentUserInConf(item.getId())) {
                    Logger.log(Log.DEBUG, "RepeatMessageHasSearchAdapter---------------heads not contains self---bean.getId()---" + item.getId());
                    ImageUtils.loadAvatar(context, "", headView,R.drawable.quit_talking);
                } else {
                    // Resets the recycled view to the placeholder before loadGroupHead is given
                    // the heads.
                    headView.setImageResource(R.drawable.pin_person_nophoto_74);
                    ImageUtils.loadGroupHead(item.getHeads(),context,item.getId(),headView);
                }
            }
        }

        public HeadViewHolder(View itemView, final ClickViewHolder.OnItemClickListener clickListener, final ClickViewHolder.OnItemLongClickListener clickListener1, ClickViewHolder.OnItemCheckListener checkListener) {
            super(itemView, clickListener, clickListener1, checkListener);
            headView = (RoundRectImageView) itemView.findViewById(R.id.choose_select_head);
            headView.setType(1);
            headView.setBorderRadius(10);
        }
    }
}
