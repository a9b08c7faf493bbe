package com.raltarel.civetphone.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chat-settings part of the app's web API (part of {@link ApiServer}): reports of
 * a chat or a group (ws/report/report), kept in memory; a test reads them with {@link #reportsAgainst}.
 */
public final class ChatSettingApi {

    /** The reports received: each the JSON the app sent (defendant, prosecutors, reason, messages, picPath). */
    private static final List<JsonObject> REPORTS = new ArrayList<>();

    ChatSettingApi(ApiServer api) {
        api.route("ws/report/report", this::report);
    }

    /** The reports received against the chat or room (its jid, as the app sent it). */
    public static synchronized List<JsonObject> reportsAgainst(String defendant) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : REPORTS) {
            if (defendant.equals(ApiServer.str(r, "defendant"))) {
                out.add(r);
            }
        }
        return out;
    }

    /** A report names who is reported and why; one without either is refused (400). */
    Object report(ApiServer.Request r) {
        JsonObject in = r.json();
        if (ApiServer.str(in, "defendant") == null || ApiServer.str(in, "reason") == null) {
            return ApiServer.result(400, null);
        }
        synchronized (ChatSettingApi.class) {
            REPORTS.add(in);
        }
        return ApiServer.result(200, null);
    }
}
