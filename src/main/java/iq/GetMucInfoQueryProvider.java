package iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GetMucInfoQueryProvider implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        RoomInfoQuery query = new RoomInfoQuery();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("item")) {
                    query.members.add(RoomMemberItem.parse(parser));
                } else if (name.equals("roomId")) {
                    query.roomId = parser.nextText();
                } else if (name.equals("subject")) {
                    query.subject = parser.nextText();
                } else if (name.equals("announceDescription")) {
                    query.announceDescription = parser.nextText();
                } else if (name.equals("showNickname")) {
                    query.showNickname = number(parser.nextText(), -1);
                } else if (name.equals("hasNotification")) {
                    query.hasNotification = number(parser.nextText(), -1);
                } else if (name.equals("flags")) {
                    query.flags = number(parser.nextText(), -1);
                } else if (name.equals("roomOccLimit")) {
                    query.roomOccLimit = number(parser.nextText(), 0);
                }
            } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("query")) {
                done = true;
            }
        }
        return query;
    }

    static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return otherwise;
        }
    }
}
