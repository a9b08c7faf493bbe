package com.raltarel.civetphone.app.service.openfire;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.User;

/**
 * Callback interface OpenService calls with connection, roster, message and notice events
 * (AIDL-style, local binders only). NotifyService implements it.
 */
public interface NotifyCallback extends IInterface {

    void onServerNotice(String message) throws RemoteException;

    void onUserMessage(User user, String type) throws RemoteException;

    void onDisconnected() throws RemoteException;

    void onNotice(NoticeBean notice) throws RemoteException;

    void onUserAdded(User user) throws RemoteException;

    void onUnreadChanged(int status) throws RemoteException;

    void onUserRemoved(User user) throws RemoteException;

    void onMessageReceived(IMMessage msg, boolean delay) throws RemoteException;

    void onMultiChatUpdate(MultiBean bean) throws RemoteException;

    void onMessageReplaced(IMMessage msg, IMMessage timeStamp, int showStatus) throws RemoteException;

    void onBadgeCount(int count) throws RemoteException;

    void onInvitation(String from, String key, String timeStamp) throws RemoteException;

    void onSubscribe(String jid) throws RemoteException;

    void onUnsubscribe(String jid) throws RemoteException;

    void onUserStatusChanged(User user) throws RemoteException;

    void onGroupNotice(String group) throws RemoteException;

    void onStatusText(String statusText) throws RemoteException;

    abstract class Stub extends Binder implements NotifyCallback {
        public static final String DESCRIPTOR = "com.raltarel.civetphone.app.service.openfire.NotifyCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static NotifyCallback asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof NotifyCallback ? (NotifyCallback) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
