// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): collects a SIP identity and makes its registration target.
package org.linphone.core;

public class AccountCreator {
    private String username;
    private String domain;
    private String password;
    private String displayName;
    private TransportType transport = TransportType.Udp;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setTransport(TransportType transport) {
        this.transport = transport;
    }

    public ProxyConfig createProxyConfig() {
        ProxyConfig config = new ProxyConfig();
        config.identity = "sip:" + username + "@" + domain;
        config.serverAddress = "sip:" + domain + ";transport=" + transport.name().toLowerCase();
        return config;
    }
}
