/*
 * Shows a conference's announcement and, for an admin, lets it be edited and handed back to the
 * calling activity. The announcement arrives as JSON inside the ConferenceInfo2 extra. initViews
 * parses it once in onCreate and picks a read-only or editable layout from the admin flag. init
 * runs on every onResume and fills the speaker, time and text when the type extra is 6. editMode
 * tracks whether editing is on, the text watcher toggles the submit button, and a confirmed submit
 * or clear ends with result code 13 and an "announcement" extra.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.view.widget.NoShareEditText;
import com.raltarel.view.widget.RoundRectImageView;
import app.util.ToastUtil;

import app.dialog.DialogHelper;
import app.model2.ConferenceInfo2;
import app.model2.SortableItem;
import app.store.ConferenceDao;
import app.util.ImageUtils;
import util.StringUtil;

import logging.Logger;

import trace.ClickTracer;

import java.util.List;

import app.xmpp.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingAnnounceActivity extends BaseActivity {
    public ScrollView scrollView;
    public Context context;
    public NoShareEditText announceEdit;
    /**
     * Announcement text, time and publisher id are parsed from the JSON in initViews, and each
     * stays empty when the JSON is absent or lacks its key. An empty content also decides whether
     * leaving edit mode needs confirmation and how the submit button behaves.
     */
    public String content = "";
    public String time = "";
    public String username = "";
    public String nickname = "";
    /**
     * Raw JSON from getAnnounceDescription(); it stays empty when no conference info was passed,
     * which skips parsing.
     */
    public String contentJson = "";
    /**
     * Parsed from the "type" extra; init only fills the views and attaches listeners when it
     * equals 6.
     */
    public int type;

    public RoundRectImageView speakerHead;
    //发布者
    public TextView speakerText;
    //发布时间
    public TextView timeText;
    //发布人头像的url
    public String avatarUrl = "";
    //重新编辑群公告
    public TextView editHintText;
    //提交群公告
    public TextView confirmText;
    //群公告背景框
    public LinearLayout contentLayout;
    //下划线
    public View divideLine;
    //群公告提示
    public TextView flagText;

    /**
     * Copy of getIsAdmin(); only the value 1 gets the editable layout. editMode is 0 while viewing
     * and 1 once the text is editable, and it drives the back handling.
     */
    public int confType = 0;
    public int editMode = 0;

    public ImageButton backButton;

    /**
     * 会议成员列表，用于查找公告发布者
     */
    public List<SortableItem> messages;

    public DialogHelper newAlertDialogUtil;
    /**
     * 会议信息
     */
    public ConferenceInfo2 conferenceInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even when the edit box starts
        // enabled for a new announcement.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.settingannouncement);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        init();
    }

    public final void initViews() {
        scrollView = (ScrollView) findViewById(R.id.announce_scrollview);
        contentLayout = (LinearLayout) findViewById(R.id.announce_layout);
        divideLine = findViewById(R.id.divide_line);
        speakerHead = (RoundRectImageView) findViewById(R.id.announce_speaker_head);
        speakerText = (TextView) findViewById(R.id.announce_speaker_text);
        timeText = (TextView) findViewById(R.id.announce_time_text);
        announceEdit = (NoShareEditText) findViewById(R.id.setAnnounce);
        announceEdit.setVisibility(View.VISIBLE);
        flagText = (TextView) findViewById(R.id.flag_text);
        editHintText = (TextView) findViewById(R.id.editTextView);
        confirmText = (TextView) findViewById(R.id.confirmTextView);
        backButton = (ImageButton) findViewById(R.id.title_back);
        Bundle bundle = getIntent().getExtras();
        // The extras bundle is used without a null check, so this screen must be started with
        // extras holding the "confInfo" serializable and a "type" string.
        conferenceInfo = (ConferenceInfo2) bundle.getSerializable("confInfo");
        if (conferenceInfo != null) {
            contentJson = conferenceInfo.getAnnounceDescription();
            confType = conferenceInfo.getIsAdmin();
        }
        try {
            // Keys are read in the order content, time, username, and a missing key throws and
            // skips the rest. So with only "content" and "time" present, username stays empty and
            // init later shows no speaker.
            if (!contentJson.equals("")) {
                JSONObject jsonObject = new JSONObject(contentJson);
                content = jsonObject.getString("content");
                time = jsonObject.getString("time");
                username = jsonObject.getString("username");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The literal text "null", in any case, maps to type 0; any other value is parsed as a
        // decimal integer, so "6" gives 6.
        if (bundle.getString("type").equalsIgnoreCase("null")) {
            type = 0;
        } else {
            type = Integer.valueOf(bundle.getString("type"));
        }

        // An admin with an existing announcement sees it read-only with the edit hint. An admin
        // with none starts editing at once (editMode 1), with the announcement frame and divider
        // hidden. Anyone else gets read-only text with the flag text shown and no edit controls.
        if (confType == 1) {
            flagText.setVisibility(View.GONE);
            if (!content.equals("")) {
                contentLayout.setVisibility(View.VISIBLE);
                editHintText.setVisibility(View.VISIBLE);
                editHintText.setEnabled(true);
                confirmText.setVisibility(View.GONE);
                announceEdit.setVisibility(View.VISIBLE);
                // Visible but disabled, so the text can be read but not changed until the edit
                // hint is tapped.
                announceEdit.setEnabled(false);
            } else {
                editMode = 1;
                contentLayout.setVisibility(View.GONE);
                divideLine.setVisibility(View.GONE);
                editHintText.setVisibility(View.INVISIBLE);
                confirmText.setVisibility(View.GONE);
                confirmText.setEnabled(false);
                announceEdit.setVisibility(View.VISIBLE);
                announceEdit.setEnabled(true);
            }
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            divideLine.setVisibility(View.VISIBLE);
            flagText.setVisibility(View.VISIBLE);
            announceEdit.setVisibility(View.VISIBLE);
            announceEdit.setEnabled(false);
            editHintText.setVisibility(View.GONE);
            confirmText.setVisibility(View.GONE);
        }

        initTopBar(getResources().getString(R.string.update_announcement));
    }

    /**
     * Replaces each two-character sequence of a backslash followed by n (not a real newline
     * character) with "<br>", using a literal replace rather than a regex. Example: the text a\nb,
     * stored with a real backslash, becomes a<br>b.
     */
    public static String checkEnterTag(String content) {
        Logger.log(Log.DEBUG, "hm    SettingAnnounceActivity   checkEnterTag   content==" + content);
        String tmp = content.replace("\\n", "<br>");
        Logger.log(Log.DEBUG, "hm    SettingAnnounceActivity   checkEnterTag   tmp==" + tmp);
        return tmp;
    }

    public final void init() {
        // context and the dialog helper are set on each resume because the click and dialog
        // listeners read them.
        context = this;
        newAlertDialogUtil = new DialogHelper(this);
        // Only type 6 fills the views and attaches the edit, confirm and back listeners. For any
        // other type they stay unset here, and only the hardware back key is handled, through
        // onKeyDown.
        if (type == 6) {
            if (!username.equals("")) {
                // The occupant list is fetched with the domain-qualified username, but entries are
                // matched on the bare username, and the first match supplies nickname and avatar.
                // With no match, both keep their previous values, which are empty on the first
                // run.
                messages = ConferenceDao.getInstance(context).getOtherOccupants(conferenceInfo.getId(), StringUtil.addDefaultDomain(username), true);
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).getId().equals(username)) {
                        SortableItem sortableItem = messages.get(i);
                        nickname = StringUtils.unescapeFromXMLForNickName(sortableItem.getName());
                        avatarUrl = sortableItem.getRemark();
                        break;
                    }
                }

                ImageUtils.loadAvatarForActivity(this, avatarUrl, speakerHead, R.drawable.pin_person_nophoto_50);
                // The watcher is detached before setText so that filling the box does not run
                // afterTextChanged and toggle the submit button.
                announceEdit.removeTextChangedListener(textWatcher);
                // Order matters: XML is unescaped first, then backslash-n sequences become <br>,
                // then <cem> and </cem> become square brackets. Example: <cem>hi</cem> ends up as
                // [hi].
                String text =
                        checkEnterTag(StringUtils.unescapeFromXML(content)).replaceAll("<cem>", "[").replaceAll("</cem>", "]");
                announceEdit.setText(text);
                timeText.setText(time);
                speakerText.setText(nickname);
            }

            editHintText.setOnClickListener(editClickListener);
            confirmText.setOnClickListener(confirmClickListener);
            backButton.setOnClickListener(backClickListener);
            // Removing before adding keeps a single registration, since init runs on every resume
            // and a TextView keeps a list of watchers.
            announceEdit.removeTextChangedListener(textWatcher);
            announceEdit.addTextChangedListener(textWatcher);

        }
    }

    //编辑群公告点击监听器
    public View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                // Hides the tapped edit hint and enters edit mode; the submit button is shown but
                // stays disabled until the watcher sees a change.
                v.setVisibility(View.GONE);
                editMode = 1;
                confirmText.setVisibility(View.VISIBLE);
                confirmText.setTextColor(getResources().getColor(R.color.selrano_navbar_title_text_color));
                confirmText.setEnabled(false);

                // The scroll is posted to run 200 ms after this click returns instead of inline,
                // so it reads announceEdit's Y position at that later time.
                new Handler().postDelayed(scrollRunnable, 200);

                announceEdit.setVisibility(View.VISIBLE);
                announceEdit.setEnabled(true);
                announceEdit.requestFocus();
                // Places the cursor after the last character of the existing text.
                announceEdit.setSelection(announceEdit.getText().toString().length());
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    public Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Scrolls by the edit box's Y offset within its parent, bringing its top edge to the
            // top of the scroll view.
            scrollView.scrollTo(0, (int) announceEdit.getY());
        }
    };

    //提交点击监听器
    public View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                try {
                    // The trimmed text decides the dialog. Anything with a non-space character
                    // asks to submit, while empty or whitespace-only text such as "   " asks to
                    // clear the announcement.
                    if (!announceEdit.getText().toString().trim().equals("")) {
                        showSubmitConfirmDialog();
                    } else {
                        showClearConfirm();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    public void showSubmitConfirmDialog() {
        // A fresh helper replaces the one from init, so dismissProgressDialog and onDestroy act on
        // this dialog.
        newAlertDialogUtil = new DialogHelper(this);
        newAlertDialogUtil.showAlertDialog("",
                context.getResources().getString(R.string.set_announce_hint),
                AppContext.tansStringToCorrectLanguage(R.string.cancel),
                AppContext.tansStringToCorrectLanguage(R.string.confirm),
                confirmDialogListener, cancelDialogListener);
    }

    public DialogInterface.OnClickListener confirmDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            dismissProgressDialog();
            try {
                // The untrimmed text is sent, so leading and trailing spaces are kept. Text
                // rejected by containsUnsupportedChars does not leave the screen; a toast is shown
                // and the editor stays open.
                String announcement = announceEdit.getText().toString();
                if (!announcement.equals("")) {
                    if (!StringUtil.containsUnsupportedChars(announcement)) {
                        Intent intent = new Intent();
                        intent.putExtra("announcement", announcement);
                        // Result code 13 with the "announcement" extra is how the text goes back
                        // to the caller.
                        setResult(13, intent);
                        finish();
                    } else {
                        ToastUtil.show(context.getResources().getString(R.string.cannot_contain_emoticons_in_announcement));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public final void showClearConfirm() {
        newAlertDialogUtil.showAlertDialog("",
                context.getResources().getString(R.string.clear_announce),
                AppContext.tansStringToCorrectLanguage(R.string.cancel),
                AppContext.tansStringToCorrectLanguage(R.string.confirm),
                clearDialogListener, cancelDialogListener);
    }

    public DialogInterface.OnClickListener clearDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            dismissProgressDialog();
            // Clearing is reported as an empty "announcement" under the same result code 13 as a
            // submit, so the caller tells them apart only by the empty string.
            Intent intent = new Intent();
            intent.putExtra("announcement", "");
            setResult(13, intent);
            finish();
        }
    };

    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            dismissProgressDialog();
        }
    };

    /**
     * The null check is needed because onDestroy clears the helper.
     */
    public void dismissProgressDialog() {
        if (null != newAlertDialogUtil)
            newAlertDialogUtil.dismiss();
    }

    //返回键点击监听器
    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                // Same rule as the hardware back key in onKeyDown. Leaving edit mode asks for
                // confirmation only when an announcement already existed; a brand-new draft or
                // plain viewing just closes.
                if (editMode == 1) {
                    if (content.equals("")) {
                        finish();
                    } else {
                        showQuitConfirm();
                    }
                } else {
                    finish();
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    public final void showQuitConfirm() {
        newAlertDialogUtil.showAlertDialog("",
                context.getResources().getString(R.string.quit_announce),
                AppContext.tansStringToCorrectLanguage(R.string.cancel_edit),
                AppContext.tansStringToCorrectLanguage(R.string.continnue_edit),
                cancelDialogListener, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Closing here sets no result, so the caller gets the default canceled
                        // result with no announcement extra and the edits are dropped.
                        finish();
                    }
                });
    }

    //实时监听群公告输入框中的内容
    public AnnounceTextWatcher textWatcher = new AnnounceTextWatcher();

    public class AnnounceTextWatcher implements TextWatcher {
        /**
         * Start, removed length and inserted length of the latest edit, copied in onTextChanged.
         */
        public int start = 0;

        public int before = 0;

        public int count = 0;

        @Override
        public void afterTextChanged(Editable s) {
            if (count == 0 && before > 0) {
                count = 0;
            } else {
                int end = s.length();
            }
            // 将 <cem> 标签还原为方括号，替换期间暂时移除监听以免重复回调
            String announcement = s.toString();
            announcement = announcement.replaceAll("<cem>", "[").replaceAll("</cem>", "]");
            announceEdit.removeTextChangedListener(textWatcher);
            // Replacing the whole Editable fires the watcher callbacks again, but this watcher was
            // removed just before, so there is no recursion. Typing <cem>x</cem> leaves [x] in the
            // box.
            s.replace(0, s.length(), announcement);
            // With no earlier announcement, submit shows only once the text has a non-space
            // character. With an existing one, it stays enabled for any change, including
            // clearing, which the confirm click turns into a clear request.
            if (content.equals("")) {
                if (s.length() == 0 || s.toString().trim().equals("")) {
                    confirmText.setVisibility(View.GONE);
                    confirmText.setEnabled(false);
                } else {
                    confirmText.setVisibility(View.VISIBLE);
                    confirmText.setTextColor(getResources().getColor(R.color.selrano_navbar_title_text_color));
                    confirmText.setEnabled(true);
                }
            } else {
                confirmText.setTextColor(getResources().getColor(R.color.selrano_navbar_title_text_color));
                confirmText.setEnabled(true);
            }
            // Reattached only after the replacement and button updates, so the next user edit is
            // seen again.
            announceEdit.addTextChangedListener(textWatcher);
        }

        //字符改变之前的回调
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Logger.log(Log.DEBUG,"hm    SettingAnnounceActivity   checkEnterTag   ====beforeTextChanged====s.toString()====" + s.toString());
            // s is the text before the change; when it is empty and there was no earlier
            // announcement, submit stays hidden.
            if (s.length() == 0 && content.equals("")) {
                confirmText.setVisibility(View.GONE);
                confirmText.setEnabled(false);
            }
        }

        //当字符改变的时候执行的回调
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only records the edit span; all decisions are made in afterTextChanged.
            this.start = start;
            this.count = count;
            this.before = before;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editMode == 1) {
                if (content.equals("")) {
                    finish();
                } else {
                    showQuitConfirm();
                }
            } else {
                finish();
            }
            // Returning true keeps the default back handling from also finishing the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the helper after dismissing makes dismissProgressDialog skip it from then on.
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
            newAlertDialogUtil = null;
        }
    }
}
