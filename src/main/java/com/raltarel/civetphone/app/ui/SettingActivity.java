/*
 * Lets the user edit one text value (their own name, a signature, a chat room name, their nickname
 * in a room or a group name) and hands it back to the calling screen. The "type" extra picks one
 * of six modes, 0 to 5. initViews parses that mode, sets input limits and decides which views
 * show. init then pre-fills the old value and attaches the matching save listener. Each save
 * listener trims the text, shows a toast if it fails validation, and otherwise calls setResult
 * with a mode-specific result code and extra key, then finishes.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.ByteLengthFilter;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.view.widget.NoShareEditText;
import app.util.ToastUtil;

import gnu.inet.encoding.Stringprep;

import app.xmpp.StringUtils;

import trace.ClickTracer;

import logging.Logger;

import util.StringUtil;

/**
 * 设置用户名称和个性签名和群名称和聊天室名称和我的昵称
 */
public class SettingActivity extends BaseActivity {

    public RelativeLayout editLayout;
    public TextView goodNameText;
    public TextView dontSetText;
    public TextView introNoteText;
    public NoShareEditText nameEdit;
    public ImageView clearImage;
    /**
     * Value passed in through the "oldcontect" extra. init shows it as the starting text, or as
     * the hint in mode 1.
     */
    public String oldContent;
    public NoShareEditText introEdit;
    /**
     * Set once in initViews from the "type" extra and read again in init, so initViews must run
     * first. Values outside 0 to 5 fall to the default branches and attach no save listener.
     */
    public int mode;
    public Button saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingnameandother);
        initViews();
        // init reads mode, oldContent and the views that initViews assigns, so this order is
        // required.
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    public final void initViews() {
        editLayout = findViewById(R.id.edit_text);
        goodNameText = findViewById(R.id.goodname);
        introNoteText = findViewById(R.id.introdaction_note);
        nameEdit = findViewById(R.id.settingname);
        clearImage = findViewById(R.id.iv_clear_show_name);
        clearImage.setOnClickListener(clearListener);
        dontSetText = findViewById(R.id.dontset);
        introEdit = findViewById(R.id.setIntrodaction);
        Intent intent = getIntent();
        String flag = intent.getStringExtra("type");
        // The extra is a string: the literal "null" (any case) means mode 0. Anything else must be
        // a decimal integer, or Integer.valueOf throws.
        if (flag.equalsIgnoreCase("null")) {
            mode = 0;
        } else {
            mode = Integer.valueOf(intent.getStringExtra("type"));
        }
        oldContent = intent.getStringExtra("oldcontect");
        saveButton = findViewById(R.id.saveBtn);
        //通过过滤器将中文也当做字节来计算
        nameEdit.setFilters(new ByteLengthFilter[]{new ByteLengthFilter(32)});
        introEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means text of only spaces still hides the clear icon.
                String content = nameEdit.getText().toString().trim();
                if (content.length() > 0) {
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Sets view visibility and the title bar for each mode. Modes 1, 2 and 3 also push the
        // save button 100dp down from its layout position.
        switch (mode) {
            case 0:
                editLayout.setVisibility(View.VISIBLE);
                goodNameText.setVisibility(View.VISIBLE);
                dontSetText.setVisibility(View.INVISIBLE);
                introEdit.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                initTopBar(getResources().getString(R.string.my_name));
                break;
            case 1:
                // The signature mode edits introEdit, so the single-line name area is hidden.
                editLayout.setVisibility(View.INVISIBLE);
                dontSetText.setVisibility(View.INVISIBLE);
                introEdit.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                introNoteText.setVisibility(View.VISIBLE);
                introNoteText.setText(getResources().getString(R.string.introdaction_note));
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) saveButton.getLayoutParams();
                params1.setMargins(0, DensityUtil.dpToPx(this.getResources(), 100), 0, 0);
                saveButton.setLayoutParams(params1);

                initTopBar(getResources().getString(R.string.friend_user_sign));
                break;
            case 2:
                editLayout.setVisibility(View.VISIBLE);
                dontSetText.setVisibility(View.GONE);
                introEdit.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) saveButton.getLayoutParams();
                params2.setMargins(0, DensityUtil.dpToPx(this.getResources(), 100), 0, 0);
                saveButton.setLayoutParams(params2);
                initTopBar(getResources().getString(R.string.chat_room_name));
                break;
            case 3:
                //设置我在群中的昵称
                editLayout.setVisibility(View.VISIBLE);
                dontSetText.setVisibility(View.GONE);
                introEdit.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) saveButton.getLayoutParams();
                params3.setMargins(0, DensityUtil.dpToPx(this.getResources(), 100), 0, 0);
                saveButton.setLayoutParams(params3);
                initTopBar(getResources().getString(R.string.mynameinroom));
                break;
            case 4:
                // Replaces the 32-unit byte filter with a plain 10-char limit. Group names count
                // each char as one, whatever the script.
                nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                editLayout.setVisibility(View.VISIBLE);
                goodNameText.setVisibility(View.VISIBLE);
                dontSetText.setVisibility(View.INVISIBLE);
                introEdit.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                goodNameText.setText(getResources().getString(
                        R.string.input_new_groupname));
                initTopBar(getResources().getString(R.string.modify_groupname));
                break;
            case 5:
                editLayout.setVisibility(View.VISIBLE);
                goodNameText.setVisibility(View.VISIBLE);
                dontSetText.setVisibility(View.INVISIBLE);
                introEdit.setVisibility(View.INVISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                initTopBar(getResources().getString(R.string.update_name));
                break;

            default:
                break;
        }
    }

    public final void init() {
        switch (mode) {
            case 0:
                nameEdit.setText(oldContent);
                saveButton.setOnClickListener(nameSaveListener);
                break;
            case 1:

                // If the old value is the default signature prompt, it becomes the hint rather
                // than real text. Otherwise the user would have to delete the prompt before
                // typing.
                if (oldContent.equals(getResources().getString(
                        R.string.introduce_hint))) {
                    introEdit.setHintTextColor(getResources().getColor( R.color.text_hide_color));
                    introEdit.setHint(oldContent);
                } else {
                    introEdit.setText(oldContent);
                }
                saveButton.setOnClickListener(introSaveListener);
                break;
            case 2:
                nameEdit.setText(oldContent);
                saveButton.setOnClickListener(roomNameListener);
                break;
            case 3:
                // The stored nickname may hold XML entities, so it is unescaped before editing.
                nameEdit.setText(StringUtils.unescapeFromXML(oldContent));
                saveButton.setOnClickListener(nickNameListener);
                break;
            case 4:
                nameEdit.setText(oldContent);
                saveButton.setOnClickListener(groupNameListener);
                break;
            case 5:
                nameEdit.setText(oldContent);
                saveButton.setOnClickListener(nameSaveListener);
                break;

            default:
                break;
        }
        // Puts the cursor after the pre-filled text. In mode 1 nameEdit stays empty, so this
        // becomes position 0.
        nameEdit.setSelection(nameEdit.getText().length());
    }

    /**
     * Used by modes 0 and 5, which both return result code 3 with key "firstName".
     */
    public OnClickListener nameSaveListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Every listener pairs onClickEnter with onClickExit in finally, so the exit call
            // still runs if the body throws.
            ClickTracer.onClickEnter(arg0);
            try {
                String firstName = nameEdit.getText().toString().trim();
                // Checks run in order (empty, unsupported chars, then "@"), so only the first
                // failure is reported. For example, "  " toasts the empty-name message.
                if (firstName.length() > 0) {

                    if (!StringUtil.containsUnsupportedChars(firstName)) {
                        // A name containing "@" is refused, and the toast names that symbol.
                        if (!firstName.contains("@")) {
                            Intent intent = new Intent();
                            Logger.log(
                                    3,
                                    "tag101===firstName===" + firstName);
                            intent.putExtra("firstName", firstName);
                            setResult(3, intent);
                            finish();
                        } else {
                            ToastUtil.show(context.getResources().getString(R.string.cantincludspecialsymbol)+"@");
                        }
                    } else {
                        ToastUtil.show(context.getResources().getString(R.string.cantincludeunknownchar));
                    }
                } else {
                    ToastUtil.show(context.getResources().getString(R.string.nick_not_null));
                }
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

    /**
     * Mode 4 only needs the trimmed name to be non-empty. The 10-char input filter already limits
     * its length.
     */
    public OnClickListener groupNameListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            ClickTracer.onClickEnter(arg0);
            try {
                String name = nameEdit.getText().toString().trim();
                if (name.length() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("groupName", name);
                    // Result code 23 carries the name under "groupName".
                    setResult(23, intent);
                    finish();
                } else {
                    ToastUtil
                            .show(context.getResources().getString(R.string.no_group_blank));
                }
            } finally {
                ClickTracer.onClickExit();
            }

        }
    };
    /**
     * Mode 1 returns result code 5 with key "introduction".
     */
    public OnClickListener introSaveListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            ClickTracer.onClickEnter(arg0);
            try {
                String introduction = introEdit.getText().toString().trim();
                if (introduction.length() > 0) {
                    // Uses the same 30-char bound as introEdit's LengthFilter. Longer text gets
                    // the limit toast.
                    if (introduction.length() <= 30) {
                        Intent intent = new Intent();
                        intent.putExtra("introduction", introduction);
                        setResult(5, intent);
                        SettingActivity.this.finish();
                    } else {
                        ToastUtil.show(getResources().getString(
                                R.string.introduce_sign_limit));
                    }
                } else {
                    ToastUtil.show(getResources().getString(
                            R.string.input_null_prompt));
                }
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };
    /**
     * Mode 2 returns result code 10 with key "roomname".
     */
    public OnClickListener roomNameListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            ClickTracer.onClickEnter(arg0);
            try {
                try {
                    String name = nameEdit.getText().toString().trim();
                    if (name.length() > 0) {
                        try {
                            // Applies the Stringprep resourceprep profile to the name. If that
                            // throws, the stack trace is printed and the trimmed name is used
                            // unchanged.
                            name = Stringprep.resourceprep(name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The unsupported-char check runs on the prepared name, not the raw input.
                        if (!StringUtil.containsUnsupportedChars(name)) {
                            Intent intent = new Intent();
                            intent.putExtra("roomname", name);
                            setResult(10, intent);
                            finish();
                        } else {
                            ToastUtil.show(context.getResources().getString(R.string.hasunknownchar));
                        }
                    } else {
                        ToastUtil.show(context.getResources().getString(R.string.no_room_name_blank));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                ClickTracer.onClickExit();
            }

        }
    };

    /**
     * Mode 3 returns result code 11 with key "mynickname". The ♠ check comes before the
     * unsupported-char check, so a name failing both gets the special-symbol toast.
     */
    public OnClickListener nickNameListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            ClickTracer.onClickEnter(arg0);
            try {
                String nickName = nameEdit.getText().toString().trim();
                if (nickName.length() > 0) {
                    if (containsSpecialSymbol(nickName)) {
                        ToastUtil.show(context.getResources().getString(R.string.cantincludspecialsymbol));
                    } else {
                        if (!StringUtil.containsUnsupportedChars(nickName)) {
                            // Called on nameEdit before the result is set and the activity
                            // finishes.
                            closeInput(nameEdit);
                            Intent intent = new Intent();
                            intent.putExtra("mynickname", nickName);
                            setResult(11, intent);
                            finish();
                        } else {
                            ToastUtil.show(context.getResources().getString(R.string.cantincludeunknownchar));
                        }
                    }
                } else {
                    ToastUtil.show(context.getResources().getString(R.string.no_name_blank));
                }
            } finally {
                ClickTracer.onClickExit();
            }

        }
    };

    public OnClickListener clearListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                // Clearing the text also fires afterTextChanged, which hides the icon too. Hiding
                // it here just does it directly.
                nameEdit.setText("");
                clearImage.setVisibility(View.INVISIBLE);
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

    /**
     * Returns true when the string contains the ♠ char. Used only to reject room nicknames.
     */
    public final boolean containsSpecialSymbol(String s) {
        if (s.contains("♠") || s.contains("♠")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 计算含汉字的字符串的长度
     *
     * @param input 源字符串
     * @return 字符串数
     */
    public int getCharacterNum(final String input) {
        // Empty input gives 0. Otherwise each char counts once, and each char caught by
        // getChineseNum counts once more. For example, "ab中" gives 3 + 1 = 4.
        return input.equals("") ? 0 : (input.length() + getChineseNum(input));
    }

    /**
     * 计算源字符中中文字符的个数
     *
     * @param s 源字符串
     * @return 中文字符的个数
     */
    public int getChineseNum(String s) {
        // Counts every UTF-16 char above 0x7F, not only Chinese. Accented Latin letters and each
        // half of a surrogate pair are counted too.
        int num = 0;
        char[] myChar = s.toCharArray();
        for (int i = 0; i < myChar.length; i++) {
            //截成单字节后值改变，即非单字节字符，计为中文字符
            if ((char) (byte) myChar[i] != myChar[i]) {
                ++num;
            }
        }
        return num;
    }

}
