/*
 * Lets the user pick contacts for a voice conference by searching a remote contact directory page
 * by page. init() reads the non-selectable user list from the Intent, binds a TeleSelectAdapter
 * over the contacts list and wires the search box and the load-more layout. An IME search action
 * resets pageIndex to 1, queries FormApi on a worker thread and posts the outcome to
 * searchHandler. Loading more increments pageIndex, queries again with the same keyword and posts
 * to loadMoreHandler. Both handlers run on the UI thread and push the fetched rows into the
 * adapter, and leaving by the back button or back key returns the adapter's selected count.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import com.raltarel.civetphone.view.widget.SearchEditText;
import app.util.ToastUtil;
import com.spreada.utils.chinese.ZHConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import app.adapter2.TeleSelectAdapter;
import app.api.DefaultResultListener;
import api.bridge.FormApi;
import logging.Logger;
import app.model2.ContactsTele;
import trace.ClickTracer;
import app.util.SelranoUtil;
import app.util.SystemUtil;
import app.ui.view.AlertDialogView;

/**
 * 语音会议选择联系人方法类
 *
 *
 */
public class GroupContactActivity extends BaseActivity{
    /**
     * Backing list handed to the adapter in init; the search action clears it in place, and
     * loadMoreHandler replaces it with the adapter's own list before appending.
     */
    public List<ContactsTele> contacts = new ArrayList<ContactsTele>();
    /** 列表 */
    public ListView listView;
    /** 适配器 */
    public TeleSelectAdapter adapter;
    
	public SwipeRefreshAndLoadMoreLayout refreshLayout;
	
	public static GroupContactActivity instance;		
	/**
	 * User ids from the "userlist" extra, passed to the adapter as entries that cannot be
	 * selected; it stays null when the Intent carries no extras at all.
	 */
	public ArrayList<String> cantSelectedUserList;
    /**Intent携带的参数指定选中的成员数量改变*/
    public static final String PARAM_NAME_SELECTED_CHANGE_COUNT = "select_change_count";
    
    /**
     * 1-based page number sent with every query: the search action resets it to 1, loadMore
     * increments it before requesting, and loadMoreHandler steps it back when a page comes back
     * empty or missing.
     */
    public int pageIndex = 1;
    /**
     * Rows requested per page; searchHandler compares the first page's size with this to decide
     * whether to mark more data as available.
     */
    public int pageSize = 10;

    
    public SearchEditText searchEditText;
    /**
     * Last search text after conversion to simplified script; loadMore reuses it so that later
     * pages follow the same query.
     */
    public String keyword;
    
    public String selranoId = "";
    public FormApi searchHelper;
    /**
     * Assigned on the search worker thread and read by searchHandler after message 1, so it is
     * always set before that message is posted.
     */
    public List<ContactsTele> searchResults;
    public ImageView searchCancelButton;
    
    /**
     * Converts the typed text to simplified Chinese characters with ZHConverter, so every query is
     * sent in simplified script.
     */
    public String change(String str) {
		ZHConverter converter = ZHConverter.getInstance(ZHConverter.SIMPLIFIED);
		return converter.convert(str);
	}
	
    /**
     * The result code is always RESULT_CANCELED; the count of changed selections in the extra is
     * the only data handed back.
     */
    public View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // exit() sits in finally so the trace is closed even if building the result throws.
            ClickTracer.enter(arg0);
            try {
                Intent i = new Intent();
                Logger.log(Log.DEBUG,"do====GroupContactActivity.ItemSelectedChangeCount:"+ adapter.getSelectedTotal());          
                i.putExtra(PARAM_NAME_SELECTED_CHANGE_COUNT,adapter.getSelectedTotal());

                GroupContactActivity.this.setResult(RESULT_CANCELED, i);
                GroupContactActivity.this.finish();
            } finally {
                ClickTracer.exit();
            }
        }
    };
    
    
    public View.OnClickListener clearSearchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                // Clearing must come before hiding: setText fires the TextWatcher with start 0,
                // which would make the button visible again. Clearing the text does not rerun the
                // search, so the list keeps its rows.
                searchEditText.setText("");
                v.setVisibility(View.GONE);
            } finally {
                ClickTracer.exit();
            }
        }
    };
    
    Timer timer = new Timer();
    /**
     * Both outcomes dismiss the progress dialog first. After message 1 the adapter holds a fresh
     * copy of searchResults rather than the contacts field.
     */
    public Handler searchHandler = new Handler(){
        public void handleMessage(Message msg) {
        	dismissProgressDialog();
            switch(msg.what){
                case 1:
                	List<ContactsTele> list = new ArrayList<ContactsTele>();
                	list.addAll(searchResults);
                	adapter.setContacts(list);
                    if(list.size() != 0){
                        // More data is marked only for a full first page: with pageSize 10, 10
                        // results set it to true, while 7 results leave the flag as it was.
                        if(list.size() == pageSize){
                        	refreshLayout.setMoreData(true);
                        }
                    }	
                	break;
                case -1:
                	// Message -1 covers both a null query result and a missing helper, and turns
                	// load-more off.
                	refreshLayout.setMoreData(false);
                	break;
            }
        }

		
    };
	
    public void init() {
    	
    	Bundle bundle = getIntent().getExtras();
        
        // Without extras cantSelectedUserList remains null and is passed to the adapter as null.
        if (bundle != null) {
        	
        	if (bundle.getStringArrayList("userlist")!=null ){
               cantSelectedUserList = bundle.getStringArrayList("userlist");
            }else{
               cantSelectedUserList = new ArrayList<String>();
            }        	
        }

		// Must be created before the listeners below can fire, since both search and load-more go
		// through it; views are looked up here, so init runs after setContentView.
		searchHelper = new FormApi(context);
    	
        listView = (ListView) findViewById(R.id.tele_listView);
        adapter = new TeleSelectAdapter(context,contacts,cantSelectedUserList);
        listView.setAdapter(adapter);
              
        refreshLayout = (SwipeRefreshAndLoadMoreLayout)findViewById(R.id.tele_list_refresh_view);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW,  Color.GREEN);  
        refreshLayout.setListView(context, listView);
        refreshLayout.setMoreData(true);
        refreshLayout.setEnabled(false);
    	refreshLayout.setOnLoadListener(new SwipeRefreshAndLoadMoreLayout.LoadMoreListener(){

    		@Override
			public void onLoad() {
    			// More data is re-armed before each load; loadMoreHandler turns it off again when
    			// the page comes back empty.
    			refreshLayout.setMoreData(true);
				loadMore();	 				
			}
    	});
    	
        searchEditText = (SearchEditText) findViewById(R.id.etdata);
        searchEditText.setHint(getResources().getString(R.string.enter_name_search));
        searchEditText.setVisibility(View.VISIBLE);
        searchCancelButton = (ImageView) findViewById(R.id.search_cancel);
        searchCancelButton.setOnClickListener(clearSearchListener);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent arg2) {
                switch(actionId){
                    case EditorInfo.IME_ACTION_SEARCH:
                        keyword = change(searchEditText.getText().toString());
                        Logger.log(Log.DEBUG,"yyh searchkey  s-->"+keyword);
                        // Empty and non-empty keywords alike clear the list and reset pageIndex to
                        // 1; only a non-empty keyword goes on to query.
                        if(keyword == null || "".equals(keyword)){
                            if(contacts != null)
                            contacts.clear();
                            adapter.setContacts(contacts);
                        }
                        pageIndex = 1;
                        if(contacts != null){
                            contacts.clear();
                            adapter.setContacts(contacts);
                        }
                        if(keyword == null || "".equals(keyword)){                        
                        }else{
                            if (SystemUtil.isNetworkConnected(context)) {
                          	  // Any open dialog is dismissed before the spinner is shown, so
                          	  // repeated searches replace the dialog rather than open a second
                          	  // one.
                          	  dismissProgressDialog();
                          	  showProgressDialog3();
                          	  // The network query runs off the UI thread and reports back only
                          	  // through searchHandler messages 1 and -1.
                          	  new Thread(new Runnable() {
                          		  
                                    @Override
                                    public void run() {
                                        if(searchHelper != null){
                                            Logger.log(Log.DEBUG,"GroupContactActivity.  key : " + keyword);
                                            searchResults = searchHelper.queryContacts(new DefaultResultListener(), selranoId, keyword,
                                                    pageIndex, pageSize);
                                            if (searchResults != null) {
                                                searchHandler.sendEmptyMessage(1);
                                            } else if (searchResults == null) {
                                                searchHandler.sendEmptyMessage(-1);
                                            }
                                        }else{
                                            searchHandler.sendEmptyMessage(-1);
                                        }
                                    }
                                }).start();
                          	  
                            } else {
                                ToastUtil.show(getResources().getString(R.string.check_connection));
                            }
                        }
                        break;
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button appears whenever an edit starts at position 0, which includes
                // typing the first character; only clearSearchListener hides it.
                if(start == 0){
                    searchCancelButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sel_tele_conference);
        initTopBar(context.getResources().getString(R.string.select_group_contact));
        // Static instance is returned by getInstance() and also serves as the context for the
        // progress dialog in showProgressDialog3.
        instance = this;
		// selranoId must be set before init(), because every search and load-more request sends it.
		selranoId = SelranoUtil.getLoginConfig(context).getSelranoId();
        init();

        if (backButton != null) {
            backButton.setOnClickListener(backListener);
        }
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    public final void dismissProgressDialog() {
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
        }
    }

    /**
     * Reuses the inherited newAlertDialogUtil instead of creating a helper, showing a centered
     * spinner with no buttons.
     */
    public final void showProgressDialog3() {

        AlertDialogView dialogView = new AlertDialogView(instance);
        dialogView.setCenterProgressDialog("");

        newAlertDialogUtil.showViewDialogNoButtons(dialogView, false);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gives the same result as backListener; finish() is called and the key event is still
        // passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent();
            Logger.log(Log.DEBUG,"do====GroupContactActivity.ItemSelectedChangeCount:"+ adapter.getSelectedTotal());
            i.putExtra(PARAM_NAME_SELECTED_CHANGE_COUNT,adapter.getSelectedTotal());
            setResult(RESULT_CANCELED, i);
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }
    
    public static GroupContactActivity getInstance() {
        return instance;
    }
    
    /**
     * Redraws rows from the adapter's current list without fetching anything.
     */
    public void refresh(){
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Handles load-more results on the UI thread. The loading indicator is always cleared first.
     * Code 1 appends a page, and code 2 means an empty page. Code 0 (no list) clears loading
     * and decrements pageIndex, so the next pull asks for the same page.
     */
    public Handler loadMoreHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
        	refreshLayout.setLoading(false);
            switch (msg.what) {
                case 1:
                    // The list is read back from the adapter because after a search the adapter
                    // holds the copy made in searchHandler, not the contacts field; the new page
                    // is appended to that list.
                    contacts = adapter.getContacts();
                    contacts.addAll(loadMoreResults);
                    adapter.setContacts(contacts);
                    refreshLayout.setMoreData(true);
                    break;
                case 2:
                	refreshLayout.setMoreData(false);
                	ToastUtil.show(getResources().getString(R.string.no_more_data));
                	pageIndex --;
                	break;
                case 0:
                	pageIndex --;
                	break;
            }
        };
    };
	
    /**
     * pageIndex is incremented on the worker thread before the query, using the keyword of the
     * last search. Example: after a search for page 1 the first load asks for page 2, and if that
     * page is empty message 2 brings pageIndex back to 1.
     */
    public final void loadMore() {
        if (SystemUtil.isNetworkConnected(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    pageIndex ++;
                    if(searchHelper != null){
                        loadMoreResults = searchHelper.queryContacts(new DefaultResultListener(), selranoId, keyword,
                        		pageIndex, pageSize);
                        if (loadMoreResults != null && loadMoreResults.size() > 0) {
                        	loadMoreHandler.sendEmptyMessage(1);
                        } else if (loadMoreResults != null && loadMoreResults.size() == 0) {
                        	loadMoreHandler.sendEmptyMessage(2);
                        } else{
                        	loadMoreHandler.sendEmptyMessage(0);
                        }
                    }
                }
            }).start();
        } else {
        	// Without a network no thread starts, so the loading indicator has to be cleared here.
        	refreshLayout.setLoading(false);
            ToastUtil.show(getResources().getString(R.string.check_connection));
        }
    }
    
    /**
     * Page fetched by loadMore's worker thread and read by loadMoreHandler on message 1.
     */
    public List<ContactsTele> loadMoreResults;
    
}
