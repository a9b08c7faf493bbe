package com.raltarel.civetphone.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the collections (favourites) part of the app's web APIs (ws/collect/...),
 * registered by {@link ApiServer}: each account's collections, kept in memory by favoriteId. A
 * sync (syncCollect/ACCOUNT) stores the new ones (state 0) with the server's time as their
 * collectTime and marks the deleted ones (state -1) with it; the list (getCollectList/ACCOUNT/SINCE)
 * answers those changed after a time, a page (getCollectPage/ACCOUNT/BEFORE/SIZE) the kept ones
 * collected before a time, newest first. A test reads an account's kept ones with {@link #keptBy}.
 */
public final class CollectApi {

    /** Per account, its collections by favoriteId (deleted ones stay with state -1). */
    private static final Map<String, Map<String, JsonObject>> COLLECTS = new TreeMap<>();

    private final ApiServer api;

    CollectApi(ApiServer api) {
        this.api = api;
        api.route("ws/collect/syncCollect", this::sync);
        api.route("ws/collect/getCollectList", this::list);
        api.route("ws/collect/getCollectPage", this::page);
    }

    /** The contents of the collections the account keeps on the server, newest first. */
    public static synchronized List<String> keptBy(String account) {
        List<String> kept = new ArrayList<>();
        for (JsonObject c : sorted(account)) {
            if (c.get("state").getAsInt() != -1) {
                kept.add(ApiServer.str(c, "content"));
            }
        }
        return kept;
    }

    private static Map<String, JsonObject> of(String account) {
        return COLLECTS.computeIfAbsent(ApiServer.userPart(account).toLowerCase(), a -> new TreeMap<>());
    }

    private static List<JsonObject> sorted(String account) {
        List<JsonObject> all = new ArrayList<>(of(account).values());
        all.sort((a, b) -> ApiServer.str(b, "collectTime").compareTo(ApiServer.str(a, "collectTime")));
        return all;
    }

    Object sync(ApiServer.Request r) {
        // the app's own time format ("yyyy-MM-dd HH:mm:ss SSS"), which it sorts as text
        String time = api.now().replace('.', ' ');
        synchronized (CollectApi.class) {
            Map<String, JsonObject> kept = of(ApiServer.segment(r.tail, 0));
            for (JsonElement e : r.json().getAsJsonArray("collects")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("collectTime", time);
                c.addProperty("state", c.get("state").getAsInt() == -1 ? -1 : 1);
                kept.put(ApiServer.str(c, "favoriteId"), c);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("time", time);
        return ApiServer.result(200, out);
    }

    Object list(ApiServer.Request r) {
        String since = ApiServer.segment(r.tail, 1);
        JsonArray out = new JsonArray();
        synchronized (CollectApi.class) {
            for (JsonObject c : sorted(ApiServer.segment(r.tail, 0))) {
                if (ApiServer.str(c, "collectTime").compareTo(since) > 0) {
                    out.add(c);
                }
            }
        }
        return ApiServer.result(200, ApiServer.wrap("collects", out));
    }

    Object page(ApiServer.Request r) {
        String before = ApiServer.segment(r.tail, 1);
        int size = Integer.parseInt(ApiServer.segment(r.tail, 2));
        JsonArray out = new JsonArray();
        synchronized (CollectApi.class) {
            for (JsonObject c : sorted(ApiServer.segment(r.tail, 0))) {
                if (out.size() < size && c.get("state").getAsInt() != -1 && ApiServer.str(c, "collectTime").compareTo(before) < 0) {
                    out.add(c);
                }
            }
        }
        return ApiServer.result(200, ApiServer.wrap("collects", out));
    }
}
