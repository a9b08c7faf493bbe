package api.bridge;

import android.content.Context;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.FaceRecognitionInfo;

public class ItemApi {
    /**
     * username is passed before updateTime, as in the service call.
     */
    public FaceRecognitionInfo findItem(CallbackSource.ResultListener listener, String username, String updateTime){
        return ObjectFactory.itemService(listener).queryContacts(username,updateTime);
    }
    public String getDisplayName(CallbackSource.ResultListener listener, String strPhotoStr, String strAuthID, String key, String subKey){
        return ObjectFactory.itemService(listener).formatContactName(strPhotoStr,strAuthID,key, subKey);
    }
    /**
     * Takes the Context per call, since this class keeps none. The int result is returned as is.
     */
    public int saveItem(CallbackSource.ResultListener listener, Context context,FaceRecognitionInfo item, String imageType){
        return ObjectFactory.itemService(listener).countContacts(context,item,imageType);
    }

    /** The face model of an account changed since a time (GetFaceTracker). */

    public FaceRecognitionInfo fetchFaceData(CallbackSource.ResultListener listener, String account, String updateTime) {

        return ObjectFactory.itemService(listener).queryContacts(account, updateTime);

    }

    /** Uploads an attendance record; 1 when the server took it. */

    public int uploadRecord(CallbackSource.ResultListener listener, Context context, FaceRecognitionInfo record, String account) {

        return ObjectFactory.itemService(listener).countContacts(context, record, account);

    }
}
