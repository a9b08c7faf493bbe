/*
 * Stores each user's contact methods (name, type, number, area, country code, rank, flags) in
 * all_contact_way. It passes name, group, flag and roster requests on to ContacterManager,
 * VCardDao and the XMPP roster. Table methods use SQLiteTemplate on a database chosen by the login
 * name at the first getInstance call. The delegating methods fetch ContacterManager through
 * AppContext on each call and keep no state of their own. Several public methods are plain aliases
 * of the table readers.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.model2.Contacts;
import app.model2.UserGroup;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.User;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import app.util.SelranoUtil;

import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.List;

public class ContactDao {

    /**
     * Created once by getInstance; later calls ignore their context.
     */
    public static ContactDao instance;
    /**
     * Static and separate from CollectDao's field, though both are built from the same prefixed
     * login name.
     */
    public static DatabaseManager dbHelper;

    public ContactDao(Context context) {
        String jid;
        // the database name carries a prefix for the qa and internal servers
        if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
            jid = "ite" + SelranoUtil.getLoginConfig(context).getUsername();
        } else if (ConfigProperty.resolveWsUrl().contains("10.134")) {
            jid = "internal" + SelranoUtil.getLoginConfig(context).getUsername();
        } else {
            jid = SelranoUtil.getLoginConfig(context).getUsername();
        }
        dbHelper = DatabaseManager.getInstance(context, jid);
    }

    public static ContactDao getInstance(Context context) {
        if (instance == null) {
            instance = new ContactDao(context);
        }
        return instance;
    }

    /**
     * Builds one ContentValues per contact, storing the two booleans as "1" or "0", and hands the
     * batch to upsertBatch. Existing rows are matched on jid, contact_name and contact_num, and
     * the method returns upsertBatch's result.
     */
    public int saveContacts(List<Contacts> contacts) {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);

        List<ContentValues> insertList = new ArrayList<ContentValues>();
        for (Contacts contact : contacts) {
            ContentValues values = new ContentValues();
            values.put("jid", contact.getJid());
            values.put("contact_name", contact.getContactName());
            values.put("contact_type", contact.getType());
            values.put("contact_num", contact.getContactNum());
            values.put("contact_state", contact.getContactState() == true ? "1" : "0");
            values.put("contact_isshow", contact.getShowToOther() == true ? "1" : "0");
            values.put("rankId", contact.getRankId());
            values.put("contact_time", contact.getUpdateTime());
            values.put("contact_area", contact.getContactArea());
            values.put("country_code", contact.getCountryCode());
            insertList.add(values);
        }

        return sqliteTemplate.upsertBatch("all_contact_way", insertList,
                "jid=?  and contact_name=?  and  contact_num=?", new String[]{"jid", "contact_name", "contact_num"});
    }

    /**
     * count(1) always yields one row, so the mapper gets a number even when nothing matches; the
     * match uses jid, type and number, not name.
     */
    public boolean existsContact(String jid, String contactType, String contactNum, String contactURL) {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        String sql = "select count(1) as count from all_contact_way where jid = ? and contact_type = ? " +
                "and  contact_num = ?";
        String[] whereArgs = new String[]{jid, contactType, contactNum};
        return Integer.valueOf(sqliteTemplate.rawQueryObject(new SQLiteTemplate.RowMapper<String>() {
                                                                 @Override
                                                                 public String mapRow(Cursor cursor, int arg1) {
                                                                     return cursor.getString(cursor.getColumnIndex("count"));
                                                                 }
                                                             },
                sql, whereArgs)) > 0;
    }


    /**
     * SQLite takes a bare column next to a single max() from the row holding that maximum, so this
     * reads the contact_time of the jid's highest _id. No rows, NULL or an empty value all fall
     * back to the fixed default timestamp.
     */
    public String getLastContactTime(String userJid) {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        String sql = "select contact_time,max(_id) from all_contact_way where jid = ?";
        String lastContactTime = sqliteTemplate.rawQueryObject(new SQLiteTemplate.RowMapper<String>() {
                                                                   @Override
                                                                   public String mapRow(Cursor cursor, int arg1) {
                                                                       return cursor.getString(cursor.getColumnIndex("contact_time"));
                                                                   }
                                                               },
                sql, new String[]{userJid});
        if (lastContactTime != null && !"".equals(lastContactTime))
            return lastContactTime;
        return "2014-05-30 00:00:00";
    }


    /**
     * Largest rankId stored for the jid, read through the rankId alias.
     */
    public int getMaxRankId(String userJid) {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        String sql = "select max(rankId) as rankId from all_contact_way where jid=?";
        return sqliteTemplate.rawQueryObject(new SQLiteTemplate.RowMapper<Integer>() {
                                                 @Override
                                                 public Integer mapRow(Cursor cursor, int arg1) {
                                                     return cursor.getInt(cursor.getColumnIndex("rankId"));
                                                 }

                                             },
                sql, new String[]{userJid});
    }


    /**
     * Deletes every contact method of the jid and returns deleteWithLog's result.
     */
    public int deleteByJid(String jid) {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        return sqliteTemplate.deleteWithLog("all_contact_way", " jid = ? ", new String[]{jid});
    }

    /**
     * Returns the jid's contact methods ordered by rankId. contact_type must hold a number, since
     * Integer.valueOf throws NumberFormatException otherwise, and each flag reads back true only
     * when stored as 1.
     */
    public List<Contacts> getContactsByJid(final String jid) {
        SQLiteTemplate sqliteTemplate = SQLiteTemplate.newInstance(dbHelper, false);
        return sqliteTemplate.queryList(new SQLiteTemplate.RowMapper<Contacts>() {
                                            @Override
                                            public Contacts mapRow(Cursor cursor, int arg1) {
                                                Contacts contact = new Contacts();
                                                String contact_name = cursor.getString(cursor.getColumnIndex("contact_name"));
                                                String contact_num = cursor.getString(cursor.getColumnIndex("contact_num"));
                                                String contact_type = cursor.getString(cursor.getColumnIndex("contact_type"));
                                                String jid = cursor.getString(cursor.getColumnIndex("jid"));
                                                boolean contact_state = cursor.getInt(cursor.getColumnIndex("contact_state")) == 1 ? true : false;
                                                boolean contact_isshow = cursor.getInt(cursor.getColumnIndex("contact_isshow")) == 1 ? true : false;
                                                int rankId = cursor.getInt(cursor.getColumnIndex("rankId"));
                                                String contact_time = cursor.getString(cursor.getColumnIndex("contact_time"));
                                                String contact_area = cursor.getString(cursor.getColumnIndex("contact_area"));
                                                String countryCode = cursor.getString(cursor.getColumnIndex("country_code"));
                                                contact.setContactName(contact_name);
                                                contact.setContactNum(contact_num);
                                                contact.setContactState(contact_state);
                                                contact.setJid(jid);
                                                contact.setRankId(rankId);
                                                contact.setShowToOther(contact_isshow);
                                                contact.setType(Integer.valueOf(contact_type));
                                                contact.setUpdateTime(contact_time);
                                                contact.setContactArea(contact_area);
                                                contact.setCountryCode(countryCode);
                                                return contact;
                                            }
                                        },
                "select * from all_contact_way where jid= ? order by rankId", new String[]{jid});
    }

    /*
     * The names the contact and meeting screens use. The phone numbers of the meeting book are the
     * rows above (all_contact_way); the roster contacts (names, flags, groups) live in
     * contacter_info, which ContacterManager keeps, and the profile in vcard_info (VCardDao).
     */
    /** The private contacts' groups by letter, set up by the contact service. */

    public static HashMap<String, List<User>> contactMap = new HashMap<String, List<User>>();

    /**
     * Alias of existsContact.
     */
    public boolean exists(String jid, String contactType, String contactNum, String contactURL) {

        return existsContact(jid, contactType, contactNum, contactURL);

    }

    /**
     * Alias of getContactsByJid.
     */
    public List<Contacts> getContacts(String ownerJid) {

        return getContactsByJid(ownerJid);

    }

    /**
     * Another alias of getContactsByJid.
     */
    public List<Contacts> getContactsByOwner(String ownerJid) {

        return getContactsByJid(ownerJid);

    }

    /**
     * Alias of getMaxRankId.
     */
    public int getMaxOrder(String ownerJid) {

        return getMaxRankId(ownerJid);

    }

    /**
     * Looked up on every call through the application context, so the methods below do not touch
     * this DAO's database.
     */
    private ContacterManager contacts() {

        return ContacterManager.getInstance(AppContext.getAppContext());

    }

    public User getUser(String jid) {

        return contacts().getUser(jid);

    }

    /**
     * Both this and getNickName return getDisplayName.
     */
    public String getName(String jid) {

        return contacts().getDisplayName(jid);

    }

    /**
     * isPrivate goes to getNameByJid unchanged.
     */
    public String getName(String jid, int isPrivate) {

        return contacts().getNameByJid(jid, isPrivate);

    }

    public String getNickName(String jid) {

        return contacts().getDisplayName(jid);

    }

    public String getAvatarUrl(String jid) {

        User user = contacts().getUser(jid);

        // null when ContacterManager has no user for the jid.
        return user == null ? null : user.getHeadUrl();

    }

    /** The letters the private contacts are grouped under, in order. */

    public List<String> getGroupNames() {

        // TreeSet drops repeated letters and sorts in String order, which puts upper case before
        // lower case: "b", "A", "B" give ["A", "B", "b"].
        TreeSet<String> letters = new TreeSet<String>();

        for (User user : contacts().getAllPrivateContacts()) {

            // Contacts without a group name are left out.
            if (user.getGroupName() != null) {

                letters.add(user.getGroupName());

            }

        }

        return new ArrayList<String>(letters);

    }

    /** The private contacts grouped under the letter. */

    public List<User> getContactsInGroup(String letter) {

        // letter must be non-null; contacts with no group never match, and the result keeps the
        // order getAllPrivateContacts gives.
        List<User> users = new ArrayList<User>();

        for (User user : contacts().getAllPrivateContacts()) {

            if (letter.equals(user.getGroupName())) {

                users.add(user);

            }

        }

        return users;

    }

    /** The organisation's contacts by group name. */

    public HashMap<String, List<User>> getGroupMap() {

        HashMap<String, List<User>> groups = new HashMap<String, List<User>>();

        for (UserGroup group : contacts().getAllOrgContacts()) {

            // Groups that share a name collapse to the last one seen, since put replaces the
            // earlier list.
            groups.put(group.getName(), group.getUsers());

        }

        return groups;

    }

    /** Marks a private contact's row (e.g. "has_changed") for the next roster sync. */

    public void setFlag(String column, String jid) {

        // Always writes 1 to the named column; the other overload takes the jid first and an int
        // value.
        contacts().updatePrivateIntField(column, 1, jid);

    }

    /** Records why a private contact could not be changed on the server. */

    public void setFlag(String jid, int reason) {

        // Writes the reason itself into has_changed, where the other overload writes 1.
        contacts().updatePrivateIntField("has_changed", reason, jid);

    }

    public static void markContact(String column, String jid) {

        // Static form of setFlag(column, jid) for callers without an instance.
        ContacterManager.getInstance(AppContext.getAppContext()).updatePrivateIntField(column, 1, jid);

    }

    /** Removes a contact from the roster on the server and from the local contacts. */

    public static void deleteContact(String jid, XMPPConnection connection) throws XMPPException {

        ContacterManager manager = ContacterManager.getInstance(AppContext.getAppContext());

        // The server removal runs first; if it throws XMPPException the exception leaves before
        // the local delete, so the local contact is kept.
        manager.deleteRoster(jid, connection);

        manager.deleteContacterByJid(jid);

    }

    /** Gives a contact a remark name on the server's roster and in the local contacts. */

    public static void updateRemark(User user, String remark, XMPPConnection connection) {

        // connection must be non-null; a jid absent from the roster skips the server rename, but
        // the in-memory user and the local row are still renamed.
        RosterEntry entry = connection.getRoster().getEntry(user.getJid());

        if (entry != null) {

            entry.setName(remark);

        }

        user.setName(remark);

        ContacterManager.getInstance(AppContext.getAppContext()).updatePrivateStringField("name", remark, user.getJid());

    }

    /** Stores a contact's self-description (the card's signature). */

    public void updateProfileInfo(String jid, String profileInfo) {

        // Writes profileInfo into the vCard field named updateTime for that jid.
        VCardDao.getInstance(AppContext.getAppContext()).updateVCardField("updateTime", profileInfo, jid);

    }
}
