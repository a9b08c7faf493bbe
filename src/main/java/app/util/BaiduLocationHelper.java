package app.util;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * One location client. getOption hands out the client's options; after changing them,
 * applyOption gives them back to the client they came from.
 */
public class BaiduLocationHelper {
	private static final Map<LocationClientOption, BaiduLocationHelper> OWNERS = Collections.synchronizedMap(new IdentityHashMap<>());
	private final LocationClient client;
	private LocationClientOption option;

	public BaiduLocationHelper(Context context) {
		client = new LocationClient(context);
	}

	public LocationClientOption getOption() {
		if (option == null) {
			option = new LocationClientOption();
			OWNERS.put(option, this);
		}
		return option;
	}

	public static void applyOption(LocationClientOption option) {
		BaiduLocationHelper owner = OWNERS.get(option);
		if (owner != null) owner.client.setLocOption(option);
	}

	public void registerListener(BDAbstractLocationListener listener) {
		client.registerLocationListener(listener);
	}

	public void unregisterListener(BDAbstractLocationListener listener) {
		client.unRegisterLocationListener(listener);
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
