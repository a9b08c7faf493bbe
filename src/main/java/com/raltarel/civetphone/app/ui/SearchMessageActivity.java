/*
 * Searches the messages of one chat, which is named by the chatJID extra. Each edit of the
 * SearchEditText runs search against MessageDao, keeps only non-null messages that parse as normal
 * type, and fills the ListView. Clearing the text hides the cancel button and empties the list.
 * Tapping a result opens ChatActivity with that message's seq as search_id.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.contact.MessageParser;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.view.widget.SearchEditText;
import app.util.ToastUtil;

import app.store.MessageDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.message.BaseMsg;

import trace.ClickTracer;

import app.adapter2.SearchMessageAdapter;

import logging.Logger;

public class SearchMessageActivity extends BaseActivity{
    /**
     * Set from the chatJID extra. It scopes searchMessages to one chat and is passed as "to" when
     * a result is opened.
     */
    public String jid;
    public SearchEditText searchEditText;
    /**
     * Created in init and given to the adapter. search and clearResults change it in place, and
     * click positions index into it.
     */
    public List<IMMessage> results;
    public SearchMessageAdapter adapter;
    public ListView listView;
    public ImageView cancelButton;
    public String keyword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_message);
        initTopBar(getResources().getString(R.string.chatlist_title));//设置标题
        // parserIntent runs before init, so jid is set before any text change can start a search.
        parserIntent();
        init();

    }

    public final void init() {
        cancelButton = (ImageView) findViewById(R.id.search_cancel);
        cancelButton.setOnClickListener(clearClickListener);
        searchEditText = (SearchEditText) findViewById(R.id.etdata);
        SpannableString ss = new SpannableString(getResources().getString(R.string.search_chat_content));//定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);//设置字体大小 true表示单位是sp

        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        searchEditText.setHint(new SpannedString(ss));

        searchEditText.setVisibility(View.VISIBLE);
        searchEditText.requestFocus();
        listView = (ListView) findViewById(R.id.search_message_list);
        results = new ArrayList<IMMessage>();
        adapter = new SearchMessageAdapter(this, context, results);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClickTracer.trackItemClickStart(view, position);
                try {
                    Intent intent = new Intent(SearchMessageActivity.this, ChatActivity.class);
                    // position indexes results directly, so the list must still match what the
                    // adapter shows.
                    intent.putExtra("search_id", results.get(position).getSeq());
                    intent.putExtra("fromActivity", "SearchMessageActivity");
                    intent.putExtra("to", jid);

                    startActivity(intent);
                } finally {
                    ClickTracer.trackItemClickEnd();
                }

            }
        });
        searchEditText.addTextChangedListener(queryWatcher);
        searchEditText.setOnEditorActionListener(editorListener);

    }
    public View.OnClickListener clearClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.trackClickStart(v);
            try {
                // Setting empty text fires queryWatcher, which hides this button and clears the
                // results.
                searchEditText.setText("");
            } finally {
                ClickTracer.trackClickEnd();
            }
        }
    };
    public TextWatcher queryWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty edit runs a full database search right away, on the UI thread where
            // TextWatcher callbacks run.
            int len = s.length();
            if (len > 0) {
                cancelButton.setVisibility(View.VISIBLE);
                search();
            } else {
                cancelButton.setVisibility(View.GONE);
                clearResults();
            }

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,int count) {
        }

    };
    public TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning true consumes every editor action, so the keyboard's action key does
            // nothing here.
            return true;
        }

    };
    public final void search(){
        results.clear();
        keyword=searchEditText.getText().toString();
        Logger.log(Log.DEBUG,"rtn==============searchMessageAction==");
        // Rows are kept only when getContent is non-null and MessageParser gives type normal, so
        // other message types never reach the list.
        List<IMMessage> list=MessageDao.getInstance(context).searchMessages(jid,0,15,keyword);
        if (list!=null){
            for (IMMessage msg: list){
                if (msg.getContent()!=null && MessageParser.parse(msg.getContent()).getType()== BaseMsg.MsgType.normal) {
                    results.add(msg);
                }
            }
            adapter.updateMessages(results);
            // A null list and an empty filtered result both show the same "no message" toast.
            if (results.size()==0) {
                ToastUtil.show(getResources().getString(R.string.no_search_message));
            }
            sortByTime(results);

        }else {
            ToastUtil.show(getResources().getString(R.string.no_search_message));
        }
    }
    public final void clearResults(){
        results.clear();
        // Empties the list given to the adapter and asks it to redraw.
        adapter.notifyDataSetChanged();
    }
    public final void sortByTime(List<IMMessage> list){
        Collections.sort(list, new Comparator<IMMessage>() {
            @Override
            public int compare(IMMessage o1, IMMessage o2) {
                // Swapping o1 and o2 makes the order descending by getSender's compareTo. For
                // example, senders "a", "c", "b" sort to c, b, a.
                return o2.getSender().compareTo(o1.getSender());
            }
        });

    }
    @Override
    public void parserIntent() {
        // A missing extra leaves jid null, and that null is passed to searchMessages and to
        // ChatActivity.
        jid=getIntent().getStringExtra("chatJID");

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
