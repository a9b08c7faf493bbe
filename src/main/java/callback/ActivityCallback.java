package callback;

/**
 * Marks the app's base screens (BaseActivity, BaseFragmentActivity).
 */
public interface ActivityCallback {
}
