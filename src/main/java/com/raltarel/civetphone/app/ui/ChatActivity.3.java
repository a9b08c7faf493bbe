package com.raltarel.civetphone.app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.map.MapLocation;
import com.raltarel.civetphone.data.dao.ChatGroupDao;
import com.raltarel.civetphone.data.dao.ContactDao;
import com.raltarel.civetphone.data.remote.LocationShareSender;
import com.raltarel.civetphone.log.Logger;
import com.raltarel.civetphone.model.bean.ChatGroupInfo;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.MemberInfo;
import com.raltarel.civetphone.model.bean.message.CallMessage;
import com.raltarel.civetphone.model.bean.message.LocationShareNotice;
import com.raltarel.civetphone.model.packet.ShareLocationPacket;
import com.raltarel.civetphone.util.DateUtil;
import com.raltarel.civetphone.util.JidUtil;
import com.raltarel.civetphone.util.LoginConfigHelper;
import com.raltarel.civetphone.util.NetworkUtil;
import com.raltarel.civetphone.util.PathConstants;
import com.raltarel.civetphone.util.PermissionUtil;
import com.raltarel.civetphone.util.dialog.ConfirmDialogHelper;
import com.raltarel.view.widget.ToastUtil;
import com.raltarel.view.widget.dialog.OptionDialogView;
import com.dortara.SelranoRTCEngine.core.StatusObservable;
import com.dortara.SelranoRTCEngine.util.Type;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChatActivity extends SwipeBaseActivity{



	/**
	 * Request codes must stay distinct, because onRequestPermissionsResult routes results by them.
	 */
	protected static final int PERMISSION_CAMERA_REQUEST_CODE = 52;
	protected static final int PERMISSION_AUDIO_REQUEST_CODE = 54;

	protected static final int PERMISSION_VIDEO_REQUEST_CODE = 51;

	protected static final int PERMISSION_AV_REQUEST_CODE = 56;

	protected static final int PERMISSION_LOC_REQUEST_CODE = 53;

	/**
	 * Static, so one flag is shared by every chat screen in the process.
	 */
	public static  boolean isShareMyLocation2 = false;

	/**
	 * Static count of sharers. When it is zero, starting a share also sends a LocationShareNotice.
	 */
	private static int totalInShare = 0;

	private ListView messageListView;
	protected String chatJid;
	private String myJid;
	private String nickName;
	private CallMessage callMessage;
	private ConfirmDialogHelper dialogHelper;
	Intent currentIntent;
	protected String chatTitle;
	protected ArrayList<String> selectedPaths;
	protected HashMap<String, String> allShareMap;
	Timer timer;
	List<String> nameList;

	private List<MemberInfo> groupMembers;


	private Boolean compressImage;
	private Handler scrollHandler;
	private List<IMMessage> pendingMessages;
	private boolean isGroupChat;
	private int scrollPosition;
	Handler uiHandler;
	private String locationAction;
	private int alarmSeconds;
	private String chooseMode;
	final Handler mainHandler;
	private boolean isVisible;
	private final MemberRefreshHandler memberHandler;

	/**
	 * Holds the activity weakly, so a queued message does not keep a closed chat screen alive.
	 * Only what == 1 does anything; other codes are ignored.
	 */
	private static class MemberRefreshHandler extends Handler{
		WeakReference<ChatActivity> activityRef;

		public MemberRefreshHandler(ChatActivity activity){
			activityRef=new WeakReference<ChatActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final ChatActivity activity=activityRef.get();
			// The activity may already be collected by the time a queued message runs.
			if(activity==null) {
				return;
			}
			switch (msg.what) {
				case 1:
					activity.refreshMember2();
					break;

			}


		}

	}

	private void showShareLocationDialog() {
		dialogHelper.dismiss();
		// Someone already sharing goes straight to the shared map. Otherwise the flag is set only
		// after the user confirms joining.
		if( isShareMyLocation2) {
			MapLocation mapInfo = new MapLocation("", 0.0d, 0.0d, "", 0);
			openShareMap(mapInfo);
		}else {
			try{
				confirmDialogUtil.showConfirm("",getString(R.string.join_sharelocation),
						context.getResources().getString(R.string.close), context.getResources()
								.getString(R.string.confirm), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								confirmDialogUtil.dismiss();
								isShareMyLocation2 = true;
								MapLocation mapInfo = new MapLocation("", 0.0d, 0.0d, "", 0);
								openShareMap(mapInfo);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								confirmDialogUtil.dismiss();
							}
						});
			}catch(Exception e){

			}

		}
	}

	/**
	 * Posted so it runs after the list has laid out. The highlight is cleared 1000 ms later, and
	 * pending messages are dropped right away.
	 */
	private void scrollToPosition(final int position){
		messageListView.post(new Runnable() {
			@Override
			public void run() {
				scrollPosition=position;
				messageListView.smoothScrollToPosition(position);
				scrollHandler.postDelayed(clearHighlightTask,1000);
				pendingMessages.clear();
			}
		});
	}

	private final Runnable clearHighlightTask;


	private void showLocationOptions() {
		sentAnalyticsEvent("Chat_Map");
		// When compressImage is true, a plain map opens and sharing is never offered.
		if (compressImage) {
			openMap(new MapLocation("", 0.0d, 0.0d, "", 0));
		} else {

			OptionDialogView dialog = new OptionDialogView(context);
			dialog.setCenterBack("notitle");
			dialog.setButtons(context.getResources().getString(R.string.send), context.getResources()
							.getString(R.string.share_location),
					shareClickListener,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							newAlertDialogUtil1.dismiss();
							if (canShareLocation()) {
								isShareMyLocation2 = true;
								if (totalInShare == 0) {
									LocationShareNotice notify = new LocationShareNotice();
									String mMegJid = JidUtil.toSenderJid(getLoginConfig()
											.getJid());
									notify.setSender(mMegJid);

									sendBaseMessage(notify);
								}
								MapLocation mapInfo = new MapLocation("", 0.0d, 0.0d, "", 0);
								openShareMap(mapInfo);
							} else {
								confirmDialogUtil.showAlert("", context.getResources().getString(
										R.string.can_not_start_share), context.getResources()
										.getString(R.string.confirm), cannotShareListener, true);
							}
						}
					});

			newAlertDialogUtil1.show(dialog, true);
		}

	}

	private View.OnClickListener shareClickListener;
	private ConfirmDialogHelper confirmDialogUtil;
	private DialogInterface.OnClickListener cannotShareListener;
	/**
	 * Checks run in this order, and each failure stops with a tip: self-call, WebRTC support,
	 * engine busy, unsupported JID. The own JID is lowercased before it is compared with chatJid.
	 */
	private void checkAndStartCall(boolean directCall, final boolean isVideo) {
		String ownJid = JidUtil.getBareJid(getLoginConfig()
				.getJid().toLowerCase(Locale.ENGLISH));
		if (ownJid != null && ownJid.equals(chatJid)) {
			ToastUtil.showTip(getResources().getString(R.string.not_support_self_call));
			return;
		}
		if (!AppContext.getmSelranoRTCEngine().isSupportWebRtc()) {
			ToastUtil.showTip(getResources().getString(R.string.not_support_flag));
			return;

		}
		Logger.log(3, new Object[]{
				"ChatActivity.lock__video_new  click  getStatus == "
						+ AppContext.getmSelranoRTCEngine().getStatus()});
		// Any status other than FREE counts as busy. A null engine or a null status lets the call
		// go ahead.
		if (AppContext.getmSelranoRTCEngine() != null
				&& AppContext.getmSelranoRTCEngine().getStatus() != null
				&& AppContext.getmSelranoRTCEngine().getStatus() != StatusObservable.CallStatus.FREE) {
			ToastUtil.showTip(getResources().getString(
					R.string.you_are_in_call_flag));
			return;
		}
		if (JidUtil.isUnsupportedJid(chatJid)) {
			Toast toast = Toast.makeText(context,
					R.string.temporarily_not_supported,
					Toast.LENGTH_SHORT);
			toast.show();
		} else {
			showCallOptions(directCall, isVideo);

		}
	}

	private void showMediaOptions() {
		OptionDialogView dialog = new OptionDialogView(context);
		dialog.setCenterBack("notitle");
		dialog.setButtons(context.getResources().getString(R.string.take_pic), context.getResources()
						.getString(R.string.video_new),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// When this check fails, the answer arrives in onRequestPermissionsResult
						// under this request code.
						if (PermissionUtil.checkPermission(ChatActivity.this, Manifest.permission.CAMERA, PERMISSION_CAMERA_REQUEST_CODE)) {
							if (PermissionUtil.hasCameraPermission()) {
								Intent intent = new Intent(ChatActivity.this, CameraActivity.class);
								startActivityForResult(intent, 1);
								newAlertDialogUtil1.dismiss();
							} else {
								newAlertDialogUtil1.dismiss();
								showPermissionDialog(context.getResources().getString(R.string.camera_permission));
							}
						} else {
							newAlertDialogUtil1.dismiss();
						}
					}
				},
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {


						if (PermissionUtil.checkPermissions(ChatActivity.this, new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, PERMISSION_VIDEO_REQUEST_CODE)) {
							if (PermissionUtil.hasCameraPermission()) {
								if (PermissionUtil.hasAudioPermission()) {
									// Colons become dashes, so "12:05:09 123" becomes "12-05-09
									// 123". The millisecond part keeps file names apart from one
									// recording to the next.
									String timeStamp = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS").replace(':', '-');
									String path = context.getFilesDir().getAbsolutePath() + File.separator + PathConstants.IMAGE_DIR + File.separator + "chat_" + JidUtil.toFileName(chatJid) + timeStamp + ".3gp";
									Intent intent = new Intent(context, VideoRecordActivity.class);
									intent.putExtra("video_file_path", path);
									// compressImage must be set before this, because unboxing a
									// null Boolean throws. The limit is alarmSeconds * 1000 ms,
									// for example 30 gives 30000, multiplied as int before the
									// cast. Otherwise the resource limit is used.
									if(compressImage&&alarmSeconds>0)
										intent.putExtra("video_max_duration", (long) (alarmSeconds*1000));
									else
										intent.putExtra("video_max_duration",
												(long) context.getResources().getInteger(R.integer.video_duration_limit));
									startActivityForResult(intent, 3);
									newAlertDialogUtil1.dismiss();
								} else {
									newAlertDialogUtil1.dismiss();
									showPermissionDialog(context.getResources().getString(R.string.audio_permission));
								}
							} else {
								newAlertDialogUtil1.dismiss();
								showPermissionDialog(context.getResources().getString(R.string.camera_permission));
							}
						} else {
							newAlertDialogUtil1.dismiss();
						}
					}
				});
		newAlertDialogUtil1.show(dialog, true);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case PERMISSION_VIDEO_REQUEST_CODE:
				boolean allGranted = true;
				// An empty result array, as for a cancelled request, leaves allGranted true.
				for (int result : grantResults) {
					allGranted &= result == PackageManager.PERMISSION_GRANTED;
				}
				if (allGranted) {
					// This repeats the recording setup in showMediaOptions; keep the two in step.
					String timeStamp = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS").replace(':', '-');
					String path = context.getFilesDir().getAbsolutePath() + File.separator + PathConstants.IMAGE_DIR + File.separator + "chat_" + JidUtil.toFileName(chatJid) + timeStamp + ".3gp";
					Intent intent = new Intent(context, VideoRecordActivity.class);
					intent.putExtra("video_file_path", path);
					if(compressImage&&alarmSeconds>0)
						intent.putExtra("video_max_duration", (long) (alarmSeconds*1000));
					else
						intent.putExtra("video_max_duration",
								(long) context.getResources().getInteger(R.integer.video_duration_limit));
					startActivityForResult(intent, 3);
				} else if (Build.VERSION.SDK_INT >= 23) {
					showDeniedAvPermissionDialog();
				}
				break;
			case PERMISSION_CAMERA_REQUEST_CODE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startActivityForResult(new Intent(this, CameraActivity.class), 1);
				} else if (Build.VERSION.SDK_INT >= 23) {
					showPermissionDialog(context.getResources().getString(R.string.camera_permission));
				}
				break;
			case PERMISSION_LOC_REQUEST_CODE:
				// On grant nothing is started; the user has to tap the action again.
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
					showPermissionDialog(context.getResources().getString(R.string.location_permission));
				}
				break;
			case PERMISSION_AUDIO_REQUEST_CODE:
				if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= 23) {
					showPermissionDialog(context.getResources().getString(R.string.audio_permission));
				}
				break;
			case PERMISSION_AV_REQUEST_CODE:
				// Only index 0 is checked. showCallOptions asks for RECORD_AUDIO first, so this is
				// the microphone result. On grant, every check in checkAndStartCall runs again
				// before going straight to a video call.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					checkAndStartCall(true, true);
				} else if (Build.VERSION.SDK_INT >= 23) {
					showDeniedAvPermissionDialog();
				}
				break;
			default:
				break;
		}
	}

	// Explains which of camera and microphone is still missing.
	private void showDeniedAvPermissionDialog() {
		boolean audioDenied = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED;
		boolean cameraDenied = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
		if (audioDenied && cameraDenied) {
			showPermissionDialog(context.getResources().getString(R.string.video_permission));
		} else if (audioDenied) {
			showPermissionDialog(context.getResources().getString(R.string.audio_permission));
		} else if (cameraDenied) {
			showPermissionDialog(context.getResources().getString(R.string.camera_permission));
		}
	}

	private void showCallOptions(boolean directCall,boolean isVideo) {
		// These fields are set again on every call attempt, and the dialog listeners below read
		// them when tapped.
		myJid = JidUtil.getBareJid(LoginConfigHelper.getConfig(this.context).getJid());
		nickName = ContactDao.getInstance(this.context).getNickName(chatJid);
		this.callMessage = new CallMessage();
		Logger.log(3, new Object[]{
				"ChatActivity.functionItemClickListener  video call myJid-->"
						+ myJid + ", nickName-->" + nickName});
		Logger.log(3, new Object[]{"ChatActivity.functionItemClickListener  video call chattingJID-->"
				+ chatJid});
		Logger.log(3, new Object[]{
				"ChatActivity.functionItemClickListener  video call headBitmap-->"
						+ headBitmap});

		if (!directCall){
			OptionDialogView dialog = new OptionDialogView(context);
			dialog.setCenterBack("notitle");
			dialog.setButtons(context.getResources()
							.getString(R.string.video_call),
					context.getResources().
							getString(R.string.voice_call),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (PermissionUtil.checkPermissions(ChatActivity.this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, PERMISSION_AV_REQUEST_CODE))
								startCall(true, callMessage, myJid, nickName);
							newAlertDialogUtil1.dismiss();
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (PermissionUtil.checkPermission(ChatActivity.this,Manifest.permission.RECORD_AUDIO,PERMISSION_AUDIO_REQUEST_CODE)) {
								startCall(false, callMessage, myJid, nickName);
							}
							newAlertDialogUtil1.dismiss();
						}
					});
			newAlertDialogUtil1.show(dialog, true);
		}else {
			startCall(isVideo, callMessage, myJid, nickName);
		}

	}
	private void startCall(boolean isVideo,final CallMessage _callMessage,final String myJid,String nickName){
		if (NetworkUtil.isConnected(context)) {
			// While sharing a location, starting a call first ends the share on a background
			// thread. The call setup below does not wait for that thread.
			if (isShareMyLocation2) {
				new Thread() {
					@Override
					public void run() {
						Logger.log(3, new Object[]{
								"ChatActivity.webRtcVideoOrAudioCall  when in share location chattingJID="
										+ chatJid});
						LocationShareSender shareLocationUtil = new LocationShareSender();
						String mMyJid = JidUtil.getBareJid(getLoginConfig()
								.getJid());
						boolean flag = shareLocationUtil.sendRequest(
								new ShareLocationPacket(), mMyJid, chatJid);
						Logger.log(3, new Object[]{
								"ChatActivity.webRtcVideoOrAudioCall  when in share location flag="
										+ flag});
						// Local share state is cleared only after the end request succeeds. On
						// failure the flag stays true and both collections keep this user.
						if (flag) {
							isShareMyLocation2 = false;
							if (allShareMap != null
									&& allShareMap.size() >= 0) {
								Logger.log(3, new Object[]{
										"ChatActivity.webRtcVideoOrAudioCall----muiltichat--allShare.size()=="
												+ allShareMap.size()});
								if (allShareMap.containsKey(myJid)) {
									Logger.log(3, new Object[]{
											"ChatActivity.webRtcVideoOrAudioCall----muiltichat--allShare.containsKey(myJid)"});
									allShareMap.remove(myJid);
								} else {
									Logger.log(3, new Object[]{
											"ChatActivity.webRtcVideoOrAudioCall----muiltichat--!!!!!allShare.containsKey(myJid)"});
								}

							}

							if (selectedPaths != null) {
								Logger.log(3, new Object[]{
										"ChatActivity.webRtcVideoOrAudioCall----jidInShareList == >="
												+ selectedPaths.toString()});
								if(selectedPaths.size()>0){

									if(selectedPaths.contains(myJid)){
										selectedPaths.remove(myJid);
									}
								}

							}

							// The member refresh goes through the handler instead of running on
							// this background thread, and only while the screen is visible.
							if (isVisible) {
								memberHandler
										.sendEmptyMessage(1);
							}

						} else {
							Logger.log(3, new Object[]{
									"ChatActivity.webRtcVideoOrAudioCall  when in share location =failed==to  end  share"});
						}

					}
				}.start();
			}

		} else {
			ToastUtil.showMessage(getResources().getString(R.string.io_exception));
		}
		// This runs even when there is no connection: the toast above does not return, so the call
		// item is still shown and the engine call still starts.
		JSONObject json = new JSONObject();
		try {
			if (isVideo) {
				json.put("type", "videoCall");
				_callMessage.setContent(json.toString());
				_callMessage.setType("videoCall");
				_callMessage.setSender(JidUtil.toSenderJid(getLoginConfig()
						.getJid()));
				showMsgItem(_callMessage, true, false, true);
				AppContext
						.getmSelranoRTCEngine()
						.call(myJid,
								chatJid,
								Type.CallType.Video,
								nickName,
								headBitmap);

			} else {
				json.put("type", "audioCall");
				_callMessage.setContent(json.toString());
				_callMessage.setType("audioCall");
				_callMessage.setSender(JidUtil.toSenderJid(getLoginConfig()
						.getJid()));
				showMsgItem(_callMessage, true, false, true);
				AppContext
						.getmSelranoRTCEngine()
						.call(myJid,
								chatJid,
								Type.CallType.Audio,
								nickName,
								headBitmap);
			}

		} catch (JSONException e) {
			Logger.log(3, new Object[]{
					"ChatActivity.videoCall imageClick  error e-->"
							+ e.toString()});
			e.printStackTrace();
		}
	}

	/**
	 * One-to-one chats always allow sharing. A group must exist locally, and a group of type 0
	 * also needs chooseMode to be set.
	 */
	private boolean canShareLocation() {
		if (isGroupChat) {
			ChatGroupInfo chatGroup = ChatGroupDao.getInstance(context)
					.getGroup(chatJid);
			if (chatGroup == null) {
				return false;
			}
			if (chatGroup.getType() == 0) {
				if (chooseMode == null) {
					return false;
				}

			}
		}
		return true;
	}

	private void collectAppMessage(){
		// Does nothing unless an app-wide message is pending.
		if (AppContext.message != null) {
			collectMessage(AppContext.message);
		}
	}

	private class EmojiRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both a refresh and a finished download rebuild the emoji panel.
			if ("action_emoji_refresh".equals(action)||"action_emoji_download".equals(action)) {
				initEmojiUILayout();
			}
		}

	}

	public void regisBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();

		// Only the action held in locationAction is received, so it has to be set before this
		// call.
		intentFilter.addAction(locationAction);
		registerReceiver(connectReceiver, intentFilter);
	}

	public void regisJsMsgBroadcastReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("chat_send_msg");
		AppContext.getLocalBroadcastManager().registerReceiver(jsMsgReceiver,intentFilter);
	}

	private BroadcastReceiver connectReceiver;

	private BroadcastReceiver jsMsgReceiver;

}
