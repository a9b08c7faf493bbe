/*
 * Shows a verification code as a row of box TextViews backed by a 1x1 EditText that holds the real
 * input. Each edit in that field is copied into the box at the edit position, and the box
 * background switches between the filled and empty drawables. When the length reaches the box
 * count, the watcher notifies the listener, clears focus and hides the keyboard. Clicking the row
 * focuses the field and asks for the keyboard. setDefaultContent, setText and clear write to the
 * field and the boxes together, and the static accessors let the watcher and the click lambda
 * reach the instance fields.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.raltarel.civetphone.R;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import trace.ClickTrace;

public class VerifyEditText extends LinearLayout {
    public Context context;
    /**
     * Boxes are added left to right, so a box's index equals the position of the character it
     * shows.
     */
    public final List<TextView> boxes = new ArrayList<>();
    public EditText editText;
    public OnCompleteListener2 listener;
    /**
     * Either drawable may be null when the attribute is absent; setBoxBackground then leaves the
     * box's background as it was.
     */
    public Drawable filledDrawable, emptyDrawable;

    public interface OnCompleteListener2 {
        void onComplete(String content);
    }

    public VerifyEditText(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }


    public final void initViews(Context context, @Nullable AttributeSet attrs) {
        this.context = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // Attributes are read by their position in the verify_EditText styleable array, so
        // reordering that array changes which value each index returns. The defaults are 6 boxes,
        // numeric input and a 200 ms reveal delay.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.verify_EditText);
        emptyDrawable = typedArray.getDrawable(0);
        filledDrawable = typedArray.getDrawable(1);
        int textColor = typedArray.getColor(8, ContextCompat.getColor(context, android.R.color.black));
        int numberBoxes = typedArray.getInt(2, 6);
        int inputType = typedArray.getInt(4, InputType.TYPE_CLASS_NUMBER);
        int hidePwdDelayTime = typedArray.getInt(7, 200);
        // The dimension defaults are returned as given, so they are pixels, not dp.
        int boxWidth = (int) typedArray.getDimension(10, 57f);
        int boxHeight = (int) typedArray.getDimension(3, 60f);
        int boxMargin = (int) typedArray.getDimension(5, 19f);
        // The text size is converted back to sp because setTextSize(float) takes sp. For example,
        // with scaledDensity 3, the default gives 14*3+0.5 = 42 px, and 42/3+0.5 truncates to 14
        // sp.
        float textSize = pxToSp(context, typedArray.getDimension(9, spToPx(context, 14f)));
        boolean hidePWd = typedArray.getBoolean(6, false);
        typedArray.recycle();
        // Validation
        if (numberBoxes < 2) {
            numberBoxes = 2;
        }
        // Initialize the EditText
        editText = new EditText(context);
        editText.setInputType(inputType);
        // The 1x1 size keeps the field practically invisible while it can still take focus and
        // keyboard input.
        editText.setLayoutParams(new LayoutParams(1, 1));
        editText.setCursorVisible(false);
        editText.setBackground(null);
        // The length filter caps the text at the box count, so the field never holds more
        // characters than there are boxes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(numberBoxes)});

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.length() == boxes.size()) {
                    editText.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getContextOf(VerifyEditText.this).getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏软键盘
                    imm.hideSoftInputFromWindow(getEditTextOf(VerifyEditText.this).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                }

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence content, int start,  int before, int count) {
                // start is where the edit happened. Typing "3" after "12" gives start 2 and before
                // 0, and box 2 receives subSequence(2,3) = "3". Deleting that "3" gives start 2
                // and before 1, which empties box 2.
                TextView box = boxes.get(start);
                Logger.log(Log.DEBUG, "tql"+box.getText().toString());
                if (before == 0) {
                    // Everything from start to the end goes into this one box, so several
                    // characters inserted at once all land in the same box.
                    CharSequence input = content.subSequence(start, content.length());
                    Logger.log(Log.DEBUG, "tql input"+input.toString());
                    box.setText(input);
                    // The character is shown plainly first and then masked after hidePwdDelayTime
                    // milliseconds.
                    if (hidePWd) {
                        box.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        box.postDelayed(() -> box.setTransformationMethod(PasswordTransformationMethod.getInstance()), hidePwdDelayTime);
                    }
                   updateBox(VerifyEditText.this, box, getFilledDrawable(VerifyEditText.this));
                } else {
                    box.setText("");
                    updateBox(VerifyEditText.this, box, getEmptyDrawable(VerifyEditText.this));
                }

                // TextWatcher calls onTextChanged before afterTextChanged, so the listener is
                // notified before the keyboard is hidden.
                if(getListener(VerifyEditText.this) != null && content.length() == getBoxes(VerifyEditText.this).size()) {
                    getListener(VerifyEditText.this).onComplete(content.toString());
                }
            }

        });
        addView(editText);

        // Initialize the top views/boxes
        setOnClickListener(v -> {
            handleClick(this, v);
        });
        for (int i = 0; i < numberBoxes; i++) {
            TextView textView = new TextView(context);
            textView.setTextSize(textSize);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(textColor);
            // A height of 0 falls back to WRAP_CONTENT.
            LayoutParams params = new LayoutParams(boxWidth, boxHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : boxHeight);
            if (i == 0) {
                // The first box takes a left margin of -1, and every later box is spaced by
                // boxMargin.
                params.leftMargin = -1;
            } else {
                params.leftMargin = boxMargin;
            }
            textView.setLayoutParams(params);
            setBoxBackground(textView, emptyDrawable);
            addView(textView);
            boxes.add(textView);


        }

    }
    public String getContent() {
        if(TextUtils.isEmpty(editText.getText())) {
            return "";
        } else {
            return editText.getText().toString();
        }

    }

    public EditText getmEditText() {
        return editText;
    }

    /**
     * editText.setText already runs the watcher. The loop then writes the boxes again directly,
     * ignoring characters beyond the box count and emptying any boxes left over.
     */
    public void setDefaultContent(String content) {
        editText.setText(content);
        editText.requestFocus();
        int index = 0;
        for (char ch : content.toCharArray()) {
            String digit = String.valueOf(ch);
            if (index < boxes.size()) {
                TextView box = boxes.get(index);
                box.setText(digit);
                setBoxBackground(box, filledDrawable);
                index++;
            }
        }
        for (int i = index; i < boxes.size(); i++) {
            boxes.get(i).setText("");
            setBoxBackground(boxes.get(i), emptyDrawable);
        }
        // Completion is reported here only when every box got a character and the field's own
        // length differs from the box count. When the field does reach full length, the watcher's
        // check handles it instead.
        if(listener != null && index == boxes.size() && editText.length() != boxes.size()) {
            listener.onComplete(content.substring(0, index));
        }
    }

    /**
     * Writes exactly the first six characters, one box at a time, and appends each to the field,
     * so the watcher also runs once per character. The code needs at least six characters and six
     * boxes; otherwise substring or get throws.
     */
    public void setText(String mCode) {
        for(int i=0; i<6; i++) {
            boxes.get(i).setText(mCode.substring(i,i+1));
            setBoxBackground(boxes.get(i), getFilledDrawable(this));
            editText.append(mCode.substring(i,i+1));
        }
    }

    /**
     * Clearing the field makes the watcher empty box 0, and the loop then empties the rest and
     * restores the empty drawable.
     */
    public void clear() {
        editText.setText("");
        for (int i = 0; i < boxes.size(); i++) {
            TextView box = boxes.get(i);
            box.setText("");
            setBoxBackground(box, emptyDrawable);
        }
    }
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; pxToSp rounds the same way in the
     * other direction.
     */
    public final int spToPx(Context context, float sp) {
        float density = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * density + 0.5f);
    }

    public final int pxToSp(Context context, float px) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (px / fontScale + 0.5f);
    }

    public final void setBoxBackground(TextView textView, Drawable background) {
        if(background != null) {
            textView.setBackground(background);
        }
    }

    /**
     * Uses the context stored in initViews; SHOW_IMPLICIT asks for the keyboard without forcing
     * it.
     */
    public final void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void focusInput(View v) {
        editText.requestFocus();
        showKeyboard();
    }

    /**
     * ClickTrace.exit runs on both the normal and the throwing path, and the Throwable is rethrown
     * unchanged.
     */
    public static void handleClick(VerifyEditText verifyEditText, View v) {
        ClickTrace.enter(v);
        try {
            verifyEditText.focusInput(v);
            ClickTrace.exit();
        } catch (Throwable e) {
            ClickTrace.exit();
            throw e;
        }
    }

    /**
     * Despite the parameter name, the watcher also passes the empty drawable here.
     */
    public static void updateBox(VerifyEditText verifyEditText, TextView box, Drawable filledDrawable) {
        verifyEditText.setBoxBackground(box, filledDrawable);
    }

    /**
     * Returns the live, raw-typed box list, not a copy.
     */
    public static List getBoxes(VerifyEditText verifyEditText) {
        return verifyEditText.boxes;
    }

    public static Context getContextOf(VerifyEditText verifyEditText) {
        return verifyEditText.context;
    }

    public static Drawable getEmptyDrawable(VerifyEditText verifyEditText) {
        return verifyEditText.emptyDrawable;
    }

    public static Drawable getFilledDrawable(VerifyEditText verifyEditText) {
        return verifyEditText.filledDrawable;
    }

    public static EditText getEditTextOf(VerifyEditText verifyEditText) {
        return verifyEditText.editText;
    }

    public static OnCompleteListener2 getListener(VerifyEditText verifyEditText) {
        return verifyEditText.listener;
    }

    /**
     * Delegates to clear, with the same effect on the field and the boxes.
     */
    public void clearContent() {
        clear();
    }
}
