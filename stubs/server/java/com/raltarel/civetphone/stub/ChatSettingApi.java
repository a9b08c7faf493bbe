package com.raltarel.civetphone.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

import javax.imageio.ImageIO;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the chat-settings part of the app's web API (part of {@link ApiServer}): reports of
 * a chat or a group (ws/report/report), kept in memory; a test reads them with {@link #reportsAgainst};
 * a room's announcement, whether its owner confirms invitations and a member's notification of it
 * (ws/chat/setMucInfo), kept by the chat server; a member's invitation into such a room
 * (ws/chat/roomInvite), which the chat server keeps and tells the owner of, and the owner's
 * confirmation (ws/chat/confirmInvite), after which the room is in each invited member's saved
 * group chats; the chat backgrounds of the
 * catalog's "chatBackgrounds" changed since a time (ws/media/getChatBgImgByTime) and their
 * pictures (files/chatbg/NAME and NAME-large: plain placeholders of the entry's colour).
 */
public final class ChatSettingApi {

    /** The reports received: each the JSON the app sent (defendant, prosecutors, reason, messages, picPath). */
    private static final List<JsonObject> REPORTS = new ArrayList<>();

    private final ApiServer api;

    ChatSettingApi(ApiServer api) {
        this.api = api;
        api.route("ws/report/report", this::report);
        api.route("ws/chat/setMucInfo", this::setMucInfo);
        api.route("ws/chat/roomInvite", this::roomInvite);
        api.route("ws/chat/confirmInvite", this::confirmInvite);
        api.route("ws/media/getChatBgImgByTime", this::chatBackgrounds);
        api.route("files/chatbg", this::chatBackground);
    }

    /** The catalog's backgrounds changed after the time (the path's last part), with their pictures' addresses. */
    Object chatBackgrounds(ApiServer.Request r) {
        String since = ApiServer.segment(r.tail, 0);
        JsonArray list = new JsonArray();
        for (JsonElement e : api.catalog.getAsJsonArray("chatBackgrounds")) {
            JsonObject bg = e.getAsJsonObject().deepCopy();
            if (ApiServer.str(bg, "opTime").compareTo(since) > 0) {
                String name = ApiServer.str(bg, "name");
                bg.addProperty("thumbnail", ApiServer.baseUrl + "files/chatbg/" + name);
                bg.addProperty("original", ApiServer.baseUrl + "files/chatbg/" + name.replaceFirst("\\.", "-large."));
                list.add(bg);
            }
        }
        return ApiServer.result(200, ApiServer.wrap("chatBgs", list));
    }

    /** A background's picture, small or large: a PNG of its colour. */
    Object chatBackground(ApiServer.Request r) throws IOException {
        for (JsonElement e : api.catalog.getAsJsonArray("chatBackgrounds")) {
            String name = ApiServer.str(e.getAsJsonObject(), "name");
            if (r.tail.equals(name) || r.tail.equals(name.replaceFirst("\\.", "-large."))) {
                int size = r.tail.equals(name) ? 64 : 256;
                BufferedImage picture = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = picture.createGraphics();
                g.setColor(Color.decode(ApiServer.str(e.getAsJsonObject(), "color")));
                g.fillRect(0, 0, size, size);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(picture, "png", out);
                return new ApiServer.Reply(200, "image/png", out.toByteArray());
            }
        }
        return ApiServer.result(404, null);
    }

    /**
     * A room's announcement or whether its owner confirms invitations (params: roomJid, userJid,
     * description or needAuth), or whether the user is notified of its messages (notice: 1 or 0):
     * the chat server keeps the first two as the room's (getmucinfo's roomAnnouncement and
     * needAuth, which only the room's owners and admins may set), the notice as the user's own
     * (getmucinfo's notification, read back as hasNotification).
     */
    Object setMucInfo(ApiServer.Request r) {
        JsonObject in = r.json().getAsJsonObject("params");
        String room = in == null ? null : ApiServer.str(in, "roomJid");
        String description = in == null ? null : ApiServer.str(in, "description");
        String needAuth = in == null ? null : ApiServer.str(in, "needAuth");
        String notice = in == null ? null : ApiServer.str(in, "notice");
        String user = in == null ? null : ApiServer.str(in, "userJid");
        ApiServer.Account a = user == null ? null : api.find(ApiServer.userPart(user));
        if (room == null || (description == null && needAuth == null && notice == null) || a == null) {
            return ApiServer.result(400, null);
        }
        return ask(a, "<query xmlns='jabber:iq:getmucinfo'>" + element("roomId", room)
                + element("roomAnnouncement", description) + element("needAuth", needAuth)
                + element("notification", notice) + "</query>");
    }

    /** The invitations waiting for a room owner's confirmation: confirmId, the room then the invited accounts. */
    private final Map<String, List<String>> invitations = new HashMap<>();

    /**
     * A member invites contacts into a room (roomId, inviteID, inviteToID: account numbers,
     * reason): where the room needs its owner's confirmation the chat server keeps the invitation
     * under a new confirmId and tells the owner; else it refuses.
     */
    Object roomInvite(ApiServer.Request r) {
        JsonObject in = r.json();
        ApiServer.Account a = api.find(ApiServer.str(in, "inviteID"));
        String room = ApiServer.str(in, "roomId");
        if (a == null || room == null || !in.has("inviteToID")) {
            return ApiServer.result(400, null);
        }
        String id = "invite" + UUID.randomUUID().toString().replace("-", "");
        List<String> kept = new ArrayList<>(List.of(room));
        StringBuilder query = new StringBuilder("<query xmlns='civet:iq:roominvite'>").append(element("roomId", room))
                .append(element("confirmId", id)).append(element("reason", ApiServer.str(in, "reason")));
        for (JsonElement e : in.getAsJsonArray("inviteToID")) {
            kept.add(e.getAsString());
            query.append("<item jid='").append(StringUtils.escapeForXML(e.getAsString() + "@" + ContactsApi.domain())).append("'/>");
        }
        JsonObject out = ask(a, query + "</query>");
        if (out.get("resultCode").getAsInt() == 200) {
            invitations.put(id, kept);
        }
        return out;
    }

    /**
     * The room's owner confirms an invitation (the path's confirmId; username): the chat server
     * makes the invited members of the room (only an owner or admin may), and the room is saved to
     * each one's group chats.
     */
    Object confirmInvite(ApiServer.Request r) {
        String id = ApiServer.segment(r.tail, 0);
        String user = r.query.get("username");
        ApiServer.Account a = user == null ? null : api.find(ApiServer.userPart(user));
        List<String> kept = invitations.get(id);
        if (a == null || kept == null) {
            return ApiServer.result(404, ApiServer.wrap("errorMsg", new JsonPrimitive("No such invitation")));
        }
        JsonObject out = ask(a, "<query xmlns='civet:iq:confirminvite'>" + element("confirmId", id) + "</query>");
        if (out.get("resultCode").getAsInt() == 200) {
            invitations.remove(id);
            for (String member : kept.subList(1, kept.size())) {
                api.saveConference(api.find(member), kept.get(0), "", true);
            }
        }
        return out;
    }

    /** The element with the text escaped, or nothing for a null text. */
    static String element(String name, String text) {
        return text == null ? "" : "<" + name + ">" + StringUtils.escapeForXML(text) + "</" + name + ">";
    }

    /** Sends the query to the chat server as the account: 200 when it answers with a result, else 403 (500 when it can't be reached). */
    static JsonObject ask(ApiServer.Account a, String query) {
        IQ request = new IQ() {
            @Override
            public String getChildElementXML() {
                return query;
            }
        };
        request.setType(IQ.Type.SET);
        XMPPConnection c = null;
        try {
            c = ContactsApi.signIn(a);
            PacketCollector answer = c.createPacketCollector(new PacketIDFilter(request.getPacketID()));
            c.sendPacket(request);
            IQ result = (IQ) answer.nextResult(5000);
            answer.cancel();
            return ApiServer.result(result != null && result.getType() == IQ.Type.RESULT ? 200 : 403,
                    result == null || result.getError() == null ? null
                            : ApiServer.wrap("errorMsg", new JsonPrimitive(String.valueOf(result.getError().getMessage()))));
        } catch (XMPPException e) {
            return ApiServer.result(500, null);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    /** The reports received against the chat or room (its jid, as the app sent it). */
    public static synchronized List<JsonObject> reportsAgainst(String defendant) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : REPORTS) {
            if (defendant.equals(ApiServer.str(r, "defendant"))) {
                out.add(r);
            }
        }
        return out;
    }

    /** A report names who is reported and why; one without either is refused (400). */
    Object report(ApiServer.Request r) {
        JsonObject in = r.json();
        if (ApiServer.str(in, "defendant") == null || ApiServer.str(in, "reason") == null) {
            return ApiServer.result(400, null);
        }
        synchronized (ChatSettingApi.class) {
            REPORTS.add(in);
        }
        return ApiServer.result(200, null);
    }
}
