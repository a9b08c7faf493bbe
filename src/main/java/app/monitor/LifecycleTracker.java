package app.monitor;

import android.app.Application;

import com.raltarel.civetphone.model.bean.ContactItem;
import data.Globals;

import app.action.LoadingTextFormatter;
import app.action.UserActionFactory;

import session.SessionFactory;

import tracking.ContactPointSource;
import tracking.LifecyclePoint;
import tracking.LifecyclePointSource;

public class LifecycleTracker {

  public AddressRequest registry;
  public AppConfig callbacks;

  public LifecycleTracker() {
  }

  /**
   * A second call, or a call before attach, does nothing.
   */
  public void detach(Application application) {
    if (callbacks != null) {
      application.unregisterActivityLifecycleCallbacks(callbacks);
      callbacks = null;
      // Clearing the registry makes later track calls return without recording.
      registry = null;
    }
  }

  /**
   * Calling attach again replaces registry and callbacks, and detach then unregisters only the
   * latest callbacks.
   */
  public void attach(Application application, ContactItem ruleSet) {
    ContactPointSource config = new ContactPointSource(ruleSet);
    LoadingTextFormatter loadingTextFormatter = new LoadingTextFormatter();
    UserActionFactory userActionFactory = new UserActionFactory(loadingTextFormatter);
    SessionFactory sessionFactory = new SessionFactory();

    registry = new AddressRequest(config,
        userActionFactory,
        sessionFactory,
        application);

    callbacks = registry.createCallbacks();
  }

  public void track(ContactItem contact) {
    // Transitions tracked before attach or after detach are dropped silently.
    if (registry == null) {
      return;
    }

    LifecyclePointSource config = new ContactPointSource(contact);

    LifecyclePoint from = config.createPoint();

    LifecyclePoint to = config.createPoint();

    // An unset or empty label is reported as the literal "null".
    String label = Globals.label;
    label = (label == null || label.isEmpty()) ? "null" : label;

    registry.recordTransition(label, from, to);
  }
}
