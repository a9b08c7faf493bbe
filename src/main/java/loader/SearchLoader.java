package loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.util.ArrayList;

/**
 * Runs a screen's search off the UI thread and keeps the last result, which it hands back on a
 * restart instead of searching again.
 */
public class SearchLoader<E> extends AsyncTaskLoader<ArrayList<E>> {

    public interface SearchQuery<E> {
        ArrayList<E> onQurey();
    }

    public ArrayList<E> results;
    public SearchQuery<E> query;

    public SearchLoader(Context context, SearchQuery<E> query) {
        super(context);
        this.query = query;
    }

    @Override
    public ArrayList<E> loadInBackground() {
        return query.onQurey();
    }

    @Override
    public void deliverResult(ArrayList<E> data) {
        if (isReset()) {
            return;
        }
        results = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (results != null) {
            deliverResult(results);
        }
        if (takeContentChanged() || results == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        results = null;
    }
}
