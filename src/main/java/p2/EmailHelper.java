package p2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens the user's mail app with a new mail to the given address. */
public class EmailHelper {
	private final Context context;
	private final String address;

	public EmailHelper(Context context, String address) {
		this.context = context;
		this.address = address;
	}

	public void sendMail() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, address).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
