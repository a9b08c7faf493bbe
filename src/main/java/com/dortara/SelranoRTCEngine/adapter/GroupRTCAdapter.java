/*
 * Binds a list of call participants to RecyclerView cells, each showing a GroupVideoView with
 * either the participant's head image loaded through Glide or a live video stream. Remote streams
 * are kept in a map keyed by peer jid, and the local stream is held separately. userInfoList
 * decides the item count and order, and its last position is treated as the local view. Each
 * mutator changes the list or the map and then calls notifyDataSetChanged, so every visible cell
 * rebinds.
 */
package com.dortara.SelranoRTCEngine.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.raltarel.civetphone.R;
import com.dortara.SelranoRTCEngine.core.model.UserInfo;
import com.dortara.SelranoRTCEngine.core.stream.LocalStream;
import com.dortara.SelranoRTCEngine.core.stream.RemoteStream;
import com.dortara.SelranoRTCEngine.view.GroupVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupRTCAdapter  extends RecyclerView.Adapter<GroupRTCAdapter.ViewHolder>{


    /**
     * Holds the GroupVideoView found by R.id.video_one inside the item_group_rtc layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        private GroupVideoView groupVideoView;

        public ViewHolder(View view){
            super(view);
            groupVideoView = (GroupVideoView) view.findViewById(R.id.video_one);
        }

    }

    private Context context;
    private List<UserInfo> userInfoList = new ArrayList<>();
    /**
     * Remote streams by peer jid; onBindViewHolder looks up a cell's jid here, so any remote entry
     * shown with video needs a stream registered first.
     */
    private HashMap<String,RemoteStream> mRemoteStreams;
    private LocalStream localStream;
    /**
     * Gates the video branch of onBindViewHolder; while false, cells show only the head image.
     */
    private boolean isAlready = false;
    public GroupRTCAdapter(Context context,LocalStream localStream){
        this.context = context;
        this.localStream = localStream;
        mRemoteStreams = new HashMap<>();
    }


    /**
     * A second stream for the same jid replaces the first, since put overwrites by key.
     */
    public void setRemoteStream(String peerJid,RemoteStream remoteStream)
    {
        mRemoteStreams.put(peerJid,remoteStream);
        notifyDataSetChanged();
    }


    public void onHangUp(String peerJid)
    {
        // Walks backwards so remove(i) never shifts entries that are still to be checked; every
        // entry with that jid is removed, not just the first.
        for (int i = userInfoList.size() - 1; i >= 0; i--) {
            if(userInfoList.get(i).getJid().equals(peerJid))
            {
                userInfoList.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    public void onOpenVideo(String peerJid)
    {
        setVideo(peerJid,true);
        notifyDataSetChanged();
    }

    public void onCloseVideo(String peerJid)
    {
        setVideo(peerJid,false);
        notifyDataSetChanged();
    }


    /**
     * Sets the flag on every entry whose jid matches; an unknown jid changes nothing.
     */
    private void setVideo(String peerJid,boolean arg)
    {
        for (int i = 0; i < userInfoList.size(); i++) {
            if(userInfoList.get(i).getJid().equals(peerJid))
            {
                userInfoList.get(i).setVideo(arg);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_rtc,parent,false);
        ViewHolder holder = new GroupRTCAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The jid tag is what the later lookups match on; showing the image first keeps a recycled
        // cell from displaying the previous participant's video.
        holder.groupVideoView.setTag(userInfoList.get(position).getJid());
        holder.groupVideoView.showImage();
        // Loads the head image of each entry whose jid equals the tag, which is the entry at this
        // position plus any others with the same jid.
        for (int i = 0; i < userInfoList.size(); i++) {
            if(userInfoList.get(i).getJid()
                    .equals(holder.groupVideoView.getTag().toString()))
            {
                Glide.with(context).load(userInfoList.get(i).getHeadImgUrl())
                        .into(holder.groupVideoView.getImageView());
            }
        }
        if(isAlready) {
            if (userInfoList.get(position).isVideo())
            {
                holder.groupVideoView.showVideo();
                // 最后一项是本地画面
                if(position != userInfoList.size() - 1)
                {
                    // Remote cells take their stream from mRemoteStreams by jid, so
                    // setRemoteStream must have run for that jid before the cell binds with video
                    // on.
                    mRemoteStreams.get(holder.groupVideoView.getTag().toString())
                            .attach(holder.groupVideoView.getVideoView());
                    holder.groupVideoView.showVideo();
                }else
                {
                    // The last position attaches the local stream; for example, with three
                    // entries, positions 0 and 1 are remote and position 2 is local.
                    localStream.attach(holder.groupVideoView.getVideoView());
                }
            } else
            {
                // With video off, the cell falls back to the head image, reloaded for the matching
                // jid.
                holder.groupVideoView.showImage();
                for (int i = 0; i < userInfoList.size(); i++) {
                    if(userInfoList.get(i).getJid()
                            .equals(holder.groupVideoView.getTag().toString()))
                    {
                        Glide.with(context).load(userInfoList.get(i).getHeadImgUrl())
                                .into(holder.groupVideoView.getImageView());
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count follows userInfoList alone; a remote stream with no matching entry is never
        // shown.
        return userInfoList.size();
    }
}
