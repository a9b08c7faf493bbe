package iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SetMaxUsersQueryProvider implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        InvitationQuery query = new InvitationQuery();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("roomJid")) {
                    query.roomId = parser.nextText();
                } else if (name.equals("userJid")) {
                    query.useJid = parser.nextText();
                } else if (name.equals("maxusers")) {
                    query.limit = GetMucInfoQueryProvider.number(parser.nextText(), -1);
                }
            } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("query")) {
                done = true;
            }
        }
        return query;
    }
}
