package p2;

import android.content.Context;

public class EmailHelper {
	private final Context context;
	private final String address;

	public EmailHelper(Context context, String address) {
		this.context = context;
		this.address = address;
	}
}
