/*
 * Turns an activity into a ComponentIdentity from its component class name and its identity hash
 * code, so separate instances of one activity class usually get different ids.
 */
package activitytracking;

import android.app.Activity;
import android.content.ComponentName;

public class ActivityIdentifier implements IdentityProvider<Activity> {
  @Override
  public ComponentIdentity identify(Activity activity) {
    ComponentName componentName = activity.getComponentName();
    return new ComponentIdentity(
        componentName.getClassName(), System.identityHashCode(activity));
  }
}
