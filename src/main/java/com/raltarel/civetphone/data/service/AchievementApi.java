package com.raltarel.civetphone.data.service;

import app.model.PayResult;
import android.content.Context;
import android.util.Log;

import com.raltarel.civetphone.model.bean.AchievedStar;
import com.raltarel.civetphone.model.bean.Achievement;
import com.raltarel.civetphone.model.bean.IntegralRecord;
import com.raltarel.civetphone.model.bean.shop.OrderDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.account2.StoreApiClient;
import app.api.CallbackSource.ResultListener;
import app.download.RestClient;
import logging.Logger;
import model.Order;

/**
 * The web service's achievement and points requests: the account's achievements and their star
 * lists, claiming a star's reward, the points history, and an order's details and points.
 * Network failures go to the caller's listener (1002); a missing answer gives null or false.
 */
public class AchievementApi {

	public Context context;

	public AchievementApi(Context context) {
		this.context = context;
	}

	private static JSONArray results(String content) throws JSONException {
		JSONObject reply = new JSONObject(content);
		if (reply.getInt("resultCode") != 200) {
			return null;
		}
		return reply.optJSONArray("results");
	}

	/** The account's achievements (achievement/getAchievements). */
	public List<Achievement> fetchAchievements(ResultListener listener, String account) {
		try {
			JSONObject body = new JSONObject();
			body.put("civetno", account);
			JSONArray items = results(RestClient.putToMain("achievement/getAchievements", body.toString()));
			if (items == null) {
				return null;
			}
			List<Achievement> list = new ArrayList<Achievement>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				Achievement a = new Achievement();
				a.setId(item.optInt("id"));
				a.setCode(item.optString("code"));
				a.setCurrentScore(item.optInt("currentValue"));
				a.setHighestScore(item.optInt("maxValue"));
				a.setStarRate(item.optInt("finishState"));
				a.setCustomRule(item.optString("activityName"));
				list.add(a);
			}
			return list;
		} catch (IOException e) {
			listener.onError(1002, null);
		} catch (JSONException e) {
			Logger.log(Log.DEBUG, "AchievementApi.fetchAchievements " + e);
		}
		return null;
	}

	/** The stars of every achievement, of the given list version (achievement/getTaskList/). */
	public List<AchievedStar> fetchStars(ResultListener listener, int version) {
		try {
			JSONArray items = results(RestClient.getFromMain("achievement/getTaskList/", String.valueOf(version)));
			if (items == null) {
				return null;
			}
			List<AchievedStar> list = new ArrayList<AchievedStar>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				AchievedStar s = new AchievedStar();
				s.setId(item.optInt("version", version));
				s.setAchievementCode(item.optString("achievementId"));
				s.setTitle(item.optString("title"));
				s.setRule(item.optString("desc"));
				s.setTarget(item.optInt("target"));
				s.setReward(item.optInt("points"));
				list.add(s);
			}
			return list;
		} catch (IOException e) {
			listener.onError(1002, null);
		} catch (JSONException e) {
			Logger.log(Log.DEBUG, "AchievementApi.fetchStars " + e);
		}
		return null;
	}

	/** Claims the reward of an achievement's star (achievement/receiveReward). */
	public boolean receiveReward(ResultListener listener, String account, int achievementId, int starLevel) {
		try {
			JSONObject body = new JSONObject();
			body.put("civetno", account);
			body.put("id", achievementId);
			body.put("level", starLevel);
			return new JSONObject(RestClient.putToMain("achievement/receiveReward", body.toString())).getInt("resultCode") == 200;
		} catch (IOException e) {
			listener.onError(1002, null);
		} catch (JSONException e) {
			Logger.log(Log.DEBUG, "AchievementApi.receiveReward " + e);
		}
		return false;
	}

	/** Whether the server emptied the account's points history since the given record (integral/isCleared). */
	public boolean isCleared(ResultListener listener, String account, int type, String sinceId) {
		try {
			JSONObject body = new JSONObject();
			body.put("civetno", account);
			body.put("type", type);
			body.put("time", sinceId);
			JSONObject reply = new JSONObject(RestClient.putToMain("integral/isCleared", body.toString()));
			return reply.getInt("resultCode") == 200 && reply.optBoolean("results");
		} catch (IOException e) {
			listener.onError(1002, null);
		} catch (JSONException e) {
			Logger.log(Log.DEBUG, "AchievementApi.isCleared " + e);
		}
		return false;
	}

	/** Points records newer (direction 1) or older (2) than the given one (integral/getIntegrals). */
	public List<IntegralRecord> fetchIntegrals(ResultListener listener, String account, int direction, String cursorId) {
		try {
			JSONObject body = new JSONObject();
			body.put("civetno", account);
			body.put("type", direction);
			body.put("time", cursorId);
			JSONArray items = results(RestClient.putToMain("integral/getIntegrals", body.toString()));
			if (items == null) {
				return null;
			}
			List<IntegralRecord> list = new ArrayList<IntegralRecord>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				IntegralRecord r = new IntegralRecord();
				r.setRecordId(item.optString("date"));
				r.setAction(item.optString("action"));
				r.setScore(item.optInt("score"));
				r.setTotal(item.optString("total"));
				list.add(r);
			}
			return list;
		} catch (IOException e) {
			listener.onError(1002, null);
		} catch (JSONException e) {
			Logger.log(Log.DEBUG, "AchievementApi.fetchIntegrals " + e);
		}
		return null;
	}

	/** An order of the mall (shopco/extenduser/getorder). */
	public OrderDetail getOrderDetail(ResultListener listener, String orderId) {
		StoreApiClient client = new StoreApiClient();
		client.setListener(listener);
		Order order = client.getOrder(orderId);
		return order == null ? null : OrderDetail.of(order);
	}

	/** The points an account gets for an order (shopco/extenduser/getpointlog). */
	public int getPoint(ResultListener listener, String account, int amount, String time) {
		StoreApiClient client = new StoreApiClient();
		client.setListener(listener);
		return client.getPointLog(account, amount, time);
	}

	/** Pays an order with the account's points (shopco/extenduser/payrealproduct). */
	public PayResult payOrder(ResultListener listener, String account, int points, String orderId) {
		StoreApiClient client = new StoreApiClient();
		client.setListener(listener);
		return client.payRealProduct(account, points, orderId);
	}

	/** Sets an order's status, e.g. "canceled"; true on success. */
	public boolean updateOrderStatus(ResultListener listener, String orderId, String status) {
		StoreApiClient client = new StoreApiClient();
		client.setListener(listener);
		return client.updateOrderStatus(orderId, status);
	}
}
