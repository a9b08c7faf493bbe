/*
 * Builds display views for chat records. The constructor reads the record's message type once and
 * chooses one inner view class. That class's createView inflates a shared frame (avatar, sender
 * name, date and an empty container) and then adds a type-specific layout into the container. bind
 * then fills the frame from a sender lookup and fills the body from the message cast to its
 * concrete class. The view fields exist only after createView, so createView must run before bind
 * on the same item. A record whose message is null or of an unlisted type gets a placeholder text
 * row.
 */
package app.brocast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.RoundRectImageView;

import java.io.File;

import org.apache.commons.lang.StringEscapeUtils;

import app.item.AlertItem;
import app.download.MapImageLoader;
import logging.Logger;
import app.model2.ChatRecord;
import app.message.AdvertisementMsg;
import app.message.BaseMsg;
import app.message.DocMsg;
import app.message.MapMsg;
import app.message.MediaMsg;
import app.message.VcardMessage;
import app.message.NormalMessage;
import util.DateUtil;
import app.util.ImageLoader;
import app.util.ImageUtils;
import app.util.SelranoUtil;
import util.StringUtil;
import app.util.UserResolver;
import selrano.config.AppConstant;

public class CollectionItem {
    /**
     * Set once by the constructor; every branch, including the null-message one, assigns it, so it
     * is never null afterwards.
     */
    public BaseItemView item = null;
    
    /**
     * The item classes are inner (non-static) classes, so each is tied to this instance; this is
     * how DocItemView reaches iconResForExtension.
     */
    public CollectionItem(Context context, ChatRecord record){
        BaseMsg msg = record.getData();
        if(msg != null){
            switch(msg.getType()){
                case normal:{
                    this.item = new TextItemView();
                }break;
                case image:{
                    this.item = new ImageItemView();
                }break;
                case audio:{
                    this.item = new AudioItemView();
                }break;
                case video:{
                    this.item = new VideoItemView();
                }break;
                case vcard:{
                    this.item = new VCardItemView();
                }break;
                // advertisement falls through to casestudy, so both types share AdItemView.
                case advertisement:
                case casestudy:{
                    this.item = new AdItemView();
                }break;
                case map:{
                    this.item = new MapItemView();
                }break;
                case doc:{
                    this.item = new DocItemView();
                }break;
                // Any other type value lands here, so the switch cannot leave item unset.
                default:{
                    this.item = new UnknownItemView();
                }
            }
        }else{
            // The placeholder row still shows sender and date, because UnknownItemView calls the
            // base bind, which reads only record.getCode() and record.getName().
            this.item = new UnknownItemView();
            Logger.log(Log.ERROR,"do====NewCollectionItem.NewCollectionItem.msgBean = null");
        }
    }
    
    public BaseItemView getItem(){
        return this.item;
    }
    
    public abstract class BaseItemView{
        public TextView fromNameView;
        public RoundRectImageView headView;
        public TextView dateView;
        public LinearLayout layout;
        
        /**
         * Fills the shared frame; each subclass calls this first and then fills its own body. It
         * relies on createView having run, since headView, fromNameView and dateView are assigned
         * only there. When no user is found, the name is cleared and the default avatar is set
         * explicitly, so both views always receive a value.
         */
        public void bind(Context context, ChatRecord record){
            User user = UserResolver.resolveUser(context, record.getCode());
            if (user != null) {
            	// Senders whose code StringUtil.isSubscribe accepts get selrano_icon1 as the
            	// fallback image instead of the generic person image.
            	if(StringUtil.isSubscribe(record.getCode())){
            		ImageUtils.loadAvatarOrDefault(context,user.getHeadUrl(),user.getJid(),headView, R.drawable.selrano_icon1);
            	}else{
					ImageUtils.loadAvatarOrDefault(context, user.getHeadUrl(), user.getJid(),
							headView, R.drawable.pin_person_nophoto_50);
            	}
                fromNameView.setText(user.getNickname());
            } else {
                fromNameView.setText("");
                headView.setImageResource(R.drawable.pin_person_nophoto_50);
            }
            // The time comes from record.getName(), not from a date field; DateUtil receives it
            // together with the yyyy-MM-dd pattern.
            dateView.setText(DateUtil.transformMsgTime("yyyy-MM-dd", record.getName()));
        }
        
        /**
         * Inflates collection_item without a parent, so the returned view has no layout params
         * until the caller attaches it. Subclasses call this first and then append their own
         * layout into the collect_layout container held in layout.
         */
        public View createView(Context context){
            View collectView = LayoutInflater.from(context).inflate(R.layout.collection_item, null);
            fromNameView = (TextView) collectView.findViewById(R.id.collect_fromname);
            headView = (RoundRectImageView) collectView.findViewById(R.id.collect_from_head);
            headView.setType(1);
            headView.setBorderRadius(7);
            dateView = (TextView) collectView.findViewById(R.id.collect_date);
            layout = (LinearLayout) collectView.findViewById(R.id.collect_layout);
            return collectView;
        }
    }
    
    /**
     * Maps a file extension to a format icon, ignoring case: "DOCX" and "docxe" both give
     * format_doc, and "pdfe" gives format_pdf. Anything else, including an empty string, gives
     * favorite_document. ext must not be null, because the first test calls a method on it.
     */
    public final int iconResForExtension(String ext) {
    	 if (ext.equalsIgnoreCase("pdf") || ext.equalsIgnoreCase("pdfe")) {
             return R.drawable.format_pdf;
         } else if (ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx") ||
        		 ext.equalsIgnoreCase("xlse") || ext.equalsIgnoreCase("xlsxe")) {
             return R.drawable.format_xls;
         } else if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx") ||
        		 ext.equalsIgnoreCase("doce") || ext.equalsIgnoreCase("docxe")) {
             return R.drawable.format_doc;
         } else if (ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pptx") ||
        		 ext.equalsIgnoreCase("ppte") || ext.equalsIgnoreCase("pptxe")) { 
             return R.drawable.format_ppt;
         }else {
             return R.drawable.favorite_document;
         }
	}
    
    /**
     * Body for normal text messages: an emoji-capable text view plus a fixed "word" type label.
     */
    public class TextItemView extends BaseItemView{
        public RoundRectImageView thumbView;
        public EmojiTextView contentView;
        public TextView typeView;
        
        @Override
        public void bind(Context context,ChatRecord record) {
            super.bind(context, record);
            
            NormalMessage bean = (NormalMessage) record.getData();
            // When the text is null, contentView keeps whatever it showed before and no show type
            // is set.
            if (bean.getText() != null) {
                contentView.setShowType(1);
                contentView.setTextString(bean.getText().toString());
            }
        }
        
        @Override
        public View createView(Context context) {
            View view = super.createView(context);
            View linearlayout = LayoutInflater.from(context).inflate(R.layout.collection_common_item, null);
            thumbView = (RoundRectImageView) linearlayout.findViewById(R.id.ivCollect);
            thumbView.setType(1);
            thumbView.setBorderRadius(8);
            contentView = (EmojiTextView) linearlayout.findViewById(R.id.tvEmoji);
            contentView.setVisibility(View.VISIBLE);
            typeView = (TextView) linearlayout.findViewById(R.id.tvType);
            // The type label is fixed when the view is inflated, so bind only has to set the
            // content.
            typeView.setText(R.string.word);
            layout.addView(linearlayout);
            return view;
        }
    }
    
    /**
     * Body for image messages: it prefers a locally stored copy and otherwise uses the data
     * carried in the message.
     */
    public class ImageItemView extends BaseItemView{
    	public RoundRectImageView imageView;
        
        @Override
        public void bind(Context context, ChatRecord record) {
            super.bind(context, record);

            MediaMsg bean = (MediaMsg) record.getData();
            // The local path is appFilesPath/chatImgDir/<login user name in lower case>/<uuid>;
            // for example, user "Alice" and uuid "a1b2" give .../alice/a1b2. Lower-casing means
            // logins that differ only in case share one folder.
            String imgFilePath = AppConstant.appFilesPath + File.separator + ImageUtils.chatImgDir + File.separator;
            
            imgFilePath += SelranoUtil.getLoginConfig(context).getUserName().toLowerCase()
                    + File.separator + bean.getUuid();
            File imgFile = new File(imgFilePath);
            
            // A local file wins and is loaded as a thumbnail, passing 0.1f and no_image as the
            // placeholder. Otherwise the message's binValue is used if present. With neither,
            // imageView keeps its earlier image.
            if (imgFile.exists()) {
            	BitmapFactory.Options  options = new BitmapFactory.Options();
        		options.inJustDecodeBounds = true ;
        		BitmapFactory.decodeFile(imgFilePath, options);
        		
            	ImageLoader.loadFileThumbnail(context, imgFile,0.1f, R.drawable.no_image, imageView);
            } else {
	            if (bean.getBinValue() != null) {
	                ImageLoader.loadSimple(context,bean.getBinValue(), imageView);
	            }
            }
        }
        
        @Override
        public View createView(Context context) {
            View view = super.createView(context);
            View linearlayout = LayoutInflater.from(context).inflate(R.layout.collection_image_item, null);
            RelativeLayout layout = (RelativeLayout) linearlayout.findViewById(com.artifex.R.id.image);
            imageView = (RoundRectImageView) linearlayout.findViewById(R.id.collect_picture_img);
            imageView.setType(1);
            imageView.setBorderRadius(8);
            // this. is required here because the local variable named layout declared above hides
            // the inherited container field.
            this.layout.addView(linearlayout);
            return view;
        }
    }
    
    /**
     * Body for audio messages; only the duration label is filled.
     */
    public class AudioItemView extends BaseItemView{
        public TextView durationView;
        
        @Override
        public void bind(Context context, ChatRecord record) {
            super.bind(context, record);
            
            MediaMsg bean = (MediaMsg) record.getData();
            
            if (bean.getDuration() > 0) {
                // Milliseconds become seconds with one decimal and a trailing double quote, so
                // 2500 gives 2.5". String.format uses the default locale, so some locales show
                // 2,5". A zero or negative duration leaves the label untouched.
                String tag = String.format("%.1f",bean.getDuration() / 1000f) + "\"";
                durationView.setText(tag);
                LinearLayout.LayoutParams linearparams =new LinearLayout.LayoutParams(
                          LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                      linearparams.leftMargin =(int) (float) (bean.getDuration()*200/30000L)+40;
            }
        }
        
        @Override
        public View createView(Context context) {
            View view = super.createView(context);
            View linearlayout = LayoutInflater.from(context).inflate(R.layout.collection_audio_item, null);
            durationView = (TextView) linearlayout.findViewById(R.id.collect_audio_duration);
            layout.addView(linearlayout);
            return view;
        }
    }
    
    /**
     * Body for video messages: a thumbnail and a duration label.
     */
    public class VideoItemView extends BaseItemView{
        public RoundRectImageView thumbView;
        public TextView titleView;
        public TextView durationView;
        @Override
        public void bind(Context context, ChatRecord record) {
            super.bind(context, record);
            
            MediaMsg bean = (MediaMsg) record.getData();
            // Starts empty so that a non-positive duration clears the label instead of keeping
            // earlier text; 61000 ms formats as 61.0".
            String duration = "";
            if (bean.getDuration() > 0) {
                duration = String.format("%.1f",bean.getDuration() / 1000f) + "\"";
            }
            durationView.setText(duration);
            
            // The thumbnail comes only from binValue; when it is null, thumbView is not updated.
            if (bean.getBinValue() != null) {
                ImageLoader.loadSimple(context,bean.getBinValue(), thumbView);
            }
        }
        @Override
        public View createView(Context context) {
            View view = super.createView(context);
            View linearlayout = LayoutInflater.from(context).inflate(R.layout.collection_video_item, null);
            thumbView = (RoundRectImageView) linearlayout.findViewById(R.id.collect_video_img);
            thumbView.setType(1);
            thumbView.setBorderRadius(8);
            durationView = (TextView) linearlayout.findViewById(R.id.video_duration);
            titleView = (TextView) linearlayout.findViewById(R.id.title);
            layout.addView(linearlayout);
            return view;
        }
    }
    
    public class VCardItemView extends BaseItemView{
        public TextView nameView;
        /**
         * Avatar of the shared contact, kept separate from the inherited headView, which shows the
         * sender.
         */
        public RoundRectImageView headView2;
        
        @Override
        public void bind(Context context, ChatRecord record) {
            super.bind(context, record);
            
            VcardMessage bean = (VcardMessage)record.getData();
            int defaultHead = R.drawable.pin_person_nophoto_50;
            // vcardType 1 switches the fallback avatar to selrano_icon1, the same image the base
            // bind uses for subscription senders.
            if (bean.getVcardType() == 1) {
				defaultHead = R.drawable.selrano_icon1;
			}
            ImageUtils.loadAvatarOrDefault(context, bean.getHeadUrl(), bean.getJid(), headView2, defaultHead);
            nameView.setText(bean.getNickname());
        }
        
        @Override
        public View createView(Context context) {
            View view = super.createView(context);
            View linearlayout = LayoutInflater.from(context).inflate(R.layout.collection_vcard_item, null);
            headView2 = (RoundRectImageView) linearlayout.findViewById(R.id.vcard_head);
            headView2.setType(1);
            headView2.setBorderRadius(15);
            nameView = (TextView) linearlayout.findViewById(R.id.vcard_name);
            layout.addView(linearlayout);
            return view;
        }
    }
    
    /**
     * Body for advertisement and casestudy messages: title, image and a fixed "link" type label.
     */
    public class AdItemView extends BaseItemView{
        
        public RoundRectImageView imageView;
        public TextView titleView;
        public TextView typeView;
        
        @Override
        public void bind(Context context, ChatRecord record) {
            super.bind(context, record);
            
            AdvertisementMsg bean = (AdvertisementMsg) record.getData();
            titleView.setText(bean.getTitle());
            String company = bean.getCompany();
            if(company==null || company ==""){
            	bean.getLink();
            }
            // The whole message is handed to ImageUtils rather than a single URL.
            ImageUtils.loadSmallLinkImage(context,imageView, bean);
        }
        
        @Override
        public View createView(Context context) {
            View view = super.createView(context);
            View linearlayout = LayoutInflater.from(context).inflate(R.layout.collection_link_item_new, null);
            titleView = (TextView) linearlayout.findViewById(R.id.collect_link_title);
            imageView = (RoundRectImageView) linearlayout.findViewById(R.id.collect_link_img);
            imageView.setType(1);
            imageView.setBorderRadius(8);
            typeView = (TextView) linearlayout.findViewById(R.id.tvType);
            typeView.setText(R.string.link);
            layout.addView(linearlayout);
            return view;
        }
    }
    
    /**
     * Body for document messages: a title, a format icon chosen from the file extension, and a
     * file-type line.
     */
    @SuppressLint("NewApi")
    public class DocItemView extends BaseItemView{
        public TextView titleView;
        public TextView contentView;
        public ImageView thumbView;
        
        @Override
        public void bind(Context context, ChatRecord record) {
            super.bind(context, record);
            
            DocMsg bean = (DocMsg) record.getData();
            // The title is HTML-unescaped before display, so &amp; shows as &.
            titleView.setText(StringEscapeUtils.unescapeHtml(bean.getTitle()));
            // The extension is the part of the uuid after its last dot: "plan.v2.xlsx" gives
            // "xlsx". With no dot, lastIndexOf returns -1, so the whole uuid is passed on, and
            // unless it matches a listed extension it gets the generic document icon.
            String ext = bean.getUuid().substring(bean.getUuid().lastIndexOf(".")+1,bean.getUuid().length());
            ImageLoader.loadOriginalSize(iconResForExtension(ext), thumbView, context);
            contentView.setText(R.string.file_type);
            
            // The file-type line is hidden only when the size is exactly 0. Both branches set
            // visibility, so the result never depends on a previous bind.
            if(bean.getFileSize() == 0){
            	contentView.setVisibility(View.GONE);
            }else{ 
            	contentView.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        public View createView(Context context) {
            View view = super.createView(context);
            View linearlayout = LayoutInflater.from(context).inflate(R.layout.collection_link_item, null);
            titleView = (TextView) linearlayout.findViewById(R.id.collect_link_title);
            contentView = (TextView) linearlayout.findViewById(R.id.collect_link_content);
            thumbView = (ImageView) linearlayout.findViewById(R.id.collect_link_img);
            layout.addView(linearlayout);
            return view;
        }
    }
    
    /**
     * Body for location messages: the address text and a map image.
     */
    public class MapItemView extends BaseItemView{
        public TextView addressView;
        public ImageView imageView;
        
        @Override
        public void bind(Context context, ChatRecord record) {
            super.bind(context, record);
            
            MapMsg bean = (MapMsg) record.getData();
            addressView.setText(bean.getAddress());
            
            // The AlertItem only carries the coordinates to MapImageLoader; its other constructor
            // arguments are empty strings and 0L.
            AlertItem mapItem = new AlertItem("",bean.getLatitude(),bean.getLongitude(),"",0L);
            MapImageLoader.loadMapImage(imageView,mapItem);
        }
        
        @Override
        public View createView(Context context) {
            View view = super.createView(context);
            View linearlayout = LayoutInflater.from(context).inflate(R.layout.collection_map_item, null);
            addressView = (TextView) linearlayout.findViewById(R.id.collect_map_address);
            imageView = (ImageView) linearlayout.findViewById(R.id.collect_map_img);
            layout.addView(linearlayout);
            return view;
        }
    }
    
    /**
     * Fallback body for null or unlisted message types; it shows a fixed resource string.
     */
    public class UnknownItemView extends BaseItemView{
        public TextView textView;
        
        @Override
        public void bind(Context context, ChatRecord record) {
            super.bind(context, record);
            textView.setText(context.getResources().getString(R.string.unkown_collection_info));
        }
        
        @Override
        public View createView(Context context) {
            View view = super.createView(context);
            // Created in code rather than inflated, and added to the container with default layout
            // params.
            textView = new TextView(context);
            layout.addView(textView);
            return view;
        }
    }
    
    
}
