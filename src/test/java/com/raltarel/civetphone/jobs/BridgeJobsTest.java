package com.raltarel.civetphone.jobs;

import static com.raltarel.civetphone.jobs.AppHarness.ALICE;
import static com.raltarel.civetphone.jobs.AppHarness.ALICE_PASSWORD;
import static com.raltarel.civetphone.jobs.AppHarness.BOB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import com.raltarel.civetphone.app.fragment.main.MainSystemWebViewFragment;
import com.raltarel.civetphone.app.fragment.main.MainTabConfig;
import com.raltarel.civetphone.app.fragment.main.MainWebViewFragment;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.javascript.SelranoJavascript;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.CollectionActivity;
import com.raltarel.civetphone.app.ui.CollectWordActivity;
import com.raltarel.civetphone.app.ui.CollectionFilesActivity;
import com.raltarel.civetphone.app.ui.FaceActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.ImageActivity;
import com.raltarel.civetphone.app.ui.MultiChoiceAllSdcardImageAndVideoActivity;
import com.raltarel.civetphone.app.ui.OpenFileByFormatActivity;
import com.raltarel.civetphone.app.ui.PostWordPictureActivity;
import com.raltarel.civetphone.app.ui.QRCodeActivity;
import com.raltarel.civetphone.app.ui.RepeatMessageHasSearchActivity;
import com.raltarel.civetphone.app.ui.ScanNFCActivity;
import com.raltarel.civetphone.app.ui.SettingsLockActivity;
import com.raltarel.civetphone.app.ui.SplashActivity;
import com.raltarel.civetphone.app.ui.ShowGifActivity;
import com.raltarel.civetphone.app.ui.SubscribeDetailActivity;
import com.raltarel.civetphone.app.ui.SubscriptionPlatformActivity;
import com.raltarel.civetphone.app.ui.WebVideoActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.app.ui.WriteNFCActivity;
import com.raltarel.civetphone.app.ui.ZBarActivity;
import com.raltarel.civetphone.app.ui.map.CardMapActivity;
import com.raltarel.civetphone.app.ui.map.MapActivity;
import com.raltarel.civetphone.app.ui.map.MapActivityForNavigation;
import com.raltarel.view.widget.WatermarkView;
import com.tencent.smtt.sdk.WebSettings;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.stub.ApiServer;
import com.artifex.mupdf.MuPDFActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Iterator;
import java.util.Arrays;
import java.time.Duration;

import app.contact.MessageParser;
import app.message.NormalMessage;
import app.store.MessageDao;
import app.util.SelranoUtil;
import app.webbridge.SelranoFragmentJavascript;
import selrano.config.AppConstant;

/**
 * What a web page asks the app for through its "civetmobile" bridge, and what the app
 * answers. Robolectric's web view runs no script, so the test plays the page: it calls the
 * bridge's methods by name, as the page's script does, and reads what the app sends back to the
 * page (loadUrl "javascript:…") from the web view. The three bridges: the explore tab's
 * (WebViewJsBridge), the web screen's (SelranoJavascript, opened by the explore page's
 * open_webview) and the page fragment's own (SelranoFragmentJavascript, the bridge
 * MainWebViewFragment makes for itself, its dataSource).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BridgeJobsTest.PageWebView.class, AppHarness.WorkQueue.class, DeviceNfcTags.Connection.class, DeviceNfcTags.Content.class})
public class BridgeJobsTest {

    /** Robolectric's web view keeps only the last address; this one keeps each, as the page gets them. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    /** A page and its bridge: the screen or tab it is shown in and the web view the app answers it through. */
    static final class Page {
        final String name;
        final Object bridge;
        final MainWebViewFragment fragment;
        final PageWebView view;

        Page(String name, Object bridge, MainWebViewFragment fragment) {
            this.name = name;
            this.bridge = bridge;
            this.fragment = fragment;
            this.view = webViewOf(fragment);
        }
    }

    /** Test accounts of these tests (stubs/server/accounts.txt): a message sent to Jay stays in no other test's way. */
    static final String IDA = "11401", IDA_PASSWORD = "Civet11401", JAY = "11402", JAY_PASSWORD = "Civet11402";

    private final AppHarness host = new AppHarness();
    private SelranoMainActivity main;
    private WebViewActivity screen;

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Signs in and opens the explore tab: its bridge comes first; then the web screen the explore
     * page opens (open_webview) with its bridge, then a second web screen that page opens, with
     * the bridge its fragment makes for itself. Each screen is opened when its turn comes.
     */
    private Iterable<Page> bridges(String account, String password) {
        main = host.signIn(account, password);
        main.findViewById(MainTabConfig.getTabLayoutIds()[3]).performClick();
        MainSystemWebViewFragment explore = (MainSystemWebViewFragment) main.fragments[3];
        Page tab = new Page("explore tab", webViewOf(explore).getJavascriptInterface("civetmobile"), explore);
        opened(tab);
        Page[] last = {tab};
        return () -> new Iterator<Page>() {
            int next;

            @Override
            public boolean hasNext() {
                return next < 3;
            }

            @Override
            public Page next() {
                if (next++ > 0) {
                    Activity from = last[0].fragment.getActivity();
                    call(next == 2 ? last[0] : new Page("web screen", webViewOf(screen.fragment).getJavascriptInterface("civetmobile"), screen.fragment),
                            "open_webview", "http://localhost/page" + next + ".html");
                    screen = next == 2 ? host.followOver(from, WebViewActivity.class) : host.followOver(screen, WebViewActivity.class);
                    last[0] = next == 2 ? new Page("web screen", webViewOf(screen.fragment).getJavascriptInterface("civetmobile"), screen.fragment)
                            : new Page("page fragment", screen.fragment.dataSource, screen.fragment);
                    opened(last[0]);
                }
                return last[0];
            }
        };
    }

    /**
     * Waits for what a page gets as it opens: its fragment fetches the user's details on a thread
     * and hands them to the page. On a loaded machine they came after a later call's load, which a
     * check then took for the last one (pageManagesTheSession's updateApp).
     */
    private void opened(Page page) {
        host.await(page.name + " given the user", () -> feedback(page, 0, "getCurrentUser") != null);
    }

    /**
     * Signed in as Alice, each page asks who is signed in and about the app, the device and
     * her contacts; each answer comes back to the page's feedback, computed from her account, the
     * store and the settings. A contact the page picks in the app's picker comes back to it too.
     */
    @Test
    public void pageAsksWhoIsSignedIn() throws JSONException {
        IMMessage held = new IMMessage(); // the store holds a chat with Bob
        held.setReceiver(BOB + "@localhost");
        held.setSubject("held-1");
        held.setNickname(BOB);
        held.setContent("Hi there");
        for (Page page : bridges(ALICE, ALICE_PASSWORD)) {
            MessageDao.getInstance(host.app).insertMessage(held);
            JSONObject user = answer(page, "getCurrentUser").getJSONObject("value");
            assertEquals(page.name, ALICE, user.getString("emp_no"));
            assertEquals(page.name, "Alice", user.getString("emp_name"));
            assertEquals("Bob", answer(page, "getUserInfo", "{\"emp_no\":\"" + BOB + "\"}").getJSONObject("value").getString("emp_name"));
            assertTrue(answer(page, "getFriendsInfo").getJSONArray("value").toString().contains("{\"emp_no\":\"10003\",\"emp_nickname\":\"Carol\""));
            assertTrue(answer(page, "getChatInfo").getString("value").startsWith("<ChatRecords><ChatRecord><ChatJid>10002</ChatJid><IsRoomChat>N</IsRoomChat>"));
            assertEquals("Bob", answer(page, "getRoomMember", BOB + "@localhost").getJSONArray("value").getJSONObject(0).getString("emp_name"));
            JSONObject device = answer(page, "getDeviceInfo").getJSONObject("value");
            assertEquals(SelranoUtil.getLoginConfig(host.app).getDeviceId(), device.getString("device_id"));
            assertEquals("android", device.getString("system"));
            String version = ((AppContext) AppContext.getAppContext()).getLocalApkInfor().getUrl();
            assertEquals(version, answer(page, "getAppInfo").getJSONObject("value").getString("version"));
            assertEquals("{\"status\":\"0\"}", answer(page, "getScreenLockStatus").getString("value"));
            assertTrue(answer(page, "getWSInfo").getJSONObject("value").has("url"));
            assertTrue(answer(page, "getWSKey").getJSONObject("value").has("key"));
            assertTrue(answer(page, "checkForNetwork").has("value"));
            int before = page.view.loaded.size();
            call(page, "getUserInfo", "emp_no=" + BOB); // not JSON: no answer
            assertEquals(before, page.view.loaded.size());

            call(page, "getContactsList");
            ContactsSelectActivity select = host.followOver(page.fragment.getActivity(), ContactsSelectActivity.class);
            assertEquals(5, select.getIntent().getIntExtra("mode", 0));
            pick(select, "Bob");
            select.findViewById(R.id.submit_choose).performClick();
            host.returned(select);
            assertEquals("[{\"emp_no\":\"10002\",\"emp_name\":\"Bob\",\"imgHead\":\"\"}]", feedback(page, before, "getContactsList").getString("value"));
        }
    }

    /**
     * Each page controls its window: the title it sets is shown, the menu items and the
     * option button it hides and shows, the screen's direction, the watermark over the page, the
     * main screen it asks for; the web screen's navigation bar (the other bridges leave it); and
     * closing the window finishes a web screen, while the explore tab stays.
     */
    @Test
    public void pageControlsItsWindow() {
        for (Page page : bridges(ALICE, ALICE_PASSWORD)) {
            Activity window = page.fragment.getActivity();
            host.onTop(window);
            call(page, "setTitle", "Leave form");
            assertEquals("Leave form", ShadowToast.getTextOfLatestToast());
            MenuItem copyUrl = page.fragment.popupMenu.getMenu().getItem(4);
            call(page, "hideMenuItems", "copyUrl");
            assertFalse(page.name, copyUrl.isVisible());
            call(page, "showMenuItems", "copyUrl");
            assertTrue(page.name, copyUrl.isVisible());
            View option = page.fragment.getView().findViewById(R.id.actionbar_menu);
            call(page, "hideOptionMenu");
            assertEquals(View.GONE, option.getVisibility());
            call(page, "showOptionMenu");
            assertEquals(View.VISIBLE, option.getVisibility());
            call(page, "setScreenDirection", 1);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, window.getRequestedOrientation());
            call(page, "setScreenDirection", 0);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, window.getRequestedOrientation());
            call(page, "watermark", "{\"show\":\"1\"}");
            WatermarkView mark = MainWebViewFragment.getTitleBar(page.fragment);
            assertTrue(page.name + " watermark shown", mark != null && mark.getParent() != null);
            call(page, "watermark", "{\"show\":\"0\"}");
            assertTrue(page.name + " watermark gone", MainWebViewFragment.getTitleBar(page.fragment) == null && mark.getParent() == null);
            call(page, "intentHome", "2");
            assertEquals(2, started(SelranoMainActivity.class).getIntExtra("item", -1));
            View nav = page.fragment.getView().findViewById(R.id.main_head);
            int was = nav.getVisibility();
            call(page, "hideNav");
            assertEquals(page.name, page.bridge instanceof SelranoJavascript ? View.GONE : was, nav.getVisibility());
            call(page, "showNav");
            assertEquals(page.name, page.bridge instanceof SelranoJavascript ? View.VISIBLE : was, nav.getVisibility());
            call(page, "closeWindow");
            assertEquals(page.name, window != main, window.isFinishing());
        }
    }

    /**
     * Each page opens the app's own screens with the extras it gave; a message it sends
     * reaches the other account, and a scanned code, a chosen place, a chosen picture (as Base64),
     * the device's position and a tag's write and read (the web screen's) come back to the page. A file the page names opens, one it hands
     * over is stored and opened (marked secret while the page says it is), a screen named by an
     * action address opens, and a scan page starts the scanner again in its place. A message to
     * someone who is no contact is not sent; the "original picture" request, whose broadcast
     * nothing in the app receives, opens nothing.
     */
    @Test
    public void pageOpensTheAppsScreens() throws Exception {
        shadowOf(host.app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true); // the phone has NFC
        Location fix = new Location(LocationManager.GPS_PROVIDER); // the device's position, as its GPS reports it
        fix.setLatitude(22.5);
        fix.setLongitude(114.0);
        fix.setTime(System.currentTimeMillis());
        shadowOf(host.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(host.app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        XMPPConnection other = signInOther(JAY, JAY_PASSWORD);
        try {
            PacketCollector inbox = other.createPacketCollector(new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat));
            for (Page page : bridges(IDA, IDA_PASSWORD)) {
                // screens opened for a result first: the system hands results back in the order they were asked for
                Activity window = page.fragment.getActivity();
                call(page, "scan_qrcode");
                Intent scan = started(ZBarActivity.class);
                assertEquals("webview", scan.getStringExtra("from"));
                shadowOf(window).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "CODE-" + page.name));
                host.idle();
                assertEquals("javascript:show_qrcode(\"CODE-" + page.name + "\")", page.view.getLastLoadedUrl());
                call(page, "find_location");
                Intent map = started(MapActivity.class);
                shadowOf(window).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("building", "Tower").putExtra("address", "Main St").putExtra("x", 22.5).putExtra("y", 114.0));
                host.idle();
                assertEquals("javascript:selranoUploadLocation(\"Tower\",\"Main St\",22.5,114.0)", page.view.getLastLoadedUrl());
                call(page, "choose_file_base64");
                clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), host.app.getString(R.string.select_pic));
                Intent chooser = started(MultiChoiceAllSdcardImageAndVideoActivity.class);
                assertEquals(1, chooser.getIntExtra("limitsize", 0));
                File picture = new File(host.app.getFilesDir(), "chosen.png");
                Files.write(picture.toPath(), new byte[] {1, 2, 3});
                shadowOf(window).receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image", new ArrayList<>(Arrays.asList(picture.getPath()))));
                host.idle();
                String chosen = page.view.getLastEvaluatedJavascript();
                assertTrue(chosen, chosen.startsWith("feedback(") && chosen.contains("choose_file_base64") && chosen.contains("chosen.png")
                        && chosen.contains(Base64.encodeToString(new byte[] {1, 2, 3}, Base64.NO_WRAP)));

                NormalMessage text = new NormalMessage();
                text.setText("Hello from the " + page.name);
                call(page, "chatSendMsg", new JSONObject().put("content", text.toXml()).put("msg_to", JAY + "@localhost").toString());
                String[] got = new String[1]; // the app sends it from its own threads: the host runs meanwhile
                host.await(page.name + "'s message received", () -> (got[0] = received(inbox, 100)) != null);
                assertEquals("Hello from the " + page.name, got[0]);
                call(page, "chatSendMsg", new JSONObject().put("content", text.toXml()).put("msg_to", "19999@localhost").toString());
                assertNull("no contact: not sent", received(inbox, 1000));

                call(page, "chat", "{\"emp_no\":\"" + JAY + "\"}");
                assertEquals(JAY + "@localhost", started(ChatActivity.class).getStringExtra("to"));
                call(page, "showPersonalInfo", JAY + "@localhost");
                assertEquals(JAY + "@localhost", started(FriendInfoActivity.class).getStringExtra("friendJID"));
                call(page, "view_picture", "http://localhost/a.png|http://localhost/b.png", 1);
                Intent pictures = started(ImageActivity.class);
                assertEquals(Arrays.asList("http://localhost/a.png", "http://localhost/b.png"), pictures.getStringArrayListExtra("nameList"));
                assertEquals(1, pictures.getIntExtra("position", 0));
                call(page, "view_doc_for_close", "http://localhost/d.png", 0);
                assertEquals(Arrays.asList("http://localhost/d.png"), started(ImageActivity.class).getStringArrayListExtra("nameList"));
                call(page, "view_video", "http://localhost/v.mp4");
                assertEquals("http://localhost/v.mp4", started(WebVideoActivity.class).getStringExtra("netPath"));
                call(page, "open_file", "pdf", "http://localhost/files/abc/report.pdf");
                assertEquals("report.pdf", started(OpenFileByFormatActivity.class).getStringExtra("title"));
                call(page, "getFileFromCollection");
                started(CollectionActivity.class);
                call(page, "getFileFromStorage");
                started(CollectionFilesActivity.class);
                call(page, "openFileChooser");
                assertEquals(Intent.ACTION_CHOOSER, host.nextStarted().getAction());
                call(page, "show_location", "", "Office", "22.5", "114.0");
                assertEquals(1, started(MapActivity.class).getParcelableArrayListExtra("mapArray").size());
                call(page, "navigation", "", "Office", "22.5", "114.0");
                assertTrue(started(MapActivityForNavigation.class).getBooleanExtra("isNavigation", false));
                call(page, "showPublicNoInfo", "{\"civetno\":\"pub1\"}");
                assertEquals("pub1", started(SubscribeDetailActivity.class).getStringExtra("public_id"));
                call(page, "view_public_no_info", "PUB2", 1);
                assertEquals("pub2", started(SubscribeDetailActivity.class).getStringExtra("public_id").toLowerCase());
                call(page, "showPublicChannelList");
                started(SubscriptionPlatformActivity.class);
                call(page, "open_webview2", "http://localhost/two.html");
                assertEquals("http://localhost/two.html", started(WebViewActivity.class).getStringExtra("url.key"));
                call(page, "open_web", "http://localhost/web.html");
                assertEquals("http://localhost/web.html", host.nextStarted().getDataString());
                call(page, "showOtherPage", "http://localhost/other.html");
                assertTrue(page.view.getLastLoadedUrl().startsWith("http://localhost/other.html"));
                call(page, "activity_intent", "7", "<NOTIFY>hi</NOTIFY>");
                assertEquals("hi", started(ContactsSelectActivity.class).getStringExtra("notify"));
                call(page, "selectMedia", "image", 3);
                assertEquals(3, started(MultiChoiceAllSdcardImageAndVideoActivity.class).getIntExtra("limitsize", 0));
                call(page, "showWebGif", "http://localhost/a.gif");
                assertEquals("http://localhost/a.gif", started(ShowGifActivity.class).getStringExtra("path"));
                call(page, "attendance", "http://localhost/att", "0");
                assertEquals("http://localhost/att", started(CardMapActivity.class).getStringExtra("domainUrl"));
                // files the page names or hands over: opened, stored (a secret page's files say so), chosen and handed back
                assertEquals(AppConstant.fileServerUrl + "abc/minutes.pdf",
                        answer(page, "getFileFromId", "/abc/minutes.pdf").getJSONObject("value").getString("result"));
                call(page, "openFileFromId", "/files/abc/minutes.pdf");
                Intent named = started(OpenFileByFormatActivity.class);
                assertEquals("minutes.pdf", named.getStringExtra("title"));
                assertEquals("pdf", named.getStringExtra("type"));
                String pdf = new JSONObject().put("fileName", "minutes").put("fileType", "pdf").put("MIMEType", "application/pdf")
                        .put("data_base64", Base64.encodeToString("%PDF-1.4 minutes".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)).toString();
                call(page, "secretPage", true);
                call(page, "open_file_base64", pdf);
                Intent handed = started(OpenFileByFormatActivity.class);
                assertEquals("minutes.pdf", handed.getStringExtra("title"));
                assertTrue(handed.getBooleanExtra("isSecretPage", false));
                assertEquals("%PDF-1.4 minutes", new String(Files.readAllBytes(Paths.get(handed.getStringExtra("completepath"))), StandardCharsets.UTF_8));
                call(page, "secretPage", false);
                call(page, "open_file_base64", pdf);
                assertFalse(started(OpenFileByFormatActivity.class).getBooleanExtra("isSecretPage", true));
                call(page, "actionURI", "func://userQRCode");
                assertTrue(started(QRCodeActivity.class).getStringExtra("jid").startsWith(IDA + "@"));
                assertEquals("Latitude=22.5,Longitude=114.0", answer(page, "get_location").getJSONObject("value").getString("result"));
                if (page.bridge instanceof SelranoJavascript) {
                    // a tag held to the phone: the page writes its text to it and reads it back, and gets each answer
                    android.nfc.Tag tag = DeviceNfcTags.tag(new byte[] {4, 28, 0, 1}, null);
                    int before = page.view.loaded.size();
                    call(page, "writeNFC", "Gate " + page.name);
                    WriteNFCActivity write = host.followOver(window, WriteNFCActivity.class);
                    host.newIntent(write, DeviceNfcTags.discovered(tag));
                    host.returned(write);
                    assertEquals("1", feedback(page, before, "writeNFC").getJSONObject("value").getString("resultState"));
                    call(page, "readNFC");
                    ScanNFCActivity reader = host.followOver(window, ScanNFCActivity.class);
                    host.newIntent(reader, DeviceNfcTags.discovered(tag));
                    host.returned(reader);
                    assertEquals("Gate " + page.name, feedback(page, before, "readNFC").getJSONObject("value").getString("scanNFCResult"));
                    call(page, "getFace", (Object) null);
                    assertEquals(2, started(FaceActivity.class).getIntExtra("mode", 0));
                    call(page, "recognizeTextFromImage", 1);
                    assertEquals("head_image", started(MultiChoiceAllSdcardImageAndVideoActivity.class).getStringExtra("from"));
                    call(page, "selectOriginalMedia"); // its broadcast has no receiver in the app: nothing opens
                    assertNull(host.nextStarted());
                }
                if (!(page.bridge instanceof SelranoFragmentJavascript)) {
                    call(page, "rescan");
                    assertTrue(page.name, window.isFinishing());
                    assertEquals("zbar", started(ZBarActivity.class).getStringExtra("hideSendBtn"));
                }
            }
        } finally {
            other.disconnect();
        }
    }

    /** The other side's own client: a plain connection to the stand-in chat server. */
    private static XMPPConnection signInOther(String account, String password) throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1",
                Integer.parseInt(System.getenv("CIVET_XMPP_PORT")), "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        c.login(account, password, "test");
        return c;
    }

    /** The text of the next chat message the other client receives, or null. */
    private static String received(PacketCollector inbox, long timeout) {
        org.jivesoftware.smack.packet.Message got = (org.jivesoftware.smack.packet.Message) inbox.nextResult(timeout);
        return got == null ? null : ((NormalMessage) MessageParser.parseMessage(got.getBody())).getText();
    }

    /** The screen the app started next: checks its class and gives its intent. */
    private Intent started(Class<? extends Activity> expected) {
        Intent next = host.nextStarted();
        assertEquals(expected.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /**
     * A picture the page holds: the explore page opens a picture it hands over in Base64,
     * named chart.png (open_file_base64); the picture screen opens it under that name.
     */
    @Test
    public void pageOpensItsPictureUnderItsName() throws JSONException {
        Page page = bridges(IDA, IDA_PASSWORD).iterator().next();
        call(page, "open_file_base64", new JSONObject().put("fileName", "chart.png").put("fileType", "png").put("MIMEType", "image/png")
                .put("data_base64", Base64.encodeToString(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Base64.NO_WRAP)).toString());
        assertEquals(Arrays.asList("chart.png"), started(ImageActivity.class).getStringArrayListExtra("nameList"));
    }

    /**
     * The explore page asks for a file from the collection (getFileFromCollection): Ida takes a
     * note there (its menu's words entry, CollectWordActivity); asked again, the collection offers
     * the page only pictures, videos and PDF documents, so it shows itself empty, not the note.
     */
    @Test
    public void collectionOffersThePageOnlyFiles() {
        Page page = bridges(IDA, IDA_PASSWORD).iterator().next();
        call(page, "getFileFromCollection");
        CollectionActivity first = host.followOver(main, CollectionActivity.class);
        host.tap(first.findViewById(R.id.actionbar_menu));
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.words, 0);
        CollectWordActivity words = host.followOver(first, CollectWordActivity.class);
        ((EditText) words.findViewById(R.id.word_edit)).setText("Call the bank");
        words.findViewById(R.id.confirmBtn).performClick();
        host.returned(words);
        host.back(first);

        call(page, "getFileFromCollection");
        CollectionActivity collection = host.followOver(main, CollectionActivity.class);
        host.await("shown empty", () -> collection.findViewById(R.id.empty_show).isShown());
        assertFalse(ChatSettingJobsTest.shownRows(collection.findViewById(R.id.collection_listview)).contains("Call the bank"));
    }

    /**
     * Each page manages the session: it opens the screen lock settings, turns the web cache
     * on and off and clears it (cookies go), loads the update it names; a sign-in it cancelled or
     * finished closes its window, signing in again goes through the splash, closing the app goes
     * home; the last page signs the account out of the chat server and the app.
     */
    @Test
    public void pageManagesTheSession() {
        Page last = null;
        for (Page page : bridges(IDA, IDA_PASSWORD)) {
            Activity window = page.fragment.getActivity();
            call(page, "setScreenLock");
            started(SettingsLockActivity.class);
            call(page, "openCache");
            assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, page.fragment.webView.getSettings().getCacheMode());
            call(page, "closeCache");
            assertEquals(WebSettings.LOAD_NO_CACHE, page.fragment.webView.getSettings().getCacheMode());
            android.webkit.CookieManager.getInstance().setCookie("http://localhost/", "seen=1");
            call(page, "cleanCache");
            assertNull(android.webkit.CookieManager.getInstance().getCookie("http://localhost/"));
            call(page, "updateApp", "http://localhost/update.apk");
            assertTrue(page.view.getLastLoadedUrl().startsWith("http://localhost/update.apk"));
            call(page, "cancelLogin");
            assertTrue(page.name, window.isFinishing());
            call(page, "loginSuccess");
            assertEquals(host.app.getString(R.string.browser_selrano_logged_in), ShadowToast.getTextOfLatestToast());
            call(page, "login");
            assertEquals("zsf", started(SplashActivity.class).getStringExtra("from_zsf"));
            call(page, "closeApp");
            assertTrue(host.nextStarted().hasCategory(Intent.CATEGORY_HOME));
            last = page;
        }
        call(last, "logout");
        host.await("signed out", () -> !SelranoUtil.getLoginConfig(host.app).isLoggedIn());
    }

    /**
     * Each page asks the system: a text to the clipboard, a mail and a message to the apps
     * that write them (none is started while no such app is installed), an event added to and
     * deleted from the device's calendar (one that ends before it starts is refused), a date
     * picked in the calendar dialog, a Wi-Fi network joined (a WPA password under 8 characters is
     * refused), an app that is not installed opened at its store page, and a signed form's
     * document downloaded from the file host and opened in the PDF viewer with the form's room.
     */
    @Test
    public void pageAsksTheSystem() throws JSONException, IOException {
        String form = MediaJobsTest.upload("form.pdf", "%PDF-1.4 form".getBytes(StandardCharsets.UTF_8));
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR);
        DeviceCalendar calendar = Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        Intent text = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        for (Page page : bridges(ALICE, ALICE_PASSWORD)) {
            call(page, "copyToClipboard", "copied from the " + page.name);
            assertEquals("copied from the " + page.name, host.app.getSystemService(ClipboardManager.class).getText().toString());

            call(page, "composeEmail", new String[]{"bob@example.com"}, "Minutes");
            call(page, "composeMmsMessage", "See you", null);
            assertNull("no app writes mail or messages", host.nextStarted());
            for (Intent app : new Intent[]{mail, text}) {
                ResolveInfo writer = new ResolveInfo();
                writer.activityInfo = new ActivityInfo();
                writer.activityInfo.packageName = "com.example.writer";
                writer.activityInfo.name = "Writer";
                shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(app, writer);
            }
            call(page, "composeEmail", new String[]{"bob@example.com"}, "Minutes");
            Intent composed = host.nextStarted();
            assertEquals("mailto:", composed.getDataString());
            assertEquals("bob@example.com", composed.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertEquals("Minutes", composed.getStringExtra(Intent.EXTRA_SUBJECT));
            call(page, "composeMmsMessage", "See you", null);
            assertEquals("See you", host.nextStarted().getStringExtra("sms_body"));
            shadowOf(host.app.getPackageManager()).removeResolveInfosForIntent(mail, "com.example.writer");
            shadowOf(host.app.getPackageManager()).removeResolveInfosForIntent(text, "com.example.writer");

            ContentValues holidays = new ContentValues(); // another account's calendar: once the app's calendar is made, it is no longer the last row
            holidays.put("name", "Holidays");
            holidays.put("account_name", "holidays@calendar.example");
            calendar.insert(Uri.parse("content://com.android.calendar/calendars"), holidays);
            JSONObject added = answer(page, "addCalendarEvent", "{\"title\":\"Review " + page.name + "\",\"startDate\":\"2026-12-20 10:00\","
                    + "\"endDate\":\"2026-12-20 11:00\",\"notifyType\":2}").getJSONObject("value");
            assertTrue(page.name + " " + added, added.getBoolean("result"));
            long id = added.getLong("id");
            try (Cursor event = calendar.query(Uri.parse("content://com.android.calendar/events"), null, "_id = ?", new String[]{"" + id}, null);
                 Cursor reminder = calendar.query(Uri.parse("content://com.android.calendar/reminders"), null, "event_id = ?", new String[]{"" + id}, null)) {
                assertTrue(event.moveToFirst() && reminder.moveToFirst());
                assertEquals("Review " + page.name, event.getString(event.getColumnIndex("title")));
                try (Cursor owner = calendar.query(Uri.parse("content://com.android.calendar/calendars"), null, "_id = ?",
                        new String[]{event.getString(event.getColumnIndex("calendar_id"))}, null)) {
                    assertTrue(page.name + ": the event lies in the app's calendar", owner.moveToFirst() && "Selrano".equals(owner.getString(owner.getColumnIndex("name"))));
                }
                assertEquals(15, reminder.getInt(reminder.getColumnIndex("minutes")));
            }
            assertFalse(answer(page, "addCalendarEvent", "{\"title\":\"Backwards\",\"startDate\":\"2026-12-20 11:00\","
                    + "\"endDate\":\"2026-12-20 10:00\",\"notifyType\":0}").getJSONObject("value").getBoolean("result"));
            int before = page.view.loaded.size();
            call(page, "deleteCalendarEvent", "{\"identifier\":" + id + "}");
            JSONObject[] deleted = new JSONObject[1]; // the code answers a deletion under the adding's actionId
            host.await("deleted", () -> (deleted[0] = feedback(page, before, "addCalendarEvent")) != null);
            assertTrue(deleted[0].getJSONObject("value").getBoolean("result"));
            try (Cursor event = calendar.query(Uri.parse("content://com.android.calendar/events"), null, "_id = ?", new String[]{"" + id}, null)) {
                assertEquals(0, event.getCount());
            }

            call(page, "show_calendar", "2026-12-20");
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2026, 11, 24);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.idle();
            assertTrue(page.view.getLastLoadedUrl(), page.view.getLastLoadedUrl().startsWith("javascript:selranoSelectedDate('2026-12-24"));

            call(page, "connectWifi", "office", "short", 3);
            assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
            call(page, "connectWifi", "office", "secret123", 3);
            assertEquals("正在连接", ShadowToast.getTextOfLatestToast());
            WifiManager wifi = host.app.getSystemService(WifiManager.class);
            assertTrue(wifi.getConfiguredNetworks().stream().anyMatch(network -> network.SSID.equals("\"office\"")));

            call(page, "openAPP", "Maps", new String[]{"", "http://localhost/maps.apk", "market://details?id=com.example.maps"}, "com.example.maps");
            assertEquals("market://details?id=com.example.maps", host.nextStarted().getDataString());

            // a signed form's documents: downloaded from the file host, kept encrypted, and opened in the PDF viewer with the form's details
            String task = "task" + page.view.loaded.size();
            call(page, "CEOViewFile", (Object) new String[]{"[[form," + ApiServer.start(0) + "files/" + form + ",2026-12-16 10:00,ticket]]",
                    "Leave form", task, "mac", "1", "", "0", "room7"});
            Intent[] viewer = new Intent[1];
            host.await("the document opened", () -> (viewer[0] = host.nextStarted()) != null);
            assertEquals(MuPDFActivity.class.getName(), viewer[0].getComponent().getClassName());
            assertEquals(task, viewer[0].getStringExtra("taskId"));
            assertEquals("room7", viewer[0].getStringExtra("roomId"));
            assertEquals("%PDF-1.4 form", new String(Files.readAllBytes(Paths.get(viewer[0].getData().getPath())), StandardCharsets.UTF_8));
        }
    }

    /**
     * Each page shows the news index, shares a news item into a chat (the forward screen
     * gets the item as an advertisement message) or to the friend circle, and hands the app the
     * page's link; without a network the news data it asks for or stores is refused.
     */
    @Test
    public void pageNewsAndLinks() {
        for (Page page : bridges(ALICE, ALICE_PASSWORD)) {
            call(page, "showSelranoNews");
            assertTrue(page.view.getLastLoadedUrl().startsWith("file:///android_asset/newshtml/Index.htm"));
            String news = "{\"type\":\"%s\",\"title\":\"Rates cut\",\"document\":\"The bank cut rates.\",\"imgUrl\":\"\","
                    + "\"company\":\"Civet\",\"publishTime\":\"2026-12-16\",\"newsUrl\":\"http://localhost/news/1?a=1&amp;b=2\"}";
            call(page, "shareNews", String.format(news, "chat"));
            String forwarded = started(RepeatMessageHasSearchActivity.class).getStringArrayListExtra("forwardMsgList").get(0);
            assertTrue(forwarded, forwarded.contains("<TITLE><![CDATA[Rates cut]]></TITLE>") && forwarded.contains("http://localhost/news/1?a=1&b=2"));
            call(page, "shareNews", String.format(news, "circle"));
            assertTrue(started(PostWordPictureActivity.class).getStringExtra("message").contains("<TYPE>advertisement</TYPE>"));

            call(page, "getLinkAdvMsgBean", "Rates cut", "Rates cut", "http://localhost/news/1.png", "http://localhost/news/1?a=1&amp;b=2");
            assertEquals("http://localhost/news/1?a=1&b=2", page.fragment.getAdvMsgBean().getLink());
            assertEquals("Rates cut", page.fragment.getAdvMsgBean().getTitle());

            ShadowConnectivityManager network = shadowOf(host.app.getSystemService(ConnectivityManager.class));
            NetworkInfo connected = host.app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
            network.setActiveNetworkInfo(null);
            // the handler either asks the news host or says there is no connection: the toast is the refusal
            for (String method : new String[]{"getNewsData", "insertNewsData"}) {
                ShadowToast.reset();
                call(page, method, "{\"method\":\"GetNews\",\"resource\":\"list\",\"parameter\":{}}");
                assertEquals(host.app.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
            }
            network.setActiveNetworkInfo(connected);
        }
    }

    /** Taps the view showing the text (the row of a menu the app shows). */
    private void clickText(View root, String text) {
        List<View> views = new ArrayList<>(Arrays.asList(root));
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                v.performClick();
                host.idle();
                return;
            }
            if (v instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++) {
                    views.add(((ViewGroup) v).getChildAt(j));
                }
            }
        }
        fail("nothing shows " + text);
    }

    /** Searches the picker for the name and ticks the row that shows it. */
    private void pick(ContactsSelectActivity select, String name) {
        ((EditText) select.findViewById(R.id.etdata)).setText(name);
        ListView list = select.findViewById(R.id.listview_private);
        host.await(name + " listed", () -> list.getChildCount() > 0);
        host.advance(Duration.ofMillis(20));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getHeight() > 0 && ((TextView) row.findViewById(R.id.tv_title)).getText().toString().equals(name)) {
                row.findViewById(R.id.ll_main).performClick();
                return;
            }
        }
        fail(name + " not shown");
    }

    /** Calls the bridge's method of that name that takes as many arguments, as the page's script does. */
    private void call(Page page, String method, Object... args) {
        for (Method m : page.bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                try {
                    m.invoke(page.bridge, args);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new AssertionError(page.name + " " + method, e);
                }
                host.idle();
                return;
            }
        }
        fail(page.name + " has no " + method);
    }

    /** Calls the method and waits for the app's answer to the page: the feedback with its actionId. */
    private JSONObject answer(Page page, String method, Object... args) {
        int before = page.view.loaded.size();
        call(page, method, args);
        JSONObject[] found = new JSONObject[1];
        host.await(page.name + " answers " + method, () -> (found[0] = feedback(page, before, method)) != null);
        return found[0];
    }

    /** The feedback with that actionId the page got after the first ones, or null. */
    private static JSONObject feedback(Page page, int from, String actionId) {
        for (String url : page.view.loaded.subList(from, page.view.loaded.size())) {
            if (url.startsWith("javascript:feedback(")) {
                String arg = url.substring("javascript:feedback(".length(), url.length() - 1);
                try {
                    String text = arg.startsWith("'") ? arg.substring(1, arg.length() - 1) : new JSONObject("{\"v\":" + arg + "}").getString("v");
                    JSONObject json = new JSONObject(text);
                    if (actionId.equals(json.optString("actionId"))) {
                        return json;
                    }
                } catch (JSONException e) {
                    throw new AssertionError("not JSON: " + url, e);
                }
            }
        }
        return null;
    }

    /** The system web view the page is shown in (the browser kit's view holds it). */
    static PageWebView webViewOf(MainWebViewFragment fragment) {
        List<View> views = new ArrayList<>();
        views.add(fragment.webView);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof WebView) {
                return Shadow.extract(views.get(i));
            }
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    views.add(group.getChildAt(j));
                }
            }
        }
        throw new AssertionError("no web view");
    }
}
