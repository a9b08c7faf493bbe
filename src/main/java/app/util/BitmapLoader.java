package app.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Decodes the picture behind a content uri. */
public class BitmapLoader {
	public static Bitmap decodeUri(ContentResolver resolver, Uri uri) throws IOException {
		try (InputStream in = resolver.openInputStream(uri)) {
			Bitmap bm = in == null ? null : BitmapFactory.decodeStream(in);
			if (bm == null) throw new IOException("no picture at " + uri);
			return bm;
		}
	}
}
