/*
 * Renders one clickable dialog row. The constructor stores the item and position, then inflates
 * the row layout into this view. The item's label is bound to both text views and its listener to
 * the clickable layout. The position string decides which text shows.
 */
package app.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import app.model2.ClickableItem;

public class AlertItemView extends LinearLayout {

    public View itemView;

    public ClickableItem data;
    public Context context;

    public TextView titleView;
    public LinearLayout clickableLayout;
    public LinearLayout bottomLayout;
    public View divider;
    public TextView bottomTextView;
    public String position;

    public AlertItemView(Context context, ClickableItem dataItem, String position) {
        super(context);

        this.context = context;
        data = dataItem;
        this.position = position;
        bindView();
    }

    public void bindView() {
        itemView = LayoutInflater.from(context).inflate(R.layout.alert_item_text, this);
        clickableLayout = (LinearLayout) itemView.findViewById(R.id.text_setOnclik);
        titleView = (TextView) itemView.findViewById(R.id.item_name);
        titleView.setText(data.getLabel());
        clickableLayout.setOnClickListener(data.getClickListener());
        // The label is also stored as the view's tag, so one shared listener can tell rows apart
        // through getTag.
        clickableLayout.setTag(data.getLabel());
        divider = itemView.findViewById(R.id.alert_line);
        bottomLayout = (LinearLayout) itemView.findViewById(R.id.not_bottom);
        bottomTextView = (TextView) itemView.findViewById(R.id.bottom_textview);
        bottomTextView.setText(data.getLabel());
        // Only the exact string bottom shows the plain bottom text and hides the not_bottom
        // layout; any other value, such as not_bottom, does the reverse.
        if ("bottom".equals(position)) {
            bottomLayout.setVisibility(View.GONE);
            bottomTextView.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomTextView.setVisibility(View.GONE);
        }

    }
}
