/*
 * Adapts an ActionRecord to the Action interface by passing each call straight to the wrapped
 * record. State and listeners therefore live in the record itself, and both factories return
 * records in this form.
 */
package app.action;

import app.core.ActionListener;
import app.core.ActionRecord;
import app.timing.Timestamp;

public class ActionWrapper implements Action {

    public final ActionRecord action;

    public ActionWrapper(ActionRecord action) {
        this.action = action;
    }

    @Override
    public boolean isActive() {
        return action.isActive();
    }

    @Override
    public long getStartTime() {
        return action.getStartTime();
    }

    @Override
    public void end() {
        action.end();
    }

    @Override
    public int getDepth() {
        return action.getDepth();
    }

    @Override
    public Timestamp getTimestamp() {
        return action.getTimestamp();
    }

    @Override
    public void attachListener(ActionListener listener) {
        action.attachListener(listener);
    }

    @Override
    public void setDepth(int i) {
        action.setDepth(i);
    }
}
