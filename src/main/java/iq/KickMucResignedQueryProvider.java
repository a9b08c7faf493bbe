package iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class KickMucResignedQueryProvider implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        RoomMemberQuery query = new RoomMemberQuery();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("item")) {
                    query.members.add(RoomMemberItem.parse(parser));
                } else if (name.equals("roomId")) {
                    query.roomId = parser.nextText();
                } else if (name.equals("useJid")) {
                    query.useJid = parser.nextText();
                }
            } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("query")) {
                done = true;
            }
        }
        return query;
    }
}
