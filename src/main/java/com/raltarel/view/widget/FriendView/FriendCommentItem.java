/*
 * Builds one comment row for a friends-circle list. The row inflates its layout, tints the content
 * area gray while it is pressed, and opens a popup menu on a long press. The menu always offers
 * copy, and offers delete only when the commenter's user part matches the logged-in username. Copy
 * passes the comment's plain text to the hosting FriendsCircleActivity, and delete sends the
 * circle and comment ids to FriendCircleManager; both then dismiss the popup through closeMenu.
 * The two Handlers map message codes to either a list refresh on a new thread or a toast.
 */
package com.raltarel.view.widget.FriendView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.FriendsCircleActivity;
import com.raltarel.view.widget.EmojiTextView;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.model2.ClickableItem;
import app.model2.UserProfile;

import util.StringUtil;

import app.dialog.DialogHelper;

import app.ui.view.AlertDialogView;

import trace.ClickTracer;

@SuppressLint("NewApi")
public class FriendCommentItem extends LinearLayout {

	public EmojiTextView usernameView;

	public UserProfile commentData;

	public DialogHelper popupHelper;

	public Context context;

	public RelativeLayout contentLayout;

	/**
	 * Order matters here: commentData, context and popupHelper must all be set before initViews,
	 * because initViews and its listeners read them. Inflating with this as the root attaches the
	 * layout, so findViewById can find the children.
	 */
	public FriendCommentItem(Context context, UserProfile comment) {
		super(context);
		commentData = comment;
		LayoutInflater.from(context).inflate(R.layout.friend_comment_item,
				this);
		this.context = context;
		popupHelper = new DialogHelper(context);
		initViews();

	}

	/**
	 * This constructor neither inflates nor calls initViews, so the view fields and commentData
	 * stay null.
	 */
	public FriendCommentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public FriendCommentItem(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public final void initViews() {
		contentLayout = (RelativeLayout) findViewById(R.id.comment_content_layout);
		usernameView = (EmojiTextView) findViewById(R.id.comment_username_content);

		// Both names are read once, when the row is built. Later long presses compare these saved
		// values, not the current login.
		String userPart = StringUtil.getUserPart(commentData.getCommenter());
		// The cast requires the hosting context to be a BaseActivity; any other Context throws
		// ClassCastException here.
		String currentUser = ((BaseActivity) context).getLoginConfig().getUsername();

		contentLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN shades the row, and UP or CANCEL clear it to fully transparent ARGB.
				// Returning false leaves the event unconsumed, so long-click detection still runs.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					contentLayout.setBackgroundResource(R.color.gray_white);
					break;
				case MotionEvent.ACTION_CANCEL:
					contentLayout.setBackgroundColor(0x00000000);
					break;
				case MotionEvent.ACTION_UP:
					contentLayout.setBackgroundColor(0x00000000);
					break;
				default:
					break;
				}
				return false;
			}
		});
		/*
		 * 长按监听
		 */
		contentLayout.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				List<ClickableItem> listItem = new ArrayList<ClickableItem>();

				ClickableItem copyAlertItem = new ClickableItem();
				copyAlertItem.setTitle(getResources().getString(
						com.artifex.R.string.copy));
				copyAlertItem.setOnClickListener(copyListener);
				listItem.add(copyAlertItem);

				// The match ignores case, so a commenter "Alice" and a login "alice" compare as 0
				// and the delete item is added.
				if (userPart.compareToIgnoreCase(currentUser) == 0) {
					ClickableItem deleteAlertItem = new ClickableItem();
					deleteAlertItem.setTitle(getResources().getString(
							com.artifex.R.string.delete));
					deleteAlertItem.setOnClickListener(deleteListener);
					listItem.add(deleteAlertItem);
				}

				AlertDialogView alertDialog = new AlertDialogView(context);
				alertDialog.setItems(listItem);

				popupHelper.showPopup(alertDialog, true);
				// Returning true consumes the long press, so no normal click fires afterward.
				return true;
			}
		});

		// A touch on the username tints contentLayout rather than the username view, so the whole
		// row highlights either way.
		usernameView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					contentLayout.setBackgroundResource(R.color.gray_white);
					break;
				case MotionEvent.ACTION_CANCEL:
					contentLayout.setBackgroundColor(0x00000000);
					break;
				case MotionEvent.ACTION_UP:
					contentLayout.setBackgroundColor(0x00000000);
					break;
				default:
					break;
				}
				return false;
			}
		});
		// This builds the same menu as the content area's long press, so a press on either view
		// gives identical options.
		usernameView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				List<ClickableItem> listItem = new ArrayList<ClickableItem>();

				ClickableItem copyAlertItem = new ClickableItem();
				copyAlertItem.setTitle(getResources().getString(
						com.artifex.R.string.copy));
				copyAlertItem.setOnClickListener(copyListener);
				listItem.add(copyAlertItem);

				if (userPart.compareToIgnoreCase(currentUser) == 0) {
					ClickableItem deleteAlertItem = new ClickableItem();
					deleteAlertItem.setTitle(getResources().getString(
							com.artifex.R.string.delete));
					deleteAlertItem.setOnClickListener(deleteListener);
					listItem.add(deleteAlertItem);
				}

				AlertDialogView alertDialog = new AlertDialogView(context);
				alertDialog.setItems(listItem);

				popupHelper.showPopup(alertDialog, true);
				return true;
			}
		});

		ImageView iv = (ImageView) findViewById(R.id.usericon);
	}

	/**
	 * 复制监听
	 */
	public OnClickListener copyListener = new OnClickListener() {
		public void onClick(View v) {
			// The try/finally pairs each onClickStart with an onClickEnd, even when the action
			// throws.
			ClickTracer.onClickStart(v);
			try {
				((FriendsCircleActivity) context).copyFriendContent(
						StringUtil.toPlainText(commentData.getContent())
				);
				closeMenu();
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	/**
	 * 删除监听，暂时仅自己能删
	 */
	public OnClickListener deleteListener = new OnClickListener() {
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				FriendCircleManager manager = new FriendCircleManager(context);
				// The call passes the circle id, comment id and content. The menu closes right
				// after the call returns, whatever its outcome.
				manager.delete(1, commentData.getFriendCircleId(),
						commentData.getCommentId(), commentData.getContent());
				closeMenu();
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	/**
	 * 暂未开放的功能
	 */
	private OnClickListener uploadListener = new OnClickListener() {

		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				ToastUtil.show(context.getResources().getString(R.string.no_function));
				closeMenu();
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	/**
	 * 刷新结果的处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 1 starts a refresh that targets this comment's id, and code 0 shows an
			// update-failed toast. Any other code does nothing.
			switch (msg.what) {

			case 1:
				Thread refreshThread = new Thread() {

					@Override
					public void run() {
						((FriendsCircleActivity)context).refreshFriendCricleList(
								false, commentData.getFriendCircleId(), true,
								commentData.getCommentId()
						);
					}

				};
				refreshThread.start();
				break;
			case 0:
				ToastUtil.show(context.getResources().getString(
						R.string.update_failed));
				break;
			}
		}
	};

	/**
	 * 提交结果的处理
	 */
	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 1 refreshes with a null comment id, 0 asks the user to check the connection,
			// and 3 reports a submit error. Unlike handler, this handler calls closeMenu after
			// every message, including unknown codes.
			switch (msg.what) {
			case 1:
				Thread refreshThread = new Thread() {

					public void run() {
						((FriendsCircleActivity) context).refreshFriendCricleList(
								true, commentData.getFriendCircleId(), true,
								null
						);
					}

				};
				refreshThread.start();
				break;
			case 0:
				ToastUtil.show(context.getResources().getString(
						R.string.check_connection));
				break;
			case 3:
				ToastUtil.show(context.getResources().getString(
						R.string.submit_error));
				break;
			}
			closeMenu();
		}
	};

	/**
	 * This dismisses the popup opened by either long-press listener.
	 */
	public final void closeMenu() {
		popupHelper.dismiss();
	}
}
