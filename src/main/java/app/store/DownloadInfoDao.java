/*
 * Persists download tasks in the down_load_info table of the per-account database and reads them
 * back as DownloadTaskInfo objects. Columns travel in DownloadTaskInfo fields with other names:
 * downId in code, fileSize in id, completeSize in level, type in size, apkname in title,
 * apklocalpath in path and apkurl in remark. MAPPER and saveDownloadInfo both depend on this
 * pairing, so a change to one needs the same change to the other. A task is written whole by
 * saveDownloadInfo, advanced by updateCompleteSize and removed by deleteDownloadInfo, each keyed
 * by downId.
 */
package app.store;

import java.util.List;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.database.DatabaseManager;
import app.database.SQLiteTemplate;
import app.model2.DownloadTaskInfo;
import app.util.SelranoUtil;
import util.StringUtil;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

/**
 * 单件模式
 * 功能：下载管理器操作类
 */
public class DownloadInfoDao {
    public static DownloadInfoDao instance;

    /**
     * Static and reassigned by every constructor run, so all methods use the database chosen by
     * the most recent construction.
     */
    public static DatabaseManager database;

    /**
     * 构造方法
     *
     * @param context context
     */
    public DownloadInfoDao(Context context) {
        // The naming rule is the default title prefixed by "ite" for a URL containing "qa" in any
        // letter case, or by "internal" for the numeric marker, which is checked case-sensitively.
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
     * 获取DownloadInfoDao实例
     *
     * @param context context
     */
    public static DownloadInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadInfoDao(context);
        }
        return instance;
    }

    /**
     * 功能：根据downId删除下载信息
     *
     * @param downId 下载id
     */
    public int deleteDownloadInfo(String downId) {
        // An id that StringUtil.isBlank rejects returns 0 without touching the table; otherwise
        // the count from deleteWithLog is returned.
        if (StringUtil.isBlank(downId)) {
            return 0;
        }
        return SQLiteTemplate.newInstance(database, false).deleteWithLog("down_load_info", "downId = ?", new String[]{downId + ""});
    }

    /**
     * 功能：根据downId查询下载信息
     *
     * @param downId 下载id
     */
    public DownloadTaskInfo getDownloadInfo(String downId) {
        // Only the seven columns MAPPER reads are selected, and the id is bound as an argument and
        // matched exactly.
        String SQL = "select downId,fileSize,completeSize,type,apkname,apklocalpath,apkurl from down_load_info where downId = ? ";
        DownloadTaskInfo downloadTaskInfo = SQLiteTemplate.newInstance(database, false).rawQueryObject(MAPPER, SQL, new String[]{downId});
        return downloadTaskInfo;
    }

    /** All stored downloads, in table order. */
    public List<DownloadTaskInfo> getDownloadInfos() {
        String SQL = "select downId,fileSize,completeSize,type,apkname,apklocalpath,apkurl from down_load_info";
        return SQLiteTemplate.newInstance(database, false).rawQueryList(MAPPER, SQL, null);
    }

    /**
     * Shared by both queries. Integer columns are read with getInt and text columns with
     * getString, so any query using it must select every column named here.
     */
    public static final SQLiteTemplate.RowMapper<DownloadTaskInfo> MAPPER = new SQLiteTemplate.RowMapper<DownloadTaskInfo>() {
            @Override
            public DownloadTaskInfo mapRow(Cursor cursor, int rowId) {
                DownloadTaskInfo downloadTaskInfo = new DownloadTaskInfo();
                downloadTaskInfo.setId(cursor.getInt(cursor.getColumnIndex("fileSize")));
                downloadTaskInfo.setLevel(cursor.getInt(cursor.getColumnIndex("completeSize")));
                downloadTaskInfo.setCode(cursor.getString(cursor.getColumnIndex("downId")));
                downloadTaskInfo.setSize(cursor.getInt(cursor.getColumnIndex("type")));
                downloadTaskInfo.setTitle(cursor.getString(cursor.getColumnIndex("apkname")));
                downloadTaskInfo.setPath(cursor.getString(cursor.getColumnIndex("apklocalpath")));
                downloadTaskInfo.setRemark(cursor.getString(cursor.getColumnIndex("apkurl")));
                return downloadTaskInfo;
            }
        };

    /**
     * 功能：保存下载信息到数据库中
     *
     * @param downloadTaskInfo 下载信息
     */
    public void saveDownloadInfo(DownloadTaskInfo downloadTaskInfo) {
        StringBuilder stringBuilder = new StringBuilder();
        // Values are written into the statement text, so every non-null text value must be quoted
        // and passed through escapeSql; a null title, path or remark is written as NULL. Numbers
        // are appended bare. INSERT OR REPLACE rewrites a row only when a unique constraint
        // conflicts; otherwise it adds one.
        stringBuilder.append("INSERT OR REPLACE INTO down_load_info(");
        stringBuilder.append("downId");
        stringBuilder.append(",");
        stringBuilder.append("fileSize");
        stringBuilder.append(",");
        stringBuilder.append("completeSize");
        stringBuilder.append(",");
        stringBuilder.append("type");
        stringBuilder.append(",");
        stringBuilder.append("apkname");
        stringBuilder.append(",");
        stringBuilder.append("apklocalpath");
        stringBuilder.append(",");
        stringBuilder.append("apkurl");
        stringBuilder.append(") VALUES ");
        stringBuilder.append("('");
        // downId is always quoted and escaped; a null code becomes the text null, because
        // escapeSql goes through String.valueOf.
        stringBuilder.append(escapeSql(downloadTaskInfo.getCode())).append("'");
        stringBuilder.append(",");
        // fileSize, completeSize and type come from the id, level and size getters and are
        // appended in their string form without quotes.
        stringBuilder.append(downloadTaskInfo.getId());
        stringBuilder.append(",");
        stringBuilder.append(downloadTaskInfo.getLevel());
        stringBuilder.append(",");
        stringBuilder.append(downloadTaskInfo.getSize());
        stringBuilder.append(",");
        stringBuilder.append(downloadTaskInfo.getTitle() == null ? "NULL" : "'" + escapeSql(downloadTaskInfo.getTitle()) + "'");
        stringBuilder.append(",");
        stringBuilder.append(downloadTaskInfo.getPath() == null ? "NULL" : "'" + escapeSql(downloadTaskInfo.getPath()) + "'");
        stringBuilder.append(",");
        stringBuilder.append(downloadTaskInfo.getRemark() == null ? "NULL" : "'" + escapeSql(downloadTaskInfo.getRemark()) + "'");
        stringBuilder.append(");");
        SQLiteTemplate.newInstance(database, false).execute(stringBuilder.toString());
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(Object value) {
        // Doubles each single quote so the value stays one SQL string literal: it's becomes it''s,
        // and a null value becomes the word null.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 功能：根据downId更新完成的文件大小
     *
     * @param downId       下载id
     * @param completeSize 已完成大小
     */
    public void updateCompleteSize(String downId, int completeSize) {
        SQLiteTemplate template = SQLiteTemplate.newInstance(database, false);
        ContentValues values = new ContentValues();
        // Only completeSize changes. The row is matched by exact downId, and an id with no row
        // changes nothing.
        values.put("completeSize", completeSize);
        String strWhere = "downId = ?";
        template.update2("down_load_info", values, strWhere,new String[]{downId});
    }
}
