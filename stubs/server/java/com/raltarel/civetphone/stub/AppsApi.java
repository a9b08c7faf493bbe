package com.raltarel.civetphone.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the apps tab's part of the app's web APIs (part of {@link ApiServer}): the public
 * service (subscription) accounts of stubs/server/catalog.json, their sorts, search, one account's
 * card and following or leaving one (kept in the account's "subscribers" list, which the catalog
 * listing reads too), in the XML the app's parsers read; the messages users send an account; the
 * public accounts each account has on its apps tab; the accounts' office layout backups; and
 * the help centre's questions of the catalog.
 */
public final class AppsApi {

    private final ApiServer api;
    /** When the accounts were loaded: their last change. */
    private final String loaded;

    AppsApi(ApiServer api) {
        this.api = api;
        loaded = api.now().substring(0, 19);
        if (!api.catalog.has("publicServiceSorts")) {
            api.catalog.add("publicServiceSorts", new JsonArray());
        }
        api.route("sub/Interface/GetPublicSrvSort", this::sorts);
        api.route("sub/Interface/SearchPublicSrv", this::search);
        api.route("sub/Interface/PublicSrvInfo", this::card);
        api.route("sub/Interface/Subscribe", this::subscribe);
        api.route("sub/Interface/SendMsgToPublicSrv", this::message);
        api.route("sub/Interface/GetMenu", r -> ApiServer.Reply.text("text/xml", "<Menus></Menus>"));
        api.route("ws/account/getHelpCenterInfo", r -> ApiServer.result(200, api.catalog.has("help") ? api.catalog.getAsJsonObject("help") : null));
        api.route("ws/oa/addFunc", r -> channelFunc(r, true));
        api.route("ws/oa/removeFunc", r -> channelFunc(r, false));
        api.route("ws/oa/saveBackup", this::saveBackup);
        api.route("ws/oa/getBackup", this::backupOf);
        api.route("ws/oa/getSummary", r -> backups.containsKey(ApiServer.segment(r.tail, 0))
                ? ApiServer.result(200, ApiServer.wrap("summary", new JsonPrimitive(backups.get(ApiServer.segment(r.tail, 0)))))
                : ApiServer.result(404, null));
    }

    /** The public accounts each account has on its apps tab (its channel functions). */
    private final Map<String, JsonObject> channelFuncs = new LinkedHashMap<>();

    Object channelFunc(ApiServer.Request r, boolean add) {
        JsonObject in = r.json();
        ApiServer.Account a = api.find(ApiServer.userPart(String.valueOf(ApiServer.str(in, "userId"))));
        String publicId = ApiServer.str(in, "publicId");
        if (a == null || publicId == null) {
            return ApiServer.result(404, null);
        }
        JsonObject funcs = channelFuncs.computeIfAbsent(a.civetno, k -> new JsonObject());
        funcs.remove(publicId);
        if (add) {
            funcs.add(publicId, in);
        }
        return ApiServer.result(200, null);
    }

    // ---- office layout backups: the latest of each account, by id

    private final Map<String, String> backups = new LinkedHashMap<>();
    private final Map<String, String> backupIds = new LinkedHashMap<>();

    Object saveBackup(ApiServer.Request r) {
        JsonObject in = r.json();
        ApiServer.Account a = api.find(ApiServer.userPart(String.valueOf(ApiServer.str(in, "userId"))));
        if (a == null || ApiServer.str(in, "content") == null) {
            return ApiServer.result(404, null);
        }
        String id = a.civetno + "-" + (backups.size() + 1);
        backups.put(id, ApiServer.str(in, "content"));
        backupIds.put(a.civetno, id);
        return ApiServer.result(200, null);
    }

    /** Path: the account; the id of its latest backup, 404 when it has none. */
    Object backupOf(ApiServer.Request r) {
        ApiServer.Account a = api.find(ApiServer.userPart(ApiServer.segment(r.tail, 0)));
        return a == null || !backupIds.containsKey(a.civetno) ? ApiServer.result(404, null)
                : ApiServer.result(200, ApiServer.wrap("content", new JsonPrimitive(backupIds.get(a.civetno))));
    }

    Object sorts(ApiServer.Request r) {
        StringBuilder out = new StringBuilder("<sorts>");
        for (JsonElement e : api.catalog.getAsJsonArray("publicServiceSorts")) {
            JsonObject sort = e.getAsJsonObject();
            out.append("<sort>").append(ApiServer.x("id", ApiServer.str(sort, "id")))
                    .append(ApiServer.x("name", ApiServer.str(sort, "name"))).append("</sort>");
        }
        return ApiServer.Reply.text("text/xml", out.append("</sorts>").toString());
    }

    /** The public account with the civetno, or null. */
    JsonObject account(String civetno) {
        for (JsonElement e : api.catalog.getAsJsonArray("publicServices")) {
            if (ApiServer.str(e.getAsJsonObject(), "civetno").equalsIgnoreCase(civetno)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    boolean follows(JsonObject account, String subscriber) {
        return account.has("subscribers") && account.getAsJsonArray("subscribers").contains(new JsonPrimitive(subscriber));
    }

    /** The fields of one account as the listing and the card read them. */
    String fields(JsonObject p, String subscriber) {
        return ApiServer.x("civetno", ApiServer.str(p, "civetno")) + ApiServer.x("subscribed", follows(p, subscriber) ? 1 : 0)
                + ApiServer.x("name", ApiServer.str(p, "name")) + ApiServer.x("desc", ApiServer.str(p, "desc"))
                + ApiServer.x("img", ApiServer.str(p, "img")) + ApiServer.x("acceptMsg", 1)
                + ApiServer.x("LastModifyTime", loaded) + ApiServer.x("organ", ApiServer.str(p, "organ"));
    }

    static String subscriber(Element root) {
        return ApiServer.userPart(ApiServer.text(root, "subscriber")).toLowerCase(Locale.ENGLISH);
    }

    /** The accounts whose civetno or name holds the key, any case. */
    Object search(ApiServer.Request r) {
        Element root = ApiServer.xml(r).getDocumentElement();
        String key = ApiServer.text(root, "key").toLowerCase(Locale.ENGLISH);
        StringBuilder out = new StringBuilder("<publicsrvs>");
        for (JsonElement e : api.catalog.getAsJsonArray("publicServices")) {
            JsonObject p = e.getAsJsonObject();
            if (!key.isEmpty() && (ApiServer.str(p, "civetno").toLowerCase(Locale.ENGLISH).contains(key)
                    || ApiServer.str(p, "name").toLowerCase(Locale.ENGLISH).contains(key))) {
                out.append("<publicsrv>").append(fields(p, subscriber(root))).append("</publicsrv>");
            }
        }
        return ApiServer.Reply.text("text/xml", out.append("</publicsrvs>").toString());
    }

    Object card(ApiServer.Request r) {
        Element root = ApiServer.xml(r).getDocumentElement();
        JsonObject p = account(ApiServer.userPart(ApiServer.text(root, "publicsrv")));
        if (p == null) {
            return ApiServer.Reply.text("text/xml", "<publicsrv><result>-1</result></publicsrv>");
        }
        return ApiServer.Reply.text("text/xml", "<publicsrv>" + ApiServer.x("sortid", ApiServer.str(p, "sortid"))
                + fields(p, subscriber(root)) + "</publicsrv>");
    }

    /** actiontype 1 follows the account, 2 leaves it; result 1 when done, 0 when there is no such account or user. */
    Object subscribe(ApiServer.Request r) {
        Element root = ApiServer.xml(r).getDocumentElement();
        JsonObject p = account(ApiServer.userPart(ApiServer.text(root, "publicsrv")));
        String subscriber = subscriber(root);
        String action = ApiServer.text(root, "actiontype");
        if (p == null || api.find(subscriber) == null || !(action.equals("1") || action.equals("2"))) {
            return ApiServer.Reply.text("text/xml", "<xml><result>0</result></xml>");
        }
        if (!p.has("subscribers")) {
            p.add("subscribers", new JsonArray());
        }
        JsonArray subscribers = p.getAsJsonArray("subscribers");
        subscribers.remove(new JsonPrimitive(subscriber));
        if (action.equals("1")) {
            subscribers.add(subscriber);
        }
        return ApiServer.Reply.text("text/xml", "<xml><result>1</result></xml>");
    }

    /** The messages users sent the accounts (subscriber, publicsrv, msg), oldest first. */
    private static final List<JsonObject> MESSAGES = new ArrayList<>();

    /** A user's message to an account, kept for the account: "true", or "false" when there is no such account or user. */
    Object message(ApiServer.Request r) {
        Element root = ApiServer.xml(r).getDocumentElement();
        JsonObject p = account(ApiServer.userPart(ApiServer.text(root, "publicsrv")));
        String subscriber = subscriber(root);
        if (p == null || api.find(subscriber) == null) {
            return ApiServer.Reply.text("text/plain", "false");
        }
        JsonObject m = new JsonObject();
        m.addProperty("subscriber", subscriber);
        m.addProperty("publicsrv", ApiServer.str(p, "civetno"));
        m.addProperty("msg", ApiServer.text(root, "msg"));
        synchronized (AppsApi.class) {
            MESSAGES.add(m);
        }
        return ApiServer.Reply.text("text/plain", "true");
    }

    /** The messages kept for the account (its civetno), oldest first. */
    public static synchronized List<JsonObject> messagesTo(String civetno) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : MESSAGES) {
            if (civetno.equalsIgnoreCase(ApiServer.str(m, "publicsrv"))) {
                out.add(m);
            }
        }
        return out;
    }
}
