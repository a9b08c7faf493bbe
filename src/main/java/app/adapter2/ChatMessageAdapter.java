/*
 * Feeds a ListView with chat records, choosing one of nine row layouts from each record's message
 * type and handing row creation and binding to CollectionItem. getView makes a new row view only
 * when no recycled view arrives and keeps its BaseItemView in the view tag, so each later call
 * rebinds that same holder with the current record.
 */
package app.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

import app.brocast.CollectionItem;
import app.model2.ChatRecord;
import app.message.BaseMsg;

@SuppressLint("NewApi")
public class ChatMessageAdapter extends BaseAdapter {

	/** Save the messages */
	public List<ChatRecord> messages;
	/** The current context */
	public Context context;

	public ChatMessageAdapter(Context context, List<ChatRecord> messages, ListView lisView) {
		this.context = context;
		this.messages = messages;
	}

	public void setMessages(List<ChatRecord> messages) {
		this.messages = messages;
	}

	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	public Object getItem(int position) {
		return messages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/** View type of the entry, by message type */
	public int getItemViewType(int position) {
		// A record whose data is null falls into type 0, the same as a normal message.
		BaseMsg msg = messages.get(position).getData();
		if (msg == null) {
			return 0;
		}

		switch (messages.get(position).getData().getType()) {
		case normal:
			return 0;
		case image:
			return 1;
		case audio:
			return 2;
		case video:
			return 3;
		case vcard:
			return 4;
		case advertisement:
			// advertisement and casestudy share type 5, so their rows can be recycled for each
			// other.
			return 5;
		case casestudy:
			return 5;
		case map:
			return 6;
		case doc:
			return 7;
		default:
			return 8;
		}
	}

	/** Number of view types */
	public int getViewTypeCount() {
		// Must stay one above the highest value getItemViewType returns, which is 8 for the
		// default case.
		return 9;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CollectionItem.BaseItemView view = null;
		ChatRecord msg = messages.get(position);

		if (convertView == null) {
			CollectionItem item = new CollectionItem(context, msg);
			view = item.getItem();
			convertView = view.createView(context);
			convertView.setTag(view);
		} else
			view = (CollectionItem.BaseItemView) convertView.getTag();

		view.bind(context, msg);

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
