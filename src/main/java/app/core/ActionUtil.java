package app.core;

/** Where user actions come from when nothing else is known: the user. */
public class ActionUtil {
	public static String getDefaultSource() {
		return "user";
	}
}
