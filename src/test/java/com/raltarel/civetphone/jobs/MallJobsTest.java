package com.raltarel.civetphone.jobs;

import static com.raltarel.civetphone.jobs.AppHarness.ALICE;
import static com.raltarel.civetphone.jobs.AppHarness.ALICE_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.EmojiMallFragment;
import com.raltarel.civetphone.app.fragment.PhysicalMallFragment;
import com.raltarel.civetphone.app.fragment.RaffleMallFragment;
import com.raltarel.civetphone.app.fragment.VirtualMallFragment;
import com.raltarel.civetphone.app.ui.ProductDetailActivity;
import com.raltarel.civetphone.app.ui.ProductQRCodeActivity;
import com.raltarel.civetphone.app.ui.MyDownEmojiActivity;
import com.raltarel.civetphone.app.ui.ProductListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import selrano.config.AppConstant;

/** The mall: browsing, addresses, orders and their payment, refunds, raffles and points. */
@RunWith(RobolectricTestRunner.class)
public class MallJobsTest {

    private final AppHarness host = new AppHarness();

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Job 1: from the emoji panel's download page (MyDownEmojiActivity, as the chat's emoji
     * settings button opens it) the user opens the mall; its four malls list what the stand-in
     * sells (emoji packages, point packages, raffles, goods), a product's page shows it and its
     * QR code names it.
     */
    @Test
    public void browseTheMall() throws Exception {
        host.signIn(ALICE, ALICE_PASSWORD);
        MyDownEmojiActivity downloaded = host.start(MyDownEmojiActivity.class, new Intent(host.app, MyDownEmojiActivity.class));
        downloaded.findViewById(R.id.downloadEmoji).performClick();
        ProductListActivity mall = host.follow(ProductListActivity.class);
        EmojiMallFragment emoji = (EmojiMallFragment) mall.currentFragment;
        host.await("the emoji packages listed", () -> rows(emoji.listView).contains("Smile pack"));

        mall.findViewById(R.id.menu_points_mall_layout).performClick();
        VirtualMallFragment points = (VirtualMallFragment) mall.currentFragment;
        host.await("the point packages offered", () -> points.quantitySpinner.getCount() == 2);
        assertEquals("100 points", texts(points.quantitySpinner).get(0));
        assertEquals("10Yuan", points.totalPriceView.getText().toString());

        mall.findViewById(R.id.menu_raffle_mall_layout).performClick();
        RaffleMallFragment raffles = (RaffleMallFragment) mall.currentFragment;
        host.await("the raffles listed", () -> rows(raffles.gridView).contains("Civet mug"));

        mall.findViewById(R.id.menu_product_mall_layout).performClick();
        PhysicalMallFragment goods = (PhysicalMallFragment) mall.currentFragment;
        host.await("the goods listed", () -> rows(goods.listView).containsAll(Arrays.asList("Civet mug", "30Points", "Notebook")));
        goods.listView.performItemClick(goods.listView.getChildAt(0), 0, 0);
        ProductDetailActivity detail = host.follow(ProductDetailActivity.class);
        host.await("the product shown", () -> detail.productDetailLayout.isShown());
        assertEquals("Civet mug", detail.goodsTitleTv.getText().toString());
        assertEquals("30Points", detail.goodsPriceTv.getText().toString());
        assertEquals("5", detail.goodsQtyTv.getText().toString());

        detail.mallQrcodeButton.performClick();
        ProductQRCodeActivity code = host.follow(ProductQRCodeActivity.class);
        host.await("the code drawn", () -> code.qrCodeImageView.getBackground() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) code.qrCodeImageView.getBackground()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(text, text.startsWith(AppConstant.apiBaseUrl + "home/down?productId="));
    }

    /** The texts of the rows the list has laid out in the window (height above 0). */
    static List<String> rows(AbsListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getHeight() > 0) {
                texts.addAll(texts(list.getChildAt(i)));
            }
        }
        return texts;
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView && root.isShown()) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}
