/*
 * Supplies square grid cells that show the picture of each chat message, choosing how to read its
 * parsed content from the message state. getView reuses or inflates a cell sized itemSize by
 * itemSize, then loads the picture from a URL for screenshot messages, or for media messages from
 * a local file named by the message uuid under a per-user folder. When that file is absent it
 * falls back to the message's binary value. A sign view marks video cells and is hidden for images
 * and screenshots.
 */
package app.gallery;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.IMMessage;

import java.io.File;
import java.util.List;

import app.message.BaseMsg;
import app.message.MediaMsg;
import app.message.ScreenshotMessage;
import app.util.SelranoUtil;
import app.util.ImageLoader;
import app.util.ImageUtils;
import selrano.config.AppConstant;

public class ChatMediaAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater = null;
    /**
     * Side length in pixels of every cell, applied in getView as both width and height of a newly
     * inflated cell.
     */
    public int itemSize = 0;
    public List<IMMessage> messages;

    public ChatMediaAdapter(Context context, List<IMMessage> messages, int itemSize) {

        this.messages = messages;
        this.context = context;
        this.itemSize = itemSize;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        IMMessage iMMessage = messages.get(position);


        // Only one of these is assigned, depending on the state; the later branches use that to
        // pick the loading path and the sign view's visibility.
        MediaMsg mediaMsg = null;
        ScreenshotMessage scMsg = null;

        // state 6 marks a screenshot message
        if (iMMessage.getState() == 6) {
            scMsg = (ScreenshotMessage) iMMessage.getParsedContent();
        } else {
            mediaMsg = (MediaMsg) messages.get(position).getParsedContent();
        }

        ViewHolder2 holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_media_griditem, parent, false);
            // Layout params are set only on freshly inflated cells, so a recycled cell keeps the
            // size it got when it was created.
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            holder = new ViewHolder2();
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
            holder.signView = convertView.findViewById(R.id.sign_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        if (scMsg != null) {
            String url = scMsg.getUrl();
            ImageLoader.loadDefault(context, url, holder.imageView);
        } else {
            // Local path is appFilesPath/chatImgDir/<lowercased login user name>/<uuid>; for user
            // "Alice" and uuid "u1" the file looked up ends in alice/u1.
            String imgPath = AppConstant.appFilesPath + File.separator + ImageUtils.chatImgDir + File.separator;
            String userName = SelranoUtil.getLoginConfig(context).getUserName().toLowerCase();
            imgPath += userName + File.separator;
            String imagePath = imgPath + mediaMsg.getUuid();
            File file = new File(imagePath);

            if (file.exists()) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);

                ImageLoader.loadFileThumbnail(context, file, 0.1f, R.drawable.no_image, holder.imageView);
            } else {
                // No local copy exists, so the loader gets the message's binary value instead of a
                // file.
                ImageLoader.loadSimple(context, mediaMsg.getBinValue(), holder.imageView);
            }
        }

        // Screenshots leave mediaMsg null and always hide the sign; a media type other than image
        // or video leaves the sign view's visibility untouched.
        if (mediaMsg != null) {
            if (mediaMsg.getType() == BaseMsg.MsgType.image) {
                holder.signView.setVisibility(View.GONE);
            } else if (mediaMsg.getType() == BaseMsg.MsgType.video) {
                holder.signView.setVisibility(View.VISIBLE);
                holder.signView.setBackgroundResource(R.drawable.chat_video_sign);
            }
        } else {
            holder.signView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the two child views of a cell in its tag so recycled cells skip the view lookups.
     */
    public class ViewHolder2 {
        public ImageView imageView;
        public View signView;
    }

}
