/*
 * Backs a chat-record list where each row has a checkbox, and keeps the checked rows as a list of
 * positions. setRecords and setAllChecked both replace that list with an empty one, and
 * selectedPositions starts null, so one of them must run before the selection methods or getView
 * are used. getView fills the avatar and title for each row. Conference entries get either a group
 * head or a placeholder, and other entries get a single avatar. The checkbox is then set from the
 * select-all flag or from the stored positions.
 */
package app.adapter2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.RoundRectImageView;

import logging.Logger;
import app.model2.SortableEntry;
import app.model2.SortableItem;
import app.store.ConferenceDao;
import app.util.ImageUtils;
import util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRecordAdapter2 extends BaseAdapter {

    public LayoutInflater inflater;

    public List<SortableEntry> records;

    public Context context;

    public  ArrayList<Integer> selectedPositions;
    public Boolean allChecked = false;

    public View.OnClickListener checkClickListener;

    public ChatRecordAdapter2(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Adds the position only if it is absent, so the list never holds duplicates and repeated
     * calls change nothing.
     */
    public void selectPosition(int position) {
        if (!selectedPositions.contains(position)) {
            selectedPositions.add(position);
        }
    }

    public  int getSelectedCount(){
        return  selectedPositions.size();
    }

    public ArrayList<Integer> getSelectedPositions(){
        return selectedPositions;
    }

    /**
     * Wrapping the position in Integer.valueOf makes this remove by value; the plain int overload
     * would remove the element at that index instead. Returns false when the position was not
     * selected.
     */
    public boolean deselectPosition(int position) {
        return selectedPositions.remove(Integer.valueOf(position));
    }

    /**
     * Empties the selection even when b is true; in that case getView refills it with every
     * position as rows are drawn.
     */
    public void setAllChecked(Boolean b) {
        this.allChecked = b;
        selectedPositions = new ArrayList<Integer>();
    }

    public void setCheckClickListener(View.OnClickListener checkClickListener) {
        this.checkClickListener = checkClickListener;
    }

    /**
     * Clears the selection too, because old positions would point at different rows in the new
     * list.
     */
    public void setRecords(List<SortableEntry> s) {
        this.records = s;
        selectedPositions = new ArrayList<Integer>();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder = null;
        if (convertView == null) {
            holder = new ViewHolder2();
            // Row views are inflated once and then reused, with the found child views cached in a
            // ViewHolder2 stored as the view's tag.
            convertView = inflater.inflate(R.layout.db_details_list, null);
            holder.headIcon = (RoundRectImageView) convertView
                    .findViewById(R.id.head_icon);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_title);
            holder.divider = convertView.findViewById(R.id.view);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(com.artifex.R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        // The name is set first; the branches below may replace it.
        holder.titleView.setText(records.get(position).getName());
        if (StringUtil.isConference(records.get(position).getPath())) {
            List<String> heads = new ArrayList<String>();
            List<SortableItem> list_item = records.get(position).getChildren();
            int heads_size = list_item.size();
            // A conference with no children shows the quit icon and the no-title string instead of
            // its name.
            if (heads_size == 0) {
                holder.headIcon.setType(1);
                holder.headIcon.setBorderRadius(15);
                ImageUtils.loadAvatar(context, "", holder.headIcon, R.drawable.quit_talking);
                holder.titleView.setText(context.getResources().getString(R.string.no_title));
            } else {
                // Maps each child id to its remark for loadGroupHead; if an id repeats, the last
                // remark wins.
                Map<String,String> res = new HashMap<String,String>();
                for (int i = 0; i < heads_size; i++) {
                    String s = list_item.get(i).getId();
                    res.put(s,list_item.get(i).getRemark());
                }
                holder.headIcon.setType(1);
                holder.headIcon.setBorderRadius(15);
                // Even with members, the group head is shown only when the current user is still
                // in the conference; otherwise the quit icon is used.
                boolean isContainsSelf = ConferenceDao.getInstance(context).isCurrentUserInConf(records.get(position).getPath());
                if (!isContainsSelf) {
                    Logger.log(Log.DEBUG, "ChatsFragment.covertChatRecordDatas---------------heads not contains self");
                    ImageUtils.loadAvatar(context, "", holder.headIcon,
                            R.drawable.quit_talking);
                } else {
                    // Resets the reused view's image to the placeholder before loadGroupHead runs.
                    holder.headIcon.setImageResource(R.drawable.pin_person_nophoto_74);
                    ImageUtils.loadGroupHead(res, context, records.get(position).getPath(),holder.headIcon);
                }
            }
        } else {
            holder.headIcon.setType(1);
            holder.headIcon.setBorderRadius(15);
            ImageUtils.loadAvatar(context, records.get(position).getId(),
                    holder.headIcon, R.drawable.pin_person_nophoto_74);
            // Falls back to the user part of the path as the title, but only when the name is
            // empty and both the path and its user part are non-null.
            if (TextUtils.isEmpty(records.get(position).getName()) && records.get(position).getPath() != null
                    && StringUtil.getUserPart(records.get(position).getPath()) != null) {
                holder.titleView.setText(StringUtil.getUserPart(records.get(position).getPath()));
            }
        }
        holder.checkBox.setOnClickListener(checkClickListener);
        // The tag carries the row position, so the shared listener can tell which row's box was
        // clicked.
        holder.checkBox.setTag(position);

        //全选的情况
        if(allChecked){
            holder.checkBox.setChecked(true);
            // Each row drawn while allChecked is set adds every position from 0 to size-1. Because
            // selectPosition skips duplicates, 3 records always give [0, 1, 2].
            for (int i = 0; i < records.size(); i++) {
                this.selectPosition(i);
            }
            return convertView;
        }


        // The checked state is recomputed on every bind, because a reused view keeps the previous
        // row's state.
        int i = selectedPositions.indexOf(position);
        boolean selected = i != -1;
        holder.checkBox.setChecked(selected);
        return convertView;
    }

    /**
     * Unlike setAllChecked, this leaves the current selection list as it is.
     */
    public void setSelectAllFlag(Boolean a){
        this.allChecked=a;
    }

    public class ViewHolder2 {
        public RoundRectImageView headIcon;
        public TextView titleView;
        public View divider;
        public CheckBox checkBox;

    }


}
