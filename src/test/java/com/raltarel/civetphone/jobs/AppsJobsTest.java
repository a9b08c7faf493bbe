package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Button;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.util.app.AppManager;
import com.raltarel.civetphone.app.fragment.GameDetailFragmentActivity;
import com.raltarel.civetphone.app.fragment.SelranoFragmentViewPagerActivity;
import com.raltarel.civetphone.app.fragment.main.MainTabConfig;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.AdvertisementActivity;
import com.raltarel.civetphone.app.ui.AppManagerActivity;
import com.raltarel.civetphone.app.ui.GameListActivity;
import com.raltarel.civetphone.app.ui.GameMainActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.CustomerCenterActivity;
import com.raltarel.civetphone.app.ui.DownloadSelranoByQRCodeActivity;
import com.raltarel.civetphone.app.ui.EditOaMenuListActivity;
import com.raltarel.civetphone.app.ui.EditOaModuleActivity;
import com.raltarel.civetphone.app.ui.LoginActivity;
import com.raltarel.civetphone.app.ui.LoginByPhoneActivity;
import com.raltarel.civetphone.app.ui.MoreFunctionActivity;
import com.raltarel.civetphone.app.ui.OaInfoBackUpAndRestoreActivity;
import com.raltarel.civetphone.app.ui.PreShareActivity;
import com.raltarel.civetphone.app.ui.PublicServicePlatformActivity;
import com.raltarel.civetphone.app.ui.RepeatMessageHasSearchActivity;
import com.raltarel.civetphone.app.ui.ShareActivity;
import com.raltarel.civetphone.app.ui.SearchSubscribeActivity;
import com.raltarel.civetphone.app.ui.SelranoMailWeb;
import com.raltarel.civetphone.app.ui.SettingsAccountActivity;
import com.raltarel.civetphone.app.ui.SubscribeDetailActivity;
import com.raltarel.civetphone.app.ui.SubscriptionPlatformActivity;
import com.raltarel.civetphone.app.ui.WebVideoActivity;
import com.raltarel.civetphone.app.ui.WebviewForAdv;
import com.raltarel.civetphone.model.bean.message.AdvertisementBean;
import com.raltarel.civetphone.stub.ApiServer;
import com.raltarel.civetphone.stub.AppsApi;
import com.raltarel.view.widget.FriendView.ScrollFeatureLayout;
import com.raltarel.view.widget.OAFunc.OAFuncGridView;
import com.raltarel.civetphone.view.widget.PublicPlatformListView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.woxthebox.draglistview.DragListView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.contact.MessageParser;
import app.message.BaseMsg;
import app.message.MediaMsg;
import app.message.NormalMessage;
import app.store.MessageDao;
import app.util.SelranoUtil;
import selrano.config.AppConstant;

/** The apps tab's office modules and the screens behind the apps tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHarness.WorkQueue.class, TabsJobsTest.PostingWebView.class})
public class AppsJobsTest {

    /** Accounts whose office settings the tests change (stubs/server/accounts.txt). */
    static final String MONA = "11501", MONA_PASSWORD = "Civet11501";
    static final String NED = "11502", NED_PASSWORD = "Civet11502";
    static final String OPAL = "11503", OPAL_PASSWORD = "Civet11503";
    static final String PIET = "11504", PIET_PASSWORD = "Civet11504";
    static final String RHEA = "11505", RHEA_PASSWORD = "Civet11505";

    private final AppHarness host = new AppHarness();
    private XMPPConnection other;

    @After
    public void tearDown() throws XMPPException {
        if (other != null) {
            new OfflineMessageManager(other).deleteMessages();
            other.disconnect();
        }
        host.close();
    }

    /**
     * Opens the apps tab; waits until it has fetched its modules and its office module is shown. A tab
     * made before the sign-in stored the user's card fetched nothing and shows Load again: the user taps it.
     */
    private View appsTab(SelranoMainActivity main) {
        main.findViewById(MainTabConfig.getTabLayoutIds()[2]).performClick();
        View apps = main.fragments[2].getView();
        host.await("the modules fetched", () -> !fetchingModules());
        if (apps.findViewById(R.id.load_again).isShown()) {
            host.tap(apps.findViewById(R.id.load_again));
            host.await("the modules fetched", () -> !fetchingModules());
        }
        host.await("the modules served", () -> functions(apps).size() > 0);
        return apps;
    }

    /**
     * From the apps tab the user edits the office module's functions: removes Attendance,
     * adds it back (it goes last), saves; the tab shows the new order. Phone meeting, put last the
     * same way, shows its name of two lines whole beside names of one. After her sign-out the next
     * account's tab shows neither her layout nor her quick-block choice.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as on a device
    public void editTheOfficeFunctions() {
        SelranoMainActivity main = host.signInAndStartAgain(MONA, MONA_PASSWORD);
        View apps = appsTab(main);
        assertEquals(Arrays.asList("Phone meeting", "Attendance", "Leave"), functions(apps));
        apps.findViewById(R.id.tv_oa_edit).performClick();
        EditOaMenuListActivity edit = host.followOver(main, EditOaMenuListActivity.class);
        dismissIntro();
        RecyclerView enabled = edit.enabledListView.getRecyclerView();
        assertEquals(Arrays.asList("Phone meeting", "Attendance", "Leave"), cells(enabled));
        cell(enabled, "Attendance").findViewById(R.id.drag_img).performClick();
        host.advance(Duration.ofMillis(20));
        assertEquals(Arrays.asList("Phone meeting", "Leave"), cells(enabled));
        RecyclerView disabled = edit.disabledListView.getRecyclerView();
        assertEquals(Arrays.asList("Attendance"), cells(disabled));
        cell(disabled, "Attendance").findViewById(R.id.drag_img).performClick();
        host.advance(Duration.ofMillis(20));
        assertEquals(Arrays.asList("Phone meeting", "Leave", "Attendance"), cells(enabled));
        edit.findViewById(R.id.set).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.returned(edit);
        host.await("the tab redrawn", () -> functions(apps).size() > 0);
        assertEquals(Arrays.asList("Phone meeting", "Leave", "Attendance"), functions(apps));
        host.restart();
        SelranoMainActivity next = host.startApp(SelranoMainActivity.class);
        host.awaitState(3);
        View again = appsTab(next);
        assertEquals(Arrays.asList("Phone meeting", "Leave", "Attendance"), functions(again));

        // the page editor takes the module off the tab, then puts it back
        for (boolean shown : new boolean[]{false, true}) {
            again.findViewById(R.id.edit_bt).performClick();
            EditOaModuleActivity modules = host.followOver(next, EditOaModuleActivity.class);
            dismissIntro();
            RecyclerView list = ((DragListView) modules.findViewById(shown ? R.id.list_modules2 : R.id.list_modules)).getRecyclerView();
            assertEquals(Arrays.asList("Office"), cells(list));
            list.getChildAt(0).findViewById(R.id.is_enable).performClick();
            modules.findViewById(R.id.set).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.returned(modules);
            host.await("the tab redrawn", () -> functions(again).isEmpty() != shown);
            assertEquals(shown ? Arrays.asList("Phone meeting", "Leave", "Attendance") : Arrays.asList(), functions(again));
        }

        // Phone meeting, taken off and put back, goes last: its name of two lines shows whole beside names of one
        host.tap(again.findViewById(R.id.tv_oa_edit));
        EditOaMenuListActivity order = host.followOver(next, EditOaMenuListActivity.class);
        dismissIntro();
        RecyclerView on = order.enabledListView.getRecyclerView(), off = order.disabledListView.getRecyclerView();
        host.tap(cell(on, "Phone meeting").findViewById(R.id.drag_img));
        host.await("Phone meeting taken off", () -> cells(off).contains("Phone meeting"));
        host.tap(cell(off, "Phone meeting").findViewById(R.id.drag_img));
        host.await("Phone meeting put back", () -> cells(on).size() == 3);
        host.tap(order.findViewById(R.id.set));
        host.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        host.returned(order);
        host.await("the tab redrawn", () -> functions(again).size() > 0);
        assertEquals(Arrays.asList("Leave", "Attendance", "Phone meeting"), functions(again));
        TextView name = null;
        for (View v : all(again)) {
            if (v.getId() == R.id.tv_name && v.isShown() && ((TextView) v).getText().toString().equals("Phone meeting")) {
                name = (TextView) v;
            }
        }
        View cell = (View) name.getParent(), page = (View) cell.getParent();
        assertEquals(2, name.getLayout().getLineCount());
        assertTrue("the name's lines all shown", name.getTotalPaddingTop() + name.getLayout().getLineBottom(1) <= name.getHeight());
        assertTrue("the cell, " + cell.getHeight() + " px high, within its page's " + page.getHeight(), cell.getBottom() <= page.getHeight());

        // she takes her quick block off and signs out; Ned, signing in next, gets the module's functions and his own quick block
        host.tap(again.findViewById(R.id.edit_bt));
        EditOaModuleActivity top = host.followOver(next, EditOaModuleActivity.class);
        dismissIntro();
        host.tap(cell(((DragListView) top.findViewById(R.id.list_top_modules)).getRecyclerView(), top.getString(R.string.oa_fast_personalinfo)).findViewById(R.id.is_enable));
        host.tap(top.findViewById(R.id.set));
        host.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        host.returned(top);
        host.await("the quick block taken off", () -> !again.findViewById(R.id.oa_fast_view_layout).isShown());
        host.tap(next.findViewById(R.id.menu_more_layout));
        host.tap(next.fragments[4].getView().findViewById(R.id.account_safe));
        host.tap(host.followOver(next, SettingsAccountActivity.class).findViewById(R.id.logoutbtn));
        LoginActivity login = host.follow(LoginActivity.class);
        AppHarness.type(login, NED, NED_PASSWORD);
        host.tap(login.findViewById(R.id.login_button));
        SelranoMainActivity his = host.follow(SelranoMainActivity.class);
        host.awaitSignedIn(NED);
        View tab = appsTab(his);
        host.await("his functions shown", () -> functions(tab).size() == 3);
        assertTrue("his quick block shown", tab.findViewById(R.id.oa_fast_view_layout).isShown());
        assertEquals(Arrays.asList("Phone meeting", "Attendance", "Leave"), functions(tab));
    }

    /**
     * In the page editor the user takes her quick block off and presses Back without saving:
     * the editor asks before it drops the change, as it does for the modules. She leaves, and the tab
     * keeps its quick block.
     */
    @Test
    public void pageEditorAsksBeforeDroppingAQuickBlockChange() {
        SelranoMainActivity main = host.signIn(NED, NED_PASSWORD);
        View apps = appsTab(main);
        host.tap(apps.findViewById(R.id.edit_bt));
        EditOaModuleActivity editor = host.followOver(main, EditOaModuleActivity.class);
        dismissIntro();
        host.tap(cell(((DragListView) editor.findViewById(R.id.list_top_modules)).getRecyclerView(), editor.getString(R.string.oa_fast_personalinfo)).findViewById(R.id.is_enable));
        host.back(editor);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue("asked before leaving", !editor.isFinishing() && ask.isShowing() && ask.findViewById(R.id.button_confirm) != null);
        host.tap(ask.findViewById(R.id.button_confirm));
        assertTrue(editor.isFinishing() && !ask.isShowing());
        host.returned(editor);
        assertTrue("the quick block kept", apps.findViewById(R.id.oa_fast_view_layout).isShown());
    }

    /**
     * Whether the apps tab's fetch of the modules (ISelranoFragment.getOaFromWeb's thread, started
     * as the tab is made) still runs: it empties the stored functions, fetches them again and writes
     * back the layout it read, so an edit saved meanwhile is drawn without functions or undone.
     */
    private static boolean fetchingModules() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getEnclosingMethod() != null
                && t.getClass().getEnclosingMethod().getName().equals("getOaFromWeb"));
    }

    /** Closes the first-run introduction an editor shows. */
    private void dismissIntro() {
        Dialog intro = ShadowDialog.getLatestDialog();
        if (intro != null && intro.isShowing() && intro.findViewById(R.id.scroll_images) != null) {
            host.tap(intro.findViewById(R.id.button_confirm));
        }
        host.advance(Duration.ofMillis(20));
    }

    /**
     * From the contacts tab Ned opens the subscription accounts; the Services sort lists
     * iCivet; the search finds it (a key that matches nothing shows the empty notice), its box
     * unticked; the box follows it and leaves it again, the results kept; its card follows it,
     * opens its chat, where the account's own message shows, and leaves it again.
     */
    @Test
    public void followASubscriptionAccountAndReadIt() throws Exception {
        SelranoMainActivity main = host.signIn(NED, NED_PASSWORD);
        main.findViewById(MainTabConfig.getTabLayoutIds()[0]).performClick();
        host.await("the contacts header's cards", () -> main.fragments[0].getView().findViewById(R.id.fk_work) != null
                && ((RecyclerView) main.fragments[0].getView().findViewById(R.id.fk_work)).getChildCount() > 1);
        View channel = ((RecyclerView) main.fragments[0].getView().findViewById(R.id.fk_work)).getChildAt(1);
        assertTrue("the subscriptions' card", ContactsJobsTest.shows(channel, main.getString(R.string.channel)));
        host.tap(channel);
        SubscriptionPlatformActivity platform = host.followOver(main, SubscriptionPlatformActivity.class);
        ListView sorts = platform.findViewById(R.id.left_listview);
        host.await("the sorts listed", () -> sorts.getChildCount() == 2);
        sorts.performItemClick(sorts.getChildAt(1), 1, 1);
        ListView accounts = platform.findViewById(R.id.right_listview);
        host.await("the sort's accounts listed", () -> rows(accounts).contains("iCivet"));

        platform.findViewById(R.id.sub_search).performClick();
        SearchSubscribeActivity search = host.followOver(platform, SearchSubscribeActivity.class);
        EditText key = search.findViewById(R.id.search_subscribe_edit);
        key.setText("nothing like it");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.await("the empty notice", () -> search.findViewById(R.id.search_subscribe_empty).isShown());
        key.setText("civet");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.search_subscribe_list);
        host.await("iCivet found", () -> rows(found).contains("iCivet"));
        // the result's box shows the account's state; a tap on it follows or leaves the account, the results kept
        assertFalse("not followed yet", ((android.widget.CheckBox) found.getChildAt(0).findViewById(R.id.no_sub)).isChecked());
        for (boolean follow : new boolean[] {true, false}) {
            host.tap(found.getChildAt(0).findViewById(R.id.no_sub));
            host.await("the box's change answered and the list laid out", () -> !ShadowDialog.getLatestDialog().isShowing() && !found.isLayoutRequested());
            assertEquals(follow, follows(NED));
            assertTrue("the results kept", rows(found).contains("iCivet"));
            assertEquals(follow, ((android.widget.CheckBox) found.getChildAt(0).findViewById(R.id.no_sub)).isChecked());
        }
        found.performItemClick(found.getChildAt(0), 0, 0);
        SubscribeDetailActivity card = host.followOver(search, SubscribeDetailActivity.class);
        assertEquals("iCivet", ((TextView) card.findViewById(R.id.icon_name)).getText().toString());

        card.findViewById(R.id.pay_attention_btn).performClick();
        host.await("followed", () -> card.findViewById(R.id.cancel_attention_btn).isShown());
        assertTrue(follows(NED));
        card.findViewById(R.id.view_message_btn).performClick();
        ChatActivity chat = host.followOver(card, ChatActivity.class);
        host.onTop(chat);
        assertEquals("iCivet", ((TextView) chat.findViewById(R.id.ivTitleName)).getText().toString());
        other = publicAccount();
        NormalMessage text = new NormalMessage();
        text.setText("Welcome to iCivet");
        Message message = new Message(NED + "@localhost", Message.Type.chat);
        message.setBody(text.toXml());
        other.sendPacket(message);
        ListView list = chat.findViewById(R.id.chat_list);
        host.await("the account's message shown", () -> rows(list).contains("Welcome to iCivet"));

        host.back(chat);
        card.findViewById(R.id.cancel_attention_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.await("left", () -> card.findViewById(R.id.pay_attention_btn).isShown());
        assertFalse(follows(NED));
    }

    /**
     * Another app shares a text, then a picture file, into the app (ACTION_SEND to
     * PreShareActivity, as the host sends it); Opal, signed in, shares each to a chat with Piet,
     * whose client gets it. Signed out, a share opens the login screen first.
     */
    @Test
    public void shareIntoAChat() throws Exception {
        other = signInOther(PIET, PIET_PASSWORD);
        PacketCollector inbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared note")
                .setClass(host.app, PreShareActivity.class);
        host.start(PreShareActivity.class, text);
        host.follow(LoginActivity.class);
        host.restart();

        SelranoMainActivity main = host.signIn(OPAL, OPAL_PASSWORD);
        host.onTop(main);
        shareTo(text, "Piet");
        assertEquals("Shared note", ((NormalMessage) MessageParser.parseMessage(((Message) inbox.nextResult(AppHarness.TIMEOUT_MS)).getBody())).getText());

        File picture = File.createTempFile("shared", ".png");
        picture.deleteOnExit();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shareTo(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))
                .setClass(host.app, PreShareActivity.class), "Piet");
        Message got = (Message) inbox.nextResult(AppHarness.TIMEOUT_MS);
        assertTrue(got.getBody(), MessageParser.parseMessage(got.getBody()) instanceof MediaMsg);
    }

    /** The host hands the share to the app; the user shares it to a friend, found by name, ticked and confirmed. */
    private void shareTo(Intent share, String name) {
        host.start(PreShareActivity.class, share);
        ShareActivity sheet = host.follow(ShareActivity.class);
        sheet.findViewById(R.id.share_friends).performClick();
        RepeatMessageHasSearchActivity pick = host.followOver(sheet, RepeatMessageHasSearchActivity.class);
        RecyclerView chats = pick.findViewById(R.id.chat_recyclerView);
        ((SearchView) pick.findViewById(R.id.search_contacter)).setQuery(name, false);
        host.await(name + " found", () -> chats.getChildCount() > 1 && texts(chats.getChildAt(1)).contains(name)
                && chats.getChildAt(1).getHeight() > 0);
        chats.getChildAt(1).performClick();
        pick.findViewById(R.id.submit_choose).performClick(); // the search is cleared first
        pick.findViewById(R.id.submit_choose).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
        host.returned(pick);
    }

    /** Another account's own client on the chat server. */
    private static XMPPConnection signInOther(String account, String password) throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1",
                Integer.parseInt(System.getenv("CIVET_XMPP_PORT")), "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        c.login(account, password, "test");
        return c;
    }

    /**
     * From account settings Rhea opens the office backup; with none kept, a restore says
     * so; she backs up the apps tab's layout; her store emptied, the restore (from the more
     * functions screen, started as its host would) asks, then puts the layout back.
     */
    @Test
    public void backUpAndRestoreTheOfficeLayout() {
        SelranoMainActivity main = host.signInAndStartAgain(RHEA, RHEA_PASSWORD);
        appsTab(main);
        main.findViewById(R.id.menu_more_layout).performClick();
        host.tap(main.fragments[4].getView().findViewById(R.id.account_safe));
        SettingsAccountActivity account = host.followOver(main, SettingsAccountActivity.class);
        account.findViewById(R.id.backup_and_restore).performClick();
        OaInfoBackUpAndRestoreActivity backup = host.followOver(account, OaInfoBackUpAndRestoreActivity.class);
        assertTrue(inWindow(backup.findViewById(R.id.chat_his_backup)) && inWindow(backup.findViewById(R.id.chat_his_restore)));
        // the screen's own look-up answers first: its empty answer's toast, shown after the restore's, hid that answer
        host.await("the backup looked up", () -> backup.findViewById(R.id.time).getVisibility() == View.GONE);
        backup.findViewById(R.id.chat_his_restore).performClick();
        awaitToast(R.string.get_backup_history_fail);
        backup.findViewById(R.id.chat_his_backup).performClick();
        awaitToast(R.string.backup_oa_success);
        SharedPreferences store = host.app.getSharedPreferences(SelranoUtil.PREFS_NAME, 0);
        String layout = store.getString("OaInfo", "");
        assertTrue(layout, layout.contains("zsf_GetLeaveInfo"));
        store.edit().remove("OaInfo").commit();
        host.back(backup);

        MoreFunctionActivity more = host.start(MoreFunctionActivity.class, new Intent(host.app, MoreFunctionActivity.class));
        assertTrue(inWindow(more.findViewById(R.id.oa_backup_restore)));
        more.findViewById(R.id.oa_backup_restore).performClick();
        OaInfoBackUpAndRestoreActivity restore = host.followOver(more, OaInfoBackUpAndRestoreActivity.class);
        // the screen's own look-up of the backup as it opens answers first (its handler hides the time
        // nothing stores and dismisses the screen's dialogs: on a loaded machine it closed the question)
        host.await("the backup looked up", () -> restore.findViewById(R.id.time).getVisibility() == View.GONE);
        restore.findViewById(R.id.chat_his_restore).performClick();
        host.await("the restore asked", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.restore_oa_success);
        assertEquals(layout, store.getString("OaInfo", ""));
    }

    /** The system web view the page's web view shows its page in. */
    private static WebView systemWebView(Activity page) {
        WebView web = null;
        for (View v : all(page.findViewById(R.id.webView))) {
            if (v instanceof WebView) {
                web = (WebView) v;
            }
        }
        return web;
    }

    private void awaitToast(int text) {
        host.await(host.app.getString(text), () -> host.app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The help and download pages: from the sign-in by phone, the help centre shows the
     * questions the web API serves; signed in, Piet, who does not follow the help account, taps
     * the more tab's Help and feedback and the help account's chat opens, titled with its name, where
     * his feedback reaches the account and is kept sent; the download page
     * (started as its host would) shows a code that reads as the app's download address.
     */
    @Test
    public void helpAndDownloadPagesShow() throws Exception {
        LoginActivity login = host.startApp(LoginActivity.class);
        login.findViewById(R.id.login_by_phone).performClick();
        LoginByPhoneActivity byPhone = host.followOver(login, LoginByPhoneActivity.class);
        byPhone.findViewById(R.id.help_center).performClick();
        CustomerCenterActivity help = host.followOver(byPhone, CustomerCenterActivity.class);
        RecyclerView questions = help.findViewById(R.id.recyclerview);
        host.await("the questions shown", () -> rows(questions).containsAll(List.of("How do I sign in by phone?", "I forgot my password")));

        SelranoMainActivity main = host.signIn(PIET, PIET_PASSWORD);
        main.findViewById(R.id.menu_more_layout).performClick();
        host.tap(main.fragments[4].getView().findViewById(R.id.help_and_reply));
        ChatActivity helpChat = host.followOver(main, ChatActivity.class);
        assertEquals("iCivet", ((TextView) helpChat.findViewById(R.id.ivTitleName)).getText().toString());
        String feedback = "the ferry timetable page stays blank";
        ((EditText) helpChat.findViewById(R.id.chat_content)).setText(feedback);
        host.tap(helpChat.findViewById(R.id.chat_sendbtn));
        host.await("the feedback kept for the help account", () -> AppsApi.messagesTo("icivet").stream()
                .anyMatch(m -> m.get("subscriber").getAsString().equals(PIET) && m.get("msg").getAsString().equals(feedback)));
        host.await("the feedback stored as sent", () -> MessageDao.getInstance(host.app).getMessages("public_icivet@localhost", 0, 20).stream()
                .anyMatch(m -> m.getContent().contains(feedback) && m.getDirection() == 1));
        assertTrue("the feedback shown", rows(helpChat.findViewById(R.id.chat_list)).contains(feedback));

        DownloadSelranoByQRCodeActivity download = host.start(DownloadSelranoByQRCodeActivity.class,
                new Intent(host.app, DownloadSelranoByQRCodeActivity.class));
        ImageView code = download.findViewById(R.id.qrcodeImg);
        host.await("the code shown", () -> code.getBackground() instanceof BitmapDrawable);
        Bitmap image = ((BitmapDrawable) code.getBackground()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        assertEquals(AppConstant.homeDownUrl, new QRCodeReader().decode(read, Map.of(DecodeHintType.TRY_HARDER, true)).getText());
        assertTrue(inWindow(code));
    }

    /**
     * An advert and the pages the web pages open (each started as they start it): the advert
     * page grows its text with the large size; the mail page shows the mail file it is given whole, and
     * lays out that there is nothing to show without one; neither it nor the advert's web page shows
     * the empty picture or words beside a page; the video page plays the web video.
     */
    @Test
    public void advertAndMailPagesShow() throws Exception {
        host.signIn(RHEA, RHEA_PASSWORD);
        AdvertisementBean advert = new AdvertisementBean(BaseMsg.MsgType.advertisement);
        advert.setTitle("Spring sale");
        advert.setDocument("Everything half price");
        advert.setPublishTime("2024-04-01");
        advert.setLink("http://127.0.0.1/sale");
        AdvertisementActivity page = host.start(AdvertisementActivity.class,
                new Intent(host.app, AdvertisementActivity.class).putExtra("advBean", advert));
        TextView content = page.findViewById(R.id.msg_content);
        // the splash's advert opens its address through the advert service, posting who asks
        WebviewForAdv advertPage = host.start(WebviewForAdv.class, new Intent(host.app, WebviewForAdv.class).putExtra("url.key", "http://127.0.0.1/sale"));
        assertTrue("the advert's page takes the room left", advertPage.findViewById(R.id.webView).getHeight() > 0);
        String emptyPrompt = host.app.getString(R.string.webiew_empty_prompt);
        assertFalse("no empty words beside the advert's page", texts(advertPage.getWindow().getDecorView()).contains(emptyPrompt)
                || advertPage.findViewById(R.id.empty_image).isShown());
        TabsJobsTest.PostingWebView posted = Shadow.extract(systemWebView(advertPage));
        assertEquals(AppConstant.apiBaseUrl + "Open/oauth/Ad/To?Url=" + URLEncoder.encode("http://127.0.0.1/sale", StandardCharsets.UTF_8), posted.postedUrl);
        assertTrue(new String(posted.postedData).startsWith("selranoNo=" + RHEA + "&"));
        assertEquals("Everything half price", content.getText().toString());
        float before = content.getTextSize();
        host.tap(page.findViewById(R.id.text_scale_large));
        assertTrue(content.getTextSize() > before);

        File mail = File.createTempFile("mail", ".html");
        mail.deleteOnExit();
        Files.write(mail.toPath(), "<p>Meeting at ten in room #4, 100% booked</p>".getBytes(StandardCharsets.UTF_8));
        SelranoMailWeb reader = host.start(SelranoMailWeb.class, new Intent(host.app, SelranoMailWeb.class).putExtra("path", mail.getPath()));
        // given as a page, not as a data address (which ends at the hash and decodes percent signs)
        assertTrue(shadowOf(systemWebView(reader)).getLastLoadDataWithBaseURL().data.contains("<p>Meeting at ten in room #4, 100% booked</p>"));
        assertTrue("the mail takes the room left", reader.findViewById(R.id.webView).getHeight() > 0);
        assertFalse("no empty words beside the mail", texts(reader.getWindow().getDecorView()).contains(emptyPrompt)
                || reader.findViewById(R.id.empty_image).isShown());
        SelranoMailWeb none = host.start(SelranoMailWeb.class, new Intent(host.app, SelranoMailWeb.class));
        assertTrue(none.findViewById(R.id.empty_show).isShown());
        assertTrue("the empty words laid out", none.findViewById(R.id.empty_show).getHeight() > 0
                && texts(none.findViewById(R.id.empty_show)).contains(emptyPrompt) && none.findViewById(R.id.empty_image).isShown());

        // a web page's video: the device's player (Robolectric's, told the clip's length) prepares it once the
        // surface is there, and a tap on the picture plays it
        String clip = ApiServer.start(0) + "files/clips/sale.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(5000, 10));
        WebVideoActivity video = host.start(WebVideoActivity.class, new Intent(host.app, WebVideoActivity.class).putExtra("netPath", clip));
        SurfaceView picture = video.findViewById(R.id.web_video_view);
        for (SurfaceHolder.Callback callback : shadowOf(picture).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(picture.getHolder());
        }
        host.advance(Duration.ofMillis(50));
        assertTrue("prepared: the progress goes", !video.findViewById(R.id.web_pro_bar).isShown());
        long now = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        host.advance(Duration.ofMillis(400));
        assertTrue(video.isPlaying());
    }

    /**
     * A web page's video whose file name has more dots than the extension's (a dated clip):
     * the video page takes the extension after the last dot, so it shows no file error, the
     * device's player prepares the clip and a tap on the picture plays it.
     */
    @Test
    public void webVideoWithDotsInItsNamePlays() throws Exception {
        host.signIn(RHEA, RHEA_PASSWORD);
        String clip = ApiServer.start(0) + "files/clips/sale.2024.04.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(5000, 10));
        WebVideoActivity video = host.start(WebVideoActivity.class, new Intent(host.app, WebVideoActivity.class).putExtra("netPath", clip));
        SurfaceView picture = video.findViewById(R.id.web_video_view);
        host.surfaceReady(picture);
        host.await("prepared: the progress goes", () -> !video.findViewById(R.id.web_pro_bar).isShown());
        assertFalse("no file error", video.getString(R.string.error_file).equals(ShadowToast.getTextOfLatestToast()));
        long now = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        host.advance(Duration.ofMillis(400));
        assertTrue(video.isPlaying());
    }

    /** The public account's own client on the chat server (made there the first time). */
    static XMPPConnection publicAccount() throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1",
                Integer.parseInt(System.getenv("CIVET_XMPP_PORT")), "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        try {
            c.getAccountManager().createAccount("public_icivet", "Public-icivet");
        } catch (XMPPException e) {
            // made by an earlier test of the run
        }
        c.login("public_icivet", "Public-icivet", "test");
        return c;
    }

    /**
     * Explore page → the game zone: GameMainActivity lists the games the game server offers, and
     * one opens GameDetailFragmentActivity with its name and the introduction and feature pictures
     * its details bring; its button downloads the game's file from the game server and then hands
     * the file to the installer. GameListActivity and AppManagerActivity (started as their host would:
     * nothing in the app opens them) list the served games and apps. Offline, the zone says so and
     * shows the games it keeps.
     */
    @Test
    public void gamesListedAndOpened() throws IOException {
        host.signIn(MONA, MONA_PASSWORD);
        SelranoFragmentViewPagerActivity pager = host.start(SelranoFragmentViewPagerActivity.class,
                new Intent(host.app, SelranoFragmentViewPagerActivity.class));
        pager.findViewById(R.id.main_tab_explore_layout).performClick();
        host.idle();
        ((RecyclerView) pager.findViewById(R.id.explore_list)).findViewHolderForAdapterPosition(3).itemView.performClick();
        GameMainActivity zone = host.follow(GameMainActivity.class);
        ListView games = zone.findViewById(R.id.game_expand_list);
        host.await("the served games listed", () -> rows(games).containsAll(Arrays.asList("Harbour Chess", "Ferry Race")));
        assertFalse(rows(games).contains("Tide Table"));

        View chess = null;
        for (int i = 0; i < games.getChildCount(); i++) {
            if (texts(games.getChildAt(i)).contains("Harbour Chess")) {
                chess = games.getChildAt(i);
            }
        }
        games.performItemClick(chess, games.getPositionForView(chess), 0);
        GameDetailFragmentActivity detail = host.follow(GameDetailFragmentActivity.class);
        assertEquals("Harbour Chess", ((TextView) detail.findViewById(R.id.game_name)).getText().toString());
        ScrollFeatureLayout features = detail.findViewById(R.id.game_feature);
        host.await("the details loaded", () -> features.features != null && features.features.size() == 2);
        assertTrue(texts(detail.findViewById(R.id.fragment_container)).contains("Chess against the harbour master"));
        // its button downloads the game's file from the game server; once it is whole, the button installs it
        Button download = detail.findViewById(R.id.download_button);
        assertEquals(detail.getString(R.string.download_start), download.getText().toString());
        download.performClick();
        host.await("the game downloaded", () -> detail.getString(R.string.download_pause).equals(download.getText().toString()));
        File game = new File(AppManager.downloadDir, "harbourchess.apk");
        assertEquals("Placeholder package of Harbour Chess", new String(Files.readAllBytes(game.toPath()), StandardCharsets.UTF_8));
        download.performClick();
        Intent install = host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // the installer is given the file through the app's file provider, with leave to read it
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = host.app.getContentResolver().openInputStream(install.getData())) {
            assertEquals("Placeholder package of Harbour Chess", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        assertEquals(Arrays.asList("Ferry Race", "Race the night ferries", "Harbour Chess", "Chess against the harbour master"),
                rows(host.start(GameListActivity.class,
                new Intent(host.app, GameListActivity.class)).findViewById(R.id.game_list)));
        ListView apps = host.start(AppManagerActivity.class, new Intent(host.app, AppManagerActivity.class)).findViewById(R.id.gamelistview);
        host.await("the served apps listed", () -> rows(apps).contains("Tide Table"));

        ShadowConnectivityManager network = shadowOf(host.app.getSystemService(ConnectivityManager.class));
        NetworkInfo connected = host.app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        try {
            ShadowToast.reset();
            GameMainActivity offline = host.start(GameMainActivity.class, new Intent(host.app, GameMainActivity.class));
            assertEquals(host.app.getString(R.string.no_network_note), ShadowToast.getTextOfLatestToast());
            host.idle();
            assertTrue(rows(offline.findViewById(R.id.game_expand_list)).containsAll(Arrays.asList("Harbour Chess", "Ferry Race")));
        } finally {
            network.setActiveNetworkInfo(connected);
        }
    }

    /**
     * Pager screen's contacts page → public platform entry → PublicServicePlatformActivity: the
     * public service platforms of each catalog the server lists, kept on the device; the search
     * field keeps the ones whose name holds its text, and one opens its card. Offline with none
     * kept, the screen says so and lists nothing.
     */
    @Test
    public void publicPlatformsListedByCatalog() {
        host.signIn(OPAL, OPAL_PASSWORD);
        ShadowConnectivityManager network = shadowOf(host.app.getSystemService(ConnectivityManager.class));
        NetworkInfo connected = host.app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        try {
            ShadowToast.reset();
            PublicServicePlatformActivity offline = host.start(PublicServicePlatformActivity.class,
                    new Intent(host.app, PublicServicePlatformActivity.class));
            assertEquals(host.app.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
            assertEquals(0, offline.adapter.getGroupCount());
        } finally {
            network.setActiveNetworkInfo(connected);
        }

        SelranoFragmentViewPagerActivity pager = host.start(SelranoFragmentViewPagerActivity.class,
                new Intent(host.app, SelranoFragmentViewPagerActivity.class));
        host.idle();
        host.tap(pager.findViewById(R.id.publicplatform_layout));
        PublicServicePlatformActivity platforms = host.follow(PublicServicePlatformActivity.class);
        ViewGroup list = platforms.findViewById(R.id.public_platform_list);
        host.await("the catalog's platforms listed", () -> rows(list).containsAll(Arrays.asList("Services", "iCivet", "Help and feedback")));
        assertFalse(rows(list).contains("Followed"));

        EditText search = list.findViewById(R.id.etdata);
        search.setText("nothing like it");
        host.idle();
        assertFalse(rows(list).contains("iCivet"));
        search.setText("CIVET");
        host.idle();
        assertTrue(rows(list).contains("iCivet"));
        View civet = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("iCivet")) {
                civet = list.getChildAt(i);
            }
        }
        ((PublicPlatformListView) list).performItemClick(civet, ((PublicPlatformListView) list).getPositionForView(civet), 0);
        SubscribeDetailActivity card = host.follow(SubscribeDetailActivity.class);
        assertEquals("icivet", card.getIntent().getStringExtra("public_id"));
    }

    /** Whether the account follows iCivet, as the stand-in keeps it (its search tells a subscriber). */
    private static boolean follows(String account) throws IOException {
        HttpURLConnection call = (HttpURLConnection) new URL(ApiServer.start(0) + "sub/Interface/SearchPublicSrv").openConnection();
        call.setDoOutput(true);
        call.getOutputStream().write(("<xml><subscriber>" + account + "</subscriber><key>icivet</key></xml>").getBytes(StandardCharsets.UTF_8));
        try (InputStream in = call.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<subscribed>1</subscribed>");
        }
    }

    /** The texts of the rows of the list laid out whole in the window. */
    static List<String> rows(ViewGroup list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (inWindow(list.getChildAt(i))) {
                shown.addAll(texts(list.getChildAt(i)));
            }
        }
        return shown;
    }

    /** The cell of the edit grid that shows the name. */
    private static View cell(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.drag_title)).getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + name);
    }

    /** The names the cells of an edit grid show, laid out whole in the window. */
    private static List<String> cells(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (inWindow(grid.getChildAt(i))) {
                names.add(((TextView) grid.getChildAt(i).findViewById(R.id.drag_title)).getText().toString());
            }
        }
        return names;
    }

    /**
     * The names the function grids of the apps tab show, cell by cell, laid out whole in the window;
     * the user scrolls each grid into view first.
     */
    static List<String> functions(View tab) {
        List<String> names = new ArrayList<>();
        for (View grid : all(tab)) {
            if (grid instanceof OAFuncGridView && grid.isShown()) {
                grid.requestRectangleOnScreen(new Rect(0, 0, grid.getWidth(), grid.getHeight()), true);
                ViewGroup cells = (ViewGroup) grid;
                for (int i = 0; i < cells.getChildCount(); i++) {
                    if (inWindow(cells.getChildAt(i))) {
                        names.add(((TextView) cells.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
                    }
                }
            }
        }
        return names;
    }

    /** Whether the view is laid out whole inside the window, above zero high. */
    static boolean inWindow(View view) {
        Rect seen = new Rect();
        return view.isShown() && view.getHeight() > 0 && view.getGlobalVisibleRect(seen)
                && seen.width() == view.getWidth() && seen.height() == view.getHeight();
    }

    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View v : all(root)) {
            if (v instanceof TextView && v.isShown()) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    views.add(group.getChildAt(j));
                }
            }
        }
        return views;
    }
}
