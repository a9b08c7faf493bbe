/*
 * Refreshes locally stored account data from the server: the group list, two denied-access lists,
 * and the user's settings together with a saved switch time. doInBackground calls syncSwitchTime
 * and syncRecords, and each checks the network and spawns its own thread, so the AsyncTask returns
 * almost at once while the work continues. syncRecords replaces each local table only when its
 * fetch returns a non-null list, so a failed request keeps the old rows. Depending on the settings
 * the server returns, syncSwitchTime stores them or uploads fresh ones and then calls
 * saveSwitchTime, which records the server's reply in the user's preference file.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.raltarel.civetphone.app.AppContext;
import app.api.DefaultResultListener;
import app.model2.AddressTriple;
import app.model2.ConfigOptions;
import app.model2.PagedItemInfo;
import app.model2.PreferenceConfig;
import app.store.FriendAccessDao;
import app.store.GroupInfoDao;
import api.bridge.RecordReader;
import api.bridge.ScheduleApi;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import app.util.SelranoUtil;
import util.StringUtil;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class SwitchTimeSyncTask extends AsyncTask<String, Integer, Integer> {
    /**
     * Supplies the default title used in every request, and its isVisible flag decides whether
     * saveSwitchTime uploads anything.
     */
    public PreferenceConfig loginConfig;
    public Context context;

    public SwitchTimeSyncTask(Context context, PreferenceConfig loginConfig) {
        this.loginConfig = loginConfig;
        this.context = context;
    }

    /**
     * These static getters let the inner Runnables reach the task's fields through
     * SwitchTimeSyncTask.this.
     */
    public static PreferenceConfig getLoginConfig(SwitchTimeSyncTask task) {
        return task.loginConfig;
    }

    public static Context getContext(SwitchTimeSyncTask task) {
        return task.context;
    }

    /**
     * Reads the login config from SelranoUtil rather than from a task, so it can run without one;
     * without a network it does nothing.
     */
    public static void syncRecords(final Context context) {
        ScheduleApi scheduleApi = new ScheduleApi(context);
        final PreferenceConfig config = SelranoUtil.getLoginConfig(context);

        if (SystemUtil.isNetworkConnected(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<AddressTriple> tuple = new ArrayList<>();
                    tuple = scheduleApi.getMyGroups(new DefaultResultListener(), config.getDefaultTitle());
                    if (tuple != null) {
                        GroupInfoDao groupDao = GroupInfoDao.getInstance(context);
                        // All stored group ids are deleted and the rebuilt list inserted, only
                        // after a successful fetch.
                        groupDao.deleteGroups(groupDao.getGroupIds());
                        ArrayList<AddressTriple> groups = new ArrayList<>();
                        for (int i = 0; i < tuple.size(); i++) {
                            AddressTriple addressTriple = new AddressTriple();
                            // The district is reduced with StringUtil.getUserPart, while province
                            // and city are copied unchanged.
                            addressTriple.setDistrict(StringUtil.getUserPart(tuple.get(i).getDistrict()));
                            addressTriple.setProvince(tuple.get(i).getProvince());
                            addressTriple.setCity(tuple.get(i).getCity());
                            groups.add(addressTriple);
                        }
                        groupDao.insertGroups(groups);
                    }

                    ArrayList<PagedItemInfo> levelZeroList = new ArrayList<>();
                    // Arguments 1 and 0 select the first denied set; the entries are saved with
                    // count 1 and level 0, matching deleteDeniedAccess(1, 0), so only that set is
                    // replaced.
                    levelZeroList = scheduleApi.getMyRefusesets(new DefaultResultListener(), config.getDefaultTitle(), 1, 0, "2000-01-01 00:00:00 000");
                    if (levelZeroList != null) {
                        FriendAccessDao friendAccessDao = FriendAccessDao.getInstance(context);
                        friendAccessDao.deleteDeniedAccess(1, 0);
                        ArrayList<PagedItemInfo> levelZeroInfos = new ArrayList<>();

                        for (int i = 0; i < levelZeroList.size(); i++) {
                            PagedItemInfo pagedItemInfo = new PagedItemInfo();
                            pagedItemInfo.setUrl(StringUtil.getUserPart(levelZeroList.get(i).getUrl()));
                            // Every entry is tagged with the user's own default title, not the
                            // title returned by the server.
                            pagedItemInfo.setTitle(config.getDefaultTitle());
                            pagedItemInfo.setCount(1);
                            pagedItemInfo.setLevel(0);
                            levelZeroInfos.add(pagedItemInfo);
                        }

                        friendAccessDao.saveDeniedAccessInfo(levelZeroInfos);
                    }

                    ArrayList<PagedItemInfo> levelOneList = new ArrayList<>();
                    // Same steps as above for level 1, replacing only the rows deleted with (1,
                    // 1).
                    levelOneList = scheduleApi.getMyRefusesets(new DefaultResultListener(), config.getDefaultTitle(), 1, 1, "2000-01-01 00:00:00 000");

                    if (levelOneList != null) {
                        FriendAccessDao friendAccessDao = FriendAccessDao.getInstance(context);
                        friendAccessDao.deleteDeniedAccess(1, 1);
                        ArrayList<PagedItemInfo> levelOneInfos = new ArrayList<>();
                        for (int i = 0; i < levelOneList.size(); i++) {
                            PagedItemInfo pagedItemInfo = new PagedItemInfo();
                            pagedItemInfo.setUrl(StringUtil.getUserPart(levelOneList.get(i).getUrl()));
                            pagedItemInfo.setTitle(config.getDefaultTitle());
                            pagedItemInfo.setCount(1);
                            pagedItemInfo.setLevel(1);
                            levelOneInfos.add(pagedItemInfo);
                        }

                        friendAccessDao.saveDeniedAccessInfo(levelOneInfos);
                    }
                }
            }).start();
        }
    }

    @Override
    public Integer doInBackground(String... strings) {
        // Passing null flows through to saveOrUpdateSetting and saveSwitchTime. Both calls start
        // threads and return at once, so the two syncs run concurrently in no fixed order.
        syncSwitchTime(null);
        syncRecords(context);
        return null;
    }

    /**
     * The strings list is passed unchanged to both saveOrUpdateSetting and saveSwitchTime.
     */
    public final void syncSwitchTime(final List<String> strings) {
        RecordReader reader = new RecordReader(context);
        final ConfigOptions settings = SelranoUtil.loadUserSettings(context);

        if (SystemUtil.isNetworkConnected(context)) {
            new Thread(new Runnable() {
                public ConfigOptions profile;
                // Read when the Runnable is built, on the caller's thread; run replaces a null
                // value with the same fixed start string that syncRecords uses.
                public String identifier = settings.getIdentifier();

                @Override
                public void run() {
                    if (this.identifier == null) {
                        this.identifier = "2000-01-01 00:00:00 000";
                    }

                    if (reader != null) {
                        this.profile = reader.getMySetting(new DefaultResultListener(), loginConfig.getDefaultTitle(), this.identifier);
                    }

                    // A null profile, meaning the fetch failed, changes nothing. Width -1 uploads
                    // new settings and width 1 stores the fetched ones; any other width stores
                    // nothing.
                    if (this.profile != null) {
                        if (this.profile.getWidth() == -1) {
                            // The new settings object carries only the identifier returned by
                            // saveOrUpdateSetting, and it overwrites all stored settings. It is saved
                            // before saveSwitchTime because that method's thread reloads settings
                            // from storage.
                            ConfigOptions newSettings = new ConfigOptions();
                            newSettings.setIdentifier(reader.saveOrUpdateSetting(new DefaultResultListener(), loginConfig.getDefaultTitle(), newSettings, strings));
                            SelranoUtil.saveUserSettings(newSettings, getContext(SwitchTimeSyncTask.this));
                            saveSwitchTime(strings);
                        }

                        // The fetched settings object is saved as is, replacing the stored
                        // settings.
                        if (this.profile.getWidth() == 1) {
                            SelranoUtil.saveUserSettings(this.profile, getContext(SwitchTimeSyncTask.this));
                        }
                    }

                }
            }).start();
        }
    }

    /**
     * While loginConfig.isVisible() holds, it only calls SelranoUtil.getLoginConfig and uploads
     * nothing.
     */
    public void saveSwitchTime(List<String> strings) {
        if (this.loginConfig.isVisible()) {
            SelranoUtil.getLoginConfig(this.context);
        } else {
            if (SystemUtil.isNetworkConnected(this.context)) {
                new Thread(new Runnable() {
                    // Built when the Runnable is created, on the calling thread.
                    public RecordReader reader = new RecordReader(getContext(SwitchTimeSyncTask.this));

                    @Override
                    public void run() {
                        // Reloaded inside the thread, so it sees what syncSwitchTime saved just
                        // before the call.
                        ConfigOptions settings = SelranoUtil.loadUserSettings(getContext(SwitchTimeSyncTask.this));
                        String result = this.reader.saveOrUpdateSetting(new DefaultResultListener(), getLoginConfig(SwitchTimeSyncTask.this).getDefaultTitle(), settings, strings);
                        // A null reply or the literal string "false" counts as failure, and
                        // nothing is stored.
                        if ((result != null) && (!result.equals("false"))) {
                            // When no user preference name is set yet, it is built from the
                            // "username" stored in "fsc_login_set". A "qa" web-service URL
                            // (case-insensitive) adds the prefix "ite", the second URL marker adds
                            // "internal", and otherwise the bare name is used; username "u1" on a
                            // qa URL gives "iteu1".
                            if (SelranoUtil.userPrefsName == null) {
                                SharedPreferences loginPrefs = getContext(SwitchTimeSyncTask.this).getSharedPreferences("fsc_login_set", Context.MODE_PRIVATE);
                                if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
                                    SelranoUtil.userPrefsName = "ite" + loginPrefs.getString("username", null);
                                } else if (ConfigProperty.resolveWsUrl().contains("10.134")) {
                                    SelranoUtil.userPrefsName = "internal" + loginPrefs.getString("username", null);
                                } else {
                                    SelranoUtil.userPrefsName = loginPrefs.getString("username", null);
                                }
                            }

                            // apply() writes asynchronously; the setting-change flag is cleared
                            // only after a successful upload.
                            getContext(SwitchTimeSyncTask.this).getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE).edit().putString("sava_spilt_switch_time", result).apply();
                            AppContext.setSettingChange(false);
                        }
                    }
                }).start();
            }
        }
    }
}
