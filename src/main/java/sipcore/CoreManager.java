package sipcore;

import com.raltarel.civetphone.app.AppContext;

import org.linphone.core.AccountCreator;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;

/**
 * Holds the one SIP engine (linphone Core) that LinphoneService creates and the call screens use.
 */
public class CoreManager {
    private static CoreManager instance;

    private Core core;
    private AccountCreator accountCreator;
    private boolean push;

    public static synchronized CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    /** The engine; null until setup has run. */
    public static Core getCore() {
        return instance == null ? null : instance.core;
    }

    /** Creates the engine once and adds the listener; push tells that a push message woke the app. */
    public synchronized void setup(boolean push, CoreListenerStub listener) {
        this.push = push;
        if (core == null) {
            core = Factory.instance().createCore(null, null, AppContext.getAppContext());
        }
        if (listener != null) {
            core.addListener(listener);
        }
    }

    public boolean isPush() {
        return push;
    }

    /** Builds the SIP account to register with. */
    public AccountCreator getAccountCreator() {
        if (accountCreator == null) {
            accountCreator = new AccountCreator();
        }
        return accountCreator;
    }
}
