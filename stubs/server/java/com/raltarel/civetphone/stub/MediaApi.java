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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maps and media part of the app's web API (part of {@link ApiServer}): what
 * the file host serves under a name (its size, which the app's downloads preallocate), and the
 * music ranking: the shared songs of the "musics" entry of stubs/server/catalog.json, most
 * collected first, a page at a time; and the live locations shared in a chat: each sharer's latest
 * position, kept until the sharer ends the share, also answered to the friend it is shared with
 * (ws/location/locations, where the app's Location_Host setting points); and a company's attendance service (hr/...):
 * its check-in places (the "attendancePlaces" entry of the catalog) and the check-ins made within
 * one of them, kept in memory and read by the tests with {@link #checkIns}.
 */
public final class MediaApi {

    private final ApiServer api;
    private final List<JsonObject> musics = new ArrayList<>();
    /** The sharers' latest positions ({selranoJID, longitude, latitude, confId}) by their jid. */
    private final Map<String, JsonObject> sharing = new ConcurrentHashMap<>();
    private final JsonArray places = new JsonArray();
    /** The check-ins taken ({civetno, positionName, signTime}). */
    private static final List<JsonObject> checkIns = new ArrayList<>();

    MediaApi(ApiServer api) {
        this.api = api;
        File catalog = new File(ApiServer.accountsFile().getAbsoluteFile().getParentFile(), "catalog.json");
        try {
            JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(catalog.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            if (all.has("attendancePlaces")) {
                places.addAll(all.getAsJsonArray("attendancePlaces"));
            }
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
        api.route("ws/location/sharedLocationTemp", this::shareLocation);
        api.route("ws/location/locations", this::friendsSharing);
        api.route("hr/attendance/getLocations", r -> {
            JsonObject out = new JsonObject();
            out.add("locations", places);
            return ApiServer.result(200, out);
        });
        api.route("hr/attendance/sign", this::checkIn);
        api.route("sub/Interface/UploadFaceImage", this::faceRecord);
        api.route("ws/location/closeSharedLocation", r -> {
            sharing.remove(ApiServer.str(r.json(), "selranoJID").toLowerCase());
            return ApiServer.result(200, null);
        });
    }

    /**
     * Body {selranoJID, longitude, latitude, confId}: keeps the sharer's position in the chat
     * confId (a room, or in a one-to-one chat the other person) and answers the positions of the
     * others sharing in that chat, as {locations:[{selranoJID, longitude, latitude}]}.
     */
    Object shareLocation(ApiServer.Request r) {
        JsonObject me = r.json();
        String jid = ApiServer.str(me, "selranoJID").toLowerCase();
        String conf = ApiServer.str(me, "confId").toLowerCase();
        sharing.put(jid, me);
        JsonArray locations = new JsonArray();
        for (Map.Entry<String, JsonObject> e : sharing.entrySet()) {
            String theirConf = ApiServer.str(e.getValue(), "confId").toLowerCase();
            boolean sameChat = conf.contains("@conference") ? conf.equals(theirConf) : e.getKey().equals(conf) && theirConf.equals(jid);
            if (sameChat && !e.getKey().equals(jid)) {
                JsonObject at = new JsonObject();
                at.addProperty("selranoJID", e.getKey());
                at.add("longitude", e.getValue().get("longitude"));
                at.add("latitude", e.getValue().get("latitude"));
                locations.add(at);
            }
        }
        JsonObject out = new JsonObject();
        out.add("locations", locations);
        return ApiServer.result(200, out);
    }

    /**
     * Body {selranoNo}: the friends sharing their location with that account in their chat with it
     * (every test account is a friend of every other), at their latest position, as
     * {friends:[{FN_name, latitude, longitude, head_path}]}.
     */
    Object friendsSharing(ApiServer.Request r) {
        String me = ApiServer.str(r.json(), "selranoNo");
        JsonArray friends = new JsonArray();
        for (Map.Entry<String, JsonObject> e : sharing.entrySet()) {
            String conf = ApiServer.str(e.getValue(), "confId");
            if (me != null && conf != null && conf.split("@")[0].equalsIgnoreCase(me) && !conf.contains("@conference")) {
                ApiServer.Account friend = api.find(e.getKey().split("@")[0]);
                JsonObject at = new JsonObject();
                at.addProperty("FN_name", friend == null ? e.getKey() : friend.profile.get("FN"));
                at.add("latitude", e.getValue().get("latitude"));
                at.add("longitude", e.getValue().get("longitude"));
                at.addProperty("head_path", "");
                friends.add(at);
            }
        }
        JsonObject out = new JsonObject();
        out.add("friends", friends);
        return out;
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

    /** Body {groupName, filePath}: the size of what the file host serves as groupName/filePath (a picture's sized copy too), or 404. */
    Object fileInformation(ApiServer.Request r) throws IOException {
        JsonObject ask = r.json();
        ApiServer.Reply file = api.served(ask.has("groupName") && ask.has("filePath")
                ? ask.get("groupName").getAsString() + "/" + ask.get("filePath").getAsString() : "");
        if (file == null) {
            return ApiServer.result(404, null);
        }
        JsonObject out = new JsonObject();
        out.addProperty("fileSize", file.body.length);
        return ApiServer.result(200, out);
    }

    /**
     * Body {civetno, latitude, longitude, ...}: a check-in where the phone is within one of the
     * places' radius (km) is kept and answered with the place and the time (in the company's zone,
     * UTC+8); elsewhere it is refused.
     */
    Object checkIn(ApiServer.Request r) {
        JsonObject me = r.json();
        for (JsonElement e : places) {
            JsonObject place = e.getAsJsonObject();
            if (NearbyPeopleApi.metres(me, place) <= place.get("radius").getAsDouble() * 1000) {
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000000'Z");
                format.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
                JsonObject kept = new JsonObject();
                kept.addProperty("civetno", ApiServer.str(me, "civetno"));
                if (me.has("face_result")) {
                    kept.add("face_result", me.get("face_result"));
                }
                kept.add("positionName", place.get("positionName"));
                kept.addProperty("signTime", format.format(new java.util.Date()));
                synchronized (MediaApi.class) {
                    checkIns.add(kept);
                }
                return ApiServer.result(200, kept);
            }
        }
        JsonObject refused = ApiServer.result(403, null);
        refused.addProperty("message", "Not within a check-in area");
        return refused;
    }

    /** The face models the company enrolled: the model's file on the file host and its time, by account. */
    private static final Map<String, String[]> faceModels = new ConcurrentHashMap<>();
    /** The face check records the phones uploaded (their form fields). */
    private static final List<Map<String, String>> faceRecords = new ArrayList<>();

    /** The company enrols the account's face (at its own desk, not through the app): the model stored on the file host. */
    public static void enrolFace(String civetno, String storedFile) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        faceModels.put(civetno.toLowerCase(), new String[] {storedFile, format.format(new java.util.Date())});
    }

    /**
     * Body {username, updateTime}: the account's face model when it was enrolled after that time,
     * as {trackerURL, threshold, updateTime, MD5}; otherwise nothing.
     */
    static JsonObject faceModel(ApiServer api, JsonObject ask) {
        String[] model = faceModels.get(ApiServer.str(ask, "username").toLowerCase());
        String since = ApiServer.str(ask, "updateTime");
        if (model == null || model[1].compareTo(since == null ? "" : since) <= 0) {
            return null;
        }
        JsonObject out = new JsonObject();
        out.addProperty("trackerURL", ApiServer.baseUrl + "files/" + model[0]);
        out.addProperty("threshold", 0.8);
        out.addProperty("updateTime", model[1]);
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(api.storedFile(model[0]).body)) {
                md5.append(String.format("%02x", b & 0xff));
            }
            out.addProperty("MD5", md5.toString());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Form {SelranoNo, FaceCode, GpsCode, Uuid, Time, Latitude, Longitude, ...} (and the face picture, when taken): kept. */
    Object faceRecord(ApiServer.Request r) {
        synchronized (MediaApi.class) {
            faceRecords.add(api.multipartFields(r));
        }
        JsonObject out = new JsonObject();
        out.addProperty("result", 1);
        return out;
    }

    /** The face check records uploaded for the account, oldest first. */
    public static synchronized List<Map<String, String>> faceRecords(String civetno) {
        List<Map<String, String>> taken = new ArrayList<>();
        for (Map<String, String> f : faceRecords) {
            if (civetno.equalsIgnoreCase(f.get("SelranoNo"))) {
                taken.add(f);
            }
        }
        return taken;
    }

    /** The check-ins the account took, oldest first. */
    public static synchronized List<JsonObject> checkIns(String civetno) {
        List<JsonObject> taken = new ArrayList<>();
        for (JsonObject c : checkIns) {
            if (civetno.equalsIgnoreCase(ApiServer.str(c, "civetno"))) {
                taken.add(c);
            }
        }
        return taken;
    }
}
