/*
 * Feeds a list view with comment-notice rows built from AccountSession records, each drawn by a
 * CommentItemView that inflates comment_notice_item into itself and keeps its child views in a
 * CommentItemHolder. getView creates a row view only when none is recycled and calls initViews
 * before bind, because bind reads the holder that initViews creates. bind picks the row text from
 * the record's version, loads the sender avatar by email, trims the date text, and, when listType
 * is "friend", looks up the related post through FriendCircleDao using the record's password value
 * and shows either an image preview or the post text. The adapter-level feed and vCard fields are
 * overwritten on every bind, so after a layout pass they hold the values of the last row bound.
 */
package app.adapter2;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.RoundRectImageView;

import java.io.File;
import java.util.List;

import app.contact.MessageParser;
import app.message.AdvertisementMsg;
import app.message.MediaMsg;
import logging.Logger;
import app.model2.AccountHolder;
import app.model2.AccountSession;
import app.model2.ChatMessage;
import app.store.ContacterManager;
import app.store.FriendCircleDao;
import app.store.VCardDao;
import app.util.SelranoUtil;
import app.util.ImageLoader;
import app.util.ImageUtils;
import util.StringUtil;
import selrano.config.AppConstant;

/**
 * 展示评论通知
 */
public class CommentNoticeAdapter extends BaseAdapter {

    /**
     * Compared with equals in bind, so it must be non-null there; only "friend" turns on the post
     * preview, and for other values bind leaves the post views as they are.
     */
    public String listType;

    public Context context;
    /**
     * May be null: getCount then reports 0 so getView is never asked for a row, though getView
     * itself reads the list without a null check.
     */
    public List<AccountSession> items;
    /**
     * Shared by all rows and reassigned on each bind in the "friend" branch; it holds only the
     * post looked up for the row bound most recently.
     */
    public ChatMessage feed;

    public VCardDao vCardManager;

    public CommentNoticeAdapter(Context context, List<AccountSession> items, String listType) {
        this.context = context;
        LayoutInflater.from(context);
        this.items = items;

        vCardManager = VCardDao.getInstance(context);
        ContacterManager cManager = ContacterManager.getInstance(context);

        this.listType = listType;
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AccountSession record = items.get(position);

        // The holder exists only after initViews, so the view must be initialised here before bind
        // runs on it; a recycled convertView already has its holder.
        if (convertView == null) {
            CommentItemView itemView = new CommentItemView(context, record);
            convertView = itemView;
            itemView.initViews();
        }

        CommentItemView cv = (CommentItemView) convertView;

        // Runs for new and recycled rows alike, so every visibility that bind changes on one path
        // has to be reset on the others.
        cv.bind(record, position);
        return convertView;
    }

    /**
     * 单个栏目视图.
     * 布局文件被inflate到这个view里，然后该类负责给各个view里面放入或修改数据
     */
    public class CommentItemView extends LinearLayout {
        public Context context;
        public CommentItemHolder holder;

        public CommentItemView(Context context, final AccountSession item) {
            super(context);
            this.context = context;
        }


        public void bind(AccountSession record, int position) {
            String jid = StringUtil.normalizeJid(record.getEmail());

            vCard = vCardManager.getVCardInfo(record.getEmail());

            // Version 0 shows only the praise image; every other version hides it and shows the
            // text line configured below.
            if (record.getVersion() == 0) {
                holder.content.setVisibility(View.GONE);
                holder.praiseImage.setVisibility(View.VISIBLE);
            } else {
                holder.content.setVisibility(View.VISIBLE);
                holder.praiseImage.setVisibility(View.GONE);
                holder.content.setShowType(1);
                holder.content.setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
                holder.content.setIgnore(false);
                holder.content.setAllowChangeFontSize(true);
                holder.content.setFontSizeType(2);

                // Text choice: version 3 gives praised_cover, version 2 gives mentioned_you,
                // otherwise the access token is the text, prefixed by "@" and the salt when the
                // salt is not blank. For example salt "bob" and token "hi" give "@bob hi".
                if (record.getVersion() == 3) {
                    holder.content.setTextString(context.getResources().getString(R.string.praised_cover));
                } else if (record.getVersion() == 2) {
                    holder.content.setTextString(context.getResources().getString(R.string.mentioned_you));

                } else if (!StringUtil.isBlank(record.getSalt())) {
                    holder.content.setTextString("@" + record.getSalt() + " " + record.getAccessToken());
                } else {
                    holder.content.setTextString(record.getAccessToken());
                }
            }

            String appPath = AppConstant.appFilesPath;
            String s = File.separator;
            String imageDir = ImageUtils.accountImgDir;
            // The display name is the user part of the email, as StringUtil.getUserPart extracts
            // it, not a name from the vCard.
            String userName = StringUtil.getUserPart(record.getEmail());
            holder.userName.setTextString(userName);

            vCard = VCardDao.getInstance(context).getVCardInfo(record.getEmail());
            // When a card exists, a null getSex() counts as not matching.
            if (vCard != null && context.getResources().getString(R.string.sex_woman).equals(vCard.getSex())) {
                ImageUtils.loadContactAvatar(context, record.getEmail(), holder.head, R.drawable.pin_person_nophoto_74);
            } else {
                ImageUtils.loadContactAvatar(context, record.getEmail(), holder.head, R.drawable.pin_person_nophoto_74);
            }

            // getRefreshToken must be non-null here; text longer than 19 characters keeps only its
            // first 19, so a 23-character value loses its last 4.
            if (record.getRefreshToken().length() > 19) {
                holder.date.setTextString(record.getRefreshToken().substring(0, 19));
            } else {
                holder.date.setTextString(record.getRefreshToken());
            }

            // Reset on every bind because a recycled row may still show it; only the two video
            // checks below turn it back on.
            holder.videoIcon.setVisibility(View.GONE);

            if (listType.equals("friend")) {
                // Looks in the main record store first and falls back to the personal record store
                // with the same key.
                feed = FriendCircleDao.getInstance(context).getRecord(record.getPassword());
                if (feed == null) {
                    feed = FriendCircleDao.getInstance(context).getPersonalRecord(record.getPassword());
                }
                if (feed != null) {
                    // Hidden first and shown again only when the post has readers, so a recycled
                    // row never keeps a stale preview.
                    holder.postPic.setVisibility(View.GONE);
                    if (feed.getReaders() != null && feed.getReaders().size() > 0) {
                        holder.postPic.setVisibility(View.VISIBLE);
                        holder.postContent.setVisibility(View.GONE);

                        // With exactly one reader, a name longer than four characters ending in
                        // ".3gp" marks a video; "clip.3gp" qualifies, ".3gp" alone does not.
                        if (feed.getReaders().size() == 1) {
                            if (feed.getReaders().get(0) != null) {
                                String bodyID = feed.getReaders().get(0);
                                if (bodyID.length() > 4 && bodyID.substring(bodyID.length() - 4, bodyID.length()).equals(".3gp")) {
                                    holder.videoIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (feed.getReaders().size() == 2) {
                            // With exactly two readers the video mark comes from the first
                            // receiver being exactly "video".
                            if (feed.getReceivers() != null && feed.getReceivers().get(0) != null) {
                                if (feed.getReceivers().get(0).compareTo("video") == 0) {
                                    holder.videoIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // The first reader is used as the full file name. For example, "abc.jpg"
                        // gives appFilesPath/friendCircleImgDir/abc.jpg.
                        String bodyId = appPath + s + ImageUtils.friendCircleImgDir + s + feed.getReaders().get(0);
                        // Cleared before loading so the previous row's picture is not shown while
                        // the new one loads.
                        holder.postPic.setImageDrawable(null);
                        File postPicFile = new File(bodyId);

                        /** 本地文件存在则加载本地图片，否则加载图片链接地址 */
                        if (postPicFile.exists()) {
                            // 将图片进行缩放展示(高清被放大会相当占内存)
                            final BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            // 只解码出outWidth ， outHeight并不返回bitmap
                            BitmapFactory.decodeFile(bodyId, options);
                            // A local file is shown as a thumbnail scaled by 0.1 with no_image as
                            // fallback; without a local file the first reader is completed into a
                            // URL and loaded.
                            ImageLoader.loadFileThumbnail(context, postPicFile, 0.1F, R.drawable.no_image, holder.postPic);

                        } else {
                            String url = feed.getReaders().get(0);
                            url = SelranoUtil.completeImagePath(url);
                            ImageLoader.loadDefault(context, url, holder.postPic);
                        }

                    } else {
                        // A post with no readers is shown as text from getSenderAvatar, in a
                        // smaller font size type than the comment line.
                        holder.postPic.setVisibility(View.GONE);
                        holder.postContent.setVisibility(View.VISIBLE);
                        holder.postContent.setShowType(1);
                        holder.postContent.setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
                        holder.postContent.setIgnore(false);
                        holder.postContent.setAllowChangeFontSize(true);
                        holder.postContent.setFontSizeType(1);
                        holder.postContent.setTextString(feed.getSenderAvatar());
                        // Text holding the "<Article><comment>" marker is parsed as article XML
                        // and shown as a picture in place of the text.
                        if (feed.getSenderAvatar() != null && feed.getSenderAvatar().contains("<Article><comment>")) {
                            AccountHolder accountHolder = MessageParser.parseArticleXml(feed.getSenderAvatar());
                            holder.postPic.setVisibility(View.VISIBLE);
                            holder.postContent.setVisibility(View.GONE);


                            String imageidurl = "";
                            String url = "";
                            // Advertisement and casestudy take the link and bin value from an
                            // AdvertisementMsg, video takes only the bin value from a MediaMsg;
                            // for any other type both strings stay empty and non-null, so
                            // loadSimple is still called.
                            switch (accountHolder.getAccount().getType()) {
                                case advertisement:
                                    imageidurl = ((AdvertisementMsg) accountHolder.getAccount()).getLink();
                                    url = ((AdvertisementMsg) accountHolder.getAccount()).getBinValue();
                                    break;
                                case casestudy:
                                    imageidurl = ((AdvertisementMsg) accountHolder.getAccount()).getLink();
                                    url = ((AdvertisementMsg) accountHolder.getAccount()).getBinValue();
                                    break;
                                case video:
                                    url = ((MediaMsg) accountHolder.getAccount()).getBinValue();
                                    break;
                            }
                            // The transparent placeholder is used only when getLink or getBinValue
                            // returned null.
                            if (imageidurl != null && url != null) {
                                Logger.log("DECODE-cm",url);
                                ImageLoader.loadSimple(context, url, holder.postPic);
                            } else {
                                holder.postPic.setImageResource(android.R.color.transparent);
                            }
                        }

                    }

                } else {
                    // With no post found, a version 3 record uses its password value as the image
                    // file name: a local file under friendCircleImgDir if present, otherwise a URL
                    // built from the same value.
                    if (record.getPassword() != null && record.getVersion() == 3) {
                        holder.postPic.setVisibility(View.VISIBLE);
                        holder.postContent.setVisibility(View.GONE);
                        holder.postPic.setImageDrawable(null);
                        String bodyId = appPath + s + ImageUtils.friendCircleImgDir + s + record.getPassword();
                        holder.postPic.setImageResource(android.R.color.transparent);

                        File postPicFile = new File(bodyId);
                        if (postPicFile.exists()) {
                            ImageLoader.loadImage(context, bodyId, holder.postPic);
                        } else {
                            String url = SelranoUtil.completeImagePath(record.getPassword());
                            ImageLoader.loadDefault(context, url, holder.postPic);
                        }
                    } else {
                        // Without a post or an image name the preview is hidden; postContent is
                        // not changed on this path.
                        holder.postPic.setVisibility(View.GONE);
                    }
                }
            }
        }


        /**
         * Inflates the row layout with this LinearLayout as the parent and attaches it, then
         * caches each child in a new holder; avatar type 1 with radius 15 and font size types are
         * set once here rather than on every bind.
         */
        public CommentItemHolder initViews() {
            holder = new CommentItemHolder();
            LayoutInflater.from(context).inflate(R.layout.comment_notice_item, this);

            holder.head = (RoundRectImageView) findViewById(R.id.comment_from_head);
            holder.head.setType(1);
            holder.head.setBorderRadius(15);
            holder.userName = (EmojiTextView) findViewById(R.id.comment_user);
            holder.userName.setAllowChangeFontSize(true);
            holder.userName.setFontSizeType(3);
            holder.content = (EmojiTextView) findViewById(R.id.comment_content);

            holder.praiseImage = (ImageView) findViewById(R.id.comment_praise_image);
            holder.date = (EmojiTextView) findViewById(R.id.comment_date);
            holder.date.setAllowChangeFontSize(true);
            holder.date.setFontSizeType(1);
            holder.postContent = (EmojiTextView) findViewById(R.id.post_content);
            holder.postPic = (ImageView) findViewById(R.id.post_pic_image);
            holder.videoIcon = (ImageView) findViewById(R.id.start_video);
            return holder;
        }


        /**
         * Plain view cache for one row, filled once by initViews and reused by every later bind of
         * the same view.
         */
        public class CommentItemHolder {
            public RoundRectImageView head;
            public EmojiTextView userName;
            public EmojiTextView content;
            public ImageView praiseImage;
            public EmojiTextView date;
            public EmojiTextView postContent;
            public ImageView postPic;
            public ImageView videoIcon;
        }
    }

    /**
     * Written twice per bind with the same lookup; like feed, it keeps only the last row's card.
     */
    public VCardInfo vCard;

}
