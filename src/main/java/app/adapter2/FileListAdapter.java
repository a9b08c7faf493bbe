/*
 * Feeds a list of TransferTask items to an Android list, one row per task with an icon and the
 * task name. getView reuses each row's inflated views through a FileViewHolder kept as the row
 * tag. It shows a folder icon for running tasks and otherwise picks a format icon from the name's
 * extension via getIconForExtension. setFiles swaps the whole list, requests a redraw and clears
 * pendingRefresh.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import java.util.List;

import app.model2.TransferTask;
import app.util.ImageLoader;

/**
 * 文件显示列表适配器类
 */

public class FileListAdapter extends BaseAdapter {

	public LayoutInflater inflater;

	public List<TransferTask> files;

	public Context context;

	/**
	 * Cleared by setFiles after the redraw is requested; nothing in this class reads it.
	 */
	public boolean pendingRefresh;

	/**
	 * 根据文件后名，返回对应图标
	 */
	public final int getIconForExtension(String extension) {
		// Matching ignores case, so "PDF" and "pdf" both give format_pdf; any extension not
		// listed, including an empty one, falls through to format_file.
		if (extension.equalsIgnoreCase("pdf"))

			return R.drawable.format_pdf;

		if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx"))

			return R.drawable.format_xls;

		if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx"))

			return R.drawable.format_doc;

		if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx"))

			return R.drawable.format_ppt;

		if (extension.equalsIgnoreCase("mp3"))

			return R.drawable.format_mp3;

		if (extension.equalsIgnoreCase("mp4"))

			return R.drawable.format_mp4;

		if (extension.equalsIgnoreCase("rar"))

			return R.drawable.format_rar;

		if (extension.equalsIgnoreCase("zip"))

			return R.drawable.format_zip;

		return R.drawable.format_file;

	}

	public FileListAdapter(Context context, List<TransferTask> trasferGroups) {
		this.files = trasferGroups;

		this.context = context;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setFiles(List<TransferTask> files) {

		this.files = files;

		notifyDataSetChanged();

		pendingRefresh = false;

	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list rather than failing.
		return this.files == null ? 0 : this.files.size();
	}

	@Override
	public Object getItem(int position) {
		return this.files == null ? null : this.files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class FileViewHolder {
		public ImageView icon;
		public TextView nameView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// Unlike getCount, this assumes files is non-null, which holds whenever getCount has
		// reported rows.
		TransferTask file = this.files.get(position);

		FileViewHolder holder;
		// reuse views
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.choose_sort_files, null);
			// configure view holder
			holder = new FileViewHolder();
			holder.icon = (ImageView) rowView.findViewById(R.id.file_image);
			holder.nameView = (TextView) rowView.findViewById(R.id.file_name);
			rowView.setTag(holder);
		}
		else {
			holder = (FileViewHolder) rowView.getTag();
		}

		if (file.isRunning()) {
			holder.icon.setImageResource(R.drawable.folder);

		}
		else {
			String fileName = file.getName();

			// Takes everything after the last dot: "report.final.PDF" gives "PDF". With no dot
			// lastIndexOf returns -1, so the start is 0 and the whole name is treated as the
			// extension, which gets the generic icon unless it matches a listed one.
			String extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());

			ImageLoader.loadOriginalSize(getIconForExtension(extension), holder.icon, context);
		}

		holder.nameView.setText(file.getName());

		// Tags the name view with its task so handlers given only the view can recover which item
		// it shows.
		holder.nameView.setTag(file);

		return rowView;
	}

}
