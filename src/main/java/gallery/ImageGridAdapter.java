package gallery;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.MultiChoiceAllSdcardImageActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.ImageUtils;
import app.util.ToastUtil;

/**
 * The picture picker's full-screen preview (a ViewFlow page per picture): each page shows its
 * picture with a check box that adds the path to, or takes it out of, the picker's selection kept
 * per album (MultiChoiceAllSdcardImageActivity.selectCount), at most limitSize in all; with a limit
 * of 1 a new choice replaces the old one.
 */
public class ImageGridAdapter extends BaseAdapter {

    protected final Context context;
    protected final List<String> paths;
    protected final List<String> holders;
    protected final String fileName;
    protected final int limitSize;
    protected final String resType;
    protected final Map<String, List<String>> selections;
    protected int selectedTotal;
    protected int selectedInFolder;

    public ImageGridAdapter(Context context, ArrayList<String> paths, int selectedTotal, int selectedInFolder,
                            String fileName, int limitSize, ArrayList<String> holders, String resType) {
        this(context, paths, holders, selectedTotal, selectedInFolder, fileName, limitSize, resType,
            MultiChoiceAllSdcardImageActivity.selectCount);
    }

    protected ImageGridAdapter(Context context, List<String> paths, List<String> holders, int selectedTotal,
                               int selectedInFolder, String fileName, int limitSize, String resType,
                               Map<String, List<String>> selections) {
        this.context = context;
        this.paths = paths != null ? paths : new ArrayList<String>();
        this.holders = holders != null ? holders : new ArrayList<String>();
        this.selectedTotal = selectedTotal;
        this.selectedInFolder = selectedInFolder;
        this.fileName = fileName;
        this.limitSize = limitSize;
        this.resType = resType;
        this.selections = selections;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The album a page's picture is filed under. */
    protected String folderOf(int position) {
        return position < holders.size() ? holders.get(position) : fileName;
    }

    protected boolean isSelected(String path) {
        for (List<String> list : selections.values()) {
            if (list.contains(path)) return true;
        }
        return false;
    }

    /** Adds or removes a path; false when the limit leaves no room. */
    protected boolean select(String folder, String path, boolean on) {
        List<String> list = selections.get(folder);
        if (!on) {
            if (list != null) {
                list.remove(path);
                if (list.isEmpty()) selections.remove(folder);
            }
            selectedTotal = Math.max(0, selectedTotal - 1);
            return true;
        }
        if (limitSize == 1) {
            selections.clear();
            selectedTotal = 0;
        } else if (selectedTotal >= limitSize) {
            ToastUtil.show(context.getResources().getString(R.string.picture_limit_part1) + limitSize
                + context.getResources().getString(R.string.picture_limit_part2));
            return false;
        }
        if (list == null || limitSize == 1) {
            list = new ArrayList<String>();
            selections.put(folder, list);
        }
        list.add(path);
        selectedTotal++;
        return true;
    }

    protected FrameLayout newPage() {
        FrameLayout page = new FrameLayout(context);
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
        CheckBox check = new CheckBox(context);
        page.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return page;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FrameLayout page = (FrameLayout) convertView;
        if (page == null) page = newPage();
        final String path = paths.get(position);
        ImageUtils.loadImage(context, path, (ImageView) page.getChildAt(0), R.drawable.no_image);
        final CheckBox check = (CheckBox) page.getChildAt(1);
        check.setOnCheckedChangeListener(null);
        check.setChecked(isSelected(path));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (!select(folderOf(position), path, checked)) {
                    button.setChecked(false);
                }
            }
        });
        return page;
    }
}
