package w2;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;

/**
 * A chosen member's card in the call picker: avatar, name and a remove button that hands the
 * click (the button's tag holds the member) to the picker's listener.
 */
public class MemberTagView extends LinearLayout {

    private final ImageView image;
    private final TextView nameView;
    private final Button delBtn;

    public MemberTagView(Context context, OnClickListener removeListener) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        setPadding(40, 40, 40, 40);
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        image = new ImageView(context);
        addView(image, new LayoutParams(size, size));
        nameView = new TextView(context);
        nameView.setTextColor(Color.BLACK);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView);
        delBtn = new Button(context);
        delBtn.setText(R.string.delete);
        delBtn.setOnClickListener(removeListener);
        addView(delBtn);
    }

    public ImageView getImage() {
        return image;
    }

    public TextView getNameView() {
        return nameView;
    }

    public Button getDelBtn() {
        return delBtn;
    }
}
