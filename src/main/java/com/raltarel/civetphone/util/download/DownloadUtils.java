package com.raltarel.civetphone.util.download;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import trace.ClickTracer;

/** Downloads a url to a file on a worker thread; the handler gets message 1 when done, -1 on failure. */
public class DownloadUtils {
	public static void download(final String url, final String filePath, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				boolean ok = false;
				try {
					File file = new File(filePath);
					if (file.getParentFile() != null) file.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					ClickTracer.track(conn);
					if (ClickTracer.getResponseCode(conn) == HttpURLConnection.HTTP_OK) {
						try (InputStream in = ClickTracer.getInputStream(conn); OutputStream out = new FileOutputStream(file)) {
							byte[] buf = new byte[8192];
							int n;
							while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
						}
						ok = true;
					}
					conn.disconnect();
				} catch (Exception e) {
					ok = false;
				}
				if (handler != null) handler.sendMessage(handler.obtainMessage(ok ? 1 : -1, filePath));
			}
		}).start();
	}
}
