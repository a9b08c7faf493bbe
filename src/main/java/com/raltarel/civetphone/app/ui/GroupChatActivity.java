/*
 * Lists group chats in one of two modes, chosen once from the launch intent. With no contact jid
 * it shows the user's own chat rooms from MessageDao. With a jid it shows the groups shared with
 * that contact, read from ConferenceDao. onCreate parses the intent, sets the title, registers the
 * rejoin receiver, and then init builds both adapters but attaches only the one for the current
 * mode. onResume and each rejoin broadcast call refreshList, which reloads that mode's data and
 * switches between the list and the empty layout. Each row binder stores a room id as the tag of
 * the title view, and the shared item click listener reads it back to open ChatActivity.
 */
package com.raltarel.civetphone.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.recycler.CommonAdapter;
import com.raltarel.civetphone.app.adapter.recycler.DividerItemDecoration;
import com.raltarel.civetphone.app.adapter.recycler.ViewHolder;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.view.widget.RoundRectImageView;
import app.util.ToastUtil;

import logging.Logger;

import app.model2.ConferenceInfo2;
import app.model2.SortableEntry;
import app.model2.SortableItem;

import app.store.ConferenceDao;
import app.store.MessageDao;

import trace.ClickTracer;

import app.util.ImageLoader;
import app.util.ImageUtils;
import util.StringUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 继承自BaseActivity
 * 群聊
 */
public class GroupChatActivity extends BaseActivity {


    /**
     * 群聊列表
     */
    public CommonAdapter<SortableEntry> chatRoomAdapter;
    /**
     * 共享群组列表
     */
    public CommonAdapter<ConferenceInfo2> conferenceAdapter;
    /**
     * 添加群聊按钮
     */
    public ImageButton addChatButton;
    /**
     * 菜单按钮
     */
    public ImageButton menuButton;
    /**
     * 列表
     */
    public RecyclerView recyclerView = null;
    /**
     * 群聊数据库管理类
     */
    public ConferenceDao conferenceManager;
    /**
     * 群聊列表
     */
    public List<SortableEntry> chatRoomList = new ArrayList<SortableEntry>();
    /**
     * 空的布局
     */
    public LinearLayout emptyLayout;
    /**
     * Picture inside emptyLayout; init loads pic_empty into it at its original size.
     */
    public ImageView emptyImage;
    /**
     * Upper hint line under the empty picture; init fills it with the save_at_contacter string.
     */
    public TextView topHintText;
    /**
     * Lower hint line under the empty picture; init only looks it up and sets no text on it in
     * this class.
     */
    public TextView bottomHintText;
    /**
     * 群聊 粉丝 tab
     */
    public Button chatroomButton;
    /**
     * Fans tab; its click goes to noFunctionListener, which only shows the no_function toast.
     */
    public Button fansButton;
    /**
     * 生成广播按钮
     */
    public Button newBroadcastButton;
    /**
     * 生成粉丝按钮
     */
    public Button newFansButton;
    /**
     * 广播按钮文字上面的黑条
     */
    public View aboveFansView;
    /**
     * 是否是共享群组
     */
    public boolean isSharedGroup = false;
    /**
     * 对方的jid
     */
    public String jid;
    /**
     * 男生还是女生
     */
    public boolean isMale;
    /**
     * 群聊重新加入广播监听
     */
    public BroadcastReceiver rejoinReceiver = new BroadcastReceiver() {

        // Reloads the list when the rejoin action arrives; the receiver is registered both with
        // this activity and with the local broadcast manager, so a broadcast on either path
        // triggers refreshList.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("rejoin_multiuserroom_success")) {
                Logger.log(Log.DEBUG, "do====sameGroupBug onReceive rejoin muc");
                refreshList();
            }
        }
    };

    /**
     * Order matters here: parserIntent must run before the title is chosen and before init,
     * because jid decides isSharedGroup, and that flag decides the adapter and which buttons are
     * visible.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_list);
        // setNavigationBarColor exists only from API 21, so older devices keep their default
        // navigation bar colour.
        if (Build.VERSION.SDK_INT >= 21) {

            getWindow().setNavigationBarColor(Color.parseColor("#7592ce"));

        }
        // 解析
        parserIntent();
        // A null jid after parsing means no contact was given, so the user's own rooms are shown;
        // otherwise the shared groups are listed and the title wording follows isMale.
        if (jid == null) {
            // 群聊
            isSharedGroup = false;
            initTopBar(getResources().getString(R.string.chat_conference));
        } else {
            // 共享群聊
            isSharedGroup = true;
            if (isMale) {
                // 男
                initTopBar(getResources().getString(R.string.our_shared_group_boy));
            } else {
                // 女
                initTopBar(getResources().getString(R.string.our_shared_group_girl));
            }
        }
        // 广播监听
        registerReceiver(rejoinReceiver, new IntentFilter("rejoin_multiuserroom_success"));
        // The same receiver object is registered a second time on the local broadcast manager;
        // onDestroy removes both registrations.
        AppContext.getLocalBroadcastManager().registerReceiver(rejoinReceiver, new IntentFilter("rejoin_multiuserroom_success"));
        // 群聊数据库管理类
        conferenceManager = ConferenceDao.getInstance(context);
        // init runs last because it reads isSharedGroup and needs conferenceManager set for the
        // first refreshList in onResume.
        init();

    }

    /**
     * 解析
     */
    @Override
    public void parserIntent() {
        // jid is the user part of the "jid" extra; sex turns isMale on only for the exact values
        // "男" or "1", and any other or missing value gives false; the superclass parse runs after
        // these fields are set.
        Intent intent = getIntent();
        jid = StringUtil.getUserPart(intent.getStringExtra("jid"));
        String sex = intent.getStringExtra("sex");
        // The literal comes first in equals, so a missing sex extra (null) falls through to false
        // instead of throwing.
        if ("男".equals(sex) || "1".equals(sex)) {
            isMale = true;
        } else {
            isMale = false;
        }
        super.parserIntent();
    }

    /**
     * 初始化
     */
    public final void init() {
        // Registers this activity with the application context before any view lookup.
        getAppContext().addActivity(this);
        // 添加聊天按钮
        addChatButton = (ImageButton) findViewById(R.id.addchat);
        // 菜单
        menuButton = (ImageButton) findViewById(R.id.actionbar_menu);
        // The menu button gets an icon but is then hidden; neither mode branch below makes it
        // visible again.
        menuButton.setImageResource(R.drawable.icon_title_grouptalk);
        menuButton.setVisibility(View.GONE);
        addChatButton.setVisibility(View.VISIBLE);
        // 列表
        recyclerView = (RecyclerView) this.findViewById(R.id.main_invite_recycle);
        // Vertical, non-reversed list with a divider drawable between rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 1, R.drawable.divider_search_bg));
        // 共享群组列表
        conferenceAdapter = new CommonAdapter<ConferenceInfo2>(context, R.layout.recent_chart_item) {
            @Override
            public void convert(ViewHolder viewHolder, ConferenceInfo2 conferenceInfo) {
                fillConferenceItem(viewHolder, conferenceInfo);
            }
        };
        // 群聊列表
        chatRoomAdapter = new CommonAdapter<SortableEntry>(context, R.layout.recent_chart_item) {
            @Override
            public void convert(ViewHolder viewHolder, SortableEntry conversation) {
                covertGroupChatDatas(viewHolder, conversation);
            }
        };
        // One listener serves both adapters; it relies only on the title tag that the binders set,
        // not on the position.
        chatRoomAdapter.setOnItemClickListener(onItemClickListener);
        conferenceAdapter.setOnItemClickListener(onItemClickListener);
        // Only one adapter is attached, and isSharedGroup does not change after onCreate, so the
        // other adapter stays detached for this activity's life.
        if (isSharedGroup) {
            recyclerView.setAdapter(conferenceAdapter);
        } else {
            recyclerView.setAdapter(chatRoomAdapter);
        }
        // 整个大的布局
        LinearLayout chatFanLayout = (LinearLayout) findViewById(R.id.layout_chatroomandfans);
        // 空视图
        emptyLayout = (LinearLayout) findViewById(R.id.empty_show);
        emptyImage = (ImageView) findViewById(R.id.empty_image);
        topHintText = (TextView) findViewById(R.id.thost_top);
        bottomHintText = (TextView) findViewById(R.id.thost_down);
        // 群聊和粉丝tab
        LinearLayout chatFansLayout = (LinearLayout) findViewById(R.id.chatroom_fans);
        LinearLayout addChatRoomLayout = (LinearLayout) findViewById(R.id.add_chatroom);
        // 群聊按钮
        chatroomButton = (Button) findViewById(R.id.chatroom);
        // The group-chat tab opens contact selection through the same listener as the
        // new-broadcast button.
        chatroomButton.setOnClickListener(createChatroomListener);
        fansButton = (Button) findViewById(R.id.fans);
        fansButton.setOnClickListener(noFunctionListener);
        ImageLoader.loadOriginalSize(R.drawable.pic_empty, emptyImage, context);
        topHintText.setText(getResources().getString(R.string.save_at_contacter));
        // 生成广播
        newBroadcastButton = (Button) findViewById(R.id.new_brocast);
        // 生成粉丝
        newFansButton = (Button) findViewById(R.id.new_fans);
        // 广播按钮文字上面的黑条
        aboveFansView = findViewById(R.id.above_fans);
        // Creation buttons share createChatroomListener, and both fans buttons share
        // noFunctionListener.
        newBroadcastButton.setOnClickListener(createChatroomListener);
        newFansButton.setOnClickListener(noFunctionListener);
        // Shared mode hides every creation control, leaving only the list. Own mode shows the
        // broadcast and add buttons and keeps the fans button and the bar above it hidden.
        if (isSharedGroup) {
            // 隐藏添加按钮和菜单按钮
            addChatButton.setVisibility(View.GONE);
            menuButton.setVisibility(View.GONE);
            // 隐藏广播按钮
            newBroadcastButton.setVisibility(View.GONE);
            // 隐藏生成粉丝按钮
            newFansButton.setVisibility(View.GONE);
            // 隐藏广播按钮文字上面的黑条
            aboveFansView.setVisibility(View.GONE);
        } else {
            newBroadcastButton.setVisibility(View.VISIBLE);
            newFansButton.setVisibility(View.GONE);
            // 隐藏广播按钮文字上面的黑条
            aboveFansView.setVisibility(View.GONE);
            addChatButton.setVisibility(View.VISIBLE);
        }
        // 一些点击事件
        setupClickListeners();
    }


    /**
     * 一些点击事件
     */
    public final void setupClickListeners() {
        // Opens contact selection with mode 0, limit 100 and the fromGroupChatActivity marker, the
        // same bundle that createChatroomListener and the create_chatroom menu item build.
        addChatButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The tracer start and end calls are paired in try/finally, so the end call still
                // runs if startActivity throws.
                ClickTracer.onClickStart(v);
                try {
                    Intent intent = new Intent(GroupChatActivity.this, ContactsSelectActivity.class);
                    Bundle b = new Bundle();
                    b.putInt("mode", 0);
                    b.putInt("limit", 100);
                    b.putString("fromGroupChatActivity", "fromGroupChatActivity");
                    intent.putExtras(b);
                    startActivity(intent);
                } finally {
                    ClickTracer.onClickEnd();
                }

            }
        });

        // Shows the popup menu anchored to the tapped button.
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    showMemu(v);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
    }
    

    /**
     * Reloads from the database each time the activity comes back to the front, so rooms changed
     * while away show up; the reload runs before the superclass resume.
     */
    @Override
    public void onResume() {
        refreshList();
        super.onResume();
    }


    /**
     * 刷新数据
     */
    public final void refreshList() {
        // Shared mode reads the groups shared with jid. A non-empty list is handed to the adapter
        // and shown. For null or empty, only the visibility flips to the empty layout, and the
        // adapter keeps whatever rows it held before.
        if (isSharedGroup) {
            List<ConferenceInfo2> chatRoomInfoList = conferenceManager.getSameGroups(jid);
            if (chatRoomInfoList != null && chatRoomInfoList.size() > 0) {
                conferenceAdapter.setData(chatRoomInfoList);
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            // The local variable shadows the field, and its value is then stored into the field,
            // so chatRoomList always holds the latest query result, which may be null if the DAO
            // returns null. Rooms are filtered by the current hidden status.
            List<SortableEntry> chatRoomList = MessageDao.getInstance(context).getChatRooms(AppContext.getHiddenStatus());
            this.chatRoomList = chatRoomList;
            if (chatRoomList != null && chatRoomList.size() > 0) {
                chatRoomAdapter.setData(this.chatRoomList);
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 点击群聊和生成广播按钮，选择联系人创建群聊
     */
    public View.OnClickListener createChatroomListener = new View.OnClickListener() {
        // Starts contact selection with the same mode 0, limit 100 and marker bundle as the add
        // button.
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                Intent intent = new Intent(GroupChatActivity.this, ContactsSelectActivity.class);
                Bundle b = new Bundle();
                b.putInt("mode", 0);
                b.putInt("limit", 100);
                b.putString("fromGroupChatActivity", "fromGroupChatActivity");
                intent.putExtras(b);
                startActivity(intent);
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * 没有功能
     */
    public View.OnClickListener noFunctionListener = new View.OnClickListener() {
        // Used by the buttons that have no behaviour yet; it only shows the no_function string as
        // a toast.
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                showToast(getResources().getString(R.string.no_function));
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * 群聊
     * @param viewHolder
     * @param chatroom
     */
    public void covertGroupChatDatas(ViewHolder viewHolder, SortableEntry chatroom) {
        // The room jid is the root of the entry's path. The title falls back to no_title when the
        // name is null or empty, since TextUtils.isEmpty treats both alike.
        String jid = StringUtil.getPathRoot(chatroom.getPath());
        String nickName;
        if (TextUtils.isEmpty(chatroom.getName())) {
            nickName = context.getString(R.string.no_title);
        } else {
            nickName = chatroom.getName();
        }
        // A room with no children (a null list counts as zero) gets the quit_talking icon and
        // skips the combined head load entirely.
        int count = chatroom.getChildren() == null ? 0 : chatroom.getChildren().size();
        if (count == 0) {
            viewHolder.setChatAvatar(R.id.chatlist_icon, null, R.drawable.quit_talking);
        } else {
            String head;
            Map<String, String> groupIcons = new HashMap<>();
            for (int i = 0; i < count; i++) {
                SortableItem sortableItem = chatroom.getChildren().get(i);
                // Each member id maps to its group text when the group is one of the two listed
                // values, otherwise to its remark, or to "" if the remark is null. The map is
                // keyed by id, so repeated ids keep the last value: children with ids a, b, a give
                // a map of size 2, where a holds the third child's value.
                if (sortableItem.getGroup() != null && (sortableItem.getGroup().equals("離職") || sortableItem.getGroup().equals("离职"))) {
                    groupIcons.put(sortableItem.getId(), sortableItem.getGroup());
                } else {
                    head = sortableItem.getRemark() == null ? "" : sortableItem.getRemark();
                    groupIcons.put(sortableItem.getId(), head);
                }
            }
            if (chatroom.getPath() != null) {
                viewHolder.getItemView().findViewById(R.id.chatlist_icon).setTag(R.id.glide_image_tag, chatroom.getPath());
            }
            Logger.log(Log.DEBUG, "yyh headlayout 111  mergebitmap");
            RoundRectImageView mRoundRectImageView = (RoundRectImageView) viewHolder.findView(R.id.chatlist_icon);
            // Shape, radius and placeholder are reapplied on every bind, because rows are reused
            // across rooms, before loadGroupHead receives the member map and the room jid.
            mRoundRectImageView.setType(1);
            mRoundRectImageView.setBorderRadius(15);
            mRoundRectImageView.setImageResource(R.drawable.pin_person_nophoto_96);
            ImageUtils.loadGroupHead(groupIcons, context, jid, mRoundRectImageView);
        }
        Logger.log(Log.DEBUG, "heitao  groupchatactivity--- nickname-->" + nickName);
        viewHolder.setTextValue(R.id.chatlist_title, nickName);
        // sortOrder 0 gives the main theme colour and any other value gives red; for example,
        // sortOrder 1 makes the title red.
        viewHolder.setTextColor2(R.id.chatlist_title, chatroom.getSortOrder() == 0 ? context.getResources().getColor(R.color.selrano_main_color_one) : Color.RED);
        // This tag is the room jid that onItemClick reads back to decide whether to open the chat.
        viewHolder.findView(R.id.chatlist_title).setTag(jid);
    }

    /**
     * 共享群组
     * @param viewHolder
     * @param conferenceInfo
     */
    public final void fillConferenceItem(ViewHolder viewHolder, ConferenceInfo2 conferenceInfo) {
        // For shared groups the conference id is the tag, so onItemClick treats that id as the
        // room jid.
        viewHolder.findView(R.id.chatlist_title).setTag(conferenceInfo.getId());
        viewHolder.setTextValue(R.id.chatlist_title, conferenceInfo.getSubject());
        int count = conferenceInfo.getOccupants() == null ? 0 : conferenceInfo.getOccupants().size();

        Map<String, String> groupIcons = new HashMap<>();
        Logger.log(Log.DEBUG, "do====sameGroupBug conferenceInfo:" + conferenceInfo);
        Logger.log(Log.DEBUG, "do====sameGroupBug conferenceInfo.getOccupants:" + conferenceInfo.getOccupants());
        // When occupants are missing, a rejoin of the room is requested, but only if the remote
        // connection exists and is authenticated. Any exception is printed, and the row still
        // binds with an empty head map. The rejoin receiver reloads the list when a
        // rejoin_multiuserroom_success broadcast arrives.
        if(conferenceInfo.getOccupants() == null){
            IMConnection connection = NotifyService.remoteService;
            if(connection != null) {
                try {
                    if (connection.isAuthenticated()) {
                        NotifyService.remoteService.rejoinRoom(conferenceInfo.getId(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // count is 0 whenever occupants are null, so the loop is skipped; otherwise members are
        // mapped with the same group-or-remark rule as chat rooms.
        for (int i = 0; i < count; i++) {
            SortableItem sortableItem = conferenceInfo.getOccupants().get(i);
            Logger.log(Log.DEBUG, "do====sameGroupBug occupant.getJid:" + sortableItem.getId());
            Logger.log(Log.DEBUG, "do====sameGroupBug occupant.getHead:" + sortableItem.getRemark());
            if (sortableItem.getGroup() != null && (sortableItem.getGroup().equals("離職") || sortableItem.getGroup().equals("离职"))) {
                groupIcons.put(sortableItem.getId(), sortableItem.getGroup());
            } else {
                String head = sortableItem.getRemark() == null ? "" : sortableItem.getRemark();
                groupIcons.put(sortableItem.getId(), head);
            }
        }

        RoundRectImageView mRoundRectImageView = (RoundRectImageView) viewHolder.findView(R.id.chatlist_icon);
        mRoundRectImageView.setType(1);
        mRoundRectImageView.setBorderRadius(15);
        mRoundRectImageView.setImageResource(R.drawable.pin_person_nophoto_96);
        ImageUtils.loadGroupHead(groupIcons, context, conferenceInfo.getId(), mRoundRectImageView);
        // Shared groups always use the main colour; there is no sortOrder check here.
        viewHolder.setTextColor2(R.id.chatlist_title, context.getResources().getColor(R.color.selrano_main_color_one));
    }

    /**
     * 点击item监听
     */
    public CommonAdapter.OnItemClickListener onItemClickListener = new CommonAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
            // jid stays "" when the clicked row's title has no tag. confExists then decides: an
            // existing room opens ChatActivity with the jid as the "to" extra, and anything else
            // shows the chatroom_set_prompt toast.
            String jid = "";
            if (view.findViewById(R.id.chatlist_title).getTag() != null) {
                jid = view.findViewById(R.id.chatlist_title).getTag().toString();
            }
            Logger.log(Log.DEBUG, "yyh groupchat gettag--->" + jid);
            boolean confExist = conferenceManager.confExists(jid);
            if (confExist) {
                Intent intent = new Intent();
                intent.setClass(context, ChatActivity.class);
                intent.putExtra("to", jid);
                startActivity(intent);
            } else {
                ToastUtil.show(context.getResources().getString(R.string.chatroom_set_prompt));
            }
        }

        // Returns false, so a long press is not consumed and does nothing here.
        @Override
        public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
            return false;
        }
    };

    /**
     * 摧毁
     */
    @Override
    public void onDestroy() {
        // Removes both receiver registrations made in onCreate before the superclass teardown.
        unregisterReceiver(rejoinReceiver);
        AppContext.getLocalBroadcastManager().unregisterReceiver(rejoinReceiver);
        super.onDestroy();
    }

    /**
     * 显示menu
     *
     * @param v
     */
    public void showMemu(View v) {
        // Inflates the chatroom_fans menu. Reflection then finds PopupMenu's private mPopup field
        // and calls setForceShowIcon(true) on it so item icons are drawn. Any failure, such as a
        // missing field or method, is caught and printed, and the menu still shows without icons.
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.chatroom_fans, popup.getMenu());

        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    // Class.forName on the object's own class name yields the same class as
                    // getClass, so the method lookup targets the helper's runtime type.
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //监听菜单点击
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // create_chatroom starts contact selection with the usual bundle, and
                    // create_fans only shows the no_function toast. Every branch returns false, so
                    // no item is reported as handled.
                    case R.id.create_chatroom: {

                        Intent intent = new Intent(GroupChatActivity.this, ContactsSelectActivity.class);
                        Bundle b = new Bundle();
                        b.putInt("mode", 0);
                        b.putInt("limit", 100);
                        b.putString("fromGroupChatActivity", "fromGroupChatActivity");
                        intent.putExtras(b);
                        startActivity(intent);

                        break;
                    }
                    case R.id.create_fans:
                        showToast(getResources().getString(R.string.no_function));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * 请求刷新
     * @param groupChatActivity
     */
    public static void requestRefresh(GroupChatActivity groupChatActivity) {
        // Static forwarder; the instance must have completed init, because refreshList uses its
        // adapters and views.
        groupChatActivity.refreshList();
    }

    /**
     * 绑定共享群组控件数据
     * @param groupChatActivity
     * @param viewHolder
     * @param conferenceInfo
     */
    public static void bindConferenceItem(GroupChatActivity groupChatActivity, ViewHolder viewHolder, ConferenceInfo2 conferenceInfo) {
        // Static forwarder to the shared-group row binder, which writes the title tag that item
        // clicks rely on.
        groupChatActivity.fillConferenceItem(viewHolder, conferenceInfo);
    }

    /**
     * 获取群聊数据库管理类
     * @param groupChatActivity
     * @return 群聊数据库管理类
     */
    public static ConferenceDao getConferenceManager(GroupChatActivity groupChatActivity) {
        // Returns the DAO field, which stays null until onCreate assigns it.
        return groupChatActivity.conferenceManager;
    }
}
