package trace;

/** Tracing hooks under the name ClickTrace: the same hooks as ClickTracer. */
public class ClickTrace extends ClickTracer {
}
