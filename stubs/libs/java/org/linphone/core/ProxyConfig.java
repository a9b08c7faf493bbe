// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): a SIP registration target.
package org.linphone.core;

public class ProxyConfig {
    final Account account = new Account();
    String identity;
    String serverAddress;

    ProxyConfig() {
    }
}
