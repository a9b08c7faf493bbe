/*
 * Runs a caller-supplied query on a background thread through the AndroidX loader framework and
 * keeps the last list it produced. loadInBackground calls the QueryCallback; deliverResult caches
 * each list and passes it on only while the loader is started. Starting re-delivers the cached
 * list and reloads when there is none or the content changed; stopping cancels, and resetting also
 * clears the cache.
 */
package com.raltarel.civetphone.model.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;

public class SearchSupportLoader<E> extends AsyncTaskLoader<ArrayList<E>> {
    public interface QueryCallback<E>{
       public ArrayList<E> onQurey();
    }
    public ArrayList<E>results;
    
    public QueryCallback<E> queryCallback;
    
    public SearchSupportLoader(Context context,QueryCallback<E> queryCallback) {
        super(context);
        this.queryCallback=queryCallback;
    }
   
    @Override
    public void deliverResult(ArrayList<E> data) {
        // After a reset, results from a load that was still running are dropped and not cached.
        if(isReset()){
            return;
        }
        results=data;
        if(isStarted()){
            super.deliverResult(data);
        }
    }
   
    @Override
    public ArrayList<E> loadInBackground() {
        return queryCallback.onQurey();
    }
    
    @Override
    public void onCanceled(ArrayList<E> data) {
       super.onCanceled(data);
    }
    
    @Override
    public void onReset() {
      super.onReset();
      onStopLoading();
      results=null;
    }
    
   
    @Override
    public void onStartLoading() {
        if(results!=null){
            deliverResult(results);
        }
        if(takeContentChanged()||results==null){
            forceLoad();
        }
    }
    
    @Override
    public void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }
    
}
