package app.adapter2;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import app.model2.ImageConfig;

/** The album folder list (folder, cover and picture count) under the name the picker uses; see FolderAdapter. */
public class FolderListAdapter extends FolderAdapter {

	public FolderListAdapter(Context context, List<ImageConfig> items, HashMap<String, Integer> imageCounts) {
		super(context, items, imageCounts);
	}
}
