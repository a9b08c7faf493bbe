/*
 * Lists search results for choosing where to forward a message, mixing section titles with contact
 * and group rows. Each item's itemType picks the row layout, and its type field picks the title
 * text or how a row is labelled. Selection lives in the caller's selectedMap, keyed by id: true
 * means picked here, false means an existing member that cannot be picked again, and no entry
 * means unpicked. A row tap is offered to the SelectionListener, and only an accepted change
 * reaches the map and checkbox. With checkboxes hidden, picking goes to the single-select callback
 * instead.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.RoundRectImageView;

import app.model2.SearchBean;
import app.store.ConferenceDao;
import app.util.ImageUtils;
import util.StringUtil;

import logging.Logger;

import trace.ClickTracer;

import java.util.List;

/**
 * 转发消息列表Adapter
 */
@SuppressLint({"NewApi", "ResourceAsColor"})
public class RepeatMessageHasSearchAdapter extends RecyclerView.Adapter<ClickViewHolder<SearchBean>> {


    public Context context;
    // May be null, which getItemCount reports as an empty list.
    public List<SearchBean> items;
    public boolean showCheckBox = true;

    // Held by reference, so changes made here are seen by whoever passed the map in.
    public ArrayMap<String, Boolean> selectedMap;

    public SelectionListener listener;

    public RepeatMessageHasSearchAdapter(Context context, List<SearchBean> array, ArrayMap<String, Boolean> selectedMap, boolean showCheckBox) {
        this.items = null;
        this.context = context;
        this.items = array;
        this.showCheckBox = showCheckBox;
        this.selectedMap = selectedMap;
    }

    public void setItems(List<SearchBean> items) {
        this.items = items;
    }


    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    // The item's itemType is the view type: onCreateViewHolder handles 0 as a section title and 2
    // as a contact or group row.
    public int getItemViewType(int position) {
        int type = items.get(position).getItemType();
        return type;
    }

    @Override
    public void onBindViewHolder(ClickViewHolder<SearchBean> holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public ClickViewHolder<SearchBean> onCreateViewHolder(ViewGroup parent, int viewType) {

        ClickViewHolder holder = null;
        if (viewType == 0) {
            //标题
            View titleView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.forward_conf_search_title, parent, false);
            holder = new TitleViewHolder(titleView);
            titleView.setTag(null);
        } else if (viewType == 2) {
            //联系人
            View contactView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.forward_search_item_new, parent, false);
            holder = new ContactViewHolder(contactView);
            // bind later replaces this tag with the checkbox, and onClick relies on that.
            contactView.setTag(holder);
        }
        return holder;
    }

    /**
     * 监听各种事件
     */
    public interface SelectionListener {

        /**
         * 选中或者取消的时候的回调
         */
        boolean onSelected(SearchBean bean, boolean selected);

        /**
         * 非多选模式下选中条目的回调
         */
        void onSingleSelected(SearchBean bean);
    }

    /**
     * 标题布局item
     */
    public class TitleViewHolder extends ClickViewHolder<SearchBean> {

        public TextView titleText;

        public TitleViewHolder(View view) {
            super(view,null);
            titleText = (TextView) view.findViewById(R.id.tv_title);
        }

        @Override
        public void bind(SearchBean o) {
            // Type 0 titles contacts, 1 group chats and 3 recent chats; any other type leaves the
            // text as it was.
            if (o.getType() == 0) {
                titleText.setText(R.string.search_contacts);
            } else if (o.getType() == 1) {
                titleText.setText(R.string.search_group_chats);
            } else if (o.getType() == 3){
                titleText.setText(R.string.recent_chat);
            }
        }
    }


    public class ContactViewHolder extends ClickViewHolder<SearchBean> {

        public TextView titleText;
        public TextView includeText;
        public RoundRectImageView headIcon;
        public TextView groupCount;
        public CheckBox checkBox;


        public ContactViewHolder(View view) {
            super(view,null);
            // Routes taps on the whole row to this holder's onClick.
            view.setOnClickListener(this);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            includeText = (TextView) view.findViewById(R.id.tv_include);
            headIcon = (RoundRectImageView) view.findViewById(R.id.head_icon);
            groupCount = (TextView)view.findViewById(R.id.group_count);

            checkBox = (CheckBox) view.findViewById(R.id.item_cb);

        }

        @Override
        public void bind(SearchBean contactBean) {
            // At most four heads are counted; e.g. six member heads give a count of 4, which leads
            // to the combined group avatar.
            int count = Math.min(contactBean.getHeads().size(), 4);
            headIcon.setType(1);
            headIcon.setBorderRadius(12);
            // The checks run in order. No heads gives the placeholder. A group chat the current
            // user has left gives the quit icon, even if it has heads. One head loads that user's
            // picture from the heads map, keyed by the user part of the id. Two or more draw the
            // placeholder first, then a combined group head.
            if(count == 0){
                ImageUtils.loadAvatar(context,"",headIcon,R.drawable.pin_person_nophoto_74);
            }else if(!StringUtil.isBlank(contactBean.getId())&&StringUtil.isGroupChat(contactBean.getId())&&(!ConferenceDao.getInstance(context).isCurrentUserInConf(contactBean.getId()))){
                // 此时已经退出讨论组了
                Logger.log(Log.DEBUG,"RepeatMessageHasSearchAdapter---------------heads not contains self---bean.getId()---" + contactBean.getId());
                ImageUtils.loadAvatar(context,"",headIcon,R.drawable.quit_talking);
            }else if(count == 1){
                String path = contactBean.getHeads().get(StringUtil.getUserPart(contactBean.getId()));
                ImageUtils.loadAvatar(context,path,headIcon,R.drawable.pin_person_nophoto_74);
            } else {
                headIcon.setImageResource(R.drawable.pin_person_nophoto_74);
                ImageUtils.loadGroupHead(contactBean.getHeads(), context, contactBean.getId(), headIcon);
            }

            // Contact rows show which field matched under the title: contentResId 0 puts the name
            // label before the match, anything else the alias label. Empty content hides that
            // line.
            if (contactBean.getType() == 0) {
                //如果是联系人

                if (!TextUtils.isEmpty(contactBean.getContent())) {

                    titleText.setText(contactBean.getTitle());
                    if (contactBean.getContentResId() == 0) {
                        includeText.setText(R.string.search_name);
                    } else {
                        includeText.setText(R.string.search_alias);
                    }
                    includeText.append(contactBean.getContent());
                    includeText.setVisibility(View.VISIBLE);
                } else {
                    includeText.setVisibility(View.GONE);
                    titleText.setText(contactBean.getTitle());
                }
                groupCount.setVisibility(View.GONE);
            } else if (contactBean.getType() == 1) {
                //如果是群组显示成员数

                groupCount.setVisibility(View.VISIBLE);
                // Group rows show the member count in parentheses, e.g. a count of 5 gives (5),
                // plus any matched members after the contains-members label.
                groupCount.setText("("+contactBean.getCount()+")");

                titleText.setText(contactBean.getTitle());
                if (!TextUtils.isEmpty(contactBean.getContent())) {
                    includeText.setText(R.string.search_contains_members);
                    includeText.append(contactBean.getContent());
                    includeText.setVisibility(View.VISIBLE);
                } else {
                    includeText.setVisibility(View.GONE);
                }

            }

            // The row is tagged with its checkbox and the checkbox with its bean, so onClick gets
            // from the tapped view to the item through two tags.
            Boolean status2 = selectedMap.get(contactBean.getId());
            itemView.setTag(checkBox);
            checkBox.setTag(contactBean);
            // The map lookup gives three states: no entry is unchecked and enabled, true is
            // checked and enabled, and false is checked but disabled so it cannot be toggled.
            if (showCheckBox) {
                checkBox.setVisibility(View.VISIBLE);
                if (status2 == null) {
                    checkBox.setEnabled(true);
                    checkBox.setChecked(false);
                } else if (status2) {
                    // 已经选中的
                    checkBox.setEnabled(true);
                    checkBox.setChecked(true);
                } else {
                    //已经是存在的成员 不可以重复选择
                    checkBox.setEnabled(false);
                    checkBox.setChecked(true);
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View view) {
            ClickTracer.onClickStart(view);
            // onClickEnd sits in finally so it pairs with onClickStart on every exit, including
            // the early return.
            try {
                Logger.log(Log.DEBUG, "RepeatMessageHasSearchAdapter------itemView.setOnClickListener-----onClick----");
                CheckBox c = (CheckBox) view.getTag();
                // A disabled checkbox ignores the tap. isChecked becomes the state the tap asks
                // for, the opposite of the current one.
                if (c.isEnabled()) {
                    SearchBean bean1 = (SearchBean) c.getTag();
                    boolean isChecked = c.isChecked();
                    isChecked = !isChecked;
                    // With checkboxes hidden, a tap that would select goes straight to
                    // onSingleSelected and changes neither the map nor the checkbox.
                    if (!showCheckBox && isChecked) {
                        listener.onSingleSelected(bean1);
                        return;
                    }
                    // The listener can refuse by returning false, which leaves map and checkbox
                    // untouched. On acceptance, selecting stores true and unselecting removes the
                    // entry, so this path never writes false.
                    if (listener.onSelected(bean1, isChecked)) {
                        if (isChecked) {//选中
                            selectedMap.put(bean1.getId(), true);
                        } else {
                            selectedMap.remove(bean1.getId());
                        }
                        c.setChecked(isChecked);
                    }
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    }


    public void onViewDetached(ClickViewHolder.OnItemClickListener mItemClickListener) {
    }

    public void onFilterChanged(String searchKeyword) {
    }
}
