package store;

import android.content.Context;
import android.content.SharedPreferences;

/** How the user last signed in (the login mode a sign-in by code answers), kept in preferences. */
public class LoginStore {

    public static final String PREFS = "login_store";
    public static final String KEY_LOGIN_MODE = "login_mode";

    public static LoginStore instance;
    public SharedPreferences preferences;

    public LoginStore(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized LoginStore getInstance(Context context) {
        if (instance == null) {
            instance = new LoginStore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void setLoginMode(int mode) {
        preferences.edit().putInt(KEY_LOGIN_MODE, mode).apply();
    }

    /** The stored login mode, 0 when none. */
    public int getLoginMode() {
        return preferences.getInt(KEY_LOGIN_MODE, 0);
    }
}
