/*
 * Shows one raffle ticket's details. onCreate binds the views, then init reads the "ticket_id"
 * extra and, when the network is available, shows a progress dialog and loads the ticket summary
 * through DataGateway on a worker thread. ticketHandler, running on the main thread, closes the
 * dialog, stores the ticket in raffleTicket, fills the text views, picks colours and visibility by
 * comparing the status with string resources, loads the product image from cache or by download,
 * and finally reveals the detail layout. The two click listeners read raffleTicket to pass its
 * expire date or product id on to the winners or product activity.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download.ImageDownloader;
import app.contact.ImageCache;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import java.io.File;

import api.bridge.DataGateway;

import model.Ticket;

import trace.ClickTracer;

import app.api.DefaultResultListener;

import app.util.SystemUtil;
import app.util.ImageUtils;

import app.dialog.DialogHelper;

import selrano.config.AppConstant;

public class RaffleTicketDetailActivity extends BaseActivity {

	public String ticketId= null;// 存储发过来的票id
	public Ticket raffleTicket = null;// 定义中奖状态实体,用于获取数据;
	public TextView ticketNoText;// 中奖号码
	public TextView ticketStateText;// 中奖状态
	public TextView ticketDateText;// 抽奖码时间
	public TextView produceWinnerDateText;// 揭晓中奖结果日期
	public TextView expireDateText;// 领奖到期日期
	public TextView goodsTitleText;//商品名称
	public TextView receiveAddressText;// 快递地址
	public TextView receivePhoneText;// 快递电话
	public TextView mustPayTotalText;// 快递费合计
	public Button lookWinnersButton;// 查看中奖名单按钮;
	public ImageView productHeadImage;// 商品头像
	public LinearLayout ticketDetailLayout;// 抽奖码订单总layout,在请求到后台数据后才显示
	public LinearLayout productShowLayout;// 商品介绍
	public LinearLayout expireDateLayout;// 是否显示领奖到期 layout
	public LinearLayout receiveAddressLayout;// 是否显示 地址 layout 仅当中奖时候显示
	public LinearLayout receivePhoneLayout;// 是否显示 手机 layout 仅当中奖时候显示
	public DataGateway raffleManager;


	public DialogHelper progressDialog;//自定义最后旋转加载对话框

	/**
	 * progressDialog is created in initView, which onCreate runs before anything can call this.
	 */
	public final void dismissProgressDialog() {
		progressDialog.dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.raffle_ticket_detail);
		initTopBar(getResources().getString(R.string.ticket_detail));
		// initView must run before init, because init uses raffleManager, progressDialog, the
		// button and the product layout that initView sets.
		initView();
		init();
	}

	public final void initView() {
		progressDialog = new DialogHelper(this);
		raffleManager = new DataGateway(context);
		ticketNoText = (TextView) findViewById(R.id.ticket_no_tv);
		ticketDateText = (TextView) findViewById(R.id.ticket_date_tv);
		ticketStateText = (TextView) findViewById(R.id.ticket_state_tv);
		goodsTitleText = (TextView) findViewById(R.id.goods_title_text);
		productHeadImage = (ImageView) findViewById(R.id.product_head_image);
		ticketDetailLayout = (LinearLayout) findViewById(R.id.ticket_detail_layout);
		productShowLayout = (LinearLayout) findViewById(R.id.product_show_layout);
		expireDateLayout = (LinearLayout) findViewById(R.id.expire_date_layout);
		receiveAddressLayout = (LinearLayout) findViewById(R.id.recieveaward_address_layout);
		receivePhoneLayout = (LinearLayout) findViewById(R.id.recieveaward_phone_layout);
		lookWinnersButton = (Button) findViewById(R.id.look_winners_btn);
		produceWinnerDateText = (TextView) findViewById(R.id.produce_winner_date_tv);
		expireDateText = (TextView) findViewById(R.id.expire_date_tv);
		receiveAddressText = (TextView) findViewById(R.id.recieve_address_tv);
		receivePhoneText = (TextView) findViewById(R.id.recieve_phone_tv);
		mustPayTotalText = (TextView) findViewById(R.id.must_pay_total);
	}


	public final void init() {
		Intent intent = getIntent();
		ticketId = intent.getStringExtra("ticket_id");
		// Without an id, the method returns before the listeners are attached, so neither the
		// button nor the product layout responds. With an id, the listeners are attached whether
		// or not the network check passes.
		if (ticketId != null) { // 如果传递过来的票id 不为空 则向后台发送数据请求
			if (SystemUtil.isNetworkAvailable(context)) {
				showProgressDialog(getResources().getString(R.string.wait));
				new Thread() {
					public void run() {
						super.run();
						// 将请求后台返回数据给raffleTicket
						Ticket raffleTicket = raffleManager.loadSummary(new DefaultResultListener(), ticketId);
						Message message = new Message();
						if (raffleTicket != null) {
							message.what = 1;
							message.obj = raffleTicket;
						} else {
							message.what = 0;
						}
						ticketHandler.sendMessage(message);
					}

				}.start();
			} else {
				ToastUtil.show(getResources().getString(R.string.check_connection));
			}
		} else {
			return;
		}
		lookWinnersButton.setOnClickListener(winnersClickListener);
		productShowLayout.setOnClickListener(productClickListener);
	}

	public final void showProgressDialog(String msg) {
		progressDialog.showProgressDialogWithKey("", msg,null, false);
	}


	/** 中奖名单点击监听器 **/
	public View.OnClickListener winnersClickListener = new View.OnClickListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				Intent intent = new Intent();
				intent.setClass(context, RaffleTicketWinnersActivity.class);
				intent.putExtra("ticket_id", ticketId);// 向下一个界面传递票id
				intent.putExtra("expire", raffleTicket.getExpireDate());// 向下一个界面传递票过期时间
				startActivity(intent);
			} finally {
				ClickTracer.onClickEnd();
			}

		}
	};

	/** 商品介绍点击监听器 **/
	public View.OnClickListener productClickListener = new View.OnClickListener() {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				Intent intent = new Intent();
				intent.setClass(context, ProductDetailActivity.class);
				intent.putExtra("productId", raffleTicket.getProductId());// 向下一个界面传递商品id
				startActivity(intent);
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	// 刷新主线程数据 获取到返回的数据后 显示 商品图片 中奖名单按钮 及列表
	public Handler ticketHandler = new Handler() {
		// Runs on the main thread. The dialog closes first for both outcomes; what 0 shows only a
		// toast and leaves the detail layout hidden.
		public void handleMessage(android.os.Message msg) {
			RaffleTicketDetailActivity.this.dismissProgressDialog();
			switch (msg.what) {
			case 0:
				ToastUtil.show(getResources().getString(R.string.order_detail_failed));
				break;
			case 1:
				raffleTicket = (Ticket)msg.obj;//后台返回数据赋予raffleTicket;
				ticketStateText.setText(raffleTicket.getStatus());//设置抽奖码状态Text
				ticketDateText.setText(raffleTicket.getTicketDate());//设置抽奖码时间
				ticketNoText.setText(raffleTicket.getTicketNo());//设置抽奖码数字
				produceWinnerDateText.setText(raffleTicket.getDrawDate());//设置获奖时间
				expireDateText.setText(raffleTicket.getExpireDate());//设置抽奖码过期时间
				goodsTitleText.setText(raffleTicket.getProductName());//设置商品名称
				receiveAddressText.setText(raffleTicket.getReceiveAddress());//设置收货地址
				receivePhoneText.setText(raffleTicket.getReceivePhone());//设置收货电话
				mustPayTotalText.setText(raffleTicket.getFreightAmount()+raffleTicket.getFreightUnit());//设置运费合计
				// Status is matched exactly against localized string resources. A won ticket gets
				// red text plus the expire, address and phone rows. A waiting ticket has its
				// winners button hidden. Any other status gets gray text, the button shown and
				// those rows hidden.
				if(raffleTicket.getStatus().equals(getResources().getString(R.string.status_won_raffle))) {
					ticketStateText.setTextColor(context.getResources().getColor(R.color.sub_red));
				} else {
					ticketStateText.setTextColor(context.getResources().getColor(R.color.gray));
				}
				if(raffleTicket.getStatus().equals(getResources().getString(R.string.status_wait_open_raffle))) {// 若处于待开奖状态 中奖匿名单按钮不可点击
					lookWinnersButton.setVisibility(View.GONE);
				} else {// 若已经中奖或已经开奖,则可以点击按钮查看
					lookWinnersButton.setVisibility(View.VISIBLE);
				}
				if(raffleTicket.getStatus().equals(getResources().getString(R.string.status_won_raffle))) {// 仅中奖 显示 expire_date_layout，address_layout，phone_layout
					expireDateLayout.setVisibility(View.VISIBLE);
					receiveAddressLayout.setVisibility(View.VISIBLE);
					receivePhoneLayout.setVisibility(View.VISIBLE);
				} else {//其它隐藏
					expireDateLayout.setVisibility(View.GONE);
					receiveAddressLayout.setVisibility(View.GONE);
					receivePhoneLayout.setVisibility(View.GONE);
				}
				if(raffleTicket.getProductImageUrl()!=null){//若获取的商品图片地址不为空 则直接刷新版显示 productHeadImage
					// The full URL is split at its last slash; for "a/b/c.png", sPot is 3, so
					// fileName is "c.png" and baseUrl is "a/b/". With no slash, sPot is -1,
					// fileName is the whole string and baseUrl is empty.
					int sPot = raffleTicket.getProductImageUrl().lastIndexOf("/");
					final String url = raffleTicket.getProductImageUrl();// 地址是全地址，需要分割
					final String fileName = url.substring(sPot + 1);
					// The local cache path uses the same emojiDir folder that the downloader is
					// given below, with the same file name.
					String path = AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator
							+ fileName;
					final String baseUrl = raffleTicket.getProductImageUrl().substring(0, sPot + 1);
					// 加载缓存
					ImageCache.loadSmallSquareDrawable(path, productHeadImage, 500, new ImageCache.ImageCallback() {

						@Override
						public void onDrawableLoaded(Drawable drawable, ImageView imageView, String path) {
							// 若缓存中没有则下载
							if (drawable != null) {
								imageView.setImageDrawable(drawable);
							} else {
								ImageDownloader.getInstance().showImageInDir(imageView, baseUrl, fileName,
										ImageUtils.emojiDir, 0, 0);
							}
						}

						@Override
						public void onBitmapLoaded(Bitmap bmp, ImageView imageView) {

						}
					});
				}

				// Shown only after every field above has been set, so a failed load leaves the
				// page without ticket details.
				ticketDetailLayout.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

}
