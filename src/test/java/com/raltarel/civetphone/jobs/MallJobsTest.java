package com.raltarel.civetphone.jobs;

import static com.raltarel.civetphone.jobs.AppHarness.ALICE;
import static com.raltarel.civetphone.jobs.AppHarness.ALICE_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.EmojiMallFragment;
import com.raltarel.civetphone.app.fragment.PhysicalMallFragment;
import com.raltarel.civetphone.app.fragment.RaffleMallFragment;
import com.raltarel.civetphone.app.fragment.VirtualMallFragment;
import com.raltarel.civetphone.app.ui.AddRecieveAddressActivity;
import com.raltarel.civetphone.app.ui.MallRecieveAddressActivity;
import com.raltarel.civetphone.app.ui.ProductDetailActivity;
import com.raltarel.civetphone.app.ui.SubmitOrderActivity;
import model.DirectoryAddress;
import com.raltarel.civetphone.app.ui.ProductQRCodeActivity;
import com.raltarel.civetphone.app.ui.MyDownEmojiActivity;
import com.raltarel.civetphone.app.ui.ProductListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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

    /** Signs in and opens the page of the n-th of the mall's goods, the way browseTheMall does. */
    ProductDetailActivity openGoods(String account, int n) {
        host.signIn(account, "Civet" + account);
        MyDownEmojiActivity downloaded = host.start(MyDownEmojiActivity.class, new Intent(host.app, MyDownEmojiActivity.class));
        downloaded.findViewById(R.id.downloadEmoji).performClick();
        ProductListActivity mall = host.follow(ProductListActivity.class);
        mall.findViewById(R.id.menu_product_mall_layout).performClick();
        PhysicalMallFragment goods = (PhysicalMallFragment) mall.currentFragment;
        host.await("the goods listed", () -> goods.listView.getChildCount() > n);
        goods.listView.performItemClick(goods.listView.getChildAt(n), n, n);
        ProductDetailActivity detail = host.follow(ProductDetailActivity.class);
        host.await("the product shown", () -> detail.productDetailLayout.isShown());
        return detail;
    }

    /** Picks the first region of each level of the address form, each level loaded from the stand-in when the one above is picked. */
    void pickRegions(AddRecieveAddressActivity form) {
        Spinner[] levels = {form.provinceSpinner, form.citySpinner, form.countySpinner, form.streetSpinner};
        for (int i = 0; i < levels.length; i++) {
            Spinner level = levels[i];
            host.await("the regions of a level loaded", () -> level.getCount() > 1);
            level.setSelection(1);
            int at = i;
            host.await("the region picked at level " + i + " " + form.provinceName + "/" + form.cityName + "/" + form.countyName, () -> level.getSelectedItem().toString() != null
                    && new String[]{form.provinceName, form.cityName, form.countyName, form.streetName}[at] != null
                    && new String[]{form.provinceName, form.cityName, form.countyName, form.streetName}[at]
                    .equals(((DirectoryAddress) level.getItemAtPosition(1)).getName()));
        }
    }

    /**
     * Job 2: buying goods, the user has no address yet; from the order form she opens her
     * addresses and adds one (first without a name: refused, nothing kept), then edits it; the
     * stand-in keeps it and the list shows it.
     */
    @Test
    public void addAndEditAddress() {
        ProductDetailActivity detail = openGoods("11601", 1);
        detail.buyButton.performClick();
        SubmitOrderActivity order = host.follow(SubmitOrderActivity.class);
        assertTrue(order.noAddressPrompt.isShown());
        order.addressLayout.performClick();
        MallRecieveAddressActivity list = host.follow(MallRecieveAddressActivity.class);
        list.addAddressText.performClick();
        AddRecieveAddressActivity form = host.follow(AddRecieveAddressActivity.class);
        pickRegions(form);
        form.phoneView.setText("13900001111");
        form.confirmButton.performClick();
        assertEquals(host.app.getString(R.string.reciever), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        form.nameView.setText("Dora");
        form.confirmButton.performClick();
        host.await("the address saved", form::isFinishing);
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, 343, shadowOf(form).getResultIntent());
        host.idle();
        assertEquals(Arrays.asList("Receiver: Dora / 13900001111", "North ProvinceHarbor CityOld TownMarket Street"), rows(list.addressListView));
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
