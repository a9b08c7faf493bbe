package com.raltarel.civetphone.stub;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the company phone book search of the app's web API ("ws/ptt/queryContacts"): the
 * test accounts whose name or number holds the key, a page at a time (pagenum from 1, pagesize
 * entries), each with its number, name and organisation, in the XML the meeting picker parses.
 */
final class PhoneBookApi {

    private final ApiServer api;

    PhoneBookApi(ApiServer api) {
        this.api = api;
        api.route("ws/ptt/queryContacts", this::query);
    }

    Object query(ApiServer.Request r) {
        Element in = ApiServer.xml(r).getDocumentElement();
        String key = ApiServer.text(in, "key").trim().toLowerCase(Locale.ENGLISH);
        int page = Integer.parseInt(ApiServer.text(in, "pagenum").trim());
        int size = Integer.parseInt(ApiServer.text(in, "pagesize").trim());
        List<ApiServer.Account> found = new ArrayList<>();
        for (ApiServer.Account a : api.accounts()) {
            String name = a.profile.get("NICKNAME");
            if (name.toLowerCase(Locale.ENGLISH).contains(key) || a.civetno.contains(key)) {
                found.add(a);
            }
        }
        StringBuilder out = new StringBuilder("<PhoneContacts>");
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(found.size(), page * size); i++) {
            ApiServer.Account a = found.get(i);
            out.append("<PhoneContact>").append(ApiServer.x("ptt_no", a.civetno))
                    .append(ApiServer.x("ptt_name", a.profile.get("NICKNAME")))
                    .append(ApiServer.x("ptt_bg", a.org)).append(ApiServer.x("ptt_bu", a.org)).append("</PhoneContact>");
        }
        return ApiServer.Reply.text("text/xml", out.append("</PhoneContacts>").toString());
    }
}
