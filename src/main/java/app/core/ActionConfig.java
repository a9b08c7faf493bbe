package app.core;

/** Settings of the user action records: the log tag prefix and whether misuse is logged. */
public class ActionConfig {
	public static final String prefix = "civet.";
	public static final boolean debug = false;
}
