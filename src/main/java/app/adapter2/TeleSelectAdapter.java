/*
 * Lets the user tick contacts for a phone meeting, sharing selection state with
 * ContacterForCallActivityCopy through its static collections. chState and addGroup gain and lose
 * jids as boxes are ticked. chState_second, addphone, addGroup and the application's mobileContact
 * map are read to count people already chosen. The constructor seeds selectedJids and sets
 * maxSelect from the login language type. In getView, jids in preselectedJids are shown ticked and
 * locked, and once the chosen total reaches the limit, rows not yet chosen are drawn unticked;
 * checkStates keeps ticks per position and jid across row recycling.
 */
package app.adapter2;

import static com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy.addGroup;
import static com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy.addphone;
import static com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy.chState;
import static com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy.chState_second;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.model2.ContactsTele;
import app.util.SelranoUtil;
import util.StringUtil;
import trace.ClickTracer;
import logging.Logger;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TeleSelectAdapter extends BaseAdapter {
	public Context context;
	public List<ContactsTele> contacts;
	public LayoutInflater inflater;

	/**
	 * Jids passed in as already chosen. Rows matching them by full jid or by user part are locked
	 * ticked, and their distinct count counts against the limit in the click handler.
	 */
	public ArrayList<String> preselectedJids;

	/**
	 * Filled only in the constructor, from chState_second and from the addGroup keys with the
	 * default domain added.
	 */
	public ArrayList<String> selectedJids = new ArrayList<String>();
	/**
	 * Only true is ever stored and unticking removes the key, so the presence of a key alone means
	 * ticked.
	 */
	public Map<String,Boolean> checkStates = new HashMap(); // "position/jid" -> checked
	/**
	 * Counts jids this adapter put into addGroup, rising and falling with it; both getView and the
	 * click handler compare it against maxSelect.
	 */
	public int selectedCount = 0;

	public int maxSelect = 0;

	public TeleSelectAdapter(Context pcontext, List<ContactsTele> pcontacts,ArrayList<String> pselectedJids) {
		this.context = pcontext;
		this.contacts = pcontacts;
		this.preselectedJids = pselectedJids;
		inflater = LayoutInflater.from(context);

		int lang = SelranoUtil.getLoginConfig(context).getLanguageType();

		//已选择从通信录加的人
		selectedJids.addAll(chState_second);
		Logger.log(Log.DEBUG, "do====SelTeleListViewAdapter.alreadySelectedJids   000000    size==:" + selectedJids.size());

		// 加前面选择手机通信录的号码
		for (Map.Entry<String, String> entry : addGroup.entrySet()) {
			selectedJids.add(StringUtil.addDefaultDomain(entry.getKey()));
		}
		Logger.log(Log.DEBUG, "do====SelTeleListViewAdapter.alreadySelectedJids   111111    size==:" + selectedJids.size());

		if (lang == 2
				|| lang == 1) {
			//语言类型为1或2时，设置最大容量为15
			maxSelect = 15;
		}else{
			maxSelect = 5;
		}
	}

	public int getSelectedTotal() {
		return selectedCount;
	}

	public int getCount() {
		return contacts == null ? 0 : contacts.size();
	}

	public Object getItem(int position) {
		return contacts.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "ResourceAsColor", "NewApi" })
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ContactsTele contacter = contacts.get(position);
		TeleViewHolder holder = null;

		if (convertView == null) {
			holder = new TeleViewHolder();
			convertView = inflater.inflate(R.layout.tele_list_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.civetno);
			holder.detailView = (TextView) convertView.findViewById(R.id.selrano_bg);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.tele_check);
			convertView.setTag(holder);
		} else {
			holder = (TeleViewHolder) convertView.getTag();
		}
		// Rebuilt on each bind from the lower-cased selrano number and the login domain.
		// Locale.ENGLISH keeps the lower-casing independent of the device locale.
		final String jid = StringUtil.addDomain(contacter.getSelranoNo().toLowerCase(Locale.ENGLISH), SelranoUtil.getLoginConfig(context).getDomain());

		final TeleViewHolder finalHolder = holder;
		final String finalJid = jid;
		// A new listener is set on every bind so it captures this row's current position, contact
		// and jid; a listener left from an earlier bind would update a different contact.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.trace(v);
				try {

					// Preselected jids are deduplicated first, so repeated entries in
					// preselectedJids count once toward the limit.
					ArrayList<String> alreadySelectedJids = new ArrayList<String>();
					if (preselectedJids != null && preselectedJids.size() > 0) {
						for (int i = 0; i < preselectedJids.size(); i++) {
							//去掉重复值
							if (!alreadySelectedJids.contains(preselectedJids.get(i))){
								alreadySelectedJids.add(preselectedJids.get(i));
							}
						}
					}

					if (((CheckBox) v).isChecked()) {
						// 选中标记
						if (selectedCount + alreadySelectedJids.size() < maxSelect || alreadySelectedJids.contains(finalJid)) {
							if (!chState.contains(finalJid)) {
								chState.add(finalJid);
							}
							// selectedCount moves only when addGroup actually gains the jid, so
							// ticking a jid already present leaves the count unchanged.
							if (!addGroup.containsKey(finalJid)) {
								addGroup.put(finalJid, contacter.getPName());
								selectedCount++;
							}
							checkStates.put(position + "/" + finalJid, true);
						} else {
							ToastUtil.show(String.format(getContext(TeleSelectAdapter.this).getResources().getString(R.string.telephone_meeting_limit), TeleSelectAdapter.getMaxSelect(TeleSelectAdapter.this)));
							checkStates.remove(position + "/" + finalJid);
							// Resets the box that the refused tap had just ticked.
							finalHolder.checkBox.setChecked(false);
						}
					} else {
						// 取消标记
						if (chState.contains(finalJid)) {
							chState.remove(finalJid);
						}
						if (addGroup.containsKey(finalJid)) {
							addGroup.remove(finalJid);
							selectedCount--;
						}
						checkStates.remove(position + "/" + finalJid);

					}
				}finally {
					ClickTracer.finish();
				}
			}
		});

		// Gathers everyone already chosen elsewhere from chState_second, addphone, the addGroup
		// keys and the mobileContact keys; only addGroup keys are skipped when already present.
		List<String> contatcerNames = new ArrayList<String>();
		contatcerNames.addAll(chState_second);
		if (addphone.size() > 0) {
			for (String addphoneStr : addphone) {
				contatcerNames.add(addphoneStr);
			}
		}
		if (addGroup.size() > 0) {
			for (String str : addGroup.keySet()) {
				if (!contatcerNames.contains(str)){
					contatcerNames.add(str);
				}
			}
		}
		if (((AppContext) context.getApplicationContext()).mobileContact.size() > 0) {
			for (String str : ((AppContext) context.getApplicationContext()).mobileContact.keySet()) {
				contatcerNames.add(str);
			}
		}


		// A row counts as preselected when either the full jid or its user part appears in
		// preselectedJids.
		if (preselectedJids != null && (preselectedJids.contains(jid)
				||preselectedJids.contains(StringUtil.getUserPart(jid)))) {
			Logger.log(Log.DEBUG, "do====SelTeleListViewAdsapter:alreadySelectedJids 000  jid : " +jid +  ", position: " + position + ", state.get(position): " + checkStates.get(position+"/"+jid));
			// 联系人不能复选
			holder.checkBox.setChecked(true);
			// Disabled so a preselected contact cannot be unticked.
			holder.checkBox.setEnabled(false);
			holder.checkBox.setOnCheckedChangeListener(null);
		} else  if (contatcerNames.size() + selectedCount >= maxSelect && !contatcerNames.contains(jid)) {
			// Limit reached: for example, maxSelect 5 with four gathered names and selectedCount 1
			// gives 5 >= 5, so any row whose jid is not among those names is drawn unticked.
			Logger.log(Log.DEBUG, "do====SelTeleListViewAdsapter:alreadySelectedJids 111  jid : " +jid +  ", position: " + position + ", state.get(position): " + checkStates.get(position+"/"+jid));
			// 联系人可选
			holder.checkBox.setChecked(false);
			holder.checkBox.setEnabled(true);
		} else {
			Logger.log(Log.DEBUG, "do====SelTeleListViewAdsapter:alreadySelectedJids 222  jid : " +jid +  ", position: " + position + ", state.get(position): " + checkStates.get(position+"/"+jid));
			// 联系人可选
			holder.checkBox.setChecked(checkStates.get(position+"/"+jid) != null);
			holder.checkBox.setEnabled(true);
		}

		holder.nameView.setText(contacter.getPName());
		// The detail text is the department when the business group is blank, the business group
		// when the department is blank, and otherwise both joined by "---".
		if (StringUtil.isBlank(contacter.getBusinessGroup())) {
			holder.detailView.setText(contacter.getDepartment());
		}else if(StringUtil.isBlank(contacter.getDepartment())){
			holder.detailView.setText(contacter.getBusinessGroup());
		}else {
			holder.detailView.setText(contacter.getBusinessGroup() + "---" + contacter.getDepartment());
		}

		return convertView;
	}

	public class TeleViewHolder {

		public TextView nameView;
		public TextView detailView;
		public CheckBox checkBox;
	}

	public List<ContactsTele> getContacts() {
		return contacts;
	}

	/**
	 * Replaces the list reference and rebinds; checkStates and selectedCount are left as they are.
	 */
	public void setContacts(List<ContactsTele> contacts) {
		this.contacts = contacts;
		notifyDataSetChanged();
	}

	/**
	 * Static accessors that take the adapter; the click handler uses getContext and getMaxSelect
	 * to format the limit toast.
	 */
	public static int getMaxSelect(TeleSelectAdapter as){
		return as.maxSelect;
	}

	public static Context getContext(TeleSelectAdapter as) {
		return as.context;
	}

	public static Map getCheckStates(TeleSelectAdapter as) {
		return as.checkStates;
	}

	public static int getSelectedCount(TeleSelectAdapter as) {
		return as.selectedCount;
	}

	/**
	 * Postfix ++ returns the count before the change, so a count of 3 returns 3 and leaves 4; the
	 * decrement below works the same way.
	 */
	public static int incrementSelectedCount(TeleSelectAdapter as) {
		return as.selectedCount++;
	}

	public static int decrementSelectedCount(TeleSelectAdapter as) {
		return as.selectedCount--;
	}

}
