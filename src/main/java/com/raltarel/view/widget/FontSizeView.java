/*
 * Lets the user pick one of five body font sizes from a list in which each label is drawn at the
 * size it stands for. Tapping a row saves its position as "body_size" in the user preferences and
 * closes the dialog. It then rewrites the caller's size label from the reloaded settings and
 * redraws so the check mark moves. The fontSizes field initializer runs before the constructor
 * body, which assigns context and items before calling initViews.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import java.util.List;

import dialog.DialogListener;
import app.model2.TransferTask;
import trace.ClickTracer;
import app.util.SelranoUtil;
import app.dialog.DialogHelper;

public class FontSizeView extends LinearLayout{

	public View contentView;

	public Context context;

	public TextView messageView;

	public ListView listView;

	public FontSizeAdapter adapter;

	public Button cancelButton;

	public List<String> items = null; //数据

	public View.OnClickListener cancelListener;

	public TransferTask currentItem;

	public SharedPreferences preferences;
	public DialogListener listener;
	public DialogHelper manager;
	public TextView sizeLabel;

	public FontSizeView(Context context, List<String> items, View.OnClickListener cancelListener, DialogListener listener, TextView sizeLabel) {
		super(context);

		this.context=context;
		this.items=items;
		this.cancelListener = cancelListener;
		this.listener = listener;
		this.sizeLabel = sizeLabel;
		// Called last because initViews uses the context, items and cancelListener set above.
		initViews();
	}


	/**
	 * Field initializers run after super(context) and before the constructor body, so getResources
	 * is usable here. The five entries are indexed by row position, so items must hold at most
	 * five strings.
	 */
	public float[] fontSizes = {getResources().getDimension(R.dimen.font_l_small),
			getResources().getDimension(R.dimen.font_l_middle),
			getResources().getDimension(R.dimen.font_l_big),
			getResources().getDimension(R.dimen.font_l_superbig),
			getResources().getDimension(R.dimen.font_l_mostbig)};

	public final void initViews(){
		contentView = LayoutInflater.from(context).inflate(R.layout.choose_view, this, true);

		messageView  = (TextView) contentView.findViewById(R.id.show_message);
		listView = (ListView) contentView.findViewById(R.id.choose_listview_ch);
		cancelButton = (Button) this.findViewById(R.id.cancle_button);

		cancelButton.setOnClickListener(cancelListener);

		// 获取偏好设置
		this.preferences = this.context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);

		adapter = new FontSizeAdapter(context);
		listView.setAdapter(adapter);
	}

	public TransferTask getCurrent() {
		return currentItem;
	}
	public void setCurrent(TransferTask task) {
		this.currentItem = task;
	}

	public class FontSizeAdapter extends BaseAdapter{

		public LayoutInflater inflater;

		public FontSizeAdapter(Context context) {
			// 获取LayoutInflater对象
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items== null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			String content = items.get(position);
			if(convertView==null){
				convertView = inflater.inflate(R.layout.choose_item_dialog, null);
				ViewHolder2 viewHolder=new ViewHolder2();
				viewHolder.layout= (RelativeLayout) convertView.findViewById(R.id.layout_onclik);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.choosize_name);
				viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.choosed_image);
				convertView.setTag(viewHolder);
			}
			ViewHolder2 viewHodler = (ViewHolder2) convertView.getTag();

			viewHodler.nameText.setText(content);
			// Sizes are given in pixels because getDimension already converts the dimension to px.
			viewHodler.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizes[position]);
			// A new listener on each bind captures this row's final position.
			viewHodler.layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					ClickTracer.begin(view);

					// The try/finally makes ClickTracer.end run even if the handler throws.
					try {					
						// apply updates the in-memory preferences at once and writes them to disk
						// in the background.
						preferences.edit().putInt("body_size", position).apply();

						// Dismisses through the dialog listener when one was given, otherwise
						// through manager.
						if(listener!=null){
							listener.dismiss();
						} else{
							manager.dismissAll();
						}

						int fontSize = SelranoUtil.loadUserSettings(FontSizeView.this.context).getFontSize();

						// Values 0 to 4 map to the small through super-big strings. Any other
						// value leaves the label unchanged.
						if(fontSize == 0){
							sizeLabel.setText(FontSizeView.this.context.getResources().getString(R.string.small));
						} else if(fontSize == 1){
							sizeLabel.setText(FontSizeView.this.context.getResources().getString(R.string.middle));
						} else if(fontSize == 2){
							sizeLabel.setText(FontSizeView.this.context.getResources().getString(R.string.big));
						} else if(fontSize == 3){
							sizeLabel.setText(FontSizeView.this.context.getResources().getString(R.string.more_big));
						}else if(fontSize == 4){
							sizeLabel.setText(FontSizeView.this.context.getResources().getString(R.string.super_big));
						}

						// Redraws every row so the check image follows the new choice.
						FontSizeAdapter.this.notifyDataSetChanged();
					
					} finally {
						ClickTracer.end();
					}
				}
			});

			// Read for each row. The row whose position equals the saved size gets the theme's
			// check image, and the others get none.
			int choosedPosition = SelranoUtil.loadUserSettings(FontSizeView.this.context).getFontSize();
			if(choosedPosition == position){
				// Theme indexes 0, 1 and 2 each have their own check drawable.
				if(AppContext.themeIndex == 0)
					viewHodler.checkImage.setImageResource(R.drawable.theme1_image_multipleselect_bg_pressed);
				else if(AppContext.themeIndex == 1)
					viewHodler.checkImage.setImageResource(R.drawable.theme2_image_multipleselect_bg_pressed);
				else if(AppContext.themeIndex == 2)
					viewHodler.checkImage.setImageResource(R.drawable.receive_check);
			}else {
				viewHodler.checkImage.setImageBitmap(null);
			}
			return convertView;

		}
		public class ViewHolder2{
			public TextView nameText;
			public RelativeLayout layout;
			public ImageView checkImage;
		}

	}
}
