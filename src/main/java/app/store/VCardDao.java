/*
 * Stores contact cards (VCardInfo) in the vcard_info table of the per-account database and serves
 * reads through a static HashMap cache in front of queryVCardInfo. getVCardInfo checks the cache
 * and falls back to a case-insensitive query. updateVCardInfo, updateVCardField,
 * updateContactEmail and deleteVCardInfo call evictVCard so later reads go back to the table.
 * Several card fields are stored in columns with other names, such as signature in updateTime,
 * birthday in class, hobby in title, company in suborg and hometown in grade_depart. The mapper
 * and the three write methods use the same pairing. saveVCardInfo picks update or insert per card,
 * and insertVCardInfos upserts a batch by JID.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raltarel.civetphone.R;
import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.util.SelranoUtil;
import util.StringUtil;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 单件模式
 * 功能：个人信息Dao的数据库操作类
 */
public class VCardDao {

    public static VCardDao instance;

    /**
     * Static and overwritten by each construction, so every instance queries the database picked
     * last.
     */
    public static DatabaseManager database;

    /**
     * This cache is static and shared by all instances. It holds only non-null results, keyed by
     * the JID exactly as passed, so "A@x" and "a@x" are separate entries although the query
     * ignores case. Updates and deletes made through this class remove the entries for that JID in
     * any letter case.
     */
    public static HashMap<String, VCardInfo> vcardCache = new HashMap<String, VCardInfo>();
    /**
     * Kept for insertVCardInfos, which reads the default sex and area strings from its resources.
     */
    public Context context;

    /**
     * 构造方法
     *
     * @param context context
     */
    public VCardDao(Context context) {
        // The database name is the login config's default title, prefixed with "ite" when the
        // lower-cased URL contains "qa", otherwise with "internal" when the raw URL contains the
        // numeric marker. With neither, the title is used alone.
        String dbname = "";
        String url = ConfigProperty.resolveWsUrl();
        String url2 = url.toLowerCase();
        if (url2.contains("qa")) {
            dbname = "ite" + SelranoUtil.getLoginConfig(context).getDefaultTitle();
        } else if (ConfigProperty.resolveWsUrl().contains("10.134")) {
            dbname = "internal" + SelranoUtil.getLoginConfig(context).getDefaultTitle();
        } else {
            dbname = SelranoUtil.getLoginConfig(context).getDefaultTitle();
        }
        database = DatabaseManager.getInstance(context, dbname);
        this.context = context;
    }

    /**
     * 获取VCardDao实例
     *
     * @param context context
     */
    public static VCardDao getInstance(Context context) {
        if (instance == null) {
            instance = new VCardDao(context);
        }
        return instance;
    }

    /**
     * 功能：根据JID删除用户信息
     *
     * @param JID 用户JID
     */
    public int deleteVCardInfo(String JID) {
        // A JID rejected by StringUtil.isBlank returns 0 and leaves both the cache and the table
        // alone.
        if (StringUtil.isBlank(JID)) {
            return 0;
        }
        // Cache entries are removed in any letter case, but the delete below matches the stored
        // JID exactly, so a row stored as "A@x" is not deleted by "a@x".
        evictVCard(JID);
        return SQLiteTemplate.newInstance(database, false).deleteWithLog("vcard_info", "JID=?",
                new String[]{JID});
    }

    /**
     * Walks the keys with an explicit Iterator and removes through it, which HashMap permits
     * during iteration; removing through the map instead would throw
     * ConcurrentModificationException. With keys "A@x" and "a@x", evicting "a@X" removes both. A
     * null jid returns at once, and a null key is skipped.
     */
    private static void evictVCard(String jid) {
        if (jid == null) return;
        Iterator<String> it = vcardCache.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (key != null && key.equalsIgnoreCase(jid)) it.remove();
        }
    }

    /**
     * 功能：根据JID获取用户信息
     *
     * @param JID 用户JID
     */
    public VCardInfo getVCardInfo(String JID) {
        // A hit returns the stored card. A miss queries and caches only a non-null result, so a
        // JID with no row hits the database on every call.
        if(vcardCache.containsKey(JID)){
            return vcardCache.get(JID);
        }else{
            // A null or empty JID gets a new blank VCardInfo from queryVCardInfo, which is
            // non-null and so is cached under that key.
            VCardInfo vcardInfo = queryVCardInfo(JID);
            if(vcardInfo != null)vcardCache.put(JID,vcardInfo);
            return vcardInfo;
        }
    }

    /**
     * 查询用户信息
     *
     * @param JID 用户JID
     */
    public VCardInfo queryVCardInfo(String JID) {
        // Null or empty input returns an empty card instead of querying.
        if(JID == null || JID.isEmpty()) return new VCardInfo();
        // The argument is lower-cased in Java with Locale.ENGLISH and compared with lower(JID) in
        // SQL, so "Bob@X" finds a row stored as "bob@x". The fixed locale keeps the lower-casing
        // independent of the device language.
        String sql = "select * from vcard_info where lower(JID)=?";
        return SQLiteTemplate.newInstance(database, false).rawQueryObject(new SQLiteTemplate.RowMapper<VCardInfo>() {
            @Override
            public VCardInfo mapRow(Cursor cursor, int rowId) {
                VCardInfo vcard = new VCardInfo();
                vcard.setJid(cursor.getString(cursor.getColumnIndex("JID")));
                // These nine text fields, through contactemail, turn a NULL column into an empty
                // string; the text fields read after them keep NULL as null.
                vcard.setOrganization(cursor.getString(cursor.getColumnIndex("organization")) == null ? "" : cursor.getString(cursor.getColumnIndex("organization")));
                vcard.setOrganizationUnit(cursor.getString(cursor.getColumnIndex("organizationunit")) == null ? "" : cursor.getString(cursor.getColumnIndex("organizationunit")));
                vcard.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")) == null ? "" : cursor.getString(cursor.getColumnIndex("introduction")));
                vcard.setFirstName(cursor.getString(cursor.getColumnIndex("firstname")) == null ? "" : cursor.getString(cursor.getColumnIndex("firstname")));
                vcard.setNickname(cursor.getString(cursor.getColumnIndex("nickname")) == null ? "" : cursor.getString(cursor.getColumnIndex("nickname")));
                vcard.setSex(cursor.getString(cursor.getColumnIndex("sex")) == null ? "" : cursor.getString(cursor.getColumnIndex("sex")));
                vcard.setArea(cursor.getString(cursor.getColumnIndex("area")) == null ? "" : cursor.getString(cursor.getColumnIndex("area")));
                vcard.setContactMobile(cursor.getString(cursor.getColumnIndex("contactmobile")) == null ? "" : cursor.getString(cursor.getColumnIndex("contactmobile")));
                vcard.setContactEmail(cursor.getString(cursor.getColumnIndex("contactemail")) == null ? "" : cursor.getString(cursor.getColumnIndex("contactemail")));
                vcard.setSuperNotesEmail(cursor.getString(cursor.getColumnIndex("supernotesemail")));
                vcard.setPoints(cursor.getInt(cursor.getColumnIndex("points")));
                vcard.setIsVip(cursor.getInt(cursor.getColumnIndex("is_vip")));
                vcard.setHeadType(cursor.getString(cursor.getColumnIndex("head_url")));
                vcard.setSelranoId(cursor.getString(cursor.getColumnIndex("selrano_id")));
                vcard.setHasPtt(cursor.getInt(cursor.getColumnIndex("has_ptt")));
                vcard.setSignature(cursor.getString(cursor.getColumnIndex("updateTime")));
                vcard.setBirthday(cursor.getString(cursor.getColumnIndex("class")));
                vcard.setHobby(cursor.getString(cursor.getColumnIndex("title")));
                vcard.setWebsite(cursor.getString(cursor.getColumnIndex("grade")));
                vcard.setCompany(cursor.getString(cursor.getColumnIndex("suborg")));
                vcard.setJobStatus(cursor.getString(cursor.getColumnIndex("job_status")));
                vcard.setSchool(cursor.getString(cursor.getColumnIndex("hiredate")));
                vcard.setAddress(cursor.getString(cursor.getColumnIndex("leavedate")));
                vcard.setProfession(cursor.getString(cursor.getColumnIndex("cost_code")));
                vcard.setHometown(cursor.getString(cursor.getColumnIndex("grade_depart")));
                vcard.setCountry(cursor.getString(cursor.getColumnIndex("country")));
                return vcard;
            }
        }, sql, new String[]{JID.toLowerCase(Locale.ENGLISH)});
    }

    /**
     * 功能：只要本地数据库中JID对应的信息存在，就返回true
     *
     * @param JID 用户JID
     */
    public boolean hasVCardInfo(String JID) {
        // This compares JID ignoring case, like queryVCardInfo.
        String SQL = "select 1  from vcard_info where lower(JID)=lower(?)";
        // countRows is compared with 0, so any number of matching rows, including rows that differ
        // only in case, gives true.
        return SQLiteTemplate.newInstance(database, false).countRows(SQL, new String[]{JID}) > 0;
    }

    /**
     * 功能：根据JID去掉联系人邮箱中的"/verfying"标记
     *
     * @param JID 用户JID
     */
    public String updateContactEmail(String JID) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        // The read matches JID exactly while the update below ignores case, so the email is found
        // only when the caller's JID has the stored letter case.
        String sql = "select contactemail from vcard_info where JID=?";
        VCardInfo vcInfo = template.rawQueryObject(new SQLiteTemplate.RowMapper<VCardInfo>() {
            @Override
            public VCardInfo mapRow(Cursor cursor, int rowNum) {
                VCardInfo vcard = new VCardInfo();
                vcard.setContactEmail(cursor.getString(cursor.getColumnIndex("contactemail")));
                return vcard;
            }
        }, sql, new String[]{JID});
        if (vcInfo != null && vcInfo.getContactEmail() != null) {
            String email = vcInfo.getContactEmail();

            ContentValues cv = new ContentValues();
            cv.put("contactemail", email.replaceAll("/verfying", ""));
            String condition = " LOWER(JID) = LOWER(?) ";
            int result = template.update2("vcard_info", cv, condition, new String[]{JID});
            // Evicted even when no row changed.
            evictVCard(JID);
            // The cleaned email is returned only when a row was updated. Null means there was no
            // row, no email or no update.
            if (result > 0) {
                return email.replaceAll("/verfying", "");
            } else {
                return null;
            }
        }
        return null;
    }


    /**
     * 功能：保存联系人信息到数据库
     *
     * @param vc 联系人
     */
    public long insertVCardInfo(VCardInfo vc) {
        // A plain insert with no existence check; saveVCardInfo checks hasVCardInfo before calling
        // this. vcardCache is not touched.
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        ContentValues values = new ContentValues();
        values.put("JID", vc.getJid());
        values.put("organization", vc.getOrganization());
        values.put("organizationunit", vc.getOrganizationUnit());
        values.put("introduction", vc.getIntroduction());
        values.put("firstname", vc.getFirstName());
        values.put("nickname", vc.getNickname());
        values.put("sex", vc.getSex());
        values.put("area", vc.getArea());
        values.put("contactmobile", vc.getContactMobile());
        values.put("contactemail", vc.getContactEmail());
        values.put("supernotesemail", vc.getSuperNotesEmail());
        values.put("is_vip", vc.getIsVip());
        values.put("head_url", vc.getHeadType());
        values.put("selrano_id", vc.getSelranoId());
        values.put("has_ptt", vc.getHasPtt());//是否有ptt号码
        values.put("updateTime",vc.getSignature());
        values.put("class", vc.getBirthday());
        values.put("title", vc.getHobby());
        values.put("grade", vc.getWebsite());
        values.put("suborg", vc.getCompany());
        values.put("job_status", vc.getJobStatus());
        values.put("hiredate", vc.getSchool());
        values.put("leavedate", vc.getAddress());
        values.put("cost_code", vc.getProfession());
        values.put("grade_depart", vc.getHometown());
        values.put("country", vc.getCountry());
        return (int) template.insert("vcard_info", values);
    }

    /**
     * 功能：按JID批量保存联系人信息，性别和地区为空时填入默认值
     *
     * @param vcs 联系人列表
     */
    public int insertVCardInfos(List<VCardInfo> vcs) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        List<ContentValues> valueList = new ArrayList<ContentValues>();
        for (VCardInfo vc : vcs) {
            ContentValues values = new ContentValues();
            values.put("JID", vc.getJid());
            values.put("organization", vc.getOrganization());
            values.put("organizationunit", vc.getOrganizationUnit());
            values.put("introduction", vc.getIntroduction());
            values.put("firstname", vc.getFirstName());
            values.put("nickname", vc.getNickname());
            // Defaults apply only to null. An empty string is stored as given, while a null sex or
            // area becomes the sex_man or china string resource for the current locale.
            values.put("sex", vc.getSex() == null ? context.getResources().getString(R.string.sex_man) : vc.getSex());
            values.put("area", vc.getArea() == null ? context.getResources().getString(R.string.china) : vc.getArea());
            values.put("contactmobile", vc.getContactMobile());
            values.put("contactemail", vc.getContactEmail());
            values.put("supernotesemail", vc.getSuperNotesEmail());
            values.put("is_vip", vc.getIsVip());
            values.put("head_url", vc.getHeadType());
            values.put("selrano_id", vc.getSelranoId());
            values.put("has_ptt", vc.getHasPtt());//是否有ptt号码
            values.put("updateTime",vc.getSignature());
            values.put("class", vc.getBirthday());
            values.put("title", vc.getHobby());
            values.put("grade", vc.getWebsite());
            values.put("suborg", vc.getCompany());
            values.put("job_status", vc.getJobStatus());
            values.put("hiredate", vc.getSchool());
            values.put("leavedate", vc.getAddress());
            values.put("cost_code", vc.getProfession());
            values.put("grade_depart", vc.getHometown());
            values.put("country", vc.getCountry());
            valueList.add(values);
        }
        // Rows are written through upsertAllByKey with JID as the key column, and its result is
        // returned. vcardCache is not evicted here, so getVCardInfo can return a card cached
        // before this batch.
        return template.upsertAllByKey("vcard_info", valueList, "JID");
    }

    public void saveVCardInfo(VCardInfo vCardInfo) {
        if (vCardInfo != null) {
            // Update or insert is chosen by the case-insensitive lookup in hasVCardInfo. A null
            // vCardInfo is ignored.
            if (hasVCardInfo(vCardInfo.getJid())) {
                // Only this update branch evicts vcardCache entries for the JID.
                updateVCardInfo(vCardInfo);
            } else {
                insertVCardInfo(vCardInfo);
            }
        }
    }

    /**
     * field is used unchanged as the column name, so it must be an existing vcard_info column.
     * value is stored as text, and the row is matched ignoring JID case.
     */
    public void updateVCardField(String field, String value, String JID) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        ContentValues values = new ContentValues();
        values.put(field, value);
        String strWhere = " LOWER(JID) = LOWER(?) ";
        template.update2("vcard_info", values, strWhere,new String[]{JID});
        evictVCard(JID);
    }

    /**
     * 功能：根据JID更新联系人信息
     *
     * @param vcInfo 联系人信息
     */
    public int updateVCardInfo(VCardInfo vcInfo) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        ContentValues values = new ContentValues();
        // JID is written too, so an update through "a@x" on a row stored as "A@x" rewrites the
        // stored JID to "a@x".
        values.put("JID", vcInfo.getJid());
        values.put("organization", vcInfo.getOrganization());
        values.put("organizationunit", vcInfo.getOrganizationUnit());
        values.put("introduction", vcInfo.getIntroduction());
        values.put("firstname", vcInfo.getFirstName());
        values.put("nickname", vcInfo.getNickname());
        values.put("sex", vcInfo.getSex());
        values.put("area", vcInfo.getArea());
        values.put("contactmobile", vcInfo.getContactMobile());
        values.put("contactemail", vcInfo.getContactEmail());
        values.put("supernotesemail", vcInfo.getSuperNotesEmail());
        values.put("is_vip", vcInfo.getIsVip());
        values.put("head_url", vcInfo.getHeadType());
        values.put("selrano_id", vcInfo.getSelranoId());
        values.put("has_ptt", vcInfo.getHasPtt());//是否有ptt号码
        values.put("updateTime",vcInfo.getSignature());
        values.put("class", vcInfo.getBirthday());
        values.put("title", vcInfo.getHobby());
        values.put("grade", vcInfo.getWebsite());
        values.put("suborg", vcInfo.getCompany());
        values.put("job_status", vcInfo.getJobStatus());
        values.put("hiredate", vcInfo.getSchool());
        values.put("leavedate", vcInfo.getAddress());
        values.put("cost_code", vcInfo.getProfession());
        values.put("grade_depart", vcInfo.getHometown());
        values.put("country", vcInfo.getCountry());

        // This matches JID ignoring case. The ContacterManager.userCache entry and the vcardCache
        // entries are dropped whether or not a row changed.
        int result = template.update2("vcard_info", values, " LOWER(JID) = LOWER(?) ", new String[]{vcInfo.getJid()});
        evictVCard(vcInfo.getJid());
        // userCache loses only the entry under the exact JID passed, whereas evictVCard ignores
        // case.
        if(ContacterManager.userCache != null) ContacterManager.userCache.remove(vcInfo.getJid());
        return result;
    }

    /** The same cache as vcardCache, under the name the account screens use. */

    public static HashMap<String, VCardInfo> cache = vcardCache;

    /**
     * Alias of getVCardInfo, cache included.
     */
    public VCardInfo getVCard(String jid) {

        return getVCardInfo(jid);

    }

    /**
     * Alias of insertVCardInfos, returning its count.
     */
    public int saveVCardInfoList(List<VCardInfo> cards) {

        return insertVCardInfos(cards);

    }
}
