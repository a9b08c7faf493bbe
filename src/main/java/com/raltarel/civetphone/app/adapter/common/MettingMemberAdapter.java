package com.raltarel.civetphone.app.adapter.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.MeetingStatus;

import java.util.List;
import java.util.Map;

import app.store.ContacterManager;

/**
 * The phone metting's members (jids) with their call states (jid -> MeetingStatus): one row each,
 * in the meeting rows' layout; its buttons carry the member's jid as their tag.
 */
public class MettingMemberAdapter extends BaseAdapter {

    private final Context context;
    private final List members;
    private final Map memberStates;
    private final View.OnClickListener removeListener, muteListener, kickListener, detailListener;

    public MettingMemberAdapter(Context context, List members, Map memberStates, View.OnClickListener removeListener,
            View.OnClickListener muteListener, View.OnClickListener kickListener, View.OnClickListener detailListener) {
        this.context = context;
        this.members = members;
        this.memberStates = memberStates;
        this.removeListener = removeListener;
        this.muteListener = muteListener;
        this.kickListener = kickListener;
        this.detailListener = detailListener;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.phonemetting_item, parent, false);
        }
        String jid = (String) members.get(position);
        MeetingStatus status = (MeetingStatus) memberStates.get(jid);
        ((TextView) view.findViewById(R.id.memberName)).setText(ContacterManager.getInstance(context).getDisplayName(jid));
        int state = R.string.in_queue;
        if (status != null && status.getStatus() == MeetingStatus.CallState.ringing) {
            state = R.string.ringing;
        } else if (status != null && status.getStatus() == MeetingStatus.CallState.connected) {
            state = R.string.telephone_online;
        } else if (status != null && status.getStatus() != MeetingStatus.CallState.init) {
            state = R.string.round_finished;
        }
        ((TextView) view.findViewById(R.id.memberStatus)).setText(context.getString(state));
        bind(view, R.id.memberImage, jid, detailListener);
        bind(view, R.id.voice_btn, jid, muteListener);
        bind(view, R.id.kicc_member, jid, kickListener);
        bind(view, R.id.kicc_btn, jid, removeListener);
        return view;
    }

    private static void bind(View row, int id, String jid, View.OnClickListener listener) {
        View view = row.findViewById(id);
        view.setTag(jid);
        view.setOnClickListener(listener);
    }
}
