/*
 * Handles touches on links in a TextView. A press on a clickable span selects the span's text and
 * records the time; a release within 500 ms opens the link. tel: URLSpans open through
 * ACTION_VIEW, other URLSpans open WebViewActivity with the current chat's ids, and WebLinkSpans
 * run their own onClick. Touches away from any span, and every action other than press and
 * release, go to Touch.onTouchEvent for scrolling.
 */
package app.brocast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;

import logging.Logger;

public class SpanLinkMovement extends LinkMovementMethod {
	/**
	 * Time of the last press on a link. It is shared by every widget that uses the single
	 * instance, so a press in one view and a release in another are timed together.
	 */
	public long lastClickTime;
	public static SpanLinkMovement instance;
	
	/**
	 * Creates the instance on the first call; later callers get the same object and therefore the
	 * same lastClickTime.
	 */
	public static SpanLinkMovement getInstance(){
		if(instance == null){
			instance = new SpanLinkMovement();
		}
		return instance;
	}
	
	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {
		
        int action = event.getAction();
        
        if (action == MotionEvent.ACTION_UP ||
            action == MotionEvent.ACTION_DOWN) {
            // Converts the touch point to layout coordinates by removing padding and adding
            // scroll. For example, a touch at y=50 with top padding 10 and scrollY 200 maps to
            // y=240, which is then turned into a line and a character offset.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // Spans are looked up at a single offset, so only spans covering the touched character
            // match; when several overlap, only the first is acted on.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if(link.length!=0){
            	Logger.log(Log.DEBUG,"Arlo ::: link.length != 0 ");
            	if (action == MotionEvent.ACTION_UP) {
            		// 按下后500ms内抬起视为短按
            		if(System.currentTimeMillis() - lastClickTime < 500)
            		{
            			Logger.log(Log.DEBUG,"Arlo ::: link.length != 0 shortClick");
            			if(link[0] instanceof URLSpan){
            				final URLSpan span = (URLSpan) link[0];
            				final String urlstr = ((URLSpan) link[0]).getURL();
            				// For tel: links, the app package is passed as the browser application
            				// id. NEW_TASK is set because the widget's context need not be an
            				// Activity.
            				if(urlstr.startsWith("tel:")){
            					Uri telUri = Uri.parse(span.getURL()); 
            					final Context context = widget.getContext(); 
            					Intent dialIntent = new Intent(Intent.ACTION_VIEW, telUri); 
            					dialIntent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName()); 
            					dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
            					context.startActivity(dialIntent);


            				}else{
            					Intent intent=new Intent();
            					Bundle bundle=new Bundle();
            					final Context context = widget.getContext();
            					intent.setClass(context, WebViewActivity.class);
            					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            					// The two ChatActivity statics are read at tap time, so they hold
            					// whatever values they have when the link is tapped.
            					intent.putExtra("public_id_to_web", ChatActivity.civetmail_id);
            					intent.putExtra("fromRoomId", ChatActivity.fromRoomId);
            					bundle.putString("url.key", urlstr);
            					intent.putExtras(bundle);
            					context.startActivity(intent);
            				}
            			} else if (link[0] instanceof WebLinkSpan) {
            				WebLinkSpan span = (WebLinkSpan) link[0];
            				span.onClick(widget);
            			}
            		}
            		else
            		{
            			Logger.log(Log.DEBUG,"Arlo ::: link.length ！= 0 longClick");
            		}
            	} else if (action == MotionEvent.ACTION_DOWN) {
            		Selection.setSelection(buffer,
            				buffer.getSpanStart(link[0]),
            				buffer.getSpanEnd(link[0]));
            		lastClickTime = System.currentTimeMillis();
            	}
            	// The event is consumed for any press or release on a span, including a long press
            	// that opens nothing, so Touch never scrolls from a link.
            	return true;
            }else{
            	Logger.log(Log.DEBUG,"Arlo ::: link.length == 0 ");
            }
        }
        Logger.print("Arlo ::: Touch.onTouchEvent(widget, buffer, event) ");
        return Touch.onTouchEvent(widget, buffer, event);
    }
	
	
}
