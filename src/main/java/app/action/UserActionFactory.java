/*
 * Creates session actions from a formatted label through ActionHelper and returns them wrapped as
 * Action. It also wires a ManualAction as a listener on its own wrapper, then registers it by
 * name.
 */
package app.action;

import app.core.ActionRecord;
import app.core.NameRegistry;
import app.monitor.SessionRegistry;
import app.state.LifecyclePoint;

/**
 * A helper class for creating and assigning actions.
 *
 */
public class UserActionFactory implements SessionRegistry {

    public final TextFormatter textFormatter;

    public UserActionFactory(TextFormatter textFormatter) {
        this.textFormatter = textFormatter;
    }

    @Override
    public Action createSession(String label, LifecyclePoint point) {
        ActionRecord record = ActionHelper.obtainAction(textFormatter.formatLoading(label), point);
        return new ActionWrapper(record);
    }

    @Override
    public void addListener(ManualAction manualAction) {
        manualAction.getWrapper().attachListener(manualAction);
        NameRegistry.getInstance().register(manualAction);
    }
}
