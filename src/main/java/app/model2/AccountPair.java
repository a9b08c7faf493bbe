/*
 * Holds one account name and one password as mutable strings. Both start empty rather than null.
 */
package app.model2;

public class AccountPair {

    public String account = "";

    public String password = "";

    public String getAccount() {
        return this.account;
    }

    public String getPassword() {
        return this.password;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
