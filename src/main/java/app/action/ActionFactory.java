/*
 * Builds lifecycle actions in two steps. createAction names a record after the callback class
 * through the formatter, obtains or reuses it through ActionHelper, and wraps it. startAction then
 * binds the callback's loading action to that action as a listener and registers it by name.
 */
package app.action;

import app.callback.ActionCreator;
import app.callback.LifecycleRegistry;
import app.core.NameRegistry;
import app.event.LifecycleEvent;
import app.lifecycle.LifecycleAction;
import app.state.LifecyclePoint;

/**
 * A helper class for creating and assigning actions.
 *
 */
public class ActionFactory implements ActionCreator {

    public final TextFormatter textFormatter;

    public ActionFactory(TextFormatter textFormatter) {
        this.textFormatter = textFormatter;
    }

    @Override
    public Action createAction(String callbackClassName, LifecyclePoint point) {
        return new ActionWrapper(ActionHelper.obtainAction(textFormatter.formatLoading(callbackClassName), point));
    }

    @Override
    public void startAction(LifecycleAction<LifecycleEvent> callbackObject, Action action, LifecycleRegistry callback) {
        // setup must run before the listener is attached, because LoadingAction's finish handler
        // uses the callback that setup stores.
        final LoadingAction legacyAction = callbackObject.getLegacyAction();
        legacyAction.setup(callbackObject, callback);
        action.attachListener(legacyAction);
        NameRegistry.getInstance().register(legacyAction);
    }
}
