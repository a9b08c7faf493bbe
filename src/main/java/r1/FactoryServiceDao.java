package r1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.raltarel.civetphone.data.local.UserDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.database.SQLiteTemplate;
import util.AccountHelper;
import x1.FactoryServiceBean;

/**
 * The factory service lines last fetched for the SIP call screens (factory_service), grouped by
 * area in the app's language.
 */
public class FactoryServiceDao {

    public static FactoryServiceDao instance;
    public Context context;

    public FactoryServiceDao(Context context) {
        this.context = context;
        template().execute("create table if not exists [factory_service] ([_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " [factory_code] NVARCHAR, [tel] NVARCHAR, [area_cn] NVARCHAR, [area_tw] NVARCHAR, [area_en] NVARCHAR,"
                + " [area_ja] NVARCHAR, [factory_cn] NVARCHAR, [factory_tw] NVARCHAR, [factory_en] NVARCHAR, [factory_ja] NVARCHAR,"
                + " [window_cn] NVARCHAR, [window_tw] NVARCHAR, [window_en] NVARCHAR, [window_ja] NVARCHAR)");
    }

    public static synchronized FactoryServiceDao getInstance(Context context) {
        if (instance == null) {
            instance = new FactoryServiceDao(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public SQLiteTemplate template() {
        return UserDatabase.template(context);
    }

    /** Replaces the stored lines with these. */
    public void saveAll(List<FactoryServiceBean> beans) {
        SQLiteTemplate st = template();
        st.execute("delete from factory_service");
        if (beans == null) {
            return;
        }
        List<ContentValues> rows = new ArrayList<ContentValues>();
        for (FactoryServiceBean b : beans) {
            ContentValues v = new ContentValues();
            v.put("factory_code", b.getFactoryCode());
            v.put("tel", b.getTel());
            v.put("area_cn", b.areaCn);
            v.put("area_tw", b.areaTw);
            v.put("area_en", b.areaEn);
            v.put("area_ja", b.areaJa);
            v.put("factory_cn", b.factoryCn);
            v.put("factory_tw", b.factoryTw);
            v.put("factory_en", b.factoryEn);
            v.put("factory_ja", b.factoryJa);
            v.put("window_cn", b.windowCn);
            v.put("window_tw", b.windowTw);
            v.put("window_en", b.windowEn);
            v.put("window_ja", b.windowJa);
            rows.add(v);
        }
        st.insertAll("factory_service", rows);
    }

    public static final SQLiteTemplate.RowMapper<FactoryServiceBean> MAPPER = new SQLiteTemplate.RowMapper<FactoryServiceBean>() {
        @Override
        public FactoryServiceBean mapRow(Cursor c, int rowNum) {
            FactoryServiceBean b = new FactoryServiceBean();
            b.factoryCode = c.getString(c.getColumnIndex("factory_code"));
            b.tel = c.getString(c.getColumnIndex("tel"));
            b.areaCn = c.getString(c.getColumnIndex("area_cn"));
            b.areaTw = c.getString(c.getColumnIndex("area_tw"));
            b.areaEn = c.getString(c.getColumnIndex("area_en"));
            b.areaJa = c.getString(c.getColumnIndex("area_ja"));
            b.factoryCn = c.getString(c.getColumnIndex("factory_cn"));
            b.factoryTw = c.getString(c.getColumnIndex("factory_tw"));
            b.factoryEn = c.getString(c.getColumnIndex("factory_en"));
            b.factoryJa = c.getString(c.getColumnIndex("factory_ja"));
            b.windowCn = c.getString(c.getColumnIndex("window_cn"));
            b.windowTw = c.getString(c.getColumnIndex("window_tw"));
            b.windowEn = c.getString(c.getColumnIndex("window_en"));
            b.windowJa = c.getString(c.getColumnIndex("window_ja"));
            return b;
        }
    };

    public List<FactoryServiceBean> getAll() {
        return template().queryList(MAPPER, "select * from factory_service order by _id", null);
    }

    /** The lines by area (in the app's language), in stored order; null when none are stored. */
    public LinkedHashMap<String, List<FactoryServiceBean>> getFactoryMap() {
        List<FactoryServiceBean> all = getAll();
        if (all == null || all.isEmpty()) {
            return null;
        }
        LinkedHashMap<String, List<FactoryServiceBean>> map = new LinkedHashMap<String, List<FactoryServiceBean>>();
        for (FactoryServiceBean b : all) {
            String area = areaOf(b);
            List<FactoryServiceBean> list = map.get(area);
            if (list == null) {
                list = new ArrayList<FactoryServiceBean>();
                map.put(area, list);
            }
            list.add(b);
        }
        return map;
    }

    public static String areaOf(FactoryServiceBean b) {
        String lang = AccountHelper.getLanguage();
        String area = "cn".equals(lang) ? b.areaCn : "tw".equals(lang) ? b.areaTw : "ja".equals(lang) ? b.areaJa : b.areaEn;
        return area == null ? "" : area;
    }

    /** The line of a service code (factory code), or null. */
    public FactoryServiceBean findByServiceCode(String code) {
        return template().rawQueryObject(MAPPER, "select * from factory_service where factory_code = ?", new String[]{code});
    }

    /** The line of a phone number, or null. */
    public FactoryServiceBean findByTel(String tel) {
        return template().rawQueryObject(MAPPER, "select * from factory_service where tel = ?", new String[]{tel});
    }

    /** The service desks (tel rows) of one factory; an empty list when none. */
    public List<FactoryServiceBean> getTelsByFactoryCode(String factoryCode) {
        List<FactoryServiceBean> list = template().queryList(MAPPER, "select * from factory_service where factory_code = ? order by _id",
                new String[]{factoryCode == null ? "" : factoryCode});
        return list == null ? new ArrayList<FactoryServiceBean>() : list;
    }
}
