/*
 * Shows message search results as rows of avatar, name, date and text. getView inflates or reuses
 * a row and hands each IMMessage to SearchMessageHolder.bind. bind resolves the sender's jid,
 * picks a display name from the group or contact store, formats the date and parses the content.
 * The holder constructor sets text colours once from AppContext.themeIndex, so a theme change only
 * reaches rows inflated afterwards.
 */
package app.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.contact.MessageParser;
import app.message.BaseMsg;
import app.message.NormalMessage;
import app.store.ConferenceDao;
import app.store.ContacterManager;
import com.raltarel.civetphone.app.ui.BaseActivity;
import util.DateUtil;
import util.StringUtil;
import app.util.UserResolver;
import app.util.ImageUtils;
import selrano.config.AppConstant;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.view.widget.EmojiTextView;

import java.util.List;

import app.xmpp.StringUtils;

/**
 * 消息搜索结果的适配器
 */
@SuppressLint("NewApi")
public class SearchMessageAdapter extends BaseAdapter {

    public Context context;
    public List<IMMessage> messages;

    /**
     * The activity argument is not kept; only the context is stored and used for inflation,
     * lookups and resources.
     */
    public SearchMessageAdapter(BaseActivity mainActivity, Context context, List<IMMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * A static accessor that the inner holder uses to reach the adapter's context for colour
     * resources.
     */
    public static Context getContext(SearchMessageAdapter adapter) {
        return adapter.context;
    }

    public void updateMessages(List<IMMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return this.messages == null ? 0 : this.messages.size();
    }

    @Override
    public Object getItem(int arg0) {
        return this.messages.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        final IMMessage message = messages.get(position);
        SearchMessageHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the list applies default layout params instead of
            // those on the row's root.
            convertView = LayoutInflater.from(context).inflate(R.layout.search_message_item, null);
            holder = new SearchMessageHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchMessageHolder) convertView.getTag();
        }
        holder.bind(context, message);
        return convertView;

    }

    public class SearchMessageHolder {
        public TextView nameView;
        public TextView dateView;
        public EmojiTextView contentView;
        public ImageView headImage;
        /**
         * Holds the parsed content of the last bound message and is replaced on each bind.
         */
        public BaseMsg content;

        public SearchMessageHolder(View itemView) {
            headImage = (ImageView) itemView.findViewById(R.id.msg_userhead);
            nameView = (TextView) itemView.findViewById(R.id.msg_username);
            dateView = (TextView) itemView.findViewById(R.id.msg_date);
            contentView = (EmojiTextView) itemView.findViewById(R.id.msg_text);
            //主题色
            if (AppContext.themeIndex == 0) {
                nameView.setTextColor(getContext(SearchMessageAdapter.this).getResources().getColor(R.color.oa_title_text_color));
                dateView.setTextColor(getContext(SearchMessageAdapter.this).getResources().getColor(R.color.oa_title_text_color));
                contentView.setTextColor(getContext(SearchMessageAdapter.this).getResources().getColor(R.color.oa_title_text_color));
            } else if (AppContext.themeIndex == 1) {
                nameView.setTextColor(getContext(SearchMessageAdapter.this).getResources().getColor(R.color.oa_title_text_color));
                dateView.setTextColor(getContext(SearchMessageAdapter.this).getResources().getColor(R.color.oa_title_text_color));
                contentView.setTextColor(getContext(SearchMessageAdapter.this).getResources().getColor(R.color.oa_title_text_color));
            } else {
                nameView.setTextColor(getContext(SearchMessageAdapter.this).getResources().getColor(com.artifex.R.color.text_main_color));
                dateView.setTextColor(getContext(SearchMessageAdapter.this).getResources().getColor(com.artifex.R.color.text_main_color));
                contentView.setTextColor(getContext(SearchMessageAdapter.this).getResources().getColor(com.artifex.R.color.text_main_color));
            }
        }

        public void bind(Context context, IMMessage message) {
            // 头像设置
            String nickName = "";
            message.getNickname();
            // The message's nickname field serves as the local part of the sender's jid, joined
            // with the configured XMPP server name.
            String jid = StringUtil.addDomain(message.getNickname(),AppConstant.xmppServerName);
            User user = UserResolver.resolveUser(context, jid);
            // The avatar is loaded when the jid resolves to a user; otherwise the default is shown.
            if (user != null)
                ImageUtils.loadAvatarOrDefault(context, user.getJid(), user.getRemark(), headImage, R.drawable.pin_person_nophoto_74);
            else
                headImage.setImageResource(R.drawable.pin_person_nophoto_74);

            // For a group-chat receiver, the name is the sender's occupant nickname in that room;
            // otherwise it is the contact display name for the jid.
            if (StringUtil.isGroupChat(message.getReceiver())) {

                nickName = ConferenceDao.getInstance(context).getOccupantNickname(message.getReceiver(), message.getNickname()); //获取群聊里的用户自己的群聊nickname;


            } else {
                nickName = ContacterManager.getInstance(context).getDisplayName(jid);

            }
            nameView.setText(StringUtils.unescapeFromXMLForNickName(nickName));

            // The sender field is passed as the date string that DateUtil.formatRelativeDay
            // formats for the date view.
            String date = message.getSender();
            dateView.setText(DateUtil.formatRelativeDay(context, date));

            //消息解析显示
            content = MessageParser.parseMessage(message.getContent());
            // Normal messages set the content view, using show type 2; other types clear it.
            if(content.getType() == BaseMsg.MsgType.normal){
                contentView.setShowType(2);
                contentView.setTextString(((NormalMessage)content).getText());
            } else {
                contentView.setText("");
            }
        }




    }
}
