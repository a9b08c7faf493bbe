/*
 * Runs local keyword searches over the chat database and builds the recent-chat list, returning
 * SearchBean lists for display. The search areas are contacts, group chats, subscriptions and
 * message history. A lazily created singleton picks the per-user database from the login config
 * and the websocket URL. Each search has an "Into" form that appends to a caller's list on a
 * caller's SQLiteDatabase, and a wrapper that fetches the database itself. Every keyword is
 * matched in three LIKE forms: as typed, in simplified Chinese and in traditional Chinese;
 * matchKeywordVariant then picks which form to highlight.
 */
package app.store;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.RosterPacket;
import app.xmpp.StringUtils;

import app.model2.SearchBean;
import app.util.SelranoUtil;
import util.StringUtil;
import app.database.DatabaseManager;
import logging.Logger;
import selrano.config.AppConstant;
import selrano.emoji.EmojiHtml;
import app.brocast.HtmlTagEscaper;
import app.message.BaseMsg;
import app.message.NormalMessage;
import app.contact.MessageParser;

/**
 * Keeps no per-instance state; every method reads the static database field that the constructor
 * sets.
 */
public class ChatSearchManager {

	/**
	 * Created by the first getInstance call and reused afterwards, whatever context later calls
	 * pass.
	 */
	public static ChatSearchManager instance;
	
	/**
	 * Static, so each construction overwrites it for every caller.
	 */
	public static DatabaseManager database;

	public ChatSearchManager(Context context){

            // The database name comes from the websocket URL. If the lowercased URL contains "qa",
            // the login user id gets the prefix "ite", so user "u1" gives "iteu1". Otherwise, if
            // the URL lacks "10.134", the bare id is used. Otherwise the prefix is "internal". The
            // second test is not lowercased.
            if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
                database = DatabaseManager.getInstance(context,"ite"+SelranoUtil.getLoginConfig(context).getLoginUserId());
            }else if (!ConfigProperty.resolveWsUrl().contains("10.134")) {
                database = DatabaseManager.getInstance(context,SelranoUtil.getLoginConfig(context).getLoginUserId());
            }else{
                database = DatabaseManager.getInstance(context,"internal"+SelranoUtil.getLoginConfig(context).getLoginUserId());
            }
	}
	
	/**
	 * The context matters only on the first call, when it selects the database.
	 */
	public static ChatSearchManager getInstance(Context context) {
		if(instance==null) {
			instance = new ChatSearchManager(context);
                }

		return instance;
	}

	/**
	 * Returns an empty string, not the text, when the keyword is empty. Only the first occurrence
	 * is coloured. The search runs on a lowercased copy, but the keyword itself is not lowercased.
	 * Example: text "Hello World" with keyword "world" finds x=6 and colours characters 6 to 11 of
	 * the original. With "World" nothing is found and the text comes back unchanged.
	 */
	public CharSequence highlightKeyword(CharSequence text,String keyword){
		if(TextUtils.isEmpty(keyword)) {
			return "";
		}
		String str = text.toString();
		String input = str.toLowerCase();
		int x = input.indexOf(keyword);
		if(x == -1){
			return text;
		}
		// The span is set on a copy of the original text, so its casing and any existing spans
		// stay.
		Spannable s = new SpannableString(text);
		s.setSpan(new ForegroundColorSpan(Color.parseColor("#4D59E8")), x, x+keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}
	
	/**
	 * Builds one bean per room for the recent list. The inner query groups im_msg_his by room,
	 * leaving out room types 1 and 3, and the outer query drops rooms whose ishidden exceeds
	 * AppContext.getHiddenStatus(). Rows are ordered with pinned rooms first, then by message
	 * time. The database is closed in finally, and null is returned if anything throws, so callers
	 * must tell null apart from an empty list.
	 */
	public List<SearchBean> listRecentChats() {
		String sql = "select m.[room_id] ,c.[subject] ,c.[set_to_top] ,v.[head_url] ,a.[name] ,v.[firstname] , ifnull(c.[ishidden],0) ishidden " +
				",max(a.[isprivate]) " +
				"from (select room_id,msg_time,max(_id) as id from im_msg_his where room_type != 1 and room_type != 3 group by room_id order by msg_time desc) as m " +
				"left join conf_info  c on m.room_id = c.confId " +
				"left join vcard_info v on m.room_id = v.JID  left join contacter_info a on a.JID = m.room_id  where ifnull(c.ishidden,0) <= "+AppContext.getHiddenStatus()+"  group by m.room_id order by  c.set_to_top desc,m.msg_time desc ";

        SearchBean searchBean;
		SQLiteDatabase db = database.getDatabase();
		Cursor cursor = null;
		Cursor cursor2 = null;
		try{
			cursor = db.rawQuery(sql,null);
			List<SearchBean> searchBeans = new ArrayList<>();
            String id = "";
            String topic = "";
            // Indexes are looked up once by alias; the unaliased max(a.isprivate) column is never
            // read.
            int room_id_index = cursor.getColumnIndex("room_id");
            int subject_index = cursor.getColumnIndex("subject");
            int head_url_index = cursor.getColumnIndex("head_url");
            int is_hidden_index = cursor.getColumnIndex("ishidden");
			int name_index=cursor.getColumnIndex("name");
            int concert_to_individual_nickname_index = cursor.getColumnIndex("firstname");
			int set_to_top_index =cursor.getColumnIndex("set_to_top");
			while(cursor.moveToNext()){
	        	searchBean = new SearchBean(2,0);
                id = cursor.getString(room_id_index);
                searchBean.setId(id);
                searchBean.setHidden(cursor.getInt(is_hidden_index));

                // Conference rows take their title from the member names, and a non-empty subject
                // replaces it.
                if(StringUtil.isConference(id)){
                    searchBean.setType(1);
                    topic = cursor.getString(subject_index);
                    String sql2 = "select o.user_jid ," +
							" o.nickname ," +
							"v.firstname," +
							"v.head_url" +
							" from  conf_occupants o left join vcard_info v on o.user_jid||? = v.JID where confId=? and is_enable =1 ";
                    // Occupant ids are stored without the domain, so "@" plus the server name is
                    // appended before matching vcard JIDs; only enabled occupants are read.
                    cursor2 = db.rawQuery(sql2, new String[]{"@" + AppConstant.xmppServerName, id});
                    // The count is every enabled occupant, not only the four whose avatars are
                    // kept.
                    int size = cursor2.getCount();
                    String title = "";
                    int user_jid_index = cursor2.getColumnIndex("user_jid");
                    int nickname_index = cursor2.getColumnIndex("nickname");
                    int concert_to_individual_nickname_index1 = cursor2.getColumnIndex("firstname");
                    int head_url_index1 = cursor2.getColumnIndex("head_url");

                    Map<String,String> headsMap = new HashMap<>();
                    int count = 0;
                    String user_jid;
                    String nickName;
                    String concertToIndividualNickName;
                    String headUrl;
                    while(cursor2.moveToNext()){
						user_jid = cursor2.getString(user_jid_index);
						nickName = cursor2.getString(nickname_index);
						concertToIndividualNickName = cursor2.getString(concert_to_individual_nickname_index1);
						headUrl = cursor2.getString(head_url_index1);
                        // A null nickname is not equal to "", so it takes the first branch; only
                        // an empty nickname falls back to the vcard first name.
                        if (!"".equals(nickName)) {
							title += "," + StringUtils.unescapeFromXMLForNickName(StringUtil.stripNickPrefixAlt(user_jid, nickName));
                        }else{
							title += "," + concertToIndividualNickName;
                        }
                        // Avatars are kept for the first four members only. Members sharing a user
                        // part overwrite each other, so the map can hold fewer than four.
                        if(count<4){
                            headsMap.put(StringUtil.getUserPart(user_jid),headUrl);
                            count++;
                        }
                    }

					searchBean.setTop(cursor.getInt(set_to_top_index));
					searchBean.setHeads(headsMap);
					searchBean.setCount(size);
                    // Closed for each room. The variable keeps the last cursor, and the isClosed
                    // check in finally stops a second close.
                    cursor2.close();
                    // Drops the leading comma, so ",A,B" becomes "A,B".
                    if(title.length()>0){title = title.substring(1);}
                    if(!TextUtils.isEmpty(topic)){title = topic;}
					searchBean.setTitle(title);

                }else{
                    // One-to-one rows use the vcard avatar, and the contact name as title when
                    // present, otherwise the vcard first name.
                    searchBean.setType(0);
                    String headUrl = cursor.getString(head_url_index);

                    Map<String,String> headsMap = new HashMap<>();
					headsMap.put(StringUtil.getUserPart(id),headUrl);
					searchBean.setHeads(headsMap);
					searchBean.setTop(cursor.getInt(set_to_top_index));
					String name=cursor.getString(name_index);
                    if (name != null) {
						searchBean.setTitle(name);
                    }else{
						searchBean.setTitle(cursor.getString(concert_to_individual_nickname_index));
                    }
                }
				searchBeans.add(searchBean);
			}
			// Closed before returning; the isClosed check in finally then skips it.
			cursor.close();
			return searchBeans;
		}catch(Exception e){
			e.printStackTrace();			
		} finally {
			if (cursor2 != null && !cursor2.isClosed())
				cursor2.close();
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null)
				db.close();
		}
		return null;
	}

    /**
     * 根据关键字匹配繁简中文
     */
    public final String matchKeywordVariant(String content, String keyword) {
        // Returns the simplified form if the content contains it, else the traditional form if
        // contained, else the keyword as given. Example: a traditional keyword searched against
        // simplified content returns the simplified keyword, so highlightKeyword can find it. The
        // content must not be null.
        String keyword_tmp = keyword;
        if (content.contains(StringUtil.toSimplifiedChinese(keyword_tmp))) {
            keyword_tmp = StringUtil.toSimplifiedChinese(keyword_tmp);
        } else if (content.contains(StringUtil.toTraditionalChinese(keyword_tmp))) {
            keyword_tmp = StringUtil.toTraditionalChinese(keyword_tmp);
        }
        return keyword_tmp;
    }

    /**
     * Appends matching subscribed rows (is_sub=1) whose sub_content or userJID contains any
     * keyword form. The database is closed in finally only when closeDb is false; chained callers
     * pass true to keep the handle open for the next search.
     */
    public final ArrayList<SearchBean> searchSubscriptionsInto(SQLiteDatabase db, boolean closeDb, ArrayList<SearchBean> result, String keyword, int maxResult) {
		// The % wrapping makes LIKE a substring match, and SQLite LIKE ignores case for ASCII
		// letters.
		String keyword_zh_cn = "%" + StringUtil.toSimplifiedChinese(keyword) + "%";
		String keyword_zh_hk = "%" + StringUtil.toTraditionalChinese(keyword) + "%";
		String keyword_tmp = "%" + keyword + "%";

		try {
			String sub_sql = "select * from already_sub where is_sub=1 and (sub_content like ? or sub_content like ? or userJID like ? or userJID like ? or sub_content like ? or userJID like ?)";
			Cursor cursor = db.rawQuery(sub_sql, new String[]{keyword_zh_cn, keyword_zh_hk, keyword_zh_cn, keyword_zh_hk, keyword_tmp, keyword_tmp});
			int count = cursor.getCount();
			// A header bean SearchBean(0, 3) is added only when rows exist, so an empty section
			// leaves the list untouched.
			if (count > 0) {
				result.add(new SearchBean(0, 3));
				// Zero means no limit. Afterwards maxResult equals count, so the trailing bean is
				// skipped. Example: count 7 with limit 3 gives three rows plus SearchBean(1, 3);
				// limit 0 gives seven rows and no trailer.
				if (maxResult == 0)
					maxResult = count;
				for (int counter = 0; counter < maxResult && cursor.moveToNext(); counter++) {
					String userJID = cursor.getString(cursor.getColumnIndex("userJID"));
					String sub_content = cursor.getString(cursor.getColumnIndex("sub_content"));
					// An empty string stands in for null content so the highlight and contains
					// calls below can run.
					if (sub_content == null) sub_content = "";
					String sub_imagename = cursor.getString(cursor.getColumnIndex("sub_imagename"));
					SearchBean searchBean = new SearchBean(2, 3);
					Logger.log(Log.DEBUG, "kdm8800=====searchChannel===userJID===" + userJID);
					searchBean.setId(userJID);
					CharSequence highlightedContent = highlightKeyword(sub_content, matchKeywordVariant(sub_content, keyword));
					searchBean.setTitle(highlightedContent);
					Map<String, String> headsMap = new HashMap<>();
					headsMap.put(StringUtil.getUserPart(userJID), sub_imagename);
					searchBean.setHeads(headsMap);

					// The JID is shown as a second line only when the content lacks the keyword
					// and the JID has it. Each ternary tests for the simplified form in that
					// string and falls back to the traditional form.
					if (!sub_content.toLowerCase().contains(!sub_content.contains(StringUtil.toSimplifiedChinese(keyword)) ? StringUtil.toTraditionalChinese(keyword) : StringUtil.toSimplifiedChinese(keyword))
							&& userJID.toLowerCase().contains(!userJID.contains(StringUtil.toSimplifiedChinese(keyword)) ? StringUtil.toTraditionalChinese(keyword) : StringUtil.toSimplifiedChinese(keyword)))
						searchBean.setContent(highlightKeyword(userJID, matchKeywordVariant(userJID, keyword)));
					result.add(searchBean);
				}
				if (maxResult != 0 && count > maxResult)
					result.add(new SearchBean(1, 3));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// closeDb false means this call owns the handle and closes it.
			if (!closeDb && db != null) {
				db.close();
			}
		}

		return result;
	}

    /**
     * Passes closeDb false, so the database is closed after this one search.
     */
    public ArrayList<SearchBean> searchSubscriptions(String keyword, int maxResult) {
        SQLiteDatabase db = database.getDatabase();
        ArrayList<SearchBean> result = new ArrayList<>();
        return searchSubscriptionsInto(db, false, result, keyword, maxResult);
    }

	/**
	 * Returns one bean per room with the number of matching text messages. Only text (content_type
	 * 1) messages are matched, in room types 0 and 2, and type-1 messages of room type 1 when the
	 * room is a known subscription. cem tags are removed from the stored content before LIKE, so
	 * markup inside a word does not stop a match.
	 */
	public ArrayList<SearchBean> searchChatRecordsInto(SQLiteDatabase db, boolean closeDb, ArrayList<SearchBean> result, String keyword, int maxResult) {
		// The pattern limits matches to text inside the message XML's STRING CDATA element:
		// keyword "abc" gives "%<STRING><![CDATA[%abc%]]></STRING>%".
		String keyword_zh_cn = "%<STRING><![CDATA[%" + StringUtil.toSimplifiedChinese(keyword) + "%]]></STRING>%";
		String keyword_zh_hk = "%<STRING><![CDATA[%" + StringUtil.toTraditionalChinese(keyword) + "%]]></STRING>%";
		String keyword_tmp = "%<STRING><![CDATA[%" + keyword + "%]]></STRING>%";
        try {
			String sub_sql = "select m.room_id ,m.content, c.subject,count(*) ,ifnull(c.ishidden,0) ishidden, m._id, d._id sub_id, d.sub_imagename,d.sub_content from im_msg_his m left join conf_info c on m.room_id = c.confId " +
					"left join already_sub d on m.room_id = d.selranoID  " +
					"where msg_type in (0,1) and (room_type in (0,2) or (room_type = 1 and ( sub_id is not null) and msg_type = 1)) and content_type = 1 and  " +
					"(replace(replace(content,'</cem>',''),'<cem>','') like ? or replace(replace(content,'</cem>',''),'<cem>','') like ? or replace(replace(content,'</cem>',''),'<cem>','') like ?) " +
					" and ifnull(c.ishidden,0) <= "+AppContext.getHiddenStatus()+" group by m.room_id";
			Cursor cursor = db.rawQuery(sub_sql, new String[]{keyword_zh_cn, keyword_zh_hk, keyword_tmp});
			int count = cursor.getCount();
			if (count > 0) {
				result.add(new SearchBean(0, 2));
				if (maxResult == 0)
					maxResult = count;
				for (int j = 0; j < maxResult && cursor.moveToNext(); j++) {
					// Columns are read by position, so the select list order must stay as written.
					String id = cursor.getString(0);
					Logger.log(Log.DEBUG, "kdm--searchChatRecord---id---" + id);
					String message = cursor.getString(1);
					String topic = cursor.getString(2);
					int groupCount = cursor.getInt(3);
					int hidden = cursor.getInt(4);
					SearchBean searchBean = new SearchBean(2, 2);

					searchBean.setId(id);
					// Because of the group by, _id comes from one message of the room's group, not
					// necessarily the newest.
					searchBean.setMsgIndex(cursor.getInt(5));
					searchBean.setHidden(hidden);
					BaseMsg msg = MessageParser.parseMessage(message);
					// A preview appears only when exactly one message matched and it parsed as a
					// normal message; otherwise only the count is shown. The type check guards the
					// cast.
					if (groupCount == 1 && msg.getType() == BaseMsg.MsgType.normal) {
						// Emoji markup is turned into spans before highlighting, while the keyword
						// form is chosen from the raw text.
						searchBean.setContent(highlightKeyword(EmojiHtml.toSpanned(HtmlTagEscaper.escapeDisallowedTags(((NormalMessage) msg).getText())), matchKeywordVariant(((NormalMessage) msg).getText(), keyword)));
					}
					searchBean.setCount(groupCount);
					String title = "";
					if (StringUtil.isConference(id)) {
						String sql2 = "select o.nickname ,o.user_jid ,v.head_url from conf_occupants o  left join vcard_info v on o.user_jid||? = v.JID  where o.confId = ? and o.is_enable = 1 ";
						Cursor cursor2 = db.rawQuery(sql2, new String[]{"@" + AppConstant.xmppServerName, id});
						Map<String, String> headsMap = new HashMap<>();
						int count_tmp = 0;
						while (cursor2.moveToNext()) {
							String nickName = cursor2.getString(0);
							String userId = cursor2.getString(1);
							String headUrl = cursor2.getString(2);
							if (count_tmp < 4) {
								headsMap.put(StringUtil.getUserPart(userId), headUrl);
								count_tmp++;
							}
							// Uses stripNickPrefix rather than the Alt form that listRecentChats
							// uses.
							nickName = StringUtils.unescapeFromXMLForNickName(StringUtil.stripNickPrefix(userId, nickName));
							title += "," + nickName;
						}
						searchBean.setHeads(headsMap);
						if (title.length() > 0) {
							title = title.substring(1);
						}
						if (!TextUtils.isEmpty(topic)) {
							title = topic;
						}
						searchBean.setTitle(title);
						cursor2.close();
					} else if (StringUtil.isSubscribe(id)) {

						// Subscription rows take their title and avatar from the already_sub
						// columns joined into the outer query.
						String sub_content = cursor.getString(cursor.getColumnIndex("sub_content"));
						String sub_imagename = cursor.getString(cursor.getColumnIndex("sub_imagename"));
						searchBean.setTitle(sub_content);
						Map<String, String> headsMap = new HashMap<>();
						headsMap.put(StringUtil.getUserPart(id), sub_imagename);
						searchBean.setHeads(headsMap);
					} else {
						String sql2 = "select v.nickname,v.head_url,v.firstname," +
								"c.name from vcard_info v left join contacter_info c on v.JID = c.JID where v.JID = ? order by c.isprivate desc limit 0,1 ";
						Cursor cursor2 = db.rawQuery(sql2, new String[]{id});
						Map<String, String> headsMap = new HashMap<>();
						// With no vcard row the loop never runs, leaving an empty title and no
						// avatars.
						while (cursor2.moveToNext()) {
							String nickName = cursor2.getString(0);
							String headUrl = cursor2.getString(1);
							title = cursor2.getString(2);
							String conctactNickName = cursor2.getString(3);
							headsMap.put(StringUtil.getUserPart(id), headUrl);
							// contact name first, then the vcard first name, then the vcard nickname
							if (!TextUtils.isEmpty(conctactNickName)) {
								title = conctactNickName;
							} else if (TextUtils.isEmpty(title)) {
								title = nickName;
							}
						}
						searchBean.setHeads(headsMap);
						searchBean.setTitle(title);
						cursor2.close();
					}
					result.add(searchBean);
				}

				// The trailing bean marks that more rooms matched than were shown.
				if (maxResult != 0 && count > maxResult)
					result.add(new SearchBean(1, 2));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!closeDb && db != null) {
				db.close();
			}
		}

		return result;
	}

    /**
     * Passes closeDb false, so the database is closed after this one search.
     */
    public ArrayList<SearchBean> searchChatRecords(String keyword, int maxResult) {
        SQLiteDatabase db = database.getDatabase();
        ArrayList<SearchBean> result = new ArrayList<>();
        return searchChatRecordsInto(db, false, result, keyword, maxResult);
    }

	/**
	 * Matches contact name, vcard first name or vcard nickname in all three keyword forms. Public
	 * contacts (isprivate 0) always qualify. Private ones qualify only with the given roster type,
	 * pullback 1 and has_changed not 1. Rows are grouped by JID and sorted with the listed
	 * resigned job_status values last. The hidden threshold is bound as a parameter here.
	 */
	public final ArrayList<SearchBean> searchContactsInto(SQLiteDatabase db, boolean closeDb, ArrayList<SearchBean> result, String keyword, int maxResult) {
		String keyword_zh_cn = "%" + StringUtil.toSimplifiedChinese(keyword) + "%";
		String keyword_zh_hk = "%" + StringUtil.toTraditionalChinese(keyword) + "%";
		String keyword_tmp = "%" + keyword + "%";
		String sql = "select c.JID" +
				" , c.name," +
				"v.firstname,v.nickname,v.head_url " +
				",ifnull(f.ishidden,0) ishidden " +
				",max(c.isprivate)," +
				" c.job_status from contacter_info c " +
				" left join vcard_info v on c.JID = v.JID " +
				" left join conf_info f on c.JID = f.confId " +
				"where " +
				"(" +
				"(c.has_changed != 1 and c.type = ? and c.pullback=1 and c.isprivate = 1) " +
				"or c.isprivate = 0" +
				") and " +
				"( " +
				"c.name like ? or c.name like ? or c.name like ? or v.firstname like ? or v.firstname like ? or v.firstname like ? or v.nickname like ? or v.nickname like ? or v.nickname like ?" +
				") " +
				"and ifnull(f.ishidden,0) <= ? " +
				"group by c.JID " +
				//添加在职员工置顶显示
				"ORDER BY case when (c.job_status= '離職' or c.job_status= '离职') then 0 " +
				" else 1 end desc ";
		SearchBean searchBean;
		Cursor cursor = null;
		try {
			// Order: roster type, then three simplified, traditional and raw triples, then the
			// hidden threshold, matching the placeholders left to right.
			cursor = db.rawQuery(sql, new String[]{RosterPacket.ItemType.both.toString(), keyword_zh_cn, keyword_zh_hk, keyword_tmp, keyword_zh_cn, keyword_zh_hk, keyword_tmp,
                    keyword_zh_cn, keyword_zh_hk, keyword_tmp, String.valueOf(AppContext.getHiddenStatus())});
			int count = cursor.getCount();
			if (count > 0) {
				result.add(new SearchBean(0, 0));
				if (maxResult == 0)
					maxResult = count;
				for (int j = 0; j < maxResult && cursor.moveToNext(); j++) {
					String jid = cursor.getString(0);
					String name = cursor.getString(1);
					String conName = cursor.getString(2);
					String nickname = cursor.getString(3);
					if (name == null) name = "";
					if (conName == null) conName = "";
					String head = cursor.getString(4);
					int hidden = cursor.getInt(5);
					// Column 7 is job_status; column 6, max(isprivate), is not read.
					String isSelected = cursor.getString(7);
					searchBean = new SearchBean(2, 0);
					// Selected becomes true for any non-empty job_status other than the two
					// in-service values, and false for those. Null or empty leaves it unset.
					if (isSelected != null && !isSelected.equals("")) {
						if (!(isSelected.equals("在職") || isSelected.equals("在职"))) {
							searchBean.setSelected(true);
						} else {
							searchBean.setSelected(false);
						}
					}
					searchBean.setId(jid);
					CharSequence highlightedName = highlightKeyword(name, matchKeywordVariant(name, keyword));
					searchBean.setTitle(highlightedName);
					Map<String, String> headsMap = new HashMap<>();
					headsMap.put(StringUtil.getUserPart(jid), head);
					searchBean.setHeads(headsMap);
					searchBean.setHidden(hidden);

					// When the name does not show the keyword, the second line highlights the
					// vcard first name if it matches. Otherwise it highlights the nickname and
					// sets content resource 1.
					if (!name.toLowerCase().contains(!name.contains(StringUtil.toSimplifiedChinese(keyword)) ? StringUtil.toTraditionalChinese(keyword) : StringUtil.toSimplifiedChinese(keyword))) {
						if (conName.toLowerCase().contains(!conName.contains(StringUtil.toSimplifiedChinese(keyword)) ? StringUtil.toTraditionalChinese(keyword) : StringUtil.toSimplifiedChinese(keyword)))
							searchBean.setContent(highlightKeyword(conName, matchKeywordVariant(conName, keyword)));
						else {
							searchBean.setContent(highlightKeyword(nickname, matchKeywordVariant(nickname, keyword)));
							searchBean.setContentResId(1);
						}

					}
					result.add(searchBean);
				}
				if (maxResult != 0 && count > maxResult) {
					result.add(new SearchBean(1, 0));
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!closeDb && db != null) {
				db.close();
			}
		}

		return result;
	}

    public ArrayList<SearchBean> searchContacts(String keyword, int maxResult) {
        SQLiteDatabase db = database.getDatabase();
        ArrayList<SearchBean> result = new ArrayList<>();
        return searchContactsInto(db, false, result, keyword, maxResult);
    }

    /**
     * Searches contacts then conferences with no limit, so neither section gets a trailing bean.
     * The first call keeps the handle open for the second, and finally closes it as well.
     */
    public ArrayList<SearchBean> searchAll(String keyword) {
        ArrayList<SearchBean> result = new ArrayList<>();
        ArrayList<SearchBean> beans = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = database.getDatabase();
            beans = searchContactsInto(db, true, beans, keyword, 0);
            beans = searchConferencesInto(db, false, beans, keyword, 0);
        } finally {
            if (db != null)
                db.close();
        }
        return beans;
    }

	/**
	 * Matches rooms whose subject contains a keyword form, or that have an enabled occupant whose
	 * nickname or contact name does.
	 */
	public final ArrayList<SearchBean> searchConferencesInto(SQLiteDatabase db, boolean closeDb, ArrayList<SearchBean> result, String keyword, int maxResult) {
		String keyword_zh_cn = "%" + StringUtil.toSimplifiedChinese(keyword) + "%";
		String keyword_zh_hk = "%" + StringUtil.toTraditionalChinese(keyword) + "%";
		String keyword_tmp = "%" + keyword + "%";
		// Nicknames stored as the user id plus "♠" or "#" and a name are stripped first. Example:
		// "u1#Amy" for user "u1" gives substr from length("u1#")+1 = 4, which is "Amy".
		String conference_sql = "select f.confId,f.subject,ifnull(f.ishidden,0) ishidden from conf_info f left join " +
				" (select distinct o.confId from conf_occupants o  left join contacter_info c on o.user_jid ||? = c.JID where o.is_enable = 1 and  (  case" +
				" when o.nickname like o.user_jid||'♠%' then  substr(o.nickname,length(o.user_jid||'♠')+1)  when o.nickname like o.user_jid||'#%' then  substr(o.nickname,length(o.user_jid||'#')+1) " +
				"	else o.nickname  end  like ?" +
				" or o.nickname like ? or o.nickname like ?" +
				"   " +
				" or (  c.name like ? or c.name like ? or c.name like ?) ) ) d on f.confId = d.confId " +
				" where ((f.subject like ? or f.subject like ?" +
				" or f.subject like ? ) or d.confId is not null) and ifnull(f.ishidden,0) <= " + AppContext.getHiddenStatus() + " ";
		String conference_room_id;

		try {
			// Parameter order: the domain suffix for the contact join, then three keyword triples
			// for nickname, contact name and subject.
			Cursor cursor = db.rawQuery(conference_sql, new String[]{AppConstant.xmppAtDomain, keyword_zh_cn, keyword_zh_hk, keyword_tmp,keyword_zh_cn,keyword_zh_hk, keyword_tmp,keyword_zh_cn, keyword_zh_hk, keyword_tmp});
			int count = cursor.getCount();
			if (count > 0) {
				result.add(new SearchBean(0, 1));
				if (maxResult == 0)
					maxResult = count;
				SearchBean searchBean;
				// One buffer is reused for every room and cleared with setLength(0) after each.
				StringBuffer title = new StringBuffer();
				for (int i = 0; i < maxResult && cursor.moveToNext(); i++) {
					conference_room_id = cursor.getString(0);
					String topic = cursor.getString(1);
					int hidden = cursor.getInt(2);
					searchBean = new SearchBean(2, 1);
					searchBean.setId(conference_room_id);
					searchBean.setHidden(hidden);

					// When the subject is missing or lacks the keyword, the member match caused
					// the hit, so matching members are listed. Otherwise only avatars and the
					// count are loaded.
					if (topic == null || !topic.toLowerCase().contains(topic.contains(StringUtil.toSimplifiedChinese(keyword)) ? StringUtil.toSimplifiedChinese(keyword) : StringUtil.toTraditionalChinese(keyword))) {
						// members whose contact name or group nickname matches; flag is null for the others
						String sql2 = "select y.nickname,y.flag,c.head_url ,max(y.isprivate), c.JID   from ( select user_jid , nickname,flag ,case when flag is null then -1 else isprivate end isprivate from ( select a.user_jid,a.nickname,  case when (b.name like ?  or b.name like ? or b.name like ?) then b.name  when (a.nickname like ?   or a.nickname like ? or a.nickname like ?) and b.name is null then a.nickname  when (a.nickname like ?   or a.nickname like ? or a.nickname like ?)  then b.name||'('||a.nickname||')'  else null end as flag ,  b.isprivate  from ( select user_jid, case when nickname like user_jid||'#%' then  substr(nickname,length(user_jid||'#')+1) \telse nickname end as nickname  from conf_occupants  where confId = ? and is_enable = 1  ) a left join contacter_info b on a.user_jid||? = b.JID  ) x order by isprivate desc ) y  left join vcard_info c on y.user_jid||? = c.JID  group by y.user_jid";
						Cursor cursor2 = db.rawQuery(sql2, new String[]{keyword_zh_cn, keyword_zh_hk, keyword_tmp, keyword_zh_cn, keyword_zh_hk, keyword_tmp,
								keyword_zh_cn, keyword_zh_hk, keyword_tmp, conference_room_id, AppConstant.xmppAtDomain, AppConstant.xmppAtDomain});

						SpannableStringBuilder name = new SpannableStringBuilder();
						// Counts member rows after grouping by user, one per occupant.
						searchBean.setCount(cursor2.getCount());
						Map<String, String> headsMap = new HashMap<>();

						int count_tmp = 0;
						while (cursor2.moveToNext()) {
							String nickName = cursor2.getString(0);
							nickName = StringUtils.unescapeFromXMLForNickName(nickName);
							String flag = cursor2.getString(1);
							String headUrl = cursor2.getString(2);
							String userId = cursor2.getString(4);
							if (count_tmp < 4) {
								headsMap.put(StringUtil.getUserPart(userId), headUrl);
								count_tmp++;
							}
							// Only flagged members go into the content, and the stripped nickname
							// is highlighted rather than the flag text.
							if (flag != null) {
								name.append(", ").append(highlightKeyword(nickName, matchKeywordVariant(nickName, keyword)));
							}
							// Without a subject, the title lists every member, matching or not.
							if (TextUtils.isEmpty(topic)) {
								title.append(", ");
								title.append(nickName);
							}
						}

						searchBean.setHeads(headsMap);
						// delete(0,1) removes only the comma of the leading ", ", so ", Amy, Bob"
						// becomes " Amy, Bob".
						searchBean.setContent(name.length()>0 ? (CharSequence) name.delete(0,1) : "");
						if (TextUtils.isEmpty(topic)) {
							if (title.length() > 0)
								topic = title.substring(1);
							else
								topic = "";
						}
						searchBean.setTitle(highlightKeyword(topic,matchKeywordVariant(topic.toString(), keyword)));
						title.setLength(0);
						cursor2.close();
						result.add(searchBean);
					} else {
						// The subject matched, so members are read only for the avatars and the
						// count.
						String sql2 = "select o.user_jid , v.head_url from conf_occupants o  left join vcard_info v on o.user_jid||? = v.JID  where o.confId = ? and o.is_enable = 1 ";
						Cursor cursor2 = db.rawQuery(sql2, new String[]{AppConstant.xmppAtDomain, conference_room_id});
						searchBean.setCount(cursor2.getCount());
						Map<String, String> headsMap = new HashMap<>();

						int count_tmp = 0;
						while (cursor2.moveToNext()) {
							String userId = cursor2.getString(0);
							String headUrl = cursor2.getString(1);
							if (count_tmp < 4) {
								headsMap.put(StringUtil.getUserPart(userId), headUrl);
								count_tmp++;
							}


						}

						searchBean.setHeads(headsMap);
						CharSequence highlightedTopic = highlightKeyword(topic,matchKeywordVariant(topic, keyword));
						searchBean.setTitle(highlightedTopic);
						cursor2.close();
						result.add(searchBean);
					}
				}
				// Adds the trailer only when a non-zero limit cut rows off.
				if (maxResult != 0 && count > maxResult) {
					result.add(new SearchBean(1, 1));
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!closeDb && db != null) {
				db.close();
			}
		}

		return result;
	}

    /**
     * Passes closeDb false, so the database is closed after this one search.
     */
    public ArrayList<SearchBean> searchConferences(String keyword, int maxResult) {
        SQLiteDatabase db = database.getDatabase();
        ArrayList<SearchBean> result = new ArrayList<>();
        return searchConferencesInto(db, false, result, keyword, maxResult);
    }

    /**
     * Builds the combined result in section order: contacts, conferences, subscriptions, chat
     * records. Each non-empty section has its header and an optional trailer. Only the last call
     * passes closeDb false, and finally closes the handle as well.
     */
    public ArrayList<SearchBean> searchAllLimited(String keyword, int maxResult) {
        ArrayList<SearchBean> result = new ArrayList<>();
        ArrayList<SearchBean> beans = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = database.getDatabase();
            beans = searchContactsInto(db, true, beans, keyword, maxResult);
            beans = searchConferencesInto(db, true, beans, keyword, maxResult);
            beans = searchSubscriptionsInto(db, true, beans, keyword, maxResult);
            beans = searchChatRecordsInto(db, false, beans, keyword, maxResult);
        } finally {
            if (db != null)
                db.close();
        }
        return beans;
    }

    /**
     * Lists each matching text message in one room, newest first, with the sender's contact name
     * as title, falling back to the stored owner name.
     */
    public ArrayList<SearchBean> searchRoomMessages(String keyword, String roomId) {
        String keyword_tmp = "%<STRING><![CDATA[%" + keyword + "%]]></STRING>%";
        String keyword_zh_cn = "%<STRING><![CDATA[%" + StringUtil.toSimplifiedChinese(keyword) + "%]]></STRING>%";
        String keyword_zh_hk = "%<STRING><![CDATA[%" + StringUtil.toTraditionalChinese(keyword) + "%]]></STRING>%";

        // Senders are joined to contacts by stripping the "@ecomopenfire" suffix from the contact
        // JID and comparing the rest to msg_owner_selrano_no.
        String sql = "select distinct m.content, m._id, m.room_id, d._id sub_id ,m.msg_owner_selrano_no,m.msg_owner_name, c.name from im_msg_his m left join already_sub d on m.room_id = d.selranoID  left join contacter_info c on REPLACE(c.JID, '@ecomopenfire', '') = m.msg_owner_selrano_no" +
                " where msg_type in (0,1) and (room_type in (0,2) or (room_type = 1 and ( sub_id is not null))) and content_type = 1 and " +
                "(replace(replace(content,'</cem>',''),'<cem>','') like ? or replace(replace(content,'</cem>',''),'<cem>','') like ? or replace(replace(content,'</cem>',''),'<cem>','') like ? ) " +
                "and m.room_id = ? order by m.msg_time desc";

        SQLiteDatabase db = null;
        ArrayList<SearchBean> result = new ArrayList<>();
        try {
            db = database.getDatabase();
            // Here the raw keyword comes first, then the simplified and traditional forms, then
            // the room id.
            Cursor cursor = db.rawQuery(sql, new String[]{keyword_tmp, keyword_zh_cn, keyword_zh_hk, roomId});
            while (cursor.moveToNext()) {
                String message = cursor.getString(0);

                SearchBean searchBean = new SearchBean(2, 2);
                Map<String, String> headsMap = new HashMap<>();
                // The heads map is keyed "head" and holds the sender's selrano number, not a URL.
                headsMap.put("head", cursor.getString(4));
                searchBean.setMsgIndex(cursor.getInt(1));
                searchBean.setId(roomId);
                searchBean.setHeads(headsMap);
                // A literal "null" string is treated like a missing contact name.
                if (cursor.getString(6) != null && !cursor.getString(6).equals("null") && !cursor.getString(6).equals(""))
                    searchBean.setTitle(cursor.getString(6));
                else
                    searchBean.setTitle(cursor.getString(5));

                BaseMsg msg = MessageParser.parseMessage(message);
                // Non-normal messages are dropped, so the result can be shorter than the cursor.
                if (msg.getType() == BaseMsg.MsgType.normal) {
                    searchBean.setContent(highlightKeyword(EmojiHtml.toSpanned(HtmlTagEscaper.escapeDisallowedTags(((NormalMessage) msg).getText())), matchKeywordVariant(((NormalMessage) msg).getText(), keyword)));
                    result.add(searchBean);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return result;
    }

}
