package com.raltarel.civetphone.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maps and media part of the app's web API (part of {@link ApiServer}): what
 * the file host knows of a stored file (its size, which the app's downloads preallocate), and the
 * music ranking: the shared songs of the "musics" entry of stubs/server/catalog.json, most
 * collected first, a page at a time.
 */
final class MediaApi {

    private final ApiServer api;
    private final List<JsonObject> musics = new ArrayList<>();

    MediaApi(ApiServer api) {
        this.api = api;
        File catalog = new File(ApiServer.accountsFile().getAbsoluteFile().getParentFile(), "catalog.json");
        try {
            JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(catalog.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            if (all.has("musics")) {
                for (JsonElement e : all.getAsJsonArray("musics")) {
                    musics.add(e.getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        musics.sort((a, b) -> b.get("collected").getAsInt() - a.get("collected").getAsInt());
        api.route("ws/getFileInformation", this::fileInformation);
        api.route("ws/music/getMusicRank", this::musicRank);
    }

    /** Path: page/pageSize (pages from 1): that page of the ranking, as {musics:[{jid, title, url}]}. */
    Object musicRank(ApiServer.Request r) {
        String[] at = r.tail.replaceAll("^/+", "").split("/");
        int page;
        int size;
        try {
            page = Integer.parseInt(at[0]);
            size = Integer.parseInt(at[1]);
        } catch (RuntimeException e) {
            return ApiServer.result(400, null);
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < page * size && i < musics.size(); i++) {
            JsonObject song = musics.get(i).deepCopy();
            song.remove("collected");
            song.addProperty("url", ApiServer.baseUrl + song.get("url").getAsString());
            list.add(song);
        }
        JsonObject out = new JsonObject();
        out.add("musics", list);
        return ApiServer.result(200, out);
    }

    /** Body {groupName, filePath}: the stored file groupName/filePath; its size, or 404. */
    Object fileInformation(ApiServer.Request r) {
        JsonObject ask = r.json();
        ApiServer.Reply file = api.storedFile(ask.has("groupName") && ask.has("filePath")
                ? ask.get("groupName").getAsString() + "/" + ask.get("filePath").getAsString() : "");
        if (file == null) {
            return ApiServer.result(404, null);
        }
        JsonObject out = new JsonObject();
        out.addProperty("fileSize", file.body.length);
        return ApiServer.result(200, out);
    }
}
