/*
 * Shows an order confirmation screen for one product passed in the launching intent, lets the user
 * choose a delivery address and a quantity, and creates the order on a background thread. The
 * address area has three states: the product's own default address text, the store's default
 * address, or a no-address prompt. initView picks the state, onResume rechecks it and
 * onActivityResult replaces it with the picker's result, while addressId tracks the choice.
 * Quantity is validated on commit and whenever a touch lands outside the focused edit text, which
 * also refreshes the total. The worker thread posts its result to orderHandler, which on the main
 * thread either shows a failure toast or opens the confirmation screen and finishes.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.bridge.DataGateway;
import app.contact.ImageCache;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import app.download.ImageDownloader;
import model.AddressInfo;
import model.Order;
import model.Product;
import app.api.DefaultResultListener;
import app.store.MallStore;
import trace.ClickTracer;
import app.util.ImageUtils;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.NoShareEditText;
import app.util.ToastUtil;

import java.io.File;
import java.util.List;

public class SubmitOrderActivity extends BaseActivity {

	/**
	 * Request code for the address picker; onActivityResult applies a result only when it carries
	 * this code.
	 */
	public static final int NEW_REQUEST_CODE = 0x303;
	public NoShareEditText qtyEdit;
	public TextView productNameText;
	public TextView productPriceText;
	public TextView totalPriceText;
	public TextView addressText;
	public TextView defaultAddressText;
	public TextView userNameText;
	public Button commitButton;
	public DataGateway orderService;
	public LinearLayout specLayout;
	public ImageView productImage;
	public RelativeLayout addressLayout;
	public TextView noAddressPrompt;
	public Product product = null;
	/**
	 * Stays -1 until a valid quantity is parsed, then is sent to createOrder and forwarded to
	 * OrderConfirmActivity.
	 */
	public int qty = -1;
	/**
	 * Null means no address is chosen, which blocks commit; commit sets it to "0" when the product
	 * carries its own default address.
	 */
	public String addressId;
	public RelativeLayout addressShowLayout;
	public RelativeLayout defaultAddressLayout;
	public ImageView submenuButton;
	/**
	 * Replaced by a fresh instance before each dialog shown from commit or touch validation; the
	 * dialog listeners and progress helpers dismiss whichever instance is current.
	 */
	public DialogHelper loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info);
		initTopBar(getResources().getString(R.string.order_confirm));
		// Read before initView and init, since both branch on or dereference the product.
		product = (Product)getIntent().getSerializableExtra("Product");
		initView();
		init();
	}

	public final void initView() {
		loadingDialog = new DialogHelper(SubmitOrderActivity.this);
		commitButton = (Button) findViewById(R.id.order_commit);
		orderService = new DataGateway(context);
		commitButton.setOnClickListener(commitClickListener);
		productNameText = (TextView) findViewById(R.id.product_name);
		productPriceText = (TextView) findViewById(R.id.product_price);
		qtyEdit = (NoShareEditText) findViewById(R.id.product_qty_edittext);
		addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
		addressLayout.setOnClickListener(addressClickListener);
		totalPriceText = (TextView) findViewById(R.id.pay_total_price);
		productImage = (ImageView) findViewById(R.id.goods_pic);
		addressText = (TextView) findViewById(R.id.address_text);
		defaultAddressText = (TextView) findViewById(R.id.default_address_text);
		userNameText = (TextView) findViewById(R.id.userName_text);
		noAddressPrompt = (TextView) findViewById(R.id.no_address_prompt);
		addressShowLayout = (RelativeLayout) findViewById(R.id.address_show_layout);
		defaultAddressLayout = (RelativeLayout) findViewById(R.id.default_address_layout);
		submenuButton = (ImageView) findViewById(R.id.myhead_submenu_btn);
		specLayout = (LinearLayout) findViewById(R.id.spec_layout);
		// Fetched in every case but only used when the product has no default address of its own.
		AddressInfo address = MallStore.getInstance(context).getDefaultAddress();
		// A non-empty default address on the product wins over the store's addresses and hides the
		// submenu button.
		if(product!=null && product.getDefaultAddress()!=null && !product.getDefaultAddress().isEmpty()){
			defaultAddressLayout.setVisibility(View.VISIBLE);
			noAddressPrompt.setVisibility(View.GONE);
			addressShowLayout.setVisibility(View.GONE);
			submenuButton.setVisibility(View.GONE);
			defaultAddressText.setText(product.getDefaultAddress());
		}else if(address!=null){
			noAddressPrompt.setVisibility(View.GONE);
			addressShowLayout.setVisibility(View.VISIBLE);
			defaultAddressLayout.setVisibility(View.GONE);
			submenuButton.setVisibility(View.VISIBLE);
			addressText.setText(getResources().getString(R.string.address_title) + address.getProvince() + address.getCity() + address.getDistrict() + address.getDetail());
			userNameText.setText(getResources().getString(R.string.reciever_title) + address.getReceiverName() + " / " + address.getPhone());
			// Kept so commit can send the chosen address to createOrder without another store
			// lookup.
			addressId = address.getId();
		}else{
			noAddressPrompt.setVisibility(View.VISIBLE);
			addressShowLayout.setVisibility(View.GONE);
			defaultAddressLayout.setVisibility(View.GONE);
			submenuButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Requires a non-null product, since every step below dereferences it.
	 */
	public final void init() {
		if(product.getSpecCount() == 0){
			specLayout.setVisibility(View.GONE);
		}
		// Starts the quantity at 1 and moves the cursor after it, so typing continues from the end
		// of the default digit.
		qtyEdit.setText("1");
		CharSequence text = qtyEdit.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		totalPriceText.setText(Integer.parseInt(product.getPrice()) + product.getFreight());
		productNameText.setText(product.getName());
		productPriceText.setText(product.getPrice() + product.getFreight());
		if(product.getImagePath() != null){
			// Splits the path at the last slash; for "a/b/c.png" the index is 3, picName is
			// "c.png" and dirPath is "a/b/". With no slash the index is -1, so picName is the
			// whole path and dirPath is empty.
			int separatorPosition = product.getImagePath().lastIndexOf("/");
			final String picName = product.getImagePath().substring(separatorPosition + 1);
			final String dirPath = product.getImagePath().substring(0, separatorPosition + 1);
			// The local cache path uses only the file name, placed in the emoji directory under
			// the app files path.
			String filePath = AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator + picName;
			ImageCache.loadMiddleDefaultDrawable(filePath, productImage, new ImageCache.ImageCallback() {
				@Override
				public void onDrawableLoaded(Drawable d, ImageView mImageView, String imageUrl) {
					// A null drawable means a cache miss, so the image is fetched by
					// ImageDownloader from the remote directory and file name.
					if (d != null) {
						mImageView.setImageDrawable(d);
					} else {
						ImageDownloader.getInstance().showImageInDir(mImageView, dirPath, picName, ImageUtils.emojiDir, 300, 500);
					}
				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {
					
				}
			});
		}
	}

	@Override
	public void onResume() {
		// Rechecked on every return, because addresses may have been added or deleted in another
		// screen since initView ran.
		if(product!=null && product.getDefaultAddress()!=null && !product.getDefaultAddress().isEmpty()){
			defaultAddressLayout.setVisibility(View.VISIBLE);
			noAddressPrompt.setVisibility(View.GONE);
			addressShowLayout.setVisibility(View.GONE);
			submenuButton.setVisibility(View.GONE);
		}else{
			List<AddressInfo> addressList = MallStore.getInstance(context).getAddresses();
			if (addressList != null && addressList.size() > 0) {
				// Clears the selection only when the chosen id no longer exists in the store; a
				// still-valid selection is left as shown.
				if(addressId!=null && MallStore.getInstance(context).getAddress(addressId)==null){
					addressId = null;
					noAddressPrompt.setVisibility(View.VISIBLE);
					addressShowLayout.setVisibility(View.GONE);
					defaultAddressLayout.setVisibility(View.GONE);
					submenuButton.setVisibility(View.VISIBLE);
				}
			}else{
				// With no stored addresses at all, any previous selection is dropped and the
				// prompt is shown.
				addressId = null;
				noAddressPrompt.setVisibility(View.VISIBLE);
				addressShowLayout.setVisibility(View.GONE);
				defaultAddressLayout.setVisibility(View.GONE);
				submenuButton.setVisibility(View.VISIBLE);
			}
		}
		
		
		super.onResume();
	}

	/**
	 * Opens the address picker with selType 1; its choice comes back through onActivityResult
	 * under NEW_REQUEST_CODE.
	 */
	public View.OnClickListener addressClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// onClickEnd sits in finally, so it runs even if starting the picker throws.
			ClickTracer.onClickStart(view);
			try {
				Intent intent = new Intent();
				intent.setClass(context, MallRecieveAddressActivity.class);
				intent.putExtra("selType", 1);
				startActivityForResult(intent, NEW_REQUEST_CODE);
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	public View.OnClickListener commitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ClickTracer.onClickStart(view);
			try {
				loadingDialog = null;
				loadingDialog = new DialogHelper(SubmitOrderActivity.this);
				// The product's own address needs no picked id, so the placeholder "0" lets the
				// null check below pass.
				if(product!=null && product.getDefaultAddress()!=null && !product.getDefaultAddress().isEmpty()){
					addressId = "0";
				}
				if(addressId==null){
					loadingDialog.showSingleButtonDialog("", getResources().getString(R.string.select_address), getResources().getString(R.string.confirm), selectAddressListener);
					return;
				}else if(qtyEdit.getText().toString() == null || qtyEdit.getText().toString().trim().isEmpty() || parseQty(qtyEdit.getText().toString())<=0){
					loadingDialog.showSingleButtonDialog("", getResources().getString(R.string.input_qty_error), getResources().getString(R.string.confirm), qtyErrorListener);
					return;
				}else if(Integer.parseInt(qtyEdit.getText().toString()) > product.getStock()){
					loadingDialog.showSingleButtonDialog("", getResources().getString(R.string.product_shortage), getResources().getString(R.string.confirm), qtyErrorListener);
					return;
				}
				qty = Integer.parseInt(qtyEdit.getText().toString());
				totalPriceText.setText(Integer.parseInt(product.getPrice()) *qty + product.getFreight());
				showProgressDialog(getResources().getString(R.string.creating_order));
				// The network call runs off the main thread; its result goes through orderHandler
				// because views may only be touched on the main thread.
				new Thread() {
					@Override
					public void run() {
						super.run();
						Order order = orderService.createOrder(new DefaultResultListener(), getLoginConfig().getUserId(), product.getId(), qty, addressId);
						Message msg = new Message();
						// A null order means creation failed and is sent as what 0; a created
						// order travels in obj with what 1.
						if (order != null) {
							msg.what = 1;
							msg.obj = order;
						}else{
							msg.what = 0;
						}
						orderHandler.sendMessage(msg);
					}
				}.start();
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	public DialogInterface.OnClickListener selectAddressListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			loadingDialog.dismiss();
		}
	};
	
	public DialogInterface.OnClickListener qtyErrorListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			loadingDialog.dismiss();
		}
	};

	/**
	 * Created as an activity field, so it is bound to the main thread's looper and runs the UI
	 * work there. A created order with no pay URL leaves the user on this screen, and the progress
	 * dialog is dismissed in every case after the switch.
	 */
	public Handler orderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.show( getResources().getString(R.string.creating_order_failed));
				break;
			case 1:
				Order order = (Order) msg.obj;
				if(order.getPayUrl()!=null){
					Intent intent = new Intent();
					intent.setClass(context, OrderConfirmActivity.class);
					intent.putExtra("Order", order);
					intent.putExtra("qty", qty);
					intent.putExtra("Product",product);
					startActivity(intent);
					finish();
				}
				break;
			}
			dismissProgressDialog();
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (isClickOutOfEditText(getCurrentFocus(), ev)) {
				if(qtyEdit.getText().toString() == null || qtyEdit.getText().toString().trim().isEmpty() || parseQty(qtyEdit.getText().toString())<=0){
					loadingDialog = null;
					loadingDialog = new DialogHelper(SubmitOrderActivity.this);
					loadingDialog.showSingleButtonDialog("", getResources().getString(R.string.input_qty_error), getResources().getString(R.string.confirm), qtyErrorListener);
					return false;
				}
				qty = Integer.parseInt(qtyEdit.getText().toString());
				totalPriceText.setText(Integer.parseInt(product.getPrice()) * qty + product.getFreight());

			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Compares the touch point with the focused view's bounds in window coordinates, using strict
	 * inequalities so a touch on the edge counts as outside. With left 100 and width 200, x 150 is
	 * inside and x 300 is outside. A null or non-EditText focus returns false, so no validation
	 * runs.
	 */
	public boolean isClickOutOfEditText(View view, MotionEvent event) {
		if (view != null && view instanceof EditText) {
			int[] coordinate = { 0, 0 };
			view.getLocationInWindow(coordinate);
			int left = coordinate[0];
			int top = coordinate[1];
			int bottom = top + view.getHeight();
			int right = left + view.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 373 with the picker's request code is applied; the extras bundle
		// must then be present.
		if (373 == resultCode) {
			if (requestCode == NEW_REQUEST_CODE) {
				noAddressPrompt.setVisibility(View.GONE);
				addressShowLayout.setVisibility(View.VISIBLE);
				defaultAddressLayout.setVisibility(View.GONE);
				submenuButton.setVisibility(View.VISIBLE);
				Bundle b = data.getExtras();
				String address = b.getString("address");
				String name = b.getString("username");
				String number = b.getString("phonenum");
				addressId = b.getString("addressId");
				addressText.setText(getResources().getString(R.string.address_title) + address);
				userNameText.setText(getResources().getString(R.string.reciever_title) + name + " / " + number);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public final void showProgressDialog(String message) {
		loadingDialog.showProgressDialogWithKey("", message, null, false);
	}

	public final void dismissProgressDialog() {
		loadingDialog.dismiss();
	}

	/**
	 * Returns 0 for text that Integer.parseInt rejects, such as "12a" or "99999999999", so callers
	 * treat it as invalid through their <= 0 check.
	 */
	private int parseQty(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
