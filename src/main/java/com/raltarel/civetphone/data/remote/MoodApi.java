package com.raltarel.civetphone.data.remote;

import android.content.Context;
import android.util.Log;

import com.raltarel.civetphone.model.bean.mood.MoodBean;
import com.raltarel.civetphone.model.bean.mood.MoodComment;
import com.raltarel.civetphone.model.bean.mood.MoodImage;
import com.raltarel.civetphone.model.bean.mood.MoodItem;
import com.raltarel.civetphone.model.bean.mood.MoodListResult;
import com.raltarel.civetphone.model.bean.mood.MoodMusic;
import com.raltarel.civetphone.model.bean.mood.MoodResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.api.CallbackSource.ResultListener;
import app.download.RestClient;
import logging.Logger;

/**
 * The web service's mood requests: pages of moods (the friends', the account's own, the mood
 * wall's), posting and deleting moods, a mood's comments and music. Replies are JSON with a
 * resultCode; a network failure goes to the listener (1002, when there is one) and gives null.
 */
public class MoodApi {

	public Context context;

	public MoodApi(Context context) {
		this.context = context;
	}

	private static void failed(ResultListener listener, Exception e) {
		if (listener != null && e instanceof IOException) {
			listener.onError(1002, null);
		}
		Logger.log(Log.DEBUG, "MoodApi " + e);
	}

	/** A page of moods (scope "friend", "self" or "wall") before or after (flag) the key. */
	public MoodListResult getMoodList(ResultListener listener, String account, String scope, int flag, int limit, String key, int type) {
		try {
			JSONObject body = new JSONObject();
			body.put("account", account);
			body.put("scope", scope);
			body.put("flag", flag);
			body.put("limit", limit);
			body.put("key", key);
			body.put("type", type);
			JSONObject reply = new JSONObject(RestClient.putToMain("mood/getMoodList", body.toString()));
			if (reply.getInt("resultCode") != 200) {
				return null;
			}
			JSONObject results = reply.getJSONObject("results");
			MoodListResult result = new MoodListResult();
			readMoods(results.optJSONArray("new"), result.newMoods);
			readMoods(results.optJSONArray("added"), result.addedMoods);
			readMoods(results.optJSONArray("updated"), result.updatedMoods);
			readMoods(results.optJSONArray("deleted"), result.deletedMoods);
			readMoods(results.optJSONArray("hot"), result.hotMoods);
			readMoods(results.optJSONArray("latest"), result.latestMoods);
			return result;
		} catch (IOException | JSONException e) {
			failed(listener, e);
		}
		return null;
	}

	public MoodListResult loadMoods(ResultListener listener, String account, String scope, int flag, int limit, String key, int type) {
		return getMoodList(listener, account, scope, flag, limit, key, type);
	}

	public MoodListResult fetchMoods(ResultListener listener, String account, String scope, int flag, int limit, String key, int type) {
		return getMoodList(listener, account, scope, flag, limit, key, type);
	}

	private static void readMoods(JSONArray array, List<MoodBean> into) throws JSONException {
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			MoodBean mood = new MoodBean();
			mood.setId(o.optString("id"));
			mood.setJid(o.optString("jid"));
			mood.setUserName(o.optString("name"));
			mood.setContent(o.optString("content"));
			mood.setTime(o.optString("time"));
			mood.setFace(o.optInt("face"));
			mood.setFaceType(o.optInt("faceType"));
			mood.setImageIndex(o.optInt("imageIndex"));
			mood.setSex(o.optInt("sex"));
			mood.setStatus(2);
			mood.setCommentCount(o.optInt("commentCount"));
			JSONArray images = o.optJSONArray("images");
			for (int j = 0; images != null && j < images.length(); j++) {
				JSONObject io = images.getJSONObject(j);
				MoodImage image = new MoodImage();
				image.setImageId(io.optString("id"));
				image.setIndex(io.optInt("index"));
				image.setImageUrl(io.optString("url"));
				image.setText(io.optString("text"));
				image.setType(io.optString("type", "1"));
				mood.addMoodImage(image);
			}
			mood.setComments(readComments(o.optJSONArray("comments")));
			into.add(mood);
		}
	}

	private static List<MoodComment> readComments(JSONArray array) throws JSONException {
		List<MoodComment> comments = new ArrayList<MoodComment>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			MoodComment c = new MoodComment();
			c.setCommentId(o.optString("id"));
			c.setMoodId(o.optString("moodId"));
			c.setUserId(o.optString("userId"));
			c.setUserName(o.optString("userName"));
			c.setAvatarUrl(o.optString("avatar"));
			c.setContent(o.optString("content"));
			c.setTime(o.optString("time"));
			c.setReplyToId(o.optString("replyToId", null));
			c.setReplyToName(o.optString("replyToName", null));
			c.setState(2);
			comments.add(c);
		}
		return comments;
	}

	private static JSONArray writeComments(List<MoodComment> comments) throws JSONException {
		JSONArray array = new JSONArray();
		for (MoodComment c : comments) {
			JSONObject o = new JSONObject();
			o.put("id", c.getCommentId());
			o.put("moodId", c.getMoodId());
			o.put("userId", c.getUserId());
			o.put("userName", c.getUserName());
			o.put("content", c.getContent());
			o.put("time", c.getTime());
			o.put("replyToId", c.getReplyToId());
			o.put("replyToName", c.getReplyToName());
			array.put(o);
		}
		return array;
	}

	private static MoodResponse response(String content) throws JSONException {
		JSONObject reply = new JSONObject(content);
		MoodResponse response = new MoodResponse();
		response.setResultCode(reply.getInt("resultCode"));
		JSONObject results = reply.optJSONObject("results");
		if (results != null) {
			JSONArray failIds = results.optJSONArray("failIds");
			for (int i = 0; failIds != null && i < failIds.length(); i++) {
				response.failIds.add(failIds.getString(i));
			}
			response.items.addAll(readComments(results.optJSONArray("items")));
		}
		return response;
	}

	/** Posts the user's new moods (mood/postMood). */
	public MoodResponse postMood(ResultListener listener, List<MoodItem> moods) {
		try {
			JSONArray array = new JSONArray();
			for (MoodItem mood : moods) {
				JSONObject o = new JSONObject();
				o.put("id", mood.getId());
				o.put("jid", mood.getJid());
				o.put("content", mood.getContent());
				o.put("time", mood.getTime());
				o.put("face", mood.getFace());
				o.put("faceType", mood.getFaceType());
				o.put("imageIndex", mood.getImageIndex());
				o.put("sex", mood.getSex());
				JSONArray images = new JSONArray();
				for (MoodImage image : mood.getImages()) {
					JSONObject io = new JSONObject();
					io.put("id", image.getImageId());
					io.put("index", image.getIndex());
					io.put("url", image.getImageUrl());
					io.put("text", image.getText());
					io.put("type", image.getType());
					images.put(io);
				}
				o.put("images", images);
				array.put(o);
			}
			return response(RestClient.putToMain("mood/postMood", array.toString()));
		} catch (IOException | JSONException e) {
			failed(listener, e);
		}
		return null;
	}

	/** Deletes the user's moods on the server (mood/deleteMoods); the server's JSON reply (failIds). */
	public String deleteMoodsRemote(ResultListener listener, String token, List<String> moodIds) {
		try {
			JSONObject body = new JSONObject();
			body.put("token", token);
			body.put("ids", new JSONArray(moodIds));
			return RestClient.putToMain("mood/deleteMoods", body.toString());
		} catch (IOException | JSONException e) {
			failed(listener, e);
		}
		return null;
	}

	/** A page of a mood's comments before the key (mood/getMoodReverts). */
	public List<MoodComment> getMoodReverts(ResultListener listener, String moodId, int page, int size, String beforeKey) {
		try {
			JSONObject body = new JSONObject();
			body.put("moodId", moodId);
			body.put("page", page);
			body.put("size", size);
			body.put("key", beforeKey);
			JSONObject reply = new JSONObject(RestClient.putToMain("mood/getMoodReverts", body.toString()));
			return reply.getInt("resultCode") == 200 ? readComments(reply.optJSONArray("results")) : null;
		} catch (IOException | JSONException e) {
			failed(listener, e);
		}
		return null;
	}

	private MoodResponse sendComments(String path, ResultListener listener, String token, List<MoodComment> comments) {
		try {
			JSONObject body = new JSONObject();
			body.put("token", token);
			body.put("items", writeComments(comments));
			return response(RestClient.putToMain(path, body.toString()));
		} catch (IOException | JSONException e) {
			failed(listener, e);
		}
		return null;
	}

	/** Posts comments (mood/postMoodReverts); the reply lists those the server could not keep. */
	public MoodResponse postMoodReverts(ResultListener listener, String token, List<MoodComment> comments) {
		return sendComments("mood/postMoodReverts", listener, token, comments);
	}

	public MoodResponse revertMoods(ResultListener listener, String token, List<MoodComment> comments) {
		return postMoodReverts(listener, token, comments);
	}

	/** Deletes comments (mood/deleteMoodReverts); the reply lists the ids it could not delete. */
	public MoodResponse deleteMoodReverts(ResultListener listener, String token, List<MoodComment> comments) {
		return sendComments("mood/deleteMoodReverts", listener, token, comments);
	}

	public MoodResponse checkRevertedMoods(ResultListener listener, String token, List<MoodComment> comments) {
		return deleteMoodReverts(listener, token, comments);
	}

	/** The music of a mood (mood/getMoodMusic/). */
	public MoodMusic getMoodMusic(ResultListener listener, String moodId) {
		try {
			JSONObject reply = new JSONObject(RestClient.getFromMain("mood/getMoodMusic/", moodId));
			if (reply.getInt("resultCode") != 200) {
				return null;
			}
			JSONObject results = reply.getJSONObject("results");
			MoodMusic music = new MoodMusic();
			music.setTitle(results.optString("title"));
			music.setUrl(results.optString("url"));
			return music;
		} catch (IOException | JSONException e) {
			failed(listener, e);
		}
		return null;
	}
}
