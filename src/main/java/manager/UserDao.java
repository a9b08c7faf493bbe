package manager;

import android.content.Context;

import com.raltarel.civetphone.model.bean.User;

import java.util.ArrayList;

import app.store.ContacterManager;

/** The contacts as the call screens read them (see ContacterManager). */
public class UserDao {

    public static UserDao instance;
    public Context context;

    public UserDao(Context context) {
        this.context = context;
    }

    public static synchronized UserDao getInstance(Context context) {
        if (instance == null) {
            instance = new UserDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public ContacterManager contacts() {
        return ContacterManager.getInstance(context);
    }

    public static User getUser(Context context, String jid) {
        return getInstance(context).getUser(jid);
    }

    public User getUser(String jid) {
        return contacts().getUser(jid);
    }

    /** The contact's display name (remark, name or user part). */
    public String getDisplayName(String jid) {
        return contacts().getDisplayName(jid);
    }

    public String getNickName(String jid) {
        return getDisplayName(jid);
    }

    public String getNickname(String jid) {
        return getDisplayName(jid);
    }

    /** The organisation's members. */
    public ArrayList<User> getOrgUsers() {
        return contacts().getOrgUsers();
    }

    /** The user's friends (roster contacts). */
    public ArrayList<User> getPrivateUsers(boolean excludeResigned, boolean excludeMyself) {
        return contacts().queryPrivateContacts(excludeResigned, excludeMyself);
    }

    /** The organisation's members, for the group tab. */
    public ArrayList<User> getGroupUsers() {
        return contacts().getAllOrgContactList();
    }
}
