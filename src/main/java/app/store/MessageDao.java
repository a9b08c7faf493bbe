package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raltarel.civetphone.app.fragment.main.ChatsRecordFragment;
import com.raltarel.civetphone.app.service.openfire.GroupChatManager;
import com.raltarel.civetphone.app.service.openfire.XmppConnection;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.packet.DelayInformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.contact.MessageParser;
import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.database.SQLiteTemplate.RowMapper;
import app.message.BaseMsg;
import app.message.NotifyMessage;
import app.message.ReplyMessage;
import app.model2.ConferenceInfo2;
import app.model2.ItemList;
import app.model2.MessageWrapper;
import com.raltarel.civetphone.model.bean.message.MessageReceiver;
import app.model2.SortableEntry;
import app.util.SelranoUtil;

/**
 * Chat history of the logged-in user: the im_msg_his rows (one per message, keyed by room and
 * packet id), their read receipts in im_reply and the per-room drafts in im_draft.
 * An IMMessage maps onto a row as: seq = _id, receiver = room_id, subject = message_id,
 * nickname = msg_owner_selrano_no, alias = msg_owner_name, sender = msg_time, direction =
 * msg_type, state = msg_state, content = content; room_type and content_type are derived from the
 * room address and the parsed body (0 single chat, 1 public account, 2 group, 3 broadcast).
 */
public class MessageDao {

	public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss SSS";

	public static MessageDao instance;

	public static MessageDao getInstance(Context context) {
		if (instance == null) {
			instance = new MessageDao(context);
		}
		return instance;
	}

	public final Context context;
	public DatabaseManager database;

	public MessageDao(Context context) {
		this.context = context.getApplicationContext();
		String dbName;
		// each server environment gets its own database for the logged-in user
		if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
			dbName = "ite" + SelranoUtil.getLoginConfig(context).getUsername();
		} else if (!ConfigProperty.resolveWsUrl().contains("10.134")) {
			dbName = SelranoUtil.getLoginConfig(context).getUsername();
		} else {
			dbName = "internal" + SelranoUtil.getLoginConfig(context).getUsername();
		}
		database = DatabaseManager.getInstance(context, dbName);
	}

	public SQLiteTemplate template() {
		return SQLiteTemplate.newInstance(database, false);
	}

	/** Drops the singleton, so the next getInstance opens the then logged-in user's database. */
	public void close() {
		instance = null;
	}

	public void release() {
		close();
	}

	public void releaseResources() {
		close();
	}

	public void reset() {
		close();
	}

	public void clear() {
		close();
	}

	public static int roomType(String roomId) {
		if (roomId == null) {
			return 0;
		}
		if (roomId.startsWith("public")) {
			return 1;
		}
		if (roomId.contains("conference")) {
			return 2;
		}
		if (roomId.equals("brocast")) {
			return 3;
		}
		return 0;
	}

	public static int contentType(BaseMsg body) {
		if (body == null || body.getType() == null) {
			return 0;
		}
		int type;
		switch (body.getType()) {
			case normal: type = 1; break;
			case image: type = 2; break;
			case audio: type = 3; break;
			case video: type = 4; break;
			case emoji: type = 5; break;
			case vcard: type = 6; break;
			case gif: type = 7; break;
			case advertisement: type = 8; break;
			case casestudy: type = 9; break;
			case map: type = 10; break;
			case announcement: type = 11; break;
			case theme: type = 12; break;
			case screenshot: type = 13; break;
			case warning: type = 14; break;
			case doc: type = 15; break;
			default: type = 0; break;
		}
		return body.getSecurityTime() != 0 && type != 0 ? type + 100 : type;
	}

	public static String now() {
		return new SimpleDateFormat(TIME_PATTERN, Locale.ENGLISH).format(new Date());
	}

	public ContentValues toValues(IMMessage msg) {
		ContentValues values = new ContentValues();
		String roomId = msg.getReceiver() == null ? "" : msg.getReceiver().toLowerCase(Locale.ENGLISH);
		values.put("room_id", roomId);
		// a message with no id gets one of its own (message_id is not null and unique), so it blocks no later one
		values.put("message_id", msg.getSubject() == null || "".equals(msg.getSubject()) ? java.util.UUID.randomUUID().toString() : msg.getSubject());
		values.put("room_type", roomType(roomId));
		values.put("msg_owner_selrano_no", msg.getNickname());
		values.put("msg_owner_name", msg.getAlias());
		values.put("msg_time", msg.getSender() == null ? now() : msg.getSender());
		values.put("msg_type", msg.getDirection());
		values.put("content_type", contentType(msg.getParsedContent()));
		values.put("content", msg.getContent());
		values.put("msg_state", msg.getState());
		return values;
	}

	public static final RowMapper<IMMessage> MESSAGE_MAPPER = new RowMapper<IMMessage>() {
		@Override
		public IMMessage mapRow(Cursor c, int rowNum) {
			IMMessage msg = new IMMessage();
			msg.setSeq(c.getInt(c.getColumnIndex("_id")));
			msg.setReceiver(c.getString(c.getColumnIndex("room_id")));
			msg.setPhoneticName(c.getString(c.getColumnIndex("room_id")));
			msg.setSubject(c.getString(c.getColumnIndex("message_id")));
			msg.setNickname(c.getString(c.getColumnIndex("msg_owner_selrano_no")));
			msg.setAlias(c.getString(c.getColumnIndex("msg_owner_name")));
			msg.setSender(c.getString(c.getColumnIndex("msg_time")));
			msg.setDirection(c.getInt(c.getColumnIndex("msg_type")));
			msg.setState(c.getInt(c.getColumnIndex("msg_state")));
			msg.setContentAndParse(c.getString(c.getColumnIndex("content")));
			return msg;
		}
	};

	/**
	 * Stores a message; the row it was stored in before (its row id) and a row with the same room
	 * and packet id are replaced. Returns the row id.
	 */
	public long insertMessage(IMMessage msg) {
		ContentValues values = toValues(msg);
		SQLiteTemplate st = template();
		if (msg.getSeq() > 0) {
			st.deleteWithLog("im_msg_his", "_id = ?", new String[]{String.valueOf(msg.getSeq())});
			values.put("_id", msg.getSeq());
		}
		if (!util.StringUtil.isBlank(msg.getSubject())) {
			st.deleteWithLog("im_msg_his", "room_id = ? and message_id = ?",
					new String[]{values.getAsString("room_id"), msg.getSubject()});
		}
		long id = template().insert("im_msg_his", values);
		if (id > 0) {
			msg.setSeq((int) id);
		}
		return id;
	}

	public long insert(IMMessage msg) {
		return insertMessage(msg);
	}

	public static long saveMessage(IMMessage msg) {
		return instance.insertMessage(msg);
	}

	public static int updateMessage(IMMessage msg) {
		return instance.template().update2("im_msg_his", instance.toValues(msg), "message_id = ?",
				new String[]{msg.getSubject()});
	}

	public static int updateIMMessage(IMMessage msg) {
		return updateMessage(msg);
	}

	public static int updateSendStatus(IMMessage msg) {
		ContentValues values = new ContentValues();
		values.put("msg_state", msg.getState());
		return instance.template().update2("im_msg_his", values, "message_id = ?", new String[]{msg.getSubject()});
	}

	public static int updateReadStatus(IMMessage msg) {
		return updateSendStatus(msg);
	}

	/** Marks a sent message as delivered (state 1) or failed (state -1). */
	public int updateSendState(String messageId, boolean success) {
		ContentValues values = new ContentValues();
		values.put("msg_state", success ? 1 : -1);
		return template().update2("im_msg_his", values, "message_id = ?", new String[]{messageId});
	}

	public IMMessage getMessage(String messageId) {
		return template().rawQueryObject(MESSAGE_MAPPER, "select * from im_msg_his where message_id = ?",
				new String[]{messageId});
	}

	/**
	 * A page of a room, newest first: pageSize rows older than the row with id beforeId (0 = newest).
	 * The empty marker a cleared history leaves is no message of the chat.
	 */
	public ArrayList<IMMessage> getMessages(String roomId, int beforeId, int pageSize) {
		String sql = "select * from im_msg_his where room_id = ? and ifnull(content,'') != ''"
				+ (beforeId > 0 ? " and _id < " + beforeId : "")
				+ " order by _id desc" + (pageSize > 0 ? " limit " + pageSize : "");
		return new ArrayList<IMMessage>(template().rawQueryList(MESSAGE_MAPPER, sql, new String[]{lower(roomId)}));
	}

	/**
	 * Like getMessages, counted in pages: page 0 with size 0 gives the whole room, oldest first (the
	 * order the history backup writes and its restore stores again).
	 */
	public ArrayList<IMMessage> queryMessages(String roomId, int page, int pageSize) {
		String sql = "select * from im_msg_his where room_id = ? and ifnull(content,'') != '' order by _id"
				+ (pageSize > 0 ? " desc limit " + pageSize + " offset " + (page * pageSize) : "");
		return new ArrayList<IMMessage>(template().rawQueryList(MESSAGE_MAPPER, sql, new String[]{lower(roomId)}));
	}

	public List<IMMessage> searchMessages(String roomId, int offset, int count, String keyword) {
		String sql = "select * from im_msg_his where room_id = ? and content like ? order by _id desc limit "
				+ count + " offset " + offset;
		return template().rawQueryList(MESSAGE_MAPPER, sql, new String[]{lower(roomId), "%" + keyword + "%"});
	}

	/** Image and video messages of a room, oldest first: what the viewer (MediaPagerAdapter, ChatImageActivity.onPageSelected) pages through. */
	public ArrayList<IMMessage> getMediaMessages(String roomId) {
		return new ArrayList<IMMessage>(template().rawQueryList(MESSAGE_MAPPER,
				"select * from im_msg_his where room_id = ? and content_type % 100 in (2,4) order by _id",
				new String[]{lower(roomId)}));
	}

	/** The chat's pictures and videos: the grid shows what the viewer pages through, and a tile opens the viewer at its own position. */
	public ArrayList<IMMessage> getImageMessages(String roomId) {
		return getMediaMessages(roomId);
	}

	/**
	 * Own messages whose send failed: marked -1 by the chat service, or state -1 by a screen. The
	 * empty marker a cleared history leaves (SingleChatsetActivity, GroupChatSettingActivity) is none.
	 */
	public List<IMMessage> getSendFailedMsg() {
		return template().rawQueryList(MESSAGE_MAPPER,
				"select * from im_msg_his where ifnull(content,'') != '' and (msg_type = -1 or (msg_type = 1 and msg_state = -1)) order by _id", null);
	}

	/** Own screenshot messages still waiting (state 0): what resendPendingMessages reads as ScreenshotMessage. */
	public List<IMMessage> getPendingUploads() {
		return template().rawQueryList(MESSAGE_MAPPER,
				"select * from im_msg_his where msg_type = 1 and msg_state = 0 and content_type % 100 = 13 order by _id",
				null);
	}

	/** Unread (state 0) messages received in a room. */
	public int getMessageCount(String roomId) {
		return template().countRows("select _id from im_msg_his where room_id = ? and msg_type = 0 and msg_state = 0",
				new String[]{lower(roomId)});
	}

	public int getNextSeq(String roomId) {
		Integer max = template().rawQueryObject(new RowMapper<Integer>() {
			@Override
			public Integer mapRow(Cursor c, int rowNum) {
				return c.getInt(0);
			}
		}, "select ifnull(max(_id),0) from im_msg_his where room_id = ?", new String[]{lower(roomId)});
		return (max == null ? 0 : max) + 1;
	}

	public static final RowMapper<SortableEntry> ROOM_MAPPER = new RowMapper<SortableEntry>() {
		@Override
		public SortableEntry mapRow(Cursor c, int rowNum) {
			SortableEntry entry = new SortableEntry();
			entry.setPath(c.getString(c.getColumnIndex("room_id")));
			entry.setId(c.getString(c.getColumnIndex("room_id")));
			entry.setName(c.getString(c.getColumnIndex("msg_owner_name")));
			entry.setSummary(c.getString(c.getColumnIndex("content")));
			entry.setNote(c.getString(c.getColumnIndex("msg_time")));
			entry.setRank(c.getInt(c.getColumnIndex("unread")));
			return entry;
		}
	};

	public static final String ROOM_SQL = "select m.room_id, m.msg_owner_name, m.content, m.msg_time,"
			+ " (select count(*) from im_msg_his u where u.room_id = m.room_id and u.msg_type = 0 and u.msg_state = 0) unread"
			+ " from im_msg_his m left join conf_info c on m.room_id = c.confId"
			+ " where m._id in (select max(_id) from im_msg_his group by room_id)";

	/**
	 * The latest message of every chat and group (not public accounts or broadcasts), newest first,
	 * each named by its chat as the chats tab names it (not by its last message's sender).
	 */
	public List<SortableEntry> getChatHistory() {
		List<SortableEntry> chats = template().rawQueryList(ROOM_MAPPER, ROOM_SQL + " and m.room_type in (0,2) order by m.msg_time desc", null);
		for (SortableEntry chat : chats) {
			chat.setName(ChatsRecordFragment.titleOf(context, chat.getPath()));
		}
		return chats;
	}

	/** Every room (not broadcasts) visible at the given hidden level, with its latest message. */
	public List<SortableEntry> queryRooms(int hiddenStatus) {
		return template().rawQueryList(ROOM_MAPPER, ROOM_SQL + " and m.room_type != ? and ifnull(c.ishidden,0) <= cast(? as integer) order by m.msg_time desc",
				new String[]{"3", String.valueOf(hiddenStatus)});
	}

	/**
	 * The rooms of queryRooms, each named as the chats tab names it and each group chat holding its
	 * members (the backup's chooser shows them).
	 */
	public List<SortableEntry> queryRecords(int hiddenStatus) {
		List<SortableEntry> rooms = queryRooms(hiddenStatus);
		for (SortableEntry room : rooms) {
			room.setName(ChatsRecordFragment.titleOf(context, room.getPath()));
			if (roomType(room.getPath()) == 2) {
				room.setChildren(ConferenceDao.getInstance(context).getOccupants(room.getPath()));
			}
		}
		return rooms;
	}

	/** The group chats with their latest message, each named by its subject and holding its members. */
	public List<SortableEntry> getChatRooms(int hiddenStatus) {
		List<SortableEntry> rooms = template().rawQueryList(ROOM_MAPPER,
				ROOM_SQL + " and m.room_type = 2 and ifnull(c.ishidden,0) <= cast(? as integer) order by m.msg_time desc",
				new String[]{String.valueOf(hiddenStatus)});
		ConferenceDao conferences = ConferenceDao.getInstance(context);
		for (SortableEntry room : rooms) {
			ConferenceInfo2 info = conferences.getConfInfo(room.getPath());
			room.setName(info == null ? null : info.getSubject());
			room.setChildren(conferences.getOccupants(room.getPath()));
		}
		return rooms;
	}

	public SortableEntry getLastRecord(String roomId) {
		return template().rawQueryObject(ROOM_MAPPER, ROOM_SQL + " and m.room_id = ?", new String[]{lower(roomId)});
	}

	public int deleteMessages(String roomId) {
		return template().deleteWithLog("im_msg_his", "room_id = ?", new String[]{lower(roomId)});
	}

	public int deleteRecords(String roomId) {
		return deleteMessages(roomId);
	}

	public int deleteRecord(String roomId) {
		return deleteMessages(roomId);
	}

	public int deleteChat(String roomId) {
		return deleteMessages(roomId);
	}

	public int deleteChatMessages(String roomId) {
		return deleteMessages(roomId);
	}

	public int clearMessages(String roomId) {
		return deleteMessages(roomId);
	}

	public int clearHistory(String roomId) {
		return deleteMessages(roomId);
	}

	public int deleteByJid(String roomId) {
		return deleteMessages(roomId);
	}

	/** Removes what one user wrote, in any room. */
	public int deleteMessagesByUser(String jid) {
		return template().deleteWithLog("im_msg_his", "msg_owner_selrano_no = ? or room_id = ?",
				new String[]{lower(jid), lower(jid)});
	}

	public int deleteMessageByPacketId(String messageId) {
		return template().deleteWithLog("im_msg_his", "message_id = ?", new String[]{messageId});
	}

	public void deleteAllRecords() {
		template().execute("delete from im_reply");
		template().execute("delete from im_msg_his");
	}

	public void clearAll() {
		deleteAllRecords();
		template().execute("delete from im_draft");
	}

	/** Draft of a room, or null. */
	public String getDraft(String roomId) {
		return template().rawQueryObject(new RowMapper<String>() {
			@Override
			public String mapRow(Cursor c, int rowNum) {
				return c.getString(0);
			}
		}, "select content from im_draft where confId = ?", new String[]{lower(roomId)});
	}

	/** Keeps the message's content as the draft of its room; an empty content removes it. */
	public void saveDraft(IMMessage msg) {
		String roomId = lower(msg.getReceiver());
		template().deleteWithLog("im_draft", "confId = ?", new String[]{roomId});
		if (msg.getContent() != null && !msg.getContent().isEmpty()) {
			ContentValues values = new ContentValues();
			values.put("confId", roomId);
			values.put("content", msg.getContent());
			template().insert("im_draft", values);
		}
	}

	public static final RowMapper<ReplyMessage> REPLY_MAPPER = new RowMapper<ReplyMessage>() {
		@Override
		public ReplyMessage mapRow(Cursor c, int rowNum) {
			ReplyMessage reply = new ReplyMessage();
			reply.setMsgKey(c.getString(c.getColumnIndex("msg_id")));
			reply.content = c.getString(c.getColumnIndex("read_time"));
			reply.extra = c.getString(c.getColumnIndex("nickname"));
			reply.sender = c.getString(c.getColumnIndex("selrano_no"));
			return reply;
		}
	};

	/**
	 * Stores one receipt of a message: the MSGKEY names the message, the sender who read it (or is
	 * still to read it, with an empty time) and the content the read time.
	 */
	public long saveReplyMessage(ReplyMessage reply) {
		return saveReply(reply.getMsgKey(), reply);
	}

	public long saveReply(String messageId, ReplyMessage reply) {
		template().deleteWithLog("im_reply", "msg_id = ? and selrano_no = ?", new String[]{messageId, reply.getSender()});
		ContentValues values = new ContentValues();
		values.put("msg_id", messageId);
		values.put("read_time", reply.getContent());
		values.put("nickname", reply.getExtra());
		values.put("selrano_no", reply.getSender());
		return template().insert("im_reply", values);
	}

	/** The receivers a message went to, each stored without a read time. */
	public void saveReplyTargets(String messageId, List<ReplyMessage> targets) {
		for (ReplyMessage target : targets) {
			saveReply(messageId, target);
		}
	}

	public void saveReadReceipts(String messageId, List<ReplyMessage> receipts) {
		for (ReplyMessage receipt : receipts) {
			saveReply(messageId, receipt);
		}
	}

	public void updateReplyItems(String messageId, List<ReplyMessage> receipts) {
		template().deleteWithLog("im_reply", "msg_id = ?", new String[]{messageId});
		if (receipts != null) {
			saveReadReceipts(messageId, receipts);
		}
	}

	public List<ReplyMessage> getReplyMessages(String messageId) {
		return template().rawQueryList(REPLY_MAPPER, "select * from im_reply where msg_id = ? order by _id",
				new String[]{messageId});
	}

	public List<ReplyMessage> queryReplyBeans(String messageId) {
		return getReplyMessages(messageId);
	}

	/** How many receivers a message has. */
	public int getReplyCount(String messageId) {
		return template().countRows("select _id from im_reply where msg_id = ?", new String[]{messageId});
	}

	/** How many receivers have read a message. */
	public int getReadCount(String messageId) {
		return template().countRows("select _id from im_reply where msg_id = ? and ifnull(read_time,'') != ''",
				new String[]{messageId});
	}

	/** Marks the message whose receipts were looked at as read (state 1). */
	public int updateReplyState(String messageId) {
		ContentValues values = new ContentValues();
		values.put("msg_state", 1);
		return template().update2("im_msg_his", values, "message_id = ?", new String[]{messageId});
	}

	/** Keeps a server notice as a message of its group (or of the user it is about). */
	public long saveNotifyMessage(NotifyMessage notify) {
		IMMessage msg = new IMMessage();
		msg.setReceiver(notify.getConfId() != null ? notify.getConfId() : notify.getJid());
		msg.setSubject(notify.getMsgId() == null ? java.util.UUID.randomUUID().toString() : notify.getMsgId());
		msg.setNickname(notify.getJid());
		msg.setSender(now());
		msg.setDirection(0);
		msg.setParsedContent(notify);
		msg.setContent(notify.toXml());
		return insertMessage(msg);
	}

	/** The rooms a received text asked to join whose join has not ended yet (see parseMessage). */
	private final java.util.Set<String> joining = java.util.concurrent.ConcurrentHashMap.newKeySet();

	/**
	 * Turns a received chat or group message into an IMMessage (room = sender's bare address, or
	 * the room for a group message with the speaker as owner; time from the delay stamp when there
	 * is one) and stores it when save is set. A room's text joins the room on the connection it
	 * arrived on when the phone does not hold the room.
	 */
	public MessageWrapper parseMessage(Message message, boolean offline, Object connection, boolean save) {
		String body = message.getBody();
		if (body == null) {
			return null;
		}
		// a group invitation's JSON is plain text, as the history's parser reads it
		BaseMsg parsed = MessageParser.isJsonValid(body) && !app.util.MessageParser.isInvitation(body)
				? MessageParser.parseMucJsonMessage(body) : MessageParser.parseMessage(body);
		if (parsed == null) {
			return null;
		}
		IMMessage msg = new IMMessage();
		String from = message.getFrom() == null ? "" : message.getFrom();
		int slash = from.indexOf('/');
		String room = (slash >= 0 ? from.substring(0, slash) : from).toLowerCase(Locale.ENGLISH);
		msg.setReceiver(room);
		msg.setPhoneticName(room);
		if (message.getType() == Message.Type.groupchat && slash >= 0) {
			String speaker = from.substring(slash + 1);
			msg.setNickname(speaker.contains("@") ? speaker.substring(0, speaker.indexOf('@')) : speaker);
		} else {
			msg.setNickname(room.contains("@") ? room.substring(0, room.indexOf('@')) : room);
		}
		msg.setSubject(message.getPacketID());
		PacketExtension delay = message.getExtension("x", "jabber:x:delay");
		Date stamp = delay instanceof DelayInformation ? ((DelayInformation) delay).getStamp() : null;
		msg.setSender(new SimpleDateFormat(TIME_PATTERN, Locale.ENGLISH).format(stamp == null ? new Date() : stamp));
		msg.setType(message.getType() == Message.Type.error ? 1 : 0);
		msg.setDirection(0);
		msg.setState(0);
		// the room's echo of the user's own text (spoken under his nickname in the room) stays his, sent
		ConferenceInfo2 joined = message.getType() == Message.Type.groupchat && slash >= 0
				? ConferenceDao.getInstance(context).getConfInfo(room) : null;
		if (joined != null && from.substring(slash + 1).equals(joined.getNickname())) {
			msg.setDirection(1);
			msg.setState(1);
		}
		// a room this phone neither holds nor has joined is joined once, as the member's send joins
		// it (stored with its members, announced to the screens), on the connection's task thread and
		// under its lock, as login and reconnect2 run: a sign-in that closes the connection waits for
		// the join's answer, or the join waits for that sign-in; a parse given no connection joins none
		if (message.getType() == Message.Type.groupchat && slash >= 0 && joined == null
				&& connection instanceof XmppConnection && joining.add(room)) {
			XmppConnection xmpp = (XmppConnection) connection;
			xmpp.submitTask(() -> {
				synchronized (xmpp) {
					GroupChatManager.getInstance(xmpp, context).joinRoom(room, false);
				}
				joining.remove(room);
			});
		}
		msg.setAlias(ContacterManager.getInstance(context).getDisplayName(msg.getNickname()));
		// bodies go out Java-escaped (XmppConnection's send); the row keeps them as written
		msg.setContent(util.StringUtil.unescapeJava(body));
		msg.setParsedContent(parsed);
		if (save) {
			insertMessage(msg);
		}
		MessageWrapper wrapper = new MessageWrapper();
		wrapper.setMessage(msg);
		return wrapper;
	}

	/**
	 * Stores a message that arrived while connected and announces it as a fetched offline one is
	 * (OfflineMessageFetcher.deliverMessages): its notification, then the chat lists.
	 */
	public MessageWrapper saveIncomingMessage(Message message, boolean offline, Object connection) {
		MessageWrapper wrapper = parseMessage(message, offline, connection, true);
		if (wrapper != null) {
			IMMessage msg = wrapper.getMessage();
			List<IMMessage> one = new ArrayList<IMMessage>(java.util.Collections.singletonList(msg));
			java.util.Map<String, List<IMMessage>> byRoom = new java.util.HashMap<String, List<IMMessage>>();
			byRoom.put(msg.getReceiver(), one);
			OfflineMessageFetcher.getInstance(context).deliverMessages(one, null, byRoom, null);
		}
		return wrapper;
	}

	public static String lower(String s) {
		return s == null ? "" : s.toLowerCase(Locale.ENGLISH);
	}

	/*
	 * The names the chat screens and the web bridge use.
	 */
	public IMMessage queryMessage(String messageId) {

		return getMessage(messageId);

	}

	/** Deletes a message; the flag only says whether the screen drops it from its list too. */

	public int deleteMessage(String messageId, boolean removeFromList) {

		return deleteMessageByPacketId(messageId);

	}

	public List<ReplyMessage> queryReplies(String messageId) {

		return getReplyMessages(messageId);

	}

	/** The send state of a message (0 sending, 1 sent, -1 failed). */

	public int querySendType(String messageId) {

		IMMessage message = getMessage(messageId);

		return message == null ? 0 : message.getState();

	}

	/** The receivers of a broadcast message, each without a read time yet. */

	public void saveReceivers(String messageId, List<MessageReceiver> receivers) {

		for (MessageReceiver receiver : receivers) {

			saveReply(messageId, receiver);

		}

	}

	/** The chat list (one row per room with its last message). */

	public ItemList getChatList() {

		ItemList list = new ItemList();

		list.setItems(getChatHistory());

		return list;

	}

	public ItemList getRecentChats() {

		return getChatList();

	}

	/** Marks a room's received messages (msg_type 0) read (msg_state 1); returns the rows changed. */
	public int markRead(String roomId) {
		if (roomId == null) {
			return 0;
		}
		ContentValues values = new ContentValues();
		values.put("msg_state", 1);
		return template().update2("im_msg_his", values, "room_id = ? and msg_type = 0 and msg_state = 0",
				new String[]{util.StringUtil.toBareJid(roomId).toLowerCase(Locale.ENGLISH)});
	}

	/** Marks the received messages of a public account's chat ("public_name@...") read. */
	public int markPublicRead(String accountName) {
		if (accountName == null) {
			return 0;
		}
		ContentValues values = new ContentValues();
		values.put("msg_state", 1);
		return template().update2("im_msg_his", values, "room_id like ? and msg_type = 0 and msg_state = 0",
				new String[]{"public_" + accountName.toLowerCase(Locale.ENGLISH) + "@%"});
	}

	/** The room's received messages not read yet. */
	public int getUnreadCount(String roomId) {
		if (roomId == null) {
			return 0;
		}
		return template().countRows("select _id from im_msg_his where room_id = ? and msg_type = 0 and msg_state = 0",
				new String[]{util.StringUtil.toBareJid(roomId).toLowerCase(Locale.ENGLISH)}).intValue();
	}

	/** The received messages not read yet, over all chats. */
	public int getTotalUnreadCount() {
		return template().countRows("select _id from im_msg_his where msg_type = 0 and msg_state = 0", null).intValue();
	}

	public int clearByJid(String roomId) {
		return clearMessages(roomId);
	}

	/** The latest message of every public account chat (room type 1), newest first. */
	public List<SortableEntry> getPublicChats() {
		List<SortableEntry> chats = template().rawQueryList(ROOM_MAPPER, ROOM_SQL + " and m.room_type = 1 order by m.msg_time desc", null);
		for (SortableEntry chat : chats) {
			// PublicInfoAdapter shows the latest message from the label and the account's icon from the summary
			chat.setLabel(chat.getSummary());
			chat.setSummary(null);
		}
		return chats;
	}
}
