package com.raltarel.civetphone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.app.AlertDialog;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.main.MainTabConfig;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.AddContactWayActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.PhoneMeetingInProgressActivityCopy;
import com.raltarel.civetphone.app.ui.PhoneMeetingParticipantListActivity;
import com.raltarel.civetphone.app.ui.PhoneMeetingInProgressActivity;
import com.raltarel.civetphone.app.ui.PhoneMettingActivity;
import com.raltarel.civetphone.app.ui.MeetingSetActivity;
import com.raltarel.civetphone.app.ui.GroupChatActivity;
import com.raltarel.civetphone.dao.RoomDao;
import app.store.ConferenceDao;
import com.raltarel.civetphone.app.ui.RepeatCallPhoneMettingActivity;
import com.raltarel.civetphone.app.ui.ContacterForCallActivity;
import app.model2.ConferenceParticipant;
import androidx.recyclerview.widget.RecyclerView;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.ContactBean2;
import com.raltarel.civetphone.app.ui.ContactSingleChooseActivity;
import com.raltarel.view.widget.OAFunc.OAFuncGridView;
import com.raltarel.civetphone.app.ui.EditPhoneNewActivity;
import static org.junit.Assert.assertFalse;
import app.store.PhoneConferenceManager;
import com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy;
import com.raltarel.civetphone.app.ui.PhoneCallLimitStatusActivity;
import com.raltarel.civetphone.app.ui.PhoneCallLimitStatusActivityCopy;
import com.raltarel.civetphone.app.ui.PhoneCallLimitStatusAndCostActivity;
import com.raltarel.civetphone.app.ui.PhoneCallLimitStatusAndCostActivityCopy;
import com.raltarel.civetphone.app.ui.SipCallActivity;
import com.raltarel.civetphone.app.ui.SipCallScreenActivity;
import com.raltarel.civetphone.app.ui.SipGuidePageActivity;
import com.raltarel.civetphone.app.ui.sipguidepage.SipGuidePageView;
import com.raltarel.civetphone.app.ui.sipphone.SipPhoneSettingActivity;
import com.raltarel.civetphone.app.ui.sipphone.SipRecordDetailActivity;
import com.raltarel.civetphone.stub.CallsApi;
import com.raltarel.civetphone.stub.MeetingApi;
import com.raltarel.civetphone.model.bean.message.WebRTCMessageBean;
import com.raltarel.civetphone.model.bean.message.WebRtcMessage;
import com.dortara.SelranoRTCEngine.core.StatusObservable;
import com.dortara.SelranoRTCEngine.view.CalledActivity;
import com.dortara.SelranoRTCEngine.view.CallingActivity;

import app.contact.MessageParser;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import com.raltarel.civetphone.app.service.IMMultiUserChatService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


import r1.CallRecordDao;
import record.SipCallRecord;
import android.widget.Button;
import android.widget.SearchView;
import app.store.ContacterManager;
import com.raltarel.civetphone.app.ui.sipphone.SipCallSearchActivity;
import com.raltarel.civetphone.data.dao.VCardManager;
import model.SearchItem;

/** The calls and meetings jobs: SIP calls and their records, phone meetings, call limits, calls in a chat. */
@RunWith(RobolectricTestRunner.class)
public class CallsJobsTest {

    static final String MIA = "11301", MIA_PASSWORD = "Civet11301";
    static final String NED = "11302", NED_PASSWORD = "Civet11302";
    static final String LIA = "11303", LIA_PASSWORD = "Civet11303";
    static final String PIA = "11304", PIA_PASSWORD = "Civet11304";
    static final String QUIN = "11305", RAE = "11306";

    private final AppHarness host = new AppHarness();
    /** The app's room service, where a test runs it: it goes with the app. */
    private ServiceController<IMMultiUserChatService> roomService;
    /** Ned's own client, where a job needs the other side of a call. */
    private XMPPConnection ned;

    @After
    public void tearDown() throws Exception {
        if (ned != null) {
            new OfflineMessageManager(ned).deleteMessages();
            ned.disconnect();
        }
        if (roomService != null) {
            roomService.destroy();
        }
        host.close();
    }

    /** Signed in, with the permissions the app holds from its install (Bluetooth for the call's audio). */
    private void signIn(String account, String password) {
        shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
        host.signIn(account, password);
    }

    /**
     * Mia dials Bob's number on the SIP call screen; without a number nothing is called. The
     * call screen shows the number while the call goes out; no SIP server answers (the engine's
     * stand-in), so the call ends, the screen closes with the code's notice, and the call is recorded.
     */
    @Test
    public void sipCallPlacedEndsAndIsRecorded() {
        signIn(MIA, MIA_PASSWORD);
        SipCallActivity dial = host.start(SipCallActivity.class, new Intent(host.app, SipCallActivity.class));

        dial.findViewById(R.id.sip_btn_call).performClick();
        assertNull("no number, no call", host.nextStarted());

        ((EditText) dial.findViewById(R.id.sip_callToNum_input)).setText(AppHarness.BOB);
        dial.findViewById(R.id.sip_btn_call).performClick();
        SipCallScreenActivity call = host.followOver(dial, SipCallScreenActivity.class);
        assertEquals(AppHarness.BOB, ((TextView) call.findViewById(R.id.contact_name)).getText().toString());
        assertEquals(call.getString(R.string.is_connecting), ((TextView) call.findViewById(R.id.invitePromptTv)).getText().toString());

        host.advance(Duration.ofSeconds(32));
        assertTrue("call screen closed", call.isFinishing());
        assertEquals(call.getString(R.string.the_other_party_has_hung_up), ShadowToast.getTextOfLatestToast());

        SipRecordDetailActivity record = openRecord(AppHarness.BOB);
        assertEquals(AppHarness.BOB, ((TextView) record.findViewById(R.id.tv_sipnum)).getText().toString());
        List<String> rows = shownRows((ListView) record.findViewById(R.id.records_listview));
        assertEquals(3, rows.size());
        assertEquals(record.getString(R.string.sip_record_call_out), rows.get(1));
        assertEquals("00:00", rows.get(2));
    }

    /**
     * The record screen of a number lists its logged calls and deletes them all (on the
     * server first, then here); the SIP settings screen shows the account's country, and the SIP
     * guide's pages show until "try it now".
     */
    @Test
    public void sipRecordsDeletedSettingsAndGuideShown() {
        signIn(MIA, MIA_PASSWORD);
        AppContext app = (AppContext) host.app;
        app.saveSipCallRecordAndUploadToServer(false, MIA, MIA, "", "", "5550100", "2024-05-01 09:00:00", "2024-05-01 09:01:05", 65,
                SipCallRecord.Status.SipCallRecordStatusCallOutAccept_0.getCode(), 1);
        app.saveSipCallRecordAndUploadToServer(false, MIA, "", "5550100", MIA, "", "2024-05-02 10:00:00", "2024-05-02 10:00:00", 0,
                SipCallRecord.Status.SipCallRecordStatusCallInRemotCancel_301.getCode(), 1);

        SipRecordDetailActivity record = openRecord("5550100");
        List<String> rows = shownRows((ListView) record.findViewById(R.id.records_listview));
        assertEquals(List.of("2024-05-02 10:00:00", record.getString(R.string.sip_record_call_in), "00:00",
                "2024-05-01 09:00:00", record.getString(R.string.sip_record_call_out), "01:05"), rows);

        record.findViewById(R.id.deleteRecordsBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.comfirm).performClick();
        String deleted = record.getString(R.string.sip_deleteall_record_success);
        host.await("records deleted", () -> deleted.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(CallRecordDao.getInstance(host.app).getRecordsByNumber("5550100").isEmpty());

        SipPhoneSettingActivity settings = host.start(SipPhoneSettingActivity.class, new Intent(host.app, SipPhoneSettingActivity.class));
        assertEquals(settings.getString(R.string.china_area), ((TextView) settings.findViewById(R.id.from_country)).getText().toString());

        SipGuidePageActivity guide = host.start(SipGuidePageActivity.class, new Intent(host.app, SipGuidePageActivity.class));
        assertEquals(3, ((SipGuidePageView) guide.findViewById(R.id.pageview)).getAdapter().getCount());
        guide.findViewById(R.id.try_it_now_btn).performClick();
        assertTrue(guide.isFinishing());
    }

    /**
     * From the apps tab's office module Mia opens the phone meetings and starts a new one.
     * With no number of her own in her phone book the meeting does not start; she adds one
     * (EditPhoneNewActivity, AddContactWayActivity), which the phone book backup keeps. She picks
     * Ned from her contacts, then takes him off in the chosen list (PhoneMeetingParticipantListActivity,
     * the grid's delete tile): with no one else chosen it does not start either; she picks Ned again
     * and starts it: the meeting service keeps the meeting with her number and Ned's, and the
     * screen shows her queued for the call (no telephone network dials here); End phone ends it and
     * closes the picker back to her meetings. The meetings and the
     * phone book show their empty picture and words while empty, none beside the meeting or the number.
     */
    @Test
    public void phoneMeetingStartedFromTheAppsTab() {
        SelranoMainActivity main = host.signInAndStartAgain(MIA, MIA_PASSWORD);
        main.findViewById(MainTabConfig.getTabLayoutIds()[2]).performClick();
        View apps = main.fragments[2].getView();
        host.await("the office module served", () -> AppsJobsTest.functions(apps).contains("Phone meeting"));
        for (View grid : MapJobsTest.all(apps)) {
            if (grid instanceof OAFuncGridView && ((ViewGroup) grid).getChildCount() > 0
                    && "Phone meeting".equals(((TextView) ((ViewGroup) grid).getChildAt(0).findViewById(R.id.tv_name)).getText().toString())) {
                ((OAFuncGridView) grid).performItemClick(((ViewGroup) grid).getChildAt(0), 0, 0);
            }
        }
        PhoneMeetingInProgressActivityCopy meetings = host.followOver(main, PhoneMeetingInProgressActivityCopy.class);
        View noMeeting = meetings.findViewById(R.id.empty_show);
        assertTrue("the empty picture and words laid out", noMeeting.isShown() && noMeeting.getHeight() > 0);
        meetings.findViewById(R.id.addphone).performClick();
        ContacterForCallActivityCopy picker = host.followOver(meetings, ContacterForCallActivityCopy.class);

        picker.startCallButton.performClick();
        awaitToast(picker.getString(R.string.no_select_myself));
        clickText(picker.contactList, picker.getString(R.string.my_phone_book));
        EditPhoneNewActivity phoneBook = host.followOver(picker, EditPhoneNewActivity.class);
        View noNumber = phoneBook.findViewById(R.id.empty_show);
        assertTrue("the empty picture, words and SET laid out", noNumber.isShown() && noNumber.getHeight() > 0);
        phoneBook.findViewById(R.id.add_contact_way).performClick();
        AddContactWayActivity number = host.followOver(phoneBook, AddContactWayActivity.class);
        ((EditText) number.findViewById(R.id.contact_way)).setText("13800011301");
        number.findViewById(R.id.radio_can_use).performClick();
        number.findViewById(R.id.save_normal_btn).performClick();
        host.returned(number);
        for (int id : new int[] {R.id.empty_image, R.id.thost_top, R.id.thost_down, R.id.btn_try_do}) {
            assertFalse("nothing of the empty phone book under the number", phoneBook.findViewById(id).isShown());
        }
        phoneBook.findViewById(R.id.title_back).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.await("phone book kept", phoneBook::isFinishing);
        host.returned(phoneBook);
        assertEquals("13800011301", ((TextView) picker.findViewById(R.id.selected_item_content)).getText().toString());
        pickNed(picker);
        // the chosen list (the grid's delete tile): with Ned taken off there is no one to call
        View[] tile = new View[1];
        RecyclerView grid = picker.findViewById(R.id.general_contact_recyclerview);
        host.await("the delete tile laid out", () -> (tile[0] = tagged(grid, "DELETE_PARTICIPANT")) != null);
        tile[0].performClick();
        PhoneMeetingParticipantListActivity chosen = host.followOver(picker, PhoneMeetingParticipantListActivity.class);
        ListView rows = chosen.findViewById(R.id.member_list_view);
        host.idle();
        int at = -1, count = rows.getCount();
        for (int i = 0; i < count; i++) {
            if (((ConferenceParticipant) rows.getItemAtPosition(i)).getParticipantName().startsWith(NED)) {
                at = i;
            }
        }
        assertTrue(rows.getChildAt(at).getHeight() > 0);
        rows.getChildAt(at).findViewById(R.id.member_cb).performClick();
        assertEquals(count - 1, rows.getCount());
        chosen.findViewById(R.id.title_back).performClick();
        host.returned(chosen);
        picker.startCallButton.performClick();
        awaitToast(picker.getString(R.string.no_select_calling));

        pickNed(picker);
        picker.startCallButton.performClick();
        TextView status = picker.findViewById(R.id.host_tv_status);
        String queued = picker.getString(R.string.in_queue);
        host.await("queued for the call", () -> queued.equals(status.getText().toString()));
        // the screen shows the queue as it sends the meeting; the service has it once the request is in
        host.await("the meeting kept", () -> MeetingApi.inProgress(MIA).size() == 1);
        List<com.google.gson.JsonObject> held = MeetingApi.inProgress(MIA);
        String people = held.get(0).get("participant").toString();
        assertTrue(people, people.contains("\"civetno\":\"" + NED + "\",\"phone_num\":\"13800011302\"")
                && people.contains("\"civetno\":\"" + MIA + "\",\"phone_num\":\"+8613800011301\""));

        // back in her meetings, once the app keeps the meeting in her history (the list reads it as it shows):
        // the meeting listed, without the empty picture and words
        host.await("the meeting in her history", () -> PhoneConferenceManager.getInstance(host.app).findConferenceMerges(MIA) != null);
        // End phone ends the meeting on the service and closes the picker back to her meetings
        // (the history is written before the picker is handed the meeting's id, which End phone needs)
        host.await("the meeting's id in the picker", () -> ContacterForCallActivityCopy.getMeetingId(picker) != null);
        assertEquals(picker.getString(R.string.end_phone), picker.startCallButton.getText().toString());
        picker.startCallButton.performClick();
        host.await("the meeting ended", () -> MeetingApi.inProgress(MIA).isEmpty());
        host.await("the picker closed", picker::isFinishing);
        host.returned(picker);
        ListView meetingRows = meetings.findViewById(R.id.phoneMeetList);
        host.await("the meeting listed", () -> meetingRows.isShown() && meetingRows.getCount() == 1);
        for (int id : new int[] {R.id.empty_image, R.id.thost_down, R.id.thost_center}) {
            assertFalse("nothing of the empty list beside the meeting", meetings.findViewById(id).isShown());
        }
        host.await("the meeting's row laid out", () -> meetingRows.getChildCount() == 1 && AppsJobsTest.inWindow(meetingRows.getChildAt(0)));
    }

    /**
     * From the call ranges' help number (PhoneCallLimitStatusActivity's link, the only way
     * into it): the meeting picker (ContacterForCallActivity) opens with the number chosen. Its
     * meetings button shows Lia's meetings (PhoneMeetingInProgressActivity,
     * opened from the dial edit: no add button), none yet. With no number of her own the meeting
     * does not start; she enters one, starts it, and the call screen (RepeatCallPhoneMettingActivity)
     * lists her and the help number queued, as the meeting service keeps them; she ends it there.
     * Her meetings show the empty picture inside their empty view, and none of it beside the meeting.
     */
    @Test
    public void phoneMeetingCalledFromTheHelpNumber() {
        signIn(LIA, LIA_PASSWORD);
        // the intent the help number's link starts (PhoneCallLimitStatusActivity.LinkClickMethod):
        // Robolectric places no glyphs, so no tap lands on the number
        ContacterForCallActivity picker = host.start(ContacterForCallActivity.class, new Intent(host.app, ContacterForCallActivity.class)
                .putExtra("response", "createphonemetting").putExtra("customerphone", "555-0100"));

        picker.findViewById(R.id.call_addphone).performClick();
        PhoneMeetingInProgressActivity meetings = host.followOver(picker, PhoneMeetingInProgressActivity.class);
        assertEquals(View.GONE, meetings.findViewById(R.id.addphone).getVisibility());
        assertTrue(meetings.findViewById(R.id.empty_layout).getHeight() > 0);
        View noMeeting = meetings.findViewById(R.id.empty_layout), picture = meetings.findViewById(R.id.empty_image);
        int[] box = new int[2], at = new int[2];
        noMeeting.getLocationInWindow(box);
        picture.getLocationInWindow(at);
        assertTrue("the empty picture shown inside the empty view", picture.isShown() && picture.getHeight() > 0
                && at[1] >= box[1] && at[1] + picture.getHeight() <= box[1] + noMeeting.getHeight());
        assertEquals(View.GONE, meetings.findViewById(R.id.phoneMeetList).getVisibility());
        host.back(meetings);

        picker.findViewById(R.id.submit_bottom_layout).performClick();
        awaitToast(picker.getString(R.string.no_select_myself));
        picker.findViewById(R.id.layout_myphone).performClick();
        picker.phoneInput.setText("13800011303");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals("13800011303", ((TextView) picker.findViewById(R.id.selected_item_content)).getText().toString());
        picker.findViewById(R.id.submit_bottom_layout).performClick();
        RepeatCallPhoneMettingActivity call = host.followOver(picker, RepeatCallPhoneMettingActivity.class);
        host.await("the meeting kept", () -> MeetingApi.inProgress(LIA).size() == 1);
        String people = MeetingApi.inProgress(LIA).get(0).get("participant").toString();
        assertTrue(people, people.contains("\"civetno\":\"" + LIA + "\",\"phone_num\":\"13800011303\"")
                && people.contains("\"civetno\":\"555-0100\",\"phone_num\":\"555-0100\""));
        queuedPair(call.findViewById(R.id.memberlist), "Lia", "555-0100");

        call.findViewById(R.id.buttom_layout).performClick();
        host.await("the call screen closed", call::isFinishing);
        assertTrue(MeetingApi.inProgress(LIA).isEmpty());

        // her meetings again, from the help number's picker: the meeting's row, without the empty picture and words
        ContacterForCallActivity again = host.start(ContacterForCallActivity.class, new Intent(host.app, ContacterForCallActivity.class)
                .putExtra("response", "createphonemetting").putExtra("customerphone", "555-0100"));
        again.findViewById(R.id.call_addphone).performClick();
        PhoneMeetingInProgressActivity held = host.followOver(again, PhoneMeetingInProgressActivity.class);
        ListView rows = held.findViewById(R.id.phoneMeetList);
        host.await("the meeting listed", () -> rows.isShown() && rows.getCount() == 1);
        for (int id : new int[] {R.id.empty_image, R.id.thost_down, R.id.thost_center}) {
            assertFalse("nothing of the empty list beside the meeting", held.findViewById(id).isShown());
        }
        host.await("the meeting's row laid out", () -> rows.getChildCount() == 1 && rows.getChildAt(0).getHeight() > 0);
    }

    /**
     * The phone metting screen (PhoneMettingActivity: nothing in the app starts it, so from its
     * manifest entry with the users to invite). With no number of her own the meeting service
     * refuses the metting and the screen closes; with the number she gives the meeting picker, the
     * service keeps the metting with her and Quin, both listed queued; she kicks Quin out, which the
     * service keeps; she picks Rae in the single picker (ContactSingleChooseActivity, from its manifest
     * entry), whom the service queues and the screen lists; the footer ends the metting.
     */
    @Test
    public void phoneMettingStartedAndEnded() {
        signIn(PIA, PIA_PASSWORD);
        Intent invite = new Intent(host.app, PhoneMettingActivity.class)
                .putStringArrayListExtra("invited_users", new ArrayList<>(List.of(QUIN + "@localhost")));
        PhoneMettingActivity refused = host.start(PhoneMettingActivity.class, invite);
        awaitToast(refused.getString(R.string.telephone_occupied));
        host.await("the refused metting closed", refused::isFinishing);

        ContacterForCallActivity picker = host.start(ContacterForCallActivity.class, new Intent(host.app, ContacterForCallActivity.class)
                .putExtra("response", "createphonemetting"));
        picker.findViewById(R.id.layout_myphone).performClick();
        picker.phoneInput.setText("13800011304");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.back(picker);

        PhoneMettingActivity metting = host.start(PhoneMettingActivity.class, invite);
        host.await("the metting kept", () -> MeetingApi.inProgress(PIA).size() == 1);
        String people = MeetingApi.inProgress(PIA).get(0).get("participant").toString();
        assertTrue(people, people.contains("\"civetno\":\"" + PIA + "\",\"phone_num\":\"13800011304\"")
                && people.contains("\"civetno\":\"" + QUIN + "\",\"phone_num\":\"13800011305\""));
        ListView members = metting.findViewById(R.id.member_list);
        View quin = queuedPair(members, "Pia", "Quin");

        quin.findViewById(R.id.kicc_member).performClick();
        host.await("Quin kicked out", () -> members.getAdapter().getCount() == 1);
        com.google.gson.JsonArray held = MeetingApi.inProgress(PIA).get(0).getAsJsonArray("participant");
        assertEquals("disconnected", held.get(1).getAsJsonObject().get("status").getAsString());
        assertEquals(QUIN, held.get(1).getAsJsonObject().get("civetno").getAsString());

        // the single picker (nothing in the app opens it: from its manifest entry, for the result the metting reads)
        metting.startActivityForResult(new Intent(metting, ContactSingleChooseActivity.class), 100);
        ContactSingleChooseActivity single = host.followOver(metting, ContactSingleChooseActivity.class);
        ExpandableListView contacts = single.findViewById(R.id.private_expand_list);
        for (int g = 0; g < contacts.getExpandableListAdapter().getGroupCount(); g++) {
            if (((ContactBean2) contacts.getExpandableListAdapter().getGroup(g)).getJid().startsWith(RAE + "@")) {
                contacts.setSelectedGroup(g);
            }
        }
        host.idle();
        View rae = MapJobsTest.all(contacts).stream().filter(v -> v.getTag() instanceof User
                && ((User) v.getTag()).getJid().startsWith(RAE + "@") && v.isShown() && v.getHeight() > 0).findFirst().get();
        contacts.performItemClick(rae, contacts.getPositionForView(rae), 0);
        host.returned(single);
        host.await("Rae listed", () -> members.getAdapter().getCount() == 3);
        members.setSelection(2);
        host.idle();
        View added = members.getChildAt(2 - members.getFirstVisiblePosition());
        assertTrue(text(added, R.id.memberName), text(added, R.id.memberName).contains("Rae") && added.getHeight() > 0);
        assertEquals(RAE, MeetingApi.inProgress(PIA).get(0).getAsJsonArray("participant").get(2).getAsJsonObject().get("civetno").getAsString());

        metting.findViewById(R.id.include3).performClick();
        host.await("the metting screen closed", metting::isFinishing);
        assertTrue(MeetingApi.inProgress(PIA).isEmpty());
    }

    /**
     * A room's meeting settings (MeetingSetActivity: nothing in the app starts it, so from its
     * manifest entry with the room): Pia makes a room with Quin and Rae; the settings show its name and its
     * members with the add and delete tiles; leaving it drops the room here and closes its chat.
     */
    @Test
    public void meetingSettingsOfARoomLeft() throws Exception {
        signIn(PIA, PIA_PASSWORD);
        GroupChatActivity groups = host.start(GroupChatActivity.class, new Intent(host.app, GroupChatActivity.class));
        groups.findViewById(R.id.addchat).performClick();
        ContactsSelectActivity select = host.followOver(groups, ContactsSelectActivity.class);
        ListView list = select.findViewById(R.id.listview_private);
        for (String name : List.of("Quin", "Rae")) {
            ((EditText) select.findViewById(R.id.etdata)).setText(name);
            host.await(name + " listed", () -> list.getChildCount() > 0 && ChatJobsTest.texts(list.getChildAt(0)).contains(name));
            list.getChildAt(0).findViewById(R.id.ll_main).performClick();
        }
        ChatActivity chat = host.confirmRoom(select);
        String room = chat.getIntent().getStringExtra("to");

        Intent start = host.otherServices.stream().filter(i -> i.getComponent().getClassName()
                .equals(IMMultiUserChatService.class.getName())).findFirst().get();
        roomService = Robolectric.buildService(IMMultiUserChatService.class, start).create().startCommand(0, 1);
        host.await("the room's members kept", () -> ConferenceDao.getInstance(host.app).getOccupants(room).size() == 3
                && ConferenceDao.getInstance(host.app).getConfInfo(room).getIsAdmin() == 1);
        MeetingSetActivity settings = host.start(MeetingSetActivity.class, new Intent(host.app, MeetingSetActivity.class)
                .putExtra("roomid", room).putExtra("from", "normal"));
        RoomDao rooms = RoomDao.getInstance(host.app);
        assertEquals(rooms.getRoomInfo(room).getRoomName(), ((TextView) settings.findViewById(R.id.roomname)).getText().toString());
        ViewGroup grid = settings.findViewById(R.id.chatpeople);
        int tiles = rooms.getMembers(room).size() + 2;
        host.await("members and tiles laid out", () -> grid.getChildCount() == tiles && grid.getChildAt(0).getHeight() > 0);

        host.tap(settings.findViewById(R.id.chatexit));
        host.await("the room's screens closed", () -> settings.isFinishing() && chat.isFinishing());
        assertNull(ConferenceDao.getInstance(host.app).getConfInfo(room));
        XMPPConnection pia = ChatSettingJobsTest.signInOther(PIA, PIA_PASSWORD);
        new org.jivesoftware.smackx.muc.MultiUserChat(pia, room).destroy(null, null);
        pia.disconnect();
    }

    /**
     * The meeting settings of a room the phone holds nothing of (another's room, opened to join
     * it): the screen shows its join button, which opens the room's chat.
     */
    @Test
    public void meetingSettingsOfARoomNotHeldOpen() {
        signIn(PIA, PIA_PASSWORD);
        Intent[] start = new Intent[1];
        host.await("the room service started", () -> (start[0] = host.otherServices.stream().filter(i -> i.getComponent()
                .getClassName().equals(IMMultiUserChatService.class.getName())).findFirst().orElse(null)) != null);
        roomService = Robolectric.buildService(IMMultiUserChatService.class, start[0]).create().startCommand(0, 1);
        String room = "elsewhere107@conference.localhost";
        MeetingSetActivity settings = host.start(MeetingSetActivity.class, new Intent(host.app, MeetingSetActivity.class)
                .putExtra("roomid", room).putExtra("from", "join"));
        host.tap(settings.findViewById(R.id.join_room_button));
        assertEquals(room, host.nextStarted().getStringExtra("to"));
    }

    /**
     * Ned's client calls Mia by voice (the call engine's signalling, sent as a chat message):
     * her phone rings (CalledActivity), and tapping the call in her chat with him then only says
     * that she is in a call. Ned hangs up before she answers: the ringing screen closes, and the
     * same tap calls him back: the call screen opens and the call offer reaches Ned's client. He
     * accepts, and the engine sets up the media, which the WebRTC stand-in cannot (no media engine
     * here): the connection fails, and the engine ends the call: the screen, last at "connecting",
     * closes and the engine is free again.
     */
    @Test
    public void rtcCallFromChatEndsWithoutMediaEngine() throws Exception {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SelranoMainActivity main = host.signIn(MIA, MIA_PASSWORD);
        ned = MapJobsTest.signInOther(NED, NED_PASSWORD);
        PacketCollector inbox = ned.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
        signal("audioCall", "\"callingTime\":" + System.currentTimeMillis());
        CalledActivity ringing = host.follow(CalledActivity.class);

        main.findViewById(MainTabConfig.getTabLayoutIds()[1]).performClick();
        ListView records = main.fragments[1].getView().findViewById(R.id.chats_record_list);
        host.await("Ned's chat listed", () -> records.getAdapter().getCount() > 0);
        records.performItemClick(records.getAdapter().getView(0, null, records), 0, 0);
        ChatActivity chat = host.followOver(main, ChatActivity.class);
        host.onTop(chat);
        ListView list = chat.findViewById(R.id.chat_list);
        View[] call = new View[1];
        host.await("Ned's call shown", () -> (call[0] = callShown(list)) != null);
        assertTrue(ChatJobsTest.texts(call[0]).contains("[" + chat.getString(R.string.voice_call) + "]"));
        call[0].performClick();
        assertEquals(chat.getString(R.string.you_are_in_call_flag), ShadowToast.getTextOfLatestToast());
        assertNull(host.nextStarted());

        signal("cancelCall", "\"isCaller\":true");
        host.await("the ringing screen closed", ringing::isFinishing);
        host.await("Ned's call shown", () -> (call[0] = callShown(list)) != null);
        call[0].performClick();
        CallingActivity calling = host.followOver(chat, CallingActivity.class);
        JSONObject offer = nextSignal(inbox, "audioCall");
        assertEquals(NED + "@localhost", offer.getString("peerJid"));
        assertEquals(MIA, offer.getString("jid"));
        // Ned answers once the engine has the call out (it sends the offer, then counts the ringing)
        host.await("calling", () -> AppContext.getmSelranoRTCEngine().getStatus() == StatusObservable.CallStatus.CALLING);
        signal("acceptAudioCall", "\"isCaller\":false");
        host.await("call screen closed", calling::isFinishing);
        ViewGroup screen = (ViewGroup) ((ViewGroup) calling.findViewById(android.R.id.content)).getChildAt(0);
        TextView status = (TextView) screen.getChildAt(1);
        assertEquals("正在连接…", status.getText().toString());
        assertTrue(status.getHeight() > 0);
        assertEquals(StatusObservable.CallStatus.FREE, AppContext.getmSelranoRTCEngine().getStatus());
    }

    /** Ned's client sends Mia call signalling of the type, as the call engine writes it. */
    private void signal(String type, String fields) {
        WebRTCMessageBean call = new WebRTCMessageBean();
        call.setCallType(type);
        call.setSender(NED);
        call.setJson("{\"jid\":\"" + NED + "@localhost\",\"peerJid\":\"" + MIA + "@localhost\",\"type\":\"" + type + "\"," + fields + "}");
        Message message = new Message(MIA + "@localhost", Message.Type.chat);
        message.setBody(call.toXml());
        ned.sendPacket(message);
    }

    /**
     * The next call signal of the type Ned's client receives (other messages passed over).
     */
    private JSONObject nextSignal(PacketCollector inbox, String type) throws Exception {
        JSONObject[] json = new JSONObject[1];
        host.await("a " + type + " signal at Ned's client", () -> {
            Message got;
            while ((got = (Message) inbox.pollResult()) != null) {
                if (MessageParser.parse(got.getBody()) instanceof WebRtcMessage) {
                    try {
                        json[0] = new JSONObject(((WebRtcMessage) MessageParser.parse(got.getBody())).getJson());
                    } catch (org.json.JSONException e) {
                        throw new AssertionError(e);
                    }
                    if (type.equals(json[0].optString("type"))) {
                        return true;
                    }
                }
            }
            return false;
        });
        return json[0];
    }

    /** The call item of the chat laid out in the window, or null. */
    private static View callShown(ListView list) {
        for (View v : MapJobsTest.all(list)) {
            if (v.getId() == R.id.video_call_msg_layout && v.isShown() && v.getHeight() > 0) {
                return v;
            }
        }
        return null;
    }

    /** Mia picks Ned from her contacts for the meeting (ContactsSelectActivity). */
    private void pickNed(ContacterForCallActivityCopy picker) {
        picker.headerView.findViewById(R.id.layout_contacter).performClick();
        ContactsSelectActivity contacts = host.followOver(picker, ContactsSelectActivity.class);
        ((EditText) contacts.findViewById(R.id.etdata)).setText("Ned");
        ListView found = contacts.findViewById(R.id.listview_private);
        View[] ned = new View[1];
        host.await("Ned found", () -> (ned[0] = rowOf(found, NED)) != null);
        ned[0].findViewById(R.id.ll_main).performClick();
        contacts.findViewById(R.id.submit_choose).performClick();
        host.returned(contacts);
    }

    /** The item of the list laid out in the window that carries the tag, or null. */
    private static View tagged(ViewGroup list, Object tag) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (tag.equals(item.getTag()) && item.getHeight() > 0) {
                return item;
            }
        }
        return null;
    }

    /** The row of the contact list laid out in the window that shows the account (two test accounts share a name). */
    private static View rowOf(ListView list, String account) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getHeight() > 0 && ((User) row.findViewById(R.id.item_cb).getTag()).getJid().startsWith(account + "@")) {
                return row;
            }
        }
        return null;
    }

    /** A meeting's two rows, each laid out and queued: the host's first, then the other's (returned). */
    private View queuedPair(ListView members, String first, String other) {
        String queued = members.getContext().getString(R.string.in_queue);
        host.await(first + " listed first, queued", () -> members.getAdapter().getCount() == 2 && members.getChildCount() > 0
                && members.getChildAt(0).getHeight() > 0 && text(members.getChildAt(0), R.id.memberName).startsWith(first)
                && queued.equals(text(members.getChildAt(0), R.id.memberStatus)));
        members.setSelection(1);
        host.idle();
        View row = members.getChildAt(1 - members.getFirstVisiblePosition());
        assertTrue(text(row, R.id.memberName), text(row, R.id.memberName).contains(other) && row.getHeight() > 0);
        assertEquals(queued, text(row, R.id.memberStatus));
        return row;
    }

    private void awaitToast(String text) {
        host.await("a toast saying " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the view that shows the text (climbing to the one that takes the click). */
    private void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            v.performClick();
            host.idle();
        } else if (root instanceof ListView) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getFooterViewsCount(); i++) {
                clickText(list.getAdapter().getView(list.getCount() - 1 - i, null, list), text);
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /**
     * The meeting service granted Ned the VIP grade with its monthly limit and fee. The limit
     * and cost screen (PhoneCallLimitStatusAndCostActivity, opened from a meeting's call range)
     * shows them from the stand-in; the status row opens his permissions
     * (PhoneCallLimitStatusActivityCopy), whose permission tab names his grade and amounts and whose
     * rule tab comes up when chosen; PhoneCallLimitStatusActivity shows the ranges for his grade.
     */
    @Test
    public void callLimitsAndCostShown() {
        CallsApi.grant(NED, 101, "500", "120");
        try {
            signIn(NED, NED_PASSWORD);
            PhoneCallLimitStatusAndCostActivity cost = host.start(PhoneCallLimitStatusAndCostActivity.class,
                    new Intent(host.app, PhoneCallLimitStatusAndCostActivity.class));
            String money = cost.getString(R.string.call_range_limit_money);
            host.await("limit and cost shown", () -> ("500" + money).equals(text(cost, R.id.apply_cost_value)));
            assertEquals("120" + money, text(cost, R.id.balance_value));
            assertEquals("VIP", text(cost, R.id.call_limit_level));
            assertTrue(cost.findViewById(R.id.balance_value).getHeight() > 0);

            cost.findViewById(R.id.call_limit_show_layout).performClick();
            PhoneCallLimitStatusActivityCopy rights = host.followOver(cost, PhoneCallLimitStatusActivityCopy.class);
            View page = rights.permissionFragment.getView();
            host.await("his grade's amounts shown", () -> ("500" + money).equals(text(page, R.id.tv_SQJR)));
            assertEquals("120" + money, text(page, R.id.tv_YR));
            assertEquals("VIP", text(page, R.id.phone_conference_you_permission));
            assertTrue(page.getHeight() > 0);
            rights.findViewById(R.id.phone_conference_RL_rule).performClick();
            assertEquals(1, ((ViewPager) rights.findViewById(R.id.viewpager)).getCurrentItem());

            PhoneCallLimitStatusActivity ranges = host.start(PhoneCallLimitStatusActivity.class,
                    new Intent(host.app, PhoneCallLimitStatusActivity.class).putExtra("status", 101));
            CharSequence two = ((TextView) ranges.findViewById(R.id.call_range_text_two)).getText();
            assertEquals(1, ((Spanned) two).getSpans(0, two.length(), ForegroundColorSpan.class).length);
        } finally {
            CallsApi.grant(NED, 0, "0", "0");
        }
    }

    /**
     * The other limit and cost screen (PhoneCallLimitStatusAndCostActivityCopy, from its manifest
     * entry) shows Ned's granted VIP grade with its cost rows and their lines.
     */
    @Test
    public void callLimitsCopyShowsTheCostRows() {
        CallsApi.grant(NED, 101, "500", "120");
        try {
            signIn(NED, NED_PASSWORD);
            PhoneCallLimitStatusAndCostActivityCopy cost = host.start(PhoneCallLimitStatusAndCostActivityCopy.class,
                    new Intent(host.app, PhoneCallLimitStatusAndCostActivityCopy.class));
            host.await("his grade shown", () -> "VIP".equals(text(cost, R.id.call_limit_level)));
            assertTrue(cost.findViewById(R.id.cost_top).isShown() && cost.findViewById(R.id.Line).isShown());
        } finally {
            CallsApi.grant(NED, 0, "0", "0");
        }
    }

    /**
     * Ned's permissions (PhoneCallLimitStatusActivityCopy, with his VIP grade as the limit and cost
     * screen passes it) are recreated by the system (the phone turned): the permission tab comes
     * back with his grade and amounts.
     */
    @Test
    public void callLimitsShownAgainWhenRecreated() {
        CallsApi.grant(NED, 101, "500", "120");
        try {
            signIn(NED, NED_PASSWORD);
            host.start(PhoneCallLimitStatusActivityCopy.class, new Intent(host.app, PhoneCallLimitStatusActivityCopy.class)
                    .putExtra("status", 101)).recreate();
            host.idle();
            Activity rights = androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                    .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED).stream()
                    .filter(a -> a instanceof PhoneCallLimitStatusActivityCopy).findFirst().get();
            String money = rights.getString(R.string.call_range_limit_money);
            host.await("his grade's amounts shown", () -> ("500" + money).equals(text(rights, R.id.tv_SQJR)));
            assertEquals("VIP", text(rights, R.id.phone_conference_you_permission));
            assertTrue(rights.findViewById(R.id.phone_conference_you_permission).isShown());
        } finally {
            CallsApi.grant(NED, 0, "0", "0");
        }
    }

    /**
     * A meeting called again in part (ContacterForCallActivityCopy as the meetings list opens it,
     * with Mia's number): the screen comes up calling, with its tip and End phone; the meeting
     * service then keeps the meeting, and End phone ends it.
     */
    @Test
    public void meetingCalledAgainInPartOpensCalling() {
        signIn(NED, NED_PASSWORD);
        ContacterForCallActivityCopy picker = host.start(ContacterForCallActivityCopy.class, new Intent(host.app, ContacterForCallActivityCopy.class)
                .putExtra("isCreate", PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_REPEAT_CALL_PART)
                .putExtra("ownerName", "Ned").putExtra("ownerPhone", "13800011302")
                .putStringArrayListExtra("phones", new ArrayList<>(List.of("13800011301"))));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.ready_call_layout).getVisibility());
        assertEquals(picker.getString(R.string.end_phone), picker.startCallButton.getText().toString());
        host.await("the meeting kept", () -> MeetingApi.inProgress(NED).size() == 1);
        host.await("the meeting's id in the picker", () -> ContacterForCallActivityCopy.getMeetingId(picker) != null);
        picker.startCallButton.performClick();
        host.await("the meeting ended", () -> MeetingApi.inProgress(NED).isEmpty());
    }

    /**
     * From the call search (SipCallSearchActivity: nothing in the app starts it, so from its
     * manifest entry with type 0, the user's contacts): before a word it shows neither hits nor its
     * no-result picture and words; a word of no contact shows those, laid out; a blank word again
     * neither; Rae's name lists her row, under the search bar, with no no-result words. Her row's
     * call button places the call: the app starts the call screen for her and stores her card,
     * built from the hit.
     */
    @Test
    public void callSearchFindsAndCallsAContact() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        signIn(MIA, MIA_PASSWORD);
        host.await("Rae among Mia's contacts", () -> ContacterManager.getInstance(host.app).getAllPrivateContacts().stream()
                .anyMatch(u -> u.getJid().startsWith(RAE + "@")));
        SipCallSearchActivity search = host.start(SipCallSearchActivity.class,
                new Intent(host.app, SipCallSearchActivity.class).putExtra("type", 0));
        SearchView bar = search.findViewById(R.id.search);
        RecyclerView hits = search.findViewById(R.id.recyclerview);
        View empty = search.findViewById(R.id.empty_show);
        List<View> noResult = List.of(search.findViewById(R.id.empty_image), search.findViewById(R.id.thost_top),
                search.findViewById(R.id.thost_down));
        assertTrue("no no-result picture or words before a word", noResult.stream().noneMatch(View::isShown));

        bar.setQuery("zebra", false);
        host.await("the no-result picture and words laid out", () -> empty.isShown() && empty.getHeight() > 0
                && noResult.stream().allMatch(v -> v.isShown() && v.getHeight() > 0));
        assertEquals(search.getString(R.string.no_consistent_result_search), text(search, R.id.thost_top));
        bar.setQuery("", false);
        host.idle();
        assertTrue("a blank word shows neither hits nor no-result words", !hits.isShown() && noResult.stream().noneMatch(View::isShown));

        bar.setQuery("Rae", false);
        View rae = raeRow(hits);
        assertTrue(ChatJobsTest.texts(rae).contains("Rae"));
        assertTrue("no no-result picture or words beside the hits", noResult.stream().noneMatch(View::isShown));
        int[] barAt = new int[2], hitsAt = new int[2];
        bar.getLocationInWindow(barAt);
        hits.getLocationInWindow(hitsAt);
        assertTrue("the search bar above the hits: " + barAt[1] + ", " + hitsAt[1], barAt[1] < hitsAt[1]);

        View call = MapJobsTest.all(rae).stream().filter(v -> v instanceof Button
                && search.getString(R.string.voice_call).equals(((Button) v).getText().toString())).findFirst().get();
        host.tap(call);
        Intent started = host.nextStarted();
        assertEquals(SipCallScreenActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("call", started.getStringExtra("from"));
        assertEquals(RAE + "@localhost", started.getStringExtra("userJid"));
        assertEquals("Rae", VCardManager.getInstance(host.app).getVCard(RAE + "@localhost").getName());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The record screen of the newest logged call with the number, opened as a call log opens it. */
    private SipRecordDetailActivity openRecord(String number) {
        Intent intent = new Intent(host.app, SipRecordDetailActivity.class).putExtra("from", "record")
                .putExtra("siprecordinfo", CallRecordDao.getInstance(host.app).getRecordsByNumber(number).get(0));
        return host.start(SipRecordDetailActivity.class, intent);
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

    /**
     * From the call search: Mia opens Rae's hit (a search narrowed to its kind), goes back
     * and calls Rae from the first search: the call screen opens for her.
     */
    @Test
    public void callSearchCallsAfterANarrowedSearch() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        signIn(MIA, MIA_PASSWORD);
        host.await("Rae among Mia's contacts", () -> ContacterManager.getInstance(host.app).getAllPrivateContacts().stream()
                .anyMatch(u -> u.getJid().startsWith(RAE + "@")));
        SipCallSearchActivity search = host.start(SipCallSearchActivity.class,
                new Intent(host.app, SipCallSearchActivity.class).putExtra("type", 0));
        ((SearchView) search.findViewById(R.id.search)).setQuery("Rae", false);
        RecyclerView hits = search.findViewById(R.id.recyclerview);
        View rae = raeRow(hits);
        host.tap(rae);
        host.back(host.followOver(search, SipCallSearchActivity.class));

        host.tap(MapJobsTest.all(rae).stream().filter(v -> v instanceof Button
                && search.getString(R.string.voice_call).equals(((Button) v).getText().toString())).findFirst().get());
        Intent started = host.nextStarted();
        assertEquals(SipCallScreenActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(RAE + "@localhost", started.getStringExtra("userJid"));
    }

    /** Waits for Rae's row among the search hits and returns it. */
    private View raeRow(RecyclerView hits) {
        View[] rae = new View[1];
        host.await("Rae's row laid out", () -> {
            for (int i = 0; i < hits.getChildCount(); i++) {
                View row = hits.getChildAt(i);
                if (row.isShown() && row.getHeight() > 0 && ((SearchItem) row.getTag()).getJid().startsWith(RAE + "@")) {
                    rae[0] = row;
                    return true;
                }
            }
            return false;
        });
        return rae[0];
    }
}
