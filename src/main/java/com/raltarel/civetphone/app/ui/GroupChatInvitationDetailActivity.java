/*
 * Shows a received group chat invitation with the inviter, the reason and the invited members, and
 * lets the user confirm it. parserIntent reads the room id, the IMMessage and a JSON string from
 * the intent. refreshView finds the inviter among the room's stored occupants to get an avatar and
 * nickname, and it disables the button if the stored message already has direction 10. The confirm
 * button calls confirmInvite on a worker thread and posts the outcome to resultHandler. On
 * success, resultHandler marks the message, saves the invited members as occupants and opens
 * ChatActivity.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.NoScrollGridView;
import com.raltarel.view.widget.RoundRectImageView;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.xmpp.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.bridge.PairApi;
import app.api.DefaultResultListener;
import app.dialog.DialogHelper;
import app.model2.LabelCount;
import app.model2.SortableItem;
import logging.Logger;
import app.store.ConferenceDao;
import app.store.MessageDao;
import trace.ClickTracer;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;

public class GroupChatInvitationDetailActivity extends BaseActivity {

    /**
     * Created once in onCreate and reused by every showProgressDialog call.
     */
    public DialogHelper progressDialog;
    public RoundRectImageView headImage;
    public TextView nameView;
    public TextView reasonView;
    public TextView promptView;
    public NoScrollGridView membersGridView;
    public Button confirmButton;
    /**
     * Filled in refreshView from ConferenceDao for this room and used only to find the inviter's
     * avatar and nickname.
     */
    public List<SortableItem> occupants = new ArrayList<SortableItem>();
    /**
     * Invited people parsed from the "members" JSON array. MemberAdapter receives this same list
     * object, and resultHandler saves its entries as occupants on success.
     */
    public List<VCardInfo> members = new ArrayList<VCardInfo>();
    public String roomId;
    public IMMessage message;
    public String userJid;
    public PairApi inviteService;
    public String inviteJson;
    public String inviter;
    public String inviterAvatar;
    public String inviterNickname;
    public String reason;
    /**
     * Taken from the JSON "confirmId" key and stays null if the key is absent or parsing fails
     * earlier.
     */
    public String confirmId;
    public MemberAdapter membersAdapter;

    /**
     * Handles the confirm result. A what of 1 means success; otherwise obj holds the label
     * returned by confirmInvite, which is shown as the message.
     */
    public Handler resultHandler=new Handler(){
              @Override
              public void handleMessage(Message msg) {
                  dismissProgressDialog();
                  if(msg.what==1){
                      // mark the invitation as accepted
                      message.setDirection(10);
                      MessageDao.getInstance(GroupChatInvitationDetailActivity.this);
                      // Writes direction 10 to the store; refreshView checks this stored value, so
                      // reopening the screen shows the button already disabled.
                      Logger.print(Log.DEBUG,"GroupChatInvitationDetailActivity.parserIntent---------------result:"+MessageDao.updateMessage(message));
                      Logger.print(Log.DEBUG,"GroupChatInvitationDetailActivity.parserIntent---------------message.getMsgState():"+MessageDao.getInstance(GroupChatInvitationDetailActivity.this).getMessage(message.getSubject()).getDirection());
                      // the confirmed are members from now on, kept as the Add tile's path keeps them (the grid reads them)
                      for(VCardInfo member:members){
                          // Each invited member becomes an occupant with id set to the selrano id,
                          // name set to the nickname and an empty group, saved under this room id.
                          SortableItem occupant = new SortableItem();
                          occupant.setId(member.getSelranoId());
                          occupant.setName(member.getNickname());
                          occupant.setGroup("");
                          ConferenceDao.getInstance(context).saveOccupant(roomId, occupant);
                      }
                      ToastUtil.showMessage(context.getResources().getString(R.string.invite_has_confirm_success));
                      // Puts the button into the same grey, relabelled, unclickable state that
                      // refreshView applies to an already confirmed invitation.
                      confirmButton.setBackgroundColor(getResources().getColor(R.color.gray));
                      confirmButton.setText(context.getResources().getString(R.string.invite_has_confirm));
                      confirmButton.setClickable(false);
                      // Opens ChatActivity without extras; this screen is not finished, so it
                      // stays in the back stack.
                      Intent intent = new Intent(GroupChatInvitationDetailActivity.this,ChatActivity.class);
                      startActivity(intent);
                  }else{
                      // On failure obj holds the label from confirmInvite, which is shown as a
                      // toast.
                      ToastUtil.showMessage(msg.obj.toString());
                  }

                super.handleMessage(msg);
              }
          };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupchat_invitation_detail);
        inviteService = new PairApi();
        progressDialog = new DialogHelper(this);
        userJid = SelranoUtil.getLoginConfig(getAppContext()).getUserId();
        initTopBar(getResources().getString(R.string.groupchat_invitstion_detail));
        // Parsing must come before initView and refreshView, which read roomId, inviter, reason,
        // members and message.
        parserIntent();
        initView();
        refreshView();
    }



    @Override
    public void parserIntent() {
        Intent intent = getIntent();
        roomId = intent.getStringExtra("roomId");
        message = intent.getParcelableExtra("message");
        inviteJson = getIntent().getStringExtra("jsonStr");
        Logger.print(Log.DEBUG,"GroupChatInvitationDetailActivity.parserIntent---------------inviteInfo:"+inviteJson);

        // A missing or empty string skips parsing, leaving inviter, reason and confirmId null and
        // members empty.
        if(inviteJson!=null&&!inviteJson.equals("")){
            // A JSONException stops parsing at that point, and values already read are kept. Keys
            // are read in the order inviter, reason, members, confirmId, so a bad member entry
            // leaves confirmId null while the members parsed before it stay in the list.
            try{
                JSONObject json = new JSONObject(inviteJson);
                if(json.has("inviter")){
                    inviter = json.getString("inviter");
                }if(json.has("reason")){
                    reason = json.getString("reason");
                }if(json.has("members")){
                  // Each member entry is parsed as its own object: "id" gives the selrano id, "n"
                  // the nickname, "p" the head type. An entry missing any of these is still added,
                  // with that field unset.
                  JSONArray array_members = json.getJSONArray("members");
                    for(int i=0;i<array_members.length();i++){
                        VCardInfo vCardInfo = new VCardInfo();
                        // Each array element is turned back into text and parsed as its own
                        // JSONObject.
                        String s = array_members.get(i).toString() ;
                        JSONObject obj = new JSONObject(s);
                        if(obj.has("id")){
                            vCardInfo.setSelranoId(obj.getString("id"));
                        }if(obj.has("n")){
                            vCardInfo.setNickname(obj.getString("n"));
                        }if(obj.has("p")){
                            vCardInfo.setHeadType(obj.getString("p"));
                        }
                        members.add(vCardInfo);
                    }
                }if(json.has("confirmId")){
                    confirmId = json.getString("confirmId");
                }


            }catch(JSONException je){
                je.printStackTrace();
            }
        }
    }

    public final void initView(){
        headImage = (RoundRectImageView)findViewById(R.id.invite_user_head);
        headImage.setType(1);
        headImage.setBorderRadius(15);
        nameView = (TextView) findViewById(R.id.invite_user_name);
        reasonView = (TextView) findViewById(R.id.invite_reason);
        promptView = (TextView) findViewById(R.id.invite_members_prompt);
        membersGridView = (NoScrollGridView) findViewById(R.id.invite_members_gridview);
        confirmButton = (Button) findViewById(R.id.confirm_invite);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickEnter(v);
                try {
                    // The dialog is shown on the main thread before the worker starts;
                    // resultHandler dismisses it on either outcome.
                    showProgressDialog(context.getResources().getString(R.string.processing));
                    new Thread(){
                        public void run() {
                            // confirmId and the login user id go to confirmInvite off the main thread.
                            // A count of exactly 200 counts as success.
                            LabelCount loginResult = inviteService.confirmInvite(new DefaultResultListener(),confirmId,userJid );
                            Message msg = resultHandler.obtainMessage();
                            if(loginResult.getCount()==200){
                                msg.what=1;
                            }else{
                                msg.what=0;
                                // The label is attached only on failure, because the success
                                // branch of resultHandler does not read obj.
                                msg.obj = loginResult.getLabel();
                            }
                            resultHandler.sendMessage(msg);
                        }
                    }.start();
                } finally {
                    ClickTracer.onClickExit();
                }
            }
        });
    }

    public final void refreshView(){
        // If several occupants match the inviter, the last match wins. With no match,
        // inviterAvatar and inviterNickname stay null.
        occupants = ConferenceDao.getInstance(this).getOccupants(roomId);
        for(SortableItem orc:occupants){
            if(orc.getId().equals(inviter)){
                inviterAvatar = orc.getRemark();
                inviterNickname = orc.getName();
            }
        }
        ImageUtils.loadAvatarOrDefault(context, inviter, inviterAvatar, headImage, R.drawable.pin_person_nophoto_96);
        // The displayed name combines the user part of the inviter id with the nickname through
        // stripNickPrefixAlt, then unescapes XML.
        nameView.setText(StringUtils.unescapeFromXMLForNickName(StringUtil.stripNickPrefixAlt(StringUtil.getUserPart(inviter), inviterNickname)));
        reasonView.setText(reason);
        // The number of parsed members fills the count in the prompt text.
        promptView.setText(String.format(context.getResources().getString(R.string.invite_members_enter_groupchat),members.size()));
        membersAdapter = new  MemberAdapter(members);
        membersGridView.setAdapter(membersAdapter);

        // The stored copy of the message is looked up by subject. Direction 10 is the value
        // resultHandler writes after a successful confirm.
        IMMessage messageInDB = MessageDao.getInstance(this).getMessage(message.getSubject());
        Logger.print(Log.DEBUG,"GroupChatInvitationDetailActivity.parserIntent---------------message.getMsgState():"+messageInDB.getDirection());
        if(messageInDB.getDirection()==10){
            confirmButton.setBackgroundColor(getResources().getColor(R.color.gray));
            confirmButton.setText(context.getResources().getString(R.string.invite_has_confirm));
            confirmButton.setClickable(false);
        }
    }
    /**
     * Renders the invited members in the shared group-setting tile layout. getItem returns null
     * and the item id is the position, so callers must index members directly.
     */
    public class MemberAdapter extends BaseAdapter {
        public List<VCardInfo> members;

        public MemberAdapter(List<VCardInfo> members) {
            this.members = members;
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            // A new view is inflated only when there is none to reuse; reused views get their
            // holder back from the tag.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                convertView = layoutInflater.inflate(R.layout.groupchat_setting_item, parent, false);
                holder = new ViewHolder2();
                RelativeLayout layoutGroupSet = (RelativeLayout) convertView.findViewById(R.id.layout_group_set);
                holder.avatar = (RoundRectImageView) convertView.findViewById(R.id.iv_head);
                ImageView adminnote = (ImageView) convertView.findViewById(R.id.iv_admin_note);
                holder.avatar.setType(1);
                holder.avatar.setBorderRadius(15);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
                 holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            // The avatar comes from the head type parsed from each member's "p" field, and the
            // delete icon is hidden because invited members cannot be removed here.
            ImageUtils.loadAvatar(context, members.get(position).getHeadType(), holder.avatar, R.drawable.pin_person_nophoto_96);
            holder.deleteButton.setVisibility(View.GONE);

            holder.nameText.setText(members.get(position).getNickname());

            return convertView;
        }

        public class ViewHolder2{
            public RoundRectImageView avatar = null;
            public ImageView deleteButton = null;
            public TextView nameText = null;
        }

    }



    public final void showProgressDialog(String title){
        //加载提示效果
        progressDialog.showProgressDialogWithKey("", title, null, true);
    }

    /**
     * 取消加载提示效果
     */
    public final void dismissProgressDialog(){
        // Closes both this screen's progressDialog and newAlertDialogUtil1 when they are not null.
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        if(newAlertDialogUtil1!=null){
            newAlertDialogUtil1.dismiss();
        }
    }
}
