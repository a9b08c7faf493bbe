/*
 * Shows a bottom sheet listing the replies to one message, loaded through MessageDao by the
 * message's subject. The replies are split into those with text content and those without. The
 * list shows the empty-content group first and the content group second, each after a header row.
 * The sheet shares the global AppContext.isBottomDialogOpen flag with the other bottom dialogs.
 */
package com.raltarel.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.IMMessage;

import java.util.ArrayList;
import java.util.List;

import app.adapter2.ReplyMessageAdapter;
import app.message.ReplyMessage;
import app.store.MessageDao;

import trace.ClickTracer;

public class ReplyDialog {

    public Dialog dialog;
    public List<ReplyMessage> items;
    public Context context;
    public ListView listView;
    public IMMessage message;
    public ReplyMessageAdapter adapter;

    public ReplyDialog(Context context, Bundle bundle) {
        this.context = context;
        // initViews calls getSubject on this, so the bundle must hold a message under this key.
        this.message = bundle.getParcelable("immessage.key");
    }

    public void show() {
        if (!AppContext.isBottomDialogOpen) {
            dialog = new Dialog(context, R.style.BottomDialog);
            View contentView = LayoutInflater.from(context).inflate(R.layout.reply_main_bottom, null);
            initViews(contentView);
            dialog.setContentView(contentView);
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
            contentView.setLayoutParams(layoutParams);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            dialog.show();
            dialog.setOnDismissListener(ReplyDialog::onDialogDismiss);
            AppContext.isBottomDialogOpen = true;
        }
    }

    private static void onDialogDismiss(DialogInterface dialogInterface) {
        AppContext.isBottomDialogOpen = false;
    }

    public final void initViews(View contentView) {
        TextView close_dialog = contentView.findViewById(R.id.close_dialog);
        close_dialog.setOnClickListener(v -> {
            ClickTracer.onClickStart(v);
            try {
                onCloseClicked(v);
            } finally {
                ClickTracer.onClickEnd();
            }
        });
        List<ReplyMessage> replyMessages = MessageDao.getInstance(context).getReplyMessages(message.getSubject());
        List<ReplyMessage> rml = new ArrayList<>();
        List<ReplyMessage> lrml = new ArrayList<>();
        // A reply counts as having content only when its content is non-null and non-empty; null
        // and "" both go to lrml.
        for (int i = 0; i < replyMessages.size(); i++) {
            if (replyMessages.get(i).getContent() != null && !replyMessages.get(i).getContent().isEmpty()) {
                rml.add(replyMessages.get(i));
            } else {
                lrml.add(replyMessages.get(i));
            }
        }
        // Header rows are marked with reply count 404, and their sender is a fixed digit string
        // followed by the group size in parentheses, so three content replies give that string
        // plus "(3)".
        ReplyMessage r = new ReplyMessage();
        r.setReplyCount(404);
        r.setSender("2131888161" + "(" + rml.size() + ")");
        ReplyMessage l = new ReplyMessage();
        l.setReplyCount(404);
        l.setSender("2131888791"+ "(" + lrml.size() + ")");
        // Final order is the empty-content header, the empty-content replies, the content header,
        // then the content replies.
        items = new ArrayList<>();
        items.add(l);
        items.addAll(lrml);
        items.add(r);
        items.addAll(rml);
        listView = contentView.findViewById(R.id.reply_list);
        // The adapter gets the original message as well as the rows.
        adapter = new ReplyMessageAdapter(context, items, message);
        listView.setAdapter(adapter);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onCloseClicked(View v) {
        dismiss();
    }
}
