/*
 * Loads an ArrayList on a background thread through a supplied QueryProvider callback and caches
 * the last result in data. onStartLoading delivers the cached list at once and forces a load when
 * there is no cache or the content changed. deliverResult drops results after a reset and forwards
 * them only while started. onReset stops loading and clears the cache.
 */
package app.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.ArrayList;

public class ListLoader<E> extends AsyncTaskLoader<ArrayList<E>> {

    public ArrayList<E> data;
    public QueryProvider<E> provider;

    public ListLoader(Context context,   QueryProvider<E> provider) {
        super(context);
        this.provider = provider;
    }

    @Override
    public void deliverResult(ArrayList<E> data) {
        if (isReset()) {
            return;
        }
        this.data = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public ArrayList<E> loadInBackground() {
        return provider.onQurey();
    }

    @Override
    public void onCanceled(ArrayList<E> data) {
        super.onCanceled(data);
    }

    @Override
    public void onReset() {
        super.onReset();
        onStopLoading();
        this.data = null;
    }

    @Override
    public void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        // takeContentChanged also clears the pending-change flag, so a change seen while stopped
        // causes one reload on the next start.
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    public interface QueryProvider<E> {
        ArrayList<E> onQurey();
    }

}
