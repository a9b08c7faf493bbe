/*
 * Shows one category's FAQ entries as expandable rows. Each bind sets the HTML-rendered question
 * and answer, resets the row to collapsed, and installs a click handler that opens or closes the
 * answer. ButtonAdapter creates a new instance whenever a category button is clicked. The open or
 * closed state is read only from the answer view's visibility, so it is lost whenever a row is
 * rebound.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;

import java.util.ArrayList;

import bean.FaqItem;
import trace.ClickTrace;

/**
 * RecyclerView 的 Adapter，用來顯示問題與答案列表
 * 可依點擊事件動態切換答案顯示與隱藏。
 *
 * 這裡使用questions， 裝有某一種類型的所有問題，根據不同的類型裝的list不一樣。
 * 問題與答案文字以 Html.fromHtml 轉換後顯示。
 */
public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {

    /**
     * 問題項目清單
     */
    private ArrayList<FaqItem> questions;

    /**
     * 用於載入 drawable 資源的上下文
     */
    private Context context;

    /**
     * 建構子
     *
     * @param questions 問題列表資料
     * @param context   上下文
     */
    public QuestionAdapter(ArrayList<FaqItem> questions, Context context) {
        // questions must be non-null, since getItemCount and onBindViewHolder read it directly.
        this.questions = questions;
        this.context = context;
    }

    /**
     * ViewHolder 初始化器，將 UI 元件綁定
     */
    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView answerView;
        public ImageView iconView;
        public RelativeLayout buttonView;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.question_title);
            answerView = itemView.findViewById(R.id.question_answer);
            buttonView = itemView.findViewById(R.id.question_btn);
            iconView = itemView.findViewById(R.id.question_icon);
        }
    }

    /**
     * 建立 ViewHolder 並載入 layout 檔案
     */
    @NonNull
    @Override
    public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 加载布局
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.question_list, parent, false);  // question_list.xml 布局文件
        return new QuestionViewHolder(view);
    }

    /**
     * 綁定資料與點擊事件
     */
    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        FaqItem question = questions.get(position);

        // Both strings go through Html.fromHtml, so markup inside FaqItem text is rendered rather
        // than shown literally.
        holder.titleView.setText(Html.fromHtml(question.getQuestion()));
        holder.answerView.setText(Html.fromHtml(question.getAnswer()));

        // Expanded state lives only in the views, not in FaqItem. Binding resets the visibility,
        // icon and background to collapsed, so a recycled row never keeps its view's last state.
        holder.answerView.setVisibility(View.GONE);
        holder.iconView.setBackground(ContextCompat.getDrawable(context,R.drawable.icon_download));
        holder.buttonView.setBackground(ContextCompat.getDrawable(context, R.drawable.question_no_focus));
        // Each bind replaces the previous listener with one that uses this holder's own views, so
        // it always toggles the row the holder currently shows.
        holder.buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTrace.onClickEnter(v);
                try {
                    // 切換答案顯示／隱藏
                    if (holder.answerView.getVisibility() == View.VISIBLE) {
                        holder.answerView.setVisibility(View.GONE);
                        holder.iconView.setBackground(ContextCompat.getDrawable(context,R.drawable.icon_download));
                        holder.buttonView.setBackground(ContextCompat.getDrawable(context, R.drawable.question_no_focus));
                    } else {
                        holder.answerView.setVisibility(View.VISIBLE);
                        holder.iconView.setBackground(ContextCompat.getDrawable(context,R.drawable.icon_up_arrow));
                        holder.buttonView.setBackground(ContextCompat.getDrawable(context, R.drawable.question_focus));
                    }
                } finally {
                    ClickTrace.onClickExit();
                }
            }
        });
    }

    /**
     * 回傳項目數量
     */
    @Override
    public int getItemCount() {
        // Counts the list of the category this adapter was built for; the count changes only when
        // ButtonAdapter installs a new adapter.
        return questions.size();
    }
}
