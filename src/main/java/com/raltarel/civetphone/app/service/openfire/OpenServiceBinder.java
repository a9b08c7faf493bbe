package com.raltarel.civetphone.app.service.openfire;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.VCardInfo;

/**
 * OpenService's binder (IMConnection) as the chat screens use it.
 */
public interface OpenServiceBinder extends IInterface {

    /** Registers the callback for upload progress and countdowns, and marks the key as the open chat. */
    void registerCallback(String key, OpenServiceCallback callback) throws RemoteException;

    void setCurrentChat(String key, OpenServiceCallback callback) throws RemoteException;

    void removeCallback(OpenServiceCallback callback) throws RemoteException;

    /** Applies the chosen language to the service's resources. */
    void refreshCounts() throws RemoteException;

    /** Checks the chat connection and reconnects it when it no longer answers. */
    void refreshChat() throws RemoteException;

    /** Stops the read-countdowns and deletes the files they were counting for. */
    void unregister() throws RemoteException;

    /** Starts the countdown of a read message (one step a second); its file goes at zero. */
    boolean sendReadReceipt(String msgKey, int countdown, String filePath) throws RemoteException;

    boolean downloadFile(String url, String savePath, String smsId) throws RemoteException;

    void sendMessage(IMMessage msg) throws RemoteException;

    VCardInfo getVCardInfo(String jid) throws RemoteException;

    abstract class Stub {
        public static OpenServiceBinder asInterface(IBinder obj) {
            return IMConnection.Stub.asInterface(obj);
        }
    }
}
