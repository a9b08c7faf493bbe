// Stand-in for linphone's log helper (org.linphone.core.tools, not served): writes to Android's log.
package org.linphone.core.tools;

public class Log {
    public static void i(Object... objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            sb.append(o);
        }
        android.util.Log.i("Linphone", sb.toString());
    }
}
