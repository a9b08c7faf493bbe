/*
 * Shows the profile card of another user, or of the logged-in user, and offers the actions that
 * fit the relation: chat, add friend, say hi, accept an invite, or reply in a say-hi thread.
 * onCreate reads the launch intent in parserIntent to set the relation flags, and initView uses
 * those flags to pick the buttons and load the vcard from the VCardDao cache or from a remote
 * service. Worker threads never touch views directly. They post to Handlers built with the
 * activity, whose handleMessage runs on the main thread and calls applyVCard or changes buttons. A
 * local broadcast receiver, live only between onResume and onPause, refreshes the say-hi thread
 * and switches to chat when the roster changes.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.NotifyRemoteService;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.RoundRectImageView;
import app.util.ToastUtil;

import app.dialog.DialogHelper;
import app.api.DefaultResultListener;
import app.gallery.PhotoGridAdapter;
import app.model2.MessageItem2;
import app.roster.InviteExtension;
import app.store.ContacterManager;
import app.store.RecommendManager;
import app.store.SayHiManager;
import app.store.VCardDao;
import app.store.VCardRemoteManager;
import app.util.SelranoUtil;
import util.DateUtil;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.SystemUtil;
import api.bridge.AreaApi;
import api.bridge.RecordApi;
import selrano.config.AppConstant;
import trace.ClickTracer;
import logging.Logger;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.xmpp.StringUtils;

/**
 * Which buttons exist depends on isSelf, isFriend, isStranger, fromSource and status. sayHiButton,
 * inviteSayHiButton, sendSayHiButton, sayTextLayout and saySection stay null unless a branch of
 * initView looked them up, so code that touches them checks for null first.
 */
public class FriendInfoActivity extends BaseActivity {
	/**
	 * Set from the intent extra isShareMyLocation2_FromSetting. Together with shareLocationRoom it
	 * decides, in openChat and stopShareLocation, whether leaving for another chat must end a
	 * shared-location session.
	 */
	private Boolean                  shareLocationEnabled      = false;
	private String                   shareLocationRoom         = "";
	/**
	 * Obtained in parserIntent. refreshVCard uses it to fetch a fresh card while a cached one is
	 * already on screen.
	 */
	private VCardRemoteManager			 friendService;
	/**
	 * Filled by applyVCard. It is "(name)" for friends, strangers and self, the bare name for
	 * anyone else, and empty when the name is blank. It stays null until a card has been applied.
	 */
	private String                   trueName;
	/**
	 * Contact record for friendJid from ContacterManager. It stays null for self and for users not
	 * in the contact store, and applyVCard then treats the user as having no remark name.
	 */
	private User                     friendUser;

	private String loginJid;
	private ImageButton              menuButton;
	private LinearLayout              sayTextLayout;
	/**
	 * Public, and replaced on every reply click, so confirmListener reads the box in the most
	 * recently shown reply dialog.
	 */
	public EditText edit_input;
	private Button sendSayHiButton;
	private RoundRectImageView       avatarView;
	private TextView              nameText;
	private TextView              trueNameText;
	private TextView             selranoIdText;
	private TextView             selranoNoLabel;
	private TextView             selranoNoText;
	private TextView              userLabel;
	private TextView             usernameText;
	private TextView              sexLabel;
	private TextView             sexText;
	private TextView              areaLabel;
	private TextView             areaText;
	private TextView              introLabel;
	private TextView             introText;
	private TextView                    companyLabel;
	private TextView             companyText;
	private TextView             departmentLabel;
	private TextView              departmentText;
	private TextView                    phoneLabel;
	private TextView            phoneText;
	private TextView                    emailLabel;
	private TextView             emailText;
	private TextView                    notesLabel;
	private TextView				superNotesText;
	private TextView				 jobTitleLabel;
	private TextView				 jobTitleText;
	private TextView				 subOrgLabel;
	private TextView				 subOrgText;
	private TextView				 classNameLabel;
	private TextView				 classNameText;
	private TextView				 gradeLabel;
	private TextView				 gradeText;
	private TextView				 hireDateLabel;
	private TextView				 hireDateText;
	private String					 sex;
	private TextView               seniorityLabel;
	private TextView               seniorityText;
	private TextView                    costCodeLabel;
	private TextView             costCodeText;
	private TextView                    gradeDepartLabel;
	private TextView             gradeDepartText;
	private TextView                 photoLabel;
	private GridView                 photoGrid;
	private RelativeLayout           albumLayout;
	private RelativeLayout           moreLayout;
	private Button                   sendMessageButton;
	private Button                   addFriendButton;
	private Button                   pushToTalkButton;
	private Button                   sayHiButton;
	private Button                   inviteSayHiButton;
	private View                     dividerView;
	/**
	 * Read by photoHandler. A null or empty list keeps the album row hidden.
	 */
	private ArrayList<String>        photoUrls                 = null;
	private PhotoGridAdapter         photoAdapter;
	/**
	 * Intent extra "type", default 1. initView hides push-to-talk for friends when it is 0, and
	 * greys the add button for departed users when it is 3.
	 */
	private int                      entryType                 = 1;
	/**
	 * Static handle to the most recently created instance, set in onCreate and returned by
	 * getInstance.
	 */
	private static FriendInfoActivity instance;
	/**
	 * Intent extra "from", default 0. Values 1 and 2 are the say-hi entry paths: they suppress the
	 * general add button and, for users who are neither friend nor stranger, choose the say-hi or
	 * invite controls.
	 */
	private int                      fromSource                = 0;
	/**
	 * Static and public, so all instances share it and each parserIntent overwrites it. For
	 * fromSource 1 it selects the state: 0 = say hi, 1 = greyed say hi, 2 = accept invite.
	 */
	public static int                status                    = 0;

	/**
	 * Say-hi record from the intent extra "sayHi", or the latest stored message when fromSource is
	 * 1 and status is 2. Its rowId picks the button state in initView and StatusReceiver.
	 */
	private MessageItem2                sayHiInfo;
	/**
	 * Lower-cased and given the server domain in parserIntent, so ContacterManager, VCardDao and
	 * SayHiManager are all queried with the same key form.
	 */
	private String                   friendJid;
	/**
	 * Set from the vcard nickname in applyVCard, and null until a card with a nickname has been
	 * applied.
	 */
	private String                   nickName;
	/**
	 * Client for say-hi replies and invite acceptance. Both calls return their result directly and
	 * are made only from worker threads.
	 */
	private RecordApi                friendRequestHelper;
	private RelativeLayout           saySection;
	/**
	 * Opens the per-friend settings screen. initView makes the menu button visible only for
	 * friends.
	 */
	private View.OnClickListener     menuClickListener         = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				Intent intent = new Intent();
				intent.setClass(context, FriendInfoSettingActivity.class);
				intent.putExtra("friendJID", friendJid);
				startActivity(intent);
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	private VCardDao                 vcardCache;
	private VCardInfo                vcardInfo;
	private DialogHelper             loadingDialog;
	private DialogHelper             processDialog;
	private String                   friendFullJid;
	/**
	 * isFriend means contact relation 1 and isStranger means relation 0. Both stay false for self,
	 * for unknown users and for any other relation value.
	 */
	private Boolean                  isFriend                  = false;
	private Boolean                  isStranger                = false;
	/**
	 * Starts from the contact record in parserIntent. applyVCard and vcardLoadHandler overwrite it
	 * whenever a card arrives, matching the job status text 離職 or 离职 exactly.
	 */
	private Boolean                  isLeaveJob                = false;                       // 该用户是否处于离职状态
	private Boolean                  isSelf                    = false;
	/**
	 * Handles only what 2, which passes the card to applyVCard. Every message first dismisses any
	 * progress dialog. refreshVCard obtains its message from this handler but sends it through
	 * vcardLoadHandler, and Handler.sendMessage sets the message's target to the sending handler,
	 * so refresh results are delivered to vcardLoadHandler.
	 */
	private final Handler            vcardHandler              = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
				case 2 :
					applyVCard((VCardInfo) msg.obj);
					break;
			}
		}
		
	};
	/**
	 * Receives the results of fetchVCardRemote and refreshVCard. What 1 always carries a non-null
	 * card: after applyVCard it re-derives isLeaveJob, keeps sex for socialClickListener, and
	 * persists the card with saveVCardInfo. What 0 means the remote fetch failed. Any other value,
	 * such as 2 from a failed refresh, only dismisses the dialog, leaving the cached card on
	 * screen.
	 */
	private final Handler            vcardLoadHandler          = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			Logger.log(Log.DEBUG, "hm12----FriendInfoActivity---p154--message.what=="+msg.what);
			switch (msg.what) {
				case 1 :
					applyVCard((VCardInfo) msg.obj);
					VCardInfo verf = (VCardInfo) msg.obj;
					if (verf != null && verf.getJobStatus() != null) {
						if ((verf.getJobStatus().equals("離職")
								|| (verf.getJobStatus().equals("离职")))) {
							if (1 == 1) {
								isLeaveJob = true;
							}
						} else {
							isLeaveJob = false;
						}
						sex = verf.getSex();
					} else {
						Logger.log(Log.ERROR,
								"do====FriendInfoActivity.getVcard success:vcard info == null");
					}
					VCardDao.getInstance(context).saveVCardInfo(verf);
					break;
				// Fetch failed. Whichever say-hi buttons exist stop taking clicks, while the
				// add-friend and send-message buttons keep the state initView gave them.
				case 0 :
					ToastUtil.show(getResources().getString(
							R.string.friend_get_error));
					if (sendSayHiButton != null) {
						sendSayHiButton.setClickable(false);
					}
					if (inviteSayHiButton != null) {
						inviteSayHiButton.setClickable(false);
					}
					if (sayHiButton != null) {
						sayHiButton.setClickable(false);
					}
					break;
			}
		}
		
	};
	/**
	 * Result of the reply sent by confirmListener: 0 for success, -2 when the input was empty, -1
	 * when replySayHi returned false.
	 */
	private Handler                  sayHiHandler              = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
				case 0 :
					// This local variable shadows the field, so storing the reply does not change
					// the record that StatusReceiver checks. The reply is stored with summary =
					// typed text, subject = friendFullJid, body = own nickname, rowId 2, timestamp
					// = the friend's nickName, sender = friendJid and icon = the formatted current
					// time. The thread is then redrawn from SayHiManager.
					MessageItem2 sayHiInfo = new MessageItem2();
					sayHiInfo.setSummary(edit_input.getText().toString());
					sayHiInfo.setSubject(friendFullJid);
					sayHiInfo.setBody(StringUtils
							.unescapeFromXMLForNickName(SelranoUtil
									.getLoginConfig(context).getNickname()));
					sayHiInfo.setRowId(2);
					sayHiInfo.setTimestamp(StringUtils
							.unescapeFromXMLForNickName(nickName));
					sayHiInfo.setSender(friendJid);
					sayHiInfo.setIndex(-1);
					sayHiInfo.setIcon(DateUtil.formatTimestamp(Calendar
							.getInstance().getTimeInMillis()));
					SayHiManager.getInstance(context)
							.insertSayHi(sayHiInfo);
					ToastUtil.show(context.getResources().getString(
							R.string.sending_success));
					List<MessageItem2> sayHiList = SayHiManager
							.getInstance(context).getRecentMessages(
									friendJid);
					drawSayHiList(sayHiList);
					break;
				case -2 :
					ToastUtil.show(context.getResources().getString(
							R.string.refusenull));
					break;
				default :
					ToastUtil.show(context.getResources().getString(
							R.string.sending_fail));
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Result of acceptSayHi, with the codes chosen in inviteClickListener.
	 */
	private Handler                  sayHiResultHandler        = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
				// Flag 200 from acceptSayHi arrives here. The invite, add and say-hi buttons give
				// way to a clickable send-message button.
				case 0 :
					NearSayHIActivity.type = 4;
					if (inviteSayHiButton != null) {
						Logger.log(Log.DEBUG, "hmmmmm----FriendInfoActivity----p211---inviteSayHi != null=");
						inviteSayHiButton.setVisibility(View.GONE);
					}
					if (addFriendButton != null){
						addFriendButton.setVisibility(View.GONE);
						Logger.log(Log.DEBUG, "hmmmmm----FriendInfoActivity----p217---add btn gone=");
					}
					
					if (sayHiButton != null) {
						sayHiButton.setVisibility(View.GONE);
					}
					sendMessageButton.setVisibility(View.VISIBLE);
					sendMessageButton.setText(context.getResources().getString(
							R.string.friend_send_message));
					sendMessageButton.setClickable(true);
					break;
				// Flag 501 from acceptSayHi arrives here. The send button shows request_over_time
				// and takes no clicks.
				case 1 :
					// Action 5 is stored for this pair, so the expired state stays in SayHiManager
					// after the screen closes.
					SayHiManager.getInstance(appContext).updateSayHiAction(
							friendJid, friendFullJid, 5);
					if (sendSayHiButton != null) {
						sendSayHiButton.setVisibility(View.GONE);
					}
					if (inviteSayHiButton != null) {
						Logger.log(Log.DEBUG, "hm12----FriendInfoActivity----p223---inviteSayHi != null=");
						inviteSayHiButton.setVisibility(View.GONE);
					}
					sendMessageButton.setVisibility(View.VISIBLE);
					sendMessageButton.setText(context.getResources().getString(
							R.string.request_over_time));
					sendMessageButton.setClickable(false);
					ToastUtil.show(context.getResources().getString(
							R.string.request_over_time));
					break;
				// -1 arrives here when acceptSayHi returns null or any other flag.
				default :
					ToastUtil.show(context.getResources().getString(
							R.string.io_exception));
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * A new receiver is created on each onResume and is the one unregistered in onPause.
	 */
	private StatusReceiver           statusReceiver            = null;
	/**
	 * Registered in onResume for the actions "sayhi" and "roster.updated" and unregistered in
	 * onPause, so broadcasts sent while the screen is paused never reach it.
	 */
	private class StatusReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.log(Log.DEBUG, "hm12----FriendInfoActivity---p1136---onReceive----action:"+action);
			
			// A new say-hi arrived, so the thread is redrawn. If the record held by this screen
			// has rowId 1, the say-hi button, when initView looked it up, is forced visible and
			// greyed.
			if ("sayhi".equals(action)) {
				List<MessageItem2> sayHiList = SayHiManager.getInstance(context)
						.getRecentMessages(friendJid);
				Logger.log(Log.DEBUG, "hm12----FriendInfoActivity---p1140---onReceive----status:"+status);
				if (sayHiInfo != null&&sayHiInfo.getRowId()==1) {
					Logger.log(Log.DEBUG, "hm12----FriendInfoActivity---p1143---onReceive----sayHiInfo.getSayHiAction():"+sayHiInfo.getRowId());
					if(sayHiButton != null){
						sayHiButton.setVisibility(View.VISIBLE);
						sayHiButton.setClickable(false);
						sayHiButton.setBackgroundResource(R.color.btn_coffee_grey);
						
					}
					
				}
				drawSayHiList(sayHiList);
			}
			// A roster change stores action 4 for the held record, hides every say-hi control and
			// turns send-message into the chat entry. sendMessageButton and addFriendButton are
			// used without null checks because initView looks them up in onCreate, which always
			// runs before onResume registers this receiver.
			if ("roster.updated".equals(action)) {
				Logger.log(Log.DEBUG, "hm12----FriendInfoActivity---p1134---onReceive====ROSTER_UPDATED===");
				if(sayHiInfo!=null)
				SayHiManager.getInstance(appContext).updateSayHiAction(sayHiInfo.getSubject(), sayHiInfo.getSender(), 4);
				if (sendSayHiButton != null) {
					sendSayHiButton.setVisibility(View.GONE);
				}
				if (inviteSayHiButton != null) {
					Logger.log(Log.DEBUG, "hm12----FriendInfoActivity---p1134---inviteSayHi != null=");
					inviteSayHiButton.setVisibility(View.GONE);
				}
				if (sayHiButton != null) {
					sayHiButton.setVisibility(View.GONE);
				}
				sendMessageButton.setVisibility(View.VISIBLE);
				addFriendButton.setVisibility(View.GONE);
				sendMessageButton.setOnClickListener(chatClickListener);
			}
		}
	}
	private DialogInterface.OnClickListener cancelListener             = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			processDialog.dismiss();
		}
	};
	/**
	 * The progress dialog is shown on the main thread before the worker starts, and sayHiHandler
	 * dismisses it when the result arrives.
	 */
	private DialogInterface.OnClickListener confirmListener            = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			showProgressDialog(context.getResources().getString(
					R.string.processing));
			new Thread() {
				@Override
				public void run() {
					// The input must be non-empty after trimming. For example, "   " trims to "",
					// which posts -2 without contacting the server.
					if (edit_input.getText().toString().trim() != null
							&& !edit_input.getText().toString().trim()
									.equals("")
							&& edit_input.getText().toString().trim().length() > 0) {
						// This runs on a worker thread because replySayHi contacts the server.
						// The outcome is posted to sayHiHandler so views are touched on the main
						// thread.
						boolean eventId = friendRequestHelper.replySayHi(
								new DefaultResultListener(), friendFullJid,
								friendJid, SelranoUtil.getLoginConfig(context)
										.getNickname(), edit_input.getText().toString());
						if (eventId) {
							sayHiHandler.sendEmptyMessage(0);
						} else {
							sayHiHandler
									.sendEmptyMessage(-1);
							// This extra dismiss runs on the worker thread, in addition to the
							// dismiss sayHiHandler does for -1.
							dismissProgressDialog();
						}
					} else {
						sayHiHandler.sendEmptyMessage(-2);
					}
				}
			}.start();
		}
	};
	/**
	 * Accepts a say-hi invite. The network check runs on the main thread. When offline, the click
	 * ends with the progress dialog dismissed and an io_exception toast, and no thread is started.
	 */
	private View.OnClickListener     inviteClickListener       = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				loadingDialog.dismiss();
				showProgressDialog(context.getResources().getString(
						R.string.processing));
				if (SystemUtil.isNetworkConnected(context)) {
					new Thread() {
						@Override
						public void run() {
							MessageItem2 recordItem = friendRequestHelper
									.acceptSayHi(new DefaultResultListener(),
											friendJid, friendFullJid,
											nickName,
											SelranoUtil.getLoginConfig(context).getNickname());
							if (recordItem != null
									&& recordItem.getFlags() == 200) {
								sayHiResultHandler.sendEmptyMessage(0);
								Logger.log(Log.DEBUG, "hmmmmm---FriendInfoActivity---from here to---subscribeFriend  p291 ");
							} else if (recordItem != null
									&& recordItem.getFlags() == 501) {
								sayHiResultHandler.sendEmptyMessage(1);
							} else {
								sayHiResultHandler
										.sendEmptyMessage(-1);
							}
						}
					}.start();
				} else {
					dismissProgressDialog();
					ToastUtil.show(getResources().getString(R.string.io_exception));
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};
	/**
	 * applyVCard stores the card as the avatar's tag, so a tap before any card has been applied
	 * finds a null tag and does nothing.
	 */
	private View.OnClickListener     pictureClickListener      = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				Object obj = v.getTag(R.id.glide_image_tag);
				if (obj != null) {
					VCardInfo vcard = (VCardInfo) obj;
					Intent intent = new Intent(context, PicturesViewActivity.class);
					intent.putExtra("JID", friendJid);
					intent.putExtra("vcard", vcard);
					startActivity(intent);
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};
	/**
	 * subscribeFriend is given exitHandler and inviteType, and an IllegalStateException from it is
	 * shown as connection_failed. When offline, the screen is finished before the toast. In either
	 * case the progress dialog is dismissed as soon as this method returns.
	 */
	private View.OnClickListener     addFriendClickListener    = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				showProgressDialog(context.getResources().getString(
						R.string.processing));
				if (SystemUtil.isNetworkConnected(context)) {
					try {
						String myNickName = "";
						if (!StringUtil.isBlank(usernameText.getText().toString())) {
							myNickName = usernameText.getText().toString();
						}
						
						Logger.log(Log.DEBUG, "hm12---NearSayHiActivity---from here to---subscribeFriend  p425 ");
						subscribeFriend(NotifyService.remoteService, friendJid,
								exitHandler, inviteType);
					} catch (IllegalStateException ex) {
						ToastUtil.show(context.getResources().getString(
								R.string.connection_failed));
					}
				} else {
					finish();
					ToastUtil.show(getResources()
							.getString(R.string.io_exception));
				}
				dismissProgressDialog();
			} finally {
				ClickTracer.onClickEnd();
			}
		}
		
	};
	/**
	 * The chat is started first and stopShareLocation runs afterwards; both read the
	 * share-location fields. finish comes last, so this card leaves the back stack.
	 */
	private View.OnClickListener     chatClickListener         = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				openChat(friendJid);
				stopShareLocation(friendJid);
				finish();
			} finally {
				ClickTracer.onClickEnd();
			}
		}
		
	};
	/**
	 * Passes friendJID and nickName to the say-hi composer and closes this screen. nickName is
	 * null if no card with a nickname has been applied yet.
	 */
	private View.OnClickListener     sayHiClickListener        = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				Intent intent = new Intent();
				intent.setClass(context, SayHiToNearActivity.class);
				intent.putExtra("friendJID", friendJid);
				intent.putExtra("nickName", nickName);
				startActivity(intent);
				finish();
			} finally {
				ClickTracer.onClickEnd();
			}
		}
		
	};
	/**
	 * sex is set only in vcardLoadHandler, not when loadVCard applies a cached card, so it stays
	 * null until a remote fetch or refresh has completed.
	 */
	private View.OnClickListener     socialClickListener       = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				Intent i = new Intent(FriendInfoActivity.this,
						SocialInformationActivity.class);
				i.putExtra("jid", friendJid);
				i.putExtra("sex", sex);
				Logger.log(Log.DEBUG, "do====FriendInfoActivity.userJid;"
						+ friendJid);
				Logger.log(Log.DEBUG, "do====FriendInfoActivity.sex;"
						+ sex);
				startActivity(i);
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};
	/**
	 * Self and friends open the feed with no extra flags. Anyone else gets isFriend false. For
	 * example, a user named Lee who is neither friend nor stranger gets strangerName "Lee",
	 * because applyVCard gives that branch the bare name.
	 */
	private View.OnClickListener     dynamicClickListener      = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				Intent intent = new Intent();
				intent.setClass(context, PersonalDynamicActivity.class);
				intent.putExtra("selranoAccount", friendJid);
				if (!(isSelf ||isFriend)) {
					intent.putExtra("isFriend", false);
					if (!isStranger) {
						//如果不是陌生人，传名字过去。
						intent.putExtra("strangerName", trueName);
					}
				}
				startActivity(intent);
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};
	// 相册加载结果：1-加载完成并刷新，0-仅更新相册栏显示
	private Handler                  photoHandler              = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Case 1 builds a new adapter over photoUrls, with dynamicClickListener as the tap
			// action, and announces "user.updated" through the local broadcast manager. Case 0
			// only brings the album row's visibility in line with photoUrls. In both cases a null
			// or empty list hides the row.
			switch (msg.what) {
				case 1 :
					photoAdapter = new PhotoGridAdapter(context, photoUrls,
							AppContext.FRIEND_INFO_IMG_SIZE, 100, dynamicClickListener);
					photoGrid.setAdapter(photoAdapter);
					if (photoUrls != null && photoUrls.size() > 0) {
						albumLayout.setVisibility(View.VISIBLE);
					} else {
						albumLayout.setVisibility(View.GONE);
					}
					Intent intent = new Intent();
					intent.setAction("user.updated");
					AppContext.getLocalBroadcastManager().sendBroadcast(intent);
					break;
				case 0 :
					if (photoUrls != null && photoUrls.size() > 0) {
						albumLayout.setVisibility(View.VISIBLE);
					} else {
						albumLayout.setVisibility(View.GONE);
					}
					break;
			}
		}
		
	};
	/**
	 * Rebuilds the thread view from scratch. It removes the old rows, reverses the given list in
	 * place (so the caller's list changes order), and adds one 14sp TextView per message with
	 * margins of 30 left and 15 top. A message whose sender equals friendFullJid is prefixed with
	 * getFromName, and any other message with R.string.me. The views are looked up lazily because
	 * StatusReceiver and sayHiHandler can call this even when initView skipped them. An empty list
	 * just clears the rows.
	 */
	@SuppressLint("NewApi")
	private void drawSayHiList(List<MessageItem2> list) {
		if (sayTextLayout == null) {
			sayTextLayout = (LinearLayout) this
					.findViewById(R.id.linear_say_text);
		}
		if (sendSayHiButton == null) {
			sendSayHiButton = (Button) this.findViewById(R.id.send_sayhi_msg);
		}
		sayTextLayout.removeAllViews();
		Collections.reverse(list);
		for (int i = 0; i < list.size(); i++) {
			LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textLayoutParams.setMargins(30, 15, 0, 0);
			TextView textView = new TextView(context);
			textView.setTextColor(context.getResources().getColor(
					R.color.friend_info_note_color));
			textView.setTextSize(14);
			if(friendFullJid.equals(list.get(i).getSender())){
				textView.setText(list.get(i).getFromName() + "："
						+ list.get(i).getContent());
			}else{
				textView.setText(context.getResources().getString(
						R.string.me)
						+ "："
						+ list.get(i).getContent());
			
			}
			
			sayTextLayout.addView(textView, textLayoutParams);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters. edit_input exists before any reply listener can read it.
		// friendFullJid needs loginJid. parserIntent must run before initView, which reads the
		// flags it sets.
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.friend_info_new_optimized);
		initTopBar(getResources().getString(R.string.friend_info_title));
		
		loadingDialog = new DialogHelper(this);
		processDialog = new DialogHelper(this);
		
		edit_input = new EditText(context);
		edit_input.setTextColor(getResources().getColor(
				R.color.selrano_main_color_one));
		edit_input.setText("");
		friendRequestHelper = new RecordApi();
		loginJid = getLoginConfig().getUsername();
		// Despite its name, friendFullJid is the logged-in user's own jid with the server domain
		// appended. It is sent as the requester in replySayHi and acceptSayHi, and drawSayHiList
		// compares senders against it.
		friendFullJid = StringUtil.addDomain(loginJid, AppConstant.xmppServerName);
		parserIntent();
		initView();
	}
	
	/**
	 * Dialogs are dismissed and nulled here. dismissProgressDialog checks for null because worker
	 * threads can still post results to the handlers after this runs.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (processDialog != null) {
			processDialog.dismiss();
			processDialog = null;
		}
	}
	/**
	 * Unregisters only the receiver created by the latest onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (statusReceiver != null)
			AppContext.getLocalBroadcastManager().unregisterReceiver(statusReceiver);
	}
	/**
	 * For friends, the title is reloaded from the contact store so that a remark name set while
	 * this screen was in the background appears. This happens only when remarkStatus is 1.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(photoAdapter!=null)
		photoAdapter.notifyDataSetChanged();
		if (!isSelf && isFriend){
			User user = null;
			user = ContacterManager.getInstance(context).getContactByJid(friendJid);
			if(user!=null&&user.getRemarkStatus()==1){
				nameText.setText(user.getRemarkName());
			}
		}
		statusReceiver = new StatusReceiver();
		IntentFilter statusFilter = new IntentFilter();
		statusFilter.addAction("sayhi");
		statusFilter.addAction("roster.updated");
		AppContext.getLocalBroadcastManager().registerReceiver(statusReceiver, statusFilter);
	}
	
	/**
	 * Reads the launch intent into fields. It runs from onCreate, before initView.
	 */
	@Override
	public void parserIntent() {
		Intent intent = getIntent();
		fromSource = intent.getIntExtra("from", 0);
		sayHiInfo = (MessageItem2) intent.getSerializableExtra("sayHi");
		Logger.log(Log.DEBUG, "hm12----FriendInfoActivity----p493--sayHiInfo:"+sayHiInfo);
		
		status = intent.getIntExtra("status", 0);
		Logger.log(Log.DEBUG, "hmmmm----FriendInfoActivity----p504--parser   status:"+status);
		friendService = VCardRemoteManager.getInstance(context, getLoginConfig());
		friendJid = intent.getStringExtra("friendJID");
		shareLocationEnabled = intent.getBooleanExtra("isShareMyLocation2_FromSetting", false);

		shareLocationRoom = intent.getStringExtra("sharelocation_room");
		
		// Normalizes the jid. For example, "Alice" becomes "alice" and then gets the server domain
		// through addDomain. A jid that already contains the server name only loses its capital
		// letters.
		if (friendJid != null)
			friendJid = friendJid.toLowerCase(Locale.ENGLISH);
		if (friendJid != null && !friendJid.contains(AppConstant.xmppServerName))
			friendJid = StringUtil.addDomain(friendJid, AppConstant.xmppServerName);
		
		// The user is treated as self when the login username matches the user part of friendJid,
		// ignoring case. Contact lookup and relation flags are skipped for self.
		isSelf = getLoginConfig().getUsername().equalsIgnoreCase(StringUtil.getUserPart(friendJid));
		if (!isSelf) {
			friendUser = ContacterManager.getInstance(context).getContactByJid(friendJid);
			if (friendUser != null) {
				// A relation of 1 marks a friend and 0 a stranger. Any other value, or no contact
				// record, leaves both flags false, which sends initView into the say-hi branches.
				if (friendUser.getRelation() == 1) {
					isFriend = true;
				} else if (friendUser.getRelation() == 0) {
					isStranger = true;
				}
			}
			if (friendUser != null){
				if (friendUser.getJobStatus() != null) {
					isLeaveJob = friendUser.getJobStatus().equals("離職")
							|| friendUser.getJobStatus().equals("离职");
				} else {
					Logger.log(Log.ERROR,
							"do====FriendInfoActivity.parserIntent. user.getJobStatus == null");
				}
			} else {
				Logger.log(Log.ERROR,
						"do====FriendInfoActivity.parserIntent. user.== null");
			}
		}
		entryType = intent.getIntExtra("type", 1);
		{
		// The inviteType extra is read as an InviteSource and defaults to NORMAL when absent.
		// addFriendClickListener passes it to subscribeFriend.
		inviteType = (InviteExtension.InviteSource) intent.getExtras().get("inviteType");
		//为空时默认为NORMAL
		if(inviteType==null){
			inviteType = InviteExtension.InviteSource.NORMAL;
			}
		}
	}
	/**
	 * Looks up the views and chooses the visible actions from isSelf, isFriend, isStranger,
	 * fromSource, status, entryType and sayHiInfo. It then starts loading the card: from the cache
	 * via loadVCard for self, friends and strangers, and always from the remote service for
	 * everyone else.
	 */
	private void initView() {
		getAppContext().addActivity(this);
		
		//顶部栏右侧设置按钮
		menuButton = (ImageButton) this.findViewById(R.id.actionbar_menu);
		//主体信息
		avatarView = (RoundRectImageView) this.findViewById(R.id.face);
		// Type 1 with a 15 border radius gives the avatar its rounded-rectangle look, as
		// configured on RoundRectImageView.
		avatarView.setType(1);
		avatarView.setBorderRadius(15);
		nameText = (TextView) this.findViewById(R.id.name_text);
		trueNameText = (TextView) this.findViewById(R.id.true_name_text);
		selranoIdText = (TextView) this.findViewById(R.id.civetid_text);
		selranoNoLabel = (TextView) this.findViewById(R.id.civetno_textview);
		selranoNoText = (TextView) this.findViewById(R.id.friend_civetno);
		userLabel = (TextView) this.findViewById(R.id.user_textview);
		usernameText = (TextView) this.findViewById(R.id.friend_username);
		sexLabel = (TextView) this.findViewById(R.id.sex_textview);
		sexText = (TextView) this.findViewById(R.id.friend_sex);
		areaLabel = (TextView) this.findViewById(R.id.area_textview);
		areaText = (TextView) this.findViewById(R.id.friend_area);
		introLabel = (TextView) this.findViewById(R.id.introduction_textview);
		introText = (TextView) this.findViewById(R.id.friend_introduction);

		companyLabel = (TextView) this.findViewById(R.id.company_textview);
		companyText = (TextView) this.findViewById(R.id.friend_company);
		departmentLabel = (TextView) this.findViewById(R.id.department_textview);
		departmentText = (TextView) this.findViewById(R.id.friend_department);
		phoneLabel = (TextView) this.findViewById(R.id.phone_textview);
		phoneText = (TextView) this.findViewById(R.id.friend_phone);
		emailLabel = (TextView) this.findViewById(R.id.email_textview);
		emailText = (TextView) this.findViewById(R.id.friend_email);
		notesLabel = (TextView) this.findViewById(R.id.notes_textview);
		superNotesText = (TextView) this.findViewById(R.id.friend_supernotes);
		
		jobTitleLabel = (TextView) this.findViewById(R.id.jobTitle_textview);
		jobTitleText = (TextView) this.findViewById(R.id.friend_jobTitle);
		subOrgLabel = (TextView) this.findViewById(R.id.subOrg_textview);
		subOrgText = (TextView) this.findViewById(R.id.friend_subOrg);
		classNameLabel = (TextView) this.findViewById(R.id.className_textview);
		classNameText = (TextView) this.findViewById(R.id.friend_className);
		gradeLabel = (TextView) this.findViewById(R.id.grade_textview);
		gradeText = (TextView) this.findViewById(R.id.friend_grade);
		hireDateLabel = (TextView) this.findViewById(R.id.hireDate_textview);
		hireDateText = (TextView) this.findViewById(R.id.friend_hireDate);
		
		seniorityLabel = (TextView) this.findViewById(R.id.seniority_textview);
		seniorityText = (TextView) this.findViewById(R.id.friend_seniority);
		costCodeLabel = (TextView) this.findViewById(R.id.costcode_textview);
		costCodeText = (TextView) this.findViewById(R.id.friend_costcode);

		gradeDepartLabel = (TextView) this.findViewById(R.id.gradedepart_textview);
		gradeDepartText = (TextView) this.findViewById(R.id.friend_gradedepart);


		
		//朋友圈照片
		albumLayout = (RelativeLayout) this.findViewById(R.id.friend_album_layout);
		//更多栏
		moreLayout = (RelativeLayout) this.findViewById(R.id.more_layout);
		// The "more" row, which opens the social information screen, is hidden only for one's own
		// card.
		if (isSelf) {
			moreLayout.setVisibility(View.GONE);
		} else {
			moreLayout.setVisibility(View.VISIBLE);
		}

		photoGrid = (GridView) this.findViewById(R.id.friend_grid);
		photoLabel = (TextView) this.findViewById(R.id.photo_textview);
		photoLabel.setText(R.string.photo_album);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photoGrid.getLayoutParams();
		// The grid is sized to three image columns plus two gaps. For example, if
		// FRIEND_INFO_IMG_SIZE were 100 and FRIEND_INFO_IMG_SCALE_SIZE were 10, the width would be
		// 3*100 + 2*10 = 320.
		layoutParams.width = (AppContext.FRIEND_INFO_IMG_SIZE * 3)+ (AppContext.FRIEND_INFO_IMG_SCALE_SIZE * 2);
		photoGrid.setLayoutParams(layoutParams);
		photoGrid.setHorizontalSpacing(AppContext.FRIEND_INFO_IMG_SCALE_SIZE);
		photoGrid.setVerticalSpacing(AppContext.FRIEND_INFO_IMG_SCALE_SIZE);
		//发消息和添加按钮
		sendMessageButton = (Button) this.findViewById(R.id.send_message_btn);
		addFriendButton = (Button) this.findViewById(R.id.add_friend_btn);
		pushToTalkButton = (Button) this.findViewById(R.id.selrano_push_to_talk);

		//发消息和添加按钮的上方分割线
		dividerView = this.findViewById(R.id.friend_info_divider_layout1);
		
		if (isSelf) {
			sendMessageButton.setVisibility(View.VISIBLE);
			sendMessageButton.setOnClickListener(chatClickListener);
			loadVCard();
		} else {
			if (isFriend) {
				loadVCard();
				dividerView.setVisibility(View.GONE);
				sendMessageButton.setVisibility(View.VISIBLE);
				sendMessageButton.setOnClickListener(chatClickListener);
				if(entryType==0) {
					pushToTalkButton.setVisibility(View.GONE);
				}
			} else {
				// The general add button is shown only to non-friends who did not come from a
				// say-hi path (fromSource 1 or 2) and who are not marked as leaving according to
				// the contact record.
				if (fromSource != 1 && fromSource != 2 && !isLeaveJob) {
					addFriendButton.setVisibility(View.VISIBLE);
					addFriendButton.setOnClickListener(addFriendClickListener);
				}
				// Entry type 3 with a departed user leaves the add button greyed, disabled and
				// without a listener, whatever the previous step did.
				if(entryType == 3 && SelranoUtil.isDeparted(context, friendJid)){
					Logger.log(Log.DEBUG, "hmmmm----FriendInfoActivity----p693--initView   friendJID  has leaveJob");
					addFriendButton.setBackgroundResource(R.color.btn_coffee_grey);
					addFriendButton.setEnabled(false);
					addFriendButton.setOnClickListener(null);
				}
				// Strangers reached through fromSource 1 get the add button back unless they are
				// leaving. All strangers get the cached card and a chat button.
				if (isStranger) {
					if (fromSource == 1 && isLeaveJob == false) {
						addFriendButton.setVisibility(View.VISIBLE);
						addFriendButton.setOnClickListener(addFriendClickListener);
					}
					loadVCard();
					sendMessageButton.setVisibility(View.VISIBLE);
					sendMessageButton.setOnClickListener(chatClickListener);
				} else {
					//既不是陌生人也不是朋友
					if (fromSource == 2) {
						if (sayHiInfo != null) {
							if (sayHiInfo.getRowId() == 1) {
								sayHiButton = (Button) findViewById(R.id.selrano_say_hi);
								sayHiButton.setVisibility(View.VISIBLE);
								sayHiButton.setClickable(false);
								sayHiButton.setBackgroundResource(R.color.btn_coffee_grey);
							} else if (sayHiInfo.getRowId() == 2) {
								inviteSayHiButton = (Button) findViewById(R.id.invite_say_hi);
								inviteSayHiButton.setVisibility(View.VISIBLE);
								inviteSayHiButton
										.setOnClickListener(inviteClickListener);
							} else if (sayHiInfo.getRowId() == 5) {
								inviteSayHiButton = (Button) findViewById(R.id.invite_say_hi);
								inviteSayHiButton.setVisibility(View.VISIBLE);
								inviteSayHiButton
										.setText(context.getResources()
												.getString(
														R.string.request_over_time));
							}
							dividerView.setVisibility(View.VISIBLE);
						}
						
					} else if (fromSource == 1) {
						
						// From fromSource 1, status picks the control. status 0 shows a clickable
						// say-hi, 1 a greyed one, and 2 reloads the latest stored message and
						// shows the invite button.
						sayHiButton = (Button) findViewById(R.id.selrano_say_hi);
						if (status == 0) {
							dividerView.setVisibility(View.GONE);
							sayHiButton.setVisibility(View.VISIBLE);
							sayHiButton.setOnClickListener(sayHiClickListener);
						} else if (status == 1) {
							
							sayHiButton.setVisibility(View.VISIBLE);
							sayHiButton.setClickable(false);
							sayHiButton
									.setBackgroundResource(R.color.btn_coffee_grey);
						} else if (status == 2) {
							sayHiInfo = SayHiManager.getInstance(context)
									.getLatestMessage(friendJid);
							inviteSayHiButton = (Button) findViewById(R.id.invite_say_hi);
							inviteSayHiButton.setVisibility(View.VISIBLE);
							inviteSayHiButton
									.setOnClickListener(inviteClickListener);
						}
					}
					// Users with no relation always fetch from the remote service, skipping the
					// VCardDao cache.
					fetchVCardRemote(friendJid);
				// The fetch is asynchronous, so isLeaveJob here still comes from the contact
				// record. applyVCard hides the add button again if the fetched card says the user
				// has left.
				if(isLeaveJob){
					addFriendButton.setVisibility(View.GONE);
				}
				}
				
			}
		}
		avatarView.setOnClickListener(pictureClickListener);
		albumLayout.setOnClickListener(dynamicClickListener);
		moreLayout.setOnClickListener(socialClickListener);
		if (isFriend) {
			menuButton.setVisibility(View.VISIBLE);
		} else {
			menuButton.setVisibility(View.GONE);
		}
		menuButton.setOnClickListener(menuClickListener);
		// && binds tighter than ||, so the condition reads: fromSource 2, or fromSource 1 with
		// status 1 or 2, and not a friend. For example, fromSource 1 with status 0 leaves the
		// thread section hidden.
		if ((fromSource == 2 || fromSource == 1 && (status == 2 || status == 1)) && !isFriend) {
			saySection = (RelativeLayout) this.findViewById(R.id.say_text);
			sayTextLayout = (LinearLayout) this.findViewById(R.id.linear_say_text);
			sendSayHiButton = (Button) this.findViewById(R.id.send_sayhi_msg);
			List<MessageItem2> sayHiList = SayHiManager.getInstance(context)
					.getRecentMessages(friendJid);
			saySection.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
			sendSayHiButton.setVisibility(View.VISIBLE);
			sendSayHiButton
					.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ClickTracer.onClickStart(v);
							try {
								// A fresh input box is made on each click so confirmListener reads
								// the one shown in this dialog.
								edit_input = new EditText(context);
								edit_input.setTextColor(getResources().getColor(
										R.color.selrano_main_color_one));
								edit_input.setText("");
								loadingDialog
										.showCustomDialog(
												context.getResources()
														.getString(R.string.reply),
												edit_input,
												context.getResources().getString(
														R.string.cancel),
												context.getResources().getString(
														R.string.confirm),
												confirmListener,
												cancelListener);
							} finally {
								ClickTracer.onClickEnd();
							}
						}
					});
			// The reply button is set up even when there is no stored message yet. Only the
			// drawing is skipped for an empty thread.
			if (sayHiList.size() > 0) {
				drawSayHiList(sayHiList);
			}
		}
	}
	/**
	 * On a cache hit the cached card is shown at once and refreshVCard replaces it in the
	 * background. On a miss fetchVCardRemote shows a progress dialog and waits for the remote
	 * card.
	 */
	private void loadVCard() {
		vcardCache = VCardDao.getInstance(context);
		vcardInfo = vcardCache.getVCardInfo(friendJid);
		if (vcardInfo != null) {
			applyVCard(vcardInfo);
			refreshVCard(friendJid);
		} else {
			fetchVCardRemote(friendJid);
		}
	}
	/**
	 * The card is fetched on a worker thread through NotifyService.remoteService. A missing
	 * service, a RemoteException or a null card all end as what 0 on vcardLoadHandler. A card that
	 * arrives replaces any entry for jid in the static VCardDao.vcardCache before it is posted as
	 * what 1.
	 */
	private void fetchVCardRemote(final String jid) {
		showProgressDialog(getResources().getString(
				R.string.personal_info_raeding));
		new Thread() {
			@Override
			public void run() {
				VCardInfo vcard = null;
				try {
					NotifyRemoteService remoteService = NotifyService.remoteService;
					if (remoteService != null) vcard = remoteService.getVCard(jid);
					
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				if (vcard != null) {
					if (VCardDao.vcardCache.containsKey(jid)) {
						VCardDao.vcardCache.remove(jid);
						VCardDao.vcardCache.put(jid, vcard);
					} else {
						VCardDao.vcardCache.put(jid, vcard);
					}
					Message msg = vcardLoadHandler.obtainMessage(1, vcard);
					vcardLoadHandler.sendMessage(msg);
				} else {
					vcardLoadHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}
	/**
	 * Fills every profile row from the card. It runs on the main thread from loadVCard and the
	 * handlers, and it may run twice for one screen: once for the cached card and once for the
	 * refreshed card.
	 */
	private void applyVCard(final VCardInfo info) {
		String nick = "";
		// Self, friends and strangers show the remark name when the contact has remarkStatus 1,
		// and otherwise the vcard nickname, with the real name in parentheses below. For example,
		// name "Chen" with remark "Boss" shows "Boss" over "(Chen)". Other users get an empty
		// title and the bare name.
		if (isFriend || isStranger || isSelf) {
			if (friendUser != null && friendUser.getRemarkStatus() == 1) {
				Logger.log(Log.DEBUG, "hm12----FriendInfoActivity----p814---initData---name="+info.getName());

				if(StringUtil.isBlank(info.getName())){
					trueName = "";
				}else{
					trueName = "(" + info.getName() + ")";
				}
				nick = friendUser.getRemarkName();
				Logger.log(Log.DEBUG, "hm12----FriendInfoActivity----p814---initData---nickName="+nick);
			} else {
				if(StringUtil.isBlank(info.getName())){
					trueName = "";
				}else{
					trueName = "(" + info.getName() + ")";
				}
				nick = info.getNickName();
			}
		} else {
			if(StringUtil.isBlank(info.getName())){
				trueName = "";
			}else{
				trueName = info.getName();
			}
			
		}
		
		// A leaving user's avatar is replaced by the leave-job drawable for the language type cn,
		// tw, en or ja, and any other language uses the cn drawable. Everyone else loads the
		// avatar URL, with a no-photo placeholder.
		if (info.getJobStatus() != null) {
			if ((info.getJobStatus().equals("離職")
					|| (info.getJobStatus().equals("离职")))) {
				if(SelranoUtil.getLanguageType().equals("cn")){
					ImageUtils.loadImage(context, "",avatarView, R.drawable.leave_job_head_cn);
				}else if(SelranoUtil.getLanguageType().equals("tw")){
					ImageUtils.loadImage(context, "",avatarView, R.drawable.leave_job_head_tw);
				}else if(SelranoUtil.getLanguageType().equals("en")){
					ImageUtils.loadImage(context, "",avatarView, R.drawable.leave_job_head_en);
				}else if(SelranoUtil.getLanguageType().equals("ja")){
					ImageUtils.loadImage(context, "",avatarView,R.drawable.leave_job_head_ja);
				}else{
					ImageUtils.loadImage(context, "",avatarView, R.drawable.leave_job_head_cn);
				}
				
				
			} else {
				ImageUtils.loadImage(context,info.getAvatarUrl(),avatarView, R.drawable.pin_person_nophoto_96);
			}
		} else {
			ImageUtils.loadImage(context,info.getAvatarUrl(),avatarView, R.drawable.pin_person_nophoto_96);
		}
		// This tag is what pictureClickListener reads to open the photo viewer.
		avatarView.setTag(R.id.glide_image_tag, info);
		nameText.setVisibility(View.VISIBLE);
		nameText.setText(nick);
		
		trueNameText.setText(trueName);
		
		if (StringUtil.hasValue(info.getSelranoNo())) {
			selranoIdText.setVisibility(View.VISIBLE);
			selranoIdText.setText(getResources().getString(R.string.selrano_no)	+ info.getSelranoNo());
		} else {
			selranoIdText.setVisibility(View.GONE);
		}
		
		// When the jid has a user part, its label and text are hidden, although the text is still
		// set.
		if (StringUtil.hasValue(info.getJid())
				&& StringUtil.hasValue(StringUtil.getUserPart(info.getJid()))) {
			selranoNoLabel.setVisibility(View.GONE);
			selranoNoText.setVisibility(View.GONE);
			selranoNoText.setText(StringUtil.getUserPart(info.getJid()));
		}
		
		// Rows are only ever turned visible here. An empty value leaves a row as it was, so a
		// second call does not hide a row that an earlier card showed.
		if(StringUtil.hasValue(info.getNickName())){
			userLabel.setVisibility(View.VISIBLE);
			usernameText.setVisibility(View.VISIBLE);
			usernameText.setText(info.getNickName());
			usernameText.setTag(info.getNickName());
			nickName = info.getNickName();
		}
		
		if (StringUtil.hasValue(info.getSex())) {
			sexText.setText(info.getSex());
			sexLabel.setVisibility(View.VISIBLE);
			sexText.setVisibility(View.VISIBLE);
		}
		if (StringUtil.hasValue(info.getArea())) {
			areaText.setText(info.getArea());
			areaLabel.setVisibility(View.VISIBLE);
			areaText.setVisibility(View.VISIBLE);
		}
		
		if (StringUtil.hasValue(info.getIntroduction())) {

			introText.setText(info.getIntroduction());

			introLabel.setVisibility(View.VISIBLE);
			introText.setVisibility(View.VISIBLE);
		}
		
		if (StringUtil.hasValue(info.getCompany())) {
			companyText.setText(info.getCompany());
			companyLabel.setVisibility(View.VISIBLE);
			companyText.setVisibility(View.VISIBLE);
		}
		if (StringUtil.hasValue(info.getDepartment())) {
			departmentText.setText(info.getDepartment());
			departmentLabel.setVisibility(View.VISIBLE);
			departmentText.setVisibility(View.VISIBLE);
		}
		
		// Phone is shown only on one's own card. Without a bound phone, the row gets no_bind text
		// but stays hidden.
		if (isSelf) {
			if (StringUtil.hasValue(info.getPhone())) {
				phoneText.setText(info.getPhone());
				phoneLabel.setVisibility(View.VISIBLE);
				phoneText.setVisibility(View.VISIBLE);
			} else {
				phoneText.setText(context.getResources().getString(R.string.no_bind));
				phoneLabel.setVisibility(View.GONE);
				phoneText.setVisibility(View.GONE);
			}
		} else {
			phoneLabel.setVisibility(View.GONE);
			phoneText.setVisibility(View.GONE);
		}

		if (isSelf) {
			// Email is shown only on one's own card and not when the address ends with
			// "/verfying". For other users the email row is left as the layout set it.
			if (StringUtil.hasValue(info.getEmail())
					&& !info.getEmail().endsWith("/verfying")) {

				emailText.setText(info.getEmail());

				emailLabel.setVisibility(View.VISIBLE);
				emailText.setVisibility(View.VISIBLE);
			} else {
				emailText.setText(context.getResources().getString(R.string.no_bind));
				emailLabel.setVisibility(View.GONE);
				emailText.setVisibility(View.GONE);
			}
		}
		
		if (StringUtil.hasValue(info.getSuperNotes())) {
			superNotesText.setText(info.getSuperNotes());
			notesLabel.setVisibility(View.VISIBLE);
			superNotesText.setVisibility(View.VISIBLE);
		}

		if (StringUtil.hasValue(info.getJobTitle())) {
			jobTitleText.setText(info.getJobTitle());
			jobTitleLabel.setVisibility(View.VISIBLE);
			jobTitleText.setVisibility(View.VISIBLE);
		}
		
		if (StringUtil.hasValue(info.getSubOrg())) {
			subOrgText.setText(info.getSubOrg());
			subOrgLabel.setVisibility(View.VISIBLE);
			subOrgText.setVisibility(View.VISIBLE);
		}

		// Class, grade, hire date, seniority, cost code and grade department are shown only for
		// self and are explicitly hidden for everyone else.
		if (isSelf) {
		if (StringUtil.hasValue(info.getClassName())) {
			classNameText.setText(info.getClassName());
			classNameLabel.setVisibility(View.VISIBLE);
			classNameText.setVisibility(View.VISIBLE);
		}
		}else{
			classNameLabel.setVisibility(View.GONE);
			classNameText.setVisibility(View.GONE);
		}
		if (isSelf) {
		if (StringUtil.hasValue(info.getGrade())) {
			gradeText.setText(info.getGrade());
			gradeLabel.setVisibility(View.VISIBLE);
			gradeText.setVisibility(View.VISIBLE);
		}
		}else{
			gradeLabel.setVisibility(View.GONE);
			gradeText.setVisibility(View.GONE);
		}
		if (isSelf) {
		if (StringUtil.hasValue(info.getHireDate())) {
			hireDateText.setText(info.getHireDate());
			hireDateLabel.setVisibility(View.VISIBLE);
			hireDateText.setVisibility(View.VISIBLE);
		}
		}else{
			hireDateLabel.setVisibility(View.GONE);
			hireDateText.setVisibility(View.GONE);
		}
		if (isSelf) {
		if (StringUtil.hasValue(info.getHireDate())) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式

			String year = "";

			Date dNow = new Date();
			Logger.log(Log.DEBUG, "zgp8800=====date====="+dNow.toString());

			Date dBefore = null;

			try {
				// Slashes become dashes so "2020/01/15" parses as "2020-01-15". The elapsed whole
				// days plus one are divided by 365 and formatted with one decimal. For example,
				// 730 elapsed days give (730 + 1) / 365 = 2.0027, shown as "2.0". On a parse
				// failure year stays "" and the seniority row is not shown.
				dBefore = df.parse(info.getHireDate().replaceAll("/", "-"));
				// 入职天数（整天数，含当天）
				long allDay = (dNow.getTime() - dBefore.getTime()) / (24 * 60 * 60 * 1000L) + 1;
				DecimalFormat df2 = new DecimalFormat("0.0");
				year = df2.format(allDay / 365.0F);
				Logger.log(Log.DEBUG, "zgp8800=====year====="+year);

			} catch (ParseException e) {
				Logger.log(Log.DEBUG, "zgp8800=====ParseException====="+e.toString());
				e.printStackTrace();
			}

			if((year != null && !year.isEmpty())) {

				Logger.log(Log.DEBUG, "zgp8800=====year==end1==="+year);
				seniorityText.setText(year);
				seniorityLabel.setVisibility(View.VISIBLE);
				seniorityText.setVisibility(View.VISIBLE);
			}


			Logger.log(Log.DEBUG, "zgp8800=====year==end2==="+year);
		}
		}else{
			seniorityLabel.setVisibility(View.GONE);
			seniorityText.setVisibility(View.GONE);
		}

		if (isSelf) {
			if (StringUtil.hasValue(info.getCostCode())) {
				costCodeText.setText(info.getCostCode());
				costCodeLabel.setVisibility(View.VISIBLE);
				costCodeText.setVisibility(View.VISIBLE);
			}
		}else{
			costCodeLabel.setVisibility(View.GONE);
			costCodeText.setVisibility(View.GONE);
		}

		if (isSelf) {
			if (StringUtil.hasValue(info.getGradeDepart())) {
				gradeDepartText.setText(info.getGradeDepart());
				gradeDepartLabel.setVisibility(View.VISIBLE);
				gradeDepartText.setVisibility(View.VISIBLE);
			}
		}else{
			gradeDepartLabel.setVisibility(View.GONE);
			gradeDepartText.setVisibility(View.GONE);
		}

		Logger.log(Log.DEBUG, "do====FriendInfoActivity.initData.info.getJobStatus:" + info.getJobStatus());
		// The last card applied decides isLeaveJob, and a leaving user never keeps a visible add
		// button.
		if (info.getJobStatus() != null
				&& (info.getJobStatus().equals("離職")
				|| (info.getJobStatus().equals("离职")))) {
			isLeaveJob = true;
			if(addFriendButton!=null)
			addFriendButton.setVisibility(View.GONE);
		} else {
			isLeaveJob = false;
		}
	}
	/**
	 * 后台重新拉取名片，更新缓存并刷新界面
	 * @param jid
	 */
	private void refreshVCard(final String jid) {
		// Fetches a fresh card in the background through friendService and overwrites the
		// VCardDao.vcardCache entry. The card is delivered as what 1 via vcardLoadHandler, which
		// also persists it. The job-status checks below only log.
		new Thread() {
			@Override
			public void run() {
				VCardInfo vcard = friendService.getRemoteVCardInfo(jid);
				if (vcard != null) {
					VCardDao.vcardCache.remove(jid);
					VCardDao.vcardCache.put(jid, vcard);		
					Message msg = vcardHandler.obtainMessage(1,vcard);
					if (vcard.getJobStatus() != null) {
						if (   (vcard.getJobStatus().equals("離職")
								|| (vcard.getJobStatus().equals("离职")))) {
							if (1 == 1) {
								Logger.log(Log.DEBUG, "trace7788=======updateDBFromVcard====離職==" + vcard.getJobStatus());
							}
						} else {
							if (( vcard.getJobStatus().equals("在職")
									|| (vcard.getJobStatus().equals("在职")))) {
								Logger.log(Log.DEBUG, "trace7788=======updateDBFromVcard====在職==" + vcard.getJobStatus());
							}
						}
					}
					vcardLoadHandler.sendMessage(msg);
				} else {
					// What 2 has no case in vcardLoadHandler, so a failed refresh only dismisses
					// dialogs and keeps the cached card.
					vcardLoadHandler
							.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	/**
	 * Starts the chat with the jid in "to". The chat goes into a new task only while location
	 * sharing is on and the target is not the sharing room.
	 */
	public void openChat(String jid) {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("to", jid);
		intent.putExtra("to", jid);
		if(!jid.equals(shareLocationRoom) && shareLocationEnabled)
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		startActivity(intent);
		
	}
	/**
	 * 结束位置分享
	 * @param jid
	 */
	public void stopShareLocation(String jid)
	{
        // Ends the shared location only when sharing is enabled, a room is set, the target jid is
        // a different conversation, and ChatActivity.isShareMyLocation2 is true. The server call
        // runs on a worker thread with the login user given the default domain. A false result is
        // only logged, and the caller does not wait for it.
        if(shareLocationEnabled && !TextUtils.isEmpty(shareLocationRoom)){
			if(!jid.equals(shareLocationRoom))
			{
				Logger.log(Log.DEBUG,"hm===GroupChatSetting===click member head=========isShareMyLocation2="+ChatActivity.isShareMyLocation2+",   isShareMyLoationFromSet"+shareLocationEnabled);
				if(ChatActivity.isShareMyLocation2){
					new Thread(){
						@Override
						public void run() {
							Logger.log(Log.DEBUG,"hm===GroupChatSetting===click member head=========shareLocationRoom="+shareLocationRoom);
							boolean flag = new AreaApi().closeSharedLocation(new DefaultResultListener(), StringUtil.addDefaultDomain(getLoginConfig().getUsername()), shareLocationRoom);
							Logger.log(Log.DEBUG,"hm===GroupChatSetting===click member head=========flag="+flag);
							if(!flag)
							{
								Logger.log(Log.DEBUG,"hm===GroupChatSetting===click member head=========failed==to  end  share");
							}
						}
					}.start();
				}
			}
		}
	}
	/**
	 * Dismisses both dialogs, checking for null because handler messages can arrive after
	 * onDestroy nulled them.
	 */
	private void dismissProgressDialog() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
		if (processDialog != null)
			processDialog.dismiss();
	}
	/**
	 * Always uses loadingDialog. Unlike dismissProgressDialog, it assumes onDestroy has not run.
	 */
	private void showProgressDialog(String info) {

		loadingDialog.showProgressDialogWithKey("", info, null, true);
	}
	/**
	 * Returns the last instance assigned in onCreate, which may already be finished.
	 */
	public static FriendInfoActivity getInstance() {
		return instance;
	}
	/**
	 * Passed to subscribeFriend by addFriendClickListener. On 0 the recommended user's status
	 * becomes 1, result code 121 goes back to the caller and the screen closes. On 1 a
	 * connection-failed toast is shown, and the screen stays open.
	 */
	private Handler exitHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 0:
				RecommendManager.getInstance(context).updateUserStatus(1, friendJid);
				Intent intent = new Intent();
				FriendInfoActivity.this.setResult(121, intent);
				FriendInfoActivity.this.finish();
				break;
			case 1:
				ToastUtil.show(AppConstant.connectionFailedText);
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Defaults to NORMAL. parserIntent replaces it with the intent's inviteType, or NORMAL again
	 * when that extra is absent.
	 */
	private InviteExtension.InviteSource inviteType = InviteExtension.InviteSource.NORMAL;

}
