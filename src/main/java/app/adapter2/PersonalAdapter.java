/*
 * Fills the rows of a list of ChatMessage posts, grouped under day headers. getView reuses a
 * PersonalViewHolder per row and picks one of three layouts: picture or video posts named by
 * getReaders, a second picture or video form named by getAtUsers when getReaders is null, and text
 * or article-link posts. Pictures load asynchronously through ImageCache, with an ImageLoader
 * fallback. A remote video thumbnail not yet on disk is downloaded, and the Handler from
 * createVideoHandler paints it only if the row still shows that post, checked through the reply
 * value stored as a view tag. The listeners from the three setters are attached to the picture or
 * text area during binding.
 */
package app.adapter2;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.FriendView.FriendLinkItem;

import app.model2.AccountHolder;
import app.model2.ChatMessage;
import app.contact.ImageCache;
import app.contact.MessageParser;
import app.file.FileUtil;
import logging.Logger;
import app.util.ImageLoader;
import app.util.ImageUtils;
import util.StringUtil;
import selrano.config.AppConstant;

import java.io.File;
import java.util.List;

/**
 *
 * 朋友圈item list
 */
public class PersonalAdapter extends BaseAdapter {
    /**
     * Attached to the picture area of video posts and to the text area of every text post. It
     * stays null until setLinkClickListener is called.
     */
    private View.OnClickListener linkClickListener;
    /**
     * Attached to the picture area of non-video picture posts.
     */
    private View.OnClickListener itemClickListener;
    /**
     * Attached only to the picture or text area of private posts. Other posts get a null
     * long-click listener, so a recycled row does not keep an earlier one.
     */
    private View.OnLongClickListener itemLongClickListener;
    private List<ChatMessage> items;// 消息集合
    private LayoutInflater inflater;
    private Context context;//上下文
    /**
     * Holds the row being bound; its value is only meaningful during the current getView call.
     */
    private PersonalViewHolder holder;//item缓存
    /**
     * Thumbnail path of the last remote video checked. Each download's handler receives its own
     * copy as a parameter, so later binds that overwrite this field do not change where a pending
     * handler looks.
     */
    private String videoPath = null;
    /**
     * Runs on the thread that created the adapter. It writes into the row holder and thumbnail
     * path of the download it was made for, and does nothing if that row now shows another post.
     */
    private Handler createVideoHandler(final PersonalViewHolder holder, final String videoPath, final Object reply) {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {// 下载完成，更新组件
                    // The image view's FriendCircleId tag holds the reply value of the post the
                    // row shows now. If it differs from the reply the download was started for,
                    // the row was recycled and the result is dropped. Two nulls count as a match.
                    Object shown = holder.image.getTag(R.id.FriendCircleId);
                    if (shown == null ? reply != null : !shown.equals(reply)) {
                        return;
                    }
                    // decodeFile returns null for a missing or undecodable file. Only the file's
                    // existence decides the branch here.
                    File f = new File(videoPath);
                    Bitmap b = BitmapFactory.decodeFile(videoPath);
                    if (f.exists()) {
                        // 先设置图片
                        holder.image.setImageBitmap(b);
                        holder.playVideoIcon.setVisibility(View.VISIBLE);
                        // Redraws every row, so a row that bound the same post before the
                        // thumbnail existed now finds the file on disk.
                        notifyDataSetChanged();
                    } else {
                        holder.image.setBackground(context.getResources().getDrawable(R.drawable.novideo));
                        holder.playVideoIcon.setVisibility(View.GONE);
                    }

                } else {
                    // Any what other than 1 counts as a failed download and leaves the no-video
                    // picture that was set before the download began.
                    Logger.log(Log.DEBUG, "ned=====================下载失败==");
                }
            }
        };
    }

    public PersonalAdapter(List<ChatMessage> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Drops the list without notifying the list. getCount then reports 0, while getItem and
     * getView would fail until setItems supplies a new list.
     */
    public void clear() {
        items = null;
    }

    /**
     * 置消息adapter中的items
     * @param items
     */
    public void setItems(List<ChatMessage> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 设置消息item点击事件
     * @param linkClickListener
     */
    public void setItemClickListener(View.OnClickListener linkClickListener) {
        // Whatever the parameter is called, the listener is stored as itemClickListener and used
        // on the picture area of non-video picture posts.
        this.itemClickListener = linkClickListener;
    }

    /**
     * 设置消息item长按事件
     * @param itemLongClickListener
     */
    public void setItemLongClickListener(View.OnLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setLinkClickListener(View.OnClickListener linkClickListener) {
        this.linkClickListener = linkClickListener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Unlike getCount, this has no null check, so it must not be called after clear.
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final ChatMessage i = items.get(position);//获取消息体

        // The holder field is reassigned on every call; each download gets a handler bound to its
        // own row's holder.
        holder = null;
        if (convertView == null) {
            holder = new PersonalViewHolder();// 当前条目Holder
            rowView = inflater.inflate(R.layout.personal_item, null);
            holder.dayText = (TextView) rowView.findViewById(R.id.personal_day);
            holder.monthText = (TextView) rowView.findViewById(R.id.personal_month);
            holder.placeText = (TextView) rowView.findViewById(R.id.personal_place);
            holder.textLockIcon = (ImageView) rowView.findViewById(R.id.personal_text_lock);
            holder.contentLockIcon = (ImageView) rowView.findViewById(R.id.personal_content_lock);
            holder.textOfflineIcon = (ImageView) rowView.findViewById(R.id.personal_text_offline);
            holder.contentOfflineIcon = (ImageView) rowView.findViewById(R.id.personal_content_offline);
            holder.image = (ImageView) rowView.findViewById(R.id.personal_image);
            holder.content = (EmojiTextView) rowView.findViewById(R.id.personal_content);
            holder.imageNumber = (EmojiTextView) rowView.findViewById(R.id.personal_imagenumber);
            holder.imageNumber.setAllowChangeFontSize(true);
            holder.imageNumber.setFontSizeType(1);
            holder.picLayout = (RelativeLayout) rowView.findViewById(R.id.layout_pic);
            holder.textLayout = (LinearLayout) rowView.findViewById(R.id.layout_text);
            holder.text = (EmojiTextView) rowView.findViewById(R.id.personal_text);
            holder.advLayout = (FriendLinkItem) rowView.findViewById(R.id.personal_adv_layout);
            holder.playVideoIcon = (ImageView) rowView.findViewById(R.id.paly_video);
            holder.endLayout = (LinearLayout) rowView.findViewById(R.id.layout_end_data);
            holder.strangerEndLayout = (LinearLayout) rowView.findViewById(R.id.layout_stranger_end_data);
            rowView.setTag(holder);
        } else {
            holder = (PersonalViewHolder) rowView.getTag();;
        }

        // An unread post shows no footer. A read post shows the stranger footer when isDeleted is
        // true and the normal footer otherwise. Both visibilities are set every time because the
        // row may be recycled.
        boolean hasRead = i.isRead();
        boolean isDeleteFail = i.isDeleted();
        if (hasRead) {
            if (isDeleteFail) {
                holder.strangerEndLayout.setVisibility(View.VISIBLE);
                holder.endLayout.setVisibility(View.GONE);
            } else {
                holder.strangerEndLayout.setVisibility(View.GONE);
                holder.endLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.endLayout.setVisibility(View.GONE);
            holder.strangerEndLayout.setVisibility(View.GONE);
        }

        // sendTime must be at least ten characters, with the year at 0-4, the month at 5-7 and the
        // day at 8-10, as in "yyyy-MM-dd". A shorter string throws
        // StringIndexOutOfBoundsException.
        String time = i.getSendTime();
        String month = time.substring(5, 7);
        String day = time.substring(8, 10);
        String place = i.getGroupName();
        // A month outside "01" to "12" leaves the month text empty.
        String monthEn = "";
        if (month.compareTo("01") == 0) {
            monthEn = context.getResources().getString(R.string.January);
        } else if (month.compareTo("02") == 0) {
            monthEn = context.getResources().getString(R.string.February);
        } else if (month.compareTo("03") == 0) {
            monthEn = context.getResources().getString(R.string.March);
        } else if (month.compareTo("04") == 0) {
            monthEn = context.getResources().getString(R.string.April);
        } else if (month.compareTo("05") == 0) {
            monthEn = context.getResources().getString(R.string.May);
        } else if (month.compareTo("06") == 0) {
            monthEn = context.getResources().getString(R.string.June);
        } else if (month.compareTo("07") == 0) {
            monthEn = context.getResources().getString(R.string.July);
        } else if (month.compareTo("08") == 0) {
            monthEn = context.getResources().getString(R.string.August);
        } else if (month.compareTo("09") == 0) {
            monthEn = context.getResources().getString(R.string.September);
        } else if (month.compareTo("10") == 0) {
            monthEn = context.getResources().getString(R.string.October);
        } else if (month.compareTo("11") == 0) {
            monthEn = context.getResources().getString(R.string.November);
        } else if (month.compareTo("12") == 0) {
            monthEn = context.getResources().getString(R.string.December);
        }
        // The first row always shows its date. Later rows compare year, month and day with the
        // previous item.
        if (position > 0) {
            String lastTime = items.get(position - 1).getSendTime();
            String lastMonth = lastTime.substring(5, 7);
            String lastDay = lastTime.substring(8, 10);

            // When the year, month and day match the previous post, day and month are hidden with
            // INVISIBLE, which keeps their space, and the place still shows. Their text is set
            // even while hidden.
            if (lastTime.substring(0, 4).compareTo(time.substring(0, 4)) == 0 && lastMonth.compareTo(month) == 0 && lastDay.compareTo(day) == 0) {
                holder.dayText.setText(day);
                holder.monthText.setText(monthEn);
                holder.placeText.setText(place);
                holder.dayText.setVisibility(View.INVISIBLE);
                holder.monthText.setVisibility(View.INVISIBLE);
                holder.placeText.setVisibility(View.VISIBLE);
            } else {
                holder.dayText.setVisibility(View.VISIBLE);
                holder.monthText.setVisibility(View.VISIBLE);
                holder.placeText.setVisibility(View.VISIBLE);
                holder.dayText.setText(day);
                holder.monthText.setText(monthEn);
                holder.placeText.setText(place);
            }
        } else {
            holder.dayText.setVisibility(View.VISIBLE);
            holder.monthText.setVisibility(View.VISIBLE);
            holder.placeText.setVisibility(View.VISIBLE);
            holder.dayText.setText(day);
            holder.monthText.setText(monthEn);
            holder.placeText.setText(place);
        }
        // These tags carry the post's reply value. The video handler compares the image view's
        // copy with the reply its download was started for.
        holder.dayText.setTag(R.id.FriendCircleId, i.getReply());
        holder.monthText.setTag(R.id.FriendCircleId, i.getReply());
        holder.placeText.setTag(R.id.FriendCircleId, i.getReply());
        holder.image.setTag(R.id.FriendCircleId, i.getReply());

        // Reset first because the readers branch never sets the offline icons, so a recycled row
        // must not keep one shown for an earlier post.
        holder.contentOfflineIcon.setVisibility(View.GONE);
        holder.textOfflineIcon.setVisibility(View.GONE);
        // 首先判断是否是图片 视频消息和adv消息
        if (i.getReaders() != null && i.getReaders().size() > 0) {
            holder.picLayout.setVisibility(View.VISIBLE);
            holder.textLayout.setVisibility(View.GONE);

            String imageUrl;
            // .webp names and names with no dot are used unchanged. Other names get "-300-300"
            // inserted before the first dot, e.g. "a.jpg" becomes "a-300-300.jpg".
            if (i.getReaders().get(0).endsWith(".webp") || i.getReaders().get(0).indexOf(".") < 0) {
                imageUrl = AppConstant.externalFilesPath +
                        File.separator + ImageUtils.friendCircleImgDir + File.separator + i.getReaders().get(0);
            } else {
                imageUrl = AppConstant.externalFilesPath +
                        File.separator + ImageUtils.friendCircleImgDir + File.separator + i.getReaders().get(0).substring(0, i.getReaders().get(0).indexOf("."))
                        + "-300-300" + i.getReaders().get(0).substring(i.getReaders().get(0).indexOf("."), i.getReaders().get(0).length());
            }

            // The unscaled name under the same directory. When that file exists locally, its
            // header decides whether the scaled name is kept.
            String conImageUrl = AppConstant.externalFilesPath + File.separator + ImageUtils.friendCircleImgDir + File.separator + i.getReaders().get(0);

            File file = new File(conImageUrl);
            if (file.exists()) {
                //取出文件属性
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
                // allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(conImageUrl, options);
                int w = options.outWidth;
                int h = options.outHeight;
                //取出属性，获取当前原图的宽高比
                double hw = (float) w / h;
                //宽高比过大或过小、或原图超过10M时，直接使用原图
                if (hw >= 2.5) {
                    imageUrl = conImageUrl;
                } else if ((1.0 / hw) >= 2.5) {
                    imageUrl = conImageUrl;
                } else if (file.length() > 10 * 1024 * 1024) {
                    imageUrl = conImageUrl;
                }
            }
            // Cleared before any load, so a recycled row does not show the previous post's picture
            // while the new one arrives.
            holder.image.setImageDrawable(null);

            // A post is a video when its first receiver is "video". The play icon is shown first
            // and hidden again on each path that ends with the no-video picture.
            if (i.getReceivers() != null && i.getReceivers().size() > 0 && i.getReceivers().get(0).compareTo("video") == 0) {
                holder.playVideoIcon.setVisibility(View.VISIBLE);
                // A single entry ending in ".3gp" has no thumbnail and gets the no-video picture.
                // The substring needs the name to be at least four characters long.
                if (i.getReaders().size() == 1 && i.getReaders().get(0).substring(i.getReaders().get(0).length() - 4, i.getReaders().get(0).length()).equals(".3gp")) {

                    holder.image.setBackground(context.getResources().getDrawable(R.drawable.novideo));
                    holder.playVideoIcon.setVisibility(View.GONE);
                } else if (i.getReaders().size() == 2 && i.getReceivers() != null && i.getReceivers().get(0).compareTo("video") == 0) {
                    String localVideoPath = i.getReaders().get(0);

                    // A path whose characters 1 to 7 spell "storage", such as one starting
                    // "/storage/", is treated as a local image file. It is decoded directly and
                    // put in the small image cache under that path.
                    if (localVideoPath.indexOf("/storage") > -1 && localVideoPath.substring(1, 8).equals("storage")) {
                        File f = new File(localVideoPath);
                        if (f.exists()) {
                            // 先设置图片
                            Bitmap b = BitmapFactory.decodeFile(localVideoPath);
                            if (b != null) {
                                holder.image.setImageBitmap(b);
                                ImageCache.putToCache(localVideoPath, new BitmapDrawable(context.getResources(), b), ImageUtils.ImageSize.small);
                            } else {
                                holder.image.setBackground(context.getResources().getDrawable(R.drawable.novideo));
                                holder.playVideoIcon.setVisibility(View.GONE);
                            }
                        } else {
                            holder.image.setBackground(context.getResources().getDrawable(R.drawable.novideo));
                            holder.playVideoIcon.setVisibility(View.GONE);
                        }
                    } else {

                        // Otherwise the entry is remote. Its last "/" segment, for example
                        // "abc.3gp" from "x/abc.3gp", gives dot 3 and the thumbnail "abc.png" in a
                        // per-user subdirectory. A name without a dot uses its full length, so
                        // "abc" also maps to "abc.png". The context must be a BaseActivity to
                        // supply the user name.
                        String[] videoStringPath = i.getReaders().get(0).split("/");
                        String file3gpName = videoStringPath[videoStringPath.length - 1];
                        int dot = file3gpName.indexOf('.') < 0 ? file3gpName.length() : file3gpName.indexOf('.');
                        videoPath = AppConstant.externalFilesPath +
                                File.separator + ImageUtils.friendCircleImgDir + File.separator + ((BaseActivity)context).getLoginConfig().getUserName() + File.separator + file3gpName.substring(0, dot) + ".png";
                        File f = new File(videoPath);
                        if (f.exists()) {
                            Bitmap b = BitmapFactory.decodeFile(videoPath);

                            if (b != null) {
                                holder.image.setImageBitmap(b);
                            } else {
                                holder.image.setBackground(context.getResources().getDrawable(R.drawable.novideo));
                                holder.playVideoIcon.setVisibility(View.GONE);
                            }
                        } else {
                            // While the thumbnail is missing, the no-video picture shows and a
                            // download starts with the name's extension: ".3gp" for "abc.3gp", or
                            // empty when there is no dot. Its handler updates this holder later if
                            // the row still shows the same post.
                            holder.image.setBackground(context.getResources().getDrawable(R.drawable.novideo));
                            holder.playVideoIcon.setVisibility(View.GONE);
                            if (videoStringPath.length > 0) {
                                FileUtil.downloadMediaSimple(i.getReaders().get(0), ImageUtils.friendCircleImgDir + File.separator + ((BaseActivity)context).getLoginConfig().getUserName(), file3gpName, file3gpName.substring(dot, file3gpName.length()), createVideoHandler(holder, videoPath, i.getReply()));
                            }
                        }


                    }
                }
                holder.picLayout.setOnClickListener(linkClickListener);
            } else {
                // Non-video picture posts show the no_image background until ImageCache delivers
                // the 300 x 300 image for the chosen URL.
                holder.playVideoIcon.setVisibility(View.GONE);
                holder.image.setBackground(context.getResources().getDrawable(R.drawable.no_image));
                ImageCache.loadSmallDrawable(imageUrl, holder.image, 300, 300, new ImageCache.ImageCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, ImageView iv) {
                        iv.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onDrawableLoaded(Drawable drawable, ImageView iv, String imageUrl) {
                        if (drawable != null) {
                            iv.setImageDrawable(drawable);
                            iv.setBackgroundColor(Color.WHITE);
                        } else {
                            // When the cache returns no drawable, ImageLoader loads the raw first
                            // reader name cropped to 300 x 300, with no_image as the placeholder.
                            // GIF names also get a white background first. The callback reads i,
                            // the post captured when this bind started.
                            if(i.getReaders().get(0).endsWith("gif")) {
                                iv.setBackgroundColor(Color.WHITE);
                            }
                            ImageLoader.loadCropped(AppContext.getAppContext(), i.getReaders().get(0), iv, R.drawable.no_image, 300, 300);
                        }
                    }
                });
                holder.picLayout.setOnClickListener(itemClickListener);
            }


            // The count string is built even when the counter ends up hidden.
            int imageCount = i.getReaders().size();

            String phtotString = String.format(context.getResources().getString(R.string.photo_counts), imageCount);
            // A count of 0 or 1 hides the counter, and so does exactly 2 on a video post. Any
            // other count shows the formatted string, for example for 3 pictures.
            if (imageCount < 2) {
                // 图片数量小于2时，隐藏数量
                holder.imageNumber.setVisibility(View.GONE);
            } else if (imageCount == 2 && i.getReceivers() != null && i.getReceivers().size() > 0 && i.getReceivers().get(0).compareTo("video") == 0) {
                holder.imageNumber.setVisibility(View.GONE);
            } else {
                // 否则，设置相应位置
                holder.imageNumber.setVisibility(View.VISIBLE);
                holder.imageNumber.setTextString(phtotString);
            }

            // A senderName of "private" shows the lock icon and enables long-press. The long-click
            // listener is cleared otherwise.
            if (i.getSenderName() != null && i.getSenderName().equals("private")) {//若为私密时
                holder.contentLockIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadOriginalSize(R.drawable.lock, holder.contentLockIcon, context);
                holder.picLayout.setOnLongClickListener(itemLongClickListener);
            } else {
                holder.contentLockIcon.setVisibility(View.GONE);
                holder.picLayout.setOnLongClickListener(null);
            }

            // The text from getSenderAvatar is shown as the picture's caption, using the
            // friend-circle emoji size and font size type 2.
            holder.content.setShowType(1);
            holder.content.setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
            holder.content.setIgnore(false);
            holder.content.setAllowChangeFontSize(true);
            holder.content.setFontSizeType(2);
            holder.content.setTextString(i.getSenderAvatar());

            holder.image.setTag(R.id.FriendCircleId, i.getReply());
            holder.imageNumber.setTag(R.id.FriendCircleId, i.getReply());
            holder.content.setTag(R.id.FriendCircleId, i.getReply());

        } else if (i.getReaders() == null && i.getAtUsers() != null && i.getAtUsers().size() > 0) {
            holder.picLayout.setVisibility(View.VISIBLE);
            holder.textLayout.setVisibility(View.GONE);

            holder.image.setImageDrawable(null);
            if (i.getReceivers() != null && i.getReceivers().size() > 0 && i.getReceivers().get(0).compareTo("video") == 0) {
                holder.playVideoIcon.setVisibility(View.VISIBLE);
                // Same rule as the readers form: a single ".3gp" entry gets the no-video picture,
                // and the name needs at least four characters.
                if (i.getAtUsers().size() == 1 && i.getAtUsers().get(0).substring(i.getAtUsers().get(0).length() - 4, i.getAtUsers().get(0).length()).equals(".3gp")) {

                    holder.image.setBackground(context.getResources().getDrawable(R.drawable.novideo));
                    holder.playVideoIcon.setVisibility(View.GONE);
                } else if (i.getAtUsers().size() == 2) {
                    String localVideoPath = i.getAtUsers().get(0);
                    File f = new File(localVideoPath);
                    if (f.exists()) {
                        // 先设置图片
                        Bitmap b = BitmapFactory.decodeFile(localVideoPath);
                        if (b != null) {
                            holder.image.setImageBitmap(b);
                        } else {
                            holder.image.setBackground(context.getResources().getDrawable(R.drawable.novideo));
                            holder.playVideoIcon.setVisibility(View.GONE);
                        }
                    } else {
                        holder.image.setBackground(context.getResources().getDrawable(R.drawable.novideo));
                        holder.playVideoIcon.setVisibility(View.GONE);
                    }


                }
                holder.picLayout.setOnClickListener(linkClickListener);
            } else {
                holder.playVideoIcon.setVisibility(View.GONE);
                holder.image.setBackground(context.getResources().getDrawable(R.drawable.no_image));
                // If no drawable comes back, the no_image background set just above stays.
                ImageCache.loadThumbnailDrawable(i.getAtUsers().get(0), holder.image, new ImageCache.ImageCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, ImageView iv) {
                        iv.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onDrawableLoaded(Drawable drawable, ImageView iv, String imageUrl) {
                        if (drawable != null) {
                            iv.setImageDrawable(drawable);
                            iv.setBackgroundColor(Color.WHITE);
                        }
                    }
                });
                holder.picLayout.setOnClickListener(itemClickListener);
            }


            int imageCount = i.getAtUsers().size();

            String phtotString = String.format(context.getResources().getString(R.string.photo_counts), imageCount);
            if (imageCount < 2) {
                // 图片数量小于2时，隐藏数量
                holder.imageNumber.setVisibility(View.GONE);
            } else if (imageCount == 2 && i.getReceivers() != null && i.getReceivers().size() > 0 && i.getReceivers().get(0).compareTo("video") == 0) {
                holder.imageNumber.setVisibility(View.GONE);
            } else {
                // 否则，设置相应位置
                holder.imageNumber.setVisibility(View.VISIBLE);
                holder.imageNumber.setTextString(phtotString);
            }

            if (i.getSenderName() != null && i.getSenderName().equals("private")) {//若为私密时
                holder.contentLockIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadOriginalSize(R.drawable.lock, holder.contentLockIcon, context);
                holder.picLayout.setOnLongClickListener(itemLongClickListener);
            } else {
                holder.contentLockIcon.setVisibility(View.GONE);
                holder.picLayout.setOnLongClickListener(null);
            }

            // Level 0 shows the red error icon on the picture layout, and any other level hides
            // it. Only this branch and the text branch make this check.
            if (i.getLevel() == 0) {
                holder.contentOfflineIcon.setVisibility(View.VISIBLE);
                ImageLoader.loadOriginalSize(R.drawable.icon_error_red, holder.contentOfflineIcon, context);
            } else {
                holder.contentOfflineIcon.setVisibility(View.GONE);
            }

            holder.content.setShowType(1);
            holder.content.setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
            holder.content.setIgnore(false);
            holder.content.setAllowChangeFontSize(true);
            holder.content.setFontSizeType(2);
            holder.content.setTextString(i.getSenderAvatar());

            holder.image.setTag(R.id.FriendCircleId, i.getReply());
            holder.imageNumber.setTag(R.id.FriendCircleId, i.getReply());
            holder.content.setTag(R.id.FriendCircleId, i.getReply());

        } else {

            // The picture parts and play icon are hidden, so a recycled video row does not show
            // them over the text.
            holder.playVideoIcon.setVisibility(View.GONE);
            holder.picLayout.setVisibility(View.GONE);
            holder.textLayout.setVisibility(View.VISIBLE);

            // Null or empty text hides the text, link card and lock views and removes the
            // long-click listener.
            if (i.getSenderAvatar() != null && i.getSenderAvatar().length() > 0) {
                if (i.getSenderName() != null && i.getSenderName().equals("private")) {// 如果是私密文字
                    holder.textLockIcon.setVisibility(View.VISIBLE);
                    ImageLoader.loadOriginalSize(R.drawable.lock, holder.textLockIcon, context);
                    holder.textLayout.setOnLongClickListener(itemLongClickListener);
                } else {
                    holder.textLockIcon.setVisibility(View.GONE);
                    holder.textLayout.setOnLongClickListener(null);
                }

                if (i.getLevel() == 0) {
                    holder.textOfflineIcon.setVisibility(View.VISIBLE);
                    ImageLoader.loadOriginalSize(R.drawable.icon_error_red, holder.textOfflineIcon, context);
                } else {
                    holder.textOfflineIcon.setVisibility(View.GONE);
                }

                // Text containing "<Article><comment>" is parsed as an article. Its account id,
                // when it has a value, is shown above the link card bound from getAccount;
                // otherwise only the card shows.
                if (i.getSenderAvatar().contains("<Article><comment>")) {
                    AccountHolder accountHolder = MessageParser.parseArticleXml(i.getSenderAvatar());
                    if (StringUtil.hasValue(accountHolder.getAccountId())) {
                        holder.text.setVisibility(View.VISIBLE);
                        holder.text.setShowType(1);
                        holder.text.setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
                        holder.text.setIgnore(false);
                        holder.text.setAllowChangeFontSize(true);
                        holder.text.setFontSizeType(2);
                        holder.text.setTextString(accountHolder.getAccountId());
                    } else {
                        holder.text.setVisibility(View.GONE);
                    }

                    holder.advLayout.setVisibility(View.VISIBLE);
                    holder.advLayout.bindLink(accountHolder.getAccount());
                } else {
                    // For plain text the card is hidden, so a recycled article row does not keep
                    // it.
                    holder.text.setVisibility(View.VISIBLE);
                    holder.text.setShowType(1);
                    holder.text.setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
                    holder.text.setAllowChangeFontSize(true);
                    holder.text.setFontSizeType(2);
                    holder.text.setIgnore(false);
                    holder.text.setTextString(i.getSenderAvatar());

                    holder.advLayout.setVisibility(View.GONE);
                }

            } else {
                holder.text.setVisibility(View.GONE);
                holder.advLayout.setVisibility(View.GONE);
                holder.textLockIcon.setVisibility(View.GONE);
                holder.textLayout.setOnLongClickListener(null);
            }


            // The text area always gets the link listener, whatever kind of text it holds.
            holder.textLayout.setOnClickListener(linkClickListener);

            holder.text.setTag(R.id.FriendCircleId, i.getReply());
            holder.advLayout.setTag(R.id.FriendCircleId, i.getReply());

        }

        // These tags are set whichever branch ran, so every clickable and icon view carries the
        // current post's reply value.
        holder.picLayout.setTag(R.id.FriendCircleId, i.getReply());
        holder.textLayout.setTag(R.id.FriendCircleId, i.getReply());
        holder.textLockIcon.setTag(R.id.FriendCircleId, i.getReply());
        holder.contentLockIcon.setTag(R.id.FriendCircleId, i.getReply());
        holder.textOfflineIcon.setTag(R.id.FriendCircleId, i.getReply());
        holder.contentOfflineIcon.setTag(R.id.FriendCircleId, i.getReply());
        return rowView;

    }

    /**
     * 解除 DataSetObserver 与 ListView 的联系
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // BaseAdapter's observable throws IllegalArgumentException for a null observer, so a null
        // argument is ignored here instead.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }

    /**
     * Caches the child views of one personal_item row. One instance lives in each row's tag and is
     * reused when the row is recycled.
     */
    class PersonalViewHolder {
        private TextView dayText;// 天
        private TextView monthText;// 月
        private TextView placeText;// 地点
        private ImageView textLockIcon;// 文字界面锁图标
        private ImageView contentLockIcon;// 图片界面锁图标
        /**
         * Shown with the red error icon when a text post's level is 0.
         */
        private ImageView textOfflineIcon;
        /**
         * Shown with the red error icon for level 0 in the atUsers picture form.
         */
        private ImageView contentOfflineIcon;
        private ImageView image;// 图片
        private EmojiTextView content;// 图片布局表述内容
        private EmojiTextView imageNumber;// 图片数量
        private RelativeLayout picLayout;// 图片显示主布局
        private LinearLayout textLayout;// 文字显示布局
        private LinearLayout endLayout;//朋友圈footer layout
        /**
         * Shown instead of endLayout when the post is read and isDeleted is true.
         */
        private LinearLayout strangerEndLayout;
        private EmojiTextView text;// 文字显示内容
        private FriendLinkItem advLayout;// ADV布局

        // 播放按钮图标
        private ImageView playVideoIcon;
    }
}
