/*
 * Renders orders, and each row shows the order number, date, state and price, plus the first
 * product's quantity, title and picture. Each order object is stored as a tag on three row views
 * so click handling can read it back. The picture is first looked up as a local file: its name is
 * the last segment of the picture URL, inside emojiDir under the app files path. If that gives no
 * drawable, ImageDownloader fetches it from the URL's directory. The picture view's goods_pic tag
 * holds the URL the row currently wants, and both callbacks drop results for any other URL, since
 * a reused row may be rebound before loading finishes.
 */
package app.adapter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import app.contact.ImageCache;
import app.download.ImageDownloader;
import model.Order;
import model.Product;
import selrano.config.AppConstant;
import app.util.ImageUtils;

import java.io.File;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

    public List<Order> orders;
    public Context context;

    public LayoutInflater inflater;

    public OrderListAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list; otherwise the index must be in range.
        return orders == null ? null : orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final  Order o = orders.get(position);
        OrderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_list_item, null);
            holder = new OrderViewHolder();
            holder.orderNoView = (TextView) convertView.findViewById(R.id.order_no);
            holder.orderDateView = (TextView) convertView.findViewById(R.id.order_date);
            holder.orderStateView = (TextView) convertView.findViewById(R.id.order_state);
            holder.priceView = (TextView) convertView.findViewById(R.id.goods_price);
            holder.goodsTitleView = (TextView) convertView.findViewById(R.id.goods_title);
            holder.goodsPicView = (ImageView) convertView.findViewById(R.id.goods_pic);
            holder.goodsQtyView = (TextView) convertView.findViewById(R.id.goods_qty);

            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        holder.orderNoView.setText(o.getOrderNo());
        holder.orderNoView.setTag(o);

        holder.orderDateView.setText(o.getOrderDate());
        holder.orderDateView.setTag(o);

        holder.orderStateView.setText(o.getOrderState());
        // The price string is parsed as a double and truncated toward zero before the unit is
        // appended, so "12.9" shows as 12 followed by the unit.
        holder.priceView.setText((int)Double.parseDouble(o.getPrice())+o.getPriceUnit());

        if(o.getProducts()!=null && o.getProducts().size()>0 ){
            // Only the first product's quantity is shown, placed between two string resources.
            int productSize = o.getProducts().get(0).getQuantity();
            holder.goodsQtyView.setText(
                    context.getResources().getString(R.string.commodity_number_part1)
                    +productSize
                    +context.getResources().getString(R.string.commodity_number_part2));
        } else {
            // Clears text a reused view may still hold from another order.
            holder.goodsQtyView.setText("");
            holder.goodsTitleView.setText("");
        }


        holder.orderStateView.setTag(o);
        // Clearing the image and the URL tag first keeps an order without a picture from showing a
        // reused row's old image. It also makes callbacks still pending for an earlier URL fail
        // the tag check.
        holder.goodsPicView.setImageDrawable(null);
        holder.goodsPicView.setTag(R.id.goods_pic, null);
        if(o.getProducts() !=null && o.getProducts().size()>0) {
            holder.goodsTitleView.setText(o.getProducts().get(0).getTitle());

            if (o.getProducts().get(0).getPicUrl() != null) {
                final String pic = o.getProducts().get(0).getPicUrl();
                holder.goodsPicView.setTag(R.id.goods_pic, pic);

                // For "x/y/a.png", index is 3, so fileName is "a.png" and dirPath is "x/y/". With
                // no slash, index is -1, fileName is the whole string and dirPath is empty.
                final int index = pic.lastIndexOf("/");
                final String fileName = pic.substring(index + 1);
                final String sdcardPath = AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator + fileName;

                String path = o.getProducts().get(0).getPicUrl();
                final String dirPath = path.substring(0, index + 1);

                ImageCache.loadSmallSquareDrawable(sdcardPath, holder.goodsPicView,500, new ImageCache.ImageCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {
                        // Skips the bitmap if this view has since been bound to a different
                        // picture.
                        if (!pic.equals(imageView.getTag(R.id.goods_pic))) return;
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onDrawableLoaded(Drawable drawable, ImageView imageView, String filePath) {
                        if (!pic.equals(imageView.getTag(R.id.goods_pic))) return;
                        // A null drawable means no local file, so the image is downloaded from
                        // dirPath into the same emojiDir.
                        if (drawable == null) {
                            ImageDownloader.getInstance().showImageInDir(imageView, dirPath, fileName, ImageUtils.emojiDir, 0, 0);
                        } else {
                            imageView.setImageDrawable(drawable);
                        }
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Caches the row's child views so getView avoids a findViewById lookup on each reuse.
     */
    public class OrderViewHolder {
        public TextView orderNoView;
        public TextView orderDateView;
        public TextView orderStateView;
        public TextView priceView;
        public TextView goodsTitleView;
        public ImageView goodsPicView;
        public TextView goodsQtyView;

    }
}
