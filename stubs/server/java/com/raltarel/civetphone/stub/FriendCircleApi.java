package com.raltarel.civetphone.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stand-in for the friend-circle part of the app's web API ("ws/ifriendcircle/..."): it keeps the
 * posts with their files, the comments and likes ("reverts": type 0 a like, 1 a comment) and the
 * covers, and answers from them in the JSON the app's parsers read. Every test account is a friend
 * of every other (as the chat server seeds them); a viewer sees a post unless it is private, it is
 * shown to groups the viewer is not in (or hidden from one the viewer is in), its author keeps the
 * viewer from the circle or the viewer does not look at the author's circle (the privacy lists of
 * {@link ApiServer}, kind 1). Times are "yyyy-MM-dd HH:mm:ss SSS", newest first. It also answers
 * the achievements of the catalog ("achievements"), each counting an account's posts or comments
 * here, with the stars each count reaches; and the cover gallery of the catalog ("photoGallery":
 * pictures offered as a circle's cover, withdrawn ones marked inactive) changed since a time, each
 * picture kept on the file host (a plain placeholder of the entry's colour).
 */
final class FriendCircleApi {

    static final class Post {
        String id;
        String author;
        String content;
        String date;
        String openarea;
        String place;
        int groupType;
        List<String> groups = new ArrayList<>();
        List<String> reminds = new ArrayList<>();
        String fileType;
        List<String> files = new ArrayList<>();
        /** When the author deleted it, or null. */
        String deleted;
    }

    static final class Revert {
        String id;
        String postId;
        String author;
        String to;
        String content;
        String date;
        int type;
        boolean deleted;
    }

    private final ApiServer api;
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final List<Revert> reverts = new ArrayList<>();
    /** The stars of each achievement an account has claimed ("account/id" -> how many). */
    private final Map<String, Integer> claimed = new LinkedHashMap<>();

    FriendCircleApi(ApiServer api) {
        this.api = api;
        String p = "ws/ifriendcircle/";
        api.route(p + "uploadFriendCircle", this::upload);
        api.route(p + "getAgoFriendCircleInfo", r -> page(r, false));
        api.route(p + "getAgoFriendCircleInfoBySelf", r -> page(r, true));
        api.route(p + "getAgoFriendCircleInfoRevert", this::revertsBetween);
        api.route(p + "getFriendCircleInfoRevertByIdAndTime", this::revertsOf);
        api.route(p + "getDeleteFriendCircle", r -> deletedSince(r, null));
        api.route(p + "getDeletePersonalFriendCircleInfoByTime", r -> deletedSince(r, ApiServer.str(r.json(), "othercivetno")));
        api.route(p + "responsesRevertByJSON", this::addRevert);
        api.route(p + "deleteRevert", this::deleteRevert);
        api.route(p + "deleteIFriendCircleInfo", this::deletePost);
        api.route(p + "getIFriendCircleCover", r -> ApiServer.result(200, cover()));
        api.route(p + "getPhotoGallery", this::gallery);
        api.route("ws/achievement/getTaskList", this::stars);
        api.route("ws/achievement/getAchievements", this::achievements);
        api.route("ws/achievement/receiveReward", this::receiveReward);
    }

    String time() {
        return api.now().replace('.', ' ');
    }

    static String jid(String account) {
        String user = ApiServer.userPart(account).toLowerCase();
        return user + "@" + EnvironmentFile.setting("CIVET_XMPP_DOMAIN", "localhost");
    }

    // ---- posts

    /** A new post (multipart: uuid, civetno, content, openarea, place, grouptype, groups, remind, filetype, filebodyN). */
    Object upload(ApiServer.Request r) {
        Map<String, String> in = api.multipartFields(r);
        if (api.find(in.get("civetno")) == null) {
            return ApiServer.result(404, null);
        }
        Post post = new Post();
        post.id = in.getOrDefault("uuid", "");
        post.author = ApiServer.userPart(in.get("civetno")).toLowerCase();
        post.content = in.getOrDefault("content", "");
        post.openarea = in.getOrDefault("openarea", "public");
        post.place = in.getOrDefault("place", "");
        post.groupType = Integer.parseInt(in.getOrDefault("grouptype", "1"));
        post.groups = list(in.get("groups"));
        post.reminds = list(in.get("remind"));
        post.fileType = in.getOrDefault("filetype", "image");
        for (String name : api.storeParts(r)) {
            post.files.add(name);
        }
        post.date = time();
        posts.put(post.id, post);
        JsonObject out = new JsonObject();
        out.addProperty("id", post.id);
        return ApiServer.result(200, out);
    }

    static List<String> list(String commas) {
        List<String> out = new ArrayList<>();
        for (String s : commas == null ? new String[0] : commas.split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    /** Whether viewer may see the post. */
    boolean visible(Post post, String viewer) {
        if (post.author.equals(viewer)) {
            return true;
        }
        ApiServer.Account author = api.find(post.author);
        ApiServer.Account me = api.find(viewer);
        if (author == null || me == null || "private".equals(post.openarea)
                || refuses(author, "1", viewer) || refuses(me, "0", post.author)) {
            return false;
        }
        if ("group".equals(post.openarea)) {
            boolean member = false;
            for (String id : post.groups) {
                String[] group = api.group(id);
                member |= group != null && author.friendGroups.get(group[1]).contains(viewer);
            }
            return member == (post.groupType == 1);
        }
        return true;
    }

    /** Whether the account's friend-circle privacy list of the kind (1 who may not see mine, 0 whose I don't see) names other. */
    static boolean refuses(ApiServer.Account a, String kind, String other) {
        for (String[] e : a.refusesets) {
            if (e[0].equals("1") && e[1].equals(kind) && e[2].equals(other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A page (pagesize, pagenum) of the posts civetno sees (of othercivetno alone when personal),
     * newest first: older than startdate when only that is given (the next page), from startdate
     * on when enddate is given too (a refresh of what is shown and what came since; needDelete 1
     * when the page does not hold every post of that range the viewer sees, as the stand-in cannot
     * know which of them the phone keeps, so the app drops the list it kept and loads the rest
     * page by page).
     */
    Object page(ApiServer.Request r, boolean personal) {
        JsonObject in = r.json();
        String viewer = ApiServer.userPart(String.valueOf(ApiServer.str(in, "civetno"))).toLowerCase();
        if (api.find(viewer) == null) {
            return ApiServer.result(404, null);
        }
        String only = personal ? ApiServer.userPart(String.valueOf(ApiServer.str(in, "othercivetno"))).toLowerCase() : null;
        String start = ApiServer.str(in, "startdate"), end = ApiServer.str(in, "enddate");
        boolean older = start != null && end == null;
        List<Post> shown = new ArrayList<>();
        for (Post post : posts.values()) {
            if (post.deleted == null && visible(post, viewer) && (only == null || post.author.equals(only))
                    && (start == null || (older ? post.date.compareTo(start) < 0 : post.date.compareTo(start) >= 0))) {
                shown.add(post);
            }
        }
        shown.sort((a, b) -> b.date.compareTo(a.date));
        int size = in.has("pagesize") ? in.get("pagesize").getAsInt() : 10;
        int from = (Math.max(in.has("pagenum") ? in.get("pagenum").getAsInt() : 1, 1) - 1) * size;
        JsonArray dynamic = new JsonArray();
        for (Post post : shown.subList(Math.min(from, shown.size()), Math.min(from + size, shown.size()))) {
            JsonObject o = json(post);
            if (personal) {
                o.add("IRevertInfos", reverts(rv -> rv.postId.equals(post.id)));
            }
            dynamic.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("dynamic", dynamic);
        out.addProperty("needDelete", end != null && dynamic.size() < shown.size() ? 1 : 0);
        return ApiServer.result(200, out);
    }

    JsonObject json(Post post) {
        JsonObject o = new JsonObject();
        o.addProperty("id", post.id);
        o.addProperty("civetno", jid(post.author));
        o.addProperty("content", post.content);
        o.addProperty("date", post.date);
        o.addProperty("groupType", post.groupType);
        o.addProperty("openarea", post.openarea);
        o.addProperty("place", post.place);
        JsonArray members = new JsonArray();
        ApiServer.Account author = api.find(post.author);
        for (String id : post.groups) {
            String[] group = api.group(id);
            if (group != null) {
                author.friendGroups.get(group[1]).forEach(m -> members.add(jid(m)));
            }
        }
        o.add("members", members);
        JsonArray reminds = new JsonArray();
        post.reminds.forEach(reminds::add);
        o.add("reminds", reminds);
        JsonArray resources = new JsonArray();
        // a video comes as its thumbnail and then the video: one resource with both
        boolean video = "video".equals(post.fileType) && post.files.size() == 2;
        for (int i = video ? 1 : 0; i < post.files.size(); i++) {
            JsonObject f = new JsonObject();
            f.addProperty("type", post.fileType);
            f.addProperty("filename", post.files.get(i));
            f.addProperty("thumbnail", video ? post.files.get(0) : "");
            resources.add(f);
        }
        o.add("iResourceInfos", resources);
        return o;
    }

    Object deletePost(ApiServer.Request r) {
        Post post = posts.get(ApiServer.segment(r.tail, 0));
        boolean done = post != null && post.deleted == null;
        if (done) {
            post.deleted = time();
        }
        return ApiServer.Reply.text("text/plain", String.valueOf(done));
    }

    /** The ids of the posts civetno saw (of other alone, when given) that were deleted since date. */
    Object deletedSince(ApiServer.Request r, String other) {
        JsonObject in = r.json();
        String viewer = ApiServer.userPart(String.valueOf(ApiServer.str(in, "civetno"))).toLowerCase();
        String since = String.valueOf(ApiServer.str(in, "date"));
        JsonArray ids = new JsonArray();
        for (Post post : posts.values()) {
            if (post.deleted != null && post.deleted.compareTo(since) > 0 && visible(post, viewer)
                    && (other == null || post.author.equals(ApiServer.userPart(other).toLowerCase()))) {
                ids.add(post.id);
            }
        }
        return ApiServer.result(200, ApiServer.wrap("dynamic", ids));
    }

    // ---- comments and likes

    /** A comment or like (JSON: type, content, civetno, place, iFriendCircleId, tocivetno, clientId): "true" when kept. */
    Object addRevert(ApiServer.Request r) {
        JsonObject in = r.json();
        Post post = posts.get(String.valueOf(ApiServer.str(in, "iFriendCircleId")));
        String author = String.valueOf(ApiServer.str(in, "civetno"));
        if (post == null || post.deleted != null || api.find(ApiServer.userPart(author)) == null) {
            return ApiServer.Reply.text("text/plain", "false");
        }
        Revert revert = new Revert();
        revert.id = String.valueOf(reverts.size() + 1);
        revert.postId = post.id;
        revert.author = author.toLowerCase();
        revert.to = ApiServer.str(in, "tocivetno") == null ? "" : ApiServer.str(in, "tocivetno");
        revert.content = ApiServer.str(in, "content") == null ? "" : ApiServer.str(in, "content");
        revert.type = in.has("type") ? in.get("type").getAsInt() : 1;
        revert.date = time();
        reverts.add(revert);
        return ApiServer.Reply.text("text/plain", "true");
    }

    Object deleteRevert(ApiServer.Request r) {
        String id = ApiServer.segment(r.tail, 0);
        boolean done = false;
        for (Revert revert : reverts) {
            if (revert.id.equals(id) && !revert.deleted) {
                revert.deleted = done = true;
            }
        }
        return ApiServer.Reply.text("text/plain", String.valueOf(done));
    }

    /** The comments and likes on the posts civetno sees dated from enddate up to startdate (none: now). */
    Object revertsBetween(ApiServer.Request r) {
        JsonObject in = r.json();
        String viewer = ApiServer.userPart(String.valueOf(ApiServer.str(in, "civetno"))).toLowerCase();
        String to = ApiServer.str(in, "startdate");
        String from = ApiServer.str(in, "enddate");
        return ApiServer.result(200, ApiServer.wrap("revert", reverts(rv -> {
            Post post = posts.get(rv.postId);
            return visible(post, viewer) && (from == null || post.date.compareTo(from) >= 0) && (to == null || post.date.compareTo(to) < 0);
        })));
    }

    /** The comments and likes on the posts whose ids (comma separated) are given. */
    Object revertsOf(ApiServer.Request r) {
        List<String> ids = Arrays.asList(String.valueOf(ApiServer.str(r.json(), "id")).split(","));
        return ApiServer.result(200, ApiServer.wrap("revert", reverts(rv -> ids.contains(rv.postId))));
    }

    JsonArray reverts(Predicate<Revert> which) {
        JsonArray out = new JsonArray();
        for (Revert revert : reverts) {
            if (!revert.deleted && posts.get(revert.postId).deleted == null && which.test(revert)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", revert.id);
                o.addProperty("iFriendCircleId", revert.postId);
                o.addProperty("civetno", revert.author);
                o.addProperty("tocivetno", revert.to);
                o.addProperty("content", revert.content);
                o.addProperty("date", revert.date);
                o.addProperty("type", revert.type);
                o.addProperty("isactive", 1);
                out.add(o);
            }
        }
        return out;
    }

    // ---- covers

    /** The cover of a circle (path: owner/viewer): none is set here (the app sets none in these jobs). */
    JsonObject cover() {
        JsonObject out = new JsonObject();
        out.addProperty("imageName", "");
        out.addProperty("praise", 0);
        return out;
    }

    // ---- cover gallery

    /** The gallery's pictures changed after the time asked ("time"; all when none), as the JSON text of each, beside the result code. */
    Object gallery(ApiServer.Request r) {
        String since = ApiServer.str(r.json(), "time");
        JsonArray list = new JsonArray();
        for (JsonElement e : api.catalog.getAsJsonArray("photoGallery")) {
            JsonObject picture = e.getAsJsonObject();
            if (api.storedFile(ApiServer.str(picture, "imgname")) == null) {
                api.storeFile(ApiServer.str(picture, "imgname"), picture(ApiServer.str(picture, "color")));
            }
            if (since == null || ApiServer.str(picture, "updateTime").compareTo(since) > 0) {
                list.add(picture.toString());
            }
        }
        JsonObject out = ApiServer.wrap("gallerys", list);
        out.addProperty("resultCode", 200);
        return out;
    }

    /** A picture of the colour (PNG). */
    static ApiServer.Reply picture(String color) {
        BufferedImage picture = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = picture.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, 96, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new ApiServer.Reply(200, "image/png", out.toByteArray());
    }

    // ---- achievements

    static JsonObject results(JsonArray list) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", 200);
        o.add("results", list);
        return o;
    }

    JsonArray catalogAchievements() {
        return api.catalog.has("achievements") ? api.catalog.getAsJsonArray("achievements") : new JsonArray();
    }

    /** Every achievement's stars (path: the list version the app holds; there is one). */
    Object stars(ApiServer.Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : catalogAchievements()) {
            for (JsonElement star : e.getAsJsonObject().getAsJsonArray("stars")) {
                JsonObject o = star.getAsJsonObject().deepCopy();
                o.addProperty("version", 1);
                o.addProperty("achievementId", ApiServer.str(e.getAsJsonObject(), "code"));
                out.add(o);
            }
        }
        return results(out);
    }

    /** The count an achievement of the catalog keeps for the account: its posts, or its comments. */
    int count(JsonObject achievement, String account) {
        if ("posts".equals(ApiServer.str(achievement, "count"))) {
            return (int) posts.values().stream().filter(p -> p.deleted == null && p.author.equals(account)).count();
        }
        return (int) reverts.stream().filter(rv -> !rv.deleted && rv.type == 1 && ApiServer.userPart(rv.author).equals(account)).count();
    }

    /** The account's achievements: its count (finishState: how many stars it has claimed). */
    Object achievements(ApiServer.Request r) {
        String account = ApiServer.userPart(String.valueOf(ApiServer.str(r.json(), "civetno"))).toLowerCase();
        if (api.find(account) == null) {
            return ApiServer.result(404, null);
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : catalogAchievements()) {
            JsonObject a = e.getAsJsonObject();
            int value = count(a, account);
            JsonObject o = new JsonObject();
            o.addProperty("id", a.get("id").getAsInt());
            o.addProperty("code", ApiServer.str(a, "code"));
            o.addProperty("currentValue", value);
            o.addProperty("maxValue", value);
            o.addProperty("finishState", claimed.getOrDefault(account + "/" + a.get("id").getAsInt(), 0));
            o.addProperty("activityName", ApiServer.str(a, "activityName"));
            out.add(o);
        }
        return results(out);
    }

    /** Claims the star level (from 1) of an achievement: the next one, once the count reaches its target. */
    Object receiveReward(ApiServer.Request r) {
        JsonObject in = r.json();
        String account = ApiServer.userPart(String.valueOf(ApiServer.str(in, "civetno"))).toLowerCase();
        for (JsonElement e : catalogAchievements()) {
            JsonObject a = e.getAsJsonObject();
            String key = account + "/" + a.get("id").getAsInt();
            int level = in.get("level").getAsInt();
            JsonArray stars = a.getAsJsonArray("stars");
            if (a.get("id").getAsInt() == in.get("id").getAsInt() && level == claimed.getOrDefault(key, 0) + 1
                    && level <= stars.size() && count(a, account) >= stars.get(level - 1).getAsJsonObject().get("target").getAsInt()) {
                claimed.put(key, level);
                return ApiServer.result(200, null);
            }
        }
        return ApiServer.result(400, null);
    }
}
