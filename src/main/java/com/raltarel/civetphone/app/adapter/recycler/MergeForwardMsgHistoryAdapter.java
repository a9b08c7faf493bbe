/*
 * Binds the messages of a merged forward history to the rows of a RecyclerView. Every message uses
 * one shared row layout, and its sub-views are shown or hidden by message type. onBindViewHolder
 * resets every optional view, chooses between a date header and a divider, then fills the views
 * for Text, Audio, Image, Advertisement, MergeForward, Vcard, Map, Emoji/Gif, Doc and Video items;
 * any other type is shown as unknown. Click handlers open the matching screen through the private
 * open methods, each bracketed by ClickTracer start and end calls. State kept across binds (headed
 * dates, gallery paths, per-holder Glide targets and video URLs) guards recycled rows, and video
 * thumbnails are made on a background thread and posted back through the handler.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import app.file.FileUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.download.MapImageLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.ImageActivity;
import com.raltarel.civetphone.app.ui.MergeForwardActivity;
import com.raltarel.civetphone.app.ui.OpenFileByFormatActivity;
import com.raltarel.civetphone.app.ui.WebVideoActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.app.ui.map.MapActivityForNavigation;
import com.raltarel.civetphone.app.ui.map.MapParcelable;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.MergeForwardMsgItemBean;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.RoundRectImageView;
import com.raltarel.civetphone.view.widget.XorImageView;
import com.raltarel.view.widget.message.MessageItem;

import app.item.AlertItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.message.MapMsg;
import app.message.MediaMsg;
import app.message.MergeForwardMsg;
import app.message.BaseMsg;

import app.roster.InviteExtension;

import app.util.SelranoUtil;
import util.StringUtil;
import app.util.SystemUtil;
import util.DateUtil;
import app.util.ImageLoader;
import app.util.ImageUtils;

import app.brocast.SpanLinkMovement;

import trace.ClickTracer;

public class MergeForwardMsgHistoryAdapter extends RecyclerView.Adapter<MergeForwardMsgHistoryAdapter.MessageViewHolder> {
    /**
     * Dates, as yyyy-MM-dd strings, that have already received a header during binding. It is
     * filled in bind order and never cleared, so which row gets a header depends on the order rows
     * were first bound.
     */
    public ArrayList<String> displayedDates = new ArrayList<>();
    /**
     * The backing list, read by position on every bind and click and written back to through
     * setDateShown.
     */
    public ArrayList<MergeForwardMsgItemBean> items;
    public Context context;
    /**
     * Shared Glide options for content images and video thumbnails: both source and transformed
     * results are cached on disk, and no_image shows while loading and on error.
     */
    public RequestOptions imageOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.no_image).error(R.drawable.no_image);
    /**
     * Full-size image URLs in the order their rows were first bound, without duplicates. It is
     * passed whole to the image viewer, which opens at the clicked image's index in it.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the adapter; the video thumbnail thread uses it to touch views there.
     */
    public Handler handler = new Handler();
    /**
     * Room identifier stored on the message built for the video player.
     */
    public String chatJid;

    public MergeForwardMsgHistoryAdapter(ArrayList<MergeForwardMsgItemBean> items, Context context, String chatJid) {
        this.items = items;
        this.context = context;
        this.chatJid = chatJid;
    }

    /**
     * Holds every sub-view of merge_forward_msg_item. Each message type shows only its own group,
     * so a bind must hide all groups first.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public ImageView msgContentImage;
        public XorImageView mapImage;
        public RelativeLayout mapLayout;
        public TextView mapTitle;
        public RoundRectImageView headImage;
        public TextView nickName;
        public TextView sendTime;
        public EmojiTextView msgContent;

        public LinearLayout advertisement;
        public ImageView advertisementIcon;
        public TextView advertisementTitle;
        public TextView advertisementContent;

        public LinearLayout chatHistory;
        public TextView chatHistoryTitle;
        public EmojiTextView chatHistoryContent;

        public ConstraintLayout vcard;
        public RoundRectImageView vcardHead;
        public TextView vcardName;

        public LinearLayout dateLayout;
        public TextView date;
        public View divider;

        public RelativeLayout docLayout;
        public ImageView docImage;
        public TextView docText;
        public ImageView videoMask;
        public TextView docSize;
        /**
         * Glide target of this row's last image or thumbnail request. It is cleared at the start
         * of each bind so a slow load for a previous item cannot paint over the recycled row.
         */
        public CustomTarget<Bitmap> imageTarget;
        /**
         * URL of the video this row is currently bound to, or null. The thumbnail thread compares
         * against it before drawing, since the row may have been rebound in the meantime.
         */
        public String videoUrl;

        public MessageViewHolder(View itemView) {
            super(itemView);

            msgContentImage = itemView.findViewById(R.id.msg_content_image);
            mapImage = itemView.findViewById(R.id.map_image);
            mapLayout = itemView.findViewById(R.id.map_layout);
            mapTitle = itemView.findViewById(R.id.map_title);

            headImage = itemView.findViewById(R.id.head_image);
            nickName = itemView.findViewById(R.id.nick_name);
            sendTime = itemView.findViewById(R.id.send_time);
            msgContent = itemView.findViewById(R.id.msg_content);

            advertisement = itemView.findViewById(R.id.advertisement);
            advertisementIcon = itemView.findViewById(R.id.advertisement_icon);
            advertisementTitle = itemView.findViewById(R.id.advertisement_title);
            advertisementContent = itemView.findViewById(R.id.advertisement_content);

            chatHistory = itemView.findViewById(R.id.chat_history);
            chatHistoryTitle = itemView.findViewById(R.id.chat_history_title);
            chatHistoryContent = itemView.findViewById(R.id.chat_history_content);

            vcard = itemView.findViewById(R.id.vcard);
            vcardHead = itemView.findViewById(R.id.vcard_head);
            vcardName = itemView.findViewById(R.id.vcard_name);

            dateLayout = itemView.findViewById(R.id.date_ll);
            date = itemView.findViewById(R.id.date);
            divider = itemView.findViewById(R.id.divider);

            docLayout = itemView.findViewById(R.id.doc_rl);
            docImage = itemView.findViewById(R.id.doc_image);
            docText = itemView.findViewById(R.id.doc_text);
            videoMask = itemView.findViewById(R.id.video_mask);
            docSize = itemView.findViewById(R.id.doc_size);
        }
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored because every message uses the same layout; attachToRoot is false
        // because RecyclerView adds the row itself.
        return new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.merge_forward_msg_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        holder.nickName.setText(items.get(position).getNickName());
        holder.headImage.setType(1);
        holder.headImage.setBorderRadius(15);
        ImageUtils.loadAvatar(context, items.get(position).getHeadUrl(), holder.headImage, R.drawable.pin_person_nophoto_74);

        // Rows are recycled, so every optional view is hidden and the previous image request and
        // video URL are dropped before the new item's views are turned on.
        holder.divider.setVisibility(View.GONE);
        holder.dateLayout.setVisibility(View.GONE);
        holder.msgContent.setVisibility(View.GONE);
        holder.msgContentImage.setVisibility(View.GONE);
        holder.advertisement.setVisibility(View.GONE);
        holder.mapLayout.setVisibility(View.GONE);
        holder.docLayout.setVisibility(View.GONE);
        holder.vcard.setVisibility(View.GONE);
        holder.chatHistory.setVisibility(View.GONE);
        holder.videoMask.setVisibility(View.GONE);
        Glide.with(context).clear(holder.imageTarget);
        holder.videoUrl = null;

        // An item gets a header when its date has not been headed yet, or when it is the item that
        // first headed it (isDateShown), so rebinding that item keeps its header; other items of
        // an already headed day get only a divider. For example, of two same-day messages bound in
        // order, the first adds the date and shows the header, and the second finds it and shows
        // the divider.
        if (displayedDates.contains(DateUtil.transformMsgTime("yyyy-MM-dd", items.get(position).getSendTime())) && !items.get(position).isDateShown()) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            // Re-adding the date when the heading item is rebound can put the same date in the
            // list twice; contains is unaffected by that.
            displayedDates.add(DateUtil.transformMsgTime("yyyy-MM-dd", items.get(position).getSendTime()));
            holder.dateLayout.setVisibility(View.VISIBLE);
            holder.date.setText(DateUtil.transformMsgTime("yyyy-MM-dd", items.get(position).getSendTime()));
            // Marks this item as the owner of the day's header, so later rebinds of it take this
            // branch again.
            items.get(position).setDateShown(true);
        }
        // Only hour and minute show on the row, since the day comes from the header.
        holder.sendTime.setText(DateUtil.transformMsgTime("HH:mm", items.get(position).getSendTime()));

        switch (items.get(position).getMsgType()) {
            case "Text":
                holder.msgContent.setVisibility(View.VISIBLE);
                holder.msgContent.setEmojiSize(AppContext.SMILEY_SIZE);
                holder.msgContent.setShowType(2);
                // SpanLinkMovement makes link spans in the text clickable.
                holder.msgContent.setMovementMethod(SpanLinkMovement.getInstance());
                holder.msgContent.setTextString(items.get(position).getContent());
                break;
            case "Audio":
                holder.msgContent.setVisibility(View.VISIBLE);
                // Audio, Emoji and Gif messages show only a bracketed label, not playable content.
                holder.msgContent.setText(String.format("[%s]", context.getResources().getString(R.string.audio)));
                break;
            case "Image":
                // img1Path is the full-size URL used for the gallery; img2Path inserts -400-400
                // before the extension for the thumbnail, so a/b.jpg becomes a/b-400-400.jpg. The
                // path is expected to contain a dot.
                String img1Path = SelranoUtil.getImageUrl(items.get(position).getContent(), false);
                String img2Path = img1Path.substring(0, img1Path.lastIndexOf(".")) + "-400-400" + img1Path.substring(img1Path.lastIndexOf("."));
                holder.msgContentImage.setVisibility(View.VISIBLE);
                // Adding only unseen paths keeps one entry per image, so the index passed to the
                // viewer matches the image's place in the gallery.
                if (!imagePaths.contains(img1Path)) {
                    imagePaths.add(img1Path);
                }
                // The handler keeps img1Path and position from this bind. ClickTracer start and
                // end bracket the work, with end in finally so it runs even if starting the
                // activity throws; the same pattern wraps every click handler here.
                holder.msgContentImage.setOnClickListener(v -> {
                    ClickTracer.onClickStart(v);
                    try {
                        openImage(img1Path, position, v);
                    } finally {
                        ClickTracer.onClickEnd();
                    }
                });
                // The returned target is stored so the next bind of this holder can cancel it.
                holder.imageTarget = Glide.with(context).asBitmap().load(img2Path).apply(imageOptions).into(new CustomTarget<Bitmap>() {
                    // 图像加载完成，返回该图像
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                        int width = resource.getWidth();
                        int height = resource.getHeight();
                        // The layout params are cast to RelativeLayout.LayoutParams, so the image
                        // view must sit inside a RelativeLayout.
                        RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) holder.msgContentImage.getLayoutParams();
                        vp.width = width;
                        vp.height = height;
                        // A very tall image (height at least 2.5 times width) gets a square box
                        // and is rescaled to a height of 2560. With integer math, 400x1200 becomes
                        // 853x2560, and CENTER_CROP shows its middle.
                        if (((float) height / (float) width) >= 2.5) {
                            vp.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
                            vp.height = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
                            int newW = 256 * 10 * width / height;
                            int newH = 256 * 10;
                            resource = Bitmap.createScaledBitmap(resource, newW, newH, true);
                            holder.msgContentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else if (((float) width / (float) height) >= 2.5) {
                            vp.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
                            vp.height = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
                            int newW = 256 * 10;
                            int newH = 256 * 10 * height / width;
                            resource = Bitmap.createScaledBitmap(resource, newW, newH, true);
                            holder.msgContentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else {
                            // Other shapes keep their aspect ratio within a fixed box width S =
                            // FRIEND_CIRCLE_IMG_SIZE * 2 + FRIEND_CIRCLE_IMG_SCALE_SIZE, with
                            // height S * height / width; a 300x200 image gets a height of two
                            // thirds of S. Images up to 100 pixels each way are cropped to fill
                            // the box, and larger ones are fitted.
                            if (width <= 100 && height <= 100) {
                                vp.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
                                vp.height = (AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE) * height / width;
                                holder.msgContentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            } else {
                                vp.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
                                vp.height = (AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE) * height / width;
                                holder.msgContentImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                        }
                         /*
                        设置ImageView布局宽高
                         */
                        holder.msgContentImage.setLayoutParams(vp);
                        // The white background fills any space left around a FIT_CENTER image.
                        holder.msgContentImage.setBackgroundColor(Color.WHITE);
                        holder.msgContentImage.setImageBitmap(resource);
                        holder.msgContentImage.setEnabled(true);
                    }

                    // No action is taken when Glide clears the request; the view keeps its last
                    // bitmap until a later bind hides or replaces it.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
                break;
            case "Advertisement":
                holder.advertisement.setVisibility(View.VISIBLE);
                // Starts empty so the click handler has a value even if parsing fails before Url
                // is read.
                String url = "";
                try {
                    JSONObject jsonObject = new JSONObject(items.get(position).getContent());
                    // getString throws when a key is missing, which skips the rest of the block.
                    // Title is cut to 20 characters plus an ellipsis.
                    holder.advertisementTitle.setText(jsonObject.getString("Title").length() > 20 ? jsonObject.getString("Title").substring(0, 20) + "..." : jsonObject.getString("Title"));
                    // The preview text is Content cut to 38 characters, or Url cut the same way
                    // when Content is absent or empty.
                    if (jsonObject.has("Content") && !jsonObject.getString("Content").isEmpty()) {
                        holder.advertisementContent.setText(jsonObject.getString("Content").length() > 38 ? jsonObject.getString("Content").substring(0, 38) + "..." : jsonObject.getString("Content"));
                    } else {
                        holder.advertisementContent.setText(jsonObject.getString("Url").length() > 38 ? jsonObject.getString("Url").substring(0, 38) + "..." : jsonObject.getString("Url"));
                    }
                    url = jsonObject.getString("Url");
                    // Without an Img key, the icon loads from an empty URL with link_default_new
                    // as the fallback.
                    if (jsonObject.has("Img")) {
                        String iconUrl = jsonObject.getString("Img");
                        ImageUtils.loadAvatar(context, iconUrl, holder.advertisementIcon, R.drawable.link_default_new);
                    } else {
                        ImageUtils.loadAvatar(context, "", holder.advertisementIcon, R.drawable.link_default_new);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A final copy is needed because url is reassigned inside the try and lambdas
                // capture only effectively final locals; the same holds for selranoNoVcard,
                // docURLFile and nameFile.
                String urls = url;
                holder.advertisement.setOnClickListener(v -> {
                    ClickTracer.onClickStart(v);
                    try {
                        openWebPage(urls, v);
                    } finally {
                        ClickTracer.onClickEnd();
                    }
                });
                break;
            case "MergeForward":
                StringBuffer sb = new StringBuffer();
                ArrayList<MergeForwardMsgItemBean> list = new ArrayList<>();
                try {
                    // The parser is given the empty list and buffer; afterwards list is used as
                    // the nested messages and sb as the preview text. On a JSON error, both are
                    // used as they stand.
                    MessageItem.parseMergeForwardJson(new JSONObject(items.get(position).getContent()), list, sb, null,context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                holder.chatHistory.setVisibility(View.VISIBLE);
                holder.chatHistoryTitle.setText(context.getString(R.string.chat_record));
                holder.chatHistoryContent.setEmojiSize(AppContext.SMILEY_SIZE);
                holder.chatHistoryContent.setShowType(1);
                // The preview is cut to 40 characters plus an ellipsis.
                holder.chatHistoryContent.setTextString(sb.toString().length() > 40 ? String.format("%s...", sb.toString().substring(0, 40)) : sb.toString());
                holder.chatHistory.setOnClickListener(v -> {
                    ClickTracer.onClickStart(v);
                    try {
                        // The list parsed during this bind is the one passed on; it is not parsed
                        // again on click.
                        openMergeForward(list, position, v);
                    } finally {
                        ClickTracer.onClickEnd();
                    }
                });
                break;
            case "Vcard":
                holder.vcard.setVisibility(View.VISIBLE);
                holder.vcardHead.setType(1);
                holder.vcardHead.setBorderRadius(15);
                String selranoNo = "";
                try {
                    JSONObject object = new JSONObject(items.get(position).getContent());
                    ImageUtils.loadAvatar(context, object.getString("HeadUrl"), holder.vcardHead, R.drawable.pin_person_nophoto_74);
                    holder.vcardName.setText(object.getString("NickName"));
                    // SelranoNo is read last, so a missing earlier key leaves it at its initial
                    // value, while views set before the failure keep their values.
                    selranoNo = object.getString("SelranoNo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String selranoNoVcard = selranoNo;
                holder.vcard.setOnClickListener(v -> {
                    ClickTracer.onClickStart(v);
                    try {
                        openFriendInfo(selranoNoVcard, v);
                    } finally {
                        ClickTracer.onClickEnd();
                    }
                });
                break;
            case "Map":
                holder.mapLayout.setVisibility(View.VISIBLE);
                holder.mapImage.setArrowOrientation(0);
                try {
                    JSONObject jsonObject = new JSONObject(items.get(position).getContent());
                    holder.mapTitle.setText(jsonObject.getString("Title"));
                    // AlertItem carries only the coordinates for the map snapshot; MapMsg carries
                    // the address for the navigation screen.
                    AlertItem alertItem = new AlertItem("", jsonObject.getDouble("Latitude"), jsonObject.getDouble("Longitude"), "", 0L);
                    MapImageLoader.loadMapImage(holder.mapImage, alertItem);
                    MapMsg mapMsg = new MapMsg();
                    mapMsg.setLatitude(jsonObject.getDouble("Latitude"));
                    mapMsg.setLongitude(jsonObject.getDouble("Longitude"));
                    mapMsg.setAddress(jsonObject.getString("Address"));
                    holder.mapImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClickTracer.onClickStart(v);
                            try {
                                // The navigation screen receives one location, the message itself,
                                // its send time and a sender JID built from the item's from name.
                                Intent intent = new Intent(MergeForwardMsgHistoryAdapter.this.context, MapActivityForNavigation.class);
                                ArrayList<MapParcelable> mapArray = new ArrayList<MapParcelable>();
                                mapArray.add(new MapParcelable("", mapMsg.getAddress(), alertItem.getLatitude(), alertItem.getLongitude()));
                                intent.putParcelableArrayListExtra("mapArray", mapArray);
                                intent.putExtra("from", 1);
                                intent.putExtra("isNavigation", true);
                                intent.putExtra("message", mapMsg);
                                intent.putExtra("time", items.get(position).getSendTime());
                                intent.putExtra("shouldConvertLat", false);
                                String name = items.get(position).getFromName();
                                String fromJid = StringUtil.toJid(name);
                                intent.putExtra("fromJid", fromJid);
                                context.startActivity(intent);
                            } catch (Throwable e) {
                                throw e;
                            } finally {
                                ClickTracer.onClickEnd();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "Emoji":
            case "Gif":
                holder.msgContent.setVisibility(View.VISIBLE);
                holder.msgContent.setText(String.format("[%s]", context.getResources().getString(R.string.dynamic_image)));
                break;
            case "Doc":
                holder.docLayout.setVisibility(View.VISIBLE);
                String docURL = "";
                String name = "";
                try {
                    JSONObject jsonObject = new JSONObject(items.get(position).getContent());
                    docURL = jsonObject.getString("Url");
                    name = jsonObject.getString("Title");
                    // The extension picks the file icon; with no dot, lastIndexOf gives -1 and the
                    // whole URL is used.
                    String extension = docURL.substring(docURL.lastIndexOf(".") + 1);
                    ImageLoader.loadOriginalSize(MessageItem.getFileIconResource(extension), holder.docImage, context);
                    holder.docText.setText(name);
                    // FileSize is read as an int and formatted for display.
                    holder.docSize.setText(FileUtil.formatFileSize(jsonObject.getInt("FileSize")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String docURLFile = docURL;
                String nameFile = name;
                holder.docLayout.setOnClickListener(v -> {
                    ClickTracer.onClickStart(v);
                    try {
                        openFile(docURLFile, nameFile, v);
                    } finally {
                        ClickTracer.onClickEnd();
                    }
                });
                break;
            case "Video":
                // The row starts with the placeholder and no click handler, so a recycled row
                // cannot open a previous video. Thumbnail loading and the click handler are both
                // set only when a network is connected.
                String urlVideo = SelranoUtil.getVideoUrl(items.get(position).getContent());
                holder.msgContentImage.setVisibility(View.VISIBLE);
                holder.msgContentImage.setImageResource(R.drawable.no_image);
                holder.msgContentImage.setOnClickListener(null);
                // Set before the thread starts so the thread's later check sees this bind's URL.
                holder.videoUrl = urlVideo;
                if (SystemUtil.isNetworkConnected(context)) {
                    // Thumbnail work runs off the main thread because it may read a file or fetch
                    // a frame over the network.
                    new Thread(() -> loadVideoThumbnail(urlVideo, holder)).start();
                    holder.msgContentImage.setOnClickListener(v -> {
                        ClickTracer.onClickStart(v);
                        try {
                            openVideo(urlVideo, position, v);
                        } finally {
                            ClickTracer.onClickEnd();
                        }
                    });
                }
                break;
            default:
                holder.msgContent.setVisibility(View.VISIBLE);
                holder.msgContent.setText(String.format("[%s]", context.getString(R.string.unknown_info)));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Opens the image viewer at the index of img1Path in imagePaths, passing the whole list and
     * the clicked item's send time; nothing happens if the path is not in the list.
     */
    private void openImage(String img1Path, int position, View v) {
        int p = imagePaths.indexOf(img1Path);
        if (p >= 0) {
            Intent intent = new Intent(context, ImageActivity.class);
            intent.putExtra("position", p);
            intent.putStringArrayListExtra("nameList", imagePaths);
            intent.putExtra("imageDisplayType", 4);
            intent.putExtra("isShowWmv", 1);
            intent.putExtra("MSGTIME", items.get(position).getSendTime());
            context.startActivity(intent);
        }
    }

    /**
     * Opens the link in WebViewActivity under the bundle key url.key, adding
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void openWebPage(String urls, View v) {
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url.key", urls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens the nested history. list is passed for display, and the raw content is also wrapped in
     * a MergeForwardMsg and then an IMMessage sent under MERGEMSG.
     */
    private void openMergeForward(ArrayList<MergeForwardMsgItemBean> list, int position, View v) {
        Intent intent = new Intent(context, MergeForwardActivity.class);
        intent.putExtra("TITLE", context.getString(R.string.chat_record));
        intent.putParcelableArrayListExtra("MSGLIST", list);
        IMMessage msg = new IMMessage();
        MergeForwardMsg mergeForwardMsg = new MergeForwardMsg();
        mergeForwardMsg.setContent(items.get(position).getContent());
        msg.setContent(mergeForwardMsg.toJson());
        intent.putExtra("MERGEMSG", msg);
        context.startActivity(intent);
    }

    /**
     * The vcard's SelranoNo arrives as title and is sent as friendJID, with VCARD as the invite
     * source.
     */
    private void openFriendInfo(String title, View v) {
        Intent intent = new Intent(context, FriendInfoActivity.class);
        intent.putExtra("friendJID", title);
        intent.putExtra("inviteType", InviteExtension.InviteSource.VCARD);
        context.startActivity(intent);
    }

    /**
     * type is the text after the last dot of the URL, the same rule used to pick the file icon.
     */
    private void openFile(String docURL, String name, View v) {
        Intent intent = new Intent(context, OpenFileByFormatActivity.class);
        intent.putExtra("url", docURL);
        intent.putExtra("type", docURL.substring(docURL.lastIndexOf(".") + 1));
        intent.putExtra("title", name);
        context.startActivity(intent);
    }

    /**
     * Runs on the handler's thread after the row check. It loads the extracted frame through Glide
     * with the same sizing rules as content images, stores the target so it can be cancelled, and
     * shows the play mask over it.
     */
    private void showVideoThumbnail(Bitmap videoThumbBitmap, MessageViewHolder holder) {
        holder.imageTarget = Glide.with(context).asBitmap().load(videoThumbBitmap).apply(imageOptions).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                int width = resource.getWidth();
                int height = resource.getHeight();
                RelativeLayout.LayoutParams vp = (RelativeLayout.LayoutParams) holder.msgContentImage.getLayoutParams();
                vp.width = width;
                vp.height = height;
                // Same thresholds and 2560-pixel rescale as the image case in onBindViewHolder;
                // changing one without the other would size images and thumbnails differently.
                if (((float) height / (float) width) >= 2.5) {
                    vp.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
                    vp.height = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
                    int newW = 256 * 10 * width / height;
                    int newH = 256 * 10;
                    resource = Bitmap.createScaledBitmap(resource, newW, newH, true);
                    holder.msgContentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else if (((float) width / (float) height) >= 2.5) {
                    vp.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
                    vp.height = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
                    int newW = 256 * 10;
                    int newH = 256 * 10 * height / width;
                    resource = Bitmap.createScaledBitmap(resource, newW, newH, true);
                    holder.msgContentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    if (width <= 100 && height <= 100) {
                        vp.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
                        vp.height = (AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE) * height / width;
                        holder.msgContentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        vp.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
                        vp.height = (AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE) * height / width;
                        holder.msgContentImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }
                holder.msgContentImage.setLayoutParams(vp);
                holder.msgContentImage.setBackgroundColor(Color.WHITE);
                holder.msgContentImage.setImageBitmap(resource);
                holder.msgContentImage.setEnabled(true);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
        // The mask is shown as soon as the request starts, not when the bitmap arrives.
        holder.videoMask.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on a background thread. It reads a cached thumbnail from the external cache, or takes a
     * frame with MediaMetadataRetriever and caches it as JPEG at quality 50. It then posts the
     * bitmap to the handler if the activity is still running.
     */
    private void loadVideoThumbnail(String videoUrl, MessageViewHolder holder) {
        Bitmap videoThumbBitmap = null;
        try {
            // The cache file name is the last path segment without its extension, so a URL ending
            // in /clip.mp4 maps to clip in the external cache directory; videos sharing that name
            // share a thumbnail.
            String url = context.getExternalCacheDir().getAbsolutePath() + "/" + videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.lastIndexOf("."));
            File file = new File(url);
            if (file.exists()) {
                videoThumbBitmap = BitmapFactory.decodeFile(url);
            } else {
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    // An empty header map is passed, since this overload takes request headers for
                    // a network URL.
                    media.setDataSource(videoUrl, new HashMap<String, String>());
                    // With no time argument, the retriever chooses the frame itself.
                    videoThumbBitmap = media.getFrameAtTime();   //第一帧
                    FileOutputStream fos = new FileOutputStream(new File(context.getExternalCacheDir().getAbsolutePath() + "/" + videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.lastIndexOf("."))));
                    try {
                        videoThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
                    } finally {
                        // Closed in finally so the file is released even if compress fails.
                        fos.close();
                    }
                } finally {
                    // Released in finally whether extraction or writing fails.
                    media.release();
                }
            }
            // context must be an Activity for this cast. A finishing activity skips the post, so
            // no view is updated after it closes.
            if (!((Activity) context).isFinishing()) {
                Bitmap bitmap = videoThumbBitmap;
                handler.post(() -> {
                    // The row may have been rebound to another item while the thread ran; drawing
                    // only when its videoUrl still matches keeps a wrong thumbnail off the row.
                    if (videoUrl.equals(holder.videoUrl)) {
                        showVideoThumbnail(bitmap, holder);
                    }
                });
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a video MediaMsg with the URL and send time and wraps it in an IMMessage from the
     * current user's JID, with mucType 1 and room chatJid. It then hands the message and the URL
     * to WebVideoActivity.
     */
    private void openVideo(String urlVideo, int position, View v) {
        Intent intent = new Intent(context, WebVideoActivity.class);
        MediaMsg videoMsg = new MediaMsg(BaseMsg.MessageType.video);
        videoMsg.setUrl(urlVideo);
        videoMsg.setTime(items.get(position).getSendTime());
        IMMessage message = new IMMessage();
        message.setFrom(StringUtil.buildJid(SelranoUtil.getInstance(context).getUserName(), "xmpp_service_name"));
        message.setMucType(1);
        message.setContent(videoMsg.toJson());
        message.setMsg(videoMsg);
        message.setRoomId(chatJid);
        intent.putExtra("message", message);
        intent.putExtra("netPath", urlVideo);
        intent.putExtra("imageDisplayType", 4);
        intent.putExtra("roomId", message.getRoomId());
        intent.putExtra("isShowWmv", 1);
        intent.putExtra("isSecretPage", false);
        context.startActivity(intent);
    }
}
