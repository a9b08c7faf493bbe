/*
 * Dialog that lets the user pick a list item and an ascending or descending order, then reports
 * both indices to the action callback. The constructor builds the views in init, reading the
 * initial choices from model indices 0 and 1. doLayout later resizes them from the screen size and
 * the views' measured heights, and runs on configuration changes. OK passes a two-element model
 * holding the checked list position and the order index, which mirrors the input format; both
 * buttons dismiss.
 */
package com.evtavo.office.officereader.filelist;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evtavo.office.officereader.beans.SingleChoiceList;
import com.evtavo.office.system.IControl;
import com.evtavo.office.system.IDialogAction;
import com.evtavo.office.system.beans.ADialog;

import java.util.Vector;

import net.belnofen.ysng.R;

import trace.ClickTracer;

/**
 * file list sort dialog
 */
public class SortDialog extends ADialog {
    // 列表排序/列表排序方式
    private SingleChoiceList singleChoiceList;
    private RadioGroup sortGroup;

    /**
     * @param control  IControl
     * @param context  android.content.Context
     * @param action   IDialogAction
     * @param model    Object[] Object[0]="selected item, Integer"
     *                 Object[1]="sort way, Integer"
     * @param dialogID int
     * @param style    int
     * @param listID   int
     */
    public SortDialog(IControl control, Context context, IDialogAction action, Vector<Object> model,
                      int dialogID, int style, int listID) {
        super(control, context, action, model, dialogID, style);
        init(context, listID);
    }

    /**
     * Drops the view references after the superclass cleanup; doLayout and onClick dereference
     * them, so neither may run afterwards.
     */
    public void dispose() {
        super.dispose();

        singleChoiceList = null;
        sortGroup = null;
    }

    public void doLayout() {
        // Width loses 60 px in portrait and 240 in landscape, and the offset later comes off the
        // height; e.g. a 1080 px portrait screen gives fullW 1020, offset 330 and itemW 510.
        int fullW = getContext().getResources().getDisplayMetrics().widthPixels;
        int offset = 0;
        if (control.getSysKit().isVertical(getContext())) {
            fullW -= 60;
            offset = 330;
        } else {
            fullW -= 240;
            offset = 60;
        }

        // Available height is the screen height minus the window chrome around dialogFrame minus
        // the offset. The list gets what remains after the radio group, the OK button and 20 px,
        // using measured heights that are still zero before the first layout pass.
        int fullH = getContext().getResources().getDisplayMetrics().heightPixels - (getWindow().getDecorView().getHeight() - dialogFrame.getHeight()) - offset;

        // 设置列表显示方式
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(fullW - 10, fullH - sortGroup.getHeight() - ok.getHeight() - 20);
        para.leftMargin = 5;
        para.rightMargin = 5;
        singleChoiceList.setLayoutParams(para);

        // 设置排序方式控件显示
        int itemW = fullW / 2;
        // Each order button and each action button take half the width, so each pair spans fullW.
        para = new LinearLayout.LayoutParams(itemW, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((RadioButton) sortGroup.getChildAt(0)).setLayoutParams(para);
        ((RadioButton) sortGroup.getChildAt(1)).setLayoutParams(para);
        para = new LinearLayout.LayoutParams(fullW, sortGroup.getHeight());
        para.leftMargin = 5;
        para.rightMargin = 5;
        para.gravity = Gravity.CENTER;
        sortGroup.setLayoutParams(para);

        // 设置确定、取消按钮显示
        para = new LinearLayout.LayoutParams(itemW, ViewGroup.LayoutParams.WRAP_CONTENT);
        ok.setLayoutParams(para);
        cancel.setLayoutParams(para);
    }

    /**
     * @param context android.content.Context
     * @param listID  int
     */
    public void init(Context context, int listID) {
        // The initial width assumes the 60 px portrait margin, and the list gets a placeholder
        // height of 100 until doLayout sizes it.
        int fullW = context.getResources().getDisplayMetrics().widthPixels - 60;
        int selectItem = 0;
        // Model index 0 is the preselected list item as an Integer; with no model, item 0 is
        // checked, and a negative value leaves the list unchecked.
        if (model != null) {
            selectItem = ((Integer) model.get(0)).intValue();
        }
        singleChoiceList = new SingleChoiceList(context, listID);
        if (selectItem >= 0) {
            singleChoiceList.setItemChecked(selectItem, true);
        }
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(fullW, 100);
        para.leftMargin = 5;
        para.rightMargin = 5;
        dialogFrame.addView(singleChoiceList, para);

        // 加载分隔条
        View line = new View(context);
        line.setBackgroundColor(Color.GRAY);
        dialogFrame.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        // Ascending is added first and descending second, so child index 0 means ascending and 1
        // means descending, both in the model and in onClick.
        sortGroup = new RadioGroup(context);
        sortGroup.setOrientation(RadioGroup.HORIZONTAL);
        sortGroup.setGravity(Gravity.CENTER);
        int itemW = fullW / 2;
        para = new LinearLayout.LayoutParams(itemW, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置正序按钮
        RadioButton ascending = new RadioButton(context);
        ascending.setText(R.string.dialog_ascending);
        sortGroup.addView(ascending, para);
        // 设置逆序按钮
        RadioButton descending = new RadioButton(context);
        descending.setText(R.string.dialog_descending);
        sortGroup.addView(descending, para);

        para = new LinearLayout.LayoutParams(fullW, ViewGroup.LayoutParams.WRAP_CONTENT);
        para.leftMargin = 5;
        para.rightMargin = 5;
        dialogFrame.addView(sortGroup, para);

        // Model index 1 must be 0 or 1, because getChildAt returns null for any other index and
        // setChecked would then throw.
        selectItem = 0;
        if (model != null) {
            selectItem = ((Integer) model.get(1)).intValue();
        }
        RadioButton currentSelectButton = (RadioButton) sortGroup.getChildAt(selectItem);
        currentSelectButton.setChecked(true);

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setGravity(Gravity.CENTER);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        para = new LinearLayout.LayoutParams(itemW, ViewGroup.LayoutParams.WRAP_CONTENT);
        ok = new Button(context);
        ok.setText(R.string.sys_button_ok);
        ok.setOnClickListener(this);
        buttonBar.addView(ok, para);
        cancel = new Button(context);
        cancel.setText(R.string.sys_button_cancel);
        cancel.setOnClickListener(this);
        buttonBar.addView(cancel, para);

        dialogFrame.addView(buttonBar);
    }

    /*
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View view) {
        ClickTracer.onClickStart(view);
        try{
            if (view == ok) {
                // The checked radio id is mapped back to its child index, so the caller receives
                // the same 0/1 order code that the model uses.
                int itemSelect = singleChoiceList.getCheckedItemPosition();
                // 获取当前排序方式
                int sorted = sortGroup.getCheckedRadioButtonId();
                RadioButton currentSorted = (RadioButton) sortGroup.findViewById(sorted);
                int orderSelect = sortGroup.indexOfChild(currentSorted);

                Vector<Object> newModel = new Vector<>();
                newModel.add(Integer.valueOf(itemSelect));
                newModel.add(Integer.valueOf(orderSelect));
                action.doAction(dialogID, newModel);
            }
            // Runs for OK and Cancel alike; the finally block still calls onClickEnd if the
            // callback throws.
            dismiss();
        }finally {
            ClickTracer.onClickEnd();
        }

    }

    /**
     * @param newConfig Configuration
     */
    public void onConfigurationChanged(Configuration newConfig) {
        doLayout();
    }
}
