package com.raltarel.civetphone.app.service.openfire;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback interface OpenService calls with upload progress, read-countdowns and finished
 * downloads (AIDL-style, local binders only).
 */
public interface UploadCallback extends IInterface {

    void onProgress(String key, int progress) throws RemoteException;

    void onFileBatch(String[] ids, int[] counts) throws RemoteException;

    void onComplete() throws RemoteException;

    abstract class Stub extends Binder implements UploadCallback {
        public static final String DESCRIPTOR = "com.raltarel.civetphone.app.service.openfire.UploadCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static UploadCallback asInterface(IBinder obj) {
            IInterface iin = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof UploadCallback ? (UploadCallback) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
