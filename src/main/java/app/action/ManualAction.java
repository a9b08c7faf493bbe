/*
 * A manual action that copies its wrapper's start time, timestamp and depth. It ends through one
 * of two paths, and both do nothing while the action is still active: onFinishAction reports
 * finish to the callback, finishManually reports cancel.
 */
package app.action;

import app.core.BaseAction;
import app.monitor.ActionCallback;

import com.dynatrace.android.agent.c_2;

public class ManualAction extends BaseAction {

    public final ActionCallback callback;
    public final Action wrapper;

    public ManualAction(String label, Action wrapper, ActionCallback callback) {
        super(label, c_2.ACTION_MANUAL, wrapper.getStartTime(), wrapper.getTimestamp(),
            wrapper.getDepth());
        this.callback = callback;
        this.wrapper = wrapper;
    }

    @Override
    public void onFinishAction(boolean isReal) {
        if (isActive()) {
            return;
        }
        super.onFinishAction(false);
        callback.finish();
    }

    public void finishManually() {
        if (isActive()) {
            return;
        }
        super.onFinishAction(false);
        callback.cancel();
    }

    /**
     * UserActionFactory attaches this action as a listener on the wrapper returned here.
     */
    public Action getWrapper() {
        return wrapper;
    }

    @Override
    public StringBuilder createBuilder() {
        return new StringBuilder();
    }
}
