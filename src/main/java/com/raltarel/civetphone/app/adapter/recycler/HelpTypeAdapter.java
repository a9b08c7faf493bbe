/*
 * Shows category labels as a tab-like list, drawing the label at selectedIndex bold and
 * underlined, and reports each choice through OnTypeSelectedListener. The constructor already
 * reports the first category, so the caller's listener runs once before the adapter is attached
 * and must be ready at that point. Later clicks move selectedIndex, mark the old and new rows for
 * redraw, and report the clicked category.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;

import java.util.List;

import trace.ClickTrace;

/**
 * 類別選擇按鈕集合 RecyclerView Adapter
 * 負責將傳入的類別字串清單顯示為可點選列表，並設定點選狀態與底線樣式。
 * 當使用者點選某項目時，會透過 callback 告知外部選取的類別。
 */
public class HelpTypeAdapter extends RecyclerView.Adapter<HelpTypeAdapter.HelpTypeViewHolder> {

    /** 類別資料清單 */
    private List<String> types;

    /** 選取回呼介面，用來通知點選的類別 */
    private OnTypeSelectedListener listener;

    /** 目前被選中的位置索引，預設選第一個 */
    private int selectedIndex = 0;

    /**
     * 建構子：初始化資料與回呼監聽器
     *
     * @param types    類別資料清單
     * @param listener 點選事件回呼
     */
    public HelpTypeAdapter(List<String> types, OnTypeSelectedListener listener) {
        this.types = types;
        this.listener = listener;

        // 初始化時，預設回傳第一個類別
        if (!types.isEmpty()) {
            // The listener is invoked here directly, so it must be non-null whenever types is
            // non-empty; an empty list reports nothing and leaves selectedIndex at 0 with no row
            // to highlight.
            listener.onTypeSelected(types.get(0));
        }
    }

    /**
     * 建立 ViewHolder：載入 layout 並建立對應 View
     */
    @NonNull
    @Override
    public HelpTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.help_detail_button, parent, false);
        return new HelpTypeViewHolder(view);
    }

    /**
     * 綁定資料與事件：設定文字、是否選中的樣式、以及點擊事件
     */
    @Override
    public void onBindViewHolder(@NonNull HelpTypeViewHolder holder, int position) {
        holder.labelView.setText(types.get(position));

        // 根據選取狀態，切換樣式（粗體、底線、文字顏色）
        if (position == selectedIndex) {
            holder.labelView.setTypeface(null, Typeface.BOLD);
            holder.underlineView.setVisibility(View.VISIBLE);
            holder.labelView.setTextColor(Color.parseColor("#17181A"));
        } else {
            holder.labelView.setTypeface(null, Typeface.NORMAL);
            holder.underlineView.setVisibility(View.GONE);
            holder.labelView.setTextColor(Color.parseColor("#585C69"));
        }

        holder.labelView.setOnClickListener(v -> {
            class ClickHelper {
                void performClick(View view) {
                    int pos = holder.getAdapterPosition();
                    // NO_POSITION means the holder is detached from the data, so the click is
                    // dropped and the selection stays as it was.
                    if (pos == RecyclerView.NO_POSITION) return;

                    // Example: with row 0 selected, clicking row 2 sets selectedIndex to 2 and
                    // marks rows 0 and 2 changed, so both are restyled on rebind. Clicking the row
                    // that is already selected marks it twice and reports the same category again.
                    int oldIndex = selectedIndex;
                    selectedIndex = pos;

                    notifyItemChanged(oldIndex);  // 更新舊選項
                    notifyItemChanged(selectedIndex);  // 更新新選項

                    if (listener != null) {
                        listener.onTypeSelected(types.get(pos));  // 通知外部類別已更換
                    }
                }
            }
            // onClickExit sits in the finally block, so the trace pair closes even if the listener
            // throws.
            ClickTrace.onClickEnter(v);
            try{
            ClickHelper clickHelper = new ClickHelper();
            clickHelper.performClick(v);
            }finally{ClickTrace.onClickExit();}
        });
    }

    /**
     * 回傳項目數量
     */
    @Override
    public int getItemCount() {
        return types.size();
    }

    /**
     * ViewHolder 定義：用來儲存並管理每個 View 元件參考
     */
    public class HelpTypeViewHolder extends RecyclerView.ViewHolder {
        /** 類別文字標籤 */
        public TextView labelView;

        /** 被選中時顯示的底線 */
        public View underlineView;

        /**
         * 建構子，初始化 View 元件
         */
        public HelpTypeViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.help_type_button);
            underlineView = itemView.findViewById(R.id.click_underLine);
        }
    }

    /**
     * 類別選取事件的回呼介面
     */
    public interface OnTypeSelectedListener {
        void onTypeSelected(String type);
    }
}
