/*
 * Presents a list of NoticeInfo entries under a confirm button, each row showing a title, content
 * and an icon. The constructor stores the items and both listeners before initViews runs.
 * initViews inflates the layout, wires the confirm button and attaches the inner adapter, which
 * reads the outer items list. Every row passes the same itemClickListener the clicked row, whose
 * tag is that row's NoticeInfo. currentItem is only stored and returned through getCurrent and
 * setCurrent.
 */
package com.raltarel.view.widget;

import android.content.Context;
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

import java.util.List;

import app.model2.NoticeInfo;
import app.model2.TransferTask;
import app.util.SelranoUtil;
import app.dialog.DialogHelper;

public class EmergencyView extends LinearLayout {

	public View contentView;

	public Context context;

	public ListView listView;

	public EmergencyAdapter adapter;

	public Button confirmButton;

	public List<NoticeInfo> items = null; //数据

	public View.OnClickListener confirmListener;
	public View.OnClickListener itemClickListener;

	public TransferTask currentItem;

	public EmergencyView(Context context, List<NoticeInfo> items, View.OnClickListener confirmListener,  View.OnClickListener itemClickListener, DialogHelper dialogHelper) {
		super(context);

		// 读取字号尺寸（结果未使用）
		getResources().getDimension(R.dimen.font_l_small);
		getResources().getDimension(R.dimen.font_l_middle);
		getResources().getDimension(R.dimen.font_l_big);
		getResources().getDimension(R.dimen.font_l_superbig);
		getResources().getDimension(R.dimen.font_l_mostbig);

		this.context=context;
		// Stored before initViews because the adapter created there reads items, and the confirm
		// button takes confirmListener.
		this.items=items;
		this.confirmListener = confirmListener;
		this.itemClickListener = itemClickListener;

		initViews();
	}

	public final void initViews(){
		contentView = LayoutInflater.from(context).inflate(R.layout.emergency_view, this, true);

		listView = (ListView) contentView.findViewById(R.id.choose_listview_ch);
		confirmButton = (Button) this.findViewById(R.id.confirm_button);

		confirmButton.setOnClickListener(confirmListener);
		
		// 获取偏好设置
		this.context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);

		adapter = new EmergencyAdapter(context);
		listView.setAdapter(adapter);
	}

	public TransferTask getCurrent() {
		return currentItem;
	}
	public void setCurrent(TransferTask task) {
		this.currentItem = task;
	}

	public class EmergencyAdapter extends BaseAdapter{

		public LayoutInflater inflater;

		public EmergencyAdapter(Context context) {
			// 获取LayoutInflater对象
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list gives zero rows.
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
			String title = items.get(position).getTitle();
			String prompt = items.get(position).getContent();
			// The value from getCount is passed to setImageResource, so each NoticeInfo must carry
			// a drawable resource id in that field.
			int imageId = items.get(position).getCount();
			// Only new rows are inflated and given a holder. Recycled rows reuse the holder stored
			// in their tag.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.emergency_choose_item, null);
				ViewHolder2 viewHolder=new ViewHolder2();
				viewHolder.layout= (RelativeLayout) convertView.findViewById(R.id.layout_onclik);
				viewHolder.titleText = (TextView) convertView.findViewById(R.id.choosize_name);
				viewHolder.promptText = (TextView) convertView.findViewById(R.id.choosize_prompnt);
				ImageView checkImage = (ImageView) convertView.findViewById(R.id.choosed_image);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.head_icon);
				convertView.setTag(viewHolder);
			}
			ViewHolder2 viewHodler = (ViewHolder2) convertView.getTag();

			viewHodler.titleText.setText(title);
			viewHodler.promptText.setText(prompt);
			viewHodler.iconView.setImageResource(imageId);

			// Set on every bind, not only at inflation, so a recycled row reports the item it now
			// shows rather than the one it first held.
			viewHodler.layout.setTag(items.get(position));
			viewHodler.layout.setOnClickListener(itemClickListener);
			return convertView;

		}

		/**
		 * Caches a row's views so binding skips repeated lookups.
		 */
		public class ViewHolder2{
			public RelativeLayout layout;
			public ImageView iconView;
			public TextView titleText;
			public TextView promptText;
		}
	}
}
