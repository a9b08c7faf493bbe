package app.api;

import android.content.Context;

import app.model2.FaceRecognitionInfo;

/**
 * A CallbackSource. countContacts takes the FaceRecognitionInfo type that queryContacts returns.
 */
public interface ContactQueryApi extends CallbackSource {
	public FaceRecognitionInfo queryContacts(String strAuthID,String strRecTime);
	public String formatContactName(String strPhotoStr, String strAuthID, String mHeight, String mWidth);
	public int countContacts(Context mContext,FaceRecognitionInfo faceRecognitionInfo, String strAuthID);
}
