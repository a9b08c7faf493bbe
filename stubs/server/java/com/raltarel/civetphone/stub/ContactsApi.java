package com.raltarel.civetphone.stub;

import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.Version;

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
     * userNo changes targetNo on its roster (ship): "add" approves the target's request, or
     * approves in advance, and asks for the target's presence (the two are then friends once
     * both added each other); "updatename" names the contact targetName; "delete" removes it
     * (the server cancels both subscriptions).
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
                Presence approve = new Presence(Presence.Type.subscribed);
                approve.setTo(contact);
                c.sendPacket(approve);
                roster.createEntry(contact, name != null ? name : entry != null && entry.getName() != null
                        ? entry.getName() : other.profile.get("NICKNAME"), null);
            } else if (entry == null) {
                return ApiServer.result(404, null);
            } else if (ship.equals("updatename") && name != null) {
                entry.setName(name);
            } else if (ship.equals("delete")) {
                roster.removeEntry(entry);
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
