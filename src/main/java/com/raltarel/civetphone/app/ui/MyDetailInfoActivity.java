/*
 * Loads the logged-in user's employee record from the server and shows it as a list of label and
 * value rows. onCreate takes the login username as the employee number and calls init. init binds
 * the adapter to the shared detailItems list and shows a wait dialog. If the network is up it
 * starts UserInfoLoader on a new thread; otherwise it closes the dialog and shows a toast. The
 * loader posts the request, decrypts the reply, copies the first UserInfo entry into a
 * UserProfile2 and passes it to its Handler, which closes the dialog and appends the rows the
 * adapter draws.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import app.model2.UserProfile2;

import app.util.DesUtil;
import app.util.HttpPoster;
import app.util.SystemUtil;

public class MyDetailInfoActivity extends BaseActivity {

    /**
     * Rows shown by the list. The adapter holds this same list object, so rows appended by the
     * handler appear once notifyDataSetChanged is called; only the handler's thread adds to it.
     */
    public List<DetailItem> detailItems = new ArrayList<DetailItem>();

	public ListView listView;

	public UserInfoAdapter adapter;

	public String empNo;

	public UserProfile2 userInfo;

	/**
	 * Decrypted reply text, set on the loader's background thread; a null or empty value makes the
	 * loader send message 0 instead of parsing.
	 */
	public String userInfoJson;
	
	/**
	 * Must run after listView is found and empNo is set, as onCreate does. The adapter is bound
	 * before the dialog shows, so the list has an adapter even when the fetch never starts.
	 */
	public final void init() {
		adapter = new UserInfoAdapter(context, detailItems);
		listView.setAdapter(adapter);
		showProgressDialog(context.getResources().getString(R.string.wait));
		// With no network the loader never starts and so never sends a message, so the dialog has
		// to be closed here; in every other case only the handler closes it.
		if (SystemUtil.isNetworkConnected(context)) {
			new Thread(new UserInfoLoader(empNo)).start();
		} else {
			dismissProgressDialog();
			ToastUtil.show(context.getResources()
					.getString(R.string.check_connection));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysettings_detail_info);
		initTopBar(getResources().getString(R.string.detailnearbypeople));
		listView = (ListView) findViewById(R.id.list_detail_info);
		// The login username is sent to the server as EmpNo.
		empNo = getLoginConfig().getUsername();
		init();
	}

	/**
	 * Fetches one employee record off the main thread and reports back through its own handler:
	 * message 2 carries a filled UserProfile2, and message 0 means the reply was null, empty or
	 * failed to parse.
	 */
	public class UserInfoLoader implements Runnable {
		public String empNo;

		public UserInfoLoader(String empNo) {
			this.empNo = empNo;
		}
		
		@Override
		public void run() {
			// The request is a list of name/value pairs: method names the server call and EmpNo
			// selects the record.
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("method", "GetUserInfo"));
			nvps.add(new BasicNameValuePair("EmpNo", empNo));
			HttpPoster httppost = new HttpPoster();
			JSONObject jsonObj = null;
			String firstStr = httppost.post(nvps);
			// The raw reply is decrypted before any parsing; a null or empty result skips parsing
			// and reports failure.
			userInfoJson = DesUtil.decryptString(firstStr);
			if (userInfoJson != null && !userInfoJson.isEmpty()) {
				try {
					JSONArray jarray = new JSONObject(userInfoJson)
							.getJSONArray("UserInfo");
					userInfo = new UserProfile2();
					// Only the first entry of "UserInfo" is read. An empty array or a missing key
					// throws JSONException, which lands in the catch below, and sends message 0.
					jsonObj = (JSONObject) jarray.get(0);
					// Each JSON key is stored through the setter paired with it here and read back
					// in the handler through the matching getter, so these pairings and the row
					// order in handleMessage must change together. getString throws if any key is
					// absent, so a single missing field fails the whole record and no rows are
					// added.
					userInfo.setAddress(jsonObj.getString("EMPNO"));
					userInfo.setBirthday(jsonObj.getString("EMPCNAME"));
					userInfo.setCompany(jsonObj.getString("EMPSEX"));
					userInfo.setDegree(jsonObj.getString("EMPBIRTHDATE"));
					userInfo.setFax(jsonObj.getString("EMPNATIONAL"));
					userInfo.setHobby(jsonObj.getString("EMPSENIORITY"));
					userInfo.setIdCard(jsonObj.getString("JOBSTATE"));
					userInfo.setName(jsonObj.getString("CAMPUSSTATE"));
					userInfo.setTitle(jsonObj.getString("GRADUATIONYEAR"));
					userInfo.setGender(jsonObj.getString("EMPHIREDATE"));
					userInfo.setJob(jsonObj.getString("EMPPOSTION"));
					userInfo.setMarital(jsonObj.getString("EMPJOB"));
					userInfo.setMobile(jsonObj.getString("EMPGROUP"));
					userInfo.setNationality(jsonObj.getString("EMPDEPT"));
					userInfo.setPostCode(jsonObj.getString("EMPTEL"));
					userInfo.setQq(jsonObj.getString("EMPMOBILE"));
					userInfo.setEmail(jsonObj.getString("EMPEMAIL"));
					userInfo.setRemark(jsonObj.getString("EMPCONTACT"));
					userInfo.setSurname(jsonObj.getString("EMPCONTACTTEL"));
					userInfo.setUrl(jsonObj.getString("EMPQQ"));
					userInfo.setVillage(jsonObj.getString("EMPWECHAT"));
					userInfo.setWebsite(jsonObj.getString("EMPLINE"));
					userInfo.setExtension(jsonObj.getString("EMPSINAWEIBO"));
					userInfo.setOrigin(jsonObj.getString("EMPPHOTO"));
					// what = 2 marks success, and obj carries the profile across to the handler's
					// thread.
					Message msg = new Message();
					msg.what = 2;
					msg.obj = userInfo;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			} else {
				handler.sendEmptyMessage(0);
			}
		}

		/**
		 * The field initializer runs inside the constructor, which init calls on the main thread,
		 * so this no-argument Handler binds to the main looper and handleMessage may touch views
		 * and detailItems. Building a loader on a thread without a looper would throw here.
		 */
		public Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message, whether success or failure, closes the wait dialog first.
				dismissProgressDialog();
				switch (msg.what) {
				// Message 1 and any unknown code only close the dialog.
				case 1:
					break;
				case 2:
					if (msg.obj != null) {
                        // Builds 24 rows in a fixed order, each pairing a string resource label
                        // with the profile value the loader stored for it. Rows are appended, not
                        // replaced, so a second success message would add a second full set of 24
                        // rows.
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.employee_id),((UserProfile2) msg.obj).getAddress()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.c_name),((UserProfile2) msg.obj).getBirthday()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.friend_user_sex),((UserProfile2) msg.obj).getCompany()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.birth_date),((UserProfile2) msg.obj).getDegree()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.emp_national),((UserProfile2) msg.obj).getFax()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.emp_seniority),((UserProfile2) msg.obj).getHobby()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.emp_JobState),((UserProfile2) msg.obj).getIdCard()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.campus_state),((UserProfile2) msg.obj).getName()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.graduation_year),((UserProfile2) msg.obj).getTitle()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.employed_date),((UserProfile2) msg.obj).getGender()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.emp_position),((UserProfile2) msg.obj).getJob()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.emp_job),((UserProfile2) msg.obj).getMarital()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.emp_group),((UserProfile2) msg.obj).getMobile()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.emp_dept),((UserProfile2) msg.obj).getNationality()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.emp_tel),((UserProfile2) msg.obj).getPostCode()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.mobile_phone),((UserProfile2) msg.obj).getQq()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.email),((UserProfile2) msg.obj).getEmail()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.emp_contact),((UserProfile2) msg.obj).getRemark()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.emp_contact_tel),((UserProfile2) msg.obj).getSurname()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.emp_qq),((UserProfile2) msg.obj).getUrl()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.emp_wechat),((UserProfile2) msg.obj).getVillage()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.emp_line),((UserProfile2) msg.obj).getWebsite()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.emp_sina_weibo),((UserProfile2) msg.obj).getExtension()));
                        detailItems.add(new DetailItem(context.getResources()
                                .getString(R.string.emp_photo),((UserProfile2) msg.obj).getOrigin()));
						// The adapter already holds this same list, so reassigning it changes
						// nothing; the effect that matters is notifyDataSetChanged, which redraws
						// the list with the new rows.
						adapter.setItems(detailItems);
					}
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * Adapter over DetailItem rows. It inflates detail_info_item and reuses rows through a view
	 * holder stored as the row view's tag.
	 */
	public class UserInfoAdapter extends BaseAdapter {
		public List<DetailItem> items;
		
		public void setItems(List<DetailItem> items) {
			this.items = items;
			this.notifyDataSetChanged();
		}

		public LayoutInflater inflater;

		public UserInfoAdapter(Context context, List<DetailItem> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list can be bound before any data exists.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// A position outside the list throws from List.get. The list view asks only for
			// positions below getCount.
			return items == null ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DetailItemViewHolder holder = null;
			DetailItem bean = items.get(position);
			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// saved in the tag supplies the two TextViews without repeating the findViewById
			// lookups.
			if (null == convertView) {				
				convertView = inflater.inflate(R.layout.detail_info_item, null);
				holder = new DetailItemViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.detail_info_title);
				holder.contentView = (TextView) convertView.findViewById(R.id.detail_info_cotent);
				convertView.setTag(holder);
			} else {
				holder = (DetailItemViewHolder) convertView.getTag();
			}
			holder.titleView.setText(bean.getTitle());
			// Both text views carry the DetailItem as a tag; nothing in this class reads it back.
			holder.titleView.setTag(items.get(position));
			holder.contentView.setText(bean.getContent());
			holder.contentView.setTag(items.get(position));
			return convertView;
		}

		public class DetailItemViewHolder {
			public TextView titleView;
			public TextView contentView;
		}
	}

	public class DetailItem{
		public String title;
		public String content;
		
		public DetailItem(String title, String content) {
			this.title = title;
			this.content = content;
		}
		
		public String getContent() {
			return content;
		}
		public String getTitle() {
			return title;
		}
	}
	
	/**
	 * Shows the wait dialog with an empty title. Pressing Back dismisses it and consumes the key,
	 * and other keys go to default handling. Dismissing does not stop the loader, whose handler
	 * still fills the list when the reply arrives.
	 */
	public final void showProgressDialog(String msg){
		newAlertDialogUtil.showProgressDialog("", msg, new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismissProgressDialog();
					return true;
				} else
					return false;
			}
		}, true);
	}
	
	public final void dismissProgressDialog(){
		newAlertDialogUtil.dismiss();
	}
}
