/*
 * Shows a grid of background images. The two built-in entries, "default_one.png" and
 * "default_two.png", are decoded from assets, and every other entry is loaded from its URL or from
 * designBgDir. getView marks a cell as chosen when the "-large" form of its file name equals
 * selectedFileName, and shows a download icon unless that large file already exists in the app's
 * background directory. The constructor cuts the selected path down to its last segment so these
 * name comparisons match.
 */
package app.gallery;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.raltarel.civetphone.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import selrano.config.AppConstant;
import app.model2.ListItemConfig;
import app.util.ImageLoader;
import app.util.ImageUtils;

public class DesignBackgroundAdapter extends BaseAdapter
{
    public Context context;
    public LayoutInflater inflater;
    public List<ListItemConfig> items;
    public String selectedFileName;
    /**
     * Base address for titles that don't start with http: AppConstant.selranoBaseUrl followed by
     * "designBGs/".
     */
    public String designBgDir;

    public DesignBackgroundAdapter(List<ListItemConfig> items, Context context, String selectedFileName) {
        this.items = items;
        this.context = context;
        this.inflater = ((LayoutInflater)context.getSystemService("layout_inflater"));
        this.designBgDir = (AppConstant.selranoBaseUrl + "designBGs/");
        // Keeps only the text after the last "/", e.g. "x/y/sea-large.jpg" becomes
        // "sea-large.jpg"; a null selection leaves the field null, so no cell is marked.
        if (selectedFileName != null) {
            this.selectedFileName = selectedFileName.substring(selectedFileName.lastIndexOf("/") + 1);
        }
    }

    /**
     * Returns null when the asset can't be opened or decoding runs out of memory, and getView then
     * leaves the image unset.
     */
    public final Bitmap loadAssetBitmap(String name) {
        AssetManager am = this.context.getResources().getAssets();
        InputStream is = null;
        Bitmap bmp = null;
        try {
            is = am.open(name);
            try {
                bmp = BitmapFactory.decodeStream(is);
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Replaces the contents of the list given to the constructor in place, so any other holder of
     * that list sees the change; passing that same list clears it before the copy, leaving it
     * empty.
     */
    public void setItems(List<ListItemConfig> i) {
        this.items.clear();
        this.items.addAll(i);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder = null;
        final String title = this.items.get(position).getTitle();
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.bgimage, parent, false);
            holder = new ViewHolder2();

            holder.bigImage = ((ImageView)convertView.findViewById(R.id.bigbgimage));
            holder.chooseImage = ((ImageView)convertView.findViewById(R.id.choose_imageview));
            holder.downloadIcon = ((ImageView)convertView.findViewById(R.id.down_load));
            holder.progress = ((ProgressBar)convertView.findViewById(com.artifex.R.id.progress_horizontal));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2)convertView.getTag();
        }
        // Built-in entries are decoded from assets on every bind and given rounded corners.
        if ("default_one.png".equals(title) || "default_two.png".equals(title))
        {
            Bitmap bitmap = loadAssetBitmap(title);
            if (bitmap != null) {
                holder.bigImage.setImageBitmap(ImageUtils.toRoundedCorners(bitmap, 15));
            }
        } else {
            // fileName is the last "/" segment of title, e.g. "bgs/sea.jpg" gives "sea.jpg", which
            // is loaded from designBgDir + "sea.jpg" unless the title starts with http in any
            // case.
            String fileName = title.split("/")[(title.split("/").length - 1)];
            String bitmapName = AppConstant.appFilesPath + File.separator + ImageUtils.backgroundImgDir;
            fileName.substring(0, fileName.indexOf("."));
            fileName.substring(fileName.indexOf("."), fileName.length());
            if (title.toLowerCase().startsWith("http"))
            {
                ImageLoader.loadDefault(this.context, title, holder.bigImage);
            }
            else
            {
                ImageLoader.loadPath(this.context, this.designBgDir + fileName, fileName, holder.bigImage);
            }
        }
        String bitmapName = AppConstant.appFilesPath + File.separator + ImageUtils.backgroundImgDir;

        if (("default_one.png".equals(title)) || ("default_two.png".equals(title)))
        {

            holder.progress.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);
            // Inserts "-large" before the first dot, so "default_one.png" becomes
            // "default_one-large.png"; a title without a dot makes indexOf return -1 and substring
            // throw.
            String s = title.substring(0, title.indexOf(".")) + "-large" + title.substring(title.indexOf("."), title.length());
            if (s.equals(this.selectedFileName)) {
                holder.chooseImage.setVisibility(View.VISIBLE);
            } else {
                holder.chooseImage.setVisibility(View.GONE);
            }
        } else {
            String[] names = title.split("/");
            String beforeName = names[(names.length - 1)];
            // Splitting beforeName by "/" again gives beforeName back, since it is already the
            // last segment.
            String name = beforeName.split("/")[(beforeName.split("/").length - 1)];
            // path of the downloaded large version of the background
            beforeName = bitmapName + "/" + name.substring(0, beforeName.indexOf(".")) + "-large" + name.substring(name.indexOf("."), name.length());
            // For a title ending in "sea.jpg", beforeName is now the background directory path
            // plus "/sea-large.jpg", and name becomes "sea-large.jpg", the form compared with
            // selectedFileName.
            name = name.substring(0, name.indexOf(".")) + "-large" + name.substring(name.indexOf("."), name.length());
            if (name.equals(this.selectedFileName))
                holder.chooseImage.setVisibility(View.VISIBLE);
            else {
                holder.chooseImage.setVisibility(View.GONE);
            }
            holder.downloadIcon.setVisibility(View.VISIBLE);
            // The progress bar is hidden on both paths; only whether the large file exists on disk
            // decides if the download icon shows.
            if (new File(beforeName).exists()) {
                holder.progress.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                holder.progress.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    public class ViewHolder2 {
        public ImageView bigImage;
        public ImageView chooseImage;
        public ImageView downloadIcon;
        public ProgressBar progress;
    }
}
