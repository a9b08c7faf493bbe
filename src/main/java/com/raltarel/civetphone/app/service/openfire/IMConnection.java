package com.raltarel.civetphone.app.service.openfire;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.VCardInfo;

import java.util.List;

/**
 * The binder interface of OpenService, as an AIDL compiler would generate it (local binders only:
 * OpenService runs in the app's process). IRemoteService, NotifyRemoteService, IRemoteNotifyService,
 * OpenServiceBinder and IContactService are the names other screens give the same binder; Stub
 * answers their calls with the methods below.
 */
public interface IMConnection extends IInterface, IRemoteService, NotifyRemoteService, IRemoteNotifyService,
        OpenServiceBinder, IContactService {

    boolean downloadFile(String url, String savePath, String smsId) throws RemoteException;

    boolean execute(ContactBean contact) throws RemoteException;

    boolean updateVCard(VCardInfo vCard) throws RemoteException;

    VCardInfo getVCard(String selranoId) throws RemoteException;

    boolean joinNewRoom(String confId, String nickname, boolean isSaveToContacts) throws RemoteException;

    void logout() throws RemoteException;

    boolean startReadCountdown(String jid, int count, String savePath) throws RemoteException;

    boolean joinRoomByIQ(String confId, String userJid, String nickname, String source) throws RemoteException;

    boolean createRoom(String roomId, String roomName, List<String> memberUserNames, String subject,
            String description, boolean isNotice) throws RemoteException;

    void sendMessage(IMMessage msg) throws RemoteException;

    boolean sendMulti(MultiBean multi) throws RemoteException;

    void unregisterNotifyCallback(String key, NotifyCallback listener) throws RemoteException;

    void registerNotifyCallback(String key, NotifyCallback listener) throws RemoteException;

    void setLocaleLanguage() throws RemoteException;

    void pingConnection() throws RemoteException;

    void addUploadCallback(String flag, UploadCallback listener) throws RemoteException;

    void removeUploadCallback(UploadCallback listener) throws RemoteException;

    boolean isAuthenticated() throws RemoteException;

    boolean isConnected() throws RemoteException;

    int getConnectionState() throws RemoteException;

    int signIn(String userName, String password, boolean needBindDevice) throws RemoteException;

    /** Joins the room again. */
    boolean rejoinRoom(String confId, boolean fresh) throws RemoteException;

    /** Runs a group action (sendMulti). */
    boolean handleMultiBean(MultiBean multi) throws RemoteException;

    /** True when the connection is up and signed in (isAuthenticated). */
    boolean isReady() throws RemoteException;

    /** Runs a group action (sendMulti). */
    boolean sendGroupAction(MultiBean multi) throws RemoteException;

    /** Creates the room or invites the members into it (createRoom). */
    boolean inviteToRoom(String roomId, String roomName, List<String> members, String subject,
            String description, boolean isNotice) throws RemoteException;

    abstract class Stub extends Binder implements IMConnection {
        public static final String DESCRIPTOR = "com.raltarel.civetphone.app.service.openfire.IMConnection";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind an in-process binder, null for any other binder. */
        public static IMConnection asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IMConnection ? (IMConnection) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean handleMultiBean(MultiBean multi) throws RemoteException {
            return sendMulti(multi);
        }

        @Override
        public boolean isReady() throws RemoteException {
            return isAuthenticated();
        }

        @Override
        public boolean sendGroupAction(MultiBean multi) throws RemoteException {
            return sendMulti(multi);
        }

        @Override
        public boolean inviteToRoom(String roomId, String roomName, List<String> members, String subject,
                String description, boolean isNotice) throws RemoteException {
            return createRoom(roomId, roomName, members, subject, description, isNotice);
        }

        // IRemoteNotifyService
        @Override
        public void connect() throws RemoteException {
            pingConnection();
        }

        @Override
        public boolean inviteMembers(String roomId, String roomName, List<String> members, String subject,
                String description, boolean isNotice) throws RemoteException {
            return createRoom(roomId, roomName, members, subject, description, isNotice);
        }

        @Override
        public void updateToken() throws RemoteException {
            final XmppConnection connection = OpenService.connection;
            if (connection != null) {
                connection.submitTask(new Runnable() {
                    public void run() {
                        connection.updateDeviceToken();
                    }
                });
            }
        }

        // OpenServiceBinder
        @Override
        public void registerCallback(String key, OpenServiceCallback callback) throws RemoteException {
            addUploadCallback(key, callback);
        }

        @Override
        public void setCurrentChat(String key, OpenServiceCallback callback) throws RemoteException {
            addUploadCallback(key, callback);
        }

        @Override
        public void removeCallback(OpenServiceCallback callback) throws RemoteException {
            removeUploadCallback(callback);
        }

        @Override
        public void refreshCounts() throws RemoteException {
            setLocaleLanguage();
        }

        @Override
        public void refreshChat() throws RemoteException {
            pingConnection();
        }

        @Override
        public void unregister() throws RemoteException {
            isConnected();
        }

        @Override
        public boolean sendReadReceipt(String msgKey, int countdown, String filePath) throws RemoteException {
            return startReadCountdown(msgKey, countdown, filePath);
        }

        @Override
        public VCardInfo getVCardInfo(String jid) throws RemoteException {
            return getVCard(jid);
        }

        // IContactService
        @Override
        public boolean sendContactRequest(ContactBean contact) throws RemoteException {
            return execute(contact);
        }
    }
}
