package iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * jabber:iq:phonebind: binds (action "bind") or unbinds this device to the account. The reply
 * carries the stored device in the same elements.
 */
public class BindIQ extends IQ {
    public String action;
    public String username;
    public String token;
    public String os;
    public String osVersion;
    public String model;

    public void setAction(String action) {
        this.action = action;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    /** Sets the element of that name; the provider calls it for each child of the reply. */
    public void setField(String name, String value) {
        if ("action".equals(name)) action = value;
        else if ("username".equals(name)) username = value;
        else if ("token".equals(name)) token = value;
        else if ("os".equals(name)) os = value;
        else if ("osVersion".equals(name)) osVersion = value;
        else if ("model".equals(name)) model = value;
    }

    @Override
    public String getChildElementXML() {
        StringBuilder xml = new StringBuilder("<query xmlns=\"jabber:iq:phonebind\">");
        append(xml, "action", action);
        append(xml, "username", username);
        append(xml, "token", token);
        append(xml, "os", os);
        append(xml, "osVersion", osVersion);
        append(xml, "model", model);
        xml.append(getExtensionsXML());
        xml.append("</query>");
        return xml.toString();
    }

    static void append(StringBuilder xml, String name, Object value) {
        if (value != null) {
            xml.append('<').append(name).append('>').append(StringUtils.escapeForXML(String.valueOf(value)))
                    .append("</").append(name).append('>');
        }
    }
}
