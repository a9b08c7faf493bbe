package net.belnofen.ysng;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/** The file path behind a content or document uri picked by the user; null when it has none. */
public class GetPathFromUri4kitkat {
	public String getPath(Context context, Uri uri) {
		if (DocumentsContract.isDocumentUri(context, uri)) {
			String id = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				String[] split = id.split(":");
				if ("primary".equalsIgnoreCase(split[0])) return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
				return null;
			}
			if ("com.android.providers.downloads.documents".equals(authority)) {
				if (id.startsWith("raw:")) return id.substring(4);
				try {
					return dataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id)), null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			if ("com.android.providers.media.documents".equals(authority)) {
				String[] split = id.split(":");
				Uri content = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
						: "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
				return content == null || split.length < 2 ? null : dataColumn(context, content, "_id=?", new String[]{split[1]});
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) return dataColumn(context, uri, null, null);
		if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
		return null;
	}

	private static String dataColumn(Context context, Uri uri, String selection, String[] args) {
		try (Cursor c = context.getContentResolver().query(uri, new String[]{"_data"}, selection, args, null)) {
			if (c != null && c.moveToFirst()) return c.getString(c.getColumnIndexOrThrow("_data"));
		} catch (RuntimeException e) {
			return null;
		}
		return null;
	}
}
