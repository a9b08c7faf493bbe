/*
 * Parses a create-room reply but keeps only the muc_nickname text. Every other element is ignored,
 * so the returned CreateRoomQuery keeps its constructor defaults for room, invites and limit.
 */
package app.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class CreateRoomQueryProvider implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        CreateRoomQuery query = new CreateRoomQuery();
        boolean done = false;
        while(!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("muc_nickname")) {
                    query.setNickname(parser.nextText());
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
