/*
 * Shows the call history behind one call record or one call note, and lets the user edit that note
 * or wipe that history. onCreate runs parserIntent, initView and init in that order. parserIntent
 * picks recordInfo or noteInfo from the launching intent, initView fills the header and wires the
 * note editor, and init loads the matching records into the list through RecordAdapter. For a
 * record, the header is resolved from local users, cached vCards, call notes and contacts, and in
 * one branch from the server on a background thread. Note saves and the delete-all action call the
 * server on worker threads and report back through noteHandler and deleteHandler with what codes
 * 1, 0 and -1, and the phoneNumbers and recordDetails lists loaded by init are what the delete
 * action sends and removes.
 */
package com.raltarel.civetphone.app.ui.sipphone;

import a2.CallNote;
import a2.CallRecord;
import a2.CallRecordItem;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.InputLengthFilter;
import app.util.ToastUtil;

import e1.RecordAdapter;

import com.raltarel.civetphone.model.request.RequestParams;

import util.AccountHelper;
import util.ImageLoader2;
import com.raltarel.civetphone.util.NetworkUtil;
import util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import r1.CallNoteDao;
import r1.CallRecordDao;
import app.store.ContactDao;
import manager.UserDao;
import com.raltarel.civetphone.data.dao.VCardManager;

import s1.CallNoteService;
import api.VCardService;

import logging.Logger;

import data.HttpResponse;

import trace.ClickTrace;

public class SipRecordDetailActivity extends BaseActivity {
    /**
     * Set by parserIntent when launched from a note, or later by initView when the record's number
     * has stored note text. While it is set, the edit button is visible and its dialog opens, and
     * noteHandler updates its note text after a successful save.
     */
    public CallNote noteInfo;
    public ListView recordsListView;
    /**
     * Only getId() is read from it. initView, init and the delete reload each fetch the current
     * CallRecordItem from CallRecordDao with that id, and use that item's fields for every lookup.
     */
    public CallRecord recordInfo;
    /**
     * Holds the raw "from" extra. Only "record" and "note" select a source, and any other
     * non-empty value also leaves both recordInfo and noteInfo null.
     */
    public String fromType;
    public TextView titleView, sipNumView;
    public ImageView headIcon;
    public RecordAdapter recordAdapter;
    public ImageView editNoteBtn;
    public LinearLayout deleteRecordsBtn;
    public String currentNumber;
    /**
     * The single list instance passed to RecordAdapter in init. The shown code only changes it in
     * place with clear and addAll, each followed by notifyDataSetChanged, so the instance handed
     * to the adapter stays the one that gets filled; assigning a new list to this field would
     * break that link.
     */
    public List<CallRecord> records = new ArrayList();
    /**
     * Numbers that the delete action sends to the server. init and the delete reload replace the
     * whole list with the one the DAO returns. While it is null or empty, the delete action makes
     * no request and only finishes the activity.
     */
    public List<String> phoneNumbers = new ArrayList();
    /**
     * Record keys passed to CallRecordDao.deleteRecords. They are loaded alongside phoneNumbers
     * from the same number or user, so the local delete covers the same calls as the server
     * delete.
     */
    public List<String[]> recordDetails = new ArrayList();

    @Override // com.raltarel.civetphone.app.ui.BaseActivity, android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.sip_record_detail);
        initTopBar(getResources().getString(R.string.call_record));
        // parserIntent must come before initView and init, because both read noteInfo and
        // recordInfo. initView in turn must come before init, which attaches the adapter to the
        // recordsListView that initView looks up.
        parserIntent();
        initView();
        init();
    }

    @Override // com.raltarel.civetphone.app.ui.BaseActivity
    public void parserIntent() {
        String str = getIntent().getStringExtra("from");
        this.fromType = str;
        // When hasValue rejects the extra, both noteInfo and recordInfo stay null, so the header keeps
        // its layout defaults and the list stays empty.
        if (!StringUtil.hasValue(str)) {
            return;
        }
        if (this.fromType.equals("record")) {
            this.recordInfo = (CallRecord) getIntent().getSerializableExtra("siprecordinfo");
        } else if (this.fromType.equals("note")) {
            this.noteInfo = (CallNote) getIntent().getSerializableExtra("sipnoteinfo");
        }
    }

    /**
     * Binds the header views and both buttons, then fills the header from noteInfo and, when
     * recordInfo is set, from the stored CallRecordItem. The note block runs first, so when the
     * record block also finds data it overwrites the same title, number and image views.
     */
    public final void initView() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.deleteRecordsBtn);
        this.deleteRecordsBtn = linearLayout;
        // deleteAllListener is an instance field initializer, so it is already built during
        // construction, before onCreate reaches this line.
        linearLayout.setOnClickListener(this.deleteAllListener);
        ImageView imageView = (ImageView) findViewById(R.id.edit_note_btn);
        this.editNoteBtn = imageView;
        // 8 is View.GONE. The edit button starts hidden and is shown (0, View.VISIBLE) only once a
        // note is known, either just below from noteInfo or later when the record's number has
        // stored note text.
        imageView.setVisibility(8);
        this.headIcon = (ImageView) findViewById(R.id.head_icon);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.sipNumView = (TextView) findViewById(R.id.tv_sipnum);
        // A note header uses the placeholder image, the note text as title and the note's number
        // as the second row.
        if (this.noteInfo != null) {
            this.editNoteBtn.setVisibility(0);
            ImageLoader2.D(this, "", this.headIcon, R.drawable.pin_person_nophoto_96);
            this.titleView.setText(this.noteInfo.getNote());
            this.sipNumView.setText(this.noteInfo.getNumber());
        }
        // For a record, the header depends on the stored CallRecordItem rather than on the
        // serialized recordInfo itself.
        if (this.recordInfo != null) {
            // When no item is found for recordInfo.getId(), the header keeps its layout defaults.
            CallRecordItem itemInfo = CallRecordDao.getInstance(getAppContext()).getRecordItem(this.recordInfo.getId());
            if (itemInfo != null && StringUtil.hasValue(itemInfo.getNumber())) {
                VCardInfo vCardInfo = VCardManager.getInstance(this.context).getVCardInfo(itemInfo.getNumber());
                // odd starts as q() from the cached vCard for the item's number, or "" when no
                // card is cached. The dynamic check and the blank refill below may replace it
                // before it selects the lookup path.
                String odd = vCardInfo != null ? vCardInfo.q() : "";
                int is_dynamic = itemInfo.getDynamic();
                Logger.a(Log.DEBUG, "dev0926==onItemClick==is_dynamic-->" + is_dynamic);
                // An item with getDynamic() == 1 takes its identity from the value derived from
                // itemInfo.getUser() instead of the vCard, and hides the number row. init and the delete
                // reload branch on the same getDynamic() == 1 test, so all three must stay in step.
                if (is_dynamic == 1) {
                    odd = StringUtil.D(itemInfo.getUser());
                    this.sipNumView.setVisibility(8);
                } else {
                    this.sipNumView.setVisibility(0);
                }
                // When StringUtil.isBlank accepts odd, it is derived again from itemInfo.getUser(), or set to
                // "" when hasValue rejects getUser().
                if (StringUtil.isBlank(odd)) {
                    if (StringUtil.hasValue(itemInfo.getUser())) {
                        odd = StringUtil.D(itemInfo.getUser());
                    } else {
                        odd = "";
                    }
                }
                // Lookup order when odd is accepted: a user whose getFriendType() is 1, then the cached vCard
                // for getNumber(), then the cached vCard for the value derived from getUser(), then the server.
                // Otherwise the order is a stored call note, then a contact, then the bare number.
                if (StringUtil.hasValue(odd)) {
                    // UserDao is queried with odd as the key, whether odd came from the vCard,
                    // from getUser(), or from the dynamic override.
                    User user = UserDao.getInstance(this.context).getUser(odd);
                    // A user only counts when getFriendType() == 1. Any other user falls through to the vCard
                    // lookups.
                    if (user == null || user.getFriendType() != 1) {
                        // Fetches the vCard for getNumber() again, the same lookup that produced
                        // the first value of odd.
                        VCardInfo vCardInfo2 = VCardManager.getInstance(this.context).getVCardInfo(itemInfo.getNumber());
                        if (vCardInfo2 == null) {
                            if (StringUtil.hasValue(itemInfo.getUser())) {
                                VCardInfo vCardInfo3 = VCardManager.getInstance(this.context).getVCardByPhone(StringUtil.D(itemInfo.getUser()));
                                // A cached card is only used when hasValue accepts its h(). Otherwise
                                // the lookup goes to the server.
                                if (vCardInfo3 != null && StringUtil.hasValue(vCardInfo3.h())) {
                                    ImageLoader2.D(this, vCardInfo3.m(), this.headIcon, R.drawable.pin_person_nophoto_96);
                                    this.titleView.setText(vCardInfo3.h());
                                    this.sipNumView.setText(itemInfo.getNumber());
                                    this.titleView.setVisibility(0);
                                } else {
                                    // Nothing cached locally; ask the server for the caller's card
                                    bindCallerInfo(itemInfo, this.titleView, this.sipNumView, this.headIcon);
                                }
                            } else {
                                // With no getUser() value there is nothing to look up, so only the
                                // number is shown.
                                this.titleView.setVisibility(8);
                                this.sipNumView.setText(itemInfo.getNumber());
                            }
                        } else {
                            ImageLoader2.D(this, vCardInfo2.m(), this.headIcon, R.drawable.pin_person_nophoto_96);
                            // With a cached vCard, only the photo comes from the card. The title
                            // comes from StringUtil.P on getNumber().
                            String title = StringUtil.P(this.context, itemInfo.getNumber());
                            // Example: when P returns "" for the number, the title is hidden (8)
                            // and only the number row shows, even though the card's image was
                            // already loaded just above.
                            if (StringUtil.hasValue(title)) {
                                this.titleView.setText(title);
                                this.sipNumView.setText(itemInfo.getNumber());
                                this.titleView.setVisibility(0);
                            } else {
                                this.titleView.setVisibility(8);
                                this.sipNumView.setText(itemInfo.getNumber());
                            }
                        }
                    } else {
                        // Users use selrano_icon1 as their fallback image instead of the generic
                        // placeholder.
                        ImageLoader2.D(this, user.getHeadUrl(), this.headIcon, R.drawable.selrano_icon1);
                        this.titleView.setText(user.getName());
                        this.sipNumView.setText(itemInfo.getNumber());
                        this.titleView.setVisibility(0);
                    }
                } else {
                    // Reached when hasValue rejects odd after the refill above. The placeholder
                    // image is set first, so only a matched contact changes it later.
                    ImageLoader2.D(this, "", this.headIcon, R.drawable.pin_person_nophoto_96);
                    String title2 = CallNoteDao.getInstance(this.context).getNoteText(itemInfo.getNumber());
                    if (StringUtil.hasValue(title2)) {
                        // Storing the note in noteInfo here shows the edit button and also makes
                        // init's note block run, ahead of its record block.
                        CallNote callNote = CallNoteDao.getInstance(this.context).getCallNote(itemInfo.getNumber());
                        this.noteInfo = callNote;
                        this.editNoteBtn.setVisibility(0);
                        this.titleView.setText(title2);
                        this.sipNumView.setText(itemInfo.getNumber());
                        this.titleView.setVisibility(0);
                    } else {
                        String name = ContactDao.getInstance(this.context).getName(itemInfo.getNumber());
                        if (StringUtil.hasValue(name)) {
                            this.titleView.setVisibility(0);
                            this.titleView.setText(name);
                            this.sipNumView.setText(itemInfo.getNumber());
                            // Only a matched contact gets the nojid_sipcall_nophoto fallback. An
                            // unmatched number keeps the placeholder set above and hides the
                            // title.
                            ImageLoader2.D(this, ContactDao.getInstance(this.context).getAvatarUrl(itemInfo.getNumber()), this.headIcon, R.drawable.nojid_sipcall_nophoto);
                        } else {
                            this.titleView.setVisibility(8);
                            this.sipNumView.setText(itemInfo.getNumber());
                        }
                    }
                }
            }
        }
        // Looked up here rather than in init, because init sets its adapter immediately.
        this.recordsListView = (ListView) findViewById(R.id.records_listview);
        // The listener is attached in every case but opens nothing while noteInfo is null.
        // noteInfo is read at click time, so a note set by the record branch above is picked up.
        this.editNoteBtn.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                ClickTrace.onClickStart(view);
                try {
                    if (SipRecordDetailActivity.this.noteInfo != null) {
                        SipRecordDetailActivity.this.getLayoutInflater();
                        // Inflated with a null parent because the view becomes the dialog's
                        // content through setView.
                        final View editView = LayoutInflater.from(SipRecordDetailActivity.this).inflate(R.layout.bottom_siprecord_note_dialog, null);
                        ((TextView) editView.findViewById(R.id.dialog_title)).setText(SipRecordDetailActivity.this.context.getResources().getString(R.string.sip_edit_call_note));
                        ((TextView) editView.findViewById(R.id.phone_num_tv)).setText(SipRecordDetailActivity.this.noteInfo.getNumber());
                        final EditText noteEdt = (EditText) editView.findViewById(R.id.editTextTextPersonName);
                        final View phoneLine = editView.findViewById(R.id.phoneLine);
                        // The line under the input switches between two colors depending on
                        // whether the input is empty. The watcher is added before the prefill, so
                        // setText below also triggers it and the color matches the stored note
                        // from the start.
                        noteEdt.addTextChangedListener(new TextWatcher() {
                            @Override // android.text.TextWatcher
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override // android.text.TextWatcher
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override // android.text.TextWatcher
                            public void afterTextChanged(Editable editable) {
                                if (editable.length() > 0) {
                                    phoneLine.setBackgroundColor(SipRecordDetailActivity.this.context.getResources().getColor(R.color.oa_title_text_link_color));
                                } else {
                                    phoneLine.setBackgroundColor(SipRecordDetailActivity.this.context.getResources().getColor(R.color.text_active_new));
                                }
                            }
                        });
                        // Filters are set before the prefill, so the stored note also passes
                        // through InputLengthFilter(32) when setText applies the filters.
                        noteEdt.setFilters(new InputFilter[]{new InputLengthFilter(32)});
                        noteEdt.setText(SipRecordDetailActivity.this.noteInfo.getNote());
                        Button dismissBtn = (Button) editView.findViewById(R.id.button_dismiss);
                        Button confirmBtn = (Button) editView.findViewById(R.id.button_confirm);
                        final AlertDialog noteDialog = new AlertDialog.Builder(SipRecordDetailActivity.this).create();
                        noteDialog.setView(editView);
                        // A transparent window background lets the inflated layout's own
                        // background show instead of the default dialog frame.
                        noteDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        noteDialog.show();
                        // The buttons are wired after show(). This still works, since they belong
                        // to editView and not to the dialog's built-in buttons.
                        confirmBtn.setOnClickListener(new View.OnClickListener() {
                            @Override // android.view.View.OnClickListener
                            public final void onClick(View v) {
                                // saveNote wraps its own ClickTrace start and end, like the
                                // dismiss button below, each in try/finally so the end call runs
                                // even if the body throws.
                                saveNote(noteEdt, noteDialog, v);
                            }
                        });
                        dismissBtn.setOnClickListener(new View.OnClickListener() {
                            @Override // android.view.View.OnClickListener
                            public final void onClick(View v) {
                                ClickTrace.onClickStart(v);
                                try {
                                    dismissNoteDialog(noteDialog, v);
                                } finally {
                                    ClickTrace.onClickEnd();
                                }
                            }
                        });
                    }
                } finally {
                    ClickTrace.onClickEnd();
                }
            }

            // Nothing is sent when hasValue rejects noteInfo.getNumber(), and the dialog then stays open.
            private void saveNote(final EditText noteEdt, final AlertDialog noteDialog, View view) {
                ClickTrace.onClickStart(view);
                try {
                    // The text is read on the main thread before the worker starts, so the worker
                    // never reads the EditText itself.
                    String text = noteEdt.getText().toString();
                    if (StringUtil.hasValue(SipRecordDetailActivity.this.noteInfo.getNumber())) {
                        new Thread() {
                            @Override // java.lang.Thread, java.lang.Runnable
                            public void run() {
                                // Outcomes map to noteHandler codes: 1 with the new note in obj
                                // after a server success, -1 when saveCallNote returns false, 0
                                // without a network connection.
                                if (NetworkUtil.isNetworkConnected(SipRecordDetailActivity.this.appContext)) {
                                    CallNoteService service = new CallNoteService(SipRecordDetailActivity.this.appContext);
                                    // saveCallNote receives the login username, the note's id and
                                    // number, and the edited text. Only its boolean result is
                                    // used.
                                    if (service.saveCallNote(new RequestParams(), AccountHelper.getLoginConfig(SipRecordDetailActivity.this.context).getUsername(), SipRecordDetailActivity.this.noteInfo.getId(), SipRecordDetailActivity.this.noteInfo.getNumber(), text)) {
                                        // The note built here carries only setId(getId()), setNote(text) and
                                        // setNumber(getNumber()), and noteHandler stores exactly this object
                                        // locally.
                                        CallNote noteInfo = new CallNote();
                                        noteInfo.setId(SipRecordDetailActivity.this.noteInfo.getId());
                                        noteInfo.setNote(text);
                                        noteInfo.setNumber(SipRecordDetailActivity.this.noteInfo.getNumber());
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = noteInfo;
                                        // The worker hands the result to noteHandler instead of
                                        // changing views from this thread.
                                        SipRecordDetailActivity.this.noteHandler.sendMessage(msg);
                                    } else {
                                        Message msg2 = new Message();
                                        msg2.what = -1;
                                        SipRecordDetailActivity.this.noteHandler.sendMessage(msg2);
                                    }
                                } else {
                                    Message msg3 = new Message();
                                    msg3.what = 0;
                                    SipRecordDetailActivity.this.noteHandler.sendMessage(msg3);
                                }
                                noteDialog.dismiss();
                            }
                        }.start();
                    }
                } finally {
                    ClickTrace.onClickEnd();
                }
            }

            private void dismissNoteDialog(AlertDialog noteDialog, View view) {
                noteDialog.dismiss();
            }
        });
    }

    /**
     * Fills records for whichever source parserIntent or initView set, and stores the matching
     * phoneNumbers and recordDetails for the delete action.
     */
    public final void init() {
        // The adapter is attached before any loading, so when no block below matches, the list is
        // shown empty.
        this.recordAdapter = new RecordAdapter(this, this.records);
        this.recordsListView.setAdapter(this.recordAdapter);
        // When both noteInfo and recordInfo are set, the record block runs second. Its lists then
        // replace the note's whenever its key passes hasValue.
        if (this.noteInfo != null) {
            this.phoneNumbers = CallRecordDao.getInstance(this.context).getNumbersByNumber(this.noteInfo.getNumber());
            this.recordDetails = CallRecordDao.getInstance(this.context).getRecordKeysByNumber(this.noteInfo.getNumber());
            this.noteInfo.getNumber();
            List<CallRecord> recordsList = CallRecordDao.getInstance(this.context).getRecordsByNumber(this.noteInfo.getNumber());
            // A null result keeps whatever records already holds, while phoneNumbers and
            // recordDetails have still been replaced above.
            if (recordsList != null) {
                this.records.clear();
                this.records.addAll(recordsList);
                this.recordAdapter.notifyDataSetChanged();
            }
        }
        if (this.recordInfo != null) {
            // The item is fetched again by id, as in initView. When none is found, the record
            // source adds nothing and any note lists stay.
            CallRecordItem contactSip = CallRecordDao.getInstance(getAppContext()).getRecordItem(this.recordInfo.getId());
            if (contactSip != null) {
                // getDynamic() == 1 keys everything on getUser(), using getNumbersByUser, getRecordKeysByUser
                // and getRecordsByUser. Any other value keys on getNumber(), using getNumbersByNumber,
                // getRecordKeysByNumber and getRecordsByNumber.
                if (contactSip.getDynamic() == 1) {
                    // A dynamic item without a getUser() value loads nothing here, even when it
                    // has a number.
                    if (StringUtil.hasValue(contactSip.getUser())) {
                        this.phoneNumbers = CallRecordDao.getInstance(this.context).getNumbersByUser(contactSip.getUser());
                        this.recordDetails = CallRecordDao.getInstance(this.context).getRecordKeysByUser(contactSip.getUser());
                        contactSip.getNumber();
                        List<CallRecord> recordsList2 = CallRecordDao.getInstance(this.context).getRecordsByUser(contactSip.getUser());
                        if (recordsList2 != null) {
                            this.records.clear();
                            this.records.addAll(recordsList2);
                            this.recordAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (StringUtil.hasValue(contactSip.getNumber())) {
                    this.phoneNumbers = CallRecordDao.getInstance(this.context).getNumbersByNumber(contactSip.getNumber());
                    this.recordDetails = CallRecordDao.getInstance(this.context).getRecordKeysByNumber(contactSip.getNumber());
                    contactSip.getNumber();
                    List<CallRecord> recordsList3 = CallRecordDao.getInstance(this.context).getRecordsByNumber(contactSip.getNumber());
                    if (recordsList3 != null) {
                        this.records.clear();
                        this.records.addAll(recordsList3);
                        this.recordAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Runs the server vCard lookup on a new thread and pushes the result to the given views on the
     * main thread. Without a network connection the thread returns without touching the views, so
     * the header keeps whatever initView left there.
     */
    public final void bindCallerInfo(final CallRecordItem itemInfo, final TextView titleView, final TextView sipnumView, final ImageView headIcon) {
        new Thread() {
            @Override // java.lang.Thread, java.lang.Runnable
            public void run() {
                if (NetworkUtil.isNetworkConnected(SipRecordDetailActivity.this.appContext)) {
                    VCardService service = new VCardService(SipRecordDetailActivity.this.context);
                    // The request key is StringUtil.D(itemInfo.getUser()), the same value used for the
                    // local vCard lookup before this call.
                    HttpResponse<VCardInfo> response = service.getVCard(new RequestParams(), StringUtil.D(itemInfo.getUser()), null, AccountHelper.getLoginConfig(SipRecordDetailActivity.this.context).getUsername());
                    // A null response and any code other than 200 both go to showRequestFailed.
                    if (response != null && response.getCode() == 200) {
                        final VCardInfo v = response.getData();
                        // A 200 reply is only shown as a card when hasValue accepts its h(). Otherwise
                        // it renders the same as a failure: placeholder image, hidden title,
                        // number only.
                        if (v == null || !StringUtil.hasValue(v.h())) {
                            // The views are only changed through runOnUiThread, because this code
                            // runs on the worker thread.
                            SipRecordDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override // java.lang.Runnable
                                public final void run() {
                                    showEmptyVCard(headIcon, titleView, sipnumView, itemInfo);
                                }
                            });
                        } else {
                            SipRecordDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override // java.lang.Runnable
                                public final void run() {
                                    showVCard(v, headIcon, titleView, sipnumView, itemInfo);
                                }
                            });
                        }
                    } else {
                        SipRecordDetailActivity.this.runOnUiThread(new Runnable() {
                            @Override // java.lang.Runnable
                            public final void run() {
                                showRequestFailed(headIcon, titleView, sipnumView, itemInfo);
                            }
                        });
                    }
                }
            }

            private void showVCard(VCardInfo v, ImageView headIcon, TextView titleView, TextView sipnumView, CallRecordItem itemInfo) {
                ImageLoader2.E(SipRecordDetailActivity.this.context, v.m(), headIcon, R.drawable.pin_person_nophoto_96);
                titleView.setText(v.h());
                sipnumView.setText(itemInfo.getNumber());
                titleView.setVisibility(0);
            }

            private void showRequestFailed(ImageView headIcon, TextView titleView, TextView sipnumView, CallRecordItem itemInfo) {
                ImageLoader2.E(SipRecordDetailActivity.this.context, "", headIcon, R.drawable.nojid_sipcall_nophoto);
                titleView.setVisibility(8);
                sipnumView.setText(itemInfo.getNumber());
            }

            private void showEmptyVCard(ImageView headIcon, TextView titleView, TextView sipnumView, CallRecordItem itemInfo) {
                ImageLoader2.E(SipRecordDetailActivity.this.context, "", headIcon, R.drawable.nojid_sipcall_nophoto);
                titleView.setVisibility(8);
                sipnumView.setText(itemInfo.getNumber());
            }
        }.start();
    }

    /**
     * Opens the confirm dialog. cancelListener and confirmDeleteListener are read when the click
     * happens, so it does not matter that those fields are declared and initialized after this
     * one.
     */
    public View.OnClickListener deleteAllListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            ClickTrace.onClickStart(view);
            try {
                SipRecordDetailActivity.this.newAlertDialogUtil.showConfirmDialog(SipRecordDetailActivity.this.context, SipRecordDetailActivity.this.cancelListener, SipRecordDetailActivity.this.confirmDeleteListener, SipRecordDetailActivity.this.context.getResources().getString(R.string.sip_deleteall_record_title), SipRecordDetailActivity.this.context.getResources().getString(R.string.sip_delete_recorditem_desc), SipRecordDetailActivity.this.context.getResources().getString(R.string.cancel), SipRecordDetailActivity.this.context.getResources().getString(R.string.confirm_to_clear));
            } finally {
                ClickTrace.onClickEnd();
            }
        }
    };

    /**
     * Dismisses the confirm dialog, makes sure phoneNumbers and recordDetails are loaded, starts
     * the server delete when there is something to delete, and then finishes the activity.
     */
    public View.OnClickListener confirmDeleteListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View arg0) {
            ClickTrace.onClickStart(arg0);
            try {
                if (SipRecordDetailActivity.this.newAlertDialogUtil != null) {
                    SipRecordDetailActivity.this.newAlertDialogUtil.dismiss();
                }
                // Reload the numbers to delete if they were not loaded yet
                if (SipRecordDetailActivity.this.phoneNumbers == null || SipRecordDetailActivity.this.phoneNumbers.size() <= 0) {
                    // Uses the same source order as init: the note first, then the record, whose
                    // lists replace the note's when its key passes hasValue. When init already
                    // loaded a non-empty list, this whole block is skipped and init's lists are
                    // used as they are.
                    if (SipRecordDetailActivity.this.noteInfo != null) {
                        SipRecordDetailActivity sipRecordDetailActivity = SipRecordDetailActivity.this;
                        sipRecordDetailActivity.phoneNumbers = CallRecordDao.getInstance(sipRecordDetailActivity.context).getNumbersByNumber(SipRecordDetailActivity.this.noteInfo.getNumber());
                        SipRecordDetailActivity sipRecordDetailActivity2 = SipRecordDetailActivity.this;
                        sipRecordDetailActivity2.recordDetails = CallRecordDao.getInstance(sipRecordDetailActivity2.context).getRecordKeysByNumber(SipRecordDetailActivity.this.noteInfo.getNumber());
                        SipRecordDetailActivity sipRecordDetailActivity3 = SipRecordDetailActivity.this;
                        sipRecordDetailActivity3.currentNumber = sipRecordDetailActivity3.noteInfo.getNumber();
                    }
                    if (SipRecordDetailActivity.this.recordInfo != null) {
                        CallRecordItem itemInfo = CallRecordDao.getInstance(SipRecordDetailActivity.this.getAppContext()).getRecordItem(SipRecordDetailActivity.this.recordInfo.getId());
                        if (itemInfo != null) {
                            if (itemInfo.getDynamic() == 1) {
                                if (StringUtil.hasValue(itemInfo.getUser())) {
                                    SipRecordDetailActivity sipRecordDetailActivity4 = SipRecordDetailActivity.this;
                                    sipRecordDetailActivity4.phoneNumbers = CallRecordDao.getInstance(sipRecordDetailActivity4.context).getNumbersByUser(itemInfo.getUser());
                                    SipRecordDetailActivity sipRecordDetailActivity5 = SipRecordDetailActivity.this;
                                    sipRecordDetailActivity5.recordDetails = CallRecordDao.getInstance(sipRecordDetailActivity5.context).getRecordKeysByUser(itemInfo.getUser());
                                    SipRecordDetailActivity.this.currentNumber = itemInfo.getNumber();
                                }
                            } else if (StringUtil.hasValue(itemInfo.getNumber())) {
                                SipRecordDetailActivity sipRecordDetailActivity6 = SipRecordDetailActivity.this;
                                sipRecordDetailActivity6.phoneNumbers = CallRecordDao.getInstance(sipRecordDetailActivity6.context).getNumbersByNumber(itemInfo.getNumber());
                                SipRecordDetailActivity sipRecordDetailActivity7 = SipRecordDetailActivity.this;
                                sipRecordDetailActivity7.recordDetails = CallRecordDao.getInstance(sipRecordDetailActivity7.context).getRecordKeysByNumber(itemInfo.getNumber());
                                SipRecordDetailActivity.this.currentNumber = itemInfo.getNumber();
                            }
                        }
                    }
                }
                // A list that is still empty after the reload means nothing is sent to the server
                // and nothing is deleted locally.
                if (SipRecordDetailActivity.this.phoneNumbers != null && SipRecordDetailActivity.this.phoneNumbers.size() > 0) {
                    new Thread() {
                        @Override // java.lang.Thread, java.lang.Runnable
                        public void run() {
                            if (NetworkUtil.isNetworkConnected(SipRecordDetailActivity.this.appContext)) {
                                CallNoteService noteService = new CallNoteService(SipRecordDetailActivity.this.appContext);
                                // The server delete must succeed before the local rows in
                                // recordDetails are removed. On a server failure or without a
                                // network, nothing is deleted locally.
                                boolean status = noteService.deleteCallRecords(new RequestParams(), AccountHelper.getLoginConfig(SipRecordDetailActivity.this.context).getUsername(), SipRecordDetailActivity.this.phoneNumbers);
                                if (status) {
                                    CallRecordDao.getInstance(SipRecordDetailActivity.this.context).deleteRecords(SipRecordDetailActivity.this.recordDetails);
                                    SipRecordDetailActivity.this.deleteHandler.sendEmptyMessage(1);
                                    return;
                                }
                                SipRecordDetailActivity.this.deleteHandler.sendEmptyMessage(-1);
                                return;
                            }
                            SipRecordDetailActivity.this.deleteHandler.sendEmptyMessage(0);
                        }
                    }.start();
                }
                // finish() runs right after the thread starts, without waiting for its result, and
                // also when there was nothing to delete.
                SipRecordDetailActivity.this.finish();
            } finally {
                ClickTrace.onClickEnd();
            }
        }
    };
    /**
     * Built by a field initializer while the activity is constructed on the main thread, so the
     * no-argument Handler uses the main looper and may change views. Its codes match those sent by
     * the delete thread.
     */
    public Handler deleteHandler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    ToastUtil.d(SipRecordDetailActivity.this.context.getResources().getString(R.string.commit_failed));
                    return;
                case 0:
                    ToastUtil.d(SipRecordDetailActivity.this.context.getResources().getString(R.string.no_network_connect));
                    return;
                case 1:
                    ToastUtil.g(SipRecordDetailActivity.this.context.getResources().getString(R.string.sip_deleteall_record_success));
                    // Clears the list in place, so the instance given to the adapter becomes empty
                    // before the refresh.
                    SipRecordDetailActivity.this.records.clear();
                    SipRecordDetailActivity.this.recordAdapter.notifyDataSetChanged();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Only closes the confirm dialog and changes no state, so the loaded lists stay ready for a
     * later delete.
     */
    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View arg0) {
            ClickTrace.onClickStart(arg0);
            try {
                if (SipRecordDetailActivity.this.newAlertDialogUtil != null) {
                    SipRecordDetailActivity.this.newAlertDialogUtil.dismiss();
                }
            } finally {
                ClickTrace.onClickEnd();
            }
        }
    };
    /**
     * Main-thread counterpart of the saveNote worker. Like deleteHandler, it is created during
     * construction on the main thread, and code 1 carries the saved note in obj.
     */
    public Handler noteHandler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    ToastUtil.d(SipRecordDetailActivity.this.context.getResources().getString(R.string.commit_failed));
                    return;
                case 0:
                    ToastUtil.d(SipRecordDetailActivity.this.context.getResources().getString(R.string.no_network_connect));
                    return;
                case 1:
                    ToastUtil.g(SipRecordDetailActivity.this.context.getResources().getString(R.string.sip_update_call_note));
                    // Only a what of 1 carries obj. A null obj still shows the success toast but
                    // changes nothing else.
                    CallNote noteInfo = (CallNote) msg.obj;
                    if (noteInfo != null) {
                        // The local store is written only after the server accepted the note.
                        // Updating noteInfo's text as well makes the next edit dialog prefill with
                        // the new note.
                        CallNoteDao.getInstance(SipRecordDetailActivity.this.context).saveNote(noteInfo);
                        SipRecordDetailActivity.this.titleView.setText(noteInfo.getNote());
                        if (SipRecordDetailActivity.this.noteInfo != null) {
                            SipRecordDetailActivity.this.noteInfo.setNote(noteInfo.getNote());
                        }
                        // Tells the caller that the note was changed
                        SipRecordDetailActivity.this.setResult(222);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
}
