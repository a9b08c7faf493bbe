package com.raltarel.civetphone.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.packet.Version;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the contact routes of the app's web APIs. A roster change the app asks for
 * (account/operateAccount) is made on the chat server the way the app's own server makes it:
 * as the account itself, in a session of the stand-in's own (resource "api", never available),
 * so the chat server pushes the change to the account's and the contact's clients.
 */
final class ContactsApi {

    private final ApiServer api;

    ContactsApi(ApiServer api) {
        this.api = api;
        api.route("ws/account/operateAccount", this::operate);
        api.route("ws/account/v2/searchUserByFN", this::search);
        api.route("ws/account/addBlackAccount", r -> blockOnChat(r, true));
        api.route("ws/account/deleteBlackAccount", r -> blockOnChat(r, false));
    }

    /**
     * The black list (ApiServer keeps it) also holds on the chat server, as the app's server does:
     * the account blocks the other there (XEP-0191), so the other's messages no longer reach it.
     */
    Object blockOnChat(ApiServer.Request r, boolean add) {
        Object reply = api.block(r, add);
        Map<String, String> in = ApiServer.elements(r.text());
        String other = in.get("blackjid");
        if (!"true".equals(new String(((ApiServer.Reply) reply).body, StandardCharsets.UTF_8))) {
            return reply;
        }
        String contact = other.contains("@") ? other : other + "@" + domain();
        IQ request = new IQ() {
            @Override
            public String getChildElementXML() {
                String name = add ? "block" : "unblock";
                return "<" + name + " xmlns='urn:xmpp:blocking'><item jid='" + contact + "'/></" + name + ">";
            }
        };
        request.setType(IQ.Type.SET);
        XMPPConnection c = null;
        try {
            c = signIn(api.byJid(in));
            PacketCollector answer = c.createPacketCollector(new PacketIDFilter(request.getPacketID()));
            c.sendPacket(request);
            IQ result = (IQ) answer.nextResult(5000);
            answer.cancel();
            return result != null && result.getType() == IQ.Type.RESULT ? reply : ApiServer.Reply.text("text/plain", "false");
        } catch (XMPPException e) {
            return ApiServer.Reply.text("text/plain", "false");
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    /** The accounts whose name holds keyWord, or whose number, phone or mail is keyWord (any case), a page at a time. */
    Object search(ApiServer.Request r) {
        JsonObject in = r.json();
        String key = String.valueOf(ApiServer.str(in, "keyWord")).trim().toLowerCase(Locale.ENGLISH);
        int size = in.has("pageSize") ? in.get("pageSize").getAsInt() : 20;
        int page = in.has("pageNum") ? Math.max(in.get("pageNum").getAsInt(), 1) : 1;
        List<ApiServer.Account> found = new ArrayList<>();
        for (ApiServer.Account a : api.accounts.values()) {
            if (!key.isEmpty() && (a.profile.get("FN").toLowerCase(Locale.ENGLISH).contains(key) || a == api.find(key))) {
                found.add(a);
            }
        }
        JsonArray users = new JsonArray();
        for (ApiServer.Account a : found.subList(Math.min((page - 1) * size, found.size()), Math.min(page * size, found.size()))) {
            JsonObject u = new JsonObject();
            u.addProperty("userNo", a.civetno);
            u.addProperty("userName", a.profile.get("NICKNAME"));
            u.addProperty("userOrg", a.org);
            u.addProperty("head", a.profile.getOrDefault("HEAD", ""));
            u.addProperty("status", 1);
            users.add(u);
        }
        return ApiServer.result(200, ApiServer.wrap("users", users));
    }

    static String domain() {
        String domain = System.getenv("CIVET_XMPP_DOMAIN");
        return domain != null ? domain : "localhost";
    }

    /** A session of the account on the chat server (stubs/servers.sh's host and port). */
    static XMPPConnection signIn(ApiServer.Account a) throws XMPPException {
        String host = System.getenv("CIVET_XMPP_HOST");
        ConnectionConfiguration config = new ConnectionConfiguration(host != null ? host : "127.0.0.1",
                Integer.parseInt(System.getenv("CIVET_XMPP_PORT")), domain());
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSendPresence(false);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        c.login(a.civetno, a.password, "api");
        return c;
    }

    /** The session's account approves the contact's request for its presence. */
    static void approve(XMPPConnection c, String contact) {
        Presence approve = new Presence(Presence.Type.subscribed);
        approve.setTo(contact);
        c.sendPacket(approve);
        flush(c);
    }

    /** Waits for the server's answer to a question sent after the packets before it: they are handled. */
    static void flush(XMPPConnection c) {
        Version question = new Version();
        question.setTo(domain());
        PacketCollector answer = c.createPacketCollector(new PacketIDFilter(question.getPacketID()));
        c.sendPacket(question);
        answer.nextResult(5000);
        answer.cancel();
    }

    /**
     * userNo changes targetNo on its roster (ship): "add" puts the target on the roster and asks
     * for its presence (a friend request); when the target asked first, the two approve each
     * other's request and are friends; "updatename" names the contact targetName; "delete"
     * removes it from both rosters, as the app's server does (no item is left on either side).
     */
    Object operate(ApiServer.Request r) {
        JsonObject in = r.json();
        ApiServer.Account me = api.find(ApiServer.str(in, "userNo"));
        ApiServer.Account other = api.find(ApiServer.str(in, "targetNo"));
        String name = ApiServer.str(in, "targetName");
        String ship = String.valueOf(ApiServer.str(in, "ship"));
        if (me == null || other == null || me == other) {
            return ApiServer.result(404, null);
        }
        String contact = other.civetno + "@" + domain();
        XMPPConnection c = null;
        try {
            c = signIn(me);
            Roster roster = c.getRoster();
            RosterEntry entry = roster.getEntry(contact);
            if (ship.equals("add")) {
                roster.createEntry(contact, name != null ? name : entry != null && entry.getName() != null
                        ? entry.getName() : other.profile.get("NICKNAME"), null);
                flush(c);
                // the other asked first (added this account): each approves the other's request
                XMPPConnection them = signIn(other);
                RosterEntry asked = them.getRoster().getEntry(me.civetno + "@" + domain());
                if (asked != null && asked.getStatus() == RosterPacket.ItemStatus.SUBSCRIPTION_PENDING) {
                    approve(c, contact);
                    approve(them, me.civetno + "@" + domain());
                }
                them.disconnect();
            } else if (entry == null) {
                return ApiServer.result(404, null);
            } else if (ship.equals("updatename") && name != null) {
                entry.setName(name);
            } else if (ship.equals("delete")) {
                roster.removeEntry(entry);
                XMPPConnection them = signIn(other);
                RosterEntry theirs = them.getRoster().getEntry(me.civetno + "@" + domain());
                if (theirs != null) {
                    them.getRoster().removeEntry(theirs);
                }
                them.disconnect();
            } else {
                return ApiServer.result(400, null);
            }
            flush(c);
            return ApiServer.result(200, null);
        } catch (XMPPException e) {
            return ApiServer.result(500, null);
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
