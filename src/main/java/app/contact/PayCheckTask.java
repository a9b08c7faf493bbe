/*
 * Shows a progress dialog, builds a payment-check URL from the order's trade number and the login
 * config's number, then opens it in WebViewActivity. The dialog stays up until onPostExecute has
 * started that activity.
 */
package app.contact;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;

import app.dialog.DialogHelper;
import app.util.SelranoUtil;
import selrano.config.AppConstant;
import model.Order;

public class PayCheckTask extends AsyncTask<String, String, String> {
	public Context context;
	public Order payOrder;
	public BaseActivity activity;
	public DialogHelper dialog;

	public PayCheckTask(Order payOrder, BaseActivity activity) {
		this.activity = activity;
		context = activity.getContext();
		this.payOrder = payOrder;
		dialog = new DialogHelper(this.activity);
	}

	@Override
	public void onPreExecute() {
		dialog.showProgressDialogWithKey("", context.getResources().getString(R.string.in_apply_paying), null, false);
		super.onPreExecute();
	}

	@Override
	public void onProgressUpdate(String... values) {
	}

	@Override
	public String doInBackground(String... params) {
		// No network call happens here; the background step only builds the string passed to
		// onPostExecute.
		String url = AppConstant.webBaseUrl + "selrano2016/paySelranoCheck.php?tradeno=" + payOrder.getTradeNo() + "&civetno=" + SelranoUtil.getLoginConfig(context).getSelranoNo();
		return url;
	}

	@Override
	public void onPostExecute(String url) {
		if (url != null) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			intent.setClass(context, WebViewActivity.class);
			bundle.putString("url.key", url);
			bundle.putString("flag", "ProductListActivity");
			intent.putExtras(bundle);
			// The result comes back to the activity's onActivityResult with request code 507; the
			// "flag" extra names ProductListActivity.
			activity.startActivityForResult(intent, 507);
			dialog.dismiss();
		}

	}

}
