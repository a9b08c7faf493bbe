// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): a SIP address.
package org.linphone.core;

public class Address {
    private final String username;
    private final String displayName;

    Address(String username, String displayName) {
        this.username = username;
        this.displayName = displayName;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }
}
