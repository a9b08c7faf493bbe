// Stand-in for Crashlytics (com.crashlytics, not served): nothing is reported.
package com.crashlytics.android;

public class Crashlytics {
    public static void setUserIdentifier(String identifier) {
    }
}
