/*
 * Builds a GetMaxUsersQuery from a reply by copying the roomJid, userJid and maxusers element text
 * until the closing query tag. Elements that are absent leave the constructor state: null JIDs and
 * a limit of -1.
 */
package app.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GetMaxUsersQueryProvider implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        GetMaxUsersQuery query = new GetMaxUsersQuery();
        boolean done = false;
        while(!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("roomJid")) {
                    query.setRoomJid(parser.nextText());
                }
                if (parser.getName().equals("userJid")) {
                    query.setUserJid(parser.nextText());
                }
                if (parser.getName().equals("maxusers")) {
                    // Integer.parseInt throws NumberFormatException on empty or non-numeric text
                    // such as "ten". The exception propagates out of parseIQ.
                    query.setMaxUsers(Integer.parseInt(parser.nextText()));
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
