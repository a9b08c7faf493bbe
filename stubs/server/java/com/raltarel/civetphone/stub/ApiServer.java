package com.raltarel.civetphone.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the app's own web APIs, on loopback (JDK HTTP server). It keeps the accounts of
 * stubs/server/accounts.txt (the chat server holds the same ones), their profiles, devices,
 * settings, saved group chats, phone books, friend groups and circle privacy, office function
 * order and uploaded files in memory, with what stubs/server/catalog.json holds (splash poster,
 * office modules and functions, public service accounts), and answers in the formats the app's
 * parsers read. One base URL serves every host the app's environment file names (see
 * {@link EnvironmentFile}): "ws/" is the main web service, "files/" the file host, "sub/", "mall/",
 * "web/", "sign/" and "oa/" the others. Unknown paths get 404. The file host names an uploaded file
 * as the app's file store does, its group first ("group1/..."), and the app is given that name,
 * which it downloads from the file host it is set to.
 * <p>In-process: {@code String base = ApiServer.start(0); ... ApiServer.stop();}
 * From the command line: {@code java ... com.raltarel.civetphone.stub.ApiServer [port]}.
 */
public final class ApiServer {

    interface Handler {
        Object handle(Request request) throws IOException;
    }

    /** One HTTP request: the path left after the route, the query and the body. */
    static final class Request {
        final String method;
        final String tail;
        final Map<String, String> query;
        final String contentType;
        final byte[] body;

        Request(String method, String tail, Map<String, String> query, String contentType, byte[] body) {
            this.method = method;
            this.tail = tail;
            this.query = query;
            this.contentType = contentType;
            this.body = body;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            JsonElement e = JsonParser.parseString(text());
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    /** A reply other than JSON: raw bytes with a content type and status. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply text(String contentType, String text) {
            return new Reply(200, contentType, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static final class Account {
        String civetno;
        String password;
        String phone;
        String mail;
        String org;
        String device;
        boolean online;
        boolean agreed = true;
        /** A new account (the catalog's "newAccounts" keeps its ID number) has identified itself. */
        boolean identified;
        final Map<String, String> profile = new TreeMap<>();
        String profileTime;
        final Map<String, String> settings = new LinkedHashMap<>();
        final Map<String, JsonObject> conferences = new LinkedHashMap<>();
        final List<String> blocked = new ArrayList<>();
        /** The phone book the app backs up (pttInfo elements: phoneName, phoneNum, ...), and when. */
        final List<Map<String, String>> phoneBook = new ArrayList<>();
        String phoneBookTime;
        /** Friend circle groups: name -> members. */
        final Map<String, List<String>> friendGroups = new LinkedHashMap<>();
        /** Friend circle privacy: one entry a (type, level, other account), with the time it was set. */
        final List<String[]> refusesets = new ArrayList<>();
        /** The user's own order of the functions of an office module. */
        final Map<String, List<String>> funcOrder = new LinkedHashMap<>();
        /** Call grade of the phone meeting service with its monthly limit and fee: 0, no calls granted (only a test grants one: CallsApi.grant). */
        int callGrade;
        String callLimit = "0", callFee = "0";
    }

    private static HttpServer server;
    static String baseUrl;

    final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Reply> files = new LinkedHashMap<>();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final List<String> groupIds = new ArrayList<>();
    JsonObject catalog = new JsonObject();
    private String catalogTime;
    private long lastMillis;
    private WebSignInApi webSignIn;

    /** Starts the server on 127.0.0.1 (port 0: any free port) and returns its base URL; a running one is reused. */
    public static synchronized String start(int port) throws IOException {
        if (server != null) {
            return baseUrl;
        }
        ApiServer api = new ApiServer();
        api.loadAccounts(accountsFile());
        api.loadCatalog(new File(accountsFile().getAbsoluteFile().getParentFile(), "catalog.json"));
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.createContext("/", api::serve);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ApiServer");
            t.setDaemon(true);
            return t;
        }));
        s.start();
        server = s;
        baseUrl = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            baseUrl = null;
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    static File accountsFile() {
        String path = System.getenv("CIVET_ACCOUNTS");
        return new File(path != null ? path : "stubs/server/accounts.txt");
    }

    ApiServer() {
        route("ws/account/loginAuthenticationByJson", this::login);
        route("ws/account/validateAccount", this::validateAccount);
        route("ws/account/bindDevice", this::bindDevice);
        route("ws/account/makeUserAgreement", this::agree);
        route("ws/SelranoWeb/logout", this::logout);
        route("ws/account/getVCardWithTime", this::vcard);
        route("ws/account/updateVcard", this::updateVcard);
        route("ws/account/getAllFrameworkFriendWithTime", this::organization);
        route("ws/account/uploadAccountImg", this::uploadAvatar);
        route("ws/account/addBlackAccount", r -> block(r, true));
        route("ws/account/deleteBlackAccount", r -> block(r, false));
        route("ws/account/getAllBlackAccountBySelranoNo", this::blocked);
        route("ws/chat/getConferenceListByTime", this::conferences);
        route("ws/chat/updateConference", this::updateConference);
        route("ws/mysetting/getMySettingBySelranoNo", this::settings);
        route("ws/mysetting/saveOrUpdateSetting", this::saveSettings);
        route("ws/uploadfile", this::upload);
        route("files", this::download);
        route("ws/client/getLauncherImg", r -> result(200, wrap("result", catalog.getAsJsonObject("launcher"))));
        route("sub/Interface/GetFaceTracker", this::faceModel);
        route("ws/competence", this::callGrade);
        route("ws/account/getPttByCivetno", this::phoneBook);
        route("ws/account/updatePtts", this::savePhoneBook);
        route("ws/mysetting/mygroup/getMyGroupBySelranoNo", this::friendGroups);
        route("ws/mysetting/mygroup/saveOrUpdateMyGroup", this::saveFriendGroups);
        route("ws/mysetting/mygroup/updateMyGroupName", this::renameFriendGroup);
        route("ws/mysetting/mygroup/deleteMyGroup", this::deleteFriendGroup);
        route("ws/mysetting/getMyRefusesetBySelranoNo", this::refusesets);
        route("ws/mysetting/addMyRefusesetWithCivetno", this::saveRefusesets);
        route("ws/oa/getModules", this::oaModules);
        route("ws/oa/getDefault", this::oaDefault);
        route("ws/oa/getFuncs", this::oaFuncs);
        route("ws/oa/saveFuncs", this::saveOaFuncs);
        route("ws/oa/getLanguages", this::oaLanguages);
        route("ws/oa/getAds", this::oaAds);
        route("ws/oa/getLinks", r -> result(200, wrap("links", oa().getAsJsonArray("links"))));
        route("sub/Interface/GetPublicSrvByCatalog", this::publicServices);
        new ContactsApi(this);
        new AccountRoutes(this);
        new MediaApi(this);
        new FriendCircleApi(this);
        new CallsApi(this);
        new PhoneBookApi(this);
        new MeetingApi(this);
        new MallApi(this);
        new MoodWallApi(this);
        new SettingsApi(this);
        new AppsApi(this);
        new NearbyPeopleApi(this);
        new ChatSettingApi(this);
        new CollectApi(this);
        new GamesApi(this);
        new ChatApi(this);
        new FxTokenApi(this);
        webSignIn = new WebSignInApi(this);
    }

    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    void loadAccounts(File file) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 3 || f[0].startsWith("#")) {
                continue;
            }
            Account a = new Account();
            a.civetno = f[0].toLowerCase(Locale.ENGLISH);
            a.password = f[1];
            a.phone = f.length > 3 ? f[3] : "";
            a.mail = f.length > 4 ? f[4] : "";
            a.org = f.length > 5 ? f[5] : "";
            a.profile.put("FN", f[2]);
            a.profile.put("NICKNAME", f[2]);
            a.profile.put("CIVETID", a.civetno);
            a.profile.put("MOBILE", a.phone);
            a.profile.put("INTERNETMAIL", a.mail);
            a.profile.put("ORGNAME", a.org);
            a.profile.put("SEX", ""); // as a registered account's card (AccountRoutes): none chosen
            a.profileTime = now();
            accounts.put(a.civetno, a);
        }
    }

    /** The catalog file; each entry without an updateTime gets the time it was loaded. */
    void loadCatalog(File file) throws IOException {
        if (file.isFile()) {
            catalog = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        catalogTime = now().substring(0, 19);
        for (String key : new String[]{"oa", "launcher"}) {
            if (!catalog.has(key)) {
                catalog.add(key, new JsonObject());
            }
        }
        for (String key : new String[]{"modules", "languages", "ads", "links"}) {
            if (!oa().has(key)) {
                oa().add(key, new JsonArray());
            }
            for (JsonElement e : oa().getAsJsonArray(key)) {
                if (!e.getAsJsonObject().has("updateTime")) {
                    e.getAsJsonObject().addProperty("updateTime", catalogTime);
                }
            }
        }
        if (!catalog.has("publicServices")) {
            catalog.add("publicServices", new JsonArray());
        }
    }

    JsonObject oa() {
        return catalog.getAsJsonObject("oa");
    }

    // ---- dispatch

    void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            String route = null;
            for (String r : routes.keySet()) {
                if ((path.equals(r) || path.startsWith(r + "/")) && (route == null || r.length() > route.length())) {
                    route = r;
                }
            }
            Object out;
            if (route == null) {
                System.err.println("ApiServer: 404 " + ex.getRequestMethod() + " " + path);
                out = new Reply(404, "text/plain", ("No such API: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                Request request = new Request(ex.getRequestMethod(), path.substring(route.length()).replaceAll("^/", ""),
                        query(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders().getFirst("Content-Type"),
                        ex.getRequestBody().readAllBytes());
                synchronized (this) {
                    out = routes.get(route).handle(request);
                }
            }
            Reply reply = out instanceof Reply ? (Reply) out
                    : Reply.text("application/json;charset=UTF-8", out.toString());
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            if (reply.status == 302) { // a redirect's body is the address it hands on to
                ex.getResponseHeaders().set("Location", new String(reply.body, StandardCharsets.UTF_8));
            }
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(reply.body);
            }
        } catch (RuntimeException e) {
            byte[] msg = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(400, msg.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(msg);
            }
        } finally {
            ex.close();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                q.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
            }
        }
        return q;
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Server time, unique per call: "yyyy-MM-dd HH:mm:ss.SSS". */
    String now() {
        long ms = Math.max(System.currentTimeMillis(), lastMillis + 1);
        lastMillis = ms;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date(ms));
    }

    static JsonObject result(int code, JsonObject results) {
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", code);
        o.add("results", results == null ? new JsonObject() : results);
        return o;
    }

    static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** The n-th part (from 0) of a path tail, "" when there is none. */
    static String segment(String tail, int n) {
        String[] parts = tail.split("/");
        return n < parts.length ? parts[n] : "";
    }

    /** The entries of a list with an updateTime after since ("" or "null": all). */
    static JsonArray since(JsonArray list, String since) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (since.isEmpty() || since.equals("null") || str(e.getAsJsonObject(), "updateTime").compareTo(since) > 0) {
                out.add(e);
            }
        }
        return out;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Every test account. */
    Collection<Account> accounts() {
        return accounts.values();
    }

    /** An account by civetno, phone or mail, any case. */
    Account find(String id) {
        if (id == null || id.trim().isEmpty()) {
            return null;
        }
        String key = id.trim().toLowerCase(Locale.ENGLISH);
        if (accounts.containsKey(key)) {
            return accounts.get(key);
        }
        for (Account a : accounts.values()) {
            if (key.equals(a.phone) || key.equalsIgnoreCase(a.mail)) {
                return a;
            }
        }
        return null;
    }

    // ---- accounts and sign-in

    /**
     * Sign-in check. validateCode: 1 valid and already signed in, 2 valid, 3 valid but bound to
     * another device (the app then offers a forced sign-in, which rebinds it through bindDevice),
     * -3 a new account that has not identified itself, -1 no such account, -2 wrong password.
     */
    Object login(Request r) {
        JsonObject in = r.json();
        Account a = find(str(in, "civetno"));
        JsonObject out = new JsonObject();
        if (a == null) {
            out.addProperty("validateCode", -1);
            out.addProperty("errorMsg", "Account does not exist");
            return result(500, out);
        }
        if (!a.password.equals(str(in, "password"))) {
            out.addProperty("validateCode", -2);
            out.addProperty("errorMsg", "Wrong password");
            return result(500, out);
        }
        if (!a.identified && catalog.has("newAccounts") && catalog.getAsJsonObject("newAccounts").has(a.civetno)) {
            // a new account identifies itself before it signs in
            out.addProperty("validateCode", -3);
            out.addProperty("civetno", a.civetno);
            out.addProperty("orgId", a.org);
            return result(200, out);
        }
        String device = str(in, "deviceUUID");
        boolean otherDevice = a.device != null && device != null && !a.device.equals(device);
        if (a.device == null) {
            a.device = device;
        }
        out.addProperty("validateCode", otherDevice ? 3 : a.online ? 1 : 2);
        a.online = !otherDevice;
        out.addProperty("civetno", a.civetno);
        out.addProperty("errorMsg", "");
        out.addProperty("orgId", a.org);
        // an account that turned on device verification (its setting) proves a new device by a code
        out.addProperty("needsafelogin", "1".equals(a.settings.get("needsafelogin")) ? 1 : 0);
        out.addProperty("needAgree", !a.agreed);
        return result(200, out);
    }

    /**
     * The account check before a sign-in or reconnect, and the activation's (which sends no
     * password: 0 a new account (the catalog's "newAccounts") not activated yet, 1 one already in
     * use). code: 1 valid and signed in, 2 valid, 3 bound to another device, -1 no
     * such account, -2 wrong password; country: the region of the ID number kept for a new account
     * (TW for a Taiwanese one, a letter and nine digits; CN otherwise).
     */
    Object validateAccount(Request r) {
        JsonObject in = r.json();
        Account a = find(str(in, "userno"));
        String password = str(in, "password");
        JsonObject kept = catalog.has("newAccounts") ? catalog.getAsJsonObject("newAccounts") : new JsonObject();
        boolean fresh = a != null && kept.has(a.civetno) && !a.identified;
        int code;
        if (a == null) {
            code = -1;
        } else if (password == null || password.isEmpty()) {
            code = fresh ? 0 : 1;
        } else if (!a.password.equals(password)) {
            code = -2;
        } else if (a.device != null && !a.device.equals(str(in, "deviceUUID"))) {
            code = 3;
        } else {
            code = a.online ? 1 : 2;
            a.online = true;
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("country", fresh && kept.get(a.civetno).getAsString().matches("[A-Z]\\d{9}") ? "TW" : "CN");
        return result(200, out);
    }

    /** Binds the account to the device that asks (a forced sign-in) and echoes the device. */
    Object bindDevice(Request r) {
        JsonObject in = r.json();
        Account a = find(str(in, "username"));
        if (a == null) {
            return result(404, null);
        }
        a.device = str(in, "deviceUUID");
        a.online = true;
        JsonObject out = in.deepCopy();
        out.addProperty("username", a.civetno);
        return result(200, out);
    }

    Object agree(Request r) {
        JsonObject in = r.json();
        Account a = find(str(in, "username"));
        if (a == null) {
            return result(404, null);
        }
        a.agreed = in.has("isAgree") && in.get("isAgree").getAsBoolean();
        return result(200, null);
    }

    /** Sign-out (body: the civetno), which ends its web sessions too: "true" when the account or one of them was signed in. */
    Object logout(Request r) {
        Account a = find(r.text());
        boolean wasSignedIn = a != null && (webSignIn.signOut(a.civetno) | a.online);
        if (a != null) {
            a.online = false;
        }
        return Reply.text("text/plain", String.valueOf(wasSignedIn));
    }

    /** A profile; 502 when it has not changed since the time the app sends. */
    Object vcard(Request r) {
        JsonObject in = r.json();
        Account a = find(str(in, "selranoNo"));
        if (a == null) {
            return result(404, null);
        }
        if (a.profileTime.equals(str(in, "time"))) {
            return result(502, null);
        }
        JsonObject out = new JsonObject();
        a.profile.forEach(out::addProperty);
        out.addProperty("HASPTT", a.phone.isEmpty() ? "0" : "1"); // a number the phone meetings can call
        out.addProperty("updateTime", a.profileTime);
        return result(200, out);
    }

    /** The profile screen's field names and the card's names they are kept and served under. */
    static final Map<String, String> CARD_FIELDS = Map.of("nickName", "NICKNAME", "descp", "DESC", "sex", "SEX", "area", "AREA");

    Object updateVcard(Request r) {
        JsonObject in = r.json();
        Account a = find(str(in, "userno"));
        if (a == null) {
            return result(404, null);
        }
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            if (!e.getKey().equals("userno") && !e.getValue().isJsonNull()) {
                a.profile.put(CARD_FIELDS.getOrDefault(e.getKey(), e.getKey()), e.getValue().getAsString());
            }
        }
        a.profileTime = now();
        return result(200, null);
    }

    /** The members of the user's organisation (the accounts with the same org). */
    Object organization(Request r) {
        JsonObject in = r.json();
        Account me = find(str(in, "selranoNo"));
        if (me == null) {
            return result(404, null);
        }
        JsonArray orgs = new JsonArray();
        if (!me.org.isEmpty()) {
            JsonArray members = new JsonArray();
            for (Account a : accounts.values()) {
                if (a.org.equals(me.org)) {
                    JsonObject m = new JsonObject();
                    m.addProperty("userNo", a.civetno);
                    m.addProperty("username", a.profile.get("NICKNAME"));
                    m.addProperty("head", a.profile.getOrDefault("HEAD", ""));
                    m.addProperty("isactive", 1);
                    members.add(m);
                }
            }
            JsonObject org = new JsonObject();
            org.addProperty("titleId", me.org);
            org.add("members", members);
            orgs.add(org);
        }
        JsonObject out = new JsonObject();
        out.addProperty("orgId", me.org);
        out.addProperty("updateTime", me.profileTime);
        out.add("Orgs", orgs);
        return result(200, out);
    }

    // ---- group chats saved to the contact list

    /** The user's saved group chats changed after lastTime. */
    Object conferences(Request r) {
        JsonObject in = r.json();
        Account a = find(str(in, "selranoNo"));
        if (a == null) {
            return result(404, null);
        }
        String since = str(in, "lastTime");
        JsonArray list = new JsonArray();
        for (JsonObject c : a.conferences.values()) {
            if (since == null || str(c, "lastTime").compareTo(since) > 0) {
                list.add(c);
            }
        }
        JsonObject out = new JsonObject();
        out.add("conferences", list);
        return result(200, out);
    }

    /** Saves (any action) or removes ("delete") a group chat in the user's contact list. */
    Object updateConference(Request r) {
        JsonObject in = r.json();
        Account a = find(str(in, "selranoNo"));
        String id = str(in, "confId");
        if (a == null || id == null) {
            return result(404, null);
        }
        JsonObject out = new JsonObject();
        out.addProperty("updateTime", saveConference(a, id, str(in, "nickname"), !"delete".equals(str(in, "action"))));
        return result(200, out);
    }

    /** Saves the group chat in the user's list (or marks it removed); returns the time of the change. */
    String saveConference(Account a, String id, String nickname, boolean active) {
        JsonObject c = new JsonObject();
        c.addProperty("confId", id);
        c.addProperty("nickname", nickname == null ? "" : nickname);
        c.addProperty("lastTime", now());
        c.addProperty("isactive", active ? 1 : 0);
        a.conferences.put(id, c);
        return str(c, "lastTime");
    }

    // ---- settings (XML: <mySettingInfo><myjid>..</myjid><name>value</name>...</mySettingInfo>)

    static final Pattern ELEMENT = Pattern.compile("<([A-Za-z_]+)>([^<]*)</\\1>");

    static Map<String, String> elements(String xml) {
        Map<String, String> m = new LinkedHashMap<>();
        Matcher matcher = ELEMENT.matcher(xml);
        while (matcher.find()) {
            m.put(matcher.group(1), matcher.group(2));
        }
        return m;
    }

    Account byJid(Map<String, String> in) {
        String jid = in.get("myjid");
        return jid == null ? null : find(jid.contains("@") ? jid.substring(0, jid.indexOf('@')) : jid);
    }

    /** state -1 while the user has saved nothing, else 1 with every saved setting and the time of the last save. */
    Object settings(Request r) {
        Account a = byJid(elements(r.text()));
        if (a == null) {
            return Reply.text("text/xml", "<mySettingInfo><state>0</state></mySettingInfo>");
        }
        StringBuilder xml = new StringBuilder("<mySettingInfo><state>").append(a.settings.isEmpty() ? -1 : 1).append("</state>");
        a.settings.forEach((k, v) -> xml.append('<').append(k).append('>').append(v).append("</").append(k).append('>'));
        return Reply.text("text/xml", xml.append("</mySettingInfo>").toString());
    }

    Object saveSettings(Request r) {
        Map<String, String> in = elements(r.text());
        Account a = byJid(in);
        if (a == null) {
            return Reply.text("text/xml", "<mySettingInfo><state>0</state></mySettingInfo>");
        }
        in.remove("myjid");
        a.settings.putAll(in);
        a.settings.put("date", now());
        // the app keeps the reply as the time of its settings and sends it back with its next query
        return Reply.text("text/plain", a.settings.get("date"));
    }

    /** Adds or removes blackjid on myjid's block list: "true" when the list changed. */
    Object block(Request r, boolean add) {
        Map<String, String> in = elements(r.text());
        Account a = byJid(in);
        String jid = in.get("blackjid");
        boolean changed = a != null && jid != null && (add ? !a.blocked.contains(jid) && a.blocked.add(jid) : a.blocked.remove(jid));
        return Reply.text("text/plain", String.valueOf(changed));
    }

    /** A page (pagenum from 1, pagesize) of myjid's block list. */
    Object blocked(Request r) {
        Map<String, String> in = elements(r.text());
        Account a = byJid(in);
        StringBuilder xml = new StringBuilder("<accountInfos>");
        if (a != null) {
            int size = Integer.parseInt(in.getOrDefault("pagesize", "100"));
            int from = (Math.max(Integer.parseInt(in.getOrDefault("pagenum", "1")), 1) - 1) * size;
            for (String jid : a.blocked.subList(Math.min(from, a.blocked.size()), Math.min(from + size, a.blocked.size()))) {
                xml.append("<accountInfo><blackjid>").append(jid).append("</blackjid></accountInfo>");
            }
        }
        return Reply.text("text/xml", xml.append("</accountInfos>").toString());
    }

    // ---- sign-in syncs: face model, call grade, phone book

    /** The account's face model for attendance (the app enrols none). */
    Object faceModel(Request r) {
        return find(str(r.json(), "username")) == null ? result(404, null) : result(200, MediaApi.faceModel(this, r.json()));
    }

    Object callGrade(Request r) {
        Account a = find(segment(r.tail, 0));
        if (a == null) {
            return result(500, null);
        }
        JsonObject grade = new JsonObject();
        grade.addProperty("vcgrade", String.valueOf(a.callGrade));
        grade.addProperty("totalAmount", a.callLimit);
        grade.addProperty("residualAmount", a.callFee);
        return result(200, wrap("competence", grade));
    }

    static final String[] PHONE_FIELDS = {"phoneName", "phoneNum", "phoneCty", "rank", "type", "area", "status"};

    /** The whole backed-up phone book (the app replaces its copy with it), each entry with the time of the backup. */
    Object phoneBook(Request r) {
        Account a = find(text(xml(r).getDocumentElement(), "civetno"));
        StringBuilder out = new StringBuilder("<pttInfos>");
        out.append(x("count", a == null ? 0 : a.phoneBook.size()));
        if (a != null) {
            for (Map<String, String> entry : a.phoneBook) {
                out.append("<pttInfo>");
                entry.forEach((k, v) -> out.append(x(k, v)));
                out.append(x("date", a.phoneBookTime)).append("</pttInfo>");
            }
        }
        return Reply.text("text/xml", out.append("</pttInfos>").toString());
    }

    /** Replaces the phone book; the reply is the time of the backup, or "false". */
    Object savePhoneBook(Request r) {
        Element root = xml(r).getDocumentElement();
        Account a = find(text(root, "civetno"));
        if (a == null) {
            return Reply.text("text/plain", "false");
        }
        a.phoneBook.clear();
        NodeList items = root.getElementsByTagName("pttInfo");
        for (int i = 0; i < items.getLength(); i++) {
            Map<String, String> entry = new LinkedHashMap<>();
            for (String field : PHONE_FIELDS) {
                entry.put(field, text((Element) items.item(i), field));
            }
            a.phoneBook.add(entry);
        }
        a.phoneBookTime = now();
        return Reply.text("text/plain", a.phoneBookTime);
    }

    // ---- friend circle: groups and privacy (XML; "true"/"false" replies)

    String groupId(String owner, String name) {
        String key = owner + "\n" + name;
        if (!groupIds.contains(key)) {
            groupIds.add(key);
        }
        return String.valueOf(groupIds.indexOf(key) + 1);
    }

    Object friendGroups(Request r) {
        Account a = find(segment(r.tail, 0));
        StringBuilder out = new StringBuilder("<myGroups>");
        if (a != null) {
            a.friendGroups.forEach((name, members) -> {
                out.append("<myGroup>").append(x("mygroupid", groupId(a.civetno, name))).append(x("groupname", name));
                for (String m : members) {
                    out.append("<user>").append(x("friendjid", m)).append(x("isactive", 1)).append("</user>");
                }
                out.append("</myGroup>");
            });
        }
        return Reply.text("text/xml", out.append("</myGroups>").toString());
    }

    /** Each myRefuseset adds (adtype 1) or removes (0) otherjid in the group groupname. */
    Object saveFriendGroups(Request r) {
        Element root = xml(r).getDocumentElement();
        Account a = find(userPart(text(root, "myjid")));
        if (a == null) {
            return Reply.text("text/plain", "false");
        }
        NodeList items = root.getElementsByTagName("myRefuseset");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            List<String> members = a.friendGroups.computeIfAbsent(text(item, "groupname"), k -> new ArrayList<>());
            String other = userPart(text(item, "otherjid"));
            members.remove(other);
            if ("1".equals(text(item, "adtype"))) {
                members.add(other);
            }
        }
        return Reply.text("text/plain", "true");
    }

    /** Finds a group by its id: {owner, name}, or null. */
    String[] group(String id) {
        try {
            String[] key = groupIds.get(Integer.parseInt(id.trim()) - 1).split("\n");
            return find(key[0]) != null && find(key[0]).friendGroups.containsKey(key[1]) ? key : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    Object renameFriendGroup(Request r) {
        Element root = xml(r).getDocumentElement();
        String id = text(root, "mygroupid");
        String[] g = group(id);
        String name = text(root, "newgroupname");
        if (g == null || name.isEmpty() || find(g[0]).friendGroups.containsKey(name)) {
            return Reply.text("text/plain", "false");
        }
        groupIds.set(Integer.parseInt(id) - 1, g[0] + "\n" + name);
        Map<String, List<String>> groups = find(g[0]).friendGroups;
        Map<String, List<String>> renamed = new LinkedHashMap<>();
        groups.forEach((k, v) -> renamed.put(k.equals(g[1]) ? name : k, v));
        groups.clear();
        groups.putAll(renamed);
        return Reply.text("text/plain", "true");
    }

    Object deleteFriendGroup(Request r) {
        String[] g = group(segment(r.tail, 0));
        return Reply.text("text/plain", String.valueOf(g != null && find(g[0]).friendGroups.remove(g[1]) != null));
    }

    /** The privacy entries of mytype and level settype set after date. */
    Object refusesets(Request r) {
        Element root = xml(r).getDocumentElement();
        Account a = find(userPart(text(root, "myjid")));
        StringBuilder out = new StringBuilder("<myRefusesetInfos>");
        if (a != null) {
            for (String[] e : a.refusesets) {
                if (e[0].equals(text(root, "mytype")) && e[1].equals(text(root, "settype")) && e[3].compareTo(text(root, "date")) > 0) {
                    out.append("<myRefusesetInfo>").append(x("id", a.refusesets.indexOf(e) + 1)).append(x("mytype", e[0]))
                            .append(x("myrefusejid", e[2])).append(x("mydate", e[3])).append(x("isactive", 1))
                            .append("</myRefusesetInfo>");
                }
            }
        }
        return Reply.text("text/xml", out.append("</myRefusesetInfos>").toString());
    }

    /** Each (mytype, otherjid) is set (adtype 1) or cleared (0) in the list settype (1 who may not see mine, 0 whose I don't see). */
    Object saveRefusesets(Request r) {
        Element root = xml(r).getDocumentElement();
        Account a = find(userPart(text(root, "myjid")));
        if (a == null) {
            return Reply.text("text/plain", "false");
        }
        NodeList items = root.getElementsByTagName("myRefuseset");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            String type = text(item, "mytype");
            String level = text(root, "settype");
            String other = userPart(text(item, "otherjid"));
            a.refusesets.removeIf(e -> e[0].equals(type) && e[1].equals(level) && e[2].equals(other));
            if ("1".equals(text(item, "adtype"))) {
                a.refusesets.add(new String[]{type, level, other, now()});
            }
        }
        return Reply.text("text/plain", "true");
    }

    // ---- office (OA) modules and functions of the apps tab, from the catalog

    /** The modules (path: user/country/area/unit/time); every user sees every module. */
    Object oaModules(Request r) {
        if (find(segment(r.tail, 0)) == null) {
            return result(404, null);
        }
        JsonArray modules = new JsonArray();
        for (JsonElement e : oa().getAsJsonArray("modules")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.remove("funcs");
            modules.add(m);
        }
        return result(200, wrap("modules", modules));
    }

    /** The default office page: the first module (code, label, number of functions). */
    Object oaDefault(Request r) {
        JsonArray modules = oa().getAsJsonArray("modules");
        if (modules.size() == 0) {
            return result(404, null);
        }
        JsonObject first = modules.get(0).getAsJsonObject();
        JsonObject out = new JsonObject();
        out.addProperty("code", str(first, "moduleId"));
        out.addProperty("label", str(first, "title"));
        out.addProperty("count", first.getAsJsonArray("funcs").size());
        return result(200, out);
    }

    JsonObject module(String id) {
        for (JsonElement e : oa().getAsJsonArray("modules")) {
            if (id.equals(str(e.getAsJsonObject(), "moduleId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The functions of a module (path: module/user), in the order the user saved, the others after. */
    Object oaFuncs(Request r) {
        JsonObject module = module(segment(r.tail, 0));
        Account a = find(segment(r.tail, 1));
        if (module == null || a == null) {
            return result(404, null);
        }
        List<JsonElement> funcs = new ArrayList<>();
        module.getAsJsonArray("funcs").forEach(funcs::add);
        List<String> order = a.funcOrder.getOrDefault(str(module, "moduleId"), new ArrayList<>());
        funcs.sort((f, g) -> Integer.compare(rank(order, str(f.getAsJsonObject(), "funcId")), rank(order, str(g.getAsJsonObject(), "funcId"))));
        JsonArray out = new JsonArray();
        funcs.forEach(out::add);
        return result(200, wrap("funcs", out));
    }

    static int rank(List<String> order, String id) {
        return order.contains(id) ? order.indexOf(id) : order.size();
    }

    /**
     * The user may come as a JID (the office layout's restore sends one); the module id is kept as
     * sent: with the menu the app uploads after a restore or an edit of its channel functions it is
     * "1481090824", no module of the catalog.
     */
    Object saveOaFuncs(Request r) {
        JsonObject in = r.json();
        Account a = find(userPart(String.valueOf(str(in, "userId"))));
        if (a == null) {
            return result(404, null);
        }
        List<String> order = new ArrayList<>();
        in.getAsJsonArray("funcs").forEach(e -> order.add(e.getAsString()));
        a.funcOrder.put(str(in, "moduleId"), order);
        return result(200, null);
    }

    /** The adverts changed since a time; each one's picture a plain placeholder of its colour on the file host. */
    Object oaAds(Request r) {
        for (JsonElement e : oa().getAsJsonArray("ads")) {
            String picture = str(e.getAsJsonObject(), "imgUrl");
            if (storedFile(picture) == null) {
                storeFile(picture, FriendCircleApi.picture(str(e.getAsJsonObject(), "color")));
            }
        }
        return result(200, wrap("ads", since(oa().getAsJsonArray("ads"), segment(r.tail, 1))));
    }

    /** The title translations changed after a time (ms since 1970; none: all). */
    Object oaLanguages(Request r) throws IOException {
        String since = segment(r.tail, 0);
        JsonArray out = new JsonArray();
        for (JsonElement e : oa().getAsJsonArray("languages")) {
            try {
                long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(str(e.getAsJsonObject(), "updateTime")).getTime();
                if (since.isEmpty() || time > Long.parseLong(since)) {
                    out.add(e);
                }
            } catch (ParseException ex) {
                throw new IOException(ex);
            }
        }
        return result(200, wrap("languages", out));
    }

    // ---- public service accounts (XML)

    /** sortid -1: every account the subscriber follows; else the accounts of that sort. */
    Object publicServices(Request r) {
        Element root = xml(r).getDocumentElement();
        Account a = find(userPart(text(root, "subscriber")));
        String sort = text(root, "sortid");
        StringBuilder out = new StringBuilder("<publicsrvs>").append(x("updateTime", now().substring(0, 19)));
        for (JsonElement e : catalog.getAsJsonArray("publicServices")) {
            JsonObject p = e.getAsJsonObject();
            boolean subscribed = a != null && p.has("subscribers") && p.getAsJsonArray("subscribers").contains(new JsonPrimitive(a.civetno));
            if (sort.equals("-1") ? subscribed : sort.equals(str(p, "sortid"))) {
                out.append("<publicsrv>").append(x("civetno", str(p, "civetno"))).append(x("subscribed", subscribed ? 1 : 0))
                        .append(x("name", str(p, "name"))).append(x("desc", str(p, "desc"))).append(x("img", str(p, "img")))
                        .append(x("acceptMsg", 1)).append(x("LastModifyTime", catalogTime))
                        .append(x("dialogHomeUrl", str(p, "dialogHomeUrl"))).append(x("organ", str(p, "organ"))).append("</publicsrv>");
            }
        }
        return Reply.text("text/xml", out.append("</publicsrvs>").toString());
    }

    // ---- XML

    static Document xml(Request r) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(r.text().trim().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalArgumentException("not XML: " + e.getMessage());
        }
    }

    /** The text of the first tag element under e, trimmed; "" when there is none. */
    static String text(Element e, String tag) {
        NodeList list = e.getElementsByTagName(tag);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    static String x(String tag, Object value) {
        String v = String.valueOf(value == null ? "" : value);
        return "<" + tag + ">" + v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + ">";
    }

    static String userPart(String jid) {
        return jid.contains("@") ? jid.substring(0, jid.indexOf('@')) : jid;
    }

    // ---- files

    /** Multipart upload: every file part is stored; the reply lists their names under the file host. */
    Object upload(Request r) {
        StringBuilder xml = new StringBuilder("<filenames>");
        for (String name : storeParts(r)) {
            xml.append("<filename>").append(name).append("</filename>");
        }
        return Reply.text("text/xml", xml.append("</filenames>").toString());
    }

    /**
     * Avatar upload: the file is stored and becomes the user's one picture, HEAD in the web API's
     * profile and on the user's card on the chat server, whose roster items carry it to the contacts.
     */
    Object uploadAvatar(Request r) {
        List<String> names = storeParts(r);
        Account a = find(multipartFields(r).get("civetno"));
        if (a == null || names.isEmpty()) {
            return result(404, null);
        }
        try {
            setCardHead(a, names.get(0));
        } catch (XMPPException e) {
            return result(500, null);
        }
        a.profile.put("HEAD", names.get(0));
        a.profileTime = now();
        JsonObject out = new JsonObject();
        out.addProperty("imgUrl", names.get(0));
        return result(200, out);
    }

    /** Sets HEAD on the account's card on the chat server, as the account, keeping the card's other fields. */
    static void setCardHead(Account a, String head) throws XMPPException {
        XMPPConnection c = ContactsApi.signIn(a);
        try {
            VCard card = new VCard();
            card.load(c); // a card not kept yet loads empty
            if ("".equals(card.getField("FN"))) {
                card.setField("FN", null); // Smack's reader gives a card without names an empty FN; the card had none
            }
            card.setField("HEAD", head);
            card.save(c);
        } finally {
            c.disconnect();
        }
    }

    /** A file stored on the file host, or null. */
    Reply storedFile(String name) {
        return files.get(name);
    }

    /** Keeps a file on the file host under the name. */
    void storeFile(String name, Reply file) {
        files.put(name, file);
    }

    /** A stored file, or 404. */
    Object download(Request r) throws IOException {
        Reply file = served(r.tail);
        return file != null ? file : new Reply(404, "text/plain", new byte[0]);
    }

    /** What the file host serves under the name, or null: a stored file; "<name>-W-H.<ext>" asked for a stored picture "<name>.<ext>" is that picture scaled to fit W×H. */
    Reply served(String name) throws IOException {
        Reply file = files.get(name);
        Matcher sized = Pattern.compile("(.*)-(\\d+)-(\\d+)(\\.\\w+)").matcher(name);
        if (file == null && sized.matches() && files.containsKey(sized.group(1) + sized.group(4))) {
            Reply stored = files.get(sized.group(1) + sized.group(4));
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(stored.body));
            if (picture != null) {
                double scale = Math.min(1, Math.min(Double.parseDouble(sized.group(2)) / picture.getWidth(),
                        Double.parseDouble(sized.group(3)) / picture.getHeight()));
                BufferedImage scaled = new BufferedImage(Math.max(1, (int) Math.round(picture.getWidth() * scale)),
                        Math.max(1, (int) Math.round(picture.getHeight() * scale)),
                        picture.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
                Graphics2D pen = scaled.createGraphics();
                pen.drawImage(picture, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
                pen.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (ImageIO.write(scaled, sized.group(4).substring(1), out)) {
                    file = new Reply(200, stored.contentType, out.toByteArray());
                }
            }
        }
        return file;
    }

    List<String> storeParts(Request r) {
        List<String> names = new ArrayList<>();
        for (Part p : parts(r)) {
            if (p.filename != null) {
                String name = "group1/" + UUID.randomUUID() + "/" + p.filename;
                String type = URLConnection.guessContentTypeFromName(p.filename);
                files.put(name, new Reply(200, type != null ? type : "application/octet-stream", p.data));
                names.add(name);
            }
        }
        return names;
    }

    Map<String, String> multipartFields(Request r) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Part p : parts(r)) {
            if (p.filename == null) {
                m.put(p.name, new String(p.data, StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    static List<Part> parts(Request r) {
        List<Part> parts = new ArrayList<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType == null ? "" : r.contentType);
        if (!b.find()) {
            return parts;
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(r.body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 2 > r.body.length || (r.body[start] == '-' && r.body[start + 1] == '-')) {
                break;
            }
            int headersEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(r.body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(r.body, start, headersEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            p.name = name.find() ? name.group(1) : "";
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            p.filename = file.find() ? file.group(1) : null;
            p.data = Arrays.copyOfRange(r.body, headersEnd + 4, next - 2);
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
