/*
 * Lets the user write a comment on a friend-circle post and send it to the server. onCreate reads
 * the "friendCircleID" extra, loads that post from FriendCircleDao, and wires the confirm button
 * and the length-limited editor through init. A click checks the input and the network, then a
 * worker thread calls sendRevert; on success the same thread runs refreshDetailList to merge
 * server comments into the local store. The worker reports a result code to resultHandler, which
 * shows a toast on the UI thread.
 */
package com.raltarel.civetphone.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.FriendView.FriendCircleManager;
import com.raltarel.view.widget.NoShareEditText;
import app.util.ToastUtil;

import api.bridge.TextApi;
import app.api.DefaultResultListener;
import app.dialog.DialogHelper;
import app.model2.ChatMessage;
import app.model2.UserProfile;
import app.store.FriendCircleDao;
import trace.ClickTracer;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表评论界面
 *
 */
public class PostCommentActivity extends BaseActivity {
	/**
	 * 确认评论按钮
	 */
	public ImageButton confirmButton;
    /**
     * Comment input; init's watcher keeps its length within the friends_post_comments_limit
     * resource.
     */
    public NoShareEditText commentEdit;
    // 进度条
 	public DialogHelper progressHelper;
    // 朋友圈原文ID
    public String friendCircleId = null;
 	/**
 	 * Replaced in onCreate by the stored record for friendCircleId; refreshDetailList keys its
 	 * comment queries on this object's getReply() and writes the merged list back with setUsers.
 	 */
 	public ChatMessage friendCircle = new ChatMessage();
 	public TextApi commentService;
 	public int pageDetailNum = 1;// 当前分页
 	public int pageDetailDataNum = 50;// 每页的评论数
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_comment);
		
	    initTopBar(getResources().getString(R.string.comment_btn));
	    friendCircleId = getIntent().getStringExtra("friendCircleID");
	    friendCircle = FriendCircleDao.getInstance(context).getPersonalRecord(friendCircleId);
	    progressHelper = new DialogHelper(this);
		
		init();
		
		commentService = new TextApi(context);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {

		super.onResume();
	}
	public final void init(){
		confirmButton = (ImageButton) findViewById(R.id.confirmBtn);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(confirmClickListener);
		
		commentEdit = (NoShareEditText) findViewById(R.id.editComment);
		
		commentEdit.addTextChangedListener(new TextWatcher(){
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            	// When the text passes the limit it is cut to its first limit characters. setText
            	// runs this watcher again, but the text is then exactly at the limit, so it does
            	// not loop. Example: limit 140, a paste makes 150 characters, a toast is shown and
            	// 140 are kept.
            	if (s.length() > context.getResources().getInteger(R.integer.friends_post_comments_limit)) {
    				ToastUtil.show(getResources().getString(R.string.friend_comment_limit));
					commentEdit.setText(s.subSequence(0, context.getResources().getInteger(R.integer.friends_post_comments_limit)));
            	}
            }
        });
	}
	
	/**
	 * 确认评论
	 */
	public View.OnClickListener confirmClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
					// 获取输入评论
					final String content = commentEdit.getText().toString();
					// Only the exact empty string is rejected, so whitespace-only text is still
					// sent; the empty case returns without finishing the activity.
					if (!content.equals("")) {
						if (SystemUtil.isNetworkConnected(context)) {
							// The dialog is dismissed on the UI thread right after the thread
							// starts, and the activity finishes without waiting for the result;
							// the outcome reaches the user only as a toast from resultHandler.
							showProgressDialog("");
							
							// 提交评论到服务器
							Thread thread = new Thread() {
								public void run() {

									// 确认发送
									Message msg = Message.obtain();
									// Starts as 0, the "server refused" code, and is overwritten
									// once the server's answer is known.
									msg.what = 0;

									// The reply string chooses the code: "true" gives 1, "false"
									// gives 0, and any other text or null gives 3.
									String generalStr = commentService.sendRevert(null, 1,
											content, getLoginConfig().getDefaultTitle(), "taiwan",friendCircleId, "","revertId");

									if (generalStr != null) {
										if (generalStr.equals("true")) {
											//  评论后更新评论列表
											msg.what = 1;
											// Runs on this worker thread before the message is
											// sent, so its network and database work stays off the
											// UI thread.
											refreshDetailList();
											
										} else if (generalStr.equals("false")) {
											msg.what = 0;
										} else {
											msg.what = 3;
										}
									} else {
										// 出错
										msg.what = 3;
									}
									resultHandler.sendMessage(msg);
								};
							};
							thread.start();
						} else {
							ToastUtil.show(getResources().getString(R.string.check_connection));
						}
						// Also reached when there is no network, after the connection toast, so
						// the screen closes in that case too.
						finish();
						dismissProgressDialog();
					} else {
						ToastUtil.show(getResources().getString(R.string.input_null_prompt));
						return;
					}
				
				
			} finally {
				ClickTracer.onClickEnd();
			}
		}

	};
	
	/**
	 * Tells the user when the server refused the comment (0) or the request failed (3).
	 */
	public Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 1 (success) matches no branch, so a successful post shows no toast.
			if (msg.what == 0) {
				ToastUtil.show(getResources().getString(R.string.comment_error));
			} else if (msg.what == 3) {
				ToastUtil.show(getResources().getString(R.string.submit_error));
			}
		}
	};

	 // 刷新评论或查看朋友评论列表，从网络端获取评论列表，并更新到本地
    public boolean refreshDetailList() {
    	boolean isReflash = true;
    	FriendCircleDao userDao;
    	TextApi service;
		List<UserProfile> oldList = new ArrayList<UserProfile>();
    	List<UserProfile> users = new ArrayList<UserProfile>();
    	List<UserProfile> newUsers = new ArrayList<UserProfile>();
        List<UserProfile> deleteUsers;
    	List<UserProfile> oldDeleteUsers;
        List<UserProfile> oldShowUsers = new ArrayList<UserProfile>();
    	userDao = FriendCircleDao.getInstance(context);
    	service = new TextApi(context);
    	// Local comments of type 2 for this post; the last one's getCity() value is sent as
    	// revertID below.
    	oldDeleteUsers = userDao.getCommentsOf(friendCircle.getReply(), 2);

    		String revertID = null;
    		if(oldDeleteUsers!=null && oldDeleteUsers.size()>0){  //取本地最后一条评论的ID
    			revertID = oldDeleteUsers.get(oldDeleteUsers.size()-1).getCity();
    		}
       	    String status = service.getFriendCircleInfoRevertByIdAndTime(new DefaultResultListener(), friendCircle.getReply(), revertID, getLoginConfig().getDefaultTitle());
		    if(status != null){
		    	// If status is null, users stays the empty list made above.
		    	users =  new FriendCircleManager(context).parseRevertInfos(status);
		    }
		    if (oldDeleteUsers != null) {	 
		    	newUsers.addAll(oldDeleteUsers);
		    }
    		if(users != null){
                // Walks backwards so that removing index i never shifts entries not yet visited. A
                // local comment is dropped when any fetched comment has the same nickname.
                // Example: local [A, B, C] and fetched [B] leave [A, C].
                for(int i = newUsers.size()-1;i>=0;i--){
                    for(int j=0;j<users.size();j++){
                        if(newUsers.get(i).getNickname().equals(users.get(j).getNickname())){
                            newUsers.remove(i);
                            break;
                        }
                    }
                }
                // Only fetched comments with level 1 are added. A fetched comment with another
                // level still removed its local namesake above, so it ends up in neither list.
                for(int i = 0;i<users.size();i++){
                    if(users.get(i).getLevel() == 1){
                        oldShowUsers.add(users.get(i));
                    }
                }
                newUsers.addAll(oldShowUsers);
            }

    		if(newUsers.size() > 0) {
	    		deleteUsers = new ArrayList<UserProfile>();
	    		for (int j = 0; j < newUsers.size(); j++) {
	    			// Every merged comment is stamped with the post's getReply() value before
	    			// saving.
	    			newUsers.get(j).setGender(friendCircle.getReply());
	    			if (newUsers.get(j).getLevel() == 1) {
	    				deleteUsers.add(newUsers.get(j));
					}
				}
	    		//保存评论
	    		userDao.updateComments(newUsers,2);
	    		newUsers = userDao.getCommentsOf(friendCircle.getReply(), 2);
	    		friendCircle.setUsers(newUsers);
    		}
    	return isReflash;
    }

    public final void dismissProgressDialog(){
		progressHelper.dismiss();
	}
	
	/**
	 * 显示进度
	 * @param alertMsg
	 */
	public final void showProgressDialog(String alertMsg){
		// Shows a progress dialog with an empty key and no listener; the false flag is passed
		// through unchanged.
		progressHelper.showProgressDialogWithKey("",alertMsg, null,false);
	}
}
