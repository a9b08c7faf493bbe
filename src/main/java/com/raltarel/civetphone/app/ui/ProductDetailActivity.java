/*
 * Shows one product's details and lets the user buy it or open its QR code screen. onCreate calls
 * initView, which binds the views and reads the product id from the launching intent, then init,
 * which fetches the product on a worker thread and hands the result to detailHandler on the main
 * thread. That handler either shows an off-shelf prompt or calls renderProduct, which builds one
 * picture page and one indicator dot per picture URL for a looping pager. The buy button either
 * caches the user's addresses and opens SubmitOrderActivity, or asks for confirmation, creates an
 * order in the background and opens OrderConfirmActivity. Handlers, listeners and dialogs share
 * productDetail, currentPage, the page and dot lists, and one dialogHelper.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import api.bridge.DataGateway;
import app.contact.ImageCache;
import com.raltarel.civetphone.R;
import com.raltarel.view.widget.Banner;
import app.util.ToastUtil;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import app.download.ImageDownloader;
import app.api.DefaultResultListener;
import model.AddressInfo;
import model.Order;
import model.Product;
import app.store.MallStore;
import trace.ClickTracer;
import app.util.ImageUtils;
import app.util.SystemUtil;
import util.UserConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity extends BaseActivity {
    public Banner viewPager;
    public MyViewPagerAdapter pagerAdapter;
    /**
     * Raw pager position, which can exceed the picture count because the adapter loops; it is
     * reduced modulo pageViews.size() before indexing the dots.
     */
    public int currentPage = 0;
    /**
     * One dot per picture, in the same order as pageViews, so a dot's index equals its picture's
     * index.
     */
    public List<ImageView> pageIndicators = new ArrayList<ImageView>();
    public LinearLayout moreCircleLayout;
    public TextView goodsPriceTv;
    public TextView goodsQtyTv;
    public TextView sellQtyTv;
    public TextView goodsShotDescription;
    public TextView goodsSizeDescription;
    public TextView addressTitle;
    public TextView goodsTitleTv;
    public TextView goodsSourceTv;
    public Button buyButton;
    /**
     * Filled by renderProduct and passed to the adapter, which keeps this same list rather than a
     * copy.
     */
    public List<View> pageViews;
    public DialogHelper dialogHelper;
    public DataGateway productApi;
    /**
     * Must hold a decimal integer, because init parses it with Integer.parseInt on the worker
     * thread.
     */
    public String productId = null;
    /**
     * Holds an empty Product from initView until a fetch succeeds, so the buy and QR listeners
     * read that empty object if used before the detail arrives.
     */
    public Product productDetail = null;
    public LinearLayout productDetailLayout;
    public TextView goodsOffshelfPrompt;
    public ImageButton mallQrcodeButton;
    
    public View.OnClickListener qrCodeClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // The finally block makes onClickExit run even when building or starting the intent
            // throws.
            ClickTracer.onClickEnter(v);
            try{
            Intent intent = new Intent();
            intent.setClass(context, ProductQRCodeActivity.class);
            intent.putExtra("productId", productId);
            intent.putExtra("mainimageUrl", productDetail.getMainImageUrl());
            startActivity(intent);
            }finally{
                ClickTracer.onClickExit();
            }
        }
    };
    
    /**
     * Created on the main thread with the activity, so handleMessage runs there and may touch
     * views; what 1 carries the fetched Product and what 0 marks a failed fetch.
     */
    public Handler detailHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch so the progress dialog closes on success and on failure
            // alike.
            dismissProgressDialog();
            switch (msg.what) {
                case 1:
                    Product product = (Product) msg.obj;
                    productDetail = product;
                    // A status of "false" means the product has been taken off the shelf
                    if (product.getShelfStatus().equals("false")){
                        goodsOffshelfPrompt.setVisibility(View.VISIBLE);
                        productDetailLayout.setVisibility(View.GONE);
                        
                        // Reports result code 502 with an empty intent to the caller; the QR
                        // button stays hidden in this branch.
                        Intent dataintent = new Intent();
                        ProductDetailActivity.this.setResult(502, dataintent);
                    }
                    else{
                        // Fills the views before the layout becomes visible, so the user never
                        // sees empty fields.
                        renderProduct(productDetail);
                        productDetailLayout.setVisibility(View.VISIBLE);
                        mallQrcodeButton.setVisibility(View.VISIBLE);
                    }
                    break;
                case 0:
                    ToastUtil.show(getResources().getString(R.string.goods_detail_failed));
                    break;
            }
        }
        
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_detail);
        
        initTopBar(getResources().getString(R.string.goods_detail));
        initView();
        init();
    }
    
    /**
     * Must run before init: it creates dialogHelper, which showProgressDialog needs, and reads
     * productId, which the fetch thread parses.
     */
    public final void initView() {
        dialogHelper = new DialogHelper(this);
        productDetail = new Product();
        productApi = new DataGateway(context);
        
        viewPager = (Banner) this.findViewById(R.id.viewpager);
        moreCircleLayout = (LinearLayout) this.findViewById(R.id.more_circle_layout);
        goodsPriceTv = (TextView) this.findViewById(R.id.goods_price_tv);
        goodsQtyTv = (TextView) this.findViewById(R.id.goods_qty_tv);
        sellQtyTv = (TextView) this.findViewById(R.id.sell_qty_tv);
        goodsTitleTv = (TextView) this.findViewById(R.id.goods_title_tv);
        goodsSourceTv = (TextView) this.findViewById(R.id.goods_source_tv);
        goodsSizeDescription = (TextView) this.findViewById(R.id.goods_size_description);
        addressTitle = (TextView) this.findViewById(R.id.address_title);
        goodsShotDescription = (TextView) this.findViewById(R.id.goods_shot_description);
        pageViews = new ArrayList<View>();
        buyButton = (Button) this.findViewById(R.id.goods_buy_btn);
        productDetailLayout = (LinearLayout) this.findViewById(R.id.product_detail_layout);
        goodsOffshelfPrompt = (TextView) this.findViewById(R.id.goods_offshelf_prompt);
        mallQrcodeButton = (ImageButton) this.findViewById(R.id.mallQrcodeBtn);
        Intent intent = getIntent();
        productId = intent.getStringExtra("productId");
    }

    public final void init() {
        // Clears old dots so a repeated call does not leave indicators from an earlier render.
        moreCircleLayout.removeAllViews();
        pageIndicators.clear();

        if (SystemUtil.isNetworkAvailable(context)) {
            showProgressDialog(getResources().getString(R.string.wait));
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    Product resultProduct = null;
                    // The network call blocks, so it runs on this thread; a null result is turned
                    // into a what 0 message.
                    resultProduct = productApi.getProductDetail(new DefaultResultListener(), Integer.parseInt(productId));
                    Message msg = new Message();
                    if (resultProduct != null) {
                        msg.what = 1;
                        msg.obj = resultProduct;
                    } else {
                        msg.what = 0;
                    }
                    // Posts the result to the main thread, where detailHandler may update views.
                    detailHandler.sendMessage(msg);
                }
            }.start();
        } else {
            // Without a connection no fetch starts, yet both listeners below are still attached.
            ToastUtil.show(getResources().getString(R.string.check_connection));
        }
        buyButton.setOnClickListener(buyClickListener);
        mallQrcodeButton.setOnClickListener(qrCodeClickListener);
    }

    public final void renderProduct(Product product) {
        // Price and unit are joined with no separator.
        goodsPriceTv.setText(product.getPrice() + product.getPriceUnit());
        goodsQtyTv.setText(Integer.toString(product.getStockQty()));
        sellQtyTv.setText(Integer.toString(product.getSellQty()));
        goodsShotDescription.setText(product.getShortDescription());
        goodsSizeDescription.setText(product.getSizeDescription());
        addressTitle.setText(getResources().getString(R.string.address_title) + product.getAddress());
        goodsTitleTv.setText(product.getTitle());
        goodsSourceTv.setText(": " + product.getSource());
        List<String> picList = product.getPictureUrls();
        if (picList != null) {
            for (int i = 0; i < picList.size(); i++) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each picture gets its own inflated layout, which becomes one pager page.
                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.goods_detail_picture, null);
                final ImageView pictureImageView = (ImageView) layout.findViewById(R.id.goods_show_pic);
                // Splits the URL at its last slash; for "pics/shoes/p1.jpg" the index is 10,
                // imageName is "p1.jpg" and dirPath is "pics/shoes/". With no slash the index is
                // -1, imageName is the whole string and dirPath is empty.
                int index = picList.get(i).lastIndexOf("/");
                final String imageName = picList.get(i).substring(index + 1);
                // The local cache path uses only the file name, so two URLs ending in the same
                // name map to the same cached file.
                String imagePath = AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator + imageName;
                final String dirPath = picList.get(i).substring(0, index + 1);
                
                // Use the locally cached picture if present, otherwise download it
                ImageCache.loadImage(imagePath, pictureImageView, new ImageCache.ImageCallback() {

                    @Override
                    public void onDrawableLoaded(Drawable drawable, ImageView imageView, String imagePath) {
                        // A cached drawable is shown straight away; only a null drawable triggers
                        // the download below.
                        if (drawable != null){
                            imageView.setImageDrawable(drawable);
                            return;
                        }
                        ImageDownloader.getInstance().downloadImage(imageView, dirPath, imageName, ImageUtils.emojiDir, 300, 500);
                        
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bm, ImageView iconView) {
					}
                });
                pageViews.add(layout);
                ImageView pageIndicator = new ImageView(context);
                // Each dot is 40 pixels wide and fills the indicator row's height.
                pageIndicator.setLayoutParams(new ViewGroup.LayoutParams(40, ViewGroup.LayoutParams.FILL_PARENT));
                // On the first render currentPage is 0, so only the first dot starts checked.
                if (currentPage == i) {
                    pageIndicator.setImageResource(R.drawable.more_circle_checked);
                } else {
                    pageIndicator.setImageResource(R.drawable.more_circle_normal);
                }
                pageIndicators.add(pageIndicator);
                moreCircleLayout.addView(pageIndicator);
            }
        }
        // Built after the loop, so the adapter sees every page; with no picture URLs the list is
        // empty and the pager shows nothing.
        pagerAdapter = new MyViewPagerAdapter(pageViews);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setBannerAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);
    }

    /**
     * Maps an endless range of pager positions onto the same few picture views by taking the
     * position modulo the list size.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        public List<View> views;

        public MyViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only positions inside the list bounds remove a view; higher positions leave the
            // shared view attached for the page it is reused on.
            if (position < views.size())
                container.removeView(views.get(position));
        }

        // Reports an effectively endless page count so the pictures loop
        @Override
        public int getCount() {
            // Returning 0 for an empty list keeps instantiateItem from taking a modulo by zero.
            if (views.size() == 0) {
                return 0;
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With 3 pictures, position 7 maps to 7 % 3 = 1, the second picture.
            View view = views.get(position % views.size());
            try {
                // The same view serves many positions, so addView can throw when it already has a
                // parent; the empty catch keeps the existing attachment.
                container.addView(view, 0);
            } catch (Exception e) {

            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity is the match test.
            return arg0 == arg1;
        }
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int page) {
            ClickTracer.onPageSelectedEnter(page);
            try{
            // With 3 pictures, moving from page 4 to page 5 unchecks dot 4 % 3 = 1 and checks dot
            // 5 % 3 = 2.
            pageIndicators.get(currentPage % pageViews.size()).setImageResource(R.drawable.more_circle_normal);
            pageIndicators.get(page % pageViews.size()).setImageResource(R.drawable.more_circle_checked);
            currentPage = page;
            }finally{
                ClickTracer.onPageSelectedExit();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            
        }
    };

    public View.OnClickListener buyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try{
            if (SystemUtil.isNetworkAvailable(context)) {
                // Type 1 products go through the order form with a delivery address
                if (productDetail.getProductType() == 1) {
                    // A stock of zero or less blocks the purchase with a toast and starts no
                    // thread.
                    if (productDetail.getStockQty() <= 0) {
                        ToastUtil.show(context.getResources().getString(R.string.product_out_stock));
                    } else {
                        showProgressDialog(getResources().getString(R.string.wait));
                        new Thread() {

                            @Override
                            public void run() {
                                super.run();
                                List<AddressInfo> addressList = new ArrayList<AddressInfo>();
                                addressList = productApi.getAddressList(new DefaultResultListener(),
                                        UserConfig.getInstance(context).getUserName(), 0);
                                // The stored addresses are replaced only when the fetch returns at
                                // least one; a null or empty result keeps the old ones.
                                if (addressList != null && addressList.size() > 0) {
                                    MallStore.getInstance(context).clearAddresses();
                                    MallStore.getInstance(context).saveAddresses(addressList);
                                }
                                Message msg = new Message();
                                // Always what 1, so the order form opens even when the address
                                // fetch failed.
                                msg.what = 1;
                                orderSubmitHandler.sendMessage(msg);
                            }
                        }.start();
                    }
                } else {
                    dialogHelper = null;
                    // A fresh helper per click; it replaces the one the progress dialog also uses.
                    dialogHelper = new DialogHelper(ProductDetailActivity.this);
                    // The price string is parsed and truncated toward zero, so "19.9" appears as
                    // 19; a non-numeric price throws NumberFormatException.
                    String message = String.format(context.getResources().getString(R.string.buy_product_prompt),
                            (int) Double.parseDouble(productDetail.getPrice()));
                    dialogHelper.showAlertDialog("", message, getResources().getString(R.string.cancel),
                    		getResources().getString(R.string.confirm), createOrderClickListener, cancelClickListener);
                }
            } else {
                ToastUtil.show(getResources().getString(R.string.check_connection));
            }
            }finally{
                ClickTracer.onClickExit();
            }
        }

    };

    /**
     * Ignores the message contents; the message only signals that the address step has finished.
     */
    public Handler orderSubmitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            intent.setClass(context, SubmitOrderActivity.class);
            intent.putExtra("Product", productDetail);
            startActivity(intent);
            // finish closes this screen so Back from the order form does not return here; the
            // dismiss after it still runs in this call.
            finish();
            dismissProgressDialog();
        }

    };

    public DialogInterface.OnClickListener createOrderClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Closes the confirmation first, because the progress dialog is shown through the same
            // helper.
            dialogHelper.dismiss();
            showProgressDialog(getResources().getString(R.string.creating_order));
            new Thread() {

                @Override
                public void run() {
                    super.run();
                    // The user name comes from getLoginConfig here, while the address path reads
                    // it from UserConfig.
                    Order order = productApi.createOrder(new DefaultResultListener(), getLoginConfig().getUserName(),
                            productId, 1, null);
                    Message msg = new Message();
                    if (order != null) {
                        msg.what = 1;
                        msg.obj = order;
                    } else {
                        msg.what = 0;
                    }
                    createOrderHandler.sendMessage(msg);
                }
            }.start();
        }

    };

    public DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialogHelper.dismiss();
        }

    };

    /**
     * Runs on the main thread; what 1 carries the created Order and what 0 marks a failed create.
     */
    public Handler createOrderHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Order order = (Order) msg.obj;
                    // A returned order without an order number opens nothing and leaves this
                    // screen open, with only the progress dialog closed.
                    if (order.getOrderNo() != null) {
                        Intent intent = new Intent();
                        intent.setClass(context, OrderConfirmActivity.class);
                        intent.putExtra("Order", order);
                        intent.putExtra("Product", productDetail);
                        startActivity(intent);
                        finish();
                    }
                    break;
                case 0:
                    ToastUtil.show(getResources().getString(R.string.creating_order_failed));
                    break;
            }
            // Runs after both outcomes, so the creating-order dialog never stays up.
            dismissProgressDialog();
        }

    };

    /**
     * Relies on dialogHelper being set, which initView does before init first calls this.
     */
    public final void showProgressDialog(String message) {
        dialogHelper.showProgressDialogWithKey("", message, null,
				false);
    }

    /**
     * Every progress dialog here goes through dialogHelper, so this one call closes it in each
     * path.
     */
    public final void dismissProgressDialog() {
        dialogHelper.dismiss();
    }

}
