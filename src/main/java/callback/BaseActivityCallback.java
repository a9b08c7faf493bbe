package callback;

/**
 * The host of a BaseFragment: BaseFragment.onAttach keeps its activity under this type.
 */
public interface BaseActivityCallback {
}
