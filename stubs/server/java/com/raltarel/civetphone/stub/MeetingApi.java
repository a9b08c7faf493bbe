package com.raltarel.civetphone.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the phone meeting service of the app's web API ("ws/ptt/..."): the meetings an
 * account starts, with their host and participants, kept in memory until ended. The service's
 * conference bridge dials the participants' phones; no telephone network is here, so every
 * participant stays queued ("init") and no phone rings. Answers in the XML and JSON the app's
 * ConferenceParserImpl reads.
 */
public final class MeetingApi {

    private static MeetingApi running;

    private final ApiServer api;
    /** Meeting id -> the meeting as getParticipantState answers it. */
    private final Map<String, JsonObject> meetings = new LinkedHashMap<>();

    MeetingApi(ApiServer api) {
        this.api = api;
        running = this;
        api.route("ws/ptt/createConferenceByJson", this::create);
        api.route("ws/ptt/getParticipantState", r -> meeting(ApiServer.segment(r.tail, 0)));
        api.route("ws/ptt/getPhoneConferenceInProgressWithPower", this::inProgress);
        api.route("ws/ptt/endConference", this::end);
        api.route("ws/ptt/inviteParticipant", this::invite);
        api.route("ws/ptt/kickParticipantRequest", this::kick);
    }

    /** The account's meetings in progress (as the service keeps them). */
    public static List<JsonObject> inProgress(String civetno) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : running.meetings.values()) {
            if (ApiServer.str(m, "owner").equals(civetno) && ApiServer.str(m, "status").equals("init")) {
                out.add(m);
            }
        }
        return out;
    }

    Object create(ApiServer.Request r) {
        JsonObject in = r.json();
        String owner = ApiServer.str(in, "ownerJID");
        String ownerPhone = ApiServer.str(in, "ownerPhone");
        if (api.find(owner) == null || ownerPhone == null || ownerPhone.isEmpty()) {
            return xml("-3", null);
        }
        String id = String.valueOf(meetings.size() + 1); // the app keeps it as a number (phoneConference.id)
        JsonObject m = new JsonObject();
        m.addProperty("conferenceIdentifier", id);
        m.addProperty("conf_id", id);
        m.addProperty("owner", owner);
        m.addProperty("create_time", api.now());
        m.addProperty("end_time", "");
        m.addProperty("status", "init");
        JsonArray people = new JsonArray();
        people.add(participant(owner, ownerPhone, 1, 0));
        for (JsonElement e : in.getAsJsonArray("partner")) {
            JsonObject p = e.getAsJsonObject();
            ApiServer.Account a = api.find(ApiServer.str(p, "jid"));
            String phone = p.has("phone") ? p.getAsJsonArray("phone").get(0).getAsString() : a == null ? "" : a.phone;
            people.add(participant(ApiServer.str(p, "jid"), phone, 0, p.get("partnerType").getAsInt()));
        }
        m.add("participant", people);
        meetings.put(id, m);
        return xml("200", m);
    }

    /** More participants for a meeting in progress (queued, as at its start); one already in it is queued again. */
    Object invite(ApiServer.Request r) {
        JsonObject in = r.json();
        JsonObject m = meetings.get(ApiServer.str(in, "conferenceIdentifier"));
        if (m == null || !ApiServer.str(m, "status").equals("init")) {
            return xml("404", null);
        }
        JsonArray people = m.getAsJsonArray("participant");
        for (JsonElement e : in.getAsJsonArray("partner")) {
            JsonObject p = e.getAsJsonObject();
            String civetno = ApiServer.str(p, "jid");
            people.remove(find(people, civetno));
            ApiServer.Account a = api.find(civetno);
            String phone = p.has("phone") ? p.getAsJsonArray("phone").get(0).getAsString() : a == null ? "" : a.phone;
            people.add(participant(civetno, phone, 0, p.get("partnerType").getAsInt()));
        }
        return xml("200", m);
    }

    /** A participant kicked out of a meeting in progress (the bridge hangs up on him: disconnected). */
    Object kick(ApiServer.Request r) {
        String body = r.text();
        JsonObject m = meetings.get(between(body, "<conferenceIdentifier>", "</conferenceIdentifier>"));
        String jid = between(body, "<jid>", "</jid>");
        JsonObject p = m == null ? null : find(m.getAsJsonArray("participant"), jid.contains("@") ? jid.substring(0, jid.indexOf('@')) : jid);
        if (p == null) {
            return xml("404", null);
        }
        p.addProperty("status", "disconnected");
        return xml("200", null);
    }

    private static JsonObject find(JsonArray people, String civetno) {
        for (JsonElement e : people) {
            if (ApiServer.str(e.getAsJsonObject(), "civetno").equals(civetno)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String between(String text, String open, String close) {
        int at = text.indexOf(open);
        return at < 0 ? "" : text.substring(at + open.length(), text.indexOf(close, at));
    }

    private static JsonObject participant(String civetno, String phone, int owner, int type) {
        JsonObject p = new JsonObject();
        p.addProperty("civetno", civetno);
        p.addProperty("phone_num", phone);
        p.addProperty("isowner", owner);
        p.addProperty("participant_type", type);
        p.addProperty("isdisplay", 1);
        p.addProperty("status", "init");
        return p;
    }

    Object meeting(String id) {
        JsonObject m = meetings.get(id);
        return m == null ? ApiServer.Reply.text("application/json", "{}") : m;
    }

    Object inProgress(ApiServer.Request r) {
        JsonObject out = new JsonObject();
        out.addProperty("power", 0);
        JsonArray list = new JsonArray();
        inProgress(ApiServer.segment(r.tail, 0)).forEach(list::add);
        out.add("conference", list);
        return out;
    }

    Object end(ApiServer.Request r) {
        JsonObject m = meetings.get(ApiServer.segment(r.tail, 0));
        if (m == null) {
            return xml("404", null);
        }
        m.addProperty("status", "over");
        m.addProperty("end_time", api.now());
        for (JsonElement p : m.getAsJsonArray("participant")) {
            p.getAsJsonObject().addProperty("status", "over");
        }
        return xml("200", null);
    }

    /** The service's XML answer: the result code, and the meeting's id and participants. */
    private static ApiServer.Reply xml(String result, JsonObject m) {
        StringBuilder out = new StringBuilder("<Conference>").append(ApiServer.x("Result", result));
        if (m != null) {
            out.append(ApiServer.x("conferenceIdentifier", ApiServer.str(m, "conferenceIdentifier")));
            for (JsonElement p : m.getAsJsonArray("participant")) {
                out.append("<participant>").append(ApiServer.x("jid", ApiServer.str(p.getAsJsonObject(), "civetno"))).append("</participant>");
            }
        }
        return ApiServer.Reply.text("text/xml", out.append("</Conference>").toString());
    }
}
