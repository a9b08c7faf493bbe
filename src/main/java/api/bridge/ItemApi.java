package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.FaceRecognitionInfo;

public class ItemApi {
    /**
     * username is passed before updateTime, as in the service call.
     */
    public FaceRecognitionInfo getFaceTracker(CallbackSource.ResultListener listener, String username, String updateTime){
        return ObjectFactory.faceService(listener).getFaceTracker(username,updateTime);
    }
    public String postFacePicInfo(CallbackSource.ResultListener listener, String strPhotoStr, String strAuthID, String method, String threshold){
        return ObjectFactory.faceService(listener).postFacePicInfo(strPhotoStr,strAuthID,method, threshold);
    }
    /**
     * Takes the Context per call, since this class keeps none. The int result is returned as is.
     */
    public int uploadFaceImage(CallbackSource.ResultListener listener, Context context,FaceRecognitionInfo item, String strAuthID){
        return ObjectFactory.faceService(listener).uploadFaceImage(context,item,strAuthID);
    }

    /** The face model of an account changed since a time (GetFaceTracker). */

    public FaceRecognitionInfo fetchFaceData(CallbackSource.ResultListener listener, String account, String updateTime) {

        return ObjectFactory.faceService(listener).getFaceTracker(account, updateTime);

    }

    /** Uploads an attendance record; 1 when the server took it. */

    public int uploadRecord(CallbackSource.ResultListener listener, Context context, FaceRecognitionInfo record, String account) {

        return ObjectFactory.faceService(listener).uploadFaceImage(context, record, account);

    }
}
