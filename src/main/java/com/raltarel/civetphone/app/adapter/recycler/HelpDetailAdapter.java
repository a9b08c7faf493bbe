/*
 * Lists help phone entries with a localized title, description, number and logo, and turns a tap
 * on a row into a confirmed call. The row click stores the tapped number in phoneNumber, creates a
 * new AlertDialogUtil in dialogHelper and opens a confirmation wired to cancelListener and
 * callListener. Those two listeners read the same fields later, so they act on whichever row was
 * tapped last. Confirming dismisses the outer dialog given to the constructor and, depending on
 * the number's first digit, routes the number either to an in-app SIP call or to
 * SelranoMainActivity's phone call.
 */
package com.raltarel.civetphone.app.adapter.recycler;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.SipCallScreenActivity;

import util.AccountHelper;
import util.CallManager;
import util.StringUtil;
import util.ImageLoader2;
import dialog.AlertDialogUtil;
import logging.Logger;
import trace.ClickTrace;

import bean.HelpItem;

import java.util.List;

/**
 * RecyclerView 適配器，顯示幫助電話列表
 * 使用自定義對話框提示用戶確認撥號
 */
public class HelpDetailAdapter extends RecyclerView.Adapter<HelpDetailAdapter.HelpDetailViewHolder> {

    // 幫助項目資料列表
    private List<HelpItem> helpItems;

    // 要撥打的電話號碼
    private String phoneNumber = "";

    // 對話框工具類
    private AlertDialogUtil dialogHelper;

    // 應用的上下文
    private Context context;

    // 主對話框實例
    private Dialog dialog;


    /**
     * 構造函數
     * @param helpItems 幫助資料列表
     * @param context 應用上下文
     * @param dialog 對話框實例
     */
    public HelpDetailAdapter(List<HelpItem> helpItems, Context context, Dialog dialog) {
        // callListener dismisses the dialog passed here on both of its branches, so it must be
        // non-null before any call is confirmed.
        this.helpItems = helpItems;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {
        // Logs the list size on every call, and RecyclerView asks for the count often.
        Logger.log(Log.DEBUG, "lsh==helpDetails.size()" + helpItems.size());
        return helpItems.size();
    }

    /**
     * 發起電話撥打操作
     * @param phoneNumber 要撥打的電話號碼
     */
    public void startCall(String phoneNumber) {
        // Hands CallManager an empty first argument and false along with the number; only
        // callListener's internal-number branch reaches this method.
        CallManager.getInstance().makeCall("", false, context, phoneNumber);
    }

    @NonNull
    @Override
    public HelpDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 加載列表項頁面
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.help_call_list, parent, false);

        // 創建 ViewHolder
        return new HelpDetailViewHolder(view);
    }

    /**
     * 根據當前語言獲取對應的說明文字
     * 支援四種語言：中文(簡體)、中文(繁體)、英文、日文
     */
    private String getLocalizedIllustrate(HelpItem item) {
        // Each branch calls AccountHelper.getLanguage() again. The codes "cn", "tw", "en" and "ja"
        // pick the matching field, and any other code, for example "fr", falls through to the
        // English text.
        if (AccountHelper.getLanguage().equals("cn")) {
            // 中文(簡體)
            return item.getIllustrateCn();
        } else if (AccountHelper.getLanguage().equals("tw")) {
            // 中文(繁體)
            return item.getIllustrateTw();
        } else if (AccountHelper.getLanguage().equals("en")) {
            // 英文
            return item.getIllustrateEn();
        } else if (AccountHelper.getLanguage().equals("ja")) {
            // 日文
            return item.getIllustrateJa();
        } else {
            // 預設使用英文
            return item.getIllustrateEn();
        }
    }

    /**
     * 根據當前語言獲取對應的標題文字
     * 支援四種語言：中文(簡體)、中文(繁體)、英文、日文
     */
    private String getLocalizedTitle(HelpItem item) {
        // Chooses the language the same way as getLocalizedIllustrate, and the chosen title is
        // also the name placed into the call confirmation prompt.
        if (AccountHelper.getLanguage().equals("cn")) {
            // 中文(簡體)
            return item.getTitleCn();
        } else if (AccountHelper.getLanguage().equals("tw")) {
            // 中文(繁體)
            return item.getTitleTw();
        } else if (AccountHelper.getLanguage().equals("en")) {
            // 英文
            return item.getTitleEn();
        } else if (AccountHelper.getLanguage().equals("ja")) {
            // 日文
            return item.getTitleJa();
        } else {
            // 預設使用英文
            return item.getTitleEn();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull HelpDetailViewHolder holder, int position) {
        // 取得目前位置的幫助項目
        HelpItem item = helpItems.get(position);

        // 設定標題
        holder.titleView.setText(getLocalizedTitle(item));

        // 设置说明
        holder.illustrateView.setText(getLocalizedIllustrate(item));

        // 顯示號碼
        holder.numberView.setText(item.getNumber());

        // 加載 logo 圖片
        ImageLoader2.loadImage(context, item.getLogoUrl(), holder.logoView, R.drawable.help_zentaria);
    }

    /**
     * ViewHolder 內部類別，持有並管理列表項中的各 UI 元件
     */
    public class HelpDetailViewHolder extends RecyclerView.ViewHolder {

        // 標題顯示文字欄位
        public TextView titleView;

        // 電話或簡介說明文字
        public TextView illustrateView;

        // 顯示電話號碼的文字欄位
        public TextView numberView;

        // logo 圖示
        public ImageView logoView;

        // 最外圍整列的點擊按鈕容器
        public RelativeLayout blockButton;

        /**
         * 構造函數，綁定元件與初始化
         * @param itemView 每列資料的根視圖
         */
        public HelpDetailViewHolder(View itemView) {
            super(itemView);

            // 基本文字元件綁定
            titleView = itemView.findViewById(R.id.help_title);
            illustrateView = itemView.findViewById(R.id.help_illustrate);
            numberView = itemView.findViewById(R.id.help_num);
            // The whole row container, not a single icon, receives the tap.
            blockButton = itemView.findViewById(R.id.help_block_btn);
            ImageView callIcon = itemView.findViewById(R.id.call_icon);
            logoView = itemView.findViewById(R.id.zentaria_logo);

            // 點擊事件
            blockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTrace.onClickEnter(v);
                    try {
                        // 顯示確認對話框，帶入位置與對應幫助項目
                        int position = getBindingAdapterPosition();

                        // NO_POSITION means the holder is not currently bound to a row, for
                        // example during a removal animation, so the tap is ignored instead of
                        // reading a wrong index.
                        if (position != RecyclerView.NO_POSITION) {
                            HelpItem item = helpItems.get(position);
                            // Kept in a field rather than passed along, because cancelListener and
                            // callListener are single instances created once per adapter and read
                            // phoneNumber when they fire.
                            phoneNumber = item.getNumber();
                            dialogHelper = new AlertDialogUtil(context);

                            dialogHelper.showConfirmDialog(context,
                                    cancelListener,
                                    callListener,
                                    "與「" + getLocalizedTitle(item) + "」進行通話？", "",
                                    context.getResources().getString(R.string.label_Cancel),
                                    context.getResources().getString(R.string.confirm_the_call));
                        }
                    } finally {
                        ClickTrace.onClickExit();
                    }
                }
            });
        }
    }

    /**
     * 對話框取消按鈕的點擊事件處理
     * 當用戶點擊取消按鈕時，關閉對話框而不執行撥打操作
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        // Only closes the confirmation; phoneNumber keeps the last tapped number until the next
        // row tap overwrites it.
        @Override
        public void onClick(View v) {
            ClickTrace.onClickEnter(v);
            try {
                // dialogHelper stays null until the first row tap creates it.
                if (dialogHelper != null) {
                    dialogHelper.dismiss();
                }
            } finally {
                ClickTrace.onClickExit();
            }
        }
    };

    /**
     * 對話框撥號按鈕的點擊事件處理
     * 當用戶點擊撥號按鈕時，關閉對話框並撥打電話
     */
    private View.OnClickListener callListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTrace.onClickEnter(v);
            try {
                // 關閉提示框
                if (dialogHelper != null) {
                    dialogHelper.dismiss();
                }

                // 判斷號碼是否為內線電話
                if (StringUtil.isNotEmpty(phoneNumber) && phoneNumber.startsWith("5")) {
                    // 發起內線通話
                    startCall(phoneNumber);

                    // 關閉主視窗自訂dialog
                    dialog.dismiss();

                    // 創建內部分機通話介面
                    Intent i = new Intent(context, SipCallScreenActivity.class);
                    // These extras tell SipCallScreenActivity that this is an outgoing call to the
                    // number in "contact", with an empty "userJid".
                    i.putExtra("from", "call");
                    i.putExtra("userJid", "");
                    i.putExtra("contact", phoneNumber);
                    context.startActivity(i);
                } else {
                    // 撥打外線電話
                    // 關閉主視窗自訂dialog
                    dialog.dismiss();

                    // 使用系統撥號功能
                    if (SelranoMainActivity.getInstance() != null) {
                        // The number is dialed only when SelranoMainActivity has a live static
                        // instance; otherwise the outer dialog is already closed and nothing is
                        // dialed.
                        SelranoMainActivity.getInstance().callPhone(phoneNumber);
                    }
                }
            } finally {
                ClickTrace.onClickExit();
            }
        }
    };
}
