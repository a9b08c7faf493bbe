/*
 * Binds a list of TransferTask entries to list rows that each show an icon and the task's name.
 * getView reuses the FileViewHolder kept in a recycled row's tag. It shows a folder icon for two
 * URL values and otherwise an icon chosen from the name's extension, loaded through ImageLoader.
 * setItems replaces the whole list and asks the list to redraw.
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

import app.model2.TransferTask;
import app.util.ImageLoader;

import java.util.List;

public class FileAdapter extends BaseAdapter {
    private List<TransferTask> items;//数据
    private LayoutInflater inflater;
    private Context context;//上下文

    public FileAdapter(Context context, List<TransferTask> items) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The extension is matched ignoring case, so "PDF" and "pdf" both give the PDF icon. Any
     * extension not listed, including an empty one, gets the generic file icon. suffix must not be
     * null.
     */
    private int getFileIconRes(String suffix) {

        if (suffix.equalsIgnoreCase("pdf")) {
            return R.drawable.format_pdf;
        } else if (suffix.equalsIgnoreCase("xls") || suffix.equalsIgnoreCase("xlsx")) {
            return R.drawable.format_xls;
        } else if (suffix.equalsIgnoreCase("doc") || suffix.equalsIgnoreCase("docx")) {
            return R.drawable.format_doc;
        } else if (suffix.equalsIgnoreCase("ppt") || suffix.equalsIgnoreCase("pptx")) {
            return R.drawable.format_ppt;
        } else if (suffix.equalsIgnoreCase("mp3")) {
            return R.drawable.format_mp3;
        } else if (suffix.equalsIgnoreCase("mp4")) {
            return R.drawable.format_mp4;
        } else if (suffix.equalsIgnoreCase("rar")) {
            return R.drawable.format_rar;
        } else if (suffix.equalsIgnoreCase("zip")) {
            return R.drawable.format_zip;
        } else {
            return R.drawable.format_file;
        }
    }

    /**
     * 为items重新复制
     *
     * @param items
     */
    public void setItems(List<TransferTask> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows and getView's unguarded
        // items.get is not reached in that state.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items == null ? null : items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so an id names a slot, not a task, and changes meaning
        // after setItems.
        return arg0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        FileViewHolder holder;
        final TransferTask task = items.get(position);


        // A null convertView means a fresh row. It is inflated once and its child views are cached
        // in the tag, so later binds of a recycled row skip findViewById.
        if (convertView == null) {
            holder = new FileViewHolder();
            rowView = inflater.inflate(R.layout.choose_files, null);
            holder.icon = (ImageView) rowView.findViewById(R.id.file_image);
            holder.name = (TextView) rowView.findViewById(R.id.file_name);
            rowView.setTag(holder);
        } else {
            holder = (FileViewHolder) rowView.getTag();
        }

        // A task whose URL is exactly "0" or "3" gets the folder icon instead of a format icon.
        // getUrl must not return null here.
        if (task.getUrl().equals("0")||task.getUrl().equals("3")) {
            ImageLoader.loadOriginalSize(R.drawable.folder, holder.icon, context);
        } else {
            String fileName = task.getName();
            // Takes everything after the last dot, so "report.v2.docx" gives "docx". A name with
            // no dot makes lastIndexOf return -1, so the whole name becomes the suffix and falls
            // to the generic icon.
            String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            ImageLoader.loadOriginalSize(getFileIconRes(suffix), holder.icon, context);
        }

        holder.name.setText(task.getName());

        // The tag is rewritten on every bind, so a recycled row always carries the task it
        // currently shows.
        holder.name.setTag(task);

        return rowView;

    }

    class FileViewHolder {
        ImageView icon;
        TextView name;
    }
}
