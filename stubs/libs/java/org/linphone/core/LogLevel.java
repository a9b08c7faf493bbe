// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): log levels.
package org.linphone.core;

public enum LogLevel {
    Debug, Trace, Message, Warning, Error, Fatal
}
