/*
 * Keeps a process-wide, in-memory map from a list id to subscription beans. getCachedList answers
 * from the map when the id is present. For an uncached id it loads only id "-1", the subscribed
 * list, through SubscribeManager, and caches that list only when it is non-empty.
 */
package app.store;

import android.content.Context;

import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.database.DatabaseManager;
import app.model2.SubscribeMainBean;
import app.util.SelranoUtil;

public class ListCache {
    public static ListCache instance;

    /**
     * Static, so entries outlive the singleton and nothing here ever removes them.
     */
    public static HashMap<String, List<SubscribeMainBean>> cache = new HashMap<String, List<SubscribeMainBean>>();

    public static ListCache getInstance(Context c) {
        if (null == instance) {
            instance = new ListCache(c);
        }
        return instance;
    }

    public ListCache(Context c) {
        if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
            DatabaseManager.getInstance(c, "ite" + SelranoUtil.getLoginConfig(c).getUserAccount());
        } else {
            if (ConfigProperty.resolveWsUrl().contains("10.134"))
                DatabaseManager.getInstance(c, "internal" + SelranoUtil.getLoginConfig(c).getUserAccount());
            else
                DatabaseManager.getInstance(c, SelranoUtil.getLoginConfig(c).getUserAccount());
        }
    }

    public List<SubscribeMainBean> getCachedList(String id, Context context) {
        List<SubscribeMainBean> beens = new ArrayList<SubscribeMainBean>();
        // The cached list object itself is returned, so a caller that changes it changes the
        // cache.
        if (cache.containsKey(id)) {
            beens = cache.get(id);
        } else {
            if (id.equals("-1")) {
                // 已订阅号
                beens = SubscribeManager.getInstance(context).getAllSubscribed();
                // A null or empty result is not stored, so the next call queries again; any other
                // uncached id yields a new empty list.
                if (null != beens && beens.size() > 0) {
                    cache.put(id, beens);
                }
            }
        }
        return beens;
    }

}
