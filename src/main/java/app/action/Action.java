package app.action;

import app.core.ActionListener;
import app.timing.Timestamp;

/**
 * Methods to manage an action.
 *
 */
public interface Action {

    /**
     * Returns <code>true</code> as long as this action is active.
     *
     * @return <code>true</code> as long as this action is active.
     */
    boolean isActive();

    /**
     * Returns the startTime of the action.
     *
     * @return the startTime of the action.
     */
    long getStartTime();

    /**
     * Ends this action.
     */
    void end();

    /**
     * Start time, timestamp and depth are what ManualAction and LoadingAction copy from an Action
     * when they are built.
     */
    int getDepth();

    Timestamp getTimestamp();

    /**
     * ActionFactory and UserActionFactory attach their BaseAction subclasses through this method.
     */
    void attachListener(ActionListener listener);

    void setDepth(int depth);
}
