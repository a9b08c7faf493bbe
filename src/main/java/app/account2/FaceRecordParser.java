/*
 * Uploads a face-recognition record as a multipart form and fetches face tracker settings as JSON,
 * both through static RestClient calls. It also posts a base64 photo for comparison.
 * uploadFaceImage and getFaceTracker use the listener field only in their IOException handlers:
 * ClientProtocolException maps to 1001, ConnectTimeoutException to 1007 and any other IOException
 * to 1002. getFaceTracker hands the raw reply to parseFaceFileInfo, which turns its resultCode
 * into a FaceRecognitionInfo. postFacePicInfo reports failure to callers only through a null
 * return.
 */
package app.account2;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.CallbackSource.ResultListener;
import app.api.ContactQueryApi;
import app.api.DefaultResultListener;
import app.download.RestClient;
import app.download.RestClient.FileParam;
import app.download.RestClient.FormParam;
import app.file.FileUtil;
import logging.Logger;
import app.model2.FaceRecognitionInfo;
import util.StringUtil;

/**
 * Sends face records and fetches face tracker info. listener starts null, and only setListener
 * assigns it. setListener must therefore run before uploadFaceImage or getFaceTracker reach their
 * IOException handlers, which call onError.
 */
public class FaceRecordParser implements ContactQueryApi {

	public ResultListener listener;

	@Override
	public int uploadFaceImage(Context mContext, FaceRecognitionInfo faceRecognitionInfo,String strAuthID) {
		// Stays 0 unless a non-empty reply parses and carries an integer result. A reply without
		// one throws JSONException, which the generic catch swallows, so the 0 is kept.
		int result = 0;
		ArrayList<FormParam> requestParams = new ArrayList<FormParam>();
		ArrayList<FileParam> fileParams = new ArrayList<FileParam>();
		try {
			String imgPath = faceRecognitionInfo.getPhotoFilePath();
			Logger.log(Log.DEBUG, "FaceRecognitionParserImpl===========imagePath>>>>>="+imgPath);

			File imgFile = null;
			// The stored path is relative to the app data directory. A null or empty path leaves
			// imgFile null, as does a file whose length is 0 (File.length also gives 0 for a
			// missing file). The form is then still sent, just without a FaceImage part.
			if(!(imgPath == null || imgPath.equals(""))){
				imgPath = mContext.getApplicationInfo().dataDir + File.separator + imgPath;
				imgFile = new File(imgPath);
				Logger.log(Log.DEBUG, "devA======imagePath=====>>>>>="+imgPath);
				if (imgFile.length() <= 0) {
					imgFile = null;
				}
			}

			// The local names are crossed with the getters, and the form fields below cross them
			// back. The Longitude field therefore carries getLongitude() and the Latitude field
			// getLatitude(), and renaming only one side would swap the values sent.
			String latitude = Double.toString(faceRecognitionInfo.getLongitude());
			String longitude = Double.toString(faceRecognitionInfo.getLatitude());
			String deviceId = faceRecognitionInfo.getDeviceId();
			String selranoVer = faceRecognitionInfo.getSelranoVer();
			String faceCode = Integer.toString(faceRecognitionInfo.getFaceCode());
			String gpsCode = Integer.toString(faceRecognitionInfo.getGpsCode());
			String time = faceRecognitionInfo.getTime();
			String uuid = faceRecognitionInfo.getUuid();
			// The signature is "V0." followed by the SHA-1 hex of the uuid joined to a fixed
			// suffix, so it changes whenever the uuid does.
			String sign = "V0." + StringUtil.sha1Hex(uuid + "SIGN_SALT_PLACEHOLDER");
			String threshold = Double.toString(faceRecognitionInfo.getThreshold());

			// 向服务器发送multipart post
			requestParams.add(new FormParam("SelranoNo", strAuthID));
			requestParams.add(new FormParam("Longitude", latitude));
			requestParams.add(new FormParam("Latitude", longitude));
			requestParams.add(new FormParam("DeviceID", deviceId));
			requestParams.add(new FormParam("SelranoVer", selranoVer));
			requestParams.add(new FormParam("FaceCode", faceCode));
			requestParams.add(new FormParam("GpsCode", gpsCode));
			requestParams.add(new FormParam("Time", time));
			requestParams.add(new FormParam("Uuid", uuid));
			requestParams.add(new FormParam("Sign", sign));
			requestParams.add(new FormParam("Threshold", threshold));

			requestParams.add(new FormParam("Device", "Android"));
			// Joins the two Google coordinates with a comma, e.g. 22.5 and 114.1 give
			// "22.5,114.1".
			requestParams.add(new FormParam("Other", String.valueOf(faceRecognitionInfo.getGoogleLatitude() + ","
					+ faceRecognitionInfo.getGoogleLongitude())));
			if (imgFile != null) {
				fileParams.add(new FileParam("FaceImage", imgFile));
			}
			Logger.log(Log.DEBUG, "FaceRecognitionParserImpl.uploadFaceRecord==request  Params==="
					+ requestParams.toString());
			Logger.log(Log.DEBUG, "FaceRecognitionParserImpl.uploadFaceRecord==request  fileParams==="
					+ fileParams.toString());
			String response = RestClient
					.uploadFilesToSecondary("UploadFaceImage", fileParams, requestParams);
			if (null != response && !"".equals(response)) {
				JSONObject json = new JSONObject(response);
				result = json.getInt("result");
			}
			Logger.log(Log.DEBUG, "FaceRecognitionParserImpl.uploadFaceRecord==response  content===" + response);
			FileUtil.ignore(requestParams.toString() + fileParams.toString(), response);

		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}
			e.printStackTrace();
		} catch (Exception e) {
			// Failures other than IOException, such as a malformed JSON reply, are printed and
			// never reach the listener. The caller then sees only the 0 result.
			e.printStackTrace();
		}
		return result;

	}
	
	@Override
	public FaceRecognitionInfo getFaceTracker(String strAuthID, String strRecTime) {
		FaceRecognitionInfo faceRecognitionInfo = null;
		String content = null;
		try {
			JSONObject jsonObject = new JSONObject();
			// The inner catch lets the request go out even if a put fails; the body then lacks
			// that key.
			try {
				jsonObject.put("username", strAuthID);
				jsonObject.put("updateTime", strRecTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String requestBody = jsonObject.toString();
			Logger.log(Log.DEBUG, "FaceRecognitionParserImpl.getMyFaceFile------requestBody =========" + requestBody);
			content = RestClient.putToSecondary("GetFaceTracker", requestBody);
			Logger.log(Log.DEBUG, "FaceRecognitionParserImpl.getMyFaceFile-------content =========" + content);
		} catch (IOException e) {
			if (e instanceof ClientProtocolException) {
				listener.onError(1001, null);
			} else if (e instanceof ConnectTimeoutException) {
				listener.onError(1007, null);
			} else {
				listener.onError(1002, null);
			}
			e.printStackTrace();
		}
		// content is null only after a network failure, and the method then returns null. An empty
		// reply still goes to parseFaceFileInfo, which fails to parse it and also returns null.
		if (content != null) {
			faceRecognitionInfo = parseFaceFileInfo(content);
		}
		return faceRecognitionInfo;
	}

	/**
	 * Returns null when content is not JSON or lacks an integer resultCode, because both throw
	 * before the object is created. Otherwise the object is filled from results for 200, gets
	 * faceCode 510 for 510, and stays empty for any other code.
	 */
	public final FaceRecognitionInfo parseFaceFileInfo(String content) {
		FaceRecognitionInfo faceRecognitionInfo = null;
		try {
			JSONObject jsonObject = new JSONObject(content);
			int resultCode = jsonObject.getInt("resultCode");
			Logger.log(Log.DEBUG, "FaceRecognitionParserImpl.parserFaceFileInfo============resultCode=" + resultCode);
			faceRecognitionInfo = new FaceRecognitionInfo();
			switch (resultCode) {
			case 200:
				JSONObject results = jsonObject.getJSONObject("results");
				// threshold, updateTime and MD5 are read only when trackerURL is present. A 200
				// reply without a results object throws at getJSONObject, and the still-empty
				// object is returned.
				if (results.has("trackerURL")) {
					faceRecognitionInfo.setTrackerUrl(results.getString("trackerURL"));
					if (results.has("threshold")) {
						faceRecognitionInfo.setThreshold(results.getDouble("threshold"));
					}
					if (results.has("updateTime")) {
						faceRecognitionInfo.setUpdateTime(results.getString("updateTime"));
					}
					if (results.has("MD5")) {
						faceRecognitionInfo.setDatMD5(results.getString("MD5"));
					}
				}
				Logger.log(Log.DEBUG,
						"FaceRecognitionParserImpl.parserFaceFileInfo============TrackerUrl="
								+ faceRecognitionInfo.getTrackerUrl());
				break;
			case 510:
				faceRecognitionInfo.setFaceCode(510);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return faceRecognitionInfo;
	}

	@Override
	public String postFacePicInfo(String strPhotoStr,String strAuthID, String method, String threshold) {
		// Returns the raw reply, or null when building the JSON or sending the request fails; no
		// listener callback is made.
		JSONObject jsonObject = new JSONObject();
		String content = null;
		try {
			jsonObject.put("base64", strPhotoStr);
			jsonObject.put("empno", strAuthID);
			jsonObject.put("method", method);
			jsonObject.put("threshold", threshold);
			content = RestClient.post2("http://faceapi.example", "/abin/face/face.ashx",
					jsonObject.toString());
			Logger.log(Log.DEBUG, "FaceRecognitionParserImpl.postFacePicInfo==response  content===" + content);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return content;
	}

	@Override
	public void setListener(ResultListener listener) {
		// A null argument installs a DefaultResultListener, so after this call the onError calls
		// in the IOException handlers have a target.
		if (listener != null) {
			this.listener = listener;
		} else {
			this.listener = new DefaultResultListener();
		}
	}

}
