package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.Switch;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.MainTabConfig;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.ChatBackGroundActivity;
import com.raltarel.civetphone.app.ui.ChatSetActivity;
import com.raltarel.civetphone.app.service.IMMultiUserChatService;
import com.raltarel.civetphone.app.ui.CollectionFilesActivity;
import android.os.Environment;
import android.webkit.WebView;
import app.webbridge.WebViewJsBridge;
import app.model2.TransferTask;
import com.raltarel.civetphone.app.fragment.main.MainWebViewFragment;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowEnvironment;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import com.raltarel.civetphone.view.widget.UserInfoSet.SlipButton;
import android.view.MotionEvent;
import app.store.ConferenceDao;
import com.raltarel.civetphone.app.ui.CollectionActivity;
import com.raltarel.civetphone.app.ui.CollectWordActivity;
import com.raltarel.civetphone.app.ui.DefaultBackWithLocalActivity;
import com.raltarel.civetphone.app.ui.ChooseReasonActivity;
import com.raltarel.civetphone.app.ui.ShowEmojiActivity;
import com.raltarel.civetphone.app.ui.ShowGifActivity;
import com.raltarel.civetphone.app.ui.MyFavoriteActivity;
import com.raltarel.civetphone.model.bean.message.EmojiMessage;
import com.raltarel.civetphone.stub.ApiServer;
import app.message.BaseMsg;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;
import com.raltarel.civetphone.app.ui.EmojiPicDetailActivity;
import com.raltarel.civetphone.app.ui.MyDownEmojiActivity;
import com.raltarel.civetphone.app.ui.MyEmojiActivityNew;
import com.raltarel.civetphone.app.ui.ProductListActivity;
import com.raltarel.civetphone.app.fragment.EmojiMallFragment;
import com.raltarel.view.widget.emoji.EmojiView;
import com.woxthebox.draglistview.DragListView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;
import java.util.Arrays;
import java.util.stream.Collectors;
import model.Product;
import com.raltarel.civetphone.app.ui.ConfirmActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.GroupChatAllFriends;
import com.raltarel.civetphone.app.ui.GroupChatActivity;
import com.raltarel.civetphone.app.ui.GroupChatInvitationDetailActivity;
import com.raltarel.civetphone.app.ui.LoginActivity;
import com.raltarel.civetphone.app.ui.SettingsAccountActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import android.widget.Button;
import app.store.ConferenceDao;
import app.xmpp.iq.CreateRoomQuery;
import app.xmpp.iq.RoomInvite;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import com.raltarel.civetphone.app.ui.GroupChatManagerActivity;
import com.raltarel.civetphone.app.ui.GroupChatSettingActivity;
import com.raltarel.civetphone.app.ui.GroupQRCodeActivity;
import com.raltarel.civetphone.app.ui.OccupantsActivity;
import com.raltarel.civetphone.app.ui.PublicChatListActivity;
import com.raltarel.civetphone.app.ui.NotificationActivity;
import com.raltarel.civetphone.app.ui.SettingActivity;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.app.ui.ReasonEvidenceActivity;
import com.raltarel.civetphone.app.ui.RoomLimitActivity;
import com.raltarel.civetphone.app.ui.SettingAnnounceActivity;
import com.raltarel.civetphone.app.ui.SingleChatsetActivity;
import com.raltarel.civetphone.app.ui.ToDoActivity;
import com.raltarel.civetphone.app.ui.WordInfoActivity;
import com.raltarel.civetphone.stub.ChatSettingApi;
import com.raltarel.civetphone.stub.CollectApi;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.contact.MessageParser;
import app.message.NormalMessage;
import app.store.MessageDao;
import app.store.NotificationHelper;
import iq.JoinedRoomsQueryProvider.JoinedRoomsQuery;
import iq.RoomInfoQuery;
import iq.RoomMemberItem;

/** The chat and group settings jobs: a chat's switches, clearing, reports, group settings. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingJobsTest {

    static final String MONA = "11001", MONA_PASSWORD = "Civet11001";
    static final String NILS = "11002", NILS_PASSWORD = "Civet11002";
    static final String OTTO = "11003", OTTO_PASSWORD = "Civet11003";

    private final AppHarness host = new AppHarness();
    private XMPPConnection other;
    /** The rooms a test made: destroyed at its end so that no later sign-in of Mona joins them. */
    private final List<String> rooms = new ArrayList<>();
    /** The app's room service, where a test runs it: it goes with the app. */
    private ServiceController<IMMultiUserChatService> roomService;

    @After
    public void tearDown() throws XMPPException {
        if (other != null) {
            new OfflineMessageManager(other).deleteMessages();
            other.disconnect();
        }
        if (roomService != null) {
            roomService.destroy();
        }
        host.close();
        if (!rooms.isEmpty()) {
            XMPPConnection mona = signInOther(MONA, MONA_PASSWORD);
            for (String room : rooms) {
                new MultiUserChat(mona, room).destroy(null, null);
            }
            mona.disconnect();
        }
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

    /** The other client sends a text to the account as the app writes it. */
    private void send(String to, String text) {
        send(other, to, text);
    }

    /** The client sends a text to the account as the app writes it. */
    static void send(XMPPConnection from, String to, String text) {
        NormalMessage body = new NormalMessage();
        body.setText(text);
        Message message = new Message(to + "@localhost", Message.Type.chat);
        message.setBody(body.toXml());
        from.sendPacket(message);
    }

    /** The texts of the list's rows laid out in the window. */
    static List<String> shownRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getHeight() > 0) {
                rows.addAll(ChatJobsTest.texts(list.getChildAt(i)));
            }
        }
        return rows;
    }

    /** From the chat records tab, opens the first chat and its settings. */
    private SingleChatsetActivity openChatSettings(SelranoMainActivity main, String shown) {
        ChatActivity chat = openChat(main, shown);
        chat.findViewById(R.id.settings_btn).performClick();
        return host.followOver(chat, SingleChatsetActivity.class);
    }

    /** From the chat records tab, opens the first chat; it shows the text (unless null). */
    private ChatActivity openChat(SelranoMainActivity main, String shown) {
        main.findViewById(MainTabConfig.getTabLayoutIds()[1]).performClick();
        ListView records = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        host.await("the chat listed", () -> records.getAdapter().getCount() > 0);
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        ChatActivity chat = host.follow(ChatActivity.class);
        host.onTop(chat);
        ListView list = chat.findViewById(R.id.chat_list);
        host.await("the chat shown", () -> shown == null || shownRows(list).contains(shown));
        return chat;
    }

    /**
     * Mona collects Nils's text from the chat's message menu; the more tab's collection
     * (CollectionActivity) lists it and the web service keeps it. Opened (WordInfoActivity) it
     * shows the text; deleted there, it leaves the list and the web service.
     */
    @Test
    @Config(shadows = AppHarness.WorkQueue.class)
    public void messageCollectedListedAndDeleted() throws Exception {
        SelranoMainActivity main = host.signIn(MONA, MONA_PASSWORD);
        other = signInOther(NILS, NILS_PASSWORD);
        send(MONA, "Keep this note");
        ChatActivity chat = openChat(main, "Keep this note");
        ChatJobsTest.bubble(chat.findViewById(R.id.chat_list), "Keep this note").performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        host.await("the menu laid out", () -> menu.findViewById(R.id.ll_menu_collect).getHeight() > 0);
        menu.findViewById(R.id.ll_menu_collect).performClick();
        host.back(chat);

        main.findViewById(R.id.menu_more_layout).performClick();
        CollectionActivity first = openCollection(main);
        host.await("kept by the web service", () -> CollectApi.keptBy(MONA).size() == 1
                && CollectApi.keptBy(MONA).get(0).contains("Keep this note"));
        host.back(first);

        CollectionActivity collection = openCollection(main); // opened again: as the web service keeps it
        ListView list = collection.findViewById(R.id.collection_listview);
        list.performItemClick(list.getChildAt(0), 0, 0);
        WordInfoActivity word = host.followOver(collection, WordInfoActivity.class);
        assertEquals("Keep this note", ((TextView) word.findViewById(R.id.word_content)).getText().toString());
        word.findViewById(R.id.button_delete).performClick();
        host.returned(word);
        host.await("gone from the web service", () -> CollectApi.keptBy(MONA).isEmpty());
        assertFalse(shownRows(list).contains("Keep this note"));
    }

    /**
     * A public account's message is listed by PublicChatListActivity (started by its
     * manifest entry: nothing in the app opens it), with the account's row laid out; the row
     * opens the account's chat.
     */
    @Test
    public void publicAccountMessagesListed() throws Exception {
        host.signIn(MONA, MONA_PASSWORD);
        other = AppsJobsTest.publicAccount();
        send(MONA, "Our autumn news");
        host.await("the account's message stored", () -> !MessageDao.getInstance(host.app).getPublicChats().isEmpty());

        PublicChatListActivity chats = host.start(PublicChatListActivity.class, new Intent(host.app, PublicChatListActivity.class));
        ListView list = chats.findViewById(R.id.public_chat_list);
        host.await("the account's chat listed", () -> shownRows(list).contains("Our autumn news"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("public_icivet@localhost", host.follow(ChatActivity.class).getIntent().getStringExtra("to"));
    }

    /**
     * Words: from the chat's function menu Nils opens the collection to send from; its
     * menu's words entry (CollectWordActivity) takes a note, which the collection lists and the
     * web service keeps.
     */
    @Test
    @Config(shadows = AppHarness.WorkQueue.class)
    public void wordsCollectedFromTheChat() throws Exception {
        SelranoMainActivity main = host.signIn(NILS, NILS_PASSWORD);
        other = signInOther(MONA, MONA_PASSWORD);
        send(NILS, "Hello");
        ChatActivity chat = openChat(main, "Hello");
        MapJobsTest.function(host, chat, R.drawable.function_menu_icon_collect);
        CollectionActivity collection = host.followOver(chat, CollectionActivity.class);
        collection.findViewById(R.id.actionbar_menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.words, 0);
        CollectWordActivity words = host.followOver(collection, CollectWordActivity.class);
        ((EditText) words.findViewById(R.id.word_edit)).setText("Call the bank");
        words.findViewById(R.id.confirmBtn).performClick();
        host.returned(words);
        ListView list = collection.findViewById(R.id.collection_listview);
        host.await("the note listed", () -> shownRows(list).contains("Call the bank"));
        host.await("kept by the web service", () -> CollectApi.keptBy(NILS).stream().anyMatch(c -> c.contains("Call the bank")));
    }

    /**
     * Nils takes two notes in the more tab's collection; its search field finds "Pay_day rent"
     * by "y_d", the underscore matching only itself, so "Payday rent" is not listed.
     */
    @Test
    @Config(shadows = AppHarness.WorkQueue.class)
    public void collectionSearchReadsAnUnderscoreAsItself() throws Exception {
        SelranoMainActivity main = host.signIn(NILS, NILS_PASSWORD);
        main.findViewById(R.id.menu_more_layout).performClick();
        host.tap(main.fragments[4].getView().findViewById(R.id.my_collection));
        CollectionActivity collection = host.followOver(main, CollectionActivity.class);
        ListView list = collection.findViewById(R.id.collection_listview);
        for (String note : Arrays.asList("Pay_day rent", "Payday rent")) {
            collection.findViewById(R.id.actionbar_menu).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.words, 0);
            CollectWordActivity words = host.followOver(collection, CollectWordActivity.class);
            ((EditText) words.findViewById(R.id.word_edit)).setText(note);
            words.findViewById(R.id.confirmBtn).performClick();
            host.returned(words);
            host.await("the note listed", () -> shownRows(list).contains(note));
        }
        ((EditText) collection.findViewById(R.id.etdata)).setText("y_d");
        host.await("only the note with the underscore found", () -> shownRows(list).contains("Pay_day rent")
                && !shownRows(list).contains("Payday rent"));
    }

    /**
     * Files (CollectionFilesActivity: a web page's bridge opens it, getFileFromStorage): the
     * explore tab's page asks for a file; the screen lists the device's storage, a folder opens
     * and lists the files the page may take (a text file is not one), and the picked file goes
     * back to the page with its name and content.
     */
    @Test
    public void fileFromStorageHandedToThePage() throws Exception {
        SelranoMainActivity main = host.signIn(MONA, MONA_PASSWORD);
        main.findViewById(MainTabConfig.getTabLayoutIds()[3]).performClick();
        WebView page = (WebView) MapJobsTest.all(((MainWebViewFragment) main.fragments[3]).webView).stream()
                .filter(v -> v instanceof WebView).findFirst().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage, with the run's files
        File folder = new File(Environment.getExternalStorageDirectory(), "Mail");
        folder.mkdirs();
        byte[] plan = "%PDF-1.4 plan".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(folder, "plan.pdf").toPath(), plan);
        Files.write(new File(folder, "notes.txt").toPath(), plan);

        ((WebViewJsBridge) shadowOf(page).getJavascriptInterface("civetmobile")).getFileFromStorage();
        CollectionFilesActivity files = host.followOver(main, CollectionFilesActivity.class);
        ListView list = files.listView;
        host.await("the storage listed", () -> scrolledTo(list, "Mail"));
        assertFalse("no block over the rows", files.dropdownNavigation.isShown());
        String storage = Environment.getExternalStorageDirectory().getPath();
        List<String> path = new ArrayList<>(Arrays.asList("/", storage, "/"));
        path.addAll(Arrays.asList(storage.substring(1, storage.lastIndexOf('/')).split("/")));
        host.tap(files.findViewById(R.id.current_path_pane));
        host.await("the path listed", () -> pathRows(files).equals(path));
        ViewGroup rows = files.findViewById(R.id.dropdown_navigation_list);
        int[] top = new int[2], deep = new int[2];
        rows.getChildAt(0).findViewById(R.id.path_name).getLocationInWindow(top);
        rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.path_name).getLocationInWindow(deep);
        assertTrue("the deeper row's name indented", deep[0] > top[0]);
        host.await("the storage still listed", () -> scrolledTo(list, "Mail"));
        clickRow(list, "Mail");
        host.await("the folder's files listed", () -> shownRows(list).contains("plan.pdf"));
        assertFalse(shownRows(list).contains("notes.txt"));
        clickRow(list, "plan.pdf");
        host.returned(files);
        JSONObject answer = new JSONObject(new JSONObject("{\"v\":" + shadowOf(page).getLastLoadedUrl()
                .replaceFirst("^javascript:feedback\\((.*)\\)$", "$1") + "}").getString("v"));
        assertEquals("getFileFromStorage", answer.getString("actionId"));
        assertEquals("plan.pdf", answer.getJSONObject("value").getString("fileName"));
        assertEquals(Base64.getEncoder().encodeToString(plan), answer.getJSONObject("value").getString("fileContent"));
    }

    /**
     * Whether the file list lays out the entry: the storage also holds what the run's app keeps
     * there, so the list is scrolled to it once listed.
     */
    private static boolean scrolledTo(ListView list, String name) {
        for (int i = 0; !shownRows(list).contains(name) && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((TransferTask) list.getAdapter().getItem(i)).getName())) {
                list.setSelection(i);
            }
        }
        return shownRows(list).contains(name);
    }

    /** The words the path's list shows, row by row, each scrolled into view and laid out whole in the window. */
    private static List<String> pathRows(CollectionFilesActivity files) {
        ViewGroup rows = files.findViewById(R.id.dropdown_navigation_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true);
            if (AppsJobsTest.inWindow(row)) {
                names.add(String.join(" ", ChatJobsTest.texts(row)));
            }
        }
        return names;
    }

    /** Clicks the list's row laid out with the text. */
    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ChatJobsTest.texts(list.getChildAt(i)).contains(text)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                return;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /** From the more tab, the collection; it lists the collected text. */
    private CollectionActivity openCollection(SelranoMainActivity main) {
        host.tap(main.fragments[4].getView().findViewById(R.id.my_collection));
        CollectionActivity collection = host.followOver(main, CollectionActivity.class);
        ListView list = collection.findViewById(R.id.collection_listview);
        host.await("the collection listed", () -> shownRows(list).contains("Keep this note"));
        return collection;
    }

    /**
     * Nils writes to Mona; from the chat's settings she mutes it (kept by the chat server's
     * roster) and pins it, then clears the history, which empties the open chat. At her next
     * sign-in both switches read back as she left them and the chat stays empty: no empty
     * message of hers with a failed send, and Nils gets none. A room she makes then is listed by
     * the chats tab (the clear's row, stored without an id, blocks no later one).
     */
    @Test
    public void chatSettingsKeptAndHistoryCleared() throws Exception {
        SelranoMainActivity main = host.signIn(MONA, MONA_PASSWORD);
        other = signInOther(NILS, NILS_PASSWORD);
        send(MONA, "Hi Mona");

        SingleChatsetActivity settings = openChatSettings(main, "Hi Mona");
        Switch mute = settings.findViewById(R.id.getmessage);
        Switch pin = settings.findViewById(R.id.sendtop);
        assertTrue("new chats notify", mute.isChecked());
        mute.performClick();
        pin.performClick();
        host.await("the mute saved", () -> settings.conferenceInfo.getHasNotification() == 0);
        assertFalse(mute.isChecked());

        settings.findViewById(R.id.singlechatexit).performClick();
        confirm();
        assertTrue(settings.isFinishing());
        ChatActivity chat = ChatActivity.getInstance();
        assertFalse("the open chat emptied", shownRows(chat.findViewById(R.id.chat_list)).contains("Hi Mona"));

        new OfflineMessageManager(other).deleteMessages();
        PacketCollector inbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        host.restart();
        main = host.startApp(SelranoMainActivity.class);
        host.awaitState(3);
        SingleChatsetActivity again = openChatSettings(main, null);
        assertFalse("muted at the next sign-in", ((Switch) again.findViewById(R.id.getmessage)).isChecked());
        assertTrue("still pinned", ((Switch) again.findViewById(R.id.sendtop)).isChecked());
        ListView reopened = ChatActivity.getInstance().findViewById(R.id.chat_list);
        assertFalse(shownRows(reopened).contains("Hi Mona"));
        assertFalse("no failed message of hers", shownRows(reopened).contains("!"));
        assertNull("Nils gets nothing", inbox.nextResult(2000));

        // Mona's switches go back as they were for a later test
        ((Switch) again.findViewById(R.id.getmessage)).performClick();
        host.await("the mute undone", () -> again.conferenceInfo.getHasNotification() == 1);

        // a room she makes after the clear is listed by the chats tab, with the notice of whom she invited
        host.back(again);
        host.back(ChatActivity.getInstance());
        main.startActivity(new Intent(main, GroupChatActivity.class)); // as the contacts tab's group chats card does
        GroupChatActivity groups = host.followOver(main, GroupChatActivity.class);
        host.back(makeRoom(groups));
        host.back(groups);
        ListView records = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        host.await("the room listed", () -> shownRows(records).stream().anyMatch(row -> row.contains("Nils") && row.contains("Otto")));
    }

    /**
     * The chat background: from the chat's settings Mona opens the background screen and
     * its designs, which list the server's; she picks one: its picture is downloaded and kept as
     * the chat's background, and the settings close. At her next sign-in the design shows chosen.
     */
    @Test
    public void chatBackgroundChosen() throws Exception {
        SelranoMainActivity main = host.signIn(MONA, MONA_PASSWORD);
        other = signInOther(NILS, NILS_PASSWORD);
        send(MONA, "Look");
        SingleChatsetActivity settings = openChatSettings(main, "Look");
        DefaultBackWithLocalActivity designs = openDesigns(settings);
        GridView grid = designs.findViewById(R.id.backimage);
        host.await("the server's design listed", () -> grid.getChildCount() == 1 && grid.getChildAt(0).getHeight() > 0);
        assertFalse(grid.getChildAt(0).findViewById(R.id.choose_imageview).isShown());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        host.await("the design kept and the settings closed", () -> designs.isFinishing() && settings.isFinishing());

        new OfflineMessageManager(other).deleteMessages();
        host.restart();
        main = host.startApp(SelranoMainActivity.class);
        host.awaitState(3);
        DefaultBackWithLocalActivity again = openDesigns(openChatSettings(main, null));
        GridView shown = again.findViewById(R.id.backimage);
        host.await("the design shown chosen", () -> shown.getChildCount() == 1
                && shown.getChildAt(0).findViewById(R.id.choose_imageview).isShown());
    }

    /**
     * A room's chat settings (ChatSetActivity: nothing in the app opens it, so it is started
     * as its host would, with the room). The signed-in main screen started the chat services; the
     * room service (IMMultiUserChatService, run as the system runs a started service) holds the
     * rooms the screen reads. The screen lays out the room's members, keeps its message switch on
     * the phone and clears the room's history: the open chat no longer shows the room's notice.
     */
    @Test
    public void roomChatSetKeptAndHistoryCleared() throws Exception {
        ChatActivity chat = makeRoom();
        ListView list = chat.findViewById(R.id.chat_list);
        host.await("the room's notice shown", () -> notice(list) != null);

        Intent start = host.otherServices.stream().filter(i -> i.getComponent().getClassName()
                .equals(IMMultiUserChatService.class.getName())).findFirst().get();
        roomService = Robolectric.buildService(IMMultiUserChatService.class, start).create().startCommand(0, 1);
        ChatSetActivity settings = openChatSet();
        GridView grid = settings.findViewById(R.id.chatpeople);
        host.await("the members and the owner's tiles laid out", () -> grid.getChildCount() == 5
                && grid.getChildAt(4).getHeight() > 0 && ChatJobsTest.texts(grid).containsAll(Arrays.asList("Mona", "Nils", "Otto"))
                && ChatJobsTest.texts(grid).subList(3, 5).equals(Arrays.asList(settings.getString(R.string.addnew),
                        settings.getString(R.string.chat_delete))));
        SlipButton notify = settings.findViewById(R.id.getmessage);
        boolean notified = notify.getCheck();
        notify.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        notify.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, notified ? 0 : notify.getWidth(), 1, 0));
        assertEquals(notified ? 0 : 1, ConferenceDao.getInstance(host.app).getConfInfo(rooms.get(0)).getHasNotification());

        host.tap(settings.findViewById(R.id.cleanhistory));
        MapJobsTest.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "\u786e\u5b9a");
        host.idle();
        assertTrue("the open chat emptied", notice(list) == null);
        host.back(settings);
        assertEquals("the switch read back", !notified, ((SlipButton) openChatSet().findViewById(R.id.getmessage)).getCheck());
    }

    /**
     * The chat settings of a room the phone holds nothing of (another's room, opened to join it):
     * the screen shows its join button, which opens the room's chat.
     */
    @Test
    public void roomNotHeldOpensWithItsJoinButton() {
        host.signIn(MONA, MONA_PASSWORD);
        Intent[] start = new Intent[1];
        host.await("the room service started", () -> (start[0] = host.otherServices.stream().filter(i -> i.getComponent()
                .getClassName().equals(IMMultiUserChatService.class.getName())).findFirst().orElse(null)) != null);
        roomService = Robolectric.buildService(IMMultiUserChatService.class, start[0]).create().startCommand(0, 1);
        String room = "elsewhere105@conference.localhost";
        ChatSetActivity settings = host.start(ChatSetActivity.class, new Intent(host.app, ChatSetActivity.class)
                .putExtra("roomid", room).putExtra("from", "join"));
        host.tap(settings.findViewById(R.id.join_room_button));
        Intent opened = host.nextStarted();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(room, opened.getStringExtra("to"));
    }

    /** The row of the room's chat that tells whom Mona invited, or null. */
    private static String notice(ListView list) {
        return shownRows(list).stream().filter(row -> row.contains("Nils") && row.contains("Otto")).findFirst().orElse(null);
    }

    /** The room's chat settings, started as its host would start them for the open room. */
    private ChatSetActivity openChatSet() {
        return host.start(ChatSetActivity.class, new Intent(host.app, ChatSetActivity.class)
                .putExtra("roomid", rooms.get(0)).putExtra("from", "normal"));
    }

    /** From the chat's settings, the background screen and its designs. */
    private DefaultBackWithLocalActivity openDesigns(SingleChatsetActivity settings) {
        settings.findViewById(R.id.setbackground).performClick();
        ChatBackGroundActivity background = host.followOver(settings, ChatBackGroundActivity.class);
        background.findViewById(R.id.bg_choose_default).performClick();
        return host.followOver(background, DefaultBackWithLocalActivity.class);
    }

    /** Clicks the positive button of the app's latest alert. */
    private void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
    }

    /**
     * From Otto's chat settings Mona reports him: with no reason chosen there is nothing
     * to send; she picks one, sends it with no evidence after confirming twice, and the stand-in
     * keeps the report against Otto with her reason; the thanks screen closes the reporting.
     */
    @Test
    public void chatReported() throws Exception {
        SelranoMainActivity main = host.signIn(MONA, MONA_PASSWORD);
        other = signInOther(OTTO, OTTO_PASSWORD);
        send(MONA, "Buy now");
        SingleChatsetActivity settings = openChatSettings(main, "Buy now");

        settings.findViewById(R.id.singlereport).performClick();
        ChooseReasonActivity reasons = host.followOver(settings, ChooseReasonActivity.class);
        assertFalse("no reason chosen, nothing to send", reasons.findViewById(R.id.bund_ignore_btn).isShown());
        reasons.findViewById(R.id.advertisement_layout).performClick();
        assertTrue(reasons.findViewById(R.id.image_four).isShown());
        reasons.findViewById(R.id.bund_ignore_btn).performClick();
        ReasonEvidenceActivity evidence = host.followOver(reasons, ReasonEvidenceActivity.class);
        evidence.findViewById(R.id.bund_ignore_btn).performClick();
        confirm();
        confirm();
        ConfirmActivity thanks = host.follow(ConfirmActivity.class);
        List<JsonObject> reports = ChatSettingApi.reportsAgainst(OTTO + "@localhost");
        assertEquals(1, reports.size());
        assertEquals("4", reports.get(0).get("reason").getAsString());
        assertEquals(MONA + "@localhost", reports.get(0).get("prosecutors").getAsString());
        thanks.findViewById(R.id.bund_ignore_btn).performClick();
        assertTrue(thanks.isFinishing() && reasons.isFinishing() && evidence.isFinishing());
    }

    /** Searches the picker for the name and ticks the row that shows it. */
    private void pick(ContactsSelectActivity select, String name) {
        ((EditText) select.findViewById(R.id.etdata)).setText(name);
        ListView list = select.findViewById(R.id.listview_private);
        host.await(name + " listed", () -> shownRows(list).contains(name));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ChatJobsTest.texts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).findViewById(R.id.ll_main).performClick();
                return;
            }
        }
    }

    /** Mona signs in and makes a room with Nils and Otto from the group chats. */
    private ChatActivity makeRoom() {
        host.signIn(MONA, MONA_PASSWORD);
        return makeRoom(host.start(GroupChatActivity.class, new Intent(host.app, GroupChatActivity.class)));
    }

    /** Mona makes a room with Nils and Otto from the group chats; it opens in ChatActivity's group mode. */
    private ChatActivity makeRoom(GroupChatActivity groups) {
        groups.findViewById(R.id.addchat).performClick();
        ContactsSelectActivity select = host.followOver(groups, ContactsSelectActivity.class);
        pick(select, "Nils");
        pick(select, "Otto");
        ChatActivity chat = host.confirmRoom(select);
        host.onTop(chat);
        rooms.add(chat.getIntent().getStringExtra("to"));
        return chat;
    }

    /** Types the text into SettingActivity (opened from the screen's entry) and saves it; the result goes back. */
    private void setText(Activity from, int entry, String text) {
        host.tap(from.findViewById(entry));
        SettingActivity edit = host.followOver(from, SettingActivity.class);
        ((EditText) edit.findViewById(R.id.settingname)).setText(text);
        edit.findViewById(R.id.saveBtn).performClick();
        host.returned(edit);
    }

    /**
     * From the room's chat Mona opens its settings; she renames the room and sets her
     * nickname in it, and Nils, a member, sees both on the chat server; the settings show them.
     * The room's QR code carries it for her, and its report entry asks for a reason; she leaves the
     * room: Nils sees her go, the room's screens close, the chat server's members leave her out
     * and her next sign-in lists no such room.
     */
    @Test
    public void groupRenamedNicknameAndLeaveSeenByMember() throws Exception {
        ChatActivity chat = makeRoom();
        other = signInOther(NILS, NILS_PASSWORD);
        MultiUserChat nilsRoom = new MultiUserChat(other, rooms.get(0));
        nilsRoom.join("Nils");
        host.await("Nils sees her by her name", () -> occupants(nilsRoom).contains(rooms.get(0) + "/Mona"));
        chat.findViewById(R.id.settings_btn).performClick();
        GroupChatSettingActivity settings = host.followOver(chat, GroupChatSettingActivity.class);
        host.await("the room loaded", () -> settings.roomInfo != null);

        setText(settings, R.id.updateroomname, "Team");
        host.await("Nils sees the name", () -> "Team".equals(nilsRoom.getSubject()));
        host.await("the name shown", () -> "Team".equals(((TextView) settings.findViewById(R.id.roomname)).getText().toString()));

        setText(settings, R.id.setnicknameinroom, "Mo");
        host.await("Nils sees her nickname", () -> occupants(nilsRoom).contains(rooms.get(0) + "/Mo"));
        host.await("the nickname shown", () -> "Mo".equals(((TextView) settings.findViewById(R.id.mynickname)).getText().toString()));
        host.await("her tile renamed", () -> tile(settings.findViewById(R.id.members_gridview), "Mo") != null);

        host.tap(settings.findViewById(R.id.tv_myQRcode_submenu));
        GroupQRCodeActivity code = host.followOver(settings, GroupQRCodeActivity.class);
        host.await("the room's code drawn", () -> code.qrCodeImage.getBackground() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) code.qrCodeImage.getBackground()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        assertTrue(text, text.contains("roomID=") && text.endsWith("&from=" + MONA));
        host.back(code);

        host.tap(settings.findViewById(R.id.reportgroup));
        host.back(host.followOver(settings, ChooseReasonActivity.class));
        host.tap(settings.findViewById(R.id.chatexit));
        confirm();
        host.await("Nils sees her leave", () -> !occupants(nilsRoom).contains(rooms.get(0) + "/Mo"));
        host.await("the room's screens closed", () -> settings.isFinishing() && chat.isFinishing());
        host.await("she left the room's members", () -> !members().contains(MONA));
        XMPPConnection mona = signInOther(MONA, MONA_PASSWORD);
        JoinedRoomsQuery joined = new JoinedRoomsQuery();
        PacketCollector answer = mona.createPacketCollector(new PacketIDFilter(joined.getPacketID()));
        mona.sendPacket(joined);
        for (RoomMemberItem room : ((JoinedRoomsQuery) answer.nextResult(AppHarness.TIMEOUT_MS)).rooms) {
            assertFalse("her next sign-in lists no such room", room.getJid().equalsIgnoreCase(rooms.get(0)));
        }
        mona.disconnect();
        rooms.clear(); // she owns it no more: it stays with Nils and Otto
    }

    /**
     * A pinned room: Mona pins the room in its settings; when she opens them again the
     * room keeps the time it was pinned at, so her chats keep their order.
     */
    @Test
    public void pinnedRoomKeepsItsTimeWhenSettingsOpen() throws Exception {
        ChatActivity chat = makeRoom();
        chat.findViewById(R.id.settings_btn).performClick();
        GroupChatSettingActivity settings = host.followOver(chat, GroupChatSettingActivity.class);
        host.await("the room loaded", () -> settings.dataLoaded);
        settings.findViewById(R.id.sendchattotop).performClick();
        ConferenceDao conferences = ConferenceDao.getInstance(host.app);
        assertEquals(1, conferences.getConfInfo(rooms.get(0)).getToTop());
        String pinnedAt = conferences.getConfInfo(rooms.get(0)).getSettingTime();
        host.back(settings);

        chat.findViewById(R.id.settings_btn).performClick();
        GroupChatSettingActivity again = host.followOver(chat, GroupChatSettingActivity.class);
        host.await("the room loaded again", () -> again.dataLoaded);
        assertTrue(((Switch) again.findViewById(R.id.sendchattotop)).isChecked());
        assertEquals(pinnedAt, conferences.getConfInfo(rooms.get(0)).getSettingTime());
    }

    /**
     * Managers: from the room's settings Mona, its owner, opens the group's management
     * and hands the room to Nils, picked from its members (no row's checkbox shows words); the
     * chat server makes him the owner.
     */
    @Test
    public void groupOwnerChanged() throws Exception {
        ChatActivity chat = makeRoom();
        other = signInOther(NILS, NILS_PASSWORD);
        MultiUserChat nilsRoom = new MultiUserChat(other, rooms.get(0));
        nilsRoom.join("Nils");
        chat.findViewById(R.id.settings_btn).performClick();
        GroupChatSettingActivity settings = host.followOver(chat, GroupChatSettingActivity.class);
        host.await("the room loaded", () -> settings.roomInfo != null);
        assertTrue("the owner manages the group", settings.findViewById(R.id.groupchat_manager).isShown());

        host.tap(settings.findViewById(R.id.groupchat_manager));
        GroupChatManagerActivity manager = host.followOver(settings, GroupChatManagerActivity.class);
        manager.findViewById(R.id.change_muc_owner).performClick();
        OccupantsActivity members = host.followOver(manager, OccupantsActivity.class);
        ListView list = members.findViewById(R.id.share_list);
        host.await("the members listed", () -> shownRows(list).contains("Nils"));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView box = list.getChildAt(i).findViewById(R.id.muti_choose_checkbox);
            assertEquals("the row's checkbox shows no id words", "", box.isShown() ? box.getText().toString() : "");
            if (ChatJobsTest.texts(list.getChildAt(i)).contains("Nils")) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        confirm();
        host.returned(members);
        host.returned(manager);
        host.await("Nils owns the room", () -> "owner".equals(nilsRoom.getOccupant(rooms.get(0) + "/Nils").getAffiliation()));
        assertTrue(settings.isFinishing());
        nilsRoom.destroy(null, null); // only its owner may
        rooms.clear();
    }

    /**
     * The room's announcement, limit and members: Mona, the owner, sets the announcement
     * (its confirm readable on the title bar), which the chat server keeps and Nils reads; she
     * turns the room's message notification off, which the chat server keeps as hers and the
     * settings show off when opened again; the member limit is only shown to her (she is no VIP);
     * she invites Carol into the room and removes Otto from it, each change kept by the chat
     * server as Nils sees it. Back on the main screen, Nils's own text posts a notification, his
     * message in the muted room is listed and posts none. After the invite
     * the owner change opens and lists Nils and Carol.
     */
    @Test
    public void groupAnnouncedKickedAndInvited() throws Exception {
        SelranoMainActivity main = host.signIn(MONA, MONA_PASSWORD);
        main.startActivity(new Intent(main, GroupChatActivity.class)); // as the contacts tab's group chats card does
        GroupChatActivity groups = host.followOver(main, GroupChatActivity.class);
        ChatActivity chat = makeRoom(groups);
        other = signInOther(NILS, NILS_PASSWORD);
        chat.findViewById(R.id.settings_btn).performClick();
        GroupChatSettingActivity settings = host.followOver(chat, GroupChatSettingActivity.class);
        host.await("the room loaded", () -> settings.roomInfo != null);

        host.tap(settings.findViewById(R.id.set_announcement));
        SettingAnnounceActivity announce = host.followOver(settings, SettingAnnounceActivity.class);
        ((EditText) announce.findViewById(R.id.setAnnounce)).setText("Meeting at ten");
        TextView ok = announce.findViewById(R.id.confirmTextView);
        Drawable bar = ((View) ok.getParent()).getBackground();
        assertTrue("the confirm's bar has a colour", bar instanceof ColorDrawable);
        assertNotEquals("the confirm readable on its bar", ((ColorDrawable) bar).getColor(), ok.getCurrentTextColor());
        host.tap(announce.findViewById(R.id.confirmTextView));
        confirm();
        host.returned(announce);
        host.await("Nils reads the announcement", () -> String.valueOf(roomInfo().getAnnounceDescription()).contains("Meeting at ten"));
        host.await("the announcement shown", () -> settings.announceText.getText().toString().contains("Meeting at ten"));

        Switch notify = settings.findViewById(R.id.getmessage);
        assertTrue("the room notifies at first", notify.isChecked());
        host.tap(notify);
        XMPPConnection mona = signInOther(MONA, MONA_PASSWORD);
        host.await("the chat server keeps her notification off", () -> roomInfo(mona).getHasNotification() == 0);
        mona.disconnect();
        host.await("her notification kept off on the phone", () -> settings.roomInfo.getHasNotification() == 0);

        host.tap(settings.findViewById(R.id.tv_roomlimit));
        RoomLimitActivity limit = host.followOver(settings, RoomLimitActivity.class);
        assertFalse("only a VIP owner changes the limit", limit.findViewById(R.id.confirmBtn).isShown());
        host.back(limit);

        GridView grid = settings.findViewById(R.id.members_gridview);
        host.await("the members shown", () -> tile(grid, "Otto") != null);
        host.tap(tile(grid, settings.getString(R.string.delete)));
        host.tap(tile(grid, "Otto"));
        host.await("Otto removed", () -> !members().contains(OTTO));
        host.await("Otto's tile gone", () -> tile(grid, "Otto") == null && tile(grid, "Nils") != null);
        host.back(settings);

        // back on the main screen, Nils's own text posts a notification; his message in the muted room posts none
        host.back(chat);
        host.back(groups);
        host.onTop(main);
        host.tap(main.findViewById(MainTabConfig.getTabLayoutIds()[1]));
        NotificationManager notices = host.app.getSystemService(NotificationManager.class);
        int chatNotice = NotificationHelper.NotificationType.chat.ordinal();
        Notification before = shadowOf(notices).getNotification(chatNotice);
        send(MONA, "Are you in");
        host.await("his text notified", () -> shadowOf(notices).getNotification(chatNotice) != before);
        Notification notified = shadowOf(notices).getNotification(chatNotice);
        MultiUserChat nilsRoom = new MultiUserChat(other, rooms.get(0));
        nilsRoom.join("Nils");
        NormalMessage lunch = new NormalMessage();
        lunch.setText("Lunch at noon");
        nilsRoom.sendMessage(lunch.toXml());
        ListView records = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        host.await("his room message listed", () -> shownRows(records).stream().anyMatch(row -> row.contains("Lunch at noon")));
        assertSame("the muted room posts no notification: his text's stays", notified, shadowOf(notices).getNotification(chatNotice));
        GridView reopened = openSettings(openChat(main, "Lunch at noon"));
        host.await("the members shown again", () -> tile(reopened, "Nils") != null);
        assertFalse("her notification shown off", ((Switch) ((Activity) reopened.getContext()).findViewById(R.id.getmessage)).isChecked());
        assertNull("Otto stays out", tile(reopened, "Otto"));

        host.tap(tile(reopened, settings.getString(R.string.add)));
        ContactsSelectActivity select = host.followOver((Activity) reopened.getContext(), ContactsSelectActivity.class);
        pick(select, "Carol");
        host.tap(select.findViewById(R.id.submit_choose));
        host.await("Carol invited", () -> members().contains(AppHarness.CAROL));
        GridView invited = openSettings(host.follow(ChatActivity.class));
        host.await("Carol shown", () -> tile(invited, "Carol") != null);

        GroupChatSettingActivity again = (GroupChatSettingActivity) invited.getContext();
        host.tap(again.findViewById(R.id.groupchat_manager));
        GroupChatManagerActivity manager = host.followOver(again, GroupChatManagerActivity.class);
        host.tap(manager.findViewById(R.id.change_muc_owner));
        ListView owners = host.followOver(manager, OccupantsActivity.class).findViewById(R.id.share_list);
        host.await("the members to hand the room to listed", () -> shownRows(owners).containsAll(Arrays.asList("Nils", "Carol")));
    }

    /**
     * Mona, the owner, sets the room's announcement, opens it again and edits it; back
     * pressed while editing asks whether to quit the edit and leaves the screen open.
     */
    @Test
    public void backWhileEditingTheAnnouncementAsksFirst() throws Exception {
        SelranoMainActivity main = host.signIn(MONA, MONA_PASSWORD);
        main.startActivity(new Intent(main, GroupChatActivity.class)); // as the contacts tab's group chats card does
        ChatActivity chat = makeRoom(host.followOver(main, GroupChatActivity.class));
        chat.findViewById(R.id.settings_btn).performClick();
        GroupChatSettingActivity settings = host.followOver(chat, GroupChatSettingActivity.class);
        host.await("the room loaded", () -> settings.roomInfo != null);
        host.tap(settings.findViewById(R.id.set_announcement));
        SettingAnnounceActivity announce = host.followOver(settings, SettingAnnounceActivity.class);
        ((EditText) announce.findViewById(R.id.setAnnounce)).setText("Meeting at ten");
        host.tap(announce.findViewById(R.id.confirmTextView));
        confirm();
        host.returned(announce);
        host.await("the announcement shown", () -> settings.announceText.getText().toString().contains("Meeting at ten"));

        host.tap(settings.findViewById(R.id.set_announcement));
        SettingAnnounceActivity again = host.followOver(settings, SettingAnnounceActivity.class);
        host.tap(again.findViewById(R.id.editTextView));
        ((EditText) again.findViewById(R.id.setAnnounce)).setText("Meeting at eleven");
        host.back(again);
        assertFalse("the edit kept open", again.isFinishing());
        assertTrue("asked whether to quit the edit", ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The member grid: in the room's settings a touch on Nils's picture opens his card; one
     * on the Delete picture starts delete mode, where the Add and Delete tiles show nothing.
     */
    @Test
    public void memberPictureOpensCardAndHiddenTilesShowNothing() {
        GridView grid = openSettings(makeRoom());
        GroupChatSettingActivity settings = (GroupChatSettingActivity) grid.getContext();
        host.await("the members shown", () -> tile(grid, "Nils") != null && tile(grid, settings.getString(R.string.delete)) != null);
        touch(((View) tile(grid, "Nils").getParent()).findViewById(R.id.iv_head));
        FriendInfoActivity card = host.followOver(settings, FriendInfoActivity.class);
        host.await("his card shown", () -> "Nils".equals(((TextView) card.findViewById(R.id.name_text)).getText().toString()));
        host.back(card);

        touch(((View) tile(grid, settings.getString(R.string.delete)).getParent()).findViewById(R.id.iv_head));
        host.await("Otto's delete badge shown", () -> tile(grid, "Otto").findViewById(R.id.iv_delete).isShown());
        for (View hidden : List.of(grid.getChildAt(grid.getChildCount() - 2), grid.getChildAt(grid.getChildCount() - 1))) {
            assertTrue("the Add and Delete tiles show nothing", MapJobsTest.all(hidden).stream()
                    .noneMatch(v -> v.isShown() && (v instanceof ImageView || v instanceof TextView)));
        }
    }

    /**
     * The member grid in delete mode: in the settings of Mona's room her own tile comes first
     * and shows the admin note, Nils's does not; a touch on the Delete picture starts delete mode,
     * where each other member's badge draws a picture and every tile (the last member, Add and
     * Delete too) is laid out inside the grid.
     */
    @Test
    public void deleteModeBadgesDrawnAndEveryTileLaidOut() {
        GridView grid = openSettings(makeRoom());
        String delete = grid.getContext().getString(R.string.delete);
        host.await("the members shown", () -> tile(grid, "Otto") != null && tile(grid, delete) != null);
        assertEquals("her own tile first", List.of("Mona"), ChatJobsTest.texts(grid.getChildAt(0)));
        assertTrue("the owner's tile shows the admin note", tile(grid, "Mona").findViewById(R.id.iv_admin_note).isShown());
        assertFalse("Nils's tile shows no admin note", tile(grid, "Nils").findViewById(R.id.iv_admin_note).isShown());

        touch(((View) tile(grid, delete).getParent()).findViewById(R.id.iv_head));
        host.await("delete mode", () -> tile(grid, "Otto").findViewById(R.id.iv_delete).isShown());
        assertEquals("every tile laid out", grid.getAdapter().getCount(), grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            assertTrue("tile " + i + " inside the grid", child.getHeight() > 0 && child.getBottom() <= grid.getHeight());
        }
        for (String name : List.of("Nils", "Otto")) {
            ImageView badge = tile(grid, name).findViewById(R.id.iv_delete);
            assertTrue(name + "'s badge draws a picture", AppsJobsTest.inWindow(badge) && badge.getDrawable() != null);
        }
    }

    /** The user touches the view where it is laid out in the window: the touch goes to whatever takes it there. */
    private void touch(View view) {
        host.idle();
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        host.idle();
        assertTrue("laid out inside the window: " + view, AppsJobsTest.inWindow(view));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.idle();
    }

    /** Opens the room's settings from its chat: their member grid. */
    private GridView openSettings(ChatActivity chat) {
        host.tap(chat.findViewById(R.id.settings_btn));
        return host.followOver(chat, GroupChatSettingActivity.class).findViewById(R.id.members_gridview);
    }

    /** The member tile of the settings' grid laid out with the name, or null. */
    private static View tile(GridView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (child.getHeight() > 0 && ChatJobsTest.texts(child).contains(name)) {
                return child.findViewById(R.id.layout_group_set);
            }
        }
        return null;
    }

    /** The room as the chat server describes it to Nils (getmucinfo, as the app asks). */
    private RoomInfoQuery roomInfo() {
        return roomInfo(other);
    }

    /** The room as the chat server describes it to the member on the connection. */
    private RoomInfoQuery roomInfo(XMPPConnection member) {
        RoomInfoQuery query = new RoomInfoQuery();
        query.setType(IQ.Type.GET);
        query.setRoomId(rooms.get(0));
        PacketCollector answer = member.createPacketCollector(new PacketIDFilter(query.getPacketID()));
        member.sendPacket(query);
        RoomInfoQuery info = (RoomInfoQuery) answer.nextResult(AppHarness.TIMEOUT_MS);
        answer.cancel();
        return info;
    }

    /** The room's members (account numbers) on the chat server. */
    private List<String> members() {
        List<String> all = new ArrayList<>();
        for (RoomMemberItem member : roomInfo().getMembers()) {
            all.add(member.getJid().split("@")[0]);
        }
        return all;
    }

    private static List<String> occupants(MultiUserChat room) {
        List<String> all = new ArrayList<>();
        room.getOccupants().forEachRemaining(all::add);
        return all;
    }

    static final String PIA = "11004", PIA_PASSWORD = "Civet11004";
    static final String QUIN = "11005", QUIN_PASSWORD = "Civet11005";
    static final String RUNA = "11006", RUNA_PASSWORD = "Civet11006";

    /**
     * Joining a group by invitation: Pia's room takes new members only when she confirms
     * them (kept by the chat server). Quin, a member, opens it from his group chats and invites
     * Runa from its settings' add tile; the picker asks for a reason and sends the invitation, and
     * Pia gets the room's notice of it. Nothing in the app opens GroupChatInvitationDetailActivity:
     * it is started from its manifest entry with the extras it reads (the notice's room, message
     * and JSON). It shows Quin, his reason and Runa, and Pia confirms (opened again, it shows the
     * invitation confirmed; her room's settings grid shows Runa); Runa, signed in, finds the room
     * in her group chats. The app started again, signed in, she is made a member of Pia's other
     * room after twelve texts there (as the owner's add tile does) and Pia greets her: the room's
     * chat shows the earlier texts above the greeting in the order sent, and after her own text and
     * Pia's answer no older one below hers.
     */
    @Test
    public void groupJoinedByInvitation() throws Exception {
        String room = "invite" + System.currentTimeMillis() + "@conference.localhost";
        String poems = "poems" + System.currentTimeMillis() + "@conference.localhost";
        XMPPConnection pia = signInOther(PIA, PIA_PASSWORD);
        XMPPConnection poet = null;
        try {
            createmuc(pia, room + "/Pia", "Book club", new String[] {QUIN, "Quin"});
            MultiUserChat piaRoom = new MultiUserChat(pia, room);
            piaRoom.join("Pia");
            say(piaRoom, "Welcome");
            put("ws/chat/setMucInfo/", "{\"params\":{\"roomJid\":\"" + room + "\",\"userJid\":\"" + PIA + "@localhost\",\"needAuth\":\"1\"}}");
            for (String account : new String[] {PIA, QUIN}) {
                put("ws/chat/updateConference/", "{\"selranoNo\":\"" + account + "\",\"confId\":\"" + room + "\",\"action\":\"add\"}");
            }
            pia.disconnect();

            SelranoMainActivity main = host.signIn(QUIN, QUIN_PASSWORD);
            ChatActivity chat = openRoom("Book club");
            chat.findViewById(R.id.settings_btn).performClick();
            GroupChatSettingActivity settings = host.followOver(chat, GroupChatSettingActivity.class);
            GridView grid = settings.findViewById(R.id.members_gridview);
            host.await("the members shown", () -> tile(grid, settings.getString(R.string.add)) != null);
            assertTrue("the owner's tile shows the admin note", tile(grid, "Pia").findViewById(R.id.iv_admin_note).isShown());
            tile(grid, settings.getString(R.string.add)).performClick();
            ContactsSelectActivity select = host.followOver(settings, ContactsSelectActivity.class);
            pick(select, "Runa");
            select.findViewById(R.id.submit_choose).performClick();
            Dialog reason = ShadowDialog.getLatestDialog();
            ((EditText) reason.findViewById(R.id.edit_input)).setText("She reads a lot");
            Button send = reason.findViewById(R.id.enter_false);
            assertEquals(select.getString(R.string.confirm), send.getText().toString());
            send.performClick();
            host.await("the invitation sent", select::isFinishing);
            signOut(main);

            main = host.signIn(PIA, PIA_PASSWORD);
            IMMessage[] notice = new IMMessage[1];
            host.await("the notice kept", () -> (notice[0] = MessageDao.getInstance(host.app).getMessages(room, 0, 20).stream()
                    .filter(m -> m.getContent().contains("confirmId")).findFirst().orElse(null)) != null);
            host.await("the room's members kept", () -> ConferenceDao.getInstance(host.app).getOccupant(room, QUIN) != null);
            Intent open = new Intent(host.app, GroupChatInvitationDetailActivity.class).putExtra("roomId", room)
                    .putExtra("message", notice[0]).putExtra("jsonStr", notice[0].getContent());
            GroupChatInvitationDetailActivity detail = host.start(GroupChatInvitationDetailActivity.class, open);
            assertEquals("Quin", ((TextView) detail.findViewById(R.id.invite_user_name)).getText().toString());
            assertEquals("She reads a lot", ((TextView) detail.findViewById(R.id.invite_reason)).getText().toString());
            GridView invited = detail.findViewById(R.id.invite_members_gridview);
            assertTrue(invited.getChildCount() == 1 && invited.getChildAt(0).getHeight() > 0);
            assertEquals(List.of("Runa"), ChatJobsTest.texts(invited.getChildAt(0)));
            assertFalse("an invited member's tile shows no admin note", invited.getChildAt(0).findViewById(R.id.iv_admin_note).isShown());
            Button confirm = detail.findViewById(R.id.confirm_invite);
            confirm.performClick();
            host.await("the invitation confirmed", () -> detail.getString(R.string.invite_has_confirm).equals(confirm.getText().toString()));
            assertEquals(detail.getString(R.string.invite_has_confirm_success), ShadowToast.getTextOfLatestToast());
            assertEquals(ChatActivity.class.getName(), host.nextStarted().getComponent().getClassName());
            Button again = host.start(GroupChatInvitationDetailActivity.class, open).findViewById(R.id.confirm_invite);
            assertEquals("kept as confirmed", detail.getString(R.string.invite_has_confirm), again.getText().toString());
            GridView piaGrid = openSettings(openRoom("Book club"));
            host.await("the confirmed member's tile laid out in Pia's grid", () -> tile(piaGrid, "Runa") != null);
            signOut(main);

            host.signIn(RUNA, RUNA_PASSWORD);
            openRoom("Book club");

            // the app started again, signed in, Runa is made a member of Pia's other room after more
            // texts than the chat's first page holds
            host.restart();
            main = host.startApp(SelranoMainActivity.class);
            host.awaitSignedIn(RUNA);
            poet = signInOther(PIA, PIA_PASSWORD);
            createmuc(poet, poems + "/Pia", "Poems", new String[] {QUIN, "Quin"});
            MultiUserChat poemsRoom = new MultiUserChat(poet, poems);
            poemsRoom.join("Pia");
            List<String> texts = new ArrayList<>();
            for (int i = 1; i <= 12; i++) {
                texts.add("Verse " + i);
            }
            texts.addAll(List.of("Hello Runa", "Thank you", "Glad you are here"));
            for (String text : texts.subList(0, 12)) {
                say(poemsRoom, text);
            }
            createmuc(poet, poems + "/Pia", null, new String[] {RUNA, ""}); // as the owner's add tile does
            say(poemsRoom, "Hello Runa");
            ChatActivity poemsChat = RoomsJobsTest.openRoom(host, main, "Hello Runa");
            ListView rows = poemsChat.findViewById(R.id.chat_list);
            host.await("Pia's greeting shown", () -> shownRows(rows).contains("Hello Runa"));
            assertInOrder("the earlier texts above it in order", texts.subList(0, 13), shownRows(rows));

            ((EditText) poemsChat.findViewById(R.id.chat_content)).setText("Thank you");
            host.tap(poemsChat.findViewById(R.id.chat_sendbtn));
            assertHeard(poemsRoom, "Thank you");
            say(poemsRoom, "Glad you are here");
            host.await("the answer shown", () -> shownRows(rows).contains("Glad you are here"));
            assertInOrder("no older text below hers", texts, shownRows(rows));
        } finally {
            if (poet != null) {
                new MultiUserChat(poet, poems).destroy(null, null);
                poet.disconnect();
            }
            XMPPConnection owner = signInOther(PIA, PIA_PASSWORD);
            new MultiUserChat(owner, room).destroy(null, null);
            owner.disconnect();
        }
    }

    /**
     * The owner's createmuc (ROOM/NICK) as the app sends it: makes the room with the subject, or (no
     * subject) adds the members, each {account, nickname}, to the owner's room.
     */
    static void createmuc(XMPPConnection owner, String roomAndNick, String subject, String[]... members) {
        CreateRoomQuery create = new CreateRoomQuery();
        create.setType(IQ.Type.SET);
        create.setRoom(roomAndNick);
        if (subject != null) {
            create.setSubject(subject);
            create.setMaxUsers(100); // as the app makes a room
        }
        for (String[] member : members) {
            RoomInvite invite = new RoomInvite();
            invite.setJid(member[0] + "@localhost");
            invite.setReason(member[1]);
            create.getInvites().add(invite);
        }
        PacketCollector created = owner.createPacketCollector(new PacketIDFilter(create.getPacketID()));
        owner.sendPacket(create);
        assertEquals("room made", IQ.Type.RESULT, ((IQ) created.nextResult(AppHarness.TIMEOUT_MS)).getType());
        created.cancel();
    }

    /** The member's text in the room, as the app writes it. */
    static void say(MultiUserChat room, String text) throws XMPPException {
        NormalMessage body = new NormalMessage();
        body.setText(text);
        room.sendMessage(body.toXml());
    }

    /** Her text, sent in the app, reaches the room's other client. */
    static void assertHeard(MultiUserChat room, String text) {
        Message got;
        do {
            got = room.nextMessage(AppHarness.TIMEOUT_MS);
        } while (got != null && (got.getBody() == null || !got.getBody().contains(text)));
        assertNotNull("her text reached the room", got);
    }

    /** The rows' texts among the room's show the last of them, each once and in the order sent, at least three. */
    static void assertInOrder(String what, List<String> texts, List<String> rows) {
        List<String> shown = rows.stream().filter(texts::contains).collect(Collectors.toList());
        assertTrue(what + ": " + shown, shown.size() >= 3 && shown.equals(texts.subList(texts.size() - shown.size(), texts.size())));
    }

    /** The group chats list the room with the subject once a message of it is kept; its row opens it. */
    private ChatActivity openRoom(String subject) {
        host.await("a message of the room kept", () -> !MessageDao.getInstance(host.app).getChatRooms(0).isEmpty());
        GroupChatActivity groups = host.start(GroupChatActivity.class, new Intent(host.app, GroupChatActivity.class));
        RecyclerView listed = groups.findViewById(R.id.main_invite_recycle);
        host.await("the room listed", () -> listed.getChildCount() == 1 && listed.getChildAt(0).getHeight() > 0);
        assertEquals(subject, ((TextView) listed.getChildAt(0).findViewById(R.id.chatlist_title)).getText().toString());
        listed.getChildAt(0).performClick();
        ChatActivity chat = host.followOver(groups, ChatActivity.class);
        host.onTop(chat);
        return chat;
    }

    /** Signs out from the more tab's account safety; the app's process ends with the login screen shown. */
    private void signOut(SelranoMainActivity main) {
        main.findViewById(R.id.menu_more_layout).performClick();
        host.tap(main.fragments[4].getView().findViewById(R.id.account_safe));
        SettingsAccountActivity account = host.follow(SettingsAccountActivity.class);
        account.findViewById(R.id.logoutbtn).performClick();
        host.follow(LoginActivity.class);
        host.restart();
    }

    /** Sends the JSON to the stand-in web API as the app does (PUT); it answers 200. */
    static void put(String path, String json) throws IOException {
        HttpURLConnection put = (HttpURLConnection) new URL(ApiServer.start(0) + path).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, put.getResponseCode());
        assertTrue(new String(put.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"resultCode\":200"));
    }

    /**
     * The emoji store: from a chat's emoji panel Mona opens the emoji mall and downloads
     * two free sets there (EmojiPicDetailActivity shows each set's pictures; its button downloads
     * the set's file from the stand-in and unpacks it). The panel's settings (MyDownEmojiActivity)
     * list both, and its sorting (MyEmojiActivityNew) lists them in their order.
     */
    @Test
    public void emojiSetsDownloadedAndListed() throws Exception {
        SelranoMainActivity main = host.signIn(MONA, MONA_PASSWORD);
        other = signInOther(NILS, NILS_PASSWORD);
        send(MONA, "Any new faces");
        ChatActivity chat = openChat(main, "Any new faces");
        chat.findViewById(R.id.chat_smileybtn).performClick();
        EmojiView panel = chat.findViewById(R.id.emoji_pageview);
        host.tap(panel.addButton);
        ProductListActivity mall = host.followOver(chat, ProductListActivity.class);
        download(mall, "Wave pack");
        download(mall, "Heart pack");
        host.back(mall);

        ViewGroup bar = (ViewGroup) panel.addButton.getParent();
        host.tap(chat.findViewById(R.id.chat_smileybtn)); // the panel again: it is closed after the mall
        host.tap(bar.getChildAt(bar.indexOfChild(panel.addButton) + 1));
        MyDownEmojiActivity mine = host.followOver(chat, MyDownEmojiActivity.class);
        ListView list = mine.findViewById(R.id.my_down_emoji);
        host.await("both sets listed", () -> shownRows(list).containsAll(Arrays.asList("Wave pack", "Heart pack")));
        mine.findViewById(R.id.drag_Btn).performClick();
        MyEmojiActivityNew order = host.followOver(mine, MyEmojiActivityNew.class);
        RecyclerView rows = ((DragListView) order.findViewById(R.id.my_emoji)).getRecyclerView();
        host.await("both sets in their order", () -> rows.getChildCount() == 2 && rows.getChildAt(1).getHeight() > 0
                && ChatJobsTest.texts(rows).equals(Arrays.asList("Wave pack", "Heart pack")));
    }

    /**
     * A sent emoji and a GIF: Nils sends Mona an emoji of the Wave set and a GIF (a file
     * of the run, kept on the file host). With the set downloaded, the emoji's bubble opens
     * ShowEmojiActivity with the set's picture; the GIF's opens ShowGifActivity, which fetches and
     * shows it. She adds the GIF to her emoji from its menu: the panel's favourites page shows it,
     * and its add cell opens MyFavoriteActivity, which lists it.
     */
    @Test
    public void emojiAndGifShownAndCollected() throws Exception {
        SelranoMainActivity main = host.signIn(MONA, MONA_PASSWORD);
        other = signInOther(NILS, NILS_PASSWORD);
        EmojiMessage wave = new EmojiMessage();
        wave.setPackageId("wave");
        wave.setFileName("hello.png");
        wave.setUrl(ApiServer.start(0) + "mall/images/wave_hello.png");
        sendBody(MONA, wave);
        EmojiMessage dance = new EmojiMessage(BaseMsg.MsgType.gif);
        byte[] gif = gif();
        dance.setUrl(ApiServer.start(0) + "files/" + MediaJobsTest.upload("dance.gif", gif));
        sendBody(MONA, dance);
        // both kept before she opens the chat: one arriving as it opens stays out of it until it is opened again
        host.await("both messages kept", () -> MessageDao.getInstance(host.app).getMessages(NILS + "@localhost", 0, 20).size() == 2);
        ChatActivity chat = openChat(main, null);
        ListView list = chat.findViewById(R.id.chat_list);
        host.await("both bubbles shown", () -> bubble(list, R.id.emoji_layout) != null && bubble(list, R.id.gif_layout) != null);

        chat.findViewById(R.id.chat_smileybtn).performClick();
        EmojiView panel = chat.findViewById(R.id.emoji_pageview);
        host.tap(panel.addButton);
        ProductListActivity mall = host.followOver(chat, ProductListActivity.class);
        download(mall, "Wave pack");
        host.back(mall);

        bubble(list, R.id.emoji_layout).performClick();
        ShowEmojiActivity shown = host.followOver(chat, ShowEmojiActivity.class);
        host.await("the set's picture shown", () -> shown.showEmojiView.getDrawable() != null);
        host.back(shown);
        bubble(list, R.id.gif_layout).performClick();
        ShowGifActivity moving = host.followOver(chat, ShowGifActivity.class);
        host.await("the GIF fetched and shown", () -> moving.localPath != null && new File(moving.localPath).length() == gif.length
                && moving.gifImage.getDrawable() != null);
        host.back(moving);

        bubble(list, R.id.gif_layout).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        host.await("the menu laid out", () -> menu.findViewById(R.id.ll_add_emoji) != null && menu.findViewById(R.id.ll_add_emoji).getHeight() > 0);
        menu.findViewById(R.id.ll_add_emoji).performClick();
        host.idle();
        chat.findViewById(R.id.chat_smileybtn).performClick(); // the panel again, its favourites tag
        host.tap(panel.bottomLayout.getChildAt(1));
        host.idle();
        GridView[] page = new GridView[1];
        host.await("the GIF on the favourites page", () -> (page[0] = (GridView) panel.pageView.getEmojiGridviews()
                .get(panel.pageView.getCurrentItem())).getChildCount() == 2 && page[0].getChildAt(1).getHeight() > 0);
        page[0].getChildAt(0).findViewById(R.id.emoji_image).performClick();
        MyFavoriteActivity favourite = host.followOver(chat, MyFavoriteActivity.class);
        GridView grid = favourite.gridView;
        host.await("the GIF listed", () -> grid.getChildCount() == 1 && grid.getChildAt(0).getHeight() > 0);
    }

    /** The other client sends the body to the account as the app writes it. */
    private void sendBody(String to, BaseMsg body) {
        Message message = new Message(to + "@localhost", Message.Type.chat);
        message.setBody(body.toXml());
        other.sendPacket(message);
    }

    /** The bubble of the kind (its id) laid out in the chat, or null. */
    private static View bubble(ListView list, int kind) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View bubble = list.getChildAt(i).findViewById(kind);
            if (bubble != null && bubble.getHeight() > 0) {
                return bubble;
            }
        }
        return null;
    }

    /** A GIF of the run: a small square of one colour. */
    private static byte[] gif() throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, 0xFF8800);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }

    /** Opens the emoji set listed by the mall and downloads it: the set's pictures are shown, and after the download it is in use. */
    private void download(ProductListActivity mall, String name) {
        EmojiMallFragment emojiMall = (EmojiMallFragment) mall.currentFragment;
        ListView sets = emojiMall.listView;
        host.await(name + " loaded", () -> emojiMall.items.stream().anyMatch(p -> name.equals(p.getName())));
        sets.setSelection(emojiMall.items.stream().map(Product::getName).collect(Collectors.toList()).indexOf(name));
        host.await(name + " listed", () -> shownRows(sets).contains(name));
        for (int i = 0; i < sets.getChildCount(); i++) {
            if (ChatJobsTest.texts(sets.getChildAt(i)).contains(name)) {
                sets.performItemClick(sets.getChildAt(i), sets.getFirstVisiblePosition() + i, 0);
                break;
            }
        }
        EmojiPicDetailActivity detail = host.followOver(mall, EmojiPicDetailActivity.class);
        host.await("the set shown", () -> detail.buyButton.getText().toString().equals(detail.getString(R.string.down_load)));
        assertEquals(name, detail.titleText.getText().toString());
        assertEquals(detail.getString(R.string.no_fee), detail.priceText.getText().toString());
        assertTrue("its two pictures laid out", detail.expressionGridView.getChildCount() == 2
                && detail.expressionGridView.getChildAt(1).getHeight() > 0);
        detail.buyButton.performClick();
        host.await(name + " downloaded", () -> detail.buyButton.getText().toString().equals(detail.getString(R.string.has_used)));
        host.back(detail);
    }

    /** The to-do screen, started as the more tab's apps entry starts it, says what is to come for its kind. */
    @Test
    public void toDoShown() {
        host.signIn(MONA, MONA_PASSWORD);
        ToDoActivity todo = host.start(ToDoActivity.class, new Intent(host.app, ToDoActivity.class)
                .putExtra("todo", ToDoActivity.ToDoType.SELRANO_APP));
        assertEquals(todo.getString(R.string.appmanager_title), ((TextView) todo.findViewById(R.id.ivTitleName)).getText().toString());
        TextView desc = todo.findViewById(R.id.todo_desc);
        assertEquals(todo.getString(R.string.todo_selrano_app), desc.getText().toString());
        assertTrue(desc.isShown() && desc.getHeight() > 0);
    }

    /**
     * With the phone locked, Nils's message pops up NotificationActivity (from
     * NotificationHelper) with his text; Mona's answer typed there reaches him, and the popup's
     * chat button opens the chat.
     */
    @Test
    @Config(shadows = AppHarness.WorkQueue.class)
    public void lockedMessagePopsUpAndIsAnswered() throws Exception {
        SelranoMainActivity main = host.signIn(MONA, MONA_PASSWORD);
        other = signInOther(NILS, NILS_PASSWORD);
        PacketCollector inbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        shadowOf(host.app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        shadowOf(host.app.getSystemService(PowerManager.class)).setIsInteractive(false);
        host.toBackground(main);
        send(MONA, "Are you there");

        NotificationActivity popup = host.follow(NotificationActivity.class);
        View pager = popup.findViewById(R.id.vp_content);
        host.await("his text shown", () -> ChatJobsTest.texts(pager).contains("Are you there"));
        ((EditText) popup.findViewById(R.id.et_input)).setText("Yes");
        popup.findViewById(R.id.btn_send).performClick();
        Message[] got = new Message[1];
        host.await("her answer reaches him", () -> (got[0] = (Message) inbox.pollResult()) != null);
        assertEquals("Yes", ((NormalMessage) MessageParser.parseMessage(got[0].getBody())).getText());
        popup.findViewById(R.id.btn_show).performClick();
        assertEquals(NILS + "@localhost", host.follow(ChatActivity.class).getIntent().getStringExtra("to"));
    }

    /**
     * All members: Nils's room holds Mona and eight more, more tiles than the window. From
     * the room's settings Mona opens all members (GroupChatAllFriends); scrolled to its end, the
     * last member, Add and Delete are laid out in the window, and the last member's picture opens
     * that member's card.
     */
    @Test
    public void allMembersScrolledToTheLastTile() throws Exception {
        String room = "roll" + System.currentTimeMillis() + "@conference.localhost";
        other = signInOther(NILS, NILS_PASSWORD);
        createmuc(other, room + "/Nils", "Roll call", new String[] {MONA, "Mona"}, new String[] {OTTO, "Otto"},
                new String[] {"12780", "Zosia"}, new String[] {"12781", "Zula"}, new String[] {"12782", "Zuki"},
                new String[] {"12783", "Zuzana"}, new String[] {"12784", "Zyni"}, new String[] {"12785", "Zyra"},
                new String[] {"12786", "Zyta"});
        try {
            MultiUserChat nilsRoom = new MultiUserChat(other, room);
            nilsRoom.join("Nils");
            say(nilsRoom, "Roll call at nine");
            SelranoMainActivity main = host.signIn(MONA, MONA_PASSWORD);
            GroupChatSettingActivity settings = (GroupChatSettingActivity) openSettings(
                    RoomsJobsTest.openRoom(host, main, "Roll call at nine")).getContext();
            host.await("the all-members entry shown", () -> settings.findViewById(R.id.groupchat_look_all).isShown());
            host.tap(settings.findViewById(R.id.groupchat_look_all));
            GroupChatAllFriends all = host.followOver(settings, GroupChatAllFriends.class);
            GridView grid = all.memberGridView;
            host.await("the ten members, Add and Delete laid out", () -> grid.getChildCount() == 12 && grid.getChildAt(11).getHeight() > 0);
            View end = grid.getChildAt(11);
            end.requestRectangleOnScreen(new android.graphics.Rect(0, 0, end.getWidth(), end.getHeight()), true); // scrolled to its end
            host.idle();
            for (View tile : List.of(grid.getChildAt(9), grid.getChildAt(10), end)) {
                assertTrue("laid out inside the window: " + ChatJobsTest.texts(tile), AppsJobsTest.inWindow(tile));
            }
            String last = ((TextView) grid.getChildAt(9).findViewById(R.id.tv_name)).getText().toString();
            touch(grid.getChildAt(9).findViewById(R.id.iv_head));
            FriendInfoActivity card = host.followOver(all, FriendInfoActivity.class);
            host.await("the last member's card shown", () -> last.equals(((TextView) card.findViewById(R.id.name_text)).getText().toString()));
        } finally {
            new MultiUserChat(other, room).destroy(null, null);
        }
    }
}
