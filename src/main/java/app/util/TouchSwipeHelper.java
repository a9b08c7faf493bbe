package app.util;

import android.view.Window;

public class TouchSwipeHelper {
	private final Window window;

	public TouchSwipeHelper(Window window) {
		this.window = window;
	}
}
