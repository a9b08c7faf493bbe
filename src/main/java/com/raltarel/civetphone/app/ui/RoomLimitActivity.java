/*
 * Lets a room's admin change the room's occupant limit. onCreate must call loadLimitOptions, then
 * loadRoomData, then init. The options are copied from AppConstant.imageSizes and cut down to
 * values above the room's active member count before they are bound to the spinner, and init reads
 * the roomInfo that loadRoomData loaded. onResume reloads the room record, shows the current limit
 * and the admin's name and avatar, and shows the change controls only to an admin whose own vCard
 * has isVip equal to 1. Confirming sends a setMaxUsers group action through
 * NotifyService.remoteService on a background task and closes the screen on success.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.service.openfire.MultiBean;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.NoShareEditText;
import com.raltarel.view.widget.RoundRectImageView;
import app.util.ToastUtil;

import selrano.config.AppConstant;
import app.model2.ConferenceInfo2;
import app.store.ConferenceDao;
import app.store.VCardDao;
import trace.ClickTracker;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RoomLimitActivity extends BaseActivity{
	public RoundRectImageView hostPicture;
	public TextView hostName;
	public TextView nowLimit;
	public Spinner limitSpinner;
	/**
	 * Candidate limits, filled by loadLimitOptions and pruned by loadRoomData; the same list
	 * object is handed to LimitAdapter, so any later change shows up in the spinner.
	 */
	public List<Integer> limitOptions = new ArrayList<Integer>();
	public RelativeLayout changeLimitLayout;
	public NoShareEditText changeText;
	public ImageButton confirmButton;
	public String roomId;
	public String hostNickname;
	public ConferenceDao roomManager;
	public ConferenceInfo2 roomInfo;
	public VCardInfo hostVCard;
	public VCardDao vCardManager;
	/**
	 * Active occupant JIDs of the room; only its size is used, to prune limitOptions.
	 */
	public List<String> memberList;
	
	public final void init() {
		confirmButton = (ImageButton) findViewById(R.id.confirmBtn);
		hostPicture = (RoundRectImageView) findViewById(R.id.hostpickure);
		hostPicture.setType(1);
		hostPicture.setBorderRadius(15);

		hostName = (TextView) findViewById(R.id.hostname);
		nowLimit = (TextView) findViewById(R.id.nowlimit);
		limitSpinner = (Spinner) findViewById(R.id.spinner_type); 
		LimitAdapter adapter = new LimitAdapter(limitOptions, this);
		limitSpinner.setAdapter(adapter);
		// If the current limit is not in the list, for example because it was filtered out as not
		// above the member count, the first remaining option is selected. The
		// listener is set after it: it hears of the selection once the spinner has laid out its view.
		int pos = limitOptions.indexOf(roomInfo.getRoomOccLimit());
		if(pos!=-1){
			limitSpinner.setSelection(pos);
		}
		else{
			limitSpinner.setSelection(0);
		}
		limitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				// The tracker's enter and exit calls are paired through finally, so exit runs even
				// if restyling throws.
				ClickTracker.onItemSelectedEnter(v, arg2);
				try {
					// Restyles the chosen row as the closed spinner shows it: black, centered text
					// on the layout_bg colour.
					TextView tv = (TextView) v.findViewById(R.id.selected_item);
					tv.setTextColor(getResources().getColor(R.color.black));
					tv.setBackgroundColor(getResources().getColor(R.color.layout_bg));
					tv.setGravity(Gravity.CENTER);
				} finally {
					ClickTracker.onItemSelectedExit();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {	
		   } 
		});
		
		changeLimitLayout = (RelativeLayout) findViewById(R.id.changelimit);
		changeText = (NoShareEditText) findViewById(R.id.change_text);
		// Caps the text field at 10 characters; onResume hides this field in both of its branches.
		changeText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });  
		confirmButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				ClickTracker.onClickEnter(v);
				try {
					// Null when nothing is selected, as when every option was at or below the
					// member count; nothing is sent then.
					if(limitSpinner.getSelectedItem() == null){
						return;
					}
					showProgress(RoomLimitActivity.this, "");
					// The remote call runs off the main thread; onPostExecute returns to it to
					// drop the progress dialog and then finish or report.
					new AsyncTask<Void, Void, Boolean>(){
						@Override
						protected Boolean doInBackground(Void... params) {
							// The selected item is an Integer read again from the spinner; it is
							// turned to text and parsed back, so 200 becomes "200" and then 200.
							int limit = Integer.valueOf(getLimitSpinner(RoomLimitActivity.this).getSelectedItem().toString());
							boolean _res = false;
					    	// _res stays false when the remote service is not bound or the call
					    	// throws RemoteException; onPostExecute shows both as an I/O error
					    	// toast.
					    	if(NotifyService.remoteService != null){
								MultiBean uu = new MultiBean(MultiBean.GroupAction.setMaxUsers);
								uu.setRoomId(getRoomId(RoomLimitActivity.this));
								uu.setLimit(limit);

								// The action is sent with the room's admin value, as read from the
								// room record.
								uu.setUseJid(getRoomInfo(RoomLimitActivity.this).getAdmin());
								try {
									boolean ifBack = NotifyService.remoteService.sendGroupAction(uu);
									if(ifBack){
										_res = true;
									}else{
										_res = false;
									}
								} catch (RemoteException e) {
									e.printStackTrace();
								}
					    	}
							return _res;
						}
						@Override
						protected void onPostExecute(Boolean _result) {
							super.onPostExecute(_result);
							dismissProgress(RoomLimitActivity.this);
							if(_result){
								// On success the screen closes instead of refreshing the shown
								// limit.
								finish();
							}
							else{
								ToastUtil.show(context.getResources().getString(R.string.io_exception));
							}	
						}
					}.execute();
				} finally {
					ClickTracker.onClickExit();
				}
			}
		});
	}
	public final void loadLimitOptions() {
		// Copies every value of AppConstant.imageSizes in order; the list is never cleared, so a
		// second call would duplicate them.
		for(int limit: AppConstant.imageSizes){
			limitOptions.add(limit);
		}
	}
	
	public final void loadRoomData() {
		// roomid must be in the Intent; every ConferenceDao lookup here and in onResume uses it.
		roomId = getIntent().getStringExtra("roomid");
		roomManager = ConferenceDao.getInstance(context);
		roomInfo = roomManager.getConfInfo(roomId);
		vCardManager = VCardDao.getInstance(context);
		memberList = roomManager.getActiveJids(roomId);
		int memberNum = memberList.size();
		// Only limits above the current member count can be chosen
		List<Integer> toRemove = new ArrayList<Integer>();
		for(Integer limit:limitOptions){
			if(limit<=memberNum){
				toRemove.add(limit);
			}
		}
		for(int i=0;i<toRemove.size();i++){
			// toRemove.get(i) is an Integer, so List.remove(Object) runs and removes that value,
			// not the element at that index.
			limitOptions.remove(toRemove.get(i));
		}
		// Builds the logged-in user's full JID, lowercased with an English locale so the key does
		// not change with the device language, and fetches the user's own vCard, whose isVip flag
		// onResume checks.
		String loginJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUserId(), SelranoUtil.getLoginConfig(context).getDomain()).toLowerCase(Locale.ENGLISH);
		hostVCard = vCardManager.getVCardInfo(loginJid);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.roomlimit);
		
		initTopBar(getResources().getString(R.string.roomlimit));
		
		// Order matters: the options must exist before loadRoomData prunes them, and init needs
		// both the pruned list and roomInfo.
		loadLimitOptions();
		loadRoomData();
		init();	
	}
	
	
	
	@Override
	public void onResume(){	
		super.onResume();
		// Reloads the room record each time the screen comes back, so the shown limit and the
		// admin check use current data.
		roomInfo = roomManager.getConfInfo(roomId);
		nowLimit.setText(String.format(context.getResources().getString(R.string.roomlimit_note),roomInfo.getRoomOccLimit()));
		// The change controls show only if the room record marks the user as admin and the user's
		// own vCard exists with isVip 1; the free-text field stays hidden in both branches.
		if(roomInfo.getIsAdmin()==1&&hostVCard!=null&&hostVCard.getIsVip()==1){
			//1即为房间主
			changeText.setVisibility(View.GONE);
			confirmButton.setVisibility(View.VISIBLE);
			changeLimitLayout.setVisibility(View.VISIBLE);
		}
		else{
			changeText.setVisibility(View.GONE);
			confirmButton.setVisibility(View.GONE);
			changeLimitLayout.setVisibility(View.GONE);
		}
		// The login domain is added to the admin value before the admin's vCard is looked up.
		String adminJid = StringUtil.addDomain(roomInfo.getAdmin(), getLoginConfig().getDomain());
		VCardInfo vCard = VCardDao.getInstance(context).getVCardInfo(adminJid);
		String accountImgPath = AppConstant.appFilesPath + File.separator + ImageUtils.accountImgDir + File.separator + StringUtil.getUserPart(adminJid) + ".jpg";
		// The avatar is loaded only when the admin's vCard is found locally; otherwise hostPicture
		// is left unchanged.
		if(vCard != null){
			ImageUtils.loadAvatarForActivity(RoomLimitActivity.this,vCard.getSelranoId(), hostPicture,R.drawable.pin_person_nophoto_74);
		}
		hostNickname = roomManager.getOccupantNickname(roomId, roomInfo.getAdmin());
		// The shown name is built from the admin's nickname in this room and the admin's full JID,
		// passed to StringUtil.stripNickPrefixAlt.
		String dispAdminName = StringUtil.stripNickPrefixAlt(StringUtil.addDomain(roomInfo.getAdmin(), getLoginConfig().getDomain()), hostNickname);
		hostName.setText(dispAdminName);
	}
	
	public final void showProgressDialog(String message){
		// The back key dismisses the progress dialog and is consumed; other keys return false and
		// fall through to default handling.
		newAlertDialogUtil.showProgressDialogWithKey("", message,new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					dismissProgress(RoomLimitActivity.this);
					return true;
				default:
					break;
				}
				return false;
			}
		}, true);
	}
	public final void dismissProgressDialog(){
		if (newAlertDialogUtil != null) {
			newAlertDialogUtil.dismiss();
		}
	}
	/**
	 * Spinner adapter over limitOptions; BaseAdapter's default getDropDownView returns getView, so
	 * the closed spinner and its drop-down rows both use roomlimit_spinner_item.
	 */
	public class LimitAdapter extends BaseAdapter {
		public LayoutInflater inflater;
		public List<Integer> items;

		public LimitAdapter(List<Integer> items, Context context) {
			this.items = items;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions serve as ids, so an id stays tied to its value only while the list does
			// not change.
			return position;
		}
		
		public class ViewHolder2 {
			public TextView label;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 view = null;
			// Inflates a row only when no recycled view is offered and keeps its label in the tag,
			// so recycled rows skip findViewById.
			if(convertView == null){
				view = new ViewHolder2();
				convertView = inflater.inflate(R.layout.roomlimit_spinner_item, null);
				view.label = (TextView) convertView.findViewById(R.id.selected_item);
				convertView.setTag(view);
			}else{
				view = (ViewHolder2) convertView.getTag();
			}
			// Concatenating with "" turns the Integer into its decimal text.
			view.label.setText("" + items.get(position));
			return convertView;
		}
	}
	
	/**
	 * Static accessors let the anonymous AsyncTask and listeners reach the activity's fields and
	 * dialog methods.
	 */
	public static  Spinner getLimitSpinner(RoomLimitActivity roomLimitActivity) {
		return roomLimitActivity.limitSpinner;
	}
	public static void showProgress(RoomLimitActivity roomLimitActivity, String message) {
		roomLimitActivity.showProgressDialog( message) ;
	}
	
	public static  ConferenceInfo2 getRoomInfo(RoomLimitActivity roomLimitActivity) {
		return roomLimitActivity.roomInfo;
	}
	public static String getRoomId(RoomLimitActivity roomLimitActivity) {
		return roomLimitActivity.roomId;
	}
	
	public static void dismissProgress(RoomLimitActivity roomLimitActivity) {
		roomLimitActivity.dismissProgressDialog( ) ;
	}
}
