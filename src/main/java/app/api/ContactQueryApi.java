package app.api;

import android.content.Context;

import app.model2.FaceRecognitionInfo;

/**
 * A CallbackSource. countContacts takes the FaceRecognitionInfo type that queryContacts returns.
 */
public interface ContactQueryApi extends CallbackSource {
	public FaceRecognitionInfo queryContacts(String account,String rCallId);
	public String formatContactName(String msgId, String listMode, String userId, String email);
	public int countContacts(Context context,FaceRecognitionInfo phoneNumber, String phoneNumber10);
}
