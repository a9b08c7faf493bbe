package com.raltarel.civetphone.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the calls and meetings part of the app's web API: each account's SIP call log
 * ("ws/sip/...": the calls the app logs, deleted by number). Kept in memory; answers {resultCode}
 * as the app's parsers read it. The call grade the meeting service answers (ApiServer's
 * "ws/competence") is none unless a test grants one. "getCurrentTime" answers the server's clock,
 * by which the call engine times how long a call rings.
 */
public final class CallsApi {

    private static CallsApi running;

    private final ApiServer api;
    /** Account -> its logged calls (as the app sent them). */
    private final Map<String, List<JsonObject>> calls = new LinkedHashMap<>();

    CallsApi(ApiServer api) {
        this.api = api;
        running = this;
        api.route("ws/sip/saveCallRecord", this::saveCall);
        api.route("ws/sip/deleteCallRecords", this::deleteCalls);
        api.route("getCurrentTime", r -> clock());
    }

    /** The server's time in ms (results.timestamp, as the call engine's Tool.getServersTime reads it). */
    static Object clock() {
        JsonObject out = new JsonObject();
        out.addProperty("timestamp", System.currentTimeMillis());
        return ApiServer.result(200, out);
    }

    /** The meeting service grants the account a call grade with its monthly limit and fee (a test's own call). */
    public static void grant(String civetno, int grade, String limit, String fee) {
        ApiServer.Account a = running.api.find(civetno);
        a.callGrade = grade;
        a.callLimit = limit;
        a.callFee = fee;
    }

    Object saveCall(ApiServer.Request r) {
        JsonObject in = r.json();
        ApiServer.Account a = api.find(ApiServer.str(in, "civetno"));
        if (a == null) {
            return ApiServer.result(404, null);
        }
        calls.computeIfAbsent(a.civetno, k -> new ArrayList<>()).add(in);
        return ApiServer.result(200, null);
    }

    /** Deletes the account's calls with the numbers (none left with them afterwards). */
    Object deleteCalls(ApiServer.Request r) {
        JsonObject in = r.json();
        ApiServer.Account a = api.find(ApiServer.str(in, "civetno"));
        if (a == null) {
            return ApiServer.result(404, null);
        }
        List<String> numbers = new ArrayList<>();
        for (JsonElement e : in.getAsJsonArray("numbers")) {
            numbers.add(e.getAsString());
        }
        calls.getOrDefault(a.civetno, new ArrayList<>()).removeIf(c -> numbers.contains(ApiServer.str(c, "number")));
        return ApiServer.result(200, null);
    }
}
