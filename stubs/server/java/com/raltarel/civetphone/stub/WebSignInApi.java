package com.raltarel.civetphone.stub;

import com.google.gson.JsonObject;

import org.w3c.dom.Element;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the web client's sign-in by QR code (the "SelranoWeb" part of the app's web
 * service). A browser asks for a sign-in code (web/SelranoWeb/getqrcode: a new session, answered
 * with the text its QR code shows). The phone that scans it sends the session with its account
 * and password (ws/SelranoWeb/scanloginqrcode) and is answered with the address of the session's
 * confirm page (web/SelranoWeb/confirm), which the phone's web view shows; the page's confirm
 * button signs the session in as that account. The browser reads its session's state
 * (getqrcode?uuid=...: waiting, scanned or signedin, with the account). ws/SelranoWeb/logout
 * (ApiServer's) ends the account's sessions through {@link #signOut}.
 * <p>It stands in too for the sign-in of a third-party app through the open SDK: for an app the
 * catalog's "openApps" lists, sub/Interface/OAuth2/GetCode answers the app's card with a new code
 * for the account that asks, and the app exchanges the code for the account
 * (sub/Interface/OAuth2/GetUser?code=...). The request's signature, made with the SDK key of the
 * device's native settings, is not checked.
 */
final class WebSignInApi {

    /** The sessions by uuid: the account that scanned the code ("" while none) and the state. */
    private final Map<String, String[]> sessions = new LinkedHashMap<>();

    WebSignInApi(ApiServer api) {
        api.route("web/SelranoWeb/getqrcode", this::session);
        api.route("ws/SelranoWeb/scanloginqrcode", r -> scanned(api, r));
        api.route("web/SelranoWeb/confirm", this::confirm);
        api.route("sub/Interface/OAuth2/GetCode", r -> appCode(api, r));
        api.route("sub/Interface/OAuth2/GetUser", r -> ApiServer.Reply.text("text/plain", appCodes.getOrDefault(r.query.get("code"), "")));
    }

    /** The account each code given to a third-party app stands for. */
    private final Map<String, String> appCodes = new LinkedHashMap<>();

    /** A third-party app's card and a new code for the account (civetno) that asks. */
    Object appCode(ApiServer api, ApiServer.Request r) {
        JsonObject in = r.json();
        ApiServer.Account a = api.find(ApiServer.str(in, "civetno"));
        JsonObject out = new JsonObject();
        for (com.google.gson.JsonElement e : api.catalog.getAsJsonArray("openApps")) {
            if (a != null && e.getAsJsonObject().get("appid").getAsString().equals(ApiServer.str(in, "appid"))) {
                JsonObject card = e.getAsJsonObject().deepCopy();
                String code = UUID.randomUUID().toString().replace("-", "");
                appCodes.put(code, a.civetno);
                card.addProperty("code", code);
                card.addProperty("icon_108", ApiServer.baseUrl + card.get("icon_108").getAsString());
                out.addProperty("code", 200);
                out.add("data", card);
                return out;
            }
        }
        out.addProperty("code", 404);
        return out;
    }

    /** Without a uuid a new session and the text of its code; with one, the session's state. */
    Object session(ApiServer.Request r) {
        String uuid = r.query.get("uuid");
        if (uuid == null) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            sessions.put(uuid, new String[]{"", "waiting"});
            return ApiServer.Reply.text("text/plain", ApiServer.baseUrl + "web/SelranoWeb/getqrcode?uuid=" + uuid);
        }
        String[] session = sessions.get(uuid);
        if (session == null) {
            return new ApiServer.Reply(404, "text/plain", new byte[0]);
        }
        JsonObject out = new JsonObject();
        out.addProperty("state", session[1]);
        out.addProperty("civetno", session[0]);
        return out;
    }

    /** The phone scanned a session's code: its account and password; the confirm page's address. */
    Object scanned(ApiServer api, ApiServer.Request r) {
        Element in = ApiServer.xml(r).getDocumentElement();
        String[] session = sessions.get(ApiServer.text(in, "UUID"));
        ApiServer.Account a = api.find(ApiServer.userPart(ApiServer.text(in, "JID")));
        if (session == null || !"waiting".equals(session[1])) {
            return new ApiServer.Reply(410, "text/plain", new byte[0]);
        }
        if (a == null || !a.password.equals(ApiServer.text(in, "PASSWORD"))) {
            return new ApiServer.Reply(403, "text/plain", new byte[0]);
        }
        session[0] = a.civetno;
        session[1] = "scanned";
        return ApiServer.Reply.text("text/plain", ApiServer.baseUrl + "web/SelranoWeb/confirm?uuid=" + ApiServer.text(in, "UUID"));
    }

    /** The confirm page (GET); its button (POST) signs the scanned session in. */
    Object confirm(ApiServer.Request r) {
        String uuid = r.query.get("uuid");
        String[] session = sessions.get(uuid);
        if (session == null || session[0].isEmpty()) {
            return new ApiServer.Reply(404, "text/plain", new byte[0]);
        }
        if ("POST".equals(r.method)) {
            session[1] = "signedin";
            return ApiServer.Reply.text("text/html", "<html><body><p>Signed in to the web as " + session[0] + "</p></body></html>");
        }
        return ApiServer.Reply.text("text/html", "<html><body><form method=\"post\" action=\"confirm?uuid=" + uuid + "\">"
                + "<p>Sign in to the web as " + session[0] + "?</p><button type=\"submit\">Confirm</button></form></body></html>");
    }

    /** Ends the account's web sessions; whether one was signed in. */
    boolean signOut(String civetno) {
        boolean wasSignedIn = false;
        for (String[] session : sessions.values()) {
            if (session[0].equals(civetno) && "signedin".equals(session[1])) {
                session[1] = "signedout";
                wasSignedIn = true;
            }
        }
        return wasSignedIn;
    }
}
