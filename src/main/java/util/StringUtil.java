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
import android.util.Log;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.util.SelranoUtil;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import com.raltarel.view.widget.CenteredImageSpan;
import com.raltarel.view.widget.DensityUtil;
import com.spreada.utils.chinese.ZHConverter;

import selrano.config.AppConstant;
import selrano.config.AppConstant.ChatType;
import selrano.emoji.EmojiIndex;
import logging.Logger;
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
import com.raltarel.civetphone.config.AppConstants;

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
        Logger.log(Log.DEBUG,"abx   stringutil  nick-->"+nick);
        if (nick != null && accountName != null && nick.startsWith(accountName.toLowerCase() + "#")) {
            return nick.substring(accountName.length() + 1);
        }
        return nick;
    }
    
    public static String stripNickPrefixAlt(String accountName, String nick) {
        Logger.log(Log.DEBUG,"abx   stringutil  nick-->"+nick);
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
					if (param.indexOf("=") < 0) {
						map.put(param, "");
						continue;
					}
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

        return AppConstant.selranoBaseUrl.equalsIgnoreCase(AppConstant.internalServerHost);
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

        return !AppConstant.selranoBaseUrl.equalsIgnoreCase(AppConstant.internalServerHost);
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
                        Logger.log(Log.DEBUG, "tlwtag  lastStr---->" + sb.toString() + " -----str----->" + str.toString() + "  count--->" + count);
                    } else {
                        sb.append(lastStr.substring(0, rest));
                        Logger.log(Log.DEBUG, "tlwtag dddd lastStr---->" + sb.toString() + " -----str----->" + "" + "  count--->" + count);
                        break;
                    }
                } else {
                    int len = str.length();
                    int rest = 30 - count;
                    if (len > rest) {
                        sb.append(str.substring(0, rest));
                        Logger.log(Log.DEBUG, "tlwtag  lastStr--lllll-->" + sb.toString());
                    } else {
                        sb.append(str);
                        Logger.log(Log.DEBUG, "tlwtag  lastStr--dddd-->" + sb.toString());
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
        Logger.log(Log.DEBUG, "StringUtil.tansformContent   content-->" + content);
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
                Logger.log(Log.DEBUG, " unknow message--dd-->" + e.toString());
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
                Logger.log(Log.DEBUG, " unknow message---ss->" + e.toString());
                e.printStackTrace();
                content = "[" + AppContext.getAppContext().getResources().getString(R.string.unknown_info) + "]";
            }
        } else if (content.contains("<TYPE>normal</TYPE>")) {
            try {
                NormalMessage msg = (NormalMessage) MessageParser.parseMessage(content);
                content = previewText(msg.getText());
            } catch (Exception e) {
                Logger.log(Log.DEBUG, " unknow message---->" + e.toString());
                content = "[" + AppContext.getAppContext().getResources().getString(R.string.unknown_info) + "]";
                e.printStackTrace();
            }
        } else if (content.contains("<TYPE>replymsg</TYPE>")) {
            try {
                ReplyMsg msg = (ReplyMsg) MessageParser.parseMessage(content);
                content = previewText(msg.getContent());
            } catch (Exception e) {
                Logger.log(Log.DEBUG, " unknow message---->" + e.toString());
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
                Logger.log(Log.DEBUG, "StringUtil.tansformContent  channcel_notice  content-->" + content);
            } catch (Exception e) {
                content = "[" + AppContext.getAppContext().getResources().getString(R.string.unknown_info) + "]";
                Logger.log(Log.DEBUG, " unknow message---->" + e.toString());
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
            Logger.log(Log.DEBUG, "tlw====  unescapeJava  " + e.getLocalizedMessage());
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
     * Reads text that decryptBlowfish stored (Blowfish, Base64): the plain text, or null when it
     * is no cipher text of the key.
     *
     * @param name
     * @return
     */
    public static String encryptBlowfish(String name) {
        String key = blowfishKey();
        return key == null ? name : new NameResolver(key).decrypt(name);
    }

    /** The build's Blowfish key; null where the native library has none (text then stays plain). */
    private static String blowfishKey() {
        String key = ConfigProperty.getSelranoBlowfishKey(AppContext.ConfigEnvType);
        return TextUtils.isEmpty(key) ? null : key;
    }

    /** The signed-in user's number (the account the schedule and event lookups ask for). */
    public static String getCurrentTabTag(Context moscContext) {
        return SelranoUtil.getUserConfig(moscContext).getUserNumber();
    }

    /**
     * Blowfish cipher text (Base64) of the plain text, as it is stored and sent
     *
     * @param mdn
     * @return
     */

    public static String decryptBlowfish(String mdn) {
        return decryptIfEnabled(mdn, true);
    }

    /**
     * bfEnabled 为 true 时进行 Blowfish 加密，否则原样返回
     *
     * @param mdn
     * @param bfEnabled
     * @return
     */
    public static String decryptIfEnabled(String mdn, boolean bfEnabled) {
        String key = blowfishKey();
        if (bfEnabled && key != null) {
            mdn = new NameResolver(key).encrypt(mdn);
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
        return (ch == 0x9)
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

    // ---- jids: "user@domain[/resource]" ----

    /** The user part of a jid (before '@'); the value itself when it has none. */
    public static String getUserName(String jid) {
        return getUserPart(jid);
    }

    public static String getNameFromJid(String jid) {
        return getUserPart(jid);
    }

    public static String getUserNameFromJid(String jid) {
        return getUserPart(jid);
    }

    public static String toUserName(String jid) {
        return getUserPart(jid);
    }

    public static String jidToName(String jid) {
        return getUserPart(jid);
    }

    public static String getLocalPart(String jid) {
        return getUserPart(jid);
    }

    public static String stripJid(String jid) {
        return getUserPart(jid);
    }

    public static String parseName(String jid) {
        return getUserPart(jid);
    }

    public static String parseAccount(String jid) {
        return getUserPart(jid);
    }

    public static String normalizeAccount(String jid) {
        return getUserPart(jid);
    }

    public static String toDisplayPart(String jid) {
        return getUserPart(jid);
    }

    public static String extractUserId(String jid) {
        return getUserPart(jid);
    }

    /** The domain of a jid (after '@', without resource); null when it has none. */
    public static String extractDomain(String jid) {
        if (jid == null || !jid.contains("@")) return null;
        String d = jid.substring(jid.indexOf('@') + 1);
        return d.contains("/") ? d.substring(0, d.indexOf('/')) : d;
    }

    public static String getSelranoNo(String jid) {
        return getUserPart(jid);
    }

    public static String toSelranoNo(String jid) {
        return getUserPart(jid);
    }

    public static String jidToEmpNo(String jid) {
        return getUserPart(jid);
    }

    public static String getUserId(String jid) {
        return getUserPart(jid);
    }

    public static String toUserId(String jid) {
        return getUserPart(jid);
    }

    public static String toUserCode(String jid) {
        return getUserPart(jid);
    }

    public static String formatUserId(String jid) {
        return getUserPart(jid);
    }

    /** The bare jid in lower case: the key messages (confId) and the room caches give a chat. */
    public static String formatJid(String jid) {
        return jid == null ? null : toBareJid(jid).toLowerCase(Locale.ENGLISH);
    }

    /** The room name of a room jid. */
    public static String toRoomKey(String roomJid) {
        return getUserPart(roomJid);
    }

    /** The room's jid on the conference service of the default domain. */
    public static String toRoomJid(String roomId) {
        if (roomId == null || roomId.contains("@")) return roomId;
        return roomId + "@conference." + AppConstant.xmppServerName;
    }

    /** A jid without its resource. */
    public static String toBareJid(String jid) {
        return jid != null && jid.contains("/") ? jid.substring(0, jid.indexOf('/')) : jid;
    }

    public static String getBareJid(String jid) {
        return toBareJid(jid);
    }

    /** name@domain for a user name (lower case); a jid stays as it is. */
    public static String nameToJid(String name) {
        return addDefaultDomain(name == null ? null : name.toLowerCase(Locale.ENGLISH));
    }

    public static String toJid(String name) {
        return addDefaultDomain(name);
    }

    public static String toJid(String name, String domain) {
        return buildJid(name, domain);
    }

    /** name@domain, unless name already carries a domain. */
    public static String buildJid(String name, String domain) {
        if (name == null || name.contains("@") || isBlank(domain)) return name;
        return name + "@" + domain;
    }

    public static String toFullJid(String name, String domain) {
        return buildJid(name, domain);
    }

    public static String joinJid(String name, String domain) {
        return buildJid(name, domain);
    }

    public static String joinAccount(String name, String domain) {
        return buildJid(name, domain);
    }

    public static String join(String name, String domain) {
        return buildJid(name, domain);
    }

    public static String getJid(String name, String domain) {
        return buildJid(name, domain);
    }

    public static String appendDomain(String name, String domain) {
        return buildJid(name, domain);
    }

    public static String buildJid(String name) {
        return addDefaultDomain(name);
    }

    public static String toFullJid(String name) {
        return addDefaultDomain(name);
    }

    public static String getFullJid(String name) {
        return addDefaultDomain(name);
    }

    public static String withDomain(String name) {
        return addDefaultDomain(name);
    }

    public static String toUserJid(String name) {
        return addDefaultDomain(name);
    }

    public static String normalizeId(String name) {
        return normalizeJid(name);
    }

    /** The sender written on an outgoing message: the user's jid without resource. */
    public static String formatSenderId(String name) {
        return toBareJid(addDefaultDomain(name));
    }

    public static String getSenderName(String jid) {
        return formatSenderId(jid);
    }

    public static String toSenderId(String jid) {
        return formatSenderId(jid);
    }

    /** Short names of the same conversions in the call-record screens. */
    public static String D(String name) {
        return addDefaultDomain(name);
    }

    public static String P(Context context, String number) {
        return getContactName(context, number);
    }

    public static boolean isGroupJid(String jid) {
        return isGroupChat(jid);
    }

    public static boolean isPublicJid(String jid) {
        return isSubscribe(jid);
    }

    public static boolean isServiceAccount(String jid) {
        return isSubscribe(jid);
    }

    /** The public account id of a user name ("public_name@domain"). */
    public static String getPublicId(String name) {
        return toPublicId(getUserPart(name), AppConstant.xmppServerName);
    }

    /** user@domain with both parts present and no blanks. */
    public static boolean isValidJid(String jid) {
        return jid != null && jid.matches("[^@\\s]+@[^@\\s]+");
    }

    /** The conversation that holds merged forwarded messages is a one-to-one or group chat. */
    public static boolean isCombineForwardJid(String jid) {
        ChatType t = getChatType(jid);
        return t == ChatType.single || t == ChatType.conference;
    }

    /** The name of a contact (from the stored vCard); the user part when none is stored. */
    public static String getContactName(Context context, String jid) {
        VCardInfo card = VCardDao.getInstance(context).getVCardInfo(addDefaultDomain(getUserPart(jid)));
        if (card != null && hasValue(card.getNickname())) return card.getNickname();
        return getUserPart(jid);
    }

    /** A group nick written as "account#nick" without its account prefix. */
    public static String formatForUser(String accountName, String nick) {
        return stripNickPrefixAlt(accountName, nick);
    }

    // ---- numbers ----

    public static boolean isNumeric(String s) {
        return s != null && s.matches("\\d+");
    }

    public static boolean isPhoneNumber(String s) {
        return s != null && getUserPart(s).matches("\\+?\\d{5,}");
    }

    /** 1 for a phone number, 0 for an account or short number. */
    public static int getCallType(String tel) {
        return tel != null && tel.replaceAll("[\\s-]", "").matches("\\+?\\d{6,}") ? 1 : 0;
    }

    /** A number as dialled: phone numbers without blanks and dashes. */
    public static String formatNumber(String tel, int callType) {
        return tel == null || callType != 1 ? tel : tel.replaceAll("[\\s-]", "");
    }

    public static String formatNumber(String jid) {
        return getUserPart(jid);
    }

    public static String toNumber(String jid) {
        return getUserPart(jid);
    }

    /** Whether the number is the signed-in user's own. */
    public static boolean isMyNumber(String tel) {
        if (isBlank(tel)) return false;
        String me = app.util.SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUsername();
        return tel.trim().equalsIgnoreCase(getUserPart(me));
    }

    // ---- text ----

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Object o) {
        return o == null || (o instanceof java.util.Collection ? ((java.util.Collection<?>) o).isEmpty() : o.toString().length() == 0);
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    /** Characters as the user sees them (code points). */
    public static int getLength(String s) {
        return s == null ? 0 : s.codePointCount(0, s.length());
    }

    public static int getTextLength(String s) {
        return getLength(s);
    }

    public static int getWordCount(String s) {
        return getLength(s);
    }

    /** Trimmed text with line breaks and tabs as single blanks. */
    public static String normalize(String s) {
        return s == null ? null : s.trim().replaceAll("[\\r\\n\\t]+", " ");
    }

    public static String filterText(String s) {
        return s == null ? "" : s.trim();
    }

    /** Text to send: XML-escaped so that it can stand in the message body. */
    public static String formatMessage(String s) {
        return escapeXml(s);
    }

    public static String convertContent(String s) {
        return escapeXml(s);
    }

    public static String encodeContent(String s) {
        return s;
    }

    public static String unescape(String s) {
        return s == null ? null : StringEscapeUtils.unescapeXml(s);
    }

    /** Shown text without markup or emoji codes. */
    public static String toPlainText(String s) {
        return s == null ? null : Html.fromHtml(unescape(s)).toString();
    }

    public static boolean containsIllegalChar(String s) {
        return s != null && (containsSpecialChar(s) || containsInvalidXmlChar(s));
    }

    public static boolean isIllegalName(String s) {
        return containsSpecialChar(s);
    }

    public static boolean isIllegalFormat(String s) {
        return containsEmojiChars(s) || containsInvalidXmlChar(s);
    }

    public static boolean isValidPasswordChars(String s) {
        return s != null && s.matches("[\\x21-\\x7e]+");
    }

    public static String toSimplified(String s) {
        return toSimplifiedChinese(s);
    }

    public static String toTraditional(String s) {
        return toTraditionalChinese(s);
    }

    /** Search keys: lower case, simplified; the alternative one in traditional characters. */
    public static String toSearchKey(String s) {
        return s == null ? null : toSimplifiedChinese(s.trim().toLowerCase(Locale.getDefault()));
    }

    public static String toAlternateSearchKey(String s) {
        return s == null ? null : toTraditionalChinese(s.trim().toLowerCase(Locale.getDefault()));
    }

    public static Spannable parseEmoji(Context context, CharSequence text, boolean largerEmojicon) {
        return buildSmileyText(context, text, largerEmojicon);
    }

    public static Spanned parseEmojiContent(Context context, String text) {
        return replaceCemWithImages(context, text);
    }

    public static Spannable buildCommentSpannable(Context context, CharSequence name, CharSequence body, int emojiconSize, boolean largerEmojicon) {
        return buildSpannable(context, name, body, emojiconSize, largerEmojicon);
    }

    public static Spannable buildReplySpannable(Context context, CharSequence name, CharSequence replyTo, CharSequence body, int emojiconSize, boolean largerEmojicon) {
        return buildReplyText(context, name, replyTo, body, emojiconSize, largerEmojicon);
    }

    // ---- ids, hashes, keys ----

    public static String generateId() {
        return randomUuid();
    }

    /** A packet id unique to the sender: its user part, the time and a random part. */
    public static String createPacketId(String jid) {
        return getUserPart(jid) + "_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
    }

    /** The same inputs always give the same id. */
    public static String makeId(String a, String b) {
        return sha1Hex(a + b);
    }

    public static String combine(String a, String b) {
        return makeId(a, b);
    }

    public static String md5(String s) {
        try {
            return bytesToHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))).toLowerCase(Locale.ENGLISH);
        } catch (Exception e) {
            return null;
        }
    }

    public static String hash(String s) {
        return md5(s);
    }

    public static String digest(String s) {
        return md5(s);
    }

    public static String hash(String s, String key) {
        return md5(s + key);
    }

    public static String buildKey(String account, String domain) {
        return md5(buildJid(account, domain));
    }

    public static String buildSignedToken(String userId, String key) {
        return md5(userId + key);
    }

    public static String buildToken(String userId) {
        return buildSignedToken(userId, AppConstants.SIGN_KEY);
    }

    public static String prepare(String number, String key) {
        return buildSignedToken(number, key);
    }

    public static String buildSessionKey(String userName, String password) {
        return sha1Hex(userName + ":" + password);
    }

    /** user:password in Base64, as in HTTP basic authentication. */
    public static String encodeCredentials(String user, String password) {
        return android.util.Base64.encodeToString((user + ":" + password).getBytes(), android.util.Base64.NO_WRAP);
    }

    /** Passwords and account values are kept and sent Blowfish-encrypted. */
    public static String encryptPassword(String password) {
        return decryptBlowfish(password);
    }

    public static String decryptPassword(String password) {
        return encryptBlowfish(password);
    }

    public static String encodePassword(String password) {
        return decryptBlowfish(password);
    }

    public static String encode(String value) {
        return decryptBlowfish(value);
    }

    // ---- device and deployment ----

    /** A stable id of this installation's device. */
    public static String getDeviceUUID(Context context) {
        String id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(String.valueOf(id).getBytes()).toString();
    }

    public static String getDeviceId(Context context) {
        return getDeviceUUID(context);
    }

    /** "Android <release>;<maker> <model>;<app version>". */
    public static String getClientInfo(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return "Android " + android.os.Build.VERSION.RELEASE + ";" + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + ";" + version;
    }

    public static boolean isTablet() {
        int size = AppContext.getAppContext().getResources().getConfiguration().screenLayout & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The shop and emoji-shop features are off on the default (limited) deployment. */
    public static boolean isLimitedVersion() {
        return isDefaultServer();
    }

    public static boolean isFeatureClosed() {
        return isDefaultServer();
    }

    public static boolean isFunctionDisabled() {
        return isDefaultServer();
    }

    public static boolean isFunctionEnabled() {
        return !isDefaultServer();
    }

    public static String toFileSafe(String name) {
        return sanitizeFileName(name);
    }

    /** Blowfish with the given key (see encryptBlowfish for the environment's own key); no key, the text stays plain. */
    public static String encrypt(String value, String key) {
        return key == null ? value : new NameResolver(key).encrypt(value);
    }
}
