package com.raltarel.civetphone.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.model.bean.RoomMember;

import java.util.ArrayList;
import java.util.List;

import app.model2.PreferenceConfig;
import app.util.ImageUtils;

/**
 * The member grid of a group chat's or meeting's settings: avatar and name per member, then the
 * add tile (userId "adduser": choose people to invite) and, for the owner, the delete tile
 * ("deleteuser": switches mode, shared by the screens, between "normal" and "delete", in which
 * the members show a delete mark). A tap on a member opens the member's profile.
 */
public class MemberAdapter extends BaseAdapter {

    public static String mode = "normal";

    private final Activity activity;
    private List members;
    private ArrayList memberJids;
    private final int ownerFlag;
    private final String roomId;
    private final PreferenceConfig loginConfig;

    public MemberAdapter(Activity activity, List members, ArrayList memberJids, int ownerFlag, String roomId,
                         PreferenceConfig loginConfig) {
        this.activity = activity;
        this.members = members != null ? members : new ArrayList();
        this.memberJids = memberJids != null ? memberJids : new ArrayList();
        this.ownerFlag = ownerFlag;
        this.roomId = roomId;
        this.loginConfig = loginConfig;
    }

    public void setData(List members, ArrayList memberJids) {
        this.members = members != null ? members : new ArrayList();
        this.memberJids = memberJids != null ? memberJids : new ArrayList();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(activity);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(0, (int) (6 * density), 0, (int) (6 * density));
            FrameLayout frame = new FrameLayout(activity);
            int size = (int) (48 * density);
            frame.addView(new ImageView(activity), new FrameLayout.LayoutParams(size, size));
            ImageView mark = new ImageView(activity);
            mark.setImageResource(R.drawable.appitem_del_btn_normal);
            frame.addView(mark, new FrameLayout.LayoutParams((int) (16 * density), (int) (16 * density),
                Gravity.TOP | Gravity.END));
            cell.addView(frame);
            TextView name = new TextView(activity);
            name.setTextColor(Color.BLACK);
            name.setSingleLine(true);
            cell.addView(name);
        }
        final RoomMember member = (RoomMember) members.get(position);
        FrameLayout frame = (FrameLayout) cell.getChildAt(0);
        ImageView avatar = (ImageView) frame.getChildAt(0);
        View mark = frame.getChildAt(1);
        TextView name = (TextView) cell.getChildAt(1);
        boolean deleting = "delete".equals(mode);
        name.setText(member.displayName);
        if ("adduser".equals(member.userId)) {
            avatar.setImageResource(R.drawable.adduser);
            mark.setVisibility(View.GONE);
        } else if ("deleteuser".equals(member.userId)) {
            avatar.setImageResource(R.drawable.deleteuser);
            mark.setVisibility(View.GONE);
        } else {
            ImageUtils.loadAvatarOrDefault(activity, jidOf(member), null, avatar, R.drawable.pin_person_nophoto_74);
            mark.setVisibility(deleting && ownerFlag == 1 ? View.VISIBLE : View.GONE);
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMemberClick(member);
            }
        });
        return cell;
    }

    private String jidOf(RoomMember member) {
        return member.userId + "@" + loginConfig.serverDomain;
    }

    private void onMemberClick(RoomMember member) {
        if ("adduser".equals(member.userId)) {
            mode = "normal";
            Intent intent = new Intent(activity, ContactsSelectActivity.class);
            Bundle extras = new Bundle();
            extras.putStringArrayList(ContactsSelectActivity.MEMBERS, new ArrayList<String>(memberJids));
            extras.putString(ContactsSelectActivity.ROOM, roomId);
            extras.putInt(ContactsSelectActivity.SELECT_MODE, 1);
            intent.putExtras(extras);
            activity.startActivity(intent);
        } else if ("deleteuser".equals(member.userId)) {
            mode = "delete".equals(mode) ? "normal" : "delete";
            notifyDataSetChanged();
        } else {
            Intent intent = new Intent(activity, FriendInfoActivity.class);
            intent.putExtra("friendJID", jidOf(member));
            activity.startActivity(intent);
        }
    }
}
