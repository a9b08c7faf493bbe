package ui.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.LinkedList;

public abstract class ViewUtils {

  public static <T> T[] concat(final T[] array1, final T[] array2) {
    final int lenA = array1.length;
    final int lenB = array2.length;

    // The result takes array1's component type, so an array2 element not assignable to it makes
    // arraycopy throw ArrayStoreException.
    @SuppressWarnings("unchecked")
    final T[] ret =
        (T[]) Array.newInstance(array1.getClass().getComponentType(), lenA + lenB);
    System.arraycopy(array1, 0, ret, 0, lenA);
    System.arraycopy(array2, 0, ret, lenA, lenB);

    return ret;
  }

  public static float dpToPx(int dp, Context context) {
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    // Scales by screen density: 16 dp at density 2.0 gives 32 px.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
  }

  public static float distance(float x1, float y1, float x2, float y2) {
    float dx = x2 - x1;
    float dy = y2 - y1;
    return (float) Math.sqrt(dx * dx + dy * dy);
  }

  public static class ViewPool<T extends View> {

    public final LinkedList<WeakReference<T>> views = new LinkedList<>();

    public void release(T view) {
      // Held only weakly, so idle pooled views can still be garbage collected.
      views.addLast(new WeakReference<>(view));
    }

    // Returns the first view that has not been garbage collected, or null.
    public T acquire() {
      T view = null;
      if (views.size() != 0) {
        do {
          // Cleared references are removed as they are passed over, so they are never revisited.
          view = views.removeFirst().get();
        } while (view == null && views.size() != 0);
      }

      return view;
    }
  }
}
