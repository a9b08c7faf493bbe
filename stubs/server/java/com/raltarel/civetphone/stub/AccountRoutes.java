package com.raltarel.civetphone.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's account web service (part of {@link ApiServer}): registration, the codes
 * an SMS or a mail would carry, password reset and change. The codes are made here and kept: a
 * test reads them with {@link #codeSentTo}. An account made or a password changed here is made or
 * changed on the chat server too (XEP-0077 in-band registration), where the app signs in.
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

    void bindPhone(ApiServer.Account a, String phone) {
        a.phone = phone;
        a.profile.put("MOBILE", phone);
        a.profileTime = api.now();
    }

    // ---- passwords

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
