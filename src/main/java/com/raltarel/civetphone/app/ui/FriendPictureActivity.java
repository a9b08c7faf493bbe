/*
 * Pages full-screen through friend-circle pictures and, for a stored post, offers praise, comment
 * and detail actions. readArguments takes the pictures from the post named by "friendCircleID"
 * when imageDisplayType is "personalDetailImage", or from the "nameList" extra otherwise, and
 * onWindowFocusChanged jumps once to the start "position". The praise button's state comes from
 * the post's comments: a type-0 comment spoken by the logged-in user means the user has already
 * praised it. Praising or withdrawing goes through FriendCircleManager, then loadCommentPage runs
 * on a worker thread and PictureHandler closes the wait dialog on the main looper.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.PictureAdapter;
import com.raltarel.civetphone.data.CommentDao;
import com.raltarel.civetphone.data.GroupStore;
import app.dialog.DialogHelper;
import com.raltarel.civetphone.util.JidUtils;
import com.raltarel.civetphone.model.query.CommentQuery;
import com.raltarel.civetphone.model.bean.CircleComment;
import com.raltarel.civetphone.model.bean.FriendCircle;
import com.raltarel.view.widget.CircleFlowIndicator;
import com.raltarel.civetphone.view.widget.ProgressDialog2;
import com.raltarel.view.widget.ViewFlow;
import com.raltarel.view.widget.FriendView.FriendCircleManager;

import app.model2.ChatMessage;
import app.store.FriendCircleDao;
import app.util.ToastUtil;
import trace.ClickTracer;

import java.util.ArrayList;
import java.util.List;

public class FriendPictureActivity extends BaseActivity {
	
	private ViewFlow imageFlow;
	private PictureAdapter imageAdapter;
	//判断位置
	private int position = 0;
	/**
	 * Makes the jump to position happen on the first focus only, so later focus changes keep the
	 * page the user is on.
	 */
	private boolean needsInitialSelection = true;
	/*传过来的好友ID*/
	private String friendId;
	/*这张好友圈里的数据*/
		FriendCircle friendCircle = new FriendCircle();
	/*分类iamgeDisplayType*/
	private String imageDisplayType = null;
	/*传过来的好友圈ID*/
	String friendCircleId = null;
	/*判断分类*/
	private boolean isPersonalDetail = false;
	/*传过来的好友圈中图片*/
	private List pictureUrls = null;
	/*底部一些按钮*/
	private RelativeLayout jumpActivityLayout;
	private Button jumpActivityButton;
	private TextView personalDetailText;
	private boolean isFriend = false;
	Button praiseButton;
	private Button commentButton;
	
	private View.OnClickListener jumpListener= new JumpActivityListener(this);
	/*评论页面跳转*/
	private View.OnClickListener commentListener = new CommentListener(this);
	/*点赞*/
	private View.OnClickListener praiseListener = new PraiseListener(this);
	DialogHelper dialogHelper;
	
	/**
	 * loadCommentPage asks for page 1 of up to 50 comments; nothing here changes these values.
	 */
	public int pageNumber =1; 
	public int pageSize= 50;
	/**
	 * True when the user has no praise on the post. It is set in onCreate and after request 122,
	 * and PraiseListener flips it.
	 */
	private boolean canPraise; 
	/**
	 * Comment id of the user's own praise, passed to deleteRevert when the praise is withdrawn.
	 */
	String praiseId;
	/**
	 * Bound to the main looper (see PictureHandler), so the reload thread's result can close the
	 * dialog.
	 */
	Handler uiHandler = new PictureHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictures_friend);
		initTopBar(getResources().getString(R.string.pictureview_title));
		this.dialogHelper = new DialogHelper(this);
		readArguments();
		imageFlow = (ViewFlow) findViewById(R.id.viewflow);
		// The adapter gets the picture list and display type chosen by readArguments, which must
		// have run first.
		imageAdapter = new PictureAdapter(this,pictureUrls,friendId,imageDisplayType);
		imageFlow.setAdapter(imageAdapter);
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		imageFlow.setFlowIndicator(indic);
		jumpActivityLayout = (RelativeLayout) findViewById(R.id.jump_activity_layout);
		jumpActivityButton = (Button)findViewById(R.id.jump_activity_btn);
		personalDetailText = (TextView) findViewById(R.id.personal_detail_content);
		praiseButton = (Button)findViewById(R.id.jump_zan_btn);
		commentButton = (Button)findViewById(R.id.jump_comment_btn);
		// Outside personal-detail mode the bottom bar stays as the layout defines it, and no
		// praise state is computed.
		if(isPersonalDetail){
			jumpActivityLayout.setVisibility(View.VISIBLE);
			personalDetailText.setVisibility(View.VISIBLE);
			personalDetailText.setText(friendCircle.getContent());
			// Non-friends see only the post text; the three actions are hidden, and their
			// listeners are never set.
			if(!isFriend){
				jumpActivityButton.setVisibility(View.GONE);
				praiseButton.setVisibility(View.GONE);
				commentButton.setVisibility(View.GONE);
			}else{
				jumpActivityButton.setVisibility(View.VISIBLE);
				praiseButton.setVisibility(View.VISIBLE);
				commentButton.setVisibility(View.VISIBLE);
				jumpActivityButton.setOnClickListener(jumpListener);
				praiseButton.setOnClickListener(praiseListener);
				commentButton.setOnClickListener(commentListener);
				/*获取点赞信息*/
				List mList = friendCircle.getComments();
				// Scans every comment: any type-0 comment whose speaker's user id equals the login
				// user id disables praise, and the last such comment gives praiseId. For comments
				// [type 1 by me, type 0 by me], canPraise is false and praiseId is the second
				// comment's id; a null or empty list leaves praise enabled.
				if(mList !=null && mList.size() >0){
					boolean hasMyPraiseRecord = false;
					for(int j=0;j<mList.size();j++){
						Integer t = ((CircleComment)mList.get(j)).getType();
						String speakerId = ((CircleComment)mList.get(j)).getSpeakerJid();
						if(t.intValue() ==0 && JidUtils.getUserId(speakerId).compareTo(getLoginConfig().userId)==0){
							praiseId = ((CircleComment)mList.get(j)).getCommentId();
							canPraise = false;
							hasMyPraiseRecord = true;
						}
					}
					if(!hasMyPraiseRecord){
						canPraise = true;
					}
				}else{
					canPraise = true;
				}
				// The button offers praise, or shows the cancel text to withdraw an existing
				// praise.
				if(canPraise){
					praiseButton.setText(context.getResources().getString(R.string.praise_btn));
				}else {
					praiseButton.setText(context.getResources().getString(R.string.cancel));
				}
			}
		}
	}

	@Override
	protected final void readArguments() {
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		friendId = intent.getStringExtra("friendID");
		imageDisplayType =  intent.getStringExtra("imageDisplayType");
		friendCircleId = intent.getStringExtra("friendCircleID");
		// A missing "imageDisplayType" extra throws here. In personal-detail mode the post comes
		// from GroupStore, and its images are used instead of any "nameList" extra.
		if(imageDisplayType.compareTo("personalDetailImage")==0){
			isFriend  = intent.getBooleanExtra("isFriend", false);
			// The post row must exist, since its images are read straight away.
			friendCircle = GroupStore.getInstance(context).getFriendCircle(friendCircleId);
			pictureUrls = friendCircle.getImages();
			isPersonalDetail = true;
		}else {
			pictureUrls =  intent.getStringArrayListExtra("nameList");
		}
		super.readArguments();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops messages still queued by a reload thread so none are handled after the screen is
		// gone; PictureHandler also ignores messages while finishing.
		uiHandler.removeCallbacksAndMessages(null);
		jumpListener = null;
		praiseListener = null;
		commentListener = null;
		releaseViews(findViewById(R.id.activity_main));
		System.gc();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
		case 122:
			// Only result 123 with data changes anything. The post is re-read by the id it
			// returns, and the praise state is computed with the same rules as onCreate.
			if(resultCode == 123 && data !=null){
				String intentFriendCircleId = data.getStringExtra("friendCircleID");
				friendCircle = GroupStore.getInstance(context).getFriendCircle(intentFriendCircleId);
				List mList = friendCircle.getComments();
				if(mList !=null && mList.size() >0){
					boolean hasMyPraiseRecord = false;
					for(int j=0;j<mList.size();j++){
						Integer t = ((CircleComment)mList.get(j)).getType();
						String speakerId = ((CircleComment)mList.get(j)).getSpeakerJid();
						if(t.intValue() ==0 && JidUtils.getUserId(speakerId).compareTo(getLoginConfig().userId)==0){
							praiseId = ((CircleComment)mList.get(j)).getCommentId();
							canPraise = false;
							hasMyPraiseRecord = true;
						}
					}
					if(!hasMyPraiseRecord){
						canPraise = true;
					}
				}else{
					canPraise = true;
				}
				if(canPraise){
					praiseButton.setText(context.getResources().getString(R.string.praise_btn));
				}else {
					praiseButton.setText(context.getResources().getString(R.string.cancel));
				}
			}
			break;
		default:
			break;
		}
	}


	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (needsInitialSelection) {
            imageFlow.setSelection(position);
            needsInitialSelection = false;
        }
	}

	static void showProgress(FriendPictureActivity activity, String message) {
		ProgressDialog2 progressDialog = new ProgressDialog2(activity.context);
		progressDialog.setCenterProgressDialog(message);
		activity.dialogHelper.showProgressDialog(progressDialog);
	}

	static void dismissProgress(FriendPictureActivity activity) {
		activity.dialogHelper.dismissDialog();
	}
	
	/**
	 * Reads one page of the post's comments and marks each one with the post's circle id. Walking
	 * from the last comment to the first, it keeps those with status 1 as the visible comments, in
	 * that reversed order. A type-0 comment by the user resets praiseId, so the earliest such
	 * comment in the page wins. Every fetched comment, not only those with status 1, is saved
	 * through GroupStore.saveComments with 2. It returns true whether or not comments came back.
	 */
	public final boolean loadCommentPage(){
		int totalCount =0;
		GroupStore groupStore = GroupStore.getInstance(context);
		CommentDao commentDao = new CommentDao(context);
		List friendCircles = new ArrayList();
		totalCount = groupStore.getCount();
		CommentQuery fc = new CommentQuery();
		// The friend's user id is taken from the post's friend jid.
		List commentList =  CommentDao.queryComments(fc, JidUtils.getUserId(friendCircle.getFriendJid()), friendCircle.getCircleId(), pageNumber, pageSize);
		if(commentList!=null && commentList.size()>0){
			List circleComments = new ArrayList();
			for(int i=commentList.size()-1;i>=0;i--){
				((CircleComment)commentList.get(i)).setCircleId(friendCircle.getCircleId());
				if(((CircleComment)commentList.get(i)).getStatus() ==1){
					circleComments.add((CircleComment)commentList.get(i));
					CircleComment comment = (CircleComment)commentList.get(i);
					if(comment.getType().intValue() ==0 && JidUtils.getUserId(comment.getSpeakerJid()).compareTo(getLoginConfig().userId)==0){
						praiseId = comment.getCommentId();
					}
				}
					
			}
			// Runs on the worker thread started by PraiseListener, not on the main thread.
			GroupStore.saveComments(commentList, 2);
			friendCircle.setVisibleComments(circleComments); 
			return true;
		}else{
			return true;
		}
	}
	
	

	/** Opens the post's detail page; a change there comes back under request code 122. */
	static class JumpActivityListener implements View.OnClickListener {
		private final FriendPictureActivity activity;

		JumpActivityListener(FriendPictureActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// ClickTracer is told the click starts and, through finally, that it ends even if
			// starting the activity throws.
			ClickTracer.onClickStart(v);
			try {
				Intent intent = new Intent(activity, PersonalDynamicDetailActivity.class);
				intent.putExtra("friendCircleID", activity.friendCircleId);
				// Request 122 brings the changed post back to onActivityResult when the detail
				// page returns 123.
				activity.startActivityForResult(intent, 122);
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	}

	/** Opens the comment page of the post; back here the praise state is read again (122). */
	static class CommentListener implements View.OnClickListener {
		private final FriendPictureActivity activity;

		CommentListener(FriendPictureActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				Intent intent = new Intent(activity, PostCommentActivity.class);
				intent.putExtra("friendCircleID", activity.friendCircleId);
				activity.startActivityForResult(intent, 122);
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	}

	/**
	 * Praises the post, or takes the user's praise (praiseId) back, through the friend circle's
	 * own store and upload service, then reads the post's comments again off the main thread.
	 */
	static class PraiseListener implements View.OnClickListener {
		private final FriendPictureActivity activity;

		PraiseListener(FriendPictureActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				// When the post row is missing, nothing happens apart from the tracer calls in
				// finally.
				ChatMessage post = FriendCircleDao.getInstance(activity.context).getRecord(activity.friendCircleId);
				if (post == null) {
					return;
				}
				FriendCircleManager manager = new FriendCircleManager(activity);
				// The button text and canPraise flip at once, before the reload. Withdrawing
				// passes praiseId and the post's reply field to deleteRevert.
				if (activity.canPraise) {
					manager.addFriendPost(2, post, 0, "");
					activity.canPraise = false;
					activity.praiseButton.setText(activity.getResources().getString(R.string.cancel));
				} else {
					manager.deleteRevert(2, activity.praiseId, post.getReply(), "");
					activity.canPraise = true;
					activity.praiseButton.setText(activity.getResources().getString(R.string.praise_btn));
				}
				showProgress(activity, activity.getResources().getString(R.string.wait_for_moment));
				// The reload runs off the main thread, and its true or false becomes message 1 or
				// 0 for uiHandler.
				new Thread() {
					@Override
					public void run() {
						activity.uiHandler.sendEmptyMessage(activity.loadCommentPage() ? 1 : 0);
					}
				}.start();
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	}

	/** The comments were read again: what 1 done, what 0 failed. */
	static class PictureHandler extends Handler {
		private final FriendPictureActivity activity;

		PictureHandler(FriendPictureActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// A finishing activity does no dialog or toast work.
			if (activity.isFinishing()) {
				return;
			}
			dismissProgress(activity);
			// Any code other than 1 shows the check-connection toast after the dialog closes.
			if (msg.what != 1) {
				ToastUtil.show(activity.getResources().getString(R.string.check_connection));
			}
		}
	}
}
