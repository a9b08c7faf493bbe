package app.monitor;

import app.action.Action;
import app.action.ManualAction;
import tracking.LifecyclePoint;

/**
 * Sessions are created from a label and a lifecycle point.
 */
public interface SessionRegistry {
  Action createSession(String label, LifecyclePoint point);
  void addListener(ManualAction manualAction);
}
