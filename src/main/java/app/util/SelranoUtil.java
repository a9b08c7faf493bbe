/*
 * Persists and restores the signed-in account and per-user app settings through Android
 * SharedPreferences, and turns stored choices into locales, image URLs and target screens. Login
 * data lives in the fixed "fsc_login_set" file: loadLoginConfig reads it into the static
 * loginConfig cache, and saveLoginConfig, savePassword and clearLoginConfig write it back.
 * Per-user settings live in a second file whose name comes from the stored username and the
 * web-service URL. That name is cached in userPrefsName, which the settings readers and writers
 * fill in on first use. parseActionUrl maps action URLs to Activity classes and fills a Bundle
 * with their extras, and the short methods at the end forward to these under other names.
 */
package app.util;

import com.raltarel.civetphone.app.service.IMChatService;
import com.raltarel.civetphone.app.service.IMContactService;
import com.raltarel.civetphone.app.service.IMMultiUserChatService;
import com.raltarel.civetphone.app.service.IMSystemMsgService;
import com.raltarel.civetphone.app.service.ReConnectService;
import util.StringUtil;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.content.Intent;
import android.os.LocaleList;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.OaActivity;
import com.raltarel.civetphone.app.ui.PhoneMeetingInProgressActivityCopy;
import com.raltarel.civetphone.app.ui.QRCodeActivity;
import com.raltarel.civetphone.app.ui.SettingsAccountActivity;
import com.raltarel.civetphone.app.ui.SettingsSetActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.app.ui.ZBarActivity;
import com.raltarel.civetphone.app.ui.map.CardMapActivity;
import com.raltarel.civetphone.app.ui.map.LocationSharing;
import com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import app.util.ToastUtil;
import com.raltarel.view.widget.WatermarkManager;
import com.raltarel.view.widget.WatermarkView;

import selrano.config.AppConstant;
import app.dialog.UrlParser;
import app.download.PublicSrvSearch;
import logging.Logger;
import app.message.BaseMsg;
import app.model2.ConfigOptions;
import app.model2.PreferenceConfig;
import app.model2.SubscribeMainBean;
import app.store.ContacterManager;
import app.store.SubscribeManager;
import app.store.VCardDao;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class SelranoUtil
{
  /**
   * In-memory copy of the login settings. It is null until loadLoginConfig or saveLoginConfig
   * fills it. getLoginConfig hands out this same object without rereading the file unless
   * loadLoginConfig is called with reload true.
   */
  public static PreferenceConfig loginConfig;
  /**
   * Snapshot of the device locale list, taken once when the class loads. It stays null below API
   * 24, and setLocaleLanguage and getLocale check the SDK level before reading it.
   */
  public static LocaleList systemLocales;
  /**
   * Name of the per-user preferences file. It is the stored username, prefixed with "ite" when the
   * web-service URL contains "qa", or with "internal" when it contains a fixed address fragment.
   * For example, username "u100" on a URL containing "qa" gives "iteu100". Once set it is reused
   * until loadLoginConfig rebuilds it.
   */
  public static String userPrefsName;
  
  static
  {
    // LocaleList exists only from API 24, so older devices keep the field null.
    if (Build.VERSION.SDK_INT>=24)
      systemLocales = LocaleList.getDefault();
  }
  
  /**
   * Blanks the credentials, SIP values and flags in the cached config, then writes those blank
   * values to the login file so a later load sees them. Keys such as "xmpp_host", "username",
   * "deviceUUID" and "login_account" are not written here, so they keep their stored values.
   */
  public static void clearLoginConfig(Context context)
  {
    // Loads the config first so the setters below never run on a null cache.
    if (loginConfig == null)
      loginConfig = getLoginConfig(context);
    loginConfig.setDescription("");
    loginConfig.setUserName("");
    loginConfig.setNickname("");
    loginConfig.setRetries(0);
    // -1 is the same default loadLoginConfig uses when "call_power" is missing.
    loginConfig.setMode(-1);
    loginConfig.setCustomTitle("");
    loginConfig.setEnabled(false);
    loginConfig.setVisible(true);
    loginConfig.setHost("");
    loginConfig.setLabel("");
    loginConfig.setLanguage("");
    loginConfig.setVersion("");
    loginConfig.setLevel(0);
    loginConfig.setDebug(false);
    loginConfig.setStrict(false);
    loginConfig.setInRushHour(false);
    loginConfig.setTheme("");
    if (context != null)
    {
      // Mode 4 is Context.MODE_MULTI_PROCESS. The login file is opened this way by most methods
      // here.
      SharedPreferences preferences = context.getSharedPreferences("fsc_login_set", 4);
      if (preferences != null)
      {
        SharedPreferences.Editor editor = preferences.edit();
        if ((editor != null) && (loginConfig != null))
        {
          Logger.log(Log.DEBUG, "do====checkPsw====SelranoUtil.saveLoginConfigForLogout");
          editor.putString("password", loginConfig.getDescription()).putString("nickname", loginConfig.getCustomTitle()).putBoolean("isAutoLogin", loginConfig.isEnabled()).putBoolean("isFirstStart", loginConfig.isVisible()).putString("logName", loginConfig.getUserName()).putString("person_group", loginConfig.getNickname()).putInt("ptt_power", loginConfig.getRetries()).putString("roster_updatetime", loginConfig.getHost()).putInt("call_power", loginConfig.getMode()).putString("sip_num", loginConfig.getLabel()).putString("sip_pwd", loginConfig.getLanguage()).putString("sip_ip", loginConfig.getVersion()).putInt("sip_port", loginConfig.getLevel()).putBoolean("isInRushHour", loginConfig.isCrashReporting())
              .putString("fqq_Link", loginConfig.getTheme()).putBoolean("dynatrace_apm", loginConfig.isStrict()).putBoolean("background_location", loginConfig.isDebug()).commit();
        }
      }
    }
  }
  
  /**
   * Stores the password under "password" in the login file, encrypted with
   * StringUtil.encryptPassword, and leaves the cached loginConfig unchanged. An empty password, or
   * one whose encryption throws, is stored as an empty string. loadLoginConfig then reads that
   * back as no password.
   */
  public static void savePassword(Context context, String password)
  {
    // Starts empty so both the skip path and the failure path write "".
    String encrypted = "";
    if (context != null)
    {
      SharedPreferences preferences = context.getSharedPreferences("fsc_login_set", 4);
      if (preferences != null)
      {
        SharedPreferences.Editor editor = preferences.edit();
        try
        {
          if (!"".equals(password))
          {
            String result = StringUtil.encryptPassword(password);
            Logger.log(Log.DEBUG, "do==Test-Test12==checkPsw====SelranoUtil.savePassword");
            encrypted = result;
          }
        }
        catch (Exception e)
        {
          Logger.log(Log.DEBUG, "Dorian ::: 给密码加密时产生错误!");
        }
        // Runs after the try, so the key is overwritten even when encryption failed.
        editor.putString("password", encrypted).commit();
      }
    }
  }
  
  /**
   * Writes the fingerprint-login record into its own private "finger_print_login" file: the
   * username, the on/off flag, the password as passed and, optionally, a login timestamp. A null
   * context throws here, unlike the login-file writers that check for null first.
   */
  public static void saveFingerPrintLogin(Context context, String userName, String password, boolean useFingerPrint, boolean saveLoginTime)
  {
    Logger.log(Log.DEBUG, "saveSharedFingerPrintLogin=======userName:" + userName + " isUseFingerPrint:" + useFingerPrint);
    SharedPreferences.Editor editor = context.getSharedPreferences("finger_print_login", 0).edit();
    editor.putString("username", userName);
    editor.putBoolean("finger_print_key", useFingerPrint);
    if (saveLoginTime)
    {
      Date date = new Date();
      // Formats with the pattern "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
      String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
      Logger.log(Log.DEBUG, "saveSharedFingerPrintLogin=======dateStr:" + dateStr);
      editor.putString("login_time", dateStr);
    }
    editor.putString("password", password);
    // commit writes synchronously, so the record is on disk before the method returns.
    editor.commit();
  }
  
  /**
   * Stores one string pair in the private "allLoginUser" file, replacing any earlier value under
   * the same key.
   */
  public static void saveAllLoginUser(Context context, String key, String value)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("allLoginUser", 0).edit();
    editor.putString(key, value);
    editor.commit();
  }
  
  /**
   * Writes the given options into the per-user file only when the AppContext change flag is set.
   * The flag may already be set, or this call sets it because the options differ from what is
   * stored now. The flag is never cleared here, so once it is set every later call writes.
   */
  public static void saveUserSettings(ConfigOptions options, Context context)
  {
    String prefsName;
    SharedPreferences loginPreferences;
    SharedPreferences userPreferences;
    StringBuilder internalBuilder;
    StringBuilder qaBuilder;
    // Derives the per-user file name on first use with the same three-way prefix rule as
    // loadUserSettings.
    if (userPrefsName == null)
    {
      loginPreferences = context.getSharedPreferences("fsc_login_set", 0);
      if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa"))
      {
        qaBuilder = new StringBuilder();
        qaBuilder.append("ite");
        qaBuilder.append(loginPreferences.getString("username", null));
        prefsName = qaBuilder.toString();
      }
      else if (ConfigProperty.resolveWsUrl().contains("10.134"))
      {
        internalBuilder = new StringBuilder();
        internalBuilder.append("internal");
        internalBuilder.append(loginPreferences.getString("username", null));
        prefsName = internalBuilder.toString();
      }
      else
        prefsName = loginPreferences.getString("username", null);
      userPrefsName = prefsName;
    }
    userPreferences = context.getSharedPreferences(userPrefsName, 0);
    // The comparison must run before the write, because hasSettingChanged rereads the stored
    // values.
    if (hasSettingChanged(options, context))
      AppContext.setSettingChange(true);
    if (AppContext.isSettingChange())
      userPreferences.edit().putInt("add_friend_verification", options.getLeft()).putInt("find_by_mobileNumber", options.getRight()).putInt("find_by_mailbox", options.getTop()).putInt("find_by_superNotes", options.getBottom()).putInt("recommend_friend", options.getPadding()).putInt("find_by_weChatID", options.getMargin()).putInt("allow_stranger", options.getGravity()).putInt("allow_accepted_notice", options.getOffset()).putInt("accepted_notice_display", options.getSpacing()).putInt("allow_pop_chat_window", options.getLimit()).putInt("normal_message_sound", options.getState()).putInt("public_message_sound", options.getColor()).putInt("selrano_mail_message_sound", options.getCode()).putInt("special_person_message_sound", options.getKind()).putInt("voice", options.getMaxCount()).putInt("shock", options.isActive()).putInt("friend_circle_photo", options.getScale()).putString("sava_spilt_switch_time", options.getIdentifier()).putInt("friend_scroll_position", options.getDepth()).putInt("friend_position_child_top", options.getSpan()).putString("friend_last_update_time", options.getMode2()).putInt("public_notification", options.getRadius()).putInt("conference_notification", options.getAlpha()).putInt("single_notification", options.getDelay()).putInt("sub_type", options.getDuration()).putInt("device_change", options.getTimeout()).putInt("system_language", options.getHeight()).putInt("no_disturb", options.getSelectedIndex()).commit();
  }
  
  /**
   * Writes one value into the per-user file, choosing the typed putter by the value's runtime
   * class. It returns true once a String, Boolean, Integer, Float or Long has been committed,
   * whatever commit itself reports. It returns false, writing nothing, for null or any other type.
   */
  public static boolean saveUserPreference(Context context, String key, Object value)
  {
    String prefsName;
    SharedPreferences userPreferences;
    SharedPreferences.Editor editor;
    StringBuilder builder;
    if (userPrefsName == null)
    {
      SharedPreferences loginPreferences = context.getSharedPreferences("fsc_login_set", 4);
      if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
        builder = new StringBuilder();
        builder.append("ite");
        builder.append(loginPreferences.getString("username", null));
        prefsName = builder.toString();
      } else if (ConfigProperty.resolveWsUrl().contains("10.134")) {
        builder = new StringBuilder();
        builder.append("internal");
        builder.append(loginPreferences.getString("username", null));
        prefsName = builder.toString();
      } else {
        prefsName = loginPreferences.getString("username", null);
      }
      userPrefsName = prefsName;
    }
    userPreferences = context.getSharedPreferences(userPrefsName, 4);
    if (userPreferences != null)
    {
      editor = userPreferences.edit();
      if ((value instanceof String)) {
        editor.putString(key, (String)value).commit();
        return true;
      }
      if ((value instanceof Boolean)) {
        editor.putBoolean(key, (Boolean)value).commit();
        return true;
      }
      if ((value instanceof Integer)) {
        editor.putInt(key, (Integer)value).commit();
        return true;
      }
      if ((value instanceof Float)) {
        editor.putFloat(key, (Float)value).commit();
        return true;
      }
      if ((value instanceof Long)) {
        editor.putLong(key, (Long)value).commit();
        return true;
      }
    }
    return false;
  }
  
  /**
   * Applies the stored language choice ("system_language", read through getHeight) to the app
   * resources and returns that choice. 1 to 4 pick simplified Chinese, traditional Chinese,
   * English and Japanese. 0 follows the device. Any other value, or a device language not matched
   * below, leaves the configuration's locale as it was, though it is still pushed through
   * updateConfiguration.
   */
  public static int setLocaleLanguage(Context context)
  {
    String language = Locale.getDefault().getLanguage();
    Logger.log(Log.DEBUG, "do====SelranoUtil.setLocaleLanguage:str:" + language);
    String country = Locale.getDefault().getCountry();
    Logger.log(Log.DEBUG, "do====SelranoUtil.setLocaleLanguage:able:" + country);

    int languageSetting = loadUserSettings(context).getHeight();
    Configuration configuration = context.getResources().getConfiguration();
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

    if (languageSetting == 1)
      configuration.locale = Locale.SIMPLIFIED_CHINESE;
    else if (languageSetting == 2)
      configuration.locale = Locale.TRADITIONAL_CHINESE;
    else if (languageSetting == 3) {
      configuration.locale = Locale.ENGLISH;
    }
    else if (languageSetting == 4) {
      configuration.locale = Locale.JAPANESE;
    }
    else if (languageSetting == 0) {
      // On API 24 and up the first entry of the class-load snapshot is used. Below that the
      // default locale's language and country are matched, so "zh" with "TW" gives traditional
      // Chinese.
      if (Build.VERSION.SDK_INT >= 24)
      {
        configuration.setLocale(systemLocales.get(0));
        Logger.log(Log.DEBUG, "do====conf.setLocale.localeList.get(0)");
      }
      else
      {
        Logger.log(Log.DEBUG, "do====conf.setLocale.by str:" + language);
        if ((language.equals("zh")) && (country.equals("TW"))) {
          configuration.locale = Locale.TRADITIONAL_CHINESE;
        } else if ((language.equals("zh")) && (country.equals("CN"))) {
          configuration.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("en")) {
          configuration.locale = Locale.ENGLISH;
        } else if (language.equals("ja")) {
          configuration.locale = Locale.JAPANESE;
        }
      }
    }
    // Pushes the locale into the shared Resources, so later string lookups use it.
    context.getResources().updateConfiguration(configuration, displayMetrics);
    return languageSetting;
  }
  
  /**
   * Compares using ConfigOptions.differsFrom against a fresh read of the per-user file on every
   * call.
   */
  public static boolean hasSettingChanged(ConfigOptions options, Context context)
  {
    return loadUserSettings(context).differsFrom(options);
  }
  
  /**
   * Delegates to WatermarkManager.add.
   */
  public static void addWindowView(Context context, WatermarkView watermarkView, ViewGroup window)
  {
    Logger.log(Log.DEBUG, "mora-------windowmanager--addview");
    WatermarkManager.add(watermarkView, window);
  }
  
  public static void removeWindowView(Context context, WatermarkView watermarkView, ViewGroup window)
  {
    WatermarkManager.remove(watermarkView, window);
  }
  
  /**
   * Same as compressImagePath with compress true, so file-server images get the thumbnail suffix.
   */
  public static String completeImagePath(String path)
  {
    return compressImagePath(path, true);
  }
  
  /**
   * Turns a relative path into a file-server URL and, when compress is true, asks for a smaller
   * copy by inserting "-100-100" before the extension. Trace: "/img/a.png" loses its leading
   * slash, becomes fileServerUrl + "img/a.png", then fileServerUrl + "img/a-100-100.png". A null
   * path stays null. Paths starting with "http" in any case are left unprefixed and get the suffix
   * only if they already begin with fileServerUrl.
   */
  public static String compressImagePath(String path, boolean compress)
  {
    String result = path;
    if (result!=null && !result.toLowerCase().startsWith("http"))
    {
      // A lone "/" is kept, giving fileServerUrl + "/".
      if ((result.startsWith("/")) && (result.length() > 1))
        result = result.substring(1);
      result = AppConstant.fileServerUrl + result;
    }
    Logger.log(Log.DEBUG, "qtw complete_with_compress path--end-->" + result);
    if (compress)
    {
      Logger.log(Log.DEBUG, "qtw complete_with_compress1111 path--end-->" + result);
      // String.matches tests the whole URL, so any URL already holding a "-digits-digits" group
      // anywhere, such as "a-100-100.png", is skipped and the suffix is never added twice. URLs on
      // other hosts are also left alone.
      if ((result!=null) && (!result.matches(".*-[0-9]{1,3}-([0-9]{1,3}).*?")) && (result.startsWith(AppConstant.fileServerUrl)))
      {
        // The extension test is case-sensitive, so ".PNG" or ".jpeg" gets no suffix.
        if ((result.endsWith(".png")) || (result.endsWith(".jpg")) || (result.endsWith(".bmp")) || (result.endsWith(".gif")))
        {
          Logger.log(Log.DEBUG, "qtw complete_with_compress2222 path--end-->" + result);
          // lastIndexOf finds the final dot, so "a.b.png" becomes "a.b-100-100.png".
          String extension = result.substring(result.lastIndexOf("."), result.length());
          StringBuilder builder = new StringBuilder();
          builder.append(result.substring(0, result.lastIndexOf(".")));
          builder.append("-100-100");
          builder.append(extension);
          result = builder.toString();
        }
      }
    }
    Logger.log(Log.DEBUG, "qtw complete_with_compress path--end--compress--->" + result);
    return result;
  }
  
  /**
   * Builds the signed-in user's own watermark by passing type "M" to createCard.
   */
  public static WatermarkView createSelfCard(Context context)
  {
    return createCard(context, "M");
  }
  
  /**
   * Maps an action URL to the Activity class to open and puts that screen's extras into bundle;
   * null means no screen should be started. The URL must carry a scheme, because getScheme's
   * result is compared without a null check. The schemes channel, file, http, https and func are
   * compared case-insensitively, and any other scheme returns null.
   */
  public static Class<? extends Activity> parseActionUrl(String actionUrl, Bundle bundle)
  {
    Logger.log(Log.DEBUG, "SelranoUtil.parseActionUrl---------actionUrl:" + actionUrl);
    String scheme = Uri.parse(actionUrl).getScheme();
    if (scheme.equalsIgnoreCase("channel"))
    {
      String channelUser = actionUrl.replace(scheme + "://", "").toLowerCase();
      SubscribeMainBean subscribeMainBean = SubscribeManager.getInstance(AppContext.getAppContext()).getByUser(channelUser);
      String selranoId = channelUser;
      // A name not already in subscription form is turned into a public id on the XMPP server and
      // looked up again under that id. selranoId keeps whichever form is used as the chat target.
      if (!StringUtil.isSubscribe(channelUser))
      {
        selranoId = StringUtil.toPublicId(channelUser, AppConstant.xmppServerName);
        subscribeMainBean = SubscribeManager.getInstance(AppContext.getAppContext()).getBySelranoId(selranoId);
      }
      // There are three outcomes. An unknown channel starts a search and opens nothing. A known
      // channel without a dialog URL opens a chat with it. Otherwise its dialog URL opens in the
      // web view.
      if ((subscribeMainBean == null) || (subscribeMainBean.getDialogUrl() == null) || (subscribeMainBean.getDialogUrl().isEmpty()))
      {
        if (subscribeMainBean == null)
        {
          // The search runs in the background and reports to AppContext's search handler, so the
          // caller gets null and must not start a screen.
          sendActionRequest(actionUrl, channelUser);
          return null;
        }
        bundle.putString("to", selranoId);
        return ChatActivity.class;
      }
      Logger.log(Log.DEBUG, "SelranoUtil.parseActionUrl---------DiaologUrl:" + subscribeMainBean.getDialogUrl());
      bundle.putString("url.key", subscribeMainBean.getDialogUrl());
      return WebViewActivity.class;
    }
    if (scheme.equalsIgnoreCase("file"))
    {
      bundle.putString("url.key", "file:///android_asset/" + actionUrl.replace(scheme + "://", ""));
      return WebViewActivity.class;
    }
    if ((scheme.equalsIgnoreCase("http")) || (scheme.equalsIgnoreCase("https")))
    {
      bundle.putString("url.key", actionUrl.replace(scheme, scheme.toLowerCase()));
      return WebViewActivity.class;
    } else if (scheme.equalsIgnoreCase("func")) {
        if (actionUrl.replace(scheme + "://", "").equalsIgnoreCase("phonemetting"))
        {
            // Users whose vCard country is Japan get a toast and no screen.
            if (isJapanUser()) {
                ToastUtil.show(AppContext.getAppContext().getResources().getString(R.string.function_not_open));
                return null;
            } else {
                return PhoneMeetingInProgressActivityCopy.class;
            }
        }
        else if (actionUrl.replace(scheme + "://", "").equalsIgnoreCase("locationsharing"))
        {
            return LocationSharing.class;
        }
        else if (actionUrl.replace(scheme + "://", "").equalsIgnoreCase("phonemeetingEdit"))
        {
            bundle.putString("response", "createphonemetting");
            return ContacterForCallActivityCopy.class;
        }
        else if (actionUrl.replace(scheme + "://", "").equalsIgnoreCase("userQRCode"))
        {
            // The jid is built from the signed-in username and xmppServerName, so the QR code
            // carries the user's own id.
            bundle.putString("jid", StringUtil.getJid(getLoginConfig(AppContext.getAppContext()).getDefaultTitle(), AppConstant.xmppServerName));
            return QRCodeActivity.class;
        }
        else if (actionUrl.replace(scheme + "://", "").equalsIgnoreCase("userInfo"))
        {
            // Type 1 together with the user's own jid opens the profile screen on the signed-in
            // account.
            bundle.putInt("type", 1);
            bundle.putString("friendJID", StringUtil.getJid(getLoginConfig(AppContext.getAppContext()).getDefaultTitle(), AppConstant.xmppServerName));
            return FriendInfoActivity.class;
        }
        else if (actionUrl.replace(scheme + "://", "").equalsIgnoreCase("scanner"))
        {
            return ZBarActivity.class;
        }
        else if (actionUrl.replace(scheme + "://", "").equalsIgnoreCase("setting"))
        {
            return SettingsSetActivity.class;
        }
        else if (actionUrl.replace(scheme + "://", "").equalsIgnoreCase("oa"))
        {
            return OaActivity.class;
        }
        else if (!actionUrl.replace(scheme + "://", "").equalsIgnoreCase("arhivement"))
        {
            if (actionUrl.replace(scheme + "://", "").equalsIgnoreCase("myaccount")) {
                return SettingsAccountActivity.class;
            }
        }
        if (actionUrl.replace(scheme + "://", "").contains("attendance"))
        {
            Logger.log(Log.DEBUG, "SelranoUtil.parseActionUrl---------actionUrl:" + actionUrl);
            Map<String, String> parameters = UrlParser.parseQuery(actionUrl);
            String schema = parameters.get("schema");
            String domainUrl = parameters.get("domainUrl");
            String needFace = parameters.get("needFace");
            Logger.log(Log.DEBUG, "SelranoUtil.parseActionUrl---------schema=" + schema + "://" + domainUrl);
            if ((schema != null) && (!schema.equals("")) && (domainUrl != null) && (!domainUrl.equals("")) && (needFace != null) && (!needFace.equals("")))
            {
                bundle.putString("domainUrl", schema + "://" + domainUrl);
                bundle.putString("needFace", needFace);
                return CardMapActivity.class;
            }
        }
    }
    return null;
  }
  
  /**
   * Writes one value into the login file by its runtime type. A null context, a null value or an
   * unsupported type writes nothing and gives no signal. The cached loginConfig is not updated, so
   * getLoginConfig callers see the old value until a reload.
   */
  public static void saveLoginSetting(Context context, String key, Object value)
  {
    if (context != null)
    {
      SharedPreferences preferences = context.getSharedPreferences("fsc_login_set", 4);
      if (preferences != null)
      {
        SharedPreferences.Editor editor = preferences.edit();
        if ((value instanceof String))
        {
          editor.putString(key, (String)value).commit();
        }
        else if ((value instanceof Boolean))
        {
          editor.putBoolean(key, (Boolean)value).commit();
        }
        else if ((value instanceof Integer))
        {
          editor.putInt(key, (Integer)value).commit();
        }
        else if ((value instanceof Float))
        {
          editor.putFloat(key, (Float)value).commit();
        }
        else if ((value instanceof Long))
        {
          editor.putLong(key, (Long)value).commit();
        }
      }
    }
  }
  
  /**
   * Persists config into the login file and makes it the cached loginConfig. The server fields and
   * username go in a first commit and the rest in a second. The password is encrypted, and an
   * empty password or an encryption error stores "". A null context returns before anything is
   * stored or cached. A null config writes nothing but still sets the cache to null.
   */
  public static void saveLoginConfig(Context context, PreferenceConfig config)
  {
    if (context == null) {
        return;
    }
    SharedPreferences preferences = context.getSharedPreferences("fsc_login_set", 4);
    String encryptedPassword = "";
    if (preferences != null) {
        SharedPreferences.Editor editor = preferences.edit();
        if ((editor != null) && (config != null)) {
            editor.putString("xmpp_host", config.getAppName())
                    .putInt("xmpp_port", config.getPort())
                    .putString("xmpp_service_name", config.getTag())
                    .putString("username", config.getDefaultTitle()).commit();
            try {
                Logger.log(Log.DEBUG, "do====checkPsw====SelranoUtil.saveLoginConfig");
                // A null getDescription() throws inside the try and is caught, leaving
                // encryptedPassword as "".
                if (!config.getDescription().equals("")) {
                    encryptedPassword = StringUtil.encryptPassword(config.getDescription());
                }
                Logger.log(Log.DEBUG, "do==Test-Test11==checkPsw====SelranoUtil.saveLoginConfig");
            } catch (Exception e) {
                Logger.log(Log.DEBUG, "do====checkPsw====CivetUtil.saveLoginConfig===passworder==" + e.toString());
                Logger.log(Log.DEBUG, "Dorian ::: 给密码加密时产生错误!");
            }
            editor.putString("password", encryptedPassword).putString("nickname", config.getCustomTitle()).putBoolean("isAutoLogin", config.isEnabled()).putBoolean("isFirstStart", config.isVisible()).putBoolean("isCrash", config.isLocked()).putString("logName", config.getUserName()).putString("deviceUUID", config.getToken()).putString("person_group", config.getNickname()).putInt("ptt_power", config.getRetries()).putString("login_account", config.getServer()).putInt("call_power", config.getMode()).putString("sip_num", config.getLabel()).putString("sip_pwd", config.getLanguage()).putString("sip_ip", config.getVersion()).putInt("sip_port", config.getLevel()).putBoolean("isInRushHour", config.isCrashReporting()).putString("fqq_Link", config.getTheme())
                    .putBoolean("dynatrace_apm", config.isStrict())
                    .putBoolean("background_location", config.isDebug()).commit();
        }
    }
    // The same object is cached, not a copy, so later changes to config are visible to
    // getLoginConfig callers.
    loginConfig = config;
  }
  
  public static void initLogin(Context context) {}

  public static void release(Context context) {}

  /**
   * Removes every occurrence of fileServerUrl, turning a full file-server URL back into a relative
   * path; other paths come back unchanged. The slash dropped by compressImagePath is not restored,
   * so "/a.png" round-trips to "a.png".
   */
  public static String stripPathPrefix(String path)
  {
    return path.contains(AppConstant.fileServerUrl) ? path.replace(AppConstant.fileServerUrl, "") : path;
  }
  
  public static String getDataDir(Context context)
  {
    return context.getApplicationInfo().dataDir;
  }
  
  /**
   * Returns an uppercase code for the stored language choice: 1 "CH", 2 "TW", 3 "EN", 4 "JA", and
   * "CH" for any other non-zero value. With 0 it follows the default locale: Chinese gives "CH"
   * unless the country is "TW", English gives "EN", Japanese gives "JA", and every other language
   * gives "CH".
   */
  public static String getLanguageCode(Context context)
  {
    String language = Locale.getDefault().getLanguage();
    String country = Locale.getDefault().getCountry();

    int languageSetting = loadUserSettings(context).getHeight();
    if (languageSetting == 0)
    {
      if (language.equals("zh"))
      {
        if (country.equals("TW"))
          return "TW";
        return "CH";
      }
      if (language.equals("en")) {
        return "EN";
      }
      if (language.equals("ja")) {
        return "JA";
      }
      return "CH";
    }
    if (languageSetting==1)
      return "CH";
    if (languageSetting==2)
      return "TW";
    else if (languageSetting==3)
      return "EN";
    else if (languageSetting==4)
      return "JA";
    return "CH";
  }
  
  /**
   * Returns a lowercase code, reading "system_language" straight from the file named userPrefsName
   * through the application context, so that name must already have been set by another method.
   * For 0 or unknown values it inspects the current resource locale and falls back to "cn".
   */
  public static String getLanguageType()
  {
    String lanType;
    int language = AppContext.getAppContext().getSharedPreferences(userPrefsName, 0).getInt("system_language", 0);
    if (language==1)
    {
      lanType="cn";
    }
    else if (language==2)
    {
      lanType="tw";
    }
    else if (language==3)
    {
      lanType="en";
    }
    else if (language==4)
    {
      lanType="ja";
    }
    else
    {
      String languagetype;
      Configuration configuration = AppContext.getAppContext().getResources().getConfiguration();
      // On API 24 and up, a substring test runs in the order simplified Chinese, traditional
      // Chinese, English, Japanese, so "en_US" contains "en" and gives "en". Below API 24 only an
      // exact locale match counts, so "en_US" ends as "cn".
      if (Build.VERSION.SDK_INT >= 24)
      {
        languagetype = configuration.locale.toString();
        lanType= "cn";
        if (languagetype.contains(Locale.SIMPLIFIED_CHINESE.toString())) {
          lanType= "cn";
        }else if (languagetype.contains(Locale.TRADITIONAL_CHINESE.toString())) {
          lanType= "tw";
        }else if (languagetype.contains(Locale.ENGLISH.toString())) {
          lanType= "en";
        }else if (languagetype.contains(Locale.JAPANESE.toString())) {
          lanType= "ja";
        }
        Logger.log(Log.DEBUG, "do====getLanguageType-------languagetype:" + languagetype);
        Logger.log(Log.DEBUG, "do====getLanguageType-------lanType:" + lanType);
      }
      else
      {
        Locale locale = configuration.locale;
        if (Locale.SIMPLIFIED_CHINESE.equals(locale)) {
          lanType= "cn";
        }else if (Locale.TRADITIONAL_CHINESE.equals(locale)) {
          lanType= "tw";
        }else {
          if (Locale.ENGLISH.equals(locale))
            return "en";
          if (Locale.JAPANESE.equals(locale))
            return "ja";
          lanType= "cn";
        }
      }
    }
    return lanType;
  }
  
  /**
   * Maps 0 to 4 onto Level normal, hard, harder, veryhard and hardest. Any other number, negatives
   * included, gives normal.
   */
  public static BaseMsg.Level toPasswordLevel(int strength)
  {
    if (strength==0)
      return BaseMsg.Level.normal;
    if (strength==1)
      return BaseMsg.Level.hard;
    if (strength==2)
      return BaseMsg.Level.harder;
    if (strength==3)
      return BaseMsg.Level.veryhard;
    if (strength==4)
      return BaseMsg.Level.hardest;
    return BaseMsg.Level.normal;
  }
  
  /**
   * Makes the same choice as setLocaleLanguage but returns it instead of applying it. 1 to 4 give
   * fixed locales, other non-zero values give English, and 0 gives the system locale. Below API
   * 24, with 0 and a device language outside Chinese-TW, Chinese-CN, English and Japanese, the
   * result is null; for example, "zh" with "HK".
   */
  public static Locale getLocale(Context context)
  {
    ConfigOptions options = loadUserSettings(context);
    String country = Locale.getDefault().getCountry();
    String language = Locale.getDefault().getLanguage();
    int type = options.getHeight();
    return type!=0
            ? type!=1
            ? type!=2 ? type!=3 ? type!=4 ? Locale.ENGLISH : Locale.JAPANESE : Locale.ENGLISH : Locale.TRADITIONAL_CHINESE : Locale.SIMPLIFIED_CHINESE :
            Build.VERSION.SDK_INT >= 24 ? systemLocales.get(0) :
                    language.equals("zh") && country.equals("TW") ? Locale.TRADITIONAL_CHINESE :
                            language.equals("zh") && country.equals("CN") ? Locale.SIMPLIFIED_CHINESE :
                                    language.equals("en") ? Locale.ENGLISH :
                                            language.equals("ja") ? Locale.JAPANESE : null;
  }
  
  /**
   * The context argument is not passed on; the application context is used. The cache is reused,
   * so the file is read only while loginConfig is null.
   */
  public static PreferenceConfig getLoginConfig(Context context)
  {
    return loadLoginConfig(AppContext.getAppContext(), false);
  }

  /**
   * Synchronized so that only one thread at a time can rebuild the shared cache. It reads the
   * login file when the cache is empty or reload is true, rebuilds userPrefsName from the stored
   * username, and fills a new PreferenceConfig from stored values or defaults. With a null
   * context, preferences or resources, the current cache, possibly null, is returned unchanged.
   */
  public static synchronized PreferenceConfig loadLoginConfig(Context context, boolean reload)
  {
    if (loginConfig == null || reload) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("fsc_login_set", 4);
            String prefsName = "";
            if (preferences != null) {
                if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa"))
                {
                    StringBuilder qaBuilder = new StringBuilder();
                    qaBuilder.append("ite");
                    qaBuilder.append(preferences.getString("username", null));
                    prefsName = qaBuilder.toString();
                }
                else if (ConfigProperty.resolveWsUrl().contains("10.134"))
                {
                    StringBuilder internalBuilder = new StringBuilder();
                    internalBuilder.append("internal");
                    internalBuilder.append(preferences.getString("username", null));
                    prefsName = internalBuilder.toString();
                }
                else
                {
                    prefsName = preferences.getString("username", null);
                }
                // Reset on every load, so a reload after a user switch also moves the per-user
                // file.
                userPrefsName = prefsName;
                Resources resources = context.getResources();
                if (resources != null) {
                    loginConfig = new PreferenceConfig();
                    // Missing server values fall back to the environment defaults chosen by
                    // AppContext.ConfigEnvType.
                    loginConfig.setAppName(preferences.getString("xmpp_host", ConfigProperty.resolveXmppHost(AppContext.ConfigEnvType)));
                    loginConfig.setPort(preferences.getInt("xmpp_port", ConfigProperty.resolveXmppPort(AppContext.ConfigEnvType)));
                    loginConfig.setDefaultTitle(preferences.getString("username", null));
                    String storedPassword = preferences.getString("password", "");
                    String password = "";
                    Logger.log(Log.DEBUG, "do==Test-Test1==DecryptPwd===before");
                    // An empty stored password skips decryption and leaves the cached password "".
                    if (!storedPassword.equals("")) {
                        try {
                            password = StringUtil.decryptPassword(storedPassword);
                            Logger.log(Log.DEBUG, "do==Test-Test2==DecryptPwd===Blowfish");
                            if (password == null) {
                                // fall back to the older stored format and re-save it
                                password = LegacyCipher.decrypt(storedPassword);
                                savePassword(context, password);
                                Logger.log(Log.DEBUG, "do==Test-Test3==DecryptPwd===Blowfish");
                            }
                        } catch (Exception e) {
                            // Any decryption failure leaves password as "", so the config still
                            // loads, just without a password.
                            Logger.log(Log.ERROR, "Dorian ::: 解密错误! . " + e.getMessage());
                        }
                    }

                    Logger.log(Log.DEBUG, "do====checkPsw===before====set====CivetUtil.getLoginConfig");
                    loginConfig.setDescription(password);
                    loginConfig.setCustomTitle(preferences.getString("nickname", null));

                    loginConfig.setTag(preferences.getString("xmpp_service_name", AppConstant.xmppServerName));
                    loginConfig.setEnabled(preferences.getBoolean("isAutoLogin", resources.getBoolean(R.bool.is_autologin)));
                    loginConfig.setVisible(preferences.getBoolean("isFirstStart", true));

                    loginConfig.setLocked(preferences.getBoolean("isCrash", false));
                    loginConfig.setUserName(preferences.getString("logName", ""));
                    // When no device id is stored, StringUtil.getDeviceUUID supplies one; it is
                    // not written back here.
                    loginConfig.setToken(preferences.getString("deviceUUID", StringUtil.getDeviceUUID(context)));
                    loginConfig.setNickname(preferences.getString("person_group", ""));
                    loginConfig.setRetries(preferences.getInt("ptt_power", 0));
                    loginConfig.setMode(preferences.getInt("call_power", -1));

                    loginConfig.setServer(preferences.getString("login_account", null));
                    loginConfig.setHost(preferences.getString("roster_updatetime", null));
                    loginConfig.setLabel(preferences.getString("sip_num", null));
                    loginConfig.setLanguage(preferences.getString("sip_pwd", null));
                    loginConfig.setVersion(preferences.getString("sip_ip", null));
                    loginConfig.setLevel(preferences.getInt("sip_port", 0));
                    loginConfig.setDebug(preferences.getBoolean("background_location", false));
                    loginConfig.setStrict(preferences.getBoolean("dynatrace_apm", false));
                    loginConfig.setInRushHour(preferences.getBoolean("isInRushHour", false));
                    loginConfig.setTheme(preferences.getString("fqq_Link", ""));
                }
            }
        }
    }
    return loginConfig;
  }
  
  /**
   * Reads one value of the requested class from the per-user file, dispatching on the class's
   * simple name. String, Integer, Long, Float and Boolean are handled, with defaults "", 0, 0L, 0F
   * and false for missing keys, and any other class returns null. A key stored with a different
   * type makes the typed getter throw ClassCastException.
   */
  public static <E> E getPreferenceValue(Context context, String key, Class<E> type)
  {
    String prefsName;
    SharedPreferences loginPreferences;
    SharedPreferences userPreferences;
    StringBuilder internalBuilder;
    StringBuilder qaBuilder;
    if (userPrefsName == null)
    {
      loginPreferences = context.getSharedPreferences("fsc_login_set", 4);
      if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa"))
      {
        qaBuilder = new StringBuilder();
        qaBuilder.append("ite");
        qaBuilder.append(loginPreferences.getString("username", null));
        prefsName = qaBuilder.toString();
      }
      else if (ConfigProperty.resolveWsUrl().contains("10.134"))
      {
        internalBuilder = new StringBuilder();
        internalBuilder.append("internal");
        internalBuilder.append(loginPreferences.getString("username", null));
        prefsName = internalBuilder.toString();
      }
      else
      {
        prefsName = loginPreferences.getString("username", null);
      }
      userPrefsName = prefsName;
    }
    ConfigOptions options = new ConfigOptions();
    userPreferences = context.getSharedPreferences(userPrefsName, 4);
    options.setHint(userPreferences.getString("hidden_pwd", ""));
    if (type.getSimpleName().equals("String")) {
        return type.cast(userPreferences.getString(key, ""));
    }
    if (type.getSimpleName().equals("Integer")) {
        return type.cast(Integer.valueOf(userPreferences.getInt(key, 0)));
    }
    if (type.getSimpleName().equals("Long")) {
        return type.cast(Long.valueOf(userPreferences.getLong(key, 0L)));
    }
    if (type.getSimpleName().equals("Float")) {
        return type.cast(Float.valueOf(userPreferences.getFloat(key, 0F)));
    }
    if (type.getSimpleName().equals("Boolean")) {
        return type.cast(Boolean.valueOf(userPreferences.getBoolean(key, false)));
    }
    return null;
  }
  
  /**
   * Builds a ConfigOptions snapshot from the per-user file, deriving userPrefsName first if
   * needed. Each key has its own default: mostly 1 for switches, 0 for counters and notification
   * modes, -1 for two unset choices, and 99 for "find_near". A new object is returned each call,
   * so edits to it are kept only when saveUserSettings or saveUserPreference writes them.
   */
  public static ConfigOptions loadUserSettings(Context context)
  {
    if (userPrefsName == null)
    {
      SharedPreferences loginPreferences = context.getSharedPreferences("fsc_login_set", 4);
      String userName;
      if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa"))
      {
        StringBuilder qaBuilder = new StringBuilder();
        qaBuilder.append("ite");
        qaBuilder.append(loginPreferences.getString("username", null));
        userName = qaBuilder.toString();
      }
      else if (ConfigProperty.resolveWsUrl().contains("10.134"))
      {
        StringBuilder internalBuilder = new StringBuilder();
        internalBuilder.append("internal");
        internalBuilder.append(loginPreferences.getString("username", null));
        userName = internalBuilder.toString();
      }
      else
          userName = loginPreferences.getString("username", null);

      userPrefsName = userName;
    }
    ConfigOptions options = new ConfigOptions();
    SharedPreferences userPreferences = context.getSharedPreferences(userPrefsName, 4);
    options.setSpacing(userPreferences.getInt("accepted_notice_display", 1));
    options.setLimit(userPreferences.getInt("allow_pop_chat_window", 1));
    options.setState(userPreferences.getInt("normal_message_sound", 1));
    options.setColor(userPreferences.getInt("public_message_sound", 1));
    options.setCode(userPreferences.getInt("selrano_mail_message_sound", 1));
    options.setKind(userPreferences.getInt("special_person_message_sound", 1));
    options.setLeft(userPreferences.getInt("add_friend_verification", 1));
    options.setRight(userPreferences.getInt("find_by_mobileNumber", 1));
    options.setTop(userPreferences.getInt("find_by_mailbox", 1));
    options.setBottom(userPreferences.getInt("find_by_superNotes", 1));
    options.setPadding(userPreferences.getInt("recommend_friend", 1));
    options.setMargin(userPreferences.getInt("find_by_weChatID", 1));
    options.setGravity(userPreferences.getInt("allow_stranger", 1));
    options.setOffset(userPreferences.getInt("allow_accepted_notice", 1));
    options.setScale(userPreferences.getInt("friend_circle_photo", 1));
    options.setSpan(userPreferences.getInt("recommend_friend", 1));
    options.setMinCount(userPreferences.getInt("shock", 1));
    options.setCursor(userPreferences.getInt("voice", 1));
    options.setRotation(userPreferences.getString("sava_spilt_switch_time", null));
    options.setDepth(userPreferences.getInt("friend_scroll_position", 0));
    options.setMode(userPreferences.getInt("friend_position_child_top", 0));
    options.setMode2(userPreferences.getString("friend_last_update_time", ""));
    options.setRadius(userPreferences.getInt("public_notification", 0));
    options.setAlpha(userPreferences.getInt("conference_notification", 0));
    options.setDelay(userPreferences.getInt("single_notification", 0));
    options.setDuration(userPreferences.getInt("sub_type", 1));
    options.setCounter(userPreferences.getInt("device_change", 0));
    options.setSelectedIndex(userPreferences.getInt("no_disturb", 0));
    // The quiet-hours window defaults to 23:00 to 06:00, in the device's current time zone id,
    // when nothing is stored.
    options.setStartTime(userPreferences.getString("no_disturb_start_time", "23:00"));
    options.setEndTime(userPreferences.getString("no_disturb_end_time", "06:00"));
    options.setTimeZone(userPreferences.getString("no_disturb_time_zone", Calendar.getInstance().getTimeZone().getID()));
    options.setHeight(userPreferences.getInt("system_language", 0));
    options.setIndent(userPreferences.getInt("find_near", 99));
    options.setSortKey(userPreferences.getInt("handset_broadcast_language", -1));
    options.setRank(userPreferences.getInt("enter_key_send_message", -1));
    options.setSize(userPreferences.getInt("body_size", 1));
    options.setNickname(userPreferences.getString("chat_background", ""));
    options.setTitle(userPreferences.getString("global_chat_background", ""));
    options.setPriority(userPreferences.getInt("is_show_encrypt", 1));
    options.setOrder(userPreferences.getInt("is_reset_updatetime", 1));
    options.setInset(userPreferences.getInt(AppConstant.showOaEditNavKey, 1));
    options.setGroup(userPreferences.getInt(AppConstant.changeDb67Key, 1));
    options.setElevation(userPreferences.getInt(AppConstant.changeDb69Key, 1));
    options.setWeight(userPreferences.getInt(AppConstant.moveUserDataKey, 1));
    options.setSummary(userPreferences.getString("is_show_pic", ""));
    options.setTag2(userPreferences.getString("save_camera_path", ""));
    options.setUrl(userPreferences.getString("save_pic_path", ""));
    options.setChange(userPreferences.getInt("change_device", 0));
    options.setActiveLock(userPreferences.getBoolean("is_open_lock", false));
    options.setFaceLock(userPreferences.getBoolean("is_open_face_lock", false));
    options.setResetFaceLock(userPreferences.getBoolean("is_reset_face_lock", false));
    options.setUnlockPwd(userPreferences.getString("unlock_pwd", ""));
    // The lock state comes from LockStateUtil, not from this file.
    options.setLockState(LockStateUtil.getLockState(AppContext.getAppContext()));
    options.setPublicRefresh(userPreferences.getBoolean("public_refresh", true));
    options.setHint(userPreferences.getString("hidden_pwd", ""));
    options.setHiddenResetTime(userPreferences.getLong("hidden_reset_time", 0L));
    options.setPhoneView(userPreferences.getInt("is_show_phone_view", 1));
    options.setSubTime(userPreferences.getString("sub_time", ""));
    options.setNearByTime(userPreferences.getString("near_by_time", ""));
    options.moodRefreshTime = userPreferences.getString("mood_refresh_time", "2000-01-01 00:00:00");
    options.setJoinNewRoom(userPreferences.getInt("join_newchatroom_byjson", 0));
    options.setJoinOldRoom(userPreferences.getInt("join_oldchatroom_byjson", 0));
    options.setKickParticipant(userPreferences.getInt("kick_participant_byjson", 0));
    options.setChangeSubject(userPreferences.getInt("change_subject_byjson", 0));
    options.setChangeNickname(userPreferences.getInt("change_nickname_byjson", 0));
    options.setLeaveRoom(userPreferences.getInt("leave_room_byjson", 0));
    options.setChangeAdmin(userPreferences.getInt("change_admin_byjson", 0));
    options.setMaxUsers(userPreferences.getInt("set_maxusers_byjson", 0));
    options.setQrcodeJoin(userPreferences.getInt("qrcode_joinchatroom_byjson", 0));
    options.setChannelJoin(userPreferences.getInt("channel_joinchatroom_byjson", 0));
    options.setMallLanguage(userPreferences.getString("mall_lastime_language", ""));
    options.setSuspendedBall(userPreferences.getInt("show_suspended_ball", 1));
    options.setPasswordFirst(userPreferences.getInt("is_password_first_todb", 1));
    return options;
  }
  
  /**
   * Maps 0 to 5 onto SecurityLevel no, normal, hard, harder, veryhard and hardest. Out-of-range
   * values give normal, not no.
   */
  public static BaseMsg.SecurityLevel toPasswordStrength(int strength)
  {
    if (strength==0)
      return BaseMsg.SecurityLevel.no;
    if (strength==1)
      return BaseMsg.SecurityLevel.normal;
    if (strength==2)
      return BaseMsg.SecurityLevel.hard;
    if (strength==3)
      return BaseMsg.SecurityLevel.harder;
    if (strength==4)
      return BaseMsg.SecurityLevel.veryhard;
    if (strength==5)
      return BaseMsg.SecurityLevel.hardest;
    return BaseMsg.SecurityLevel.normal;
  }
  
  /**
   * Uses the first name from the signed-in user's vCard as the display text, falling back to the
   * username when there is no vCard or the first name is null or empty.
   */
  public static WatermarkView createCard(Context context, String type)
  {
      String userName = getLoginConfig(context).getDefaultTitle();
      VCardInfo vCardInfo = VCardDao.getInstance(context).getVCardInfo(StringUtil.addDefaultDomain(userName));
      String displayName;

      if ((vCardInfo==null) || ((displayName = vCardInfo.getFirstName())==null) || (displayName.isEmpty()))
          displayName = userName;
      return WatermarkManager.create(context, displayName, userName, type);
  }
  
  /**
   * True when either the primary ABI or CPU_ABI2, read by reflection, is "armeabi-v7a". If the
   * reflective read throws, the result is false even when the primary ABI matches.
   */
  public static boolean isArmeabiV7a()
  {
    String abi = Build.CPU_ABI;
    String abi2;
    try
    {
      Field field = Build.class.getDeclaredField("CPU_ABI2");
      abi2 = (String)field.get(null);
    }
    catch (Exception ex)
    {
      return false;
    }
    return abi.equals("armeabi-v7a") || abi2.equals("armeabi-v7a");
  }
  
  /**
   * True only when the signed-in user's vCard country equals "jp", ignoring case. A missing vCard
   * or a null country gives false.
   */
  public static boolean isJapanUser(){
      String userName = getLoginConfig(AppContext.getAppContext()).getDefaultTitle();
      VCardInfo vCardInfo = VCardDao.getInstance(AppContext.getAppContext()).getVCardInfo(StringUtil.addDefaultDomain(userName));
      String country=vCardInfo!=null?vCardInfo.getCountry():"";
      return (country != null && country.toLowerCase().equals("jp"));
  }
  
  /**
   * Starts a background channel search on the current user's behalf, with results delivered to
   * AppContext's search-channel handler; actionUrl is only logged.
   */
  public static void sendActionRequest(String actionUrl, String userJid)
  {
    Logger.log(Log.DEBUG, "rxk207----userJid-----" + userJid + "---actionUrl---" + actionUrl);
    new PublicSrvSearch().new SearchTask(getLoginConfig(AppContext.getAppContext()).getDefaultTitle(), userJid, 10, 1, "", AppContext.getSearchChannelHandler()).start();
  }
  
  /**
   * Checks the vCard first, then the contact list. It returns TRUE if either job status equals one
   * of two literal strings, the traditional and simplified spellings of the same word. It never
   * returns null.
   */
  public static Boolean isDeparted(Context context, String jid)
  {
      VCardInfo vCardInfo = VCardDao.getInstance(context).queryVCardInfo(jid);
      if ((vCardInfo!=null) && (vCardInfo.getJobStatus()!=null) && ((vCardInfo.getJobStatus().equals("離職")) || (vCardInfo.getJobStatus().equals("离职"))))
          return Boolean.TRUE;

      User user = ContacterManager.getInstance(context).getContactByJid(jid);
      if ((user!=null) && (user.getJobStatus()!=null)&& ((user.getJobStatus().equals("離職")) || (user.getJobStatus().equals("离职"))))
          return Boolean.TRUE;
      return Boolean.FALSE;
  }
  
  /**
   * Reads Settings.Secure "location_mode". Any non-zero mode counts as enabled, and a missing
   * setting gives false.
   */
  public static boolean isLocationEnabled(Context ctx)
  {
      boolean enabled = false;
      try
      {
          if (Settings.Secure.getInt(ctx.getContentResolver(), "location_mode") != 0)
              enabled = true;
          return enabled;
      }
      catch (Settings.SettingNotFoundException e)
      {
          e.printStackTrace();
      }
      return false;
  }
  
  /**
   * Decodes only the image bounds. A width or height of -1, or cancellation, means the file is not
   * a readable image; such a file is deleted before false is returned. A path that does not exist
   * also returns false.
   */
  public static boolean isValidImage(String imagePath)
  {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(imagePath, options);
      Logger.logWithTag("SelranoUtil", "pvn" + imagePath + "========" + options.outWidth + "====" + options.outHeight + "=====" + options.mCancel);
      if ((options.mCancel) || (options.outWidth == -1) || (options.outHeight == -1)) {
          File imageFile = new File(imagePath);
          if (imageFile.exists()) {
              imageFile.delete();
          }
          return false;
      }
      return true;
  }

  // ---- the same values under the names other screens use ----

  /** The login settings' preferences. */
  public static final String PREFS_NAME = "fsc_login_set", PREF_NAME = PREFS_NAME;

  /**
   * These getters all return the cached login config through getLoginConfig; none forces a reload.
   */
  public static PreferenceConfig getInstance(Context context)
  {
    return getLoginConfig(context);
  }

  public static PreferenceConfig getAccount(Context context)
  {
    return getLoginConfig(context);
  }

  public static PreferenceConfig getConfig(Context context)
  {
    return getLoginConfig(context);
  }

  public static PreferenceConfig getLoginInfo(Context context)
  {
    return getLoginConfig(context);
  }

  public static PreferenceConfig loginConfigOf(Context context)
  {
    return getLoginConfig(context);
  }

  public static PreferenceConfig getPreferences(Context context)
  {
    return getLoginConfig(context);
  }

  public static PreferenceConfig getAccountInfo(Context context)
  {
    return getLoginConfig(context);
  }

  public static PreferenceConfig getUserConfig(Context context)
  {
    return getLoginConfig(context);
  }

  /**
   * Both read a fresh snapshot of the per-user file.
   */
  public static ConfigOptions getSettings(Context context)
  {
    return loadUserSettings(context);
  }

  public static ConfigOptions getSplitSwitch(Context context)
  {
    return loadUserSettings(context);
  }

  /**
   * Subject to the same change-flag check as saveUserSettings.
   */
  public static void saveSplitSwitch(ConfigOptions options, Context context)
  {
    saveUserSettings(options, context);
  }

  /**
   * A null Boolean fails every instanceof test, so it returns false and writes nothing.
   */
  public static boolean putBooleanSetting(Context context, String key, Boolean value)
  {
    return saveUserPreference(context, key, value);
  }

  /**
   * The int is boxed to Integer, so this always takes the putInt path.
   */
  public static boolean saveIntPreference(Context context, String key, int value)
  {
    return saveUserPreference(context, key, value);
  }

  /** "cn", "tw", "en" or "ja". */
  public static String getLanguage()
  {
    // Takes no context and reads userPrefsName as it stands.
    return getLanguageType();
  }

  /** "CH", "TW", "EN" or "JA". */
  public static String getLanguage(Context context)
  {
    return getLanguageCode(context);
  }

  public static boolean isFunctionClosed()
  {
    // Delegates to StringUtil.isDefaultServer.
    return StringUtil.isDefaultServer();
  }

  public static boolean isImage(String path)
  {
    return isValidImage(path);
  }

  public static boolean isInactiveUser(Context context, String jid)
  {
    // Turns isDeparted's Boolean into a primitive result.
    return Boolean.TRUE.equals(isDeparted(context, jid));
  }

  public static Class<? extends Activity> parseUri(String actionUrl, Bundle bundle)
  {
    return parseActionUrl(actionUrl, bundle);
  }

  public static WatermarkView createWatermark(Context context, String type)
  {
    return createCard(context, type);
  }

  /** File server paths as full URLs; thumb asks for the small copy of an image. */
  public static String toFileUrl(String path, boolean thumb)
  {
    // thumb true adds the "-100-100" suffix to eligible image URLs; false only completes the path.
    return compressImagePath(path, thumb);
  }

  public static String getImageUrl(String path, boolean thumb)
  {
    return compressImagePath(path, thumb);
  }

  public static String getAvatarUrl(String path, boolean thumb)
  {
    return compressImagePath(path, thumb);
  }

  public static String getHeadImageUrl(String path)
  {
    // Always requests the thumbnail form.
    return completeImagePath(path);
  }

  public static String getFullImageUrl(String path)
  {
    // Completes the path without adding the size suffix.
    return compressImagePath(path, false);
  }

  public static String resolveIcon(String path)
  {
    return compressImagePath(path, false);
  }

  public static String getVideoUrl(String path)
  {
    return compressImagePath(path, false);
  }

  /**
   * The same array drives startService and stopService, so both act on the same five services in
   * the same order.
   */
  private static final Class<?>[] IM_SERVICES = {IMChatService.class, IMContactService.class, IMMultiUserChatService.class,
          IMSystemMsgService.class, ReConnectService.class};

  /** Starts the chat services of the signed-in user. */
  public static void startService(Context context)
  {
    // Starting a service that is already running delivers another start intent to it rather than
    // creating a second instance.
    for (Class<?> c : IM_SERVICES)
      context.startService(new Intent(context, c));
  }

  public static void init(Context context)
  {
    // Only starts the chat services.
    startService(context);
  }

  public static void stopService(Context context)
  {
    // Each service is asked to stop whether or not it is running.
    for (Class<?> c : IM_SERVICES)
      context.stopService(new Intent(context, c));
  }
}
