/*
 * Shows a row of category buttons whose raw strings also serve as keys into questionMap, and lets
 * one of them be highlighted at a time. onBindViewHolder styles the button at selectedPosition as
 * focused and every other button as unfocused. Its click handler moves the selection and installs
 * a fresh QuestionAdapter on the shared question RecyclerView. selectedPosition is the only
 * mutable state, and both clicks and selectPosition write it. selectPosition changes only the
 * highlight and loads no questions, so a caller that wants both must fill the question list
 * itself.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;

import java.util.ArrayList;
import java.util.HashMap;

import bean.FaqItem;
import trace.ClickTrace;
import logging.Logger;

/**
 * 這個類別是用於顯示一組按鈕列表的 RecyclerView 適配器
 * 它會根據每個按鈕點擊事件，切換並更新問題列表的呈現。
 *
 * 主要功能：
 * 1. 顯示一組按鈕，用戶可選取不同的問題類型。
 * 需要改按按鈕的顏色，被點擊的按鈕改為白色字體和實心。
 * 2. 點擊後會根據選定的問題類型，從 questionMap 取得資料，
 *    重新設定 RecyclerView 顯示對應問題內容。
 */
public class ButtonAdapter extends RecyclerView.Adapter<ButtonAdapter.ButtonViewHolder> {

    /**
     * -1 equals RecyclerView.NO_POSITION, so no button starts highlighted and the first click has
     * no previous row to redraw.
     */
    private int selectedPosition = -1;

    private ArrayList<String> items; // 假設只傳入文字

    private QuestionAdapter questionAdapter;

    private RecyclerView recyclerView;

    private Context context;

    /**
     * Keyed by the unrendered button strings in items, so a button finds its questions only if its
     * exact string is a key here.
     */
    HashMap<String, ArrayList<FaqItem>> questionMap;

    /**
     * 這裡使用questionMap， 裝有所有的問題可以根據要顯示的類型來顯示對應類型的所有問題
     * @param items 按鈕了列表
     * @param context Activity的上下文
     * @param recyclerView 顯示所選類別問題列表的 RecyclerView
     * @param questionMap 各類別對應的所有問題
     */
    public ButtonAdapter(ArrayList<String> items, Context context, RecyclerView recyclerView, HashMap<String, ArrayList<FaqItem>> questionMap) {
        this.items = items;
        this.context = context;
        this.recyclerView = recyclerView;
        this.questionMap = questionMap;
    }

    @NonNull
    @Override
    public ButtonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 加载布局
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.button_list, parent, false);  // button_list.xml 布局文件
        return new ButtonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ButtonViewHolder holder, int position) {
        String item = items.get(position);

        if (selectedPosition == position) {
            // 选中时的样式（可自定义）
            holder.button.setBackground(ContextCompat.getDrawable(context, R.drawable.all_round_4_btn_focus));
            holder.button.setTextColor(context.getColor(R.color.white));
        } else {
            // 未选中时的样式
            holder.button.setBackground(ContextCompat.getDrawable(context, R.drawable.all_round_4_btn_no_focus));
            holder.button.setTextColor(context.getColor(R.color.oa_title_text_link_color));
        }

        // The text is rendered as HTML for display, while the unrendered string stays the lookup
        // key for questionMap.
        holder.button.setText(Html.fromHtml(item));

        // 設置按鈕的點擊事件
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTrace.onClickEnter(v);
                try {
                    int clickedPosition = holder.getBindingAdapterPosition();

                    // 取消上一个选中
                    if (selectedPosition != RecyclerView.NO_POSITION) {
                        notifyItemChanged(selectedPosition);
                    }

                    selectedPosition = clickedPosition;
                    notifyItemChanged(selectedPosition); // 通知当前选中位置重绘

                    // item is the string captured when this holder was last bound, so it matches
                    // the row that was clicked.
                    ArrayList<FaqItem> questionList = questionMap.get(item);

                    Logger.log(Log.DEBUG, "lsh.questionList" + questionList.size());

                    // Every click installs a new adapter and layout manager, replacing whatever
                    // list the previous button showed.
                    questionAdapter = new QuestionAdapter(questionList, context);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    recyclerView.setAdapter(questionAdapter);
                    questionAdapter.notifyDataSetChanged(); // 更新问题列表
                } finally {
                    ClickTrace.onClickExit();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // ViewHolder，用于绑定布局中的控件
    public class ButtonViewHolder extends RecyclerView.ViewHolder {
        public Button button;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.question_type_button);
        }
    }

    /**
     * 设置选中项的位置
     *
     * @param index 要选中的按钮位置
     */
    public void selectPosition(int index) {
        // 先取消之前的选中状态
        if (selectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(selectedPosition);
        }
        // 更新选中位置
        selectedPosition = index;
        // 通知新的选中项刷新
        notifyItemChanged(selectedPosition);
    }
}
