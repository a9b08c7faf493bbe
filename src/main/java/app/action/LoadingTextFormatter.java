/*
 * Strips the package from a class name and prefixes "Loading ", e.g. "a.b.Main" becomes "Loading
 * Main"; a name with no dot is kept whole.
 */
package app.action;

public class LoadingTextFormatter implements TextFormatter {

    @Override
    public String formatLoading(String className) {
        int lastDot = className.lastIndexOf(".");
        if (lastDot >= 0) {
            className = className.substring(lastDot + 1);
        }
        return "Loading " + className;
    }

}
