/*
 * Manages the app's multi-user chat rooms over a Smack XMPP connection: it creates and joins
 * rooms, changes nicknames, subjects, owners, members and options, and leaves rooms. Most server
 * operations use the same pattern: build a custom IQ, open a PacketCollector on its packet id,
 * send it, wait for the reply, then throw XMPPException on no reply or an error reply.
 * joinChatRoom is the hub: it fetches room info by IQ, writes the room and its members to
 * ConferenceDao, joins through MultiUserChat and caches the joined room in the static chatRooms
 * map. getChatRoom, createChatGroup and joinChatRoomByIQ all go through it, and the static maps
 * are shared by every instance.
 */
package com.raltarel.civetphone.app.service.openfire;

import android.content.Context;
import android.util.Log;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.IMMessage;

import api.bridge.VCardApi;
import selrano.config.AppConstant;
import exception.RoomAccessException;
import app.xmpp.iq.ChangeOwnerQuery;
import app.xmpp.iq.CreateRoomQuery;
import iq.InvitationQuery;
import iq.RoomInfoQuery;
import app.xmpp.iq.RoomInvite;
import iq.RoomMemberItem;
import iq.RoomMemberQuery;
import app.api.DefaultResultListener;
import logging.Logger;
import app.model2.ConferenceInfo2;
import app.model2.PreferenceConfig;
import app.model2.SortableItem;
import app.contact.MessageParser;
import app.store.ConferenceDao;
import app.store.ContacterManager;
import app.store.MessageDao;
import app.util.SelranoUtil;
import util.DateUtil;
import util.StringUtil;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Process-wide holder of joined rooms; chatRooms and droppedRooms are static, so they outlive any
 * single connection manager.
 */
public class GroupChatManager {
	/**
	 * Lazily created by getInstance; there is no other reset path here.
	 */
	public static GroupChatManager instance = null;
	/**
	 * Replaced on every getInstance call, so all methods use the connection manager passed most
	 * recently.
	 */
	public XmppConnection connectionManager = null;
	public Context context;

	/**
	 * Hashtable<String roomjid, MultiUserChat chatroom>
	 */
	public static Hashtable<String, MultiUserChat> chatRooms = new Hashtable<String, MultiUserChat>();
	/** The rooms joined over a connection that dropped: joinAllRooms joins them again. */
	public static final Set<String> droppedRooms = new CopyOnWriteArraySet<String>();

	/**
	 * Only the context is set here, and connectionManager stays null until setConnectionManager
	 * runs, so IQ methods need getInstance (or setConnectionManager) first.
	 */
	public GroupChatManager(Context context) {
		this.context = context;
	}

	/**
	 * Lazy singleton: the context from the first call is kept, while the connection manager is
	 * overwritten on each call.
	 */
	public static GroupChatManager getInstance(final XmppConnection connectionManager, Context context) {

		if (instance == null) {
			instance = new GroupChatManager(context);
		}
		instance.setConnectionManager(connectionManager);
		return instance;
	}

	/**
	 * Sends a GET room-info IQ to check that the server answers for this room; the reply's
	 * contents are discarded, so the result is true or an exception.
	 */
	public boolean queryRoomSettings(MultiBean multiBean) throws XMPPException {
		RoomInfoQuery roomInfoQuery = new RoomInfoQuery();
		roomInfoQuery.setType(IQ.Type.GET);
		roomInfoQuery.setRoomId(multiBean.getRoomId());
		roomInfoQuery.setUseJid(multiBean.getUseJid());
		roomInfoQuery.setRoomAnnouncement(multiBean.getRoomAnnouncement());
		// The collector is created before sending so a fast reply cannot arrive before anything is
		// listening for its packet id.
		PacketCollector collector = connectionManager.getConnection().createPacketCollector(new PacketIDFilter(roomInfoQuery.getPacketID()));
		connectionManager.getConnection().sendPacket(roomInfoQuery);

		// Blocks up to Smack's default reply timeout and yields null on timeout.
		RoomInfoQuery roomInfoResult = (RoomInfoQuery) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

		// Cancelling unregisters the collector from the connection whether or not a reply came.
		collector.cancel();
		if (roomInfoResult == null) {
			throw new XMPPException("No response from the server.");
		}
		// If the server replied with an error, throw an exception.
		else if (roomInfoResult.getType() == IQ.Type.ERROR) {
			throw new XMPPException(roomInfoResult.getError());
		} else {
			return true;
		}
	}

	/**
	 * Transfers room ownership with a SET ChangeOwnerQuery; the new owner's JID is carried in the
	 * bean's extra-info field.
	 */
	public boolean updateRoomSettings(MultiBean multiBean) throws XMPPException {
		ChangeOwnerQuery changeOwnerQuery = new ChangeOwnerQuery();
		changeOwnerQuery.setType(IQ.Type.SET);
		changeOwnerQuery.setRoomJid(multiBean.getRoomId());
		// extraInfo must hold the new owner's JID for this call.
		changeOwnerQuery.setOwnerJid(multiBean.getExtraInfo());
		PacketCollector collector = connectionManager.getConnection().createPacketCollector(new PacketIDFilter(changeOwnerQuery.getPacketID()));
		connectionManager.getConnection().sendPacket(changeOwnerQuery);

		ChangeOwnerQuery changeOwnerQueryResult = (ChangeOwnerQuery) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

		collector.cancel();
		if (changeOwnerQueryResult == null) {
			throw new XMPPException("No response from the server.");
		}
		// If the server replied with an error, throw an exception.
		else if (changeOwnerQueryResult.getType() == IQ.Type.ERROR) {
			throw new XMPPException(changeOwnerQueryResult.getError());
		} else {
			return true;
		}
	}

	/**
	 * Update User Nickname (Member nickname)
	 */
	public boolean changeNickname(MultiBean multiBean) throws XMPPException {
		// getChatRoom may join the room first if it is not cached, or throw RoomAccessException if
		// the store marks it unused.
		MultiUserChat multiUserChat = getChatRoom(multiBean.getRoomId());
		if (multiUserChat != null) {
			// The packet serializer escapes the nickname for XML when it is sent.
			multiUserChat.changeNickname(multiBean.getNickName());
			// kept where the room's settings read the user's nickname in it
			ConferenceDao.getInstance(context).updateConfColumn("nickname", multiBean.getNickName(), multiBean.getRoomId());
			// and in the user's own member row, whose tile the settings' grid shows
			SortableItem me = ConferenceDao.getInstance(context).getOccupant(multiBean.getRoomId(), SelranoUtil.getLoginConfig(context).getDefaultTitle().toLowerCase(Locale.ENGLISH));
			// The own occupant row may be absent (for example before the first member list was
			// stored); then only the room-level nickname changes.
			if (me != null) {
				me.setName(multiBean.getNickName());
				ConferenceDao.getInstance(context).saveOccupant(multiBean.getRoomId(), me);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Update Room Name
	 */
	public boolean changeSubject(MultiBean multiBean) throws XMPPException {
		// Renames the room: the server subject changes first, so if changeSubject throws, the
		// stored subject keeps its old value.
		MultiUserChat multiUserChat = getChatRoom(multiBean.getRoomId());
		if (multiUserChat != null) {
			multiUserChat.changeSubject(multiBean.getRoomName());
			ConferenceDao.getInstance(context).updateSubject(multiBean.getRoomId(), multiBean.getRoomName());
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Create ChatGroup And User Invite
	 * @param roomId
	 * @param roomName
	 * @param inviteeJidList
	 * @return
	 */
	public boolean createChatGroup(String roomId, String roomName, List<String> inviteeJidList, String subject, String announce_description, boolean isSaveToContacts) {
    
        // Sets the app locale so the room_msg_start and room_msg_end strings read below come out
        // in the chosen language.
        SelranoUtil.setLocaleLanguage(context); // Init locale

		// Any exception in the body is caught at the end and reported as false, including a
		// timeout, an error reply or a malformed MaxPersonNum.
		Connection connection = connectionManager.getConnection();
		try {
			// Room ids are lowercased here, so the cache, the store and the join all use the
			// lowercase form.
			roomId = roomId.toLowerCase(Locale.ENGLISH);
			PreferenceConfig loginConfig = SelranoUtil.getLoginConfig(context);
			// The owner JID is the login title plus the configured tag as domain, lowercased.
			String ownerJid = StringUtil.addDomain(loginConfig.getDefaultTitle(), loginConfig.getTag()).toLowerCase(Locale.ENGLISH);
			
			CreateRoomQuery createRoomQuery = new CreateRoomQuery();
			createRoomQuery.setFrom(ownerJid);
			ConferenceInfo2 conferenceInfo = null;
			// A saved (contact-listed) room is set up with the creator invited and the room name
			// as the invite reason, plus a member limit, description and subject; otherwise only
			// the creator is invited and any stored info for the room is reused.
			if (isSaveToContacts) {
				RoomInvite roomInvite = new RoomInvite();
				roomInvite.setJid(ownerJid);
				roomInvite.setReason(StringUtils.escapeForXML(roomName));
				createRoomQuery.getInvites().add(roomInvite);
				// create mucinfo
				createRoomQuery.setMaxUsers(100);
				// A null description skips both the public source and the description; an empty
				// one still sets an empty description but no source.
				if (announce_description != null) {
					if (!announce_description.isEmpty()) {
						createRoomQuery.setSource("muc_public/" + ownerJid);
						Logger.log(Log.DEBUG, "rtk====createMucIQ=====source===muc_public/" + ownerJid);
						// Example: a description containing <MaxPersonNum>50</MaxPersonNum> raises
						// or lowers the limit from 100 to 50; without the tags, -1 keeps 100.
						int maxsnum = getMaxPersonNum(announce_description);
						if (maxsnum != -1) {
							Logger.log(Log.DEBUG, "rtk==channel===js=====createMucIQ=====maxusers===" + maxsnum);
							createRoomQuery.setMaxUsers(maxsnum);
						}
					}
					// The description is trimmed before XML escaping, so surrounding whitespace
					// never reaches the server.
					createRoomQuery.setDescription(StringUtils.escapeForXML(announce_description.trim()));
				}
				if (subject != null) {
					createRoomQuery.setSubject(subject.trim());
				}

			} else {
				// Non-saved path: the creator invite carries an empty reason, and stored info (if
				// any) supplies the nickname used in the room field below.
				RoomInvite roomInvite = new RoomInvite();
				roomInvite.setJid(ownerJid);
				roomInvite.setReason("");
				createRoomQuery.getInvites().add(roomInvite);
				ConferenceDao chatGroupsService = ConferenceDao.getInstance(context);
				conferenceInfo = chatGroupsService.getConfInfo(roomId);
			}
			// In the saved path conferenceInfo is still null here, so a fresh record is always
			// built from roomName and the current time.
			if (conferenceInfo == null) {
				conferenceInfo = new ConferenceInfo2();
				conferenceInfo.setId(roomId);
				conferenceInfo.setNickname(roomName);
				conferenceInfo.setLastMsgTime(SystemUtil.getCurrentTimestamp());
			}
			// The room field is "roomId/nickname"; an empty stored nickname falls back to the
			// login's custom title.
			createRoomQuery.setRoom(roomId + "/"
					+ StringUtils.escapeForXML("".equals(conferenceInfo.getNickname()) ? loginConfig.getCustomTitle() : conferenceInfo.getNickname()));

			// Generate Nickname List
			String joinedNicksTxt = AppContext.tansStringToCorrectLanguage(R.string.room_msg_start);

           String nicks_tail = AppContext.tansStringToCorrectLanguage(R.string.room_msg_end);

			// Each invitee becomes one RoomInvite after the creator's own invite, so the server
			// sees the creator first.
			for (String userjid : inviteeJidList) {
				RoomInvite roomInvite = new RoomInvite();
				roomInvite.setJid(userjid);
				roomInvite.setReason("");
				createRoomQuery.getInvites().add(roomInvite);
				String nickname = ContacterManager.getInstance(context).getNameByJid(userjid, 1);
				if (nickname == null) {
					nickname = ContacterManager.getInstance(context).getNameByJid(userjid, 0);
				}

			}
			// Same collector-before-send pattern, but room creation waits up to 120 seconds rather
			// than the default timeout.
			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(createRoomQuery.getPacketID()));
			connection.sendPacket(createRoomQuery);

			CreateRoomQuery createRoomQueryResult = (CreateRoomQuery) collector.nextResult(120 * 1000);
			collector.cancel();

			// An error reply becomes an XMPPException, which the outer catch turns into false
			// before any member rows are saved.
			if (createRoomQueryResult.getType() == IQ.Type.ERROR) {
				throw new XMPPException(createRoomQueryResult.getError());
			}

			// the invited are members from the answer on (the settings' member grid reads the store)
			for (String userjid : inviteeJidList) {
				SortableItem member = new SortableItem();
				member.setId(StringUtil.getUserPart(userjid));
				member.setName(ContacterManager.getInstance(context).getDisplayName(userjid));
				member.setGroup(""); // no job status known, as the server's answer gives for a card without one
				ConferenceDao.getInstance(context).saveOccupant(roomId, member);
			}
			// The server's reply decides the nickname used for joining, replacing the room name or
			// stored nickname set above.
			conferenceInfo.setNickname(createRoomQueryResult.getNickname());
			// A non-saved room that is already joined stops here with true; its members were
			// stored but no join message is written.
			if (!isSaveToContacts) {
				if (chatRooms.containsKey(conferenceInfo.getId())) {
					return true;
				}
			}

			// Passing true forces joinChatRoom to query and join again even if the room is cached.
			boolean joinResult = joinChatRoom(conferenceInfo, true);
			if (joinResult) {
				// Each invitee's display name is looked up with flag 1, then flag 0, then the
				// stored occupant nickname; a name still null is appended as the text "null".
				for (String userjid : inviteeJidList) {
					String nickname = "";
					nickname = ContacterManager.getInstance(context).getNameByJid(userjid, 1);
					if (nickname == null) {
						nickname = ContacterManager.getInstance(context).getNameByJid(userjid, 0);

						if (nickname == null) {
							ConferenceDao instance = ConferenceDao.getInstance(context);
							String userno = StringUtil.getUserPart(userjid);
							nickname = instance.getOccupantNickname(roomId, userno);

						}
					}
					// Example: start text "S", invitees named Ann and Bo, end text "E" gives "SAnn
					// Bo E".
					joinedNicksTxt += nickname + " ";
				}
				String content = joinedNicksTxt + nicks_tail;
				Logger.log(Log.DEBUG, "rtk========isCreate=====createChatGroup=====" + isSaveToContacts);
				// When any of the four JSON mode settings is 1, no local join notice is written;
				// only XML mode stores it.
				if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getJsonMode() == 1
						|| SelranoUtil.loadUserSettings(AppContext.getAppContext()).getJsonGroupMode() == 1
						|| SelranoUtil.loadUserSettings(AppContext.getAppContext()).getJsonChatMode() == 1
						|| SelranoUtil.loadUserSettings(AppContext.getAppContext()).getJsonChannelMode() == 1) {
					Logger.log(Log.DEBUG, "rtk========json====createChatGroup======");
				} else {
					Logger.log(Log.DEBUG, "rtk========xml======createChatGroup====");
					// The notice is stored only for saved rooms, as a local message with state 2
					// addressed to the room id.
					if (isSaveToContacts) {
						IMMessage chatMessage = new IMMessage();
						chatMessage.setState(2);
						chatMessage.setReceiver(roomId);
						chatMessage.setContent(content);
						chatMessage.setSender(SystemUtil.getCurrentTimestamp());
						chatMessage.setNickname(SelranoUtil.getLoginConfig(context).getDefaultTitle());

						MessageDao chatService = MessageDao.getInstance(context);
						chatService.insertMessage(chatMessage);
					}
				}
			}
			// False here means the room was created on the server but joining it failed.
			return joinResult;
		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
	}

	/**
	 * Get Chat Room By ID
	 * 
	 * @param confId
	 * @return
	 * @throws RoomAccessException 
	 */
	public MultiUserChat getChatRoom(String confId) throws RoomAccessException {
		// Returns the cached room; otherwise it loads the stored record, or a bare one holding
		// only the id, and decides from its is-used flag.
		MultiUserChat chatroom = chatRooms.get(confId);
		if (chatroom != null) {
			return chatroom;
		}
		ConferenceDao conferencesService = ConferenceDao.getInstance(context);
		ConferenceInfo2 conferenceInfo = conferencesService.getConfInfo(confId);

		if (conferenceInfo == null) {
			conferenceInfo = new ConferenceInfo2();
			conferenceInfo.setId(confId);
		}
		// Determine whether to join room.
		if (conferenceInfo.getIsUsed() != 0) {
			// A successful join leaves the room in chatRooms under confId, which is read back
			// below.
			boolean result = joinChatRoom(conferenceInfo, false);
			if (result) {
				return chatRooms.get(confId);
			}
		}

		// joinChatRoom sets is-used to 0 on a RoomAccessException, so a refused join ends in this
		// throw; other failures return null.
		if (conferenceInfo.getIsUsed() == 0) {
			throw new RoomAccessException("");
		} else {
			return null;
		}
	}

	/**
	 * Join All Rooms
	 */
	public boolean joinAllRooms() {
		// Rejoins every active stored room plus every room recorded in droppedRooms, skipping
		// rooms already in chatRooms.
		ConferenceDao chatGroupsService = ConferenceDao.getInstance(context);
		List<ConferenceInfo2> ConferenceInfos = chatGroupsService.getActiveConfs();
		// A dropped room with no stored record adds null, which the loop below skips.
		for (String confId : droppedRooms) {
			ConferenceInfos.add(chatGroupsService.getConfInfo(confId));
		}
		// The set is cleared before joining, so a room that fails to rejoin now is not retried on
		// the next call unless added again.
		droppedRooms.clear();
		Logger.log(Log.DEBUG, "mwb ---- > need joinRoom " + ConferenceInfos.size());
		ConferenceInfo2 conferenceInfo1;
		for (int i = 0; i < ConferenceInfos.size(); i++) {
			conferenceInfo1 = ConferenceInfos.get(i);
			if (conferenceInfo1 != null) {
				try {
					// Join failures are swallowed per room so one bad room does not stop the rest;
					// the method returns false whatever the outcomes.
					if (chatRooms.get(conferenceInfo1.getId()) == null) {
						joinChatRoom(conferenceInfo1, false);
					}

				} catch (Exception e) {
					// Skip rooms that fail to join.
				}
			}
		}
		return false;
	}

	/**
	 * Join a new Room first time
	 * @param confId
	 * @param nickname
	 * @param isSaveToContacts
	 * @return
	 */
	public boolean joinNewRoom(String confId, String nickname, boolean isSaveToContacts) {
		// Builds a minimal record stamped with the current time and lets joinChatRoom fill in the
		// rest from the server.
		ConferenceInfo2 conferenceInfo = new ConferenceInfo2();
		conferenceInfo.setId(confId);
		conferenceInfo.setNickname(nickname);
		conferenceInfo.setLastMsgTime(DateUtil.currentTimestamp());
		return joinChatRoom(conferenceInfo, isSaveToContacts);
	}

	/**
	 * Join group
	 * @param confId
	 */
	public boolean joinRoom(String confId, boolean fresh) {
		// The record carries only the id, so subject, members and nickname all come from the
		// room-info reply.
		ConferenceInfo2 conferenceInfo = new ConferenceInfo2();
		conferenceInfo.setId(confId);

		return joinChatRoom(conferenceInfo, fresh);
	}

	/**
	 * Returns true if the room is cached (unless forced) or was joined now; every failure is
	 * logged and returns false, marking the room unused when access is refused.
	 */
	public boolean joinChatRoom(final ConferenceInfo2 conferenceInfo, boolean isSaveToContacts) {
		Logger.log(Log.DEBUG, "mwb ----------joinChatRoom confId = " + conferenceInfo.getId());

		// The cache key is the id exactly as given; only the IQ uses the lowercased form.
		final String confId = conferenceInfo.getId();
		// The lock is the interned confId, so all callers passing an equal room id wait for each
		// other. The cache check and the chatRooms.put below both happen inside it.
		synchronized (confId.intern()) {
			// When isSaveToContacts is true the cache check is skipped, so the room is queried and
			// joined again and the map entry replaced.
			if (!isSaveToContacts) {
				if (chatRooms.containsKey(conferenceInfo.getId())) {
					return true;
				}
			}

			Connection connection = connectionManager.getConnection();
			List<SortableItem> occupants = new ArrayList<SortableItem>();

			try {

				PreferenceConfig loginConfig = SelranoUtil.getLoginConfig(context);
				String me = loginConfig.getDefaultTitle().toLowerCase(Locale.ENGLISH);
				String my_JID = StringUtil.addDomain(me, AppConstant.xmppServerName);
				// The room-info IQ is sent as the user's own JID on the fixed XMPP server domain,
				// not the login tag.
				RoomInfoQuery roomInfo = new RoomInfoQuery();
				roomInfo.setType(IQ.Type.GET);
				roomInfo.setRoomId(conferenceInfo.getId().toLowerCase(Locale.ENGLISH));
				roomInfo.setUseJid(my_JID);
				PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(roomInfo.getPacketID()));
				connection.sendPacket(roomInfo);
				RoomInfoQuery roomInfoResult = (RoomInfoQuery) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
				collector.cancel();
				// A missing reply and a generic error both become XMPPException; only a
				// not_authorized condition becomes RoomAccessException, which the catch below
				// treats as lost membership.
				if (roomInfoResult == null) {
					throw new XMPPException("No response from the server.");
				} else if (roomInfoResult.getType() == IQ.Type.ERROR) {
					if (XMPPError.Condition.not_authorized.toString().equals(roomInfoResult.getError().getCondition())) {
						throw new RoomAccessException(roomInfoResult.getError().getMessage());
					} else {
						throw new XMPPException(roomInfoResult.getError());
					}

				}
				// A null subject keeps whatever subject the record already had.
				String roomDesc = roomInfoResult.getSubject();
				if (roomDesc != null) {
					conferenceInfo.setSubject(roomDesc);
				}

				String roomAnnouncement = roomInfoResult.getAnnounceDescription();
				if (roomAnnouncement != null) {
					Logger.log(Log.DEBUG, "pellgroup ----GroupChatManager---- GetMucInfo announce_description != null: ");
				}
				// Unlike the subject, the announcement is copied even when null, clearing any
				// stored value.
				conferenceInfo.setAnnounceDescription(roomAnnouncement);
				// -1 in these fields means the reply did not carry them, so the record's current
				// values stay.
				if (roomInfoResult.getShowNickname() != -1) {
					conferenceInfo.setShowNickname(roomInfoResult.getShowNickname());
				}
				if (roomInfoResult.getHasNotification() != -1) {
					conferenceInfo.setHasNotification(roomInfoResult.getHasNotification());
				}
				if (roomInfoResult.getFlags() != -1) {
					conferenceInfo.setFlags(roomInfoResult.getFlags());
				}
				conferenceInfo.setRoomOccLimit(roomInfoResult.getRoomOccLimit());
				List<RoomMemberItem> roomMemberItems = roomInfoResult.getMembers();

				SortableItem sortableItem;
				// Every member becomes an occupant row whose group holds the job status.
				for (RoomMemberItem roomMemberItem : roomMemberItems) {
					sortableItem = new SortableItem();
					String userno = StringUtil.getUserPart(roomMemberItem.getJid());
					sortableItem.setId(userno);
					sortableItem.setName(roomMemberItem.getNickname());
					sortableItem.setAvatar(roomMemberItem.getAvatar());
					sortableItem.setRemark(roomMemberItem.getRemark());
					Logger.log(Log.DEBUG, "dmx352----joinChatGroup---item.getJobStatus()---" + roomMemberItem.getJobStatus() + "===userno===" + userno + "====nick===="
							+ roomMemberItem.getNickname());
					sortableItem.setGroup(roomMemberItem.getJobStatus());
					occupants.add(sortableItem);
					// The user's own row sets the join nickname and the admin flag: role
					// "moderator" gives 1, any other role 0.
					if (me.equalsIgnoreCase(userno)) {
						conferenceInfo.setNickname(roomMemberItem.getNickname());
						String occAffiliation = roomMemberItem.getRole();
						if (occAffiliation.equals("moderator")) {
							conferenceInfo.setIsAdmin(1);
						} else {
							conferenceInfo.setIsAdmin(0);
						}
					}
					// Each moderator overwrites the admin field, so with several moderators the
					// last one listed is kept.
					String occAffiliation = roomMemberItem.getRole();
					if (occAffiliation.equals("moderator")) {
						conferenceInfo.setAdmin(userno);
					}
				}
				conferenceInfo.setOccupants(occupants);
				// Current room is the member of room.
				conferenceInfo.setIsUsed(1);
				// The store is written before the MUC join, so a join that fails after this leaves
				// the room stored as used with its new members.
				ConferenceDao.getInstance(context).upsertConfAndOccupants(conferenceInfo);

				// Create MultiUserChat
				MultiUserChat multiUserChat = new MultiUserChat(connection, conferenceInfo.getId());
				// Joins with the nickname from the member list, or the caller's nickname if the
				// user was not listed; no password and no history request.
				multiUserChat.join(conferenceInfo.getNickname(), "", null, SmackConfiguration.getPacketReplyTimeout());

				// The room is cached only after a successful join, so a failed join never leaves a
				// stale map entry.
				chatRooms.put(conferenceInfo.getId(), multiUserChat);
				
				// Tells the group message manager that this room is now joined.
				connectionManager.getGroupMessageManager().onRoomJoined(conferenceInfo.getId());
				return true;
			} catch (XMPPException e) {
				if (e instanceof RoomAccessException) {
					// Access refused: both the is-used and save-to-contacts columns are set to 0
					// and the in-memory record agrees, which getChatRoom relies on.
					ConferenceDao.getInstance(context).updateConfColumns(conferenceInfo.getId(), new String[] { "is_used", "save_to_contacts" }, new String[] { "0", "0" });
					conferenceInfo.setIsUsed(0);
				}
				Logger.log(Log.DEBUG, "mwb  ------jionRoom   XMPPException  = " + e.getLocalizedMessage());
				e.printStackTrace();
			} catch (IllegalStateException e2) {
				Logger.log(Log.DEBUG, "mwb  ------jionRoom   IllegalStateException  = " + e2.getLocalizedMessage());
				e2.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Join ChatRoom By IQ Protocol
	 * 
	 * @param userJid
	 * @param confId
	 * @param nickname
	 * @param source
	 * @return
	 */
	public boolean joinChatRoomByIQ(String confId, String userJid, String nickname, String source) {

		// The cache check is outside any lock; a room already joined returns true without
		// contacting the server.
		if (chatRooms.containsKey(confId)) {
			return true;
		}

		try {
			CreateRoomQuery createRoomQuery = new CreateRoomQuery();

			PreferenceConfig loginConfig = SelranoUtil.getLoginConfig(context);
			// Unlike createChatGroup, the owner JID is not lowercased here.
			String ownerJid = StringUtil.addDomain(loginConfig.getDefaultTitle(), loginConfig.getTag());
			// The requested room field is "confId/nickname" with the nickname XML-escaped.
			createRoomQuery.setRoom(confId + "/" + StringUtils.escapeForXML(nickname));
			// The source becomes "source/userJid" when given; a null source sends none.
			if (source != null) {
				createRoomQuery.setSource(source + "/" + userJid);
			}
			// The request is sent as from userJid, while the invite below names the logged-in
			// owner.
			createRoomQuery.setFrom(userJid);

			RoomInvite roomInvite = new RoomInvite();
			roomInvite.setJid(ownerJid);
			roomInvite.setReason("");
			createRoomQuery.getInvites().add(roomInvite);

			Connection connection = connectionManager.getConnection();
			PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(createRoomQuery.getPacketID()));

			connection.sendPacket(createRoomQuery);

			// Waits up to 120 seconds; null or an error reply is thrown and then logged, giving
			// false.
			CreateRoomQuery createRoomQueryResult = (CreateRoomQuery) collector.nextResult(120 * 1000);

			collector.cancel();
			if (createRoomQueryResult == null) {
				throw new XMPPException("No response from the server.");
			} else if (createRoomQueryResult.getType() == IQ.Type.ERROR) {
				throw new XMPPException(createRoomQueryResult.getError());
			}

			ConferenceDao conferencesService = ConferenceDao.getInstance(context);
			// A first-time room is saved with the custom title as nickname before joining, so a
			// stored row exists even if the join fails.
			ConferenceInfo2 conferenceInfo = conferencesService.getConfInfo(confId);
			if (conferenceInfo == null) {
				conferenceInfo = new ConferenceInfo2();
				conferenceInfo.setId(confId);
				conferenceInfo.setNickname(SelranoUtil.getLoginConfig(context).getCustomTitle());
				conferencesService.saveConfInfo(conferenceInfo);
			}
			// The nickname from the server reply is used for the join, replacing the stored or
			// default one.
			conferenceInfo.setNickname(createRoomQueryResult.getNickname());
			// Not forced: if another caller joined the room meanwhile, joinChatRoom returns true
			// from the cache.
			boolean joinResult = joinChatRoom(conferenceInfo, false);
			return joinResult;

		} catch (Exception e) {
			Logger.log(Log.ERROR, "mwb -- joinChatRoomByIQ Exception :" + e.getLocalizedMessage());
		}
		return false;
	}

	/**
	 * Delete Group Member
	 * @param multiBean
	 * @return
	 * @throws XMPPException
	 */
	public boolean modifyRoomMember(MultiBean multiBean) throws XMPPException {
		// Sends the bean's member list in a RoomMemberQuery and only reports the server's verdict;
		// stored occupants are not changed here.
		RoomMemberQuery roomMemberQuery = new RoomMemberQuery();
		roomMemberQuery.setRoomId(multiBean.getRoomId());
		roomMemberQuery.setUseJid(multiBean.getUseJid());
		roomMemberQuery.setMembers(multiBean.getMembers());
		PacketCollector collector = connectionManager.getConnection().createPacketCollector(new PacketIDFilter(roomMemberQuery.getPacketID()));
		connectionManager.getConnection().sendPacket(roomMemberQuery);
		// Null within the default timeout becomes "No response", and an error reply is rethrown.
		RoomMemberQuery roomMemberQueryResult = (RoomMemberQuery) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (roomMemberQueryResult == null) {
			throw new XMPPException("No response from the server.");
		}
		// If the server replied with an error, throw an exception.
		else if (roomMemberQueryResult.getType() == IQ.Type.ERROR) {
			throw new XMPPException(roomMemberQueryResult.getError());
		} else {
			return true;
		}
	}

	/**
	 * Update Group Member
	 * @param multiBean
	 * @return
	 * @throws XMPPException
	 */
	public boolean updateRoomMember(MultiBean multiBean) throws XMPPException {
        // Sends the same member query as modifyRoomMember, but on success also removes each listed
        // member from the stored occupants.
        SelranoUtil.setLocaleLanguage(context);
		RoomMemberQuery roomMemberQuery = new RoomMemberQuery();
		roomMemberQuery.setRoomId(multiBean.getRoomId());
		roomMemberQuery.setUseJid(multiBean.getUseJid());
		roomMemberQuery.setMembers(multiBean.getMembers());
		PacketCollector collector = connectionManager.getConnection().createPacketCollector(new PacketIDFilter(roomMemberQuery.getPacketID()));
		connectionManager.getConnection().sendPacket(roomMemberQuery);
		RoomMemberQuery roomMemberQueryResult = (RoomMemberQuery) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (roomMemberQueryResult == null) {
			throw new XMPPException("No response from the server.");
		}
		// If the server replied with an error, throw an exception.
		else if (roomMemberQueryResult.getType() == IQ.Type.ERROR) {
			throw new XMPPException(roomMemberQueryResult.getError());
		} else {
			// the removed members leave the room's stored members (the settings' grid reads them)
			for (String jid : multiBean.getMembers()) {
				SortableItem member = new SortableItem();
				// Only the user part of each JID is kept, matching how occupant ids are stored
				// elsewhere in this class.
				member.setId(StringUtil.getUserPart(jid));
				// The store keeps occupants under the room's full address (see createChatGroup).
				ConferenceDao.getInstance(context).deleteOccupant(multiBean.getRoomId() + "@conference." + AppConstant.xmppServerName, member);
			}
			return true;
		}
	}

	/**
	 * Leave ChatGroup
	 * @param multiBean
	 * @throws XMPPException
	 */
	public boolean leaveChatGroup(MultiBean multiBean) throws XMPPException {
		// getChatRoom may join the room first just to leave it, or throw RoomAccessException if
		// the store marks it unused.
		MultiUserChat mChatRoom = getChatRoom(multiBean.getRoomId());
		if (mChatRoom != null) {
			// Leaving is done with a raw unavailable presence rather than MultiUserChat.leave.
			Presence presence = new Presence(Presence.Type.unavailable);
			// The MUC namespace element carries an operation=leaveRoom value alongside the
			// presence.
			DefaultPacketExtension packetExtension = new DefaultPacketExtension("x", "http://jabber.org/protocol/muc");
			packetExtension.setValue("operation", "leaveRoom");
			presence.addExtension(packetExtension);
			// Addressed to "roomId/nickname", so the bean's nickname must match the one used in
			// the room.
			presence.setTo(multiBean.getRoomId() + "/" + multiBean.getNickName());
			connectionManager.getConnection().sendPacket(presence);

			Logger.log(Log.DEBUG, "jq    GroupChatManager leaveChatGroup  p674  leaveRoomPresence==》   " + presence.toXML());

            // The stored room record is passed to the vCard API with action "delete" for the
            // current user.
            VCardApi vCardApi=new VCardApi(context);
            ConferenceDao conferenceDao= ConferenceDao.getInstance(context);
            ConferenceInfo2 conferenceinfo = conferenceDao.getConfInfo(multiBean.getRoomId());
            PreferenceConfig loginConfig = SelranoUtil.getLoginConfig(context);
            String userNo = loginConfig.getDefaultTitle();
            // DefaultResultListener receives the outcome; the room is removed from the cache
            // without waiting for it.
            vCardApi.updateConference(new DefaultResultListener(), userNo, conferenceinfo, "delete");

			// Remove groupchat from list.
			chatRooms.remove(multiBean.getRoomId());
			
			
			// The stored room row and occupants are left as they are here.
			return true;
		}
		return false;
	}

	/**
	 * Reads the member limit from a MaxPersonNum element in the description, or returns -1 when
	 * either tag is absent.
	 */
	public final int getMaxPersonNum(String announce_description) {
		// Both the opening and closing tags must appear as text before the description is parsed
		// as XML.
		if (announce_description.contains("<MaxPersonNum>") && announce_description.contains("</MaxPersonNum>")) {
			Document doc = MessageParser.parseXmlDocument(announce_description);
			doc.getDocumentElement().normalize();
			NodeList maxpensionnum = doc.getElementsByTagName("MaxPersonNum");
			Node maxpensionnum_n = maxpensionnum.item(0);
			// Only the first MaxPersonNum element counts; non-numeric text throws
			// NumberFormatException to the caller.
			int maxnum = Integer.parseInt(maxpensionnum_n.getTextContent());
			return maxnum;
		} else {
			return -1;
		}
	}

	/**
	 * Send Invitation
	 * @param multiBean
	 * @return
	 * @throws XMPPException
	 */
	public boolean sendInvitation(MultiBean multiBean) throws XMPPException {
		// Sends an invitation IQ with room, limit and user JID, then returns true without waiting
		// for any reply.
		InvitationQuery invitationQuery = new InvitationQuery();
		invitationQuery.setRoomId(multiBean.getRoomId());
		invitationQuery.setLimit(multiBean.getLimit());
		invitationQuery.setUseJid(multiBean.getUseJid());
		PacketIDFilter packetIDFilter = new PacketIDFilter(invitationQuery.getPacketID());

		PacketCollector collector = connectionManager.getConnection().createPacketCollector(packetIDFilter);
		connectionManager.getConnection().sendPacket(invitationQuery);
		// The collector is cancelled right after sending, so no reply is ever read and server
		// errors never reach the caller.
		collector.cancel();
		return true;
	}

	/**
	 * Used by getInstance on every call; the value is shared by all methods that send packets.
	 */
	public void setConnectionManager(XmppConnection connectionManager) {
		this.connectionManager = connectionManager;
	}

	/**
	 * Update Room Option
	 * @param multiBean
	 * @throws XMPPException
	 */
	public boolean updateRoomOption(MultiBean multiBean) throws XMPPException {
		// Sets one room option per call through a SET room-info IQ; which option is chosen by the
		// bean's action.
		RoomInfoQuery roomInfoQuery = new RoomInfoQuery();
		roomInfoQuery.setType(IQ.Type.SET);
		roomInfoQuery.setRoomId(multiBean.getRoomId());
		roomInfoQuery.setUseJid(multiBean.getUseJid());
		// Each case copies the bean's status into just one field of the query.
		switch (multiBean.getAction()) {
			case setToTop:
				roomInfoQuery.setSetToTop(multiBean.getStatus());
				break;
			case showNick:
				roomInfoQuery.setShowNick(multiBean.getStatus());
				break;
			case notification:
				roomInfoQuery.setNotification(multiBean.getStatus());
				break;
			// Any other action returns false before anything is sent.
			default:
				return false;
		}

		// Same collector-before-send pattern with the default reply timeout.
		PacketCollector collector = connectionManager.getConnection().createPacketCollector(new PacketIDFilter(roomInfoQuery.getPacketID()));
		connectionManager.getConnection().sendPacket(roomInfoQuery);

		RoomInfoQuery roomInfoQueryResult = (RoomInfoQuery) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());

		collector.cancel();
		// Null within the timeout or an error reply becomes XMPPException, and any other reply
		// means true.
		if (roomInfoQueryResult == null) {
			throw new XMPPException("No response from the server.");
		}
		// If the server replied with an error, throw an exception.
		else if (roomInfoQueryResult.getType() == IQ.Type.ERROR) {
			throw new XMPPException(roomInfoQueryResult.getError());
		} else {
			return true;
		}
	}
}
