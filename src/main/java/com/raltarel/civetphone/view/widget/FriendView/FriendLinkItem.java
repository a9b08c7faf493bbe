/*
 * Shows a chat message as a compact link preview: an image and a title, inflated from the
 * friend_link_item layout. Each constructor inflates the layout and caches the two child views
 * through initViews, so bindMessage can be called any number of times afterwards to refill them.
 * bindMessage turns the message type into a case number through a lazily built static table and
 * picks the title text and image source from that number.
 */
package com.raltarel.civetphone.view.widget.FriendView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltarel.civetphone.R;
import logging.Logger;
import com.raltarel.civetphone.model.bean.message.ArticleMessage;
import com.raltarel.civetphone.model.bean.message.ChatMessage;
import com.raltarel.civetphone.model.bean.message.PlainMessage;
import com.raltarel.civetphone.model.bean.message.VideoMessage;
import com.raltarel.civetphone.util.AvatarLoader;
import app.util.ImageLoader;
import com.raltarel.view.widget.EmojiTextView;

@SuppressLint("Instantiatable")
public class FriendLinkItem extends LinearLayout {
  private Context context;
  public ImageView linkImage;
  public EmojiTextView linkTitle;

  /**
   * Indexed by MessageType ordinal and holds the case number bindMessage switches on; null until
   * the first getMessageTypeSwitchMap call fills it.
   */
  static private int[] messageTypeSwitchMap;

  @SuppressLint("NewApi")
  public FriendLinkItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initViews();
  }

  public FriendLinkItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initViews();
  }

  public FriendLinkItem(Context context) {
    super(context);
    this.context = context;
    initViews();
  }
  
  public FriendLinkItem(Context context, ChatMessage chatMessage){
      super(context);
      this.context = context;
      initViews();
  }
  
  private void initViews(){
    // Inflating with this as the root puts the layout's views directly under this LinearLayout,
    // which is why the lookups below search this view.
    LayoutInflater.from(this.context).inflate(R.layout.friend_link_item, this);
    
    linkImage = (ImageView) this.findViewById(R.id.link_img);
    linkTitle = (EmojiTextView) this.findViewById(R.id.link_title); 
    
  }
  
  public final void bindMessage(ChatMessage chatMessage){
    // Stays empty for any type without a case below, so the title is cleared rather than keeping
    // text from an earlier bind.
    String linkTitleString = "";
    
    // A null message is replaced with a fresh PlainMessage so the type lookup below has an object
    // to read; its type then picks the branch like any other.
    if(chatMessage==null)
      chatMessage =new PlainMessage();
    
    // The table value, not the enum order, picks the branch: advertisement maps to 6 and casestudy
    // to 7, and both share the article branch. Types the table leaves at 0 match no case.
    switch(getMessageTypeSwitchMap()[chatMessage.getMessageType().ordinal()])
      {
      case 5:
        linkTitleString = context.getResources().getString(R.string.video);    
        // The loader gets the local path, the remote URL, the target view and a listener; when it
        // returns a non-null bitmap right away, that bitmap is set on linkImage immediately.
        Bitmap bp2 = ImageLoader.loadVideoThumbnail(((VideoMessage)chatMessage).getVideoPath(), ((VideoMessage)chatMessage).getVideoUrl(), linkImage,
        	        new LinkImageLoadListener(this));
        if(bp2 != null){
        	linkImage.setImageBitmap(bp2);
        }
        break;
      case 6:
      case 7:
          Logger.log(Log.DEBUG, "System.out", new Object[] { "zhx=====================casestudy==" });
          
          String url = ((ArticleMessage)chatMessage).getTitle();
          linkTitleString = url;
          
          // Falls back to the article content when the title is null or empty.
          if(linkTitleString == null || linkTitleString.isEmpty()){
        	  linkTitleString = ((ArticleMessage) chatMessage).getContent();
          }
          AvatarLoader.loadArticleImage(context, linkImage ,(ArticleMessage)chatMessage);
          break;
      case 12:
          linkTitleString = context.getResources().getString(R.string.unknown_link);
      }
      // Runs after the switch so every branch, including the empty-title case, gets the same font
      // settings.
      linkTitle.setAllowChangeFontSize(true);
      linkTitle.setFontSizeType(2);
      linkTitle.setTextString(linkTitleString);
  }
  
  private static int[] getMessageTypeSwitchMap()
  {
    // After the first call the cached table is returned without rebuilding.
    if (messageTypeSwitchMap != null) {
      return messageTypeSwitchMap;
    }

    // Sized by the number of enum constants, so every ordinal is a valid index; constants not
    // assigned below stay 0.
    int[] switchMap = new int[ChatMessage.MessageType.values().length];
    try {
      // Each assignment sits in its own try, so a constant missing at runtime throws
      // NoSuchFieldError, which is caught, leaving that slot 0 while the rest of the table is
      // still filled.
      switchMap[ChatMessage.MessageType.addparticipant.ordinal()] = 17;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.advertisement.ordinal()] = 6;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.announcement.ordinal()] = 8;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.audio.ordinal()] = 3;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.casestudy.ordinal()] = 7;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.doc.ordinal()] = 19;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.emoji.ordinal()] = 10;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.gif.ordinal()] = 11;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.image.ordinal()] = 2;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.kickparticipant.ordinal()] = 16;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.manager.ordinal()] = 23;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.map.ordinal()] = 18;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.normal.ordinal()] = 1;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.notify.ordinal()] = 15;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.operate.ordinal()] = 21;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.reply.ordinal()] = 9;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.screenshot.ordinal()] = 20;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.sharelocation.ordinal()] = 22;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.theme.ordinal()] = 14;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.unknown.ordinal()] = 12;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.vcard.ordinal()] = 4;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.video.ordinal()] = 5;
    }
    catch (NoSuchFieldError ignored) {
    }
    try {
      switchMap[ChatMessage.MessageType.warning.ordinal()] = 13;
    }
    catch (NoSuchFieldError ignored) {
    }
    messageTypeSwitchMap = switchMap;

    return messageTypeSwitchMap;
  }
}
