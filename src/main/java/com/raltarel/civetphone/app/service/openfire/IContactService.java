package com.raltarel.civetphone.app.service.openfire;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * OpenService's binder (IMConnection) as the contact screens use it: a ContactBean carries the
 * contact action (add, delete, rename...) that the connection runs.
 */
public interface IContactService extends IInterface {

    boolean sendContactRequest(ContactBean contact) throws RemoteException;

    boolean execute(ContactBean contact) throws RemoteException;

    abstract class Stub {
        public static IContactService asInterface(IBinder obj) {
            return IMConnection.Stub.asInterface(obj);
        }
    }
}
