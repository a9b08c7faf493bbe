/*
 * Shows the replies to one message, read from MessageDao, in two groups: entries without reply
 * text first, then entries with text, each group preceded by a header row of type 404. A local
 * broadcast for a new reply to the same message rebuilds the list, bumps the reply count and
 * refreshes the title and adapter. parserIntent must run before initView because the adapter is
 * built on replyList. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.raltarel.civetphone.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import app.adapter2.ReplyMessageAdapter;
import logging.Logger;
import app.message.ReplyMessage;
import app.store.MessageDao;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.IMMessage;

import java.util.ArrayList;
import java.util.List;

public class ReplyCountActivity extends BaseActivity
{
    
    public ListView listView;
    
    public List<ReplyMessage> replyList;
    
    public ReplyMessageAdapter adapter;
    
    public IMMessage message;
    
  
    
    public final void initView(){
        listView = (ListView) findViewById(R.id.reply_list);
        adapter = new ReplyMessageAdapter(this, replyList, message);
        listView.setAdapter(adapter);
        
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_main);
        initTopBar(getResources().getString(R.string.reply_look));
        
        parserIntent();
        
        initView();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("roster.reply_message");
        AppContext.getLocalBroadcastManager().registerReceiver(replyReceiver, filter);
    }

    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AppContext.getLocalBroadcastManager().unregisterReceiver(replyReceiver);
    }


    @Override
    public void parserIntent()
    {
        Intent intent = getIntent();
        
        // The message passed under "immessage.key" identifies which replies to load and is read
        // again by the receiver.
        message = (IMMessage) intent.getParcelableExtra("immessage.key");
       
        List<ReplyMessage> allReply = MessageDao.getInstance(this).getReplyMessages(message.getMessageKey());
        //存放有回复文本的集合  
        List replyMessageList = new ArrayList();
        //存放没有回复文本的集合  
        List readList = new ArrayList();
      //根据回复文本是否为空分类  
        for(int i =0 ;i<allReply.size();i++){
        		// A null or empty reply text puts the entry in the no-text group.
        		if(allReply.get(i).getReplyText()!=null &&!allReply.get(i).getReplyText().isEmpty())
        		{
        			replyMessageList.add(allReply.get(i));
        		}
        		else
        		{
        			readList.add(allReply.get(i));
        		}
        }

        // Each header's content is a fixed prefix followed by the group size in parentheses, so
        // three entries give the suffix "(3)".
        ReplyMessage reply = new ReplyMessage();
        reply.setType(404);
        reply.setContent("2131888161(" + replyMessageList.size() + ")");

        ReplyMessage reply_no = new ReplyMessage();
        reply_no.setType(404);
        reply_no.setContent("2131888791(" + readList.size() + ")");

        // Final order: no-text header, no-text entries, text header, text entries.
        replyList = new ArrayList<>();
        replyList.add(reply_no);
       
        replyList.addAll(readList);
        replyList.add(reply);
        replyList.addAll(replyMessageList);

        // The title shows the stored reply count over the entry count. With 5 replies the list
        // holds 7 rows, minus 2 headers, giving 5.
        initTopBar(getResources().getString(R.string.reply_look)+"("+message.getReplyCount()+"/"+(replyList.size()-2)+")");


    }
    
    public BroadcastReceiver replyReceiver = new BroadcastReceiver()
    {
        
        @Override
        public void onReceive(Context content, Intent intent)
        {
            Logger.log(Log.DEBUG, "jo----ReplyCountActivity===BroadcastReceiver====start===");
            String messageFrom = intent.getStringExtra("immessage.from");
            
            // Continues only when a message is loaded and the broadcast sender matches it ignoring
            // case, or the message itself is from "brocast".
            if (!(ReplyCountActivity.this.message == null || (!messageFrom.equalsIgnoreCase(message.getFrom()) && !message.getFrom().equalsIgnoreCase("brocast"))))
            {
                
                String key = intent.getStringExtra("reply.message.key");
                //判断是否是这个消息的回复 回复  
                if(key.equalsIgnoreCase(message.getMessageKey())){
                	//重新查询集合  
                	// parserIntent rebuilds the grouped list with its two header rows, so the title
                	// below subtracts them.
                	parserIntent();
                	message.setReplyCount(message.getReplyCount()+1);
                	if(replyList.size()>1){
                		initTopBar(getResources().getString(R.string.reply_look)+"("+message.getReplyCount()+"/"+(replyList.size()-2)+")");

                	}
                	// parserIntent assigned a new list, so the adapter must be handed that list to
                	// show it.
                	adapter.setData(replyList);
                	
                }
            }
        }
    };
    
}
