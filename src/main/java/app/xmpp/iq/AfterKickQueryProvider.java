/*
 * Parses an afterkick query by reading pull-parser events until the closing query tag. Each nested
 * message element is turned into a Message by Smack's message parser and appended to a new
 * AfterKickQuery. Any other element is skipped, so startTime, endTime and roomName stay null on
 * the returned object.
 */
package app.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

public class AfterKickQueryProvider implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        AfterKickQuery query = new AfterKickQuery();
        boolean done = false;
        while(!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("message")) {
                    // parseMessage consumes the whole message element, so its inner tags never
                    // reach this loop.
                    Message m = (Message) PacketParserUtils.parseMessage(parser);
                    query.addMessage(m);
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
