/*
 * Lists the replies to one message, mixing header rows and reply rows in two view types. A header
 * row shows only its sender text. Other rows show a nickname, a read time cut from the content,
 * and the avatar for the jid held in the extra field. The imMessage passed in is used only as a
 * nickname fallback through the conference store.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import app.message.ReplyMessage;
import app.store.ConferenceDao;
import app.util.ImageUtils;
import util.StringUtil;
import com.raltarel.civetphone.model.bean.IMMessage;

import java.util.List;

import app.xmpp.StringUtils;

public class ReplyMessageAdapter extends BaseAdapter{
    public List<ReplyMessage> messages;
    public LayoutInflater inflater ;
    public Context context;
    /**
     * May be null; in that case, a row whose stripped nickname is empty shows no name.
     */
    public IMMessage imMessage;

    public ReplyMessageAdapter(Context context, List<ReplyMessage> messages, IMMessage imMessage) {
        this.messages = messages;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.imMessage = imMessage;
    }

    public void setData(List<ReplyMessage> messages){
        this.messages = messages;
        notifyDataSetChanged();
    }

    public class ReplyHolder{
        public ImageView headImage;
        public TextView nicknameView;
        public TextView readTimeView;
    }

    @Override
    public int getCount() {
        return this.messages == null ? 0 : this.messages.size();
    }
    public class HeadHolder{
        public TextView headText;
    }
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ReplyMessage msg = (ReplyMessage) getItem(position);
        // A reply count of 404 gives view type 1, which selects the header layout in getView;
        // all other rows are type 0.
        return msg.getReplyCount() == 404 ? 1 : 0;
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
        final ReplyMessage message = messages.get(position);
        // The type decides both the layout and the holder class, and the list recycles views by
        // type, so a recycled view's tag matches the holder cast below.
        int type = this.getItemViewType(position);
        if(type == 1){
            HeadHolder headHolder;
            if(convertView == null){
                // Inflated without a parent, so the layout params on the root of just_a_head are
                // not applied by the list.
                convertView = inflater.inflate(R.layout.just_a_head,null,false);
                headHolder = new HeadHolder();
                headHolder.headText = (TextView) convertView.findViewById(R.id.just_a_head);
                convertView.setTag(headHolder);
            }else {
                headHolder = (HeadHolder) convertView.getTag();
            }
            headHolder.headText.setText(((ReplyMessage) getItem(position)).getSender());
        }else {
            ReplyHolder holder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.reply_item,null,false);
                holder = new ReplyHolder();
                holder.headImage = (ImageView) convertView.findViewById(R.id.iv_head);
                holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.readTimeView = (TextView) convertView.findViewById(R.id.tv_readtime);
                convertView.setTag(holder);
            }else {
                holder = (ReplyHolder) convertView.getTag();
            }
            {
                // The nickname is the extra field after StringUtil.stripNickPrefix with the
                // sender, then XML-unescaped. If that is null or empty and imMessage is set, the
                // occupant nickname is looked up instead, in the room named by
                // imMessage.getPhoneticName.
                String unread_person_id=StringUtil.stripNickPrefix(message.getExtra(), message.getSender());
                String nickName = StringUtils.unescapeFromXMLForNickName(unread_person_id);
                if((nickName == null || nickName.isEmpty()) && imMessage!=null)
                   nickName = ConferenceDao.getInstance(context).getOccupantNickname(imMessage.getPhoneticName(), message.getExtra());
                holder.nicknameView.setText(StringUtils.unescapeFromXMLForNickName(nickName));
                // Shows characters 2 through 15 of the content, 14 in all; null or empty content
                // clears the text, and non-empty content must have at least 16 characters or
                // subSequence throws.
                holder.readTimeView.setText((message.getContent()==null || message.getContent().isEmpty())?null:message.getContent().subSequence(2,16));
                // The avatar is keyed by the extra field with the default domain added.
                ImageUtils.loadContactAvatar(context, StringUtil.addDefaultDomain(message.getExtra()), holder.headImage, R.drawable.pin_person_nophoto_74);
            }
        }
        return convertView;
    }
}
