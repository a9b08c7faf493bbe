package iq;

import com.raltarel.civetphone.model.muc.OccupantItem;
import com.raltarel.civetphone.model.muc.OccupantQuery;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class OccupantQueryProvider implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        OccupantQuery query = new OccupantQuery();
        boolean done = false;
        while (!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                OccupantItem item = new OccupantItem("occupant");
                item.jid = parser.getAttributeValue("", "jid");
                item.nickname = parser.getAttributeValue("", "nickname");
                item.role = parser.getAttributeValue("", "role");
                query.addItem(item);
            } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("query")) {
                done = true;
            }
        }
        return query;
    }
}
