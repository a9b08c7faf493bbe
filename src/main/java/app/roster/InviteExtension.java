/*
 * Smack packet extension that writes how a contact was added as an x element in the
 * invite:x:addWay namespace, with the InviteSource constant as its text.
 */
package app.roster;

import org.jivesoftware.smack.packet.PacketExtension;

public class InviteExtension implements PacketExtension {

    public InviteSource source;

    //添加好友的途径
    public enum InviteSource {
        QRCOOE,
        NEARBY,
        NORMAL,
        CONTACTS,
        Type,
        VCARD
    }

    public void setSource(InviteSource source) {
        this.source = source;
    }

    @Override
    public String toXML() {
        StringBuffer buf = new StringBuffer();
        // Example: NEARBY gives <x xmlns="invite:x:addWay">NEARBY</x>. A null source is appended
        // as the text null, because StringBuffer.append(Object) writes null that way.
        buf.append("<").append(getElementName()).append(" xmlns=\"").append(
                getNamespace()).append("\">").append(source);
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }

    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "invite:x:addWay";
    }
}
