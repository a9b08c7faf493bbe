/*
 * Feeds a RecyclerView of conference participants and picks one of three row layouts from each
 * participant's seq value: 0 a text title, 1 a grid tile, 2 a list row. Each holder's bind chooses
 * the shown name, the avatar and a view tag from the participant's partner type, and the grid tile
 * also turns the call status string into a status badge and label. The holders are inner classes,
 * so they read the adapter's context, listeners and localNumber directly. List and grid clicks go
 * to the one itemClickListener with the holder's last bound position and a layout code. Grid
 * touches are passed on to touchListener.
 */
package com.raltarel.civetphone.app.adapter.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.recycler.PhoneMeetingHolder;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.RoundRectImageView;

import app.store.ContacterManager;
import app.store.VCardDao;

import app.model2.ConferenceParticipant;

import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;

import logging.Logger;
import trace.ClickTracer;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class GeneralContactAdapterCopy extends RecyclerView.Adapter<PhoneMeetingHolder<ConferenceParticipant>> {
    public Context context;
    /**
     * The caller's list is stored as given, so later changes to it show up here once RecyclerView
     * is notified. It may be null: getItemCount then reports 0, so RecyclerView asks for no
     * positions.
     */
    public ArrayList<ConferenceParticipant> items;
    public LayoutInflater inflater;
    /**
     * Holds the logged-in user name with the default domain added. Grid tiles compare it with
     * participant identities to flag the local account in the "over" status and to add the creator
     * suffix.
     */
    public String localNumber = "";
    public PhoneMeetingHolder.OnHolderClickListener itemClickListener;
    public PhoneMeetingHolder.OnHolderTouchListener touchListener;

    public GeneralContactAdapterCopy(Context context, ArrayList<ConferenceParticipant> items) {
        this.context = context;
        this.items = items;
        // Read once at construction, so a later change of login does not reach an existing
        // adapter.
        localNumber = StringUtil.addDefaultDomain(SelranoUtil.getLoginConfig(context).getUserName());
        inflater = LayoutInflater.from(context);

    }

    /**
     * Returns the participants without the ADD_PARTICIPANT placeholder entry.
     */
    public ArrayList<ConferenceParticipant> getNotInCallMembers() {
        // The match ignores case, so "add_participant" is dropped too, while DELETE_PARTICIPANT
        // entries are kept. For example, [A, ADD_PARTICIPANT, B] returns [A, B]. GridHolder
        // matches the placeholder names with case-sensitive equals.
        ArrayList<ConferenceParticipant> notInCallIngMembers = new ArrayList<>();
        if (items != null) {
            for (ConferenceParticipant participant : items) {
                if (!"ADD_PARTICIPANT".equalsIgnoreCase(participant.getParticipantName())) {
                    notInCallIngMembers.add(participant);
                }
            }
        }
        Logger.log(Log.DEBUG, "do====GeneralContactAdapterCopy.notInCallIngMembers.size:" + notInCallIngMembers.size());
        return notInCallIngMembers;
    }

    /**
     * Same as getItem: a plain list lookup with no bounds check.
     */
    public ConferenceParticipant getParticipant(int position) {
        return getItem(position);
    }

    public ConferenceParticipant getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(PhoneMeetingHolder<ConferenceParticipant> holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The participant's seq value becomes the view type, so seq must be 0, 1 or 2 to match a
        // case in onCreateViewHolder.
        return items.get(position).getSeq();
    }

    @Override
    public PhoneMeetingHolder<ConferenceParticipant> onCreateViewHolder(ViewGroup parent, int viewType) {//设定holder，以及xml
        Logger.log(Log.DEBUG, "GeneralContactAdapterCopy.onCreateViewHolder   viewType: " + viewType);
        // A raw PhoneMeetingHolder is assigned here. Only view types 0, 1 and 2 produce a holder.
        PhoneMeetingHolder holder = null;
        switch (viewType) {
            case 0:
                View convertView1 = inflater.inflate(R.layout.phone_meeting_text_holder_layout, parent, false);
                holder = new TextHolder(convertView1);
                break;
            case 1:
                View convertView2 = inflater.inflate(R.layout.phone_meeting_gridview_holder_layout, parent, false);
                holder = new GridHolder(convertView2);
                break;
            case 2:
                View view = inflater.inflate(R.layout.phone_meeting_listview_holder_layout, parent, false);
                holder = new ListHolder(view);
                break;
        }
        return holder;
    }

    public void setItemClickListener(PhoneMeetingHolder.OnHolderClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setTouchListener(PhoneMeetingHolder.OnHolderTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public long getItemId(int position) {
        // The id is the adapter position, so it follows the slot rather than the participant when
        // the list is reordered.
        return position;
    }

    /**
     * A list row. The tag on its layout is always the raw participant name, without the default
     * domain that grid tiles add for some types.
     */
    public class ListHolder extends PhoneMeetingHolder<ConferenceParticipant> {
        public TextView nameView;
        public int position;
        public RoundRectImageView headView;
        public RelativeLayout itemLayout;

        public ListHolder(View itemView) {
            super(itemView, null, null);
            this.nameView = (TextView) itemView.findViewById(R.id.common_contact_name);
            this.headView = (RoundRectImageView) itemView.findViewById(R.id.common_contact_head_image);
            this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.phone_meeting_list_item_layout);
            headView.setType(1);
            headView.setBorderRadius(10);
        }

        @Override
        public void bind(ConferenceParticipant item, int position) {
            // Partner types 2 and 1 differ only in the fixed icon. Type 3 uses a group icon. Any
            // other type falls through to a contact lookup.
            if (item.getPartnerType() == 2) {
                ImageUtils.loadAvatar(context, "", headView, R.drawable.phone_contact_icon);
                nameView.setText(item.getParticipantName());
                itemLayout.setTag(item.getParticipantName());
            } else if (item.getPartnerType() == 1) {
                ImageUtils.loadAvatar(context, "", headView, R.drawable.manual_dial_ic);
                nameView.setText(item.getParticipantName());
                itemLayout.setTag(item.getParticipantName());
            } else if (item.getPartnerType() == 3) {
                // TextUtils.isEmpty treats null and "" alike, so the name falls back from group
                // partner name to phone to participant name. For example, groupPartnerName "" and
                // phone "1001" show "1001".
                if (!TextUtils.isEmpty(item.getGroupPartnerName())) {
                    nameView.setText(item.getGroupPartnerName());
                } else if (!TextUtils.isEmpty(item.getParticipantPhone())) {
                    nameView.setText(item.getParticipantPhone());
                } else {
                    nameView.setText(item.getParticipantName());
                }
                ImageUtils.loadAvatarOrDefault(context, StringUtil.addDefaultDomain(item.getParticipantName()), "", headView, R.drawable.group_contact_icon_2);
                itemLayout.setTag(item.getParticipantName());
            } else {
                // The domain-added name is the key for both the vCard and the display name. The
                // vCard's Selrano id is passed for the avatar only when a vCard exists; otherwise
                // "" is passed with the same default picture.
                VCardInfo vcard = VCardDao.getInstance(context).getVCardInfo(StringUtil.addDefaultDomain(item.getParticipantName()));
                String name = ContacterManager.getInstance(context).getDisplayName(StringUtil.addDefaultDomain(item.getParticipantName()));//显示备注昵称
                nameView.setText(name);
                if (vcard != null) {
                    ImageUtils.loadAvatarOrDefault(context, StringUtil.addDefaultDomain(item.getParticipantName()), vcard.getSelranoId(), headView, R.drawable.pin_person_nophoto_74);
                } else {
                    Logger.log(Log.DEBUG, "GeneralContactAdapterCopy.listview   vcard=null ");
                    ImageUtils.loadAvatarOrDefault(context, StringUtil.addDefaultDomain(item.getParticipantName()), "", headView, R.drawable.pin_person_nophoto_74);
                }
                itemLayout.setTag(item.getParticipantName());
            }
            // Saved after binding so onClick reports the position this recycled holder currently
            // shows.
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, 2);
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }

    }

    /**
     * A grid tile. It keeps the participant's identity in participantTag and puts it on both
     * statusIcon and itemLayout after the status badge is set.
     */
    public class GridHolder extends PhoneMeetingHolder<ConferenceParticipant> {
        public TextView nameView;
        public TextView statusText;
        public ImageView statusIcon;
        public RoundRectImageView headView;
        public RoundRectImageView statusBgView;
        public int position;
        public RelativeLayout itemLayout;

        public GridHolder(View itemView) {
            super(itemView, null, null);
            this.nameView = (TextView) itemView.findViewById(R.id.participant_name);
            this.headView = (RoundRectImageView) itemView.findViewById(R.id.participant_head_image);
            headView.setType(1);
            headView.setBorderRadius(15);
            this.statusIcon = (ImageView) itemView.findViewById(R.id.image_status_in_meeting);
            this.statusText = (TextView) itemView.findViewById(R.id.tv_status);
            this.statusBgView = (RoundRectImageView) itemView.findViewById(R.id.participant_head_status_image_bg);
            statusBgView.setType(1);
            statusBgView.setBorderRadius(15);
            this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.phone_meeting_grid_item_layout);
        }

        @Override
        public void bind(ConferenceParticipant item, int position) {
            // Each branch below fills this key. Later steps use it for the "over" local-account
            // check, the placeholder hiding and the view tags.
            String participantTag = "";
            if (item.getPartnerType() == 2) {
                ImageUtils.loadAvatar(context, "", headView, R.drawable.phone_contact_icon);
                // Phone contacts show name and phone joined by one space, and the tag is the raw
                // name.
                nameView.setText(item.getParticipantName() + " " + item.getParticipantPhone());
                participantTag = item.getParticipantName();
            } else if (item.getPartnerType() == 1) {
                ImageUtils.loadAvatar(context, "", headView, R.drawable.manual_dial_ic);
                String phone = "";
                String dName = "";
                // Manual-dial entries first take the domain-added name as tag and lookup key. If
                // no display name is found, the raw name is shown and the tag reverts to it. For
                // example, "8001" with display name "Ann" shows "Ann" tagged with the domain form,
                // and with no display name shows "8001" tagged "8001".
                if (!StringUtil.addDefaultDomain(item.getParticipantName()).isEmpty()) {
                    phone =StringUtil.addDefaultDomain(item.getParticipantName());
                    participantTag = phone;
                    if (!ContacterManager.getInstance(context).getDisplayName(phone).isEmpty()) {
                        dName = ContacterManager.getInstance(context).getDisplayName(phone);
                    }
                }
                if (!dName.isEmpty()) {
                    nameView.setText(dName);//display name
                } else {
                    nameView.setText(item.getParticipantName());
                    participantTag = item.getParticipantName();
                }
            } else if (item.getPartnerType() == 3) {
                if (!TextUtils.isEmpty(item.getGroupPartnerName())) {
                    nameView.setText(item.getGroupPartnerName());
                } else if (!TextUtils.isEmpty(item.getParticipantPhone())) {
                    nameView.setText(item.getParticipantPhone());
                } else {
                    nameView.setText(item.getParticipantName());
                }
                // Group entries always tag with the domain-added name. The name chosen above is
                // replaced by the contact display name only when groupPartnerName is empty, which
                // overrides even a phone number.
                participantTag = StringUtil.addDefaultDomain(item.getParticipantName());

                VCardInfo vcard = VCardDao.getInstance(context).getVCardInfo(StringUtil.addDefaultDomain(item.getParticipantName()));
                String name = ContacterManager.getInstance(context).getDisplayName(StringUtil.addDefaultDomain(item.getParticipantName()));//显示备注昵称
                if (TextUtils.isEmpty(item.getGroupPartnerName()) && !TextUtils.isEmpty(name)) {
                    nameView.setText(name);
                }
                if (vcard != null) {
                    ImageUtils.loadAvatarOrDefault(context, participantTag, vcard.getSelranoId(), headView, R.drawable.group_contact_icon_2);
                } else {
                    // Without a vCard, the avatar is keyed by the user part of the name, not by
                    // participantTag.
                    ImageUtils.loadAvatarOrDefault(context, StringUtil.getUserPart(item.getParticipantName()), "", headView, R.drawable.group_contact_icon_2);
                }
            } else if (item.getParticipantName().equals("ADD_PARTICIPANT")) {
                headView.setImageResource(R.drawable.adduser);
                nameView.setText(context.getResources().getString(R.string.add));
                participantTag = "ADD_PARTICIPANT";
            } else if (item.getParticipantName().equals("DELETE_PARTICIPANT")) {
                headView.setImageResource(R.drawable.deleteuser);
                nameView.setText(context.getResources().getString(R.string.delete));
                participantTag ="DELETE_PARTICIPANT";
            } else {
                // Like the list row's default branch, but the tag here is the domain-added name,
                // so it can equal localNumber.
                participantTag = StringUtil.addDefaultDomain(item.getParticipantName());
                VCardInfo vcard = VCardDao.getInstance(context).getVCardInfo(participantTag);
                String name = ContacterManager.getInstance(context).getDisplayName(participantTag);//显示备注昵称
                nameView.setText(name);
                if (vcard != null) {
                    ImageUtils.loadAvatarOrDefault(context, participantTag, vcard.getSelranoId(), headView, R.drawable.pin_person_nophoto_74);
                } else {
                    ImageUtils.loadAvatarOrDefault(context, participantTag, "", headView, R.drawable.pin_person_nophoto_74);
                }
            }
            statusIcon.setTag(participantTag);
            // Holders are recycled, so the icon is reset before the status switch. Every case
            // below then sets each badge view, except the local-account "over" case, which relies
            // on this reset to keep the icon hidden.
            statusIcon.setVisibility(View.GONE);

            String status = item.getStatus();
            // "init", "nophones" and "ringing" show a label without the icon. "notcall",
            // "cannotcall", "busy", "noanswer", "hangup" and "disconnected" show icon, background
            // and label. "connected" and any unlisted status hide all three.
            switch (status) {
                case "init":
                    statusIcon.setVisibility(View.GONE);
                    statusBgView.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(context.getResources().getString(R.string.in_queue));
                    break;

                case "notcall":
                case "cannotcall":
                    statusIcon.setVisibility(View.VISIBLE);
                    statusBgView.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(context.getResources().getString(R.string.telephone_outline));
                    break;
                case "busy":
                    statusIcon.setVisibility(View.VISIBLE);
                    statusBgView.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(context.getResources().getString(R.string.user_busy));
                    break;
                case "noanswer":
                   statusIcon.setVisibility(View.VISIBLE);
                    statusBgView.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(context.getResources().getString(R.string.no_response));
                    break;
                case "nophones":
                    statusIcon.setVisibility(View.GONE);
                    statusBgView.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(context.getResources().getString(R.string.no_called_number));
                    break;
                case "ringing":
                    statusIcon.setVisibility(View.GONE);
                    statusBgView.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(context.getResources().getString(R.string.ringing));
                    break;
                case "connected":
                    statusIcon.setVisibility(View.GONE);
                    statusBgView.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    break;
                case "over":
                    // no status icon for the local account
                    if (!participantTag.equals(localNumber)) {
                        statusIcon.setVisibility(View.VISIBLE);
                        statusBgView.setVisibility(View.VISIBLE);
                    } else {
                        statusBgView.setVisibility(View.GONE);
                    }
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(context.getResources().getString(R.string.round_finished));
                    break;
                case "hangup":
                    statusIcon.setVisibility(View.VISIBLE);
                    statusBgView.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(context.getResources().getString(R.string.telephone_hook));
                    break;
                case "disconnected":
                    statusIcon.setVisibility(View.VISIBLE);
                    statusBgView.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(context.getResources().getString(R.string.kicked_out));
                    break;
                default:
                    statusIcon.setVisibility(View.GONE);
                    statusBgView.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    break;
            }
            // mark the local account as the creator
            if (StringUtil.addDefaultDomain(item.getParticipantName()).equals(localNumber)) {
                nameView.setText(item.getParticipantName() + context.getResources().getString(R.string.creator));
            }
            // Placeholder tiles hide every status view after the switch, so whatever status they
            // carry, only their icon and label remain.
            if( participantTag.equals("DELETE_PARTICIPANT") || participantTag.equals("ADD_PARTICIPANT")){
                statusBgView.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
            }
            itemLayout.setTag(participantTag);
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                // The base handler runs before the listener. The listener gets 1, matching this
                // layout's view type.
                super.onClick(v);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position, 1);
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            super.onTouch(v, event);
            if (touchListener != null) {
                touchListener.onTouch(v, event);
            }
            // Always returns false, so the touch is reported as not consumed and normal click
            // handling can still follow.
            return false;
        }
    }

    /**
     * A section title row. It shows the participant name as its title and adds no click or touch
     * handling.
     */
    public class TextHolder extends PhoneMeetingHolder<ConferenceParticipant> {
        public TextView titleView;

        public TextHolder(View itemView) {
            super(itemView, null, null);
            this.titleView = (TextView) itemView.findViewById(R.id.title_text);
        }

        @Override
        public void bind(ConferenceParticipant item, int position) {
            titleView.setText(item.getParticipantName());
        }
    }

}
