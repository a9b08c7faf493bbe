package logging;

/** The app's log under the name LOG; see Logger. */
public class LOG extends Logger {
}
