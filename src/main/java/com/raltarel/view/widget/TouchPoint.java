/*
 * Mutable record of one touch pointer: its index, last position and an int state that starts at 0,
 * the value of MODE_NONE.
 */
package com.raltarel.view.widget;

public class TouchPoint {
	public static int MODE_NONE = 0;
	public static int MODE_HORIZONTAL = 1;
	public static int MODE_VERTICAL = 2;
	
	public float x, y;
	public int state = 0;
	public int index = 0;
	
	public TouchPoint() {
		
	}
	
	public TouchPoint(int idx) {
		this.index = idx;
	}
	
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
