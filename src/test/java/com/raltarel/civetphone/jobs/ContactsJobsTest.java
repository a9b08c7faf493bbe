package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.raltarel.civetphone.app.fragment.SelranoFragmentViewPagerActivity;
import com.raltarel.civetphone.app.ui.GroupContactActivity;
import com.raltarel.civetphone.app.ui.NearbyActivity;
import com.raltarel.civetphone.app.ui.SettingsPersonalInfoActivity;
import com.raltarel.civetphone.app.ui.SayHiToNearActivity;
import com.raltarel.civetphone.biz.http.NearbyService;
import com.raltarel.civetphone.model.request.RequestParams;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.raltarel.civetphone.app.ui.QRCodeActivity;
import com.raltarel.civetphone.app.ui.ZBarActivity;
import com.raltarel.view.widget.ComBarcodeView;
import java.lang.reflect.Field;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.ContacterFragment;
import com.raltarel.civetphone.app.fragment.main.MainTabConfig;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.AddSubscriberUsersActivity;
import com.raltarel.civetphone.app.ui.ContactsBlackActivity;
import com.raltarel.civetphone.app.ui.SettingsSecretActivity;
import com.raltarel.civetphone.app.ui.AddSubscriberUsersByNameActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.ChatItemDetailsActivity;
import com.raltarel.civetphone.app.ui.SearchMainActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.GroupChatActivity;
import com.raltarel.civetphone.app.ui.LoginActivity;
import com.raltarel.civetphone.app.ui.NewFriendsActivity;
import com.raltarel.civetphone.app.ui.PersonDetailActivity;
import com.raltarel.civetphone.app.ui.PrivateContactsActivity;
import com.raltarel.civetphone.app.ui.FriendsCircleDivideGroupActivity;
import com.raltarel.civetphone.app.ui.FriendsCircleGroupDetailActivity;
import com.raltarel.civetphone.app.ui.LabelMemberFragmentActivity;
import com.raltarel.civetphone.app.ui.LabelMemberFragmentActivityCopy;
import com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy;
import com.raltarel.civetphone.app.ui.MemberListActivity;
import com.raltarel.civetphone.app.ui.TagGroupActivity;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.app.ui.RecommendActivity;
import com.raltarel.civetphone.app.ui.SettingsAccountActivity;
import com.raltarel.civetphone.app.ui.FriendInfoSettingActivity;
import com.raltarel.civetphone.app.ui.SettingActivity;
import com.raltarel.civetphone.app.ui.SocialInformationActivity;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.raltarel.civetphone.stub.ApiServer;
import com.raltarel.civetphone.stub.NearbyPeopleApi;

import delegate.ContactItemType;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.message.NormalMessage;
import app.store.MessageDao;

/**
 * The contact screens, each reached the way the running app reaches it. Accounts whose
 * roster a test changes are these tests' own (11101..11109, stubs/server/accounts.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    static final String DORA = "11101", EVAN = "11102", FINN = "11103", GINA = "11104", HUGO = "11105", IRIS = "11106", JACK = "11107", KIRA = "11108", LIAM = "11109";
    static final String MARGIT = "12740", NADJA = "12744";

    private final AppHarness host = new AppHarness();
    private final List<XMPPConnection> others = new ArrayList<>();

    private final List<String> rooms = new ArrayList<>();

    @After
    public void tearDown() throws XMPPException {
        host.close();
        if (!rooms.isEmpty()) {
            // the rooms go again, so that no later sign-in of the accounts (same servers) joins one
            XMPPConnection owner = client(AppHarness.BOB);
            for (String room : rooms) {
                new MultiUserChat(owner, room).destroy(null, null);
            }
        }
        for (XMPPConnection other : others) {
            other.disconnect();
        }
    }

    static String password(String account) {
        return "Civet" + account;
    }

    /** The account's own other client: a plain connection to the stand-in chat server. */
    XMPPConnection client(String account) throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1",
                Integer.parseInt(System.getenv("CIVET_XMPP_PORT")), "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection other = new XMPPConnection(config);
        other.connect();
        other.login(account, password(account), "test");
        others.add(other);
        return other;
    }

    /** The contact as the chat server holds it on the account's roster, or null. */
    RosterEntry rosterEntry(String account, String contact) throws XMPPException {
        XMPPConnection other = client(account);
        try {
            return other.getRoster().getEntry(contact + "@localhost");
        } finally {
            other.disconnect();
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The contacts tab of the main screen, and its list once read again: the tab coming up starts
     * a new reading (its loader), whose list replaces the rows an earlier reading left (and an
     * action row opened on them).
     */
    RecyclerView contactsTab(SelranoMainActivity main) {
        main.findViewById(MainTabConfig.getTabLayoutIds()[1]).performClick();
        main.findViewById(MainTabConfig.getTabLayoutIds()[0]).performClick();
        View contacts = main.fragments[0].getView();
        Fragment page = ((ContacterFragment) main.fragments[0]).fragments.get(0);
        host.await("the contacts listed", () -> contacts.findViewById(R.id.listview_private) != null
                && page.isAdded() && !LoaderManager.getInstance(page).hasRunningLoaders()
                && ((RecyclerView) contacts.findViewById(R.id.listview_private)).getChildCount() > 1);
        return contacts.findViewById(R.id.listview_private);
    }

    /** The row of the list that shows the text, laid out in the window (scrolled to, as a user does), or null. */
    View row(RecyclerView list, String text) {
        return row(list, child -> shows(child, text));
    }

    /** The first row of the list that passes the test, laid out in the window (scrolled to), or null. */
    View row(RecyclerView list, java.util.function.Predicate<View> test) {
        list.scrollToPosition(0);
        host.idle();
        while (true) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (child.getHeight() > 0 && test.test(child)) {
                    return child;
                }
            }
            if (!list.canScrollVertically(1)) {
                return null;
            }
            list.scrollBy(0, list.getHeight() / 2);
            host.idle();
        }
    }

    /**
     * What the contacts list's rows show, top to bottom, read from the rows laid out in the window
     * as it is scrolled through: "title " and a title row's letter, a contact's name, or "actions"
     * for an action row.
     */
    List<String> shown(RecyclerView list) {
        java.util.TreeMap<Integer, String> rows = new java.util.TreeMap<>();
        list.scrollToPosition(0);
        host.idle();
        while (true) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                int type = list.getChildViewHolder(child).getItemViewType();
                if (child.getHeight() > 0 && child.isShown() && type >= ContactItemType.TOP && type <= ContactItemType.BOTTOM) {
                    rows.put(list.getChildAdapterPosition(child), type == ContactItemType.BOTTOM ? "actions"
                            : type == ContactItemType.TOP ? "title " + text(child, R.id.tv_groupname) : text(child, R.id.iv_name));
                }
            }
            if (!list.canScrollVertically(1)) {
                return new ArrayList<>(rows.values());
            }
            list.scrollBy(0, list.getHeight() / 2);
            host.idle();
        }
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) views.get(i)).getChildCount(); j++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(j));
                }
            }
        }
        return views;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The card of the contacts tab's header row of cards that shows the title, clicked. */
    void clickCard(SelranoMainActivity main, int title) {
        RecyclerView list = contactsTab(main);
        View header = row(list, child -> child.findViewById(R.id.fk_work) != null);
        RecyclerView cards = header.findViewById(R.id.fk_work);
        String text = main.getString(title);
        while (true) {
            for (int i = 0; i < cards.getChildCount(); i++) {
                if (cards.getChildAt(i).getWidth() > 0 && shows(cards.getChildAt(i), text)) {
                    cards.getChildAt(i).performClick();
                    return;
                }
            }
            assertTrue("no card " + text, cards.canScrollHorizontally(1));
            cards.scrollBy(cards.getWidth() / 2, 0);
            host.idle();
        }
    }

    /** The rows a list view shows in the window. */
    static List<View> laidOut(AbsListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getHeight() > 0 && list.isShown()) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The laid-out row of the list view that shows the text, or null. */
    static View row(AbsListView list, String text) {
        for (View row : laidOut(list)) {
            if (shows(row, text)) {
                return row;
            }
        }
        return null;
    }

    /** Signs out from the main screen (more, account safety, log out) and in again as the account. */
    SelranoMainActivity signInAgain(SelranoMainActivity main, String account) {
        main.findViewById(R.id.menu_more_layout).performClick();
        host.tap(main.fragments[4].getView().findViewById(R.id.account_safe));
        host.follow(SettingsAccountActivity.class).findViewById(R.id.logoutbtn).performClick();
        LoginActivity login = host.follow(LoginActivity.class);
        AppHarness.type(login, account, password(account));
        login.findViewById(R.id.login_button).performClick();
        SelranoMainActivity next = host.follow(SelranoMainActivity.class);
        host.awaitSignedIn(account);
        return next;
    }

    /** Types the keyword in the add-friend search and searches, as the keyboard's search key does. */
    void search(AddSubscriberUsersByNameActivity add, String keyword) {
        AutoCompleteTextView field = add.findViewById(R.id.search_etdata);
        field.setText("");
        assertFalse(add.findViewById(R.id.not_have).isShown());
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.await("the search answered", () -> add.findViewById(R.id.not_have).isShown()
                || !laidOut(add.findViewById(R.id.show_result)).isEmpty());
    }

    /** Contacts tab: the contact's row opens its action row, whose entry opens the friend's card. */
    FriendInfoActivity openFriendInfo(SelranoMainActivity main, String name) {
        RecyclerView list = contactsTab(main);
        host.await(name + " listed", () -> row(list, name) != null);
        row(list, name).performClick();
        host.idle();
        View actions = row(list, child -> child.findViewById(R.id.layout_friendinfo) != null);
        assertTrue("the action row laid out", actions != null && actions.isShown());
        actions.findViewById(R.id.layout_friendinfo).performClick();
        return host.follow(FriendInfoActivity.class);
    }

    /**
     * Dora opens Ezra's card from the contacts tab (his vCard from the stand-in) and his
     * social information; on his settings she names him "Evangeline" (kept on the chat server's
     * roster, shown in her list), then deletes him: he is gone from her roster on the server and
     * from her list. First she taps Carol (her action row opens under her, above the title "D"),
     * goes to the chats tab and back (the tab reads its list again), and taps Gina: Gina's action
     * row opens under her, and every contact and title row stays. Then Gina's card opened from
     * her action row and closed (back), Carol and Alice tapped: one action row, under Alice.
     */
    @Test
    public void friendInfoRemarkAndDelete() throws Exception {
        SelranoMainActivity main = host.signIn(DORA, password(DORA));
        RecyclerView contacts = contactsTab(main);
        List<String> listed = shown(contacts);
        assertEquals("title D", listed.get(listed.indexOf("Carol") + 1));
        host.tap(row(contacts, "Carol"));
        List<String> opened = new ArrayList<>(listed);
        opened.add(listed.indexOf("Carol") + 1, "actions");
        assertEquals(opened, shown(contacts));
        assertEquals("the new reading has no action row", listed, shown(contactsTab(main)));
        host.tap(row(contacts, "Gina"));
        assertTrue("the title D laid out", row(contacts, "D") != null);
        opened = new ArrayList<>(listed);
        opened.add(listed.indexOf("Gina") + 1, "actions");
        assertEquals(opened, shown(contacts));
        host.tap(row(contacts, child -> child.findViewById(R.id.layout_friendinfo) != null).findViewById(R.id.layout_friendinfo));
        host.back(host.followOver(main, FriendInfoActivity.class));
        host.tap(row(contacts, "Carol"));
        host.tap(row(contacts, "Alice"));
        opened = new ArrayList<>(listed);
        opened.add(listed.indexOf("Alice") + 1, "actions");
        assertEquals("one action row, under Alice", opened, shown(contacts));
        FriendInfoActivity info = openFriendInfo(main, "Ezra");
        host.await("Ezra's card", () -> text(info, R.id.name_text).equals("Ezra"));
        assertEquals("(Ezra)", text(info, R.id.true_name_text));
        assertEquals("Ezra", text(info, R.id.friend_username));
        assertTrue("a friend is sent messages", info.findViewById(R.id.send_message_btn).isShown());
        assertFalse("a friend is not added", info.findViewById(R.id.add_friend_btn).isShown());

        info.findViewById(R.id.more_layout).performClick();
        SocialInformationActivity social = host.follow(SocialInformationActivity.class);
        assertEquals("0" + social.getString(R.string.our_shared_group), text(social, R.id.tv_groups));

        info.findViewById(R.id.actionbar_menu).performClick();
        FriendInfoSettingActivity settings = host.follow(FriendInfoSettingActivity.class);
        assertEquals("Ezra", text(settings, R.id.beizhu));
        settings.findViewById(R.id.setting_beihzu_layout).performClick();
        SettingActivity remark = host.follow(SettingActivity.class);
        EditText name = remark.findViewById(R.id.settingname);
        assertEquals("Ezra", name.getText().toString());
        name.setText("Evangeline");
        remark.findViewById(R.id.saveBtn).performClick();
        host.returnResult(settings, remark);
        host.await("the remark on the server", () -> {
            try {
                return "Evangeline".equals(rosterEntry(DORA, EVAN).getName());
            } catch (XMPPException e) {
                throw new AssertionError(e);
            }
        });
        host.await("the remark shown", () -> text(settings, R.id.beizhu).equals("Evangeline"));
        RecyclerView renamed = contactsTab(main);
        host.await("the remark listed", () -> row(renamed, "Evangeline") != null);

        settings.findViewById(R.id.delete_friend).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.await("the settings closed", settings::isFinishing);
        assertTrue("the card closed too", info.isFinishing());
        assertNull("gone from the roster on the server", rosterEntry(DORA, EVAN));
        RecyclerView list = contactsTab(main);
        host.await("gone from the list, the others kept", () -> row(list, "Alice") != null && row(list, "Evangeline") == null);
    }

    /**
     * A note name: Dora holds her finger on Carol's row until it is a long press, then
     * lifts it: the dialog that sets a note name opens, and no action row opens under Carol.
     */
    @Test
    public void longPressOnAContactOpensOnlyTheNoteNameDialog() throws Exception {
        SelranoMainActivity main = host.signIn(DORA, password(DORA));
        RecyclerView contacts = contactsTab(main);
        List<String> listed = shown(contacts);
        View carol = row(contacts, "Carol");
        longPress(carol);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("the note name dialog open", dialog != null && dialog.isShowing()
                && ChatJobsTest.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.set_note_name)));
        assertEquals("no action row", listed, shown(contacts));
    }

    /**
     * Finn deletes Gwen (her friend settings), then searches for a friend from the contacts tab's new-friends
     * card (its phone-book entry opens the recommendations, which list none: nothing in the app
     * stores any); an empty search and a number nobody has find nothing; the search by number
     * (AddSubscriberUsersActivity) finds Gwen by hers; her name finds her, and her row's button sends the request, which reaches Gwen's client over XMPP. Gwen then
     * signs in: her new-friends page lists Finn's request, she accepts, and both rosters on the
     * chat server hold each other.
     */
    @Test
    public void addFriendRequestAccepted() throws Exception {
        SelranoMainActivity main = host.signIn(FINN, password(FINN));
        FriendInfoActivity info = openFriendInfo(main, "Gwen");
        host.tap(info.findViewById(R.id.actionbar_menu));
        FriendInfoSettingActivity settings = host.follow(FriendInfoSettingActivity.class);
        host.tap(settings.findViewById(R.id.delete_friend));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.await("Gwen deleted", settings::isFinishing);
        clickCard(main, R.string.new_friend);
        AddSubscriberUsersByNameActivity add = host.follow(AddSubscriberUsersByNameActivity.class);
        add.findViewById(R.id.phoneContacter_btn).performClick();
        RecommendActivity recommended = host.follow(RecommendActivity.class);
        assertTrue("no account recommended (nothing stores recommendations)", recommended.findViewById(R.id.empty_show).isShown());
        assertEquals(recommended.getString(R.string.no_person), text(recommended, R.id.thost_top));
        search(add, "");
        assertTrue("nothing found for an empty search", add.findViewById(R.id.not_have).isShown());
        search(add, "19999");
        assertTrue("nothing found for a number nobody has", add.findViewById(R.id.not_have).isShown());
        // the search by number, a screen nothing in the app starts: opened from its manifest entry
        AddSubscriberUsersActivity byNumber = host.start(AddSubscriberUsersActivity.class,
                new Intent(host.app, AddSubscriberUsersActivity.class));
        ((EditText) byNumber.findViewById(R.id.etdata)).setText(GINA);
        byNumber.findViewById(R.id.subscript_btn).performClick();
        ListView numbers = byNumber.findViewById(R.id.show_result);
        host.await("Gwen found by her number", () -> row(numbers, "Gwen") != null);
        assertEquals(1, laidOut(numbers).size());
        assertTrue(shows(row(numbers, "Gwen"), GINA));
        byNumber.finish();

        XMPPConnection gina = client(GINA);
        gina.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
        PacketCollector requests = gina.createPacketCollector(new PacketTypeFilter(Presence.class));
        search(add, "gwe");
        Button request = row((ListView) add.findViewById(R.id.show_result), "Gwen").findViewById(R.id.sub_button);
        assertEquals(add.getString(R.string.add), request.getText().toString());
        request.performClick();
        assertEquals(add.getString(R.string.request_accepted), request.getText().toString());
        Presence received;
        do {
            received = (Presence) requests.nextResult(AppHarness.TIMEOUT_MS);
        } while (received != null && received.getType() != Presence.Type.subscribe);
        assertTrue("the request reached Gwen", received != null && received.getFrom().startsWith(FINN + "@"));
        gina.disconnect();

        main = signInAgain(main, GINA);
        clickCard(main, R.string.new_friend);
        NewFriendsActivity requestsPage = host.follow(NewFriendsActivity.class);
        ListView list = requestsPage.findViewById(R.id.listview);
        host.await("Finn's request listed", () -> row(list, "Finn") != null);
        Button accept = row(list, "Finn").findViewById(R.id.btn_action);
        assertTrue(accept.isShown());
        String notSent = requestsPage.getString(R.string.io_exception);
        ShadowToast.reset();
        accept.performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.await("both rosters hold each other", () -> {
            // while the app's chat connection reconnects at sign-in the page says so and sends
            // nothing: Gwen accepts again, as the user would (see AppHarness.confirmRoom)
            if (notSent.equals(ShadowToast.getTextOfLatestToast())) {
                ShadowToast.reset();
                row(list, "Finn").findViewById(R.id.btn_action).performClick();
                ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                return false;
            }
            try {
                RosterEntry finnsGina = rosterEntry(FINN, GINA), ginasFinn = rosterEntry(GINA, FINN);
                return finnsGina != null && finnsGina.getType() == RosterPacket.ItemType.both
                        && ginasFinn != null && ginasFinn.getType() == RosterPacket.ItemType.both;
            } catch (XMPPException e) {
                throw new AssertionError(e);
            }
        });
        host.await("the request shown accepted", () -> row(list, "Finn") != null
                && !row(list, "Finn").findViewById(R.id.btn_action).isShown());
    }

    /**
     * The search emptied: Kira finds Gwen on the add-friend page, whose option rows then
     * hide; she deletes her words from the search field, and the phone book and search-by-number
     * rows show again.
     */
    @Test
    public void addFriendSearchClearedShowsOptions() throws Exception {
        AddSubscriberUsersByNameActivity add = addFriends(host.signIn(KIRA, password(KIRA)));
        search(add, "gwe");
        assertTrue(row((ListView) add.findViewById(R.id.show_result), "Gwen") != null);
        assertFalse(add.findViewById(R.id.subscript_btn).isShown());
        ((AutoCompleteTextView) add.findViewById(R.id.search_etdata)).setText("");
        host.idle();
        assertTrue(add.findViewById(R.id.phoneContacter_btn).isShown());
        assertTrue(add.findViewById(R.id.subscript_btn).isShown());
    }

    /** The other account's client sends a text; true when the chat server bounced it (the receiver blocks the sender) within the timeout. */
    boolean sendText(XMPPConnection from, String to, String text, long timeout) {
        NormalMessage body = new NormalMessage();
        body.setText(text);
        Message message = new Message(to + "@localhost", Message.Type.chat);
        message.setBody(body.toXml());
        PacketCollector bounce = from.createPacketCollector(new PacketIDFilter(message.getPacketID()));
        from.sendPacket(message);
        Packet answer = bounce.nextResult(timeout);
        bounce.cancel();
        return answer != null && answer.getError() != null;
    }

    /**
     * Hugo blacklists Ines on her settings page: the chat server keeps her messages away
     * (none is stored or listed). After he signs in again the black list (settings, privacy)
     * still lists her, read back from the stand-in; he takes her off it there, and her next
     * message arrives.
     */
    @Test
    public void blackListAddedListedRemoved() throws Exception {
        SelranoMainActivity main = host.signIn(HUGO, password(HUGO));
        FriendInfoActivity info = openFriendInfo(main, "Ines");
        host.await("Ines's card", () -> info.findViewById(R.id.actionbar_menu).isShown());
        info.findViewById(R.id.actionbar_menu).performClick();
        FriendInfoSettingActivity settings = host.follow(FriendInfoSettingActivity.class);
        Switch black = settings.findViewById(R.id.join_black_list);
        assertFalse(black.isChecked());
        black.performClick();
        host.await("blacklisted", () -> ShadowToast.showedToast(settings.getString(R.string.send_toblack_true)));
        XMPPConnection iris = client(IRIS);
        assertTrue("the server turns her message away", sendText(iris, HUGO, "Are you there?", AppHarness.TIMEOUT_MS));
        String irisJid = IRIS + "@localhost";
        MessageDao messages = MessageDao.getInstance(host.app);
        assertEquals(0, messages.getMessageCount(irisJid));

        host.restart();
        main = host.startApp(SelranoMainActivity.class);
        host.awaitState(3);
        ContactsBlackActivity blackList = openBlackList(main);
        ExpandableListView list = blackList.findViewById(R.id.black_expand_list);
        host.await("Ines listed", () -> row(list, "Ines") != null);
        assertEquals(2, laidOut(list).size());
        row(list, "Ines").performLongClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        View remove = null;
        for (View item : all(menu.getWindow().getDecorView())) {
            if (item.isClickable() && shows(item, blackList.getString(R.string.remove_blacklist))) {
                remove = item;
            }
        }
        remove.performClick();
        host.await("taken off the list", () -> row(list, "Ines") == null
                && ShadowToast.showedToast(blackList.getString(R.string.remove_success)));
        assertFalse("the server lets her messages through", sendText(iris, HUGO, "Hello again", 10000));
        host.await("her message stored", () -> messages.getMessageCount(irisJid) == 1);
    }

    /** The black list, opened from the "me" tab's privacy settings. */
    private ContactsBlackActivity openBlackList(SelranoMainActivity main) {
        main.findViewById(R.id.menu_more_layout).performClick();
        host.tap(main.fragments[4].getView().findViewById(R.id.private_setting));
        host.tap(host.follow(SettingsSecretActivity.class).findViewById(R.id.contacts_blacklist));
        return host.follow(ContactsBlackActivity.class);
    }

    /** The black list's search finds a contact named in Chinese by the name's pinyin typed in Latin letters. */
    @Test
    public void blackListFindsAChineseNameByItsPinyin() {
        SelranoMainActivity main = host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD);
        contactsTab(main);
        app.store.ContacterManager contacts = app.store.ContacterManager.getInstance(host.app);
        contacts.updatePrivateStringField("name", "张伟", AppHarness.CAROL + "@localhost");
        contacts.updatePrivateIntField("pullback", 0, AppHarness.CAROL + "@localhost");
        ContactsBlackActivity blackList = openBlackList(main);
        ExpandableListView list = blackList.findViewById(R.id.black_expand_list);
        ((EditText) blackList.findViewById(R.id.etdata)).setText("zhang");
        host.await("found by pinyin", () -> row(list, "张伟") != null);
    }

    /**
     * Alice holds her finger on Carol's row in the black list until it is a long press, then lifts
     * it: the menu that takes her off the list opens, and Carol's card does not open under it.
     */
    @Test
    public void longPressOnABlackListRowOpensOnlyItsMenu() {
        SelranoMainActivity main = host.signIn(AppHarness.ALICE, AppHarness.ALICE_PASSWORD);
        contactsTab(main);
        app.store.ContacterManager.getInstance(host.app).updatePrivateIntField("pullback", 0, AppHarness.CAROL + "@localhost");
        ContactsBlackActivity blackList = openBlackList(main);
        ExpandableListView list = blackList.findViewById(R.id.black_expand_list);
        host.await("Carol listed", () -> row(list, "Carol") != null);
        View carol = row(list, "Carol");
        longPress(carol);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue("the menu open", menu != null && menu.isShowing());
        assertNull("Carol's card not opened", host.nextStarted());
    }

    /**
     * Bob's client makes a room on the chat server with Jack and Kira in it (as the app
     * sends jabber:iq:createmuc), with a text, and saves it to Jack's group chats on the web API.
     * Jack signs in: the contacts tab's group chats card lists the room; a second room Bob makes
     * with Jack while that list is open is listed there once Jack's phone joins it at its text,
     * and opens its chat; so does the first room.
     * From a chat: the room's member picker (LabelMemberFragmentActivityCopy) lays out the two
     * others and its confirm reads its word as it opens; confirming none is refused, and with Bob
     * ticked it starts the phone meeting picker for him and closes itself and the chat. Kira's
     * social information counts the one group they share and lists it, and it opens too.
     */
    @Test
    public void groupsListedAndOpened() throws Exception {
        String room = "contacts-job@conference.localhost";
        XMPPConnection bob = client(AppHarness.BOB);
        ChatSettingJobsTest.createmuc(bob, room + "/Bob", "Project K", new String[] {JACK, JACK}, new String[] {KIRA, KIRA});
        rooms.add(room);
        MultiUserChat chat = new MultiUserChat(bob, room);
        chat.join("Bob");
        NormalMessage text = new NormalMessage();
        text.setText("Kick-off at ten");
        Message message = chat.createMessage();
        message.setBody(text.toXml());
        chat.sendMessage(message);
        HttpURLConnection put = (HttpURLConnection) new URL(ApiServer.start(0) + "ws/chat/updateConference/").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(("{\"selranoNo\":\"" + JACK + "\",\"confId\":\"" + room + "\",\"action\":\"add\",\"nickname\":\"\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, put.getResponseCode());

        SelranoMainActivity main = host.signIn(JACK, password(JACK));
        // the list is read as it opens: the room's text reaches Jack's app after his sign-in joins it
        host.await("the room's text kept", () -> MessageDao.getInstance(host.app).getLastRecord(room) != null);
        clickCard(main, R.string.chat_conference);
        GroupChatActivity groups = host.follow(GroupChatActivity.class);
        RecyclerView listed = groups.findViewById(R.id.main_invite_recycle);
        host.await("the room listed", () -> row(listed, "Project K") != null);
        // a room made with Jack while the list is open: his phone joins it at its text, the open list shows it
        String later = "contacts-job-2@conference.localhost";
        ChatSettingJobsTest.createmuc(bob, later + "/Bob", "Project L", new String[] {JACK, JACK});
        rooms.add(later);
        MultiUserChat second = new MultiUserChat(bob, later);
        second.join("Bob");
        ChatSettingJobsTest.say(second, "Budget at noon");
        host.await("the joined room listed", () -> row(listed, "Project L") != null);
        host.tap(row(listed, "Project L"));
        ChatActivity joined = host.follow(ChatActivity.class);
        assertEquals(later, joined.getIntent().getStringExtra("to"));
        host.back(joined);
        host.tap(row(listed, "Project K"));
        ChatActivity opened = host.follow(ChatActivity.class);
        assertEquals(room, opened.getIntent().getStringExtra("to"));
        // from a chat: the chat's meeting entry starts the room's member picker so, but its
        // function menu (InputComponent.loadFunctionItems) never offers that entry
        opened.startActivity(new Intent(opened, LabelMemberFragmentActivityCopy.class).putExtra("mode", 1)
                .putExtra("roomId", room).putExtra("from", "chatActivity").putExtra("limit", 5));
        LabelMemberFragmentActivityCopy members = host.followOver(opened, LabelMemberFragmentActivityCopy.class);
        ListView occupants = members.findViewById(R.id.labelmember_listview);
        host.await("the room's members listed", () -> row(occupants, "Bob") != null);
        assertEquals(String.valueOf(ChatJobsTest.texts(occupants)), 2, laidOut(occupants).size());
        assertEquals("the confirm reads its word before a tick", members.getString(R.string.confirm), text(members, R.id.submit_choose));
        host.tap(members.findViewById(R.id.submit_choose));
        assertEquals(members.getString(R.string.no_select_calling), ShadowToast.getTextOfLatestToast());
        assertFalse(members.isFinishing());
        row(occupants, "Bob").findViewById(R.id.select_box).performClick();
        host.tap(members.findViewById(R.id.submit_choose));
        ContacterForCallActivityCopy call = host.follow(ContacterForCallActivityCopy.class);
        assertEquals(List.of(AppHarness.BOB + "@localhost"), call.getIntent().getStringArrayListExtra("groupChatToPhone"));
        assertTrue("the picker and the chat closed", members.isFinishing() && opened.isFinishing());

        FriendInfoActivity kira = openFriendInfo(main, "Kira");
        kira.findViewById(R.id.more_layout).performClick();
        SocialInformationActivity social = host.follow(SocialInformationActivity.class);
        assertEquals("1" + social.getString(R.string.our_shared_group), text(social, R.id.tv_groups));
        social.findViewById(R.id.same_group_layout).performClick();
        GroupChatActivity shared = host.follow(GroupChatActivity.class);
        RecyclerView sharedList = shared.findViewById(R.id.main_invite_recycle);
        host.await("the shared room listed", () -> row(sharedList, "Project K") != null);
        row(sharedList, "Project K").performClick();
        assertEquals(room, host.follow(ChatActivity.class).getIntent().getStringExtra("to"));
    }

    /**
     * A room's picture: Bob's client makes a room with Margit, who has no picture of her
     * own, and Nadja, whose other phone gave her one, and writes in it. Margit signs in: her chats
     * tab and her group chats list the room beside a member's picture, not the group placeholder,
     * and so does the list of the room's hits when she searches a word of its texts (the search of
     * everything, started as the older main screens start it). (Her id comes first in the row's map
     * of the members' heads.)
     */
    @Test
    public void roomRowShowsMembersPicture() throws Exception {
        AppHarness.headPictureFromOtherPhone(NADJA, MediaJobsTest.jpeg("nadja.jpg"));
        String room = "pictured" + System.currentTimeMillis() + "@conference.localhost";
        XMPPConnection bob = client(AppHarness.BOB);
        ChatSettingJobsTest.createmuc(bob, room + "/Bob", "Project M", new String[] {MARGIT, "Margit"}, new String[] {NADJA, "Nadja"});
        rooms.add(room);
        MultiUserChat chat = new MultiUserChat(bob, room);
        chat.join("Bob");
        ChatSettingJobsTest.say(chat, "Plans for May");
        ChatSettingJobsTest.say(chat, "More plans soon");

        SelranoMainActivity main = host.signIn(MARGIT, password(MARGIT));
        host.tap(main.findViewById(MainTabConfig.getTabLayoutIds()[1]));
        ListView records = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        host.await("the room in the chats tab with its last text", () -> row(records, "More plans soon") != null);
        host.await("a member's picture beside it in the chats tab, not the placeholder",
                () -> AppHarness.showsPicture(row(records, "More plans soon").findViewById(R.id.head_icon), R.drawable.group_contact_icon_2));
        clickCard(main, R.string.chat_conference);
        RecyclerView listed = host.follow(GroupChatActivity.class).findViewById(R.id.main_invite_recycle);
        host.await("the room listed", () -> row(listed, "Project M") != null);
        host.await("a member's picture beside it, not the placeholder",
                () -> AppHarness.showsPicture(row(listed, "Project M").findViewById(R.id.chatlist_icon), R.drawable.group_contact_icon_2));

        SearchMainActivity all = host.start(SearchMainActivity.class, new Intent(host.app, SearchMainActivity.class));
        RecyclerView found = all.findViewById(R.id.recyclerview);
        ((SearchView) all.findViewById(R.id.search)).setQuery("plans", false);
        host.await("the room's texts found", () -> found.getChildCount() > 1 && found.getChildAt(1).getHeight() > 0
                && ChatJobsTest.texts(found.getChildAt(1)).contains("Project M"));
        found.getChildAt(1).findViewById(R.id.layout_main).performClick();
        ListView hits = host.followOver(all, ChatItemDetailsActivity.class).findViewById(R.id.listview);
        host.await("both hits beside a member's picture, not the placeholder", () -> hits.getChildCount() == 2
                && AppHarness.showsPicture(hits.getChildAt(1).findViewById(R.id.head_icon), R.drawable.group_contact_icon_2));
    }

    /**
     * PrivateContactsActivity, which nothing in the app starts, opened from its manifest
     * entry: it lists Liam's roster, and when his other device renames Alice on his roster (the
     * chat server pushes it) the list shows her new name.
     */
    @Test
    public void privateContactsScreenFollowsRoster() throws Exception {
        host.signIn(LIAM, password(LIAM));
        PrivateContactsActivity screen = host.start(PrivateContactsActivity.class, new Intent(host.app, PrivateContactsActivity.class));
        RecyclerView list = screen.findViewById(R.id.listview_private);
        host.await("the roster listed", () -> row(list, "Alice") != null);
        XMPPConnection other = client(LIAM);
        other.getRoster().getEntry(AppHarness.ALICE + "@localhost").setName("Alice W");
        host.await("the new name listed", () -> row(list, "Alice W") != null);
        other.getRoster().getEntry(AppHarness.ALICE + "@localhost").setName("Alice");
    }

    /**
     * The contacts provider answers a query for the signed-in account's contacts; when
     * Jack's app deletes Liam (the web API changes both rosters on the chat server, which pushes
     * the change), the provider no longer gives Jack.
     */
    @Test
    public void contactsProviderAndRosterPushes() throws Exception {
        host.signIn(LIAM, password(LIAM));
        assertTrue(provided().containsAll(List.of(AppHarness.ALICE + "@localhost", AppHarness.BOB + "@localhost", JACK + "@localhost")));
        operate(JACK, LIAM, "delete");
        host.await("Jack no longer given", () -> !provided().contains(JACK + "@localhost") && provided().contains(AppHarness.ALICE + "@localhost"));
    }

    /** The contacts (JIDs) the contacts provider gives for the signed-in account. */
    List<String> provided() {
        List<String> jids = new ArrayList<>();
        try (Cursor contacts = host.app.getContentResolver().query(Uri.parse("content://com.raltarel.civetphone.app.contentprovider/private"),
                null, null, new String[] {"1"}, "name asc")) {
            while (contacts.moveToNext()) {
                jids.add(contacts.getString(contacts.getColumnIndex("JID")));
            }
        }
        return jids;
    }

    /** More, privacy settings (the screen under the labels), groups: the account's labels. */
    FriendsCircleDivideGroupActivity openGroups(SelranoMainActivity main, Activity[] privacy) {
        main.findViewById(R.id.menu_more_layout).performClick();
        host.tap(main.fragments[4].getView().findViewById(R.id.private_setting));
        privacy[0] = host.follow(SettingsSecretActivity.class);
        host.tap(privacy[0].findViewById(R.id.friendcirclegroup_layout));
        return host.followOver(privacy[0], FriendsCircleDivideGroupActivity.class);
    }

    /** The user taps the list view's laid-out row that shows the text. */
    static void tap(AbsListView list, String text) {
        View row = row(list, text);
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** The user holds a finger on the row's middle past the long-press time, then lifts it. */
    void longPress(View row) {
        float x = row.getWidth() / 2f, y = row.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        host.advance(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 500));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, y, 0));
        host.idle();
    }

    /** Searches the contact picker for the name and ticks the row that shows it. */
    void pick(ContactsSelectActivity picker, String name) {
        ((EditText) picker.findViewById(R.id.etdata)).setText(name);
        ListView list = picker.findViewById(R.id.listview_private);
        host.await(name + " listed", () -> row(list, name) != null);
        row(list, name).findViewById(R.id.ll_main).performClick();
    }

    /** The account's labels with their members, as the stand-in keeps them. */
    static String labels(String account) throws Exception {
        URL url = new URL(ApiServer.start(0) + "ws/mysetting/mygroup/getMyGroupBySelranoNo/" + account);
        return new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8);
    }


    /**
     * The contact picker hands back whom the user chose. Ezra adds members to a new label:
     * he ticks Alice, Bob and Carol on the picker; its detailed list (MemberListActivity) shows
     * the three and he unticks Carol there; back on the picker, confirming hands Alice and Bob to
     * the label's page.
     */
    @Test
    public void pickerHandsBackTheChosen() throws Exception {
        SelranoMainActivity main = host.signIn(EVAN, password(EVAN));
        FriendsCircleDivideGroupActivity groups = openGroups(main, new Activity[1]);
        groups.findViewById(R.id.divide_group_add).performClick();
        FriendsCircleGroupDetailActivity group = host.followOver(groups, FriendsCircleGroupDetailActivity.class);
        GridView tiles = group.findViewById(R.id.groupnumberGV);
        host.await("the add tile", () -> row(tiles, group.getString(R.string.addnew)) != null);
        row(tiles, group.getString(R.string.addnew)).findViewById(R.id.chatuserphoto).performClick();
        ContactsSelectActivity picker = host.followOver(group, ContactsSelectActivity.class);
        for (String name : new String[] {"Alice", "Bob", "Carol"}) {
            pick(picker, name);
        }
        picker.findViewById(R.id.detailed_list_btn).performClick();
        MemberListActivity chosen = host.followOver(picker, MemberListActivity.class);
        ListView members = chosen.findViewById(R.id.member_list_view);
        assertEquals(3, laidOut(members).size());
        row(members, "Carol").findViewById(R.id.member_cb).performClick();
        host.idle();
        assertTrue(row(members, "Carol") == null && row(members, "Bob") != null);
        chosen.findViewById(R.id.title_back).performClick();
        host.returned(chosen);

        picker.findViewById(R.id.submit_choose).performClick();
        host.returned(picker);
        assertTrue(row(tiles, "Alice") != null && row(tiles, "Bob") != null);
        assertNull(row(tiles, "Carol"));
    }

    /** Contacts tab, new friends: the add-friend page (no friend request is waiting). */
    AddSubscriberUsersByNameActivity addFriends(SelranoMainActivity main) {
        clickCard(main, R.string.new_friend);
        return host.follow(AddSubscriberUsersByNameActivity.class);
    }

    /**
     * Kira's QR code page (from the add-friend page) shows her code. Ines, signed in on the
     * same phone, opens the scanner there; its camera sees the run's picture of Kira's code, and
     * Kira's card opens.
     */
    @Test
    public void qrCodeShownAndScanned() throws Exception {
        SelranoMainActivity main = host.signIn(KIRA, password(KIRA));
        AddSubscriberUsersByNameActivity add = addFriends(main);
        add.findViewById(R.id.layout_qrcode).performClick();
        QRCodeActivity page = host.followOver(add, QRCodeActivity.class);
        ImageView shown = page.findViewById(R.id.qrcodeImg);
        host.await("the code shown", () -> shown.getBackground() instanceof BitmapDrawable && shown.getHeight() > 0);
        Bitmap code = ((BitmapDrawable) shown.getBackground()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        Result picture = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))), Map.of(DecodeHintType.PURE_BARCODE, true));
        host.back(page);
        host.back(add);

        add = addFriends(signInAgain(main, IRIS));
        // the phone has a camera and is set to vibrate (the scanner then plays no beep)
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        host.app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        add.findViewById(R.id.layout_scan).performClick();
        ZBarActivity scanner = host.followOver(add, ZBarActivity.class);
        // the camera's frame holds the picture: the scanner view reports the code it read
        Field reader = BarcodeView.class.getDeclaredField("callback");
        reader.setAccessible(true);
        ((BarcodeCallback) reader.get(((ComBarcodeView) scanner.findViewById(R.id.barcode_scanner)).barView))
                .barcodeResult(new BarcodeResult(picture, null));
        FriendInfoActivity card = host.follow(FriendInfoActivity.class);
        assertEquals(KIRA + "@localhost", card.getIntent().getStringExtra("friendJID"));
        host.await("Kira's card", () -> text(card, R.id.name_text).equals("Kira"));
    }

    /**
     * Kira makes a label from settings, privacy, groups: the new group's add tile opens the
     * contact picker, which hands back Alice and Bob; named "Crew" and completed, the label is kept
     * on the stand-in with both. The contacts tab's label card lists it and opens its members.
     * Renamed "Team" on its page, the stand-in keeps the new name; deleted there, it keeps none.
     */
    @Test
    public void labelMadeListedRenamedDeleted() throws Exception {
        SelranoMainActivity main = host.signIn(KIRA, password(KIRA));
        Activity[] privacy = new Activity[1];
        FriendsCircleDivideGroupActivity groups = openGroups(main, privacy);
        groups.findViewById(R.id.divide_group_add).performClick();
        FriendsCircleGroupDetailActivity group = host.followOver(groups, FriendsCircleGroupDetailActivity.class);
        GridView tiles = group.findViewById(R.id.groupnumberGV);
        host.await("the add tile", () -> row(tiles, group.getString(R.string.addnew)) != null);
        row(tiles, group.getString(R.string.addnew)).findViewById(R.id.chatuserphoto).performClick();
        ContactsSelectActivity picker = host.followOver(group, ContactsSelectActivity.class);
        pick(picker, "Alice");
        pick(picker, "Bob");
        picker.findViewById(R.id.submit_choose).performClick();
        host.returned(picker);
        assertTrue(row(tiles, "Alice") != null && row(tiles, "Bob") != null);
        ((EditText) group.findViewById(R.id.groupname_edit)).setText("Crew");
        group.findViewById(R.id.bund_ignore_btn).performClick();
        host.await("saved", group::isFinishing);
        host.returned(group);
        ListView list = groups.findViewById(R.id.divide_group_list);
        assertTrue(row(list, "Crew(2)") != null);
        assertTrue(labels(KIRA), labels(KIRA).matches("<myGroups><myGroup><mygroupid>\\d+</mygroupid><groupname>Crew</groupname>"
                + "<user><friendjid>10001</friendjid>.*<user><friendjid>10002</friendjid>.*"));
        host.back(groups);
        host.back(privacy[0]);

        clickCard(main, R.string.tag_title);
        TagGroupActivity tags = host.follow(TagGroupActivity.class);
        tap(tags.findViewById(R.id.tag_group_list), "Crew");
        LabelMemberFragmentActivity crew = host.followOver(tags, LabelMemberFragmentActivity.class);
        ListView named = crew.findViewById(R.id.labelmember_listview);
        host.await("the members listed", () -> row(named, "Alice") != null && row(named, "Bob") != null);
        host.back(crew);
        host.back(tags);

        groups = openGroups(main, privacy);
        list = groups.findViewById(R.id.divide_group_list);
        tap(list, "Crew(2)");
        FriendsCircleGroupDetailActivity renamed = host.followOver(groups, FriendsCircleGroupDetailActivity.class);
        GridView members = renamed.findViewById(R.id.groupnumberGV);
        host.await("the label's members shown", () -> row(members, "Alice") != null && row(members, "Bob") != null);
        ((EditText) renamed.findViewById(R.id.groupname_edit)).setText("Team");
        renamed.findViewById(R.id.bund_ignore_btn).performClick();
        host.await("renamed", renamed::isFinishing);
        host.returned(renamed);
        assertTrue(row(list, "Team(2)") != null);
        assertTrue(labels(KIRA), labels(KIRA).contains("<groupname>Team</groupname>") && !labels(KIRA).contains("Crew"));

        tap(list, "Team(2)");
        FriendsCircleGroupDetailActivity gone = host.followOver(groups, FriendsCircleGroupDetailActivity.class);
        gone.findViewById(R.id.deletegroupbtn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.await("deleted", gone::isFinishing);
        host.returned(gone);
        assertTrue(laidOut(list).isEmpty());
        assertEquals("<myGroups></myGroups>", labels(KIRA));
    }

    /** The account's own app changes its roster on the web API (account/operateAccount). */
    static void operate(String account, String contact, String ship) throws Exception {
        HttpURLConnection put = (HttpURLConnection) new URL(ApiServer.start(0) + "ws/account/operateAccount/").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(("{\"userNo\":\"" + account + "\",\"targetNo\":\"" + contact + "\",\"ship\":\"" + ship + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, put.getResponseCode());
        assertTrue(new String(put.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"resultCode\":200"));
    }

    /**
     * Liam looked for people nearby on his phone (the stand-in keeps his position); Kira, a
     * few hundred metres away, opens the older main screen's explore page, people nearby
     * (NearbyActivity): her device's fix goes with her search and the list lays out Liam with his
     * distance and words; her search hands the others her profile's words. The mistake: with no fix the screen says it cannot locate her and lists nobody.
     */
    @Test
    public void nearbyPeopleListedForTheRunsLocation() {
        assertTrue(new NearbyService().getNearbyPeople(new RequestParams(), LIAM, 121.4737, 31.2304, 1, "Liam", "Out for a walk", 99) != null);
        String words = "Reading by the river " + System.nanoTime();
        assertTrue(new api.bridge.VCardApi(host.app).updateProfile(new app.api.DefaultResultListener(), KIRA, SettingsPersonalInfoActivity.ProfileField.descp, words));
        host.signIn(KIRA, password(KIRA));
        SelranoFragmentViewPagerActivity pager = host.start(SelranoFragmentViewPagerActivity.class,
                new Intent(host.app, SelranoFragmentViewPagerActivity.class));
        pager.findViewById(R.id.main_tab_explore_layout).performClick();
        RecyclerView explore = pager.findViewById(R.id.explore_list);
        explore.scrollToPosition(8);
        host.idle();
        FriendCircleJobsTest.clickText(explore, pager.getString(R.string.main_tab_item_neararound));
        NearbyActivity lost = host.followOver(pager, NearbyActivity.class);
        host.await("no fix", () -> lost.getString(R.string.fail_get_loc).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(lost.findViewById(R.id.empty_show).isShown());
        host.back(lost);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2330);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        FriendCircleJobsTest.clickText(explore, pager.getString(R.string.main_tab_item_neararound));
        NearbyActivity nearby = host.followOver(pager, NearbyActivity.class);
        ListView people = nearby.findViewById(R.id.nearby);
        host.await("Liam listed", () -> people.getChildCount() > 0);
        assertEquals(Arrays.asList(nearby.getString(R.string.nearby_distance, 289), "Liam", "Out for a walk"), ChatJobsTest.texts(people.getChildAt(0)));
        assertTrue(people.getChildAt(0).getHeight() > 0);
        // Kira's search kept her words (her profile's) for the others: Liam's next search lists her with them
        assertTrue(new NearbyService().getNearbyPeople(new RequestParams(), LIAM, 121.4737, 31.2304, 1, "Liam", "Out for a walk", 99)
                .stream().anyMatch(p -> p.getJid().startsWith(KIRA + "@") && words.equals(p.getDetail())));

        app.model2.StatusInfo near = new app.model2.StatusInfo();
        near.count = 289;
        PersonDetailActivity person = host.start(PersonDetailActivity.class, new Intent(host.app, PersonDetailActivity.class).putExtra("near", near));
        assertEquals("289", text(person, R.id.detail_distance));
    }

    /**
     * The greeting: FriendInfoActivity binds its "say hi" button only when started with
     * "from" 1 for someone not in the contacts, and none of the app's starts of it passes "from";
     * so the greeting screen (SayHiToNearActivity) is started as that button starts it, with Liam's
     * jid and name. An empty greeting is refused; Kira's greeting reaches the stand-in for Liam,
     * the screen says it is sent and closes.
     */
    @Test
    public void greetingSentToSomeoneNearby() {
        String words = "Hello from the park " + System.nanoTime();
        host.signIn(KIRA, password(KIRA));
        SayHiToNearActivity hi = host.start(SayHiToNearActivity.class, new Intent(host.app, SayHiToNearActivity.class)
                .putExtra("friendJID", LIAM + "@localhost").putExtra("nickName", "Liam"));
        hi.findViewById(R.id.say_hi_send).performClick();
        assertEquals(hi.getString(R.string.input_null_prompt), ShadowToast.getTextOfLatestToast());
        assertFalse(hi.isFinishing());
        ((EditText) hi.findViewById(R.id.say_hi)).setText(words);
        hi.findViewById(R.id.say_hi_send).performClick();
        host.await("the greeting sent", hi::isFinishing);
        assertEquals(hi.getString(R.string.sending_success), ShadowToast.getTextOfLatestToast());
        assertTrue(NearbyPeopleApi.greetingsTo(LIAM + "@localhost").stream().anyMatch(g -> words.equals(g.get("msg").getAsString())
                && (KIRA + "@localhost").equals(g.get("fromJid").getAsString())));
    }

    /**
     * The group picker (GroupContactActivity; its meeting screen, ContacterForCallActivity,
     * is started by nothing in the app, so the picker is started by its manifest entry): a phone
     * book search lists Carol, who is ticked; leaving hands back how many were chosen. The code
     * hands back no contacts: its only result is RESULT_CANCELED with that count.
     */
    @Test
    public void groupPickerHandsBackTheCountChosen() {
        host.signIn(DORA, password(DORA));
        GroupContactActivity picker = host.start(GroupContactActivity.class, new Intent(host.app, GroupContactActivity.class)
                .putExtra("roomlimit", 5).putStringArrayListExtra("userlist", new ArrayList<>()));
        EditText search = picker.findViewById(R.id.etdata);
        search.setText("car");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView book = picker.findViewById(R.id.tele_listView);
        host.await("Carol listed", () -> book.getChildCount() == 1 && String.join(" ", ChatJobsTest.texts(book.getChildAt(0))).contains("Carol"));
        assertTrue(book.getChildAt(0).getHeight() > 0);
        book.getChildAt(0).findViewById(R.id.tele_check).performClick();
        host.back(picker);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertEquals(1, shadowOf(picker).getResultIntent().getIntExtra(GroupContactActivity.PARAM_NAME_SELECTED_CHANGE_COUNT, 0));
    }

    /**
     * The group picker keeps its picks while the app runs: Bob, picked in the picker before, is
     * ticked again when it opens again; a new search lists him again, still ticked. Unticking him
     * leaves the picks as they were.
     */
    @Test
    public void groupPickerKeepsTheTickOfAContactPickedBefore() {
        host.signIn(DORA, password(DORA));
        for (int round = 0; round < 2; round++) {
            GroupContactActivity picker = host.start(GroupContactActivity.class, new Intent(host.app, GroupContactActivity.class)
                    .putExtra("roomlimit", 5).putStringArrayListExtra("userlist", new ArrayList<>()));
            EditText search = picker.findViewById(R.id.etdata);
            search.setText("bob");
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            ListView book = picker.findViewById(R.id.tele_listView);
            host.await("Bob listed", () -> book.getChildCount() == 1 && String.join(" ", ChatJobsTest.texts(book.getChildAt(0))).contains("Bob"));
            CheckBox tick = book.getChildAt(0).findViewById(R.id.tele_check);
            if (!tick.isChecked()) {
                tick.performClick();
            }
            if (round == 1) {
                // the list asks for a next page once it shows its end: that load ends before the new search
                host.await("the list's end loaded", () -> !picker.refreshLayout.isLoading() && !picker.refreshLayout.hasMoreData());
                search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                host.await("Bob listed again", () -> !picker.newAlertDialogUtil.isShowing() && !book.isLayoutRequested()
                        && book.getChildCount() == 1 && String.join(" ", ChatJobsTest.texts(book.getChildAt(0))).contains("Bob"));
                CheckBox shown = book.getChildAt(0).findViewById(R.id.tele_check);
                assertTrue("Bob still ticked", shown.isChecked());
                shown.performClick();
            }
            host.back(picker);
        }
    }
}
