/*
 * Shows subscription entries with title, summary, avatar and a follow checkbox, and turns checkbox
 * clicks into follow or unfollow requests. A click stores a fresh Handler in the adapter's field
 * and then calls doSubscriptionUpdate, which shows a loading dialog and calls
 * BookingGateway.subscribe on a worker thread. When the reply succeeds that thread updates the
 * page-index flags in ListCache, the local message, subscription and menu stores and launcher
 * shortcuts, then posts to the handler. The handler reloads items according to filterType,
 * refreshes the cached followed list, notifies listeners and, for an unfollow, starts a background
 * removal call. In "already" mode every checkbox starts checked; otherwise a checkbox starts
 * checked only when the entry's page index is 1.
 */
package app.adapter2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.SubscriptionPlatformActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.view.widget.mood.CircleImageView;
import com.raltarel.view.widget.DensityUtil;
import app.util.ToastUtil;

import trace.ClickTracer;

import app.dialog.DialogHelper;
import api.bridge.BookingGateway;
import api.bridge.ProfileApi;
import app.store.AppMenuManager;
import app.store.ListCache;
import app.store.MenuCache;
import app.store.MessageDao;
import app.store.OaMenuManager2;
import app.store.SubscribeManager;
import app.model2.KeyedEntry;
import app.model2.SubscribeMainBean;
import app.api.DefaultResultListener;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.SystemUtil;
import selrano.config.AppConstant;
import menu.PublicSrvMenu;

import java.util.List;

/** 公众号订阅列表数据适配器 */
public class SubscriptionAdapter extends BaseAdapter {

    /**
     * Replaced by setCategoryItems and by the handler after each successful change.
     */
    public List<SubscribeMainBean> items;
    public Context context;
    public LayoutInflater inflater;
    /**
     * Reassigned on each checkbox click, before the click starts doSubscriptionUpdate. Its worker
     * thread posts its result to whichever handler is current when it finishes.
     */
    public Handler handler;
    /**
     * A new gateway is created at the start of each doSubscriptionUpdate, and the worker thread
     * reads this field when it runs.
     */
    public BookingGateway loader;
    /**
     * Created once in the constructor and reused by showLoadingDialog and hideProgressDialog.
     */
    public DialogHelper progressDialog;

    /** "already" : 显示已经关注， 否则显示 category 条目 */
    public String filterType = "already";

    /**
     * ListCache.cache key used to reload items after a change when filterType is not "already".
     */
    public String category;


    public SubscriptionAdapter(Context context,
                               List<SubscribeMainBean> data, String category) {
        this.category = category;
        this.context = context;
        items = data;
        inflater = LayoutInflater.from(context);
        progressDialog = new DialogHelper(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click listener built below captures this row's bean.
        final SubscribeMainBean subscribe = items.get(position);

        SubscriptionViewHolder holder;
        if (null == convertView) {

            holder = new SubscriptionViewHolder();

            convertView = inflater.inflate(R.layout.subscription_right_list_item,null);

            holder.titleText = (TextView) convertView.findViewById(R.id.right_test);
            holder.introText = (TextView) convertView.findViewById(R.id.testintroduce);
            holder.subscribeCheckBox = (CheckBox) convertView.findViewById(R.id.no_sub);
            holder.avatarImage = (CircleImageView) convertView.findViewById(R.id.imagefortest);
            // Border width and color are set only when a row is inflated, since every row shares
            // them.
            holder.avatarImage.setBorderWidth(DensityUtil.dpToPx(context.getResources(), 2));
            holder.avatarImage.setBorderColor(context.getResources().getColor(R.color.sub_circle_border));
            convertView.setTag(holder);
        } else {
            holder = (SubscriptionViewHolder) convertView.getTag();
        }

        holder.titleText.setText(subscribe.getSubContent());
        // Only a null summary falls back to the welcome string; an empty one is shown as it is.
        if (subscribe.getSubSummary() == null) {
            holder.introText.setText(context.getResources().getString(R.string.selrano_welcome));
        } else {
            holder.introText.setText(subscribe.getSubSummary());
        }
        holder.subscribeCheckBox.setTag(subscribe);
        // Entries with a non-empty status get no checkbox, so they cannot be followed or
        // unfollowed from this list.
        if (subscribe.getStatus() != null
                && !subscribe.getStatus().isEmpty()) {
            holder.subscribeCheckBox.setVisibility(View.GONE);
        } else {
            holder.subscribeCheckBox.setVisibility(View.VISIBLE);
        }
        // Replaced on every bind so the listener acts on the bean currently shown in the row.
        holder.subscribeCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    // The click has already toggled the box, so flag is the new state; each
                    // failure path sets !flag to put the box back.
                    boolean flag = ((CheckBox) v).isChecked();
                    if (SystemUtil.isNetworkConnected(context)) {
                        // Without a user jid there is nothing to subscribe to, so the click only
                        // shows a failure toast and reverts.
                        if (subscribe.getUserJid() != null && !"".equals(subscribe.getUserJid())) {
                            // Created with no looper argument, this Handler is tied to the thread
                            // running onClick, the UI thread, so handleMessage can touch views. It
                            // is assigned before doSubscriptionUpdate starts the worker that posts
                            // to it.
                            handler = new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    hideProgressDialog();
                                    // what 1 means the worker accepted the reply and has already
                                    // updated the local stores.
                                    if (msg.what == 1) {
                                        Intent intent = new Intent("action_more_app_change");
                                        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                                        if (filterType.equals("already")) {
                                            // Items are reloaded after the worker's store changes,
                                            // so the list shows the new state.
                                            items = SubscribeManager.getInstance(context).getAllSubscribed();
                                        } else {
                                            items = ListCache.cache.get(category);
                                        }
                                        //取消或添加关注后需要更新 AllSubscribed 界面内容
                                        List<SubscribeMainBean> subSrecis = SubscribeManager.getInstance(context).getAllSubscribed();
                                        // The "-1" entry is replaced with a fresh followed list so
                                        // any view reading that key sees the change.
                                        ListCache.cache.remove("-1");
                                        ListCache.cache.put("-1", subSrecis);
                                        notifyDataSetChanged();
                                        if (filterType.equals("already")) {
                                            // Only the followed view is asked to refresh, because
                                            // only there does an unfollow remove a row.
                                            SubscriptionPlatformActivity.getInstance().setAlreadySubDataRefresh();
                                        }
                                        //更新关注公众号后右侧工具条
                                        OaMenuManager2.getInstance(context).countFuncs(subscribe.getUserJid(), "ChannelService");
                                        SharedPreferences prefs = AppContext.getAppContext().getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
                                        // commit writes the true flag synchronously before the
                                        // handler goes on.
                                        prefs.edit().putBoolean("isoachanged", true).commit();

                                        // arg1 0 marks an unfollow; only then is removeOaFunction
                                        // called for the login user and this account, off the UI
                                        // thread because it calls the network.
                                        if (msg.arg1 == 0) {
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    String userJid = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUserName();
                                                    ProfileApi loader = new ProfileApi(context);
                                                    if (subscribe != null) {
                                                        loader.removeOaFunction(new DefaultResultListener(), userJid, subscribe.getUserJid());
                                                    }
                                                }
                                            }.start();
                                        }
                                    } else {
                                        ((CheckBox) v).setChecked(!flag);
                                        hideProgressDialog();
                                    }
                                }
                            };
                            // An unchecked box after the click means unfollow (action 2), a
                            // checked one means follow (action 1); for example a row in the
                            // "already" list starts checked, so one click unfollows it.
                            if (!((CheckBox) v).isChecked()) {
                                ((CheckBox) v).setChecked(false);
                                doSubscriptionUpdate(2, subscribe.getUserJid(), subscribe);
                            } else {
                                doSubscriptionUpdate(1, subscribe.getUserJid(), subscribe);
                            }
                        } else {
                            // Shows the failure toast; the line after it reverts the box.
                            ToastUtil.show(context.getResources().getString(R.string.action_fail));
                            ((CheckBox) v).setChecked(!flag);
                        }
                    } else {
                        ((CheckBox) v).setChecked(!flag);
                        // Shown after the box is reverted when there is no network, and no request
                        // is sent.
                        ToastUtil.show(context.getResources().getString(R.string.check_connection));
                    }
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });


        // In "already" mode every row is a followed account; in other modes page index 1 marks
        // followed, which the worker keeps in step by setting it to 1 on follow and 0 on unfollow.
        if (filterType.equals("already")) {
            holder.subscribeCheckBox.setChecked(true);
        } else {
            if (subscribe.getPageIndex() == 1) {
                holder.subscribeCheckBox.setChecked(true);
            } else {
                holder.subscribeCheckBox.setChecked(false);
            }
        }

        ImageUtils.loadAvatar(context, subscribe.getImageName(), holder.avatarImage, R.drawable.selrano_icon1);
        // Stores the image name on the avatar view under glide_image_tag.
        holder.avatarImage.setTag(R.id.glide_image_tag, subscribe.getImageName());
        holder.titleText.setTag(subscribe);
        return convertView;
    }

    public class SubscriptionViewHolder {
        public TextView titleText;// 主标题
        public TextView introText; // 介绍
        public CheckBox subscribeCheckBox;// 是否已关注
        public CircleImageView avatarImage; // 头像
    }


    /**
     * Returns "already" unless setFilter has changed it.
     */
    public String getFilter() {
        return this.filterType;
    }

    /** category 用于缓存 listview滑动结果 */
    public void setCategoryItems(List<SubscribeMainBean> items, String category) {
        this.category = category;
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Only stores the value; rows change at the next bind.
     */
    public void setFilter(String filterId) {
        this.filterType = filterId;
    }

    /**
     * action 1 follows publicJid and 2 unfollows it. Shows the loading dialog, calls the gateway
     * on a worker thread, updates local stores and reports to handler: what 0 for an empty or zero-code reply,
     * or what 1 with arg1 0 for unfollow and 1 for follow.
     */
    public final void doSubscriptionUpdate(final int action, final String publicJid, final SubscribeMainBean subscription) {
        // Shows the dialog before checking the network; if there is none, the else branch at the
        // end hides it again.
        loader = new BookingGateway();
        showLoadingDialog(context.getResources().getString(R.string.loading_data_prompt));
        if (SystemUtil.isNetworkConnected(context)) {
            new Thread(new Runnable() {
                public void run() {
                    if (loader != null) {
                        // The network call runs on this worker thread; only the posted message
                        // reaches the UI thread.
                        List<PublicSrvMenu> mbeans = loader.subscribe(new DefaultResultListener(), SelranoUtil.getLoginConfig(context).getUserName(), publicJid, action, AppConstant.normalTypeName);
                        // A null or empty reply posts what 0, and the handler then reverts the
                        // checkbox.
                        if (mbeans == null || mbeans.size() == 0) {
                            handler.sendEmptyMessage(0);
                        } else {
                            // A non-zero result code on the first entry takes the update path; a
                            // code of 0 posts what 0 like an empty reply.
                            if (mbeans.get(0).getResultCode() != 0) {
                                Message msg = new Message();
                                //如果是取消关注公众号，需要数据动态刷新
                                if (action == 2) {
                                    // Clears the page index of this account in every cached
                                    // category list, so a later bind in any category shows it
                                    // unchecked.
                                    for (String key : ListCache.cache.keySet()) {
                                        for (SubscribeMainBean subMain : ListCache.cache.get(key)) {
                                            if (subMain.getUserJid().equals(subscription.getUserJid())) {
                                                subMain.setPageIndex(0);
                                            }
                                        }

                                    }
                                    // Messages are deleted under the public id built with the
                                    // server name, while the other stores are cleared by the raw
                                    // user jid.
                                    String jid = StringUtil.toPublicId(subscription.getUserJid(), AppConstant.xmppServerName);
                                    MessageDao.getInstance(context).deleteByJid(jid);
                                    SubscribeManager.getInstance(context).deleteByUser(subscription.getUserJid());
                                    MenuCache.getInstance(context).deleteMenusByPublicId(subscription.getUserJid());
                                    AppMenuManager.getInstance(context).deleteByPackage(subscription.getUserJid());
                                    //更新关注公众号后右侧栏目
                                    OaMenuManager2.getInstance(context).countFuncs(subscription.getUserJid(), "ChannelService");
                                    //取消快捷方式
                                    Intent it = new Intent();
                                    if (subscription.getDialogUrl() != null && !subscription.getDialogUrl().equals("")) {
                                        Bundle bun = new Bundle();
                                        it.setClass(context, WebViewActivity.class);
                                        bun.putString("url.key", subscription.getDialogUrl());
                                        it.putExtras(bun);
                                    } else {
                                        Bundle bun = new Bundle();
                                        bun.putString("to", StringUtil.toPublicId(subscription.getUserJid(), AppConstant.xmppServerName));
                                        it.setClass(context, ChatActivity.class);
                                        it.putExtras(bun);
                                    }
                                    it.setAction(Intent.ACTION_MAIN);
                                    Intent intent = new Intent();
                                    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, it);
                                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, subscription.getSubContent().toString());
                                    intent.putExtra("duplicate", false);
                                    // Sent to the launcher with the duplicate extra set to false,
                                    // so it can remove the home screen shortcut for this account.
                                    intent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
                                    context.sendBroadcast(intent);
                                    msg.arg1 = 0;
                                } else {
                                    // Marks this account as followed in every cached category
                                    // list, so rows in any category bind checked.
                                    for (String key : ListCache.cache.keySet()) {
                                        for (SubscribeMainBean subMain : ListCache.cache.get(key)) {
                                            if (subMain.getUserJid().equals(subscription.getUserJid())) {
                                                subMain.setPageIndex(1);
                                            }
                                        }
                                    }
                                    //关注时加入数据库
                                    SubscribeManager.getInstance(context).saveRecord(subscription);
                                    // Stores the menus returned by the reply under this
                                    // subscription.
                                    MenuCache.getInstance(context).saveMenus(mbeans, subscription);
                                    // Only a subscribe title equal to "true" also adds an app menu
                                    // entry keyed by the account's jid.
                                    if (subscription.getSubscribeTitle() != null && subscription.getSubscribeTitle().equals("true")) {
                                        KeyedEntry mib = new KeyedEntry();
                                        mib.setCode(SelranoUtil.completeImagePath(subscription.getImageName()));
                                        mib.setName(subscription.getSubContent());
                                        mib.setKey(subscription.getUserJid());
                                        mib.setStatus(2);
                                        mib.setCount(0);
                                        AppMenuManager.getInstance(context).saveMenu(mib);
                                    }
                                    msg.arg1 = 1;
                                }

                                // Posted after all store updates, so the handler's reload reads
                                // the new state.
                                msg.what = 1;
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                }
            }).start();
        } else {
            // The dialog shown above is hidden and nothing is sent when there is no network.
            hideProgressDialog();
            ToastUtil.show(context.getResources().getString(R.string.check_connection));
        }
    }

    public final void showLoadingDialog(String msg) {
        // The key listener lets the back key close the dialog.
        progressDialog.showProgressDialogWithKey("", msg, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Back dismisses the dialog and consumes the event; other keys return false and
                // pass on to the dialog.
                if (keyCode == event.KEYCODE_BACK) {
                    hideProgressDialog();
                    return true;
                }
                return false;
            }
        },true);
    }

    public final void hideProgressDialog() {
        // Closes the dialog shown by showLoadingDialog; the handler calls it on both success and
        // failure replies.
        progressDialog.dismiss();
    }
}
