/*
 * Builds a custom dialog body. One layout holding every dialog part is inflated into this view,
 * and findViews caches the parts. Each show or set method then makes groups visible or gone and
 * fills in text, listeners or images to produce one dialog style. Callers combine a title method,
 * a center-content method (message, progress, edit box, icon or clickable rows) and a button
 * method. The methods share only these view fields, so a later call can undo what an earlier one
 * set, and no method resets the whole layout.
 */
package app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.NoShareEditText;
import com.raltarel.view.widget.ByteLengthFilter;
import app.util.ToastUtil;

import app.store.ConferenceDao;

import java.util.ArrayList;
import java.util.List;

import app.model2.ClickableItem;
import app.model2.SearchBean;

import util.StringUtil;
import app.util.ImageUtils;

/**
 * 概述：自定义AlertDialog
 */
public class AlertDialogView extends RelativeLayout {
    public View dialogView; //dialog的内容

    public View dialogLine; //显示在标题下面的分割线

    public LinearLayout alertDialog; //标题

    public LinearLayout buttonLayout; //底部显示的按钮

    public RelativeLayout progressLayout; //一圈圈进度条和下面显示进度信息

    public TextView textView; //随着进度条的下面显示的进度信息

    public TextView messageView; //AlertDialog显示的文字信息

    public TextView newMessageView; //新增加style的显示的文字信息

    public TextView updateView; //AlertDialog 显示的更新文字信息

    public ImageView iconView; //AlertDialog 显示的icon图标

    public TextView titleView; //AlertDialog显示的标题

    public Button positiveButton; //AlertDialog显示的button的确定

    public Button negativeButton; //AlertDialog显示的button的取消

    public LinearLayout itemsLayout; //群标题添加的可点击的条目

    public RelativeLayout centerLayout; //去掉标题后的布局

    public NoShareEditText editText; //输入框

    public View editLine; //输入框下面的分隔线

    public LinearLayout singleButtonLayout; //单个按钮的布局

    public Button singleButton; //单个按钮

    /**
     * Alternate single button, shown only by showSingleButtonNew in place of singleButton.
     */
    public Button singleButtonNew;

    public LinearLayout iconLayout; //有icon的布局

    public LinearLayout contentLayout;//默认style

    public Context context;

    public View inflatedView;

    /**
     * Right-hand button of the two-button row, filled by showTwoButtons.
     */
    public Button sendButton;

    /**
     * Left-hand button of the two-button row, filled by showTwoButtons.
     */
    public Button shareButton;

    public LinearLayout twoButtonLayout;

    public EmojiTextView emojiMessageView; //表情文字信息

    /**
     * Inflation must come before findViews, which looks up every part in the inflated tree. The
     * context is kept for string and resource lookups and for the toast.
     */
    public AlertDialogView(Context context) {
        super(context);
        this.context = context;
        // With this view as root, the layout is attached to it and inflate returns this view.
        // inflatedView and this are therefore the same, and either can be searched.
        inflatedView = LayoutInflater.from(context).inflate(R.layout.alertdialoag_view, this);
        findViews();

    }

    public void findViews() {
        dialogView = inflatedView.findViewById(R.id.dialog_view);
        dialogLine = findViewById(R.id.dialog_line);
        alertDialog = (LinearLayout) inflatedView.findViewById(R.id.alert_dialog);
        buttonLayout = (LinearLayout) inflatedView.findViewById(R.id.buttom_button);
        progressLayout = (RelativeLayout) inflatedView.findViewById(R.id.having_progress);
        messageView = (TextView) inflatedView.findViewById(R.id.show_message);
        newMessageView = (TextView) findViewById(R.id.show_message_new);
        updateView = (TextView) findViewById(R.id.update_text);
        emojiMessageView = (EmojiTextView) findViewById(R.id.show_emoji_message);
        // noteView is declared lower in the class but is assigned here with the rest.
        noteView = (TextView) inflatedView.findViewById(R.id.show_message_note);
        iconView = (ImageView) inflatedView.findViewById(R.id.dialog_icon_flag);
        titleView = (TextView) inflatedView.findViewById(R.id.dialog_title);
        textView = (TextView) inflatedView.findViewById(R.id.show_textview);
        positiveButton = (Button) inflatedView.findViewById(R.id.enter_true);
        negativeButton = (Button) inflatedView.findViewById(R.id.enter_false);
        itemsLayout = (LinearLayout) inflatedView.findViewById(R.id.showItem);
        centerLayout = (RelativeLayout) inflatedView.findViewById(R.id.centershow);
        editText = (NoShareEditText) inflatedView.findViewById(R.id.edit_input);
        editLine = inflatedView.findViewById(R.id.edit_input_line);
        singleButtonLayout = (LinearLayout) inflatedView.findViewById(R.id.single_button_layout);
        singleButton = (Button) inflatedView.findViewById(R.id.single_button);
        singleButtonNew = (Button) inflatedView.findViewById(R.id.single_button_new);
        ProgressBar progressBar = (ProgressBar) inflatedView.findViewById(R.id.show_progressbar);
        iconLayout = (LinearLayout) inflatedView.findViewById(R.id.layout_icon);
        twoButtonLayout = (LinearLayout) inflatedView.findViewById(R.id.two_button_layout);
        sendButton = (Button) inflatedView.findViewById(R.id.send_button);
        shareButton = (Button) inflatedView.findViewById(R.id.share_button);
        contentLayout = (LinearLayout) inflatedView.findViewById(R.id.layout);
    }

    /**
     * 两个按钮，带分享按钮
     *
     * @param rightText
     * @param leftText
     * @param leftListener
     * @param rightListener
     */
    public void showTwoButtons(String rightText, String leftText, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        // Replaces the default content and the standard button row with the two-button row.
        // rightText and rightListener go to the send button, leftText and leftListener to the
        // share button; note the listener arguments come in the opposite order to the texts.
        contentLayout.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        twoButtonLayout.setVisibility(View.VISIBLE);
        sendButton.setText(rightText);
        sendButton.setOnClickListener(rightListener);
        shareButton.setText(leftText);
        shareButton.setOnClickListener(leftListener);
    }

    @SuppressLint("NewApi")
    public void setupEditText() {
        // The 50-character filter replaces any filters already set, including one from
        // setEditTextMaxLenth, so whichever of the two runs last decides the limit.
        editText.setBackground(null);
        editText.setSingleLine(false);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        // Each call adds one more watcher. The toast shows when the text reaches exactly 50
        // characters, the upper bound the filter enforces, e.g. on typing the fiftieth character
        // or on a paste cut down to 50.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 50) {
                    ToastUtil.show(context.getResources().getString(R.string.sayhi_limit));
                }
            }
        });

    }

    public TextView noteView;//note


    /**
     * 设置中心点弹出的进度条对话框,(保持和message一致)
     *
     * @param message 显示的文字信息
     */
    public void setCenterProgressDialog(String message) {
        // Shows the spinner with its text and hides the message, edit box and button row, so the
        // dialog has no buttons until a button method shows them again.
        messageView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        editText.setVisibility(View.GONE);
        editLine.setVisibility(View.GONE);
        textView.setText(message);
        buttonLayout.setVisibility(View.GONE);
    }

    /**
     * 设置要显示的编辑框
     *
     * @param message 显示的默认信息
     */
    public void setEditText(String message) {
        // The line under the edit box is hidden here even though the box itself is shown.
        editText.setVisibility(View.VISIBLE);
        editLine.setVisibility(View.GONE);
        editText.setText(message);
        messageView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
    }


    /**
     * 设置编辑框最大长度
     *
     * @param length
     */
    public void setEditTextMaxLenth(int length) {
        // Swaps the whole filter array for a single ByteLengthFilter with this limit, dropping the
        // 50-character filter from setupEditText.
        editText.setFilters(new ByteLengthFilter[]{new ByteLengthFilter(length)});
    }

    /**
     * 设置编辑框是否只能单行
     *
     * @param maxLine 如果为1 ，就是单行显示
     */
    public void setEditTextMaxLine(int maxLine) {
        // A value of 1 uses single-line mode. Any other value turns single-line off and caps the
        // visible lines at that number, e.g. 3 lets text wrap onto up to three lines.
        if (maxLine == 1) {
            editText.setSingleLine(true);
        } else {
            editText.setSingleLine(false);
            editText.setMaxLines(maxLine);
        }
    }

    /**
     * 设置编辑框显示提示语
     *
     * @param message 提示语
     */
    public void setEdittextHint(String message) {
        editText.setHint(message);
    }

    public void setUpdate(String message) {
        // Hides dialogView and the progress and edit parts, then shows the update text in their
        // place.
        dialogView.setVisibility(View.GONE);
        updateView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
        editLine.setVisibility(View.GONE);
        updateView.setText(message);
    }

    public String getEditText() {
        return editText.getText().toString();
    }

    public void showIcon(String message, int resId) {
        // The message and image views are looked up inside iconLayout on every call rather than
        // cached. resId must be a drawable resource.
        iconLayout.setVisibility(View.VISIBLE);
        TextView textView = (TextView) iconLayout.findViewById(R.id.tv_message);
        textView.setText(message);
        ImageView imageView = (ImageView) iconLayout.findViewById(R.id.iv_center_icon);
        imageView.setImageResource(resId);

    }

    public void showButtons(int right, int left, View.OnClickListener rightListener,
                            View.OnClickListener leftListener) {
        // right and left are string resource ids; the right one labels the positive button and the
        // left one the negative button.
        showDialogButtons(context.getString(right), context.getString(left), rightListener,
            leftListener);
    }

    public void setNumberKeyListener() {

        // Replaces the key listener so only the listed digits and symbols are accepted. The
        // returned input type 3 is InputType.TYPE_CLASS_PHONE.
        editText.setKeyListener(new NumberKeyListener() {
            @Override
            public int getInputType() {
                return 3;
            }

            @Override
            public char[] getAcceptedChars() {
                char[] numberChara = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '+', ',',
                    '#'};
                return numberChara;
            }
        });
    }

    public void setPasswordInput() {
        // Sets the input type independently of setNumberKeyListener; whichever of the two is
        // called last decides the input type.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void showSingleButton(String text, View.OnClickListener listener) {
        // Hides the two-button row and shows the single-button row with its original button.
        buttonLayout.setVisibility(View.GONE);
        singleButtonLayout.setVisibility(View.VISIBLE);
        singleButton.setText(text);
        singleButton.setOnClickListener(listener);
    }

    /**
     * 增加对象
     *
     * @param text
     * @param listener
     */
    public void showSingleButtonNew(String text, View.OnClickListener listener) {
        // Uses the same single-button row but hides the original button and shows the alternate
        // one in its place.
        buttonLayout.setVisibility(View.GONE);
        singleButtonLayout.setVisibility(View.VISIBLE);
        singleButton.setVisibility(View.GONE);
        singleButtonNew.setVisibility(View.VISIBLE);
        singleButtonNew.setText(text);
        singleButtonNew.setOnClickListener(listener);
    }

    public void setTextPadding() {
        // Centers the three message views vertically with 30 pixels of padding on every side,
        // since setPadding takes pixel values.
        messageView.setGravity(Gravity.CENTER_VERTICAL);
        messageView.setPadding(0x1E, 0x1E, 0x1E, 0x1E);
        newMessageView.setGravity(Gravity.CENTER_VERTICAL);
        newMessageView.setPadding(0x1E, 0x1E, 0x1E, 0x1E);
        updateView.setGravity(Gravity.CENTER_VERTICAL);
        updateView.setPadding(0x1E, 0x1E, 0x1E, 0x1E);
    }

    /**
     * 设置dialog的标题
     *
     * @param message OK布局，title为null  只显示一条横线
     *                title不为null   显示title
     * @param flag    true  显示头像，以及蓝色的标题颜色
     *                false  不显示头像，灰色的标题颜色
     */
    public void setDialogTitle(String message, boolean flag) {
        // The title row is always made visible. With flag true, the icon and dialogView show, and
        // the title, center area and both buttons get the styled backgrounds and text color. With
        // flag false, the icon and dialogView are hidden and the divider line shows, but
        // backgrounds and colors from an earlier true call remain.
        alertDialog.setVisibility(View.VISIBLE);
        // 有头像的
        if (flag) {
            iconView.setVisibility(View.VISIBLE);
            dialogView.setVisibility(View.VISIBLE);
            centerLayout.setBackgroundResource(R.color.selrano_assisted_color_main_page_bg);
            alertDialog.setBackgroundResource(R.drawable.phone_title_background);
            positiveButton.setBackgroundResource(R.drawable.phone_left_button_onclick);
            negativeButton.setBackgroundResource(R.drawable.phone_right_button_onclick);
            positiveButton.setTextColor(getResources().getColor(R.color.sure_color));
            negativeButton.setTextColor(getResources().getColor(R.color.sure_color));
        } else {
            iconView.setVisibility(View.GONE);
            dialogView.setVisibility(View.GONE);
            dialogLine.setVisibility(View.VISIBLE);
        }
        // A null title is shown as empty text.
        if (message == null) {
            titleView.setText("");
        } else {
            titleView.setText(message);
        }
    }

    public void setGroupImage(SearchBean userChatGroup) {
        // Picks the icon in four cases. No members and a blank jid load the placeholder with an
        // empty path. No members with a jid load that jid's avatar. Members with a group-chat jid
        // the current user is not in show the quit image. Any other case with members sets the
        // placeholder first, then loads the group avatar over it.
        iconView.setVisibility(View.VISIBLE);
        if (userChatGroup.getMembers().size() == 0 && StringUtil.isBlank(userChatGroup.getJid())) {
            ImageUtils.loadImage(context, "",
                iconView, R.drawable.pin_person_nophoto_74);
        } else if (userChatGroup.getMembers().size() == 0) {
            ImageUtils.loadAvatar(iconView.getContext(),
                userChatGroup
                    .getJid(),
                iconView, R.drawable.pin_person_nophoto_74);

        } else {
            // Example: three members and a group jid whose conference no longer lists the current
            // user lead to the quit image; the same group with the user still in it falls through
            // to the group avatar.
            if (!StringUtil.isBlank(userChatGroup.getJid())
                && StringUtil.isGroupChat(userChatGroup.getJid())
                && !ConferenceDao.getInstance(context).isCurrentUserInConf(
                userChatGroup.getJid())) {
                ImageUtils.loadImage(context, "", iconView, R.drawable.quit_talking);
            } else {
                iconView.setImageResource(R.drawable.pin_person_nophoto_74);

                ImageUtils.loadGroupAvatar(userChatGroup.getMembers(), context, userChatGroup.getJid(),
                    iconView);
            }
        }
    }


    public void setTitleImage(int resId) {
        // Skips the call when the icon view was not found in the layout.
        if (iconView != null) {
            iconView.setImageResource(resId);
        }
    }

    public void showBackground() {
        // Gives the default content area the main page background and shows dialogView.
        contentLayout.setBackgroundResource(R.color.selrano_assisted_color_main_page_bg);
        dialogView.setVisibility(View.VISIBLE);
    }

    public void setCenterMessage(String message) {
        // Shows the plain message and hides the progress and edit parts; the emoji, new-style and
        // update views keep whatever visibility they already had.
        messageView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
        editLine.setVisibility(View.GONE);
        messageView.setText(message);

    }


    /**
     * 设置中心点弹出的表情文字信息
     *
     * @param emojiMessage
     */
    public void setCenterEmojiMessage(String emojiMessage) {
        // Hides the same parts as setCenterMessage but writes into the emoji view with show type
        // 2. The plain message view keeps its visibility.
        emojiMessageView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
        editLine.setVisibility(View.GONE);
        emojiMessageView.setShowType(2);
        emojiMessageView.setTextString(emojiMessage);
    }

    /**
     * 设置新的style的文字信息
     *
     * @param message
     */
    public void setCenterMessageNew(String message) {
        // Works like setCenterMessage but uses the new-style text view.
        newMessageView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
        editLine.setVisibility(View.GONE);
        newMessageView.setText(message);

    }

    /**
     * 设置标题的中文显示
     *
     * @param message 传进来的String
     */
    public void setTitle(String message) {
        // Shows the title with the divider line and without the icon styling.
        setDialogTitle(message, false);
    }

    public void setTitleForShowDialog(String message) {
        // Sets the title row background. A non-null message gets the app name in brackets in
        // front, e.g. app name X and message Hi give "[X]Hi"; a null message clears the text.
        alertDialog.setVisibility(View.VISIBLE);
        alertDialog.setBackgroundResource(R.color.show_dialog);
        if (message == null) {
            titleView.setText("");
        } else {
            String appName = context.getString(com.raltarel.chat.R.string.app_name);
            titleView.setText("[" + appName + "]" + message);
        }
    }

    public void showMessage(String message, String title) {
        // Shows the message with a note under it. The title argument goes to the note view, not to
        // the title row.
        messageView.setVisibility(View.VISIBLE);
        noteView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        editText.setVisibility(View.GONE);
        editLine.setVisibility(View.GONE);
        messageView.setText(message);
        noteView.setText(title);
    }


    /**
     * 将底部按钮显示在对话框
     */
    public void showDialogButtons(String first, String second, View.OnClickListener rightListener,
                                  View.OnClickListener leftListener) {
        // Only shows and fills the standard row; it does not hide the single-button or two-button
        // rows. first and rightListener go to the positive button, second and leftListener to the
        // negative one.
        buttonLayout.setVisibility(View.VISIBLE);
        positiveButton.setText(first);
        positiveButton.setOnClickListener(rightListener);
        negativeButton.setText(second);
        negativeButton.setOnClickListener(leftListener);
    }

    public void setTextView(String message) {
        // Sets the text under the spinner without changing any visibility.
        textView.setText(message);
    }

    public void setItems(List<? extends ClickableItem> data) {
        // Hides the buttons and dialogView and adds one row per item. Rows are appended, so a
        // second call adds to the first set. The last row is marked bottom and the rest
        // not_bottom, e.g. three items give not_bottom, not_bottom, bottom. A null or empty list
        // only changes the visibility and background.
        buttonLayout.setVisibility(View.GONE);
        dialogView.setVisibility(View.GONE);
        centerLayout.setBackgroundResource(R.drawable.alert_item_style);
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (i == data.size() - 1) {
                    AlertItemView alertItemView = new AlertItemView(context, data.get(i), "bottom");
                    itemsLayout.addView(alertItemView);
                } else {
                    AlertItemView alertItemView = new AlertItemView(context, data.get(i), "not_bottom");
                    itemsLayout.addView(alertItemView);
                }

            }
        }
    }

    public void setCenterBack(String str) {
        // Only the exact string notitle hides the title row; any other value, null included, shows
        // the title on a white center background.
        if ("notitle".equals(str)) {
            centerLayout.setBackgroundResource(R.drawable.textview_style);
            alertDialog.setVisibility(View.GONE);
        } else {
            alertDialog.setVisibility(View.VISIBLE);
            centerLayout.setBackgroundColor(getResources().getColor(com.artifex.R.color.white));
        }
    }

    /** Two buttons: left is the negative one, right the positive one. */
    public void setButtons(String left, String right, View.OnClickListener leftListener,
                           View.OnClickListener rightListener) {
        // Swaps the argument order so left and leftListener land on the negative button and right
        // on the positive one.
        showDialogButtons(right, left, rightListener, leftListener);
    }

    public void setConfirmButton(String text, View.OnClickListener listener) {
        showSingleButton(text, listener);
    }

    /** The message with a note line under it. */
    public void setContent(String message, String note) {
        showMessage(message, note);
    }

    public void showEditText() {
        // Clears and shows the edit box before applying the 50-character limit and watcher, so
        // that limit replaces any earlier filters.
        setEditText("");
        setupEditText();
    }

    /** Two clickable rows in place of the buttons. */
    public void addItems(String first, String second, View.OnClickListener firstListener,
                         View.OnClickListener secondListener) {
        // The second row is the last one, so it gets the bottom style.
        List<ClickableItem> items = new ArrayList<ClickableItem>();
        items.add(item(first, firstListener));
        items.add(item(second, secondListener));
        setItems(items);
    }

    private static ClickableItem item(String label, View.OnClickListener listener) {
        ClickableItem item = new ClickableItem();
        item.setLabel(label);
        item.setClickListener(listener);
        return item;
    }

    public void setButton(String text, View.OnClickListener listener) {
        showSingleButton(text, listener);
    }

    public void setTwoButtons(String left, String right, View.OnClickListener leftListener,
                              View.OnClickListener rightListener) {
        setButtons(left, right, leftListener, rightListener);
    }

    /** The title with the dialog's icon when withIcon is set (see setDialogTitle). */
    public void setMessage(String message, boolean withIcon) {
        setDialogTitle(message, withIcon);
    }

    /** The edit box, ready for input. */
    public void showInput() {
        showEditText();
    }

    /** The standard two-button row. */
    public void showButtons() {
        // Shows the standard row with whatever text and listeners it already has.
        buttonLayout.setVisibility(View.VISIBLE);
    }

    /** The content area on its background (see showBackground). */
    public void applyLayout() {
        showBackground();
    }
}
