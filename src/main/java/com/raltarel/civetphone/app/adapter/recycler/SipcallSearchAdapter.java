package com.raltarel.civetphone.app.adapter.recycler;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;

import java.util.ArrayList;
import java.util.List;

import app.dialog.DialogHelper;
import app.util.ImageUtils;
import model.SearchItem;

/**
 * The call search results (SearchItem): head, name with the search word marked, department and
 * phone; a call button and, for people who are not contacts yet (type 1: searching the company
 * directory), an add button. The row and its buttons carry the item as tag; a tap on a row also
 * reaches the item listener with its position.
 */
public class SipcallSearchAdapter extends RecyclerView.Adapter<ClickViewHolder<SearchItem>> {

    private final Context context;
    private final RecyclerView recyclerView;
    private final DialogHelper dialogHelper;
    private final View.OnClickListener callListener;
    private final View.OnClickListener addFriendListener;
    private final View.OnClickListener itemListener;
    private final int type;
    private List<SearchItem> items = new ArrayList<SearchItem>();
    private String keyWord;
    private ClickViewHolder.OnItemClickListener onItemClickListener;

    public SipcallSearchAdapter(Context context, RecyclerView recyclerView, DialogHelper dialogHelper,
                                View.OnClickListener callListener, View.OnClickListener addFriendListener,
                                View.OnClickListener itemListener, int type) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.dialogHelper = dialogHelper;
        this.callListener = callListener;
        this.addFriendListener = addFriendListener;
        this.itemListener = itemListener;
        this.type = type;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setData(List<SearchItem> items) {
        this.items = items != null ? items : new ArrayList<SearchItem>();
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(ClickViewHolder.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private CharSequence marked(String text) {
        if (text == null) return "";
        if (keyWord == null || keyWord.isEmpty()) return text;
        int at = text.toLowerCase().indexOf(keyWord.toLowerCase());
        if (at < 0) return text;
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(Color.rgb(0x1e, 0x88, 0xe5)), at, at + keyWord.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    public ClickViewHolder<SearchItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = context.getResources().getDisplayMetrics().density;
        final LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (10 * density);
        row.setPadding(pad, pad, pad, pad);
        final ImageView head = new ImageView(context);
        row.addView(head, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
        LinearLayout text = new LinearLayout(context);
        text.setOrientation(LinearLayout.VERTICAL);
        text.setPadding(pad, 0, pad, 0);
        final TextView name = new TextView(context);
        name.setTextColor(Color.BLACK);
        text.addView(name);
        final TextView detail = new TextView(context);
        detail.setTextColor(Color.GRAY);
        text.addView(detail);
        row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        final Button add = new Button(context);
        add.setText(R.string.add);
        row.addView(add);
        final Button call = new Button(context);
        call.setText(R.string.voice_call);
        row.addView(call);
        return new ClickViewHolder<SearchItem>(row, onItemClickListener) {
            @Override
            public void bind(SearchItem item) {
                ImageUtils.loadAvatarOrDefault(context, item.getJid(), null, head, R.drawable.pin_person_nophoto_74);
                name.setText(marked(item.getName()));
                String department = item.getDepartment();
                detail.setText(marked((department == null ? "" : department + "  ") + (item.getPhone() == null ? "" : item.getPhone())));
                row.setTag(item);
                call.setTag(item);
                call.setOnClickListener(callListener);
                add.setTag(item);
                add.setOnClickListener(addFriendListener);
                add.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
                if (itemListener != null) {
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemListener.onClick(v);
                            if (itemClickListener != null) itemClickListener.onItemClick(v, getAdapterPosition());
                        }
                    });
                }
            }
        };
    }

    @Override
    public void onBindViewHolder(ClickViewHolder<SearchItem> holder, int position) {
        holder.itemClickListener = onItemClickListener;
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
