package iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * jabber:iq:mymucnick: the user's nickname in a room (a set changes it).
 */
public class MyMucNickQueryProvider implements IQProvider {

    public static class MyMucNickQuery extends IQ {
        public String roomJid;
        public String nickname;

        @Override
        public String getChildElementXML() {
            StringBuilder xml = new StringBuilder("<query xmlns=\"jabber:iq:mymucnick\">");
            BindIQ.append(xml, "roomJid", roomJid);
            BindIQ.append(xml, "nickname", nickname);
            return xml.append(getExtensionsXML()).append("</query>").toString();
        }
    }

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        MyMucNickQuery query = new MyMucNickQuery();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("roomJid")) {
                    query.roomJid = parser.nextText();
                } else if (parser.getName().equals("nickname")) {
                    query.nickname = parser.nextText();
                }
            } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("query")) {
                done = true;
            }
        }
        return query;
    }
}
