package util;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.main.MainTabConfig;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import com.raltarel.view.widget.CenteredImageSpan;
import com.raltarel.view.widget.DensityUtil;
import com.spreada.utils.chinese.ZHConverter;

import selrano.config.AppConstant;
import selrano.config.AppConstant.ChatType;
import selrano.emoji.EmojiIndex;
import log.Logger;
import app.message.AdvertisementMsg;
import app.message.AnnouncementMsg;
import app.message.ChannelPayMsg;
import app.message.SelranoOAMsg;
import app.message.MailMsg;
import app.message.NormalMessage;
import app.message.ReplyMsg;
import app.message.ThemeMessage;
import app.message.WarningMessage;
import app.contact.MessageParser;
import app.store.VCardDao;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.UnhandledException;

/**
 * 封装字符串相关的一些工具方法
 */
public class StringUtil {

    public static final String selectPrompt = AppContext.getAppContext().getResources().getString(R.string.please_select2);

    /**
	 * Adds a host name to a name if that name does not already end with the
	 * default server domain.
	 */
	public static String addDomain(String name, String domain) {
		
		if (isBlank(domain)){
			return null;
		}
		
		if (name != null && !name.endsWith("@" + AppConstant.xmppServerName))
			return name += "@" + domain;
		return name;
	}

    public static int  htmlLength(String content){

        int length = 0;
        final Spanned sp = Html.fromHtml(content);
        if(sp !=null){
            length = sp.length();
        }
        return length;
    }

    /**
     * 追加随机UUID后缀
     * @param in
     * @return
     */
    public static String appendRandomSuffix(String in)
    {
        String out = in + "_" + UUID.randomUUID().toString();
        return out;
    }
    
    public static String stripNickPrefix(String accountName, String nick) {
        Logger.log(3,"abx   stringutil  nick-->"+nick);
        if (nick != null && accountName != null && nick.startsWith(accountName.toLowerCase() + "#")) {
            return nick.substring(accountName.length() + 1);
        }
        return nick;
    }
    
    public static String stripNickPrefixAlt(String accountName, String nick) {
        Logger.log(3,"abx   stringutil  nick-->"+nick);
        if (nick != null && accountName != null ) {
        	if(nick.contains("♠")){
        		nick = nick.substring(nick.indexOf("♠")+1);
        	}
        	if(nick.startsWith(accountName.toLowerCase() + "#")){
        		return nick.substring(accountName.length() + 1);
        	}
        }
        return nick;
    }
    
    public static Map<String, String> parseUrlParams(String urlStr) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			if (urlStr.split("\\?").length > 1) {
				String[] params = urlStr.split("\\?")[1].split("&");
				for (String param : params) {
					map.put(param.substring(0, param.indexOf("=")),
							param.substring(param.indexOf("=") + 1));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}
    
    /**
     * 将 public_xxxx@domain 转为 xxxx
     *
     * @param id
     * @return
     */
    public static String getSubscribeName(String id) {
        if (isBlank(id)) {
            return null;
        }

        String name = getUserPart(id);
        name = name.replace("public_", "");
        return name;

    }

    /**
     * 将 xxxx@domain 转为 public_xxxx@domain
     *
     * @param userName
     * @return
     */
    public static String toPublicId(String userName, String xmppServerName) {
        if (isBlank(xmppServerName)) {
            return null;
        }

        String addDomain = addDomain(userName, xmppServerName);
        return "public_" + addDomain;
    }

    /**
     * 判断用户的ChatType属于群聊 还是 个人聊天
     *
     * @param userId
     * @return
     */
    public static ChatType getChatType(String userId) {
        if (isBlank(userId)) {
            return null;
        }

        String lowerUserId = userId.toLowerCase(Locale.ENGLISH);
        if (lowerUserId.contains("@conference")) {
            return ChatType.conference;
        }
        else if (lowerUserId.contains("@meeting")) {
            return ChatType.meeting;
        }
        else if (lowerUserId.contains("public_")) {
            return ChatType.subscribe;
        }
        else if(lowerUserId.equalsIgnoreCase("brocast")){
            return ChatType.brocast;
        }
        else {
            return ChatType.single;
        }
    }

    /**
     * 获取名字
     *
     * @param userName
     * @param context
     * @return
     */
    public static String getDisplayName(String userName, Context context) {

        VCardInfo vCardInfo = VCardDao.getInstance(context).getVCardInfo(userName);
        if (vCardInfo != null) {
            if (hasValue(vCardInfo.getNickName())) {
                return vCardInfo.getNickName();
            }
            else if (hasValue(vCardInfo.getFullName())) {
                return vCardInfo.getFullName();
            }
        }

        return StringUtil.getUserPart(userName);
    }

    public static Spannable buildSpannable(Context context, CharSequence body,
                                           int emojiconSize, boolean changeEmoji) {
        return buildSpannable(context, null, body, emojiconSize, changeEmoji);
    }

    public static Spannable buildSpannable(Context context, CharSequence preText, CharSequence body, int emojiconSize, boolean largerEmojicon) {
        return buildReplyText(context, preText, null, body, emojiconSize, largerEmojicon);
    }

    public static Spannable buildReplyText(Context context, CharSequence preText, CharSequence replyText, CharSequence body, int emojiconSize, boolean largerEmojicon) {

        // 创建SpannableStringBuilder
        SpannableStringBuilder spannableStringBuilder = null;
        if (preText != null && replyText != null && replyText.length() > 0) {
            spannableStringBuilder = new SpannableStringBuilder(preText + context.getResources().getString(R.string.reply) + replyText + "：").append(body);
        } else if (preText != null && preText.length() > 0) {
            spannableStringBuilder = new SpannableStringBuilder(preText + "：").append(body);
        } else {
            spannableStringBuilder = new SpannableStringBuilder(body);
        }


        if (preText != null && replyText != null && replyText.length() > 0) {
            int startII = context.getResources().getString(R.string.reply).length();

            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, preText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_text_color)), 0, preText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.selrano_main_color_one)), preText.length(), preText.length() + startII, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), preText.length() + startII,
                    preText.length() + replyText.length() + startII, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_text_color)), preText.length() + startII,
                    preText.length() + replyText.length() + startII, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        } else if (preText != null && preText.length() > 0) {
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, preText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.comment_text_color)), 0, preText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        }

        return spannableStringBuilder;
    }

    public static Spannable buildSmileyText(Context context, CharSequence text, boolean largerEmojicon) {
        return buildSpannable(context, text, AppContext.SMILEY_SIZE, largerEmojicon);
    }

    /**
     * Creates a UUID seeded from two strings. If s1 and s2 are equal, they will
     * create the same UUID.
     */
    public static String uuidFromStrings(String s1, String s2) {
        if (s1 == null && s2 == null)
            return null;
        if (s1 == null)
            s1 = "";
        else if (s2 == null)
            s2 = "";
        return new UUID(s1.hashCode(), s2.hashCode()).toString();
    }

    /**
     * 获取路径中间部分，例如 a/b/c 返回 b，a/b 返回 b
     *
     * @param imName
     * @return
     */
    public static String getMiddlePathSegment(String imName) {
        if (isBlank(imName)) {
            return null;
        }

        if (!imName.contains("/")) {
            return imName;
        }

        if (imName.split("/").length == 2) {
            return imName.split("/")[1];
        }

        return imName.substring(imName.indexOf("/", 1) + 1, imName.lastIndexOf("/"));

    }

    /**
     * 获取用户名部分
     * 例如：name@domain 返回name
     *
     * @param name
     * @return
     */
    public static String getUserPart(String name) {
        if (isBlank(name)) {
            return null;
        }

        if (!name.contains("@")) {
            return name;
        }

        return name.split("@")[0];
    }

    public static String hexOf(char i) {
        return Integer.toHexString(i).toUpperCase(Locale.ENGLISH);
    }

    public static boolean isDefaultServer() {

        return "http://admin.example/".equalsIgnoreCase(AppConstant.selranoBaseUrl);
    }

    /**
     * 判断用户的ChatType属于广播群聊
     *
     * @param userId
     * @return
     */
    public static boolean isBrocast(String userId) {
        return getChatType(userId) == ChatType.brocast;
    }

    /**
     * 判断用户的ChatType属于群聊
     *
     * @param userId
     * @return
     */
    public static boolean isConference(String userId) {
        return getChatType(userId) == ChatType.conference;
    }

    public static boolean isGroupChat(String userId) {
        ChatType ct = getChatType(userId);
        return ct == ChatType.conference || ct == ChatType.meeting;
    }

    public static boolean isProductionEnv() {

        return AppConstant.internalServerHost.equalsIgnoreCase(AppConstant.selranoBaseUrl);
    }

    public static boolean isDigits(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * 简转繁
     *
     * @param value
     * @return
     */
    public static String toTraditionalChinese(String value) {

        String t = ZHConverter.convert(value, ZHConverter.TRADITIONAL);
        if (t != null) {
            return t;
        }
        return value;
    }

    public static boolean isNotProductionEnv() {

        return !AppConstant.internalServerHost.equalsIgnoreCase(AppConstant.selranoBaseUrl);
    }

    /**
     * SHA-1 加密
     *
     * @param inStr
     * @return
     */
    public static String sha1Hex(String inStr) {

        MessageDigest md = null;
        String outStr = null;
        try {
            outStr = new String(inStr);
            md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(outStr.getBytes());
            outStr = bytesToHex(digest);
        } catch (Exception e) {
        }
        return outStr;
    }

    /**
     * 判断用户的ChatType属于订阅
     *
     * @param userId
     * @return
     */
    public static boolean isSubscribe(String userId) {
        return getChatType(userId) == ChatType.subscribe;
    }

    /**
     * byte[] to Hex
     *
     * @param bytes
     * @return
     */
    public final static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer(bytes.length * 2);
        int digital;

        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Long.toString(digital, 16));
        }
        return md5str.toString().toUpperCase(Locale.ENGLISH);
    }

    /**
     * 生成uuid
     *
     * @return
     */
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 繁转简
     *
     * @param value
     * @return
     */
    public static String toSimplifiedChinese(String value) {

        String t = ZHConverter.getInstance(ZHConverter.SIMPLIFIED).convert(value);
        if (t != null) {
            return t;
        }
        return value;
    }

    public static boolean hasValue(Object o) {
        if (o == null || "".equals(o.toString().trim()) || "null".equalsIgnoreCase(o.toString().trim())
                || "undefined".equalsIgnoreCase(o.toString().trim()) || selectPrompt.equals(o.toString().trim())) {
            return false;
        }
        return true;
    }

    public static boolean containsSpecialChar(String str) {

        String regEx = "[`~!@#$%^&*《》()+=|{}':;',\\\\.<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？/￡¤§¨「」『』￠￢￣€_\"]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }

    public static Spanned replaceCemWithImages(Context context, String orignal) {
        Pattern pattern = Pattern.compile("<cem>(.+?)</cem>");
        Spannable spannable = new SpannableStringBuilder(orignal);
        Matcher matcher = pattern.matcher(orignal);
        while (matcher != null && matcher.find()) {
            final int start = matcher.start();
            final int end = matcher.end();
            final int id = EmojiIndex.getResourceId(matcher.group(1));
            if (id > 0) {
                final Drawable d = context.getResources().getDrawable(id);
                d.setBounds(0, 0, DensityUtil.dpToPx(context.getResources(), 25),
                        DensityUtil.dpToPx(context.getResources(), 25));
                spannable.setSpan(new CenteredImageSpan(d), start, end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    public static boolean containsUnsupportedChars(String str) {
        return containsInvalidXmlChar(str) || containsEmojiChars(str);
    }

    public static String sanitizeFileName(String fileName) {
        if (fileName == null || fileName.equals("")) {
            return fileName;
        }

        fileName = fileName.replaceAll("[/\\\\:*?|]", ".");
        fileName = fileName.replaceAll("[\"<>]", "'");

        return fileName;
    }

    public static boolean containsInvalidXmlChar(String str) {
        int len = str.length();
        for (int i = 0; i < len; i++) {
            if (!isValidXmlChar(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static String wrapCdata(String value) {
        return "<![CDATA[" + value + "]]>";
    }

    public static boolean containsEmojiChars(String str) {

        try {
            byte[] barray = str.getBytes("UTF-8");
            str = new String(barray, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            str = "";
        }

        String regexQQ = "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]";
        Pattern patternQQ = Pattern.compile(regexQQ, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
        Matcher matcherQQ = patternQQ.matcher(str);
        if (matcherQQ.find()) {
            return true;
        }

        return false;
    }

    public static String escapeXml(String string) {
        return (string == null) ? null : string.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
    }

    public static String trimOrEmpty(String s) {
        return trimOrDefault(s, "");
    }

    public static String buildQueryString(Map<String, String> params) {
        StringBuilder appendQueryString = new StringBuilder(AppConstant.homeDownUrl + "?");

        String[] keys = params.keySet().toArray(new String[params.keySet().size()]);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            appendQueryString.append(key + "=" + params.get(key));
            if (i < keys.length - 1) {
                appendQueryString.append("&");
            }
        }

        return appendQueryString.toString();
    }

    public static String trimOrDefault(String s, String def) {
        if (s == null || s.equalsIgnoreCase("null") || s.trim().equals("") || s.trim().equals(AppContext.getAppContext().getResources().getString(R.string.please_select1))) {
            s = def;
        } else if (s.startsWith("null")) {
            s = s.substring(4, s.length());
        }
        return s.trim();
    }

    public static String previewText(String str) {

        if (str == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        if (str.contains("<cem>")) {
            int count = 0;//代表字符的数量
            while (count < 30) {
                int index = str.indexOf("</cem>");//字符串是否有后续
                if (index != -1) {
                    index = index + "</cem>".length();
                    String lastStr = str.substring(0, index);
                    int charIndex = lastStr.indexOf("<cem>");
                    int rest = 30 - count;
                    if (charIndex < rest) {
                        str = str.substring(index);
                        count = count + charIndex + 1;
                        sb.append(lastStr);
                        Logger.log(3, "tlwtag  lastStr---->" + sb.toString() + " -----str----->" + str.toString() + "  count--->" + count);
                    } else {
                        sb.append(lastStr.substring(0, rest));
                        Logger.log(3, "tlwtag dddd lastStr---->" + sb.toString() + " -----str----->" + "" + "  count--->" + count);
                        break;
                    }
                } else {
                    int len = str.length();
                    int rest = 30 - count;
                    if (len > rest) {
                        sb.append(str.substring(0, rest));
                        Logger.log(3, "tlwtag  lastStr--lllll-->" + sb.toString());
                    } else {
                        sb.append(str);
                        Logger.log(3, "tlwtag  lastStr--dddd-->" + sb.toString());
                    }
                    break;
                }

            }
            return sb.toString();

        } else {
            if (str.length() > 30) {

                if (str.contains("<a href")) {
                    return str;
                }

                str = str.substring(0, 30);
            }
            return str;

        }
    }

    public static boolean isBlank(Object o) {
        if (o == null || "".equals(o.toString().trim()) || "null".equalsIgnoreCase(o.toString().trim()) ||
                "undefined".equalsIgnoreCase(o.toString().trim()) || selectPrompt.equals(o.toString().trim())) {
            return true;
        }
        return false;
    }

    public static String describeContent(String content, Context context) {
        Logger.log(3, "StringUtil.tansformContent   content-->" + content);
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        // 加密消息
        if ((!content.contains("<security-time></security-time>") && content.contains("<security-time>"))
                ||
                (content.contains("<ISREPLY>") && content.contains("</ISREPLY>"))) {
            content = "[" + context.getResources().getString(R.string.encrypt_message) + "]";
        } else if (content.contains("<TYPE>image</TYPE>") || content.contains("<TYPE>IMAGE</TYPE>")) {

            content = "[" + context.getResources().getString(R.string.image) + "]";
        } else if (content.contains("<TYPE>video</TYPE>") || content.contains("<TYPE>VIDEO</TYPE>")) {

            content = "[" + context.getResources().getString(R.string.video) + "]";
        } else if (content.contains("<TYPE>audio</TYPE>") || content.contains("<TYPE>AUDIO</TYPE>")) {

            content = "[" + context.getResources().getString(R.string.audio) + "]";
        } else if (content.contains("<TYPE>vcard</TYPE>") || content.contains("<TYPE>VCARD</TYPE>")) {

            content = "[" + AppContext.getAppContext().getResources().getString(R.string.vcard) + "]";
        } else if (content.contains("<TYPE>mail</TYPE>") || content.contains("<TYPE>MAIL</TYPE>")) {
            try {
                MailMsg msg = (MailMsg) MessageParser.parseMessage(content);
                if (msg.getTitle() != null) {
                    content = msg.getTitle();
                }
            } catch (Exception e) {
                e.printStackTrace();
                content = "[" + AppContext.getAppContext().getResources().getString(R.string.unknown_info) + "]";
            }
        } else if (content.contains("<TYPE>advertisement</TYPE>") || content.contains("<TYPE>casestudy</TYPE>")) {
            try {
                AdvertisementMsg msg = (AdvertisementMsg) MessageParser.parseMessage(content);
                if (msg.getSummary() != null) {
                    content = "[" + AppContext.getAppContext().getResources().getString(R.string.link) + "]" + msg.getSummary();
                } else {
                    content = "[" + AppContext.getAppContext().getResources().getString(R.string.link) + "]" + msg.getTitle();
                }

            } catch (Exception e) {
                Logger.log(3, " unknow message--dd-->" + e.toString());
                e.printStackTrace();
                content = "[" + AppContext.getAppContext().getResources().getString(R.string.unknown_info) + "]";
            }
        } else if (content.contains("<TYPE>video</TYPE>")) {

            content = "[" + AppContext.getAppContext().getResources().getString(R.string.video) + "]";
        } else if (content.contains("<TYPE>announcement</TYPE>") || content.contains("<TYPE>annoucement</TYPE>")) {
            try {
                AnnouncementMsg msg = (AnnouncementMsg) MessageParser.parseMessage(content);
                if (msg.getAnnouncement() != null && msg.getAnnouncement().getSummary() != null) {
                    content = msg.getAnnouncement().getSummary();
                } else {
                    content = "[" + AppContext.getAppContext().getResources().getString(R.string.announcement) + "]";
                }
            } catch (Exception e) {
                Logger.log(3, " unknow message---ss->" + e.toString());
                e.printStackTrace();
                content = "[" + AppContext.getAppContext().getResources().getString(R.string.unknown_info) + "]";
            }
        } else if (content.contains("<TYPE>normal</TYPE>")) {
            try {
                NormalMessage msg = (NormalMessage) MessageParser.parseMessage(content);
                content = previewText(msg.getText());
            } catch (Exception e) {
                Logger.log(3, " unknow message---->" + e.toString());
                content = "[" + AppContext.getAppContext().getResources().getString(R.string.unknown_info) + "]";
                e.printStackTrace();
            }
        } else if (content.contains("<TYPE>replymsg</TYPE>")) {
            try {
                ReplyMsg msg = (ReplyMsg) MessageParser.parseMessage(content);
                content = previewText(msg.getContent());
            } catch (Exception e) {
                Logger.log(3, " unknow message---->" + e.toString());
                content = "[" + AppContext.getAppContext().getResources().getString(R.string.unknown_info) + "]";
                e.printStackTrace();
            }
        } else if (content.contains("<TYPE>emoji</TYPE>")) {
            content = "[" + AppContext.getAppContext().getResources().getString(R.string.emoji) + "]";
        } else if (content.contains("<TYPE>warning</TYPE>")) {
            try {
                WarningMessage warningMsg = (WarningMessage) MessageParser.parseMessage(content);
                content = previewText(warningMsg.getText());
            } catch (Exception e) {
                content = "[" + AppContext.getAppContext().getResources().getString(R.string.unknown_info) + "]";
                e.printStackTrace();
            }
        } else if (content.contains("<TYPE>theme</TYPE>")) {

            try {
                ThemeMessage themeMsg = (ThemeMessage) MessageParser.parseMessage(content);
                if (themeMsg.getTitle() != null) {
                    content = themeMsg.getTitle();
                } else {
                    content = "[" + AppContext.getAppContext().getResources().getString(R.string.theme) + "]";
                }
            } catch (Exception e) {
                content = "[" + AppContext.getAppContext().getResources().getString(R.string.unknown_info) + "]";
                e.printStackTrace();
            }

        } else if (content.contains("<TYPE>map</TYPE>")) {
            content = "[" + AppContext.getAppContext().getResources().getString(R.string.icon_map) + "]";
        } else if (content.contains("<TYPE>screenshot</TYPE>")) {
            content = "[" + AppContext.getAppContext().getResources().getString(R.string.screenshot_info) + "]";
        } else if (content.contains("<TYPE>gif</TYPE>")) {
            content = "[" + AppContext.getAppContext().getResources().getString(R.string.animation_emoji) + "]";
        } else if (content.contains("<TYPE>doc</TYPE>")) {
            content = "[" + AppContext.getAppContext().getResources().getString(R.string.msg_doc) + "]";
        } else if (content.contains("<TYPE>sharelocation</TYPE>")) {
            content = "[" + AppContext.getAppContext().getResources().getString(R.string.share_location) + "]";
        } else if (content.contains("<TYPE>channcel_notice</TYPE>")) {
            try {
                ChannelPayMsg cMsg = (ChannelPayMsg) MessageParser.parseMessage(content);
                if (cMsg.getTitle() != null) {
                    content = "[" + cMsg.getTitle() + "]";
                } else {
                    content = "[" + AppContext.getAppContext().getResources().getString(R.string.channel_pay_info) + "]";
                }
                Logger.log(3, "StringUtil.tansformContent  channcel_notice  content-->" + content);
            } catch (Exception e) {
                content = "[" + AppContext.getAppContext().getResources().getString(R.string.unknown_info) + "]";
                Logger.log(3, " unknow message---->" + e.toString());
                e.printStackTrace();
            }
        } else if (content.contains("<TYPE>civetaisimple</TYPE>")) {
            content = "[Selrano AI Assistant]";
        } else if (content.contains("<TYPE>civetoa</TYPE>")) {

            if (content.contains("<OATYPE>phonemeeting</OATYPE>")) {
                content = "[" + AppContext.getAppContext().getResources().getString(R.string.phone_metting_notice) + "]";
            } else {
                try {
                    SelranoOAMsg oaMsg = (SelranoOAMsg) MessageParser.parseMessage(content);
                    if (oaMsg.getOaType().equals("task")) {
                        content = "[" + AppContext.getAppContext().getResources().getString(R.string.selrano_oa_task) + "]";
                    } else if (oaMsg.getOaType().equals("report")) {
                        content = "[" + AppContext.getAppContext().getResources().getString(R.string.selrano_oa_job_report) + "]";
                    } else if (oaMsg.getOaType().equals("trade")) {
                        content = "[" + AppContext.getAppContext().getResources().getString(R.string.selrano_oa_trade) + "]";
                    } else if (oaMsg.getOaType().equals("attendance")) {
                        content = "[" + AppContext.getAppContext().getResources().getString(R.string.selrano_oa_attendance_exception) + "]";
                    } else if (oaMsg.getOaType().equals("calendar")) {
                        content = "[" + AppContext.getAppContext().getResources().getString(R.string.selrano_oa_calendar_update) + "]";
                    } else if (oaMsg.getOaType().equals("org")) {
                        content = "[" + AppContext.getAppContext().getResources().getString(R.string.selrano_oa_organization_mail_list) + "]";
                    } else if (oaMsg.getOaType().equals("phonemeeting")) {
                        content = "[" + AppContext.getAppContext().getResources().getString(R.string.phone_metting_notice) + "]";
                    } else {
                        content = "[" + AppContext.getAppContext().getResources().getString(R.string.selrano_oa_task) + "]";
                    }
                } catch (Exception e) {
                    content = "[" + AppContext.getAppContext().getResources().getString(R.string.selrano_oa_msg) + "]";
                    e.printStackTrace();
                }
            }

        } else if (content.contains("<TYPE>mergeforward</TYPE>")) {
            content = "[" + AppContext.getAppContext().getResources().getString(R.string.chat_record) + "]";
        } else if (content.contains("<TYPE>") && content.contains("</TYPE>")) {
            content = "[" + AppContext.getAppContext().getResources().getString(R.string.unknown_info) + "]";
        }

        return content;
    }

    /**
     * 对字符串进行java编码
     *
     * @param string
     * @return
     */
    public static String escapeJava(String string) {
        return escapeJavaString(string, false);
    }

    public static String wrapXmlElement(String elementName, Object value) {
        if (value == null) {
            return "";
        }
        return "<" + elementName + ">" + escapeXml(value.toString()) + "</" + elementName + ">";
    }

    /**
     * 将字符串转义为Java字符串形式
     *
     * @param string
     * @return
     */
    public static String escapeJavaString(String string, boolean encodeAllForeignChars) {
        if (string == null) {
            return null;
        }
        try {
            StringWriter writer = new StringWriter(string.length() * 2);
            writeEscaped(writer, string, false, false, encodeAllForeignChars);
            return writer.toString();
        } catch (IOException ioe) {
            throw new UnhandledException(ioe);
        }
    }

    public static String unescapeJava(String string) {
        try {
            return StringEscapeUtils.unescapeJava(string);
        } catch (Exception e) {
            Logger.log(3, "tlw====  unescapeJava  " + e.getLocalizedMessage());
        }
        return string;
    }

    public static void writeEscaped(Writer writer, String value,
                                    boolean escapeSingleQuotes, boolean escapeForwardSlash, boolean encodeEmoji)
            throws IOException {
        if (writer == null) {
            throw new IllegalArgumentException("The Writer must not be null");
        }
        if (value == null) {
            return;
        }
        int sz;
        sz = value.length();
        for (int i = 0; i < sz; i++) {
            char ch = value.charAt(i);

            // handle unicode
            if (ch > 0xfff) {

                if (encodeEmoji && ((ch >= 19968 && ch <= 40869)
                        || (ch >= 13312 && ch <= 19893)
                        || (ch >= 40870 && ch <= 40891)
                        || (ch >= 63744 && ch <= 64045)
                        || (ch >= 64048 && ch <= 64106)
                        || ch == 8197)) {
                    writer.write(ch);
                } else {
                    writer.write("\\u" + hexOf(ch));
                }

            } else if (ch > 0xff) {
                writer.write("\\u0" + hexOf(ch));
            } else if (ch > 0x7f) {
                writer.write("\\u00" + hexOf(ch));
            } else if (ch < 32) {
                switch (ch) {
                    case '\b':
                        writer.write('\\');
                        writer.write('b');
                        break;
                    case '\n':
                        writer.write('\\');
                        writer.write('n');
                        break;
                    case '\t':
                        writer.write('\\');
                        writer.write('t');
                        break;
                    case '\f':
                        writer.write('\\');
                        writer.write('f');
                        break;
                    case '\r':
                        writer.write('\\');
                        writer.write('r');
                        break;
                    default:
                        if (ch > 0xf) {
                            writer.write("\\u00" + hexOf(ch));
                        } else {
                            writer.write("\\u000" + hexOf(ch));
                        }
                        break;
                }
            } else {
                switch (ch) {
                    case '\'':
                        if (escapeSingleQuotes) {
                            writer.write('\\');
                        }
                        writer.write('\'');
                        break;
                    case '"':
                        writer.write('\\');
                        writer.write('"');
                        break;
                    case '\\':
                        writer.write('\\');
                        writer.write('\\');
                        break;
                    case '/':
                        if (escapeForwardSlash) {
                            writer.write('\\');
                        }
                        writer.write('/');
                        break;
                    default:
                        writer.write(ch);
                        break;
                }
            }
        }
    }

    public static String stripDashesAndSpaces(String mobile) {

        return mobile.replaceAll("-", "").replaceAll(" ", "");
    }

    public static String formatUnreadCount(int unreadCount) {
        if (unreadCount > 999) {
            return "999+";
        }
        return String.valueOf(unreadCount);
    }


    /**
     * 传入test/1 返回1
     * 传入test/2/1 返回1
     *
     * @param imName
     * @return
     */

    public static String getLastPathSegment(String imName) {
        if (isBlank(imName)) {
            return null;
        }

        if (!imName.contains("/")) {
            return imName;
        }

        String ss[] = imName.split("/");
        return ss[ss.length - 1];
    }

    /**
     * 获取路径的头部
     * 例如： test/a 返回test
     * test/b/a 返回test
     * test 返回test
     *
     * @param name
     * @return
     */
    public static String getPathHead(String name) {
        if (isBlank(name)) {
            return null;
        }

        if (!name.contains("/")) {
            return name;
        }

        return name.split("/")[0];
    }

    /**
     * 获取路径的头部
     * 例如： test/a 返回test
     * test/b/a 返回test
     * test 返回test
     *
     * @param name
     * @return
     */
    public static String getPathRoot(String name) {
        if (isBlank(name)) {
            return null;
        }

        if (!name.contains("/")) {
            return name;
        }

        return name.split("/")[0];
    }

    /**
     * Blowfish algorithm encrypt
     *
     * @param name
     * @return
     */
    public static String encryptBlowfish(String name) {
        NameResolver nr = new NameResolver(
                ConfigProperty.getSelranoBlowfishKey(AppContext.ConfigEnvType));
        return nr.encrypt(name);
    }

    public static String getCurrentTabTag(Context moscContext) {
        return MainTabConfig.getCurrentTabTag(moscContext);
    }

    /**
     * Blowfish algorithm decrypt
     *
     * @param mdn
     * @return
     */

    public static String decryptBlowfish(String mdn) {
        return decryptIfEnabled(mdn, true);
    }

    /**
     * bfEnabled 为 true 时进行 Blowfish 解密，否则原样返回
     *
     * @param mdn
     * @param bfEnabled
     * @return
     */
    public static String decryptIfEnabled(String mdn, boolean bfEnabled) {
        if (bfEnabled) {
            NameResolver nr = new NameResolver(
                    ConfigProperty.getSelranoBlowfishKey(AppContext.ConfigEnvType));
            mdn = nr.decrypt(mdn);
        }
        return mdn;
    }


    public static String getLastPathSegmentIfValid(String fxmlId) {
        if (hasValue(fxmlId)) {
            String ss[] = fxmlId.split("/");
            return ss[ss.length - 1];
        }
        return null;
    }


    public static String normalizeJid(String jid) {
        String normalizedJid = jid;
        if (jid != null && !jid.endsWith("@" + AppConstant.xmppServerName)) {
            normalizedJid = addDomain(jid.toLowerCase(), AppConstant.xmppServerName);
        }
        return normalizedJid;
    }

    public static String addDefaultDomain(String jid) {
        return addDomain(jid, AppConstant.xmppServerName);
    }

    public static boolean isValidXmlChar(char ch) {
        return (ch == 0x0)
                || (ch == 0x9)
                || (ch == 0xA)
                || (ch == 0xD)
                || ((ch >= 0x20) && (ch <= 0xD7FF))
                || ((ch >= 0xE000) && (ch <= 0xFFFD))
                || ((ch >= 0x10000) && (ch <= 0x10FFFF));
    }

    /**
     * 始终启用
     */
    public static boolean isFeatureEnabled(Context context) {
        return true;
    }


}
