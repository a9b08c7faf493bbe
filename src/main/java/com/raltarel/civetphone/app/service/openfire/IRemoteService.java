package com.raltarel.civetphone.app.service.openfire;

import android.os.IInterface;
import android.os.RemoteException;

import com.raltarel.civetphone.model.bean.VCardInfo;

/**
 * OpenService's binder (IMConnection) as the web page fragment uses it.
 */
public interface IRemoteService extends IInterface {

    VCardInfo getVCard(String jid) throws RemoteException;
}
