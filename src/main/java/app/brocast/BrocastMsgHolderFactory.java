/*
 * Builds and fills the row views for a list of broadcast messages. The constructor picks one
 * holder subclass from item.getCount(), and the caller gets it with getViewHolder. The caller must
 * call createView once, which inflates the shared row layout and adds type-specific content to
 * contentLayout, and only then call bind. BaseHolder.bind fills the recipients, send time, reply
 * count and read area. Each subclass bind calls super.bind first, then parses item.getTitle() with
 * MessageParser and casts the result to the message class it expects, so a mismatched type throws
 * ClassCastException. Listeners given to the setters live in the factory and are attached at bind
 * time.
 */
package app.brocast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.BrocastListMsgActivity;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.RoundRectImageView;

import app.contact.ImageCache;
import app.contact.MessageParser;
import app.download.ImageDownloader;
import app.download.MapImageLoader;
import app.file.FileUtil;
import app.item.AlertItem;
import logging.Logger;
import app.message.AdvertisementMsg;
import app.message.BaseMsg;
import app.message.DocMsg;
import app.message.EmojiMsg;
import app.message.MapMsg;
import app.message.MediaMsg;
import app.message.NormalMessage;
import app.message.VcardMessage;
import app.model2.ContentItem;
import app.store.BroadcastManager;
import app.store.ContacterManager;
import app.store.MessageDao;
import util.DateUtil;
import app.util.ImageLoader;
import app.util.ImageUtils;
import util.StringUtil;
import selrano.config.AppConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BrocastMsgHolderFactory {

	private View.OnClickListener textClickListener;
	private View.OnClickListener imageClickListener;
	private View.OnClickListener videoClickListener;
	private View.OnClickListener audioClickListener;
	private View.OnClickListener sendAgainClickListener;
	/**
	 * Last parsed message, shared by the factory's holder and overwritten by every bind call;
	 * subclasses read it right after assigning it.
	 */
	private BaseMsg currentItem;
	private View.OnClickListener readClickListener;
	private ContacterManager manager;
	private Context context;
	/**
	 * Chosen once in the constructor and never replaced, so getViewHolder keeps returning the same
	 * holder.
	 */
	private BaseHolder viewHolder;

	/**
	 * The count value acts as a type code. For example 2 gives ImageHolder and 11 gives
	 * EmojiHolder, while 10 or any value not listed falls to UnknownHolder.
	 */
	public BrocastMsgHolderFactory(Context context, ContentItem item) {
		super();
		manager = ContacterManager.getInstance(context);
		this.context = context;
		switch (item.getCount()) {
		case 1:
			this.viewHolder = new TextHolder();
			break;
		case 2:
			this.viewHolder = new ImageHolder();
			break;
		case 3:
			this.viewHolder = new AudioHolder();
			break;
		case 4:
			this.viewHolder = new VideoHolder();
			break;
		case 5:
			this.viewHolder = new StickerHolder();
			break;
		case 6:
			this.viewHolder = new VCardHolder();
			break;
		case 7:
			this.viewHolder = new GifHolder();
			break;
		case 8:
			this.viewHolder = new LinkHolder();
			break;
		case 9:
			this.viewHolder = new MapHolder();
			break;
		case 11:
			this.viewHolder = new EmojiHolder();
			break;
		default:
			this.viewHolder = new UnknownHolder();
			break;
		}
	}

	/**
	 * Matches the extension case-insensitively, so "DOCX" gives format_doc, and any unmatched
	 * value, including "", gives format_file. fileExt must not be null, because equalsIgnoreCase
	 * is called on it.
	 */
	private int resolveFileIcon(String fileExt) {
		int pictureId = R.drawable.format_file;
		if (fileExt.equalsIgnoreCase("pdf")) {
			pictureId = R.drawable.format_pdf;
		} else if (fileExt.equalsIgnoreCase("xls") || fileExt.equalsIgnoreCase("xlsx")) {
			pictureId = R.drawable.format_xls;
		} else if (fileExt.equalsIgnoreCase("doc") || fileExt.equalsIgnoreCase("docx")) {
			pictureId = R.drawable.format_doc;
		} else if (fileExt.equalsIgnoreCase("ppt") || fileExt.equalsIgnoreCase("pptx")) {
			pictureId = R.drawable.format_ppt;
		} else if (fileExt.equalsIgnoreCase("mp3")) {
			pictureId = R.drawable.format_mp3;
		} else if (fileExt.equalsIgnoreCase("mp4")) {
			pictureId = R.drawable.format_mp4;
		} else if (fileExt.equalsIgnoreCase("rar")) {
			pictureId = R.drawable.format_rar;
		} else if (fileExt.equalsIgnoreCase("zip")) {
			pictureId = R.drawable.format_zip;
		} else {
			pictureId = R.drawable.format_file;
		}
		return pictureId;
	}

	public BaseHolder getViewHolder() {
		Logger.log(Log.DEBUG, "abc         getViewHolder  ===>>  ");
		return viewHolder;
	}

	/**
	 * The stored listeners are only attached inside bind, so a listener set after a row is bound
	 * does not reach that row until it is bound again. A null listener is attached as null.
	 */
	public void setImageClickListener(View.OnClickListener listener) {
		this.imageClickListener = listener;
	}

	public void setTextClickListener(View.OnClickListener listener) {
		this.textClickListener = listener;
	}

	public void setReadClickListener(View.OnClickListener listener) {
		this.readClickListener = listener;
	}

	public void setSendAgainClickListener(android.view.View.OnClickListener listener) {
		sendAgainClickListener = listener;
	}

	public void setVideoClickListener(View.OnClickListener listener) {
		this.videoClickListener = listener;
	}

	public void setAudioClickListener(View.OnClickListener listener) {
		this.audioClickListener = listener;
	}

	/**
	 * bind dereferences the views that createView assigns, so createView must run first on the
	 * same holder or bind throws NullPointerException.
	 */
	public abstract class BaseHolder {
		public TextView timeView;
		public TextView sizeView;
		public TextView nameView;
		public Button sendAgainButton;
		public LinearLayout contentLayout;
		public LinearLayout readLayout;
		public TextView replyCountView=null;// 回复人数
		public void bind(final Context context, final ContentItem item) {
			
			// The same listener object is attached to every row, so the item is stored as the tag
			// to tell the rows apart.
			sendAgainButton.setTag(item);
			sendAgainButton.setOnClickListener(sendAgainClickListener);

			currentItem = MessageParser.parseMessage(item.getTitle());
			int addressNum;
			// A null tag list is treated as zero recipients, so the loop below is skipped.
			if (item.getTags() == null) {
				addressNum = 0;
			} else {
				addressNum = item.getTags().size();
			}
			String addresseeName = "";
			for (int i = 0; i < addressNum; i++) {
				// The recipient id gets the server domain added before the contact lookup. If the
				// returned name equals the bare id (for example "u1" comes back as "u1"), the name
				// is looked up again in BroadcastManager, keyed by item.getSummary().
				String name = manager.getDisplayName(StringUtil.addDomain(item
						.getTags().get(i), AppConstant.xmppServerName));
				if (name.equals(item.getTags().get(i))) {
					name = BroadcastManager.getInstance(context).getUserName(
							item.getSummary(), item.getTags().get(i));
				}
				// A comma follows each name, so "A,B," is later cut at its last comma to "A,B".
				addresseeName = addresseeName + name + ",";
			}
			// The recipient count is joined directly in front of the localized suffix string, for
			// example 3 followed by the addressee_number text.
			sizeView.setText(addressNum + context.getResources().getString(R.string.addressee_number));
			// With no recipients nameView is not set here and keeps whatever text it had before.
			if (addresseeName.length() > 0) {
				nameView.setText(addresseeName.substring(0,addresseeName.lastIndexOf(",")));
			}
			timeView.setVisibility(View.VISIBLE);
			// item.getAuthor() is the value passed to formatChatTime as this row's timestamp.
			timeView.setText(DateUtil.formatChatTime(item.getAuthor()));
			
			
			// Two database lookups run per bind, both keyed by the same summary value used for the
			// name fallback above.
			int replysize = MessageDao.getInstance(context).getReplyCount(item.getSummary());// 回复人数
			Logger.log(Log.DEBUG, "xyz  replycount ===>>  "+replysize);
			// already_read must contain one integer placeholder, which receives replysize.
			replyCountView.setText(String.format(context.getResources().getString(R.string.already_read), replysize));
			readLayout.setTag(item);
			readLayout.setOnClickListener(readClickListener);
			// Visibility depends on the read count, not on the reply count shown in the text, so a
			// row with reads but no replies still shows the area with 0.
			if(MessageDao.getInstance(context).getReadCount(item.getSummary())>0){
				readLayout.setVisibility(View.VISIBLE);
			}else{
				readLayout.setVisibility(View.GONE);
			}
		}

		/**
		 * Caches the child views of the shared row in this holder's fields. Subclasses call this
		 * first and then add their own content view to contentLayout.
		 */
		public View createView(Context context) {
			View rowView = View.inflate(context, R.layout.brocast_msgitem, null);
			timeView = (TextView) rowView.findViewById(R.id.send_time);
			sizeView = (TextView) rowView.findViewById(R.id.receive_size);
			nameView = (TextView) rowView.findViewById(R.id.receive_name);
			sendAgainButton = (Button) rowView.findViewById(R.id.send_again_tv);
			contentLayout = (LinearLayout) rowView.findViewById(R.id.msg_content);

			readLayout=(LinearLayout)rowView.findViewById(R.id.already_read_layout);
			replyCountView=(TextView)rowView.findViewById(R.id.already_reply_count);// 已回复人数
			
			return rowView;
		}

		/**
		 * The null check lets this run before createView without failing. GONE collapses the time
		 * row, while bind always makes it visible again.
		 */
		public void setShowTime(boolean isShow, ContentItem item) {
			Logger.log(Log.DEBUG, "abc         setShowTime  ===>>  ");
			if (timeView != null) {
				if (isShow) {
					timeView.setVisibility(View.VISIBLE);
					timeView.setText(DateUtil.formatChatTime(item.getAuthor()));
				} else {
					timeView.setVisibility(View.GONE);
				}
			}
		}
	}

	public class TextHolder extends BaseHolder {
		EmojiTextView textView;
		View itemView;

		@Override
		public void bind(Context context, final ContentItem item) {
			super.bind(context, item);
			itemView.setTag(item);
			itemView.setOnClickListener(textClickListener);
			currentItem = MessageParser.parseMessage(item.getTitle());
			final NormalMessage mNormalMessage = (NormalMessage) currentItem;
			textView.setShowType(2);
			textView.setAllowChangeFontSize(true);
			textView.setFontSizeType(3);
			textView.setTextString(StringUtil.describeContent(
					mNormalMessage.getText(), context));
		}

		@Override
		public View createView(Context context) {
			View rowView = super.createView(context);
			Logger.log(Log.DEBUG, "abc         TextHolder  ===>>  ");
			// The content is inflated with the application context, while the shared row uses the
			// context that was passed in.
			itemView = View.inflate(context.getApplicationContext(),
					R.layout.brocast_msgitem_normal, null);
			textView = (EmojiTextView) itemView.findViewById(R.id.normal_msg);
			contentLayout.addView(itemView);
			Logger.log(Log.DEBUG, "abc        return  TextHolder  ===>>  ");
			return rowView;
		}
	}

	public class ImageHolder extends BaseHolder {
		private ImageView imageView;

		@Override
		public void bind(Context context, ContentItem item) {
			super.bind(context, item);

			// The item is stored under the R.id.include_image_msg key rather than as the plain
			// tag, so the image listener must read it with that key.
			imageView.setTag(R.id.include_image_msg, item);
			imageView.setOnClickListener(imageClickListener);
			currentItem = MessageParser.parseMessage(item.getTitle());
			MediaMsg mediaMessage = (MediaMsg) currentItem;
			// The thumbnail comes from the binary value carried inside the message itself, not
			// from a file path.
			ImageLoader.loadBase64Thumb(context, mediaMessage.getBinValue(),
					imageView);
		}

		@Override
		public View createView(Context context) {
			View rowView = super.createView(context);
			Logger.log(Log.DEBUG, "abc         ImageHolder  ===>>  ");
			View itemView = View.inflate(context.getApplicationContext(),
					R.layout.brocast_msgitem_image, null);
			imageView = (ImageView) itemView
					.findViewById(R.id.include_image_msg);

			contentLayout.addView(itemView);
			return rowView;
		}
	}

	public class VideoHolder extends BaseHolder {
		private View itemView;
		private RoundRectImageView thumbView;
		/**
		 * Kept apart from BaseHolder's sizeView, which already shows the recipient count.
		 */
		private TextView sizeView2;
		private TextView durationView;
		private RelativeLayout bottomLayout;

		@Override
		public void bind(Context context, ContentItem item) {
			super.bind(context, item);

			itemView.setTag(item);
			itemView.setOnClickListener(videoClickListener);
			currentItem = MessageParser.parseMessage(item.getTitle());
			MediaMsg mediaMessage = (MediaMsg) currentItem;
			ImageLoader.loadBase64Image(context,
					mediaMessage.getBinValue(), thumbView, 0, false, 0, 0, true);

			// If either the duration or the file size is 0, the whole bottom bar is hidden.
			// Otherwise a duration such as 65000 is shown through the "m:ss" pattern as 1:05.
			if (mediaMessage.getDuration() == 0
					|| mediaMessage.getFileSize() == 0) {
				bottomLayout.setVisibility(View.GONE);
			} else {
				sizeView2.setText(String.format(FileUtil
						.formatFileSize(mediaMessage.getFileSize())));
				durationView.setText(DateUtil.formatMillis(
						mediaMessage.getDuration(), "m:ss"));
				bottomLayout.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public View createView(Context context) {
			View rowView = super.createView(context);
			Logger.log(Log.DEBUG, "abc         VideoHolder  ===>>  ");
			itemView = View.inflate(context.getApplicationContext(),
					R.layout.brocast_msgitem_video, null);
			thumbView = (RoundRectImageView) itemView
					.findViewById(R.id.include_image_msg);
			thumbView.setBorderRadius(5);
			sizeView2 = (TextView) itemView.findViewById(R.id.video_size);
			durationView = (TextView) itemView.findViewById(R.id.video_duration);
			bottomLayout = (RelativeLayout) itemView
					.findViewById(R.id.video_bottom_layout);
			contentLayout.addView(itemView);
			return rowView;
		}
	}

	public class AudioHolder extends BaseHolder {
		private ImageView playImage;
		private TextView durationView;
		private View itemView;

		@Override
		public void bind(Context context, ContentItem item) {
			super.bind(context, item);

			itemView.setTag(item);
			itemView.setOnClickListener(audioClickListener);
			currentItem = MessageParser.parseMessage(item.getTitle());
			MediaMsg mediaMessage = (MediaMsg) currentItem;
			// A duration of 0 shows blank text. Otherwise the value is divided by 1000 and shown
			// with one decimal and a trailing double quote, so 3400 becomes 3.4".
			if (mediaMessage.getDuration() == 0) {
				durationView.setText("");
			} else {
				durationView.setText(String.format("%.1f",
						((float) mediaMessage.getDuration()) / 1000)
						+ "\"");
			}

		}

		@Override
		public View createView(Context context) {
			View rowView = super.createView(context);
			Logger.log(Log.DEBUG, "abc         AudioHolder  ===>>  ");
			itemView = View.inflate(context.getApplicationContext(),
					R.layout.brocast_msgitem_audio, null);
			rowView.setVisibility(View.VISIBLE);
			playImage = (ImageView) itemView.findViewById(R.id.audio_play_image);
			durationView = (TextView) itemView.findViewById(R.id.audio_duration);
			// The play image's drawable must be an AnimationDrawable or this cast throws. It is
			// stopped and reset to frame 0 so a new row starts on its idle frame.
			AnimationDrawable feedItemDownloadIconDrawable = (AnimationDrawable) playImage
					.getDrawable();
			feedItemDownloadIconDrawable.stop();
			feedItemDownloadIconDrawable.selectDrawable(0);
			contentLayout.addView(itemView);
			return rowView;
		}
	}

	public class StickerHolder extends BaseHolder {
		protected ImageView imageView;

		@Override
		public void bind(Context context, ContentItem item) {

			super.bind(context, item);

			currentItem = MessageParser.parseMessage(item.getTitle());
			final EmojiMsg emojiMsg = (EmojiMsg) currentItem;
			// The local sticker path is appFilesPath/emojiDir/<package>/<uuid>.
			String imgPath = AppConstant.appFilesPath + File.separator
					+ ImageUtils.emojiDir + File.separator + emojiMsg.getPkgName()
					+ File.separator + emojiMsg.getEmojiUuid();
			// The cache may return a drawable at once, which is handled after this call. Otherwise
			// the callback runs later, and when it gets null it downloads <url>/<package>/ with
			// the uuid as the file name into emojiDir/<package>.
			Drawable drawable = ImageCache.loadMiddleDefaultDrawable(imgPath,
					imageView, new ImageCache.ImageCallback() {

						@Override
						public void onDrawableLoaded(Drawable drawable,
								ImageView iv, String path) {
							if (drawable != null) {
								iv.setImageDrawable(drawable);
							} else {
								String p = emojiMsg.getUrl() + File.separator
										+ emojiMsg.getPkgName() + File.separator;
								String dir = ImageUtils.emojiDir
										+ File.separator
										+ emojiMsg.getPkgName();
								ImageDownloader.getInstance().showImageInPath(
										iv, p, emojiMsg.getEmojiUuid(), dir, 0,
										0, null);
							}
						}

						@Override
						public void onBitmapLoaded(Bitmap bitmap, ImageView iv) {

						}
					});

			if (drawable != null) {
				imageView.setImageDrawable(drawable);
			}
		}

		@Override
		public View createView(Context context) {
			View rowView = super.createView(context);
			Logger.log(Log.DEBUG, "abc         EmojiHolder  ===>>  ");
			View itemView = View.inflate(context.getApplicationContext(),
					R.layout.brocast_msgitem_emoji, null);
			imageView = (ImageView) itemView
					.findViewById(R.id.include_image_msg);
			contentLayout.addView(itemView);
			return rowView;
		}
	}

	public class UnknownHolder extends BaseHolder {
		private TextView textView;

		@Override
		public void bind(Context context, ContentItem item) {
			super.bind(context, item);
			textView.setText(context.getResources().getString(
					R.string.unkown_collection_info));
		}

		@Override
		public View createView(Context context) {
			View rowView = super.createView(context);

			// Built in code rather than from a layout, and bind always fills it with the same
			// fixed string.
			textView = new TextView(context);

			contentLayout.addView(textView);
			return rowView;
		}
	}

	public class EmojiHolder extends BaseHolder {
		protected ImageView emojiView;

		@Override
		public void bind(Context context, ContentItem item) {
			super.bind(context, item);

			currentItem = MessageParser.parseMessage(item.getTitle());
			DocMsg docMessage = (DocMsg) currentItem;
			// The extension is the text after the last '.', so "report.PDF" gives "PDF" and then
			// format_pdf. A name with no dot gives -1 + 1 = 0, so the whole name is treated as the
			// extension.
			String fileName = docMessage.getUuid();
			String fileExt = fileName.substring(
					docMessage.getUuid().lastIndexOf(".") + 1, fileName.length());
			int fileIcon = resolveFileIcon(fileExt);

			ImageLoader.loadOriginalSize(fileIcon, emojiView, context);
		}

		@Override
		public View createView(Context context) {
			View rowView = super.createView(context);
			Logger.log(Log.DEBUG, "abc         EmojiHolder  ===>>  ");
			View itemView = View.inflate(context.getApplicationContext(),
					R.layout.brocast_msgitem_emoji, null);
			emojiView = (ImageView) itemView.findViewById(R.id.include_image_msg);

			contentLayout.addView(itemView);
			return rowView;
		}
	}

	public class GifHolder extends BaseHolder {
		private String gifPath;
		protected ImageView gifView;
		RelativeLayout layout;

		@Override
		public void bind(Context context, ContentItem item) {

			super.bind(context, item);

			currentItem = MessageParser.parseMessage(item.getTitle());
			final EmojiMsg emojiMsg = (EmojiMsg) currentItem;
			String uri = emojiMsg.getUrl();
			// Without an emoji uuid, the path is built from the URL's last segment. For example
			// ".../abc.gif" becomes "/abc.gif", which is passed to uuidFromStrings, giving
			// favorite/<uuid>.gif. Otherwise the path is <package>/<uuid>, as in StickerHolder.
			if (emojiMsg.getEmojiUuid() == null) {
				String tempUri[] = uri.split("/");
				String uuid = StringUtil.uuidFromStrings("/" + tempUri[tempUri.length - 1], null);
				gifPath = AppConstant.appFilesPath + File.separator
						+ ImageUtils.emojiDir + File.separator + "favorite"
						+ File.separator + uuid + ".gif";
			} else {
				gifPath = AppConstant.appFilesPath + File.separator
						+ ImageUtils.emojiDir + File.separator
						+ emojiMsg.getPkgName() + File.separator
						+ emojiMsg.getEmojiUuid();
			}
			layout.setTag(item);
			File file = new File(gifPath);
			// A cached file is loaded at once and its parent view is resized to the image's pixel
			// size. A missing file is downloaded to gifPath, and the handler is told when the
			// download finishes.
			if (file.exists()) {
				ImageLoader.loadImage(context, gifPath, gifView);
				adjustViewSize((View) gifView.getParent());
			} else {
				// URLs containing "product" point to a package folder, so the package and uuid are
				// appended to form the file URL.
				if (emojiMsg.getUrl().contains("product")) {
					uri = emojiMsg.getUrl() + File.separator
							+ emojiMsg.getPkgName() + File.separator
							+ emojiMsg.getEmojiUuid();
				}
				FileUtil.downloadFile(uri, gifPath, handler);
			}
		}

		/**
		 * Created with no Looper argument, so it runs on the Looper of the thread that constructs
		 * the holder. Message 1 loads from the gifPath field, so if bind ran again before the
		 * download finished, the later path is the one loaded. On this route adjustViewSize is not
		 * called.
		 */
		protected Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					ImageLoader.loadImage(context, gifPath, gifView);
					break;
				default:
					break;
				}
			}
		};

		@Override
		public View createView(Context context) {
			View rowView = super.createView(context);
			Logger.log(Log.DEBUG, "abc         GifHolder  ===>>  ");
			View itemView = View.inflate(context.getApplicationContext(),
					R.layout.brocast_msgitem_gif, null);
			itemView.setVisibility(View.VISIBLE);
			gifView = (ImageView) itemView.findViewById(R.id.gif_msg);
			layout = (RelativeLayout) itemView.findViewById(R.id.gif_layout);

			contentLayout.addView(itemView);
			return rowView;
		}

		/**
		 * inJustDecodeBounds reads only the image header, so no pixel data is allocated, and the
		 * stream is closed in finally. On a decode error outWidth and outHeight are -1, which
		 * LayoutParams takes as MATCH_PARENT.
		 */
		private void adjustViewSize(View parent) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				FileInputStream in = new FileInputStream(gifPath);
				try {
					BitmapFactory.decodeStream(in, null, options);
				} finally {
					in.close();
				}
				int imageWidth = options.outWidth;
				int imgHeight = options.outHeight;
				Logger.log(Log.DEBUG, "abc" + "===========else=========" + "      imageWidth " + imageWidth);
				Logger.log(Log.DEBUG, "abc" + "===========else=========" + "      imgHeight " + imgHeight);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						imageWidth, imgHeight);
				params.gravity = Gravity.CENTER;
				parent.setLayoutParams(params);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public class VCardHolder extends BaseHolder {
		private RoundRectImageView headView;
		private TextView idView;
		private TextView nameView2;
		private TextView titleView;

		@Override
		public void bind(Context context, ContentItem item) {
			super.bind(context, item);
			currentItem = MessageParser.parseMessage(item.getTitle());
			VcardMessage vCardMessage = (VcardMessage) currentItem;
			// A head URL loads with selrano_icon1 as fallback. Otherwise the contact avatar for
			// the message's jid is loaded with pin_person_nophoto_74 as the default.
			if (StringUtil.hasValue(((VcardMessage) currentItem).getHeadUrl())) {
				ImageLoader.loadWithFallback(context,vCardMessage.getHeadUrl(),
						headView, R.drawable.selrano_icon1);
			}else{
				 String imgPath = AppConstant.appFilesPath + File.separator
				 + ImageUtils.accountImgDir + File.separator
				 +
				 StringUtil.getUserPart(vCardMessage.getJid());
				ImageUtils.loadContactAvatar(context,vCardMessage.getJid(),
				headView, R.drawable.pin_person_nophoto_74);
			}

			nameView2.setText(vCardMessage.getNickname());
			// The id line is cleared and collapsed when the message carries no id, so it leaves no
			// empty gap.
			if (StringUtil.hasValue(vCardMessage.getSelranoId())) {
				idView.setText(vCardMessage.getSelranoId());
				idView.setVisibility(View.VISIBLE);
			} else {
				idView.setText("");
				idView.setVisibility(View.GONE);
			}
		}

		@Override
		public View createView(Context context) {
			View rowView = super.createView(context);
			View itemView = View.inflate(context.getApplicationContext(),
					R.layout.brocast_msg_vcard, null);
			LinearLayout vcardLayout = (LinearLayout) itemView
					.findViewById(R.id.vcard_layout);
			headView = (RoundRectImageView) itemView.findViewById(R.id.vcard_head);
			headView.setType(1);
			headView.setBorderRadius(15);
			idView = (TextView) itemView.findViewById(R.id.vcard_id);
			nameView2 = (TextView) itemView.findViewById(R.id.vcard_name);
			titleView = (TextView) itemView.findViewById(R.id.vcard_title);

			contentLayout.addView(itemView);
			return rowView;
		}
	}

	public class LinkHolder extends BaseHolder {
		private TextView titleView;
		private TextView contentView;
		private ImageView imageView;
		private View itemView;

		@Override
		public void bind(Context context, ContentItem item) {
			super.bind(context, item);
			currentItem = MessageParser.parseMessage(item.getTitle());
			AdvertisementMsg adv = (AdvertisementMsg) currentItem;// 分享的网址title,描述
			titleView.setText(adv.getTitle());
			String dict = adv.getCompany();
			// Falls back to the link itself when the company text is null or empty.
			if (dict == null || dict.isEmpty()) {
				dict = adv.getLink();
			}
			contentView.setText(dict);
			ImageUtils.loadSmallLinkImage(context, imageView, adv);
			// The context must be a BrocastListMsgActivity that also implements
			// View.OnClickListener, or this cast throws ClassCastException.
			itemView.setOnClickListener((BrocastListMsgActivity) context);
			itemView.setTag(item);
		}

		@Override
		public View createView(Context context) {
			View rowView = super.createView(context);
			itemView = LayoutInflater.from(context).inflate(
					R.layout.collection_link_item, null);
			titleView = (TextView) itemView
					.findViewById(R.id.collect_link_title);
			contentView = (TextView) itemView
					.findViewById(R.id.collect_link_content);
			imageView = (ImageView) itemView.findViewById(R.id.collect_link_img);

			// The 20-pixel side margins are applied both to the link view and to contentLayout
			// itself.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 20;
			lp.rightMargin = 20;
			itemView.setLayoutParams(lp);

			contentLayout.addView(itemView);
			contentLayout.setLayoutParams(lp);
			return rowView;
		}
	}

	public class MapHolder extends BaseHolder {

		private View itemView;
		private TextView addressView;
		private ImageView mapImage;

		@Override
		public void bind(Context context, ContentItem item) {
			super.bind(context, item);
			currentItem = MessageParser.parseMessage(item.getTitle());
			MapMsg mapMsg = (MapMsg) currentItem;
			addressView.setText(mapMsg.getAddress());
			// AlertItem is only used here to carry the coordinates; its other fields are filled
			// with empty strings and 0.
			AlertItem locationItem = new AlertItem("", mapMsg.getLatitude(),
					mapMsg.getLongitude(), "", 0L);
			MapImageLoader.loadMapImage(mapImage, locationItem);
			itemView.setOnClickListener((BrocastListMsgActivity) context);
			itemView.setTag(item);
		}

		@Override
		public View createView(Context context) {
			View rowView = super.createView(context);
			itemView = LayoutInflater.from(context).inflate(
					R.layout.collection_map_item, null);
			addressView = (TextView) itemView
					.findViewById(R.id.collect_map_address);
			mapImage = (ImageView) itemView.findViewById(R.id.collect_map_img);

			contentLayout.addView(itemView);
			return rowView;
		}

	}
}
