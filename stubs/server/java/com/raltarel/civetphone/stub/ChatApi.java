package com.raltarel.civetphone.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chat part of the app's web API (part of {@link ApiServer}): a broadcast
 * (ws/message/sendBroadcastToOrgLevel) goes from the account whose session key (SHA-1 of
 * "account:password") sent it to each of its users as a chat message on the chat server; the
 * chat history backups (ws/backupMsg: an account's uploaded file, kept on the file host) and each
 * account's latest one with its time (ws/getLatestBackupMsg/ACCOUNT).
 */
public final class ChatApi {

    private final ApiServer api;
    /** Each account's latest backup: its name on the file host and when it was made. */
    private final Map<String, String[]> backups = new HashMap<>();

    ChatApi(ApiServer api) {
        this.api = api;
        api.route("ws/message/sendBroadcastToOrgLevel", this::broadcast);
        api.route("ws/backupMsg", this::backup);
        api.route("ws/getLatestBackupMsg", this::latestBackup);
    }

    /** The account whose session key this is, or null. */
    ApiServer.Account bySessionKey(String key) {
        for (ApiServer.Account a : api.accounts()) {
            byte[] digest = sha1().digest((a.civetno + ":" + a.password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            if (hex.toString().equalsIgnoreCase(key)) {
                return a;
            }
        }
        return null;
    }

    static MessageDigest sha1() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The message (messageContent) goes to each of messageUsers from the sender (messageFrom, a session key). */
    Object broadcast(ApiServer.Request r) {
        JsonObject in = r.json();
        ApiServer.Account from = bySessionKey(ApiServer.str(in, "messageFrom"));
        String content = ApiServer.str(in, "messageContent");
        if (from == null || content == null || !in.has("messageUsers")) {
            return ApiServer.result(400, null);
        }
        XMPPConnection c = null;
        try {
            c = ContactsApi.signIn(from);
            for (JsonElement user : in.getAsJsonArray("messageUsers")) {
                Message message = new Message(user.getAsString() + "@" + ContactsApi.domain(), Message.Type.chat);
                message.setBody(content);
                c.sendPacket(message);
            }
            ContactsApi.flush(c);
            return ApiServer.result(200, null);
        } catch (XMPPException e) {
            return ApiServer.result(500, null);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    /** A backup upload (civetno and the file): stored, and kept as the account's latest. */
    Object backup(ApiServer.Request r) {
        String account = api.multipartFields(r).get("civetno");
        List<String> names = api.storeParts(r);
        if (api.find(account) == null || names.isEmpty()) {
            return ApiServer.result(400, null);
        }
        synchronized (backups) {
            backups.put(account, new String[] {names.get(0), api.now().substring(0, 19)});
        }
        return ApiServer.Reply.text("text/xml", "<filenames><filename>" + names.get(0) + "</filename></filenames>");
    }

    /** The account's latest backup: its address and time, or 500 when it has none. */
    Object latestBackup(ApiServer.Request r) {
        String[] latest;
        synchronized (backups) {
            latest = backups.get(ApiServer.segment(r.tail, 0));
        }
        if (latest == null) {
            return ApiServer.result(500, null);
        }
        JsonObject out = new JsonObject();
        out.addProperty("url", ApiServer.baseUrl + "files/" + latest[0]);
        out.addProperty("date", latest[1]);
        return ApiServer.result(200, out);
    }
}
