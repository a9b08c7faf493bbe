/*
 * Keeps one static Smack XMPPConnection for the app and runs sign-in, reconnection and sign-out
 * around it, alongside the queue of outgoing chat messages. login and reconnect2 follow the same
 * chain: connect registers parsers and listeners, connectAndLogin authenticates, the device is
 * bound or checked, setupRosterSubscription syncs roster, organization and blacklist, and the
 * user's own vCard is loaded; then offline messages are pulled, rooms rejoined and pending
 * messages resent. Progress is published through setState2, and the context must be the
 * OpenService that receives every notification. Sends run as SendMsgThread on a three-thread pool,
 * media passes first through UploadThread, and failures are counted in two static maps locked on
 * failedSendCounts. logout and forceLogoutWithMessage tear everything down and drop the
 * connection.
 */
package com.raltarel.civetphone.app.service.openfire;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.download.ProgressRequestBody;
import app.download.RestClient;

import app.contact.MessageParser;

import app.file.FileUtil;

import logging.Logger;

import app.message.BaseMsg;
import app.message.BaseMsg.MsgType;
import app.message.EmojiMsg;
import app.message.MediaMsg;
import app.message.NormalMessage;
import app.message.ReplyMessage;
import app.message.ScreenshotMessage;

import app.model2.BoundedHolder;
import app.model2.CallLimitInfo;
import model.ChannelInfo;
import app.model2.ConferenceInfo2;
import app.model2.ContactInfo;
import app.model2.FaceRecognitionInfo;
import app.model2.FunctionRecord;
import app.model2.MenuItemInfo;
import model.MoreAppInfo;
import model.OrganizationInfo;
import app.model2.PreferenceConfig;

import app.store.AppMenuManager;
import app.store.AttendanceDao;
import store.ChannelDao;
import app.store.ConferenceDao;
import app.store.ContacterManager;
import app.store.DbHolder;
import app.store.FriendCircleDao;
import app.store.MessageDao;
import com.raltarel.civetphone.data.dao.MoreAppDao;
import app.store.NoticeManager;
import app.store.NotificationHelper;
import app.store.OaMenuManager;
import app.store.OfflineMessageFetcher;
import app.store.RecommendManager;
import app.store.SubscribeManager2;
import app.store.SubscribeThemeDao2;
import app.store.VCardDao;
import app.store.VCardRemoteManager;

import api.bridge.AccountApi;
import api.ChannelApi;
import api.bridge.ConversationApi;
import api.bridge.FormApi;
import api.bridge.ItemApi;
import api.bridge.PermissionApi;
import api.bridge.ProfileApi;
import api.bridge.TokenApi;
import api.bridge.VCardApi;

import app.api.DefaultResultListener;

import iq.BindIQ;
import app.xmpp.iq.AfterKickQueryProvider;
import app.xmpp.iq.ChangeOwnerQueryProvider;
import app.xmpp.iq.CreateRoomQueryProvider;
import app.xmpp.iq.GetMaxUsersQueryProvider;
import iq.GetMucInfoQueryProvider;
import iq.JoinedRoomsQueryProvider;
import iq.KickMucResignedQueryProvider;
import iq.MyMucNickQueryProvider;
import iq.OccupantQueryProvider;
import iq.PhoneBindQueryProvider;
import app.xmpp.iq.RosterQueryProvider;
import iq.SetMaxUsersQueryProvider;

import util.DateUtil;
import app.util.GroupNameUtil;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.PrefsUtil;
import util.StringUtil;
import app.util.SystemUtil;

import app.pref.UpdateTimePrefs;

import trace.ClickTracer;

import muc.GroupChatException;

import prefs.PrefsEditor;

import roster.CivetRoster;
import roster.RosterResult;
import roster.RosterResultItem;

import selrano.config.AppConstant;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import com.raltarel.fxtoken.TokenBean;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.provider.MultipleAddressesProvider;
import org.jivesoftware.smackx.provider.RosterExchangeProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.search.UserSearch;

/**
 * Every cast of context to OpenService in this class, in setState2, getOpenService and both worker
 * classes, needs the Context given to the constructor to be an OpenService, or a
 * ClassCastException is thrown at the first notification.
 */
public class XmppConnection {
	/**
	 * Created lazily by getUploadExecutor with one core thread, one maximum thread and an
	 * unbounded queue, so file uploads run one at a time in the order they were handed over.
	 */
	public ThreadPoolExecutor uploadExecutor;
	/**
	 * Single-thread executor with an unbounded queue for background sign-in work, pings and
	 * reconnects; disconnect2 clears and shuts it down through shutdownExecutor, and submitTask
	 * builds a new one on its next call.
	 */
	public ThreadPoolExecutor taskExecutor;
	/**
	 * Static, so it is shared by every instance; the TreeSet keeps ids in sorted order, and cbl
	 * empties it each time it deletes a server copy of a delayed message.
	 */
	public static final Set<String> offlineMessageIds = new TreeSet<String>();
	/**
	 * Message id (the subject at send time) to the number of retries so far: 0 after the first
	 * failure, removed on success or when it reaches 3. Code here that changes either failure map
	 * locks this one, so it also guards failedMessages.
	 */
	public static final Map<String, Integer> failedSendCounts = new HashMap<String, Integer>();
	/**
	 * Same keys as failedSendCounts, holding the message to resend. When a count reaches 3 only
	 * the count is removed, so the message stays here; resendPendingMessages then stops resending
	 * it, because it walks the count keys, and its database loop skips ids found here.
	 */
	public static final Map<String, IMMessage> failedMessages = new HashMap<String, IMMessage>();
	/**
	 * Fixed pool of three threads with an unbounded queue, so up to three messages are sent at
	 * once; created by getSendExecutor and torn down with shutdownNow by shutdownSendExecutor.
	 */
	public ThreadPoolExecutor sendExecutor;	
	/**
	 * Set after each sign-in and reconnect from loadMyVCard, and null whenever that fetch did not
	 * return a holder with limit 200.
	 */
	public VCardInfo selfVCard;
	public Context context = null;
	/**
	 * Filled by updateDeviceToken from the token service; stays empty until a lookup returns a
	 * device id.
	 */
	public String deviceId = "";
	/**
	 * Static and shared by all instances. connect creates it only when null and otherwise reuses
	 * the same object across reconnects; logout and forceLogoutWithMessage set it back to null,
	 * which also makes the next connectAndLogin forget the dropped rooms.
	 */
	public static XMPPConnection connection;
	/**
	 * The listener added by the last connect call, kept so the next call on the reused connection
	 * can remove it first; each connect builds a new listener object, so without this every
	 * reconnect would add one more.
	 */
	private static ConnectionListener activeConnectionListener;
	/**
	 * Added to the Smack roster by setupRosterSubscription, it mirrors server-pushed roster
	 * changes into the local contact store and the subscription records kept by SubscribeManager2,
	 * then tells the screens through OpenService.
	 */
	public RosterListener rosterListener = new RosterListener() {

		// For each added address the entry is read back from the shared roster. A mutual (both)
		// entry is stored as a private friend and announced with notifyUserChanged; a from entry,
		// where only the other side is subscribed, is saved as a subscription record. Other item
		// types are ignored.
		@Override
		public void entriesAdded(Collection<String> addresses) {
			Logger.log(Log.DEBUG, "hm----XmppConnection ---p556----> entriesAdded  addresses:"+addresses);
			for (String address : addresses) {
				Roster mRoster = XmppConnection.getSharedConnection().getRoster();
				RosterEntry entry = mRoster.getEntry(address);
				Logger.log(Log.DEBUG, "hm----XmppConnection ---p560----> entriesAdded  type==>"+entry.getType());
				if (entry.getType()==RosterPacket.ItemType.both){
					User user = ContacterManager.userFromRosterEntry(entry, mRoster);
					List<User> contactInfos = new ArrayList<User>();
					contactInfos.add(user);
					boolean isPrivateFriend = false;
					ArrayList<User> localPriFriends;				
					// The list is scanned before updatePrivateFriends runs, so isPrivateFriend
					// reflects the store as it was before this roster push; a contact that was not
					// there yet gets a new subscription record below.
					localPriFriends = ContacterManager.getInstance(context).getAllPrivateContacts();
					if(localPriFriends!=null&&localPriFriends.size()>0){
						for(User user2:localPriFriends){
							if(user2.getJid().equals(user.getJid())){
								isPrivateFriend =true;
								break;
							}
						}
					}
					ContacterManager.getInstance(context).updatePrivateFriends(contactInfos);
					Logger.log(Log.DEBUG, "hm12----xmpp--- entriesUpdated ---p297- isPrivateFriend :"
							+ isPrivateFriend);
					// Built for every mutual entry but stored only when the user was not already a
					// private friend; the constructor arguments are used as shown.
					FunctionRecord bean =new FunctionRecord(user.getJid(), 4, 0, DateUtil.currentTimestamp());
					if(!isPrivateFriend){
						Logger.log(Log.DEBUG, "hm12----XmppConnection--- p577 ----- saveOrUpdate   from  here333:");			
						SubscribeManager2.getInstance(context).insertSubscribe(bean);
						Logger.log(Log.DEBUG, "hm12----XmppConnection ---p578----> entriesAdded  bean==>"+bean);
					}			
					Logger.log(Log.DEBUG, "hm12----XmppConnection ---p580----> entriesAdded  from here111");
					getOpenService().notifyUserChanged(user);
				} else if (entry.getType() == RosterPacket.ItemType.from){
					User user = ContacterManager.userFromRosterEntry(entry, mRoster);
					Logger.log(Log.DEBUG, "hm----XmppConnection ---p560----> entriesUpdated  ItemType.from==>"+entry.getType());
					FunctionRecord menuInfo = new FunctionRecord(user.getJid(),user.getAvatar(),user.getRemark(),0,1,DateUtil.currentTimestamp());
					SubscribeManager2.getInstance(context).saveSubscribe(menuInfo);
				}
			}
		}

		// Only addresses the local store holds as mutual private contacts are touched: the contact
		// type drops to none, the recommendation status is set to 0, friend-circle posts are
		// hidden, subscription records are deleted, and notifyUserAdded is called with the user.
		// Any other address is skipped.
		@Override
		public void entriesDeleted(Collection<String> addresses) {
			Logger.log(Log.DEBUG, "hm----XmppConnection --p604--> entriesDeleted  addresses:"+addresses);
			for (String address : addresses) {
				if (ContacterManager.getInstance(context).isBothPrivateContact(address)) {
					User user = ContacterManager.getInstance(context).getPrivateContact(address);
					ContacterManager.getInstance(context).updateContactType(user.getJid(),RosterPacket.ItemType.none);
					RecommendManager.getInstance(context).updateUserStatus(0,user.getJid());
					FriendCircleDao.getInstance(context).hideAccount(user.getJid());
					SubscribeManager2.getInstance(context).deleteByJid(user.getJid());
					getOpenService().notifyUserAdded(user);
				}
			}
		}

		// The login jid is built once per batch from the saved user name and domain tag. Entries
		// that are not mutual and not the user's own jid update subscription records: from and
		// none each save a record with the values shown, and any other type, such as to, is left
		// alone. Mutual entries and the user's own entry go to notifyUserChanged.
		@Override
		public void entriesUpdated(Collection<String> addresses) {
			Logger.log(Log.DEBUG, "hm -----XmppConnection ---p584--> entriesUpdated  addresses:"+addresses);
			String loginJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getDefaultTitle(),SelranoUtil.getLoginConfig(context).getTag());
			for (String address : addresses) {
				Roster mRoster = XmppConnection.getSharedConnection().getRoster();
				RosterEntry entry = mRoster.getEntry(address);
				User user = ContacterManager.userFromRosterEntry(entry, mRoster);
				Logger.log(Log.DEBUG, "hm -----XmppConnection ---p588--> entriesUpdated  type==>"+entry.getType());
				if(entry.getType()!=RosterPacket.ItemType.both&&!loginJid.equals(user.getJid())){
					if(entry.getType()==RosterPacket.ItemType.from){
						Logger.log(Log.DEBUG, "hm----XmppConnection ---p560----> entriesUpdated  ItemType.from==>"+entry.getType());
						FunctionRecord menuInfo = new FunctionRecord(user.getJid(),user.getAvatar(),user.getRemark(),0,1,DateUtil.currentTimestamp());
						SubscribeManager2.getInstance(context).saveSubscribe(menuInfo);
					}
					else if(entry.getType()==RosterPacket.ItemType.none){
						FunctionRecord bean =new FunctionRecord(user.getJid(), user.getAvatar(),user.getRemark(), 5, 1, DateUtil.currentTimestamp());
						SubscribeManager2.getInstance(context).saveSubscribe(bean);
					}
				}
				else{
					getOpenService().notifyUserChanged(user);
				}
			}
		}

		// Presence changes are only logged here; nothing is stored.
		@Override
		public void presenceChanged(Presence presence) {
			Logger.log(Log.DEBUG, "hm ------XmppConnection --p625--> presenceChanged   presence:"+presence);
		}
	};

	/**
	 * Replaces the task executor reference with a fresh single-thread one; called from the
	 * constructor and from submitTask whenever shutdownExecutor has cleared the field.
	 */
	public final void initExecutor(){
		taskExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
	}
	public static XMPPConnection getSharedConnection() {
        return XmppConnection.connection;
    }

	public XMPPConnection getConnection() {
		return connection;
	}
	
	/**
	 * All three checks are needed: an object still authenticated but whose socket dropped, or one
	 * connected but not yet logged in, counts as not connected, and so does a null connection
	 * before the first connect.
	 */
	public boolean isConnected(){
		return connection != null && connection.isAuthenticated() && connection.isConnected();
	}

	/**
	 * Sign-in state broadcast by setState2: 0 after disconnect2, 1 while reconnect2 is trying, 2
	 * while post-login sync runs, 3 once logged in, -1 after a failed reconnect attempt, and 4 at
	 * the start of logout and forced logout.
	 */
	public int state = 0;
	
	/**
	 * Number of reconnect2 attempts allowed in one chain of retries before the counter is reset.
	 */
	private static final int MAX_AUTHENTICATED_CONNECTION_ATTEMPTS = 3;
	/**
	 * Decremented by each reconnect2 attempt and reset to 3 after a success, after a forced
	 * logout, and when it has reached zero. Three failures in a row bring it from 3 to 0, and the
	 * fourth nested call then only resets it and returns, which ends the retry chain.
	 */
	public int reconnectCount = MAX_AUTHENTICATED_CONNECTION_ATTEMPTS;
	
	/**
	 * Registers the packet parsers, builds a configuration, creates the connection object only if
	 * none exists, adds the offline subscribe listener, opens the socket and then swaps in a new
	 * connection listener. A failure to connect throws XMPPException to the caller, and the
	 * listener swap is then skipped, leaving the previous listener registered.
	 */
	public void connect(PreferenceConfig con) throws XMPPException{
		ProviderManager pm = ProviderManager.getInstance();  
		Connection.DEBUG_ENABLED = false;
		registerProviders(pm);
		
		// Host comes from the config's app name, port from ConfigProperty for the current
		// environment, and service name from the config's tag.
		ConnectionConfiguration config = new ConnectionConfiguration(con.getAppName(), ConfigProperty.resolveXmppPort(AppContext.ConfigEnvType), con.getTag());
				
		// SASL is turned off, so Smack authenticates with the older non-SASL login, while TLS is
		// still required and stream compression allowed.
		config.setSASLAuthenticationEnabled(false);		
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		config.setReconnectionAllowed(true);
		config.setDebuggerEnabled(AppConstant.DEBUG_XMPP);
		config.setCompressionEnabled(true);
		// This timeout is global to Smack: every reply wait that uses getPacketReplyTimeout,
		// including the one in bindDevice, waits up to 30 seconds.
		SmackConfiguration.setPacketReplyTimeout(30000);
		config.setSendPresence(true);
		// Manual mode means incoming subscribe requests are not answered automatically, so they
		// reach the subscribe listeners registered here and in addSubscriptionListener.
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
		// The configuration built above is used only when the object is first created; a reused
		// connection keeps the host, port and settings it was created with.
		if (connection == null)
		{
			connection = new XMPPConnection(config);
		}
	    // Smack's own reconnection is enabled above, so these callbacks can fire without any call
	    // from this class. A successful automatic reconnect sets state 3; reconnectingIn and
	    // reconnectionFailed only log.
	    ConnectionListener connectionListener = new ConnectionListener() {  
	        
	        public void reconnectionSuccessful() {
	        	Logger.log(Log.DEBUG, "SuperBB --------------------- reconnectionSuccessful ");
	        	Logger.logTagged(Log.ERROR, "SuperBB_initConnectionAndLogin_initConnection", "reconnectionSuccessful");
				setLoggedInState();
	        }  

	        public void reconnectingIn(int seconds) { 
	        	Logger.log(Log.DEBUG, "SuperBB --------------------- reconnectingIn ");
	        	Logger.logTagged(Log.ERROR, "SuperBB_initConnectionAndLogin_initConnection", "reconnectingIn");  
	        }  
	          
	        public void reconnectionFailed(Exception e) {
	        	Logger.log(Log.DEBUG, "SuperBB --------------------- reconnectionFailed ");
	        	Logger.logTagged(Log.ERROR, "SuperBB_initConnectionAndLogin_initConnection", "reconnectionFailed "+e.getMessage());  
	        }
	          
	        public void connectionClosedOnError(Exception e) {  
	        	Logger.log(Log.DEBUG, "SuperBB --------------------- connectionClosedOnError "+e.getMessage());
	        	Logger.logTagged(Log.ERROR, "SuperBB_initConnectionAndLogin_initConnection", "connectionClosedOnError "+e.getMessage());
	        	 // A stream closed with a conflict error means another session of the same account
	        	 // has taken over, so the user is logged out with the conflict message instead of
	        	 // being reconnected; any other error, or one with no message, only tears the
	        	 // connection down.
	        	 if (e.getMessage() != null && e.getMessage().contains("conflict")){
	                 Logger.log(Log.DEBUG, "SuperBB ------------forceLogout  conflict");
	                 forceLogoutOnConflict();
	              }else{
	            	  disconnect2();
	            	  XmppConnection.this.onDisconnected();
	              }
	        }  
	  
	        public void connectionClosed() {  
	            Logger.logTagged(Log.ERROR, "SuperBB_initConnectionAndLogin_initConnection", "connectionClosed");
	            Logger.log(Log.DEBUG, "liang --------------------- connectionClosed ");
	        }  
	    };  
	    // Added before connect so subscribe presences that arrive right after login are caught
	    // even before setupRosterSubscription installs subscriptionListener; login and reconnect2
	    // remove it once roster setup is done.
	    connection.addPacketListener(offlineSubscribeListener, new PacketFilter(){
			@Override
			public boolean accept(Packet packet) 
			{
				if(packet instanceof Presence){ 
					return ((Presence) packet).getType().equals(Presence.Type.subscribe);
				}
				return false;
			}
		});
		connection.connect();	
		// Smack takes connection listeners only once it is connected.
		if (activeConnectionListener != null)
			connection.removeConnectionListener(activeConnectionListener);
		activeConnectionListener = connectionListener;
	    connection.addConnectionListener(connectionListener);
	}
	
	/**
	 * Connects, logs in with the saved user name (default title) and password (description),
	 * clears the joined-room map and reads the account's display name into the config. Connect,
	 * login and the attribute read can throw XMPPException, which login and reconnect2 catch.
	 */
	public final void connectAndLogin(PreferenceConfig con) throws XMPPException{	
		// The "ss.SSS" pattern formats only seconds and milliseconds, so the logged durations wrap
		// every minute: a step lasting 61.25 seconds is logged as 01.250.
		SimpleDateFormat df = new SimpleDateFormat("ss.SSS");
		Date tempDate1 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_initConnectionAndLogin_initConnection", "Time : "+df.format(tempDate1) + " ->initConnectionAndLogin_initConnection start");		
		// A sign-out (connection null) forgets the rooms; those of a connection that dropped are kept.
		if (connection == null) GroupChatManager.droppedRooms.clear();
		else GroupChatManager.droppedRooms.addAll(GroupChatManager.chatRooms.keySet());
		connect(con);
		Date tempDate1_1 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_initConnectionAndLogin_initConnection", "Time : "+df.format(tempDate1_1) + " ->initConnectionAndLogin_initConnection end"+
				"              " + df.format(new Date(tempDate1_1.getTime()-tempDate1.getTime())));

		String name = con.getDefaultTitle();
		String password = con.getDescription();
		Logger.log(Log.DEBUG, "do====checkPsw====XmppConnection.initConnectionAndLogin===mPassword==");
		Date tempDate2 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_initConnectionAndLogin_connection.login", "Time : "+df.format(tempDate2) + " ->initConnectionAndLogin_connection.login  start");
		connection.login(name, password);
		Date tempDate2_2 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_initConnectionAndLogin_connection.login", "Time : "+df.format(tempDate2_2) + " ->initConnectionAndLogin_connection.login end"+
				"              " + df.format(new Date(tempDate2_2.getTime()-tempDate2.getTime())));
				
		Date tempDate3 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_initConnectionAndLogin_mMUCs.clear", "Time : "+df.format(tempDate3) + " ->initConnectionAndLogin_mMUCs.clear  start");		
		// Runs only after login succeeds; droppedRooms was filled from this map before connecting,
		// so the room names are still held there after this clear, while a failed connect or login
		// leaves the map untouched.
		GroupChatManager.chatRooms.clear();
		Date tempDate3_3 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_initConnectionAndLogin_mMUCs.clear", "Time : "+df.format(tempDate3_3) + " ->initConnectionAndLogin_mMUCs end"+
				"              " + df.format(new Date(tempDate3_3.getTime()-tempDate3.getTime())));

		Date tempDate4 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_initConnectionAndLogin_获取用户NickName", "Time : "+df.format(tempDate4) + " ->initConnectionAndLogin_获取用户NickName  start");
		// The account attribute "name" becomes the config's custom title; reconnect2 later saves
		// it as the "nickname" setting and checkReplySendPermission uses it as the room nickname.
		String nickname = connection.getAccountManager().getAccountAttribute("name");
		con.setCustomTitle(nickname);
		Date tempDate4_4 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_initConnectionAndLogin_获取用户NickName", "Time : "+df.format(tempDate4_4) + " ->initConnectionAndLogin_获取用户NickName"+
				"              " + df.format(new Date(tempDate4_4.getTime()-tempDate4.getTime())));	
	}
	
	/**
	 * Builds a User from the user's own vCard, putting first name, head type and PTT flag in the
	 * avatar, remark and sort-type slots that parseRosterResult fills from roster items, and
	 * stores it through updateRoster as a mutual (both) contact. Returns false for a null vCard,
	 * otherwise whatever updateRoster reports.
	 */
	public boolean insertSelfToContactList(VCardInfo vcardInfo) {
		if (vcardInfo == null) {
			Logger.log(Log.ERROR, "do====XmppConnection.insertSelfToContactList error vcardInfo == null");
			return false;
		}
		User user = new User();
		// The jid is lowercased with the English locale, as roster jids are in parseRosterResult,
		// so both paths store the same key.
		user.setJid(vcardInfo.getJid().toLowerCase(Locale.ENGLISH));
		String rosterNick = vcardInfo.getNickname();
		user.setName(rosterNick);
		user.setNameType(1);
		user.setGroupName(GroupNameUtil.getGroupName(rosterNick));
		String firstName=vcardInfo.getFirstName();
		user.setAvatar(firstName);
		user.setRemark(vcardInfo.getHeadType());
		user.setSortType(vcardInfo.getHasPtt());
		user.setJobStatus(vcardInfo.getJobStatus());
		user.setItemType(RosterPacket.ItemType.both);
		ConferenceInfo2 info = new ConferenceInfo2();
		List<User> contactList= new ArrayList<User>();
		contactList.add(user);
		return ContacterManager.getInstance(context).updateRoster(contactList);
	}

	/**
	 * The field is cleared before shutdown, so the next submitTask builds a new executor.
	 * shutdown, not shutdownNow, lets the running task finish, which matters when the caller
	 * itself runs on this executor, as in a ping-triggered reconnect2.
	 */
	public void shutdownExecutor() {
		ExecutorService t = taskExecutor;
		taskExecutor = null;
		if (t != null)
			t.shutdown();
	}

	/**
	 * Builds the user's full jid from the saved name and domain tag, lowercased, and fetches the
	 * vCard through ContactManager. Only a holder whose getLimit() is 200 counts: its vCard is
	 * saved to the local store and announced with notifyAlert; anything else returns null.
	 */
	public VCardInfo loadMyVCard(PreferenceConfig config) {
		PreferenceConfig pc = config;
		String username = pc.getDefaultTitle();

		username = StringUtil.addDomain(username, pc.getTag()).toLowerCase(
				Locale.ENGLISH);
		// 加载自己的VCARD
		BoundedHolder<VCardInfo> info = ContactManager.getInstance(context)
				.fetchVCard(username, context);
		VCardInfo vcardinfo = null;
		if (info != null && info.getLimit() == 200) {
			vcardinfo = info.getValue();
			// 将最新的个人信息保存到数据
			VCardDao.getInstance(context).saveVCardInfo(vcardinfo);
			getOpenService().notifyAlert(username);
			return info.getValue();
		} else {
			return null;
		}
	}

	/**
	 * Synchronized with reconnect2 and logout, so a sign-in, a reconnect chain and a sign-out
	 * never overlap. Returns 0 when the connection is up and post-login work has been queued, -1
	 * on an XMPP error or a failed device bind, and -2 on any other exception.
	 */
	public synchronized int login(final String _username,final String _password, boolean needBindDevice) {
		Logger.log(Log.DEBUG, "zlt -------------- login  start connection = " + connection);
		final SimpleDateFormat df = new SimpleDateFormat("ss.SSS");
		Date tempDate = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_Login", "Time : "+df.format(new Date()) + " ->login()");		
		 // Any existing connection is torn down first; disconnect2 keeps the object, so connect
		 // below reuses it.
		 if (XmppConnection.connection != null) {
			 Logger.logTagged(Log.ERROR, "SuperBB_Login", "Time : "+df.format(new Date()) + " ->disconnect()");		
			 Logger.logTagged(Log.ERROR, "SuperBB_Login", "Time : "+df.format(new Date()) + " ->disconnected()");		
			 disconnect2();
			 onDisconnected();
          }

		PreferenceConfig con;
		// The saved config is loaded and only its user name and password replaced; it is written
		// back by saveLoginConfig below only after connecting and binding have succeeded, so
		// credentials that fail are never saved.
		con = SelranoUtil.loadLoginConfig(context, true);
		
		con.setDefaultTitle( _username );
		Logger.log(Log.DEBUG, "do====checkPsw===before====set====XmppConnection.login===password==");
		con.setDescription( _password );
		Logger.log(Log.DEBUG, "zlt -------------- login   username = " + _username);
		Logger.log(Log.DEBUG, "zlt -------------- login   password = ");
		try {
			Logger.log(Log.DEBUG, "zlt -------------- login   connect start "
					+ System.currentTimeMillis());
			Logger.logTagged(Log.ERROR, "SuperBB_Login", "Time : "+df.format(new Date()) + " ->UpdateTimeShared.clear(context);");
			Date tempDate1 = new Date();
			Logger.logTagged(Log.ERROR, "SuperBB_Login", "Time : "+df.format(tempDate1) + " ->initConnectionAndLogin start");
			connectAndLogin(con);
			Date tempDate1_1 = new Date();
			Logger.logTagged(Log.ERROR, "SuperBB_Login", "Time : "+df.format(tempDate1_1) + " ->initConnectionAndLogin end"+
					"              " + df.format(new Date(tempDate1_1.getTime()-tempDate1.getTime())));
			Logger.log(Log.DEBUG, "zlt -------------- login   connect end ");
			
			//绑定设备判断
			if(needBindDevice){
				Logger.logTagged(Log.ERROR, "SuperBB_Login", "Time : "+df.format(new Date()) + " ->bindDevice");
				// A failed bind returns -1 before the config is saved; the group cache is cleared
				// only after a successful bind.
				if(!bindDevice(con)){
					return -1;
				}
				//清空群组缓存
				ConferenceDao.getInstance(context).clearGroupCache();
			}
			SelranoUtil.saveLoginConfig(context, con);
			Date tempDate2 = new Date();
			Logger.logTagged(Log.ERROR, "SuperBB_Login", "Time : "+df.format(tempDate2) + " ->dealContacter start");
			// Installs the subscribe and roster listeners and syncs contacts, organization and
			// blacklist; an XMPPException here also ends in -1.
			setupRosterSubscription(con);
			Date tempDate2_2 = new Date();
			Logger.logTagged(Log.ERROR, "SuperBB_Login", "Time : "+df.format(tempDate2_2) + " ->dealContacter end"+
					"              " + df.format(new Date(tempDate2_2.getTime()-tempDate2.getTime())));
			Logger.log(Log.DEBUG, "zlt -------------- login   Contacter end ");
			// subscriptionListener is registered by now, so the pre-login offlineSubscribeListener
			// is no longer needed.
			connection.removePacketListener(offlineSubscribeListener);
			Date tempDate3 = new Date();
			Logger.logTagged(Log.ERROR, "SuperBB_Login", "Time : "+df.format(tempDate3) + " ->loadMyselfInfo start");
			// Loaded synchronously, so when the fetch succeeds the vCard is in the local store and
			// in the contact list before login returns.
			selfVCard = loadMyVCard(con);
			insertSelfToContactList(selfVCard);
			Date tempDate3_3 = new Date();
			Logger.logTagged(Log.ERROR, "SuperBB_Login", "Time : "+df.format(tempDate3_3) + " ->loadMyselfInfo end"+
					"              " + df.format(new Date(tempDate3_3.getTime()-tempDate3.getTime())));
			Logger.log(Log.DEBUG, "zlt -------------- login   Contacter end "+ System.currentTimeMillis());
			Logger.logTagged(Log.ERROR, "SuperBB_Login", "TotalTime : "+df.format(tempDate3_3) + " ->Login end"+
					"              " + df.format(new Date(tempDate3_3.getTime()-tempDate.getTime())));
			// Everything below runs later on the single task thread, in this order: face data, the
			// listOaAds result (broadcast only when some came back), call rights, state 2, contact
			// sync, offline messages, room rejoin, state 3, resends, token refresh and, when
			// isCrashReporting() is false, attendance upload. The return value of submitTask is
			// ignored.
			submitTask(new Runnable() {
				public void run() {
						//获取人脸库
						fetchFaceData();
						//获取oa广告
						ProfileApi profileApi = new ProfileApi(context);
						String oaAdTime = UpdateTimePrefs.getStringPref(context, "oaAdTime");
						List<ContactInfo> _groups = profileApi.listOaAds(null,_username, oaAdTime);
						OaMenuManager.getInstance(context).saveOaAds(_groups);
						if (_groups != null && _groups.size() > 0) {
							Intent intent = new Intent("refresh_oa_ad");
							context.sendBroadcast(intent);
						}
						PreferenceConfig config = SelranoUtil.loadLoginConfig(context, true);
						loadCallPower(config);
						setState2(2);
						syncContactsFromServer();
						
						Date startDealOtime = new Date();
						dealOfflineMessages();
						Date endDealOtime = new Date();
						Logger.logTagged(Log.ERROR, "SuperBB_Login", "Time : "+df.format(endDealOtime) + " ->dealOfflineMsg end" +
								"              " + df.format(new Date(endDealOtime.getTime()-startDealOtime.getTime())));

						GroupChatManager.getInstance(XmppConnection.this, context).joinAllRooms();
						setState2(3);
						resendPendingMessages();
					
						Logger.log(Log.DEBUG, "child  setToken-----------Start");
						//发送通道服务器的token
						updateDeviceToken();
						
						if(!config.isCrashReporting()){
							//上传考勤信息
							uploadAttendance();
						  }
						Logger.log(Log.DEBUG, "child  setToken-----------End");
					
				}
			});
			// 0 only says that connecting, binding and roster sync succeeded; failures inside the
			// queued task are not reported back to the caller.
			return 0;
		} catch (XMPPException e) {
			Logger.log(Log.DEBUG, "zlt -------------- login   XMPPException  " + e.getLocalizedMessage());
			Logger.logTagged(Log.ERROR, "SuperBB_Login", "XMPPException : "+ e.getLocalizedMessage());
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(Log.DEBUG, "zlt -------------- login   Exception  " + e.getLocalizedMessage());
			Logger.logTagged(Log.ERROR, "SuperBB_Login", "Exception : "+ e.getLocalizedMessage());
			return -2;
		}
	}
	/**
	 * 加载权限
	 * @param config
	 */
	public void loadCallPower(PreferenceConfig config){
		// Asks the form API for this user's call rights; a null result or level -1 leaves the
		// current mode unchanged, otherwise the level is set on the in-memory config and saved as
		// "call_power".
		FormApi formApi = new FormApi(context);
		CallLimitInfo callLimitInfo = formApi.getCompetence(new DefaultResultListener(false),config.getDefaultTitle().toLowerCase(Locale.ENGLISH));
		if (callLimitInfo != null && callLimitInfo.getLevel() != -1) {
			SelranoUtil.getLoginConfig(context).setMode(callLimitInfo.getLevel());
			SelranoUtil.saveLoginSetting(context, "call_power", callLimitInfo.getLevel());
		}		
	}

	/**
	 * 发送未发送成功的消息 登录成功时，网络重连时
	 */
	public final void resendPendingMessages() {
		// Two lists come from the message store: uploads still pending and messages whose send
		// failed. After those, in-memory retries with fewer than three recorded failures are
		// queued again.
		List<IMMessage> imlist = MessageDao.getInstance(context).getSendFailedMsg();
		List<IMMessage> filelist = MessageDao.getInstance(context).getPendingUploads();
		// Each pending upload is checked on its own new thread. If resendScreenshot succeeds the send
		// state is updated; otherwise the message is marked -1 and saved.
		for (IMMessage message : filelist) {
			// Network state is checked per message; an upload skipped while offline stays pending
			// in the store for the next call.
			if(SystemUtil.isNetworkConnected(context)){
				new Thread(){
					public void run(){
						VCardApi vcardApi = new VCardApi(context);
						// The content is parsed as a screenshot message and its URL resent with
						// the sender and recipient; on success the stored send state is updated by
						// the message subject, otherwise the message is marked -1 and saved.
						ScreenshotMessage msg = (ScreenshotMessage) MessageParser.parseMessage(message.getContent());
						String url = msg.getUrl();
						if(vcardApi.resendScreenshot(new DefaultResultListener(false),url,msg.getMessageTo(),msg.getMessageFrom())){
							MessageDao.getInstance(context).updateSendState(message.getSubject(), false);
						}else{
							message.setDirection(-1);
							MessageDao.getInstance(context).saveMessage(message);
						}
					}
				}.start();
			}
			
		}
		// Each stored failed message is queued again unless its id is already in failedMessages,
		// so a message still on the in-memory retry path is not sent twice; a rejected submission
		// is only printed.
		for (IMMessage message : imlist) {
			try {
				ExecutorService sendMsgpool = getSendExecutor();
				if (failedMessages.containsKey(message.getSubject())) {
					Logger.log(Log.ERROR,
							"do====XmppConnection.sendMsgAgain.sendFailedMsgPool.contains key not resend");
				} else {
					sendMsgpool.execute(new SendMsgThread(message));
				}
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}
		}
		// Holding the lock keeps recordSendFailure and removeSentFailedMessage from changing the
		// map while its keys are walked. Counts still present are 0, 1 or 2, since
		// recordSendFailure removes a count when it reaches 3, so every counted message is queued
		// once more.
		synchronized (failedSendCounts) {
		for (String key : failedSendCounts.keySet()) { //给发送失败的消息重发的机会
			if (failedSendCounts.get(key)!= null && failedSendCounts.get(key) < 3) {
				Logger.log(Log.DEBUG,
						"do====XmppConnection,sendMsgAgain.resend sent failed message :"
								+ key + " times :" + (failedSendCounts.get(key) + 1));
				try {
					ExecutorService sendMsgpool = getSendExecutor();
					sendMsgpool.execute(new SendMsgThread(failedMessages.get(key)));
				} catch (RejectedExecutionException e) {
					e.printStackTrace();
				}
			}
		}
		}
	}
	/**
	 * Online, it acts only when a non-empty password is saved and auto-login (isEnabled) is on:
	 * with a live connection and isNetDispose true it pings, otherwise it reconnects, both on the
	 * task thread. Offline, every in-memory failed message is marked -1 and both failure maps are
	 * emptied, so none of them is retried from memory.
	 */
	public void maybeReconnect(boolean isNetDispose) {
		Logger.log(Log.DEBUG, "zlt ----------maybe_reconnect  isPing "+ isNetDispose);
		if(SystemUtil.isNetworkConnected(context)){
			PreferenceConfig config = SelranoUtil.getLoginConfig(context);
			// validateInternet is only logged; the check below repeats the same test on mPassword.
			boolean validateInternet = config.getDescription()!=null && !config.getDescription().equals("");
			Logger.log(Log.DEBUG, "zlt ----------maybe_reconnect  validateInternet " + validateInternet + "  " +config.isEnabled());
			String mPassword = config.getDescription();
			Logger.log(Log.DEBUG, "do====checkPsw====XmppConnection.maybe_reconnect===password=="+",  isAutoLogin="+config.isEnabled());
			if (mPassword != null && !mPassword.equals("") && config.isEnabled()){
				if (isConnected() && isNetDispose) {
					Logger.log(Log.DEBUG, "zlt ----------maybe_reconnect  pingConnectionAsync");
					this.pingConnectionAsync();
				}else {
					Logger.log(Log.DEBUG, "zlt ----------maybe_reconnect  reconnectAsync");
					this.reconnectAsync();
				}
			}
		} else {
			synchronized (failedSendCounts) {
			for (Map.Entry<String, IMMessage> entry : failedMessages.entrySet()) {
				entry.getValue().setDirection(-1);
			}
			failedMessages.clear();
			failedSendCounts.clear();
			}
		}
		Logger.log(Log.DEBUG, "zlt ----------maybe_reconnect  end");
	}
	/**
	 * Used by the connection listener after Smack reconnects on its own; state 3 is broadcast only
	 * if the state was different.
	 */
	public final void setLoggedInState()
	{
		setState2(3);
	}

	/**
	 * Dispatches one contact action to ContactManager while connected. Returns false when not
	 * connected, for an action without a case, or when the manager throws; setToTop and
	 * notification both go to setContactTop.
	 */
	public boolean operateContacts(ContactBean contactBean) {
		Logger.log(Log.DEBUG, "hm  XmppConnection   p2225   operateContacts  ContactBean : "+contactBean);
		Logger.log(Log.DEBUG, "hm  XmppConnection   p2226   operateContacts  contactBean.getAction() : "+contactBean.getAction());
		boolean success = false;
		try {
			if (isConnected()) {
				ContactManager instance = ContactManager.getInstance(context);
				switch (contactBean.getAction()) {
				case delete:
					success = instance.deleteContact(this, contactBean);
					break;

				case add:
					Logger.log(Log.DEBUG, "hm12  XmppConnection   p2236   operateContacts  add  ");
					success = instance.addContact(this, contactBean);					
					break;
					
				case refuse:
					success = instance.unsubscribe(this , contactBean);
					break;

				case changeContactName:
					success = instance.renameContact(this, contactBean);
					break;
	
					// After the server accepts the new password it is written to both the
					// in-memory login config and saved storage, so the next reconnect2 and
					// checkDevice use it.
					case changePwd:
						success = instance.changePassword2(this, contactBean);
						if (success)//修改密码成功后，更新客户端存储的密码
						{
							PreferenceConfig pconfig = SelranoUtil.getLoginConfig(context);
							String changedpassw = contactBean.getPassword();
							Logger.log(Log.DEBUG, "do====checkPsw===before.set==XmppConnection.operateContacts===password==");
							pconfig.setDescription(changedpassw);
							SelranoUtil.savePassword(context, contactBean.getPassword());
						}
						break;

					case setToTop:
					case notification:				
						success = instance.setContactTop(this, contactBean);
						break;

					default:
						success = false;
						break;
				}
			}
		else {
			Logger.log(Log.DEBUG, "zlt operateContacts checkConnection  false---- ");
			success = false;
		}
		} catch (Exception e) {
			Logger.log(Log.DEBUG, "zlt operateContacts Exception---- " + e.getLocalizedMessage());
			success = false;
		}
		Logger.log(Log.DEBUG, "zlt operateContacts ---- " + success);
		return success;
	}
	
	/**
	 * Dispatches one room action to GroupChatManager by the case labels shown, each mapped to the
	 * method named there. Returns false when not connected, for an unlisted action or on any
	 * exception, and only a true result is broadcast through notifyMultiBean.
	 */
	public boolean operateGroupChat(MultiBean bean){
		Logger.log(Log.DEBUG, "hm   operateGroupChat  MultiBean : "+bean);
		Logger.log(Log.DEBUG, "liang  operateGroupChat  MultiBean : "+bean);
		
		boolean success = false;
		try {
			if (isConnected()) {
				GroupChatManager instance =  GroupChatManager.getInstance(this, context);
				switch (bean.getAction()) {
				 case changeSubject:
					 success = instance.changeSubject(bean);
					 break;
				 case changNickName:
					 success = instance.changeNickname(bean);
					 break;
				 case changeAnnouncement: //群公告
					 success = instance.queryRoomSettings(bean);
					 break;
				 case leave:
					 success = instance.leaveChatGroup(bean);
						break;
				 case kickParticipant:
					 success = instance.updateRoomMember(bean);
					 break;
				 case setMaxUsers:
					 success = instance.sendInvitation(bean);
					 break;
				 case notification:
				 case setToTop:
				 case showNick:  //群内是否显示昵称
					 success = instance.updateRoomOption(bean);
					 break;
				 case kickLeaveJobMembers:
					 success = instance.modifyRoomMember(bean);
						break;
				 case changeMucOwner:
					 success = instance.updateRoomSettings(bean);
					 break;
				 default:
					 success = false;
					break;
				} 
			} else {
				success = false;
			}
		} catch (Exception e) {
			Logger.log(Log.DEBUG,
					"hm    operateGroupChat Exception---- "
							+ e.getLocalizedMessage() + "|" + bean);
			success = false;
		}
		Logger.log(Log.DEBUG, "hm---XmppConnextion   p2260   operateGroupChat ---- " + success);
		if (success) {
			// the screens of the room are told of the change (NotifyService broadcasts it)
			getOpenService().notifyMultiBean(bean);
		}
		return success;
	}
	
	/**
	 * Sends an XMPP ping and waits for any packet with the same id, up to 3 tries of 5 seconds
	 * each, so an unresponsive server costs about 15 seconds. A new collector is made per try and
	 * cancelled after its wait. Returns false at once when not connected, and also on any
	 * exception.
	 */
	public boolean pingConnection() {
		Logger.log(Log.DEBUG, "zlt ------ ping      pingConnection");
		int attempts = 3;
		try {
			Ping ping = new Ping();
			if (isConnected()) {
				while (attempts > 0) {
					PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
					// The same Ping object, with the same packet id, is resent on each try, so a
					// late answer to an earlier try also counts during a later wait.
					connection.sendPacket(ping);
					if (collector != null) {
						Packet result = collector.nextResult(5000);
						collector.cancel();
						if (result != null) {
							return true;
						}
						attempts--;
					} else {
						attempts = 0;
					}
				}
			} 
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Runs the ping on the task thread; when it fails, reconnect2(false) runs there too.
	 * reconnect2 returns at once while isConnected() still holds, so a failed ping leads to a
	 * reconnect only once the connection reports itself down.
	 */
	public void pingConnectionAsync() {
		Logger.log(Log.DEBUG, "zlt ------ pingConnectionAsync");
		submitTask(new Runnable() {
			public void run() {
				if (!pingConnection()) {
					Logger.log(Log.DEBUG, "zlt ------ ping      reconnect");
					reconnect2(false);
				}
			}
		});
	}

	/**
	 * Same as pingConnectionAsync; both queue on the task thread.
	 */
	public void pingConnectionNow(){
		pingConnectionAsync();
	}

	/**
	 * With isNeed false and a live connection it returns at once; with a dead one it tears it down
	 * first. Each attempt uses one unit of reconnectCount, checks the account over HTTP, fetches
	 * face data and ads, then repeats the login chain synchronously on the calling thread. Unlike
	 * login, the bind result is not checked, call rights and channels are loaded here, and neither
	 * syncContactsFromServer nor insertSelfToContactList runs.
	 */
	public final synchronized void reconnect2(boolean isNeed) {
		 Logger.log(Log.DEBUG, "zlt ----------reconnect isForce = " + isNeed);
		
		SimpleDateFormat df = new SimpleDateFormat("ss.SSS");
		Date tempDateAll = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(new Date()) + " ->reconnect()");
		// A live connection with isNeed true is not torn down; connect then reuses it as it is.
		if (connection != null) {
			Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(new Date()) + " ->checkConnection()");
			if(isConnected()){
				if(isNeed == false)
				{
					Logger.logTagged(Log.ERROR, "SuperBB_Reconnect xx", "Time : "+df.format(new Date()) + " ->isForce = false");
					return;
				}
			}
			else
			{
				Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(new Date()) + " ->disconnect()");
				disconnect2();
			}
		}
		if(reconnectCount > 0) {
			reconnectCount--;
			Logger.log(Log.DEBUG, "zlt ----------reconnect connect start  " );
			PreferenceConfig con;
			// State 1 is set before the password check, so an empty saved password returns with
			// state 1 still set and the attempt already counted.
			setState2(1);
			try {
				con = SelranoUtil.loadLoginConfig(context, true);
				if(con.getDescription().equals("")){
					return ;
				}
				Date tempDate1 = new Date();
				Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(tempDate1) + " ->checkDevice start");
				Date tempDate_a;
				// checkDevice runs before any XMPP connect; when it forces a logout it returns
				// false and this attempt ends without connecting. A result code it does not know
				// throws, which the catch below treats as a failed attempt.
				if(checkDevice(con)){
					Logger.log(Log.DEBUG, "zlt ----------reconnect updateTime:"+
							UpdateTimePrefs.getStringPref(context, "oalanguage"));
					//获取人脸库
					fetchFaceData();
					
					List<ContactInfo> _groups = new ProfileApi(context).listOaAds(null,con.getDefaultTitle(),
							UpdateTimePrefs.getStringPref(context, "oaAdTime"));
					OaMenuManager.getInstance(context).saveOaAds(_groups);
					if (_groups != null && _groups.size() > 0) {
						Intent intent = new Intent("refresh_oa_ad");
						context.sendBroadcast(intent);
					}
					Date tempDate1_1 = new Date();
					Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(tempDate1_1) + " ->checkDevice end"+
							"              " + df.format(new Date(tempDate1_1.getTime()-tempDate1.getTime())));
					Date tempDate2 = new Date();
					Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(tempDate2) + " ->initConnectionAndLogin start");
					connectAndLogin(con);
					Date tempDate2_2 = new Date();
					Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(tempDate2_2) + " ->initConnectionAndLogin end"+
							"              " + df.format(new Date(tempDate2_2.getTime()-tempDate2.getTime())));
					Logger.logTagged(Log.ERROR, "SuperBB_Login", "Time : "+df.format(new Date()) + " ->bindDevice");
					// The bind result is ignored here; a reconnect goes on even if the server
					// refuses the bind.
					bindDevice(con);
					Date tempDate3 = new Date();
					Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(tempDate3) + " ->dealContacter start");
					setupRosterSubscription(con);
					Date tempDate3_3 = new Date();
					Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(tempDate3_3) + " ->dealContacter end"+
							"              " + df.format(new Date(tempDate3_3.getTime()-tempDate3.getTime())));
					connection.removePacketListener(offlineSubscribeListener);
					Date tempDate4 = new Date();
					Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(tempDate4) + " ->loadMyselfInfo start");
					selfVCard = loadMyVCard(con);
					Date tempDate4_4 = new Date();
					Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(tempDate4_4) + " ->loadMyselfInfo end"+
							"              " + df.format(new Date(tempDate4_4.getTime()-tempDate4.getTime())));
					Date tempDate5 = new Date();
					Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(tempDate5) + " ->getCallPower start");
					loadCallPower(con);
					Date tempDate5_5 = new Date();
					Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(tempDate5_5) + " ->getCallPower end"+
							"              " + df.format(new Date(tempDate5_5.getTime()-tempDate5.getTime())));

					SelranoUtil.saveLoginSetting(context, "nickname", con.getCustomTitle());
					Logger.log(Log.DEBUG, "zlt ----------reconnect connect end  " );
					Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(new Date()) + " ->setState(LOGGING_PROCESSING);");
					setState2(2);
					
					Logger.log(Log.DEBUG, "zlt ----------reconnect dealOfflineMsg start  ");
					Date tempDate6 = new Date();
					Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(tempDate6) + " ->dealOfflineMsg start");
					dealOfflineMessages();
					Date tempDate6_6 = new Date();
					Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(tempDate6_6) + " ->dealOfflineMsg end"+
							"              " + df.format(new Date(tempDate6_6.getTime()-tempDate6.getTime())));
					Date tempDate7 = new Date();
					Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(tempDate7) + " ->initJoinRoom start");
					GroupChatManager.getInstance(XmppConnection.this, context).joinAllRooms();
					Date tempDate7_7 = new Date();
					Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(tempDate7_7) + " ->initJoinRoom end"+
							"              " + df.format(new Date(tempDate7_7.getTime()-tempDate7.getTime())));

					Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(new Date()) + " ->setState(LOGGED_IN)");
					setState2(3);

					resendPendingMessages();
					
					tempDate_a = new Date();
					// A full success restores the three attempts for the next chain.
					reconnectCount = MAX_AUTHENTICATED_CONNECTION_ATTEMPTS;
					Logger.log(Log.DEBUG, "child  setToken-----------Start");
					updateDeviceToken();
					Logger.log(Log.DEBUG, "child  setToken-----------End");
					
					if(!con.isCrashReporting()){
						//上传考勤信息
						uploadAttendance();
					}
					
					// Runs synchronously at the end of each successful attempt, so a reconnect
					// returns only after the channel list and menus have been refreshed.
					syncChannelsAndApps(context);
				}else{
					tempDate_a = new Date();
				}
				Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "TotalTime : "+df.format(tempDate_a) + " ->Login end"+
						"              " + df.format(new Date(tempDate_a.getTime()-tempDateAll.getTime())));
			} catch (Exception e1) {
				Logger.log(Log.DEBUG, "zlt --------- reconnect Exception " + e1.getClass().getSimpleName());
                Logger.log(Log.DEBUG, "zlt --------- reconnect Exception " + e1.getMessage());
                Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Exception : "+ e1.getMessage());
                e1.printStackTrace();
                setState2(-1);
                
                //retry 
                try
                {
                	Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Exception : "+ "Thread.sleep(3000);");
                	Thread.sleep(3000);
                	Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Exception : "+ "disconnect()");
                	disconnect2();
                	Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Exception : "+ "reconnect(false);");
                	reconnect2(false);
                }
                catch (InterruptedException e)
                {
                	Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "InterruptedException : "+ e1.getMessage());
                	e.printStackTrace();
                }
            }
		} 
		else {
			// Reached when the previous attempts used up the counter; resetting here lets the next
			// trigger start a fresh chain of three.
			reconnectCount = MAX_AUTHENTICATED_CONNECTION_ATTEMPTS;
			Logger.logTagged(Log.ERROR, "SuperBB_Reconnect", "Time : "+df.format(new Date()) + " ->connectTime = " +MAX_AUTHENTICATED_CONNECTION_ATTEMPTS);
		}
	}
	
	/**
	 * Queues reconnect2(false) on the task thread, so callers on the UI or a send thread do not
	 * block on the lock.
	 */
	public void reconnectAsync() {
		Logger.log(Log.DEBUG, "zlt ----------reconnectAsync ");
		submitTask(new Runnable() {
			public void run() {
				reconnect2(false);
			}
		});
	}
	
	/**
	 * Both entries are removed only when a count exists; a message kept in failedMessages after
	 * its count was dropped stays there.
	 */
	public final void removeSentFailedMessage(String id) {
		Logger.log(Log.DEBUG,"do====XmppConnection removeSentFailedMessage id:" + id + " because sent successed");
		synchronized (failedSendCounts) {
		if (XmppConnection.failedSendCounts.containsKey(id)) {
			XmppConnection.failedSendCounts.remove(id);
			XmppConnection.failedMessages.remove(id);
		}
		}
	}

	/**
	 * Gives the message a random UUID subject when it has none, since the failure maps are keyed
	 * by it and SendMsgThread keeps it as messageId, then queues a SendMsgThread. A rejected
	 * submission is only logged and the message is neither sent nor saved.
	 */
	public void sendMessageAsync(IMMessage message) {
		try {
			Logger.log(Log.DEBUG, "do====sendMessageAsync=messageId=="+message.getSubject());
			if(TextUtils.isEmpty(message.getSubject()))
				message.setSubject(UUID.randomUUID().toString());
			Logger.log(Log.DEBUG, "liangsend -----------sendMessageAsyc 1 "+Thread.currentThread().getId()+ "----" + DateUtil.currentTimestamp());
			ExecutorService executor = getSendExecutor();
			Logger.log(Log.DEBUG, "liangsend -----------sendMessageAsyc 2 "+Thread.currentThread().getId()+ "----" + DateUtil.currentTimestamp());
			executor.execute(new SendMsgThread(message));
			Logger.log(Log.DEBUG, "liangsend -----------sendMessageAsyc 3 "+Thread.currentThread().getId()+ "----" + DateUtil.currentTimestamp());
		}catch (RejectedExecutionException e) {
			Logger.log(Log.DEBUG, "liangthread ----------- RejectedExecutionException sleep ");
			e.printStackTrace();
		}
	}

	// 记录发送失败的消息操作
	public final void recordSendFailure(IMMessage message) {
		// The first failure stores the message with count 0; each later one adds 1, and when the
		// count reaches 3 it is removed and the message marked -1. Trace: failures one to four
		// give 0, 1, 2, then 3 and the mark, so the fourth recorded failure ends the retries.
		synchronized (failedSendCounts) {

		if (failedSendCounts.containsKey(message.getSubject())) {
			failedSendCounts.put(message.getSubject(),
					failedSendCounts.get(message.getSubject()) + 1);
			if (failedSendCounts.get(message.getSubject()) == 3) {
				failedSendCounts.remove(message.getSubject());
				message.setDirection(-1);// 失败3次后不再重发，设置未发送成功状态
			}
		} else {
			Logger.log(Log.DEBUG,
					"do====XmppConnection addSentFailedMessage id:"
							+ message.getSubject() + " sent times 0");
			failedSendCounts.put(message.getSubject(), 0);
			failedMessages.put(message.getSubject(), message);
		}
		}
	}
	/**
	 * One send attempt for one stored message: it decides whether an upload is needed, sends
	 * through HTTP for public-account and reply messages or through XMPP otherwise, sets the
	 * message's direction code, then saves and announces it.
	 */
	public class SendMsgThread implements Runnable {
		public IMMessage message = null;
		
		/**
		 * The subject as it was at construction; run replaces the message subject with the XMPP
		 * packet id, so this copy keeps the key used in the failure maps and is restored when a
		 * send throws.
		 */
		public String messageId;

		public SendMsgThread(IMMessage message) {
			this.message = message;
			this.messageId=message.getSubject();
			Logger.log(Log.DEBUG, "do====XmppConnection.SendMsgThread.MessageId :"+messageId);
		}

		/**
		 * Answers from the local contact manager by the peer jid.
		 */
		public final Boolean isFriend(String to) {	
			return ContacterManager.getInstance(context).isFriendExist(to);
		}
		
		/**
		 * True when either the cached vCard or the stored contact carries one of the two
		 * job-status strings shown, which are the same word in two scripts; the vCard is checked
		 * first and a missing record on either side is skipped.
		 */
		public final Boolean isResigned(String to) {
			
			VCardInfo vcardInfo = VCardDao.getInstance(context).queryVCardInfo(to);
			if (vcardInfo != null) {
				String jobStatus = vcardInfo.getJobStatus();
				if (jobStatus != null
						&& (jobStatus.equals("離職") || jobStatus
								.equals("离职"))) {
					return Boolean.TRUE;
				}
			}

			User contactInfo = ContacterManager.getInstance(context)
					.getContactByJid(to);
			if (contactInfo != null) {
				String _status = contactInfo
						.getJobStatus();
				if (_status != null
						&& (_status
								.equals("離職") || _status
								.equals("离职"))) {
					return Boolean.TRUE;
				}
			}
			return Boolean.FALSE;
		}

		/**
		 * 创建单聊
		 * 
		 * @return
		 */
		public Chat createChat2() {
			// The peer jid is taken from the message's phonetic name; Smack creates a new chat
			// object with no listener, and null is returned when the connection is not up.
			if (isConnected())
				return XmppConnection.getSharedConnection().getChatManager()
						.createChat(message.getPhoneticName(), null);
			return null;
		}

		// 检查上传文件是否需要执行：1 直接发送，0 先上传，-1 文件不存在
		public int checkUploadNeeded(BaseMsg msg) {
			// Image and video with an uuid already set have been uploaded, so they go straight
			// out; without one they need an upload if the local file still exists, and -1
			// otherwise. A gif needs an upload only when its local file exists, otherwise it goes
			// straight to the send path, as every other type does.
			Logger.log(Log.DEBUG, "yyh screen enter needupload");
			if (msg.getType() == MsgType.image
					|| msg.getType() == MsgType.video) {
				MediaMsg mediaBean = (MediaMsg) msg;
				if (StringUtil.hasValue(mediaBean.getUuid()))
				{
					
					return 1;
				} else {
					// 检查文件是否还在
					if (mediaBean.getFilePath() == null
							|| !new File(mediaBean.getFilePath()).exists())
						return -1;
					else
						return 0;
				}
			}
			if (msg.getType() == MsgType.gif) {
				EmojiMsg emojiMsg = (EmojiMsg) msg;
				if (StringUtil.hasValue(emojiMsg.getFilePath())
						&& new File(emojiMsg.getFilePath()).exists()) {
					return 0;
				}
			}
			// 其他类型为发送文本
				return 1;
		}

		/**
		 * Stores one read-receipt target for a plain one-to-one message: not forwarded, not a
		 * reply, and not sent to a public account, broadcast, group or the user's own jid. The
		 * target's extra is the peer's local part, keyed by the message subject, which run has set
		 * to the packet id by the time this is called.
		 */
		public void saveReadReceipt(BaseMsg msg) {
			Logger.log(Log.DEBUG, "zgp820===saveHaveReadReplyOccupants======roomid---"+message.getPhoneticName());
			if(msg.getForward()<=0&&!msg.isReply()&&!StringUtil.isSubscribe(message.getPhoneticName())&&
					!StringUtil.isBrocast(message.getPhoneticName())&&!StringUtil.isGroupChat(message.getPhoneticName())&&
					!message.getPhoneticName().equalsIgnoreCase(StringUtil.addDefaultDomain(SelranoUtil.getLoginConfig(context).getDefaultTitle()))){
				List<ReplyMessage> replyMessageOccupants = new ArrayList<ReplyMessage>();
				ReplyMessage replyMessage = new ReplyMessage();
				replyMessage.setExtra(StringUtil.getLocalPart(message.getPhoneticName()));
				replyMessageOccupants.add(replyMessage);
				MessageDao.getInstance(context).saveReadReceipts(message.getSubject(), replyMessageOccupants);
			}
		}
		
		/**
		 * Only forwarded or reply messages get reply targets: for a group the room's occupant
		 * names, otherwise a single entry for the peer with its display name. readCount is set to
		 * the number of targets before run saves the message, so the stored count matches the
		 * list.
		 */
		public void updateMessageOccupants(BaseMsg msg){
			if (msg.getForward()>0||msg.isReply()) {
				List<ReplyMessage> replyMessageOccupants =null;
				if(StringUtil.isGroupChat(message.getPhoneticName())){
					replyMessageOccupants = ConferenceDao.getInstance(context).getOccupantNames(message.getPhoneticName());
				}else{
					replyMessageOccupants = new ArrayList<ReplyMessage>();
					ReplyMessage replyMessage = new ReplyMessage();
					replyMessage.setExtra(StringUtil.getLocalPart(message.getPhoneticName()));
					replyMessage.setSender(ContacterManager.getInstance(context)
							.getDisplayName(StringUtil.getPathRoot(message.getPhoneticName())));
					replyMessageOccupants.add(replyMessage);
				}
				message.setReadCount(replyMessageOccupants.size());
				MessageDao.getInstance(context).saveReplyTargets(
						message.getSubject(), replyMessageOccupants);
			}
		}
		// 公众号消息发送前的权限判断
		public final boolean checkSendPermission(String roomid, String occupantId) {
			// The message goes out over HTTP through sendMsgToPublicSrv rather than XMPP, with the
			// id run passes, the user's lowercased name and, as occupantId, the text passed by
			// run. It counts as sent only when the reply is exactly "true"; offline or a null
			// reply gives false without a retry here.
			if (SystemUtil.isNetworkConnected(context)) {			
				ConversationApi conversationApi = ConversationApi
						.getInstance(context);
				String ishaveSend = conversationApi.sendMsgToPublicSrv(new DefaultResultListener(), roomid,SelranoUtil.getLoginConfig(context).getDefaultTitle().toLowerCase(Locale.ENGLISH),occupantId);
				if (ishaveSend == null)
					return false;
				else {
					return ishaveSend.equals("true");
				}
			} else 
				return false;
		}

		// 回复消息发送前的权限判断
		public final boolean checkReplySendPermission(String roomid, ReplyMessage msg) {
			// For a group room the sender becomes the room plus the escaped nickname, and the
			// reply target gets the user name added: with room "r", nickname "ann" and user "u1",
			// the sender is "r/ann" and replyTo "r/ann/u1". Elsewhere the sender is the lowercased
			// user name and replyTo stays as parsed. replyTo is set before toXml, so the XML sent
			// carries it.
			if (SystemUtil.isNetworkConnected(context)) {
				PreferenceConfig preferenceConfig = SelranoUtil
						.getLoginConfig(context);
				String occupantsId = preferenceConfig.getDefaultTitle()
						.toLowerCase(Locale.ENGLISH);
				if (StringUtil.isGroupChat(roomid)) {
					String roomOccupant = roomid + "/"
							+ StringUtil.escapeXml(preferenceConfig.getCustomTitle());
					msg.setReplyTo(roomOccupant + "/" + occupantsId);
					occupantsId = roomOccupant;
				}
				String ishaveSend = new VCardApi(context).sendReadReply(new DefaultResultListener(),msg.getReplyTo(), occupantsId ,msg.toXml());
				if (ishaveSend == null)
					return false;
				else {
					return ishaveSend.equals("true");
				}
			} else 
				return false;
		}

		/**
		 * 执行发送动作，如果是文本则直接发送。如果是多媒体则先上传文件
		 */
		public void run() {
			// Direction codes set here: 1 sent, -1 failed, -2 the room could not be opened, -3 the
			// peer is not a friend, -5 the peer's job status matched isResigned. Only some paths
			// go through recordSendFailure; -2, -3 and -5 are not retried.
			BaseMsg bean = MessageParser.parseMessage(message.getContent());
			Logger.log(Log.DEBUG, "yyh screen send bean-->" + bean.toXml());
			// 1 goes to the send paths, -1 records a failure for a missing file, and 0 hands the
			// message to UploadThread and returns without saving, since that thread saves it or
			// queues it again.
			int needUpload = checkUploadNeeded(bean);
			if(needUpload == 1){
				if (StringUtil.isSubscribe(message.getPhoneticName())) {
					// The "public_" prefix is removed from the chat before its local part is
					// taken. Normal messages send only the body text for the check; other types
					// send the full content.
					if (checkSendPermission(StringUtil.getLocalPart(message.getPhoneticName().replace("public_", "")),
							bean.getType() == MsgType.normal ? ((NormalMessage) bean).getBody() : message.getContent())) {
						message.setDirection(1);
						removeSentFailedMessage(messageId);
					} else {
						recordSendFailure(message);
					}
				} else if (bean.getType() == MsgType.reply) {
					if (checkReplySendPermission(message.getPhoneticName(),((ReplyMessage) bean))) {
						message.setDirection(1);
						removeSentFailedMessage(messageId);
					} else {
						recordSendFailure(message);
					}
				} else {
						Logger.log(Log.DEBUG,"XmppConnection.SendMsgThread  SMACK before send chat or normal msg  bean.getType()-->"+bean.getType());
						// A direct or group send starts only after a ping answers. On a failed
						// ping the message is saved as failed and recorded for a retry, and the
						// connection is torn down and retried.
						if (pingConnection()) {
						Logger.log(Log.DEBUG,"XmppConnection.SendMsgThread  case webrtc  else");
						// One-to-one chats are checked in order: job status first, then
						// friendship, and only a friend gets a chat; a missing chat object records
						// a failure and queues a reconnect.
						if (!StringUtil.isGroupChat(message.getPhoneticName())) {
							if (isResigned(message.getPhoneticName())) {
								message.setDirection(-5);
							} else if (isFriend(message.getPhoneticName())) {								
								Chat chat = createChat2();
								if (chat == null) {
									Logger.log(Log.DEBUG,"do===XmppConnection.sendMessageThread sendmessagexmppexception2");
									recordSendFailure(message);
									reconnectAsync();
								} else {
									try {
										Message msg = new Message();
										// The stored message takes the XMPP packet id as its
										// subject, so the saved row, reply targets and receipts
										// match the id the server sees; the catch below puts
										// messageId back so the failure maps keep the original
										// key.
										message.setSubject(msg.getPacketID());
										// Forwarded and reply messages embed their own new id as
										// msgKey before being serialized.
										if(bean.getForward()!=0||bean.isReply()){
											bean.setMsgKey(message.getSubject());
										}
										// For the five listed types the XML is Java-escaped before
										// it becomes the body; all other types send the XML as is.
										// For a forwarded or reply message of those types the
										// stored content is reset to the unescaped body, so the
										// saved copy carries the msgKey set above.
										if(bean.getType()!=MsgType.normal
												&&bean.getType()!=MsgType.civetoa
												&&bean.getType()!=MsgType.mergeforward
												&&bean.getType()!=MsgType.replymsg
												&&bean.getType()!=MsgType.advertisement){
											msg.setBody(bean.toXml());
										}
										else{
											msg.setBody(StringUtil.escapeJava(bean.toXml()));
											if(bean.getForward()!=0||bean.isReply()){
												message.setContent(StringUtil.unescapeJava(msg.getBody()));
											}
										}
										// Each send is also reported as the analytics event
										// "Chat_SendMsg" with chat kind and message type; the
										// event is logged before sendMessage, so it is recorded
										// even when the send throws.
										Map<String,Object> maps=new HashMap<String,Object>();
										maps.put("Type", "Single");
										maps.put("MsgType", bean.getType().toString());
										Logger.log(Log.DEBUG,"zgp823---umeng---Chat_SendMsg--Single--MsgType----"+bean.getType().toString());
										MobclickAgent.onEventObject(context, "Chat_SendMsg", maps);										
										chat.sendMessage(msg);
										message.setDirection(1);
										//处理失败的消息
										XmppConnection.this.removeSentFailedMessage(messageId);
									} catch (XMPPException e) {
										Logger.log(Log.DEBUG,"do===break;XmppConnection.sendMessageThread sendmessagexmppexception1");
										message.setSubject(messageId);
										recordSendFailure(message);
										e.printStackTrace();
									}
								}
							} else {
								Logger.log(Log.DEBUG,"do===break;XmppConnection.sendMessageThread sendmessagexmppexception2");
								message.setDirection(-3);
							}
						} else {
							// For a room, GroupChatManager supplies the MultiUserChat; a
							// GroupChatException marks the message -2 with no retry, while a null
							// chat is recorded as a failure.
							try {
								MultiUserChat chat = getMultiUserChat(message
										.getPhoneticName());
								if (chat == null) {
									Logger.log(Log.DEBUG,"do===XmppConnection.sendMessageThread sendmessagexmppexception5");
									recordSendFailure(message);
								} else {
									try {
										Message msg = chat.createMessage();
										message.setSubject(msg.getPacketID());
										if(bean.getForward()!=0||bean.isReply()){
											bean.setMsgKey(message.getSubject());
										}
										if(bean.getType()!=MsgType.normal
												&&bean.getType()!=MsgType.civetoa
												&&bean.getType()!=MsgType.mergeforward
												&&bean.getType()!=MsgType.replymsg
												&&bean.getType()!=MsgType.advertisement){
											msg.setBody(bean.toXml());
										}
										else{
											msg.setBody(StringUtil.escapeJava(bean.toXml()));
											if(bean.getForward()!=0||bean.isReply()){
												message.setContent(StringUtil.unescapeJava(msg.getBody()));
											}
										}
										Map<String,Object> maps=new HashMap<String,Object>();
										maps.put("Type", "Group");
										maps.put("MsgType", bean.getType().toString());
										Logger.log(Log.DEBUG,"zgp823---umeng---Chat_SendMsg--Group--MsgType----"+bean.getType().toString());
										MobclickAgent.onEventObject(context, "Chat_SendMsg", maps);	
										chat.sendMessage(msg);
										message.setDirection(1);
										XmppConnection.this
												.removeSentFailedMessage(messageId);
									} catch (XMPPException e) {
										Logger.log(Log.DEBUG,"do===break;XmppConnection.sendMessageThread sendmessagexmppexception3");
										message.setSubject(messageId);
										recordSendFailure(message);
										e.printStackTrace();
									} catch (IllegalStateException e) {
										Logger.log(Log.DEBUG,"do===XmppConnection.sendMessageThread sendmessagexmppexception4");
										message.setSubject(messageId);
										recordSendFailure(message);
										e.printStackTrace();
									}
								}
							} catch (GroupChatException e) {
								Logger.log(Log.DEBUG,"do===breakXmppConnection.sendMessageThread sendmessagexmppexception5");
								message.setDirection(-2);
								e.printStackTrace();
							}
						}
						} else {
							// maybeReconnect(false) takes its reconnect branch rather than the
							// ping, when a password is saved and auto-login is on; if the network
							// is down it instead clears the failure maps, including the record
							// just made.
							message.setDirection(-1);
							recordSendFailure(message);
							disconnect2();
							onDisconnected();
							maybeReconnect(false);
						}
				}
			}else if(needUpload == -1){
				XmppConnection.this.recordSendFailure(message);
			}else if(needUpload == 0){
				uploadFileAsync(message);
				return;
			}
			
			// Reply messages are not saved here, only announced with true; every other kind is
			// saved with its final direction and announced. On success, reply targets are written
			// before read receipts and both before saveMessage.
			if (bean.getType() == MsgType.reply) {
				((OpenService) context).notifyChatMessage(message, true);
			} else {
				if (message.getDirection() == 1) {
					removeSentFailedMessage(messageId);
					updateMessageOccupants(bean);
					saveReadReceipt(bean);
				}
				MessageDao.getInstance(context).saveMessage(message);
				OpenService openService = (OpenService) context;
				openService.notifyChatMessage(message, false);
			}
		}
	};

	
	/**
	 * Uploads the file of one media, gif or screenshot message, rewrites its content to point at
	 * the uploaded file and queues it for sending again; with no file or no network it records a
	 * failure and saves the message unchanged.
	 */
	public class UploadThread implements Runnable{
		public IMMessage message = null;
		public UploadThread(IMMessage message){
			this.message = message;
		}
		
		/**
		 * Three kinds are handled: a screenshot is first copied from app-private storage into the
		 * chat image folder and uploaded as an image, a gif uses its EmojiMsg file path, and
		 * everything else is treated as a MediaMsg with a local file path.
		 */
		public void run(){
			//上传文件后更新数据库并发消息
			Logger.log(Log.DEBUG, "yyh screen enter upload file");
			String domainName = SelranoUtil.getLoginConfig(context).getDefaultTitle().toLowerCase(Locale.ENGLISH);
			ScreenshotMessage sMsg = new ScreenshotMessage();
			MediaMsg bean = new MediaMsg() ;
			EmojiMsg emojiMsgBean=new EmojiMsg();
			Logger.log(Log.DEBUG, "yyh screen enter needupload before parsermsg");
			BaseMsg parsed = MessageParser.parseMessage(message.getContent());
			boolean isMediaBean;
			MsgType type;
			File mFile;
			boolean isEmoji;
			if(parsed.getType() == MsgType.screenshot){
				sMsg = (ScreenshotMessage)parsed;
				String absolutePath = sMsg.getUrl();
				Logger.log(Log.DEBUG, "yyh screen uploadfile absolutePath-->"+absolutePath);
				// Only the last path segment is kept, because openFileInput takes a bare file name
				// in the app's private storage and rejects names containing a separator.
				String[] paths = absolutePath.split("/");

				if (paths.length > 0) {
					absolutePath = paths[paths.length - 1];
				}
				Logger.log(Log.DEBUG, "yyh screen uploadfile path-->"+absolutePath);
				type = MsgType.image;
				String path = ImageUtils.joinPath(ImageUtils.chatImgDir,domainName);
				Logger.log(Log.DEBUG, "yyh screen UploadThread path-->"+path);
				File sFile = null;
				FileInputStream inStream = null;
				FileOutputStream outStream = null;
				// The copy uses a 4 KB buffer. If it fails, sFile still names the target, so the
				// existence check below decides whether the upload goes ahead.
				try
				{       
					inStream = context.openFileInput(absolutePath);
					sFile = new File(path + File.separator + absolutePath) ;
		            File dir1 = sFile.getParentFile();	
		            if (!dir1.exists())	dir1.mkdirs();	          
		            outStream = new FileOutputStream(sFile);
		            byte[] bs = new byte[4096];    
		            int length = 0;    
		            while((length = inStream.read(bs)) != -1){
		            	Logger.log(Log.DEBUG, "yyh screen UploadThread writelength-->"+length);
		            	outStream.write(bs,0,length);
		            } 
		            inStream.close();  
		            outStream.flush();
		            outStream.close();		
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					try { if (inStream != null) inStream.close(); } catch (IOException e) {}
					try { if (outStream != null) outStream.close(); } catch (IOException e) {}
				}
				mFile = sFile ;
				isMediaBean = false;
				isEmoji = false;
			}
			else if(parsed.getType() == MsgType.gif)
			{
				emojiMsgBean =(EmojiMsg) MessageParser.parseMessage(message.getContent());
					String filePath1 = (emojiMsgBean).getFilePath();
					type = (emojiMsgBean).getType();
					mFile = new File(filePath1);				
				isMediaBean = false;
				isEmoji=true;
			} else {
				bean = (MediaMsg) MessageParser.parseMessage(message.getContent());
					String filePath = bean.getFilePath();
					type = bean.getType();
					mFile = new File(filePath);				
				isMediaBean = true;
				isEmoji = false;
			}
			if (mFile != null && mFile.exists() && SystemUtil.isNetworkConnected(context)) {
				File originFile = null;
				File uploadFile = mFile;
				// Images whose width is zero or less are compressed first and the compressed copy
				// uploaded. For a screenshot, bean is the MediaMsg created empty above, not the
				// parsed message.
				if(type == MsgType.image && bean.getWidth() <= 0) {
					originFile = ImageUtils.compressImageFile(mFile);//上传前先压缩
					if(originFile!=null)
						uploadFile = originFile;
				}
				try {
					List<RestClient.FormParam> parmas = new ArrayList<RestClient.FormParam>(2);
					parmas.add(new RestClient.FormParam("civetno", domainName));
					parmas.add(new RestClient.FormParam("filetype", type.toString()));
					final String msgId = message.getSubject();
					ProgressRequestBody.ProgressListener progressListener = new ProgressRequestBody.ProgressListener() {
						@Override
						public void onProgress(int progress) {
							// 通知界面进度更改
							getOpenService().sendUploadProgress(msgId, progress);
						}
					};
					Logger.log(Log.DEBUG, "headlayout  uploadfile sizse-->"+uploadFile.length());
					// The upload is a multipart form with the user name and file type; progress is
					// pushed to the screens by message id while it runs.
					String responseString = RestClient.uploadFileParam("uploadfile", uploadFile,"filebody1", parmas,progressListener);
					Logger.log(Log.DEBUG, "yyh screen uploadfile responseString-->"+responseString);
					// The first file name in the server's answer becomes the uuid. Any exception
					// from here on skips the rewrite and falls through to the save and announce
					// below with the message as it was, without a failure record.
					List uuids = MessageParser.parseFileNames(responseString);
					String uuid = (String) uuids.get(0);
					Logger.log(Log.DEBUG, "yyh screen uploadfile uuid-->"+uuid);
					String path = ImageUtils.joinPath(ImageUtils.chatImgDir,domainName);
					File pathFile = null;
					// Where the file ends up: a screenshot's copy and any compressed file are
					// deleted; a media image is moved into the chat folder under the uuid name,
					// the compressed copy if there is one with the original deleted; a video is
					// copied to the uuid before its first dot plus ".3gp", so "ab12.mp4" gives
					// "ab12.3gp"; a gif is moved under the uuid.
					switch (type) {
						case image:
							Logger.log(Log.DEBUG, "do====XmppConnection.UploadMessage caseimage isMediaBean "+isMediaBean);
							if (!isMediaBean) {
								if(originFile!=null){
									originFile.delete();
								}
								mFile.delete();
								break;
							}
							pathFile = new File(path, (String) uuids.get(0));
						if(originFile!=null){
							mFile.delete();
							FileUtil.moveFile(originFile,pathFile);
						}
						else 
							FileUtil.moveFile(mFile,pathFile);
						break;
							case video:
								String videoFileName = ((String) uuids.get(0)).substring(0,uuid.indexOf("."));
								pathFile = new File(path, videoFileName + ".3gp");
								try {
									FileUtil.copyFileChannel(mFile, pathFile);
								} catch (IOException e) {
									e.printStackTrace();
								}
								break;
							case gif:
								FileUtil.moveFile(mFile,new File(path, (String) uuids.get(0)));
								break;
							default:
								break;
						} 				

					// Each kind drops its local path: a media message gets the uuid, a gif the
					// image URL built from it, and a screenshot the uuid as file path. With the
					// path cleared checkUploadNeeded no longer returns 0 for media and gif
					// messages, so the message queued here is sent instead of uploaded again.
					if (isMediaBean) {
						bean.setUuid(uuid);
						bean.setFilePath(null);
						message.setContentAndParse(bean.toXml());
					}
					else if(isEmoji){
						emojiMsgBean.setUrl(SelranoUtil.compressImagePath(uuid, false));
						emojiMsgBean.setFilePath(null);
						message.setContentAndParse(emojiMsgBean.toXml());
					}
					else {
						sMsg.setFilePath(uuid);
						message.setContentAndParse(sMsg.toXml());
					}
					// Sending, saving and announcing are left to the SendMsgThread queued here, so
					// this path returns without saving.
					sendMessageAsync(message);
					return ;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();

				} catch (Exception e) {
				}
			}else{
				XmppConnection.this.recordSendFailure(message);
			}
			MessageDao.getInstance(context).saveMessage(message);
			OpenService openService = (OpenService) context;
			openService.notifyChatMessage(message, false);
		}
	}
	public void forceLogout(int reasonId){
        this.forceLogoutWithMessage( reasonId );
    }
	/**
	 * cbl is removed because dealOfflineMessages adds it again after the next sign-in. Errors from
	 * disconnect, including a null connection, are swallowed. The connection object itself is kept
	 * for reuse by connect; the task executor is shut down and state 0 broadcast.
	 */
	public final void disconnect2() {
		if (connection != null) {
			connection.removePacketListener(cbl);
		}
		 try
	        {
			 Logger.log(Log.DEBUG, "liang--------------- logout");
			 connection.disconnect();
	        }
	        catch (Throwable t1) {}
         shutdownExecutor();
        setState2(0);
	}
	/**
	 * Synchronized so two threads cannot each create an upload executor.
	 */
	public final synchronized ExecutorService getUploadExecutor(){
		if (uploadExecutor == null) {
			uploadExecutor = new ThreadPoolExecutor(1, 1, 0L,TimeUnit.MILLISECONDS,new LinkedBlockingQueue<Runnable>());
		}
		return uploadExecutor;
	}
	/**
	 * Creates the three-thread send pool on first use and again after shutdownSendExecutor has
	 * cleared it.
	 */
	public final ExecutorService getSendExecutor(){
		Logger.log(Log.DEBUG, "liangsend -----------ExecutorService 1 "+Thread.currentThread().getId()+ "----" + DateUtil.currentTimestamp());
			if (sendExecutor == null) {
				sendExecutor = new ThreadPoolExecutor(3, 3, 0L,TimeUnit.MILLISECONDS,new LinkedBlockingQueue<Runnable>());
				Logger.log(Log.DEBUG, "liangsend -----------ExecutorService 2 "+Thread.currentThread().getId()+ "----" + DateUtil.currentTimestamp());
			}
			return sendExecutor;
	}
	/**
	 * shutdownNow interrupts sends in progress and drops queued ones, which are neither saved nor
	 * recorded here; the message store's resources are then released.
	 */
	public final void shutdownSendExecutor(){
        final ExecutorService newSendExecutor = sendExecutor;
        sendExecutor = null;
       
        if (newSendExecutor != null) {
            newSendExecutor.shutdownNow();
        }
        MessageDao.getInstance(context).releaseResources();
    }
	/**
	 * Rebuilds the task executor when disconnect2 has cleared it. Returns false only when the
	 * executor rejects the task, for example when it was shut down between the null check and
	 * execute; every caller here ignores the result.
	 */
	public boolean submitTask(final Runnable runnable) {
        if (this.taskExecutor == null) {
            initExecutor();
        }
        
        try {
            this.taskExecutor.execute(runnable);
            return true;
        }
        catch (final RejectedExecutionException e) {
            return false;
        }
    }
	
	public void uploadFileAsync(final IMMessage message) {
		try {
			getUploadExecutor().execute(new UploadThread(message));
		}  catch (RejectedExecutionException e) {
			Logger.log(Log.DEBUG, "liangthread ----------- RejectedExecutionException sleep ");
			e.printStackTrace();
		}
	}
	/**
	 * Rooms come from GroupChatManager, which throws GroupChatException when it cannot supply one;
	 * SendMsgThread turns that into direction -2.
	 */
	public MultiUserChat getMultiUserChat(final String roomName)
			throws GroupChatException {
		return GroupChatManager.getInstance(this, context).getChatRoom(roomName);
	}

	/**
	 * Null and empty strings both become "Unknown"; bindDevice uses it for the phone model, OS
	 * version and token.
	 */
	public final String valueOrUnknown(String input) {
		if (input != null && !input.equals("")) {
			return input;
		}
		return "Unknown";
	}

	/**
	 * 处理离线消息
	 */
	public void dealOfflineMessages() {
		// Offline messages are fetched first, and only then is cbl attached for live messages;
		// disconnect2 removes it again, so each sign-in adds it once.
		OfflineMessageFetcher omf = OfflineMessageFetcher.getInstance(context);
		omf.fetchOfflineMessages(XmppConnection.this);

		if (connection != null) {
			connection.addPacketListener(cbl, new PacketTypeFilter(
					Message.class));
		}
	}

	/**
	 * Handles each incoming message packet after sign-in; the PacketTypeFilter on Message makes
	 * the cast hold. A null body or the text "null" is ignored, and the body "FCM" makes the
	 * offline fetcher process its messages instead of the packet being saved.
	 */
	public PacketListener cbl = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Message message = null;
			try {
				message = (Message) packet;
				if (message != null && message.getBody() != null
						&& !message.getBody().equals("null") ) {
					if(message.getBody().equals("FCM")){
						OfflineMessageFetcher.getInstance(context).processOfflineMessages(
								XmppConnection.this, true);
					}else {
					// Messages carrying the offline extension are not saved here.
					OfflineMessageInfo offlineInfo = (OfflineMessageInfo) packet
							.getExtension("offline",
									"http://jabber.org/protocol/offline");
					
					// Messages without the offline extension are saved. When a delay stamp is
					// present, the server copy is then deleted by it, with a trailing +0000
					// rewritten as Z.
					if (offlineInfo == null) {   //null为非离线消息
						DelayInformation inf = (DelayInformation) message
								.getExtension("x", "jabber:x:delay");
						MessageDao.getInstance(context)
								.saveIncomingMessage((Message) packet, true,
										XmppConnection.this);
						if (inf != null) {
						List<String> stamps = new ArrayList<String>();
						stamps.add(StringUtils.formatXEP0082Date(
								inf.getStamp()).replace("+0000", "Z"));
						OfflineMessageManager omm = new OfflineMessageManager(
								XmppConnection.getSharedConnection());
						// An XMPPException from the delete is caught below and only printed; the
						// message has already been saved by then.
						omm.deleteMessages(stamps);
						offlineMessageIds.clear();
						}
					}
				}
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			}
					
		}
	};

	public int getState() {
		return state;
	}
	/**
	 * Broadcasts only actual changes: setting the same state twice notifies once, and notifyCount
	 * receives the new state value.
	 */
	public void setState2(int state) {
		if(this.state!=state){
			this.state = state;			
			Logger.log(Log.DEBUG, "liang -------------- state = " + state);
			OpenService service = (OpenService)this.context;
			service.notifyCount(state);
		}
	}
	/**
	 * The context is cast on each call; it must be the OpenService this object was built with.
	 */
	public OpenService getOpenService() {
		return (OpenService)this.context;
	}

	/** Where joined rooms are announced: this connection (see onRoomJoined). */
	public XmppConnection getGroupMessageManager() {
		return this;
	}

	/** Tells the screens that the room is joined: "rejoin_multiuserroom_success" with its info. */
	public void onRoomJoined(String roomId) {
		getOpenService().notifyMessageText(roomId);
	}
	/**
	 * Starts the task executor at once; the connection itself is created later by connect.
	 */
	public XmppConnection(Context context) {
		this.context = context;
		initExecutor();
	}

	/**
	 * Order: the subscribe listener is added, the roster object fetched, contacts synced by
	 * setupRoster, manual subscription mode set on that roster, and finally rosterListener
	 * attached. Called on every sign-in and reconnect on the same connection.
	 */
	public void setupRosterSubscription(PreferenceConfig con) throws XMPPException {
		Logger.log(Log.DEBUG, "zlt ----------XmppConnection -------> dealContacter ");
		SimpleDateFormat df = new SimpleDateFormat("ss.SSS");
		Date tempDate1 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_dealContacter_addSubscriptionListener", "Time : "+df.format(tempDate1) + " ->dealContacter_addSubscriptionListener start");
		addSubscriptionListener();
		Date tempDate1_1 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_dealContacter_addSubscriptionListener", "Time : "+df.format(tempDate1_1) + " ->dealContacter_addSubscriptionListener end"+
				"              " + df.format(new Date(tempDate1_1.getTime()-tempDate1.getTime())));
		
		final Date tempDate2 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_dealContacter_connection.getRoster", "Time : "+df.format(tempDate2) + " ->dealContacter_connection.getRoster start");
		final Roster mRoster = connection.getRoster();
		final Date tempDate2_2 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_dealContacter_connection.getRoster", "Time : "+df.format(tempDate2_2) + " ->dealContacter_connection.getRoster end"+
				"              " + df.format(new Date(tempDate2_2.getTime()-tempDate2.getTime())));
		
		final Date tempDate3 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_dealContacter_updateContact", "Time : "+df.format(tempDate3) + " ->dealContacter_updateContact start");
		setupRoster(con);
		final Date tempDate3_3 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_dealContacter_updateContact", "Time : "+df.format(tempDate3_3) + " ->dealContacter_updateContact end"+
				"              " + df.format(new Date(tempDate3_3.getTime()-tempDate3.getTime())));
		
		final Date tempDate4 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_dealContacter_mRoster.setSubscriptionMode", "Time : "+df.format(tempDate4) + " ->dealContacter_mRoster.setSubscriptionMode start");
		mRoster.setSubscriptionMode(Roster.SubscriptionMode.manual);
		final Date tempDate4_4 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_dealContacter_mRoster.setSubscriptionMode", "Time : "+df.format(tempDate4_4) + " ->dealContacter_mRoster.setSubscriptionMode end"+
			"              " + df.format(new Date(tempDate4_4.getTime()-tempDate4.getTime())));
			
		final Date tempDate5 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_dealContacter_mRoster.addRosterListener", "Time : "+df.format(tempDate5) + " ->dealContacter_mRoster.addRosterListener start");
		mRoster.addRosterListener(rosterListener);
		final Date tempDate5_5 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_dealContacter_mRoster.addRosterListener", "Time : "+df.format(tempDate5_5) + " ->dealContacter_mRoster.addRosterListener end"+
				"              " + df.format(new Date(tempDate5_5.getTime()-tempDate5.getTime())));
	}
	/**
	 * Sets up the rosters.
	 * 
	 * @param con
	 * @throws XMPPException
	 */
	public void setupRoster(PreferenceConfig con) throws XMPPException {
		// Four steps in order: the incremental roster since "rosterTime", deletion of contacts
		// flagged as changed, the organization since "orgTime", and the blacklist. Only the roster
		// query step throws XMPPException out; organization errors are caught and printed.
		SimpleDateFormat df = new SimpleDateFormat("ss.SSS");
		Date tempDate1 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_dealContacter_updateContact_删除离线时删除的好友", "Time : "+df.format(tempDate1) + " ->dealContacter_updateContact_删除离线时删除的好友 start");
		//更新好友列表		
		List<User> contactInfos = null;		
		// The new "rosterTime" is stored only when updateRoster succeeded and the server sent a
		// time, so a failed update fetches from the old time again at the next sync.
		RosterResult rosterPacket = CivetRoster.query(connection, UpdateTimePrefs.getStringPref(context, "rosterTime"));
		contactInfos = parseRosterResult(rosterPacket);
		if (contactInfos != null
				&& ContacterManager.getInstance(context).updateRoster(
						contactInfos)) {
			if (!TextUtils.isEmpty(rosterPacket.getTime()))
				UpdateTimePrefs.putPref(context,
						"rosterTime", rosterPacket.getTime());
		}
		// Jids flagged "1" in the store are removed from the server roster one by one, a failure
		// on one not stopping the rest, and then deleted locally as private contacts.
		List<String> changedContacts = ContacterManager.getInstance(context)
				.getChangedJids("1");
		if (changedContacts != null && changedContacts.size() > 0) {
			for (int i = 0; i < changedContacts.size(); i++) {
				try {
					ContacterManager.getInstance(context).deleteRoster(
							changedContacts.get(i), connection);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			ContacterManager.getInstance(context).deletePrivateContacts(
					changedContacts);
		}
		Date tempDate1_1 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_dealContacter_updateContact_删除离线时删除的好友", "Time : "+df.format(tempDate1_1) + " ->dealContacter_updateContact_删除离线时删除的好友 end"+
				"              " + df.format(new Date(tempDate1_1.getTime()-tempDate1.getTime())));
	
		try {
			Date tempDate2 = new Date();
			Logger.logTagged(Log.ERROR, "SuperBB_dealContacter_updateContact_获取组织列表", "Time : "+df.format(tempDate2) + " ->dealContacter_updateContact_获取组织列表 start");
			VCardApi vcardApi = new VCardApi(context);
			// With no saved "orgTime" the local organizations are cleared first, so the list
			// fetched from scratch replaces them.
			String orgTime = UpdateTimePrefs.getStringPref(context, "orgTime");
			if (StringUtil.isBlank(orgTime))
				ContacterManager.getInstance(context).clearOrganizations();
		    OrganizationInfo org =vcardApi.getOrgInfo(new DefaultResultListener(), con.getDefaultTitle(), orgTime);
		    // The update time is stored even when no members came back. A group different from the
		    // saved one, or a null group, is saved as "person_group"; notifyOrgChanged fires when
		    // members were saved or the group changed.
		    if (org != null) {
		    	boolean orgToDB = false;
		    	if(org.getMembers().size() > 0){
		    		ContacterManager.getInstance(context).saveOrUpdateFrameworkFriends(org);
		    		orgToDB = true;
		    	}
			    UpdateTimePrefs.putPref(context,
						"orgTime", org.getUpdateTime());
			    if(org.getGroup()==null||!org.getGroup().equals(con.getNickname())){
				    con.setNickname(org.getGroup());			    
				    SelranoUtil.saveLoginSetting(
							context, "person_group", org.getGroup());	
				    orgToDB = true;
			    }
			    if(orgToDB)
			    	getOpenService().notifyOrgChanged(org.getGroup());
		    }
		    Date tempDate2_2 = new Date();
			Logger.logTagged(Log.ERROR, "SuperBB_dealContacter_updateContact_获取组织列表", "Time : "+df.format(tempDate2_2) + " ->dealContacter_updateContact_获取组织列表 end"+
					"              " + df.format(new Date(tempDate2_2.getTime()-tempDate2.getTime())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Date tempDate4 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_dealContacter_updateContact_更新黑名单", "Time : "+df.format(tempDate4) + " ->dealContacter_updateContact_更新黑名单 start");
		// Every contact's pullback flag is reset and then set again only for blacklisted jids,
		// each reduced to its user part with the default domain added. Only the first page of up
		// to 100 entries is requested.
		ContacterManager.getInstance(context).resetAllPullback();
		PermissionApi permassionApi = new PermissionApi(context);
		List<String> blocklist = permassionApi.listBlacklist(new DefaultResultListener(), con.getDefaultTitle(), 1, 100);
		List<String[]> jids = new ArrayList<String[]>();
		if (blocklist != null && blocklist.size() != 0) {
			for (String jid : blocklist) {
				jids.add(new String[] { StringUtil.addDefaultDomain(StringUtil.getUserPart(jid)) });
			}
			ContacterManager.getInstance(context).resetPullbackByJids(jids);
		}
		Date tempDate4_4 = new Date();
		Logger.logTagged(Log.ERROR, "SuperBB_dealContacter_updateContact_更新黑名单", "Time : "+df.format(tempDate4_4) + " ->dealContacter_updateContact_更新黑名单 end"+
				"              " + df.format(new Date(tempDate4_4.getTime()-tempDate4.getTime())));
	}
	
	/**
	 * Throws XMPPException for a missing reply or an error IQ. Every item is returned, but only
	 * mutual ones get a name, details and a flag record, and those flag records are passed to
	 * ConferenceDao.replaceOccupants.
	 */
	public final List<User> parseRosterResult(RosterResult rosterPacket) throws XMPPException {
		List<User> contactList = new ArrayList<User>();
        if (rosterPacket == null)
            throw new XMPPException("No response from the server.");
        else if (rosterPacket.getType() == IQ.Type.ERROR)
            throw new XMPPException(rosterPacket.getError());
        else {
        	List<ConferenceInfo2> occupants = new ArrayList<ConferenceInfo2>();
          
            // The subscription string goes through RosterPacket.ItemType.valueOf, so an unknown
            // value throws IllegalArgumentException and stops the whole parse.
            for (RosterResultItem item : rosterPacket.getItems()) {
            	User user = new User();
            	String from = item.getJid().toLowerCase(Locale.ENGLISH);
            	user.setJid(from);
            	String rosterNick = item.getNickname();
        	    // The display name falls back from nickname to name to avatar: a blank nickname
        	    // with name "Ann" gives "Ann".
        	    if (StringUtil.isBlank(rosterNick)) {
        	    	rosterNick = item.getName();
        	    	if (StringUtil.isBlank(rosterNick))
        	    		 rosterNick = item.getAvatar();
        	    }
            	user.setItemType(RosterPacket.ItemType.valueOf(item.getSubscription()));
            	if(RosterPacket.ItemType.both == user.getItemType()){
            	    user.setName(rosterNick);
    				Logger.log(Log.DEBUG, "do====XmppConnection.RosterNick:"+rosterNick);
    				Logger.log(Log.DEBUG, "do====XmppConnection.jid:"+item.getJid());
            	user.setNameType(1);
            	user.setGroupName(GroupNameUtil.getGroupName(rosterNick));
        	    user.setAvatar(item.getAvatar());
            	 user.setRemark(item.getRemark());
         	    user.setSortType(item.getSortType());
            	user.setJobStatus(item.getJobStatus());
            	user.setItemType(RosterPacket.ItemType.both);
            	ConferenceInfo2 info = new ConferenceInfo2();
            	// -1 marks a flag the item does not carry, so the ConferenceInfo2 default is kept.
            	if(item.getHasNotification()!=-1)
            		info.setHasNotification(item.getHasNotification());
            	if(item.getToTop()!=-1)
            		info.setToTop(item.getToTop());
            	info.setId(from);
            	occupants.add(info);
            	}
                contactList.add(user);
            }
            //入群标记同步
            ConferenceDao.getInstance(context).replaceOccupants(occupants);
            return contactList;
        }
	}
	// 下载远程文件 

		public final void downloadFileInBackground(
				final String net_filepath, final String absolutePath,
				final String updateTime) {
			// Downloads on a new thread with a GET that asks for the body uncompressed; only an
			// HTTP 200 answer is written. The temporary file is renamed onto absolutePath and only
			// then is "faceFileTime" updated, so a failed or interrupted download leaves the old
			// time and the next sync asks again.
			new Thread() {
				@Override
				public void run() {
					InputStream is = null;
					FileOutputStream fos = null;
					HttpURLConnection downloadConn = null;
					try {
						URL fileurl = new URL(
								SelranoUtil.compressImagePath(net_filepath.trim(),false));
						URLConnection conn = fileurl.openConnection();
						ClickTracer.trace(conn);
						HttpURLConnection httpconn = (HttpURLConnection) conn;					
						downloadConn = httpconn;
						httpconn.setRequestMethod("GET");
						httpconn.setRequestProperty("Accept-Encoding", "identity");
						httpconn.setRequestProperty("User-Agent", AppConstant.rootFolderName);						
						httpconn.connect();
						Logger.log(Log.DEBUG,  "sz---downloadNetFile--------007-----------HttpURLConnection.HTTP_OK"+HttpURLConnection.HTTP_OK);
		         	     Logger.log(Log.DEBUG,"sz---downloadNetFile--------007-----------"+fileurl); 
						if (ClickTracer.getResponseCode(httpconn) == HttpURLConnection.HTTP_OK) {
		         	    			            
							Logger.log(Log.DEBUG, "do===http200111");
							Logger.log(Log.DEBUG, "do===11111+"
									+ httpconn.getContentLength());
							is = ClickTracer.openStream(httpconn);
							File file = new File(absolutePath+"."+getId()+".tmp"); // this download's own: the sign-in's other syncs fetch the same file
							Logger.log(Log.DEBUG, "do===22222");
							File dir = file.getParentFile();	
					 		if (!dir.exists())	dir.mkdirs();											
							Logger.log(Log.DEBUG, "do===33333");

							fos = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							int ch;
							Logger.log(Log.DEBUG, "do===44444");
							while ((ch = is.read(buf)) != -1) {
								Logger.log(Log.DEBUG, "do===55555");
								fos.write(buf, 0, ch);
							}
							is.close();
							fos.flush();
							fos.close();

							if (file.exists()) {
								File tmpFile = new File(absolutePath);
								file.renameTo(tmpFile);
								UpdateTimePrefs.putPref(context,
										"faceFileTime", updateTime);
							}
						}
					} catch (Exception e) {
						Logger.log(Log.DEBUG, "do eeeee"+ e.toString());
					} finally {
						try { if (is != null) is.close(); } catch (IOException e) {}
						try { if (fos != null) fos.close(); } catch (IOException e) {}
						if (downloadConn != null) downloadConn.disconnect();
					}
				}
			}.start();
		}
	/**
     * 同步人脸库
     */
  public final void fetchFaceData() {
		// Runs only with a network connection, on its own thread. The saved "faceFileTime", or the
		// default shown, is sent with the request. When a tracker URL comes back, the threshold
		// and data MD5 are stored in the user preferences and the file downloaded to
		// "<user>_face.dat" in the app data folder.
		if (SystemUtil.isNetworkConnected(context)) {
			new Thread() {
				public void run() {
					ItemApi itemApi = new ItemApi();
					PreferenceConfig config = SelranoUtil.getLoginConfig(context);
					String nickname = config.getDefaultTitle();
		    		String updateTime = UpdateTimePrefs.getStringPrefOrDefault(context, "1900-01-01 00:00:00", "faceFileTime");
					FaceRecognitionInfo info = itemApi.getFaceTracker(new DefaultResultListener(false), 
										nickname,
										updateTime);
		    		if(info != null && !"".equals(info.getTrackerUrl())){
							SharedPreferences pres = context.getSharedPreferences(
									SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
							
							Logger.log(Log.DEBUG, "===========xmpp============CivetUtil.databaseName==" + SelranoUtil.userPrefsName);
							pres.edit().putString("Face_threshold", info.getThreshold() + "").apply();
							pres.edit().putString("Face_dat_MD5", info.getDatMD5()).apply();
							
							String fileName = context.getApplicationInfo().dataDir + "/"
									+ SelranoUtil.getLoginConfig(context).getDefaultTitle() + "_face.dat";
							downloadFileInBackground(info.getTrackerUrl(), fileName,
										info.getUpdateTime());
		    		}
				}
			}.start();
		}

	}
	/**
	 * 同步未同步的联系人信息
	 */
	public final void syncContactsFromServer() {			
        // Fetches the conference list changed since the latest saved contact time. A conference
        // not yet stored is saved, and each one found afterwards gets its save_to_contacts flag
        // and save_contact_time (taken from getNote) updated; the second lookup lets newly saved
        // rows be updated too.
        VCardApi vcardapi = new VCardApi(context);
        PreferenceConfig config = SelranoUtil.getLoginConfig(context);
        String latestSaveTime = ConferenceDao.getInstance(context).getLatestSaveContactTime();
        List<ConferenceInfo2> infos = vcardapi.getConferenceListByTime(new DefaultResultListener(false), 
        			config.getDefaultTitle(),config.getCustomTitle(),latestSaveTime);
        if(infos != null && infos.size() > 0){
        	Logger.log(Log.DEBUG, "jun       infos "+infos);
	        for(ConferenceInfo2 info:infos){
	        	//判断conf_info 表中是否有这条信息
	        	boolean ishava = ConferenceDao.getInstance(context).isConfUsed(info.getId());
	        	Logger.log(Log.DEBUG, "jun       ishava "+ishava);
	        	if(!ishava){
	        		ConferenceDao.getInstance(context).saveConfInfo(info);
	        	}
	        	if(ConferenceDao.getInstance(context).isConfUsed(info.getId())){
	        		ConferenceDao.getInstance(context).updateConfColumns(info.getId(), new String[]{"save_to_contacts","save_contact_time"}, 
	        				new String[]{""+info.getSaveToContacts(),info.getNote()});
	        	}
	        }
        }
	}
	/**
	 * Sends a bind IQ of type GET with the lowercased user name, token, OS "Android", OS version
	 * and model, and waits up to the packet reply timeout set in connect. Any reply that is not an
	 * error counts as bound; a timeout with no reply, like any exception, ends in false through
	 * the catch.
	 */
	public boolean bindDevice(PreferenceConfig con)
	{
		try {		
			 String phoneModel = valueOrUnknown(Build.MODEL);
				String phoneOS = valueOrUnknown(Build.VERSION.RELEASE);
					BindIQ bindIQ = new BindIQ();
				 bindIQ.setType(IQ.Type.GET);
				 bindIQ.setAction("bind");
				 String tokenUsername = con.getDefaultTitle().toLowerCase(Locale.ENGLISH);
					bindIQ.setUsername(tokenUsername);
			        bindIQ.setToken(valueOrUnknown(con.getToken()));
					bindIQ.setOs("Android");
					bindIQ.setOsVersion(phoneOS);
					bindIQ.setModel(phoneModel);
			
					PacketCollector collector = connection.createPacketCollector( new PacketIDFilter(bindIQ.getPacketID()));
			    	connection.sendPacket(bindIQ);
			    	IQ result = (BindIQ)collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			    	collector.cancel();  
			    	if (result.getType() == IQ.Type.ERROR) {
			    		Logger.log(Log.DEBUG, "zlt -------------- bind   ERROR ");
			    		return false;					
					}
					return true;
			 } catch (Exception e) {
		        	Logger.log(Log.DEBUG, "zlt -------------- bind   Exception ");
					e.printStackTrace();
					return false;
			}
	}
	/**
	 * 每次登入前查询服务器上该账号的状态。返回:-4,账号被停用;-3,账号被禁用;-2,密码错误;
	 * -1,账号不存在;1,账号合法(原先在线);2,账号合法(原先不在线);3,设备号不符合
	 * @param con 
	 * @return 
	 * @throws Exception 
	 */
	public boolean checkDevice(PreferenceConfig con) throws Exception {
		// Asks the account API about this account with the saved password, token and app version.
		// Codes -4, -3, -2, -1 and 3 force a logout with a matching message and return false, -3
		// clearing all stored messages first; 1 binds the device over HTTP and returns true; 2
		// returns true; any other code throws, which reconnect2 treats as a failed attempt.
		Logger.log(Log.DEBUG, "zlt ----------reconnect checkDevice start  ");
		Logger.log(Log.DEBUG, "do====checkPsw====XmppConnection.checkDevice===password==");
		AccountApi accountApi = new AccountApi(context);
		String mPasswordFromPre = con.getDescription();
		Logger.log(Log.DEBUG, "do====checkPsw====XmppConnection.checkDevice====psw===from sharedference===");
		int level2 = accountApi.validateAccountCode(new DefaultResultListener(),
				con.getDefaultTitle(), mPasswordFromPre, con.getToken(),AppContext.getAppContext().getPackageManager().getPackageInfo(AppContext.getAppContext().getPackageName(), 0).versionName);
		
		if (level2 == -4) {// 帐号被停用
			forceLogout(R.string.logout_account_disable);
			return false;
		} else if (level2 == -3) {// 帐号被禁用
			// 登出的同时清除所有的本地缓存
			MessageDao.getInstance(context).clearAll();
			forceLogout(R.string.logout_account_forbidden);
			return false;
		} else if (level2 == -2) {// 密码错误
			Logger.log(Log.DEBUG, "do====checkPsw====XmppConnection.checkDevice.密码错误 ,请登出重新登录");
			forceLogout(R.string.logout_pwd_error);
			return false;
		} else if (level2 == -1) {// 帐号不存在
			forceLogout(R.string.logout_account_not_exist);
			return false;
		} else if (level2 == 3) {// 设备号不符合
			forceLogoutOnConflict();
			return false;
		} else if (level2 == 1) {
			accountApi.bindAccountDevice(new DefaultResultListener(), con.getDefaultTitle());

		} else if (level2 == 2) {
			return true;
		} else {
			Exception exception = new Exception("HttpException");
			throw exception;
		}
		return true;
	}
	
	/**
	 * Forces a logout with the force_login_out message; used for the stream conflict and for
	 * device-check code 3.
	 */
	public final void forceLogoutOnConflict() {
		this.forceLogoutWithMessage(R.string.force_login_out);
	}
	/**
     * 强制登出，并提示给定的信息
     * @param message   message to be shown from ui
     */
    public void forceLogoutWithMessage( int message ) {
        // State 4 is broadcast first, then disconnect2 sets 0, so screens see 4 followed by 0. The
        // teardown clears the login config, resets, clears or releases the subscription, message,
        // notice, contact, recommendation, conference, remote vCard and theme managers, closes
        // DbHolder, posts a logout notification with the given message, and nulls the connection
        // last, so the next sign-in builds a new one.
        reconnectCount = MAX_AUTHENTICATED_CONNECTION_ATTEMPTS;
        setState2(4);
        SimpleDateFormat df = new SimpleDateFormat("ss.SSS");
        Date tempDate1 = new Date();
        Logger.logTagged(Log.ERROR, "SuperBB_forceLogout",   "Time : "+df.format(tempDate1) + " ->disconnect start");
        disconnect2();
        Date tempDate2 = new Date();
        Logger.logTagged(Log.ERROR, "SuperBB_forceLogout", "Time : "+df.format(tempDate2) + " ->disconnect end"+
				"              " + df.format(new Date(tempDate2.getTime()-tempDate1.getTime())));
        
        Date tempDate3 = new Date();
        Logger.logTagged(Log.ERROR, "SuperBB_forceLogout",  "Time : "+df.format(tempDate3) + " ->disconnected start");
        onDisconnected();
        Date tempDate4 = new Date();
        
        Logger.logTagged(Log.ERROR, "SuperBB_forceLogout",  "Time : "+df.format(tempDate4) + " ->disconnected end" +
        		"              " + df.format(new Date(tempDate4.getTime()-tempDate3.getTime())));
        
        Date tempDate5 = new Date();
        Logger.logTagged(Log.ERROR, "SuperBB_forceLogout",  "Time : "+df.format(tempDate5) + " ->shutdown start");
        shutdownSendExecutor();
        Date tempDate6 = new Date();
        Logger.logTagged(Log.ERROR, "SuperBB_forceLogout",  "Time : "+df.format(tempDate6) + " ->shutdown end" +
        		"              " + df.format(new Date(tempDate6.getTime()-tempDate5.getTime())));
        
        Date tempDate7 = new Date();
        Logger.logTagged(Log.ERROR, "SuperBB_forceLogout",  "Time : "+df.format(tempDate7)+ " ->destory start");
        SelranoUtil.clearLoginConfig(context);
        SubscribeManager2.getInstance(context).reset();
        MessageDao.getInstance(context).close();
        NoticeManager.getInstance(context).clearInstance();
        ContacterManager.getInstance(context).clearCache();
        RecommendManager.getInstance(context).resetInstance();
        ConferenceDao.getInstance(context).clearCache();
        VCardRemoteManager.getInstance(context,SelranoUtil.getLoginConfig(context)).releaseInstance();
        DbHolder.getInstance(context).close();
        SubscribeThemeDao2.getInstance(context).releaseInstance();
        Logger.log(Log.DEBUG, "zeng520----XmppConnection------mess----"+context.getString(message));
        NotificationHelper.getInstance(context).sendLogoutNotification(message);
        Logger.log(Log.DEBUG, "lianglogout ----------sendLogoutNotify  ");
        getOpenService().notifyStateChanged(message);
        Date tempDate8 = new Date();
        Logger.logTagged(Log.ERROR, "SuperBB_forceLogout",  "Time : "+df.format(tempDate8)+ " ->destory end" +
        		"              " + df.format(new Date(tempDate8.getTime()-tempDate7.getTime())));
        connection = null;
    }
 // 登出操作
 		public synchronized void logout()
 		{
 			// Same teardown as forceLogoutWithMessage, but without the logout notification and
 			// without resetting the attempt counter. Synchronized as login and reconnect2 are: a
 			// sign-in under way ends first, and a reconnect after it finds no password.
 			setState2(4);
 			SimpleDateFormat df = new SimpleDateFormat("ss.SSS");
 			Date tempDate1 = new Date();
 	        Logger.logTagged(Log.ERROR, "SuperBB_logout",   "Time : "+df.format(tempDate1) + " ->disconnect start");
 			disconnect2();
 			Date tempDate2 = new Date();
 	        Logger.logTagged(Log.ERROR, "SuperBB_logout", "Time : "+df.format(tempDate2) + " ->disconnect end"+
 					"              " + df.format(new Date(tempDate2.getTime()-tempDate1.getTime())));
 	        
 			Date tempDate3 = new Date();
 	        Logger.logTagged(Log.ERROR, "SuperBB_logout",  "Time : "+df.format(tempDate3) + " ->disconnected start");
 			onDisconnected();
 			Date tempDate4 = new Date();
 	        
 	        Logger.logTagged(Log.ERROR, "SuperBB_logout",  "Time : "+df.format(tempDate4) + " ->disconnected end" +
 	        		"              " + df.format(new Date(tempDate4.getTime()-tempDate3.getTime())));
 	        
 			Date tempDate5 = new Date();
 	        Logger.logTagged(Log.ERROR, "SuperBB_logout",  "Time : "+df.format(tempDate5) + " ->shutdown start");
 			shutdownSendExecutor();
 			Date tempDate6 = new Date();
 	        Logger.logTagged(Log.ERROR, "SuperBB_logout",  "Time : "+df.format(tempDate6) + " ->shutdown end" +
 	        		"              " + df.format(new Date(tempDate6.getTime()-tempDate5.getTime())));
 	        
 			Date tempDate7 = new Date();
 	        Logger.logTagged(Log.ERROR, "SuperBB_logout",  "Time : "+df.format(tempDate7)+ " ->destory start");
 			SelranoUtil.clearLoginConfig(context);
 			MessageDao.getInstance(context).close();
 			NoticeManager.getInstance(context).clearInstance();
 		    SubscribeManager2.getInstance(context).reset();
 			ContacterManager.getInstance(context).clearCache();
 			RecommendManager.getInstance(context).resetInstance();
 			ConferenceDao.getInstance(context).clearCache();
 			VCardRemoteManager.getInstance(context,SelranoUtil.getLoginConfig(context)).releaseInstance();
 			DbHolder.getInstance(context).close();
 			SubscribeThemeDao2.getInstance(context).releaseInstance();
 			Date tempDate8 = new Date();
 	        Logger.logTagged(Log.ERROR, "SuperBB_logout",  "Time : "+df.format(tempDate8)+ " ->destory end" +
 	        		"              " + df.format(new Date(tempDate8.getTime()-tempDate7.getTime())));
 			// With the connection null, the next connectAndLogin clears droppedRooms and connect
 			// creates a fresh XMPPConnection.
 			connection = null;
 		}
    /**
     * Empty here; every shown caller runs it right after disconnect2.
     */
    public void onDisconnected() {   	
	}

	/**
	 * Stays registered for the life of the connection, filtered to subscribe presences by
	 * addSubscriptionListener. Requests from the user's own name and from mutual private contacts
	 * are dropped. Otherwise a stored record with a non-empty code, count 1 and level 1 is left
	 * alone, and any other case inserts a new record built from the presence's name and head
	 * fields, with notifyReset when the insert reports success.
	 */
	public PacketListener subscriptionListener = new PacketListener(){

		@Override
		public void processPacket(Packet packet) 
		{
			Presence presence= (Presence) packet;
			String loginId = SelranoUtil.getLoginConfig(context).getDefaultTitle();
			//自己的jid，不处理
			if(StringUtils.parseName(packet.getFrom()).equalsIgnoreCase(loginId))
			{
				return;
			}
			if(presence.getType() == Presence.Type.subscribe)
			{
				if (ContacterManager.getInstance(context).isBothPrivateContact(StringUtil.addDefaultDomain(packet.getFrom()))) {
					Logger.log(Log.DEBUG, "do====XmppConnection.subscriptionlistener.isLocalFriend:"+ packet.getFrom());
					return;
				}
				Logger.log(Log.DEBUG, "do====XmppConnection.subscriptionlistener.notLocalFriend"+ packet.getFrom());
				FunctionRecord menuInfo = SubscribeManager2.getInstance(context)
						.getSubscribeBean(StringUtil.getPathRoot(presence.getFrom()));
				int status=0;
				int retryStatus=-1;
				if(menuInfo!=null&&!menuInfo.getCode().isEmpty()){
					status =menuInfo.getCount();
					retryStatus=menuInfo.getLevel();
				}
				Logger.log(Log.DEBUG, "XmppConnection----offlineSubscribeListener  status:"+status);
				Logger.log(Log.DEBUG, "XmppConnection----offlineSubscribeListener  subStatus:"+retryStatus);
				if(!(status==1&&retryStatus==1)){
					Logger.log(Log.DEBUG, "XmppConnection----offlineSubscribeListener  ok:");
					menuInfo = new FunctionRecord(StringUtil.getPathRoot(packet.getFrom()),CivetRoster.getFn(presence),CivetRoster.getHead(presence),1,0,DateUtil.currentTimestamp());
					if(SubscribeManager2.getInstance(context).insertSubscribeOk(menuInfo)){
						getOpenService().notifyReset();
					}
				}
			}
		}
		
	};

	/**
	 * Same record logic as subscriptionListener without the own-name and friend checks, registered
	 * by connect before login and removed by login and reconnect2. Between addSubscriptionListener
	 * and that removal both listeners are registered and each sees the same subscribe presence.
	 */
	public PacketListener offlineSubscribeListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			if(packet instanceof Presence){ 
				Presence presence=(Presence) packet;
				Logger.log(Log.DEBUG, "hm----XmppConnection----offlineSubscribeListener  presence.getType():"+presence.getType());
				if(presence.getType() == Presence.Type.subscribe)  {
					FunctionRecord menuInfo = SubscribeManager2.getInstance(context).getSubscribeBean(StringUtil.getPathRoot(presence.getFrom()));
					int status=0;
					int retryStatus=-1;
					if(menuInfo!=null&&!menuInfo.getCode().isEmpty()){
						status =menuInfo.getCount();
						retryStatus=menuInfo.getLevel();
					}
					Logger.log(Log.DEBUG, "XmppConnection----offlineSubscribeListener  status:"+status);
					Logger.log(Log.DEBUG, "XmppConnection----offlineSubscribeListener  subStatus:"+retryStatus);
					if(!(status==1&&retryStatus==1)){
						Logger.log(Log.DEBUG, "XmppConnection----offlineSubscribeListener  ok1:");
						menuInfo = new FunctionRecord(StringUtil.getPathRoot(presence.getFrom()),CivetRoster.getFn(presence),CivetRoster.getHead(presence),1,0,DateUtil.currentTimestamp());
						if(SubscribeManager2.getInstance(context).insertSubscribeOk(menuInfo)){
							getOpenService().notifyReset();
						}
					}
				}
			}
		}
	};
	
	/**
	 * 监听好友订阅请求
	 */
	public final void addSubscriptionListener() {
		// The filter passes only presence packets of type subscribe. Called on every sign-in with
		// the same listener object.
		Logger.log(Log.DEBUG, "hm----XmppConnection   p1219   addSubscriptionListener   start");
		PacketFilter filter = new PacketFilter(){
			@Override
			public boolean accept(Packet packet) {
				if(packet instanceof Presence){
					Presence presence=(Presence) packet;
					Logger.log(Log.DEBUG, "hm----XmppConnection   p1225  addSubscriptionListener   presence.getType()=="+presence.getType());
					if(presence.getType().equals(Presence.Type.subscribe)){
						return true;}
				}
				return false;
			}
		};
		connection.addPacketListener(subscriptionListener, filter);
	}

	/**
	 * Maps element names and namespaces to parsers in the process-wide ProviderManager,
	 * registering the same pairs again on each connect. Time and Version are loaded by class name
	 * and skipped if absent; a failure among the custom query parsers is printed and stops the
	 * rest of that block.
	 */
	public final void registerProviders(ProviderManager pm) {
		pm.addIQProvider("query", "jabber:iq:private", new PrivateDataManager.PrivateDataIQProvider());
		try {
			pm.addIQProvider("query", "jabber:iq:time", Class.forName("org.jivesoftware.smackx.packet.Time"));
		} catch (ClassNotFoundException e) {
		}
		pm.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im", new XHTMLExtensionProvider());
		pm.addExtensionProvider("x", "jabber:x:roster", new RosterExchangeProvider());
		pm.addExtensionProvider("x", "jabber:x:event", new MessageEventProvider());
		pm.addExtensionProvider("active", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
		pm.addExtensionProvider("composing", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
		pm.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
		pm.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
		pm.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
		pm.addIQProvider("si", "http://jabber.org/protocol/si", new StreamInitiationProvider());
		pm.addExtensionProvider("x", "jabber:x:conference", new GroupChatInvitation.Provider());
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());
		pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());
		pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());
		pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());
		try {
			pm.addIQProvider("query", "jabber:iq:version", Class.forName("org.jivesoftware.smackx.packet.Version"));
		} catch (ClassNotFoundException e) {
		}
		pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());
		pm.addIQProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageRequest.Provider());
		pm.addExtensionProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());
		pm.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());
		pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());
		pm.addIQProvider("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup", new SharedGroupsInfo.Provider());
		pm.addExtensionProvider("addresses", "http://jabber.org/protocol/address", new MultipleAddressesProvider());
		try {
			pm.addIQProvider("query", "http://jabber.org/protocol/muc#occupant", new OccupantQueryProvider());
			pm.addIQProvider("query", "jabber:iq:joinedrooms", new JoinedRoomsQueryProvider());
			pm.addIQProvider("query", "jabber:iq:afterkick", new AfterKickQueryProvider());
			pm.addIQProvider("query", "jabber:iq:phonebind", new PhoneBindQueryProvider());
			pm.addIQProvider("query", "jabber:iq:setmaxusers", new SetMaxUsersQueryProvider());
			pm.addIQProvider("query", "jabber:iq:getmaxusers", new GetMaxUsersQueryProvider());
			pm.addIQProvider("query", "jabber:iq:createmuc", new CreateRoomQueryProvider());
			pm.addIQProvider("query", "jabber:iq:mymucnick", new MyMucNickQueryProvider());
			pm.addIQProvider("query", "jabber:iq:civetroster", new RosterQueryProvider());
			pm.addIQProvider("query", "jabber:iq:getmucinfo", new GetMucInfoQueryProvider());
			pm.addIQProvider("query", "jabber:iq:kickmucresigned", new KickMucResignedQueryProvider());
			pm.addIQProvider("query", "jabber:iq:chgangemucowner", new ChangeOwnerQueryProvider());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新通道服务器的Token
	 */
	public final void updateDeviceToken() {
		// The user id is the part of the login jid before "@", lowercased: "Ann@host" gives "ann".
		// A name without "@" makes substring throw, and the catch absorbs it. Only a result of 0
		// with a device id updates the stored token data.
		try {
			String loginName = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getDefaultTitle(),SelranoUtil.getLoginConfig(context).getTag()).toLowerCase(Locale.ENGLISH);
			if (!StringUtil.isBlank(loginName)) {
				TokenBean tokenbena = new TokenBean();
				TokenApi tokenapi = new TokenApi();
				String userId = loginName.substring(0, loginName.indexOf("@"));
				userId = userId.toLowerCase(Locale.ENGLISH);
				tokenbena = tokenapi.findToken(new DefaultResultListener(),userId);

				if (tokenbena.getResult() == 0) {
					if (tokenbena.getDeviceId() != null
							&& !tokenbena.getDeviceId().equals("")) {
						deviceId = tokenbena.getDeviceId();	
						long time = tokenapi.getLastSync(new DefaultResultListener(false));
						long nowtime = Long.valueOf(new Date().getTime()/1000);
						// The gap is the server's last-sync value minus the device clock in
						// seconds: 1000 from the server at device time 990 stores 10.
						long timegap = time - nowtime;
						PrefsEditor editor = PrefsUtil.getPrefsEditor(context);
						editor.putString("token_user_id", userId);
						editor.putString("token_device_id", deviceId ==null ? "":deviceId);
						// A key of -1 is not stored, leaving any earlier key in place.
						if(tokenbena.getKey1St() != -1)
							editor.putInt("token_key", tokenbena.getKey1St());
						editor.putLong("token_time_gap", timegap);
						// 发送更新令牌广播
						Intent intent = new Intent("action_token_change");
						context.sendBroadcast(intent);
					}
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * 上传本地未上传的考勤记录
	 */
	public final void uploadAttendance() {
		// Each pending record is uploaded on its own thread while the network is up; a result of 1
		// deletes the record and its image file under the app data folder. Retry records are then
		// uploaded one after another on a single thread with the same cleanup.
		final AttendanceDao attendanceDao = AttendanceDao.getInstance(context);
		List<FaceRecognitionInfo> records = attendanceDao.getPendingRecords();
		final ItemApi itemApi = new ItemApi();
		final String userName = SelranoUtil.getLoginConfig(context).getDefaultTitle();
		if (records.size() > 0) {
			for (int i = 0; i < records.size(); i++) {
				final FaceRecognitionInfo record = records.get(i);
				if (SystemUtil.isNetworkConnected(context)) {
					new Thread() {
						@Override
						public void run() {
							if (itemApi.uploadRecord(new DefaultResultListener(), context, record, userName) == 1) {
								attendanceDao.deleteRecord(record.getId());
								if (!StringUtil.isBlank(record.getImagePath())) {
									FileUtil.deleteFile(context.getApplicationInfo().dataDir + File.separator + record.getImagePath());
								}
							}
						}
					}.start();
				}
			}
		}
		final List retryRecords = attendanceDao.getRetryRecords(context);
		Logger.log(Log.DEBUG, "XmppConnection.uploadAttendance.----listRe.size()" + retryRecords.size());
		if (retryRecords.size() > 0 && SystemUtil.isNetworkConnected(context)) {
			new Thread() {
				@Override
				public void run() {
					for (int i = 0; i < retryRecords.size(); i++) {
						FaceRecognitionInfo record = (FaceRecognitionInfo) retryRecords.get(i);
						if (itemApi.uploadRecord(new DefaultResultListener(), context, record, userName) == 1) {
							attendanceDao.deleteRetryRecord(context, record.getId());
							if (!StringUtil.isBlank(record.getImagePath())) {
								FileUtil.deleteFile(context.getApplicationInfo().dataDir + File.separator + record.getImagePath());
							}
						}
					}
				}
			}.start();
		}
	}

	/**
	 * 同步服务号列表，并更新菜单和更多应用
	 */
	public final void syncChannelsAndApps(Context context) {
		// Does nothing when the channel list is null or empty, including leaving "public_refresh"
		// unchanged. Otherwise the channel table is replaced and channel menus whose id matches no
		// channel jid are deleted.
		List<ChannelInfo> channels = new ChannelApi().listChannels(new DefaultResultListener(), SelranoUtil.getLoginConfig(context).getDefaultTitle(), -1, 1000, 1);
		if (channels != null && channels.size() != 0) {
			ChannelDao.getInstance(context).clear();
			ChannelDao.getInstance(context).saveChannels(channels);
			List<MenuItemInfo> menus = AppMenuManager.getInstance(context).getMenus("ChannelService");
			boolean changed;
			if (menus != null && menus.size() > 0) {
				changed = false;
				// After a remove, i is stepped back so the next menu, which moved into this index,
				// is not skipped: with menus a, b, c and channels a and c, b is removed at index 1
				// and c, now at index 1, is checked next.
				for (int i = 0; i < menus.size(); i++) {
					MenuItemInfo menu = menus.get(i);
					boolean found = false;
					for (ChannelInfo channel : channels) {
						if (menu.getMenuId().equals(channel.getJid())) {
							found = true;
							break;
						}
					}
					if (!found) {
						AppMenuManager.getInstance(context).deleteMenu(menu.getMenuId(), "ChannelService");
						menus.remove(i);
						i--;
						changed = true;
					}
				}
			} else {
				changed = false;
			}
			for (ChannelInfo channel : channels) {
				// Only channels that already have a menu get it rewritten with fresh icon, name
				// and URL; a channel without a menu gets none here.
				if (AppMenuManager.getInstance(context).findMenu(channel.getJid()) != null) {
					MenuItemInfo menu = new MenuItemInfo();
					menu.setIcon(SelranoUtil.getFullImageUrl(channel.getIcon()));
					menu.setName(channel.getName());
					menu.setMenuId(channel.getJid());
					menu.setUrl("channel://" + channel.getJid());
					menu.setTitleRes(R.string.app_name);
					menu.setType("ChannelService");
					AppMenuManager.getInstance(context).saveMenu(menu);
					changed = true;
				}
				// A channel whose show-in-more flag is "true", in any case, is saved as an app,
				// with a local broadcast sent for each such channel.
				if (channel.getShowInMore() != null && channel.getShowInMore().equalsIgnoreCase("true")) {
					MoreAppInfo app = new MoreAppInfo();
					app.setIcon(SelranoUtil.getFullImageUrl(channel.getIcon()));
					app.setName(channel.getName());
					app.setJid(channel.getJid());
					app.setType(2);
					app.setStatus(0);
					MoreAppDao.getInstance(context).saveApp(app);
					Intent intent = new Intent("action_more_app_change");
					AppContext.getLocalBroadcastManager().sendBroadcast(intent);
				}
			}
			// One broadcast covers all menu deletions and rewrites, and "public_refresh" is
			// cleared after any non-empty sync.
			if (changed) {
				context.sendBroadcast(new Intent("refresh_oa_func_restored"));
			}
			SelranoUtil.putBooleanSetting(context, "public_refresh", Boolean.FALSE);
		}
	}
}
