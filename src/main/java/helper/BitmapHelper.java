package helper;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** Camera frames: turned by the sensor's rotation and mirrored as asked. */
public class BitmapHelper {
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotationDegrees, boolean flipX, boolean flipY) {
		Matrix m = new Matrix();
		m.postRotate(rotationDegrees);
		m.postScale(flipX ? -1f : 1f, flipY ? -1f : 1f);
		Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		if (out != bitmap) bitmap.recycle();
		return out;
	}
}
