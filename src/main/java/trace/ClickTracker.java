package trace;

/** Tracing hooks under the name ClickTracker: the same hooks as ClickTracer. */
public class ClickTracker extends ClickTracer {
}
