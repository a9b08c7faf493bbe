/*
 * Binds search results into a RecyclerView of four row kinds, chosen by each SearchBean's item
 * type: section titles, "more" links, result rows for contacts, groups, messages and public
 * accounts, and keyword rows. The owner hands in the list with setItems and the click listener
 * with setItemClickListener, and that listener is passed to holders as they are created. Result
 * rows open chat, detail, call and profile screens, and contact rows open one shared action panel
 * tracked by selectedId. Public-account rows run a subscribe or unsubscribe request on a
 * background thread. Its outcome reaches the main-thread handler, which updates the stores and
 * caches and dismisses the progress dialog opened by showDialog.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.api.DefaultResultListener;
import app.dialog.DialogHelper;
import logging.Logger;
import menu.PublicSrvMenu;
import app.model2.SearchBean;
import app.model2.SubscribeMainBean;
import app.store.ListCache;
import app.store.MenuCache;
import app.store.MessageDao;
import app.store.SubscribeManager;
import app.store.VCardDao;
import trace.ClickTracer;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.ChatItemDetailsActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.SearchMainActivity;
import com.raltarel.civetphone.app.ui.SearchSubscribeActivity;
import com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.SystemUtil;
import api.bridge.BookingGateway;
import selrano.config.AppConstant;
import com.raltarel.civetphone.model.bean.VCardInfo;
import app.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 搜索主页面的适配器
 * </p>
 */
public class SearchMainAdapter extends RecyclerView.Adapter<ClickViewHolder<SearchBean>> {
    /**
     * Shared progress dialog, opened by showDialog before a subscribe request and closed by
     * dismissDialog on every outcome, including the back key.
     */
    public DialogHelper dialogController;
    public Context context;
    /**
     * Null until setItems is called; getItemCount copes with that, but getItem, getItemViewType
     * and onBindViewHolder index it directly.
     */
    public ArrayList<SearchBean> items;
    /**
     * Search text passed on as the "keyWord" extra when a row opens a further search or a
     * message-detail screen.
     */
    public String keyword;
    /**
     * Id of the one contact row whose bottom action panel is open, or null when none is. bind
     * compares against it so a recycled holder shows the right panel state.
     */
    public String selectedId;
    /**
     * Scanned for its visible children when the open panel moves from one contact row to another.
     */
    public RecyclerView recyclerView = null;
    public ClickViewHolder.OnItemClickListener itemClickListener;
    /**
     * Id of the public account whose subscribe request was last started; only a successful
     * unsubscribe resets it to the empty string.
     */
    public String pendingId;
    /**
     * Written by every SubscribeViewHolder constructor from shared preferences, so it holds the
     * value read when the most recent result row was created.
     */
    public boolean callEnabled;

    public SearchMainAdapter(Context context, RecyclerView recyclerView, DialogHelper dialogController) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.dialogController = dialogController;
    }

    /**
     * Returns the raw bean at the position, with no bounds or null check on the list.
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // Zero when no list has been set yet, so the RecyclerView can lay out before setItems
        // runs.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's item type picks the holder in onCreateViewHolder, so it must be 0 to 3 for a
        // holder to exist.
        return items.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(ClickViewHolder<SearchBean> holder, int position) {
        // Each holder type renders the bean in its own bind override.
        holder.bind(items.get(position));
    }

    @Override
    public ClickViewHolder<SearchBean> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type outside 0 to 3, and that null is what gets returned.
        ClickViewHolder holder = null;
        switch (viewType) {
            case 0:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_title, parent, false);
                holder = new TitleViewHolder(view);
                // Only result rows (type 2) keep their holder as the view tag. The panel-closing
                // scan in the mainLayout click uses a non-null tag to find those rows among the
                // visible children.
                view.setTag(null);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_more, parent, false);
                holder = new MoreViewHolder(view, itemClickListener);
                view.setTag(null);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_contact, parent, false);
                holder = new SubscribeViewHolder(view, itemClickListener);
                // This tag is what lets another row's click reach this holder and hide its bottom
                // panel.
                view.setTag(holder);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_item_other, parent, false);
                holder = new KeyViewHolder(view, itemClickListener);
                view.setTag(null);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Replaces the list reference and redraws every row; an open panel stays open only if
     * selectedId matches a row in the new list.
     */
    public void setItems(ArrayList<SearchBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public String getKeyword() {
        return keyword;
    }

    public final void dismissDialog() {
        // Closes the shared dialog; called from the back key, from a missing network and from each
        // handler outcome.
        this.dialogController.dismiss();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setItemClickListener(ClickViewHolder.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Opens a progress dialog with the given message. The key listener closes it on Back and
     * consumes that key; every other key is passed on by returning false.
     */
    public final void showDialog(String promptMessage) {
        dialogController.showProgressDialogWithKey("",promptMessage, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissDialog();
                    return true;
                }
                return false;
            }
        }, true);
    }

    /**
     * 搜索标题项
     */
    public class TitleViewHolder extends ClickViewHolder<SearchBean> {

        /**
         * Section header text, chosen from the bean's type.
         */
        public TextView titleView;

        public TitleViewHolder(View view) {
            super(view, null);
            titleView = (TextView) view.findViewById(R.id.tv_title);
        }

        @Override
        public void bind(SearchBean data) {
            // Types 0 to 3 map to the contacts, group chats, chat history and public-account
            // headers. Any other type leaves whatever text a recycled view last showed.
            if (data.getType() == 0) {
                titleView.setText(R.string.search_contacts);
            } else if (data.getType() == 1) {
                titleView.setText(R.string.search_group_chats);
            } else if (data.getType() == 2) {
                titleView.setText(R.string.search_chat_history);
            } else if (data.getType() == 3) {
                titleView.setText(R.string.chat_public);
            }
        }
    }

    /**
     * 搜索更多项
     */
    public class MoreViewHolder extends ClickViewHolder<SearchBean> {

        /**
         * Label of the "more" link, chosen from the bean's type like the section header.
         */
        public TextView titleView;

        public MoreViewHolder(View view, OnItemClickListener clickListener) {
            super(view, clickListener);
            titleView = (TextView) view.findViewById(R.id.tv_title);
        }

        @Override
        public void bind(SearchBean data) {
            // Same type mapping as the section header, using the "more" strings; type 3 reads as
            // more channels.
            if (data.getType() == 0) {
                titleView.setText(R.string.more_contacts);
            } else if (data.getType() == 1) {
                titleView.setText(R.string.more_group_chats);
            } else if (data.getType() == 2) {
                titleView.setText(R.string.more_chat_history);
            } else if (data.getType() == 3) {
                titleView.setText(R.string.more_channel);
            }
        }

        @Override
        public void onClick(View view) {
            // The tracer is closed in finally, so a throwing listener still ends the trace.
            ClickTracer.begin(view);
            try {
                // Passes the adapter position to the listener; nothing happens when no listener
                // has been set.
                if (itemClickListener != null) itemClickListener.onItemClick(view, getPosition());
            } finally {
                ClickTracer.end();
            }
        }
    }

    /**
     * 搜索 联系人和群聊项
     */
    public class SubscribeViewHolder extends ClickViewHolder<SearchBean> {
        /**
         * Avatar slot, filled in bind from the bean's heads map, from a language-specific image or
         * from a default picture.
         */
        public ImageView headIcon;
        public LinearLayout mainLayout;
        /**
         * Action panel with chat, call and profile buttons; shown only for the contact whose id
         * equals selectedId.
         */
        public LinearLayout bottomLayout;
        public LinearLayout chatLayout;
        public LinearLayout callLayout;
        public LinearLayout friendInfoLayout;
        public TextView titleView;
        public TextView contentView;
        public TextView countView;
        /**
         * Id of the bean last bound to this holder; other rows compare it with selectedId when
         * hiding a panel.
         */
        public String publicId;
        /**
         * Follow button, shown only on public-account rows that have no usable subscription
         * record.
         */
        public FrameLayout subscribeLayout;
        public ImageView subscribeIcon;
        public TextView subscribeText;
        /**
         * Button state for the bound account. bind resets it to false, and the background thread
         * flips it after a successful request. failRequest reads it to restore the button.
         */
        public boolean subscribed = false;

        public SubscribeViewHolder(View view, OnItemClickListener clickListener) {
            super(view, clickListener);
            // The whole row is a click target for this holder as well as for the inner layouts
            // wired in bind.
            view.setOnClickListener(this);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            countView = (TextView) view.findViewById(R.id.tv_count);
            headIcon = (ImageView) view.findViewById(R.id.head_icon);
            mainLayout = (LinearLayout) view.findViewById(R.id.layout_main);
            bottomLayout = (LinearLayout) view.findViewById(R.id.layout_bottom);
            chatLayout = (LinearLayout) view.findViewById(R.id.layout_chat);
            callLayout = (LinearLayout) view.findViewById(R.id.layout_callphone);
            friendInfoLayout = (LinearLayout) view.findViewById(R.id.layout_friendinfo);
            subscribeLayout = (FrameLayout) view.findViewById(R.id.subscribe);
            subscribeIcon = (ImageView) view.findViewById(R.id.subscribe_ig);
            subscribeText = (TextView) view.findViewById(R.id.subscribe_tw);
            // Call button visibility comes from the UI_ConCall flag, defaulting to true. It is
            // read once per holder, so a change shows only on rows created later.
            callEnabled = context.getSharedPreferences("my_seeting", Context.MODE_PRIVATE).getBoolean("UI_ConCall", true);
            if (callEnabled) {
                callLayout.setVisibility(View.VISIBLE);
            } else {
                callLayout.setVisibility(View.GONE);
            }
        }

        /** A record for the row's public account: its jid, name and picture, as a success stores it. */
        private SubscribeMainBean recordOf(SearchBean data) {
            SubscribeMainBean record = new SubscribeMainBean();
            record.setUserJid(data.getId());
            record.setSubContent(data.getTitle().toString());
            // The picture is looked up in the heads map under the user part of the id, so it is
            // null when the map has no entry for that key.
            record.setImageName(data.getHeads().get(StringUtil.getUserPart(data.getId())));
            return record;
        }

        /**
         * Shows the progress dialog first, so every branch below must end with dismissDialog,
         * either directly or through the handler.
         */
        private void subscribe(SearchBean data, SubscribeMainBean subscribeMain, View v) {
            // Remembers which account the running request is for.
            pendingId = data.getId();
            showDialog(context.getString(R.string.loading_data_prompt));
            if (SystemUtil.isNetworkConnected(context)) {
                // The button is switched to its expected new state before the request returns;
                // failRequest puts it back if the call fails.
                if (subscribed) {
                    subscribeText.setText(R.string.has_not_sub);
                    subscribeIcon.setImageResource(R.drawable.ic_unchecked_new);
                } else {
                    subscribeText.setText(R.string.already_sub);
                    subscribeIcon.setImageResource(R.drawable.ic_check_new);
                }
                // 请求在后台线程执行，结果交给主线程的 handler 处理
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // subscribed starts false and is reset on bind. While true, a tap runs the
                        // branch that calls subscribe with 2 and, on success, sends message 1,
                        // which the handler treats as cancelling. While false, it calls with 1 and
                        // sends message 2, which the handler treats as subscribing.
                        if (subscribed) {
                            BookingGateway bookingGateway = new BookingGateway();
                            // Action 2 asks the gateway to cancel the subscription. The call
                            // blocks, which is why it runs on this thread and not the UI thread.
                            List<PublicSrvMenu> publicSrvMenus = bookingGateway.subscribe(new DefaultResultListener(), SelranoUtil.getLoginConfig(context).getUsername(), subscribeMain.getUserJid(), 2, AppConstant.normalTypeName);
                            if (publicSrvMenus != null && publicSrvMenus.size() != 0) {
                                int code = 0;
                                for (PublicSrvMenu menu : publicSrvMenus) {
                                    // Only the last menu's status survives the loop. For statuses
                                    // 1 then 0 the code is 0 and the request fails; for 0 then 1
                                    // it is 1 and succeeds.
                                    code = menu.getStatus();
                                }
                                if (code != 0) {
                                    // Flipped here on the worker thread, before the handler sees
                                    // the message, so a later failRequest restores to the new
                                    // state.
                                    subscribed = false;
                                    Message message = new Message();
                                    message.what = 1;
                                    message.obj = subscribeMain;
                                    message.arg1 = getLayoutPosition();
                                    // The handler runs on the main looper, so the store and cache
                                    // updates and the broadcast happen on the UI thread.
                                    handler.sendMessage(message);
                                } else {
                                    failRequest();
                                }
                            } else {
                                failRequest();
                            }
                        } else {
                            BookingGateway bookingGateway = new BookingGateway();
                            // Action 1 asks the gateway to subscribe, with the same blocking call
                            // and result check as the cancel branch.
                            List<PublicSrvMenu> publicSrvMenus = bookingGateway.subscribe(new DefaultResultListener(), SelranoUtil.getLoginConfig(context).getUsername(), subscribeMain.getUserJid(), 1, AppConstant.normalTypeName);
                            if (publicSrvMenus != null && publicSrvMenus.size() != 0) {
                                int code = 0;
                                for (PublicSrvMenu menu : publicSrvMenus) {
                                    // Last status wins here as well; a list whose final entry has
                                    // status 0 is treated as a failure.
                                    code = menu.getStatus();
                                }
                                if (code != 0) {
                                    subscribed = true;
                                    Message message = new Message();
                                    message.what = 2;
                                    message.obj = subscribeMain;
                                    message.arg1 = getLayoutPosition();
                                    handler.sendMessage(message);
                                } else {
                                    failRequest();
                                }
                            } else {
                                failRequest();
                            }
                        }
                    }
                }).start();
            } else {
                // Without a network no request is sent; the dialog opened above is closed and the
                // user is told to check the connection.
                dismissDialog();
                ToastUtil.show(context.getString(R.string.check_connection));
            }
        }

        /**
         * Called from the worker thread. The view change is posted to the button's thread, and
         * message 0 makes the handler close the dialog and show the failure toast.
         */
        private void failRequest() {
            subscribeLayout.post(() -> {
                // subscribed is unchanged after a failed call, so this puts back the state shown
                // before the optimistic switch.
                if (subscribed) {
                    subscribeText.setText(R.string.already_sub);
                    subscribeIcon.setImageResource(R.drawable.ic_check_new);
                } else {
                    subscribeText.setText(R.string.has_not_sub);
                    subscribeIcon.setImageResource(R.drawable.ic_unchecked_new);
                }
            });
            handler.sendEmptyMessage(0);
        }

        @Override
        public void bind(SearchBean data) {
            // Holders are recycled, so every view and listener below is reset from the new bean
            // rather than relying on earlier state.
            publicId = data.getId();
            // The chat button keeps the whole bean as its tag and the call and profile buttons
            // keep the id. Their listeners read the tag at click time.
            chatLayout.setTag(data);
            callLayout.setTag(data.getId());
            friendInfoLayout.setTag(data.getId());
            // The head count is capped at 4. For example, a group bean with 7 heads gives size 4
            // and takes the several-heads branch below.
            int size = data.getHeads().size() > 4 ? 4 : data.getHeads().size();
            if (size == 0) {
                // With no heads, the default person picture is loaded.
                ImageUtils.loadAvatar(context, "", headIcon, R.drawable.pin_person_nophoto_74);
            } else if (size == 1) {
                // With exactly one head, a selected bean gets a fixed language-specific picture
                // instead of its avatar; unknown languages fall back to the cn picture.
                if (data.isSelected()) {
                    if (SelranoUtil.getLanguageType().equals("cn")) {
                        headIcon.setImageResource(R.drawable.leave_job_head_cn);
                    } else if (SelranoUtil.getLanguageType().equals("tw")) {
                        headIcon.setImageResource(R.drawable.leave_job_head_tw);
                    } else if (SelranoUtil.getLanguageType().equals("en")) {
                        headIcon.setImageResource(R.drawable.leave_job_head_en);
                    } else if (SelranoUtil.getLanguageType().equals("ja")) {
                        headIcon.setImageResource(R.drawable.leave_job_head_ja);
                    } else {
                        headIcon.setImageResource(R.drawable.leave_job_head_cn);
                    }
                } else {
                    if (data.getType() == 1) {
                        // The placeholder is set first so the group head loader starts from a
                        // neutral picture.
                        headIcon.setImageResource(R.drawable.pin_person_nophoto_74);
                        ImageUtils.loadGroupHead(data.getHeads(), context, data.getId(), headIcon);
                    } else {
                        Map<String, String> map = data.getHeads();
                        Set<String> keys = map.keySet();
                        // Every entry's value is loaded into the same headIcon.
                        for (String key : keys) {
                            ImageUtils.loadAvatar(context, map.get(key), headIcon, R.drawable.pin_person_nophoto_74);
                        }
                    }
                }
            } else {
                // From two heads up, isSelected is ignored and the avatar is loaded the same way
                // as for a single unselected head.
                if (data.getType() == 1) {
                    headIcon.setImageResource(R.drawable.pin_person_nophoto_74);
                    ImageUtils.loadGroupHead(data.getHeads(), context, data.getId(), headIcon);
                } else {
                    Map<String, String> map = data.getHeads();
                    Set<String> keys = map.keySet();
                    for (String key : keys) {
                        ImageUtils.loadAvatar(context, map.get(key), headIcon, R.drawable.pin_person_nophoto_74);
                    }
                }
            }
            // Hidden by default so a recycled public-account holder does not leak its button onto
            // other row types.
            subscribeLayout.setVisibility(View.GONE);
            if (data.getType() == 0) {//联系人
                if (!TextUtils.isEmpty(data.getContent())) {
                    titleView.setText(data.getTitle());
                    // A contentResId of 0 labels the matched text as a name; any other value
                    // labels it as an alias. The matched text is then appended.
                    if (data.getContentResId() == 0) {
                        contentView.setText(R.string.search_name);
                    } else {
                        contentView.setText(R.string.search_alias);
                    }
                    contentView.append(data.getContent());
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    contentView.setVisibility(View.GONE);
                    titleView.setText(data.getTitle());
                }
                countView.setVisibility(View.GONE);
                // Only the selected contact shows its action panel. This re-applies the open state
                // when a row scrolls back into view.
                if (publicId.equals(selectedId)) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
            } else if (data.getType() == 3){//公众号
                bottomLayout.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(data.getContent())){
                    titleView.setText(data.getTitle());
                    // The public-account number label is followed by the content text.
                    contentView.setText(R.string.selrano_no);
                    contentView.append(data.getContent());
                    contentView.setVisibility(View.VISIBLE);
                }else {
                    contentView.setVisibility(View.GONE);
                    titleView.setText(data.getTitle());
                }
                countView.setVisibility(View.GONE);
                // The subscribe button appears only when there is no record or its status is null
                // or empty. Otherwise the account counts as already followed and the button is
                // hidden. With no record, the row's own record (see recordOf) is subscribed.
                final SubscribeMainBean subscribeMainBean = SubscribeManager.getInstance(context).getByUser(data.getId());
                // Only public-account rows reach this check; other types keep the button hidden
                // from the reset above.
                if (subscribeMainBean == null || subscribeMainBean.getStatus() == null || subscribeMainBean.getStatus().isEmpty()){
                    subscribeLayout.setVisibility(View.VISIBLE);
                    // Starts every bind unsubscribed, since the button is only shown when no
                    // usable record exists.
                    subscribed = false;
                    subscribeText.setText(R.string.has_not_sub);
                    subscribeIcon.setImageResource(R.drawable.ic_unchecked_new);
                    // The listener is replaced on each bind, so a tap always acts on the bean
                    // currently bound here.
                    subscribeLayout.setOnClickListener(v -> {
                        ClickTracer.begin(v);
                        try {
                            subscribe(data, subscribeMainBean != null ? subscribeMainBean : recordOf(data), v);
                        } finally {
                            ClickTracer.end();
                        }
                    });
                }else {
                    subscribeLayout.setVisibility(View.GONE);
                }
            } else if (data.getType() == 1) {//群聊
                bottomLayout.setVisibility(View.GONE);
                // Group rows show the member count in brackets; a count of 5 reads "(5)".
                countView.setVisibility(View.VISIBLE);
                countView.setText("(" + data.getCount() + ")");
                titleView.setText(data.getTitle());
                if (!TextUtils.isEmpty(data.getContent())) {
                    // The matched member names follow a fixed label.
                    contentView.setText(R.string.search_contains_members);
                    contentView.append(data.getContent());
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    contentView.setVisibility(View.GONE);
                }
            }else if (data.getType() == 2) {//消息
                bottomLayout.setVisibility(View.GONE);
                titleView.setText(data.getTitle());
                contentView.setVisibility(View.VISIBLE);
                // When several messages in one chat match, the row shows a formatted count, for
                // example 3 records. A single match shows that message's text.
                if (data.getCount() > 1) {
                    contentView.setText(context.getString(R.string.search_record_counts, data.getCount()));
                } else {
                    contentView.setText(data.getContent());
                }
                countView.setVisibility(View.GONE);
            }

            // Rebuilt on each bind so that the closure holds the current bean.
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickTracer.begin(view);
                    try {
                        // Closes the keyboard through the search screen's static instance before
                        // any action, so that screen must still exist.
                        SearchMainActivity.getInstance().hideSoftInputWindow();
                        if (data.getType() == 0) {
                            // Contact rows toggle the action panel rather than opening a screen.
                            // With nothing selected, this row opens its panel and becomes
                            // selected.
                            if (selectedId == null){
                                Logger.log(Log.DEBUG,"trace00=====tag==01==="+selectedId);
                                bottomLayout.setVisibility(View.VISIBLE);
                                selectedId = publicId;
                            }else {
                                // A second tap on the selected row closes its panel and clears the
                                // selection.
                                if (publicId.equals(selectedId)) {
                                    Logger.log(Log.DEBUG,"trace00=====tag==02==="+selectedId+"==="+"tagSub==="+publicId);
                                    bottomLayout.setVisibility(View.GONE);
                                    selectedId = null;
                                } else {
                                    Logger.log(Log.DEBUG,"trace00=====tag==03==="+selectedId+"==="+"tagSub==="+publicId);
                                    // Only the visible children are scanned to close the old
                                    // panel. Rows off screen are fixed when bind next compares
                                    // publicId with selectedId.
                                    for (int i = 0;i < recyclerView.getChildCount(); i++) {
                                        View currentView = recyclerView.getChildAt(i);
                                        int pos = currentView == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(currentView);
                                        // Skips rows with no adapter position, this row's own
                                        // bean, non-contact rows and views without a holder tag
                                        // before casting the tag.
                                        if (pos != RecyclerView.NO_POSITION && !items.get(pos).equals(data) && items.get(pos).getType() == 0 && currentView.getTag() != null) {
                                            SubscribeViewHolder tag = (SubscribeViewHolder) currentView.getTag();
                                            if (selectedId.equals(tag.publicId)) {
                                                tag.bottomLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                    // The new selection is stored after the old panel is hidden,
                                    // because the scan compares each tag against the old
                                    // selectedId.
                                    selectedId = publicId;
                                    bottomLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {//消息跳转处理
                            if (data.getItemType() == 1) {
                                Intent chatIntent = new Intent(context, SearchMainActivity.class);
                                chatIntent.putExtra("type", data.getType());
                                chatIntent.putExtra("keyWord", getKeyword());
                                // The new-task flag lets the start work when this context is not
                                // an Activity.
                                chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(chatIntent);
                            } else if (data.getItemType() == 2) {
                                // A message result covering several hits opens the per-chat hit
                                // list with the count, room, keyword, title, heads and hidden
                                // flag.
                                if (data.getType() == 2 && data.getCount() > 1) {
                                    Intent chatItemIntent = new Intent(context, ChatItemDetailsActivity.class);
                                    chatItemIntent.putExtra("msg_count", data.getCount());
                                    chatItemIntent.putExtra("roomId", data.getId());
                                    chatItemIntent.putExtra("keyWord", getKeyword());
                                    chatItemIntent.putExtra("chat_title", data.getTitle());
                                    chatItemIntent.putExtra("head_url", (Serializable) data.getHeads());
                                    chatItemIntent.putExtra("key_hidden", data.getHidden());
                                    chatItemIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(chatItemIntent);
                                } else if (data.getType() == 3) {//公众号->聊天
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    // The chat target for a public account is built from its id
                                    // and the configured server name; the raw id is also passed
                                    // on.
                                    String mucName = StringUtil.toPublicId(data.getId(), AppConstant.xmppServerName);
                                    bundle.putString("sourcefrom", AppConstant.normalTypeName);
                                    bundle.putString("to", mucName);
                                    bundle.putString("public_id_to_web", data.getId());
                                    bundle.putBoolean("recall", false);
                                    bundle.putString("checkImage", "nocheckImage");
                                    intent.setClass(context, ChatActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                } else {
                                    Intent chatIntent = new Intent(context, ChatActivity.class);
                                    chatIntent.putExtra("to", data.getId());
                                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // A single message hit also passes its search id so the chat
                                    // can locate the matched message.
                                    if (data.getType() == 2) {
                                        chatIntent.putExtra("search_id", data.getSearchId());
                                        chatIntent.putExtra("fromActivity", "SearchMessageActivity");
                                    }
                                    context.startActivity(chatIntent);
                                }
                            }
                            // Any row that opens a screen also hides its own action panel.
                            bottomLayout.setVisibility(View.GONE);
                        }
                    } finally {
                        ClickTracer.end();
                    }
                }
            });
            chatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.begin(v);
                    try {
                        Intent chatIntent = new Intent(context, ChatActivity.class);
                        // Reads the bean from the view tag set in bind, so the id matches the row
                        // shown at tap time.
                        chatIntent.putExtra("to", ((SearchBean) v.getTag()).getId());
                        chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(chatIntent);
                    } finally {
                        ClickTracer.end();
                    }
                }
            });
            callLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.begin(v);
                    try {
                        if (SystemUtil.isNetworkConnected(context)) {
                            // Japan users get a not-available toast and no call screen.
                            if (SelranoUtil.isJapanUser()){
                                ToastUtil.show(context.getString(R.string.function_not_open));
                            }else {
                                VCardInfo contacterU = VCardDao.getInstance(context).getVCardInfo((String) v.getTag());
                                // A call screen is offered only when the contact's stored card
                                // exists and its getHasPtt value is above zero; otherwise the
                                // no-number toast is shown.
                                if (contacterU != null && contacterU.getHasPtt() > 0) {
                                    Intent intent = new Intent();
                                    intent.setClass(context, ContacterForCallActivityCopy.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("response", "createphonemetting");
                                    bundle.putString("simglejid", (String) v.getTag());
                                    intent.putExtras(bundle);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Compares the card's jid with the logged-in username plus a
                                    // fixed suffix so the user cannot start a call to themselves.
                                    if (!contacterU.getJid().equals(SelranoUtil.getLoginConfig(context).getUsername() + "@ecomopenfire")) {
                                        context.startActivity(intent);
                                    } else {
                                        ToastUtil.show(context.getString(R.string.can_not_call_yourself));

                                    }
                                } else {
                                    ToastUtil.show(context.getString(R.string.called_no_number));
                                }
                            }
                        } else {
                            ToastUtil.show(context.getString(R.string.connect_network));
                        }
                    } finally {
                        ClickTracer.end();
                    }
                }
            });

            friendInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.begin(v);
                    try {
                        Intent intent = new Intent(context, FriendInfoActivity.class);
                        Bundle bundle = new Bundle();
                        // The profile screen is opened with type 1 and the row's id as the friend
                        // jid.
                        bundle.putInt("type", 1);
                        bundle.putString("friendJID", (String) v.getTag());
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } finally {
                        ClickTracer.end();
                    }
                }
            });
        }

    }

    /**
     * 搜索 KEY 项
     */
    public class KeyViewHolder extends ClickViewHolder<SearchBean> {
        /**
         * Shows the bean's title as a keyword row.
         */
        public TextView keyView;

        public KeyViewHolder(View view, OnItemClickListener clickListener) {
            super(view, clickListener);
            keyView = (TextView) view.findViewById(R.id.tv_key);
        }

        @Override
        public void bind(SearchBean data) {
            keyView.setText(data.getTitle());
        }
    }

    /**
     * Bound to the main looper so background results update views, stores and broadcasts on the UI
     * thread. what 1 means unsubscribed, 2 means subscribed, and anything else means failure.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {//取消关注成功
                SubscribeMainBean subscribeMainBean = ((SubscribeMainBean) msg.obj);
                // On a cancel, the account's menus, its chat messages and its subscription record
                // are all removed locally.
                MenuCache.getInstance(context).deleteMenusByPublicId(subscribeMainBean.getUserJid());
                String publicId = StringUtil.toPublicId(subscribeMainBean.getUserJid(), AppConstant.xmppServerName);
                MessageDao msgDao = MessageDao.getInstance(context);
                msgDao.deleteMessages(publicId);
                SubscribeManager.getInstance(context).deleteByUser(subscribeMainBean.getUserJid());
                // Every cached list is walked, and entries for this account get page index 0 so
                // screens built from the cache show it as not followed.
                Set<String> setString = ListCache.cache.keySet();
                for (String key : setString) {
                    List<SubscribeMainBean> listSubscribe = ListCache.cache.get(key);
                    for (SubscribeMainBean mainBean : listSubscribe) {
                        if (mainBean.getUserJid().equals(subscribeMainBean.getUserJid())) {
                            mainBean.setPageIndex(0);
                        }
                    }
                }
                // Read after deleteByUser above, so the refreshed list stored under "-1" no longer
                // holds this account.
                List<SubscribeMainBean> subscribeList = SubscribeManager.getInstance(context).getAllSubscribed();

                ListCache.cache.remove("-1");
                ListCache.cache.put("-1", subscribeList);

                if (SearchSubscribeActivity.listSubscribeMainBean != null) {
                    for (SubscribeMainBean subBean : SearchSubscribeActivity.listSubscribeMainBean) {
                        // Entries in the search-subscribe screen's static list are matched by
                        // their content text, not by jid.
                        if (subBean.getSubContent().equals(subscribeMainBean.getSubContent())) {
                            Boolean boolUserName = subBean.getSubContent().equals(subscribeMainBean.getSubContent());
                            subBean.setPageIndex(0);
                        }
                    }
                }
                dismissDialog();
                Intent ugly = new Intent();
                ugly.setAction("cancel_attention_intent");
                ugly.putExtra("publicId", subscribeMainBean.getUserJid());
                // Local broadcast so other screens can drop the account; the open chat screen is
                // closed as well.
                AppContext.getLocalBroadcastManager().sendBroadcast(ugly);
                if (ChatActivity.getInstance() != null) {
                    ChatActivity.getInstance().finish();
                }
                pendingId = "";
            } else if (msg.what == 2) {//关注成功
                SubscribeMainBean subscribeMainBean = ((SubscribeMainBean) msg.obj);
                // Saved before getAllSubscribed below, so the refreshed list under "-1" includes
                // the new account.
                SubscribeManager.getInstance(context).saveRecord(subscribeMainBean);
                Set<String> setString = ListCache.cache.keySet();
                for (String key : setString) {
                    List<SubscribeMainBean> listSubscribe = ListCache.cache.get(key);
                    for (SubscribeMainBean mainBean : listSubscribe) {
                        if (mainBean.getUserJid().equals(subscribeMainBean.getUserJid())) {
                            // Entries for this account get page index 1 in every cached list, the
                            // reverse of the cancel path.
                            mainBean.setPageIndex(1);
                        }
                    }
                }
                List<SubscribeMainBean> subscribeList = SubscribeManager.getInstance(context).getAllSubscribed();
                if (SearchSubscribeActivity.listSubscribeMainBean != null) {
                    for (SubscribeMainBean subBean : SearchSubscribeActivity.listSubscribeMainBean) {
                        if (subBean.getSubContent().equals(subscribeMainBean.getSubContent())) {
                            subBean.setPageIndex(1);
                        }
                    }
                }
                ListCache.cache.remove("-1");
                ListCache.cache.put("-1", subscribeList);
                dismissDialog();
                Intent ugly = new Intent();
                ugly.setAction("pay_attention_intent");
                ugly.putExtra("publicId", subscribeMainBean.getUserJid());
                // Tells other screens about the new subscription through a local broadcast
                // carrying the account jid.
                AppContext.getLocalBroadcastManager().sendBroadcast(ugly);
            } else {
                // Reached for message 0 from failRequest. The same cancel-failed text is shown
                // whether the failed request was a subscribe or a cancel.
                dismissDialog();
                ToastUtil.show(context.getString(R.string.fail_cancelattention));
            }
        }
    };
}
