/*
 * Shows the user's private contacts in a vertical list. The list sits under a header of shortcut
 * cards and rows, and holds letter group title rows, an expandable action row and a letter side
 * bar. onCreateView builds the header, the footer and three row delegates, and measures the
 * heights used for the footer estimate. onReloadData restarts loader 0: its query, onQurey,
 * fetches contacts and inserts title rows, and onLoadFinished installs the result, decides on the
 * footer and sets the badge and empty view. Tapping a contact moves the single shared
 * placeholderUser into users just below it as the action row; selectedPosition tracks it, and
 * onResume and onLoadFinished take it out again.
 */
package com.raltarel.civetphone.app.fragment.main;

import delegate.ContactItemType;
import delegate.ItemViewDelegate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.vi.VDeviceAPI;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.recycler.CommonAdapter;
import com.raltarel.civetphone.app.adapter.recycler.HeaderAndFooterWrapper;
import com.raltarel.civetphone.app.adapter.recycler.MultiItemCommonAdapter;
import com.raltarel.civetphone.app.adapter.recycler.ViewHolder;
import com.raltarel.civetphone.app.ui.AddSubscriberUsersByNameActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.FriendInfoSettingActivity;
import com.raltarel.civetphone.app.ui.FriendsCircleActivity;
import com.raltarel.civetphone.app.ui.GroupChatActivity;
import com.raltarel.civetphone.app.ui.NewFriendsActivity;
import com.raltarel.civetphone.app.ui.PhoneMeetingInProgressActivityCopy;
import com.raltarel.civetphone.app.ui.SubscriptionPlatformActivity;
import com.raltarel.civetphone.app.ui.TagGroupActivity;
import com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.model.loader.SearchSupportLoader;
import com.raltarel.kotlin_code.FkAdapter;
import com.raltarel.kotlin_code.TopLinearLayoutManager;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.view.widget.RoundRectImageView;
import com.raltarel.view.widget.SideBar;
import app.util.ToastUtil;

import app.dialog.DialogHelper;
import app.ui.view.AlertDialogView;
import app.store.ContacterManager;
import app.store.SubscribeManager2;
import app.store.VCardDao;

import logging.Logger;

import app.model2.ClickableItem;

import trace.ClickTracer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util.SelranoUtil;
import util.StringUtil;
import app.util.SystemUtil;
import app.util.UserResolver;

/**
 * 聯繫人頁面：展示聯繫人列表，並進行添加聯繫人操作
 */

@SuppressLint("NewApi")
public class PrivateContactsFragment extends MainBaseFragment implements LoaderManager.LoaderCallbacks<ArrayList<User>>, SearchSupportLoader.QueryCallback<User>, View.OnClickListener, View.OnLongClickListener, SideBar.SideBarListener {
    private RoundRectImageView newFriendsImageView;
    private RoundRectImageView groupChatImageView;
    private RoundRectImageView subscriptionsImageView;
    private RoundRectImageView setImageView;
    private RoundRectImageView conCallImageView;
    private ImageView emptyImage;
    private TextView emptyTopText;
    private TextView emptyBottomText;
    private Button emptyButton;
    private MultiItemCommonAdapter<User> itemAdapter;
    private List<User> users;
    private View headerView;
    private View footerView;
    /**
     * Header switches read in onCreateView from the "my_seeting" preferences, each defaulting to
     * true. showConCall also decides whether the action row shows its call button and whether a
     * conference tap goes any further than a notice.
     */
    private boolean showNewFriends;
    private boolean showGroupChat;
    private boolean showSubscriptions;
    private boolean showSet;
    private boolean showConCall;
    private TextView newBadge;
    /**
     * Set from the unhandled subscription count in onQurey, and set by onNewIntent and
     * showNewBadge. It is cleared when the new friends screen is launched. onResume and
     * onLoadFinished copy it to newBadge and to the card adapter's badge.
     */
    private boolean hasNewFriendRequests;
    private LinearLayout newFriendsLayout;
    private LinearLayout groupChatLayout;
    private LinearLayout subscriptionsLayout;
    private LinearLayout tagLayout;
    private LinearLayout fansLayout;
    private LinearLayout postLayout;
    private View phoneConferenceLine;
    private View fansLine;

    private RecyclerView contactList;
    private LinearLayout emptyLayout;
    private SideBar sideBar;
    private TextView letterHint;
    /**
     * Group names of the title rows currently in users, rebuilt in onLoadFinished. Its size is the
     * number of rows taken off users.size() when counting contact rows for the footer estimate.
     */
    private ArrayList<String> groupNames;
    /**
     * Index in users of the contact whose action row is open, with the action row itself at
     * selectedPosition + 1; -1 means no action row is open. The click handler, onResume and
     * onLoadFinished keep this in step with users.
     */
    private int selectedPosition = -1;
    private LinearLayoutManager listLayoutManager;
    /**
     * The single action row object. onCreateView gives it unsorted false and an empty jid so that
     * only bottomDelegate matches it. The same instance is inserted into and removed from users,
     * and onLoadFinished finds it by identity.
     */
    private User placeholderUser = new User();
    /**
     * When set, the next contact count made by the click handler or by onLoadFinished is one
     * lower, and the flag is cleared there. Opening a first action row and tapping an action row
     * button set it.
     */
    private boolean pendingReload;
    /**
     * Rows in users minus title rows (and minus one while pendingReload holds); multiplied by
     * userItemHeight for the footer estimate.
     */
    private int contactCount;

    private HeaderAndFooterWrapper<User> wrapperAdapter;
    /**
     * Pixel heights measured in onCreateView from unattached inflated layouts: a title row, a
     * contact row, and the space left below the header.
     */
    private int groupNameHeight;
    private int userItemHeight;
    private int bodyHeight;
    /**
     * Slack added to users.size() in the footer condition; the footer is added only while the last
     * fully visible adapter position is below users.size() + 3.
     */
    private int preloadCount = 3;

    /**
     * Handles taps on the header rows of the wrapper adapter by view id; each case records an
     * event and opens a screen, matching what the shortcut cards do through the open methods.
     */
    private HeaderAndFooterWrapper.OnWrapperItemClickListener headerClickListener = new HeaderAndFooterWrapper.OnWrapperItemClickListener() {
        @Override
        public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
            switch (v.getId()) {
                case R.id.layout_newfriend: {
                    recordEvent("P1_NewFriends");
                    // A positive subscribe count opens the request list and clears the badge flag;
                    // with no requests the user goes straight to the add-by-name screen.
                    if (SubscribeManager2.getInstance(getActivity().getApplication()).getSubscribeCount() > 0) {
                        launch(NewFriendsActivity.class);
                        hasNewFriendRequests = false;
                    } else {
                        launch(AddSubscriberUsersByNameActivity.class);
                    }
                    break;
                }
                case R.id.layout_public: {
                    recordEvent("P1_Subscriptions");
                    launch(SubscriptionPlatformActivity.class);
                    break;
                }
                case R.id.layout_fans:
                    ToastUtil.showNotice(getResources().getString(R.string.no_function));
                    break;
                case R.id.layout_tag: {
                    recordEvent("P1_Set");
                    launch(TagGroupActivity.class);
                    break;
                }
                case R.id.layout_groupchat: {
                    recordEvent("P1_GroupChat");
                    launch(GroupChatActivity.class);
                    break;
                }
                // Three gates, each ending the case with a notice: the conference switch, the
                // network, and SelranoUtil.isJapanUser().
                case R.id.layout_phoneconference: {
                    recordEvent("P1_ConCall");
                    if (!showConCall) {
                        ToastUtil.showNotice(getResources().getString(R.string.function_not_addin));
                        break;
                    }
                    if (!SystemUtil.isNetworkConnected(getActivity().getApplication())) {
                        ToastUtil.show(getActivity().getApplication().getResources().getString(R.string.connect_network));
                        break;
                    }

                    if (SelranoUtil.isJapanUser()){
                        ToastUtil.show(getActivity().getApplication().getResources().getString(R.string.function_not_open));
                        break;
                    }
                    launch(PhoneMeetingInProgressActivityCopy.class);
                    break;
                }
                case R.id.layout_post_string: {
                    Intent circleIntent = new Intent(getContext(), FriendsCircleActivity.class);
                    startActivity(circleIntent);
                    break;
                }
            }
        }
    };
    private CommonAdapter.OnItemClickListener itemClickListener = new CommonAdapter.OnItemClickListener() {
        // Handles taps on list rows. Contact rows (MIDDLE) open, move or close the action row
        // below them; action row (BOTTOM) buttons act on the contact above, which sits at the same
        // users index for both after the offset below.
        @Override
        public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {

            // Negative positions come with no row and are dropped before the wrapper conversion.
            if (position < 0)
                return;
            Logger.log(Log.DEBUG, "recycle  click 22posisition-->" + position);

            // Converts the wrapper's position into one for the inner adapter; results of 0 or
            // below are ignored, so the user lookup at position - 1 never goes below index 0.
            position = wrapperAdapter.getRealPosition(position);
            Logger.log(Log.DEBUG, "recycle  click 111 posisition-->" + position);
            if (position <= 0)
                return;
            int viewType = itemAdapter.getItemViewType(position);
            final User user = users.get(position - 1);

            Logger.log(Log.DEBUG, "recycle  click position-->" + position + "   selposition-->" + selectedPosition + "  viewtypr--->" + viewType);

            // Toggle with a worked trace: nothing open, tap 4 puts the action row at 5 and selects
            // 4; tap 8 removes index 5, so the contact moves to 7, the row goes in at 8 and 7 is
            // selected; tap 2 removes index 8 and puts the row at 3; tap 2 again removes it and
            // selects -1.
            if (viewType == ContactItemType.MIDDLE) {
                if (selectedPosition == -1) {
                    users.add(position + 1, placeholderUser);
                    selectedPosition = position;
                    // Marks that the action row just added must not be counted as a contact in the
                    // count below.
                    pendingReload = true;
                } else {
                    // Removes the action row before the new one is placed; the size guard keeps
                    // the remove inside the list.
                    if (users.size() > selectedPosition + 1)
                        users.remove(selectedPosition + 1);
                    if (position == selectedPosition) {
                        Logger.log(Log.DEBUG, "recycle  click the same posisition-->" + position);
                        selectedPosition = -1;
                    } else if (position > selectedPosition) {
                        users.add(position, placeholderUser);
                        selectedPosition = position - 1;
                    } else {
                        users.add(position + 1, placeholderUser);
                        selectedPosition = position;
                    }


                }
                // The list changed size, so the footer decision is redone from scratch: the footer
                // is cleared, the contact rows recounted, and the footer added back only if the
                // estimate still calls for it.
                itemAdapter.setItems(users);
                wrapperAdapter.clearFooterViews();
                contactCount = users.size() - groupNames.size();
                if (pendingReload) {
                    contactCount--;
                    pendingReload = false;
                }
                // Example: 3 title rows of 60 px and 20 contacts of 150 px give 180 + 3000 = 3180
                // px; with bodyHeight 1800 the footer is added if the last fully visible position
                // is below users.size() + 3.
                if ((groupNames.size() * groupNameHeight + contactCount * userItemHeight) > bodyHeight && listLayoutManager.findLastCompletelyVisibleItemPosition() < users.size() + preloadCount) {
                    wrapperAdapter.addFooterView(footerView);
                }
                wrapperAdapter.notifyDataSetChanged();
            } else if (viewType == ContactItemType.BOTTOM) {
                Logger.log(Log.DEBUG, "recycle  click bottom-->" + position);

                // Set before the switch so the next count made in onLoadFinished leaves out the
                // action row that is still in users.
                pendingReload = true;
                switch (v.getId()) {
                    case R.id.layout_callphone:
                        // A contact whose status equals this literal gets the user_unavailable
                        // notice instead of a call; any other status goes through startCall's
                        // checks.
                        if (users.get(position - 1).getStatus().equals("離職")) {
                            ToastUtil.show(getString(R.string.user_unavailable));
                        } else {

                            startCall(getActivity().getApplication(), user.getJid());
                        }
                        break;
                    case R.id.layout_chat: {

                        // ChatActivity gets the contact's jid under "to"; FriendInfoActivity below
                        // gets type 1 and the jid under "friendJID".
                        Bundle bundle = new Bundle();
                        bundle.putString("to", user.getJid());
                        launchWithExtras(ChatActivity.class, bundle);
                        break;
                    }
                    case R.id.layout_friendinfo: {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        bundle.putString("friendJID", user.getJid());
                        launchWithExtras(FriendInfoActivity.class, bundle);
                        break;
                    }

                    default:
                        break;
                }

            }
        }

        // Long press on a contact row offers one dialog item that opens the note name screen. It
        // returns true (consumed) for contact rows, including the user's own row where no dialog
        // is shown, and false for any other row type.
        @Override
        public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int posisition) {
            Logger.log(Log.DEBUG, "recycle long click view id-->" + v.getId());
            Logger.log(Log.DEBUG, "recycle  click 22posisition-->" + posisition);
            posisition = wrapperAdapter.getRealPosition(posisition);
            Logger.log(Log.DEBUG, "recycle  click 22 real posisition-->" + posisition);
            // Unlike the tap handler, the user here is taken at the adjusted position itself, with
            // no minus one.
            int viewType = itemAdapter.getItemViewType(posisition);

            final User user = users.get(posisition);
            Logger.log(Log.DEBUG, "recycle viewtype--->" + viewType);

            if (viewType == ContactItemType.MIDDLE) {
                final String jid = user.getJid();
                // The user's own jid is the login user name with the default domain added;
                // pressing one's own row shows nothing.
                String currentUserId = StringUtil.addDefaultDomain(SelranoUtil.getLoginConfig(getContext()).getUserName());
                if (jid.equals(currentUserId)) {
                    return true;
                }
                final DialogHelper dialog = new DialogHelper(getActivity());
                List<ClickableItem> items = new ArrayList<ClickableItem>();
                ClickableItem item = new ClickableItem();
                item.setTitle(getResources().getString(R.string.set_note_name));
                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ClickTracer.begin(v);
                        try {
                            // The dialog is dismissed before launching the settings screen with
                            // the jid captured when the dialog was built.
                            dialog.dismiss();
                            Bundle bundle = new Bundle();
                            bundle.putString("friendJID", jid);
                            launchWithExtras(FriendInfoSettingActivity.class, bundle);
                        } finally {
                            ClickTracer.end();
                        }
                    }
                });
                items.add(item);

                AlertDialogView betDialogView = new AlertDialogView(getActivity());
                betDialogView.setItems(items);
                dialog.showView(betDialogView, true);
                return true;
            }
            return false;
        }

    };
    /**
     * Horizontal card strip in the header; its scroll drives the indicator view through
     * cardScrollOffset.
     */
    private FkAdapter cardAdapter;
    private RecyclerView cardList;
    /**
     * Sum of every dx reported by the card list since the view was created, used as the scroll
     * distance for the indicator.
     */
    private float cardScrollOffset = 0.0F;

    /**
     * Lifecycle hook that starts the first contact load once the host activity exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the list shows its loading state until the first load: a host that asks for no reload
        // (PrivateContactsActivity) gets the contacts too
        reloadData();
    }

    /**
     * A new intent counts as a new friend request. The badge is shown now only while resumed;
     * otherwise onResume shows it from the flag.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        hasNewFriendRequests = true;
        if (isResumed()) {
            newBadge.setVisibility(View.VISIBLE);
            cardAdapter.setBadgeVisible(1, hasNewFriendRequests);
        }

    }

    /**
     * Restarting loader 0 throws away any running load and builds a new SearchSupportLoader
     * through onCreateLoader, whose query is onQurey.
     */
    @Override
    public void onReloadData() {
        super.onReloadData();
        getLoaderManager().restartLoader(0, null, this);
    }


    /**
     * The 27 side bar labels, "#" then A to Z, passed to the SideBar; onLetterTouch receives one
     * of them.
     */
    private final String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * Builds everything before any data arrives: empty view, header and footer, header switches,
     * the card strip and its indicator, the measured row heights, the side bar and the two
     * adapters. It ends by showing the loading state, which onLoadFinished turns off.
     */
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View viewroot = inflater.inflate(R.layout.fragment_main_private, container, false);

        // A fresh view starts with no pending subtraction from the contact count.
        pendingReload = false;
        sideBar = (SideBar) viewroot.findViewById(R.id.side_bar);
        letterHint = (TextView) viewroot.findViewById(R.id.tv_show);
        emptyLayout = (LinearLayout) viewroot.findViewById(R.id.empty_show);
        emptyImage = (ImageView) viewroot.findViewById(R.id.empty_image);
        emptyImage.setVisibility(View.GONE);
        emptyButton = (Button) viewroot.findViewById(R.id.btn_try_do);
        emptyButton.setText(getResources().getString(R.string.add));
        emptyButton.setVisibility(View.VISIBLE);
        emptyTopText = (TextView) viewroot.findViewById(R.id.thost_top);
        emptyTopText.setText(getResources().getString(R.string.no_contacts));
        emptyBottomText = (TextView) viewroot.findViewById(R.id.thost_down);
        emptyBottomText.setVisibility(View.GONE);

        // The empty view's button, shown with the "add" label, opens the add-by-name screen.
        emptyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickTracer.begin(v);
                try {
                    launch(AddSubscriberUsersByNameActivity.class);
                } finally {
                    ClickTracer.end();
                }
            }
        });
        // Gives the action row object the unsorted false and empty jid pair that bottomDelegate
        // matches and the other two delegates reject.
        placeholderUser.unsorted = false;
        placeholderUser.setJid("");
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.private_contacts_header, container, false);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.private_contacts_footer, container, false);
        newFriendsLayout = (LinearLayout) headerView.findViewById(R.id.layout_newfriend);
        groupChatLayout = (LinearLayout) headerView.findViewById(R.id.layout_groupchat);
        subscriptionsLayout = (LinearLayout) headerView.findViewById(R.id.layout_public);
        tagLayout = (LinearLayout) headerView.findViewById(R.id.layout_tag);
        postLayout = (LinearLayout) headerView.findViewById(R.id.layout_post_string);
        postLayout.setVisibility(View.GONE);
        LinearLayout phoneConferenceLayout = (LinearLayout) headerView.findViewById(R.id.layout_phoneconference);
        fansLayout = (LinearLayout) headerView.findViewById(R.id.layout_fans);
        phoneConferenceLine = headerView.findViewById(R.id.phoneconference_line);
        fansLine = headerView.findViewById(R.id.fans_line);

        new ArrayList<String>();
        newFriendsImageView = (RoundRectImageView) headerView.findViewById(R.id.new_friends);
        groupChatImageView = (RoundRectImageView) headerView.findViewById(R.id.group_chat);
        subscriptionsImageView = (RoundRectImageView) headerView.findViewById(R.id.subscriptions);
        setImageView = (RoundRectImageView) headerView.findViewById(R.id.set);
        conCallImageView = (RoundRectImageView) headerView.findViewById(R.id.con_call);

        styleCardImage(newFriendsImageView);
        styleCardImage(groupChatImageView);
        styleCardImage(subscriptionsImageView);
        styleCardImage(setImageView);
        styleCardImage(conCallImageView);

        // Any key missing from the preferences counts as shown; a false value hides the matching
        // header row.
        SharedPreferences settings = getActivity().getSharedPreferences("my_seeting", Context.MODE_PRIVATE);
        showNewFriends = settings.getBoolean("UI_NewFriends", true);
        showGroupChat = settings.getBoolean("UI_GroupChat", true);
        showSubscriptions = settings.getBoolean("UI_Subscriptions", true);
        showSet = settings.getBoolean("UI_Set", true);
        showConCall = settings.getBoolean("UI_ConCall", true);

        Logger.log(Log.DEBUG, "PrivateContactsFragment.onCreateView.newfriendis=========" + showNewFriends);
        Logger.log(Log.DEBUG, "PrivateContactsFragment.onCreateView.groupchatis=========" + showGroupChat);
        Logger.log(Log.DEBUG, "PrivateContactsFragment.onCreateView.publicis=========" + showSubscriptions);
        Logger.log(Log.DEBUG, "PrivateContactsFragment.onCreateView.tagis=========" + showSet);
        Logger.log(Log.DEBUG, "PrivateContactsFragment.onCreateView.phoneconferenceis=========" + showConCall);


        if (!showNewFriends) {
            newFriendsLayout.setVisibility(View.GONE);
        }
        if (!showGroupChat) {
            groupChatLayout.setVisibility(View.GONE);
        }
        if (!showSubscriptions) {
            subscriptionsLayout.setVisibility(View.GONE);
        }
        if (!showSet) {
            tagLayout.setVisibility(View.GONE);
        }
        // The fans row and its divider are hidden whatever the preferences say.
        fansLayout.setVisibility(View.GONE);
        fansLine.setVisibility(View.GONE);
        contactList = (RecyclerView) viewroot.findViewById(R.id.listview_private);


        // Five cards, each with a title, description, image and a click lambda that runs a static
        // handle method with this fragment. The trailing false is passed to each one.
        List<FkAdapter.CardItem> cardBeans = new ArrayList<>();

        cardBeans.add(new FkAdapter.CardItem(R.string.new_friend, R.string.card_desc_01, R.drawable.card_01, view -> handleNewFriendsClick(this, view), false));
        cardBeans.add(new FkAdapter.CardItem(R.string.channel, R.string.card_desc_02, R.drawable.card_02, view -> handleSubscriptionsClick(this, view), false));
        cardBeans.add(new FkAdapter.CardItem(R.string.phonemetting, R.string.card_desc_03, R.drawable.card_03, view -> handlePhoneConferenceClick(this, view), false));
        cardBeans.add(new FkAdapter.CardItem(R.string.chat_conference, R.string.card_desc_04, R.drawable.card_04, view -> handleGroupChatClick(this, view), false));
        cardBeans.add(new FkAdapter.CardItem(R.string.tag_title, R.string.card_desc_05, R.drawable.card_05, view -> handleTagClick(this, view), false));

        cardAdapter = new FkAdapter();
        cardAdapter.setData(cardBeans);

        cardList = headerView.findViewById(R.id.fk_work);


        View slipFrontView = headerView.findViewById(R.id.view_slip_front);
        // Moves the indicator along its track in proportion to how far the card strip has been
        // scrolled.
        cardList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: range 2000, screen width 1080, density 3 give 2000 - 1080 + 75 + 5 =
                // 1000; with an offset of 500 the percent is 0.5, and a 200 px parent with a 50 px
                // indicator gives a track of 150 and a shift of 75.
                int scrollRangeA = cardList.computeHorizontalScrollRange();

                float density = VDeviceAPI.getScreenDensity();


                int scrollRangeB = getActivity().getResources().getDisplayMetrics().widthPixels;

                float bottoMarginB = 5.0f;
                float rightMargin = 25.0f;
                //卡片列表可滑动的总长度
                float bottoScrollLength = scrollRangeA - scrollRangeB + rightMargin * density + bottoMarginB;

                cardScrollOffset += dx;
                float scrollPercent = cardScrollOffset / bottoScrollLength;
                //指示条允许滑动的总距离
                int trackLength = ((ViewGroup) slipFrontView.getParent()).getWidth() - slipFrontView.getWidth();
                slipFrontView.setTranslationX(trackLength * scrollPercent);
            }
        });

        // The card strip scrolls sideways through a TopLinearLayoutManager set to horizontal.
        LinearLayoutManager manager = new TopLinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.HORIZONTAL);

        cardList.setAdapter(cardAdapter);

        cardList.setLayoutManager(manager);


        newBadge = (TextView) headerView.findViewById(R.id.iv_new);

        TextView loadingText = (TextView) footerView.findViewById(R.id.tv_contacts_footer);

        // Screen space for the fragment; the header height measured next is taken off it to give
        // bodyHeight.
        int contextHeight = getContentHeight();
        Logger.logWithTag("nolandemo0000", "nolan005  contextHeight->" + contextHeight);

        LinearLayout privateContactsHead = (LinearLayout) headerView.findViewById(R.id.contacter_header);
        // measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural size before
        // being attached anywhere; the title and contact rows are measured the same way.
        privateContactsHead.measure(0, 0);
        int privateContactsHeadHeight = privateContactsHead.getMeasuredHeight();
        Logger.logWithTag("nolandemo0000", "nolan006  privateContactsHeadHeight->" + privateContactsHeadHeight);

        View groupNameLayout = LayoutInflater.from(getActivity()).inflate(R.layout.group_name_layout, null);
        TextView groupNameTxet = (TextView) groupNameLayout.findViewById(R.id.tv_groupname);
        groupNameTxet.measure(0, 0);
        groupNameHeight = groupNameTxet.getMeasuredHeight();

        View privateContactsItem = LayoutInflater.from(getActivity()).inflate(R.layout.private_contacts_item, null);
        LinearLayout privateContactsItemLayout = (LinearLayout) privateContactsItem.findViewById(R.id.layout_main);
        privateContactsItemLayout.measure(0, 0);
        userItemHeight = privateContactsItemLayout.getMeasuredHeight();
        Logger.logWithTag("nolandemo0000", "nolan008  mGroupNameHight->" + groupNameHeight);
        Logger.logWithTag("nolandemo0000", "nolan009  mSelranoUserItemHight->" + userItemHeight);

        // Example: content 2200 px and header 400 px leave a bodyHeight of 1800 px, the height the
        // contact estimate must exceed for the footer to be added.
        bodyHeight = contextHeight - privateContactsHeadHeight;
        Logger.logWithTag("nolandemo0000", "nolan007  privateContactsBodyHeight->" + bodyHeight);
        // This fragment receives letter touches and release events from the side bar.
        sideBar.setOnLetterTouchListener(this);
        sideBar.setShowString(letters);
        LinearLayout blurLayout = (LinearLayout) headerView.findViewById(R.id.privatecontacts_blur_layout);

        blurLayout.setVisibility(View.VISIBLE);

        View statusBarView = headerView.findViewById(R.id.statusBarView);

        // The status bar spacer in the header takes the device's status bar height.
        ViewGroup.LayoutParams os = statusBarView.getLayoutParams();
        os.height = UserResolver.getStatusBarHeight(getContext());

        // The footer text is fixed at 100 dp tall.
        loadingText.getLayoutParams().height = DensityUtil.dpToPx(this.getActivity().getResources(), 100);

        listLayoutManager = new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false);
        contactList.setLayoutManager(listLayoutManager);
        // Contact rows: any user with a non-empty jid, showing name and avatar; registered below
        // as MIDDLE.
        ItemViewDelegate favoriteUserDelegate = new ItemViewDelegate<User>() {
            @Override
            public void convert(ViewHolder holder, User user, int position) {
                holder.setText(R.id.iv_name, user.getName());
                holder.setUserAvatar(R.id.iv_head, user);

            }

            @Override
            public boolean isForViewType(User user, int position) {
                return !StringUtil.isEmpty(user.getJid());
            }

            @Override
            public int getLayoutId() {
                return R.layout.private_contacts_item;
            }
        };
        // Title rows: unsorted set and empty jid, as onQurey builds them; shows the group name and
        // is registered below as TOP.
        ItemViewDelegate middleDelegate = new ItemViewDelegate<User>() {
            @Override
            public void convert(ViewHolder holder, User user, int position) {
                holder.setText(R.id.tv_groupname, user.getGroupName());

            }

            @Override
            public boolean isForViewType(User user, int position) {
                return user.unsorted && StringUtil.isEmpty(user.getJid());
            }

            @Override
            public int getLayoutId() {
                return R.layout.group_name_layout;
            }
        };
        // Action row: unsorted clear and empty jid, which is how placeholderUser is set up;
        // registered as BOTTOM. Its call button follows showConCall.
        ItemViewDelegate bottomDelegate = new ItemViewDelegate<User>() {
            @Override
            public void convert(ViewHolder holder, User user, int position) {
                if (showConCall) {
                    holder.getConvertView().findViewById(R.id.layout_callphone).setVisibility(View.VISIBLE);

                } else {
                    holder.getConvertView().findViewById(R.id.layout_callphone).setVisibility(View.GONE);
                }
            }

            @Override
            public boolean isForViewType(User user, int position) {
                return !user.unsorted && StringUtil.isEmpty(user.getJid());
            }

            @Override
            public int getLayoutId() {
                return R.layout.contacter_bottom_layout;
            }
        };

        // Each delegate is registered under the type the click handler checks. Tap callbacks go to
        // itemClickListener; header taps arrive through the wrapper.
        itemAdapter = new MultiItemCommonAdapter<User>(getContext());
        itemAdapter.addItemViewDelegate(ContactItemType.MIDDLE, favoriteUserDelegate);
        itemAdapter.addItemViewDelegate(ContactItemType.TOP, middleDelegate);
        itemAdapter.addItemViewDelegate(ContactItemType.BOTTOM, bottomDelegate);
        itemAdapter.setOnItemClickListener(itemClickListener);
        // The wrapper puts headerView at the top, so list positions are one above users indexes;
        // onLetterTouch adds that one when scrolling.
        wrapperAdapter = new HeaderAndFooterWrapper<User>(itemAdapter);
        wrapperAdapter.addHeaderView(headerView);
        wrapperAdapter.setOnItemClickListener(headerClickListener);

        contactList.setAdapter(wrapperAdapter);
        // The loading state stays on until onLoadFinished turns it off.
        showLoading(true);

        return viewroot;
    }

    /**
     * Type 1 with a 10 radius for each header image; the meaning of these values is set inside
     * RoundRectImageView.
     */
    public final void styleCardImage(RoundRectImageView imageView) {
        imageView.setType(1);
        imageView.setBorderRadius(10);
    }

    /**
     * Same decision as the header row tap: pending requests open the request list and clear the
     * flag, none opens the add-by-name screen.
     */
    private void openNewFriends(View v) {
        recordEvent("P1_NewFriends");
        if (SubscribeManager2.getInstance(getActivity().getApplication()).getSubscribeCount() > 0) {
            launch(NewFriendsActivity.class);
            hasNewFriendRequests = false;
        } else {
            launch(AddSubscriberUsersByNameActivity.class);
        }
    }

    /** The contacts changed: the list is read again. */
    public void refreshContacts() {
        // reloadData comes from the base class; onReloadData restarts the loader.
        reloadData();
    }

    /**
     * Same as onNewIntent without an intent: sets the flag, and updates both badges at once only
     * while resumed.
     */
    public final void showNewBadge() {
        hasNewFriendRequests = true;
        if (isResumed()) {
            newBadge.setVisibility(View.VISIBLE);
            cardAdapter.setBadgeVisible(1, hasNewFriendRequests);
        }
    }

    private void openSubscriptions(View v) {
        recordEvent("P1_Subscriptions");
        launch(SubscriptionPlatformActivity.class);
    }

    /**
     * Three checks in order, each returning with a notice: the conference switch, network state,
     * then SelranoUtil.isJapanUser(); only after all three pass is the conference screen launched.
     */
    private void openPhoneConference(View v) {
        recordEvent("P1_ConCall");
        if (!showConCall) {
            ToastUtil.showNotice(getResources().getString(R.string.function_not_addin));
            return;
        }
        if (!SystemUtil.isNetworkConnected(getActivity().getApplication())) {
            ToastUtil.show(getActivity().getApplication().getResources().getString(R.string.connect_network));
            return;
        }

        if (SelranoUtil.isJapanUser()) {
            ToastUtil.show(getActivity().getApplication().getResources().getString(R.string.function_not_open));
            return;
        }

        launch(PhoneMeetingInProgressActivityCopy.class);

    }

    private void openGroupChat(View v) {
        recordEvent("P1_GroupChat");
        launch(GroupChatActivity.class);
    }

    private void openTagGroup(View v) {
        recordEvent("P1_Set");
        launch(TagGroupActivity.class);
    }

    /**
     * Shows the touched letter in the hint view and scrolls to its group. "#" jumps to the first
     * row after the header; any other letter goes to its first matching row; nothing scrolls when
     * users is null or empty.
     */
    @Override
    public void onLetterTouch(String letter, int position) {
        Logger.log(Log.DEBUG, "do====position==" + position);

        Logger.log(Log.DEBUG, "do====onLetterTouch users :" + (users == null ? 0 : users.size()));
        letterHint.setVisibility(View.VISIBLE);
        letterHint.setText(letter);
        sideBar.setBackgroundResource(R.drawable.sidebar);
        if (letter.equals("#")) {
            if (users != null && users.size() > 0) {
                listLayoutManager.scrollToPosition(1);
                return;
            }
        }
        if (users != null && users.size() > 0) {
            int index = -1;
            // Finds the first row with unsorted set whose group name equals the letter. onQurey
            // puts a title row before each such contact, so the title row is reached first.
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).unsorted) {
                    if (users.get(i).getGroupName().equals(letter)) {
                        index = i;
                        break;
                    }
                }

            }
            if (index != -1) {
                Logger.log(Log.DEBUG, "recycle  scrol-- index +1 +" + (index + 1));
                // index + 1 skips the header view; offset 0 puts the row at the top edge. With no
                // matching group nothing scrolls.
                listLayoutManager.scrollToPositionWithOffset(index + 1, 0);
            }
            return;
        }
    }

    /**
     * Undoes what onLetterTouch showed: the side bar background goes back to transparent and the
     * letter hint is hidden.
     */
    @Override
    public void onActionUp() {
        sideBar.setBackgroundResource(R.color.transparent);
        letterHint.setVisibility(View.GONE);
    }

    /**
     * Click handler by view id, wrapped in ClickTracer.begin and end. Action row buttons read the
     * contact's jid from the view's tag and set pendingReload before acting.
     */
    @Override
    public void onClick(View v) {
        ClickTracer.begin(v);
        try {
            switch (v.getId()) {
                case R.id.layout_newfriend:
                    recordEvent("P1_NewFriends");
                    if (SubscribeManager2.getInstance(getActivity().getApplication()).getSubscribeCount() > 0) {
                        launch(NewFriendsActivity.class);
                        hasNewFriendRequests = false;
                    } else {
                        launch(AddSubscriberUsersByNameActivity.class);
                    }
                    break;
                case R.id.layout_callphone:
                    pendingReload = true;
                    startCall(getActivity().getApplication(), (String) v.getTag());
                    break;
                case R.id.layout_chat: {
                    pendingReload = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("to", (String) v.getTag());
                    launchWithExtras(ChatActivity.class, bundle);
                    break;
                }
                case R.id.layout_friendinfo: {
                    pendingReload = true;
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    bundle.putString("friendJID", (String) v.getTag());
                    launchWithExtras(FriendInfoActivity.class, bundle);
                    break;
                }
                case R.id.layout_public: {
                    recordEvent("P1_Subscriptions");
                    launch(SubscriptionPlatformActivity.class);
                    break;
                }
                case R.id.layout_tag: {
                    recordEvent("P1_Set");
                    launch(TagGroupActivity.class);
                    break;
                }
                case R.id.layout_groupchat: {
                    recordEvent("P1_GroupChat");
                    launch(GroupChatActivity.class);
                    break;
                }
                case R.id.layout_phoneconference: {
                    recordEvent("P1_ConCall");
                    if (!showConCall) {
                        ToastUtil.showNotice(getResources().getString(R.string.function_not_addin));
                        break;
                    }
                    if (!SystemUtil.isNetworkConnected(getActivity().getApplication())) {
                        ToastUtil.show(getActivity().getApplication().getResources().getString(R.string.connect_network));
                        break;
                    }
                    if (SelranoUtil.isJapanUser()) {
                        ToastUtil.show(getActivity().getApplication().getResources().getString(R.string.function_not_open));
                        break;
                    }
                    launch(PhoneMeetingInProgressActivityCopy.class);
                    break;
                }
                case R.id.layout_post_string: {
                    Intent circleIntent = new Intent(getContext(), FriendsCircleActivity.class);
                    startActivity(circleIntent);
                    break;
                }
                default:
                    break;
            }

        } finally {
            ClickTracer.end();
        }
    }

    /**
     * Reads the jid from the tag of the pressed view's iv_name child and offers the same note name
     * dialog as the list long press; it always returns true.
     */
    @Override
    public boolean onLongClick(View v) {
        final String jid = (String) v.findViewById(R.id.iv_name).getTag();
        final DialogHelper dialog = new DialogHelper(getActivity());
        List<ClickableItem> items = new ArrayList<>();
        ClickableItem item = new ClickableItem();
        item.setTitle(getResources().getString(R.string.set_note_name));
        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickTracer.begin(v);
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("friendJID", jid);
                    launchWithExtras(FriendInfoSettingActivity.class, bundle);
                    dialog.dismiss();
                } finally {
                    ClickTracer.end();
                }
            }
        });
        items.add(item);

        AlertDialogView betDialogView = new AlertDialogView(getActivity());
        betDialogView.setItems(items);
        dialog.showView(betDialogView, true);
        return true;
    }

    /**
     * Checks run in order: network, then SelranoUtil.isJapanUser(), then a vCard with getHasPtt() >
     * 0, then not calling yourself. Any failure shows a notice and nothing is launched.
     */
    public void startCall(Context context, String jid) {
        // Network is checked first, and only when connected is SelranoUtil.isJapanUser() checked.
        if (SystemUtil.isNetworkConnected(context)) {
            if (SelranoUtil.isJapanUser()) {
                ToastUtil.show(getString(R.string.function_not_open));
                return;
            }
        } else {
            ToastUtil.show(getString(R.string.connect_network));
            return;
        }
        // The call needs a stored vCard for the jid with getHasPtt() above 0; a missing vCard or a
        // value of 0 or less shows called_no_number.
        VCardInfo vCardInfo = VCardDao.getInstance(context).getVCardInfo(jid);
        if (vCardInfo != null && vCardInfo.getHasPtt() > 0) {

        } else {
            ToastUtil.show(getString(R.string.called_no_number));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("response", "createphonemetting");
        bundle.putString("simglejid", jid);
        // The extras bundle is built before this check, but it is used only when the jid is not
        // the user's own.
        if (jid.equals(StringUtil.addDefaultDomain(SelranoUtil.getLoginConfig(context).getUserName()))) {
            ToastUtil.show(getString(R.string.can_not_call_yourself));
        } else {
            launchWithExtras(ContacterForCallActivityCopy.class, bundle);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<User>> loader) {
    }

    /**
     * The loader gets this fragment as its QueryCallback, so the loader runs onQurey to produce
     * its list.
     */
    @Override
    public Loader<ArrayList<User>> onCreateLoader(int id, Bundle args) {
        return new SearchSupportLoader<>(getActivity().getApplication(), this);
    }

    // A restarted loader's query can run beside the one it replaced; each builds its own lists.
    @Override
    public synchronized ArrayList<User> onQurey() {
        Logger.log(Log.DEBUG, "tmx kaiRoster  个人好友页面   onQurey()  p257  start ");

        //订阅未读消息数
        int count = SubscribeManager2.getInstance(getActivity().getApplication()).getUnhandledCount();
        Logger.log(Log.DEBUG, "tmx kaiRoster  个人好友页面   onQurey()  p147  getUnreadCount==" + count);
        hasNewFriendRequests = count > 0;

        // The title rows are inserted into this returned list itself, which becomes the list
        // handed to onLoadFinished.
        List<User> users = ContacterManager.getInstance(getActivity().getApplication()).getAllPrivateContacts();

        List<Integer> groupPositions = new ArrayList<Integer>();
        ArrayList<String> groupNames = new ArrayList<String>();


        // Records the index and group name of every contact with unsorted set; with no contacts
        // nothing is recorded and no rows are added.
        if (users != null && users.size() > 0) {
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).unsorted) {
                    groupPositions.add(i);
                    groupNames.add(users.get(i).getGroupName());
                }

            }
        }


        // 在每个分组位置插入一条分组标题行
        for (int j = 0; j < groupPositions.size(); j++) {
            final User user = new User();
            user.unsorted = true;
            user.setJid("");
            user.setGroupName(groupNames.get(j));
            // Each earlier insert moves later indexes up by one, hence + j. Flagged contacts at 0
            // and 3 give title rows at 0 and then 3 + 1 = 4, just above the contact that was at 3.
            if (j == 0)
                users.add(groupPositions.get(j), user);
            else
                users.add(groupPositions.get(j) + j, user);


        }

        // onLoadFinished collects one group name per inserted title row to count contact rows.
        return (ArrayList) users;
    }

    /**
     * Installs a finished load: turns off the loading state, keeps the list as users, rebuilds
     * groupNames, resets the selection, redoes the footer decision, takes out any action row, then
     * updates both badges and the empty view.
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<User>> loader, ArrayList<User> result) {
        showLoading(false);
        Logger.log(Log.DEBUG, "qpd  private arg1---size--->" + result.size());
        users = result;
        groupNames = new ArrayList<String>();
        // Only title rows have unsorted set and an empty jid, so groupNames gets one entry per
        // title row, in list order.
        for (User u : result)
            if (u.unsorted && StringUtil.isEmpty(u.getJid()))
                groupNames.add(u.getGroupName());
        // No action row is selected now; one a kept reading still holds goes below.
        selectedPosition = -1;
        itemAdapter.setItems(result);
        wrapperAdapter.clearFooterViews();
        // Same count and footer estimate as in the tap handler, run here against the freshly
        // loaded list.
        contactCount = users.size() - groupNames.size();
        if (pendingReload) {
            contactCount--;
            pendingReload = false;
        }
        if ((groupNames.size() * groupNameHeight + contactCount * userItemHeight) > bodyHeight && listLayoutManager.findLastCompletelyVisibleItemPosition() < users.size() + preloadCount) {
            wrapperAdapter.addFooterView(footerView);
        }
        // A kept reading handed back again may still hold the action row the taps added; it goes
        // after the estimate, as onResume took it out, and by identity (title rows have "" too).
        for (int i = 0; i < result.size(); i++)
            if (result.get(i) == placeholderUser)
                result.remove(i);
        wrapperAdapter.notifyDataSetChanged();
        newBadge.setVisibility(hasNewFriendRequests ? View.VISIBLE : View.GONE);
        cardAdapter.setBadgeVisible(1, hasNewFriendRequests);
        // The empty view shows when the list has no rows, and hides otherwise.
        if (users == null || users.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows both badges from the flag, then closes an open action row. Any time the user leaves to
     * a screen and comes back, the list is back to contacts and title rows only.
     */
    @Override
    public void onResume() {

        super.onResume();

        Logger.log(Log.DEBUG, "tmx kaiRoster  个人好友页面   onResume()  p140  hasNew==" + hasNewFriendRequests);
        newBadge.setVisibility(hasNewFriendRequests ? View.VISIBLE : View.GONE);
        cardAdapter.setBadgeVisible(1, hasNewFriendRequests);
        Logger.log(Log.DEBUG, "recycle private onresume-->");
        // Only with an action row open: every row with unsorted clear and an empty jid, which is
        // how the action row is built, is removed, and the selection goes back to -1.
        if (users != null && users.size() > 0 && selectedPosition != -1) {
            Iterator<User> it = users.iterator();
            while (it.hasNext()) {
                User user = it.next();
                if (!user.unsorted) {
                    if (user.getJid().equals("")) {
                        it.remove();
                        selectedPosition = -1;
                    }
                }

            }
            itemAdapter.setItems(users);
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The five static handlers below are the card click targets. Each wraps the matching open
     * method in ClickTracer.begin and end, with end in a finally block so it runs even if the open
     * method throws.
     */
    public static void handleNewFriendsClick(PrivateContactsFragment fragment, View v) {
        ClickTracer.begin(v);
        try {
            fragment.openNewFriends(v);
        } finally {
            ClickTracer.end();
        }
    }

    public static void handleSubscriptionsClick(PrivateContactsFragment fragment, View v) {
        ClickTracer.begin(v);
        try {
            fragment.openSubscriptions(v);
        } finally {
            ClickTracer.end();
        }
    }

    public static void handlePhoneConferenceClick(PrivateContactsFragment fragment, View v) {
        ClickTracer.begin(v);
        try {
            fragment.openPhoneConference(v);
        } finally {
            ClickTracer.end();
        }
    }

    public static void handleGroupChatClick(PrivateContactsFragment fragment, View v) {
        ClickTracer.begin(v);
        try {
            fragment.openGroupChat(v);
        } finally {
            ClickTracer.end();
        }
    }

    public static void handleTagClick(PrivateContactsFragment fragment, View v) {
        ClickTracer.begin(v);
        try {
            fragment.openTagGroup(v);
        } finally {
            ClickTracer.end();
        }
    }
}
