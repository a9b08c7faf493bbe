package com.raltarel.civetphone.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the update service of the app's web API (part of {@link ApiServer}): the latest
 * release of the app, from the "release" entry of stubs/server/catalog.json. A client that asks
 * with an older version code is offered it (resultCode 200 with its notes, version name, whether
 * it is forced and where to download it); any other client is up to date (resultCode 304).
 */
final class SettingsApi {

    private final JsonObject release;

    SettingsApi(ApiServer api) {
        File catalog = new File(ApiServer.accountsFile().getAbsoluteFile().getParentFile(), "catalog.json");
        JsonObject all = new JsonObject();
        try {
            if (catalog.isFile()) {
                all = JsonParser.parseString(new String(Files.readAllBytes(catalog.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        release = all.has("release") ? all.getAsJsonObject("release") : null;
        api.route("ws/clientUpdate/getLatestVersion", this::latestVersion);
    }

    /** Path: the client's kind (e.g. selrano/Android); query: version (the client's version code) and id. */
    Object latestVersion(ApiServer.Request r) {
        int have;
        try {
            have = Integer.parseInt(r.query.getOrDefault("version", ""));
        } catch (NumberFormatException e) {
            return ApiServer.result(400, null);
        }
        if (release == null || release.get("versionCode").getAsInt() <= have) {
            return ApiServer.result(304, null);
        }
        JsonObject out = new JsonObject();
        out.addProperty("version", release.get("versionName").getAsString());
        out.addProperty("versionContent", release.get("notes").getAsString());
        out.addProperty("isForce", release.get("force").getAsBoolean());
        out.addProperty("url", ApiServer.baseUrl + release.get("url").getAsString());
        return ApiServer.result(200, out);
    }
}
