package com.raltarel.civetphone.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
import java.util.List;

/**
 * Stand-in for the chat-settings part of the app's web API (part of {@link ApiServer}): reports of
 * a chat or a group (ws/report/report), kept in memory; a test reads them with {@link #reportsAgainst};
 * a room's announcement (ws/chat/setMucInfo), kept by the chat server; the chat backgrounds of the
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
     * A room's announcement (params: roomJid, userJid, description): the chat server keeps it as
     * the room's (getmucinfo's roomAnnouncement, which only the room's owners and admins may set).
     */
    Object setMucInfo(ApiServer.Request r) {
        JsonObject in = r.json().getAsJsonObject("params");
        String room = in == null ? null : ApiServer.str(in, "roomJid");
        String description = in == null ? null : ApiServer.str(in, "description");
        String user = in == null ? null : ApiServer.str(in, "userJid");
        ApiServer.Account a = user == null ? null : api.find(ApiServer.userPart(user));
        if (room == null || description == null || a == null) {
            return ApiServer.result(400, null);
        }
        IQ request = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<query xmlns='jabber:iq:getmucinfo'><roomId>" + StringUtils.escapeForXML(room)
                        + "</roomId><roomAnnouncement>" + StringUtils.escapeForXML(description) + "</roomAnnouncement></query>";
            }
        };
        XMPPConnection c = null;
        try {
            c = ContactsApi.signIn(a);
            PacketCollector answer = c.createPacketCollector(new PacketIDFilter(request.getPacketID()));
            c.sendPacket(request);
            IQ result = (IQ) answer.nextResult(5000);
            answer.cancel();
            return ApiServer.result(result != null && result.getType() == IQ.Type.RESULT ? 200 : 403, null);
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
