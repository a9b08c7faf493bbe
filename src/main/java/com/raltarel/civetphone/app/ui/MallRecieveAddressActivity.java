/*
 * Shows the user's mall delivery addresses from MallStore in a list and lets them add, edit,
 * delete or mark one as default. Tapping a row does something only when the activity was started
 * with selType 1: it then hands that address's joined text, name, phone and id back to the caller
 * and finishes. A long press stores the row in selectedAddress and opens a three-item dialog whose
 * listeners read that field. Delete and set-default each run an AsyncTask that calls DataGateway
 * in the background, updates MallStore on success, then patches the in-memory list and refreshes
 * the adapter. Adding or editing opens AddRecieveAddressActivity for a result, and the list is
 * reloaded from MallStore when it returns.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import app.adapter2.MallAddressAdapter;
import app.ui.view.AlertDialogView;
import app.store.MallStore;
import app.dialog.DialogHelper;
import app.model2.ClickableItem;
import app.api.DefaultResultListener;
import model.AddressInfo;
import api.bridge.DataGateway;
import trace.ClickTracer;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货人列表
 * 
 */
public class MallRecieveAddressActivity extends BaseActivity{
	public ListView addressListView;
	public TextView addAddressText;
	public MallAddressAdapter addressAdapter;
	/**
	 * The adapter holds this same list, so it is changed in place with clear, addAll or remove,
	 * followed by notifyDataSetChanged, and never replaced.
	 */
	public List<AddressInfo> addresses = new ArrayList<AddressInfo>();
	/**
	 * The add and edit launches both use this request code, and onActivityResult checks the same
	 * value as the literal 744.
	 */
	public static final int NEW_REQUEST_CODE = 744;
	public ImageButton addContactButton;
	/**
	 * Read from the launching intent's selType extra in initView. It defaults to 0, and 1 turns a
	 * row tap into pick-and-return.
	 */
	public int selType = 0;
	/**
	 * Set on every long press and read later by the dialog item listeners. It is never cleared, so
	 * it keeps pointing at the last long-pressed row.
	 */
	public AddressInfo selectedAddress = null;

	public AdapterView.OnItemClickListener  item_onClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			ClickTracer.onItemClickEnter(arg1, arg2);
			try {
				if(selType == 1) {
					Intent intent = new Intent(context,SubmitOrderActivity.class);
			        Bundle bundle = new Bundle();    
			        // The four address parts are joined with no separator, so province A, city B,
			        // district C and detail D give ABCD.
			        bundle.putString("address",addresses.get(arg2).getProvince()+addresses.get(arg2).getCity()+addresses.get(arg2).getDistrict()+addresses.get(arg2).getDetail());  
			        bundle.putString("username",addresses.get(arg2).getUserName());  
			        bundle.putString("phonenum",addresses.get(arg2).getPhoneNum());  
			        bundle.putString("addressId",addresses.get(arg2).getAddressId());  
			        intent.putExtras(bundle);   
					// Returns result code 373 with the bundle above. arg2 indexes addresses
					// directly, so list positions must match the adapter's order.
					setResult(373, intent);
					finish();
				}
			} finally {
				ClickTracer.onItemClickExit();
			}
		}
	};
	
	 public AdapterView.OnItemLongClickListener  item_onLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			// The pressed row is stored before the dialog opens, because the dialog item listeners
			// get no position of their own.
			selectedAddress = addresses.get(position);
			List<ClickableItem> items = new ArrayList<ClickableItem>();
			ClickableItem modiItem = new ClickableItem();
			modiItem.setLabel(getResources().getString(R.string.modify_address));
			modiItem.setClickListener(editAddressListener);
			items.add(modiItem);
			
			ClickableItem delItem = new ClickableItem();
			delItem.setLabel(getResources().getString(R.string.delete_address));
			delItem.setClickListener(deleteAddressListener);
			items.add(delItem);
			
			ClickableItem setDefautlItem = new ClickableItem();
			setDefautlItem.setLabel(getResources().getString(R.string.default_address));
			setDefautlItem.setClickListener(setDefaultListener);
			items.add(setDefautlItem);
			
			AlertDialogView view = new AlertDialogView(context);
			view.setItems(items);
			dialogHelper.showViewDialogNoButtons(view,true);
			// Returning true consumes the long press, so onItemClick does not also fire for it.
			return true;
		}
	};
	
	public View.OnClickListener editAddressListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.onClickEnter(v);
			try {
				// The option dialog is closed first, because the same DialogHelper then shows the
				// progress dialog.
				dialogHelper.dismiss();
				if(selectedAddress != null) {
					Intent intent = new Intent();
					intent.setClass(context, AddRecieveAddressActivity.class);
					Bundle b = new Bundle();
					b.putString("addressId", selectedAddress.getAddressId());
					// The addressId and the state value update tell the editor which address to
					// change. The add path sends no extras.
					b.putString("state", "update");
					intent.putExtras(b);
					startActivityForResult(intent, NEW_REQUEST_CODE);
				}
			} finally {
				ClickTracer.onClickExit();
			}
		}
	};
	
	public View.OnClickListener deleteAddressListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.onClickEnter(v);
			try {
				dialogHelper.dismiss();
				if(selectedAddress != null){
					// Connectivity is checked first, so no task or progress dialog starts while
					// offline. A toast is shown instead.
					if(SystemUtil.isNetworkConnected(context)){
						showProgressDialog(getResources().getString(R.string.processing));
						// The task receives the address object itself, so onPostExecute can remove
						// that same instance from addresses.
						new DeleteAddressTask(selectedAddress).execute();
					}else{
						ToastUtil.showToast(context.getResources().getString(
								R.string.check_connection));
					}
				}
			} finally {
				ClickTracer.onClickExit();
			}
		}
	};
	
	public View.OnClickListener setDefaultListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.onClickEnter(v);
			try {
				dialogHelper.dismiss();
				if(selectedAddress != null) {
					if(SystemUtil.isNetworkConnected(context)){
						showProgressDialog(getResources().getString(R.string.processing));
						// Like delete, the task keeps the chosen instance so it can flag exactly
						// that entry as default afterwards.
						new SetDefaultAddressTask(selectedAddress).execute();
					}else{
						ToastUtil.showToast(context.getResources().getString(
								R.string.check_connection));
					}
				}
			} finally {
				ClickTracer.onClickExit();
			}
		}
	};
	
	/**
	 * Created in initView, which is why initView must run before init or any dialog listener.
	 */
	public DialogHelper dialogHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_adress_main);
		initTopBar(getResources().getString(R.string.recieve_address));
		// initView must come first, because init uses addressListView and addAddressText found
		// there.
		initView();
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	public final void initView() {
		dialogHelper = new DialogHelper(this);
		addressListView = (ListView) findViewById(R.id.list_mall_address);
		addAddressText = (TextView) findViewById(R.id.address_add);
		selType = getIntent().getIntExtra("selType", 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 343 on request 744 triggers a reload. Any other result leaves the list
		// as it was.
		if(343 == resultCode)
		{
			if(requestCode == 744)
			{
				List<AddressInfo> temp = MallStore.getInstance(context).getAddresses();
				// A null or empty store result keeps the current list rather than clearing it, and
				// the adapter is still notified.
				if (null != temp && temp.size() > 0)
				{									
					addresses.clear();
					addresses.addAll(temp);					
				}	
				addressAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public final void init() {
		List<AddressInfo> temp = MallStore.getInstance(context).getAddresses();
		// A null or empty store simply leaves the list empty.
		if (null != temp && temp.size() > 0)
		{									
			addresses.addAll(temp);					
		}
		// delete_onClickListener is a field initialised at construction, so it already has its
		// value here even though it is declared further down.
		addressAdapter = new MallAddressAdapter(this,addresses,delete_onClickListener);
		addressListView.setAdapter(addressAdapter);
		addressListView.setOnItemClickListener(item_onClickListener);
		addressListView.setOnItemLongClickListener(item_onLongClickListener);
		addAddressText.setOnClickListener(addAddressListener);
		
		// The title bar's add button is made visible here and behaves like the add text: it opens
		// AddRecieveAddressActivity with no extras.
		addContactButton = (ImageButton) findViewById(R.id.add_contact_way);
		addContactButton.setVisibility(View.VISIBLE);
		addContactButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ClickTracer.onClickEnter(v);
				try {
					Intent intent = new Intent();
					intent.setClass(context, AddRecieveAddressActivity.class);
					
					startActivityForResult(intent, NEW_REQUEST_CODE);
				} finally {
					ClickTracer.onClickExit();
				}
			}
		});
	}

	//列表右侧删除绑定监听事件
	@SuppressLint("NewApi")
	public View.OnClickListener delete_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.onClickEnter(v);
			try {
				// The tag holds the row's adapter position. Subtracting the first visible position
				// gives the child index among the visible views; for example, position 7 with
				// first visible 5 gives child 2.
				final int position = (Integer)v.getTag();
				View item = addressListView.getChildAt(position - addressListView.getFirstVisiblePosition());

				// Scrolling the row by the measured width of its item_right view slides that
				// right-hand area into sight.
				item.scrollTo(item.findViewById(R.id.item_right).getMeasuredWidth(), 0);
			} finally {
				ClickTracer.onClickExit();
			}
		}
	};

	public View.OnClickListener addAddressListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			ClickTracer.onClickEnter(v);
			try {
				Intent intent = new Intent();
				intent.setClass(context, AddRecieveAddressActivity.class);
				
				startActivityForResult(intent, NEW_REQUEST_CODE);
			} finally {
				ClickTracer.onClickExit();
			}
		}
	};
	
	/**
	 * Deletes one address on the server, then in MallStore, then in the on-screen list. It reports
	 * its outcome as the string success or ERROR_NET.
	 */
	public class DeleteAddressTask extends AsyncTask<String, String, String> {
		
		public AddressInfo address;
		
		public DeleteAddressTask(AddressInfo address) {
			this.address = address;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public String doInBackground(String... params) {
			// Runs off the UI thread. MallStore is changed only when DataGateway returns true, so
			// the local store never gets ahead of the server.
			boolean temp = DataGateway.getInstance(context).deleteAddress(new DefaultResultListener(), address.getAddressId());
			if (temp) {
				MallStore.getInstance(context).deleteAddress(address.getAddressId());
				return "success";
			}else{
				return "ERROR_NET";
			}
		}
		
		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);

			if(isCancelled()) {
				return;
			}

			if("success".equals(result)){
				// Removes the instance the task was given and refreshes the list.
				addresses.remove(address);
				addressAdapter.notifyDataSetChanged();
			} else if ("ERROR_NET".equals(result)) {
				ToastUtil.showToast(context.getResources().getString(R.string.io_exception));
			}

			// The progress dialog is dismissed after either outcome.
			dismissProgressDialog();
		}
	}
	
	/**
	 * Marks one address as default on the server, then in MallStore, then across the in-memory
	 * list.
	 */
	public class SetDefaultAddressTask extends AsyncTask<String, String, String> {
		
		public AddressInfo address;
		
		public SetDefaultAddressTask(AddressInfo address) {
			this.address = address;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public String doInBackground(String... params) {
			boolean temp = DataGateway.getInstance(context).setDefaultAddress(new DefaultResultListener(), address.getAddressId());
			if (temp) {
				MallStore.getInstance(context).setDefaultAddress(address.getAddressId());
				return "success";
			}else{
				return "ERROR_NET";
			}
		}
		
		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);

			if(isCancelled()) {
				return;
			}

			if("success".equals(result)){
				// Every other entry gets isDefault 0 and the chosen one gets 1, leaving a single
				// default. With three entries and the second chosen, the flags become 0, 1, 0.
				for(int i = 0; i < addresses.size(); i++) {
					if(!addresses.get(i).equals(address)) {
						addresses.get(i).setIsDefault(0);
					}
				}
				addresses.indexOf(address);
				address.setIsDefault(1);
				addressAdapter.notifyDataSetChanged();
			} else if ("ERROR_NET".equals(result)) {
				ToastUtil.showToast(context.getResources().getString(R.string.io_exception));
			}

			dismissProgressDialog();
		}
	}
	
	public final void showProgressDialog(String msg) {
		dialogHelper.showProgressDialogWithKey("", msg, null, false);
	}

	public final void dismissProgressDialog() {
		dialogHelper.dismiss();
	}
}
