package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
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
import com.raltarel.civetphone.app.fragment.main.MainWebViewFragment;
import com.raltarel.civetphone.app.ui.map.MapActivity;
import com.raltarel.civetphone.app.ui.map.MapActivityForNavigation;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.contact.MessageParser;
import app.message.MapMsg;
import app.message.NormalMessage;

/** The map jobs: send a location, view and navigate to one, share a live location, attendance cards. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class MapJobsTest {

    static final String HANA = "11701", HANA_PASSWORD = "Civet11701";
    static final String IVO = "11702", IVO_PASSWORD = "Civet11702";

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
     * Job 1: in Hana's chat with Ivo the map entry offers to send her location; MapActivity finds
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
        map.findViewById(R.id.drag_Btn).performClick();
        assertTrue(map.isFinishing());
        host.returned(map);

        ListView list = chat.findViewById(R.id.chat_list);
        host.await("the place shown in the chat", () -> shownTexts(list).stream().anyMatch(t -> t.contains("201 Renmin Avenue")));
        Message got;
        do {
            got = (Message) inbox.nextResult(10000);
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

    /**
     * Job 2: a page in the explore tab asks the app to navigate to a place (the bridge's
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
        main.findViewById(MainTabConfig.getTabLayoutIds()[3]).performClick();
        host.idle();
        Object page = null;
        for (View v : all(((MainWebViewFragment) main.fragments[3]).webView)) {
            if (v instanceof WebView) {
                page = shadowOf((WebView) v).getJavascriptInterface("civetmobile");
            }
        }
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
}
