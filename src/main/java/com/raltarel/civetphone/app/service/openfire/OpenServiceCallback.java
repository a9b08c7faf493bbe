package com.raltarel.civetphone.app.service.openfire;

import android.os.RemoteException;

/**
 * UploadCallback as the chat screen names it: counts are the read-countdowns, refresh the end
 * of a download.
 */
public interface OpenServiceCallback extends UploadCallback {

    void onCountChanged(String[] msgIds, int[] counts) throws RemoteException;

    void onRefresh() throws RemoteException;

    abstract class Stub extends UploadCallback.Stub implements OpenServiceCallback {

        @Override
        public void onFileBatch(String[] ids, int[] counts) throws RemoteException {
            onCountChanged(ids, counts);
        }

        @Override
        public void onComplete() throws RemoteException {
            onRefresh();
        }
    }
}
