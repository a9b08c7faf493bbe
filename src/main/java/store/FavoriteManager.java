package store;

import android.content.Context;

import app.model2.ChatRecord;
import app.store.CollectDao;

/** The user's collected items (im_collect, see CollectDao). */
public class FavoriteManager {

    public static FavoriteManager instance;
    public Context context;

    public FavoriteManager(Context context) {
        this.context = context;
    }

    public static synchronized FavoriteManager getInstance(Context context) {
        if (instance == null) {
            instance = new FavoriteManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Collects a record (see CollectDao.insertCollect): >0 a new row, 0 already collected. */
    public long insertCollect(ChatRecord record, int type) {
        return CollectDao.getInstance(context).insertCollect(record, type);
    }
}
