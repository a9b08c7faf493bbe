/*
 * Runs SwitchTimeSyncTask.syncRecords with the stored context in the background; the constructor
 * does not keep its user argument.
 */
package app.account;

import android.content.Context;
import android.os.AsyncTask;

import app.model2.PreferenceConfig;

public class InitDataTask extends AsyncTask<String, Integer , Integer> {
	public Context context;

	public InitDataTask(Context context, PreferenceConfig user) {
		this.context = context;
	}

	@Override
	public Integer doInBackground(String... arg0) {
		SwitchTimeSyncTask.syncRecords(context);
		return null;
	}
}
