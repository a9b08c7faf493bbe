/*
 * Supplies the record a new lifecycle action runs in. That is the current record when one exists
 * below level 9; otherwise it is a fresh record under the manager's default parent. Either way the
 * record is started and given the default source.
 */
package app.action;

import app.core.ActionConfig;
import app.core.ActionManager;
import app.core.ActionRecord;
import app.core.ActionUtil;
import app.state.LifecyclePoint;
import app.timing.Timestamp;
import app.trace.ActionLogger;

/**
 * A helper class to obtain an action.
 *
 */
public final class ActionHelper {

    public static final String TAG = ActionConfig.prefix + "UserActionSupplier";

    public static ActionRecord obtainAction(String label, LifecyclePoint lifecyclePoint) {
        ActionRecord action = ActionRecord.current();
        // the current action is not reused once it is nested too deeply
        if (action != null && action.getLevel() >= 9) {
            if (ActionConfig.debug) {
                ActionLogger.log(TAG, "Maximum depth of actions reached (10). Do not attach lifecycle action to user action '" + action.getName() + "'");
            }
            action = null;
        }
        // Reached when there is no current record or when it was dropped for depth, e.g. at level
        // 9 or higher.
        if (action == null) {
            action = ActionRecord.create(label, Timestamp.create(false), ActionManager.getInstance().defaultParent);
            // Only fresh records take the lifecycle point's time and label; a reused record keeps
            // its own.
            action.setOffset(lifecyclePoint.getTime() - action.getTimestamp().getOffset());
            action.setLabel(lifecyclePoint.getLabel());
        }
        // start and setSource run on both paths, so a reused record is started again too.
        action.start();
        action.getTimestamp().setSource(ActionUtil.getDefaultSource());
        return action;
    }
}
