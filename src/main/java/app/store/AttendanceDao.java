/*
 * Stores face-recognition attendance records in two places: rows of the attendance_record table in
 * a per-login SQLite database, and a JSON array kept as one string under the FaceRecord key in the
 * user's shared preferences. The constructor builds the database name from the login name, with a
 * prefix chosen from the configured web-service URL, and puts the DatabaseManager in a static
 * field that every table method reads. Through getInstance one lazily built instance is kept, so
 * the database follows the login of the first context passed in. The short methods near the end
 * forward either to the table operations or to the preference operations, and each preference
 * operation reads the whole array, changes it and writes it back.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.database.SQLiteTemplate.RowMapper;
import app.file.FileUtil;
import logging.Logger;
import app.model2.FaceRecognitionInfo;
import app.util.SelranoUtil;
import util.StringUtil;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceDao {

	public static DatabaseManager database;
	public static AttendanceDao instance;

	public AttendanceDao(Context context) {
        String dbName = "";
		// A URL containing "qa" in any case gives the "ite" prefix. Otherwise a URL containing the
		// second fragment gives "internal", and any other URL uses the bare login name, so each
		// login and environment gets its own database name.
		if(ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")){
			dbName = "ite" + SelranoUtil.getLoginConfig(context).getLoginName();
		}else {
			if(ConfigProperty.resolveWsUrl().contains("10.134")){
				dbName = "internal" + SelranoUtil.getLoginConfig(context).getLoginName();
			}else{
				dbName = SelranoUtil.getLoginConfig(context).getLoginName();
			}
		}
		// The field is static, so constructing another instance, even for a different login,
		// switches the database for every caller that shares the field.
		database = DatabaseManager.getInstance(context, dbName);
	}

	public static AttendanceDao getInstance(Context context) {
		// This check is not synchronized. The first caller's context fixes the login, and a later
		// login change is not picked up while this instance is kept.
		if (instance == null) {
			instance = new AttendanceDao(context);
		}
		return instance;
	}



	/**
	 * Reads every attendance_record row, newest first by the time column, and copies each column
	 * into the matching setter. Time values are ordered as they are stored, so rows follow the
	 * sort order of that text.
	 */
	public List<FaceRecognitionInfo> getAttendanceRecords() {

		SQLiteTemplate dao = SQLiteTemplate.newInstance(database, false);

		List<FaceRecognitionInfo> result = dao.queryList(new RowMapper<FaceRecognitionInfo>() {

			@Override
			public FaceRecognitionInfo mapRow(Cursor cursor, int rowNum) {
				FaceRecognitionInfo info = new FaceRecognitionInfo();

				int columnIndex = cursor.getColumnIndex("photo_path");
				info.setPhotoFilePath(cursor.getString(columnIndex));

				columnIndex = cursor.getColumnIndex("longitude");
				info.setLongitude(cursor.getDouble(columnIndex));

				columnIndex = cursor.getColumnIndex("latitude");
				info.setLatitude(cursor.getDouble(columnIndex));

				columnIndex = cursor.getColumnIndex("device_id");
				info.setDeviceId(cursor.getString(columnIndex));

				columnIndex = cursor.getColumnIndex("selrano_ver");
				info.setSelranoVer(cursor.getString(columnIndex));

				columnIndex = cursor.getColumnIndex("face_code");
				info.setFaceCode(cursor.getInt(columnIndex));


				columnIndex = cursor.getColumnIndex("gps_code");
				info.setGpsCode(cursor.getInt(columnIndex));

				columnIndex = cursor.getColumnIndex("time");
				info.setTime(cursor.getString(columnIndex));

				columnIndex = cursor.getColumnIndex("uuid");
				info.setUuid(cursor.getString(columnIndex));

				columnIndex = cursor.getColumnIndex("threshold");
				info.setThreshold(cursor.getDouble(columnIndex));

				return info;
			}

		}, "select * from attendance_record order by time desc", null);

		return result;
	}
	
	/**
	 * Decodes the FaceRecord array field by field, and a missing or empty preference yields an
	 * empty list. Each entry must carry all ten keys. A missing key or a wrong type throws
	 * JSONException, which is logged, and the list is then returned holding only the entries
	 * decoded before that entry.
	 */
	public  List<FaceRecognitionInfo> getRecordsFromPrefs(Context context){
		SharedPreferences settings = context.getSharedPreferences(SelranoUtil.userPrefsName, context.MODE_PRIVATE);
		String str = settings.getString("FaceRecord","");
		List<FaceRecognitionInfo>  list = new ArrayList<FaceRecognitionInfo>();
		
		try {
			JSONArray jsonArray;
			if(!str.equals("")) {
		        jsonArray = new JSONArray(str);
		    } else {
				jsonArray = new JSONArray();
		    }  
			Logger.log(Log.DEBUG, "FaceManager.getRecordFrSP.jsonArray.." + jsonArray.toString());
			if(jsonArray.length()>0){
				for(int i=0;i<jsonArray.length();i++){
					FaceRecognitionInfo record = new FaceRecognitionInfo();
					JSONObject jsonObject   =   jsonArray.getJSONObject(i);
					record.setPhotoFilePath(jsonObject.getString("photo_path"));
					record.setLongitude(jsonObject.getDouble("longitude"));
					record.setLatitude(jsonObject.getDouble("latitude"));
					record.setDeviceId(jsonObject.getString("device_id"));
					record.setSelranoVer(jsonObject.getString("selrano_ver"));
					record.setFaceCode(jsonObject.getInt("face_code"));
					record.setGpsCode(jsonObject.getInt("gps_code"));
					record.setTime(jsonObject.getString("time"));
					record.setUuid(jsonObject.getString("uuid"));
					record.setThreshold(jsonObject.getDouble("threshold"));
					list.add(record);
				}
			}
			Logger.log(Log.DEBUG, "FaceManager.getRecordFrSP.list.size.." + list.size());
		} catch (Exception e) {
			Logger.log(Log.DEBUG, "FaceManager.getRecordFrSP.Exception.." + e.toString());
			e.printStackTrace();
		}
		return  list;
		
	}
	

	/**
	 * Appends one record by reading, extending and rewriting the stored array. Nothing is merged,
	 * so saving the same uuid twice leaves two entries. Null strings other than uuid are written
	 * as empty strings so the reader's getString calls still find them. On any exception, such as
	 * a malformed stored string or a NaN or infinite coordinate that JSONObject rejects, the
	 * preference is left unchanged.
	 */
	public void saveRecordToPrefs(Context context, FaceRecognitionInfo record){
		SharedPreferences settings = context.getSharedPreferences(SelranoUtil.userPrefsName, context.MODE_PRIVATE);
		String str = settings.getString("FaceRecord","");
		try {
			JSONArray jsonArray;
			if(!str.equals("")) {
		        jsonArray = new JSONArray(str);
		    } else {
				jsonArray = new JSONArray();
		    }  
			Logger.log(Log.DEBUG, "FaceManager.saveToSP.jsonArray.." + jsonArray.toString());
			JSONObject jsonObject  = new JSONObject();
			jsonObject.put("photo_path",record.getPhotoFilePath() == null ? "" : record.getPhotoFilePath());
			jsonObject.put("longitude",record.getLongitude());
			jsonObject.put("latitude",record.getLatitude());
			jsonObject.put("device_id",record.getDeviceId() == null ? "" : record.getDeviceId());
			jsonObject.put("selrano_ver",record.getSelranoVer() == null ? "" : record.getSelranoVer());
			jsonObject.put("face_code",record.getFaceCode());
			jsonObject.put("gps_code",record.getGpsCode());
			jsonObject.put("time",record.getTime() != null ? record.getTime() : "");
			jsonObject.put("uuid",record.getUuid());
			jsonObject.put("threshold",record.getThreshold());
			Logger.log(Log.DEBUG, "FaceManager.saveToSP.jsonObject....." + jsonObject.toString());
			jsonArray.put(jsonObject);
			Logger.log(Log.DEBUG, "FaceManager.saveToSP.jsonArray....." + jsonArray.toString());
			// apply() writes asynchronously. Each call rewrites the whole array, so two of these
			// read-modify-write methods running at once can lose one change.
			settings.edit().putString("FaceRecord",jsonArray.toString()).apply();
		} catch (Exception e) {
			Logger.log(Log.DEBUG, "FaceManager.saveToSP.Exception.." + e.toString());
			e.printStackTrace();
		}
	}


	/**
	 * Rebuilds the array, keeping only entries whose uuid differs. Every entry with a matching
	 * uuid is dropped, and an unknown uuid writes the array back unchanged. An entry without a
	 * uuid key throws inside the loop, and the catch then leaves the stored array as it was.
	 */
	public void removeRecordFromPrefs(Context context, String uuid){
		Logger.log(Log.DEBUG, "FaceManager.removeRecordFrSP.uuid.." + uuid);
		SharedPreferences settings = context.getSharedPreferences(SelranoUtil.userPrefsName, context.MODE_PRIVATE);
		String str = settings.getString("FaceRecord","");
		try {
			JSONArray jsonArray;
			if(!str.equals("")) {
		        jsonArray = new JSONArray(str);
		    } else {
				jsonArray = new JSONArray();
		    }
			JSONArray jsonArrayResult = new JSONArray();
			Logger.log(Log.DEBUG, "FaceManager.removeRecordFrSP.jsonArray.." + jsonArray.toString());
			if(jsonArray.length()>0){
				for (int i=0;i<jsonArray.length();i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Logger.log(Log.DEBUG, "FaceManager.removeRecordFrSP.jsonObject.getString(\"uuid\").." + jsonObject.getString("uuid"));
					if(!jsonObject.getString("uuid").equals(uuid)){
						Logger.log(Log.DEBUG, "FaceManager.removeRecordFrSP.jsonArrayResult.put(jsonObject)........");
						jsonArrayResult.put(jsonObject);
					}
				}
			}

			Logger.log(Log.DEBUG, "FaceManager.removeRecordFrSP.jsonArrayResult.toString().." + jsonArrayResult.toString());
			settings.edit().putString("FaceRecord",jsonArrayResult.toString()).apply();
		} catch (Exception e) {
			Logger.log(Log.DEBUG, "FaceManager.removeRecordFrSP.Exception.." + e.toString());
			e.printStackTrace();
		}
	}
	

	/**
	 * Inserts one row built the same way as the preference entry, with null strings stored as
	 * empty text. The value returned by dao.insert is narrowed to int. No check is made for an
	 * existing row with the same uuid.
	 */
	public int saveAttendanceRecord(FaceRecognitionInfo info) {

		FileUtil.ignore("saveAttenDanceRecordInfo","start======" + info.toString());
		SQLiteTemplate dao = SQLiteTemplate.newInstance(database, false);

		ContentValues values = new ContentValues();
		values.put("photo_path", info.getPhotoFilePath() == null ? "": info.getPhotoFilePath());
		values.put("longitude", info.getLongitude());
		values.put("latitude", info.getLatitude());
		values.put("device_id", info.getDeviceId() == null ? "": info.getDeviceId());
		values.put("selrano_ver", info.getSelranoVer() == null ? "": info.getSelranoVer());
		values.put("face_code", info.getFaceCode());
		values.put("gps_code", info.getGpsCode());
		values.put("time", info.getTime() != null ? info.getTime() : "");
		values.put("uuid", info.getUuid());
		values.put("threshold", info.getThreshold());

		FileUtil.ignore("saveAttenDanceRecordInfo","55");
		int result = (int)dao.insert("attendance_record", values);
		FileUtil.ignore("saveAttenDanceRecordInfo","result =" + result);

		return result;
	}

	public int deleteAttendanceRecord(String uuid) {
		
		// A blank uuid returns 0 before the table is touched, so a null or empty uuid never
		// deletes rows. Otherwise the method returns what deleteWithLog reports for all rows with
		// that uuid.
		if (StringUtil.isBlank(uuid)) {
			return 0;
		}

		return SQLiteTemplate.newInstance(database, false).deleteWithLog("attendance_record", "uuid=?",
				new String[] { uuid });
	}

	/*
	 * The attendance screens' names: the records waiting for upload are the rows above, the ones to
	 * retry are kept in the preferences.
	 */
	public List<FaceRecognitionInfo> getPendingRecords() {

		return getAttendanceRecords();

	}

	/**
	 * Replaces a row by uuid in two separate steps, delete then insert. If the insert fails, the
	 * old row is already gone. With a blank uuid the delete is skipped, so a second row can be
	 * added.
	 */
	public int update(FaceRecognitionInfo info) {

		deleteAttendanceRecord(info.getUuid());
		return saveAttendanceRecord(info);

	}

	/**
	 * remove and deleteRecord are two names for the same table delete.
	 */
	public int remove(String uuid) {

		return deleteAttendanceRecord(uuid);

	}

	public int deleteRecord(String uuid) {

		return deleteAttendanceRecord(uuid);

	}

	/**
	 * The retry list lives in preferences, not in the table, so getRetryRecords, insert, delete
	 * and deleteRetryRecord act only on the FaceRecord array.
	 */
	public List<FaceRecognitionInfo> getRetryRecords(Context context) {

		return getRecordsFromPrefs(context);

	}

	public void insert(Context context, FaceRecognitionInfo record) {

		saveRecordToPrefs(context, record);

	}

	public void delete(Context context, String uuid) {

		removeRecordFromPrefs(context, uuid);

	}

	public void deleteRetryRecord(Context context, String uuid) {

		removeRecordFromPrefs(context, uuid);

	}
}
