/*
 * Creates and joins XMPP multi-user chat rooms and records each created or joined room in the
 * static map rooms, keyed by room id, for other services to look up. onCreate registers
 * rejoinReceiver for the rejoin_multiuserroom broadcast and loads pending rooms from RoomDao. If
 * the session state is 0 and the connection is authenticated, it then joins each pending room on a
 * worker thread. createRoom and joinRoom both store the room through RoomDao and add it to rooms;
 * joinRoom also queries occupants and broadcasts rejoin_multiuserroom_success. Bound clients reach
 * the instance through IMMultiUserChatBinder.
 */
package com.raltarel.civetphone.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.dao.ConnectionHelper;
import app.store.ContactDao;
import app.store.MessageDao;
import com.raltarel.civetphone.dao.RoomDao;
import com.raltarel.civetphone.data.dao.RosterDao;
import app.file.FileUtil;
import com.raltarel.civetphone.util.HistoryUtils;
import com.raltarel.civetphone.util.JidUtils;
import com.raltarel.civetphone.util.NetworkUtil;
import com.raltarel.civetphone.model.muc.OccupantItem;
import com.raltarel.civetphone.model.muc.OccupantQuery;
import com.raltarel.civetphone.model.muc.ParticipantStatusListener;
import com.raltarel.civetphone.model.muc.SubjectUpdateListener;
import com.raltarel.civetphone.model.muc.UserStatusListener;
import com.raltarel.civetphone.model.bean.ChatRoomInfo;
import com.raltarel.civetphone.model.bean.ConnectionState;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.RoomMember;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * IM多人群聊相关的处理Service
 */
public class IMMultiUserChatService extends BaseChatService{

	Context context;

	/**
	 * Session信息
	 */
	ConnectionState session;
	
	/**
	 * Created in onCreate and set to null in onDestroy; other services read it, so lookups outside
	 * that span find no map.
	 */
	public static Map rooms = null;
	
	private int reconnectCount=0;

	/**
	 * roster表的操作
	 */
	private RosterDao rosterDao;
	
	private List roomList;
	
	/**
	 * onCreate replaces this with a CopyOnWriteArrayList, so rejoinReceiver can append while the
	 * join thread walks the list.
	 */
	List pendingRooms = new ArrayList();

	@Override
	public void onCreate() {
		context = this;
		super.onCreate();
		// A concurrent map because join threads write to it while the receiver and other services
		// read it.
		rooms = new ConcurrentHashMap();
		
		IntentFilter filter = new IntentFilter("rejoin_multiuserroom");
		AppContext.getInstance().registerReceiver(rejoinReceiver, filter);
		pendingRooms =  new CopyOnWriteArrayList(RoomDao.getInstance(context).getPendingRooms());
		roomList =  RoomDao.getInstance(context).getRoomList();
		getAccount();
		rosterDao = RosterDao.getInstance(context);
		System.out.println("korvex --------- initMultiUserChatManager  "
					+ this);
		// When the first lookup gives a non-zero state, a second call gives the connection one
		// more chance before the join step is skipped.
		initSession();
		if (session != null && session.state != 0) {
			initSession();
		}
		if (session != null && session.state == 0) {
			final XMPPConnection conn = session.connection;
			if(conn != null && conn.isAuthenticated()){
				// Joining blocks on network replies, so it runs off the main thread; the loop
				// rereads size on each pass, so rooms appended meanwhile are also joined.
				Thread joinThread = new Thread(){
					@Override
					public void run() {
						for (int i = 0; i < pendingRooms.size(); i++) {
							ChatRoomInfo info = (ChatRoomInfo) pendingRooms.get(i);
							joinRoom(conn, info, AppContext.getCurrentUserId());
						}
					}
				};
				joinThread.start();
			}
		}
	}

	final void initSession() {
		try {
			// On a RuntimeException the service stops itself and session keeps its previous value,
			// null on the first call, which onCreate checks.
			session = ConnectionHelper.getConnectionState(context);
		} catch (RuntimeException e) {
			stopSelf();
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IMMultiUserChatBinder();
	}
	
	public class IMMultiUserChatBinder extends Binder {

		/**
		 * Lets a client bound through onBind call createRoom and joinRoom directly on this
		 * instance.
		 */
		public IMMultiUserChatService getService() {
			return IMMultiUserChatService.this;
		}
	}

	/**
	 * 创建群组
	 */
	public final MultiUserChat createRoom(ConnectionState session, String confId,
			String subject, String nickname, final List members) {
		MultiUserChat muc = null;
		try {
			System.out.println("Marlo :: joinChatRoom createChatRoom ++> "
					+ confId);
			muc = new MultiUserChat(session.connection, confId);
			System.out.println("pell      new MultiUserChat  finish");
			// create makes this user the first occupant; setupRoomConfig follows because XEP-0045
			// keeps a new room locked until its configuration form is submitted.
			muc.create(nickname);
			System.out.println("pell   create   finish ");
			setupRoomConfig(muc, session.connection.getUser());
			System.out.println("pell   setupMucRoomConfig   finish ");

			// 聊天室事件监听
			muc.addSubjectUpdatedListener(new SubjectUpdateListener(
					this, confId));
			muc
					.addParticipantStatusListener(new ParticipantStatusListener(
							this, confId));

			// 设置聊天室相关属性
			ChatRoomInfo joinedInfo = new ChatRoomInfo();
			joinedInfo.setRoomId(confId);
			joinedInfo.setNickname(nickname);
			// Role 1 marks the creator; joinRoom likewise sets 1 for a moderator and 0 otherwise.
			joinedInfo.setRole(1);
			if (subject != null && !"".equals(subject)) {
				joinedInfo.setSubject(subject);
			}
			// The start time comes from HistoryUtils, or a fixed early timestamp in the same
			// format when none is known; joinRoom later parses it as the history start.
			String time = HistoryUtils.getLastHistoryTime(session);
			if (time != null) {
				joinedInfo.setTime(time);
			} else {
				joinedInfo.setTime("2000-01-01 00:00:00 000");
			}
			// 设置成员信息
			List moreMember = new ArrayList();
			RoomMember member = new RoomMember();
			member.jid = getAccount().jid;
			member.nickname = nickname;
			moreMember.add(member);
			joinedInfo.setMembers(moreMember);
			joinedInfo.setOwner(getAccount().jid);
			// 设置口令
			joinedInfo.setPassword(null);

			// 保存聊天室对象
			RoomDao.getInstance(context)
					.saveRoom(joinedInfo);
			// Stores the type -1 empty placeholder first, then a type -2 entry whose content is
			// the room's start time.
			saveRoomMessage(joinedInfo, true);

			IMMessage message1 = new IMMessage();
			// 设置消息类型
			message1.setMessageType(-2);
			// 设置jid
			message1.setJid(joinedInfo.getRoomId());
			// 设置发送者昵称
			message1.setSenderName(JidUtils.getUsername(joinedInfo.getRoomId()));
			// 设置消息内容
			message1.setContent(joinedInfo.getTime());
			// 设置消息发送或接收的时间
			message1.setTime(joinedInfo.getTime());

			MessageDao.getInstance(context)
					.saveMessage(message1);
			
			String message = context.getResources().getString(
					R.string.room_msg_start);
			String message2 = context.getResources().getString(
					R.string.room_msg_end);

			/*
			 * 拼接邀请信息
			 */
			for (Iterator iterator = members.iterator(); iterator.hasNext();) {
				String jid = (String) iterator.next();
				String nick = ContactDao.getInstance(context).getName(jid, 1);
				if (nick ==null){
					nick = ContactDao.getInstance(context).getName(jid, 0);
				}
				message = message + nick + " ";
			}
			message = message + message2;
			// The subject is changed after the saves, so if this throws, null is returned while
			// the room and its messages are already stored.
			if (subject != null && !"".equals(subject)) {
				muc.changeSubject(subject);
			}
			System.out.println("Dunstan ::: muc.getSubject() +++> "
					+ muc.getSubject());
			IMMessage joinMessage = new IMMessage();
			joinMessage.setMessageType(2);
			joinMessage.setJid(confId);
			joinMessage
					.setSenderName(JidUtils.getUsername(confId));
			joinMessage.setContent(message);
			joinMessage.setTime(NetworkUtil.getCurrentTime());
			
			MessageDao.getInstance(context).saveMessage(
					joinMessage);

			// Added last, so the map only gains the room after every earlier step succeeded.
			rooms.put(confId, muc);
		} catch (XMPPException e) {
			e.printStackTrace();
			System.out.println("pell     XMPPException   "+e.getMessage());
			muc = null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			System.out.println("pell     IllegalStateException   "+e.getMessage());
			muc = null;
		}
		return muc;
	}

	/**
	 * 加入群组
	 */
	public final MultiUserChat joinRoom(XMPPConnection connection,
			ChatRoomInfo joinedInfo, String nickName) {
		// muc is set before joining, so after a ParseException or XMPPException the returned
		// object is non-null but unjoined and absent from rooms; rooms, not the return value,
		// shows success.
		MultiUserChat muc = null;
		try {
			muc = new MultiUserChat(connection,
					joinedInfo.getRoomId());
			System.out.println("DunstanConf :: joinChatRoom confId ++> "
					+ joinedInfo.getRoomId());
			System.out.println("DunstanConf MultiUserChat====================subject="+muc.getSubject());

			DiscussionHistory history = new DiscussionHistory();
			List moreMember = new ArrayList();
			Date time = null;
			// Parses the format written by createRoom and IMChatService; a null time leaves the
			// history start unset.
			if (joinedInfo.getTime() != null) {
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")
						.parse(joinedInfo.getTime());
			}
			System.out.println("DunstanConf MUC ====================time="+time);
			history.setSince(time);
			// Joins with an empty password, asks only for history since the stored time, and waits
			// up to Smack's reply timeout.
			muc.join(nickName, "", history, SmackConfiguration
					.getPacketReplyTimeout());

			// 聊天室事件监听
			muc.addSubjectUpdatedListener(new SubjectUpdateListener(
					this, joinedInfo.getRoomId()));
			muc
					.addParticipantStatusListener(new ParticipantStatusListener(
							this, joinedInfo.getRoomId()));
			muc
					.addUserStatusListener(new UserStatusListener(
							this, joinedInfo.getRoomId()));

			/*
			 * 取room信息
			 */
			try {
				OccupantQuery occupantQuery = new OccupantQuery();
				occupantQuery.setTo(joinedInfo.getRoomId());
				occupantQuery.setType(IQ.Type.GET);
				occupantQuery.addItem(new OccupantItem("occupant"));
				// The collector is created before sending so a quick reply with this packet id is
				// not missed, and the finally block cancels it even when nextResult times out and
				// returns null.
				PacketFilter conferenceFilter = new PacketIDFilter(
						occupantQuery.getPacketID());
				PacketCollector claimCollector = connection
						.createPacketCollector(conferenceFilter);
				OccupantQuery response;
				try {
					System.out.println("DunstanConf :: Query occupants ++++> "
							+ occupantQuery.toXML());
					connection.sendPacket(occupantQuery);
					response = (OccupantQuery) claimCollector
							.nextResult(SmackConfiguration.getPacketReplyTimeout());
				} finally {
					claimCollector.cancel();
				}
				if (response != null) {
					Iterator occupantItemIter = response.getItems();
					if (occupantItemIter != null) {
						System.out
								.println("DunstanConf ::: occupantItemIter != null ==========");
						while (occupantItemIter.hasNext()) {
							OccupantItem occupantItem = (OccupantItem) occupantItemIter
									.next();
							RoomMember member = new RoomMember();
							String jid = JidUtils
									.getBareJid(occupantItem.jid);
							System.out
									.println("DunstanConf ::: occupantItem.getJid() ==> "
											+ occupantItem.jid);
							member.jid = jid;
							member.nickname = occupantItem.nickname;
							moreMember.add(member);
							// Own role is 1 when this user is a moderator, else 0; every moderator
							// is written as owner, so with several moderators the last one listed
							// wins.
							if (getAccount().jid.equals(jid)) {
								if (occupantItem.role.equals("moderator")) {
									joinedInfo.setRole(1);
								} else {
									joinedInfo.setRole(0);
								}
							}
							if (occupantItem.role.equals("moderator")) {
								joinedInfo.setOwner(jid);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("DunstanConf   Exception   "+e.getMessage());
			}
			System.out
					.println("DunstanConf ::: occupantItem.getJid() ==>    成员完毕");
			joinedInfo.setMembers(moreMember);
			joinedInfo.setStatus(1);
			joinedInfo.setNickname(nickName);
			String subject = muc.getSubject();
			System.out.println("DunstanConf ::: subject   "+subject);
			if (subject != null) {
				joinedInfo.setSubject(subject);
			}
			// 设置口令
			joinedInfo.setPassword(null);

			// 保存聊天室对象
			RoomDao.getInstance(context)
					.saveRoom(joinedInfo);
			// With isSave false the placeholder is built but not stored, so a join adds no
			// placeholder message.
			saveRoomMessage(joinedInfo, false);
			rooms.put(joinedInfo.getRoomId(), muc);
		
			FileUtil.ensureRoomDir(context, joinedInfo.getRoomId());
			
			// The joined room is dropped from RoomDao's cache.
			RoomDao.roomCache.remove(joinedInfo.getRoomId());
			
			System.out.println("DunstanConf    joinRoom   SUCCESS   "+joinedInfo.getRoomId());
			Intent actionIntent = new Intent(
					"rejoin_multiuserroom_success");
			actionIntent.putExtra("confInfo", joinedInfo);
			AppContext.getInstance().sendBroadcast(actionIntent);
		} catch (ParseException e) {
			e.printStackTrace();
			System.out.println("DunstanConf   ParseException    "+e.getMessage());
		}catch (XMPPException e) {
			e.printStackTrace();
			System.out.println("DunstanConf   XMPPException   "+e.getMessage());
		} catch (IllegalStateException e) {
			e.printStackTrace();
			System.out.println("DunstanConf   IllegalStateException    "+e.getMessage());
		}
		return muc;
	}

	/**
	 * 保存群消息
	 * 
	 * @param joinedInfo
	 */
	private void saveRoomMessage(ChatRoomInfo joinedInfo, boolean isSave) {

		IMMessage message = new IMMessage();
		// 设置消息类型
		message.setMessageType(-1);
		// 设置jid
		message.setJid(joinedInfo.getRoomId());
		// 设置发送者昵称
		message.setSenderName(JidUtils.getUsername(joinedInfo.getRoomId()));
		// 设置消息内容
		message.setContent("");
		// 设置消息发送或接收的时间
		message.setTime(joinedInfo.getTime());

		if (isSave)
			// 保存消息
			MessageDao.getInstance(context).saveMessage(message);
	}

	/**
	 * 设置房间的默认配置
	 * 
	 * @param muc
	 * @param userJid
	 * @throws XMPPException
	 */
	private static void setupRoomConfig(MultiUserChat muc, String userJid)
			throws XMPPException {

		// Every non-hidden field with a variable first gets its default answer. The listed fields
		// are then overwritten: the given JID as owner, a temporary room open to non-members,
		// invites allowed, at most 31 users, and logging, nick changes and subject changes
		// enabled.
		Form configurationForm = muc.getConfigurationForm();
		Form answerForm = configurationForm.createAnswerForm();
		String fieldName = null;
		Iterator it = configurationForm.getFields();
		FormField defaultField = null;
		while (it.hasNext()) {
			defaultField = (FormField) it.next();

			if (FormField.TYPE_HIDDEN.equals(defaultField.getType())) {
				continue;
			}

			fieldName = defaultField.getVariable();
			if (fieldName != null) {
				answerForm.setDefaultAnswer(fieldName);
			}
		}
		List owners = new ArrayList();
		owners.add(userJid);
		answerForm.setAnswer("muc#roomconfig_roomowners", owners);
		answerForm.setAnswer("muc#roomconfig_persistentroom", false);
		answerForm.setAnswer("muc#roomconfig_membersonly", false);
		answerForm.setAnswer("muc#roomconfig_allowinvites", true);
		List maxusers = new ArrayList();
		maxusers.add("31"); // 默认支持房间的最大的人数。
		answerForm.setAnswer("muc#roomconfig_maxusers", maxusers);
		answerForm.setAnswer("muc#roomconfig_enablelogging", true);
		answerForm.setAnswer("x-muc#roomconfig_reservednick", true);
		answerForm.setAnswer("x-muc#roomconfig_canchangenick", true);
		answerForm.setAnswer("x-muc#roomconfig_registration", true);
		answerForm.setAnswer("muc#roomconfig_changesubject", true);

		muc.sendConfigurationForm(answerForm);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Unregistering before rooms is cleared means no later broadcast reaches the receiver with
		// a null map.
		if (rejoinReceiver != null)
			AppContext.getInstance().unregisterReceiver(rejoinReceiver);
		super.onDestroy();
		rooms = null;
	}

	private BroadcastReceiver rejoinReceiver = new BroadcastReceiver() {
		  @Override
		  public void onReceive(final Context context, final Intent intent) {
			  final ChatRoomInfo info = (ChatRoomInfo) intent
						.getSerializableExtra("confInfo");
			  // A linear scan over the keys; a room already in rooms ends handling here.
			  Iterator it = rooms.entrySet()
						.iterator();
			  boolean isRoom = false;
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					if (info.getRoomId().equals(entry.getKey())) {
						isRoom = true;
					}
				}
				if (isRoom)
					return;
			  boolean isIdle = false;
			  // A room is joined when it is already pending or when RoomDao has no record of it; a
			  // room RoomDao knows that is not pending is left alone.
			  for (int i=0,j=pendingRooms.size();i<j;i++){
				  ChatRoomInfo pendInfo = (ChatRoomInfo) pendingRooms.get(i);
				  if (pendInfo.getRoomId().equals(info.getRoomId())){
					  isIdle = true;
					  break;
				  }
			  }
			  if (!isIdle){
				  ChatRoomInfo pendInfo = RoomDao.getInstance(IMMultiUserChatService.this.context).getRoomById(info.getRoomId());
				  if (pendInfo == null)
					  isIdle = true;
			  }
			  if (isIdle){
				  // The room is appended even if already pending, and the join runs on a new
				  // thread with the current user id as nickname.
				  pendingRooms.add(info);
				  
				  new Thread(){
					  @Override
					  public void run() {
						  joinRoom(session.connection, info, AppContext.getCurrentUserId());
					  }
				  }.start();
			   }
		    }
	};
}
