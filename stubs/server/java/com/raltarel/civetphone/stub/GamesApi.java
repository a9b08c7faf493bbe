package com.raltarel.civetphone.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the game zone's server (part of {@link ApiServer}; a game's server is not rebuilt):
 * the games and apps of the "games" entry of stubs/server/catalog.json by type (1 games, 2 apps)
 * with the banners of that type, and one of them with its feature pictures. Each app's file
 * (files/games/ and its fileName, on the file host) is a plain placeholder naming the app, not a
 * package that installs.
 */
final class GamesApi {

    private final ApiServer api;

    GamesApi(ApiServer api) {
        this.api = api;
        api.route("ws/game/getApps", this::apps);
        api.route("ws/game/getDetail", this::detail);
    }

    /** Path: the type. {apps:[the type's apps, without their features], banners:[picture]}. */
    Object apps(ApiServer.Request r) {
        JsonObject games = games();
        String type = r.tail.replaceAll("^/+", "");
        JsonArray list = new JsonArray();
        for (JsonElement e : all()) {
            if (e.getAsJsonObject().get("appType").getAsString().equals(type)) {
                JsonObject app = withPrefix(e.getAsJsonObject());
                app.remove("features");
                list.add(app);
            }
        }
        JsonObject out = new JsonObject();
        out.add("apps", list);
        JsonObject banners = games.has("banners") ? games.getAsJsonObject("banners") : new JsonObject();
        out.add("banners", banners.has(type) ? banners.get(type) : new JsonArray());
        return ApiServer.result(200, out);
    }

    /** Path: the app's id. {app}, or 404 for an unknown id. */
    Object detail(ApiServer.Request r) {
        String id = r.tail.replaceAll("^/+", "");
        for (JsonElement e : all()) {
            if (e.getAsJsonObject().get("appId").getAsString().equals(id)) {
                JsonObject out = new JsonObject();
                out.add("app", withPrefix(e.getAsJsonObject()));
                return ApiServer.result(200, out);
            }
        }
        return ApiServer.result(404, null);
    }

    private JsonObject games() {
        return api.catalog.has("games") ? api.catalog.getAsJsonObject("games") : new JsonObject();
    }

    private JsonArray all() {
        return games().has("apps") ? games().getAsJsonArray("apps") : new JsonArray();
    }

    /** The app as served, with where its file is; the file is put on the file host as the app is served. */
    private JsonObject withPrefix(JsonObject app) {
        byte[] file = ("Placeholder package of " + app.get("appName").getAsString()).getBytes(StandardCharsets.UTF_8);
        api.storeFile("games/" + app.get("fileName").getAsString(), new ApiServer.Reply(200, "application/vnd.android.package-archive", file));
        JsonObject copy = app.deepCopy();
        copy.addProperty("downloadPrefix", ApiServer.baseUrl + "files/games/");
        return copy;
    }
}
