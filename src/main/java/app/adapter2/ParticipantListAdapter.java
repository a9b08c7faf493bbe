/*
 * Lists conference participants, one row each with an avatar, up to four text lines and a check
 * box. getView chooses what a row shows from the participant's partner type. Type 0 looks up a
 * stored VCardInfo by name, and types 1 to 3 show the participant's own name or phone with a fixed
 * icon. Clicking a row's check box first calls add on the PhoneMeetingParticipantListActivity with
 * the name, then remove with the position. Views are reused through ParticipantViewHolder tags.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.PhoneMeetingParticipantListActivity;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.RoundRectImageView;

import java.util.ArrayList;

import app.model2.ConferenceParticipant;
import app.store.VCardDao;
import trace.ClickTracer;
import app.util.ImageUtils;
import util.StringUtil;

public class ParticipantListAdapter extends BaseAdapter {

	public Context context;
	public ArrayList<ConferenceParticipant> participants;
	/**
	 * Receives the check box clicks, so it must be non-null before any box is clicked.
	 */
	public PhoneMeetingParticipantListActivity activity = null;

	public ParticipantListAdapter(Context context, ArrayList<ConferenceParticipant> participants, PhoneMeetingParticipantListActivity activity) {

		this.context = context;
		this.participants = participants;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty.
		return this.participants != null ? this.participants.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this expects a non-null list.
		return this.participants.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ParticipantViewHolder holder;
		//可重用convertView
		if (convertView == null) {
			//获取参会人用户信息布局
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.phone_meeting_participant_list_item, null);
			holder = new ParticipantViewHolder();
			//用户头像
			holder.avatar = (RoundRectImageView) convertView.findViewById(R.id.member_head);
			// Avatar styling is applied only when a row is first inflated; reused rows keep it.
			holder.avatar.setType(1);
			holder.avatar.setBorderRadius(15);
			holder.contentLine1 = (TextView) convertView.findViewById(R.id.member_content1);
			holder.contentLine2 = (TextView) convertView.findViewById(R.id.member_content2);
			holder.contentLine3 = (TextView) convertView.findViewById(R.id.member_content3);
			holder.contentLine4 = (TextView) convertView.findViewById(R.id.member_content4);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.member_cb);
			holder.departmentLayout = (LinearLayout) convertView.findViewById(R.id.participant_list_department_layout);
			convertView.setTag(holder);
		}
		else {
			holder = (ParticipantViewHolder) convertView.getTag();
		}
		switch (participants.get(position).getPartnerType()) {
			//civet用户头像名
			case 0:
				VCardInfo vo = VCardDao.getInstance(context).getVCardInfo(StringUtil.addDefaultDomain(participants.get(position).getParticipantName()));

				// With no stored card, the row falls back to the bare participant name and a
				// default avatar, and every other line is blanked.
				if (vo != null) {
					if (StringUtil.hasValue(vo.getFirstName())) {

						holder.contentLine1.setText(vo.getFirstName());
					}
					else {
						// Each field is set on both branches, so a reused row never shows text
						// left over from an earlier participant.
						holder.contentLine1.setText("");
					}

					if (StringUtil.hasValue(vo.getSelranoId())) {

						holder.contentLine2.setText("(" + vo.getSelranoId() + ")");
					}
					else {
						holder.contentLine2.setText("");
					}

					boolean isHasUnit = false;
					boolean isHasAssistedFlag = false;

					if (StringUtil.hasValue(vo.getOrganization())) {
						holder.contentLine3.setText(vo.getOrganization());
						//组织不为空
						isHasUnit = true;
					}
					else {
						holder.contentLine3.setText("");
					}

					if (StringUtil.hasValue(vo.getOrganizationUnit())) {

						holder.contentLine4.setText(vo.getOrganizationUnit());
						//部门不为空
						isHasAssistedFlag = true;
					}
					else {
						holder.contentLine4.setText("");
					}

					// The department layout is shown when either organization or unit is present;
					// e.g. an organization with an empty unit shows the layout with only line
					// three filled.
					if (isHasUnit || isHasAssistedFlag) {

						holder.departmentLayout.setVisibility(View.VISIBLE);
					}
					else {
						holder.departmentLayout.setVisibility(View.GONE);
					}

					ImageUtils.loadAvatar(context, vo.getHeadType(), holder.avatar, R.drawable.pin_person_nophoto_74);
				}
				else {
					holder.contentLine1.setText(participants.get(position).getParticipantName());
					holder.contentLine2.setText("");
					holder.departmentLayout.setVisibility(View.GONE);
					holder.contentLine3.setText("");
					holder.contentLine4.setText("");
					ImageUtils.loadAvatar(context, "", holder.avatar, R.drawable.pin_person_nophoto_74);
				}
				break;
			//手动输入用户号
			case 1:
				holder.contentLine1.setText(participants.get(position).getParticipantName());
				holder.contentLine2.setText("");
				holder.departmentLayout.setVisibility(View.GONE);
				holder.contentLine3.setText("");
				holder.contentLine4.setText("");
				ImageUtils.loadAvatar(context, "", holder.avatar, R.drawable.manual_dial_ic);
				break;
			//电话用户头像名
			case 2:
				holder.contentLine1.setText(participants.get(position).getParticipantName());
				holder.contentLine2.setText("");
				// Phone contacts are the only non-card type that shows the department layout, with
				// the phone number on line three.
				holder.departmentLayout.setVisibility(View.VISIBLE);
				holder.contentLine3.setText(participants.get(position).getParticipantPhone());
				holder.contentLine4.setText("");
				ImageUtils.loadAvatar(context, "", holder.avatar, R.drawable.phone_contact_icon);
				break;
			//外部通讯录用户名
			case 3:
				// Type 3 rows put the phone value in the name line and do not use the name.
				holder.contentLine1.setText(participants.get(position).getParticipantPhone());
				holder.contentLine2.setText("");
				holder.departmentLayout.setVisibility(View.GONE);
				holder.contentLine3.setText("");
				holder.contentLine4.setText("");
				ImageUtils.loadAvatar(context, "", holder.avatar, R.drawable.group_contact_icon_2);
				break;
			default:
				//隐藏部门布局
				holder.departmentLayout.setVisibility(View.GONE);
				break;
		}
		//设置勾选框监听器
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.enter(v);
				// The try/finally makes ClickTracer.exit run even if add or remove throws, so each
				// enter is paired with an exit.
				try {
					activity.add(participants.get(position).getParticipantName());
					activity.remove(position);
				} finally {
					ClickTracer.exit();
				}
			}
		});
		//返回convertView作为用户信息显示布局
		return convertView;
	}

	public static class ParticipantViewHolder {
		public RoundRectImageView avatar;
		public TextView contentLine1;
		public TextView contentLine2;
		public TextView contentLine3;
		public TextView contentLine4;
		public CheckBox checkBox;
		public LinearLayout departmentLayout;
	}
}
