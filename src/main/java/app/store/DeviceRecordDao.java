/*
 * Stores and reads a list of device entries in the device_record table, using LabelInfo objects to
 * carry them: the device name goes in name, the model in mail and the time in phone, both when
 * saving and when reading. One instance is built lazily by getInstance. Its constructor picks the
 * per-account database and puts it in a static field that every method reads.
 */
package app.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.model2.LabelInfo;
import app.util.SelranoUtil;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * 单件模式
 * 功能：设备信息数据库操作类
 */
public class DeviceRecordDao {
    /**
     * Set by the first getInstance call and never reset here, so later calls ignore their Context.
     */
    public static DeviceRecordDao instance;

    public static DatabaseManager database;

    /**
     * 构造方法
     *
     * @param context context
     */
    public DeviceRecordDao(Context context) {
        // The name is the login config's default title, prefixed with "ite" when the lower-cased
        // service URL contains "qa", or with "internal" when the URL contains the numeric marker
        // below. For title "Main" and a URL containing "QA" this gives "iteMain".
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
    }

    /**
     * 功能：获取设备信息记录实例.
     */
    public static DeviceRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceRecordDao(context);
        }
        return instance;
    }

    /**
     * 功能：清除设备记录数据库表
     */
    public boolean clearDeviceRecords() {
        // The condition matches every row whose id is not -1; the delete result is ignored and
        // true is returned regardless.
        SQLiteTemplate.newInstance(database, false).deleteWithLog("device_record", "id!=-1", null);
        return true;
    }

    /**
     * 功能：查询所有设备记录
     */
    public List<LabelInfo> getDeviceRecords() {
        String table = "device_record";
        List<LabelInfo> deviceRecords = SQLiteTemplate.newInstance(database, false).queryWithOptions(new SQLiteTemplate.RowMapper<LabelInfo>() {
            @Override
            public LabelInfo mapRow(Cursor cursor, int rowNum) {
                LabelInfo labelInfo = new LabelInfo();
                labelInfo.setName(cursor.getString(cursor.getColumnIndex("device_name")));
                labelInfo.setMail(cursor.getString(cursor.getColumnIndex("device_model")));
                labelInfo.setPhone(cursor.getString(cursor.getColumnIndex("device_time")));
                return labelInfo;
            }
        }, table, null, null, null, null, null, null,null);
        return deviceRecords;
    }

    /**
     * Nothing is deleted first, so replacing the stored list means calling clearDeviceRecords
     * before this; the field pairing must match getDeviceRecords.
     */
    public void saveDeviceRecords(List<LabelInfo> deviceRecords) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        List<ContentValues> valueList = new ArrayList<ContentValues>();
        for (LabelInfo labelInfo : deviceRecords) {
            ContentValues values = new ContentValues();
            values.put("device_name", labelInfo.getName());
            values.put("device_model", labelInfo.getMail());
            values.put("device_time", labelInfo.getPhone());
            valueList.add(values);
        }
        template.insertAll("device_record", valueList);
    }
}
