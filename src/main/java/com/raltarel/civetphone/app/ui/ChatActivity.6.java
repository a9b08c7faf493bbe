package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.chat.ChatAdapter;
import com.raltarel.civetphone.app.service.CollectUpdateService;
import com.raltarel.civetphone.common.AppConstants;
import com.raltarel.civetphone.db.dao.CollectDao;
import com.raltarel.civetphone.db.dao.MenuItemDao;
import com.raltarel.civetphone.db.dao.MessageDao;
import com.raltarel.civetphone.model.bean.GroupMember;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.body.AdvertisementMessageBody;
import com.raltarel.civetphone.model.bean.body.ChatMessage;
import com.raltarel.civetphone.model.bean.body.ContactMessage;
import com.raltarel.civetphone.model.bean.body.DocMessageBody;
import com.raltarel.civetphone.model.bean.body.EmojiMessage;
import com.raltarel.civetphone.model.bean.body.MediaMessage;
import com.raltarel.civetphone.model.bean.body.MessageText;
import com.raltarel.civetphone.model.bean.body.TextMessage;
import com.raltarel.civetphone.util.BitmapUtils;
import com.raltarel.civetphone.util.ChatUtil;
import com.raltarel.civetphone.util.DateUtil;
import com.raltarel.civetphone.util.ImageLoader;
import com.raltarel.civetphone.util.StringUtil;
import com.raltarel.civetphone.util.dialog.DialogHelper;
import com.raltarel.civetphone.util.parser.MessageParser;
import com.raltarel.view.widget.input.ChooseItem;
import com.raltarel.view.widget.input.ChooseTodoView;
import com.raltarel.view.widget.input.InputComponent;
import com.raltarel.view.widget.input.MenuComponent;
import com.raltarel.view.widget.message.MessageItem;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 单聊
 */
@SuppressLint("NewApi")
public class ChatActivity extends SwipeBaseActivity {
	
	private static ChatActivity instance;
	
	/**多选窗口*/
	private ImageButton chooseLeftButton;
	private Button chooseRightButton;

	/**执行动作前的窗体显示*/
	private ImageButton actionButton;
	protected String chatJid;
    protected String chatName;

	protected ArrayList<String> stringList;

	private static String tempAudioFileName = "tmp.mp3";
	
	private DialogHelper dialogHelper;
    /**剪切板*/
	private ClipboardManager clipboardManager;
	
	private boolean atBottom;
	
	protected static String shareStatus = "";

	private MenuComponent menuComponent;

	private ImageButton actionChangeButton;

	private ImageButton chatChangeButton;

	private List<IMMessage> messages;

	private List<IMMessage> forwardMessages;

	private ChatAdapter chatAdapter;

	private ChatUtil multiSelectBar;

    private List<GroupMember> groupMembers;

	Handler uiHandler;

	Handler fetchHandler;

	Intent launchIntent;

	private static int pageSize = 10;
	private boolean firstPageSkipped;


	private String defaultMenuId;
	

	/**初始化底部菜单控件*/
	private void initMenuComponent(String chatJid) {
		// This reassigns the parameter, not the chatJid field. The "public_" prefix is stripped
		// before normalizing, so both forms look up the same menu items.
		chatJid = StringUtil.normalizeJid(chatJid.replace("public_", ""));
		List<ChooseItem> chooseItems = MenuItemDao.getInstance(context).getMenuItems(chatJid);
		if (chooseItems != null && chooseItems.size() != 0) {
			defaultMenuId = ((ChooseItem) chooseItems.get(0)).getId();// 取第一个item的id值作为默认项
		}
		// With no menu items, the menu and its switch button are hidden. menuComponent may still
		// be null here, since it is only looked up in the other branch.
		if ((chooseItems == null) || (chooseItems.size() <= 0)) {
			if (menuComponent != null) {
				menuComponent.setVisibility(View.GONE);
			}
			if (actionChangeButton != null) {
				actionChangeButton.setVisibility(View.GONE);
			}
			if (inputComponent != null) {
				inputComponent.setVisibility(View.VISIBLE);
			}
		} else {
			// A non-empty menu is shown first and the input hidden. inputComponent must already be
			// set, as this branch uses it without a null check.
			menuComponent = ((MenuComponent) findViewById(R.id.menu_component));
			menuComponent.setMenus(chooseItems, chatJid, menuClickListener);
			menuComponent.setVisibility(View.VISIBLE);
			inputComponent.setVisibility(View.GONE);
			inputComponent.hidePanels();
			this.chatChangeButton = ((ImageButton) menuComponent.findViewById(R.id.chat_change_btn));
			this.chatChangeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menuComponent.setVisibility(View.GONE);
					inputComponent.setVisibility(View.VISIBLE);
				}
			});
			// These two buttons switch between menu and input. hidePanels() closes any open input
			// panel on the way to the menu.
			actionChangeButton = ((ImageButton) inputComponent.findViewById(R.id.chat_actionbtn_change));
			actionChangeButton.setVisibility(View.VISIBLE);
			actionChangeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menuComponent.setVisibility(View.VISIBLE);
					inputComponent.setVisibility(View.GONE);
					inputComponent.hidePanels();
				}
			});
		}
	}
	
	/**菜单回调事件*/
	private View.OnClickListener menuClickListener;

	public void selectMessage(boolean isOutgoing) {
		// MessageItem.selectMode is static, so the toggle applies to every message row at once.
		if(MessageItem.selectMode){
            //取消
			MessageItem.selectMode = false;
			actionButton.setVisibility(View.VISIBLE);
			chooseLeftButton.setVisibility(View.VISIBLE);
			chooseRightButton.setVisibility(View.GONE);
		}else{
            //多选
			MessageItem.selectMode = true;

			ChooseTodoView  chooseTodoView = ((ChooseTodoView) findViewById(R.id.choose_view));
			chooseTodoView.setOnChooseListener(new ChooseTodoView.OnChooseListener() {
				@Override
				public boolean onItemClick(int position, View view) {
					// Position 0 forwards, 1 collects and 2 deletes. Returning true skips
					// chooseTodoView.hide() below, which leaves the panel open while a confirm
					// dialog decides.
					switch (position) {
						case 0:
							//合并转发
							if(StringUtil.isCombineForwardJid(chatJid.toLowerCase(Locale.ENGLISH))){

								final ArrayList<String> forwardMsgList=new ArrayList<>();
								for (IMMessage message : chatAdapter.getSelectedMessages()) {
									ChatMessage chatMessage= MessageParser.parse(message.getContent());
									// Reply messages are flattened to a plain TextMessage with the
									// same sender and text. The selected IMMessage's content is
									// overwritten in place.
									if (chatMessage!=null && chatMessage.getMessageType()== ChatMessage.MessageType.replymsg){
										MessageText messageText=(MessageText)chatMessage;
										TextMessage textMessage=new TextMessage();
										textMessage.setSender(messageText.getSender());
										textMessage.setText(messageText.getText());
										textMessage.setExtraType(0);
										textMessage.setExtraFlag(false);
										message.setContent(textMessage.toXml());
									}
									forwardMsgList.add(message.getContent());
								}
								MessageItem.selectMode = false;
								chatAdapter.getSelectedMessages().clear();
								chooseLeftButton.setVisibility(View.VISIBLE);
								chooseRightButton.setVisibility(View.GONE);
								forwardMessage(forwardMsgList);
							} else {
							    //普通聊天
								forwardMessages=new ArrayList<>();
								forwardMessages.addAll(chatAdapter.getSelectedMessages());
			                    multiSelectBar = new ChatUtil(ChatActivity.this);
			                    multiSelectBar.show();
			                    multiSelectBar.collectButton.setOnClickListener(batchCollectListener);
			                    multiSelectBar.forwardButton.setOnClickListener(batchForwardListener);
			                    multiSelectBar.deleteButton.setOnClickListener(batchDeleteListener);
							}
							break;
						case 1:
                            List<IMMessage> collectMessages = new ArrayList<>();
                            boolean isContainUnSupport = false;
							for (IMMessage message : chatAdapter.getSelectedMessages()) {
								ChatMessage msg = MessageParser.parse(message.getContent());
                                // Messages with snapTime > 0 or one of these types are left out.
                                // If any was found, the rest go through a confirm dialog instead
                                // of being saved directly.
                                if (msg.getSnapTime() > 0 || msg.getMessageType() == ChatMessage.MessageType.announcement
                                        || msg.getMessageType() == ChatMessage.MessageType.gif
                                        || msg.getMessageType() == ChatMessage.MessageType.theme
                                        || msg.getMessageType() == ChatMessage.MessageType.unknown
                                        || msg.getMessageType() == ChatMessage.MessageType.sharelocation
                                        || msg.getMessageType() == ChatMessage.MessageType.webrtc
                                        || msg.getMessageType() == ChatMessage.MessageType.mergeforward){
                                    isContainUnSupport = true;
                                } else {
									if (msg!=null && msg.getMessageType()== ChatMessage.MessageType.replymsg){
										MessageText messageText=(MessageText)msg;
										TextMessage textMessage=new TextMessage();
										textMessage.setSender(messageText.getSender());
										textMessage.setText(messageText.getText());
										textMessage.setExtraType(0);
										textMessage.setExtraFlag(false);
										message.setContent(textMessage.toXml());
									}
                                    collectMessages.add(message);
                                }
							}
                            if (isContainUnSupport) {
                                confirmCollectSelected(collectMessages);
                                return true;
                            }else{
								collectMessages(collectMessages);
							}
							break;
						case 2:
							confirmDeleteSelected();
							return true;
						default:
							break;
					}

					chooseTodoView.hide();
					return false;
				}

				@Override
				public void onShow() {
					setBottomVisibility(View.GONE);
					atBottom = false;
				}

				@Override
				public void onHide() {
					// Selection and selectMode are cleared on hide, so the next opening starts
					// empty.
					atBottom = true;
					setBottomVisibility(View.VISIBLE);
					MessageItem.selectMode = false;
					getAdapter().getSelectedMessages().clear();
					getAdapter().notifyDataSetChanged();
				}
			});


			// The action panel opens only when isOutgoing is true. The select buttons switch in
			// both cases.
			if (isOutgoing) {
				chooseTodoView.show();
			}else{
				chooseTodoView.hide();
			}
			chooseLeftButton.setVisibility(View.GONE);
			chooseRightButton.setVisibility(View.VISIBLE);
		}
		// Redraws the list so rows pick up the new selectMode.
		updateMessages(messages);
	}

	private ArrayList<String> forwardMsgIds;

	private View.OnClickListener batchCollectListener;

	private View.OnClickListener batchForwardListener;

	private View.OnClickListener batchDeleteListener;

	/**
	 * Works on forwardMessages, the copy taken when the multi-select bar opened, not on the live
	 * selection.
	 */
	private void onCombineForwardClick(View view) {
		//合并转发
		final ArrayList<String> forwardMsgList=new ArrayList<>();
		for (IMMessage message : forwardMessages) {
			ChatMessage chatMessage= MessageParser.parse(message.getContent());
			if (chatMessage!=null && chatMessage.getMessageType()== ChatMessage.MessageType.replymsg){
				MessageText messageText=(MessageText)chatMessage;
				TextMessage textMessage=new TextMessage();
				textMessage.setSender(messageText.getSender());
				textMessage.setText(messageText.getText());
				textMessage.setExtraType(0);
				textMessage.setExtraFlag(false);
				message.setContent(textMessage.toXml());
			}
			forwardMsgList.add(message.getContent());
		}
		MessageItem.selectMode = false;
		chatAdapter.getSelectedMessages().clear();
		chooseLeftButton.setVisibility(View.VISIBLE);
		chooseRightButton.setVisibility(View.GONE);
		forwardMsgIds.addAll(forwardMsgList);
		final Intent intent = new Intent(context, RepeatMessageHasSearchActivity.class);
		intent.putStringArrayListExtra("forwardMsgList", forwardMsgList);
		intent.putExtra("isCombineForward",true);
		startActivityForResult(intent, 111);
		multiSelectBar.dismiss();
	}

	private void onCancelSelectClick(View view) {
		chooseLeftButton.setVisibility(View.VISIBLE);
		chooseRightButton.setVisibility(View.GONE);
		multiSelectBar.dismiss();
	}

	private void confirmCollectSelected(final List<IMMessage> messages) {
        dialogHelper.showConfirmDialog("", getString(R.string.collect_dialog_content),
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If every selected message was unsupported, nothing is saved, but the
                        // panel still closes.
                        if (messages.size() > 0) {
                            collectMessages(messages);
                        }
                        ((ChooseTodoView) findViewById(R.id.choose_view)).hide();
                        dialogHelper.dismiss();
                    }

                }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogHelper.dismiss();
            }
        });
    }

	/**
	 * Unlike collectMessage, the addCollect results are not checked here, and the update service
	 * is always started.
	 */
	private void collectMessages(List<IMMessage> messages) {
		for (IMMessage iMMessage : messages) {
			CollectDao.getInstance(context).addCollect(iMMessage, StringUtil.encrypt(getLoginConfig().getUsername(), AppConstants.ENCRYPT_KEY));
		}
		chooseLeftButton.setVisibility(View.VISIBLE);
		chooseRightButton.setVisibility(View.GONE);
		Intent intent = new Intent();
		intent.setClass(this, CollectUpdateService.class);
		startService(intent);
		showToast(getResources().getString(R.string.msg_has_saved));
	}

	private void confirmDeleteSelected() {
        dialogHelper.showConfirmDialog("", getString(R.string.delete_message),
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (IMMessage iMMessage : chatAdapter.getSelectedMessages()) {
                            deleteOneMessage(iMMessage, true);

                        }
                        ((ChooseTodoView) findViewById(R.id.choose_view)).hide();
                        chooseLeftButton.setVisibility(View.VISIBLE);
                        chooseRightButton.setVisibility(View.GONE);

                        dialogHelper.dismiss();
                    }

                }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialogHelper.dismiss();
            }
        });
	}



	public void deleteOneMessage(IMMessage iMMessage, boolean isDelUI) {
		if(messages == null){
			return;
		}
		// A message not found in the list (-1) is left untouched, in the database too.
		int pos = messages.indexOf(iMMessage);
		
		if(pos!=-1){
			//修改数据库
			MessageDao messageDao = MessageDao.getInstance(context);
			messageDao.deleteMessage(iMMessage.getMessageId(),false);

		    //判断是否为单独一条：两侧直到状态为-2的消息之间全是snap消息，则为单独一条
			int iSnapLeft = pos-1;
			boolean isSingle = true;
			//向左找
			while(iSnapLeft >= 0){
				if(messages.get(iSnapLeft).getStatus() == -2){
					break;
				}else if(messages.get(iSnapLeft).getSnapType() != -2){
					isSingle = false;
					break;
				}
				iSnapLeft--;
			}
			//向右找
			if(isSingle){
				int iSnapRight = pos+1;
				while(iSnapRight<=messages.size()-1){
					if(messages.get(iSnapRight).getStatus() == -2){
						break;
					}else if(messages.get(iSnapRight).getSnapType() != -2){
						isSingle = false;
						break;
					}
					iSnapRight++;
				}
			}
			
			//删除snap
			if(isSingle && iSnapLeft >= 0){
				messageDao.deleteMessage(messages.get(iSnapLeft).getPacketId(),false);
			}
			
			if(isDelUI){
				// Remove pos before iSnapLeft. iSnapLeft is always below pos, so removing the
				// lower index first would shift the other one. For example, with pos 5 and
				// iSnapLeft 3, remove(5) then remove(3) hits both entries, but the reverse order
				// would drop the entry at original index 6.
				messages.remove(pos);
				if(isSingle&&iSnapLeft >= 0){
					messages.remove(iSnapLeft);
				}
				updateMessages(messages);
			}else{
				// Without UI removal the message stays in the list marked -2, so later deletes
				// treat it as a boundary in the walks above.
				iMMessage.setStatus(-2);
			}

		}
	}

	@SuppressLint("NewApi")
	public void copyMessageContent(String messageContent) {
		// "selrano" is only the clip's label. The copied text is messageContent.
		ClipData clip = ClipData.newPlainText("selrano", messageContent);
		clipboardManager.setPrimaryClip(clip);
	}

	public void collectMessage(IMMessage msg) {
		// A result above 0 means newly saved, and the update service is started. 0 means it was
		// already saved. A negative result shows nothing.
		long result = CollectDao.getInstance(context).addCollect(msg, StringUtil.encrypt(getLoginConfig().getUsername(), AppConstants.ENCRYPT_KEY));
		if (result > 0) {
			Intent intent = new Intent();
			intent.setClass(this, CollectUpdateService.class);
			startService(intent);
			
			showToast(getResources().getString(R.string.msg_saved));
		} else if (result == 0) {
			showToast(getResources().getString(R.string.msg_has_saved));
		}
	}
	public void sendAgainMessage(IMMessage msg) {
		// 重发短信
		// 修改数据库
		MessageDao.getInstance(instance).deleteMessage(msg.getPacketId(), false);

		// 修改界面
		if (firstPageSkipped) {
			messages.remove(msg);
		}

		msg.setStatus(0);
		//重发修改时间
        msg.setTime(DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS"));
        // sendMsg runs only if the insert returned a row id. The message is put back in the list
        // either way.
        int rowId = (int) MessageDao.getInstance(instance).insert(msg);
		if (rowId != -1) {
			msg.setRowId(rowId);
			sendMsg(msg);
		}
		
		if(firstPageSkipped){
			messages.add(msg);
		}else{
			Collections.sort(messages);
		}
		updateMessages(messages);
	}
	public void forwardMessage(IMMessage msg) {
        ArrayList<String> forwardMsgList=new ArrayList<>();
        forwardMsgList.add(msg.getContent());
	    forwardMessage(forwardMsgList);
	}

	private String replyMsgId;
    public void replyMessage(IMMessage msg){
		if (inputComponent != null){
			inputComponent.prepareReply();
		}
		// The reply id is kept even when the content fails to parse and no preview is shown.
		replyMsgId=msg.getMessageId();
		ChatMessage chatMessage= MessageParser.parse(msg.getContent());
		if (chatMessage!=null){
			inputComponent.focusInput();
			// Text and image are reset first, so nothing from an earlier reply preview remains.
			// The branches below fill in only what each type needs.
			inputComponent.setReplyMsgShowLayout(View.VISIBLE);
			inputComponent.setReplyMsgShowLayoutText("");
			inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.GONE);
			if (chatMessage.getMessageType() == ChatMessage.MessageType.normal){
				//普通聊天
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.GONE);
				TextMessage textMessage=(TextMessage)chatMessage;
				if (textMessage.getText()!=null && !textMessage.getText().isEmpty())
					inputComponent.setReplyMsgShowLayoutText(textMessage.getText());
			}else if (chatMessage.getMessageType()== ChatMessage.MessageType.replymsg){
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.GONE);
				MessageText messageText=(MessageText)chatMessage;
				if (messageText.getText()!=null && !messageText.getText().isEmpty())
					inputComponent.setReplyMsgShowLayoutText(messageText.getText());
			}else if (chatMessage.getMessageType()== ChatMessage.MessageType.image || chatMessage.getMessageType()== ChatMessage.MessageType.video){
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.VISIBLE);
				MediaMessage mediaMessage=(MediaMessage)chatMessage;
				if (mediaMessage.getThumbnailUrl()!=null ) {
					ImageLoader.loadUrl(context,mediaMessage.getThumbnailUrl(),
							inputComponent.getReplyMsgShowLayoutImageView());
					inputComponent.getReplyMsgShowLayoutImageView().setBorderRadius(3);
				}
			}else if (chatMessage.getMessageType()== ChatMessage.MessageType.advertisement
					||chatMessage.getMessageType()== ChatMessage.MessageType.casestudy){
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.GONE);
				AdvertisementMessageBody advertisementMessageBody=(AdvertisementMessageBody)chatMessage;
				inputComponent.setReplyMsgShowLayoutText(advertisementMessageBody.getTitle());
				inputComponent.setReplyMsgTypeTvText(context.getResources().getString(R.string.link));
			}else if (chatMessage.getMessageType()== ChatMessage.MessageType.emoji
					||chatMessage.getMessageType()== ChatMessage.MessageType.gif){
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.VISIBLE);
				EmojiMessage emojiMessage=(EmojiMessage)chatMessage;
				String name = emojiMessage.getUrl();
				String path = "";
				if (emojiMessage.getFileName()==null){
					// Without a file name, the emoji is read from the favorite folder using the
					// last URL segment. For example, ".../x/abc.png" gives
					// ROOT_PATH/emojiDir/favorite/abc.png. A URL with no "/" is used whole.
					name = name.substring(name.lastIndexOf("/") + 1, name.length());
					path = AppConstants.ROOT_PATH + File.separator + BitmapUtils.emojiDir
							+ File.separator + "favorite" + File.separator + name;
				}else{
					path = AppConstants.ROOT_PATH + File.separator + BitmapUtils.emojiDir
							+ File.separator + emojiMessage.getPackId() + File.separator + emojiMessage.getFileName();
				}
				ImageLoader.loadFile(context,path,inputComponent.getReplyMsgShowLayoutImageView());
			}else if (chatMessage.getMessageType()== ChatMessage.MessageType.vcard){
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.GONE);
				ContactMessage contactMessage=(ContactMessage)chatMessage;
				inputComponent.setReplyMsgShowLayoutText(contactMessage.getName());
				inputComponent.setReplyMsgTypeTvText(context.getResources().getString(R.string.personal_card));
			}else if (chatMessage.getMessageType()== ChatMessage.MessageType.map){
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.VISIBLE);
				ImageLoader.loadResource(this,"",R.drawable.iv_msg_reply_map,
						inputComponent.getReplyMsgShowLayoutImageView());
				inputComponent.getReplyMsgShowLayoutImageView().setBorderRadius(3);
			}else if (chatMessage.getMessageType()== ChatMessage.MessageType.doc){
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.GONE);
				DocMessageBody docMessageBody=(DocMessageBody)chatMessage;
				inputComponent.setReplyMsgShowLayoutText(docMessageBody.getFileName());
				inputComponent.setReplyMsgTypeTvText(context.getResources().getString(R.string.msg_doc));
			}else if (chatMessage.getMessageType()==ChatMessage.MessageType.audio){
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.GONE);
				MediaMessage audioMessage=(MediaMessage)chatMessage;
				inputComponent.setReplyMsgShowLayoutText("["+context.getResources().getString(R.string.audio)+"]");
			}else {
				inputComponent.getReplyMsgShowLayoutImageView().setVisibility(View.GONE);
				inputComponent.setReplyMsgShowLayoutText("["+context.getResources().getString(R.string.unknown_info)+"]");
			}
		}
	}

	public void forwardMessage(ArrayList<String> forwardMsgList) {
	    // forwardMsgIds collects message contents here, not ids. Request code 111 is shared with
	    // the combine forward path, which adds the "isCombineForward" extra to tell the two apart.
	    forwardMsgIds.addAll(forwardMsgList);
		final Intent intent = new Intent(context, RepeatMessageHasSearchActivity.class);
		intent.putStringArrayListExtra("forwardMsgList", forwardMsgList);
		startActivityForResult(intent, 111);
	}


	/**
	 * Timer runs this on its own thread. The empty message is handed to refreshHandler so the
	 * refresh runs on that handler's thread.
	 */
	private class RefreshTimerTask extends TimerTask {
		@Override
		public void run() {
			Message msg = new Message();
			msg.setData(null);
			if (refreshHandler != null) {
				refreshHandler.sendMessage(msg);
			}
		}
	}

    /**
     * Static with a weak reference, so a queued message does not keep a finished activity alive.
     * Only what == 1 triggers a refresh.
     */
    private static class MemberRefreshHandler extends Handler {
		WeakReference<ChatActivity> activityRef;
		
		public MemberRefreshHandler(ChatActivity activity) {
			activityRef = new WeakReference<ChatActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ChatActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			if (msg.what ==1 ){
				activity.refreshMember2();
			}
		}
	}

    private InputComponent inputComponent;

	/**
	 * The chatJid parameter, not the field, becomes the recipient. The message starts with status
	 * 0 and a millisecond timestamp.
	 */
	public IMMessage createIMMessage(String text, String chatJid) {
		// "]]>" ends a CDATA section in XML, so it is broken up before the text goes into toXml().
		// For example, "a]]>b" becomes "a] ] >b".
		if (text.contains("]]>")) {
			text = text.replaceAll("]]>", "] ] >");
		}
		TextMessage textMessage = new TextMessage();
        textMessage.setText(text);
		String safeContentForGroup = StringUtil.getNameFromJid(getLoginConfig().getUsername()); 
		textMessage.setSender(safeContentForGroup);
		textMessage.setExtraType(0);
		textMessage.setExtraFlag(false);
		IMMessage iMMessage = new IMMessage();
		// Locale.ENGLISH keeps lowercasing independent of the device locale, such as the Turkish
		// dotted and dotless i.
		iMMessage.setFrom(getLoginConfig().getUsername().toLowerCase(Locale.ENGLISH));
		iMMessage.setSenderName(getLoginConfig().getNickname());
		iMMessage.setContent(textMessage.toXml());
		iMMessage.setTo(chatJid);
        iMMessage.setTime(DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS"));
		iMMessage.setType(1);
		iMMessage.setStatus(0);
		return iMMessage;
	}

    Timer refreshTimer;

	private class EmojiRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both emoji actions rebuild the emoji layout.
			if ("action_emoji_refresh".equals(action) || "action_emoji_download".equals(action)) {
				initEmojiUILayout();
			}
		}
	}

}
