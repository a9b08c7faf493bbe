package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.raltarel.civetphone.app.AppContext;

/**
 * Runtime permissions. The check-and-request calls return true when every permission is already
 * granted; otherwise they ask for the missing ones with the request code and return false (the
 * answer arrives in onRequestPermissionsResult).
 */
public class PermissionUtil {
	/** Asked for at start. */
	private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private static volatile boolean lastGranted;

	public static String[] getPermissions() {
		return PERMISSIONS.clone();
	}

	public static boolean hasPermission(String permission) {
		return granted(AppContext.getAppContext(), permission);
	}

	private static boolean granted(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	private static String[] missing(Context context, String[] permissions) {
		java.util.List<String> out = new java.util.ArrayList<>();
		for (String p : permissions) if (!granted(context, p)) out.add(p);
		return out.toArray(new String[0]);
	}

	public static boolean checkPermissions(Activity activity, String[] permissions, int requestCode) {
		String[] need = missing(activity, permissions);
		if (need.length > 0) ActivityCompat.requestPermissions(activity, need, requestCode);
		return lastGranted = need.length == 0;
	}

	public static boolean checkPermissions(Fragment fragment, String[] permissions, int requestCode) {
		String[] need = missing(fragment.requireContext(), permissions);
		if (need.length > 0) fragment.requestPermissions(need, requestCode);
		return lastGranted = need.length == 0;
	}

	public static boolean checkPermission(Activity activity, String permission, int requestCode) {
		return checkPermissions(activity, new String[]{permission}, requestCode);
	}

	public static boolean checkPermission(Fragment fragment, String permission, int requestCode) {
		return checkPermissions(fragment, new String[]{permission}, requestCode);
	}

	public static boolean requestPermission(Activity activity, String permission, int requestCode) {
		return checkPermission(activity, permission, requestCode);
	}

	public static boolean request(Activity activity, String permission, int requestCode) {
		return checkPermission(activity, permission, requestCode);
	}

	public static boolean checkAndRequestPermission(Activity activity, String permission, int requestCode) {
		return checkPermission(activity, permission, requestCode);
	}

	public static boolean requestPermission(Fragment fragment, String permission, int requestCode) {
		return checkPermission(fragment, permission, requestCode);
	}

	public static boolean requestFragmentPermission(Fragment fragment, String permission, int requestCode) {
		return checkPermission(fragment, permission, requestCode);
	}

	public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
		return checkPermissions(activity, permissions, requestCode);
	}

	public static boolean requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
		return checkPermissions(fragment, permissions, requestCode);
	}

	public static boolean checkActivityPermissions(Activity activity, String[] permissions, int requestCode) {
		return checkPermissions(activity, permissions, requestCode);
	}

	public static boolean requestActivityPermissions(Activity activity, String[] permissions, int requestCode) {
		return checkPermissions(activity, permissions, requestCode);
	}

	/** Whether the last check found everything granted. */
	public static boolean isPermissionGranted() {
		return lastGranted;
	}

	public static boolean hasCameraPermission() {
		return hasPermission(Manifest.permission.CAMERA);
	}

	public static boolean isCameraAvailable() {
		return hasCamera() && hasCameraPermission();
	}

	public static boolean hasCamera() {
		return AppContext.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	public static boolean hasAudioPermission() {
		return hasPermission(Manifest.permission.RECORD_AUDIO);
	}

	public static boolean hasRecordAudioPermission() {
		return hasAudioPermission();
	}

	public static boolean canRecordAudio() {
		return hasAudioPermission();
	}

	public static boolean isAudioAvailable() {
		return hasAudioPermission();
	}

	public static boolean isAudioRecordable() {
		return hasAudioPermission();
	}
}
