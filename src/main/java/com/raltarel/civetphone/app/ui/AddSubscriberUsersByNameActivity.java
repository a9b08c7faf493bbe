/*
 * Lets the user look up other accounts by a typed keyword, page through the matches, and open a
 * chat or send a friend request for each one, with shortcuts to a QR code, a scanner, phone
 * contacts and subscriptions. Submitting from the keyboard resets currentPage to 1 and runs
 * SearchUserTask, whose background step stores the first page in friendResults and whose result
 * picks the view state shown by onPostExecute or viewStateHandler. The refresh layout's load-more
 * callback calls fetchSearchResults, which fetches the next page on a plain thread and passes it
 * to loadMoreHandler to merge on the main thread. Emptying the search box restores the option rows
 * and clears the lists, and while the screen is resumed RosterReceiver redraws the list on every
 * roster change.
 */
package com.raltarel.civetphone.app.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import com.raltarel.view.widget.RoundRectImageView;
import app.util.ToastUtil;

import app.roster.InviteExtension;
import app.store.ContacterManager;
import api.bridge.AccountApi;
import app.api.DefaultResultListener;
import app.autocomplete.EmailAutoCompleteAdapter;
import app.adapter2.SearchListAdapter;
import app.dialog.DialogHelper;
import app.model2.ContactsTele;
import app.util.SelranoUtil;
import app.util.ImageLoader;
import util.PermissionUtil;
import util.StringUtil;
import app.util.SystemUtil;
import selrano.config.AppConstant;
import trace.ClickTracer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.packet.RosterPacket;

public class AddSubscriberUsersByNameActivity extends BaseActivity {

    private RoundRectImageView scanImage;
    private RoundRectImageView qrcodeImage;

    private View boundLine4;
    private View boundLine5;
    private View boundLine6;

    private RelativeLayout scanLayout;
    private RelativeLayout qrcodeLayout;
    private RelativeLayout contacterLayout;

    /**
     * Shows rows from resultAdapter; onResume makes it visible again when cachedResults is not
     * empty.
     */
    private ListView resultList = null;

    private AutoCompleteTextView searchEdit;

    private DialogHelper progressDialogHelper;

    private Button phoneContacterBtn;

    private AccountApi userSearcher;

    private SearchListAdapter resultAdapter;

    private LinearLayout searchBar;

    private LinearLayout notHaveLayout;

    private ImageView clearButton;

    private TextView topHintText;
    private TextView downHintText;

    private ImageView emptyImageView;
    private SwipeRefreshAndLoadMoreLayout refreshLayout;

    /**
     * One-based page index of the current search. A new search or the clear button resets it to 1,
     * fetchSearchResults advances it, and loadMoreHandler steps it back when a page comes back
     * empty.
     */
    private int currentPage = 1;
    /**
     * Page size sent with every findUsers call; viewStateHandler also compares the first page's
     * size with it to decide whether load-more stays on.
     */
    private int pageSize = 20;

    /**
     * Last page delivered to loadMoreHandler, kept only until its rows are merged into
     * friendResults.
     */
    private List<ContactsTele> searchResults;
    /**
     * Rows shown for the current search. searchUsers replaces the whole list from a background
     * thread, and loadMoreHandler appends later pages to it on the main thread, so a new search
     * drops all earlier pages.
     */
    private List<ContactsTele> friendResults;
    /**
     * List the adapter is built with; the clear button, the TextWatcher and onDestroy empty it,
     * and onResume and the clear button check its size to decide what to show.
     */
    private List<ContactsTele> cachedResults = new ArrayList<>();

    /**
     * Address endings offered by the email auto-complete adapter once the user starts typing.
     */
    private ArrayList<String> domainSuffixes = new ArrayList<String>();
    private RelativeLayout optionSelectLayout;

    private Button subscribeBtn;
    private View boundLine;
    private View boundLineTmp;
    /**
     * Created in every onResume and unregistered in onPause, so it only listens while the screen
     * is in the foreground.
     */
    private RosterReceiver rosterReceiver = null;

    /**
     * Turns local roster broadcasts into a list redraw, so each row can show the friend state that
     * is current now.
     */
    class RosterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions lead to the same redraw; other actions received here are ignored.
            String action = intent.getAction();
            intent.getParcelableExtra("lovesong_user");
            if ("roster.deleted".equals(action)) {
                refreshHandler.sendEmptyMessage(0);
            } else if ("roster.updated".equals(action)) {
                refreshHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so notifyDataSetChanged runs
     * on the UI thread even though the broadcast triggers it.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            resultAdapter.notifyDataSetChanged();
        }
    };


    /**
     * The searcher and dialog helper are set before init because the listeners init installs use
     * them as soon as the user acts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seach_subscriber_users);
        // setNavigationBarColor exists only from API 21, so older devices keep the default bar
        // colour.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.assist_divide_line_color));
        }
        initTopBar(getResources().getString(R.string.menu_add_subscriber));
        this.userSearcher = AccountApi.getInstance(this);
        progressDialogHelper = new DialogHelper(this);
        init();
    }

    @Override
    protected void onDestroy() {
        cachedResults.clear();

        super.onDestroy();
    }

    /**
     * userClickListener opens FriendInfoActivity with request code 111; when it ends with result
     * code 121, this screen closes as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 121 && requestCode == 111) {
            this.finish();
        }
    }

    /**
     * Finds the views and wires every listener. The TextWatcher and the clear button use
     * subscribeBtn, optionSelectLayout, boundLine, boundLineTmp and phoneContacterBtn, which are
     * only looked up further down, so neither may fire before init returns.
     */
    private void init() {
        qrcodeImage = (RoundRectImageView) findViewById(R.id.qrcode_Image);
        qrcodeImage.setType(1);
        qrcodeImage.setBorderRadius(10);
        scanImage = (RoundRectImageView) findViewById(R.id.scan_Image);
        scanImage.setType(1);
        scanImage.setBorderRadius(10);

        boundLine4 = findViewById(R.id.bound_Line4);
        boundLine5 = findViewById(R.id.bound_Line5);
        boundLine6 = findViewById(R.id.bound_Line6);
        qrcodeLayout = (RelativeLayout) findViewById(R.id.layout_qrcode);
        qrcodeLayout.setOnClickListener(buttonClickListener);
        scanLayout = (RelativeLayout) findViewById(R.id.layout_scan);
        scanLayout.setOnClickListener(buttonClickListener);
        contacterLayout = (RelativeLayout) findViewById(R.id.layout_contacter);
        contacterLayout.setOnClickListener(buttonClickListener);

        domainSuffixes.add("@corp.example");
        domainSuffixes.add("@mail.corp.example");
        domainSuffixes.add("@qq.com");
        domainSuffixes.add("@163.com");
        domainSuffixes.add("@sina.com");
        domainSuffixes.add("@gmail.com");

        searchEdit = (AutoCompleteTextView) findViewById(R.id.search_etdata);
        searchEdit.setHint(this.context.getResources().getString(R.string.name_engineering_mobile_phone_email));
        searchEdit.setVisibility(View.VISIBLE);

        // A threshold of 1 makes suggestions appear after the first typed character.
        EmailAutoCompleteAdapter adapter = new EmailAutoCompleteAdapter(this, domainSuffixes, 10);
        searchEdit.setThreshold(1);
        searchEdit.setAdapter(adapter);
        // Themes 0, 1 and 2 each get their own search icon, scaled to 14 dp square; any other
        // theme index keeps the icon set by the layout.
        int themeIndex = AppContext.themeIndex;
        if (themeIndex == 0) {
            Bitmap theme0Bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.theme1_icon_searchbar_search)).getBitmap();
            BitmapDrawable theme0Drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(theme0Bitmap, DensityUtil.dpToPx(getResources(), 14), DensityUtil.dpToPx(getResources(), 14), true));
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(theme0Drawable, null, null, null);
        } else if (themeIndex == 1) {
            Bitmap theme1Bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.theme2_icon_searchbar_search)).getBitmap();
            BitmapDrawable theme1Drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(theme1Bitmap, DensityUtil.dpToPx(getResources(), 14), DensityUtil.dpToPx(getResources(), 14), true));
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(theme1Drawable, null, null, null);
        } else if (themeIndex == 2) {
            Bitmap theme2Bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_title_search)).getBitmap();
            BitmapDrawable theme2Drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(theme2Bitmap, DensityUtil.dpToPx(getResources(), 14), DensityUtil.dpToPx(getResources(), 14), true));
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(theme2Drawable, null, null, null);
        }

        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        notHaveLayout = (LinearLayout) findViewById(R.id.not_have);

        resultList = (ListView) findViewById(R.id.show_result);

        // The adapter starts on cachedResults; later searches pass friendResults through setData
        // instead.
        resultAdapter = new SearchListAdapter(this, cachedResults, userClickListener, addFriendClickListener);
        resultList.setAdapter(resultAdapter);

        refreshLayout = (SwipeRefreshAndLoadMoreLayout) findViewById(R.id.tele_list_refresh_view);

        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        refreshLayout.bindListView(context, resultList);
        refreshLayout.setMoreData(true);
        // Swiping to refresh is turned off; only the load-more callback below fetches more rows.
        refreshLayout.setEnabled(false);

        refreshLayout.setOnLoadListener(new SwipeRefreshAndLoadMoreLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchSearchResults();
            }
        });

        // Clears the keyword and goes back to the option rows. Calling setText("") also runs
        // afterTextChanged, which repeats the same view changes and clears both lists again.
        clearButton = (ImageView) findViewById(R.id.chahao);
        clearButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_searchbar_cancel));
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    currentPage = 1;
                    // When cachedResults is empty only the text and list are cleared, and the view
                    // reset is left to the TextWatcher.
                    if (cachedResults != null && cachedResults.size() > 0) {
                        searchBar.setVisibility(View.VISIBLE);
                        phoneContacterBtn.setVisibility(View.VISIBLE);
                        subscribeBtn.setVisibility(View.VISIBLE);
                        optionSelectLayout.setVisibility(View.VISIBLE);
                        boundLine.setVisibility(View.GONE);
                        boundLineTmp.setVisibility(View.GONE);
                        notHaveLayout.setVisibility(View.GONE);
                        friendResults.clear();
                        resultAdapter.setData(friendResults);
                        searchEdit.setText("");
                        cachedResults.clear();
                    } else {
                        searchEdit.setText("");
                        cachedResults.clear();
                    }
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        // Keywords are capped at 64 characters before they reach the search.
        searchEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64)});
        searchEdit.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // An empty box, whether the user deleted the text or the clear button did, hides
                // the clear button and brings back the option rows. friendResults is null-checked
                // because no search may have run yet.
                if (s.length() <= 0) {
                    clearButton.setClickable(false);
                    clearButton.setVisibility(View.INVISIBLE);
                    searchBar.setVisibility(View.VISIBLE);
                    phoneContacterBtn.setVisibility(View.VISIBLE);
                    subscribeBtn.setVisibility(View.VISIBLE);
                    optionSelectLayout.setVisibility(View.VISIBLE);
                    boundLine.setVisibility(View.GONE);
                    boundLineTmp.setVisibility(View.GONE);
                    notHaveLayout.setVisibility(View.GONE);
                    if (friendResults != null) {
                        friendResults.clear();
                        resultAdapter.setData(friendResults);
                    }
                    if (cachedResults != null) {
                        cachedResults.clear();
                    }
                } else {
                    clearButton.setClickable(true);
                    clearButton.setVisibility(View.VISIBLE);//删除“ x ”按钮
                }
            }
        });

        // Any editor action on the keyboard starts a new search; see editorActionListener.
        this.searchEdit.setOnEditorActionListener(this.editorActionListener);

        subscribeBtn = (Button) this.findViewById(R.id.subscript_btn);
        optionSelectLayout = (RelativeLayout) findViewById(R.id.option_select_layout);
        boundLine = findViewById(R.id.bound_Line);
        boundLineTmp = findViewById(R.id.bound_Line_tmp);
        subscribeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    Intent intent = new Intent(AddSubscriberUsersByNameActivity.this, SubscriptionPlatformActivity.class);
                    startActivity(intent);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        phoneContacterBtn = (Button) findViewById(R.id.phoneContacter_btn);
        phoneContacterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    Intent intent = new Intent(AddSubscriberUsersByNameActivity.this, RecommendActivity.class);
                    startActivity(intent);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        emptyImageView = (ImageView)findViewById(R.id.empty_image);
        topHintText = (TextView)findViewById(R.id.thost_top);
        downHintText = (TextView)findViewById(R.id.thost_down);
        ImageLoader.loadDrawable(R.drawable.pic_empty, emptyImageView, context);
        topHintText.setText(context.getResources().getString(R.string.no_consistent_result));
        downHintText.setText(context.getResources().getString(R.string.try_other_keyword));
    }

    /**
     * Receives pages from fetchSearchResults: what 0 carries a non-empty list in obj, what 1 means
     * the page was empty, and arg1 always holds the page number that was requested.
     */
    public Handler loadMoreHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            refreshLayout.setLoading(false);
            // A page that no longer matches currentPage belongs to an earlier search.
            if (msg.arg1 != currentPage) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Rows already in friendResults, judged by ContactsTele.equals, are skipped,
                    // so a page that overlaps an earlier one adds no duplicate rows.
                    searchResults = (List<ContactsTele>) msg.obj;
                    for (int i = 0; i < searchResults.size(); i++) {
                        if (!friendResults.contains(searchResults.get(i))) {
                            friendResults.add(searchResults.get(i));
                        }
                    }
                    resultAdapter.setData(friendResults);
                    refreshLayout.setMoreData(true);
                    break;
                // Empty page: the page counter returns to the last page that had rows and
                // load-more is switched off until the next search.
                case 1:
                    currentPage--;
                    refreshLayout.setMoreData(false);
                    ToastUtil.show(getResources().getString(R.string.no_more_data));
                    break;
            }
        }
    };

    /**
     * Unlike searchUser(), this skips the network check and keeps currentPage as it is, so it
     * repeats whatever page is current.
     */
    public void searchUser(View source) {
        String userName = searchEdit.getText().toString();
        new SearchUserTask(this, userName.trim()).execute();
    }

    /**
     * The row's civetno view carries the account in its tag. It is turned into a JID on the login
     * server and lower-cased with Locale.ENGLISH, so device locales with special case rules cannot
     * change the letters.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                View selranoNoText = v.findViewById(R.id.civetno);
                String jid = StringUtil.buildJid((String) selranoNoText.getTag(), SelranoUtil.getInstance(context).getServerName());
                Intent intent = new Intent(AddSubscriberUsersByNameActivity.this, FriendInfoActivity.class);
                intent.putExtra("friendJID", jid.toLowerCase(Locale.ENGLISH));
                startActivityForResult(intent, 111);
            } finally {
                ClickTracer.onClickEnd();
            }
        }

    };

    /**
     * The button's tag holds the row's ContactsTele. A roster entry whose subscription type is
     * both counts as a friend and opens a chat; any other type, or no entry at all, sends a friend
     * request.
     */
    private View.OnClickListener addFriendClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                ContactsTele user = (ContactsTele) v.getTag();
                String userId = StringUtil.toJid(user.getAccount()).toLowerCase(Locale.ENGLISH);
                User roster = ContacterManager.getInstance(getApplicationContext()).getUser(userId);
                boolean isFriend = false;
                if (roster != null && RosterPacket.ItemType.both.equals(roster.getType())) {
                    isFriend = true;
                }
                if (isFriend) {
                    Intent intent = new Intent(AddSubscriberUsersByNameActivity.this.context, ChatActivity.class);
                    intent.putExtra("to", userId);
                    startActivity(intent);
                } else {
                    try {
                        // If sending throws, the button goes back to the add label and an I/O
                        // error toast is shown instead of the sent label.
                        subscribeFriend(NotifyService.remoteService, userId, errorHandler, InviteExtension.InviteSource.NORMAL);
                        ((Button) v).setText(getResources().getString(R.string.request_accepted));
                    } catch (Exception e) {
                        ((Button) v).setText(getResources().getString(R.string.add));
                        ToastUtil.show(AddSubscriberUsersByNameActivity.this.context.getResources().getString(R.string.io_exception));
                        e.printStackTrace();
                    }
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * Given to subscribeFriend; a message with what 1 shows the I/O error toast, and what 0 does
     * nothing.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                    ToastUtil.show(AddSubscriberUsersByNameActivity.this.context.getResources().getString(R.string.io_exception));
                    break;
            }
        }
    };

    /**
     * Shows the searching dialog with an empty title and no key; inputFinish is passed through
     * unchanged.
     */
    private void showProgressDialog2(String info, boolean inputFinish) {
        progressDialogHelper.showProgressDialogWithKey("", info, null, inputFinish);
    }

    private void dismissProgressDialog() {
        progressDialogHelper.dismiss();

    }

    /**
     * Runs the first page of a search: a progress dialog before, findUsers on a background thread,
     * and a view state chosen from the returned code after. The execute parameters are not used;
     * the keyword comes from the constructor.
     */
    private class SearchUserTask extends AsyncTask<String, Integer, Integer> {
        private String keyword;
        private Context activityContext;

        public SearchUserTask(BaseActivity activity, String keyword) {
            this.activityContext = activity.getContext();
            this.keyword = keyword;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog2(getResources().getString(R.string.searching), true);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            Integer i = searchUsers();
            return i;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Code 0 means no rows: the option rows are hidden, the list is emptied and the no-result
         * layout is shown. Code 1 means rows were found and is handed on to viewStateHandler.
         */
        @Override
        protected void onPostExecute(Integer result) {
            dismissProgressDialog();
            switch (result) {
                case 0://no result
                    optionSelectLayout.setVisibility(View.GONE);
                    subscribeBtn.setVisibility(View.GONE);
                    phoneContacterBtn.setVisibility(View.GONE);
                    boundLine.setVisibility(View.GONE);
                    boundLineTmp.setVisibility(View.VISIBLE);
                    resultAdapter.setData(null);
                    notHaveLayout.setVisibility(View.VISIBLE);
                    break;
                case 1://result > 0
                    viewStateHandler.sendEmptyMessage(1);
                    break;
                case 2:
                    ToastUtil.show(activityContext.getResources().getString(R.string.no_find_friend));
                    viewStateHandler.sendEmptyMessage(0);
                    break;
            }

            super.onPostExecute(result);
        }

        /**
         * Always asks for currentPage, which the editor action has just set to 1. It assigns the
         * shared friendResults field from the background thread, and the main thread reads it
         * afterwards in onPostExecute and viewStateHandler. Returns 0 for a null or empty list and
         * 1 otherwise.
         */
        private Integer searchUsers() {
            friendResults = userSearcher.findUsers(new DefaultResultListener(), keyword, currentPage, pageSize, SelranoUtil.getInstance(activityContext).getLoginUser());
            if (friendResults == null || friendResults.size() == 0)
                return 0;
            else
                return 1;
        }

    }


    /**
     * What 1 shows the result list with the option rows hidden; any other value brings the option
     * rows back and turns load-more off.
     */
    private Handler viewStateHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            dismissProgressDialog();
            if (msg.what == 1) {
                searchBar.setVisibility(View.VISIBLE);
                phoneContacterBtn.setVisibility(View.GONE);
                subscribeBtn.setVisibility(View.GONE);
                optionSelectLayout.setVisibility(View.GONE);
                boundLine.setVisibility(View.GONE);
                boundLineTmp.setVisibility(View.VISIBLE);
                notHaveLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.VISIBLE);
                // Only a full first page keeps load-more on: with pageSize 20, exactly 20 rows
                // sets it, while 15 rows leaves the flag as it already was.
                resultAdapter.setData(friendResults);
                //判断上拉加载更多
                if (friendResults != null && friendResults.size() != 0 && friendResults.size() == pageSize) {
                    refreshLayout.setMoreData(true);
                }
            } else {
                phoneContacterBtn.setVisibility(View.VISIBLE);
                subscribeBtn.setVisibility(View.VISIBLE);
                optionSelectLayout.setVisibility(View.VISIBLE);
                boundLine.setVisibility(View.GONE);
                boundLineTmp.setVisibility(View.GONE);
                notHaveLayout.setVisibility(View.GONE);
                refreshLayout.setMoreData(false);
            }
        }

    };


    /**
     * Reacts the same way to every action id and key event, and returns true so the keyboard
     * action counts as handled.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            currentPage = 1;
            searchUser();
            return true;
        }
    };

    /**
     * Offline, no task is started and a connection-failed toast is shown instead.
     */
    public void searchUser() {
        String userName = searchEdit.getText().toString();
        if (SystemUtil.isNetworkAvailable(context)) {
            new SearchUserTask(this, userName.trim()).execute();
        } else {
            ToastUtil.show(context.getResources().getString(R.string.connection_failed));
        }
    }

    /**
     * Each option row opens its screen directly. The scan and contacts rows first check their
     * permission with request codes 52 and 50, and if it must still be granted,
     * onRequestPermissionsResult opens the same screen.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                switch (v.getId()) {
                    case R.id.layout_qrcode:
                        Intent qrIntent = new Intent();
                        qrIntent.setClass(context, QRCodeActivity.class);
                        // The QR code screen receives the logged-in user's own JID, built from the
                        // saved user name and the configured XMPP server name.
                        qrIntent.putExtra("jid", StringUtil.buildJid(getLoginConfig().getUsername(), AppConstant.xmppServerName));
                        startActivity(qrIntent);
                        break;
                    case R.id.layout_scan:
                        if (PermissionUtil.checkPermission(AddSubscriberUsersByNameActivity.this, Manifest.permission.CAMERA, 52)) {
                            Intent intent = new Intent();
                            intent.setClass(context, ZBarActivity.class);
                            intent.putExtra("hideSendBtn", "zbar");
                            startActivity(intent);
                        }
                        break;
                    case R.id.layout_contacter:
                        if (PermissionUtil.checkPermission(AddSubscriberUsersByNameActivity.this, Manifest.permission.READ_CONTACTS, 50)) {
                            Intent intent = new Intent();
                            intent.setClass(context, RecommendActivity.class);
                            startActivity(intent);
                        }
                        break;
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * The request codes here must match the ones used in buttonClickListener. An empty
     * grantResults array, as on a cancelled request, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Intent intent = new Intent();
        if (requestCode == 50) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                intent.setClass(context, RecommendActivity.class);
                startActivity(intent);
            } else {
                // 没有获取到权限，做特殊处理
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // The explanation dialog is only shown on API 23 and above, where permissions
                    // are granted at run time.
                    showPermissionDialog(context.getResources().getString(R.string.contacts_permission));
                }
            }
        } else if (requestCode == 52) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                intent.setClass(context, ZBarActivity.class);
                intent.putExtra("hideSendBtn", "zbar");
                startActivity(intent);
            } else {
                // 没有获取到权限，做特殊处理
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    showPermissionDialog(context.getResources().getString(R.string.camera_permission));
                }
            }
        }
    }

    /**
     * Registers a new receiver on each resume so roster changes made on other screens appear when
     * the user comes back, then redraws any rows that are already loaded.
     */
    @Override
    protected void onResume() {
        rosterReceiver = new RosterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("roster.updated");
        filter.addAction("roster.deleted");
        AppContext.getLocalBroadcastManager().registerReceiver(rosterReceiver, filter);
        if (cachedResults != null && cachedResults.size() > 0) {
            resultList.setVisibility(View.VISIBLE);
            resultAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Pairs with the registration in onResume so a receiver is never left registered while the
     * screen is paused.
     */
    @Override
    protected void onPause() {
        if (rosterReceiver != null) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(rosterReceiver);
        }
        super.onPause();
    }

    /**
     * Offline, only the loading indicator is stopped and a toast is shown; currentPage stays where
     * it is.
     */
    private void fetchSearchResults() {
        if (SystemUtil.isNetworkAvailable(context)) {
            // The page is advanced before the request and stepped back when the page comes back
            // empty. For example, if page 2 is empty, currentPage returns to 1 and the next
            // load-more asks for page 2 again.
            final int page = ++currentPage;
            // The keyword is read from the box again at load time, so text edited since the last
            // search is used for the next page.
            final String userName = searchEdit.getText().toString().trim();
            // The request runs on its own thread and only posts a message, so every change to
            // lists and views happens in loadMoreHandler on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<ContactsTele> results = userSearcher.findUsers(new DefaultResultListener(), userName, page, pageSize, SelranoUtil.getInstance(context).getLoginUser());
                    // A null result is reported the same way as an empty page, which makes
                    // loadMoreHandler step the page back and switch load-more off.
                    if (results == null || results.size() == 0) {
                        loadMoreHandler.obtainMessage(1, page, 0, null).sendToTarget();
                    } else {
                        loadMoreHandler.obtainMessage(0, page, 0, results).sendToTarget();
                    }
                }
            }).start();
        } else {
            refreshLayout.setLoading(false);
            ToastUtil.show(getResources().getString(R.string.check_connection));

        }
    }
}
