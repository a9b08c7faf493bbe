/*
 * A list cell for one raffle product. initViews inflates the layout and fills a RaffleItemHolder.
 * bindProduct then fills the views from a DrawProduct, picks a countdown to the start or to the
 * end by comparing the product's current time with its start and end times, and wires the image
 * and button clicks. Pressing the raffle button starts a chain: a worker thread fetches the user's
 * points and posts them to pointHandler, which shows a not-enough-points dialog or a consume
 * prompt. Confirming the prompt opens a password dialog, and a matching password starts a draw
 * request whose result goes to raffleResultHandler. All dialogs go through the shared loader, so
 * initViews must run before bindProduct or showProgressDialog.
 */
package com.raltarel.view.widget;

import app.util.ToastUtil;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.BaseFragmentActivity;
import com.raltarel.civetphone.app.fragment.RaffleMallFragment;
import com.raltarel.civetphone.app.ui.CreateRaffleTicketActivity;
import com.raltarel.civetphone.app.ui.ProductListActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;

import app.ui.view.AlertDialogView;
import app.contact.ImageCache;
import app.download.ImageDownloader;
import selrano.config.AppConstant;
import api.bridge.DataGateway;
import app.api.DefaultResultListener;
import app.util.SelranoUtil;
import util.DateUtil;
import app.dialog.DialogHelper;
import app.util.ImageUtils;
import app.util.SystemUtil;

import model.DrawProduct;
import model.Ticket;

import trace.ClickTracer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class RaffleProductItem extends LinearLayout {

	public Context context;
	/**
	 * Set by initViews and null until then; bindProduct and the timer's onFinish dereference it.
	 */
	public RaffleItemHolder holder;
	/**
	 * Points at the holder's countdown text after bindProduct; every timer tick writes into it.
	 */
	public TextView countDownView;
	/**
	 * The last product passed to bindProduct; passwordConfirmListener reads its id and raffle code
	 * from here.
	 */
	public DrawProduct product;
	/**
	 * Created by initViews and replaced with a fresh DialogHelper before each new dialog step;
	 * dismissProgress and every listener call dismissAll on it.
	 */
	public DialogHelper loader;
	/**
	 * Holds the password dialog so passwordConfirmListener can read what was typed after the
	 * dialog is dismissed.
	 */
	public AlertDialogView dialog;
    /**
     * Gets the point-query result from the raffle button's thread: what 0 with the points in arg1
     * and the product in obj, or what 1 when the query returned -1.
     */
    public Handler pointHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Closes the wait dialog shown before the thread started, whatever the outcome.
            dismissProgress();

            DrawProduct dProduct;
            int surplusPoint;
            switch (msg.what){
                case 0:
                    loader = null;
                    loader = new DialogHelper(context);
                    dProduct = (DrawProduct)msg.obj;
                    surplusPoint = msg.arg1;
                    // This local shadows the dialog field, so the prompt dialog is never read
                    // back.
                    AlertDialogView dialog;
                    String prompt;
                    // The price is parsed as a double, so a price with decimals is accepted.
                    if(surplusPoint < Double.parseDouble(dProduct.getPrice())){
                        // Example: with 30 points and a price of 50, 30 < 50, so the balance is
                        // shown and Confirm leads to the product list.
                        prompt = String.format(context.getResources().getString(R.string.raffle_surplus_point_prompt),surplusPoint);
                        dialog = new AlertDialogView(context);
                        dialog.setCenterMessage(prompt);
                        dialog.setCenterBack("notitle");
                        dialog.setButtons(context.getResources().getString(net.belnofen.ysng.R.string.cancel),context.getResources().getString(R.string.confirm),cancelListener,productListListener);
                        loader.showRoundedDialog(dialog);
                    }else{
                        // Example: with 80 points and a price of 50, the prompt shows both numbers
                        // and Confirm goes on to the password check.
                        prompt = String.format(context.getResources().getString(R.string.raffle_point_consume_prompt),surplusPoint,dProduct.getPrice());
                        dialog = new AlertDialogView(context);
                        dialog.setCenterMessage(prompt);
                        dialog.setCenterBack("notitle");
                        dialog.setButtons(context.getResources().getString(net.belnofen.ysng.R.string.cancel),context.getResources().getString(R.string.confirm),closeListener,passwordVerifyListener);
                        loader.showRoundedDialog(dialog);
                    }
                    break;
                case 1:
                    ToastUtil.show(context.getResources().getString(R.string.get_point_failed));
                    break;
            }
        }
    };
    /**
     * Gets the draw result from passwordConfirmListener's thread: what 1 with the Ticket in obj,
     * or what 0 when no ticket came back.
     */
    public Handler raffleResultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            dismissProgress();
            Ticket ticket;
            switch(msg.what){
                case 0:
                    ToastUtil.show(context.getResources().getString(R.string.raffle_failed));
                    break;
                case 1:
                    ToastUtil.show(context.getResources().getString(R.string.raffle_success));
                    // Assumes RaffleMallFragment.getInstance() returns a live fragment; the
                    // refresh is posted to its refreshLayout so the spinner shows and the data
                    // reloads.
                    RaffleMallFragment.getInstance().refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            RaffleMallFragment.getInstance().refreshLayout.setRefreshing(true);
                            RaffleMallFragment.getInstance().refreshData();
                        }
                    });
                    ticket = (Ticket)msg.obj;
                    Intent intent = new Intent();
                    intent.setClass(context, CreateRaffleTicketActivity.class);
                    // putExtra takes the Ticket here, so Ticket must be Serializable or
                    // Parcelable.
                    intent.putExtra("RaffleTicketInfo", ticket);
                    context.startActivity(intent);
                    // Closes the open WebViewActivity, if one is registered, after the ticket
                    // screen is started.
                    if(WebViewActivity.getInstance() != null){
                        WebViewActivity.getInstance().finish();
                    }
                    break;
            }
        }
    };

    /**
     * Confirm action of the not-enough-points dialog; it closes the dialogs and opens the product
     * list with showType 1.
     */
    public View.OnClickListener productListListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The try/finally makes sure onClickExit pairs with onClickEnter even if the body
            // throws; every listener here uses the same pattern.
            ClickTracer.onClickEnter(v);
            try {
                loader.dismissAll();
                Intent intent = new Intent();
                intent.setClass(context, ProductListActivity.class);
                intent.putExtra("showType",1);
                context.startActivity(intent);
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };
    /**
     * Cancel action of the not-enough-points dialog.
     */
    public View.OnClickListener cancelListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                loader.dismissAll();
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };
    /**
     * Cancel action of the password dialog.
     */
    public View.OnClickListener dismissListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                loader.dismissAll();
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };
    /**
     * Cancel action of the consume prompt.
     */
    public View.OnClickListener closeListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                loader.dismissAll();
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };
    /**
     * Confirm action of the consume prompt; it swaps the prompt for a masked password dialog.
     */
    public View.OnClickListener passwordVerifyListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                loader.dismissAll();
                loader = null;
                loader = new DialogHelper(context);
                // Assigned to the field, not a local, because passwordConfirmListener reads the
                // input from it.
                dialog = new AlertDialogView(context);
                dialog.setTitle(context.getResources().getString(R.string.verify_identity_password));
                dialog.setCenterBack("havetitle");
                dialog.setEditText("");
                dialog.setPasswordInput();
                dialog.setButtons(context.getResources().getString(net.belnofen.ysng.R.string.cancel),context.getResources().getString(R.string.confirm),dismissListener,passwordConfirmListener);
                loader.showDefaultDialog(dialog);
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };
    
    /**
     * Confirm action of the password dialog. It checks the typed text against the stored account
     * password and, on a match with a network present, runs the draw off the main thread.
     */
    public View.OnClickListener passwordConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                // The dialog is dismissed first, yet its typed text can still be read through the
                // field.
                loader.dismissAll();
                String inputPwd = dialog.getEditText();
                String accountPwd = SelranoUtil.getInstance(context).getPassword();
                // accountPwd is the receiver, so getPassword must not return null; a null input
                // just fails the match.
                if (!accountPwd.equals(inputPwd)) {
                    ToastUtil.show(context.getResources().getString(R.string.error_password));
                } else {
                    boolean isHaveNetwork = SystemUtil.isNetworkAvailable(context);
                    if (isHaveNetwork) {
                    	// Shown through the same loader and dismissed by raffleResultHandler when
                    	// the draw finishes.
                    	showProgressDialog(context.getResources().getString(R.string.wait));
                        new Thread(){
                            @Override
                            public void run(){
                        		super.run();
                                // The context must be a BaseFragmentActivity to supply the user
                                // id; the draw call blocks this worker thread, not the UI.
                                Ticket ticket = DataGateway.getInstance(context).drawRaffleTicket(new DefaultResultListener(), product.getId(),((BaseFragmentActivity)context).getLoginConfig().getUserId(), product.getRaffleCode());
                        		Message msg = new Message();
                        		if(ticket != null){
                                    msg.what = 1;
                                    msg.obj = ticket;
                                }else{
                        			msg.what = 0;
                        		}
                        		// The result is handed to the handler so that view and dialog work
                        		// happens on the handler's thread.
                        		raffleResultHandler.sendMessage(msg);
                            }
                        }.start();
                    } else {
                        ToastUtil.show(context.getResources().getString(R.string.check_connection));
                    }
                }
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

	/**
	 * The product argument is not stored; the product field is set only by bindProduct. No
	 * constructor calls initViews, so the caller must.
	 */
	public RaffleProductItem(Context context, DrawProduct product) {
		super(context);
		this.context = context;
	}

	public RaffleProductItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@SuppressLint("NewApi")
	public RaffleProductItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	/**
	 * Parses both strings with the pattern and returns end minus start in milliseconds; this is
	 * negative when end is earlier, and 0 when either string fails to parse. Example: 10:00:00 to
	 * 10:01:30 on the same day gives 90000.
	 */
	public long getTimeDifference(String startTime,String endTime,String pattern){
		long timeDiff = 0;
		
		SimpleDateFormat format=new SimpleDateFormat(pattern);
		try {
			Date start=format.parse(startTime);
			Date end=format.parse(endTime);
			timeDiff = end.getTime()-start.getTime();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return timeDiff;
	}
	
	/**
	 * Needs loader to be non-null, so initViews must already have run.
	 */
	public final void showProgressDialog(String progressMessage){
        AlertDialogView dialog = new AlertDialogView(context);
        dialog.setCenterProgressDialog(progressMessage);
        loader.showLoadingDialog(dialog);
    }
	
	/**
	 * Closes every dialog the loader is showing, not only the progress dialog.
	 */
	public final void dismissProgress(){
        loader.dismissAll();
    }

	/**
	 * Must run after initViews. Because a reused holder may still have a running timer, each
	 * branch cancels it before starting a new one.
	 */
	public void bindProduct(final DrawProduct product, int position, long deltaTimeBetweenServerAndClient) {
		this.product = product;
		if(product.getImageUrl()!=null){
			// Example: for img/a.png, index is 3, fileName is a.png and urlPrefix is img/, which
			// is the local file name and the download base.
			int index = product.getImageUrl().lastIndexOf("/");
			final String imageUrl = product.getImageUrl();
			final String fileName = imageUrl.substring(index+1);
			// The local cache path is appFilesPath/emojiDir/fileName; on a miss the callback
			// downloads into that directory.
			final String filepath = AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator + fileName;
			final String urlPrefix = product.getImageUrl().substring(0, index+1);
			ImageCache.ImageCallback imageCallback = new ImageCache.ImageCallback() {
				@Override
				public void onDrawableLoaded(Drawable d, ImageView iv, String path) {
					if (d != null) {
						iv.setImageDrawable(d);
					} else {
						// not cached locally, download it into the image directory
						ImageDownloader.getInstance().showImageInDir(iv, urlPrefix, fileName, ImageUtils.emojiDir, 0, 0);
					}
				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap, ImageView iv) {
				}
			};
			ImageCache.loadSmallSquareDrawable(filepath, holder.productImage,500,imageCallback);
		}
		holder.nameView.setText(product.getName());
		// Price and unit are joined with no separator.
		holder.priceView.setText(product.getPrice()+product.getPriceUnit());
		holder.winnersView.setText(product.getWinners());
		holder.startTimeView.setText(product.getStartTime());
		
		// A result of -1 takes the running branch, which counts down to the end; any other value
		// takes the not-started branch, which counts down to the start.
		int compare = DateUtil.compareTime(product.getCurrentTime(),product.getStartTime());
        if (compare == -1) {
        	holder.countDownTitleView.setText(context.getResources().getString(R.string.endinterval));
			holder.raffleButton.setVisibility(View.VISIBLE);
			holder.raffleButton.setText(context.getResources().getString(R.string.raffle));
			holder.startTimeLayout.setVisibility(View.GONE);
			
        	// Milliseconds from the product's current time to its end. Example: 90 s left with a
        	// delta of 5 gives a timer of 90000 - 5000 = 85000 ms.
        	long ct = getTimeDifference(product.getCurrentTime(), product.getEndTime(), "yyyy-MM-dd HH:mm:ss");
        	countDownView = holder.countDownTimeView;
        	
        	// Cancelling first keeps two timers from writing into the same countdown view.
        	if(holder.timer != null){
				holder.timer.cancel();
				holder.timer = null;
			}
        	if(holder.timer == null){
				// the delta is in seconds and corrects the client clock against the server
				holder.timer = new RaffleCountDownTimer(ct - deltaTimeBetweenServerAndClient*1000, 1000,1,product);
				holder.timer.start();
        	}
			
			// Only status "0" enables the button; any other value shows it as already raffled.
			if(product.getRaffleStatus().equals("0")){
        		holder.raffleButton.setText(getResources().getString(R.string.raffle));
        		holder.raffleButton.setEnabled(true);
				holder.raffleButton.setBackground(context.getResources().getDrawable(R.drawable.reply_sayhi));
				holder.newTag.setVisibility(View.VISIBLE);
        	}else{
        		holder.raffleButton.setText(context.getResources().getString(R.string.raffled_over));
        		holder.raffleButton.setBackgroundResource(R.drawable.raffle_over);
        		holder.raffleButton.setEnabled(false);
				holder.newTag.setVisibility(View.GONE);
        	}
        	
        	// A second comparison, against the end time; -1 here overrides the status result above
        	// and shows the raffle as ended.
        	compare = DateUtil.compareTime(product.getCurrentTime(), product.getEndTime());
        	if(compare == -1){
        		holder.countDownTimeView.setText(context.getResources().getString(R.string.zero_time));
        		holder.raffleButton.setEnabled(false);
				holder.raffleButton.setBackgroundResource(R.drawable.raffle_over);
				holder.raffleButton.setText(context.getResources().getString(R.string.already_end));
				holder.newTag.setVisibility(View.GONE);
            }else{
            	if(product.getRaffleStatus().equals("0")){
            		// Even when the end is not yet reached by the product's times, a negative
            		// corrected remainder shows the raffle as ended.
            		if((ct -deltaTimeBetweenServerAndClient*1000) < 0){
	            		holder.raffleButton.setEnabled(false);
						holder.raffleButton.setBackgroundResource(R.drawable.raffle_over);
						holder.raffleButton.setText(context.getResources().getString(R.string.already_end));
						holder.newTag.setVisibility(View.GONE);
            		}else{
            			holder.raffleButton.setEnabled(true);
						holder.raffleButton.setBackground(context.getResources().getDrawable(R.drawable.reply_sayhi));
						holder.raffleButton.setText(context.getResources().getString(R.string.raffle));
						holder.newTag.setVisibility(View.VISIBLE);
            		}
            	}else{
            		holder.raffleButton.setEnabled(false);
            		holder.raffleButton.setBackgroundResource(R.drawable.raffle_over);
            		holder.raffleButton.setText(context.getResources().getString(R.string.raffled_over));
					holder.newTag.setVisibility(View.GONE);
            	}
            	
            }
        }else{
        	// Not-started branch: the button is hidden and disabled, and a phase-2 timer counts
        	// down to the start time.
        	holder.countDownTitleView.setText(context.getResources().getString(R.string.startinterval));
			holder.startTimeLayout.setVisibility(View.VISIBLE);
        	holder.raffleButton.setText(context.getResources().getString(R.string.to_start));
        	holder.raffleButton.setBackgroundResource(R.drawable.raffle_over);
        	holder.raffleButton.setEnabled(false);
        	holder.raffleButton.setVisibility(View.GONE);
			holder.newTag.setVisibility(View.VISIBLE);
        	long ct = getTimeDifference(product.getCurrentTime(), product.getStartTime(), "yyyy-MM-dd HH:mm:ss");
        	countDownView = holder.countDownTimeView;
        	if(holder.timer != null){
				holder.timer.cancel();
				holder.timer = null;
			}
        	if(holder.timer == null){
				holder.timer = new RaffleCountDownTimer(ct - deltaTimeBetweenServerAndClient*1000, 1000,2,product);
				holder.timer.start();
        	}
        }
		
		// Opens the details page in WebViewActivity, with the product id appended as a query
		// parameter under the key url.key.
		holder.productImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.onClickEnter(v);
				try {
					String id = product.getId();
					String url = AppConstant.activityDetailsUrl+"?id="+id ;
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.setClass(context, WebViewActivity.class);
					bundle.putString("url.key", url);
					intent.putExtras(bundle);
					context.startActivity(intent);
				} finally {
					ClickTracer.onClickExit();
				}
			}
		});
		
		// Acts only when the status is "0"; for any other status a click does nothing.
		holder.raffleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.onClickEnter(v);
				try {
					if(product.getRaffleStatus().equals("0")){
						showProgressDialog(context.getResources().getString(R.string.wait));
						new Thread(){
							@Override
							public void run(){
								super.run();
								String time = "2013-10-10 15:15:15 000";
								int result = DataGateway.getInstance(context).getSurplusPoint(new DefaultResultListener(),((BaseFragmentActivity)context).getLoginConfig().getUserId(), 1, time);
								Message msg = new Message();
								// -1 counts as failure; any other value is taken as the user's
								// point balance.
								if(result != -1){
									msg.what = 0;
									msg.arg1 = result;
									msg.obj = product;
								} else {
									msg.what = 1;
								}
								pointHandler.sendMessage(msg);
							}
						}.start();
					}
				} finally {
					ClickTracer.onClickExit();
				}
			}
		});
	}

	/**
	 * Inflates the layout into this view, creates the loader and fills a new holder; it must
	 * precede bindProduct.
	 */
	public RaffleItemHolder initViews() {
		holder = new RaffleItemHolder();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.product_grid_item, this);
        loader = new DialogHelper(context);
		holder.productImage = (ImageView) findViewById(R.id.product_raffle_image);
		holder.nameView  = (TextView) findViewById(R.id.productraffle_name_tv);
		holder.priceView  = (TextView) findViewById(R.id.price_tv);
		holder.winnersView  = (TextView) findViewById(R.id.winners_tv);
		holder.startTimeView = (TextView) findViewById(R.id.starttime_tv);
		holder.startTimeLayout = (LinearLayout) findViewById(R.id.starttime_layout);
		holder.raffleButton = (Button)findViewById(R.id.raffle_btn);
		holder.newTag = (ImageView) findViewById(R.id.new_pic);
		holder.countDownTimeView = (TextView) findViewById(R.id.count_down_time_tv);
		holder.countDownTitleView = (TextView) findViewById(R.id.count_down_time_title);
		holder.timer = null;
		return holder;
	}
	
	/**
	 * View references for one cell plus its running countdown timer.
	 */
	public class RaffleItemHolder {
		public ImageView productImage;
		public TextView nameView;
		public TextView priceView;
		public TextView winnersView;
		public TextView startTimeView;
		public TextView countDownTimeView;
		public TextView countDownTitleView;
		public LinearLayout startTimeLayout;
		public Button raffleButton;
		public ImageView newTag;
		/**
		 * At most one per holder; bindProduct cancels it before replacing it.
		 */
		public RaffleCountDownTimer timer = null;
	}
	
	/**
	 * Counts down in one-second steps, rendering the remaining time as days, hours, minutes and
	 * seconds and updating the button when time runs out.
	 */
	public class RaffleCountDownTimer extends CountDownTimer{
		// 1 counts down to the end of the raffle, 2 to its start
		public int endPhase;
        public RaffleCountDownTimer(long millisInFuture, long countDownInterval,int phase,DrawProduct product) {
            super(millisInFuture, countDownInterval);
            this.endPhase = phase;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        	
        	// Example: 90061000 ms gives 1 day (86400000), which leaves 3661000 for 1 hour; that
        	// leaves 61000 for 1 minute, then 1000 for 1 second.
        	long day = millisUntilFinished / (1000 * 60 * 60 * 24);
            long hour = (millisUntilFinished - (day * (1000 * 60 * 60 * 24))) / (1000 * 60 * 60);
            long minute = (millisUntilFinished - (day * (1000 * 60 * 60 * 24)) - (hour * (1000 * 60 * 60))) / (1000 *60);
            long second = (millisUntilFinished - (day * (1000 * 60 * 60 * 24)) - (hour * (1000 * 60 * 60))- (minute * (1000 *60))) / 1000;
            
            // Each number sits in a span styled red and is followed by its unit label.
            String htmlText = "<pre></pre>";
            htmlText+="<span style='color: red;'>"+day+"</span>";
            htmlText+="<pre>"+context.getResources().getString(R.string.day)+"</pre>";
            htmlText+="<span style='color: red;'>"+hour+"</span>";
            htmlText+="<pre>"+context.getResources().getString(R.string.hour_simple)+"</pre>";
            htmlText+="<span style='color: red;'>"+minute+"</span>";
            htmlText+="<pre>"+context.getResources().getString(R.string.minute_simple)+"</pre>";
            htmlText+="<span style='color: red;'>"+second+"</span>";
            htmlText+="<pre>"+context.getResources().getString(R.string.second)+"</pre>";
            
            // Writes to the countDownView field, which bindProduct points at the holder's
            // countdown view.
            countDownView.setText(Html.fromHtml(htmlText));
        }

        @Override
        public void onFinish() {
        	// Phase 1: the end is reached, so the button is disabled and shows already_end.
        	if(endPhase == 1){
        		countDownView.setText(context.getResources().getString(R.string.zero_time));
        		holder.raffleButton.setEnabled(false);
        		holder.raffleButton.setBackgroundResource(R.drawable.raffle_over);
				holder.raffleButton.setText(context.getResources().getString(R.string.already_end));
				holder.newTag.setVisibility(View.GONE);
        	}else{
				countDownView.setText(context.getResources().getString(R.string.zero_time));
				holder.raffleButton.setEnabled(false);
				holder.raffleButton.setBackgroundResource(R.drawable.raffle_over);
				holder.raffleButton.setText(context.getResources().getString(R.string.have_start));
				holder.newTag.setVisibility(View.GONE);
        		if(RaffleMallFragment.getInstance()!=null){
        			RaffleMallFragment.getInstance().loadItems();
        			if(RaffleMallFragment.listCache!=null && RaffleMallFragment.listCache.containsKey("1")){
        				RaffleMallFragment.listCache.remove("1");
        			}
        		}
        	}
        }

    }

}
