package app.core;

public class ActionUtil {
}
