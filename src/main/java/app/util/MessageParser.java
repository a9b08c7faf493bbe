/*
 * Moves chat messages from NewsItem records into local database rows and back out as XMPP stanza
 * XML. parseMessage takes a NewsItem whose fields carry a stanza (author the body, content the
 * chat type, url the from, title a peer fallback, avatar the delay stamp, time the sender JID),
 * parses the body as JSON or XML into a BaseMsg, turns its type into an IMMessage state and
 * inserts it through MessageDao, updating the room's used flag in ConferenceDao for group chats.
 * buildXml goes the other way, rebuilding a Smack Message with a delay extension from an
 * IMMessage, and relies on the time pattern, the stanza id kept as subject and the state codes
 * written on the way in. findReplyBean matches reply data by packet id, and the two status methods
 * translate between server and local status codes.
 */
package app.util;

import util.DateUtil;
import util.StringUtil;
import android.content.Context;
import android.util.Log;

import com.raltarel.civetphone.model.bean.IMMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.Message;
import app.xmpp.StringUtils;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import app.message.BaseMsg;
import app.message.NotifyMessage;
import app.message.ReplyMessage;
import app.model2.ConferenceInfo2;
import app.model2.ConferenceResult;
import app.model2.NewsItem;
import app.model2.SortableItem;
import app.store.ConferenceDao;
import app.store.ContacterManager;
import app.store.MessageDao;
import selrano.config.AppConstant;
import logging.Logger;

public class MessageParser {

	/**
	 * Linear scan returning the first result whose group id equals packetId; a null or empty list,
	 * or no match, gives null.
	 */
	public static ConferenceResult findReplyBean(List<ConferenceResult> replyContent,String packetId){
		if (replyContent != null && replyContent.size() > 0) {
			for (int i = 0; i < replyContent.size(); i++) {
				if(replyContent.get(i).getGroupId().equals(packetId)){
					return replyContent.get(i);
				}
			}
		}
		return null;
	}

    public static void parseMessage(NewsItem newsitem,List<ConferenceResult> replyContent,boolean isNetBean,Context context) throws Exception {
        // The body is carried in the item's author field. If it holds both tags, everything from
        // "<content>" through "</content>" (the +10 covers that tag's ten characters) is kept and
        // XML-unescaped; "x<content>a</content>y" leaves "<content>a</content>".
        String body = newsitem.getAuthor();
        if(body.contains("<content>") && body.contains("</content>")){
            body = StringUtils.unescapeFromXML(body.substring(body.indexOf("<content>"), body.indexOf("</content>")+10));
        }
        String stanzaId = newsitem.getId();
        Message.Type msgType = Message.Type.error;
        // Only the exact value "chat" selects a one-to-one chat; every other value is handled as
        // group chat, so the initial error type never remains.
        if(newsitem.getContent().equals("chat")){
            msgType = Message.Type.chat;
        }else{
            msgType = Message.Type.groupchat;
        }
        String subject = newsitem.getTitle();
        String from = newsitem.getUrl();
        // The stamp is reshaped for parseTime: each "T" and "." becomes a space and each "Z" is
        // dropped, so an ISO-style stamp with milliseconds ends up in the "yyyy-MM-dd HH:mm:ss
        // SSS" form. A failed parse leaves delayStamp null.
        Date delayStamp = parseTime(newsitem.getAvatar().replace("T", " ")
                .replace(".", " ").replace("Z", ""));
        // This field holds the sender's full JID, not a time; its part before "/" becomes the
        // author below.
        String stamp = newsitem.getTime();
        // The literal text "null" counts as a missing body, and nothing is stored.
        if (body != null && !body.equals("null")) {
            // Mark JSON as message type, otherwise, it's XML
            boolean isJson = app.contact.MessageParser.isJsonValid(body);
            // Round 1: Convert body to message bean
            BaseMsg msgBean = null;
            // JSON that carries both inviter and members goes through the XML parser instead.
            if (isJson && isInvitation(body)) {
                isJson = false;
            }
            if (isJson) {
                Logger.log(Log.DEBUG,"dev01====MessageManager===parserMsg===getbody===json==" + body);
                msgBean = app.contact.MessageParser.parseMucJsonMessage(body);
                if (msgBean == null) {
                    Logger.log(Log.DEBUG,"dev01====MessageManager===parserMsg===getbody===json==msgBean == null====");
                    return;
                }
            } else {
                Logger.log(Log.DEBUG,"dev01====MessageManager===parserMsg===getbody===p1597-----xml==" + body);
                msgBean = app.contact.MessageParser.parseMessage(body);
                if (msgBean == null) {
                    Logger.log(Log.DEBUG,"dev01====MessageManager===parserMsg===getbody===p1600-----xml==msgBean == null===");
                    return;
                }
            }

            // Round 2: Put message bean to DB
            if (msgType.toString().equals("chat")) {
                IMMessage msg = new IMMessage();

                // msgType is chat on this path, so the stored type is always 0 here.
                msg.setType(Message.Type.error == msgType ? 1 : 0);
                // The sender column holds this formatted time rather than a JID; buildXml parses
                // it back with the same pattern.
                String time = DateUtil.formatDateWithPattern(delayStamp, "yyyy-MM-dd HH:mm:ss SSS");
                msg.setSender(time == null ? DateUtil.currentTimestamp() : time);
                Logger.log(Log.DEBUG,"dev02 -----chat-----time---- " + time);

                // The stanza id is kept as the subject; it is the packet id matched against
                // replyContent below and written back by buildXml.
                msg.setSubject(stanzaId);

                // The peer is the bare, lowercased from JID; when its user part is the logged-in
                // user, the item's title supplies the peer instead.
                String receiver = StringUtil.getPathRoot(from)
                        .toLowerCase(Locale.ENGLISH);
                // If the message is sent to ourselves, fix the receiver
                String username = SelranoUtil.getLoginConfig(context).getUsername();
                if (username.equalsIgnoreCase(StringUtil.getUserPart(receiver))) {
                    receiver = StringUtil.getPathRoot(subject).toLowerCase(
                            Locale.ENGLISH);
                }

                String author = null;
                // Author is the stamp up to the first "/", so "user@host/res" gives "user@host";
                // without a stamp the peer counts as author.
                if (stamp != null) {
                    String fullJid = stamp;
                    String[] jidSplit = fullJid.split("/");
                    author = jidSplit[0];
                } else {
                    author = receiver;
                }
                String xmlBody = StringUtil.unescapeJava(body);

                String name;
                // Own messages show the login nickname and get state 1; others take a display name
                // from ContacterManager.
                if (SelranoUtil.getLoginConfig(context).getUsername().equalsIgnoreCase(StringUtil.getUserPart(author))) {
                    name = SelranoUtil.getLoginConfig(context).getNickname();
                    msg.setState(1);
                } else {
                    name = ContacterManager.getInstance(context).getDisplayName(
                            StringUtil.getPathRoot(author));
                }
                // A plain normal message, neither JSON nor holding both "content" and "/content",
                // gets state 2; the switch below leaves the normal type alone.
                if (msgBean.getType() == BaseMsg.MsgType.normal && !app.contact.MessageParser.isJsonValid(xmlBody) && (!(xmlBody.contains("content") && xmlBody.contains("/content")))) {
                    msg.setState(2);
                }
                // The switch turns the parsed type into the stored state code; a reply is saved
                // through saveReplyMessage and the method returns without inserting an IMMessage.
                switch (msgBean.getType()) {
                    case reply:
                        ReplyMessage replyMessage = (ReplyMessage) msgBean;
                        replyMessage.setExtra(StringUtil.getUserPart(author));
                        // The reply's content is msg's sender field, i.e. the formatted time or
                        // its current-time fallback.
                        replyMessage.setContent(msg.getSender());
                        MessageDao.getInstance(context).saveReplyMessage(replyMessage);
                        return;
                    case advertisement:
                    case casestudy:
                        // Only a subscription author changes the state here; any other author
                        // keeps the state set above.
                        if (StringUtil.isSubscribe(author)) {
                            msg.setState(3);

                        }
                        break;
                    case channcel_notice:
                        msg.setState(9);
                        break;
                    case announcement:
                        msg.setState(4);
                        break;
                    case mail:
                        msg.setState(8);
                        break;
                    case warning:
                        msg.setState(-3);
                        break;
                    case screenshot:
                        msg.setState(6);
                        break;
                    case notify:
                        // Notify messages store their description as content; when it is null, the
                        // text of the first STRING element in the raw body is used. If parsing
                        // fails or there is no STRING element, the exception is caught and printed
                        // and the content stays null.
                        NotifyMessage notifyMessage = (NotifyMessage) msgBean;
                        msg.setState(2);
                        xmlBody = notifyMessage.getDescription();
                        if (xmlBody == null) {
                            try {
                                Document doc = app.contact.MessageParser.parseXmlDocument(body);
                                doc.getDocumentElement().normalize();
                                NodeList stringNodes = doc.getElementsByTagName("STRING");
                                xmlBody = stringNodes.item(0).getTextContent();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    default:
                        break;
                }

                msg.setReceiver(receiver);
                msg.setNickname(StringUtil.getUserPart(author));
                msg.setAlias(name);
                msg.setContent(xmlBody);
                msg.setDirection(newsitem.getStatus());
                long msgId = MessageDao.getInstance(context).insertMessage(msg);
                // A result of -1 is read as a failed insert. On success, reply data found for the
                // same packet id makes the new row be deleted by that id and its reply items
                // stored through updateReplyItems.
                if((int) msgId!=-1){
                    ConferenceResult backReplyBean = findReplyBean(replyContent,msg.getSubject());
                    if(backReplyBean!=null){
                        MessageDao.getInstance(context).deleteMessageByPacketId(msg.getSubject());
                        MessageDao.getInstance(context).updateReplyItems(msg.getSubject(),backReplyBean.getItems());
                    }
                }

            } else if (msgType == Message.Type.normal) {
                return;
            } else if (msgType == Message.Type.groupchat) {
                String time = DateUtil.formatDateWithPattern(delayStamp, "yyyy-MM-dd HH:mm:ss SSS");
                IMMessage msg = new IMMessage();

                msg.setSubject(stanzaId);
                msg.setType(Message.Type.error == msgType ? 1 : 0);

                // The room JID is the from value up to "/"; a from with no resource part gives
                // state 2, which buildXml mirrors by writing the bare room JID as the sender.
                String[] fromJID = from.split("/");
                String receiver = fromJID[0];

                if (fromJID.length == 1) {
                    msg.setState(2);
                }
                String xmlBody = StringUtil.unescapeJava(body);

                String author = "";
                if (stamp != null) {
                    String[] jidSplit = stamp.split("/");
                    author = jidSplit[0];
                    // Skip senders without a resource part
                    if (jidSplit.length == 1) {
                        return;
                    }
                    // A message by the logged-in user gets state 1 whatever its resource,
                    // "SelranoWeb" or any other.
                    if (SelranoUtil.getLoginConfig(context).getUsername().equalsIgnoreCase(
                            StringUtil.getUserPart(author))) {
                        if ("SelranoWeb".equalsIgnoreCase(jidSplit[1])) {
                            msg.setState(1);
                        } else {
                            if (msgBean.getType() == BaseMsg.MsgType.notify) {
                            }
                            msg.setState(1);
                        }
                    }
                }
                if (msgBean.getType() == BaseMsg.MsgType.normal && !app.contact.MessageParser.isJsonValid(xmlBody) && (!(xmlBody.contains("content") && xmlBody.contains("/content")))) {
                    msg.setState(2);
                }
                switch (msgBean.getType()) {
                    case reply:
                        ReplyMessage replyMessage = (ReplyMessage) msgBean;
                        // Here the reply's content is the formatted time as is, without the
                        // current-time fallback used in the chat branch.
                        replyMessage.setContent(time);
                        replyMessage.setExtra(StringUtil.getUserPart(author));
                        MessageDao.getInstance(context).saveReplyMessage(replyMessage);
                        return;
                    case advertisement:
                    case casestudy:
                        // In group chat these types always get a state: 3 for a subscription
                        // author, 1 for the logged-in user, otherwise 0, which replaces any state
                        // 2 set above.
                        if (StringUtil.isSubscribe(author)) {
                            msg.setState(3);

                        } else {
                            if (SelranoUtil.getLoginConfig(context).getUsername().equalsIgnoreCase(StringUtil.getUserPart(author))) {
                                msg.setState(1);
                            } else {
                                msg.setState(0);
                            }
                        }
                        break;

                    case channcel_notice:
                        msg.setState(9);
                        break;
                    case announcement:
                        msg.setState(4);
                        break;

                    // Group chat has no mail case, so mail falls to default and keeps the state
                    // set above; theme, giving state 5, is handled only in this branch.
                    case warning:
                        msg.setState(-3);
                        break;
                    case screenshot:
                        msg.setState(6);
                        break;
                    case notify:
                        NotifyMessage notifyMessage = (NotifyMessage) msgBean;

                        msg.setState(2);

                        xmlBody = notifyMessage.getDescription();
                        if (xmlBody == null) {
                            try {
                                Document doc = app.contact.MessageParser.parseXmlDocument(body);
                                doc.getDocumentElement().normalize();
                                NodeList stringNodes = doc.getElementsByTagName("STRING");
                                xmlBody = stringNodes.item(0).getTextContent();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    case theme:
                        msg.setState(5);
                        break;
                    default:
                        break;
                }

                msg.setReceiver(receiver);
                Logger.log(Log.DEBUG,"dev02 -----groupchat-----roomId---- " + receiver);
                msg.setNickname(StringUtil.getUserPart(author));
                String name;
                if (SelranoUtil.getLoginConfig(context).getUsername().equalsIgnoreCase(StringUtil.getUserPart(author))) {
                    name = SelranoUtil.getLoginConfig(context).getNickname();
                } else {
                    name = ContacterManager.getInstance(context).getDisplayName(
                            StringUtil.getPathRoot(author));
                }
                msg.setAlias(name);
                Logger.log(Log.DEBUG,"dev02 -----groupchat-----setMsg_owner_name---- " + name);

                msg.setSender(time == null ? DateUtil.currentTimestamp() : time);
                Logger.log(Log.DEBUG,"dev02 -----groupchat-----time---- " + time);
                msg.setContent(xmlBody);
                Logger.log(Log.DEBUG,"dev02 ----groupchat------body------ body " + xmlBody);
                msg.setDirection(newsitem.getStatus());

                // The id is cast to int and stored as seq even when the insert returned -1.
                int msgId = (int) MessageDao.getInstance(context).insertMessage(msg);
                msg.setSeq(msgId);
                if (msgId != -1) {
                    Logger.log(Log.DEBUG,"dev02----groupchat------msgId != -1==========" + msgId);
                    ConferenceResult backReplyBean = findReplyBean(replyContent,msg.getSubject());
                    Logger.log(Log.DEBUG,"dev02---backup---saveIMMessage---beanConnerter---backReplyBean----groupchat---" + backReplyBean);
                    if(backReplyBean!=null){
                        MessageDao.getInstance(context).deleteMessageByPacketId(msg.getSubject());
                        MessageDao.getInstance(context).updateReplyItems(msg.getSubject(),backReplyBean.getItems());
                    }
                } else {
                    Logger.log(Log.DEBUG,"dev02-----groupchat-----msgId == -1==========");
                }

                String roomId = msg.getPhoneticName();
                ConferenceInfo2 confInfo = ConferenceDao.getInstance(context)
                        .getConfInfo(roomId);
                // A room without stored conference info gets a new record under this id, which is
                // saved below.
                if (confInfo == null) {
                    confInfo = new ConferenceInfo2();
                    confInfo.setId(roomId);
                }
                // Without a known occupant list the room counts as used
                boolean isUsed = false;
                // The room counts as used when an occupant id equals the logged-in username,
                // lowercased and given the default domain by addDefaultDomain.
                if (confInfo.getOccupants() != null && confInfo.getOccupants().size() > 0) {
                    for (SortableItem occupantInfo : confInfo.getOccupants()) {
                        if (occupantInfo.getId().equals(StringUtil.addDefaultDomain(SelranoUtil.getLoginConfig(context).getUsername().toLowerCase()))) {
                            isUsed = true;
                            break;
                        }

                    }
                }else{
					isUsed = true;
				}
                if (isUsed) {
                    confInfo.setIsUsed(1);
                } else {
                    confInfo.setIsUsed(0);
                }
                // The record is saved either way, with isUsed set to 1 or 0.
                ConferenceDao.getInstance(context).saveConfInfo(confInfo);
            }
        }


    }

	/**
	 * 将数据库message转换为message实例并返回其XML
	 */
	public static String buildXml(IMMessage msg, Context context) {
		Message message = new Message();
		boolean buildBodyFlag = true;
		// A normal message whose stored content is not JSON is checked for "content" and
		// "/content"; without them it is sent as a notify envelope with the text, wrapped by
		// wrapCdata, inside STRING, and buildBodyFlag keeps the body from being set again below.
		if (msg.getParsedContent() != null
				&& msg.getParsedContent().getType() == BaseMsg.MsgType.normal && !app.contact.MessageParser.isJsonValid(msg.getContent())) { //  check is json format

			String body = msg.getContent();
			if (msg.getContent().contains("content") && msg.getContent().contains("/content")) {
				buildBodyFlag = true;
			} else {
				buildBodyFlag = false;
				body = "<content><TYPE>notify</TYPE><STRING>"
						+ StringUtil.wrapCdata(body) + "</STRING></content>";
				message.setBody(body);
			}

		}
		if (buildBodyFlag) {

			// Otherwise normal and mergeforward contents are Java-escaped, reversing the
			// unescapeJava applied by parseMessage; other types are sent as stored.
			if (msg.getParsedContent() != null
                    && (msg.getParsedContent().getType() == BaseMsg.MsgType.normal || msg.getParsedContent().getType() == BaseMsg.MsgType.mergeforward)) {
				message.setBody(StringUtil.escapeJava(msg.getContent()));
			} else {
				message.setBody(msg.getContent());
			}
		}
		// The subject holds the stanza id saved by parseMessage, so it becomes the packet id
		// again.
		message.setPacketID(msg.getSubject());
		// For a subscription receiver only the body and packet id are set; no type, addresses or
		// delay are added.
		if (!StringUtil.isSubscribe(msg.getReceiver())) {
			if (StringUtil.isGroupChat(msg.getPhoneticName())) {
				message.setType(Message.Type.groupchat);
				msg.getAlias();
				// State 2 marks a from JID that had no resource in parseMessage, so the bare room
				// JID is used; other states get "/Smack" appended.
				if (msg.getState() == 2) {
					message.setFrom(msg.getReceiver());
				} else {
					message.setFrom(msg.getReceiver() + "/Smack");
				}
				message.setTo(StringUtil.addDomain(
						SelranoUtil.getLoginConfig(context).getUsername(), AppConstant.xmppServerName) + "/Smack");
				String sender = msg.getSender();
				// The sender column holds the time in the pattern parseMessage wrote, so it is
				// parsed back here for the delay stamp.
				Date time = DateUtil.parseDateWithPattern(sender, "yyyy-MM-dd HH:mm:ss SSS");
				DelayInformation delay = new DelayInformation(time);
				String xsfrom = StringUtil.addDomain(msg.getNickname(), AppConstant.xmppServerName);
				// "/Smack" is appended only when absent, so a nickname already carrying it is not
				// doubled.
				if (!xsfrom.contains("/Smack")) {
					xsfrom = xsfrom + "/Smack";
				}
				delay.setFrom(xsfrom); // sender
				message.addExtension(delay);

			} else {
				message.setType(Message.Type.chat);

				String from;
				String to;
				// State 1 marks the logged-in user's own message, so it goes from the user's JID
				// to the receiver; any other state reverses the two.
				if (msg.getState() == 1) {
					from = StringUtil.addDomain(
							SelranoUtil.getLoginConfig(context).getUsername(), AppConstant.xmppServerName)+ "/Smack";
					to = msg.getReceiver()+ "/Smack";
				} else {
					from = msg.getReceiver()+ "/Smack";
					to = StringUtil.addDomain(
							SelranoUtil.getLoginConfig(context).getUsername(), AppConstant.xmppServerName)+ "/Smack";
				}
				message.setFrom(from); // from
				message.setTo(to); // to
				String sender = msg.getSender();
				Date time = DateUtil.parseDateWithPattern(sender, "yyyy-MM-dd HH:mm:ss SSS");
				if(time==null){
					time = new Date();
				}
				DelayInformation delay = new DelayInformation(time);
				String xsfrom = StringUtil.addDomain(msg.getNickname(), AppConstant.xmppServerName);

				// An empty or null nickname JID falls back to the receiver, with "/Smack" added
				// when absent.
				if (xsfrom!=null&&!xsfrom.isEmpty()) {
					if (!xsfrom.contains("/Smack")) {
						xsfrom = xsfrom + "/Smack";
					}
				}else{
					if(msg.getReceiver().contains("/Smack")){
						xsfrom = msg.getReceiver();
					}else{
						xsfrom = msg.getReceiver() + "/Smack";
					}
				}

				delay.setFrom(xsfrom); // sender
				message.addExtension(delay);
			}
		}
		Logger.log(Log.DEBUG,"dev03------message.toXML()="+message.toXML());
		return message.toXML();
	}

    /**
     * A new formatter is created per call because SimpleDateFormat is not thread-safe. "SSS" reads
     * the digits as a millisecond count, so a fraction of "5" gives 5 ms, not 500. A stamp of
     * XEP-0091's form is read too. Returns null on ParseException.
     */
    public static Date parseTime(String timeStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        // UTC applies because the caller has already stripped the trailing "Z" of a UTC stamp.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date time = null;
        try {
            time = sdf.parse(timeStr);
        } catch (ParseException e) {
            // the stamp the Smack in use writes in the backup (DelayInformation: XEP-0091's
            // yyyyMMdd'T'HH:mm:ss in UTC, its T made a space by the caller)
            sdf.applyPattern("yyyyMMdd HH:mm:ss");
            try {
                // The retry reuses the same formatter, so the UTC zone still applies; if it fails
                // too, the trace is printed and null is returned.
                time = sdf.parse(timeStr);
            } catch (ParseException xep0091) {
                xep0091.printStackTrace();
            }
        }

        return time;
    }

    /**
     * Maps server status codes to local ones, with any unlisted code giving 1. Both 54 and 90 map
     * to 2, and toRemoteStatus(2) gives 54, so a 90 comes back as 54 after a round trip.
     */
    public static int toLocalStatus(int remote) {
        int local;
        switch (remote){
            case 54:
                local = 2;
                break;
            case 53:
                local = -5;
                break;
            case 52:
                local = -3;
                break;
            case 51:
                local = -2;
                break;
            case 50:
                local = 3;
                break;
            case 10:
                local = 10;
                break;
            case 2:
                local = 0;
                break;
            case 90:
                local = 2;
                break;
            case 0:
                local = -1;
                break;
            default:
                local = 1;
                break;
        }
        return local;
    }

    /**
     * Reverses toLocalStatus for most codes, with unlisted values giving 1. Local 0 and 90 both
     * give 2, which toLocalStatus maps to 0, so 90 becomes 2 and then 0; toLocalStatus never
     * yields 90.
     */
    public static int toRemoteStatus(int local) {
        int remote;
        switch (local){
            case -2:
                remote = 51;
                break;
            case 3:
                remote = 50;
                break;
            case 2:
                remote = 54;
                break;
            case -1:
                remote = 0;
                break;
            case -3:
                remote = 52;
                break;
            case -5:
                remote = 53;
                break;
            case   90:
                remote = 2;
                break;

            case 0:
                remote = 2;
                break;
            case   10:
                remote = 10;
                break;
            default:
                remote = 1;
                break;
        }
        return remote;
    }

    /**
     * A group invitation's JSON (inviter and members) is read as plain text, not as a JSON
     * message; a body that fails to parse is none.
     */
    public static boolean isInvitation(String body) {
        try {
            JSONObject json = new JSONObject(body);
            return json.has("inviter") && json.has("members");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
