package app.api;

import android.content.Context;

import app.model2.FaceRecognitionInfo;

/**
 * A CallbackSource. uploadFaceImage takes the FaceRecognitionInfo type that getFaceTracker returns.
 */
public interface ContactQueryApi extends CallbackSource {
	public FaceRecognitionInfo getFaceTracker(String strAuthID,String strRecTime);
	public String postFacePicInfo(String strPhotoStr, String strAuthID, String method, String threshold);
	public int uploadFaceImage(Context mContext,FaceRecognitionInfo faceRecognitionInfo, String strAuthID);
}
