package b1;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.otaliastudios.cameraview.CameraView;

/**
 * One row of the capture screen's settings sheet: the setting's title and a spinner of its
 * choices. A new choice goes to the listener; when the listener refuses it, the row goes back to
 * the choice it had.
 */
public class ActionSheetDialog extends LinearLayout {

	/** Told of every new choice; returns false to refuse it. */
	public interface OnValueChangedListener {
		boolean onValueChanged(CameraSetting setting, Object value, String name);
	}

	private final CameraSetting setting;
	private final OnValueChangedListener listener;
	private final Spinner spinner;
	private int selected;
	private boolean updating;

	public ActionSheetDialog(Context context, CameraSetting setting, OnValueChangedListener listener) {
		super(context);
		this.setting = setting;
		this.listener = listener;
		setOrientation(HORIZONTAL);
		TextView title = new TextView(context);
		title.setText(setting.getTitle());
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		spinner = new Spinner(context);
		spinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, setting.getNames()));
		addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (updating || position == selected) {
					return;
				}
				if (ActionSheetDialog.this.listener.onValueChanged(ActionSheetDialog.this.setting,
						ActionSheetDialog.this.setting.getValues()[position], ActionSheetDialog.this.setting.getNames()[position])) {
					selected = position;
				} else {
					select(selected);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/** The camera opened: the row shows the choice the camera has. */
	public void onCameraOpened(CameraView view) {
		select(setting.indexOf(view));
	}

	private void select(int position) {
		updating = true;
		selected = position;
		spinner.setSelection(position);
		updating = false;
	}
}
