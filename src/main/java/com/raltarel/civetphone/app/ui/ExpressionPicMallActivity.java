/*
 * Shows one emoji-package product and drives its buy, download, install and share flow. onCreate
 * reads the Product from the intent, and init fetches fresh detail plus a count from DataGateway
 * on a worker thread. detailHandler then binds the detail on the main thread and sets the buy
 * button from local state: a package .xml in the emoji folder means installed, and a TaskCache
 * entry means a download exists. The button's current label picks what a click does: send, buy
 * (points check, password, then PurchaseTask) or start/cancel the zip download. requsethandler
 * receives download progress and, at 100, saves, unzips and announces the package. ImageAdapter
 * fills the thumbnail grid, and a long press opens a PreviewDialog that the next touch-up closes.
 */
package com.raltarel.civetphone.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.view.widget.FriendView.ProgressButton;
import com.raltarel.view.widget.DensityUtil;
import app.util.ToastUtil;

import app.api.DefaultResultListener;
import api.bridge.DataGateway;
import selrano.config.AppConstant;
import app.contact.DownloadTask2;
import app.contact.ImageCache;
import app.dialog.DialogHelper;
import app.download.ImageDownloader;
import app.download.TaskCache;
import selrano.emoji.EmojiPkgBean;
import app.file.FileUtil;
import logging.Logger;
import model.Order;
import app.model.PayResult;
import model.Product;
import app.model2.DownloadTaskInfo;
import app.store.DownloadInfoDao;
import app.store.EmojiDao;
import trace.ClickTracer;
import app.util.SelranoUtil;
import app.util.ImageLoader;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.SystemUtil;
import app.ui.view.AlertDialogView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExpressionPicMallActivity extends BaseActivity {
	public TextView priceText, titleText, introduceText,offShelfPrompt;
	public GridView gridView;
	public ProgressButton buyButton;
	public ImageAdapter imageAdapter;
	public ImageView headImage;
	public Product product = null;
	public ScrollView scrollView;
	public DataGateway mallApi;
	public Product detail = null;
	public DialogHelper dialogHelper;
	/**
	 * -1 for free products; otherwise the value countRecords returned in init. It is written on
	 * the worker thread before the message is sent, so detailHandler reads the new value. Paid
	 * packages get download handling only when it is above 0.
	 */
	public int points = -1;
	public AlertDialogView textEntryView;
	public LinearLayout emoticonLayout;
	/**
	 * Directory prefix, up to and including the last '/', of the last image URL seen in
	 * bindDetail. The adapter and PreviewDialog append a file name to it to build remote URLs, so
	 * all grid images are assumed to share one directory.
	 */
	public String serverPath=null;
	/**
	 * Package prefix before the first '_' of a file name. bindDetail sets it from the cover
	 * picture only while it is null, but every getView call overwrites it, so PreviewDialog uses
	 * the prefix of the thumbnail bound last.
	 */
	public String emojiName=null;
	/**
	 * Directory given to every DownloadTaskInfo created or refreshed here, so downloaded zips are
	 * written there.
	 */
	public String emojiDir =AppConstant.appFilesPath+File.separator+ ".SELRANO" + File.separator + "emoji";// 新包中的zip包的包路径
	// 判断考拉表情包是否在下载中
	public int snpm_state;

	/**
	 * File-name part of the zip URL; used as the download task title.
	 */
	public String zipFileName;

	/**
	 * Task from TaskCache whose handler is pointed at requsethandler so progress reaches this
	 * screen.
	 */
	public DownloadTask2 downloadTask = null;

	public String productId;

	/**
	 * Preview currently shown by a long press; touchListener dismisses it when the finger lifts.
	 */
	public PreviewDialog alertDialog = null;

	/**
	 * Result code 2002 tells the caller the package is present locally. It is called wherever the
	 * package .xml is found.
	 */
	public final void returnResult() {
		setResult(2002, new Intent());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_emoji_detail);

		// May be null. In that case init sends code 0 and only the failure toast appears.
		product = (Product) getIntent().getSerializableExtra("Product");
		if (product != null && product.getName() != null
				&& !product.getName().isEmpty()) {
			initTopBar(product.getName());
		} else {
			initTopBar(getResources().getString(R.string.expression_mall));
		}

		initView();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * Fills the text views, builds the grid from the image URL file names, and loads the cover
	 * picture. Both the grid and the cover are handled only when the image list is non-null.
	 */
	public final void bindDetail(Product product) {
		if (product.getName() != null && !product.getName().isEmpty()) {
			initTopBar(product.getName());
		}
		introduceText.setText(product.getIntroduce());
		titleText.setText(product.getName());
		priceText.setText(product.getPrice() + product.getPriceUnit());
		// The price must be a numeric string, or parseDouble throws. The cast drops decimals, so
		// "0.5" becomes 0 and is shown as free.
		if ((int)Double.parseDouble(product.getPrice()) <= 0) {
			priceText.setText(getResources().getString(R.string.no_fee));
		}
		List<String> imageUrlList = product.getImageUrls();
		String proPath = null;
		String uuid = null;
		List<String> testimageUrlList =new ArrayList<String>();
		String ablePicUrl;
		String testPkkgName;
		
		if(imageUrlList!=null){
			// Example: "x/y/pk_01.png" gives lastNa at the last '/', bb "pk_01.png", testPkkgName
			// "pk_01" and serverPath "x/y/". A name without '.' makes indexOf return -1, and
			// substring then throws.
			for (int i = 0; i < imageUrlList.size(); i++) {
				Logger.log(Log.DEBUG,"jdoe =============== imageUrlList.get(i)=="+ imageUrlList.get(i));
				int lastNa = imageUrlList.get(i).lastIndexOf("/");
				
				String bb = imageUrlList.get(i).substring(lastNa + 1);
				testPkkgName = imageUrlList.get(i).substring(lastNa + 1);
				testPkkgName =testPkkgName.substring(0,testPkkgName.indexOf("."));
				Logger.log(Log.DEBUG,"jdoe ===============testPkkgName=="+ testPkkgName);
				serverPath= imageUrlList.get(i).substring(0, lastNa + 1);// 表情包在服务器的下载地址
				Logger.log(Log.DEBUG,"jdoe =============== serverDownloadPath=="+ serverPath);
				testimageUrlList.add(bb);
	
			}
			// The adapter receives only the bare file names; it rebuilds local and remote paths
			// from them using emojiName and serverPath.
			imageAdapter = new ImageAdapter(context, testimageUrlList, getLoginConfig().getUsername(),
					AppContext.FRIEND_CIRCLE_IMG_SIZE);
			gridView = (GridView) findViewById(R.id.expression_gridview);
			gridView.setAdapter(imageAdapter);
			gridView.setClickable(true);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setFocusable(true);// 设置听过焦点获取
			gridView.setGravity(Gravity.CENTER);
	
			// The parameter shadows the field, so this.product is the intent's product. Its
			// picture is preferred, and the fetched detail's picture is the fallback.
			if (this.product !=null && this.product.getPicUrl() != null) {// 显示大图
				proPath = this.product.getPicUrl();
			} else if (product.getPicUrl() != null) {
				proPath = product.getPicUrl();
			}
			if (proPath != null) {
				
				Logger.log(Log.DEBUG,"jdoe==============proPatheeee=="+ proPath);
				// Example: "x/y/pk_cover.png" gives ablePicUrl "pk_cover.png" and emojiName "pk".
				// The name needs both '.' and '_'. A copy under appFilesPath/ImageUtils.emojiDir
				// is shown if present; otherwise the remote URL is loaded.
				int last = proPath.lastIndexOf("/");
				ablePicUrl = proPath.substring(last + 1);
	  			String testPicUrl=AppConstant.appFilesPath+File.separator +ImageUtils.emojiDir+File.separator+ ablePicUrl;
	  			
				testPkkgName = ablePicUrl;
				testPkkgName =testPkkgName.substring(0,testPkkgName.indexOf("."));
				Logger.log(Log.DEBUG,"jdoe ===============testPkkgName22=="+ testPkkgName);
				if (emojiName == null) {
					emojiName = ablePicUrl.substring(0,ablePicUrl.indexOf("."));
					emojiName = emojiName.substring(0,emojiName.indexOf("_"));
				}
				uuid = proPath.substring(0, last + 1);
				File localfile=new File(testPicUrl);
				if(localfile.exists()){
	                ImageLoader.loadImage(context, testPicUrl,headImage);
	            }else{
	            	ImageLoader.loadImage(context, proPath,headImage);
				}
			}
		}
		
	}

	public final void dismissProgressDialog() {
		dialogHelper.dismiss();
	}

	/**
	 * Worker-thread fetch, answered by one message to detailHandler. Code 2 means off sale (onSale
	 * is the string "false"). Code 1 carries the detail after points is set: -1 if free, otherwise
	 * the count. Code 0 means a null detail, no onSale value, or a count of -1.
	 */
	public final void init() {
		if (SystemUtil.isNetworkConnected(context)) {
			showProgressDialog(getResources().getString(R.string.wait));
			new Thread() {
				@Override
				public void run() {
					super.run();

					// The product id must parse as an int.
					Product productInfo = product == null ? null : mallApi.loadItemAt(
							new DefaultResultListener(), Integer.parseInt(product.getId()));
					Message msg = new Message();
					if (productInfo != null && productInfo.getOnSale()!=null) {
						if(productInfo.getOnSale().equals("false")){
							msg.what = 2;
							msg.obj = productInfo;
						}else{
							if ((int)Double.parseDouble(productInfo.getPrice()) <= 0) {
								points = -1;
								msg.what = 1;
								msg.obj = productInfo;
							} else {
								int count = mallApi.countRecords(new DefaultResultListener(),
										getLoginConfig().getUsername(), productInfo.getId(), "complete");
								if (count != -1) {
									points = count;
									msg.what = 1;
									msg.obj = productInfo;
								} else {
									msg.what = 0;
								}
							}
						}
					} else {
						msg.what = 0;
					}
					detailHandler.sendMessage(msg);
				}
			}.start();
		} else {
			// Without a network no message is sent, so the progress dialog is never shown and the
			// view keeps its layout defaults.
			ToastUtil.show(getResources().getString(
					R.string.check_connection));
		}
	}

	/**
	 * Must run after setContentView, because every findViewById here depends on the inflated
	 * layout.
	 */
	public final void initView() {
		mallApi = new DataGateway(context);
		dialogHelper = new DialogHelper(this);
		priceText = (TextView) findViewById(R.id.price_value);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		titleText = (TextView) findViewById(R.id.chinese_title_text);
		introduceText = (TextView) findViewById(R.id.expression_introduce);
		emoticonLayout=(LinearLayout) findViewById(R.id.emoticon_layout);
		offShelfPrompt=(TextView) findViewById(R.id.goods_offshelf_prompt);
		
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});

		buyButton = (ProgressButton) findViewById(R.id.quick_buy_btn);
		buyButton.setOnClickListener(buyListener);

		headImage = (ImageView) findViewById(R.id.expresstion_head_image);

	}

	/**
	 * The button's label is its state. "Has used" broadcasts a panel refresh and opens contact
	 * selection (request 100, handled in onActivityResult). "Buy" starts the points check. Any
	 * other label starts or cancels the zip download.
	 */
	public OnClickListener buyListener = new OnClickListener() {
	
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				// The label is compared with localized resource strings, so any text set elsewhere
				// must come from the same resources for these branches to match.
				if (buyButton.getText().equals(getResources().getString(R.string.has_used))) {
					
					Intent it = new Intent("action_emoji_download");
					AppContext.getLocalBroadcastManager().sendBroadcast(it);
					
					
					Intent intent = new Intent(context, ContactsSelectActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("mode", 2);
					intent.putExtras(bundle);
					startActivityForResult(intent, 100);
				} else if (buyButton.getText().equals(getResources().getString(R.string.buy))) {
					if (SystemUtil.isNetworkConnected(context)) {
						showProgressDialog(getResources().getString(
								R.string.wait));
						new Thread() {
							public void run() {
								super.run();
								// The count comes back through pointsHandler: code 0 with the
								// count in obj, or code 1 when the call returned -1.
								int count = mallApi.countMatches(
										new DefaultResultListener(), getLoginConfig().getUsername(),
										1, "2013-10-10 15:15:15 000");
								Message msg = new Message();
								if (count != -1) {
									msg.what = 0;
									msg.obj = count;
								} else {
									msg.what = 1;
								}
								pointsHandler.sendMessage(msg);
							}
						}.start();
					} else {
						ToastUtil
								.show(getResources().getString(R.string.check_connection));
					}
				} else {
					
					// Marks the package -2 before reading it back; requsethandler sets it to 0
					// when the download reaches 100.
					EmojiDao.getInstance(context).updateEmojiPkgPoor(product.getId(), -2);
					EmojiPkgBean fessionalEmojiPkgBean = EmojiDao.getInstance(context).getPkgByUuid(product.getId());
					
					if (fessionalEmojiPkgBean != null) {
						// Example: stored url "x/y" and name "pk" give "x/y/pk.zip" and zipName
						// "pk.zip".
						String url = fessionalEmojiPkgBean.getUrl() + File.separator + fessionalEmojiPkgBean.getName() + ".zip";
						Logger.log(Log.DEBUG,"rroe0000======zip url===01===" + url);
						String zipName = url.substring(url.lastIndexOf("/") + 1);
						zipFileName = zipName;
			
						productId = product.getId();

						boolean ishas = false;
						// This .xml exists only after the zip has been unpacked, and every branch
						// treats its presence as "installed".
						String xmlPathFile = context.getFilesDir().getAbsolutePath() + File.separator
								+ ".SELRANO" + File.separator + "emoji" + File.separator
								+ fessionalEmojiPkgBean.getName() + ".xml";
						File xmlFile = new File(xmlPathFile);
						if (xmlFile.exists()) {

							buyButton.setText(getResources().getString(R.string.has_used));
							priceText.setText(getResources().getString(R.string.already_download));
							priceText.setTextColor(getResources()
									.getColor(R.color.selrano_assisted_color_desc_text));
							returnResult();
							ishas = true;
			

						}

						if (!ishas) {
							// From state 0 or 1, reuse the stored DownloadTaskInfo for this id or
							// create one with size 1. Title, remark (the zip URL) and path are
							// then always refreshed. getOrStartTask returns the cached task or
							// starts one, and the button shows its current progress.
							if (snpm_state == 1 || snpm_state == 0) {

								DownloadTaskInfo downloadTaskInfo = DownloadInfoDao.getInstance(context)
										.getDownloadInfo(productId);
								if (downloadTaskInfo == null) {
									downloadTaskInfo = new DownloadTaskInfo();
									downloadTaskInfo.setTitle(zipFileName);
									downloadTaskInfo.setCode(productId);
									downloadTaskInfo.setSize(1);
									downloadTaskInfo.setPath(emojiDir);
									downloadTaskInfo.setRemark(url);
								}
								downloadTaskInfo.setTitle(zipFileName);
								downloadTaskInfo.setRemark(url);
								downloadTaskInfo.setPath(emojiDir);
								// 启动服务下载

								downloadTask = TaskCache.getOrStartTask(downloadTaskInfo, context);
								downloadTask.setHandler(requsethandler);
					
								snpm_state = 3;
								buyButton.setProgress(downloadTask.getProgress());
							} else if (snpm_state == 3) { 
								snpm_state = 1;
								TaskCache.cancelTask(productId);
								buyButton.setText(getResources().getString(R.string.down_load));
							}

						}

					} else {
						// Used when EmojiDao has no package entry. This needs detail, which is set
						// only by detailHandler code 1. Example: "x/y/pk.png" gives ablePicUrl
						// "pk" and url "x/y/pk.zip". A URL ending in '/' does nothing.
						String url = detail.getFileUrl();
						String uuid = detail.getId();
						int last = url.lastIndexOf("/");
						if (last != url.length() - 1) {
							String ablePicUrl = url.substring(last + 1,
									url.lastIndexOf("."));
							url = url.substring(0, last) + File.separator + ablePicUrl + ".zip";
							String zipName = url.substring(url.lastIndexOf("/") + 1);
							zipFileName = zipName;

							productId = product.getId();
							Logger.log(Log.DEBUG,"rroe009900====0006===url===="+url);
							if (snpm_state == 1 || snpm_state == 0) {
								DownloadTaskInfo downloadTaskInfo = DownloadInfoDao
										.getInstance(context)
										.getDownloadInfo(productId);
								if (downloadTaskInfo == null) {
									downloadTaskInfo = new DownloadTaskInfo();
									downloadTaskInfo.setTitle(zipFileName);
									downloadTaskInfo.setCode(productId);
									downloadTaskInfo.setSize(1);
									downloadTaskInfo.setPath(emojiDir);
									downloadTaskInfo.setRemark(url);
								}
								downloadTaskInfo.setTitle(zipFileName);
								downloadTaskInfo.setRemark(url);
								downloadTaskInfo.setPath(emojiDir);
								// 启动服务下载
								downloadTask = TaskCache.getOrStartTask(
										downloadTaskInfo, context);
								downloadTask.setHandler(requsethandler);
								
								snpm_state = 3;
								buyButton.setProgress(downloadTask
										.getProgress());
							} else if (snpm_state == 3) { // 下载中
								snpm_state = 1;
								TaskCache.cancelTask(productId);
								buyButton.setText(getResources().getString(R.string.down_load));
							}

							if (points != -1){
							}

						}

					}


				}
			} finally {
				/** 插入代码，用来跟踪用户行为， */

				ClickTracer.onClickEnd();
			}
		}
	};

	public final void showProgressDialog(String msg) {
		dialogHelper.showProgressDialogWithKey("", msg, null, false);
	}

	/**
	 * Runs on the main thread after the points check. Code 0 compares the count with the price
	 * parsed as a double. Example: a count of 5 and a price of "6" lead to the shortage prompt. A
	 * count of 6 leads to the spend prompt, which leads to the password dialog.
	 */
	public Handler pointsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case 0:
				// The listeners read the field when they fire, so they dismiss dialogs shown
				// through this new helper.
				dialogHelper = null;
				dialogHelper = new DialogHelper(ExpressionPicMallActivity.this);

				// The price is parsed as a double, as elsewhere, so a price with decimals is
				// accepted.
				int restPoints = (Integer) msg.obj;

				if (restPoints < Double.parseDouble(detail.getPrice())) {
					// 积分不足，提示积分不足，并提示如何获得积分
					String promptMessage = context.getResources().getString(
							R.string.surplus_point_prompt);
					promptMessage = String.format(promptMessage, restPoints);
					dialogHelper.showConfirmDialog("",
							promptMessage, getResources().getString(R.string.cancel),
							getResources().getString(R.string.confirm), openProductListListener,
							dismissPromptListener);

				} else {
					// 积分足够，消费积分购买表情包
					String promptMessage = context.getResources().getString(
							R.string.point_consume_prompt);
					promptMessage = String.format(promptMessage, detail.getTitle(), detail.getPrice());
					dialogHelper.showConfirmDialog("", promptMessage,
							getResources().getString(R.string.cancel), getResources().getString(R.string.confirm),
							payByPasswordListener, dismissPointPromptListener);
				}
				break;
			case 1:
				ToastUtil.show(getResources().getString(R.string.get_point_failed));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * getView builds a fresh ImageView on every call and ignores the recycled view. itemView ends
	 * up holding the last view built. thumbSize is the pixel size used for each square cell.
	 */
	public class ImageAdapter extends BaseAdapter {
		public Context context;
		public List<String> imageNames;
		public ImageView itemView;
		public int thumbSize = 200;

		public ImageAdapter(Context context, List<String> imageNameList, String authKey,
				int thumbSize) {
			this.context = context;
			imageNames = imageNameList;
			this.thumbSize = thumbSize;
		}

		public int getCount() {
			return imageNames.size();
		}

		public Object getItem(int arg0) {
			return imageNames.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int imageNum, View arg1, ViewGroup arg2) {
			itemView = new ImageView(context);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					thumbSize, thumbSize);
			itemView.setLayoutParams(param);
			itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);		
			itemView.setPadding(DensityUtil.dipToPx(getResources(), 10), DensityUtil.dipToPx(getResources(), 10), DensityUtil.dipToPx(getResources(), 10), DensityUtil.dipToPx(getResources(), 10));
			// Example: "pk_01.png" gives emojiName "pk" and the local path
			// appFilesPath/ImageUtils.emojiDir/pk/pk_01.png. The remote URL passed alongside is
			// serverPath + "pk_01.png". The name must contain '_'.
			String testPkkgName = imageNames.get(imageNum);
			emojiName=testPkkgName.substring(0,testPkkgName.indexOf("_"));
			String testPicUrl = AppConstant.appFilesPath+File.separator+ImageUtils.emojiDir+File.separator+emojiName+File.separator+ imageNames.get(imageNum);
			ImageCache.loadDrawableFromSource(testPicUrl,serverPath+ imageNames.get(imageNum),emojiName, imageNames.get(imageNum), itemView, new ImageCache.ImageCallback() {					
				@Override
				public void onDrawableLoaded(Drawable drawable, ImageView imageView,String path) {
					// A null drawable leaves the cell empty rather than clearing it.
					if (drawable != null) {
						imageView.setImageDrawable(drawable);
					}
				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {
				}
			},-1);
			View mView = itemView;
			Logger.log(Log.DEBUG,"jdoe=======================imageNames.get(imageNum)=="+ imageNames.get(imageNum));
			Logger.log(Log.DEBUG,"jdoe=======================serverDownloadPath=="+ serverPath);
			// A gif is tagged with its remote URL, and anything else with its local path.
			// PreviewDialog reads this tag and picks the gif or still-image branch by its suffix.
			String suffixName = imageNames.get(imageNum).substring(imageNames.get(imageNum).lastIndexOf("."),imageNames.get(imageNum).length());
			if(suffixName.equals(".gif")){
				mView.setTag(serverPath+ imageNames.get(imageNum));
			}else{
				mView.setTag(testPicUrl);
			}
			mView.setOnLongClickListener(longClickListener);	
			mView.setOnTouchListener(touchListener);
			return mView;
		}

		// Null observers are ignored
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}
		
		/**
		 * Closes the preview on ACTION_UP or ACTION_CANCEL, so it stays visible only while the
		 * finger rests after a long press. Returning false lets the long-click detection still see
		 * the events.
		 */
		public OnTouchListener touchListener = new OnTouchListener() {		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					if(alertDialog !=null){
						alertDialog.dismiss();
					}	
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
					if(alertDialog !=null){
						alertDialog.dismiss();
					}	
				
				}
				return false;
			}
		};

		/**
		 * Places the preview above the cell. Example: a cell at x=300, y=600 with height 100 gives
		 * a dialog at (255, 420). Returning true consumes the long click.
		 */
		public OnLongClickListener longClickListener = new OnLongClickListener() {	
			@Override
			public boolean onLongClick(View v) {
				String  selectImageFileName =(String) v.getTag();
					 // 获得所在位置坐标  
			         int location[] = new int[2];  
			         v.getLocationOnScreen(location);  
			         int x = location[0];  
			         int y = location[1];  
			         int itemHeight = v.getHeight();  
					Logger.log(Log.DEBUG,"jdoe======================="+"selectImageFileName=="+selectImageFileName);
					alertDialog = new PreviewDialog(ExpressionPicMallActivity.this,R.style.dialog_style,selectImageFileName);
					alertDialog.showAt(x-45, (int)(y-(double)itemHeight*1.8));	
				return true;
			}
		};

	}
	
	/**
	 * The content is inflated and loading starts in the constructor, before showAt is called.
	 * Field initializers such as loadHandler run right after the super call, so they exist when
	 * loadImage runs.
	 */
	public class PreviewDialog extends Dialog{
		public Window window = null;		
		public String imageUrl=null;
		public ImageView previewImage;
		public ProgressBar progressBar;		
		public String  savePath;
		/**
		 * Acts only on what == 1, which means the file at savePath is ready. It first reads just
		 * the image bounds (inJustDecodeBounds) without allocating pixels, then hands the file to
		 * ImageLoader.
		 */
		public Handler loadHandler  = new Handler(){
			@Override
			public void handleMessage(Message msg) {			
				super.handleMessage(msg);
				if(msg.what == 1){
					progressBar.setVisibility(View.GONE);	
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					FileInputStream in = null;
					try {
						in = new FileInputStream(savePath);
						BitmapFactory.decodeStream(in, null, opts);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e2) {
								e2.printStackTrace();
							}
						}
					}
					ImageLoader.loadImage(context, savePath, previewImage);
				}
			}
		};
		
		public PreviewDialog(Context context, int theme,String imageUrl) {
			super(context, theme);
			this.imageUrl=imageUrl;
			setContentView(R.layout.emoji_alertdialog);
			loadImage();
		}
		
		/**
		 * Gif branch: hide the pager layout, show the gif view and resolve the local copy under
		 * emojiDir/emojiName. A missing file is downloaded to savePath with loadHandler. An
		 * existing one gets message 1 queued, which runs after the constructor returns. Still
		 * images go through ImageCache at 500 px.
		 */
		public void loadImage(){	
			LinearLayout viewPagerLayout = (LinearLayout) findViewById(R.id.view_layout);
			String stringType=imageUrl.substring(imageUrl.lastIndexOf("."),imageUrl.length());
			if(stringType.equals(".gif")){
			    viewPagerLayout.setVisibility(View.GONE);
				progressBar = (ProgressBar) findViewById(R.id.show_pro);
				previewImage = (ImageView) findViewById(R.id.show_onegif);
				previewImage.setVisibility(View.VISIBLE);
				String rootPathSting = AppConstant.appFilesPath+File.separator + ImageUtils.emojiDir;
				String lastName =imageUrl.substring(imageUrl.lastIndexOf("/")+1, imageUrl.length());
				Logger.log(Log.DEBUG,"jdoe=================   lastName     "  +lastName);
				String savePathString = rootPathSting+ File.separator+emojiName+File.separator+lastName;
				
				Logger.log(Log.DEBUG,"jdoe=================   savePathString     "  +savePathString);
				File savePathFile = new File(savePathString);
				if(!savePathFile.exists()){
					progressBar.setVisibility(View.VISIBLE);
					Logger.log(Log.DEBUG,"jdoe=================   2222     ");
					savePath=savePathString;
					FileUtil.downloadFile(imageUrl, savePath,loadHandler);								
					
				}else{
					Logger.log(Log.DEBUG,"jdoe=================   3333     ");
					progressBar.setVisibility(View.VISIBLE);
					savePath=savePathString;
					loadHandler.sendEmptyMessage(1);
				}
			}else{
				int previewLastNa = imageUrl.lastIndexOf("/");
				String nameImage = imageUrl.substring(previewLastNa+1);					
				final ImageView  imageView = (ImageView) findViewById(R.id.emoji_show_image);	
				ImageCache.loadMiddleSquareDrawable(imageUrl, imageView, 500, new ImageCache.ImageCallback() {                            
		                @Override
						public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {	                	
		                   imageView.setImageBitmap(bitmap);
		                }

		                @Override
						public void onDrawableLoaded(Drawable drawable,
		                		ImageView imageView, String imageUrl) {
		                	if (drawable != null) {
		                		imageView.setImageDrawable(drawable);
		                	} else {
		                		Logger.log(Log.DEBUG,"jdoe ===============testPkkgName666=="+ emojiName);
		                		ImageDownloader.getInstance().showImageInDir(imageView,serverPath, nameImage, ImageUtils.emojiDir+File.separator + emojiName , 0, 0);
		                	}
		                }
	                });
			}
		}		
		
		/**
		 * setCanceledOnTouchOutside lets a tap outside also close the preview, in addition to
		 * touchListener.
		 */
		public void showAt(int x, int y) {
			setPosition(x, y);
			setCanceledOnTouchOutside(true);
			show();
		}

		/**
		 * 设置弹出的位置
		 */
		public void setPosition(int x, int y) {
			// Gravity TOP|LEFT makes lp.x and lp.y offsets from the top-left corner, rather than
			// from the centre. WRAP_CONTENT sizes the window to the image.
			window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
			lp.x = x;
			lp.y = y;
			lp.gravity = Gravity.TOP|Gravity.LEFT;
			window.setAttributes(lp);
			
		}
		
		
	}

	/**
	 * Purchase pipeline run after the password check. The constructor stores nothing and uses the
	 * outer product. doInBackground returns one of GET_POINTS_FAILED, CREATE_ORDER_FAILED,
	 * NOT_ENOUGH, PAY_ORDER_FAILED or success, and onPostExecute maps each to UI.
	 */
	public class PurchaseTask extends AsyncTask<String, String, String> {
		public String zipUrl = null;
		public Order order = null;
		public int pointsCost = -1;
		public PayResult payResult = null;

		public PurchaseTask(Product product) {
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public String doInBackground(String... params) {
			if (isCancelled()) {
				return null;
			}
			// This local shadows the outer points field, which stays unchanged.
			int points = mallApi.countMatches(new DefaultResultListener(), getLoginConfig()
					.getUsername(), 1, "2013-10-10 15:15:15 000");
			if (points == -1) {
				return "GET_POINTS_FAILED";
			} else {
				pointsCost = points;
			}
			// 省略询问接口，有用户登录用户id，表该表情包 的id，
			Order order = mallApi.fetchRecord(new DefaultResultListener(), getLoginConfig()
					.getUsername(), product.getId(), 1,null);
			if (order == null) {
				return "CREATE_ORDER_FAILED";
			} else {
				this.order = order;
				// The order amount must be an integer string. Example: pointsCost 4 and amount "5"
				// return NOT_ENOUGH before any payment call.
				if (pointsCost < Integer.parseInt(order.getAmount())) {
					return "NOT_ENOUGH";
				} else {

					payResult = mallApi.loadDetail(new DefaultResultListener(), getLoginConfig()
							.getUsername(), Integer.parseInt(order.getAmount()), order.getOrderId());
					// A PayResult code of 0 is treated as a failed payment.
					if (payResult.getCode() == 0) {
						return "PAY_ORDER_FAILED";
					} else {
						zipUrl = payResult.getZipUrl();
					}
				}

			}
			return "success";
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}

			dismissProgressDialog();
			if ("success".equals(result)) {
				if (zipUrl != null && !"null".equals(zipUrl)) {
					String uuid = order.getProducts().get(0).getId();
					int last = zipUrl.lastIndexOf("/");
					if (last != zipUrl.length() - 1) {
						int parsePicUrl = zipUrl.lastIndexOf(".");
						String ablePicUrl = zipUrl.substring(last + 1, parsePicUrl);
						String url = zipUrl.substring(0, last);
						EmojiPkgBean bean = new EmojiPkgBean();
						bean.setName(ablePicUrl);
						Logger.log(Log.DEBUG,"rroe0000======zip url===02==" + url);
						bean.setUrl(url);
						bean.setUuid(uuid);
						if (ablePicUrl != null && url != null && !url.equals(AppConstant.selranoBaseUrl+"Emoji")) {// 不是默认的表情包，有zip包url
					
							boolean ishas = false;
							new File(AppConstant.appFilesPath+File.separator
									+ ImageUtils.emojiDir+File.separator + ablePicUrl + ".zip");
							String xmlPathFile = context.getFilesDir().getAbsolutePath() + File.separator
									+ ".SELRANO" + File.separator + "emoji" + File.separator
									+ bean.getName() + ".xml";
							File xmlFile = new File(xmlPathFile);
							if (xmlFile.exists()) {

								buyButton.setText(getResources().getString(R.string.has_used));
								priceText.setText(getResources().getString(R.string.already_download));
								priceText.setTextColor(Color.GRAY);
								returnResult();
								ishas = true;

							}

							if (!ishas) {
								if (payResult.getSuccessMsg() != null && !payResult.getSuccessMsg().isEmpty()) {// 购买成功提示
									ToastUtil.show(payResult.getSuccessMsg());
								} else {
									ToastUtil.show(getResources().getString(R.string.buy_seccess));
								}

								buyButton.setText(getResources().getString(R.string.down_load));
							}

						}
					} else {// 任何没有urlzip，es_pkg不存表情包信息
						Logger.log(Log.DEBUG,"rroe0000======no zipurl=====");
					}

				}
			} else if ("NOT_ENOUGH".equals(result)) {
				String promptMessage = context.getResources().getString(R.string.surplus_point_prompt);
				promptMessage = String.format(promptMessage, pointsCost);
				// The prompt shows pointsCost, the count fetched at the start of the task.
				if (payResult != null && !(payResult.getCode() != 0) && payResult.getErrorMsg() != null && !(payResult.getErrorMsg().isEmpty())) {
					promptMessage = payResult.getErrorMsg();
				}
				dialogHelper=null;
				dialogHelper = new DialogHelper(ExpressionPicMallActivity.this);
				dialogHelper.showConfirmDialog("",
						promptMessage,  getResources().getString(R.string.cancel),
						getResources().getString(R.string.confirm), openProductListListener,
						dismissPromptListener);
			} else if ("GET_POINTS_FAILED".equals(result)) {
				ToastUtil.show(context.getResources().getString(R.string.get_point_error));
			} else if ("CREATE_ORDER_FAILED".equals(result)) {
				ToastUtil.show(context.getResources().getString(R.string.creating_order_failed));
			} else if ("PAY_ORDER_FAILED".equals(result)) {
				// Uses the server's error message when present, else the generic payment-failed
				// text.
				if (!(payResult.getErrorMsg() != null) || payResult.getErrorMsg().isEmpty()) {// 购买失败框提示
					dialogHelper.showAlertDialog("",
							context.getResources().getString(R.string.pay_failed),
							context.getResources().getString(R.string.confirm),
							dismissPromptListener);
				} else {
					dialogHelper.showAlertDialog("", payResult.getErrorMsg(),
							context.getResources().getString(R.string.confirm),
							dismissPromptListener);
				}

			} else {
				ToastUtil.show(context.getResources().getString(R.string.io_exception));
			}

		}

	}

	// 请求返回值
	public Handler detailHandler = new Handler() {
		// Main-thread answer to init, using codes 0, 1 and 2. For code 1 the branch depends on the
		// price: paid with points above 0, or free. A paid package with points at 0 or -1 changes
		// neither the price nor the button text. Both branches then check whether the .xml is
		// present; if it is missing they restore the download state.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.show(getResources().getString(R.string.goods_detail_failed));
				break;
			case 1:
				detail = (Product) msg.obj;
				bindDetail(detail);
				EmojiPkgBean emojiPkgBean = EmojiDao.getInstance(context).getPkgByUuid(product.getId());
				if ((int)Double.parseDouble(detail.getPrice()) > 0 && points != -1 && points > 0) {
					if (emojiPkgBean != null && emojiPkgBean.getUrl() != null
							&& !emojiPkgBean.getUrl().equals(AppConstant.selranoBaseUrl + "Emoji")) {
						new File(AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator
								+ emojiPkgBean.getName() + ".zip");
						// 判断本地有没有xml文件，没有开启下载无xml用户加
						String xmlPathFile = context.getFilesDir().getAbsolutePath() + File.separator
								+ ".SELRANO" + File.separator + "emoji" + File.separator
								+ emojiPkgBean.getName() + ".xml";
						File xmlFile = new File(xmlPathFile);
						if (xmlFile.exists()) {
							buyButton.setText(getResources().getString(R.string.has_used));
							priceText.setText(getResources().getString(R.string.already_download));
							priceText.setTextColor(Color.GRAY);
							returnResult();
						} else {
				
							// Restores the download state: a cached task with status 2 becomes
							// state 3, another status becomes 1, and no task becomes 0. With no
							// task, stored progress is getLevel over getId as a percent. Example:
							// level 30 and id 120 give 25.
							DownloadTaskInfo downloadTaskInfo = DownloadInfoDao.getInstance(context)
									.getDownloadInfo(detail.getId());
							int progres = 0;
							if (TaskCache.tasks.get(detail.getId()) != null) {
								downloadTask = TaskCache.tasks.get(detail.getId());
								progres = downloadTask.getProgress();
								downloadTask.setHandler(requsethandler);
								if (downloadTask.getStatus() == 2) {
									snpm_state = 3;
								} else {
									snpm_state = 1;
								}
							} else {
								snpm_state = 0;
							
								if (downloadTaskInfo != null && downloadTaskInfo.getId() > 0) {
									progres = (int) ((downloadTaskInfo.getLevel() * 1.0 / downloadTaskInfo
											.getId()) * 100);
								}
							}

							buyButton.setProgress(progres);
							if (snpm_state == 3) { // 下载中
								buyButton.setProgress(progres);
							} else {
								buyButton.setText(getResources().getString(R.string.down_load));
							}

						}
					} else {// 当前本地没有表情包
						DownloadTaskInfo downloadTaskInfo = DownloadInfoDao.getInstance(context)
								.getDownloadInfo(detail.getId());
						int progres = 0;
						if (TaskCache.tasks.get(detail.getId()) != null) {
							downloadTask = TaskCache.tasks.get(detail.getId());
							progres = downloadTask.getProgress();
							downloadTask.setHandler(requsethandler);
							if (downloadTask.getStatus() == 2) {
								snpm_state = 3;
							} else {
								snpm_state = 1;
							}
						} else {
							snpm_state = 0;
					
							if (downloadTaskInfo != null && downloadTaskInfo.getId() > 0) {
								progres = (int) ((downloadTaskInfo.getLevel() * 1.0 / downloadTaskInfo
										.getId()) * 100);
							}
						}

						buyButton.setProgress(progres);
						if (snpm_state == 3) { // 下载中
							buyButton.setProgress(progres);
						} else {
							buyButton.setText(getResources().getString(R.string.down_load));
						}

					}
				} else if ((int)Double.parseDouble(detail.getPrice()) <= 0) {
					//表示该表情包免费
					
					buyButton.setText(getResources().getString(R.string.down_load));
			
					if (emojiPkgBean != null && emojiPkgBean.getUrl() != null
							&& !emojiPkgBean.getUrl().equals(AppConstant.selranoBaseUrl + "Emoji")) {
						new File(AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator
								+ emojiPkgBean.getName() + ".zip");
						// 判断本地有没有xml文件，没有开启下载无xml用户加
						String xmlPathFile = context.getFilesDir().getAbsolutePath() + File.separator
								+ ".SELRANO" + File.separator + "emoji" + File.separator
								+ emojiPkgBean.getName() + ".xml";
						File xmlFile = new File(xmlPathFile);
						if (xmlFile.exists()) {
							buyButton.setText(getResources().getString(R.string.has_used));
							priceText.setText(getResources().getString(R.string.already_download));
							priceText.setTextColor(Color.GRAY);
							returnResult();
						} else {
				
							DownloadTaskInfo downloadTaskInfo = DownloadInfoDao.getInstance(context)
									.getDownloadInfo(detail.getId());
							int progres = 0;
							if (TaskCache.tasks.get(detail.getId()) != null) {
								downloadTask = TaskCache.tasks.get(detail.getId());
								progres = downloadTask.getProgress();
								downloadTask.setHandler(requsethandler);
								if (downloadTask.getStatus() == 2) {
									snpm_state = 3;
								} else {
									snpm_state = 1;
								}
							} else {
								snpm_state = 0;
							
								if (downloadTaskInfo != null && downloadTaskInfo.getId() > 0) {
									progres = (int) ((downloadTaskInfo.getLevel() * 1.0 / downloadTaskInfo
											.getId()) * 100);
								}
							}

							buyButton.setProgress(progres);
							if (snpm_state == 3) { // 下载中
								buyButton.setProgress(progres);
							} else {
								buyButton.setText(getResources().getString(R.string.down_load));
							}

						}
					} else {// 当前本地没有表情包
						DownloadTaskInfo downloadTaskInfo = DownloadInfoDao.getInstance(context)
								.getDownloadInfo(detail.getId());
						int progres = 0;
						if (TaskCache.tasks.get(detail.getId()) != null) {
							downloadTask = TaskCache.tasks.get(detail.getId());
							progres = downloadTask.getProgress();
							downloadTask.setHandler(requsethandler);
							if (downloadTask.getStatus() == 2) {
								snpm_state = 3;
							} else {
								snpm_state = 1;
							}
						} else {
							snpm_state = 0;
					
							if (downloadTaskInfo != null && downloadTaskInfo.getId() > 0) {
								progres = (int) ((downloadTaskInfo.getLevel() * 1.0 / downloadTaskInfo
										.getId()) * 100);
							}
						}

						buyButton.setProgress(progres);
						if (snpm_state == 3) { // 下载中
							buyButton.setProgress(progres);
						} else {
							buyButton.setText(getResources().getString(R.string.down_load));
						}

					}
				}
				emoticonLayout.setVisibility(View.VISIBLE);
				break;
				// An off-sale product shows the prompt, hides the emoji layout and returns result
				// code 512.
				case 2:	
					if(((Product) msg.obj).getOnSale().equals("false")){
						offShelfPrompt.setVisibility(View.VISIBLE);
						emoticonLayout.setVisibility(View.GONE);
						Intent intent = new Intent();
						setResult(512,intent);
					}
				break;
			default:

				break;

			}
			// Runs after every code, including unknown ones, so the dialog from init always
			// closes.
			dismissProgressDialog();
		};
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == 200) {
			if (data != null) {
				ArrayList<String> list = data.getStringArrayListExtra("members");
				String toAccount = list.get(0);
				Intent it = new Intent(ExpressionPicMallActivity.this, ChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("mode", 2);
				bundle.putString("to", toAccount);
				it.putExtras(bundle);
				startActivity(it);
			}
		}

	}

	/**
	 * Replaces the spend prompt with a password entry view whose buttons are
	 * cancelPasswordListener and verifyPasswordListener.
	 */
	public DialogInterface.OnClickListener payByPasswordListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialogHelper.dismiss();
			dialogHelper=null;
			dialogHelper=new DialogHelper(ExpressionPicMallActivity.this);

			textEntryView = new AlertDialogView(context);
			textEntryView.setTitle(getResources().getString(R.string.verify_identity_password));
			textEntryView.setCenterBack("havetitle");
			textEntryView.setEditText("");
			textEntryView.setPasswordInput();
			textEntryView.showDialogButtons(context.getResources().getString(R.string.cancel), context.getResources().getString(
					R.string.confirm), cancelPasswordListener, verifyPasswordListener);
			dialogHelper.showViewDialogNoButtons(textEntryView, true);
		}
	};

	
	/**
	 * Compares the typed text with the stored login password. On a mismatch it returns without
	 * dismissing, so the user can retry; the finally block still ends the trace. On a match, with
	 * a network, it starts PurchaseTask.
	 */
	public OnClickListener verifyPasswordListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try{
			String pwd = textEntryView.getEditText();
			String originalPwd = SelranoUtil.getLoginConfig(context).getPassword();
			if (!originalPwd.equals(pwd)) {
				ToastUtil.show(getResources().getString(R.string.error_password));
				return;
			} else {
				dialogHelper.dismiss();
				if (product != null) {
					if (SystemUtil.isNetworkConnected(context)) {
						showProgressDialog(getResources().getString(R.string.processing));
						new PurchaseTask(product).execute();
					} else {
						ToastUtil.show(context.getResources().getString(
								R.string.check_connection));
					}
				}

			}
			
			}finally {
				/** 插入代码，用来跟踪用户行为， */
				
				ClickTracer.onClickEnd();
			}
		}
	};

	/**
	 * Outside the production environment only a "not available" toast is shown. Otherwise it opens
	 * ProductListActivity with showType 1.
	 */
	public DialogInterface.OnClickListener openProductListListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialogHelper.dismiss();
			if(!StringUtil.isProductionEnv()){
				ToastUtil.show(getResources().getString(R.string.function_not_addin));
				return ;
			}
			dialogHelper.dismiss();
			Intent intent = new Intent();
			intent.setClass(context, ProductListActivity.class);
			intent.putExtra("showType", 1);
			startActivity(intent);
		}
	};

	public OnClickListener cancelPasswordListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try{
			dialogHelper.dismiss();
			}finally {
				/** 插入代码，用来跟踪用户行为， */
				
				ClickTracer.onClickEnd();
			}
		}
	};

	public DialogInterface.OnClickListener dismissPromptListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialogHelper.dismiss();
		}
	};

	public DialogInterface.OnClickListener dismissPointPromptListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			dialogHelper.dismiss();
		}
	};

	/**
	 * Ignores all messages while the state is 0 or 1, so late progress after a cancel cannot move
	 * the button. what == 1 carries the percent in arg1 and the task code in obj.
	 */
	public Handler requsethandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (snpm_state != 1 && snpm_state != 0) {
				if (msg.what == 1) {
					buyButton.setProgress(msg.arg1);
					if (msg.arg1 == 100) {
						
						// At 100: mark the package 0, drop the cached task and its stored info,
						// then save a package entry built from detail's file URL. Example:
						// "x/y/pk.png" gives name "pk" and url "x/y".
						EmojiDao.getInstance(context).updateEmojiPkgPoor(product.getId(), 0);
						TaskCache.removeTask((String) msg.obj);
						
						DownloadInfoDao.getInstance(context).deleteDownloadInfo((String) msg.obj);
						
						String url = detail.getFileUrl();
						String uuid = detail.getId();
						int last = url.lastIndexOf("/");
						if (last != url.length() - 1) {
							
							String ablePicUrl = url.substring(last + 1, url.lastIndexOf("."));
							String realPicUrl ="";
						
							realPicUrl = url.substring(0, last);
						
							EmojiPkgBean bean = new EmojiPkgBean();
							bean.setName(ablePicUrl);
							bean.setUrl(realPicUrl);
							bean.setUuid(uuid);
							EmojiDao.getInstance(context).saveEmojiPkg(bean);
							// 添加压缩包解压
							Logger.log(Log.DEBUG,"rroe009900====0001===");
							
								try {
									// An unzip failure is only printed. The .xml check below then
									// decides whether the screen shows installed.
									FileUtil.unzipEmojiPackage(context, ablePicUrl);
								} catch (Exception e1) {
									e1.printStackTrace();
								}
									// 判断本地有没有xml文件，没有开启下载无xml用户加
									String xmlPathFile = context.getFilesDir().getAbsolutePath() + File.separator
											+ ".SELRANO" + File.separator + "emoji" + File.separator
											+ ablePicUrl + ".xml";
									File xmlFile = new File(xmlPathFile);
									// Only when unpacking produced the .xml: mark installed,
									// delete the zip and broadcast so the emoji panel reloads.
									// Otherwise the button stays at 100 and the state stays 3.
									if (xmlFile.exists()) {
										Logger.log(Log.DEBUG,"rroe009900====0004===");
									
										buyButton.setText(context.getResources().getString(R.string.has_used));
										priceText.setText(getResources().getString(R.string.already_download));
										priceText.setTextColor(getResources().getColor(
												R.color.selrano_assisted_color_desc_text));
										returnResult();
										// 解压完成删除zip包
										

										File fileZip = new File(AppConstant.appFilesPath+File.separator
												+ ImageUtils.emojiDir+File.separator + ablePicUrl + ".zip");
										if (fileZip.exists()) {
											fileZip.delete();
										} 
										// 发出广播通知更新表情面板

										Intent it = new Intent("action_emoji_download");
										AppContext.getLocalBroadcastManager().sendBroadcast(it);
									}
								Logger.log(Log.DEBUG,"rroe009900====0005===");
							

						}

					}

				}
			}
		}
	};

}
