// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): an account's registration settings.
package org.linphone.core;

public class AccountParams implements Cloneable {
    private int expires = 3600;

    public void setExpires(int seconds) {
        expires = seconds;
    }

    @Override
    public AccountParams clone() {
        AccountParams copy = new AccountParams();
        copy.expires = expires;
        return copy;
    }
}
