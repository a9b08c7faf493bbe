package gallery;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.MultiChoiceAllSdcardImageAndVideoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The picture-and-video picker's full-screen preview: the pages of ImageGridAdapter over the
 * picker's items ("imagePath", "fileHolder"; the camera button is left out), selected into
 * MultiChoiceAllSdcardImageAndVideoActivity.selectCount; a video's page carries a play icon
 * (id videoIcon, its path as the tag under that id) that hands the click to the screen.
 */
public class VideoGridAdapter extends ImageGridAdapter {

    private final View.OnClickListener playListener;

    public VideoGridAdapter(Context context, ArrayList<HashMap<String, Object>> items, int selectedTotal,
                            int selectedInFolder, String fileName, int limitSize, String resType,
                            View.OnClickListener playListener) {
        super(context, pathsOf(items, "imagePath"), pathsOf(items, "fileHolder"), selectedTotal,
            selectedInFolder, fileName, limitSize, resType, MultiChoiceAllSdcardImageAndVideoActivity.selectCount);
        this.playListener = playListener;
    }

    private static List<String> pathsOf(List<HashMap<String, Object>> items, String key) {
        List<String> out = new ArrayList<String>();
        if (items == null) return out;
        for (HashMap<String, Object> item : items) {
            if ("camera".equals(String.valueOf(item.get("type")))) continue;
            Object value = item.get(key);
            out.add(value != null ? value.toString() : null);
        }
        return out;
    }

    private static boolean isVideo(String path) {
        String lower = path == null ? "" : path.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mov")
            || lower.endsWith(".avi") || lower.endsWith(".mkv");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout page = (FrameLayout) super.getView(position, convertView, parent);
        String path = paths.get(position);
        ImageView play = (ImageView) page.findViewById(R.id.videoIcon);
        if (play == null) {
            play = new ImageView(context);
            play.setId(R.id.videoIcon);
            play.setImageResource(android.R.drawable.ic_media_play);
            page.addView(play, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        play.setVisibility(isVideo(path) ? View.VISIBLE : View.GONE);
        play.setTag(R.id.videoIcon, path);
        play.setOnClickListener(playListener);
        return page;
    }
}
