/*
 * Changes chat-room settings on the main server by sending JSON bodies with RestClient and reading
 * the reply's resultCode. The boolean methods start from 500, so any failure yields false. The
 * LabelCount methods return the code with an optional errorMsg and code taken from results, or
 * null when nothing could be read. No listener is held, and failures are only printed.
 */
package app.account2;

import android.util.Log;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.api.CallbackSource.ResultListener;
import app.api.DefaultResultListener;
import app.api.FileApi;
import app.download.RestClient;
import logging.Logger;
import app.model2.LabelCount;
import util.StringUtil;

public class GroupChatSettingParser implements FileApi {

	@Override
	public void setListener(ResultListener listener) {
		if (listener == null) {
			new DefaultResultListener();
		}
	}

	@Override
	public boolean inviteToRoom(String roomId, String inviteId, List<String> inviteToId, String reason) {
		int resultCode = 500;
		try {
			JSONObject sParams = new JSONObject();
			sParams.put("roomId", roomId);
			sParams.put("inviteID", inviteId);
			// Each invitee passes through StringUtil.getUserPart before going into the inviteToID
			// array.
			JSONArray inviteToIDArr = new JSONArray();
			for (String inviteto : inviteToId) {
				String iid = StringUtil.getUserPart(inviteto);
				inviteToIDArr.put(iid);
			}
			sParams.put("inviteToID", inviteToIDArr);
			sParams.put("reason", reason);
			String requestBody = sParams.toString();
			Logger.log(Log.DEBUG, "devC    GroupChatSettingParserImp   updateAnnouncement  requestbody==>" + requestBody);
			String content = RestClient.putToMain("chat/roomInvite", requestBody);
			Logger.log(Log.DEBUG, "devC    GroupChatSettingParserImp   updateAnnouncement  result==>" + content);
			JSONObject result = new JSONObject(content);
			resultCode = (Integer) result.get("resultCode");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (resultCode == 200)
			return true;
		return false;
	}

	@Override
	public boolean updateAnnouncement(String roomJid, String userJid, String anouncer, String anouncementTime,
			String groupAnnouncement) {
		int resultCode = 500;
		try {
			JSONObject sParams = new JSONObject();
			sParams.put("roomJid", roomJid);
			sParams.put("userJid", userJid);
			JSONObject description = new JSONObject();
			description.put("username", anouncer);
			description.put("time", anouncementTime);
			description.put("content", groupAnnouncement);
			// description is serialized before being nested, so the server receives an escaped
			// JSON string inside params, e.g. "description":"{\"username\":...}", not a nested
			// object.
			sParams.put("description", description.toString());
			JSONObject requestBody_Post = new JSONObject();
			requestBody_Post.put("params", sParams);
			String requestBody = requestBody_Post.toString();
			Logger.log(Log.DEBUG, "devC    GroupChatSettingParserImp   updateAnnouncement  requestbody==>" + requestBody);
			// The same setMucInfo endpoint serves updateNotification and
			// updateInviteConfirmSwitch; the fields placed inside params decide what changes.
			String content = RestClient.putToMain("chat/setMucInfo/", requestBody);
			Logger.log(Log.DEBUG, "devC    GroupChatSettingParserImp   updateAnnouncement  result==>" + content);
			JSONObject result = new JSONObject(content);
			resultCode = (Integer) result.get("resultCode");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (resultCode == 200)
			return true;
		return false;
	}

	@Override
	public LabelCount confirmInvite(String room, String username) {
		String strMucJid = room;
		LabelCount bResult = null;
		try {
			// The username is decrypted with StringUtil.decryptBlowfish and then appended as a
			// query parameter. For example, room "r1" and decrypted "bob" give "r1?username=bob".
			username = StringUtil.decryptBlowfish(username);
			String strRequestParam = strMucJid + "?username=" + username;
			String strContent = RestClient.getFromMain("chat/confirmInvite/", strRequestParam);
			Logger.log(Log.DEBUG, "devC    GroupChatSettingParserImp   updateAnnouncement  result==>" + strContent);
			bResult = parseChatResult(strContent);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bResult;
	}

	@Override
	public boolean updateNotification(String roomJid, String userJid, int notice) {
		String strNotice = String.valueOf(notice);
		int result = 500;
		try {
			JSONObject sParams = new JSONObject();
			sParams.put("roomJid", roomJid);
			sParams.put("userJid", userJid);
			// notice is sent as a string, so 1 becomes "1".
			sParams.put("notice", strNotice);
			JSONObject requestBody_Post = new JSONObject();
			requestBody_Post.put("params", sParams);
			String strContent = RestClient.putToMain("chat/setMucInfo/", requestBody_Post.toString());
			JSONObject result2 = new JSONObject(strContent);
			result = (Integer) result2.get("resultCode");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (result == 200) {
			return true;
		}
		return false;
	}

	// 设置是否设置验证方式
	@Override
	public LabelCount updateInviteConfirmSwitch(String roomJid, String jid, int authType) {
		String inviteConfirmSwitch = String.valueOf(authType);
		LabelCount result = null;
		try {
			JSONObject sParams = new JSONObject();
			sParams.put("roomJid", roomJid);
			sParams.put("userJid", jid);
			sParams.put("needAuth", inviteConfirmSwitch);
			JSONObject requestBody_Post = new JSONObject();
			requestBody_Post.put("params", sParams);
			String requestBody = requestBody_Post.toString();
			Logger.log(Log.DEBUG, "devC    GroupChatSettingParserImp   updateInviteConfirmSwitch  requestbody==>"
					+ requestBody);
			String content = RestClient.putToMain("chat/setMucInfo/", requestBody);
			Logger.log(Log.DEBUG, "devC    GroupChatSettingParserImp   updateInviteConfirmSwitch  result==>" + content);
			JSONObject jsonResult = new JSONObject(content);
			int resultCode = (Integer) jsonResult.get("resultCode");
			if ((resultCode == 200)) {
				result = new LabelCount();
				result.setCount(resultCode);
			} else {
				result = new LabelCount();
			result.setCount(resultCode);
				// For non-200 codes, results is read with getString and reparsed; Android's
				// org.json getString also turns a nested object into its JSON text. If results is
				// missing, the JSONException leaves a LabelCount holding only the code.
				String strResult = jsonResult.getString("results");
				JSONObject jsonResults = new JSONObject(strResult);
				if (jsonResults.has("errorMsg")) {
					result.setLabel((String) jsonResults.get("errorMsg"));
				}
				if (jsonResults.has("code")) {
					result.setIndex((Integer) jsonResults.get("code"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Unlike updateInviteConfirmSwitch, this reads results for every code, 200 included. Returns
	 * null when the content is not JSON or has no resultCode. When results is missing or not JSON,
	 * the LabelCount keeps only the code.
	 */
	public final LabelCount parseChatResult(String strContent) {
		LabelCount bret = null;
		try {
			JSONObject jobj = new JSONObject(strContent);
			int resultCode = (Integer) jobj.get("resultCode");

			bret = new LabelCount();
			bret.setCount(resultCode);
			String strResult = jobj.getString("results");
			JSONObject jsonResults = new JSONObject(strResult);

			if (jsonResults.has("errorMsg")) {
				bret.setLabel(jsonResults.getString("errorMsg"));
			}
			if (jsonResults.has("code")) {
				bret.setIndex(jsonResults.getInt("code"));
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return bret;
	}
}
