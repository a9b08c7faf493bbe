package tracking;

import trace.ClickTracer;

/** Interaction tracing under the name ActionTracker; see trace.ClickTracer. */
public class ActionTracker extends ClickTracer {
}
