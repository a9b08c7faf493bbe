package com.raltarel.civetphone.model.muc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * http://jabber.org/protocol/muc#occupant: asks a room for its occupants; the reply lists them as
 * item(@jid @nickname @role).
 */
public class OccupantQuery extends IQ {
    public List<OccupantItem> items = new ArrayList<OccupantItem>();

    public void addItem(OccupantItem item) {
        items.add(item);
    }

    public Iterator<OccupantItem> getItems() {
        return items.iterator();
    }

    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder("<query xmlns=\"http://jabber.org/protocol/muc#occupant\">");
        for (OccupantItem item : items) {
            xml.append("<item");
            if (item.jid != null) xml.append(" jid=\"").append(StringUtils.escapeForXML(item.jid)).append('"');
            if (item.nickname != null) xml.append(" nickname=\"").append(StringUtils.escapeForXML(item.nickname)).append('"');
            if (item.role != null) xml.append(" role=\"").append(StringUtils.escapeForXML(item.role)).append('"');
            xml.append("/>");
        }
        xml.append(getExtensionsXML());
        xml.append("</query>");
        return xml.toString();
    }
}
