package com.raltarel.civetphone.jobs;

import static com.raltarel.civetphone.jobs.AppHarness.ALICE;
import static com.raltarel.civetphone.jobs.AppHarness.ALICE_PASSWORD;
import static com.raltarel.civetphone.jobs.AppHarness.BOB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.viewpager.widget.ViewPager;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.ConferenceChooseActivity;
import com.raltarel.civetphone.app.fragment.ContacterFragmentActivity;
import com.raltarel.civetphone.app.fragment.SelranoFragmentViewPagerActivity;
import com.raltarel.civetphone.app.service.openfire.GroupChatManager;
import com.raltarel.civetphone.app.service.openfire.XmppConnection;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.constant.ContactMode;
import com.raltarel.civetphone.model.bean.ContactBean2;
import com.raltarel.civetphone.model.bean.IMMessage;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.store.MessageDao;

/**
 * The older main-screen group: the pager screen with its pages, the contact picker with its pages
 * (contacts, groups, the chats to forward to, the phone book) and the meeting participants screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderMainJobsTest {

    private final AppHarness host = new AppHarness();

    private static final String XENA = "11901";
    private String room;

    /** The room a test made is destroyed by its owner, so that no later sign-in joins it. */
    @After
    public void tearDown() throws XMPPException {
        host.close();
        if (room != null) {
            XMPPConnection owner = new XMPPConnection(chatServer());
            owner.connect();
            owner.login(XENA, "Civet" + XENA, "test");
            new MultiUserChat(owner, room).destroy(null, null);
            owner.disconnect();
        }
    }

    /**
     * Signed in as Alice, the pager screen started by its host shows her roster on the contacts
     * page, the chat the store holds on the chats page, the explore entries and the more page's
     * entries, each tab bringing its page; the more page's alarm fills its six digits.
     */
    @Test
    public void pagerScreenShowsEachPage() {
        host.signIn(ALICE, ALICE_PASSWORD);
        IMMessage held = new IMMessage();
        held.setReceiver(BOB + "@localhost");
        held.setSubject("held-19");
        held.setContent("Old pager hello");
        MessageDao.getInstance(host.app).insertMessage(held);

        SelranoFragmentViewPagerActivity pager = host.start(SelranoFragmentViewPagerActivity.class,
                new Intent(host.app, SelranoFragmentViewPagerActivity.class));
        ListView contacts = pager.findViewById(R.id.contact_list);
        // the list's entries above the roster fill most of the page: the user scrolls down through it
        List<String> seen = new ArrayList<>();
        host.await("the roster listed", () -> {
            seen.addAll(shown(contacts));
            if (contacts.getLastVisiblePosition() < contacts.getCount() - 1) {
                contacts.scrollListBy(contacts.getHeight() / 2);
            } else {
                contacts.setSelection(0);
            }
            return seen.containsAll(Arrays.asList("Bob", "Carol"));
        });

        host.tap(pager.findViewById(R.id.main_tab_chat_layout));
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.main_viewpager)).getCurrentItem());
        View chats = pager.findViewById(R.id.chat_messages);
        host.await("the chat listed", () -> shown(chats).containsAll(Arrays.asList("Bob", "Old pager hello")));
        View page = (View) chats.getParent().getParent();
        assertEquals("the chats take the room under the title bar and the header", page.getHeight()
                - page.findViewById(R.id.top).getHeight() - page.findViewById(R.id.fragment_header).getHeight(), chats.getHeight());
        assertTrue("the chats take the room", chats.getHeight() > pager.findViewById(R.id.main_viewpager).getHeight() / 2);
        host.tap(row((ViewGroup) chats, "Old pager hello"));
        ChatActivity chat = host.followOver(pager, ChatActivity.class);
        assertEquals(BOB + "@localhost", chat.getIntent().getStringExtra("to"));
        host.back(chat);

        pager.findViewById(R.id.main_tab_explore_layout).performClick();
        RecyclerView explore = pager.findViewById(R.id.explore_list);
        host.idle();
        assertTrue(shown(explore).contains(pager.getString(R.string.main_tab_item_friend_circle)));

        pager.findViewById(R.id.main_tab_more_layout).performClick();
        host.idle();
        View more = pager.findViewById(R.id.more_viewpager);
        assertTrue(shown(more).containsAll(Arrays.asList(pager.getString(R.string.more_settings),
                pager.getString(R.string.more_apps))));

        // the digits' alarm repeats every 8 s; when it fires, the six digits show a six-digit number
        AlarmManager alarms = pager.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
            if (scheduled.operation != null && "android.intent.action.ALARM_RECEIVER".equals(
                    shadowOf(scheduled.operation).getSavedIntent().getAction())) {
                alarm = scheduled;
            }
        }
        assertEquals(8000L, alarm.getIntervalMs());
        shadowOf(alarms).fireAlarm(alarm);
        host.idle();
        StringBuilder number = new StringBuilder();
        for (int digit : new int[] {R.id.more_timer_digit1, R.id.more_timer_digit2, R.id.more_timer_digit4,
                R.id.more_timer_digit3, R.id.more_timer_digit5, R.id.more_timer_digit6}) {
            number.append(((TextView) pager.findViewById(digit)).getText());
        }
        assertTrue(number.toString(), number.toString().matches("[1-9][0-9]{5}"));
    }

    /** The contact picker asked to choose (select mode, as for a mention). */
    private ContacterFragmentActivity startPicker(String response, ArrayList<String> members) {
        Intent ask = new Intent(host.app, ContacterFragmentActivity.class)
                .putExtra("mode", ContactMode.select).putExtra("response", response)
                .putStringArrayListExtra("userlist", members);
        return host.start(ContacterFragmentActivity.class, ask);
    }

    /** The row of the list laid out in the window that shows the text, or null. */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getHeight() > 0 && shown(child).contains(text)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Alice's contact picker, started by its host to choose, lists her roster; she ticks Bob, his
     * chip shows, and the confirm bar gives him back to the caller. Its other radio button shows
     * the organisation's groups.
     */
    @Test
    public void contactChosenGoesBackToTheCaller() {
        host.signIn(ALICE, ALICE_PASSWORD);
        ContacterFragmentActivity picker = startPicker("mention", new ArrayList<>());
        ViewGroup list = picker.findViewById(R.id.chat_main_contacts_contacts);
        host.await("the roster listed", () -> row(list, "Bob") != null && row(list, "Carol") != null);

        ((ViewGroup) row(list, "Bob")).getChildAt(0).performClick();
        host.idle();
        assertEquals(Arrays.asList(BOB + "@localhost"), shown(picker.findViewById(R.id.pick_container)));
        picker.findViewById(R.id.contacter_sel_confirm).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Arrays.asList(BOB + "@localhost"), result.getStringArrayListExtra("userlist"));
        assertEquals("mention", result.getStringExtra("response"));
    }

    /** Choosing stops at the picker's limit of five, the members given counted: a sixth is refused. */
    @Test
    public void pickerRefusesMoreThanItsLimit() {
        host.signIn(ALICE, ALICE_PASSWORD);
        ContacterFragmentActivity picker = startPicker("mention",
                new ArrayList<>(Arrays.asList("20001@localhost", "20002@localhost", "20003@localhost", "20004@localhost")));
        ViewGroup list = picker.findViewById(R.id.chat_main_contacts_contacts);
        host.await("the roster listed", () -> row(list, "Carol") != null);
        ((ViewGroup) row(list, "Bob")).getChildAt(0).performClick();
        ((ViewGroup) row(list, "Carol")).getChildAt(0).performClick();
        host.idle();
        assertEquals(picker.getString(R.string.contact_choose_limit, 5), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(BOB + "@localhost"), shown(picker.findViewById(R.id.pick_container)));
        assertFalse(((CheckBox) ((ViewGroup) row(list, "Carol")).getChildAt(0)).isChecked());
    }

    /**
     * Choosing the members of a phone meeting: the add button shows the company's phone book, whose
     * search the stand-in answers; back returns to the contacts.
     */
    @Test
    public void meetingPickerSearchesThePhoneBook() {
        host.signIn(ALICE, ALICE_PASSWORD);
        ContacterFragmentActivity picker = startPicker("createphonemetting", new ArrayList<>());
        host.await("the contacts shown", () -> row(picker.findViewById(R.id.chat_main_contacts_contacts), "Alice") != null);
        picker.findViewById(R.id.title_right_add_btn).performClick();
        host.idle();
        EditText search = picker.findViewById(R.id.teleconference_search_edit);
        search.setText("car");
        ViewGroup book = picker.findViewById(R.id.teleconference_listview);
        host.await("the phone book's answer listed", () -> row(book, "Carol  Sales") != null);
        assertEquals(1, book.getChildCount());

        host.back(picker);
        assertTrue(picker.findViewById(R.id.chat_main_contacts_contacts).isShown());
        assertFalse(book.isShown());
    }

    /**
     * Forwarding a message: the picker in send mode lists the chats; the one chosen, once
     * confirmed, opens with the message to forward.
     */
    @Test
    public void forwardGoesToTheChatChosen() {
        host.signIn(ALICE, ALICE_PASSWORD);
        IMMessage held = new IMMessage();
        held.setReceiver(BOB + "@localhost");
        held.setSubject("held-19-forward");
        held.setOwner(ALICE); // her own message, last in her chat with Bob
        held.setOwnerName("Alice");
        held.setContent("Earlier words");
        MessageDao.getInstance(host.app).insertMessage(held);
        Intent ask = new Intent(host.app, ContacterFragmentActivity.class)
                .putExtra("mode", ContactMode.send).putExtra("message", "Pass this on");
        ContacterFragmentActivity picker = host.start(ContacterFragmentActivity.class, ask);
        ListView chats = picker.findViewById(R.id.repeat_chat_listview);
        host.await("the chat listed", () -> row(chats, "Earlier words") != null);

        View chat = row(chats, "Earlier words");
        assertTrue("titled by the chat, not its last sender", ChatJobsTest.texts(chat).contains("Bob"));
        chats.performItemClick(chat, chats.getPositionForView(chat), 0);
        host.idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), picker.getString(R.string.confirm));
        Intent opened = host.nextStarted();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(BOB + "@localhost", opened.getStringExtra("to"));
        assertEquals("send", opened.getStringExtra("mode"));
        assertEquals(Arrays.asList("Pass this on"), opened.getStringArrayListExtra("forwardMessage"));
    }

    /**
     * Forwarding a message while the system recreates the picker (the phone turned): the chat
     * chosen afterwards still opens with the message to forward.
     */
    @Test
    public void forwardKeptWhenThePickerIsRecreated() {
        host.signIn(ALICE, ALICE_PASSWORD);
        IMMessage held = new IMMessage();
        held.setReceiver(BOB + "@localhost");
        held.setSubject("held-105-forward");
        held.setOwner(ALICE);
        held.setOwnerName("Alice");
        held.setContent("Words before turning");
        MessageDao.getInstance(host.app).insertMessage(held);
        Intent ask = new Intent(host.app, ContacterFragmentActivity.class)
                .putExtra("mode", ContactMode.send).putExtra("message", "Pass this on too");
        host.start(ContacterFragmentActivity.class, ask).recreate();
        host.idle();
        ContacterFragmentActivity picker = (ContacterFragmentActivity) ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED).stream().filter(a -> a instanceof ContacterFragmentActivity).findFirst().get();
        ListView chats = picker.findViewById(R.id.repeat_chat_listview);
        host.await("the chat listed", () -> row(chats, "Words before turning") != null);

        View chat = row(chats, "Words before turning");
        chats.performItemClick(chat, chats.getPositionForView(chat), 0);
        host.idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), picker.getString(R.string.confirm));
        Intent opened = host.nextStarted();
        assertEquals(BOB + "@localhost", opened.getStringExtra("to"));
        assertEquals(Arrays.asList("Pass this on too"), opened.getStringArrayListExtra("forwardMessage"));
    }

    /**
     * The same on the picker's contacts page, which opens first while no chat is held: the contact
     * tapped after the picker is recreated opens with the message to forward.
     */
    @Test
    public void forwardToAContactKeptWhenThePickerIsRecreated() {
        host.signIn(ALICE, ALICE_PASSWORD);
        Intent ask = new Intent(host.app, ContacterFragmentActivity.class)
                .putExtra("mode", ContactMode.send).putExtra("message", "Pass this on as well");
        host.start(ContacterFragmentActivity.class, ask).recreate();
        host.idle();
        ContacterFragmentActivity picker = (ContacterFragmentActivity) ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED).stream().filter(a -> a instanceof ContacterFragmentActivity).findFirst().get();
        ViewGroup list = picker.findViewById(R.id.chat_main_contacts_contacts);
        host.await("the roster listed", () -> row(list, "Bob") != null);

        host.tap(row(list, "Bob"));
        Intent opened = host.nextStarted();
        assertEquals(BOB + "@localhost", opened.getStringExtra("to"));
        assertEquals(Arrays.asList("Pass this on as well"), opened.getStringArrayListExtra("forwardMessage"));
    }

    /**
     * From the pager screen's contacts page, a phone meeting starts with choosing its participants:
     * Xena ticks Yara and Zeke, and confirming makes their room on the chat server and opens it.
     */
    @Test
    public void meetingParticipantsChosenGetTheirRoom() throws Exception {
        host.signIn(XENA, "Civet" + XENA);
        SelranoFragmentViewPagerActivity pager = host.start(SelranoFragmentViewPagerActivity.class,
                new Intent(host.app, SelranoFragmentViewPagerActivity.class));
        host.await("the contacts listed", () -> shown(pager.findViewById(R.id.contact_list)).contains("Alice"));
        host.tap(pager.findViewById(R.id.creatPhoneMetting));
        ConferenceChooseActivity choose = host.follow(ConferenceChooseActivity.class);
        ExpandableListView list = choose.findViewById(R.id.private_list);
        for (String name : new String[] {"Yara", "Zeke"}) {
            host.await(name + " listed", () -> {
                for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
                    if (name.equals(((ContactBean2) list.getExpandableListAdapter().getGroup(g)).getName())) {
                        list.setSelectedGroup(g);
                    }
                }
                return contactRow(list, name) != null;
            });
            View contact = contactRow(list, name);
            list.performItemClick(contact, list.getPositionForView(contact), 0);
        }
        host.idle();
        assertEquals(Arrays.asList("11902@localhost", "11903@localhost"), shown(choose.findViewById(R.id.selected_container)));

        host.tap(choose.findViewById(R.id.button_ok));
        Intent[] opened = new Intent[1];
        host.await("the room's chat opened", () -> (opened[0] = host.nextStarted()) != null);
        room = opened[0].getStringExtra("to");
        assertTrue(room, room.endsWith("@conference.localhost"));
        assertEquals(ChatActivity.class.getName(), opened[0].getComponent().getClassName());
        assertTrue("joined", GroupChatManager.chatRooms.containsKey(room));
        String start = MessageDao.getInstance(host.app).getLastRecord(room).getSummary();
        assertTrue(start, start.contains("Yara") && start.contains("Zeke"));
    }

    /**
     * On the pager screen's contacts page a contact whose name starts with a digit is under the
     * "#" letter (Yara's other phone named Zeke "7 Zeke" on her roster); deleted while the phone
     * has lost its chat connection, he leaves the list at once.
     */
    @Test
    public void contactUnderHashDeletedWhileOffline() throws Exception {
        XMPPConnection other = new XMPPConnection(chatServer());
        other.connect();
        other.login("11902", "Civet11902", "test");
        other.getRoster().getEntry("11903@localhost").setName("7 Zeke");
        try {
            host.signIn("11902", "Civet11902");
            SelranoFragmentViewPagerActivity pager = host.start(SelranoFragmentViewPagerActivity.class,
                    new Intent(host.app, SelranoFragmentViewPagerActivity.class));
            ListView contacts = pager.findViewById(R.id.contact_list);
            host.await("7 Zeke listed", () -> {
                if (contactRow(contacts, "7 Zeke") != null) {
                    return true;
                }
                if (contacts.getLastVisiblePosition() < contacts.getCount() - 1) {
                    contacts.scrollListBy(contacts.getHeight() / 2);
                } else {
                    contacts.setSelection(0);
                }
                return false;
            });
            contactRow(contacts, "7 Zeke").performLongClick();
            host.idle();
            host.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(pager.getString(R.string.delete)));
            host.idle();
            XmppConnection.connection.disconnect(); // the phone loses its chat connection
            MapJobsTest.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), pager.getString(R.string.confirm));
            host.idle();
            assertFalse(shown(contacts).contains("7 Zeke"));
        } finally {
            other.getRoster().getEntry("11903@localhost").setName("Zeke");
            other.disconnect();
        }
    }

    private static ConnectionConfiguration chatServer() {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1",
                Integer.parseInt(System.getenv("CIVET_XMPP_PORT")), "localhost");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        return config;
    }

    /** The contact's own row (not its letter's header) laid out in the list, or null. */
    private static View contactRow(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof ViewGroup && child.getHeight() > 0 && shown(child).contains(name)) {
                return child;
            }
        }
        return null;
    }

    /** Clicks the button under the view that shows the text. */
    private static void click(View root, String text) {
        for (View v : all(root)) {
            if (v instanceof Button && text.contentEquals(((Button) v).getText()) && v.isShown()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The texts of the rows laid out in the window under the view. */
    private static List<String> shown(View root) {
        List<String> texts = new ArrayList<>();
        for (View v : all(root)) {
            if (v instanceof TextView && v.isShown() && v.getHeight() > 0) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    private static List<View> all(View root) {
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
