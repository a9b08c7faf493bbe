package iq;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * jabber:iq:joinedrooms: the rooms the user belongs to, item(@jid @name @nickname @affiliation)
 * each.
 */
public class JoinedRoomsQueryProvider implements IQProvider {

    public static class JoinedRoomsQuery extends IQ {
        /** One per room: jid, nickname and affiliation as in a member item, nickname being the user's own. */
        public List<RoomMemberItem> rooms = new ArrayList<RoomMemberItem>();
        public List<String> names = new ArrayList<String>();

        @Override
        public String getChildElementXML() {
            return "<query xmlns=\"jabber:iq:joinedrooms\">" + getExtensionsXML() + "</query>";
        }
    }

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        JoinedRoomsQuery query = new JoinedRoomsQuery();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                query.names.add(parser.getAttributeValue("", "name"));
                query.rooms.add(RoomMemberItem.parse(parser));
            } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("query")) {
                done = true;
            }
        }
        return query;
    }
}
