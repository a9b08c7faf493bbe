/*
 * Turns a roster query response into a RosterIQ. The updatetime element's text becomes the update
 * time. Each item element becomes a RosterItem whose attributes are copied by name and which is
 * then appended to the roster's item list. Parsing stops at the closing query tag. Unmatched
 * elements and attributes are ignored, and a missing attribute leaves its setter uncalled.
 */
package app.xmpp.iq;

import app.roster.RosterIQ;
import app.roster.RosterItem;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class RosterQueryProvider implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        RosterIQ roster = new RosterIQ();
        boolean done = false;
        while(!done) {
            int eventType = parser.next();
            if (eventType == XmlPullParser.START_TAG) {
                // 更新时间
                if (parser.getName().equals("updatetime")) {
                    roster.setUpdateTime(parser.nextText());
                }
                // 解析各条目
                if (parser.getName().equals("item")) {
                    RosterItem item = new RosterItem();
                    // An item carries all its data in attributes, so nextText is never called
                    // here. The loop simply scans every attribute by index and then moves on to
                    // the next event.
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        if (parser.getAttributeName(i).equals("jid")) {
                            item.setJid(parser.getAttributeValue(i));
                        }else if (parser.getAttributeName(i).equals("subscription")) {
                            item.setSubscription(parser.getAttributeValue(i));
                        }else if (parser.getAttributeName(i).equals("rosternick")) {
                            // The rosternick attribute is stored through setVcard, while vcardnick
                            // goes to setVcardNick. Keep this mapping in mind when changing either
                            // field.
                            item.setVcard(parser.getAttributeValue(i));
                        }else if (parser.getAttributeName(i).equals("vcardnick")) {
                            item.setVcardNick(parser.getAttributeValue(i));
                        }else if (parser.getAttributeName(i).equals("civetno")){
                        	// The civetno attribute is stored through setSelranoNo.
                        	item.setSelranoNo(parser.getAttributeValue(i));
                        }else if (parser.getAttributeName(i).equals("jobStatus")){
                        	item.setJobStatus(parser.getAttributeValue(i));
                        }else if (parser.getAttributeName(i).equals("stickie")) {
                            // The attributes stickie, notice, hike, hasPtt and isdeleted are
                            // parsed as integers. A non-numeric value such as "yes" makes
                            // Integer.parseInt throw NumberFormatException, which aborts the whole
                            // roster parse rather than just this item.
                            item.setStickie(Integer.parseInt(parser.getAttributeValue(i)));
                        }else if (parser.getAttributeName(i).equals("notice")) {
                            item.setNotice(Integer.parseInt(parser.getAttributeValue(i)));
                        }else if (parser.getAttributeName(i).equals("hike")) {
                            item.setHike(Integer.parseInt(parser.getAttributeValue(i)));
                        }else if (parser.getAttributeName(i).equals("hasPtt")) {
                            item.setHasPtt(Integer.parseInt(parser.getAttributeValue(i)));
                        }else if (parser.getAttributeName(i).equals("isdeleted")) {
                            item.setIsDeleted(Integer.parseInt(parser.getAttributeValue(i)));
                        }else if (parser.getAttributeName(i).equals("fn")) {
                        	//名片上的昵称
                            item.setFullName(parser.getAttributeValue(i));
                        }else if (parser.getAttributeName(i).equals("head")) {
                        	
                            item.setHead(parser.getAttributeValue(i));
                        }
                    }
                    // Items are added in document order, each one complete once all its attributes
                    // have been read.
                    roster.getItems().add(item);
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (parser.getName().equals("query")) {
                    done = true;
                }
            }
        }
        return roster;
    }
}
