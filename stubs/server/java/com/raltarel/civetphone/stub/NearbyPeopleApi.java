package com.raltarel.civetphone.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the nearby people part of the app's web APIs (location/...), registered by
 * {@link ApiServer}: a search for people nearby keeps the searcher's position (with the gender,
 * name and words it sends) and answers the others kept within 10 km of it, nearest first, of the
 * sex asked for (0 women, 1 men, 99 all); clearing takes the account's position away. A greeting
 * to someone nearby (location/SayHi) is kept for its addressee; one with no words is refused.
 */
public final class NearbyPeopleApi {

    static final double RADIUS_METRES = 10000;

    private final Map<String, JsonObject> positions = new ConcurrentHashMap<>();
    /** The greetings sent, as the app sent them (fromJid, toJid, msg, fromName, toName). */
    private static final List<JsonObject> GREETINGS = new ArrayList<>();

    NearbyPeopleApi(ApiServer api) {
        api.route("ws/location/getNearbyPeople", this::search);
        api.route("ws/location/clearLocation", r -> {
            positions.remove(account(r.json()));
            return ApiServer.result(200, null);
        });
        api.route("ws/location/SayHi", r -> {
            JsonObject greeting = r.json();
            String words = ApiServer.str(greeting, "msg");
            if (words == null || words.trim().isEmpty()) {
                return ApiServer.result(400, null);
            }
            synchronized (NearbyPeopleApi.class) {
                GREETINGS.add(greeting);
            }
            return ApiServer.result(200, null);
        });
    }

    /** The greetings kept for the addressee (its jid, as the app sent it). */
    public static synchronized List<JsonObject> greetingsTo(String jid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : GREETINGS) {
            if (jid.equals(ApiServer.str(g, "toJid"))) {
                out.add(g);
            }
        }
        return out;
    }

    static String account(JsonObject in) {
        return ApiServer.userPart(String.valueOf(ApiServer.str(in, "selranoNo"))).toLowerCase();
    }

    Object search(ApiServer.Request r) {
        JsonObject me = r.json();
        String account = account(me);
        positions.put(account, me);
        int sex = me.has("sex") ? me.get("sex").getAsInt() : 99;
        List<JsonObject> near = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : positions.entrySet()) {
            JsonObject other = e.getValue();
            int metres = (int) Math.round(metres(me, other));
            if (e.getKey().equals(account) || metres > RADIUS_METRES
                    || sex != 99 && other.get("gender").getAsInt() != sex) {
                continue;
            }
            JsonObject person = new JsonObject();
            person.addProperty("jid", e.getKey() + "@" + ContactsApi.domain());
            person.addProperty("name", ApiServer.str(other, "name"));
            person.addProperty("detail", ApiServer.str(other, "detail"));
            person.addProperty("distance", metres);
            person.addProperty("type", 0);
            near.add(person);
        }
        near.sort(Comparator.comparingInt(p -> p.get("distance").getAsInt()));
        JsonArray results = new JsonArray();
        near.forEach(results::add);
        JsonObject out = new JsonObject();
        out.addProperty("resultCode", 200);
        out.add("results", results);
        return out;
    }

    /** The great-circle distance between two kept positions. */
    static double metres(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("latitude").getAsDouble()), lat2 = Math.toRadians(b.get("latitude").getAsDouble());
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.get("longitude").getAsDouble() - a.get("longitude").getAsDouble());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
