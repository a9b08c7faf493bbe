/*
 * Runs a contact search screen that queries as the user types and lets each result row be called,
 * invited as a friend, or opened as a narrower search. Each non-empty query clears the shared
 * results list and restarts loader 0, whose loader takes its items from onQurey. onLoadFinished
 * shows those local items and, unless type is 0, starts SearchUserTask for a remote search whose
 * items are appended to the same list only if the keyword has not changed meanwhile. A call goes
 * from callClickListener (self check, permission, network) to sipOrYtxCall, which finds or builds
 * a VCardInfo and posts it to callHandler to start the call and open SipCallScreenActivity.
 * keyWord, results, type and selectedItem are shared by all these steps, and onCreate must run
 * parserIntent, findViews and init in that order.
 */
package com.raltarel.civetphone.app.ui.sipphone;

import android.Manifest;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import loader.SearchLoader;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.recycler.ClickViewHolder;
import com.raltarel.civetphone.app.adapter.recycler.DividerItemDecoration;
import com.raltarel.civetphone.app.adapter.recycler.SipcallSearchAdapter;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.SipCallScreenActivity;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import app.util.ToastUtil;
import com.raltarel.view.widget.DensityUtil;

import com.raltarel.civetphone.model.request.RequestParams;

import util.PermissionUtil;
import util.CallManager;
import util.AccountHelper;
import util.StringUtil;
import com.raltarel.civetphone.util.NetworkUtil;
import app.util.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jivesoftware.smack.packet.RosterPacket;

import com.raltarel.civetphone.app.service.openfire.ContactManager;
import manager.UserDao;
import com.raltarel.civetphone.data.dao.VCardManager;

import api.bridge.AccountApi;

import logging.Logger;

import model.SearchItem;

import option.SubscribeOptions;

import trace.ClickTrace;

public class SipCallSearchActivity extends BaseActivity implements SearchView.OnQueryTextListener,ClickViewHolder.OnItemClickListener,
        LoaderManager.LoaderCallbacks<ArrayList<SearchItem>>, SearchLoader.SearchQuery<SearchItem> {
    /**
     * Read from the "type" extra in parserIntent; -1 means the screen was opened without a
     * drill-down. It picks the local search mode in onQurey, whether and how onLoadFinished asks
     * the server, and whether init gives the search box focus.
     */
    private int type=-1;//默认search status
    private ImageView emptyImage;
    private TextView emptyTitleView;
    private TextView emptyHintView;
    private LinearLayout emptyLayout;
    private EditText searchEditText;
    private String keyWord;
    private SearchView searchView;
    private SipcallSearchAdapter adapter;
    /**
     * Single list that both the loader result and the remote task append to; it is cleared before
     * every loader restart, so local items always come first and remote items follow.
     */
    private ArrayList<SearchItem> results = new ArrayList<SearchItem>();
    private RecyclerView recyclerView;
    /**
     * Set in onCreate; onRequestPermissionsResult goes on with the call only while getInstance
     * returns non-null.
     */
    public static SipCallSearchActivity instance = null;
    private List<SearchItem> searchResults;
    /**
     * The row being called; set by the call click and by sipOrYtxCall, and read later by the
     * permission callback and by callHandler when the posted message runs.
     */
    private SearchItem selectedItem;
    private AccountApi sipManager;

    /**
     * Must run after parserIntent so the adapter gets the intent's type; keyWord is still unset
     * here because init reads it afterwards. The query listener is registered here, before init
     * sets the query text, so an incoming keyword reaches onQueryTextChange.
     */
    public void findViews() {
        emptyLayout = (LinearLayout) this.findViewById(com.raltarel.civetphone.R.id.empty_show);
        emptyImage = (ImageView) this.findViewById(com.raltarel.civetphone.R.id.empty_image);
        emptyTitleView = (TextView) this.findViewById(R.id.thost_top);
        emptyHintView = (TextView) this.findViewById(R.id.thost_down);
        emptyHintView.setTextSize(15);
        ImageLoader.loadEmptyImage(emptyImage,context);
        emptyTitleView.setText(context.getResources().getString(R.string.no_consistent_result_search));

        emptyHintView.setText(context.getResources().getString(R.string.try_other_keyword));
        // Both the empty view and the list stay hidden until a query produces a result.
        emptyLayout.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setVisibility(View.GONE);
        searchView = (SearchView) findViewById(R.id.search);
        searchView.setVisibility(View.VISIBLE);
        // Expands the search view at once instead of showing only its icon.
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(this);
        //adapter
        LinearLayoutManager layoutManager=new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(SipCallSearchActivity.this, 1, R.drawable.divider_search_bg));
        // The three click listeners are field initializers, so they already exist here; each reads
        // the SearchItem stored in the clicked view's tag.
        adapter = new SipcallSearchAdapter(getApplicationContext(),recyclerView,newAlertDialogUtil,callClickListener,addFriendClickListener,searchItemClickListener,type);
        adapter.setKeyWord(keyWord);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    /**
     * Restyles the SearchView's inner children, found by framework ids, and needs findViews to
     * have created searchView first.
     */
    private void init() {
        // Filled by searchItemClickListener when one result opens a narrower search, so the new
        // screen starts with the same text.
        keyWord=getIntent().getStringExtra("keyWord");
        searchView.setQuery(keyWord,false);
        searchView.setQueryHint(getApplicationContext().getResources().getString(R.string.search));
        if(searchView==null){
            return;
        }
        // search_edit_frame背景 
        int edit_frame_id = searchView.getContext().getResources()
                .getIdentifier("android:id/search_edit_frame", null, null);
        LinearLayout edit_frame = (LinearLayout) searchView.findViewById(edit_frame_id);
        LinearLayout.LayoutParams param_frame = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // The edit frame fills the width but keeps an 18dp margin on its right side.
        param_frame.setMargins(0, 0, DensityUtil.dpToPx(context.getResources(), 18)
                                , 0);
        edit_frame.setLayoutParams(param_frame);
        edit_frame.setBackgroundResource(R.drawable.searchbar_bg);

        // search_plate背景 
        int plate_id = searchView.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);
        LinearLayout plate = (LinearLayout) searchView.findViewById(plate_id);
        plate.setBackgroundResource(R.drawable.searchbar_bg);

        // 搜索图标样式和位置 
        int mag_icon_id = searchView.getContext().getResources()
                .getIdentifier("android:id/search_mag_icon", null, null);
        ImageView mag_icon = (ImageView) searchView.findViewById(mag_icon_id);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.CENTER;
        param.setMargins(DensityUtil.dpToPx(context.getResources(), 5), 0,
                0, 0);
        mag_icon.setLayoutParams(param);
        mag_icon.setImageResource(R.drawable.ic_general_search);

        // Keeps the search field expanded rather than collapsing it to an icon.
        searchView.setIconifiedByDefault(false);

        // .叉样式 
        int close_id = searchView.getContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
        ImageView search_delete = (ImageView) searchView.findViewById(close_id);
        LinearLayout.LayoutParams closeParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        closeParam.gravity = Gravity.CENTER;
        search_delete.setLayoutParams(closeParam);
        search_delete.setImageResource(R.drawable.icon_searchbar_cancel);

        // 搜索的内容
        int text_id = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        searchEditText = (EditText) searchView.findViewById(text_id);
        // The custom selection callback is installed only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            searchEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Keeps only the copy, paste, select all and cut entries, matched
                    // case-insensitively by title. Removing an item shifts the later ones down, so
                    // i is stepped back to recheck the same index; with Copy, Share, Paste, Share
                    // is removed at index 1 and Paste is then checked at index 1.
                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item = menu.getItem(i);
                        Log.v("kmt===========menuItem",item.getTitle().toString());
                        if (item.getTitle().toString().equalsIgnoreCase(getResources().getString(android.R.string.copy)) ||
                                item.getTitle().toString().equalsIgnoreCase(getResources().getString(android.R.string.paste)) ||
                                item.getTitle().toString().equalsIgnoreCase(getResources().getString(android.R.string.selectAll)) ||
                                item.getTitle().toString().equalsIgnoreCase(getResources().getString(android.R.string.cut))) {
                        }else{
                            menu.removeItem(item.getItemId());
                            i--;
                        }
                    }
                    return true;
                }


                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }
            });
        }
        searchEditText.setTextColor(getResources().getColor(R.color.text_main_color));
        // Same view as searchEditText; zero width with weight 1 makes it take all space left
        // beside the icons.
        TextView editText = (TextView) searchView.findViewById(text_id);
        LinearLayout.LayoutParams textParms = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textParms.gravity = Gravity.CENTER;
        textParms.weight = 1;
        editText.setLayoutParams(textParms);
        editText.setTextColor(context.getResources().getColor(
                R.color.selrano_search_edit_text_color));

        //深度适配 15sp
        editText.setTextSize(15);
        editText.setHintTextColor(context.getResources().getColor(R.color.selrano_assisted_color_desc_text));
        // Only a screen opened without a drill-down takes focus; a drill-down screen leaves the
        // field unfocused.
        if(type==-1) {
            searchView.requestFocus();
            searchView.setFocusable(true);
        }else {
            searchView.setFocusable(false);
            searchView.clearFocus();
        }
    }

    /**
     * No-op until init has looked up the edit text.
     */
    public void hideSoftInputWindow() {
        if (searchEditText != null) {
            closeInput(searchEditText);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sipcall_search_main);
        // Drops the window background so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);

        // Order matters: type must be parsed before findViews hands it to the adapter, and init
        // needs the views findViews creates.
        initTopBar("");
        sipManager = AccountApi.getInstance(SipCallSearchActivity.this);
        instance=this;
        parserIntent();
        findViews();
        init();
    }

    @Override
    public Loader<ArrayList<SearchItem>> onCreateLoader(int id, Bundle args) {
        // Loader id 0 is the only one used; this activity is passed both as context and as the
        // query source whose onQurey supplies the items.
        return new SearchLoader<>(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending call message so a queued call cannot start after the screen is gone.
        getLoaderManager().destroyLoader(0);
        callHandler.removeCallbacksAndMessages(null);
        callHandler = null;
    }

    /**
     * Opens a new instance of this screen with the item's type and the current keyword, which that
     * instance reads in parserIntent and init.
     */
    View.OnClickListener searchItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTrace.onClickStart(v);
            try {
                SearchItem item = (SearchItem) v.getTag();
                Intent intent = new Intent(context, SipCallSearchActivity.class);
                intent.putExtra("type", item.getType());
                intent.putExtra("keyWord",keyWord);
                startActivity(intent);
            }finally {
                ClickTrace.onClickEnd();
            }
        }
    };

    /**
     * Debounce flag: a click clears it and a post 1000 ms later sets it back, so a second tap
     * within one second is ignored whatever the first tap did.
     */
    private boolean callAllowed = true;
    View.OnClickListener callClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTrace.onClickStart(v);
            try {
                if(callAllowed) {
                    callAllowed = false;
                    selectedItem = (SearchItem) v.getTag();
                    // Compares the row's jid with the logged-in user name turned into a jid, so
                    // users cannot call themselves.
                    if (selectedItem.getJid().equals(StringUtil.toJid(AccountHelper.getInstance(AppContext.getAppContext()).getUserName()))) {
                        ToastUtil.showError(getString(R.string.can_not_call_yourself));
                    } else if (PermissionUtil.checkPermission(SipCallSearchActivity.this, Manifest.permission.RECORD_AUDIO, 54)) {
                        SipCallSearchActivity.this.sentAnalyticsEvent("P1_SipCall");
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            // sipOrYtxCall checks the same permission again, under request code
                            // 65.
                            SipCallSearchActivity.this.sipOrYtxCall((SearchItem) v.getTag());
                        } else {
                            ToastUtil.showError(context.getResources().getString(R.string.io_exception));
                        }
                    }
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callAllowed = true;
                        }
                    }, 1000);
                }
            }finally {
                ClickTrace.onClickEnd();
            }
        }
    };

    View.OnClickListener addFriendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTrace.onClickStart(v);
            try {
                SearchItem item = (SearchItem) v.getTag();
                if (item != null) {
                    // The jid is lower-cased, whatever the device language, before the roster
                    // lookup and the subscription.
                    String jidstr = item.getJid().toLowerCase(Locale.ENGLISH);
                    User friend = UserDao.getInstance(getApplicationContext()).getUser(jidstr);
                    boolean isFriend = false;
                    // Only a roster entry of type both counts as a friend; unknown users and
                    // one-way entries get a subscription request.
                    if (friend != null && RosterPacket.ItemType.both.equals(friend.getItemType())) {
                        isFriend = true;
                    }
                    if (!isFriend) {
                        try {
                            // The outcome arrives later on inviteHandler as what 0 for success or
                            // 1 for failure.
                            subscribeFriend(NotifyService.remoteService, jidstr, inviteHandler, SubscribeOptions.Mode.NORMAL);
                        } catch (Exception e) {
                            ToastUtil.showError(context.getResources().getString(R.string.io_exception));
                            e.printStackTrace();
                        }
                    }
                }
            }finally {
         ClickTrace.onClickEnd();
     }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues only for the request made by callClickListener, using the selectedItem stored
        // before the prompt.
        if (requestCode == 54) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (getInstance() != null) {
                    sentAnalyticsEvent("P1_SipCall");
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        sipOrYtxCall(selectedItem);
                    } else {
                        ToastUtil.showError(context.getResources().getString(R.string.io_exception));
                    }
                }
            }
        }
    }

    public static SipCallSearchActivity getInstance() {
        return instance;
    }


    /**
     * Shows a success toast for what 0 and an error toast for what 1; other values are ignored.
     */
    Handler inviteHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0) {
                //success
                ToastUtil.showSuccess(context.getResources().getString(R.string.sip_friend_invite_sent));
            }else if(msg.what==1) {
                //failed
                ToastUtil.showError(context.getResources().getString(R.string.io_exception));
            }
        }
    };

    /**
     * Holds AppContext.isHidden from the last resume and starts true, so the first resume never
     * reloads. A reload happens when the previous resume saw false, this one sees true and a
     * keyword exists.
     */
    private boolean wasHidden = true;
    @Override
    public void onResume(){
        super.onResume();
        if(AppContext.isHidden()&&!TextUtils.isEmpty(keyWord)&&!wasHidden){
            results.clear();
            getLoaderManager().restartLoader(0, null, this);
        }
        wasHidden = AppContext.isHidden();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Clearing focus when paused keeps the field from taking focus again by itself on return.
        searchView.clearFocus();
        searchView.setFocusable(false);
    }
    @Override
    protected void parserIntent() {
        super.parserIntent();
        // Falls back to -1 when the screen was started without a "type" extra.
        type = getIntent().getIntExtra("type", -1);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Warns only while the empty view is showing; returning false leaves the SearchView's
        // default submit handling in place.
        if (query.toString() != "" && emptyLayout.getVisibility() == View.VISIBLE) {
            ToastUtil.showWarning(context.getResources().getString(
                    R.string.please_input_complete_name));
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every change is trimmed, so "  ann " searches "ann". An empty result clears and hides
        // everything; otherwise each keystroke clears results and restarts the loader.
        keyWord = newText.trim();
        if(keyWord.length()==0){
            adapter.setKeyWord(keyWord);
            results.clear();
            adapter.setData(null);
            recyclerView.setAdapter(adapter);
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);

        }else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            results.clear();
            getLoaderManager().restartLoader(0, null, this);
        }

        return false;
    }

    @Override
    public void onItemClick(View holder, int position) {//RecyclerView点击监听
        SearchItem item = (SearchItem) adapter.getItem(position);
        item.getTitle();
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<SearchItem>> loader,
                               ArrayList<SearchItem> list) {
        adapter.setKeyWord(keyWord);
        results.addAll(list);
        adapter.setData(results);
        recyclerView.setAdapter(adapter);
        if (list != null && list.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // Type 4 asks the server with search type 1000, type 0 makes no remote search, and every
        // other type, including -1, asks with 20.
        if(type==4){
            searchUser(1000);
        }else if(type!=0){
            searchUser(20);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<SearchItem>> loader) {
        adapter.setKeyWord(keyWord);
        results.clear();
        adapter.setData(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public ArrayList<SearchItem> onQurey() {
        String lowerCaseKeyWord=keyWord.toLowerCase();
        if(type==0){
            return ContactManager.getInstance(getApplicationContext()).search(lowerCaseKeyWord,0);
        }else if(type==4){
            return new ArrayList<SearchItem>();
    }else{
            return ContactManager.getInstance(getApplicationContext()).search(lowerCaseKeyWord,3);
        }
    }

    public void saveWebRTCMessageInfo(Context context,String from, String CallType, String visibility) {
        // Writes the logged-in user's jid, the call type and the visibility argument under three
        // keys; apply saves them asynchronously.
        SharedPreferences.Editor spEditor = context.getSharedPreferences(AccountHelper.PREFERENCES_NAME, Context.MODE_MULTI_PROCESS).edit();
        spEditor.putString("webRTCMessageFrom", StringUtil.toJid(getLoginConfig().getUserName().toLowerCase(Locale.ENGLISH)));
        spEditor.putString("webRTCMessageCallType", CallType);
        spEditor.putString("webRTCMessageTime", visibility);
        spEditor.apply();

    }

    /**
     * Runs one remote user search off the main thread and merges its items into the screen on the
     * main thread.
     */
    public class SearchUserTask extends AsyncTask<String, Integer, Integer> {
        Context context;
        String keyword;
        int searchType;
        List<SearchItem> searchResults;

        public SearchUserTask(BaseActivity activity, String key, int type) {
            super();
            context = activity.getContext();
            keyword = key;
            searchType = type;
        }

        /**
         * Stores the list in this task's searchResults field, which onPostExecute reads.
         * Returns 1 for a non-empty list and 0 for null or empty.
         */
        private Integer runSearch() {
            // Passes a fixed 1, the search type chosen in onLoadFinished, and the logged-in user
            // name.
            searchResults = sipManager.searchUsers(new RequestParams(),keyword,
                    1, searchType, AccountHelper.getInstance(context).getUserName());
            if (searchResults == null || searchResults.size() == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            return runSearch();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            Logger.log(Log.DEBUG,"rlw1104--AccountTask--result--"+result.toString());
            // Applies the items only if they are non-empty and the keyword still equals the
            // current one lowercased and trimmed; a reply for "an" that arrives after the user
            // typed "ann" is dropped. A result of 0 leaves the screen as the loader left it.
            if (result == 1 && keyword.equals(keyWord.toLowerCase().trim())) {
                adapter.setKeyWord(keyWord);
                Logger.log(Log.DEBUG,"rlw1104--AccountTask--selectContactsTele--"+searchResults.size());
                // Appends after the local items already in results, so nothing loaded before is
                // lost.
                results.addAll((ArrayList<SearchItem>) searchResults);
                adapter.setData(results);
                recyclerView.setAdapter(adapter);
                if ((ArrayList<SearchItem>) searchResults != null && ((ArrayList<SearchItem>) searchResults).size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    public void searchUser(int searchType){
        // The task gets the lowercased, trimmed keyword that onPostExecute later compares against;
        // without a network only a toast is shown.
        String lowerCaseKeyWord=keyWord.toLowerCase();
        if (NetworkUtil.isNetworkAvailable(context)) {
            SearchUserTask searchUserTask = new SearchUserTask(this, lowerCaseKeyWord.trim(), searchType);
            // AsyncTask.execute runs tasks one after another, so quick typing queues searches that
            // finish in order.
            searchUserTask.execute();
        } else {
            ToastUtil.showError(context.getResources().getString(R.string.connection_failed));
        }
    }


    /**
     * Handles what 1 carrying a VCardInfo: refuses while AppContext reports a call in progress,
     * otherwise starts the call with the user name from selectedItem's jid and the card's SIP
     * number, notifies the peer and opens the call screen.
     */
    private Handler callHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                VCardInfo vCardInfo = (VCardInfo) msg.obj;
                if (vCardInfo != null) {
                    Logger.log(Log.DEBUG,"dnq---對方號碼"+vCardInfo.getSipNumber());
                    if (AppContext.isInSiplCall) {
                        ToastUtil.showError(AppContext.getAppContext().getResources().getString(R.string.has_in_call));
                    } else {
                        sentAnalyticsEvent("P1_SipCall");
                        CallManager.getInstance().makeCall(StringUtil.toUserName(selectedItem.getJid()),false,context,vCardInfo.getSipNumber());
                        AppContext.sendMsgToUser("sip_audioCall", selectedItem.getJid(),"", "sip");
                        Intent intent = new Intent(context, SipCallScreenActivity.class);
                        intent.putExtra("from", "call");
                        intent.putExtra("userJid", selectedItem.getJid());
                        intent.putExtra("contact", vCardInfo.getSipNumber());
                        startActivity(intent);
                    }
                }

            }
        };
    };

    /**
     * Uses the cached card when it has a SIP number; otherwise builds a card from the row's
     * fields, saves it, and posts that instead. Nothing happens if permission request 65 is not
     * yet granted.
     */
    public void sipOrYtxCall(SearchItem selectedItem) {
        if (PermissionUtil.checkPermission(this, Manifest.permission.RECORD_AUDIO, 65)) {
            String userJid = selectedItem.getJid();
            VCardInfo vCardInfo = VCardManager.getInstance(context).getVCard(userJid);
            if (vCardInfo != null && StringUtil.isNotEmpty(vCardInfo.getSipNumber())) {
                this.selectedItem = selectedItem;
                android.os.Message msg = new android.os.Message();
                msg.what = 1;
                msg.obj = vCardInfo;
                // Posting instead of calling directly lets the call start after the current click
                // handling has returned.
                callHandler.sendMessage(msg);
            } else {
                this.selectedItem = selectedItem;

                VCardInfo vCardInfo1 = new VCardInfo();
                vCardInfo1.setJid(selectedItem.getJid());
                vCardInfo1.setNickName(selectedItem.getNickName());
                vCardInfo1.setName(selectedItem.getName());
                vCardInfo1.setCompany(selectedItem.getCompany());
                vCardInfo1.setDepartment(selectedItem.getDepartment());
                // An empty phone becomes an empty string instead of the row's value.
                vCardInfo1.setPhone(StringUtil.isNotEmpty(selectedItem.getPhone()) ? selectedItem
                        .getPhone().toString() : "");
                Map<String, String> emailMap = selectedItem.getEmails();
                // Copies only the email values; the map's keys are dropped.
                Iterator iter = emailMap.keySet().iterator();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    vCardInfo1.addEmail(emailMap.get(key));
                }
                if (selectedItem.getAddress() != null) {
                    vCardInfo1.setAddress(selectedItem.getAddress().toString());
                }
                vCardInfo = vCardInfo1;
                VCardManager.getInstance(context).saveVCard(vCardInfo);
                android.os.Message msg = new android.os.Message();
                msg.what = 1;
                msg.obj = vCardInfo;
                callHandler.sendMessage(msg);

            }
        }
    }
}
