// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): an engine error.
package org.linphone.core;

public class CoreException extends Exception {
    public CoreException(String message) {
        super(message);
    }
}
