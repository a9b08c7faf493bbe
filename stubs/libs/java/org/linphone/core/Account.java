// Stand-in for the linphone SIP engine (org.linphone.core 5.x, native, not served): a SIP account; it never registers here.
package org.linphone.core;

public class Account {
    private AccountParams params = new AccountParams();

    Account() {
    }

    public AccountParams getParams() {
        return params;
    }

    public void setParams(AccountParams params) {
        this.params = params;
    }
}
