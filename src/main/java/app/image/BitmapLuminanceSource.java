package app.image;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;

/** A bitmap's pixels as a luminance source for the QR code reader. */
public class BitmapLuminanceSource extends LuminanceSource {
	private final RGBLuminanceSource source;

	public BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int[] p = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(p, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), p);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return source.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return source.getMatrix();
	}
}
