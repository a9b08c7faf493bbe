/*
 * Feeds activity lifecycle callbacks into a LifecycleRegistry, keyed by the ComponentIdentity that
 * the injected provider computes for each activity. Create, start and resume record events, and
 * resume, stop and destroy call finishEvents for that identity. Pause and save-state do nothing.
 * Both collaborators are fixed at construction and must be non-null, since every callback
 * dereferences them.
 */
package activitytracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import e0.LifecycleEvent;
import x.LifecycleRegistry;

@Deprecated
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
  public final LifecycleRegistry registry;
  public final IdentityProvider<Activity> identityProvider;

  public ActivityLifecycleTracker(
      LifecycleRegistry registry,
      IdentityProvider<Activity> identityProvider) {
    this.registry = registry;
    this.identityProvider = identityProvider;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {
    registry.recordEvent(identityProvider.identify(activity), LifecycleEvent.ON_CREATE);
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    registry.finishEvents(identityProvider.identify(activity));
  }

  @Override
  public void onActivityPaused(Activity activity) {

  }

  @Override
  public void onActivityResumed(Activity activity) {
    // The identity is computed twice here, so the provider must return equal identities for the
    // same activity for both calls to reach the same registry entry.
    registry.recordEvent(identityProvider.identify(activity), LifecycleEvent.ON_RESUME);
    registry.finishEvents(identityProvider.identify(activity));
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

  }

  @Override
  public void onActivityStarted(Activity activity) {
    registry.recordEvent(identityProvider.identify(activity), LifecycleEvent.ON_START);
  }

  @Override
  public void onActivityStopped(Activity activity) {
    registry.finishEvents(identityProvider.identify(activity));
  }
}
