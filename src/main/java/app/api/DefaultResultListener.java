/*
 * Turns listener callbacks into Android Messages posted to the app-wide handler from
 * AppContext.getMsgHandler. Known codes become the Message what value, and unknown codes carry a
 * localized fallback text under the MsgContent key.
 */
package app.api;

import android.os.Bundle;
import android.os.Message;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

public class DefaultResultListener implements CallbackSource.ResultListener {
	/**
	 * Defaults to true, so the no-argument constructor posts every message; false builds the
	 * Message but drops it.
	 */
	private boolean showMessages = true;
	
	public DefaultResultListener() {  
	}
	
	public DefaultResultListener(boolean showMessages) {
		this.showMessages = showMessages;
	}

	@Override
	public void onError(int code, String msg) {
		Message message = new Message();
		switch (code) {
		case 1001:
			message.what = 1001; // Data exception, error request
			break;
		case 1002:
			message.what = 1002; // Network error
			break;
		case 1007:
			message.what = 1007; // time out
			break;
		// Any other code, such as 1003, leaves what at 0 and sends the unknown-exception text
		// instead of msg.
		default:
			Bundle b = new Bundle();
			b.putString("MsgContent", AppContext.getAppContext().getString(R.string.unkonw_exception));
			message.setData(b);
		}
		if (showMessages){
			AppContext.getMsgHandler().sendMessage(message);
		}
	}

	@Override
	public void onResponse(int code, String msg) {
		Message message = new Message();
		switch (code) {
		case 1000:
			message.what = 1000;
			if (msg!=null){
				Bundle b = new Bundle();
				b.putString("MsgContent", msg);
				message.setData(b);
			}
			break;
		case 1004:
			message.what = 1004; 
			if (msg!=null){
				Bundle b = new Bundle();
				b.putString("MsgContent", msg);
				message.setData(b);
			}
			break;
		// Any other code leaves what at 0 and sends the data-exception text; msg is ignored.
		default:
			Bundle b = new Bundle();
			b.putString("MsgContent", AppContext.getAppContext().getString(R.string.data_exception));
			message.setData(b);
		}
		if (showMessages){
			AppContext.getMsgHandler().sendMessage(message);
		}
	}

}
