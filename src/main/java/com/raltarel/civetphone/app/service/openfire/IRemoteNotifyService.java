package com.raltarel.civetphone.app.service.openfire;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.raltarel.civetphone.model.bean.IMMessage;

import java.util.List;

/**
 * OpenService's binder (IMConnection) as the call screens and the token service use it.
 */
public interface IRemoteNotifyService extends IInterface {

    /** Checks the chat connection and reconnects it when it no longer answers. */
    void connect() throws RemoteException;

    boolean isConnected() throws RemoteException;

    /** Creates the room, or invites the members into it (IMConnection.createRoom). */
    boolean inviteMembers(String roomId, String roomName, List<String> members, String subject,
            String description, boolean isNotice) throws RemoteException;

    void sendMessage(IMMessage msg) throws RemoteException;

    /** Sends this device's push token to the server again. */
    void updateToken() throws RemoteException;

    abstract class Stub {
        public static IRemoteNotifyService asInterface(IBinder obj) {
            return IMConnection.Stub.asInterface(obj);
        }
    }
}
