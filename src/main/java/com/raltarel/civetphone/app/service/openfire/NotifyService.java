/*
 * Connects the app to the OpenService connection service through the IMConnection binder interface
 * and turns its events into local broadcasts. Each queued work item starts and binds OpenService,
 * and the connection callback then registers a NotifyCallbackImpl. Many callbacks update contact
 * caches and stores before they broadcast. The bound interface and the last known connection state
 * are kept in static fields, so other code can read them without holding a service instance.
 * Binding is asynchronous, so remoteService stays null until onServiceConnected runs, and
 * onDestroy unbinds.
 */
package com.raltarel.civetphone.app.service.openfire;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.account.FirstLoginSyncTask;
import app.contact.MessageParser;
import logging.Logger;
import app.message.NotifyMessage;
import app.model2.FunctionRecord;
import app.model2.PreferenceConfig;
import app.store.ConferenceDao;
import app.store.ContacterManager;
import app.store.FriendCircleDao;
import app.store.MessageDao;
import app.store.RecommendManager;
import app.store.SubscribeManager2;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.adapter.ContactAdapter;
import app.util.SelranoUtil;
import util.DateUtil;
import util.StringUtil;
import selrano.config.AppConstant;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.User;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.RosterPacket.ItemType;

/**
 * Work arrives through enqueue or through onStartCommand and is handled in onHandleWork, on a
 * background thread that JobIntentService provides.
 */
public class NotifyService extends JobIntentService {

    /**
     * Shared by every instance and read by static callers. It is null until onServiceConnected
     * sets it, and again after onServiceDisconnected or a failed probe in bindRemoteService.
     */
    public static IMConnection remoteService;

    /**
     * Holds -1 until a state is first read. After that, onServiceConnected, bindRemoteService and
     * onUnreadChanged all write it, and the last write wins.
     */
    public static int connectStatus = -1;


    /**
     * This connection is bound through the application context in bindRemoteService, so
     * unbindRemoteService must unbind it through that same context.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.log(android.util.Log.DEBUG, "qwtag ----------notifyCallback onServiceConnected ");
            remoteService = IMConnection.Stub.asInterface(service);
            try {
                // Registering here hands the remote side the stub it calls for every event.
                // Without it, no NotifyCallbackImpl method would be reached.
                remoteService.registerNotifyCallback("com.raltarel.civetphone", callback);
                // Reading the state right after registering keeps connectStatus current even
                // before any onUnreadChanged arrives.
                connectStatus = remoteService.getConnectionState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        // The platform calls this when the bound service stops unexpectedly, not after an explicit
        // unbindService. The unregister call can then fail with RemoteException, which is only
        // printed.
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.log(android.util.Log.DEBUG, "qwtag ----------notifyCallback onServiceConnected ");
            try {
                if (remoteService != null)
                    remoteService.unregisterNotifyCallback("com.raltarel.civetphone", callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Clearing the static lets getRemoteService and bindRemoteService see that a new bind
            // is needed.
            remoteService = null;
        }
    };
    /**
     * Assigned in onHandleWork before binding starts, so callbacks registered by that bind, and
     * SendPacketTask, read a non-null value.
     */
    public Context context;
    /**
     * There is one stub per service instance, and this object is what gets registered with, and
     * unregistered from, the remote service.
     */
    public NotifyCallbackImpl callback = new NotifyCallbackImpl();

    public static NotifyCallbackImpl getCallback(NotifyService notifyService) {
        return notifyService.callback;
    }

    /**
     * Returns null if onHandleWork has not yet run on that instance.
     */
    public static Context getContext(NotifyService notifyService) {
        return notifyService.context;
    }

    /**
     * enqueueWork needs the same job id on every call for a given class, and 1 is the id this
     * class uses.
     */
    public static void enqueue(Context context, Intent work) {
        enqueueWork(context, NotifyService.class, 1, work);
    }

    /**
     * Returns the cached interface at once. If none is cached, it starts this service, whose
     * onStartCommand queues the intent for onHandleWork, and binding finishes later. So a first
     * call can return null, and only a later call sees the interface.
     */
    public static IMConnection getRemoteService(Context context) {
        if (remoteService == null) {
            Intent intent = new Intent(context.getApplicationContext(), NotifyService.class);
            context.getApplicationContext().startService(intent);
        }
        return remoteService;
    }

    /**
     * Runs the friend-circle store call off the main thread for one user part. The constructor
     * argument is not kept, and doInBackground reads the service's context field instead.
     */
    public class SendPacketTask extends AsyncTask<String, String, String> {
        public SendPacketTask(Context context) {

        }

        @Override
        public String doInBackground(String... params) {
            // params[0] is a bare user part, such as the one onUserMessage passes from
            // StringUtil.getUserPart. addDomain rebuilds the full JID with the login config's tag
            // before the store call.
            FriendCircleDao.getInstance(context).showAccount(StringUtil.addDomain(params[0], SelranoUtil.getLoginConfig(context).getTag()));
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String result) {

        }
    }

    /**
     * Receives events from the remote service. Most become a local broadcast, some also update
     * caches or stores, and onUserAdded and onStatusText only log.
     */
    public class NotifyCallbackImpl extends NotifyCallback.Stub {

        @Override
        public void onServerNotice(String s) throws RemoteException {
            NotifyMessage notifyMessage;
            try {
                // The parsed result is cast to NotifyMessage, so a parse failure or a different
                // message type ends in the catch and nothing is saved.
                notifyMessage = (NotifyMessage) MessageParser.parseMessage(s);
                MessageDao.getInstance(context).saveNotifyMessage(notifyMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Every path ends by sending roster.updated. Only the two update branches below attach the
         * user under lovesong_user.
         */
        @Override
        public void onUserMessage(User entry, String type) throws RemoteException {
            String myJID;
            Logger.log(android.util.Log.DEBUG, "rk12----NotifyService ----p261---> entriesUpdated  user:" + entry);
            Logger.log(android.util.Log.DEBUG, "rk12----NotifyService ----p262---> entriesUpdated  type ==》" + type);
            Intent intent = new Intent();
            intent.setAction("roster.updated");
            // isFriend becomes true only when the entry is the signed-in account itself, that is,
            // when the default title plus the login config's tag equals the entry's JID.
            boolean isFriend = false;
            String my_Jid = SelranoUtil.getLoginConfig(context).getDefaultTitle();
            String _JID = StringUtil.addDomain(my_Jid, SelranoUtil.getLoginConfig(context).getTag());
            if (_JID.equals(entry.getJid())) {
                isFriend = true;
            }
            // A non-null type must be the exact name of an ItemType constant, because Enum.valueOf
            // throws IllegalArgumentException otherwise and nothing here catches it. A null type
            // keeps the entry's current item type.
            if (type != null) {
                entry.setItemType(ItemType.valueOf(type));
            }

            // Built only for the log line below. The isFriend check above uses the tag-based JID,
            // not this one.
            myJID = StringUtil.addDomain(my_Jid, AppConstant.xmppServerName);
            Logger.log(android.util.Log.DEBUG, "rk12----NotifyService ----p269---> entriesUpdated  user.getJID() ==》" + entry.getJid());
            Logger.log(android.util.Log.DEBUG, "rk12----NotifyService ----p272---> entriesUpdated  myJID ==》" + myJID);
            // There are two cases. A contact already known as a mutual private contact is
            // refreshed. Any other contact is handled only if it is now both. In every other case
            // nothing is stored and only the bare broadcast goes out.
            if (ContacterManager.getInstance(context).isBothPrivateContact(entry.getJid())) {
                // Inside the known-contact case, an entry that is neither both nor the user's own
                // JID is left untouched.
                if (ItemType.both.equals(entry.getItemType()) || isFriend) {
                    if (!entry.getItemType().equals(ItemType.both)) {
                        entry.setItemType(ItemType.both);
                    }
                    intent.putExtra("lovesong_user", entry);
                    // hasAdded reads the stored list before the update below, so it tells whether
                    // the contact existed before this event. A null or empty list leaves it false.
                    ArrayList<User> allfriendsUser = ContacterManager.getInstance(context).getAllPrivateContacts();
                    boolean hasAdded = false;
                    if (allfriendsUser != null) {
                        if (allfriendsUser.size() > 0) {
                            for (User f : allfriendsUser) {
                                if (f.getJid().equals(entry.getJid())) {
                                    hasAdded = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Removing and then putting replaces the cached user with the freshly received
                    // entry object.
                    ContacterManager.userCache.remove(entry.getJid());
                    ContacterManager.userCache.put(entry.getJid(), entry);
                    ContacterManager.getInstance(context).updatePrivateContact(entry);

                    // A kind-4 record is inserted only when the contact was missing from the
                    // private list, so later updates for the same contact skip this insert.
                    if (!hasAdded) {
                        FunctionRecord subscribeBean = new FunctionRecord(entry.getJid(), 4, 0, DateUtil.currentTimestamp());
                        Logger.log(android.util.Log.DEBUG, "rk12----NotifyService--- p286 ----- bean:" + subscribeBean);
                        Logger.log(android.util.Log.DEBUG, "rk12----NotifyService--- p287 ----- saveOrUpdate   from  here111:");
                        SubscribeManager2.getInstance(context).insertSubscribe(subscribeBean);
                    }

                }
            } else if (ItemType.both.equals(entry.getItemType())) {
                // Covers a contact not yet known as mutual that has just become both. It is
                // cached, stored as a private friend, given a subscribe record, marked in the
                // recommend store and shown in the friend circle.
                ContacterManager.userCache.put(entry.getJid(), entry);
                Logger.log(android.util.Log.DEBUG, "rk12----NotifyService---notify--- entriesUpdated --p284--- user :" + entry);
                intent.putExtra("lovesong_user", entry);
                ArrayList<User> list = new ArrayList<>();
                list.add(entry);
                ContacterManager.getInstance(context).updatePrivateFriends(list);
                FunctionRecord subscribeBean = null;
                Logger.log(android.util.Log.DEBUG, "rk12----NotifyService--- p315 ----- friend_verification::" + SelranoUtil.loadUserSettings(context).getFriendVerification());

                // The new record's kind follows the existing record's level. Level 0 or -1, or no
                // record at all, gives 4, and level 1 gives 6. Any other level leaves
                // subscribeBean null when it reaches insertSubscribe.
                FunctionRecord subscribeBean2 = SubscribeManager2.getInstance(context).getSubscribeBean(entry.getJid());
                if (subscribeBean2 != null) {
                    if (subscribeBean2.getLevel() == 0 || subscribeBean2.getLevel() == -1) {
                        subscribeBean = new FunctionRecord(entry.getJid(), 4, 0, DateUtil.currentTimestamp());
                    } else if (subscribeBean2.getLevel() == 1) {
                        subscribeBean = new FunctionRecord(entry.getJid(), 6, 0, DateUtil.currentTimestamp());
                    }

                } else {
                    subscribeBean = new FunctionRecord(entry.getJid(), 4, 0, DateUtil.currentTimestamp());
                }


                Logger.log(android.util.Log.DEBUG, "rk12----NotifyService--- p322 ----- saveOrUpdate   from  here222:");
                SubscribeManager2.getInstance(context).insertSubscribe(subscribeBean);

                RecommendManager.getInstance(context).updateUserStatus(2, entry.getJid());


                Logger.log(android.util.Log.DEBUG, "rk12----NotifyService--- after ----- user   p296");
                // getUserPart strips the domain here, and SendPacketTask adds the tag-based domain
                // back on its worker thread.
                new SendPacketTask(context).execute(StringUtil.getUserPart(entry.getJid()));
            }
            AppContext.getLocalBroadcastManager().sendBroadcast(intent);
        }

        @Override
        public void onDisconnected() throws RemoteException {
            // Only signals listeners with roster.subscribe. connectStatus is not touched here and
            // is updated in onUnreadChanged.
            Intent intent = new Intent();
            intent.setAction("roster.subscribe");
            AppContext.getLocalBroadcastManager().sendBroadcast(intent);
        }

        @Override
        public void onNotice(NoticeBean noticeBean) throws RemoteException {
            // The whole NoticeBean travels under refresh_notice_type. The action defaults to
            // sayhi, and any type not matched below keeps it.
            Intent intent = new Intent();
            intent.putExtra("refresh_notice_type", noticeBean);
            intent.setAction("sayhi");//default value
            // A null type returns before the broadcast, so such a notice reaches no listener.
            if (noticeBean.getType() == null) {
                return;
            }
            switch (noticeBean.getType()) {
                // Both friend-circle types share one action and pass the title as revertJID.
                case coverpraise:
                    intent.setAction("action_new_revert_friendcircle");
                    intent.putExtra("revertJID", noticeBean.getTitle());
                    break;
                case irevert:
                    intent.setAction("action_new_revert_friendcircle");
                    intent.putExtra("revertJID", noticeBean.getTitle());
                    break;
                case verification:
                    // Builds the signed-in account's own JID with the XMPP server name and drops
                    // it from the pending map once verification is reported.
                    ContactAdapter.pendingJids.remove(StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getDefaultTitle(), AppConstant.xmppServerName));
                    intent.setAction("action_email_validate");
                    intent.putExtra("email", noticeBean.getContent());
                    break;
                case webcivetlogin:
                    intent.setAction("action_webcivet_login");
                    intent.putExtra("status", noticeBean.getUrl());
                    break;
                case recommendfriend:
                    intent.setAction("action_new_recommend");
                    break;
                case inews:
                    intent.setAction("selrano_news");
                    break;
                case civetmall:
                    intent.setAction("action_new_mall");
                    break;
                case sayHi:
                    intent.setAction("sayhi");
                    break;
                case pttmissedcall:
                    intent.setAction("ptt_missed_call");
                    break;
                // Both location types carry room, sender JID and count. new_locations adds
                // coordinates, while immediate_location sends the URL as status instead.
                case new_locations:
                    intent.setAction("location_change");
                    intent.putExtra("room", noticeBean.getAddress());
                    intent.putExtra("jid", noticeBean.getTitle());
                    intent.putExtra("longitude", noticeBean.getLongitude());
                    intent.putExtra("latitude", noticeBean.getLatitude());
                    intent.putExtra("countInShare", noticeBean.getPriority());
                    break;
                case immediate_location:
                    intent.setAction("share_location");
                    intent.putExtra("room", noticeBean.getAddress());
                    intent.putExtra("jid", noticeBean.getTitle());

                    intent.putExtra("status", noticeBean.getUrl());
                    intent.putExtra("countInShare", noticeBean.getPriority());
                    break;
                case ifriendcircle:
                    intent.setAction("action_refresh_notice");
                    break;
                case oa_ad_update:
                    intent.setAction("refresh_oa_ad");
                    break;
                case oa_func_update:
                    intent.setAction("refresh_oa_func");
                    break;
            }
            AppContext.getLocalBroadcastManager().sendBroadcast(intent);
        }

        @Override
        public void onUserAdded(User entry) throws RemoteException {
            Logger.log(android.util.Log.DEBUG, "rk ----------NotifyService -------> entriesAdded " + entry);
        }

        @Override
        public void onStatusText(String statusText) throws RemoteException {
            Logger.log(android.util.Log.DEBUG, "rk ----------NotifyService -------> statusText " + statusText);
        }

        /**
         * The value is used as the connection state: it overwrites connectStatus and is forwarded
         * as connect_status.
         */
        @Override
        public void onUnreadChanged(int status) throws RemoteException {
            Logger.log(android.util.Log.DEBUG, "vbn setTopTitle notifyXmppConnection = " + status);
            connectStatus = status;
            // For state 2, listeners get roster.updated before FirstLoginSyncTask starts with the
            // current login config. The status broadcast below is sent for every value, 2
            // included.
            if (status == 2) {
                PreferenceConfig preferenceConfig = SelranoUtil.getLoginConfig(context);
                Intent intent = new Intent();
                intent.setAction("roster.updated");
                AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                new FirstLoginSyncTask(context, preferenceConfig).execute();

            }
            Intent intent = new Intent("action_xmpp_connenct_status");
            intent.putExtra("connect_status", status);
            AppContext.getLocalBroadcastManager().sendBroadcast(intent);
        }

        @Override
        public void onUserRemoved(User entry) throws RemoteException {
            // Clears the user from the contact cache and from the pending map before the
            // roster.deleted broadcast, which carries no JID.
            Logger.log(android.util.Log.DEBUG, "rk ----------NotifyService -------> entriesDeleted " + entry);
            Intent intent = new Intent();
            intent.setAction("roster.deleted");

            if (ContacterManager.userCache != null) {
                ContacterManager.userCache.remove(entry.getJid());
            }
            if (ContactAdapter.pendingJids.containsKey(entry.getJid()))
                ContactAdapter.pendingJids.remove(entry.getJid());
            AppContext.getLocalBroadcastManager().sendBroadcast(intent);
        }

        @Override
        public void onMessageReceived(IMMessage msg, boolean delay) throws RemoteException {
            // The message goes inside a Bundle under immessage.key, and the delay flag is passed
            // as isReply.
            Intent finishIntent = new Intent("com.sendmessage.finish");
            Bundle bundle2 = new Bundle();
            bundle2.putParcelable("immessage.key", msg);

            finishIntent.putExtras(bundle2);
            finishIntent.putExtra("isReply", delay);
            AppContext.getLocalBroadcastManager().sendBroadcast(finishIntent);
        }

        @Override
        public void onMultiChatUpdate(MultiBean multiBean) throws RemoteException {
            Intent intent = new Intent();
            Logger.log(android.util.Log.DEBUG, "ppx  motifygroup----action----->" + multiBean.getAction());
            // Each listed action sets one action string and one boolean flag, and confId is added
            // below for all of them. Any other action returns at default with no broadcast.
            switch (multiBean.getAction()) {
                case addParticipant:
                    intent.setAction("multiuserchat.participant.status.change");
                    intent.putExtra("addParticipant", true);
                    break;
                case leave:
                    intent.setAction("action_leave_romm_from_web");
                    intent.putExtra("refreshChatRecord", true);
                    break;
                case changNickName:
                    intent.setAction("multiuserchat.participant.status.change");
                    intent.putExtra("changeNickname", true);
                    break;
                case changeAnnouncement:
                    intent.setAction("multiuserchat.info.change");
                    intent.putExtra("refreshRoomAnnounce", true);
                    break;
                case changeSubject:
                    intent.setAction("multiuserchat.info.change");
                    intent.putExtra("refreshRoomName", true);
                    break;
                case kickParticipant:
                    intent.setAction("multiuserchat.participant.status.change");
                    intent.putExtra("kickParticipant", true);
                    break;
                case setMaxUsers:
                    intent.setAction("multiuserchat.info.change");
                    intent.putExtra("refreshRoomLimit", true);

                    break;
                case needAuth:
                    intent.setAction("multiuserchat.info.change");
                    intent.putExtra("refreshNeedAuth", true);
                    break;
                default:
                    return;
            }

            intent.putExtra("confId", multiBean.getRoomId());
            AppContext.getLocalBroadcastManager().sendBroadcast(intent);
        }

        @Override
        public void onMessageReplaced(IMMessage immsg, IMMessage nomsg, int msg_showstatus)
                throws RemoteException {
            // immsg goes under immessage.key and nomsg under immessage.time.stamp, together with
            // the show-status number.
            Intent intent = new Intent("roster.newmessage");
            intent.putExtra("immessage.key", immsg);
            intent.putExtra("immessage.time.stamp", nomsg);
            intent.putExtra("msg_showstatus", msg_showstatus);
            Logger.log(android.util.Log.DEBUG, "vbn    NotifyService     setTopTitle notifyXmppConnection = " + nomsg);
            AppContext.getLocalBroadcastManager().sendBroadcast(intent);
        }

        @Override
        public void onBadgeCount(int conuntInteger) throws RemoteException {
            Logger.log(android.util.Log.DEBUG, "vbn --------------- NotifyService --------notifyForceLogout  " + conuntInteger);
            // forceLogout works as a one-shot suppression flag. When it is set, this call clears
            // it and skips the logout broadcast, so the next call sends it.
            if (BaseActivity.forceLogout) {
                BaseActivity.forceLogout = false;
                return;
            }

            ((AppContext) AppContext.getAppContext()).sendLogoutBroadcast(conuntInteger);
        }

        @Override
        public void onInvitation(String from, String keyFrom, String keyTimeStamp) throws RemoteException {
            Logger.log(android.util.Log.DEBUG, "vbn ----------NotifyService -------> notifyReplyMessage ");
            // Forwards the sender and both keys unchanged under the reply keys. Nothing is stored
            // here.
            Intent intent = new Intent("roster.reply_message");
            intent.putExtra("immessage.from", from);
            intent.putExtra("reply.message.key", keyFrom);
            intent.putExtra("reply.read.time.key", keyTimeStamp);
            AppContext.getLocalBroadcastManager().sendBroadcast(intent);
        }

        @Override
        public void onSubscribe(String jid) throws RemoteException {

            Intent intent = new Intent("rejoin_multiuserroom_success");
            // Looks up the stored conference info for the room JID, using the service itself as
            // context rather than the context field.
            intent.putExtra("confInfo", ConferenceDao.getInstance(NotifyService.this).getConfInfo(jid));
            AppContext.getLocalBroadcastManager().sendBroadcast(intent);
        }

        @Override
        public void onUnsubscribe(String jid) throws RemoteException {
            // Only drops the JID from the pending map, with no broadcast.
            ContactAdapter.pendingJids.remove(jid);
        }

        @Override
        public void onUserStatusChanged(User user) throws RemoteException {
            Logger.log(android.util.Log.DEBUG, "vbn ----------NotifyService -------> notifyPresenceChanged ");
            try {
                Intent intent = new Intent();
                intent.setAction("roster.presence.changed");
                // A mutual private contact has its cached entry replaced by this user object,
                // forced to both, so the cache holds the latest presence.
                if (ContacterManager.getInstance(context).isBothPrivateContact(user.getJid())) {

                    ContacterManager.userCache.remove(user.getJid());
                    user.setItemType(ItemType.both);
                    ContacterManager.userCache.put(user.getJid(), user);
                }
                // The presence broadcast goes out only when isPullback holds for the JID. Any
                // exception in these lookups is printed and the event is dropped.
                if (ContacterManager.getInstance(context).isPullback(user.getJid())) {
                    intent.putExtra("JID", user.getJid());
                    AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onGroupNotice(String s) throws RemoteException {
            Intent intent = new Intent("GROUP_CHANGE");
            intent.putExtra("person_group", s);
            // The same string is set as the nickname on the login config object and saved as
            // person_group, with null stored as an empty string.
            SelranoUtil.getLoginConfig(context).setNickname(s);
            SelranoUtil.saveLoginSetting(context, "person_group", s == null ? "" : s);
            AppContext.getLocalBroadcastManager().sendBroadcast(intent);
        }
    }

    /**
     * A cached interface is probed with getConnectionState. A RemoteException means the binding is
     * dead, so it is unbound, cleared and bound again. A missing interface always binds, and a
     * working one only refreshes connectStatus.
     */
    public void bindRemoteService() {
        boolean needbind = false;
        if (remoteService != null) {
            try {
                connectStatus = remoteService.getConnectionState();
                needbind = false;
            } catch (RemoteException e) {
                unbindRemoteService();
                // unbindRemoteService does not clear the static, so it is cleared here before
                // rebinding.
                remoteService = null;
                e.printStackTrace();
                needbind = true;
            }
        } else {
            needbind = true;
        }
        if (needbind) {
            Intent intent = new Intent();
            intent.setClass(this, OpenService.class);
            // BIND_AUTO_CREATE creates OpenService if it is not running. The interface arrives
            // later in serviceConnection.onServiceConnected.
            getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbindRemoteService() {
        Logger.log(android.util.Log.DEBUG, "qwt ----NotifyService ----------unbindRemoteService " + remoteService);
        try {
            // Skipped when no interface is cached. unbindService throws IllegalArgumentException
            // for a connection that is not registered, and the catch prints it.
            if (remoteService != null) {
                // the connection was bound through the application context
                getApplicationContext().unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(android.util.Log.DEBUG, "qwtag --------- NotifyService    onCreate");
    }

    @Override
    public void onDestroy() {
        Logger.log(android.util.Log.DEBUG, "qwtag --------- NotifyService    onDestroy");
        // Unbinding here keeps the binding from outliving this instance. remoteService keeps its
        // last value afterwards.
        unbindRemoteService();
        super.onDestroy();
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // Set first because the callbacks and SendPacketTask read this field.
        context = this;
        Logger.log(android.util.Log.DEBUG, "qwtag --------- NotifyService    onHandleWork");
        Intent service = new Intent();
        service.setClass(this, OpenService.class);
        // OpenService is started as well as bound, so it keeps running after this service unbinds
        // in onDestroy.
        context.startService(service);
        bindRemoteService();
    }

    /**
     * Passes the intent to the superclass, so an intent delivered by startService (as in
     * getRemoteService) is queued and handed to onHandleWork where the platform allows it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log(android.util.Log.DEBUG, "qwtag --------- NotifyService    onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // With START_NOT_STICKY, the system does not recreate this service after its process is
        // killed unless a new intent arrives.
        return Service.START_NOT_STICKY;
    }
}
