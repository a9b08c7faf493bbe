// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): receives the engine's log lines.
package org.linphone.core;

public class LoggingServiceListenerStub {
    public void onLogMessageWritten(LoggingService logService, String domain, LogLevel level, String message) {
    }
}
