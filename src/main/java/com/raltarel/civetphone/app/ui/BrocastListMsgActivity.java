/*
 * Lists the broadcast messages stored by BroadcastManager in a ListView through
 * MessageListAdapter, and sends each kind of row click to its own handler: reply counts, resend,
 * image, video, inline audio, double-tap text, and web or map rows through onClick. refreshMessage
 * reloads the list and switches between the empty view and the delete button; onResume calls it
 * unless the reply handler has just set skipNextResume. Audio playback shares mediaPlayer,
 * isPlaying, playingMsgTime and playAnimation between the audio click handler, the completion
 * listener, stopPlay, onPause and onDestroy. A local receiver for "roster.reply_message" is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.raltarel.civetphone.app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.contact.MessageParser;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.app.ui.map.MapActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import app.util.ToastUtil;

import app.item.AlertItem;

import selrano.config.AppConstant;

import app.store.BroadcastManager;
import app.store.MessageDao;

import app.model2.ContentItem;

import app.message.BaseMsg;
import app.message.MapMsg;
import app.message.MediaMsg;
import app.message.NormalMessage;
import app.message.ReplyMessage;

import app.adapter2.MessageListAdapter;

import app.util.ImageUtils;
import app.util.ImageLoader;
import util.PermissionUtil;
import util.StringUtil;

import trace.ClickTracer;

import logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BrocastListMsgActivity extends BaseActivity implements View.OnClickListener {
	
	public MessageListAdapter adapter;
	public ListView listView;
	public List<ContentItem> messages;
	public BroadcastManager messageManager;
	public BrocastListMsgActivity activity;
	/**
	 * Base folder for chat media on disk; the image and video handlers append the login user name
	 * and a file name to it.
	 */
	public static final String audioDir = AppConstant.appFilesPath
			+ File.separator + ImageUtils.chatImgDir + File.separator;
	public Button newBrocastButton;
	// 定义MediaPlayer对象
	public MediaPlayer mediaPlayer = null;
	public boolean isPlaying = false;
    /**
     * Author value of the row now playing; the audio handler compares it with the tapped row to
     * choose between stopping and switching clips.
     */
    public String playingMsgTime = "";
	/**
	 * Holds the tapped map message while a location permission request is pending, so
	 * onRequestPermissionsResult can open it later.
	 */
	public BaseMsg pendingMessage;
    public FileInputStream audioStream;
	public AnimationDrawable playAnimation;
    /**
     * Static, so the double-tap timing in forwardClickListener is shared by every instance of this
     * screen.
     */
    public static long lastClickTime = 0;
    
    public LinearLayout emptyLayout;
    public ImageView emptyImage;
    public TextView topText;
    public TextView bottomText;
    public Button deleteButton;
    public Handler handler = new Handler();
	/**
	 * Set just before opening the reply screen so that the next onResume skips one list reload;
	 * onResume clears it again.
	 */
	public boolean skipNextResume = false;
	
	
	/**
	 * Every audio clip is decoded into this one file in folderPath, which is overwritten on each
	 * play and deleted when playback completes.
	 */
	public static String tempFileName = "tmp.mp3";
	public static String folderPath = Environment.getDataDirectory()
			.getAbsolutePath() + "/data/com.raltarel.civetphone/cache/";
	
	/**
	 * Clears every stored broadcast and then refreshes, which switches the screen to its empty
	 * state and hides the delete button.
	 */
	public DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 删除历史广播
			newAlertDialogUtil.dismiss();
			BroadcastManager.getInstance(context).clearAll();
			
			refreshMessage();
			ToastUtil.show(context.getResources().getString(
					R.string.delete_seccess));
		}
	};
	
	public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			newAlertDialogUtil.dismiss();
		}
	};
	
	public View.OnClickListener replyClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.enter(v);
			try {
				ContentItem cItem = (ContentItem) v.getTag();
				// The item's summary serves as the message key for the reply lookup, the
				// reply-state update and the message fetch.
				List<ReplyMessage> replys = MessageDao.getInstance(context).getReplyMessages(cItem.getSummary());
				int cout=0;
				if(replys!=null){
				    cout=replys.size();
				}
				// Reply state is updated before the message is fetched, so it is updated even when
				// no stored message is found.
				MessageDao.getInstance(context).updateReplyState(cItem.getSummary());
				IMMessage msg = MessageDao.getInstance(context).getMessage(cItem.getSummary());
				if(msg!=null){
					// The reply screen is opened only when the message exists; the flag then skips
					// the reload on return.
					skipNextResume = true;
					Intent i = new Intent(context,ReplyCountActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("immessage.key", msg);
					context.startActivity(i);
				}else{
					Logger.log(Log.DEBUG,"hm12015----replyLookClick----broadcastListActivity----msg == null====");
				}
			} finally {
				ClickTracer.exit();
			}
		}
	};
	
	/**
	 * 群组 发起广播的点击事件
	 */
	public View.OnClickListener sendAgainListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.enter(v);
			try {
				Logger.log(Log.DEBUG, "lij     sendAgainListener      ===>>  ");
				// Tags are bare user names; each one gets the XMPP server domain appended. Null
				// tags give an empty invitee list.
				ArrayList<String> invitees = new ArrayList<String>();
				ContentItem item = (ContentItem) v.getTag();
				Logger.log(Log.DEBUG, "lij     brocast     ===>>  " + item);
				if(item.getTags() != null){
					for (int i = 0; i < item.getTags().size(); i++) {
						invitees.add(StringUtil.addDomain(item.getTags().get(i), AppConstant.xmppServerName));
					}
				}
				Intent intent = new Intent(BrocastListMsgActivity.this,SendGroupBrocastActivity.class);
				Bundle _b = new Bundle();
				intent.putExtra("again", true);
				intent.putStringArrayListExtra(
						"invited_users",
						invitees);
				intent.putExtras(_b);
				startActivity(intent);
			} finally {
				ClickTracer.exit();
			}
		}
	};
	
	public View.OnClickListener imageClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.enter(v);
			try {
				// Unlike the other row handlers, this one reads the ContentItem from the tag
				// stored under the include_image_msg id, not from the default tag. The parsed
				// message must be a MediaMsg for the casts below.
				ContentItem _ci = (ContentItem) v.getTag(R.id.include_image_msg);
				BaseMsg _sm = MessageParser.parseMessage(_ci.getTitle());
				Intent intent = new Intent(context,
						ImageActivity.class);
				((MediaMsg)_sm).setLink(_ci.getAuthor());
				
				String imagePath;
				// With a uuid the image is looked up locally as audioDir + user name + separator +
				// uuid; without one the message's own file path is used.
				if (null != ((MediaMsg)_sm).getUuid()) {
					String fileName = ((MediaMsg)_sm).getUuid();
					
					imagePath = audioDir + getLoginConfig().getUserName() + File.separator + fileName;
				} else {
					imagePath = ((MediaMsg)_sm).getFilePath();
				}
				
				String thumbUrl = getLoginConfig().getUserName();
				((MediaMsg)_sm).setThumbUrl(thumbUrl);
				String userJID = StringUtil.addDomain(getLoginConfig().getUserName(),AppConstant.xmppServerName);
				// The author value with ':' replaced by '-' becomes the image key, for example
				// "12:30:05" becomes "12-30-05".
				String imagekey = _ci.getAuthor().replace(':', '-');
				intent.putExtra("filePath", imagePath);
				intent.putExtra("msgBean", _sm);
				intent.putExtra("groupImage", userJID);
				intent.putExtra("userJID", userJID);
				intent.putExtra("imagekey", imagekey);
				intent.putExtra("isShowWmv", 1);
				startActivity(intent);
			} finally {
				ClickTracer.exit();
			}

		}
	};
	
	public View.OnClickListener videoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.enter(v);
			try {
				ContentItem ci = (ContentItem) v.getTag();
				BaseMsg sm = MessageParser.parseMessage(ci
						.getTitle());

				// 视频的key
				String videokey = ci.getAuthor().replace(':', '-');
				Intent intent = new Intent(context, ChatVideoActivity.class);

				// 视频地址

				String filePath = ((MediaMsg) sm).getUuid();
				((MediaMsg)sm).setLink(ci.getAuthor());
				((MediaMsg)sm).setThumbUrl(getLoginConfig().getUserName());
				
				// A uuid's extension is replaced by ".3gp" under the user's media folder, so
				// "abc.mp4" becomes audioDir + user + separator + "abc.3gp". The uuid must contain
				// a dot, since substring(0, -1) would throw.
				if (null != ((MediaMsg) sm).getUuid()) {
					filePath = audioDir
							+ getLoginConfig().getUserName() + File.separator
							+ filePath.substring(0, filePath.indexOf("."))
							+ ".3gp";
				}else{
					filePath = ((MediaMsg) sm)
							.getFilePath();
				}
				
				String userJID = StringUtil.addDomain(getLoginConfig().getUserName(),
						AppConstant.xmppServerName);
				
				intent.putExtra("filePath", filePath);
				intent.putExtra("msgBean", sm);
				intent.putExtra("videoKey", videokey);
				intent.putExtra("userJID", userJID);
				intent.putExtra("isSend", true);
				intent.putExtra("isShowWmv", 1);
				
				startActivity(intent);
			} finally {
				ClickTracer.exit();
			}

		}
	};
	
	public View.OnClickListener audioClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.enter(v);
			try {
				ContentItem contentItem = (ContentItem) v.getTag();
				BaseMsg baseMsg = MessageParser.parseMessage(contentItem
						.getTitle());

				// Tapping the row that is already playing acts as a stop toggle: the animation
				// goes back to its first frame and the player is released.
				if (contentItem.getAuthor().equals(playingMsgTime) && isPlaying) {
					if(null != playAnimation){
						playAnimation.stop();
						playAnimation.selectDrawable(0);
					}
					
					stopPlay();
					isPlaying = false;
				} else {
					// Any other tap first stops whatever is playing and resets the previous row's
					// animation, so only one clip and one animation run at a time.
					if(null != playAnimation){
						playAnimation.stop();
						playAnimation.selectDrawable(0);
					}
					stopPlay();
					// 二进制解码出音频数组
					byte[] audioData = org.jivesoftware.smack.util.StringUtils
							.decodeBase64(((MediaMsg) baseMsg).getBinValue());
					// 根据路径生成文件
					try {
						File tempMp3 = new File(
								folderPath + tempFileName);
						// The file is created on first use; FileOutputStream then truncates it, so
						// a longer earlier clip leaves no trailing bytes.
						if (!tempMp3.exists()) {
							try {
								tempMp3.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						// 写入音频
						FileOutputStream fos = new FileOutputStream(tempMp3);
						fos.write(audioData);
						fos.close();

						// 播放mp3
						playAudioFile(tempMp3.getAbsolutePath());

					}catch (IOException e) {
						e.printStackTrace();
					}
					// playAudioFile leaves mediaPlayer null when any step fails, so in that case
					// the row is not animated and no state is recorded.
					if (null == mediaPlayer) {
						return;
					}
					ImageView play_image = (ImageView)v.findViewById(R.id.audio_play_image);
					// The animation comes from the tapped row's own play icon and is kept so that
					// later taps, completion or onPause can stop it.
					playAnimation = (AnimationDrawable) play_image.getDrawable();
					
					if(null != playAnimation){
						playAnimation.setOneShot(false);
						playAnimation.start();
					}
					
					playingMsgTime = contentItem.getAuthor();
					isPlaying = true;
				}
				
				
				
			} finally {
				ClickTracer.exit();
			}

		}
	};
	
	/**
	 * Runs when a clip plays to the end: it removes the shared temp file, resets the row animation
	 * to frame 0 and clears isPlaying.
	 */
	public MediaPlayer.OnCompletionListener playCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			File tempFile = new File(folderPath
					+ tempFileName);
			tempFile.delete();
			if(null != playAnimation){
				playAnimation.stop();
				playAnimation.selectDrawable(0);
			}
			
			isPlaying = false;
			try {
				audioStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};
	
	public View.OnClickListener newBrocastListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.enter(v);
			try {
				Intent intent = new Intent(BrocastListMsgActivity.this,
						ContactsSelectActivity.class);
				Bundle bundle = new Bundle();

				// Opens the contact picker in mode 1 with a limit of 1000; request code 100 is
				// matched in onActivityResult together with result code 200.
				bundle.putInt("mode", 1);
				// 最多可以选择1000个好友
				bundle.putInt("limit", 1000);
				intent.putExtras(bundle);
				startActivityForResult(intent, 100);// 发起邀请
			} finally {
				ClickTracer.exit();
			}
		}
	};
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.brocast_listview);
		// setNavigationBarColor exists only from API 21, hence the version guard.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){  
			getWindow().setNavigationBarColor(Color.parseColor("#7592ce"));  
        }
		// parserIntent sets messageManager, which refreshMessage needs; the adapter from initView
		// must also exist before onResume calls refreshMessage.
		parserIntent();
		initTopBar(getResources().getString(R.string.broadcaster));
		initView();
		IntentFilter _if = new IntentFilter();
		_if.addAction("roster.reply_message");
		// Reply broadcasts only redraw the current rows through messageReceiver; the receiver is
		// removed in onDestroy.
		AppContext.getLocalBroadcastManager().registerReceiver(messageReceiver, _if);
	}
	
	public void initView(){
		
		deleteButton = (Button) findViewById(R.id.bund_ignore_btn);
		deleteButton.setText(context.getString(R.string.delete));
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickTracer.enter(v);
				try {
					//删除
					newAlertDialogUtil.showAlertDialog("", getResources().getString(R.string.delete_history_brocast),
							context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), deleteConfirmListener, cancelListener);
				} finally {
					ClickTracer.exit();
				}
			}
		});
		
		listView = (ListView)findViewById(R.id.list_brocast_msg);
		// Each adapter slot gets one row handler: primary for text, secondary for images, tertiary
		// for video, quaternary for audio, quinary for resend and senary for replies.
		adapter = new MessageListAdapter(activity, listView, null);
		adapter.setSenaryClickListener(replyClickListener);
		adapter.setQuinaryClickListener(sendAgainListener);
		adapter.setSecondaryClickListener(imageClickListener);
		adapter.setTertiaryClickListener(videoClickListener);
		adapter.setQuaternaryClickListener(audioClickListener);
		adapter.setPrimaryClickListener(forwardClickListener);
		listView.setAdapter(adapter);
		newBrocastButton = (Button)findViewById(R.id.new_brocast);
		newBrocastButton.setOnClickListener(newBrocastListener);
		
		emptyLayout = (LinearLayout) findViewById(R.id.empty_show);
		emptyImage = (ImageView) findViewById(R.id.empty_image);
		topText = (TextView) findViewById(R.id.thost_top);
		bottomText  =(TextView) findViewById(R.id.thost_down);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first onResume after onCreate also reloads the list, because the flag starts out
		// false.
		if (skipNextResume) {
			skipNextResume = false;
		} else {
			refreshMessage();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases any active player before the receiver is removed.
		stopPlay();
		AppContext.getLocalBroadcastManager().unregisterReceiver(messageReceiver);
	}

	public View.OnClickListener forwardClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.enter(v);
			try {
				ContentItem _ci = (ContentItem) v.getTag();
				long currentTime = System.currentTimeMillis();

				// 一秒内点击两次才打开文字消息
				if (currentTime - lastClickTime > 1000) {
					lastClickTime = currentTime;
				} else {
					lastClickTime = 0;
					NormalMessage bean = (NormalMessage) MessageParser.parseMessage(_ci.getTitle());
					Intent intent = new Intent();
					intent.setClass(activity, WritingMessageActivity.class);
					intent.putExtra("content", bean.getText());
					startActivity(intent);
				}
			} finally {
				ClickTracer.exit();
			}

		}
	};
	
	@Override
	public void onClick(View v) {
		ClickTracer.enter(v);
		try {
			ContentItem _ci = (ContentItem) v.getTag();
			BaseMsg _sm = MessageParser.parseMessage(_ci.getTitle());
			
			// The item's count field holds the message type here: 8 opens the web view and 9 opens
			// the map; every other value does nothing.
			int type = _ci.getCount();
			if(type==8){
				Intent intent = new Intent(context,WebViewActivity.class);
				intent.putExtra("event_type", "ChannelMsg");
				intent.putExtra("fromJID", getLoginConfig().getUserName());
				intent.putExtra("msgTime", _ci.getAuthor());
				intent.putExtra("advBean", _sm);
				startActivity(intent);
			}else if(type==9){
				pendingMessage = _sm;
				// If the location check fails, the map opens only later from
				// onRequestPermissionsResult, with the same request code 53 and pendingMessage.
				if(PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, 53)){
					openMap((MapMsg)_sm);
				}
			}
		} finally {
			ClickTracer.exit();
		}
	}
	
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops audio and resets its animation and flag, so a returning tap
		// starts fresh playback.
		stopPlay();
		if(null != playAnimation){
			playAnimation.stop();
			playAnimation.selectDrawable(0);
		}
		isPlaying = false;
	}

	/**
	 * The completion listener is removed before release so that a stop does not run the completion
	 * cleanup; setting null makes repeated calls do nothing.
	 */
	public final void stopPlay() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.setOnCompletionListener(null);
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	/**
	 * Each call creates a new player. The started flag tells the finally block whether prepare and
	 * start succeeded; if any of the caught exceptions occurs, the player is released and set to
	 * null.
	 */
	public final void playAudioFile(String filepath) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(playCompletionListener);
		File file;
		boolean started = false;
		try {
			file = new File(filepath);
			audioStream = new FileInputStream(file);
			mediaPlayer.setDataSource(audioStream.getFD());
			audioStream.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
			started = true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (!started) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			try {
				if (null != audioStream) {
					audioStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void parserIntent() {
		messageManager = BroadcastManager.getInstance(context);
	}
	
	public void refreshMessage() {
		// The adapter receives the list even when it is null or empty; only the surrounding views
		// change with the result.
		messages = messageManager.getAllBroadcastMsgs();
		adapter.updateMessages(messages);
		
		// A null or empty list shows the placeholder image and prompt and hides the delete button,
		// since there is nothing to clear.
		if (messages == null || messages.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			ImageLoader.loadOriginalSize(R.drawable.no_broadcasting, emptyImage, context);
			topText.setText(getResources().getString(R.string.broadcaster_prompt));
		} else {
			emptyLayout.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			// Scrolls to the newest message right away, then once more 500 ms later on the UI
			// handler.
			adapter.scrollToBottom();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					adapter.scrollToBottom();
				}
			}, 500);
		}
	}
	/**
     * 请求地图权限回调
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 53, the location request from onClick, is handled; a granted first
        // result opens the pending map message.
        switch (requestCode){
            case 53:
                if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    openMap((MapMsg)pendingMessage);
                }else {
                	// The explanation dialog is shown only on API 23 and later, where runtime
                	// permissions apply.
                	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                		showPermissionDialog(context.getResources().getString(R.string.location_permission));
                	}
                }
                break;
            default:
                break;
        }
    }

	public final void openMap(MapMsg maoMap){
		// 把地图消息当成AlertItem对象，然后传入intent
		AlertItem item = new AlertItem("", maoMap.getLatitude(), maoMap.getLongitude(), "", 0);

		Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, MapActivity.class);
        intent.putExtra("id", item.getTitle());
        intent.putExtra("latitude", item.getLatitude());
        intent.putExtra("longitude", item.getLongitude());
        intent.putExtra("icon", item.getSubtitle());
        intent.putExtra("time", item.getTimestamp());
        intent.putExtra("message", maoMap);
        intent.putExtra("from", 1);
        intent.putExtra("isCollected", true);
        context.startActivity(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match: 100 is the picker request from newBrocastListener and 200 the
		// picker's result code; an empty or missing member list opens nothing.
		if (resultCode == 200
				&& requestCode == 100) {
			ArrayList<String> _mList = data.getStringArrayListExtra("members");
			if(_mList!=null&&_mList.size()>0){
				Intent intent = new Intent(BrocastListMsgActivity.this,SendGroupBrocastActivity.class);
				intent.putStringArrayListExtra("invited_users", _mList);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Only redraws the adapter's current rows; it does not reload messages from the manager.
	 */
	public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BrocastListMsgActivity.this.adapter.notifyDataSetChanged();
		}
	};
	
}
