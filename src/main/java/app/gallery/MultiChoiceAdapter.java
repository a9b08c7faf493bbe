/*
 * Backs a multi-select picture grid whose selection lives in the static selectCount map of
 * MultiChoiceAllSdcardImageAndVideoActivity, keyed by an item's icon value with a list of selected
 * cover paths per key. getView loads each cover thumbnail through ImageCache and draws the check
 * mark from that map. It also attaches a handler to the check area that adds or removes the item's
 * cover while keeping the selection plus PostWordPictureActivity.imageCount below maxCount. After
 * every toggle the grid is redrawn and the counter TextView given to setCountText is refreshed, so
 * setCountText must be called before the first click.
 */
package app.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.MultiChoiceAllSdcardImageAndVideoActivity;
import com.raltarel.civetphone.app.ui.PostWordPictureActivity;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.contact.ImageCache;
import app.model2.ImageConfig;
import trace.ClickTracer;

/**
 * 多选数据
 */
public class MultiChoiceAdapter extends BaseAdapter {
    public Context context;
    /**
     * Replaced wholesale by the constructor and updateItems; the adapter holds the caller's list
     * itself.
     */
    public List<ImageConfig> items = new ArrayList<>();
    public LayoutInflater inflater;
    public View.OnClickListener itemClickListener;
    /**
     * Running count moved by each toggle from the constructor's starting value; the limit check
     * and the counter text are computed from selectCount instead.
     */
    public int selectedCount = 0;
    /**
     * A new pick is allowed only while the selected paths plus PostWordPictureActivity.imageCount
     * are strictly below this bound.
     */
    public int maxCount;
    /**
     * Flattened copy of every path in selectCount, rebuilt on each getView call and read by the
     * click handlers for the limit check.
     */
    public ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Must be set through setCountText before a check area is clicked, since the handler writes to
     * it without a null check.
     */
    public TextView countText = null;


    public MultiChoiceAdapter(Context context, List<ImageConfig> items,
                              View.OnClickListener itemClickListener, int selectedCount, int maxcount) {
        super();
        this.context = context;
        this.items = items;
        this.itemClickListener = itemClickListener;
        this.selectedCount = selectedCount;
        this.maxCount = maxcount;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final ImageConfig item = items.get(position);
        // Writes the current row position into the item each time the row is drawn; the same item
        // is tagged on the thumbnail at the end.
        item.setWidth(position);
        ChoiceViewHolder holder = null;
        if (convertView == null) {
            holder = new ChoiceViewHolder();
            view = inflater.inflate(R.layout.multi_choice_detail_item, null);
            holder.checkImage = (ImageView) view
                    .findViewById(R.id.item_ChkImageInfo);
            holder.thumbImage = (ImageView) view
                    .findViewById(R.id.item_ImgImageInfo);
            holder.checkLayout = (RelativeLayout) view.findViewById(R.id.check_layout);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ChoiceViewHolder) view.getTag();
        }

        String path = item.getCover();
        // A null return makes the cell show a gray placeholder below; the callback sets the
        // drawable on the view it is handed once one is delivered.
        Drawable cachedImage = ImageCache.loadSmallSquareDrawable(path,
                holder.thumbImage, 100, new ImageCache.ImageCallback() {

                    @Override
                    public void onDrawableLoaded(Drawable drawable,
                                                 ImageView imageView, String imageUrl) {
                        // Null drawables are ignored, leaving the gray placeholder in place.
                        if (drawable != null) {
                            imageView.setImageDrawable(drawable);
                        }
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {

                    }
                });
        if (cachedImage == null) {
            holder.thumbImage.setImageDrawable(null);
            holder.thumbImage.setImageResource(R.color.gray);
        }
        // Rebuilt every time a row is drawn so the click handler's limit check counts selections
        // under every key, not just this item's.
        selectedPaths.clear();
        for (String key : MultiChoiceAllSdcardImageAndVideoActivity.selectCount.keySet()) {
            selectedPaths.addAll(MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(key));
        }

        holder.checkImage.setVisibility(View.VISIBLE);
        // Thumbnail taps go to the caller's listener; only the check area toggles selection.
        holder.thumbImage.setOnClickListener(itemClickListener);
        holder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracer.onClickStart(view);
                try{
                    // Three cases: the key already holds this cover (deselect), the key exists
                    // without it (add if under limit), or the key is absent (create a one-element
                    // list if under limit).
                    if (MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(item.getIcon()) != null) {
                        if (MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(item.getIcon()).contains(item.getCover())) {
                            selectedCount--;
                            MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(item.getIcon()).remove(item.getCover());
                            // Empty lists are removed, so a key present in selectCount always
                            // holds at least one path, which keeps the null check above
                            // meaningful.
                            if (MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(item.getIcon()).size() == 0) {
                                MultiChoiceAllSdcardImageAndVideoActivity.selectCount.remove(item.getIcon());
                            }
                        } else {
                            // Example: with maxCount 9, imageCount 3 and six paths selected, 6 + 3
                            // = 9 is not below 9, so the pick is refused with the limit toast.
                            if (selectedPaths.size() + PostWordPictureActivity.imageCount < maxCount) {
                                selectedCount++;
                                MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(item.getIcon()).add(item.getCover());
                            } else {
                                ToastUtil.show(context.getResources().getString(R.string.picture_limit_part1) + maxCount + context.getResources().getString(R.string.picture_limit_part2));
                            }
                        }
                    } else {
                        if (selectedPaths.size() + PostWordPictureActivity.imageCount < maxCount) {
                            List<String> paths = new ArrayList<>();
                            paths.add(item.getCover());
                            MultiChoiceAllSdcardImageAndVideoActivity.selectCount.put(item.getIcon(), paths);
                            selectedCount++;
                        } else {
                            ToastUtil.show(context.getResources().getString(R.string.picture_limit_part1) + maxCount + context.getResources().getString(R.string.picture_limit_part2));
                        }
                    }
                    // Redraws all rows so every check mark and selectedPaths reflect the change;
                    // the counter then shows the total across all keys.
                    notifyDataSetChanged();
                    countText.setText(Integer.toString(countSelectedImages()));
                }finally {
                    ClickTracer.onClickEnd();
                }

            }
        });
        // The check mark is read from the static map on every bind, so a recycled cell shows the
        // selection of the item it now holds.
        if (MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(item.getIcon()) != null) {
            if (MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(item.getIcon()).contains(item.getCover())) {
                holder.checkImage.setBackgroundResource(R.drawable.receive_check);
            } else {
                holder.checkImage.setBackgroundResource(R.drawable.blue_unselected);
            }
        } else {
            holder.checkImage.setBackgroundResource(R.drawable.blue_unselected);
        }

        holder.thumbImage.setTag(item);
        return view;
    }


    /**
     * Swaps in a new list and redraws; selectCount is untouched, so earlier selections stay
     * counted toward the limit.
     */
    public void updateItems(List<ImageConfig> items, int maxSize) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Totals the lengths of all lists in selectCount, so a path listed under two keys counts
     * twice.
     */
    public final int countSelectedImages() {
        List list = new ArrayList();
        for (String key : MultiChoiceAllSdcardImageAndVideoActivity.selectCount.keySet()) {
            list.addAll(MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(key));
        }
        return list.size();
    }

    public void setCountText(TextView countText) {
        this.countText = countText;
    }

    public class ChoiceViewHolder {
        public RelativeLayout checkLayout;
        public ImageView checkImage;
        public ImageView thumbImage;
    }

}
