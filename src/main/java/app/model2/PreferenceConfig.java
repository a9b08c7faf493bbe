/*
 * Holds the app's login and display settings on top of LoginConfig, keeping them in its own fields
 * and copying some of them into inherited fields when they are set. Several setters write more
 * than one field: setDefaultTitle fills every account-name field, setTag every server-name field,
 * setDescription the inherited password, setEnabled the autoLogin flag and setVisible the
 * loggedOut flag. Most getters further down are aliases that read back the same few fields under
 * other names, so one stored value is read in many ways.
 */
package app.model2;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.LoginConfig;

import app.util.SelranoUtil;

/**
 * 配置的数据类
 */
public class PreferenceConfig extends LoginConfig {

    public String host;

    /**
     * Every string field here except host starts empty rather than null.
     */
    public String appName = "";

    /**
     * port is an Integer defaulting to 80. setPort accepts null, and unboxing a null port throws.
     */
    public Integer port = 80;

    public String tag = "";

    public String defaultTitle = "";

    public String description = "";

    public String customTitle = "";

    public boolean enabled = true;

    public boolean visible = true;

    public boolean locked = false;

    public String userName = "";

    public String token = "";

    public String nickname = "";

    public int retries = 0;

    public String server = "";

    /**
     * mode starts at -1, unlike retries and layout, which start at 0.
     */
    public int mode = -1;

    public String path = "";

    public String prefix = "";

    public String label = "";

    public String language = "";

    public String version = "";

    public int layout = 0;

    public boolean debug = false;

    public boolean strict = false;

    public boolean crashReporting = false;

    public String theme = "";


    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
        // Keeps the inherited autoLogin flag equal to enabled. isAutoLogin reads enabled, so a
        // write made to autoLogin directly is not what it reports.
        this.autoLogin = isEnabled;
    }

    public void setDebug(boolean isDebug) {
        this.debug = isDebug;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setStrict(boolean strictMode) {
        this.strict = strictMode;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // loggedOut mirrors visible, the same flag isFirstStart returns.
        this.loggedOut = visible;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setCustomTitle(String title) {
        this.customTitle = title;
    }

    public void setDescription(String description) {
        this.description = description;
        // Also copies the value into the inherited password field, but getPassword reads
        // description, so description is the field that counts for readers here.
        this.password = description;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setCrashReporting(boolean enabled) {
        this.crashReporting = enabled;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLevel(int level) {
        // level and layout are one value: setLevel writes layout, and getLevel, getNumberMode and
        // getVipLevel all read it.
        this.layout = level;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDefaultTitle(String title) {
        this.defaultTitle = title;
        // One account name fills userName, the inherited username and loginId, and this class's
        // userId and account, so every login-name field agrees after this call. For example,
        // setDefaultTitle("1001") makes getUserName, getUsername and getAccount all return "1001".
        this.userName = title;
        this.username = title;
        this.userId = title;
        this.account = title;
        this.loginId = title;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public void setTag(String tag) {
        this.tag = tag;
        // domain, serverDomain and serverName follow tag, while getDomain and getServerName read
        // tag itself.
        this.domain = tag;
        this.serverDomain = tag;
        this.serverName = tag;
    }

    public int getMode() {
        return this.mode;
    }

    public String getToken() {
        return this.token;
    }

    public String getTheme() {
        return this.theme;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getServer() {
        return this.server;
    }

    // 自定义标题为空时使用默认标题
    public String getCustomTitle() {
        // A null, empty or all-space custom title falls back to defaultTitle. For example, "  "
        // yields defaultTitle, while " Ann " is returned untrimmed.
        if (null == customTitle || customTitle.trim().equals("")) {
            return defaultTitle;
        }
        return customTitle;
    }

    public String getDescription() {
        return this.description;
    }

    public String getNickname() {
        // Never returns null: a null nickname reads as "".
        return null == nickname ? "" : nickname;
    }

    public String getPath() {
        return this.path;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public int getRetries() {
        return this.retries;
    }

    public String getHost() {
        return this.host;
    }

    public String getVersion() {
        return this.version;
    }

    public String getLabel() {
        return this.label;
    }

    public int getLevel() {
        return this.layout;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getDefaultTitle() {
        return this.defaultTitle;
    }

    public String getAppName() {
        return this.appName;
    }

    public Integer getPort() {
        return this.port;
    }

    public String getTag() {
        return this.tag;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isStrict() {
        return this.strict;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isCrashReporting() {
        return this.crashReporting;
    }

    /*
     * The login settings under the names the rest of the app reads them by (SelranoUtil stores the
     * "username" preference in defaultTitle, "password" in description, "nickname" in customTitle,
     * "xmpp_service_name" in tag, "deviceUUID" in token, "person_group" in nickname, "ptt_power" in
     * retries, "call_power" in mode, "isAutoLogin" in enabled, "background_location" in debug,
     * "dynatrace_apm" in strict, "isInRushHour" in crashReporting and "fqq_Link" in theme).
     */
    public String userId = "";
    public String account = "";
    public String serverDomain = "";
    public String serverName = "";
    public boolean allowManual = false;

    public boolean isAutoLogin() {
        // isAutoLogin and isLoggedIn both read enabled, so they always agree.
        return this.enabled;
    }

    public boolean isFirstStart() {
        // First start is the visible flag, which setVisible also copies into loggedOut.
        return this.visible;
    }

    public boolean isLoginDisabled() {
        return this.locked;
    }

    public boolean isAllowManual() {
        return this.allowManual;
    }

    public String getUsername() {
        // Every getter from here to getLoginJid returns defaultTitle. getUserName alone reads
        // userName, and setUserName changes userName without touching defaultTitle, so the two
        // names can differ.
        return this.defaultTitle;
    }

    public String getUserId() {
        return this.defaultTitle;
    }

    public String getAccount() {
        return this.defaultTitle;
    }

    public String getJid() {
        return this.defaultTitle;
    }

    public String getSelranoNo() {
        return this.defaultTitle;
    }

    public String getSelranoId() {
        return this.defaultTitle;
    }

    public String getLoginName() {
        return this.defaultTitle;
    }

    public String getLoginId() {
        return this.defaultTitle;
    }

    public String getLoginUserId() {
        return this.defaultTitle;
    }

    public String getUserAccount() {
        return this.defaultTitle;
    }

    public String getAccountNo() {
        return this.defaultTitle;
    }

    public String getAccountName() {
        return this.defaultTitle;
    }

    public String getDbName() {
        return this.defaultTitle;
    }

    public String getStaffNo() {
        return this.defaultTitle;
    }

    public String getWorkNo() {
        return this.defaultTitle;
    }

    public String getCompanyCode() {
        return this.defaultTitle;
    }

    public String getUser() {
        return this.defaultTitle;
    }

    public String getCurrentUser() {
        return this.defaultTitle;
    }

    public String getUsernameJid() {
        return this.defaultTitle;
    }

    public String getUserJid() {
        return this.defaultTitle;
    }

    public String getLoginJid() {
        return this.defaultTitle;
    }

    public String getDomain() {
        // Reads tag, not the copied domain field.
        return this.tag;
    }

    public String getServerName() {
        return this.tag;
    }

    public String getPassword() {
        // Returns whatever setDescription or setPassword last stored.
        return this.description;
    }

    public String getNickName() {
        // getNickName, getDisplayName and getAlias share getCustomTitle's fallback to
        // defaultTitle.
        return getCustomTitle();
    }

    public String getDisplayName() {
        return getCustomTitle();
    }

    public String getAlias() {
        return getCustomTitle();
    }

    public String getDeviceId() {
        return this.token;
    }

    public String getOrganization() {
        // The organization is kept in nickname and read raw here, so a null nickname is returned
        // as null, unlike getNickname.
        return this.nickname;
    }

    public String getOrgId() {
        return this.nickname;
    }

    public String getCompany() {
        return this.nickname;
    }

    public void setPttPower(int power) {
        // retries also holds the ptt power; getPower, getPowerType, getUserClass and
        // getLanguageType all read it.
        this.retries = power;
    }

    public int getPower() {
        return this.retries;
    }

    public int getPowerType() {
        return this.retries;
    }

    public int getUserClass() {
        return this.retries;
    }

    public int getLanguageType() {
        return this.retries;
    }

    public int getLoginType() {
        // mode is shared by the login type, build type and call-limit getters.
        return this.mode;
    }

    public int getBuildType() {
        return this.mode;
    }

    public int getCallLimitLevel() {
        return this.mode;
    }

    public int getCallLimitStatus() {
        return this.mode;
    }

    public boolean isLoggedIn() {
        return this.enabled;
    }

    public void setBackgroundLocation(boolean backgroundLocation) {
        // debug holds this setting, so isGpsUploadEnabled and isDebug read the same flag.
        this.debug = backgroundLocation;
    }

    public boolean isGpsUploadEnabled() {
        return this.debug;
    }

    public void setDynatraceEnabled(boolean dynatraceEnabled) {
        // Stored in strict, the same flag setStrict writes and isStrict reads.
        this.strict = dynatraceEnabled;
    }

    public boolean isDynatraceEnabled() {
        return this.strict;
    }

    public void setInRushHour(boolean inRushHour) {
        // Stored in crashReporting, so isCrashReporting and isInRushHour return the same flag.
        this.crashReporting = inRushHour;
    }

    public boolean isInRushHour() {
        return this.crashReporting;
    }

    public void setFqqLink(String fqqLink) {
        // Stored in theme, so getTheme returns it.
        this.theme = fqqLink;
    }

    /*
     * The setters the password and account screens use: the account is defaultTitle (and the
     * account the sign-in sends, server), the password description.
     */
    public void setAccount(String account) {
        // The account goes to defaultTitle, with all its copies, and also to server. setUserId and
        // setSelranoNo set only defaultTitle and leave server unchanged.
        setDefaultTitle(account);
        setServer(account);
    }

    public void setUserId(String userId) {
        setDefaultTitle(userId);
    }

    public void setSelranoNo(String selranoNo) {
        setDefaultTitle(selranoNo);
    }

    public void setPassword(String password) {
        // Routes through setDescription, so description and the inherited password stay equal.
        setDescription(password);
    }

    public String getLoginUser() {
        return this.defaultTitle;
    }

    public String getUserNumber() {
        return this.defaultTitle;
    }

    public int getCallLimit() {
        // getCallLimit and getConferenceLevel read mode as well.
        return this.mode;
    }

    public int getConferenceLevel() {
        return this.mode;
    }

    public int getNumberMode() {
        return this.layout;
    }

    /** Reads the stored settings again, so the next getLoginConfig sees what was saved since. */

    public void refresh() {

    	// The loader is given the global app context and true; nothing from this instance is
    	// passed to it.
    	SelranoUtil.loadLoginConfig(AppContext.getAppContext(), true);

    }

    public int getVipLevel() {
        return this.layout;
    }
}
