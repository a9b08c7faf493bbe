package app.util;

import android.content.Context;
import android.widget.Toast;

import com.raltarel.civetphone.app.AppContext;

public class ToastUtil {
	public static void showToast(Context ct, int id,int duration){
		// The cast requires the application class to be AppContext. Any other Application subclass
		// throws ClassCastException.
		AppContext appContext = ((AppContext) ct.getApplicationContext());
		appContext.isRunningForeground(ct);
		Toast.makeText(ct, id, duration).show();
	}
	
	public static void showText(Context ct, CharSequence text,int duration){
		AppContext appContext = ((AppContext) ct.getApplicationContext());
		appContext.isRunningForeground(ct);
		Toast.makeText(ct, text, duration).show();
	}
}
