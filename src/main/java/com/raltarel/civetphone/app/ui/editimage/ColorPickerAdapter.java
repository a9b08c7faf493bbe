/*
 * Feeds a RecyclerView with colour swatches and reports the colour of a tapped swatch to an
 * OnColorPickedListener. The colours come either from the caller or from defaultColors, and
 * onBindViewHolder sets each row's background to the colour at its position. The click handler is
 * attached once per holder and reads the holder's current adapter position at click time, so a
 * reused holder reports the colour it is showing now. The listener can be set at any time, and
 * taps made before then are ignored.
 */
package com.raltarel.civetphone.app.ui.editimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;

import java.util.ArrayList;
import java.util.List;

import trace.ClickTracer;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder> {

    public LayoutInflater inflater;

    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }

    /**
     * Resolves twelve colour resources into ARGB ints in a fixed order; the list position is what
     * the picker shows and reports, so reordering these lines reorders the palette.
     */
    public static List<Integer> defaultColors(Context context) {
        ArrayList<Integer> colorList = new ArrayList<>();
        colorList.add(context.getResources().getColor(R.color.blue_color_picker));
        colorList.add(context.getResources().getColor(R.color.brown_color_picker));
        colorList.add(context.getResources().getColor(R.color.green_color_picker));
        colorList.add(context.getResources().getColor(R.color.orange_color_picker));
        colorList.add(context.getResources().getColor(R.color.red_color_picker));
        colorList.add(context.getResources().getColor(R.color.black));
        colorList.add(context.getResources().getColor(R.color.red_orange_color_picker));
        colorList.add(context.getResources().getColor(R.color.sky_blue_color_picker));
        colorList.add(context.getResources().getColor(R.color.violet_color_picker));
        colorList.add(context.getResources().getColor(R.color.white));
        colorList.add(context.getResources().getColor(R.color.yellow_color_picker));
        colorList.add(context.getResources().getColor(R.color.yellow_green_color_picker));

        return colorList;
    }

    /**
     * The list is kept by reference, so later changes to it appear once the adapter is notified.
     */
    public ColorPickerAdapter(@NonNull Context context, @NonNull List<Integer> colorList) {
        this.inflater = LayoutInflater.from(context);
        this.colors = colorList;
    }

    public ColorPickerAdapter(@NonNull Context context) {
        this(context, defaultColors(context));
        this.inflater = LayoutInflater.from(context);
    }

    public OnColorPickedListener listener;
    public List<Integer> colors;

    public void setListener(OnColorPickedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        holder.colorView.setBackgroundColor(colors.get(position));
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.color_picker_item_list, parent, false);
        return new ColorViewHolder(view);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public View colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_picker_view);
            // The try/finally records the trace exit even if the listener throws.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickEnter(v);
                    try {
                        if (listener != null) {
                            listener.onColorPicked(colors.get(getAdapterPosition()));
                        }
                    }finally {
                        ClickTracer.onClickExit();
                    }
                }
            });
        }
    }
}
