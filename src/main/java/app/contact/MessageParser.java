/*
 * Turns chat message payloads into message beans and turns group-chat notices into display text.
 * parseMessage is the main path. It reads an XML content body with a pull parser: the TYPE tag
 * decides which bean class to build, and every later start tag fills a field of that bean
 * according to its type. parseMucJsonMessage builds a NotifyMessage from a JSON group notice,
 * while parseMucNotifyMessage produces only the localized sentence for one. Both JSON paths share
 * membersToString and getLocalizedString. Several helpers read user settings and the login config
 * through AppContext, so that context must be ready before they run.
 */
package app.contact;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.body.LocationMessage2;
import com.raltarel.civetphone.model.bean.body.MessageText;
import com.raltarel.civetphone.model.bean.message.ArticleMessage;
import com.raltarel.civetphone.model.bean.message.CallMessage;
import com.raltarel.civetphone.model.bean.message.ContactMessage;
import com.raltarel.civetphone.model.bean.message.EmojiMessage;
import com.raltarel.civetphone.model.bean.message.FileMessage;
import com.raltarel.civetphone.model.bean.message.LocationMessage;
import com.raltarel.civetphone.model.bean.message.LocationShareNotice;
import com.raltarel.civetphone.model.bean.message.MediaMessage;
import com.raltarel.civetphone.model.bean.message.MergeForwardBody;
import com.raltarel.civetphone.model.bean.message.PlainMessage;
import com.raltarel.civetphone.model.bean.message.VideoMessage;
import com.raltarel.civetphone.model.bean.message.WebRTCMessageBean;

import app.download.XmlSecurityGuard;
import logging.Logger;
import app.message.AdvertisementMsg;
import app.message.AnnouncementMsg;
import app.message.BaseMsg;
import app.message.BaseMsg.Level;
import app.message.BaseMsg.MsgType;
import app.message.SelranoAiSimpleMsg;
import app.message.SelranoOAMsg;
import app.message.ChannelPayMsg;
import app.message.DocMsg;
import app.message.EmojiMsg;
import app.message.MailMsg;
import app.message.ManagerMsg;
import app.message.MapMsg;
import app.message.MediaMsg;
import app.message.MergeForwardMsg;
import app.message.NotifyMessage;
import app.message.NotifyMessage.ActionType;
import app.message.NormalMessage;
import app.message.OperateMessage;
import app.message.ReplyMessage;
import app.message.ReplyMsg;
import app.message.ScreenshotMessage;
import app.message.ShareLocationMessage;
import app.message.ThemeMessage;
import app.message.TypedMsg;
import app.message.UnknownMessage;
import app.message.VcardMessage;
import app.message.WarningMessage;

import app.model2.AccountHolder;
import app.model2.AccountPair;
import app.model2.SortableItem;
import app.model2.TitledValue;
import app.model2.UserProfile;

import app.store.ConferenceDao;

import app.util.SelranoUtil;
import util.StringUtil;

import selrano.emoji.EmojiItem;
import selrano.emoji.EmojiPage;
import selrano.emoji.EmojiPage.EmojiFormat;
import selrano.emoji.EmojiPkgBean;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import app.xmpp.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MessageParser {
    /**
     * Builds a DOM Document from a string, or returns null when the builder cannot be configured,
     * the text is not well-formed or reading fails. Each failure is only logged, so callers must
     * check for null. A null xml leaves the InputSource without a character stream, so the parse
     * call then has nothing to read.
     */
    public static Document parseXmlDocument(String xml) {
        new XmlSecurityGuard();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Entity expansion is turned off, and any DOCTYPE is rejected through the Xerces feature,
        // so entities declared in received text are never resolved. If the feature is not
        // supported, the exception is only logged and parsing goes on, with entity expansion still
        // disabled by this line.
        dbf.setExpandEntityReferences(false);
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            Logger.log(Log.DEBUG, "Rowan ::: XML parser feature not supported: " + e.getMessage());
        }
        try {
            DocumentBuilder documentbuilder = dbf.newDocumentBuilder();
            InputSource inputsource = new InputSource();
            if (xml != null) {
                inputsource.setCharacterStream(new StringReader(xml));
            }
            Document doc = documentbuilder.parse(inputsource);
            return doc;
        } catch (ParserConfigurationException e) {
            Logger.log(Log.DEBUG, "Rowan ::: XML parse error: " + e.getMessage());
            return null;
        } catch (SAXException e2) {
            Logger.log(Log.DEBUG, "Rowan Wrong XML file structure: " + e2.getMessage());
            Logger.log(Log.DEBUG, "Rowan Wrong XML file structure: " + xml);
            return null;
        } catch (IOException is) {
            Logger.log(Log.DEBUG, "Rowan I/O exeption: " + is.getMessage());
            return null;
        }
    }

    /**
     * Counts how often findStr appears directly followed by a space, plus how often it appears
     * directly followed by a comma. Example: str "Ann, Bob and Ann left" with findStr "Ann" finds
     * one "Ann " and one "Ann,", so it returns 2. A name at the very end of str has nothing after
     * it and is not counted, so "Bob kicked Ann" gives 0. rewriteSelfNickname relies on this count
     * to decide whether a name is unambiguous.
     */
    public static int countOccurrences(String str, String findStr) {
        String[] regexSet = new String[]{findStr + " ", findStr + ","};
        int fIndex = 0;
        for (String tempRegex : regexSet) {
            // the name is matched literally, followed by a space or a comma
            Pattern p = Pattern.compile(Pattern.quote(tempRegex));
            if (p != null) {
                Matcher m = p.matcher(str);
                while (m.find()) {
                    fIndex++;
                }
            }
        }
        return fIndex;
    }

    public static String unescapeAllMessage(String content) {
        if (content.startsWith("@All")) {
            return content.replace("\\n", "\n");
        }
        return content;
    }

    /**
     * Rewrites a group system line so that the current user's own name appears as 你. The name to
     * look for comes from the login alias, the message owner's alias or the user's nickname in
     * that room, depending on the kind of line and who spoke. The line is returned unchanged
     * whenever the name cannot be placed exactly once. Reading the conference store and login
     * config happens before the empty check, so even empty content causes those lookups.
     */
    public static String rewriteSelfNickname(IMMessage message) {
        StringBuilder sbBuffer;
        String content = message.getContent();
        String speakerNickname = message.getNickname();
        String selfPhoneticName = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getJid();
        String selfNickname = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getAlias();
        String ownerAlias = message.getAlias();
        // The occupant nickname is the name the logged-in user has in this message's room, read
        // from the conference store by the room key and the user's own jid, then XML-unescaped.
        String occupantNickname = StringUtils.unescapeFromXMLForNickName(
                ConferenceDao.getInstance(AppContext.getAppContext()).getOccupantNickname(message.getPhoneticName(), selfPhoneticName));
        if (content == null || content.equals("")) {
            return content;
        }
        // A line that already contains 你 has already been rewritten, so it is returned as is and
        // is never converted twice.
        if (content.contains("你")) {
            return content;
        }
        // Nickname-change lines are handled separately. When the speaker is the logged-in user,
        // the line is rebuilt from its first three space-separated words with the first word
        // replaced. Example: "Tom changed Jerry" becomes "你 changed Jerry". Any words after the
        // third are dropped. A nickname-change line spoken by someone else is returned untouched.
        if ((speakerNickname != null) && !TextUtils.isEmpty(speakerNickname) && content.contains(AppContext.getAppContext().getResources().getString(R.string.muc_change_nickname_txt))) {
            if (speakerNickname.equals(selfPhoneticName)) {
                String[] parts = content.split(" ");
                return "你 " + parts[1] + " " + parts[2];
            }
            return content;
        }
        if ((speakerNickname != null) && !TextUtils.isEmpty(speakerNickname)) {
            // from here on selfNickname holds the name that gets replaced by "你"
            if (content.contains("QRCode")) {
                if (selfNickname.equals(ownerAlias)) {
                    occupantNickname = ownerAlias;
                }
                if (!selfPhoneticName.equals(speakerNickname)) {
                    selfNickname = occupantNickname;
                }
            } else {
                selfNickname = occupantNickname;
            }
            if (content.contains(selfNickname)) {
                // Lines without "QRCode" are left alone when the owner alias equals the search
                // name or when someone other than the user spoke. So for ordinary lines, a
                // replacement happens only for the user's own lines. QR-code lines always go on to
                // the replacement step.
                if (!content.contains("QRCode") && (ownerAlias.equals(selfNickname) || !speakerNickname.equals(selfPhoneticName))) {
                    return content;
                }
                int index = content.indexOf(selfNickname);
                int nameEnd = selfNickname.length() + index;
                // The replacement happens only when countOccurrences reports exactly one match. A
                // name that appears twice, or only at the end of the line, leaves the text
                // unchanged. The position replaced is the first one found by indexOf. Example:
                // "Amy invited Bob" with search name "Amy" counts one "Amy " and becomes "你
                // invited Bob".
                if (countOccurrences(content, selfNickname) > 1) {
                    return content;
                }
                if (countOccurrences(content, selfNickname) == 0) {
                    return content;
                }
                if (countOccurrences(content, selfNickname) > 0) {
                    sbBuffer = new StringBuilder(content);
                    sbBuffer.replace(index, nameEnd, "你");
                    content = sbBuffer.toString();
                }
            }
        }
        return content;
    }

    /**
     * Converts density-independent pixels to physical pixels using the display density, and rounds
     * half up by adding 0.5 before truncating. Example: 10 dp at density 2.75 gives 27.5, plus 0.5
     * is 28.0, so the result is 28.
     */
    public static int dpToPx(Context context, float dp) {
        float px = dp * context.getResources().getDisplayMetrics().density;
        return (int) (px + 0.5f);
    }

    /**
     * Matches the page type text against EmojiFormat names, ignoring case. Unknown text, including
     * null, falls back to EmojiFormat.normal, so an emoji page always gets a format.
     */
    public static EmojiFormat parseEmojiPageType(String type) {
        EmojiFormat[] emojiFormatArr = EmojiFormat.values();
        for (EmojiFormat emojiFormat : emojiFormatArr) {
            if (emojiFormat.name().equalsIgnoreCase(type)) {
                return emojiFormat;
            }
        }
        return EmojiFormat.normal;
    }

    /**
     * Reads the text as an integer, using 0 when it is not a number, and returns the Level whose
     * ordinal equals that number. Out-of-range numbers fall back to Level.normal. Because ordinals
     * follow declaration order, reordering the Level constants changes which level each number
     * maps to. Unparsable text always maps to the first declared constant.
     */
    public static Level parseMessageLevel(String levelStr) {
        int level = parseInt(levelStr);
        Level[] levelArr = Level.values();
        int length = levelArr.length;
        for (int i = 0; i < length; i++) {
            Level temp = levelArr[i];
            if (temp.ordinal() == level) {
                return temp;
            }
        }
        return Level.normal;
    }

    /**
     * Returns a new Resources object whose configuration locale follows a short language code:
     * "tw", "cn", "en" or "ja", ignoring case. Any other code keeps the locale copied from res.
     * The configuration is copied first, so the Resources passed in keeps its own locale. The
     * assets and display metrics are shared with it.
     */
    public static Resources localizedResources(Resources res, String language) {
        Configuration config = new Configuration(res.getConfiguration());
        if (language.equalsIgnoreCase("tw")) {
            config.locale = Locale.TRADITIONAL_CHINESE;
        } else if (language.equalsIgnoreCase("cn")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equalsIgnoreCase("en")) {
            config.locale = Locale.ENGLISH;
        } else if (language.equalsIgnoreCase("ja")) {
            config.locale = Locale.JAPANESE;
        }
        return new Resources(res.getAssets(), res.getDisplayMetrics(), config);
    }

    /**
     * Maps a type string to MsgType. The spelling "annoucement" is accepted as "announcement".
     * Blank text means normal. Anything else is lowercased with the English locale, so matching
     * does not depend on the device language, and is then compared exactly against the constant
     * names. Unmatched text gives unknown. A constant whose name contains capital letters can
     * therefore never be produced here.
     */
    public static MsgType parseMessageType(String typeString) {
        Logger.log(Log.DEBUG, "tnr====ParserUtil  ---------->getType : " + typeString);
        if (typeString.equalsIgnoreCase("annoucement")) {
            typeString = "announcement";
        }
        if (StringUtil.isBlank(typeString)) {
            return MsgType.normal;
        }
        typeString = typeString.toLowerCase(Locale.ENGLISH);
        MsgType[] mtArray = MsgType.values();
        for (MsgType mt : mtArray) {
            if (mt.name().equals(typeString)) {
                return mt;
            }
        }
        return MsgType.unknown;
    }

    /**
     * Matches a notify action against ActionType names, ignoring case, so "MUC_LEAVEROOM" and
     * "muc_leaveRoom" give the same constant. Blank or unmatched text gives unknown and never
     * null. This matters because parseMessage switches on the result.
     */
    public static NotifyMessage.ActionType parseNotifyAction(String action) {
        if (StringUtil.isBlank(action)) {
            return NotifyMessage.ActionType.unknown;
        }
        for (NotifyMessage.ActionType nt : NotifyMessage.ActionType.values()) {
            if (nt.name().equalsIgnoreCase(action)) {
                return nt;
            }
        }
        return NotifyMessage.ActionType.unknown;
    }

    /**
     * Returns true when the text parses either as a JSON object or as a JSON array. Example:
     * "[1,2]" fails as an object, passes as an array and returns true, while "hello" fails both
     * and returns false. parseMucNotifyMessage uses this to decide whether to return the input as
     * plain text.
     */
    public static boolean isJsonValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException e) {
            try {
                new JSONArray(test);
            } catch (JSONException e2) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins member display names with bare commas, in list order. Each name is XML-unescaped. The
     * member whose id's user part equals the login jid, compared without case, is shown with the
     * localized "self" string instead. Example: Amy and then the user give "Amy," followed by that
     * string. An empty list gives "".
     */
    public static String membersToString(List<SortableItem> members) {
        String membersStr = "";
        int i = 0;
        while (i < members.size()) {
            String memberName = members.get(i).getName();
            if (SelranoUtil.getLoginConfig(AppContext.getAppContext()).getJid().equalsIgnoreCase(StringUtil.getUserPart(members.get(i).getId()))) {
                memberName = AppContext.getAppContext().getResources().getString(R.string.muc_nickname_self);
                memberName = AppContext.tansStringToCorrectLanguage(R.string.muc_nickname_self);
            }
            membersStr = membersStr + StringUtils.unescapeFromXMLForNickName(memberName);
            if (i != members.size() - 1) {
                membersStr = membersStr + ",";
            }
            i++;
        }
        return membersStr;
    }

    public static int parseInt(String valString) {
        return parseIntOrDefault(valString, 0);
    }

    /**
     * Returns the parsed integer, or defaultVal when parsing fails. Integer.parseInt throws
     * NumberFormatException for null, empty or padded text such as " 5", so all of these give the
     * default.
     */
    public static int parseIntOrDefault(String valString, int defaultVal) {
        try {
            defaultVal = Integer.parseInt(valString);
        } catch (NumberFormatException e) {
        }
        return defaultVal;
    }

    /**
     * Builds only the localized sentence describing a JSON group notice. It returns "" for null or
     * empty input, for JSON without "type", for non-notify types, when "action" is missing and for
     * unrecognized actions. Text that is not JSON at all comes back unchanged. Every nested object
     * or array is read as a string and parsed again, so each must be the text of a JSON object or
     * array.
     */
    public static String parseMucNotifyMessage(String strJson) {
        Logger.info("tnr parserMsgNotify--->" + strJson);
        String description = "";
        MsgType type;
        if (strJson == null || strJson.isEmpty()) {
            return "";
        }
        if (!isJsonValid(strJson)) {
            Logger.info("tnr parserMsgNotify-222-->" + strJson);
            return strJson;
        }
        try {
            JSONObject json = new JSONObject(strJson);
            if (!json.has("type")) {
                return description;
            }
            type = parseMessageType(json.getString("type"));
            if (type != MsgType.notify || !json.has("action")) {
                return description;
            }
            // items collects the sender, targets and current members in that order, but only the
            // separate toMembers and currentMembers lists feed the sentence below.
            List<SortableItem> items = new ArrayList<>();
            SortableItem jid = new SortableItem();
            if (json.has("from")) {
                JSONObject from = new JSONObject(json.getString("from"));
                jid.setId(from.getString("userno"));
                jid.setName(from.getString("name"));
                if (from.has("head")) {
                    jid.setRemark(from.getString("head"));
                }
                items.add(jid);
            }
            List<SortableItem> toMembers = new ArrayList<>();
            if (json.has("to")) {
                JSONArray toArray = new JSONArray(json.getString("to"));
                for (int i = 0; i < toArray.length(); i++) {
                    String toString = toArray.get(i).toString();
                    JSONObject to = new JSONObject(toString);
                    SortableItem item = new SortableItem();
                    item.setId(to.getString("userno"));
                    item.setName(to.getString("name"));
                    // For a kick notice, a room/name/userno string is assembled for each target.
                    // Here it is only logged; parseMucJsonMessage uses the same construction to
                    // set the bean's conference id.
                    if (json.getString("action").equals("MucKickParticipant")) {
                        String roomStr = json.getString("room");
                        if (!(to.getString("name") == null || to.getString("name").isEmpty())) {
                            roomStr = roomStr + "/" + to.getString("name");
                        }
                        if (!(to.getString("userno") == null || to.getString("userno").isEmpty())) {
                            roomStr = roomStr + "/" + to.getString("userno");
                        }
                        Logger.log(Log.DEBUG, "wsl===setConfId===roomStr===to===" + roomStr);
                    }
                    if (to.has("head")) {
                        item.setRemark(to.getString("head"));
                    }
                    toMembers.add(item);
                    items.add(item);
                }
            }
            List<SortableItem> currentMembers = new ArrayList<>();
            if (json.has("currentmembers")) {
                JSONArray currentArray = new JSONArray(json.getString("currentmembers"));
                for (int i = 0; i < currentArray.length(); i++) {
                    String currentMStr = currentArray.get(i).toString();
                    JSONObject currentmember = new JSONObject(currentMStr);
                    SortableItem item2 = new SortableItem();
                    item2.setId(currentmember.getString("userno"));
                    item2.setName(currentmember.getString("name"));
                    if (currentmember.has("head")) {
                        item2.setRemark(currentmember.getString("head"));
                    }
                    currentMembers.add(item2);
                    items.add(item2);
                }
            }
            // An absent "from" leaves jid empty. The sender name is unescaped and replaced by the
            // "self" string when the sender's user part equals the login jid.
            String nameStr = jid.getName();
            nameStr = StringUtils.unescapeFromXMLForNickName(nameStr);
            if (SelranoUtil.getLoginConfig(AppContext.getAppContext()).getJid().equalsIgnoreCase(StringUtil.getUserPart(jid.getId()))) {
                nameStr = AppContext.getAppContext().getResources().getString(R.string.muc_nickname_self);
            }
            Logger.log(Log.DEBUG, "wsl====membersToStr==fromNick===" + nameStr);
            Logger.log(Log.DEBUG, "wsl====Description==init===" + description);
            String action = json.getString("action");
            // Each action fills its own format resource, and the order of the arguments differs.
            // The QR-code join puts the joined members first and the sender second.
            // MucJoinOldChatroom adds the current members as a third argument. MucSetMaxUsers uses
            // only the numeric "value". Any other action leaves description as "".
            switch (action) {
                case "MucJoinNewChatroom":
                    description = String.format(getLocalizedString(R.string.muc_ioin_new_chatroom), StringUtils.unescapeFromXMLForNickName(nameStr), membersToString(toMembers));
                    break;
                case "MucJoinOldChatroom":
                    description = String.format(getLocalizedString(R.string.muc_ioin_old_chatroom), StringUtils.unescapeFromXMLForNickName(nameStr), membersToString(toMembers), membersToString(currentMembers));
                    break;
                case "MucKickParticipant":
                    description = String.format(getLocalizedString(R.string.muc_kick_participant), StringUtils.unescapeFromXMLForNickName(nameStr), membersToString(toMembers));
                    break;
                case "MucChangeSubject":
                    String subject = json.getString("subject");
                    description = String.format(getLocalizedString(R.string.muc_change_subject), StringUtils.unescapeFromXMLForNickName(nameStr), subject);
                    break;
                case "MucChangeNickname":
                    description = String.format(getLocalizedString(R.string.muc_change_nickname), StringUtils.unescapeFromXMLForNickName(nameStr), StringUtils.unescapeFromXMLForNickName(json.getString("nickname")));
                    break;
                case "MucLeaveRoom":
                    description = String.format(getLocalizedString(R.string.muc_leave_room), StringUtils.unescapeFromXMLForNickName(nameStr));
                    break;
                case "MucChangeAdmin":
                    JSONObject admin = new JSONObject(json.getString("admin"));
                    description = String.format(getLocalizedString(R.string.muc_change_admin), StringUtils.unescapeFromXMLForNickName(nameStr), admin.getString("name"));
                    break;
                case "MucSetMaxUsers":
                    description = String.format(getLocalizedString(R.string.muc_set_max_users), Integer.valueOf(json.getInt("value")));
                    break;
                case "MucQrCodeJoinChatroom":
                    description = String.format(getLocalizedString(R.string.muc_qrcode_join_chatroom), membersToString(toMembers), StringUtils.unescapeFromXMLForNickName(nameStr));
                    break;
                case "MucChannelJoinChatroom":
                    description = String.format(getLocalizedString(R.string.muc_channel_join_chatroom), StringUtils.unescapeFromXMLForNickName(nameStr), membersToString(toMembers));
                    break;
                default:
                    break;
            }
            return description;
        } catch (JSONException e) {
            Logger.log(Log.DEBUG, "ParserUtil.paserMsgJson   after  strJson==" + strJson);
            try {
                JSONObject json = new JSONObject(strJson);
                if (json.has("type")) {
                    Logger.log(Log.DEBUG, "ParserUtil.paserMsgJson   after  type==" + parseMessageType(json.getString("type")));
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
                return strJson;
            }
            e.printStackTrace();
            return description;
        }
    }

    /**
     * Streams an article XML into an AccountHolder. The Article start tag creates the holder,
     * comment sets its account id, and TYPE creates a video, advertisement or case-study bean, or
     * UnknownMessage for any other type. Later tags fill that bean, and the closing content tag
     * stores it in the holder. An Article tag must come before comment and before the closing
     * content tag, because both write into the holder it creates. On parser or I/O errors, the
     * holder is returned with an UnknownMessage.
     */
    public static AccountHolder parseArticleXml(String Xml) {
        Logger.log(Log.DEBUG, "tnr : Xml" + Xml);
        XmlPullParserFactory factory;
        AccountHolder bean = null;
        BaseMsg messageBean = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(Xml));
            int eventType = xmlPullParser.getEventType();
            // Event codes follow XmlPullParser: 1 is END_DOCUMENT, 2 is START_TAG and 3 is
            // END_TAG.
            while (eventType != 1) {
                String nodeName;
                switch (eventType) {
                    case 2:
                        nodeName = xmlPullParser.getName();
                        if ("Article".equals(nodeName)) {
                            bean = new AccountHolder();
                        }
                        if ("comment".equals(nodeName)) {
                            bean.setAccountId(xmlPullParser.nextText());
                        }
                        if ("content".equals(nodeName)) {
                        }
                        if ("TYPE".equals(nodeName)) {
                            String type = xmlPullParser.nextText();
                            if (MsgType.video.toString().equalsIgnoreCase(type)) {
                                messageBean = new MediaMsg(MsgType.video);
                            } else if (MsgType.advertisement.toString().equalsIgnoreCase(type)) {
                                messageBean = new AdvertisementMsg(MsgType.advertisement);
                            } else if (MsgType.casestudy.toString().equalsIgnoreCase(type)) {
                                messageBean = new AdvertisementMsg(MsgType.casestudy);
                            } else {
                                messageBean = new UnknownMessage();
                            }
                        }
                        // Field tags are recognized only after a TYPE tag has created a bean.
                        // Fields that appear earlier are skipped. The bean's own type decides
                        // which tag names count.
                        if (messageBean != null) {
                            switch (messageBean.getType()) {
                                case advertisement:
                                case casestudy:
                                    if ("BINVAL".equals(nodeName)) {
                                        ((AdvertisementMsg) messageBean).setBinValue(xmlPullParser.nextText());
                                    }
                                    if ("IMGURL".equals(nodeName)) {
                                        ((AdvertisementMsg) messageBean).setImgUrl(xmlPullParser.nextText());
                                    }
                                    if ("TITLE".equals(nodeName)) {
                                        ((AdvertisementMsg) messageBean).setTitle(xmlPullParser.nextText());
                                    }
                                    if ("DOCUMENT".equals(nodeName)) {
                                        ((AdvertisementMsg) messageBean).setDocument(xmlPullParser.nextText());
                                    }
                                    if ("LINK".equals(nodeName)) {
                                        ((AdvertisementMsg) messageBean).setLink(xmlPullParser.nextText());
                                    }
                                    if ("COMPANY".equals(nodeName)) {
                                        ((AdvertisementMsg) messageBean).setCompany(xmlPullParser.nextText());
                                    }
                                    if ("PUBLISHTIME".equals(nodeName)) {
                                        ((AdvertisementMsg) messageBean).setPublishTime(xmlPullParser.nextText());
                                        break;
                                    }
                                    break;
                                case video:
                                    if ("BINVAL".equals(nodeName)) {
                                        String str = xmlPullParser.nextText();
                                        ((MediaMsg) messageBean).setBinValue(str);
                                    }
                                    if ("UUID".equals(nodeName)) {
                                        ((MediaMsg) messageBean).setUuid(xmlPullParser.nextText());
                                    }
                                    // A DURATION or FILESIZE that is not a number throws
                                    // NumberFormatException out of the method, because only parser
                                    // and I/O exceptions are caught here.
                                    if ("DURATION".equals(nodeName)) {
                                        ((MediaMsg) messageBean).setDuration(Long.parseLong(xmlPullParser.nextText()));
                                    }
                                    if ("FILESIZE".equals(nodeName)) {
                                        ((MediaMsg) messageBean).setFileSize(Long.parseLong(xmlPullParser.nextText()));
                                        break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 3:
                        // The bean is attached only when content closes. A content element that
                        // closes before TYPE has been seen stores null.
                        if ("content".equals(xmlPullParser.getName())) {
                            bean.setAccount(messageBean);
                            break;
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            Logger.log(Log.DEBUG, "tnr====XmlPullParserException ----------> e : " + e.getMessage());
            if (bean == null) {
                bean = new AccountHolder();
            }
            bean.setAccount(new UnknownMessage());
            e.printStackTrace();
        } catch (IOException e2) {
            Logger.log(Log.DEBUG, "tnr====IOException ------------------> e : " + e2.getMessage());
            if (bean == null) {
                bean = new AccountHolder();
            }
            bean.setAccount(new UnknownMessage());
            e2.printStackTrace();
        }
        return bean;
    }

    /**
     * Returns the text of the last int element in the document, or "" when there is none or
     * parsing fails. Example: "<r><int>5</int></r>" gives "5". The value stays a string; callers
     * convert it themselves.
     */
    public static String parseIntXmlValue(String Xml) {
        String value = "";
        try {
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlPullParser.setInput(new StringReader(Xml));
            int eventType = xmlPullParser.getEventType();
            while (eventType != 1) {
                String nodeName;
                switch (eventType) {
                    case 0:
                        nodeName = xmlPullParser.getName();
                        break;
                    case 2:
                        nodeName = xmlPullParser.getName();
                        if ("int".equals(nodeName)) {
                            value = xmlPullParser.nextText();
                            break;
                        }
                        break;
                    case 3:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return value;
    }

    /**
     * Fills the given package bean from emoji package XML and returns that same bean. The preview
     * icon, the pages and their items are appended as their closing tags are reached. The stream
     * is closed on every exit path. A Throwable that is not an Exception is rethrown after
     * closing. Any Exception, including a NullPointerException from an emoji outside a page, only
     * ends parsing early and returns whatever was filled so far.
     */
    public static EmojiPkgBean parseEmojiXml(InputStream is, EmojiPkgBean bean) {
        XmlPullParserFactory factory;
        EmojiPage emojiPage = null;
        EmojiItem emojiItem = null;
        int res = 0;
        try {
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(is, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            String nodeName;
            while (eventType != 1) {
                switch (eventType) {
                    case 2:
                        nodeName = xmlPullParser.getName();
                        if ("emojisiconpreview".equals(nodeName)) {
                            bean.setIconPreview(xmlPullParser.nextText());
                        }
                        if ("emojiPage".equals(nodeName)) {
                            emojiPage = new EmojiPage();
                            emojiPage.setPkgUuid(bean.getPkgUuid());
                        }
                        if ("pageUUID".equals(nodeName)) {
                            emojiPage.setPageUuid(xmlPullParser.nextText());
                        }
                        if ("pageType".equals(nodeName)) {
                            emojiPage.setPageType(parseEmojiPageType(xmlPullParser.nextText()));
                        }
                        // res is carried across elements. Each new item takes the value from the
                        // most recent res tag, because setRes runs on every start tag while an
                        // item is current.
                        if ("res".equals(nodeName)) {
                            res = Integer.parseInt(xmlPullParser.nextText());
                        }
                        // Items copy the page uuid when they are created, so pageUUID must come
                        // before the page's emoji and emojipreview elements, or the items get
                        // whatever uuid the page had at that moment.
                        if ("emoji".equals(nodeName)) {
                            emojiItem = new EmojiItem(emojiPage.getPageUuid());
                            emojiItem.setPkgName(bean.getPkgName());
                            emojiItem.setPkgUuid(bean.getPkgUuid());
                        }
                        if ("emojipreview".equals(nodeName)) {
                            emojiItem = new EmojiItem(emojiPage.getPageUuid());
                            emojiItem.setPkgName(bean.getPkgName());
                            emojiItem.setPkgUuid(bean.getPkgUuid());
                        }
                        if (emojiItem != null) {
                            emojiItem.setRes(res);
                            if ("name".equals(nodeName)) {
                                emojiItem.setName(xmlPullParser.nextText());
                            }
                            if ("emojiuuid".equals(nodeName)) {
                                emojiItem.setUuid(xmlPullParser.nextText());
                            }
                            if ("emojiuuidpreview".equals(nodeName)) {
                                emojiItem.setUuid(xmlPullParser.nextText());
                                break;
                            }
                        }
                        break;
                    case 3:
                        nodeName = xmlPullParser.getName();
                        // Both emoji and emojipreview items are appended when they close. The page
                        // itself is appended to the bean only when emojiPage closes, so a page cut
                        // off by an error is never added.
                        if ("emoji".equals(nodeName)) {
                            emojiPage.getEmojis().add(emojiItem);
                        }
                        if ("emojipreview".equals(nodeName)) {
                            emojiPage.getEmojis().add(emojiItem);
                        }
                        if ("emojiPage".equals(nodeName)) {
                            bean.getPages().add(emojiPage);
                            break;
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (XmlPullParserException e2) {
            e2.printStackTrace();
            try {
                is.close();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
        } catch (IOException e4) {
            e4.printStackTrace();
            try {
                is.close();
            } catch (IOException e32) {
                e32.printStackTrace();
            }
        } catch (Exception e5) {
            e5.printStackTrace();
            try {
                is.close();
            } catch (IOException e322) {
                e322.printStackTrace();
            }
        } catch (Throwable th) {
            try {
                is.close();
            } catch (IOException e3222) {
                e3222.printStackTrace();
            }
            throw th;
        }
        return bean;
    }

    /** The parsed body of a message's content (the chat screens' name for parseMessage). */
    public static BaseMsg parse(String xml) {
        return parseMessage(xml);
    }

    /**
     * Main parser for a message content body. It returns a bean whose class follows the TYPE tag
     * and whose fields follow the later tags. It returns UnknownMessage when there is no TYPE or
     * when any parse error or runtime exception occurs. It returns null only when a notify ACTION
     * is one the user has hidden in settings, so callers must handle both null and UnknownMessage.
     */
    public static BaseMsg parseMessage(String Xml) {
        String xmlStr = Xml;
        Logger.log(Log.DEBUG, "ParserUtil.paserMsg-----> ===toRightXml===before=====" + Xml);
        // Input without a CDATA section first has its bare ampersands escaped and its DESCRIPTION
        // text wrapped in CDATA. Input that already has CDATA is parsed exactly as given, so a
        // bare ampersand outside the CDATA makes the parse fail and yields UnknownMessage.
        if (!Xml.contains("<![CDATA[")) {
            xmlStr = escapeXmlAmpersand(Xml);
        }
        BaseMsg messageBean = null;
        AdvertisementMsg tempAd = null;
        List<AdvertisementMsg> slaveAdvertisements = null;
        List<TitledValue> items = null;
        TitledValue tmpItem = null;
        AccountPair payament = null;
        UserProfile userinfo = null;
        // Text without a content tag is not parsed at all and becomes a PlainMessage. The text
        // stored is the escaped form, so "hi & bye" is stored as "hi &amp; bye".
        if (!(xmlStr == null || xmlStr.contains("<content>"))) {
            NormalMessage message = new PlainMessage();
            message.setText(xmlStr);
            return message;
        }
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(xmlStr));
            int eventType = xmlPullParser.getEventType();
            if (eventType == 1) {
                Logger.log(Log.DEBUG, "tnr=====ParserUtil -----paserMsg-----p776-----> XmlPullParser.END_DOCUMENT");
                messageBean = new UnknownMessage();
            }
            while (eventType != 1) {
                String nodeName;
                switch (eventType) {
                    case 2:
                        nodeName = xmlPullParser.getName();
                        // The action attribute must be read before nextText, because nextText
                        // moves the parser past the start tag, and attributes are only available
                        // on a START_TAG event.
                        if ("TYPE".equals(nodeName)) {
                            String subType = xmlPullParser.getAttributeValue(null, "action");
                            String typeString = xmlPullParser.nextText();
                            Logger.log(Log.DEBUG, "ParserUtil.paserMsg-----> typeString :" + typeString);
                            MsgType msgType = parseMessageType(typeString);
                            Logger.log(Log.DEBUG, "ParserUtil.paserMsg-----> type :" + msgType);
                            if (msgType != null) {
                                // Each type constructs a specific bean class. The field branches
                                // below cast messageBean to other types, such as MediaMsg or
                                // AdvertisementMsg, so each constructed class has to extend the
                                // cast type. A mismatch throws ClassCastException, which the
                                // general catch turns into UnknownMessage. A second TYPE tag would
                                // replace the bean and discard the fields already read.
                                switch (msgType) {
                                    case advertisement:
                                        messageBean = new ArticleMessage(MsgType.advertisement);
                                        break;
                                    case casestudy:
                                        messageBean = new ArticleMessage(MsgType.casestudy);
                                        break;
                                    case video:
                                        messageBean = new VideoMessage(msgType);
                                        break;
                                    // A notify type whose action attribute is inews or
                                    // new_locations gets that action right away. Any other notify
                                    // takes its action from a later ACTION tag.
                                    case notify:
                                        if ("inews".equalsIgnoreCase(subType)) {
                                            messageBean = new NotifyMessage(ActionType.inews);
                                            break;
                                        }
                                        if ("new_locations".equalsIgnoreCase(subType)) {
                                            messageBean = new NotifyMessage(ActionType.new_locations);
                                            break;
                                        }
                                        Logger.log(Log.DEBUG, "wsl---ParserUtil---p1058----parsertype==notify>");
                                        messageBean = new NotifyMessage();
                                        break;
                                    case normal:
                                        messageBean = new PlainMessage();
                                        break;
                                    case image:
                                        messageBean = new MediaMessage(msgType);
                                        break;
                                    case audio:
                                        messageBean = new MediaMessage(msgType);
                                        break;
                                    case vcard:
                                        messageBean = new ContactMessage();
                                        break;
                                    case announcement:
                                        messageBean = new AnnouncementMsg();
                                        break;
                                    case reply:
                                        messageBean = new ReplyMessage();
                                        break;
                                    case emoji:
                                        messageBean = new EmojiMessage();
                                        break;
                                    case gif:
                                        messageBean = new EmojiMessage(MsgType.gif);
                                        break;
                                    case warning:
                                        messageBean = new WarningMessage();
                                        break;
                                    case theme:
                                        messageBean = new ThemeMessage();
                                        break;
                                    case kickparticipant:
                                        messageBean = new TypedMsg(msgType);
                                        break;
                                    case addparticipant:
                                        messageBean = new TypedMsg(msgType);
                                        break;
                                    case map:
                                        messageBean = new LocationMessage();
                                        break;
                                    case doc:
                                        messageBean = new FileMessage();
                                        break;
                                    case sharelocation:
                                        messageBean = new LocationShareNotice();
                                        break;
                                    case screenshot:
                                        messageBean = new ScreenshotMessage();
                                        break;
                                    case operate:
                                        messageBean = new OperateMessage();
                                        break;
                                    case manager:
                                        // Manager messages are built by ManagerMsg from the action
                                        // attribute and the parser in its current position,
                                        // instead of by the per-type branches below.
                                        messageBean = ManagerMsg.parse(subType, xmlPullParser);
                                        break;
                                    case mail:
                                        messageBean = new MailMsg();
                                        Logger.log(Log.DEBUG, "tnr---ParserUtil-----paserMsg--p1088-----parser bean mailbean");
                                        break;
                                    case channcel_notice:
                                        messageBean = new ChannelPayMsg();
                                        Logger.log(Log.DEBUG, "tnr---ParserUtil-----paserMsg--p1092-----parser bean ChannelPayMsgBean");
                                        break;
                                    case civetoa:
                                        messageBean = new SelranoOAMsg();
                                        break;
                                    case civetaisimple:
                                        messageBean = new SelranoAiSimpleMsg();
                                        break;
                                    case replymsg:
                                        messageBean = new MessageText();
                                        break;
                                    case mergeforward:
                                        messageBean = new MergeForwardBody();
                                        break;
                                    case webrtc:
                                        messageBean = new WebRTCMessageBean();
                                        break;
                                    default:
                                        messageBean = new UnknownMessage();
                                        break;
                                }
                            }
                        }
                        Logger.log(Log.DEBUG, "ParserUti.paserMsg-----> p1112----> bean :" + messageBean);
                        // A few header tags are read for every bean type before the per-type
                        // branches. security-time, MSGKEY and ISREPLY must match the case exactly,
                        // while LEVEL, MSGID and FORWARD ignore case. ISREPLY counts as true only
                        // for the value 1, and non-numeric values become 0 through parseInt.
                        if (messageBean != null) {
                            if ("security-time".equals(nodeName)) {
                                messageBean.setSecurityTime(parseInt(xmlPullParser.nextText()));
                            } else if ("LEVEL".equalsIgnoreCase(nodeName)) {
                                messageBean.setLevel(parseMessageLevel(xmlPullParser.nextText()));
                            } else if ("MSGID".equalsIgnoreCase(nodeName)) {
                                messageBean.setMsgId(xmlPullParser.nextText());
                            } else if ("FORWARD".equalsIgnoreCase(nodeName)) {
                                messageBean.setForward(parseInt(xmlPullParser.nextText()));
                            } else if ("MSGKEY".equals(nodeName)) {
                                messageBean.setMsgKey(xmlPullParser.nextText());
                            } else if ("ISREPLY".equals(nodeName)) {
                                messageBean.setReply(parseInt(xmlPullParser.nextText()) == 1);
                            } else {
                                switch (messageBean.getType()) {
                                    case image:
                                    case audio:
                                    case video:
                                        if ("BINVAL".equals(nodeName)) {
                                            ((MediaMsg) messageBean).setBinValue(xmlPullParser.nextText());
                                        }
                                        if ("UUID".equals(nodeName)) {
                                            ((MediaMsg) messageBean).setUuid(xmlPullParser.nextText());
                                        }
                                        if ("DURATION".equals(nodeName)) {
                                            ((MediaMsg) messageBean).setDuration(Long.parseLong(xmlPullParser.nextText()));
                                        }
                                        if ("FILESIZE".equals(nodeName)) {
                                            ((MediaMsg) messageBean).setFileSize(Long.parseLong(xmlPullParser.nextText()));
                                        }
                                        if ("FILEPATH".equals(nodeName)) {
                                            ((MediaMsg) messageBean).setFilePath(xmlPullParser.nextText());
                                        }
                                        // The ORIIMAGE text is split on dashes, and the second and
                                        // third parts become the width and height. Example:
                                        // "img-640-480" gives 640 by 480. Fewer than three parts
                                        // throws ArrayIndexOutOfBoundsException. The
                                        // NumberFormatException handler does not catch it, so the
                                        // outer handler returns UnknownMessage.
                                        if ("ORIIMAGE".equals(nodeName)) {
                                            String sizeStr = xmlPullParser.nextText();
                                            try {
                                                ((MediaMsg) messageBean).setWidth(Integer.parseInt(sizeStr.split("-")[1]));
                                                ((MediaMsg) messageBean).setHeight(Integer.parseInt(sizeStr.split("-")[2]));
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        if ("SIZE".equals(nodeName)) {
                                            String ByteSize = xmlPullParser.nextText();
                                            ((MediaMsg) messageBean).setSize(ByteSize);
                                        }
                                        break;
                                    // Call beans are built as WebRTCMessageBean and read here as
                                    // CallMessage. ENCRYPTED and OFFLINE are true only for the
                                    // value 1. INDEX and VERSION fall back to 0 when they are not
                                    // numbers.
                                    case webrtc:
                                        CallMessage call = (CallMessage) messageBean;
                                        if ("CALLTYPE".equals(nodeName)) {
                                            call.setCallType(xmlPullParser.nextText());
                                        } else if ("FROM".equals(nodeName)) {
                                            call.setFrom(xmlPullParser.nextText());
                                        } else if ("INDEX".equals(nodeName)) {
                                            call.setIndex(parseInt(xmlPullParser.nextText()));
                                        } else if ("VERSION".equals(nodeName)) {
                                            call.setVersion(parseInt(xmlPullParser.nextText()));
                                        } else if ("ENCRYPTED".equals(nodeName)) {
                                            call.setEncrypted(parseInt(xmlPullParser.nextText()) == 1);
                                        } else if ("OFFLINE".equals(nodeName)) {
                                            call.setOffline(parseInt(xmlPullParser.nextText()) == 1);
                                        } else if ("JSON".equals(nodeName)) {
                                            call.setJson(xmlPullParser.nextText());
                                        }
                                        break;
                                    case sharelocation:
                                        if ("FROM".equals(nodeName)) {
                                            ((LocationMessage2) messageBean).setFrom(xmlPullParser.nextText());
                                        }
                                        break;
                                    case mergeforward:
                                        if ("CONTENT".equals(nodeName)) {
                                            nodeName = xmlPullParser.nextText();
                                            ((MergeForwardMsg) messageBean).setContent(nodeName);
                                            break;
                                        }
                                        break;
                                    case normal:
                                        // Normal text first has its "@All" line breaks restored
                                        // and is then XML-unescaped, so escaped characters in
                                        // STRING show as plain characters.
                                        if ("STRING".equals(nodeName)) {
                                            nodeName = unescapeAllMessage(xmlPullParser.nextText());
                                            ((NormalMessage) messageBean).setText(StringUtils.unescapeFromXML(nodeName));
                                            break;
                                        }
                                        break;
                                    case civetoa:
                                        if ("OATYPE".equals(nodeName)) {
                                            ((SelranoOAMsg) messageBean).setOaType(xmlPullParser.nextText());
                                        }
                                        if ("CONTENT".equals(nodeName)) {
                                            ((SelranoOAMsg) messageBean).setTaskContent(xmlPullParser.nextText());
                                        }
                                        if ("LINK".equals(nodeName)) {
                                            ((SelranoOAMsg) messageBean).setTaskLink(xmlPullParser.nextText());
                                            break;
                                        }
                                        break;
                                    case civetaisimple:
                                        if ("TITLE".equals(nodeName)) {
                                            ((SelranoAiSimpleMsg) messageBean).setTitle(xmlPullParser.nextText());
                                        }
                                        if ("STRING".equals(nodeName)) {
                                            ((SelranoAiSimpleMsg) messageBean).setContent(xmlPullParser.nextText());
                                            break;
                                        }
                                        break;
                                    case vcard:
                                        if ("JID".equals(nodeName)) {
                                            ((VcardMessage) messageBean).setJid(xmlPullParser.nextText());
                                        } else if ("NICKNAME".equals(nodeName)) {
                                            ((VcardMessage) messageBean).setNickname(xmlPullParser.nextText());
                                        } else if ("CIVETID".equals(nodeName)) {
                                            ((VcardMessage) messageBean).setSelranoId(xmlPullParser.nextText());
                                        } else if ("HEADURL".equals(nodeName)) {
                                            ((VcardMessage) messageBean).setHeadUrl(xmlPullParser.nextText());
                                        } else if ("VCARDTYPE".equals(nodeName)) {
                                            ((VcardMessage) messageBean).setVcardType(Integer.parseInt(xmlPullParser.nextText()));
                                            break;
                                        }
                                        break;
                                    case advertisement:
                                    case casestudy:
                                        if ("BINVAL".equals(nodeName)) {
                                            ((AdvertisementMsg) messageBean).setBinValue(xmlPullParser.nextText());
                                        }
                                        if ("IMGURL".equals(nodeName)) {
                                            ((AdvertisementMsg) messageBean).setImgUrl(xmlPullParser.nextText());
                                        }
                                        if ("TITLE".equals(nodeName)) {
                                            ((AdvertisementMsg) messageBean).setTitle(xmlPullParser.nextText());
                                        }
                                        if ("DOCUMENT".equals(nodeName)) {
                                            ((AdvertisementMsg) messageBean).setDocument(xmlPullParser.nextText());
                                        }
                                        if ("LINK".equals(nodeName)) {
                                            String link = xmlPullParser.nextText();
                                            ((AdvertisementMsg) messageBean).setLink(StringUtils.unescapeFromXML(link));
                                        }
                                        if ("COMPANY".equals(nodeName)) {
                                            ((AdvertisementMsg) messageBean).setCompany(xmlPullParser.nextText());
                                        }
                                        if ("PUBLISHTIME".equals(nodeName)) {
                                            ((AdvertisementMsg) messageBean).setPublishTime(xmlPullParser.nextText());
                                        }
                                        if ("PUBLICID".equals(nodeName)) {
                                            ((AdvertisementMsg) messageBean).setPublicId(xmlPullParser.nextText());
                                            break;
                                        }
                                        break;
                                    case channcel_notice:
                                        Logger.log(Log.DEBUG, "tnr--parser--channelpay start");
                                        if ("TITLE".equals(nodeName)) {
                                            Logger.log(Log.DEBUG, "tnr--parser--channelpay TITLE111");
                                            ((ChannelPayMsg) messageBean).setTitle(xmlPullParser.nextText());
                                            Logger.log(Log.DEBUG, "tnr--parser--channelpay TITLE222");
                                        }
                                        if ("PUBLISHTIME".equals(nodeName)) {
                                            Logger.log(Log.DEBUG, "tnr--parser--channelpay PUBLISHTIME111");
                                            ((ChannelPayMsg) messageBean).setPublicTime(xmlPullParser.nextText());
                                            Logger.log(Log.DEBUG, "tnr--parser--channelpay PUBLISHTIME222");
                                        }
                                        // MONEY starts a new account pair. AMOUNT and UNIT fill
                                        // its two slots only after MONEY has been seen. The pair
                                        // becomes the payload when MONEY closes, as handled in the
                                        // end-tag branch below.
                                        if ("MONEY".equals(nodeName)) {
                                            Logger.log(Log.DEBUG, "tnr--parser--channelpay MONEY111");
                                            payament = new AccountPair();
                                            Logger.log(Log.DEBUG, "tnr--parser--channelpay MONEY222");
                                        }
                                        if (payament != null) {
                                            if ("AMOUNT".equals(nodeName)) {
                                                payament.setAccount(xmlPullParser.nextText());
                                                Logger.log(Log.DEBUG, "tnr--parser--channelpay AMOUNT");
                                            }
                                            if ("UNIT".equals(nodeName)) {
                                                payament.setPassword(xmlPullParser.nextText());
                                                Logger.log(Log.DEBUG, "tnr--parser--channelpay UNIT");
                                            }
                                        }
                                        if ("DOCUMENT".equals(nodeName)) {
                                            Logger.log(Log.DEBUG, "tnr--parser--channelpay DOCUMENT111");
                                            ((ChannelPayMsg) messageBean).setDocument(xmlPullParser.nextText());
                                            Logger.log(Log.DEBUG, "tnr--parser--channelpay DOCUMENT222");
                                        }
                                        // RECORDS starts a fresh list and each RECORD starts a
                                        // fresh entry. KEY and VALUE fill the latest entry. The
                                        // entry is appended when RECORD closes, and the list is
                                        // stored when RECORDS closes, both in the end-tag branch.
                                        if ("RECORDS".equals(nodeName)) {
                                            Logger.log(Log.DEBUG, "tnr--parser--channelpay RECORDS");
                                            items = new ArrayList<>();
                                        }
                                        if ("RECORD".equals(nodeName)) {
                                            tmpItem = new TitledValue();
                                            Logger.log(Log.DEBUG, "tnr--parser--channelpay RECORD");
                                        }
                                        if (tmpItem != null) {
                                            if ("KEY".equals(nodeName)) {
                                                tmpItem.setName(xmlPullParser.nextText());
                                                Logger.log(Log.DEBUG, "tnr--parser--channelpay KEY");
                                            }
                                            if ("VALUE".equals(nodeName)) {
                                                tmpItem.setValue(xmlPullParser.nextText());
                                                Logger.log(Log.DEBUG, "tnr--parser--channelpay VALUE");
                                            }
                                        }
                                        if ("LINK".equals(nodeName)) {
                                            ((ChannelPayMsg) messageBean).setLink(xmlPullParser.nextText());
                                            Logger.log(Log.DEBUG, "tnr--parser--channelpay LINK");
                                            break;
                                        }
                                        break;
                                    case theme:
                                        if ("BINVAL".equals(nodeName)) {
                                            ((ThemeMessage) messageBean).setBinValue(xmlPullParser.nextText());
                                        }
                                        if ("IMGURL".equals(nodeName)) {
                                            ((ThemeMessage) messageBean).setImgUrl(xmlPullParser.nextText());
                                        }
                                        if ("TITLE".equals(nodeName)) {
                                            ((ThemeMessage) messageBean).setTitle(xmlPullParser.nextText());
                                        }
                                        if ("LINK".equals(nodeName)) {
                                            ((ThemeMessage) messageBean).setLink(xmlPullParser.nextText());
                                        }
                                        if ("OWNER".equals(nodeName)) {
                                            ((ThemeMessage) messageBean).setOwner(xmlPullParser.nextText());
                                        }
                                        if ("DATE".equals(nodeName)) {
                                            ((ThemeMessage) messageBean).setDate(xmlPullParser.nextText());
                                        }
                                        // UUID is stored through setImgUrl, the same setter as
                                        // IMGURL, so whichever of the two tags appears later in
                                        // the document is kept.
                                        if ("UUID".equals(nodeName)) {
                                            ((ThemeMessage) messageBean).setImgUrl(xmlPullParser.nextText());
                                            break;
                                        }
                                        break;
                                    case announcement:
                                        // Master and each Slave start a new advertisement that
                                        // collects the fields below. The end-tag branch attaches
                                        // Master as the main advertisement, appends each Slave to
                                        // the list created by Slaves, and stores that list when
                                        // Slaves closes.
                                        if ("Master".equals(nodeName)) {
                                            tempAd = new AdvertisementMsg(MsgType.advertisement);
                                        }
                                        if ("Slaves".equals(nodeName)) {
                                            slaveAdvertisements = new ArrayList<>();
                                        }
                                        if ("Slave".equals(nodeName)) {
                                            tempAd = new AdvertisementMsg(MsgType.advertisement);
                                        }
                                        if (tempAd != null) {
                                            if ("BINVAL".equals(nodeName)) {
                                                tempAd.setBinValue(xmlPullParser.nextText());
                                            }
                                            if ("IMGURL".equals(nodeName)) {
                                                tempAd.setImgUrl(xmlPullParser.nextText());
                                            }
                                            if ("TITLE".equals(nodeName)) {
                                                tempAd.setTitle(xmlPullParser.nextText());
                                            }
                                            if ("DOCUMENT".equals(nodeName)) {
                                                tempAd.setDocument(xmlPullParser.nextText());
                                            }
                                            if ("LINK".equals(nodeName)) {
                                                tempAd.setLink(xmlPullParser.nextText());
                                            }
                                            if ("COMPANY".equals(nodeName)) {
                                                tempAd.setCompany(xmlPullParser.nextText());
                                            }
                                            if ("PUBLISHTIME".equals(nodeName)) {
                                                tempAd.setPublishTime(xmlPullParser.nextText());
                                            }
                                            // OpenStartTime goes into the extra field and
                                            // OpenHours into the sort order. An empty OpenHours is
                                            // skipped, but non-numeric hours throw and end the
                                            // parse with UnknownMessage.
                                            if ("OpenStartTime".equals(nodeName)) {
                                                tempAd.setExtra(xmlPullParser.nextText());
                                            }
                                            if ("OpenHours".equals(nodeName)) {
                                                String hours = xmlPullParser.nextText();
                                                if (StringUtil.hasValue(hours)) {
                                                    tempAd.setSortOrder(Integer.parseInt(hours));
                                                    break;
                                                }
                                            }
                                        }
                                        break;
                                    case reply:
                                        if ("REPLYTO".equals(nodeName)) {
                                            ((ReplyMessage) messageBean).setReplyTo(xmlPullParser.nextText());
                                            break;
                                        }
                                        break;
                                    case emoji:
                                    case gif:
                                        if ("UUID".equals(nodeName)) {
                                            ((EmojiMsg) messageBean).setEmojiUuid(xmlPullParser.nextText());
                                        }
                                        if ("RES".equals(nodeName)) {
                                            ((EmojiMsg) messageBean).setRes(Integer.parseInt(xmlPullParser.nextText()));
                                        }
                                        if ("URL".equals(nodeName)) {
                                            ((EmojiMsg) messageBean).setUrl(xmlPullParser.nextText());
                                        }
                                        if ("TITLE".equals(nodeName)) {
                                            ((EmojiMsg) messageBean).setTitle(xmlPullParser.nextText());
                                        }
                                        if ("PKGNAME".equals(nodeName)) {
                                            ((EmojiMsg) messageBean).setPkgName(xmlPullParser.nextText());
                                        }
                                        if ("FILEPATH".equals(nodeName)) {
                                            ((EmojiMsg) messageBean).setFilePath(xmlPullParser.nextText());
                                            break;
                                        }
                                        break;
                                    case warning:
                                        if ("DOCUMENT".equals(nodeName)) {
                                            ((WarningMessage) messageBean).setText(xmlPullParser.nextText());
                                        }
                                        break;
                                    case notify:
                                        // The action is checked against the user's settings. When
                                        // its flag is 1, the whole parse returns null, so the
                                        // message is dropped instead of shown. An add-participant
                                        // notice is dropped if any of four flags is set: add
                                        // participant, QR-code join, join new room or join old
                                        // room.
                                        if ("ACTION".equalsIgnoreCase(nodeName)) {
                                            NotifyMessage.ActionType action = parseNotifyAction(xmlPullParser.nextText());
                                            // actions the user has switched off are dropped
                                            switch (action) {
                                                case muc_leaveRoom:
                                                    if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getLeaveRoomFlag() == 1) {
                                                        return null;
                                                    }
                                                    break;
                                                case muc_kickParticipant:
                                                    if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getKickParticipantFlag() == 1) {
                                                        return null;
                                                    }
                                                    break;
                                                case muc_changeAdmin:
                                                    if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getChangeAdminFlag() == 1) {
                                                        return null;
                                                    }
                                                    break;
                                                case muc_changeNickname:
                                                    if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getChangeNicknameFlag() == 1) {
                                                        return null;
                                                    }
                                                    break;
                                                case muc_changeSubject:
                                                    if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getChangeSubjectFlag() == 1) {
                                                        return null;
                                                    }
                                                    break;
                                                case muc_addParticipant:
                                                    if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getAddParticipantFlag() == 1) {
                                                        return null;
                                                    }
                                                    if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getQrCodeJoinFlag() == 1) {
                                                        return null;
                                                    }
                                                    if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getJoinNewChatroomFlag() == 1) {
                                                        return null;
                                                    }
                                                    if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getJoinOldChatroomFlag() == 1) {
                                                        return null;
                                                    }
                                                    break;
                                                case muc_setmaxusers:
                                                    if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getSetMaxUsersFlag() == 1) {
                                                        return null;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            ((NotifyMessage) messageBean).setAction(action);
                                            // An irevert action creates the profile that the
                                            // irevert tags below fill. It is stored as the notify
                                            // content when the content element closes.
                                            if (action == ActionType.irevert) {
                                                userinfo = new UserProfile();
                                            }
                                        }
                                        // The conference id can come from CONF_ID in any case, or
                                        // from room or ROOM. If several appear, the last one wins.
                                        if ("CONF_ID".equalsIgnoreCase(nodeName)
                                                || "room".equals(nodeName)
                                                || "ROOM".equals(nodeName)) {
                                            ((NotifyMessage) messageBean).setConfId(xmlPullParser.nextText());
                                        }
                                        if ("PHONENUM".equalsIgnoreCase(nodeName) || "participantPhone".equalsIgnoreCase(nodeName)) {
                                            ((NotifyMessage) messageBean).setPhoneNum(xmlPullParser.nextText());
                                        }
                                        if ("OWNER_JID".equalsIgnoreCase(nodeName)) {
                                            ((NotifyMessage) messageBean).setOwnerJid(xmlPullParser.nextText());
                                            Logger.log(Log.DEBUG, "ParserUtil.paserMsg  getPttOwnerJid : " + ((NotifyMessage) messageBean).getOwnerJid());
                                        }
                                        if ("OWNER".equalsIgnoreCase(nodeName)) {
                                            ((NotifyMessage) messageBean).setOwner(xmlPullParser.nextText());
                                            Logger.log(Log.DEBUG, "ParserUtil.paserMsg  getPttOwnerName : " + ((NotifyMessage) messageBean).getOwner());
                                        }
                                        if ("UPDATE_TIME".equalsIgnoreCase(nodeName)) {
                                            ((NotifyMessage) messageBean).setUpdateTime(xmlPullParser.nextText());
                                            Logger.log(Log.DEBUG, "ParserUtil.paserMsg  getPttUpdateTime : " + ((NotifyMessage) messageBean).getUpdateTime());
                                        }
                                        if ("PARTICIPANT_TYPE".equalsIgnoreCase(nodeName)) {
                                            ((NotifyMessage) messageBean).setParticipantType(Integer.parseInt(xmlPullParser.nextText()));
                                            Logger.log(Log.DEBUG, "ParserUtil.paserMsg  getPttParticipantType : " + ((NotifyMessage) messageBean).getParticipantType());
                                        }
                                        if ("PHONENAME".equalsIgnoreCase(nodeName)) {
                                            ((NotifyMessage) messageBean).setPhoneName(xmlPullParser.nextText());
                                        }
                                        if ("STATUS".equalsIgnoreCase(nodeName)) {
                                            Logger.log(Log.DEBUG, "tnr----parserstatus==>---name---" + nodeName);
                                            ((NotifyMessage) messageBean).setStatus(xmlPullParser.nextText());
                                        }
                                        if ("JID".equalsIgnoreCase(nodeName)) {
                                            ((NotifyMessage) messageBean).setJid(xmlPullParser.nextText());
                                        }
                                        if ("longitude".equalsIgnoreCase(nodeName)) {
                                            ((NotifyMessage) messageBean).setLongitude(Double.parseDouble(xmlPullParser.nextText()));
                                        }
                                        if ("latitude".equalsIgnoreCase(nodeName)) {
                                            ((NotifyMessage) messageBean).setLatitude(Double.parseDouble(xmlPullParser.nextText()));
                                        }
                                        if ("Info".equalsIgnoreCase(nodeName)) {
                                            ((NotifyMessage) messageBean).setInfo(xmlPullParser.nextText());
                                        }
                                        // productType is stored through setJid, the same setter as
                                        // JID, so the later of the two tags decides the value.
                                        if ("productType".equalsIgnoreCase(nodeName)) {
                                            ((NotifyMessage) messageBean).setJid(xmlPullParser.nextText());
                                        }
                                        if ("value".equalsIgnoreCase(nodeName)) {
                                            ((NotifyMessage) messageBean).setSequence(Integer.valueOf(xmlPullParser.nextText()));
                                        }
                                        if ("NICKNAME".equalsIgnoreCase(nodeName)) {
                                            ((NotifyMessage) messageBean).setNickname(xmlPullParser.nextText());
                                        }
                                        if ("SUBJECT".equalsIgnoreCase(nodeName)) {
                                            ((NotifyMessage) messageBean).setSubject(xmlPullParser.nextText());
                                        }
                                        if ("MEMBERS".equalsIgnoreCase(nodeName)) {
                                            ((NotifyMessage) messageBean).setExtra(xmlPullParser.nextText());
                                        }
                                        if ("MEMBERS2".equalsIgnoreCase(nodeName)) {
                                            ((NotifyMessage) messageBean).setSourceName(xmlPullParser.nextText());
                                        }
                                        if ("DESCRIPTION".equalsIgnoreCase(nodeName)) {
                                            ((NotifyMessage) messageBean).setDescription(xmlPullParser.nextText());
                                        }
                                        if ("WELMSG".equalsIgnoreCase(nodeName)) {
                                            ((NotifyMessage) messageBean).setRemark(xmlPullParser.nextText());
                                        }
                                        if ("ADMIN".equalsIgnoreCase(nodeName)) {
                                            ((NotifyMessage) messageBean).setAdmin(xmlPullParser.nextText());
                                        }
                                        // The meaning of COVER depends on the action already set.
                                        // For coverpraise it is the cover. For releaseBound it is
                                        // stored as the contact phone. For other actions it is
                                        // ignored. ACTION must therefore come before COVER.
                                        if (((NotifyMessage) messageBean).getAction() == ActionType.coverpraise) {
                                            if ("COVER".equalsIgnoreCase(nodeName)) {
                                                ((NotifyMessage) messageBean).setCover(xmlPullParser.nextText());
                                            }

                                            if ("DateTime".equalsIgnoreCase(nodeName)) {
                                                ((NotifyMessage) messageBean).setDateTime(xmlPullParser.nextText());
                                            }
                                        }

                                        if (((NotifyMessage) messageBean).getAction() == ActionType.releaseBound) {
                                            if ("COVER".equalsIgnoreCase(nodeName)) {
                                                ((NotifyMessage) messageBean).setContactPhone(xmlPullParser.nextText());
                                            }

                                            if ("DateTime".equalsIgnoreCase(nodeName)) {
                                                ((NotifyMessage) messageBean).setDateTime(xmlPullParser.nextText());
                                            }
                                        }

                                        // Profile fields are filled from irevert tags under
                                        // different names: date goes to city, mycontent to
                                        // birthday, place to tag, type to user id, revertno to
                                        // phone, torevertno to email, irevertid to nickname,
                                        // ifriendcircleid to gender and lang to avatar url. Code
                                        // that reads this content must use the same mapping.
                                        if (((NotifyMessage) messageBean).getAction() == ActionType.irevert) {
                                            if ("date".equalsIgnoreCase(nodeName)) {
                                                userinfo.setCity(xmlPullParser.nextText());
                                            }
                                            if ("mycontent".equalsIgnoreCase(nodeName)) {
                                                userinfo.setBirthday(xmlPullParser.nextText());
                                            }
                                            if ("place".equalsIgnoreCase(nodeName)) {
                                                userinfo.setTag(xmlPullParser.nextText());
                                            }
                                            if ("type".equalsIgnoreCase(nodeName)) {
                                                userinfo.setUserId(Integer.parseInt(xmlPullParser.nextText()));
                                            }
                                            if ("revertno".equalsIgnoreCase(nodeName)) {
                                                userinfo.setPhone(xmlPullParser.nextText());
                                            }
                                            if ("torevertno".equalsIgnoreCase(nodeName)) {
                                                userinfo.setEmail(xmlPullParser.nextText());
                                            }
                                            if ("irevertid".equalsIgnoreCase(nodeName)) {
                                                userinfo.setNickname(xmlPullParser.nextText());
                                            }
                                            if ("ifriendcircleid".equalsIgnoreCase(nodeName)) {
                                                userinfo.setGender(xmlPullParser.nextText());
                                            }
                                            if ("lang".equalsIgnoreCase(nodeName)) {
                                                userinfo.setAvatarUrl(xmlPullParser.nextText());
                                            }
                                            break;
                                        }
                                        break;
                                    case mail:
                                        if ("SENDER".equals(nodeName)) {
                                            ((MailMsg) messageBean).setSender(xmlPullParser.nextText());
                                            Logger.log(Log.DEBUG, "tnr--parser sender");
                                        }
                                        if ("TITLE".equals(nodeName)) {
                                            ((MailMsg) messageBean).setTitle(xmlPullParser.nextText());
                                            Logger.log(Log.DEBUG, "tnr--parser TITLE");
                                        }
                                        if ("DOCUMENT".equals(nodeName)) {
                                            ((MailMsg) messageBean).setDocument(xmlPullParser.nextText());
                                            Logger.log(Log.DEBUG, "tnr--parser DOCUMENT");
                                        }
                                        if ("LINK".equals(nodeName)) {
                                            ((MailMsg) messageBean).setLink(xmlPullParser.nextText());
                                            Logger.log(Log.DEBUG, "tnr--parser LINK");
                                        }
                                        if ("ATTACH".equals(nodeName)) {
                                            ((MailMsg) messageBean).setAttach(Integer.parseInt(xmlPullParser.nextText()));
                                            Logger.log(Log.DEBUG, "tnr--parser ATTACH");
                                        }
                                        if ("SIZE".equals(nodeName)) {
                                            ((MailMsg) messageBean).setSize(xmlPullParser.nextText());
                                        }
                                        if ("PUBLISHTIME".equals(nodeName)) {
                                            ((MailMsg) messageBean).setPublicTime(xmlPullParser.nextText());
                                            Logger.log(Log.DEBUG, "tnr--parser PUBLISHTIME");
                                        }
                                        if ("PUBLICID".equals(nodeName)) {
                                            ((MailMsg) messageBean).setPublicId(xmlPullParser.nextText());
                                            Logger.log(Log.DEBUG, "tnr--parser PUBLICID");
                                            break;
                                        }
                                        break;
                                    case operate:
                                        // An OPTYPE that is not a number becomes -1 rather than 0,
                                        // so it cannot be confused with a real type 0.
                                        if ("OPTYPE".equals(nodeName)) {
                                            ((OperateMessage) messageBean).setOpType(parseIntOrDefault(xmlPullParser.nextText(), -1));
                                        }
                                        if ("MESSAGEID".equals(nodeName)) {
                                            ((OperateMessage) messageBean).setMessageId(xmlPullParser.nextText());
                                        }
                                        if ("ROOMID".equals(nodeName)) {
                                            ((OperateMessage) messageBean).setRoomId(xmlPullParser.nextText());
                                        }
                                        if ("NICKNAME".equals(nodeName)) {
                                            ((OperateMessage) messageBean).setNickname(xmlPullParser.nextText());
                                        }
                                        if ("USERNO".equals(nodeName)) {
                                            ((OperateMessage) messageBean).setUserNo(xmlPullParser.nextText());
                                            break;
                                        }
                                        break;
                                    case screenshot:
                                        if ("STRING".equals(nodeName)) {
                                            String data = xmlPullParser.nextText();
                                            ((ScreenshotMessage) messageBean).setText(data);
                                        }
                                        if ("MESSAGETO".equals(nodeName)) {
                                            String messageTo = xmlPullParser.nextText();
                                            ((ScreenshotMessage) messageBean).setMessageTo(messageTo);
                                            Logger.log(Log.DEBUG, "tnr screen--  messageTo-->" + messageTo);
                                        }
                                        if ("MESSAGEFROM".equals(nodeName)) {
                                            String messageFrom = xmlPullParser.nextText();
                                            ((ScreenshotMessage) messageBean).setMessageFrom(messageFrom);
                                            Logger.log(Log.DEBUG, "tnr screen--  messageFrom-->" + messageFrom);
                                        }
                                        if ("URL".equals(nodeName)) {
                                            String url = xmlPullParser.nextText();
                                            ((ScreenshotMessage) messageBean).setUrl(url);
                                            Logger.log(Log.DEBUG, "tnr screen--paser  path-->" + url);
                                            break;
                                        }
                                        break;
                                    case replymsg:
                                        if ("STRING".equals(nodeName)) {
                                            ((ReplyMsg) messageBean).setContent(xmlPullParser.nextText());
                                        }
                                        if ("REPLYMSGID".equals(nodeName)) {
                                            ((ReplyMsg) messageBean).setReplyMsgId(xmlPullParser.nextText());
                                        }
                                        break;
                                    case map:
                                        if ("LONGITUDE".equals(nodeName)) {
                                            ((MapMsg) messageBean).setLongitude(Double.parseDouble(xmlPullParser.nextText()));
                                        }
                                        if ("LATITUDE".equals(nodeName)) {
                                            ((MapMsg) messageBean).setLatitude(Double.parseDouble(xmlPullParser.nextText()));
                                        }
                                        if ("ADDRESS".equals(nodeName)) {
                                            ((MapMsg) messageBean).setAddress(xmlPullParser.nextText());
                                            break;
                                        }
                                        break;
                                    case doc:
                                        if ("UUID".equals(nodeName)) {
                                            ((DocMsg) messageBean).setUuid(xmlPullParser.nextText());
                                        }
                                        if ("TITLE".equals(nodeName)) {
                                            ((DocMsg) messageBean).setTitle(xmlPullParser.nextText());
                                        }
                                        // A missing or non-numeric FILESIZE is stored as 0 instead
                                        // of failing the parse.
                                        if ("FILESIZE".equals(nodeName)) {
                                            long filesize = 0;
                                            try {
                                                filesize = Long.parseLong(xmlPullParser.nextText());
                                            } catch (Exception e3) {
                                            }
                                            ((DocMsg) messageBean).setFileSize(filesize);
                                            break;
                                        }
                                        break;
                                    case addparticipant:
                                    case kickparticipant:
                                        if ("room".equals(nodeName)) {
                                            ((TypedMsg) messageBean).setData(xmlPullParser.nextText());
                                            break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                        break;
                    // End tags are handled whatever the bean type, and only the tag name decides.
                    // A Master, Slaves, RECORDS or MONEY end tag inside a message of another type
                    // causes a cast failure, which ends the parse with UnknownMessage.
                    case 3:
                        nodeName = xmlPullParser.getName();
                        if ("Master".equals(nodeName) && messageBean != null) {
                            ((AnnouncementMsg) messageBean).setAdvertisement(tempAd);
                            tempAd = null;
                        }
                        if ("Slave".equals(nodeName) && slaveAdvertisements != null) {
                            slaveAdvertisements.add(tempAd);
                            tempAd = null;
                        }
                        if ("Slaves".equals(nodeName) && messageBean != null) {
                            ((AnnouncementMsg) messageBean).setAdvertisements(slaveAdvertisements);
                        }
                        if ("RECORD".equals(nodeName) && items != null) {
                            items.add(tmpItem);
                        }
                        if ("RECORDS".equals(nodeName) && messageBean != null) {
                            ((ChannelPayMsg) messageBean).setItems(items);
                        }
                        if ("MONEY".equals(nodeName) && messageBean != null) {
                            ((ChannelPayMsg) messageBean).setPayload(payament);
                        }
                        // A content element that closes before any TYPE tag has no bean here. The
                        // exception this throws is caught below and yields UnknownMessage.
                        if ("content".equals(nodeName) && messageBean.getType() == MsgType.notify) {
                            Logger.log(Log.DEBUG, "mhb ------END_TAG content ");
                            if (((NotifyMessage) messageBean).getAction() == ActionType.irevert) {
                                ((NotifyMessage) messageBean).setContent(userinfo);
                            }
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
            // A document that never contained a TYPE tag ends with no bean and is reported as
            // UnknownMessage.
            if (messageBean != null) {
                return messageBean;
            }
            Logger.log(Log.DEBUG, "tnr====ParserUtil ----------> bean is null ");
            messageBean = new UnknownMessage();
            return messageBean;
        } catch (XmlPullParserException e4) {
            Logger.log(Log.DEBUG, "tnr====ParserUtil ----------> XmlPullParserException : " + e4.getMessage() + " Xml = " + xmlStr);
            messageBean = new UnknownMessage();
            return messageBean;
        } catch (IOException e5) {
            Logger.log(Log.DEBUG, "tnr====ParserUtil ----------> IOException : " + e5.getMessage() + "Xml = " + xmlStr);
            messageBean = new UnknownMessage();
            return messageBean;
        } catch (Exception e6) {
            Logger.log(Log.DEBUG, "tnr====ParserUtil ----------> Exception : " + e6.getMessage() + ",  Xml = " + xmlStr);
            messageBean = new UnknownMessage();
            return messageBean;
        }
    }

    /**
     * Builds a NotifyMessage from a JSON group notice. It returns null for empty input, for a
     * missing type, and for a notify without an action or whose action is inews or new_locations.
     * Any other type gives UnknownMessage. On a JSON error, the return value is whatever jsonBean
     * holds: null if the failure came before the bean was created, otherwise the partly filled
     * NotifyMessage.
     */
    public static BaseMsg parseMucJsonMessage(String strJson) {
        BaseMsg jsonBean = null;
        Logger.log(Log.DEBUG, "pqd======JSON===");
        if (strJson == null || strJson.isEmpty()) {
            return null;
        }
        MsgType msgType;
        try {
            JSONObject json = new JSONObject(strJson);
            if (!json.has("type")) {
                return null;
            }
            msgType = parseMessageType(json.getString("type"));
            if (msgType == null) {
                return null;
            }
            switch (msgType) {
                case notify:
                    if (json.has("action") && !"inews".equalsIgnoreCase(json.getString("action")) && !"new_locations".equalsIgnoreCase(json.getString("action"))) {
                        String str = json.getString("action");
                        char c = 65535;
                        // Each action name selects an index from 0 to 9. The hash value only
                        // narrows the case, and the equals check confirms the name. An unmatched
                        // action leaves c at 65535, which no case handles, so nothing is saved for
                        // it.
                        switch (str.hashCode()) {
                            case -1988792619:
                                if (str.equals("MucJoinOldChatroom")) {
                                    c = 1;
                                    break;
                                }
                                break;
                            case -1427246778:
                                if (str.equals("MucQrCodeJoinChatroom")) {
                                    c = 8;
                                    break;
                                }
                                break;
                            case -1345233193:
                                if (str.equals("MucLeaveRoom")) {
                                    c = 5;
                                    break;
                                }
                                break;
                            case -925186175:
                                if (str.equals("MucChangeSubject")) {
                                    c = 3;
                                    break;
                                }
                                break;
                            case -770408263:
                                if (str.equals("MucChangeNickname")) {
                                    c = 4;
                                    break;
                                }
                                break;
                            case -586379541:
                                if (str.equals("MucSetMaxUsers")) {
                                    c = 7;
                                    break;
                                }
                                break;
                            case -362215708:
                                if (str.equals("MucChangeAdmin")) {
                                    c = 6;
                                    break;
                                }
                                break;
                            case 893342706:
                                if (str.equals("MucKickParticipant")) {
                                    c = 2;
                                    break;
                                }
                                break;
                            case 1201856846:
                                if (str.equals("MucJoinNewChatroom")) {
                                    c = 0;
                                    break;
                                }
                                break;
                            case 1498122373:
                                if (str.equals("MucChannelJoinChatroom")) {
                                    c = 9;
                                    break;
                                }
                                break;
                        }
                        // remember that this action arrived as JSON
                        switch (c) {
                            // For each recognized action whose hide flag is 0, a preference named
                            // after the action with the suffix "_byjson" is saved as 1. The
                            // channel join checks the add-participant flag. Hidden actions save
                            // nothing, but a bean is still built for them.
                            case 0:
                                if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getJoinNewChatroomFlag() == 0) {
                                    SelranoUtil.saveUserPreference(AppContext.getAppContext(), "join_newchatroom_byjson", 1);
                                    break;
                                }
                                break;
                            case 1:
                                if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getJoinOldChatroomFlag() == 0) {
                                    SelranoUtil.saveUserPreference(AppContext.getAppContext(), "join_oldchatroom_byjson", 1);
                                    break;
                                }
                                break;
                            case 2:
                                if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getKickParticipantFlag() == 0) {
                                    SelranoUtil.saveUserPreference(AppContext.getAppContext(), "kick_participant_byjson", 1);
                                    break;
                                }
                                break;
                            case 3:
                                if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getChangeSubjectFlag() == 0) {
                                    SelranoUtil.saveUserPreference(AppContext.getAppContext(), "change_subject_byjson", 1);
                                    break;
                                }
                                break;
                            case 4:
                                if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getChangeNicknameFlag() == 0) {
                                    SelranoUtil.saveUserPreference(AppContext.getAppContext(), "change_nickname_byjson", 1);
                                    break;
                                }
                                break;
                            case 5:
                                if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getLeaveRoomFlag() == 0) {
                                    SelranoUtil.saveUserPreference(AppContext.getAppContext(), "leave_room_byjson", 1);
                                    break;
                                }
                                break;
                            case 6:
                                if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getChangeAdminFlag() == 0) {
                                    SelranoUtil.saveUserPreference(AppContext.getAppContext(), "change_admin_byjson", 1);
                                    break;
                                }
                                break;
                            case 7:
                                if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getSetMaxUsersFlag() == 0) {
                                    SelranoUtil.saveUserPreference(AppContext.getAppContext(), "set_maxusers_byjson", 1);
                                    break;
                                }
                                break;
                            case 8:
                                if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getQrCodeJoinFlag() == 0) {
                                    SelranoUtil.saveUserPreference(AppContext.getAppContext(), "qrcode_joinchatroom_byjson", 1);
                                    break;
                                }
                                break;
                            case 9:
                                if (SelranoUtil.loadUserSettings(AppContext.getAppContext()).getAddParticipantFlag() == 0) {
                                    SelranoUtil.saveUserPreference(AppContext.getAppContext(), "channel_joinchatroom_byjson", 1);
                                    break;
                                }
                                break;
                        }
                        // The JSON action name, such as "MucLeaveRoom", is matched against
                        // ActionType names ignoring case. A name with no matching constant gives
                        // unknown.
                        jsonBean = new NotifyMessage();
                        ((NotifyMessage) jsonBean).setAction(parseNotifyAction(json.getString("action")));
                        // The conference id starts as the bare room and may be replaced below.
                        // Sender and member ids are reduced with StringUtil.getUserPart before
                        // they are stored.
                        if (json.has("room")) {
                            Logger.log(Log.DEBUG, "wsl===setConfId===room=" + json.getString("room"));
                            ((NotifyMessage) jsonBean).setConfId(json.getString("room"));
                        }
                        List<SortableItem> members = new ArrayList<>();
                        SortableItem from = new SortableItem();
                        if (json.has("from")) {
                            JSONObject fromJson = new JSONObject(json.getString("from"));
                            from.setId(StringUtil.getUserPart(fromJson.getString("userno")));
                            from.setName(fromJson.getString("name"));
                            // For every action except kick and set-max-users, the conference id
                            // becomes the room followed by the sender's name and number, each
                            // added only when non-empty. Example: room "r1", name "Amy" and userno
                            // "1001" give "r1/Amy/1001".
                            if (!(json.getString("action").equals("MucKickParticipant") || json.getString("action").equals("MucSetMaxUsers"))) {
                                String roomStr = json.getString("room");
                                if (!(fromJson.getString("name") == null || fromJson.getString("name").isEmpty())) {
                                    roomStr = roomStr + "/" + fromJson.getString("name");
                                }
                                if (!(fromJson.getString("userno") == null || fromJson.getString("userno").isEmpty())) {
                                    roomStr = roomStr + "/" + fromJson.getString("userno");
                                }
                                Logger.log(Log.DEBUG, "wsl===setConfId===roomStr===from===" + roomStr);
                                ((NotifyMessage) jsonBean).setConfId(roomStr);
                            }
                            if (fromJson.has("head")) {
                                from.setRemark(fromJson.getString("head"));
                            }
                            members.add(from);
                        }
                        List<SortableItem> toMembers = new ArrayList<>();
                        if (json.has("to")) {
                            JSONArray toArray = new JSONArray(json.getString("to"));
                            for (int i = 0; i < toArray.length(); i++) {
                                String toString = toArray.get(i).toString();
                                JSONObject to = new JSONObject(toString);
                                SortableItem item = new SortableItem();
                                item.setId(StringUtil.getUserPart(to.getString("userno")));
                                item.setName(to.getString("name"));
                                // For a kick, each target overwrites the conference id with the
                                // room, the target's name and the target's number, so with several
                                // targets the last one in the array wins.
                                if (json.getString("action").equals("MucKickParticipant")) {
                                    String roomStr2 = json.getString("room");
                                    if (!(to.getString("name") == null || to.getString("name").isEmpty())) {
                                        roomStr2 = roomStr2 + "/" + to.getString("name");
                                    }
                                    if (!(to.getString("userno") == null || to.getString("userno").isEmpty())) {
                                        roomStr2 = roomStr2 + "/" + to.getString("userno");
                                    }
                                    Logger.log(Log.DEBUG, "wsl===setConfId===roomStr===to===" + roomStr2);
                                    ((NotifyMessage) jsonBean).setConfId(roomStr2);
                                }
                                if (to.has("head")) {
                                    item.setRemark(to.getString("head"));
                                }
                                toMembers.add(item);
                                members.add(item);
                            }
                        }
                        List<SortableItem> currentMembers = new ArrayList<>();
                        if (json.has("currentmembers")) {
                            JSONArray currentArray = new JSONArray(json.getString("currentmembers"));
                            for (int i = 0; i < currentArray.length(); i++) {
                                String currentMStr = currentArray.get(i).toString();
                                JSONObject currentmember = new JSONObject(currentMStr);
                                SortableItem item2 = new SortableItem();
                                item2.setId(StringUtil.getUserPart(currentmember.getString("userno")));
                                item2.setName(currentmember.getString("name"));
                                if (currentmember.has("head")) {
                                    item2.setRemark(currentmember.getString("head"));
                                }
                                currentMembers.add(item2);
                                members.add(item2);
                            }
                        }
                        ((NotifyMessage) jsonBean).setItems(members);
                        String Description = "";
                        String nameStr = from.getName();
                        nameStr = StringUtils.unescapeFromXMLForNickName(nameStr);
                        if (SelranoUtil.getLoginConfig(AppContext.getAppContext()).getJid().equalsIgnoreCase(StringUtil.getUserPart(from.getId()))) {
                            nameStr = AppContext.getAppContext().getResources().getString(R.string.muc_nickname_self);
                        }
                        Logger.log(Log.DEBUG, "wsl====membersToStr==fromNick===" + nameStr);
                        Logger.log(Log.DEBUG, "wsl====Description==init===" + Description);
                        String action = json.getString("action");
                        // The formatted sentence is only logged. The bean's description receives
                        // the raw JSON instead, which parseMucNotifyMessage can turn into text
                        // when needed.
                        switch (action) {
                            case "MucJoinNewChatroom":
                                Description = String.format(getLocalizedString(R.string.muc_ioin_new_chatroom), StringUtils.unescapeFromXMLForNickName(nameStr), membersToString(toMembers));
                                break;
                            case "MucJoinOldChatroom":
                                Description = String.format(getLocalizedString(R.string.muc_ioin_old_chatroom), StringUtils.unescapeFromXMLForNickName(nameStr), membersToString(toMembers), membersToString(currentMembers));
                                break;
                            case "MucKickParticipant":
                                Description = String.format(getLocalizedString(R.string.muc_kick_participant), StringUtils.unescapeFromXMLForNickName(nameStr), membersToString(toMembers));
                                break;
                            case "MucChangeSubject":
                                String subject = json.getString("subject");
                                Description = String.format(getLocalizedString(R.string.muc_change_subject), StringUtils.unescapeFromXMLForNickName(nameStr), subject);
                                break;
                            case "MucChangeNickname":
                                Description = String.format(getLocalizedString(R.string.muc_change_nickname), StringUtils.unescapeFromXMLForNickName(nameStr), StringUtils.unescapeFromXMLForNickName(json.getString("nickname")));
                                break;
                            case "MucLeaveRoom":
                                Description = String.format(getLocalizedString(R.string.muc_leave_room), StringUtils.unescapeFromXMLForNickName(nameStr));
                                break;
                            case "MucChangeAdmin":
                                JSONObject admin = new JSONObject(json.getString("admin"));
                                Description = String.format(getLocalizedString(R.string.muc_change_admin), StringUtils.unescapeFromXMLForNickName(nameStr), admin.getString("name"));
                                break;
                            case "MucSetMaxUsers":
                                Description = String.format(getLocalizedString(R.string.muc_set_max_users), Integer.valueOf(json.getInt("value")));
                                break;
                            case "MucQrCodeJoinChatroom":
                                Description = String.format(getLocalizedString(R.string.muc_qrcode_join_chatroom), membersToString(toMembers), StringUtils.unescapeFromXMLForNickName(nameStr));
                                break;
                            case "MucChannelJoinChatroom":
                                Description = String.format(getLocalizedString(R.string.muc_channel_join_chatroom), StringUtils.unescapeFromXMLForNickName(nameStr), membersToString(toMembers));
                                break;
                            default:
                                break;
                        }
                        Logger.log(Log.DEBUG, "wsl====Description==end===" + Description);
                        ((NotifyMessage) jsonBean).setDescription(strJson);
                        if (json.has("subject")) {
                            ((NotifyMessage) jsonBean).setSubject(json.getString("subject"));
                        }
                        if (json.has("nickname")) {
                            ((NotifyMessage) jsonBean).setNickname(json.getString("nickname"));
                        }
                        // admin is read as the text of a nested object, and only its userno is
                        // kept. "value" becomes the sequence and must be an integer, or the JSON
                        // error path is taken with the bean partly filled.
                        if (json.has("admin")) {
                            JSONObject admin2 = new JSONObject(json.getString("admin"));
                            ((NotifyMessage) jsonBean).setAdmin(admin2.getString("userno"));
                        }
                        if (json.has("value")) {
                            ((NotifyMessage) jsonBean).setSequence(json.getInt("value"));
                        }
                        if (json.has("welmsg")) {
                            ((NotifyMessage) jsonBean).setRemark(json.getString("welmsg"));
                        }
                        return jsonBean;
                    }
                    return null;
                default:
                    break;
            }
            return new UnknownMessage();
        } catch (JSONException e) {
            Logger.log(Log.DEBUG, "ParserUtil.paserMsgJson   after  strJson==" + strJson);
            try {
                JSONObject json = new JSONObject(strJson);
                if (json.has("type")) {
                    Logger.log(Log.DEBUG, "ParserUtil.paserMsgJson   after  type==" + parseMessageType(json.getString("type")));
                }
            } catch (JSONException e22) {
                e22.printStackTrace();
            }
            e.printStackTrace();
            return jsonBean;
        }
    }

    /**
     * Applies the locale to a copy of the configuration, so the configuration held by res is left
     * as it was.
     */
    public static void setLocale(Resources res, Locale locale) {
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = locale;
        new Resources(res.getAssets(), res.getDisplayMetrics(), config);
    }

    /**
     * Looks up a string resource in the language chosen in the app settings, using
     * localizedResources. A code other than tw, cn, en or ja falls back to the locale the app's
     * resources already have. Example: "ja" returns the Japanese text when such a resource exists.
     * setLocale is then called with the current locale of the app resources.
     */
    public static String getLocalizedString(int resId) {
        Logger.log(Log.DEBUG, "lark===tansStringToCorrectLanguage====Original string====" + AppContext.getAppContext().getString(resId) + "====LanguageType====" + SelranoUtil.getLanguageType());
        Resources res = AppContext.getAppContext().getResources();
        String language = SelranoUtil.getLanguageType();
        String string = localizedResources(res, language).getString(resId);
        Logger.log(Log.DEBUG, "lark===tansStringToCorrectLanguage======End string====" + string);
        setLocale(AppContext.getAppContext().getResources(), AppContext.getAppContext().getResources().getConfiguration().locale);
        return string;
    }

    // escapes bare ampersands, keeping already escaped ones, and wraps the description in CDATA
    public static String escapeXmlAmpersand(String inString) {
        // Escaped ampersands are masked first so that they are not escaped twice. Example: "a
        // &amp; b & c" becomes "a %amp; b & c", then "a %amp; b &amp; c", then "a &amp; b &amp;
        // c". Other entities, such as &lt;, become &amp;lt;, and a literal "%amp;" in the input
        // also ends up as "&amp;".
        String tempString = inString.replaceAll("&amp;", "%amp;");
        tempString = tempString.replaceAll("&", "&amp;");
        tempString = tempString.replaceAll("%amp;", "&amp;");
        tempString = wrapCdataBetween(tempString, "<DESCRIPTION>", "</DESCRIPTION>");
        return tempString;
    }

    /**
     * Wraps the text between the first start tag and the first end tag in CDATA. Every identical
     * copy of that tag-plus-text block is replaced. Escaped text inside stays literal, so
     * "a&amp;b" keeps the characters "&amp;" when read back. If the end tag comes before the start
     * tag, substring throws StringIndexOutOfBoundsException, and parseMessage calls this before
     * its try block.
     */
    public static String wrapCdataBetween(String inString, String tagStartString, String tagEndString) {
        if (inString.contains(tagStartString)) {
            if (inString.contains(tagEndString)) {
                int startIndex = inString.indexOf(tagStartString);
                int endIndex = inString.indexOf(tagEndString);
                String innerString = inString.substring(startIndex + tagStartString.length(), endIndex);
                String cdataString = "<![CDATA[" + innerString + "]]>";
                inString = inString.replace(tagStartString + innerString + tagEndString, tagStartString + cdataString + tagEndString);
            }
        }
        return inString;
    }

    /**
     * Collects the text of every filename element in document order and ignores the filenames
     * container. On a parser or I/O error, it returns the names collected up to that point, so the
     * list can be partial.
     */
    public static List<String> parseFileNames(String xml) {
        List<String> list = new ArrayList<>();
        try {
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlPullParser.setInput(new StringReader(xml));
            int eventType = xmlPullParser.getEventType();
            while (eventType != 1) {
                switch (eventType) {
                    case 2:
                        String name = xmlPullParser.getName();
                        if ("filenames".equals(name)) {
                        } else if ("filename".equals(name)) {
                            list.add(xmlPullParser.nextText());
                        }
                        break;
                    case 3:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return list;
    }

    /** A shared article (the friend-circle's article xml). */

    public static AccountHolder parseArticle(String xml) {

        return parseArticleXml(xml);

    }

    /**
     * Returns the same result as parseXmlDocument, including null when the text cannot be parsed.
     */
    public static Document parseXml(String xml) {

        return parseXmlDocument(xml);

    }

    /** The body of a message's content (as parse). */
    public static BaseMsg parseContent(String content) {
        return parse(content);
    }
}
