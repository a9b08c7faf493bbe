package com.raltarel.civetphone.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import org.w3c.dom.Element;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's account web service (part of {@link ApiServer}): registration, sign-in
 * by a code sent to the phone, password reset and change, the account's own ID. The codes an
 * SMS or a mail would carry are made here and kept: a test reads them with {@link #codeSentTo}.
 * An account made or a
 * password changed here is made or changed on the chat server too (XEP-0077 in-band
 * registration), where the app signs in. The sign-in history is the one the chat server keeps
 * of the devices each sign-in bound (mod_civet_account, store civet_logins). A new account
 * (catalog's "newAccounts": civetno -> ID number) identifies itself by its ID number before its
 * first sign-in.
 */
public final class AccountRoutes {

    /** The codes sent, by the phone number or mail address they went to. */
    private static final Map<String, String> CODES = new LinkedHashMap<>();

    private final ApiServer api;
    private final SecureRandom random = new SecureRandom();
    /** Registrations whose phone is not confirmed yet: civetno -> {phone as sent, phone}. */
    private final Map<String, String[]> pendingPhones = new LinkedHashMap<>();

    AccountRoutes(ApiServer api) {
        this.api = api;
        api.route("ws/account/registeredAccount", this::register);
        api.route("ws/account/sendCodeTophoneForRegister", this::sendRegisterCode);
        api.route("ws/account/confirmationVerificationCode", this::confirmRegisterCode);
        api.route("ws/account/removeOtherBindingAndActivationAccount", this::takePhone);
        api.route("ws/account/resetPwd", this::resetPassword);
        api.route("ws/account/getAccountInfo", this::accountInfo);
        api.route("ws/account/sendCodeAccordingTotype", this::sendCodeByType);
        api.route("ws/account/checkValidResult", this::checkCode);
        api.route("ws/account/changePassword", this::changePasswordByCode);
        api.route("ws/account/sendPasswordToPhone", this::sendSignInCode);
        api.route("ws/account/loginByCode", this::signInByCode);
        api.route("ws/account/sendCodeTophone", this::sendCodeToPhone);
        api.route("ws/account/validatePhoneCodeJson", this::bindPhoneByCode);
        api.route("ws/account/selectFindWay", this::unbindPhone);
        api.route("ws/account/sendCodeToInternetMail", this::bindMail);
        api.route("ws/account/openBindWithCivetno", this::unbindMail);
        api.route("ws/account/loginHistory", this::loginHistory);
        api.route("ws/account/checkBindWay", this::bindWays);
        api.route("ws/account/validateAccountInfoByJSON", this::identify);
        api.route("ws/account/checkAccount", this::checkNewAccount);
        api.route("ws/account/findPasswordByPhone", r -> findPassword(r, 1));
        api.route("ws/account/findPasswordByMail", r -> findPassword(r, -1));
        api.route("ws/account/changeSelranoNo", this::changeId);
    }

    /**
     * Path id/account: the account's own ID (its card's CIVETID) becomes id, unless another
     * account's number or ID is id (results.action 2).
     */
    Object changeId(ApiServer.Request r) {
        String id = ApiServer.segment(r.tail, 0);
        ApiServer.Account a = api.find(ApiServer.segment(r.tail, 1));
        for (ApiServer.Account other : api.accounts()) {
            if (other != a && (other.civetno.equalsIgnoreCase(id) || id.equalsIgnoreCase(other.profile.get("CIVETID")))) {
                return ApiServer.result(500, ApiServer.wrap("action", new JsonPrimitive(2)));
            }
        }
        a.profile.put("CIVETID", id);
        a.profileTime = api.now();
        return ApiServer.result(200, null);
    }

    /** Path code/account: "1" when the code is the one last sent to the account's phone (type 1) or mail (-1), else "-1". */
    Object findPassword(ApiServer.Request r, int type) {
        String to = destination(api.find(ApiServer.segment(r.tail, 1)), type);
        return ApiServer.Reply.text("text/plain", codeMatches(to, ApiServer.segment(r.tail, 0)) ? "1" : "-1");
    }

    /**
     * The first sign-in's number check {civetno}: validateCode 0 for a new account that has not
     * identified itself yet (with needAgree), 1 for an account already in use, -1 for no such account.
     */
    Object checkNewAccount(ApiServer.Request r) {
        ApiServer.Account a = api.find(ApiServer.str(r.json(), "civetno"));
        JsonObject kept = api.catalog.has("newAccounts") ? api.catalog.getAsJsonObject("newAccounts") : new JsonObject();
        JsonObject out = new JsonObject();
        out.addProperty("validateCode", a == null ? -1 : kept.has(a.civetno) && !a.identified ? 0 : 1);
        out.addProperty("needAgree", a != null && !a.agreed);
        return ApiServer.result(200, out);
    }

    /** A new account identifies itself by the ID number the server keeps for it (catalog's "newAccounts"). */
    Object identify(ApiServer.Request r) {
        JsonObject in = r.json();
        ApiServer.Account a = api.find(ApiServer.str(in, "userno"));
        JsonObject kept = api.catalog.has("newAccounts") ? api.catalog.getAsJsonObject("newAccounts") : new JsonObject();
        if (a == null || !kept.has(a.civetno) || !kept.get(a.civetno).getAsString().equals(ApiServer.str(in, "identityno"))) {
            return ApiServer.result(500, null);
        }
        a.identified = true;
        return ApiServer.result(200, ApiServer.wrap("civetno", new JsonPrimitive(a.civetno)));
    }

    /** The account's sign-ins (newest first, at most pageSize) as the chat server recorded their devices. */
    Object loginHistory(ApiServer.Request r) throws IOException {
        JsonObject in = r.json();
        ApiServer.Account a = api.find(ApiServer.str(in, "selranoNo"));
        JsonObject out = new JsonObject();
        JsonArray history = new JsonArray();
        File kept = new File(EnvironmentFile.setting("CIVET_RUN_DIR", "") + "/data/"
                + EnvironmentFile.setting("CIVET_XMPP_DOMAIN", "localhost") + "/civet_logins/" + (a == null ? "" : a.civetno) + ".dat");
        if (a != null && kept.isFile()) {
            // prosody's store: return { { ["os"] = "..."; ["model"] = "..."; ["time"] = ms; }; ... };
            Matcher entry = Pattern.compile("\\{([^{}]*)\\}").matcher(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
            while (entry.find()) {
                JsonObject device = new JsonObject();
                Matcher field = Pattern.compile("\\[\"(\\w+)\"\\] = \"?([^\";]*)\"?;").matcher(entry.group(1));
                while (field.find()) {
                    device.addProperty(field.group(1), field.group(2));
                }
                JsonObject row = new JsonObject();
                row.addProperty("osName", ApiServer.str(device, "os"));
                row.addProperty("model", ApiServer.str(device, "model"));
                row.addProperty("creatTime", ApiServer.str(device, "time"));
                history.add(row);
            }
        }
        JsonArray newest = new JsonArray();
        int size = in.has("pageSize") ? in.get("pageSize").getAsInt() : 20;
        for (int i = history.size() - 1; i >= 0 && newest.size() < size; i--) {
            newest.add(history.get(i));
        }
        out.addProperty("code", a == null ? 404 : 200);
        out.add("history", newest);
        return out;
    }

    /** The last code sent to a phone number (as the app sent it) or a mail address; null when none. */
    public static synchronized String codeSentTo(String to) {
        return CODES.get(to);
    }

    synchronized String sendCode(String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        CODES.put(to, code);
        return code;
    }

    static synchronized boolean codeMatches(String to, String code) {
        return to != null && code != null && code.equals(CODES.get(to));
    }

    // ---- registration

    /** Multipart form: firstName, nickName, sex, password, phonecode, phonenum, area, [filebody1]; the new account's number. */
    Object register(ApiServer.Request r) {
        Map<String, String> form = api.multipartFields(r);
        String password = form.getOrDefault("password", "");
        if (password.isEmpty() || form.getOrDefault("phonenum", "").isEmpty()) {
            return ApiServer.result(500, null);
        }
        ApiServer.Account a = new ApiServer.Account();
        a.password = password;
        a.phone = "";
        a.mail = "";
        a.org = "";
        // a number no account holds on either server
        long number = 20001;
        while (true) {
            a.civetno = String.valueOf(number++);
            if (api.find(a.civetno) == null && chatRegister(a.civetno, password)) {
                break;
            }
        }
        a.profile.put("CIVETID", a.civetno);
        a.profile.put("FN", form.getOrDefault("firstName", ""));
        a.profile.put("NICKNAME", form.getOrDefault("nickName", ""));
        a.profile.put("SEX", form.getOrDefault("sex", ""));
        a.profile.put("MOBILE", "");
        a.profile.put("INTERNETMAIL", "");
        a.profile.put("ORGNAME", "");
        for (String head : api.storeParts(r)) {
            a.profile.put("HEAD", head);
        }
        a.profileTime = api.now();
        api.accounts.put(a.civetno, a);
        pendingPhones.put(a.civetno, new String[]{form.get("phonecode") + form.get("phonenum"), form.get("phonenum")});
        return ApiServer.result(200, ApiServer.wrap("userno", new JsonPrimitive(a.civetno)));
    }

    /** {phonenum, userno}: a code goes to the phone the registration gave. */
    Object sendRegisterCode(ApiServer.Request r) {
        JsonObject in = r.json();
        String[] pending = pendingPhones.get(ApiServer.str(in, "userno"));
        if (pending == null || !pending[0].equals(ApiServer.str(in, "phonenum"))) {
            return ApiServer.result(500, null);
        }
        sendCode(pending[0]);
        return ApiServer.result(200, null);
    }

    /**
     * {phonecode, userno}: a right code binds the phone (200), unless another account holds it
     * (300, with that account's number, name and head); a wrong one gives 500.
     */
    Object confirmRegisterCode(ApiServer.Request r) {
        JsonObject in = r.json();
        String civetno = ApiServer.str(in, "userno");
        String[] pending = pendingPhones.get(civetno);
        if (pending == null || !codeMatches(pending[0], ApiServer.str(in, "phonecode"))) {
            return ApiServer.result(500, null);
        }
        ApiServer.Account other = api.find(pending[1]);
        if (other != null && !other.civetno.equals(civetno)) {
            JsonObject out = new JsonObject();
            out.addProperty("otherUserno", other.civetno);
            out.addProperty("otherName", other.profile.get("NICKNAME"));
            out.addProperty("headPath", other.profile.getOrDefault("HEAD", ""));
            return ApiServer.result(300, out);
        }
        bindPhone(api.find(civetno), pendingPhones.remove(civetno)[1]);
        return ApiServer.result(200, null);
    }

    /** {userno}: the phone confirmed for the registration leaves the account that held it and is bound to this one. */
    Object takePhone(ApiServer.Request r) {
        String civetno = ApiServer.str(r.json(), "userno");
        String[] pending = pendingPhones.remove(civetno);
        if (pending == null || api.find(civetno) == null) {
            return ApiServer.result(500, null);
        }
        ApiServer.Account other = api.find(pending[1]);
        if (other != null) {
            bindPhone(other, "");
        }
        bindPhone(api.find(civetno), pending[1]);
        return ApiServer.result(200, null);
    }

    /** The account whose phone the number is, with or without a country code ("+86..."); null when none. */
    ApiServer.Account byPhone(String number) {
        for (ApiServer.Account a : api.accounts.values()) {
            if (!a.phone.isEmpty() && number != null && (number.equals(a.phone) || number.startsWith("+") && number.endsWith(a.phone))) {
                return a;
            }
        }
        return null;
    }

    void bindPhone(ApiServer.Account a, String phone) {
        a.phone = phone;
        a.profile.put("MOBILE", phone);
        a.profileTime = api.now();
    }

    // ---- sign-in by a code sent to the phone

    /** Path account/phone: -1 no such account, -3 the phone is not the account's, 1 a code went to the phone. */
    Object sendSignInCode(ApiServer.Request r) {
        ApiServer.Account a = api.find(ApiServer.segment(r.tail, 0));
        String phone = ApiServer.segment(r.tail, 1);
        int status = a == null ? -1 : a != byPhone(phone) ? -3 : 1;
        if (status == 1) {
            sendCode(phone);
        }
        return ApiServer.Reply.text("text/plain", String.valueOf(status));
    }

    /** {phonenum, code, deviceUUID}: a right code signs the phone's account in as its password would, and hands the password over. */
    Object signInByCode(ApiServer.Request r) {
        JsonObject in = r.json();
        String phone = ApiServer.str(in, "phonenum");
        ApiServer.Account a = byPhone(phone);
        if (a == null || !codeMatches(phone, ApiServer.str(in, "code"))) {
            JsonObject out = new JsonObject();
            out.addProperty("validateCode", -2);
            out.addProperty("errorMsg", "Wrong code");
            return ApiServer.result(500, out);
        }
        JsonObject login = new JsonObject();
        login.addProperty("civetno", a.civetno);
        login.addProperty("password", a.password);
        login.addProperty("deviceUUID", ApiServer.str(in, "deviceUUID"));
        JsonObject reply = (JsonObject) api.login(new ApiServer.Request("PUT", "", new LinkedHashMap<>(), "application/json",
                login.toString().getBytes(StandardCharsets.UTF_8)));
        reply.getAsJsonObject("results").addProperty("password", a.password);
        return reply;
    }

    /** XML phonenum, civetno: a code to the phone; status 1 when sent, -1 when the phone is another account's, 0 no such account or phone. */
    Object sendCodeToPhone(ApiServer.Request r) {
        Element in = ApiServer.xml(r).getDocumentElement();
        String phone = ApiServer.text(in, "phonenum");
        ApiServer.Account a = api.find(ApiServer.text(in, "civetno"));
        ApiServer.Account holder = byPhone(phone);
        JsonObject out = new JsonObject();
        out.addProperty("status", a == null || phone.isEmpty() ? 0 : holder != null && holder != a ? -1 : 1);
        out.addProperty("timeout", 60);
        if (out.get("status").getAsInt() == 1) {
            sendCode(phone);
        }
        return ApiServer.result(200, out);
    }

    // ---- phone and mail bindings

    /** {selranoNo, phoneCode, phoneNumber}: the right code binds the phone (results 1), a wrong one gives -1. */
    Object bindPhoneByCode(ApiServer.Request r) {
        JsonObject in = r.json();
        ApiServer.Account a = api.find(ApiServer.str(in, "selranoNo"));
        String phone = ApiServer.str(in, "phoneNumber");
        boolean ok = a != null && codeMatches(phone, ApiServer.str(in, "phoneCode"));
        if (ok) {
            bindPhone(a, phone);
        }
        JsonObject out = new JsonObject();
        out.addProperty("resultCode", 200);
        out.addProperty("results", ok ? 1 : -1);
        return out;
    }

    /** Path type/account: type 1 unbinds the account's phone; "1" when done, "-1" when not. */
    Object unbindPhone(ApiServer.Request r) {
        ApiServer.Account a = api.find(ApiServer.segment(r.tail, 1));
        boolean ok = a != null && "1".equals(ApiServer.segment(r.tail, 0)) && !a.phone.isEmpty();
        if (ok) {
            bindPhone(a, "");
        }
        return ApiServer.Reply.text("text/plain", ok ? "1" : "-1");
    }

    /**
     * XML internetmail, civetno: a mail with a code goes to the address, which the account keeps
     * as waiting for confirmation ("address/verfying", as the app shows it); "1", or "-1" when
     * another account has the address.
     */
    Object bindMail(ApiServer.Request r) {
        Element in = ApiServer.xml(r).getDocumentElement();
        ApiServer.Account a = api.find(ApiServer.text(in, "civetno"));
        String mail = ApiServer.text(in, "internetmail");
        ApiServer.Account holder = api.find(mail);
        if (a == null || mail.isEmpty() || holder != null && holder != a) {
            return ApiServer.Reply.text("text/plain", a == null || mail.isEmpty() ? "0" : "-1");
        }
        sendCode(mail);
        a.profile.put("INTERNETMAIL", mail + "/verfying");
        a.profileTime = api.now();
        return ApiServer.Reply.text("text/plain", "1");
    }

    /**
     * XML bindtype, civetno: -1 unbinds the account's mail; 1 (phone) or 2 (mail) sends a code
     * there that proves a new device at sign-in; "true" or "false".
     */
    Object unbindMail(ApiServer.Request r) {
        Element in = ApiServer.xml(r).getDocumentElement();
        ApiServer.Account a = api.find(ApiServer.text(in, "civetno"));
        String type = ApiServer.text(in, "bindtype");
        if (type.equals("1") || type.equals("2")) {
            String to = destination(a, type.equals("1") ? 1 : -1);
            if (to != null) {
                sendCode(to);
            }
            return ApiServer.Reply.text("text/plain", String.valueOf(to != null));
        }
        boolean ok = a != null && "-1".equals(type);
        if (ok) {
            a.mail = "";
            a.profile.put("INTERNETMAIL", "");
            a.profileTime = api.now();
        }
        return ApiServer.Reply.text("text/plain", String.valueOf(ok));
    }

    // ---- passwords

    /** How the path's account can prove a new device: 0 neither phone nor mail, 1 phone, 2 mail, 3 both; -1 no such account. */
    Object bindWays(ApiServer.Request r) {
        ApiServer.Account a = api.find(ApiServer.segment(r.tail, 0));
        return ApiServer.Reply.text("text/plain", String.valueOf(a == null ? -1 : (a.phone.isEmpty() ? 0 : 1) + (a.mail.isEmpty() ? 0 : 2)));
    }

    /** The path's account: its bound phone and mail and status 1 (phone), 2 (mail), 3 (both), 0 (neither), -1 (no such account). */
    Object accountInfo(ApiServer.Request r) {
        ApiServer.Account a = api.find(ApiServer.segment(r.tail, 0));
        JsonObject out = new JsonObject();
        out.addProperty("status", a == null ? -1 : (a.phone.isEmpty() ? 0 : 1) + (a.mail.isEmpty() ? 0 : 2));
        if (a != null) {
            out.addProperty("phoneNum", a.phone);
            out.addProperty("email", a.mail);
        }
        return ApiServer.result(a == null ? 404 : 200, out);
    }

    /** Where a code of the type goes: the account's phone (1) or mail (-1); null when it has none. */
    static String destination(ApiServer.Account a, int type) {
        String to = a == null ? "" : type == 1 ? a.phone : type == -1 ? a.mail : "";
        return to.isEmpty() ? null : to;
    }

    /** {username, type}: a code to the account's phone (type 1) or mail (-1); resultCode 1 when sent. */
    Object sendCodeByType(ApiServer.Request r) {
        JsonObject in = r.json();
        String to = destination(api.find(ApiServer.str(in, "username")), in.get("type").getAsInt());
        if (to == null) {
            return ApiServer.result(500, null);
        }
        sendCode(to);
        return ApiServer.result(1, null);
    }

    /** {username, type, value}: resultCode 1 when value is the code last sent to that phone or mail, else 0. */
    Object checkCode(ApiServer.Request r) {
        JsonObject in = r.json();
        String to = destination(api.find(ApiServer.str(in, "username")), in.get("type").getAsInt());
        return ApiServer.result(codeMatches(to, ApiServer.str(in, "value")) ? 1 : 0, null);
    }

    /** XML civetno, password, mailcode, phonecode: the new password when either code is the one sent; "true" or "false". */
    Object changePasswordByCode(ApiServer.Request r) {
        Element in = ApiServer.xml(r).getDocumentElement();
        ApiServer.Account a = api.find(ApiServer.text(in, "civetno"));
        String password = ApiServer.text(in, "password");
        boolean ok = a != null && !password.isEmpty()
                && (codeMatches(destination(a, 1), ApiServer.text(in, "phonecode")) || codeMatches(destination(a, -1), ApiServer.text(in, "mailcode")))
                && setPassword(a, password);
        return ApiServer.Reply.text("text/plain", String.valueOf(ok));
    }

    /** {civetno, password}: the account's new password, on both servers. */
    Object resetPassword(ApiServer.Request r) {
        JsonObject in = r.json();
        ApiServer.Account a = api.find(ApiServer.str(in, "civetno"));
        String password = ApiServer.str(in, "password");
        if (a == null || password == null || password.isEmpty() || !setPassword(a, password)) {
            return ApiServer.result(500, null);
        }
        return ApiServer.result(200, null);
    }

    boolean setPassword(ApiServer.Account a, String password) {
        if (!chatPassword(a.civetno, a.password, password)) {
            return false;
        }
        a.password = password;
        return true;
    }

    // ---- the chat server's side of an account

    static XMPPConnection chat() throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration(EnvironmentFile.setting("CIVET_XMPP_HOST", "127.0.0.1"),
                Integer.parseInt(EnvironmentFile.setting("CIVET_XMPP_PORT", "5222")), EnvironmentFile.setting("CIVET_XMPP_DOMAIN", "localhost"));
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSendPresence(false);
        config.setRosterLoadedAtLogin(false);
        XMPPConnection connection = new XMPPConnection(config);
        connection.connect();
        return connection;
    }

    /** Registers the account on the chat server: false when the name is taken there. */
    static boolean chatRegister(String user, String password) {
        XMPPConnection connection = null;
        try {
            connection = chat();
            connection.getAccountManager().createAccount(user, password);
            return true;
        } catch (XMPPException e) {
            if (e.getXMPPError() != null && e.getXMPPError().getCode() == 409) {
                return false;
            }
            throw new IllegalStateException("chat server: cannot register " + user, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Changes the account's password on the chat server (signed in with the old one). */
    static boolean chatPassword(String user, String old, String password) {
        XMPPConnection connection = null;
        try {
            connection = chat();
            connection.login(user, old, "account-service");
            connection.getAccountManager().changePassword(password);
            return true;
        } catch (XMPPException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
