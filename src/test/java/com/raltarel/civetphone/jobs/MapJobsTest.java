package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.MainTabConfig;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.FaceActivity;
import com.raltarel.civetphone.app.ui.LoginActivity;
import com.raltarel.civetphone.app.ui.LoginByPhoneActivity;
import com.raltarel.civetphone.app.ui.VerifCodeActivity;
import com.raltarel.civetphone.app.ui.MergeForwardActivity;
import com.raltarel.civetphone.app.fragment.main.MainWebViewFragment;
import com.raltarel.civetphone.app.ui.map.MapActivity;
import com.raltarel.civetphone.app.ui.map.CardMapActivity;
import com.raltarel.civetphone.app.ui.map.MapActivityForNavigation;
import com.raltarel.civetphone.stub.MediaApi;
import com.raltarel.civetphone.app.ui.map.ShareMapActivity;
import com.raltarel.civetphone.app.ui.map.LocationSharing;
import com.raltarel.civetphone.stub.AccountRoutes;
import com.raltarel.civetphone.stub.ApiServer;
import com.raltarel.civetphone.stub.EnvironmentFile;
import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonElement;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import com.raltarel.view.widget.VerifyEditText;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.contact.MessageParser;
import app.util.ImageUtils;
import app.message.MapMsg;
import app.message.MergeForwardMsg;
import app.message.NormalMessage;
import selrano.config.AppConstant;
import util.StringUtil;

/** The map jobs: send a location, view and navigate to one, share a live location, attendance cards. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class MapJobsTest {

    static final String HANA = "11701", HANA_PASSWORD = "Civet11701";
    static final String IVO = "11702", IVO_PASSWORD = "Civet11702";
    static final String PIA = "11407", PIA_PASSWORD = "Civet11407";

    private final AppHarness host = new AppHarness();
    private XMPPConnection other;

    {
        DeviceGeocoder.places.clear();
    }

    @After
    public void tearDown() throws XMPPException {
        if (other != null) {
            new OfflineMessageManager(other).deleteMessages();
            other.disconnect();
        }
        host.close();
    }

    /** The other side's own client: a plain connection to the stand-in chat server. */
    static XMPPConnection signInOther(String account, String password) throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1",
                Integer.parseInt(System.getenv("CIVET_XMPP_PORT")), "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        c.login(account, password, "test");
        return c;
    }

    /** The device's position fix, as its GPS reports it. */
    private void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Signs in, has the other client write a text and opens that chat from the records. */
    private ChatActivity openChatWith(String account, String password, String otherAccount, String otherPassword) throws XMPPException {
        SelranoMainActivity main = host.signIn(account, password);
        other = signInOther(otherAccount, otherPassword);
        NormalMessage body = new NormalMessage();
        body.setText("Where are you");
        Message hello = new Message(account + "@localhost", Message.Type.chat);
        hello.setBody(body.toXml());
        other.sendPacket(hello);
        main.findViewById(MainTabConfig.getTabLayoutIds()[1]).performClick();
        ListView records = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        host.await("the chat listed", () -> records.getAdapter().getCount() > 0);
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        ChatActivity chat = host.followOver(main, ChatActivity.class);
        host.onTop(chat);
        return chat;
    }

    /** Opens the chat's function panel and taps the entry with the icon. */
    static void function(AppHarness host, ChatActivity chat, int icon) {
        chat.findViewById(R.id.chat_addBtn).performClick();
        host.idle();
        for (View v : all(chat.getWindow().getDecorView())) {
            if (v instanceof GridView && v.isShown()) {
                GridView grid = (GridView) v;
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if (Integer.valueOf(icon).equals(grid.getChildAt(i).getTag())) {
                        grid.performItemClick(grid.getChildAt(i), i, i);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no function entry shown");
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

    /** Taps the shown view that says the text. */
    static void tap(View root, String text) {
        for (View v : all(root)) {
            if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing shown says " + text);
    }

    static List<String> shownTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getHeight() > 0) {
                texts.addAll(ChatJobsTest.texts(list.getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * In Hana's chat with Ivo the map entry offers to send her location; MapActivity finds
     * her by the device's fix, lists the places near it from the device's geocoder, she picks one
     * and sends it: the chat shows the place and Ivo's client gets it as a location message.
     */
    @Test
    public void sendLocation() throws Exception {
        locate(31.2304, 121.4737);
        DeviceGeocoder.put("People's Square", "120 Renmin Avenue, Huangpu", 31.2310, 121.4740);
        DeviceGeocoder.put("Shanghai Museum", "201 Renmin Avenue, Huangpu", 31.2285, 121.4755);
        ChatActivity chat = openChatWith(HANA, HANA_PASSWORD, IVO, IVO_PASSWORD);
        PacketCollector inbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));

        function(host, chat, R.drawable.function_menu_map_new);
        Dialog options = ShadowDialog.getLatestDialog();
        tap(options.getWindow().getDecorView(), chat.getString(R.string.send));
        MapActivity map = host.followOver(chat, MapActivity.class);
        ListView nearby = map.nearbyListView;
        host.await("the places near her listed", () -> shownTexts(nearby).contains("Shanghai Museum"));
        assertEquals(31.2304, map.center.latitude, 1e-9);
        nearby.performItemClick(nearby.getChildAt(1), 1, 1);
        host.tap(map.findViewById(R.id.drag_Btn));
        assertTrue(map.isFinishing());
        host.returned(map);

        ListView list = chat.findViewById(R.id.chat_list);
        host.await("the place shown in the chat", () -> shownTexts(list).stream().anyMatch(t -> t.contains("201 Renmin Avenue")));
        Message got;
        do {
            got = (Message) inbox.nextResult(AppHarness.TIMEOUT_MS);
        } while (got != null && !(MessageParser.parseMessage(got.getBody()) instanceof MapMsg));
        MapMsg sent = (MapMsg) MessageParser.parseMessage(got.getBody());
        assertEquals(31.2285, sent.getLatitude(), 1e-9);
        assertEquals(121.4755, sent.getLongitude(), 1e-9);
        assertTrue(sent.getAddress().contains("Shanghai Museum"));
    }

    /** A dialog says the map cannot locate. */
    private static boolean cannotLocate(Context screen) {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && ChatJobsTest.texts(d.getWindow().getDecorView()).contains(screen.getString(R.string.no_baidu_map_location)));
    }

    /** The explore tab's page: the app's bridge object that its scripts call. */
    private Object explorePage(SelranoMainActivity main) {
        main.findViewById(MainTabConfig.getTabLayoutIds()[3]).performClick();
        host.idle();
        Object page = null;
        for (View v : all(((MainWebViewFragment) main.fragments[3]).webView)) {
            if (v instanceof WebView) {
                page = shadowOf((WebView) v).getJavascriptInterface("civetmobile");
            }
        }
        return page;
    }

    /** A page of the explore tab opens the friends' locations (the bridge's actionURI "func://locationsharing"). */
    private LocationSharing openFriendsLocations(SelranoMainActivity main) throws Exception {
        Object page = explorePage(main);
        page.getClass().getMethod("actionURI", String.class).invoke(page, "func://locationsharing");
        return host.followOver(main, LocationSharing.class);
    }

    /**
     * A page in the explore tab asks the app to navigate to a place (the bridge's
     * navigation call); MapActivityForNavigation finds the device, whose own place the device's
     * geocoder knows, and fits both points: its zoom follows their great-circle distance and it
     * centres between them. Where the device's geocoder knows no place near the device, the
     * screen says it cannot locate and closes.
     */
    @Test
    public void navigateToPlace() throws Exception {
        locate(31.2304, 121.4737);
        DeviceGeocoder.put("People's Square", "120 Renmin Avenue, Huangpu", 31.2310, 121.4740);
        SelranoMainActivity main = host.signIn(HANA, HANA_PASSWORD);
        Object page = explorePage(main);
        page.getClass().getMethod("navigation", String.class, String.class, String.class, String.class)
                .invoke(page, "", "Jing'an Temple", "31.2235", "121.4453");
        MapActivityForNavigation map = host.followOver(main, MapActivityForNavigation.class);
        host.await("the device located", () -> map.myLocationEnabled);
        assertEquals(31.2304, map.currentLatLng.latitude, 1e-9);
        assertEquals(15, map.zoom); // 2.8 km apart: the first scale above it is 5 km
        assertEquals((31.2304 + 31.2235) / 2, map.centerLng, 1e-9);
        assertEquals((121.4737 + 121.4453) / 2, map.centerLat, 1e-9);
        host.idle();
        assertFalse("no note that it cannot locate", cannotLocate(map));

        host.back(map);
        DeviceGeocoder.places.clear();
        page.getClass().getMethod("navigation", String.class, String.class, String.class, String.class)
                .invoke(page, "", "Jing'an Temple", "31.2235", "121.4453");
        MapActivityForNavigation lost = host.followOver(main, MapActivityForNavigation.class);
        host.await("the note shown", () -> cannotLocate(lost));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), lost.getString(R.string.know));
        host.idle();
        assertTrue(lost.isFinishing());
    }

    /**
     * From a message: Ivo forwards Hana a chat record that holds a location; the record
     * (MergeForwardActivity) lays out the place, and its map opens MapActivityForNavigation, which
     * finds the device and fits both points as it does for the explore page.
     */
    @Test
    public void forwardedLocationOpensTheMap() throws Exception {
        locate(31.2304, 121.4737);
        DeviceGeocoder.put("People's Square", "120 Renmin Avenue, Huangpu", 31.2310, 121.4740);
        ChatActivity chat = openChatWith(HANA, HANA_PASSWORD, IVO, IVO_PASSWORD);
        forwardPlace(chat);
        MergeForwardActivity opened = openRecord(chat);
        RecyclerView rows = opened.findViewById(R.id.msg_record_list);
        assertTrue(ChatJobsTest.texts(rows.getChildAt(0)).contains("Jing'an Temple"));
        rows.getChildAt(0).findViewById(R.id.map_image).performClick();
        MapActivityForNavigation map = host.followOver(opened, MapActivityForNavigation.class);
        host.await("the device located", () -> map.myLocationEnabled);
        assertEquals(15, map.zoom);
        assertEquals((31.2304 + 31.2235) / 2, map.centerLng, 1e-9);
        assertEquals((121.4737 + 121.4453) / 2, map.centerLat, 1e-9);
    }

    /** Ivo forwards Hana a chat record that holds a location (Jing'an Temple); the chat shows it. */
    private void forwardPlace(ChatActivity chat) {
        MergeForwardMsg record = new MergeForwardMsg();
        record.setContent("{\"Members\":{\"" + IVO + "\":{\"NickName\":\"Ivo\"}},\"AllMsg\":[{\"SelranoNo\":\"" + IVO
                + "\",\"MsgTIme\":\"2024-05-01 10:00:00 000\",\"MsgType\":\"Map\",\"MsgContent\":{\"Title\":\"Jing'an Temple\","
                + "\"Latitude\":31.2235,\"Longitude\":121.4453,\"Address\":\"1686 Nanjing West Road\"}}]}");
        Message forwarded = new Message(HANA + "@localhost", Message.Type.chat);
        forwarded.setBody(record.toXml());
        other.sendPacket(forwarded);
        ListView list = chat.findViewById(R.id.chat_list);
        host.await("the record shown", () -> shownTexts(list).contains(chat.getString(R.string.chat_record)));
    }

    /** Opens the chat record from its bubble; the record lays out the place. */
    private MergeForwardActivity openRecord(ChatActivity chat) {
        ChatJobsTest.bubble(chat.findViewById(R.id.chat_list), chat.getString(R.string.chat_record)).performClick();
        MergeForwardActivity opened = host.followOver(chat, MergeForwardActivity.class);
        RecyclerView rows = opened.findViewById(R.id.msg_record_list);
        host.await("the place laid out", () -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.map_layout).getHeight() > 0);
        return opened;
    }

    /**
     * The record's map picture comes from the map service (here a stand-in, as its proxy); the
     * first fetch drops partway, so no picture is kept, and the record opened again fetches it whole.
     */
    @Test
    public void forwardedLocationMapPictureFetchedAgainAfterADrop() throws Exception {
        byte[] picture = new byte[6000];
        AtomicInteger asked = new AtomicInteger();
        HttpServer maps = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        maps.createContext("/", exchange -> {
            if (asked.getAndIncrement() == 0) {
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(picture, 0, 1000);
                exchange.getResponseBody().flush();
                throw new IOException("the connection drops");
            }
            exchange.sendResponseHeaders(200, picture.length);
            exchange.getResponseBody().write(picture);
            exchange.close();
        });
        maps.start();
        ProxySelector proxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return "api.map.baidu.com".equals(uri.getHost()) ? List.of(new Proxy(Proxy.Type.HTTP, maps.getAddress())) : proxies.select(uri);
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            ChatActivity chat = openChatWith(HANA, HANA_PASSWORD, IVO, IVO_PASSWORD);
            forwardPlace(chat);
            host.back(openRecord(chat));
            host.await("the map picture asked for", () -> asked.get() > 0);
            openRecord(chat);
            File kept = new File(AppConstant.appFilesPath + File.separator + ImageUtils.mapImgDir, "31.2235_121.4453");
            host.await("the map picture kept whole", () -> kept.length() == picture.length);
        } finally {
            ProxySelector.setDefault(proxies);
            maps.stop(0);
        }
    }

    /** The other side's app keeps its position in the chat on the server; the others sharing there, as "jid latitude longitude". */
    static List<String> share(String jid, double latitude, double longitude, String chat) {
        try {
            HttpURLConnection put = (HttpURLConnection) new URL(ApiServer.start(0) + "ws/location/sharedLocationTemp/").openConnection();
            put.setRequestMethod("PUT");
            put.setDoOutput(true);
            put.setRequestProperty("Content-Type", "application/json");
            JsonObject me = new JsonObject();
            me.addProperty("selranoJID", jid);
            me.addProperty("longitude", longitude);
            me.addProperty("latitude", latitude);
            me.addProperty("confId", chat);
            try (OutputStream out = put.getOutputStream()) {
                out.write(me.toString().getBytes(StandardCharsets.UTF_8));
            }
            JsonObject reply = JsonParser.parseString(new String(put.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            List<String> others = new ArrayList<>();
            for (JsonElement e : reply.getAsJsonObject("results").getAsJsonArray("locations")) {
                JsonObject o = e.getAsJsonObject();
                others.add(o.get("selranoJID").getAsString() + " " + o.get("latitude").getAsDouble() + " " + o.get("longitude").getAsDouble());
            }
            return others;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The friends' locations: a page of the explore tab opens LocationSharing (the bridge's
     * actionURI "func://locationsharing"), which locates the phone and asks the service for the
     * friends who share their location with Hana: Ivo, sharing his in his chat with her, is
     * marked where he is, beside Hana where her phone is.
     */
    @Test
    public void friendsSharingTheirLocationMarked() throws Exception {
        locate(31.2304, 121.4737);
        String ivo = IVO + "@localhost";
        share(ivo, 31.2250, 121.48, HANA + "@localhost");
        try {
            SelranoMainActivity main = host.signIn(HANA, HANA_PASSWORD);
            LocationSharing map = openFriendsLocations(main);
            host.await("the friends marked", () -> map.friendLocations != null);
            assertTrue("the map laid out", map.mapView.getHeight() > 0);
            List<String> marked = new ArrayList<>();
            for (app.item.AlertItem each : map.friendLocations) {
                marked.add(each.getTitle() + " " + each.getLatitude() + " " + each.getLongitude());
            }
            assertEquals(List.of("Ivo 31.225 121.48", "Hana 31.2304 121.4737"), marked);
        } finally {
            HttpURLConnection close = (HttpURLConnection) new URL(ApiServer.start(0) + "ws/location/closeSharedLocation").openConnection();
            close.setRequestMethod("POST");
            close.setDoOutput(true);
            try (OutputStream out = close.getOutputStream()) {
                out.write(("{\"selranoJID\":\"" + ivo + "\"}").getBytes(StandardCharsets.UTF_8));
            }
            close.getInputStream().close();
        }
    }

    /** The friends' locations with the location service out of reach: the loading closes and says so. */
    @Test
    public void friendsLocationsOutOfReachSaysSo() throws Exception {
        locate(31.2304, 121.4737);
        SelranoMainActivity main = host.signIn(HANA, HANA_PASSWORD);
        String api = ApiServer.start(0);
        EnvironmentFile.write(host.app.getFilesDir(), api, json -> StringUtil.decryptBlowfish(json.replace(api + "ws/location/", "http://127.0.0.1:1/")));
        LocationSharing map = openFriendsLocations(main);
        host.await("the failure said", () -> map.getString(R.string.io_exception).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("the loading closed", ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The friends' locations once Hana's phone is located: the map's back-to-location button
     * brings the map back to where she is, close up (the map reports where it moved).
     */
    @Test
    public void friendsLocationsBackToHerLocation() throws Exception {
        locate(31.2304, 121.4737);
        SelranoMainActivity main = host.signIn(HANA, HANA_PASSWORD);
        LocationSharing map = openFriendsLocations(main);
        host.await("the friends marked", () -> map.friendLocations != null);
        List<com.baidu.mapapi.map.MapStatus> moved = new ArrayList<>();
        map.baiduMap.setOnMapStatusChangeListener(new com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener() {
            public void onMapStatusChangeStart(com.baidu.mapapi.map.MapStatus status) {
            }

            public void onMapStatusChangeStart(com.baidu.mapapi.map.MapStatus status, int reason) {
            }

            public void onMapStatusChange(com.baidu.mapapi.map.MapStatus status) {
            }

            public void onMapStatusChangeFinish(com.baidu.mapapi.map.MapStatus status) {
                moved.add(status);
            }
        });
        View back = all(map.mapContainer).stream().filter(v -> v instanceof android.widget.ImageButton).findFirst().get();
        host.tap(back);
        com.baidu.mapapi.map.MapStatus at = moved.get(moved.size() - 1);
        assertEquals("31.2304 121.4737 17.0", at.target.latitude + " " + at.target.longitude + " " + at.zoom);
    }

    /** The friends' locations with no position fix: the failure is said, and the back-to-location button leaves the screen open. */
    @Test
    public void friendsLocationsNotLocatedBackStaysOpen() throws Exception {
        SelranoMainActivity main = host.signIn(HANA, HANA_PASSWORD);
        LocationSharing map = openFriendsLocations(main);
        host.await("the failure said", () -> map.getString(R.string.fail_fixed_position).equals(ShadowToast.getTextOfLatestToast()));
        host.tap(all(map.mapContainer).stream().filter(v -> v instanceof android.widget.ImageButton).findFirst().get());
        assertFalse(map.isFinishing());
    }

    private static boolean at(Marker marker, double latitude, double longitude) {
        return marker != null && marker.getPosition().latitude == latitude && marker.getPosition().longitude == longitude;
    }

    /**
     * Ivo shares his location in his chat with Hana from his phone; in Hana's chat the map
     * entry's share opens ShareMapActivity, which marks Ivo where he is, counts two sharers
     * and keeps Hana's GPS position on the server, where Ivo's phone sees
     * it. Each sees the other move. Hana ends the share and Ivo no longer sees her.
     */
    @Test
    public void shareLiveLocation() throws Exception {
        locate(31.2304, 121.4737);
        String hana = HANA + "@localhost", ivo = IVO + "@localhost";
        ChatActivity chat = openChatWith(HANA, HANA_PASSWORD, IVO, IVO_PASSWORD);
        share(ivo, 31.2250, 121.48, hana);
        function(host, chat, R.drawable.function_menu_map_new);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.share_location));
        ShareMapActivity map = host.followOver(chat, ShareMapActivity.class);
        host.await("Ivo marked where he is", () -> at(map.markers.get(ivo), 31.2250, 121.48));
        assertEquals(map.getString(R.string.share_person, 2), ((TextView) map.findViewById(R.id.shareperson)).getText().toString());
        assertEquals(List.of(hana + " 31.2304 121.4737"), share(ivo, 31.2250, 121.48, hana));

        share(ivo, 31.2270, 121.479, hana);
        host.await("Ivo's mark follows him", () -> at(map.markers.get(ivo), 31.2270, 121.479));
        locate(31.2320, 121.475);
        host.await("Ivo sees where Hana went", () -> share(ivo, 31.2270, 121.479, hana).equals(List.of(hana + " 31.232 121.475")));

        map.findViewById(R.id.closemap).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), map.getString(R.string.close_share));
        host.await("the share ended", map::isFinishing);
        assertEquals(List.of(), share(ivo, 31.2270, 121.479, hana));
    }

    /**
     * A page of the explore tab opens the attendance card with the company's service and no
     * face check (the bridge's actionURI): CardMapActivity locates the phone and loads the
     * company's check-in place; a check-in near it is kept by the service and shown with its
     * time, and the card shows it as the last one when it opens again. Away from every place the
     * service refuses the check-in and the card says why.
     */
    @Test
    public void attendanceCheckIn() throws Exception {
        locate(31.2310, 121.4740);
        SelranoMainActivity main = host.signIn(HANA, HANA_PASSWORD);
        Object page = explorePage(main);
        java.lang.reflect.Method open = page.getClass().getMethod("actionURI", String.class);
        String company = "func://attendance?schema=http&domainUrl=" + ApiServer.start(0).replace("http://", "") + "hr/&needFace=false";
        open.invoke(page, company);
        CardMapActivity card = host.followOver(main, CardMapActivity.class);
        host.await("the check-in place loaded", () -> card.hasRecords);
        card.findViewById(R.id.card_map_button).performClick();
        TextView record = card.findViewById(R.id.attendance_record_txt);
        String done = card.getString(R.string.card_map_success);
        host.await("the check-in shown", () -> record.getText().toString().startsWith(done));
        List<JsonObject> kept = MediaApi.checkIns(HANA);
        assertEquals("Harbour Office", kept.get(kept.size() - 1).get("positionName").getAsString());
        String time = record.getText().toString().substring(done.length());
        host.back(card);

        locate(31.2600, 121.5000);
        open.invoke(page, company);
        CardMapActivity away = host.followOver(main, CardMapActivity.class);
        assertEquals(away.getString(R.string.last_card_map_record) + time, ((TextView) away.findViewById(R.id.attendance_record_txt)).getText().toString());
        host.await("the check-in place loaded", () -> away.hasRecords);
        away.findViewById(R.id.card_map_button).performClick();
        TextView refused = away.findViewById(R.id.attendance_record_txt);
        host.await("the refusal shown", () -> "Not within a check-in area".contentEquals(refused.getText()));
        assertEquals(kept.size(), MediaApi.checkIns(HANA).size());
    }

    /** The phone turns slowly, half a degree between the compass's readings: the attendance card follows its heading. */
    @Test
    public void attendanceCardFollowsASlowTurn() throws Exception {
        locate(31.2310, 121.4740);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        SensorManager sensors = (SensorManager) host.app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(compass);
        SelranoMainActivity main = host.signIn(HANA, HANA_PASSWORD);
        Object page = explorePage(main);
        page.getClass().getMethod("actionURI", String.class).invoke(page, "func://attendance?schema=http&domainUrl="
                + ApiServer.start(0).replace("http://", "") + "hr/&needFace=false");
        CardMapActivity card = host.followOver(main, CardMapActivity.class);
        host.await("the check-in place shown", () -> card.attendanceList != null);
        for (int step = 1; step <= 10; step++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(compass, new float[]{step * 0.5f, 0, 0}).build());
        }
        assertEquals(4.5f, card.direction, 0.01f);
    }

    /**
     * The face check: Pia's company asks for one (needFace=true) and has enrolled her face.
     * Her check-in opens FaceActivity, whose camera hands its frames (the run's picture) to the
     * face engine; the engine's stand-in finds no face in them, so after its tries the screen
     * answers "no face" and the card checks in with the face check failed: the service keeps the
     * check-in with that result and the face record (code 210), and the card shows the check-in.
     * Then Ivo (his own face enrolled) and Pia again sign in on the same phone after the other
     * signed out: each one's first check-in reaches the face check with the model it fetched.
     * So does Hana's, signed in by phone after Pia; signed out, the login screen offers her.
     */
    @Test
    @Config(shadows = {DeviceGeocoder.class, DeviceCamera.class})
    public void attendanceCheckInWithFaceCheck() throws Exception {
        DeviceCamera.sees(MediaJobsTest.jpeg("pia.jpg"));
        MediaApi.enrolFace(PIA, MediaJobsTest.upload("pia-face.dat", "Pia's face model".getBytes(StandardCharsets.UTF_8)));
        MediaApi.enrolFace(IVO, MediaJobsTest.upload("ivo-face.dat", "Ivo's face model".getBytes(StandardCharsets.UTF_8)));
        MediaApi.enrolFace(HANA, MediaJobsTest.upload("hana-face.dat", "Hana's face model".getBytes(StandardCharsets.UTF_8)));
        locate(31.2310, 121.4740);
        android.provider.Settings.Secure.putString(host.app.getContentResolver(), android.provider.Settings.Secure.ALLOW_MOCK_LOCATION, "0"); // the device allows no mock location
        SelranoMainActivity main = host.signIn(PIA, PIA_PASSWORD);
        checkInWithFaceCheck(main, PIA);
        main = FriendCircleJobsTest.signOutAndIn(host, main, IVO, IVO_PASSWORD);
        checkInWithFaceCheck(main, IVO);
        main = FriendCircleJobsTest.signOutAndIn(host, main, PIA, PIA_PASSWORD);
        checkInWithFaceCheck(main, PIA);
        main = signInByPhone(FriendCircleJobsTest.signOut(host, main), HANA, "13800117001"); // after Pia, Hana signs in by phone
        checkInWithFaceCheck(main, HANA);
        assertEquals("the login screen offers Hana", HANA, ((TextView) FriendCircleJobsTest.signOut(host, main).findViewById(R.id.ui_username_input)).getText().toString());
    }

    /** The account signs in on the login screen by phone with the code the stand-in sent to its phone. */
    private SelranoMainActivity signInByPhone(LoginActivity login, String account, String phone) {
        host.tap(login.findViewById(R.id.login_by_phone));
        LoginByPhoneActivity byPhone = host.follow(LoginByPhoneActivity.class);
        ((TextView) byPhone.findViewById(R.id.ui_username_input)).setText(account);
        ((TextView) byPhone.findViewById(R.id.ui_phoneno_input)).setText(phone);
        host.tap(byPhone.findViewById(R.id.ui_login_btn));
        VerifCodeActivity verify = host.follow(VerifCodeActivity.class);
        String code = AccountRoutes.codeSentTo(((TextView) byPhone.findViewById(R.id.code)).getText() + phone);
        ((VerifyEditText) verify.findViewById(R.id.vet2)).getmEditText().setText(code);
        host.tap(verify.findViewById(R.id.ui_send_btn));
        SelranoMainActivity main = host.follow(SelranoMainActivity.class);
        host.awaitSignedIn(account);
        return main;
    }

    /** The signed-in account checks in from the explore tab: the face check compares (210, not a refused model) and its model stays. */
    private void checkInWithFaceCheck(SelranoMainActivity main, String account) throws Exception {
        int checked = MediaApi.faceRecords(account).size();
        Object page = explorePage(main);
        page.getClass().getMethod("actionURI", String.class).invoke(page, "func://attendance?schema=http&domainUrl="
                + ApiServer.start(0).replace("http://", "") + "hr/&needFace=true");
        CardMapActivity card = host.followOver(main, CardMapActivity.class);
        host.await("the check-in place loaded", () -> card.hasRecords);
        card.findViewById(R.id.card_map_button).performClick();
        FaceActivity face = host.followOver(card, FaceActivity.class);
        host.surfaceReady(face.lockManager);
        host.awaitDrawing("the face check ended", face.faceView, face::isFinishing);
        host.returned(face);

        TextView record = card.findViewById(R.id.attendance_record_txt);
        host.await("the check-in shown", () -> record.getText().toString().startsWith(card.getString(R.string.card_map_success)));
        List<JsonObject> kept = MediaApi.checkIns(account);
        assertEquals("false", kept.get(kept.size() - 1).get("face_result").getAsString());
        host.await("the face record kept", () -> MediaApi.faceRecords(account).size() > checked);
        assertEquals("210", MediaApi.faceRecords(account).get(checked).get("FaceCode"));
        assertTrue("the face model kept", new java.io.File(host.app.getApplicationInfo().dataDir, account + "_face.dat").isFile());
        host.back(card);
    }
}
