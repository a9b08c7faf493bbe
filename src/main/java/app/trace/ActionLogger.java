package app.trace;

public class ActionLogger {
}
