package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.EmojiMallFragment;
import com.raltarel.civetphone.app.fragment.SelranoFragmentViewPagerActivity;
import com.raltarel.civetphone.app.fragment.PhysicalMallFragment;
import com.raltarel.civetphone.app.fragment.RaffleMallFragment;
import com.raltarel.civetphone.app.fragment.VirtualMallFragment;
import com.raltarel.civetphone.app.fragment.main.MainTabConfig;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.AddRecieveAddressActivity;
import com.raltarel.civetphone.app.ui.ApplyRrtreatActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.CreateRaffleTicketActivity;
import com.raltarel.civetphone.app.ui.FoxPayActivity;
import com.raltarel.civetphone.app.ui.IntegralManagerActivity;
import com.raltarel.civetphone.app.ui.MallRecieveAddressActivity;
import com.raltarel.civetphone.app.ui.MyDownEmojiActivity;
import com.raltarel.civetphone.app.ui.OrderConfirmActivity;
import com.raltarel.civetphone.app.ui.OrderDetailAvtivity;
import com.raltarel.civetphone.app.ui.OrderListActivity;
import com.raltarel.civetphone.app.ui.ProductDetailActivity;
import com.raltarel.civetphone.app.ui.ProductListActivity;
import com.raltarel.civetphone.app.ui.ProductQRCodeActivity;
import com.raltarel.civetphone.app.ui.RaffleTicketDetailActivity;
import com.raltarel.civetphone.app.ui.RaffleTicketWinnersActivity;
import com.raltarel.civetphone.app.ui.RaffleTicketsListActivity;
import com.raltarel.civetphone.app.ui.RetreatOptionActivity;
import com.raltarel.civetphone.app.ui.SourceOfIntegralAndCountActivity;
import com.raltarel.civetphone.app.ui.SubmitOrderActivity;
import com.raltarel.civetphone.app.ui.SubmitRetreatActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.stub.ApiServer;
import com.raltarel.view.widget.RaffleProductItem;
import com.raltarel.view.widget.emoji.EmojiView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.message.NormalMessage;
import app.ui.view.AlertDialogView;
import model.DirectoryAddress;
import selrano.config.AppConstant;

/** The mall: browsing, addresses, orders and their payment, refunds, raffles and points. */
@RunWith(RobolectricTestRunner.class)
public class MallJobsTest {

    /** The mall's accounts (stubs/server/accounts.txt); Eddy writes to the others, whose chat opens the mall. */
    static final String DORA = "11601", EDDY = "11602", FERN = "11603", GINA = "11604", HUGO = "11605", IRIS = "11606";

    private final AppHarness host = new AppHarness();
    private XMPPConnection eddy;

    /** Eddy's client leaves nothing in its server store for a later sign-in. */
    @After
    public void tearDown() throws XMPPException {
        if (eddy != null) {
            new OfflineMessageManager(eddy).deleteMessages();
            eddy.disconnect();
        }
        host.close();
    }

    /** Signs the account in; Eddy (his own client) writes to it, and its chat records open his chat. */
    ChatActivity openChat(String account) throws XMPPException {
        SelranoMainActivity main = host.signIn(account, "Civet" + account);
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1",
                Integer.parseInt(System.getenv("CIVET_XMPP_PORT")), "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        eddy = new XMPPConnection(config);
        eddy.connect();
        eddy.login(EDDY, "Civet" + EDDY, "test");
        NormalMessage text = new NormalMessage();
        text.setText("Have a look at the mall");
        Message message = new Message(account + "@localhost", Message.Type.chat);
        message.setBody(text.toXml());
        eddy.sendPacket(message);

        main.findViewById(MainTabConfig.getTabLayoutIds()[1]).performClick();
        ListView records = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        host.await("Eddy's chat listed", () -> records.getAdapter().getCount() > 0);
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        ChatActivity chat = host.follow(ChatActivity.class);
        host.onTop(chat);
        chat.findViewById(R.id.chat_smileybtn).performClick();
        return chat;
    }

    /** From the chat's emoji panel: its settings button opens the downloaded emoji, whose download button opens the whole mall. */
    ProductListActivity openMall(ChatActivity chat) {
        EmojiView emoji = chat.findViewById(R.id.emoji_pageview);
        ViewGroup bar = (ViewGroup) emoji.addButton.getParent();
        host.tap(bar.getChildAt(bar.indexOfChild(emoji.addButton) + 1));
        MyDownEmojiActivity downloaded = host.follow(MyDownEmojiActivity.class);
        downloaded.findViewById(R.id.downloadEmoji).performClick();
        return host.follow(ProductListActivity.class);
    }

    /** Opens the page of the n-th of the mall's goods. */
    ProductDetailActivity openGoods(ProductListActivity mall, int n) {
        mall.findViewById(R.id.menu_product_mall_layout).performClick();
        PhysicalMallFragment goods = (PhysicalMallFragment) mall.currentFragment;
        host.await("the goods listed", () -> goods.listView.getChildCount() > n);
        goods.listView.performItemClick(goods.listView.getChildAt(n), n, n);
        ProductDetailActivity detail = host.follow(ProductDetailActivity.class);
        host.await("the product shown", () -> detail.productDetailLayout.isShown());
        return detail;
    }

    /** The user confirms the alert the screen shows. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The app's own dialog view in the dialog shown last. */
    static AlertDialogView shownDialog() {
        List<View> views = new ArrayList<>();
        views.add(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof AlertDialogView) {
                return (AlertDialogView) views.get(i);
            }
            if (views.get(i) instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) views.get(i)).getChildCount(); j++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(j));
                }
            }
        }
        throw new AssertionError("no dialog view shown");
    }

    /** A call of the test itself to the stand-in servers (what the billing service or the draw would send). */
    static String call(String path) throws IOException {
        try (InputStream in = new URL(ApiServer.start(0) + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * In a chat, the emoji panel's add button opens the emoji mall, which lists the
     * stand-in's emoji packages; its settings button leads through the downloaded emoji to the
     * whole mall: point packages, raffles and goods, a product's page (with its source and
     * address) and its QR code, which names the product.
     */
    @Test
    public void browseTheMall() throws Exception {
        ChatActivity chat = openChat(DORA);
        EmojiView emojiPanel = chat.findViewById(R.id.emoji_pageview);
        host.tap(emojiPanel.addButton);
        ProductListActivity emojiMall = host.follow(ProductListActivity.class);
        assertFalse("only the emoji mall", emojiMall.top_menu_layout.isShown());
        EmojiMallFragment emoji = (EmojiMallFragment) emojiMall.currentFragment;
        host.await("the emoji packages listed", () -> rows(emoji.listView).contains("Smile pack"));
        host.back(emojiMall);

        ProductListActivity mall = openMall(chat);
        mall.findViewById(R.id.menu_points_mall_layout).performClick();
        VirtualMallFragment points = (VirtualMallFragment) mall.currentFragment;
        host.await("the point packages offered", () -> points.quantitySpinner.getCount() == 2);
        assertEquals("100 points", texts(points.quantitySpinner).get(0));
        assertEquals("10Yuan", points.totalPriceView.getText().toString());

        mall.findViewById(R.id.menu_raffle_mall_layout).performClick();
        RaffleMallFragment raffles = (RaffleMallFragment) mall.currentFragment;
        host.await("the raffles listed", () -> rows(raffles.gridView).contains("Civet mug"));

        ProductDetailActivity detail = openGoods(mall, 0);
        assertEquals("Civet mug", detail.goodsTitleTv.getText().toString());
        assertEquals("30Points", detail.goodsPriceTv.getText().toString());
        assertEquals("5", detail.goodsQtyTv.getText().toString());
        assertEquals(": Civet shop", detail.goodsSourceTv.getText().toString());
        assertEquals(detail.getString(R.string.address_title) + "Civet shop, Market Street 1", detail.addressTitle.getText().toString());

        detail.mallQrcodeButton.performClick();
        ProductQRCodeActivity code = host.follow(ProductQRCodeActivity.class);
        host.await("the code drawn", () -> code.qrCodeImageView.getBackground() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) code.qrCodeImageView.getBackground()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        assertTrue(text, text.startsWith(AppConstant.apiBaseUrl + "home/down?productId="));

        // the older pager screen (nothing starts it: opened as its manifest entry): its more page's shop opens the mall
        SelranoFragmentViewPagerActivity pager = host.start(SelranoFragmentViewPagerActivity.class,
                new Intent(host.app, SelranoFragmentViewPagerActivity.class));
        pager.findViewById(R.id.main_tab_more_layout).performClick();
        host.idle();
        View shop = shownText(pager.findViewById(R.id.more_viewpager), pager.getString(R.string.more_shop));
        View entry = shop;
        while (!(entry.getParent() instanceof AdapterView)) {
            entry = (View) entry.getParent();
        }
        AdapterView<?> page = (AdapterView<?>) entry.getParent();
        page.performItemClick(entry, page.getPositionForView(entry), 0);
        assertTrue(host.follow(ProductListActivity.class).top_menu_layout.isShown());
    }

    /** Picks the first region of each level of the address form, each level loaded from the stand-in when the one above is picked. */
    void pickRegions(AddRecieveAddressActivity form) {
        Spinner[] levels = {form.provinceSpinner, form.citySpinner, form.countySpinner, form.streetSpinner};
        for (int i = 0; i < levels.length; i++) {
            Spinner level = levels[i];
            host.await("the regions of a level loaded", () -> level.getCount() > 1);
            level.setSelection(1, true);
            int at = i;
            host.await("the region picked at level " + i, () -> ((DirectoryAddress) level.getItemAtPosition(1)).getName()
                    .equals(new String[]{form.provinceName, form.cityName, form.countyName, form.streetName}[at]));
        }
    }

    /**
     * Buying goods, the user has no address yet; from the order form she opens her
     * addresses and adds one (first without a name: refused, nothing kept), then edits it; the
     * stand-in keeps it and the list shows it.
     */
    @Test
    public void addAndEditAddress() throws Exception {
        ProductDetailActivity detail = openGoods(openMall(openChat(DORA)), 1);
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
        host.returned(form);
        assertEquals(Arrays.asList("Receiver: Dora / 13900001111", "North ProvinceHarbor CityOld TownMarket Street"), rows(list.addressListView));

        list.addressListView.getOnItemLongClickListener().onItemLongClick(list.addressListView, list.addressListView.getChildAt(0), 0, 0);
        shownDialog().findViewWithTag(host.app.getString(R.string.modify_address)).performClick();
        AddRecieveAddressActivity edit = host.follow(AddRecieveAddressActivity.class);
        assertEquals("Dora", edit.nameView.getText().toString());
        edit.nameView.setText("Dora Lee");
        edit.confirmButton.performClick();
        host.await("the address saved", edit::isFinishing);
        host.returned(edit);
        assertEquals(Arrays.asList("Receiver: Dora Lee / 13900001111", "North ProvinceHarbor CityOld TownMarket Street"), rows(list.addressListView));
    }

    /**
     * Fern orders a notebook to her address; her points do not pay for it, so she buys a
     * point package; the billing page answers unpaid and both orders stay unpaid until the
     * billing service's notice (the test's call) marks the package paid; the order list then
     * shows it complete, and the notebook's order shows what she ordered, still to pay.
     */
    @Test
    public void orderAndPay() throws Exception {
        ProductDetailActivity detail = openGoods(openMall(openChat(FERN)), 1);
        detail.buyButton.performClick();
        SubmitOrderActivity form = host.follow(SubmitOrderActivity.class);
        assertEquals("Receiver: Fern / 13900003333", form.userNameText.getText().toString());
        form.commitButton.performClick();
        OrderConfirmActivity notebook = host.follow(OrderConfirmActivity.class);
        String notebookNo = notebook.orderNoView.getText().toString();
        assertEquals("12Points", notebook.orderTotalView.getText().toString());

        notebook.payCommitButton.performClick();
        host.await("the points checked", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        confirm();
        ProductListActivity pointsMall = host.follow(ProductListActivity.class);
        VirtualMallFragment points = (VirtualMallFragment) pointsMall.currentFragment;
        host.await("the point packages offered", () -> "10Yuan".equals(points.totalPriceView.getText().toString()));
        points.commitButton.performClick();
        confirm();
        OrderConfirmActivity pack = host.follow(OrderConfirmActivity.class);
        String packNo = pack.orderNoView.getText().toString();
        assertEquals("10Yuan", pack.orderTotalView.getText().toString());
        pack.payCommitButton.performClick();
        confirm();
        WebViewActivity billing = host.follow(WebViewActivity.class);
        host.idle();
        assertTrue("the page takes the room", billing.fragment.webView.getHeight() > billing.getWindow().getDecorView().getHeight() / 2);
        String page = billing.getIntent().getStringExtra("url.key");
        assertTrue(page, page.contains("paySelranoCheck.php?tradeno=" + packNo));
        assertTrue(call(page.substring(page.indexOf("mall/"))).contains("unpaid"));
        // the wallet page (nothing starts it: opened as its manifest entry with the page it reads) loads it
        FoxPayActivity wallet = host.start(FoxPayActivity.class, new Intent(host.app, FoxPayActivity.class).putExtra("url", page));
        assertEquals(page, shadowOf((WebView) wallet.findViewById(R.id.cmpay_webview)).getLastLoadedUrl());

        OrderListActivity orders = host.start(OrderListActivity.class, new Intent(host.app, OrderListActivity.class));
        host.await("both orders listed unpaid", () -> rows(orders.listView).containsAll(Arrays.asList(packNo, notebookNo))
                && rows(orders.listView).stream().filter("Unpaid"::equals).count() == 2);
        assertEquals("success", call("mall/selrano2016/payNotify.php?tradeno=" + packNo));
        OrderListActivity paid = host.start(OrderListActivity.class, new Intent(host.app, OrderListActivity.class));
        host.await("the package paid", () -> rows(paid.listView).containsAll(Arrays.asList(packNo, "Complete", notebookNo, "Unpaid")));

        int at = rows(paid.listView).indexOf(notebookNo) == 0 ? 0 : 1;
        paid.listView.performItemClick(paid.listView.getChildAt(at), at, at);
        OrderDetailAvtivity shown = host.follow(OrderDetailAvtivity.class);
        host.await("the order shown", () -> shown.findViewById(R.id.order_detail_layout).isShown());
        assertEquals("Unpaid", ((TextView) shown.findViewById(R.id.order_state_tv)).getText().toString());
        assertTrue(rows(shown.findViewById(R.id.product_listview_lstv)).contains("Notebook"));
        assertTrue(shown.findViewById(R.id.pay_commit_btn).isShown());
    }

    /**
     * The return options of an order (started by nothing in the app: opened as its manifest
     * entry) lead to the return form as points back or as goods back; submitting it shows that
     * the request waits, as the code does (it sends and keeps nothing); the goods-back form's
     * submit does nothing.
     */
    @Test
    public void applyForReturn() {
        host.signIn(GINA, "Civet" + GINA);
        RetreatOptionActivity options = host.start(RetreatOptionActivity.class,
                new Intent(host.app, RetreatOptionActivity.class).putExtra("order_id", "100001"));
        options.findViewById(R.id.point_retreat_btn).performClick();
        ApplyRrtreatActivity points = host.follow(ApplyRrtreatActivity.class);
        assertEquals(host.app.getString(R.string.only_return_civetbean), points.serviceSpinner.getSelectedItem());
        assertTrue(points.receiveFlagLayout.isShown());
        points.submitButton.performClick();
        assertEquals(host.app.getString(R.string.waitfor_apply_return_civetbean),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        options.findViewById(R.id.product_retreat_btn).performClick();
        ApplyRrtreatActivity goods = host.follow(ApplyRrtreatActivity.class);
        assertEquals(host.app.getString(R.string.return_money_goods), goods.serviceSpinner.getSelectedItem());
        assertFalse(goods.receiveFlagLayout.isShown());

        SubmitRetreatActivity send = host.start(SubmitRetreatActivity.class, new Intent(host.app, SubmitRetreatActivity.class));
        send.findViewById(R.id.submit_retreat_btn).performClick();
        assertNull(host.nextStarted());
    }

    /**
     * Hugo (50 points from the stand-in's start) joins the mug raffle with his password;
     * his ticket is created and listed waiting; when the draw comes (the test's call) it wins,
     * and its page and the winners list show it.
     */
    @Test
    public void joinRaffleAndSeeWinners() throws Exception {
        ProductListActivity mall = openMall(openChat(HUGO));
        mall.findViewById(R.id.menu_raffle_mall_layout).performClick();
        RaffleMallFragment raffles = (RaffleMallFragment) mall.currentFragment;
        host.await("the raffles listed", () -> rows(raffles.gridView).contains("Civet mug"));
        RaffleProductItem mug = (RaffleProductItem) raffles.gridView.getChildAt(0);
        mug.holder.raffleButton.performClick();
        // the check's progress dialog (no buttons) shows first; the points dialog replaces it
        host.await("the points checked", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shownDialog().positiveButton.isShown());
        host.tap(shownDialog().positiveButton);
        mug.dialog.editText.setText("Civet" + HUGO);
        host.await("the password dialog laid out", () -> mug.dialog.editText.getHeight() > 0 && mug.dialog.positiveButton.getHeight() > 0);
        int[] field = new int[2], ok = new int[2], cancel = new int[2];
        mug.dialog.editText.getLocationInWindow(field);
        mug.dialog.positiveButton.getLocationInWindow(ok);
        mug.dialog.negativeButton.getLocationInWindow(cancel);
        assertTrue("the buttons in one row below the field", ok[1] == cancel[1] && ok[1] >= field[1] + mug.dialog.editText.getHeight());
        host.tap(mug.dialog.positiveButton);
        CreateRaffleTicketActivity created = host.follow(CreateRaffleTicketActivity.class);
        String ticket = ((TextView) created.findViewById(R.id.ticket_no)).getText().toString();
        assertEquals("5Points", ((TextView) created.findViewById(R.id.ticket_total)).getText().toString());

        created.findViewById(R.id.raffle_tickets_list).performClick();
        RaffleTicketsListActivity tickets = host.follow(RaffleTicketsListActivity.class);
        host.await("the ticket listed", () -> rows(tickets.listView).containsAll(Arrays.asList("Civet mug", "Waiting for the draw")));
        assertEquals("true", call("mall/stub/drawraffle?activityId=501"));

        tickets.listView.performItemClick(tickets.listView.getChildAt(0), 0, 0);
        RaffleTicketDetailActivity detail = host.follow(RaffleTicketDetailActivity.class);
        host.await("the ticket shown", () -> detail.ticketDetailLayout.isShown());
        assertEquals(ticket, detail.ticketNoText.getText().toString());
        assertEquals("Won", detail.ticketStateText.getText().toString());
        detail.lookWinnersButton.performClick();
        RaffleTicketWinnersActivity winners = host.follow(RaffleTicketWinnersActivity.class);
        host.await("the winners listed", () -> rows(winners.winnersListView).contains("Hugo"));
    }

    /**
     * The tickets' tabs: Gina opens her raffle tickets from the raffle mall; once the
     * waiting tab has loaded, going back to the all tab (loaded already) leaves no refresh
     * spinning.
     */
    @Test
    public void raffleTicketTabLoadedBeforeStopsTheSpinner() throws Exception {
        ProductListActivity mall = openMall(openChat(GINA));
        mall.findViewById(R.id.menu_raffle_mall_layout).performClick();
        RaffleMallFragment raffles = (RaffleMallFragment) mall.currentFragment;
        host.await("the raffles listed", () -> rows(raffles.gridView).contains("Civet mug"));
        host.tap(raffles.getView().findViewById(R.id.menu_tickets_layout));
        RaffleTicketsListActivity tickets = host.follow(RaffleTicketsListActivity.class);
        host.await("all tickets loaded", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

        host.tap(tickets.findViewById(R.id.menu_unpay_layout));
        host.await("the waiting tickets loaded", () -> !tickets.refreshLayout.isRefreshing());
        host.tap(tickets.findViewById(R.id.menu_allorder_layout));
        host.idle();
        assertFalse("no refresh spinning", tickets.refreshLayout.isRefreshing());
    }

    /**
     * Iris buys 100 points; once the billing service reports the order paid (the test's
     * call), her points page (opened as its manifest entry: nothing in the app starts it) shows
     * 100 and the purchase, and where her points came from.
     */
    @Test
    public void pointsAfterAnOrder() throws Exception {
        ProductListActivity mall = openMall(openChat(IRIS));
        mall.findViewById(R.id.menu_points_mall_layout).performClick();
        VirtualMallFragment points = (VirtualMallFragment) mall.currentFragment;
        host.await("the point packages offered", () -> "10Yuan".equals(points.totalPriceView.getText().toString()));
        points.commitButton.performClick();
        confirm();
        OrderConfirmActivity order = host.follow(OrderConfirmActivity.class);
        String orderNo = order.orderNoView.getText().toString();
        assertEquals("success", call("mall/selrano2016/payNotify.php?tradeno=" + orderNo));

        IntegralManagerActivity account = host.start(IntegralManagerActivity.class, new Intent(host.app, IntegralManagerActivity.class));
        ListView history = account.findViewById(R.id.integral_listView);
        host.await("the purchase listed", () -> rows(history).containsAll(Arrays.asList("Order " + orderNo, "+100")));
        assertEquals("100", ((TextView) account.findViewById(R.id.integral_total_tv)).getText().toString());
        account.findViewById(R.id.buy_layout).performClick();
        SourceOfIntegralAndCountActivity sources = host.follow(SourceOfIntegralAndCountActivity.class);
        host.await("where they came from", () -> rows(sources.listView).containsAll(Arrays.asList("Purchase", "100")));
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

    /** The view under root that shows the text. */
    static View shownText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shownText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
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
