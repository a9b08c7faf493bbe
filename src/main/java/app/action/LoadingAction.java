/*
 * A manual child action that copies a parent's start time, timestamp and depth. Once it is no
 * longer active, it finishes and reports the callback data to the registry given in setup.
 */
package app.action;

import app.callback.LifecycleRegistry;
import app.core.BaseAction;
import app.event.LifecycleEvent;
import app.lifecycle.LifecycleAction;

import com.dynatrace.android.agent.c_2;

public class LoadingAction extends BaseAction {

    public LifecycleRegistry callback;
    public LifecycleAction<LifecycleEvent> callbackData;

    public LoadingAction(String label, Action parent) {
        super(label, c_2.ACTION_MANUAL, parent.getStartTime(), parent.getTimestamp(), parent.getDepth());
    }

    @Override
    public void onFinishAction(boolean isReal) {
        if (isActive()) {
            return;
        }
        super.onFinishAction(false);
        callback.finish(callbackData);
    }

    public void setup(LifecycleAction<LifecycleEvent> callbackObject, LifecycleRegistry callback) {
        this.callback = callback;
        this.callbackData = callbackObject;
    }

    @Override
    public StringBuilder createBuilder() {
        return new StringBuilder();
    }
}
