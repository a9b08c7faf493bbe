/*
 * Lets the user edit a text snippet and return it to the caller. The confirm button is visible
 * only while the field is non-empty, and tapping it returns the trimmed text under "content" with
 * result code 0, then finishes. A text watcher records where each edit happened and then rebuilds
 * emoji image spans over "<cem>name</cem>" tags in the changed range. When the activity is
 * launched with the "Clipboard" extra set to true, clipboard text is pasted in at startup, and
 * that text passes through the same watcher.
 */
package com.raltarel.civetphone.app.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.NoShareEditText;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.view.widget.CenteredImageSpan;

import selrano.emoji.EmojiIndex;

import trace.ClickTracer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编辑收藏内容方法
 */
public class CollectWordActivity extends BaseActivity {
    public NoShareEditText wordEdit;
    public ImageButton confirmButton;
    public boolean fromClipboard;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_words_edit);
        initTopBar(getResources().getString(R.string.words));
        wordEdit = (NoShareEditText) this.findViewById(R.id.word_edit);
        confirmButton = (ImageButton) this.findViewById(R.id.confirmBtn);
        confirmButton.setVisibility(View.GONE);
        wordEdit.addTextChangedListener(new TextWatcher() {
            // These fields carry the edit position from onTextChanged into the following
            // afterTextChanged call for the same edit.
            Matcher matcher = null;
            int start = 0;
            int before = 0;
            int count = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.start = start;
                this.count = count;
                this.before = before;
                if (s.length() > 0) {
                    confirmButton.setVisibility(View.VISIBLE);
                } else {
                    confirmButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For a pure deletion (count 0, before > 0) the range ends at start + before; any
                // other edit scans to the end of the text. For example, deleting 3 chars at index
                // 5 checks spans in 5..8, while typing at index 5 checks 5..length.
                int end = 0;
                if (count == 0 && before > 0) {
                    end = start + before;
                } else {
                    end = s.length();
                }
                CenteredImageSpan[] mSpans = s.getSpans(start, end, CenteredImageSpan.class);
                for (int i = 0; i < mSpans.length; i++) {
                    // Spans whose text was removed have zero length and are dropped. A span that
                    // begins exactly at an insertion point is also dropped, so the matching below
                    // can recreate it over the new text.
                    if (s.getSpanStart(mSpans[i]) == s.getSpanEnd(mSpans[i])) {
                        s.removeSpan(mSpans[i]);
                    } else if (s.getSpanStart(mSpans[i]) == start && count > 0) {
                        s.removeSpan(mSpans[i]);
                    }
                }
                if (count > 0) {
                    // Matching runs on the subsequence starting at start, so match offsets are
                    // shifted back by start. The non-greedy group keeps adjacent tags apart; for
                    // example, "hi<cem>a</cem>" inserted at 0 matches at 2..14 with group "a".
                    matcher = Pattern.compile("<cem>(.+?)</cem>").matcher(s.subSequence(start, end));

                    while (null != matcher && matcher.find()) {

                        int mStart = matcher.start() + start;
                        int mEnd = matcher.end() + start;

                        int resourceId = EmojiIndex.getResourceId(matcher.group(1));
                        // Tag names with no emoji resource (id not above 0) stay as plain text.
                        if (resourceId > 0) {

                            Drawable d = CollectWordActivity.this.context.getResources().getDrawable(resourceId);
                            // The image is drawn as a 25dp square.
                            d.setBounds(0, 0, DensityUtil.dipToPx(getResources(), 25), DensityUtil.dipToPx(getResources(), 25));
                            CenteredImageSpan span = new CenteredImageSpan(d);
                            // INCLUSIVE_EXCLUSIVE makes text inserted at the span's start fall
                            // inside it.
                            s.setSpan(span, mStart, mEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.beginClick(v);
                try {
                    String content = wordEdit.getText().toString().trim();
                    // The button is hidden only for empty text, so whitespace-only input still
                    // reaches this check and gets the prompt.
                    if (content.equals("")) {
                        showToast(context.getResources().getString(R.string.input_null_prompt));
                    }else {
                        Intent intent = new Intent();
                        intent.putExtra("content", content);
                        setResult(0, intent);
                        finish();
                    }
                } finally {
                    ClickTracer.endClick();
                }

            }
        });
        pasteClipboardText();
    }

    public void pasteClipboardText() {// 粘贴剪贴板文本
        // Only a true "Clipboard" extra triggers pasting. setText runs the watcher, so any tags in
        // the pasted text become images.
        fromClipboard = getIntent().getBooleanExtra("Clipboard", false);
        if (fromClipboard) {
            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clip.hasText()) {
                CharSequence text = clip.getText();
                wordEdit.setText(text);
            }
        }
    }
}
