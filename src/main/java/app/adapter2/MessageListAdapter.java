/*
 * Shows a list of ContentItem messages, each drawn by a holder that BrocastMsgHolderFactory picks
 * for the item. getItemViewType maps each item's count to one of eleven types, so the list only
 * hands back recycled views of the matching kind. getView builds a holder and view when none is
 * recycled, binds the item, and uses shouldShowTime to tell the holder whether to show a time. Six
 * click listeners are stored through setters and handed to the factory whenever a new view is
 * built.
 */
package app.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import app.brocast.BrocastMsgHolderFactory;
import logging.Logger;
import app.model2.ContentItem;
import util.DateUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    public Context context;
    public List<ContentItem> messages;
    /**
     * Used only by scrollToBottom to select the last row.
     */
    public ListView listView;


    /**
     * Each listener is passed to the factory when a view is built: secondary for image, tertiary
     * for video, quaternary for audio, primary for text, quinary for send-again and senary for
     * read clicks.
     */
    public View.OnClickListener secondaryClickListener;
    public View.OnClickListener tertiaryClickListener;
    public View.OnClickListener quaternaryClickListener;
    public View.OnClickListener primaryClickListener;
    public View.OnClickListener quinaryClickListener;
    public View.OnClickListener senaryClickListener;




    public MessageListAdapter(Context context, ListView listView, List<ContentItem> items) {
        this.messages = items;
        this.context = context;
        this.listView = listView;
        HashMap<String, String> htmp = new HashMap<String, String>();
    }

    /**
     * Position 0 always shows a time. Any other row parses the author field of the previous and
     * current items as dates and returns DateUtil.isOverFiveMinutes for that pair, so the gap
     * between neighbouring rows decides the result.
     */
    public final boolean shouldShowTime(int position){
        Date timestamp=null;
        String senderNext=messages.get(position).getAuthor();
        //直接显示
        if(position == 0){
            return true;
        }
        String sender=messages.get(position-1).getAuthor();
        timestamp = DateUtil.parseDate(sender);
        Date date_current= DateUtil.parseDate(senderNext);
        boolean boolfid = DateUtil.isOverFiveMinutes(timestamp, date_current);
        return boolfid;
    }
    /**
     * Replaces the list by reference and redraws; a null list gives zero rows.
     */
    public void updateMessages(List<ContentItem> messages){
        this.messages = messages;
        this.notifyDataSetChanged();
    }
    public void setSecondaryClickListener(View.OnClickListener listener){
        this.secondaryClickListener = listener;
    }
    public void setTertiaryClickListener(View.OnClickListener tertiaryClickListener) {
            this.tertiaryClickListener = tertiaryClickListener;
    }
    public void setQuaternaryClickListener(View.OnClickListener quaternaryClickListener) {
        this.quaternaryClickListener = quaternaryClickListener;
    }
    public void setPrimaryClickListener(View.OnClickListener primaryClickListener) {
        this.primaryClickListener = primaryClickListener;
    }
    public void setSenaryClickListener(View.OnClickListener senaryClickListener) {
        this.senaryClickListener = senaryClickListener;
    }

    @Override
    public int getCount() {
        return this.messages == null ? 0 : this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.messages == null ? null : this.messages.get(position);
    }

    public void scrollToBottom() {
        if (messages != null){
            listView.setSelection(messages.size() - 1);
            Logger.log(Log.DEBUG, "abc size-->" + messages.size());
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Counts 1 to 9 map to the same type number and 11 maps to 10; every other count,
        // including 10, maps to 0, so types stay within 0 to 10.
        switch (messages.get(position).getCount()) {
            case 1:
                viewType = 1;
                break;
            case 2:
                viewType = 2;
                break;
            case 3:
                viewType = 3;
                break;
            case 4:
                viewType = 4;
                break;
            case 5:
                viewType = 5;
                break;
            case 6:
                viewType = 6;
                break;
            case 7:
                viewType = 7;
                break;
            case 8:
                viewType = 8;
                break;
            case 9:
                viewType = 9;
                break;
            case 11:
                viewType = 10;
                break;
            default:
                viewType = 0;
                break;
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay one more than the highest type returned by getItemViewType, which is 10.
        return 11;
    }

    public void setQuinaryClickListener(View.OnClickListener listener){
        this.quinaryClickListener = listener;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ContentItem contentItem = messages.get(position);
        Logger.log(Log.DEBUG, "xyz     000      ==brocast=>>  " + contentItem.getCount());

        BrocastMsgHolderFactory.BaseHolder holder = null;
        View contentView = null;
        if (convertView == null) {

            // The factory is built from the current item, so the holder kind follows that item's
            // content. Listeners are handed to the factory only on this path, when a new view is
            // built; recycled views are not given them again.
            BrocastMsgHolderFactory factory = new BrocastMsgHolderFactory(context,contentItem);
            holder = factory.getViewHolder();
            contentView = holder.createView(context);
            contentView.setTag(holder);

            factory.setImageClickListener(secondaryClickListener);
            factory.setVideoClickListener(tertiaryClickListener);
            factory.setAudioClickListener(quaternaryClickListener);
            factory.setTextClickListener(primaryClickListener);
            factory.setSendAgainClickListener(quinaryClickListener);
            factory.setReadClickListener(senaryClickListener);

            convertView = contentView ;

        }
        else
            holder = (BrocastMsgHolderFactory.BaseHolder) convertView.getTag();
        // Binding runs for new and recycled views alike, and the time flag is then set from the
        // comparison with the previous row.
        holder.bind(context,contentItem);
        holder.setShowTime(shouldShowTime(position),contentItem);
        return convertView;
    }
}
