package com.raltarel.civetphone.stub;

import com.google.gson.JsonObject;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chat-settings part of the app's web API (part of {@link ApiServer}): reports of
 * a chat or a group (ws/report/report), kept in memory; a test reads them with {@link #reportsAgainst};
 * a room's announcement (ws/chat/setMucInfo), kept by the chat server.
 */
public final class ChatSettingApi {

    /** The reports received: each the JSON the app sent (defendant, prosecutors, reason, messages, picPath). */
    private static final List<JsonObject> REPORTS = new ArrayList<>();

    private final ApiServer api;

    ChatSettingApi(ApiServer api) {
        this.api = api;
        api.route("ws/report/report", this::report);
        api.route("ws/chat/setMucInfo", this::setMucInfo);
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
