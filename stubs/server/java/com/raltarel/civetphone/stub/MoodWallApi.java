package com.raltarel.civetphone.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the mood part of the app's web APIs (ws/mood/...), registered by {@link ApiServer}:
 * the moods accounts post and their comments, kept in memory. Every test account is a friend of
 * every other, so an account's friends' moods are all the others'; the wall's hot moods are the
 * most commented, its latest the newest. Pages run newest first by the time the app gave a mood
 * ("yyyy-MM-dd HH:mm:ss SSS"): a refresh (type 0) asks for those after the key, a further page
 * (type 1) for those before it.
 */
final class MoodWallApi {

    private final ApiServer api;
    /** The moods as posted (the app's fields), by id; "deleted" marks one its author deleted. */
    private final Map<String, JsonObject> moods = new LinkedHashMap<>();

    MoodWallApi(ApiServer api) {
        this.api = api;
        api.route("ws/mood/postMood", this::post);
        api.route("ws/mood/getMoodList", this::page);
        api.route("ws/mood/postMoodReverts", this::comment);
        api.route("ws/mood/getMoodReverts", this::comments);
    }

    /** A list of new moods (id, jid, content, time, face, images...): each is kept under its author's name. */
    Object post(ApiServer.Request r) {
        for (JsonElement e : JsonParser.parseString(r.text()).getAsJsonArray()) {
            JsonObject mood = e.getAsJsonObject().deepCopy();
            ApiServer.Account a = api.find(ApiServer.userPart(String.valueOf(ApiServer.str(mood, "jid"))));
            if (a == null) {
                return ApiServer.result(404, null);
            }
            mood.addProperty("name", a.profile.getOrDefault("NICKNAME", a.civetno));
            mood.add("comments", new JsonArray());
            mood.addProperty("commentCount", 0);
            moods.put(ApiServer.str(mood, "id"), mood);
        }
        JsonObject out = new JsonObject();
        out.add("failIds", new JsonArray());
        return ApiServer.result(200, out);
    }

    /**
     * {token, items}: each comment is kept under its mood, with its author's name; the reply lists
     * those it could not keep (an unknown mood or author), by id and as items.
     */
    Object comment(ApiServer.Request r) {
        JsonArray refused = new JsonArray();
        JsonArray failed = new JsonArray();
        for (JsonElement e : JsonParser.parseString(r.text()).getAsJsonObject().getAsJsonArray("items")) {
            JsonObject comment = e.getAsJsonObject().deepCopy();
            JsonObject mood = moods.get(ApiServer.str(comment, "moodId"));
            ApiServer.Account a = api.find(ApiServer.userPart(String.valueOf(ApiServer.str(comment, "userId"))));
            if (mood == null || a == null) {
                failed.add(ApiServer.str(comment, "id"));
                refused.add(comment);
                continue;
            }
            comment.addProperty("userName", a.profile.getOrDefault("NICKNAME", a.civetno));
            mood.getAsJsonArray("comments").add(comment);
            mood.addProperty("commentCount", mood.getAsJsonArray("comments").size());
        }
        JsonObject out = new JsonObject();
        out.add("failIds", failed);
        out.add("items", refused);
        return ApiServer.result(200, out);
    }

    /** {moodId, key}: the mood's comments older than the key (all, with no key), newest first. */
    Object comments(ApiServer.Request r) {
        JsonObject in = r.json();
        JsonObject mood = moods.get(ApiServer.str(in, "moodId"));
        String key = ApiServer.str(in, "key");
        JsonArray out = new JsonArray();
        if (mood != null) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : mood.getAsJsonArray("comments")) {
                String time = ApiServer.str(e.getAsJsonObject(), "time");
                if (key == null || key.isEmpty() || time.compareTo(key) < 0) {
                    found.add(e.getAsJsonObject());
                }
            }
            found.sort(Comparator.comparing((JsonObject c) -> ApiServer.str(c, "time")).reversed());
            found.forEach(out::add);
        }
        JsonObject reply = ApiServer.result(mood == null ? 404 : 200, null);
        reply.add("results", out);
        return reply;
    }

    /** {account, scope (friend, self, wall), flag, limit, key, type}: a page under the list the scope's screen reads. */
    Object page(ApiServer.Request r) {
        JsonObject in = r.json();
        String account = ApiServer.userPart(String.valueOf(ApiServer.str(in, "account"))).toLowerCase();
        String scope = String.valueOf(ApiServer.str(in, "scope"));
        String key = ApiServer.str(in, "key");
        boolean older = in.has("type") && in.get("type").getAsInt() == 1;
        int limit = in.has("limit") ? in.get("limit").getAsInt() : 10;
        // the hot page asks for the wall's hot and latest ("hot_news"), then further latest ("news")
        boolean wall = scope.equals("wall") || scope.equals("hot_news") || scope.equals("news");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject mood : moods.values()) {
            String author = ApiServer.userPart(ApiServer.str(mood, "jid")).toLowerCase();
            String time = ApiServer.str(mood, "time");
            boolean mine = author.equals(account);
            if (scope.equals("self") != mine && !wall
                    || key != null && !key.isEmpty() && (older ? time.compareTo(key) >= 0 : time.compareTo(key) <= 0)) {
                continue;
            }
            found.add(mood);
        }
        found.sort(Comparator.comparing((JsonObject m) -> ApiServer.str(m, "time")).reversed());
        JsonArray newest = new JsonArray();
        found.stream().limit(limit).forEach(newest::add);
        JsonObject out = new JsonObject();
        out.add(scope.equals("self") ? "added" : wall ? "latest" : "new", newest);
        if (wall) {
            JsonArray hot = new JsonArray();
            found.stream().sorted(Comparator.comparing((JsonObject m) -> m.get("commentCount").getAsInt()).reversed())
                    .limit(limit).forEach(hot::add);
            out.add("hot", hot);
        }
        out.add("updated", new JsonArray());
        out.add("deleted", new JsonArray());
        return ApiServer.result(200, out);
    }
}
