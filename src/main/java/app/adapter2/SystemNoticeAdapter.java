package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import java.util.List;

import app.model2.TimestampedRecord;
import util.StringUtil;

/**
 * 展示系统通知
 */
public class SystemNoticeAdapter extends BaseAdapter {

    public Context context;

    public List<TimestampedRecord> notices;

    public LayoutInflater inflater;


    public SystemNoticeAdapter(Context context, List<TimestampedRecord> notices) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.notices = notices;
    }

    /**
     * No refresh is sent here, so the caller must call notifyDataSetChanged.
     */
    public void setNotices(List<TimestampedRecord> notices) {
        this.notices = notices;
    }

    public class SystemNoticeHolder {
        public TextView title;
        public ImageView icon;
        public TextView content;
        public TextView date;
        public TextView badge;
    }

    @Override
    public int getCount() {
        return notices == null ? 0 : notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SystemNoticeHolder holder = null;
        TimestampedRecord notice = this.notices.get(position);
        if (convertView == null) {
            holder = new SystemNoticeHolder();
            convertView = inflater.inflate(R.layout.my_notice_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.new_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.new_icon);
            holder.content = (TextView) convertView.findViewById(R.id.friend_notice_content);
            holder.date = (TextView) convertView.findViewById(R.id.new_date);
            holder.badge = (TextView) convertView.findViewById(R.id.paopao);
            convertView.setTag(holder);
        } else {
            holder = (SystemNoticeHolder) convertView.getTag();
        }
        // Only priorities 1, 2 and 4 set the icon and content. Any other priority keeps what the
        // recycled row last showed.
        if (notice.getPriority() == 1) {
            holder.icon.setBackgroundResource(R.drawable.pin_person_nophoto_50);
            holder.content.setText(notice.getSubtitle());
        } else if (2 == notice.getPriority()) {
            // 系统消息
            holder.icon.setBackgroundResource(R.drawable.icon_recent_sysmsg);
            holder.content.setText(notice.getSubtitle());
        } else if (notice.getPriority() == 4) {
            holder.icon.setBackgroundResource(R.drawable.icon_recent_sysmsg);
            holder.content.setText(context.getResources().getString(R.string.advertisment_notice));
        }

        holder.title.setText(StringUtil.getUserPart(notice.getTitle()));
        // The time must be at least 19 characters long, or substring throws
        // StringIndexOutOfBoundsException.
        holder.date.setText(notice.getTime().substring(0, 19));
        // The notice rides on the content view's tag so click handlers can reach it.
        holder.content.setTag(notice);

        // The badge is shown, with no number, only when the unread count is exactly 1. Any other
        // count hides it.
        if (1 == notice.getUnreadCount()) {
            holder.badge.setText("");
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }

        return convertView;
    }
}
