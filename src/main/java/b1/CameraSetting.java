package b1;

import android.view.ViewGroup;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;

/**
 * The camera settings the capture screen offers in its settings sheet, one row each
 * (see {@link ActionSheetDialog}): the preview's width and height and the lens in use.
 */
public enum CameraSetting {
	WIDTH("Width", new Object[]{ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 400, 600, 800},
			new String[]{"match parent", "wrap content", "400px", "600px", "800px"}),
	HEIGHT("Height", new Object[]{ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 400, 600, 800},
			new String[]{"match parent", "wrap content", "400px", "600px", "800px"}),
	FACING("Facing", new Object[]{Facing.BACK, Facing.FRONT}, new String[]{"back", "front"});

	private final String title;
	private final Object[] values;
	private final String[] names;

	CameraSetting(String title, Object[] values, String[] names) {
		this.title = title;
		this.values = values;
		this.names = names;
	}

	public String getTitle() {
		return title;
	}

	public Object[] getValues() {
		return values;
	}

	public String[] getNames() {
		return names;
	}

	/** The choice the camera has now (the first one when it cannot tell). */
	public int indexOf(CameraView view) {
		Object current;
		switch (this) {
			case WIDTH:
				current = view.getLayoutParams() == null ? null : view.getLayoutParams().width;
				break;
			case HEIGHT:
				current = view.getLayoutParams() == null ? null : view.getLayoutParams().height;
				break;
			default:
				current = view.D();
				break;
		}
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(current)) {
				return i;
			}
		}
		return 0;
	}

	/** Puts the chosen value into effect on the camera view. */
	public void apply(CameraView view, Object value) {
		switch (this) {
			case WIDTH:
			case HEIGHT: {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				if (params != null) {
					if (this == WIDTH) {
						params.width = (Integer) value;
					} else {
						params.height = (Integer) value;
					}
					view.setLayoutParams(params);
				}
				break;
			}
			case FACING:
				view.setFacing((Facing) value);
				break;
		}
	}
}
