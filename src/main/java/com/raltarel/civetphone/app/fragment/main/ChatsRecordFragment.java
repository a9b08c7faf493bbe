package com.raltarel.civetphone.app.fragment.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.view.widget.message.MessageItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contact.MessageParser;
import app.message.BaseMsg;
import app.message.NormalMessage;
import app.model2.SortableEntry;
import app.model2.SortableItem;
import app.store.ConferenceDao;
import app.store.MessageDao;
import app.util.ImageUtils;
import app.util.UserResolver;
import com.raltarel.civetphone.model.bean.User;
import util.DateUtil;
import util.StringUtil;

/**
 * The chat records tab: the latest message of every chat, newest first, with its unread count.
 * A tap opens the chat, a long press offers to delete its records. The total unread count goes
 * to the host's tab badge.
 */
public class ChatsRecordFragment extends MainBaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /** Broadcasts after which the records are read again. */
    public static final List<String> RELOAD_ACTIONS = Arrays.asList("roster.newmessage",
            "multiuserchat.info.change", "multiuserchat.participant.status.change",
            "rejoin_multiuserroom_success", "com.sendmessage.finish", "chat_send_msg",
            "roster.updated", "reset_hidden");

    public ListView listView;
    public TextView emptyView;
    public RecordAdapter adapter;
    public List<SortableEntry> records = new ArrayList<>();
    public List<String> titles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chats_record, container, false);
        listView = (ListView) view.findViewById(R.id.chats_record_list);
        emptyView = (TextView) view.findViewById(R.id.chats_record_empty);
        listView.setEmptyView(emptyView);
        adapter = new RecordAdapter(inflater);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRecords();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadRecords();
    }

    @Override
    public void handleIntent(Intent intent) {
        if (RELOAD_ACTIONS.contains(intent.getAction())) {
            loadRecords();
        }
    }

    /** Reads the records and their titles off the main thread, then shows them. */
    public void loadRecords() {
        if (getActivity() == null) {
            return;
        }
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, List<SortableEntry>>() {
            public List<String> loadedTitles = new ArrayList<>();

            @Override
            public List<SortableEntry> doInBackground(Void... params) {
                List<SortableEntry> list = MessageDao.getInstance(context).queryRooms(AppContext.getHiddenStatus());
                if (list == null) {
                    list = new ArrayList<>();
                }
                for (SortableEntry entry : list) {
                    loadedTitles.add(titleOf(context, entry.getPath()));
                    if (StringUtil.isConference(entry.getPath())) {
                        entry.setChildren(ConferenceDao.getInstance(context).getOccupants(entry.getPath()));
                    }
                }
                return list;
            }

            @Override
            public void onPostExecute(List<SortableEntry> result) {
                records = result;
                titles = loadedTitles;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                int unread = 0;
                for (SortableEntry entry : result) {
                    unread += entry.getRank();
                }
                refreshUnread(unread, 0);
            }
        }.execute();
    }

    public static String titleOf(Context context, String roomId) {
        String title = null;
        if (StringUtil.isConference(roomId)) {
            title = ConferenceDao.getInstance(context).getConfTitle(roomId, context);
        } else {
            User user = UserResolver.resolveUser(context, roomId);
            if (user != null) {
                title = user.getName();
            }
        }
        return StringUtil.isBlank(title) ? StringUtil.getUserPart(roomId) : title;
    }

    /** A text message shows its text; any other kind shows what its row in the chat says. */
    public static String previewOf(Context context, String content) {
        if (StringUtil.isBlank(content)) {
            return "";
        }
        BaseMsg msg = MessageParser.parseMessage(content);
        if (msg == null) {
            return content;
        }
        if (msg instanceof NormalMessage) {
            return StringUtil.previewText(((NormalMessage) msg).getText());
        }
        return MessageItem.describe(context, msg);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("to", records.get(position).getPath());
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final String roomId = records.get(position).getPath();
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.delete_chat_history)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MessageDao.getInstance(getActivity()).deleteRecords(roomId);
                        loadRecords();
                    }
                }).show();
        return true;
    }

    public class RecordAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        public RecordAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.chats_record_item, parent, false);
            }
            SortableEntry entry = records.get(position);
            ImageView head = (ImageView) convertView.findViewById(R.id.head_icon);
            TextView name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView content = (TextView) convertView.findViewById(R.id.tv_content);
            TextView time = (TextView) convertView.findViewById(R.id.tv_time);
            TextView unread = (TextView) convertView.findViewById(R.id.tv_unread);
            name.setText(position < titles.size() ? titles.get(position) : entry.getPath());
            content.setText(previewOf(convertView.getContext(), entry.getSummary()));
            time.setText(DateUtil.formatChatTime(entry.getNote()));
            if (entry.getRank() > 0) {
                unread.setText(entry.getRank() > 99 ? "99+" : String.valueOf(entry.getRank()));
                unread.setVisibility(View.VISIBLE);
            } else {
                unread.setVisibility(View.GONE);
            }
            if (StringUtil.isConference(entry.getPath())) {
                // A room's head is drawn from its members' heads, as the group chats list draws it.
                Map<String, String> heads = new HashMap<>();
                for (SortableItem member : entry.getChildren()) {
                    heads.put(member.getId(), "離職".equals(member.getGroup()) || "离职".equals(member.getGroup())
                            ? member.getGroup() : member.getRemark());
                }
                ImageUtils.loadGroupHead(heads, inflater.getContext(), StringUtil.getPathRoot(entry.getPath()), head);
            } else {
                ImageUtils.loadAvatarOrDefault(inflater.getContext(), entry.getPath(), null, head,
                        R.drawable.pin_person_nophoto_74);
            }
            return convertView;
        }
    }
}
