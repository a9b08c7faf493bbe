// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): the engine's log.
package org.linphone.core;

public class LoggingService {
}
