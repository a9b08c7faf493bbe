// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): SIP transports.
package org.linphone.core;

public enum TransportType {
    Udp, Tcp, Tls
}
