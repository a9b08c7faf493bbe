/*
 * Reads a change-owner query back from the pull parser. It copies the text of the roomJid and
 * ownerjid elements into a new ChangeOwnerQuery and stops at the closing query tag.
 */
package app.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChangeOwnerQueryProvider implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        ChangeOwnerQuery query = new ChangeOwnerQuery();
        boolean done = false;
        while(!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("roomJid")) {
                    // nextText leaves the parser on this element's end tag, whose name is still
                    // roomJid, so the ownerjid check below cannot fire for the same element.
                    query.setRoomJid(parser.nextText());
                }
                // Names are matched case-sensitively, so an element spelled ownerJid would be
                // ignored.
                if (parser.getName().equals("ownerjid")) {
                    query.setOwnerJid(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("query")) {
                    done = true;
                }
            }
        }        
        return query;
    }
}
