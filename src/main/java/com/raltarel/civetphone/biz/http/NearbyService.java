package com.raltarel.civetphone.biz.http;

import android.util.Log;
import com.raltarel.civetphone.model.bean.NearbyPerson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.api.CallbackSource;
import app.download.RestClient;
import logging.Logger;

/**
 * The nearby people requests of the web service (location/...): the user's position goes with the
 * search, which answers the people near it; clearing takes the user's position off the server.
 */
public class NearbyService {

	/**
	 * The people near the point (sex: 0 women, 1 men, 99 all), nearest first; the user (account,
	 * own gender, name and words) is kept there for the others' searches. Null when it fails.
	 */
	public List<NearbyPerson> getNearbyPeople(CallbackSource.ResultListener listener, String account, Double longitude,
			Double latitude, int gender, String name, String detail, int sex) {
		try {
			JSONObject body = new JSONObject();
			body.put("selranoNo", account);
			body.put("longitude", longitude);
			body.put("latitude", latitude);
			body.put("gender", gender);
			body.put("name", name);
			body.put("detail", detail);
			body.put("sex", sex);
			JSONObject reply = new JSONObject(RestClient.putToMain("location/getNearbyPeople", body.toString()));
			if (reply.getInt("resultCode") != 200) {
				return null;
			}
			JSONArray results = reply.getJSONArray("results");
			List<NearbyPerson> people = new ArrayList<NearbyPerson>();
			for (int i = 0; i < results.length(); i++) {
				JSONObject o = results.getJSONObject(i);
				NearbyPerson person = new NearbyPerson();
				person.setJid(o.optString("jid"));
				person.setName(o.optString("name"));
				person.setDetail(o.optString("detail"));
				person.setDistance(o.optInt("distance"));
				person.setType(o.optInt("type"));
				people.add(person);
			}
			return people;
		} catch (IOException | JSONException e) {
			Logger.log(Log.DEBUG, "NearbyService " + e);
		}
		return null;
	}

	/** Takes the user's position off the server; true when it is gone. */
	public boolean clearLocation(CallbackSource.ResultListener listener, String account) {
		try {
			JSONObject body = new JSONObject();
			body.put("selranoNo", account);
			return new JSONObject(RestClient.putToMain("location/clearLocation", body.toString())).getInt("resultCode") == 200;
		} catch (IOException | JSONException e) {
			Logger.log(Log.DEBUG, "NearbyService " + e);
		}
		return false;
	}
}
