/*
 * Lets the user pick members of a chat room and returns the choice to the calling activity through
 * setResult with code 2005. onCreate reads the intent first, which builds the member list, and
 * then builds the views. The member list comes either from a serialized intent extra or from
 * ConferenceDao. In change-owner mode a tap asks for confirmation and returns one jid. Otherwise a
 * tap returns one nickname at once, or, after switching to multiple choice, toggles a jid in
 * nickNames until the submit button maps the chosen jids back to nicknames.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.SideBar;
import app.util.ToastUtil;

import app.adapter2.ShareContactAdapter;
import logging.Logger;
import app.model2.SortableItem;
import app.store.ConferenceDao;
import trace.ClickTracer;
import app.util.SelranoUtil;
import util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.xmpp.StringUtils;

/**
 * 选择群成员
 */
public class OccupantsActivity extends BaseActivity implements SideBar.SideBarListener {

    /**
     * Set only by parserIntent, sorted when it comes from the intent, and shared by the adapter
     * and submitListener; it may stay null if the DAO returns null.
     */
    public List<SortableItem> occupants = null;
    public String roomId;
    /**
     * Despite the name, this holds unescaped jids, not nicknames, added by row taps and by
     * checkListener.
     */
    public ArrayList<String> nickNames = new ArrayList<String>();
    public ListView listView;
    public TextView centerTextView;
    public SideBar sideBar;
    public ShareContactAdapter adapter = null;
    /**
     * Read once from the intent; it hides the toggle and the submit button and routes taps to the
     * confirm dialog.
     */
    public boolean changeOwner = false;
    public boolean containSelf = false;
    /**
     * Written by a row tap in change-owner mode and read later by confirmListener when the dialog
     * is confirmed.
     */
    public String selectedJid = "";
    /**
     * Starts false and is passed to the adapter at construction; toggleListener is the only place
     * that changes it afterwards.
     */
    public boolean multiChoice = false;

    public Button submitButton;
    public TextView multiChoiceToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_friend);
        initTopBar(R.string.title_tag_select);
        parserIntent();
        initLayout();
    }

    @Override
    public void onLetterTouch(String letter, int index) {
        centerTextView.setVisibility(View.VISIBLE);
        centerTextView.setText(letter);
        sideBar.setBackgroundResource(R.drawable.sidebar);
        // "#" is the first entry of letters and always scrolls to the top; any other letter
        // scrolls to the position that the adapter reports for that letter.
        if (letter.equals("#")) {
            listView.setSelection(0);
        } else {
            int position = adapter.indexOfNickName(letter);
            listView.setSelection(position);
        }
    }

    @Override
    public void onActionUp() {
        sideBar.setBackgroundResource(R.color.transparent);
        centerTextView.setVisibility(View.GONE);
    }

    @Override
    public void parserIntent() {
        Intent intent = this.getIntent();
        roomId = intent.getStringExtra("roomId");
        changeOwner = intent.getBooleanExtra("changeOwner", false);
        if (changeOwner) {
            this.initTopBar(getResources().getString(R.string.change_muc_owner));
        }
        containSelf = intent.getBooleanExtra("containself", false);
        // The view lookup works here only because onCreate has already called setContentView.
        multiChoiceToggle = (TextView) findViewById(R.id.confirm_for_Tag);
        multiChoiceToggle.setVisibility(changeOwner ? View.GONE : View.VISIBLE);
        multiChoiceToggle.setText(context.getResources().getString(R.string.multiple_choice));
        // Lower-cased login work number, used only for the ConferenceDao queries below.
        String workNo = this.getLoginConfig().getWorkNo().toLowerCase();
        occupants = (List<SortableItem>) intent.getSerializableExtra("totalOccpants");
        if (occupants != null && occupants.size() > 0) {

            // 去掉当前登录用户自己
            Iterator iterator = occupants.iterator();
            while (iterator.hasNext()) {
                SortableItem userTalkSession = (SortableItem) iterator.next();
                // Compares the name part of each jid with that of the logged-in work number, so
                // the current user is removed whatever suffix either value carries.
                if (StringUtil.parseName(userTalkSession.getJid()).equals(StringUtil.parseName(SelranoUtil.getInstance(getContext()).getWorkNo()))) {
                    iterator.remove();
                }
            }
            // Sorting relies on SortableItem's natural ordering, so the list lines up with the
            // sidebar letters.
            Collections.sort(occupants);
            Logger.log(Log.DEBUG, "hm    OccupantsActivity   p100   occupants > 0-----");
        } else {
            Logger.log(Log.DEBUG, "hm    OccupantsActivity   p100   occupants < 0-----");
            // The last argument to getOccupants follows containSelf; the job-status filter runs
            // only on the false branch.
            if (containSelf) {
                occupants = ConferenceDao.getInstance(context).getOccupants(roomId, workNo, true);
            } else {
                occupants = ConferenceDao.getInstance(context).getOccupants(roomId, workNo, false);
                if (occupants != null && occupants.size() > 0) {
                    // 去掉已离职的成员
                    Iterator iterator = occupants.iterator();
                    while (iterator.hasNext()) {
                        SortableItem userTalkSession = (SortableItem) iterator.next();
                        // A member is dropped if its job status equals either of the two spellings
                        // checked; getJobStatus must not return null here.
                        if (userTalkSession.getJobStatus().equals("離職") || userTalkSession.getJobStatus().equals("离职")) {
                            iterator.remove();
                        }
                    }
                }
            }
        }

        new ArrayList<SortableItem>();
        if (occupants != null) {
            occupants.size();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nickNames != null) {
            nickNames.clear();
        }
        this.nickNames = null;
    }

    public void initLayout() {
        // Wires the sidebar, the list adapter, the row-tap handler and the toggle and submit
        // buttons, then sets submit visibility from the current mode.
        FrameLayout fl = (FrameLayout) findViewById(R.id.fl_main);

        sideBar = (SideBar) findViewById(R.id.side_bar);
        centerTextView = (TextView) findViewById(R.id.centertvshow);
        sideBar.setVisibility(View.VISIBLE);
        sideBar.setOnLetterTouchListener(this);

        submitButton = (Button) findViewById(R.id.submit_choose);
        listView = (ListView) findViewById(R.id.share_list);
        adapter = new ShareContactAdapter(this, occupants, checkListener, changeOwner, multiChoice);
        listView.setAdapter(adapter);
        sideBar.setShowString(letters);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClickTracer.onItemClickStart(view, position);
                try {
                    Logger.log(Log.DEBUG, "hm    OccupantsActivity   p100   onItemClick   start");

                    // Change-owner mode only records the jid and opens a dialog; the result is
                    // sent by confirmListener or dropped by cancelListener.
                    if (changeOwner) {
                        selectedJid = ((SortableItem) adapter.getItem(position)).getJid();
                        String nickname = ((SortableItem) adapter.getItem(position)).getNickName();
                        Logger.log(Log.DEBUG, "hm    OccupantsActivity   p100   onItemClick   nickname" + StringUtils.unescapeFromXMLForNickName(nickname));
                        newAlertDialogUtil.showConfirmDialog(
                                "", String.format(getResources().getString(R.string.confirm_change_muc_owner), StringUtils.unescapeFromXMLForNickName(nickname)), context.getResources().getString(R.string.cancel),
                                context.getResources().getString(R.string.confirm), confirmListener, cancelListener);
                    } else {
                        // Single choice returns at once a one-element list holding the unescaped
                        // nickname, under the same key the submit button uses.
                        if (!multiChoice) {
                            ArrayList<String> toMsg = new ArrayList<String>();
                            String jid = StringUtils.unescapeFromXMLForNickName(((SortableItem) adapter.getItem(position)).getNickName());
                            toMsg.add(jid);
                            Intent it = new Intent();
                            it.putStringArrayListExtra("apk_info_key", toMsg);
                            setResult(2005, it);
                            finish();
                        } else {
                            // In multiple choice a tap toggles the unescaped jid: it is removed if
                            // already present, otherwise added.
                            String jid = StringUtils.unescapeFromXMLForNickName(((SortableItem) adapter.getItem(position)).getJid());
                            if (nickNames.contains(jid)) {
                                nickNames.remove(jid);
                            } else {
                                nickNames.add(jid);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Shows the selection count on the button, for example three chosen jids show
                    // the confirm text followed by "(3)".
                    if (nickNames.size() > 0) {
                        submitButton.setText(context.getResources().getString(R.string.confirm) + "(" + nickNames.size() + ")");
                    } else {
                        submitButton.setText(context.getResources().getString(R.string.confirm));
                    }
                } finally {
                    ClickTracer.onItemClickEnd();
                }
            }
        });

        multiChoiceToggle.setOnClickListener(toggleListener);
        submitButton.setOnClickListener(submitListener);

        // The submit button is visible only when not in change-owner mode and multiple choice is
        // on.
        if (changeOwner) {
            submitButton.setVisibility(View.GONE);
        } else if (multiChoice) {
            submitButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setVisibility(View.GONE);
        }
    }

    /**
     * Index labels for the sidebar; "#" maps to the top of the list in onLetterTouch.
     */
    public String[] letters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.onClickStart(view);
            try {
                // The toggle's current text is the mode state: showing the multiple-choice label
                // means single choice is active, so a click switches to multiple choice. Chosen
                // jids in nickNames are kept across switches.
                if (multiChoiceToggle.getText().equals(context.getResources().getString(R.string.multiple_choice))) {
                    multiChoice = true;
                    multiChoiceToggle.setText(context.getResources().getString(R.string.single_choice));
                } else {
                    multiChoice = false;
                    multiChoiceToggle.setText(context.getResources().getString(R.string.multiple_choice));
                }
                if (multiChoice) {
                    submitButton.setVisibility(View.VISIBLE);
                } else {
                    submitButton.setVisibility(View.GONE);
                }
                adapter.setMultiChoice(multiChoice);
                adapter.notifyDataSetChanged();
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    public View.OnClickListener submitListener = new View.OnClickListener() {
        // Maps each chosen jid back to nicknames by scanning all occupants, matching the raw or
        // unescaped jid. Every matching occupant adds one nickname, so the result follows the
        // selection order.
        @Override
        public void onClick(View view) {
            ClickTracer.onClickStart(view);
            try {
                ArrayList<String> toMsg = new ArrayList<String>();
                if (nickNames != null && nickNames.size() > 0) {
                    for (String jid : nickNames) {
                        for (SortableItem sortableItem : occupants) {
                            if (sortableItem.getJid().equals(jid) || StringUtils.unescapeFromXMLForNickName(sortableItem.getJid()).equals(jid)) {
                                toMsg.add(StringUtils.unescapeFromXMLForNickName(sortableItem.getNickName()));
                            }
                        }
                    }
                    Intent it = new Intent();
                    it.putStringArrayListExtra("apk_info_key", toMsg);
                    setResult(2005, it);
                    finish();
                } else {
                    ToastUtil.show(context.getResources().getString(R.string.no_select_people));
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    public DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
        // Dismisses the dialog and returns the jid recorded by the last row tap under
        // "occupant_jid".
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
            Intent intent = new Intent();
            intent.putExtra("occupant_jid", selectedJid);
            setResult(2005, intent);
            finish();
        }
    };

    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
        }
    };

    public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        // Adds or removes the jid stored as the checkbox tag, keyed by the checkbox id. Unlike a
        // row tap, it does not check whether the jid is already present and does not update the
        // button count.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.muti_choose_checkbox:

                    String jid = (String) buttonView.getTag(R.id.muti_choose_checkbox);
                    if (isChecked) {
                        nickNames.add(jid);
                    } else {
                        nickNames.remove(jid);
                    }
                    nickNames.size();
                    break;
            }
        }
    };

}
