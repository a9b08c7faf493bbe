package com.raltarel.civetphone.stub;

import com.google.gson.JsonObject;

/**
 * Stand-in for the maps and media part of the app's web API (part of {@link ApiServer}): what
 * the file host knows of a stored file (its size, which the app's downloads preallocate).
 */
final class MediaApi {

    private final ApiServer api;

    MediaApi(ApiServer api) {
        this.api = api;
        api.route("ws/getFileInformation", this::fileInformation);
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
