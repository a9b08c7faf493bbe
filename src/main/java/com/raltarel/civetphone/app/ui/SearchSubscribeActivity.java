package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import java.util.ArrayList;
import java.util.List;

import app.account2.PublicSrvApi;
import app.dialog.DialogHelper;
import app.adapter2.SubscriptionAdapter;
import app.api.DefaultResultListener;
import app.model2.SubscribeMainBean;
import app.store.ListCache;
import app.util.SystemUtil;
import app.util.ToastUtil;
import util.StringUtil;

/**
 * Searches the public accounts by keyword. The results stay in listSubscribeMainBean while the
 * screen lives, so the detail screen can mark an account followed or not there; a tap on a row
 * opens SubscribeDetailActivity for it. Each row's box shows whether the account is followed
 * (pageIndex) and follows or leaves it; the results are kept in ListCache under SEARCH_KEY, the
 * list the adapter shows again after such a change.
 */
public class SearchSubscribeActivity extends BaseActivity {

    public static final String SEARCH_KEY = "search";

    public static List<SubscribeMainBean> listSubscribeMainBean;

    public EditText searchEdit;
    public ListView resultList;
    public TextView emptyText;
    public SubscriptionAdapter adapter;
    public DialogHelper progressDialog;

    public Handler searchHandler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (adapter == null) {
                return;
            }
            listSubscribeMainBean = msg.obj == null ? new ArrayList<SubscribeMainBean>() : (List<SubscribeMainBean>) msg.obj;
            ListCache.cache.put(SEARCH_KEY, listSubscribeMainBean);
            adapter.setCategoryItems(listSubscribeMainBean, SEARCH_KEY);
            emptyText.setVisibility(listSubscribeMainBean.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_subscribe);
        initTopBar(getResources().getString(R.string.chat_public));
        searchEdit = (EditText) findViewById(R.id.search_subscribe_edit);
        resultList = (ListView) findViewById(R.id.search_subscribe_list);
        emptyText = (TextView) findViewById(R.id.search_subscribe_empty);
        progressDialog = new DialogHelper(this);
        listSubscribeMainBean = new ArrayList<SubscribeMainBean>();
        adapter = new SubscriptionAdapter(this, listSubscribeMainBean, SEARCH_KEY);
        adapter.setFilter("other");
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubscribeMainBean bean = (SubscribeMainBean) adapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("public_id", bean.getUserJid());
                bundle.putSerializable("subscribe", bean);
                Intent intent = new Intent(SearchSubscribeActivity.this, SubscribeDetailActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Asks the public-service API for the first page of accounts matching key, off the UI thread.
     */
    public final void search(final String key) {
        if (StringUtil.isBlank(key)) {
            return;
        }
        if (!SystemUtil.isNetworkConnected(context)) {
            ToastUtil.show(getResources().getString(R.string.io_exception));
            return;
        }
        progressDialog.showProgressDialog(getResources().getString(R.string.wait_for_moment));
        final String subscriber = getLoginConfig().getUsername();
        new Thread() {
            @Override
            public void run() {
                PublicSrvApi api = new PublicSrvApi();
                api.setListener(new DefaultResultListener());
                List<SubscribeMainBean> result = api.searchGroups(subscriber, key, 20, 1, "");
                searchHandler.obtainMessage(1, result).sendToTarget();
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detail screen may have followed or unfollowed a listed account.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        listSubscribeMainBean = null;
        adapter = null;
        super.onDestroy();
    }
}
