/*
 * Carries a serializable bundle of session values: salt, access and refresh tokens, username,
 * password, email, an int version and a nullable Integer lifetime, each read and written through a
 * plain getter and setter. The same fields also back a second view further down, which reads
 * username, password, email and version under other names, so writing through one view changes
 * what the other returns.
 */
package app.model2;

import java.io.Serializable;

public class AccountSession implements Serializable {

    /**
     * Serialization stream id; a stored instance can be read back only while this value matches
     * the one it was written with.
     */
    private static final long serialVersionUID = 1L;

    /**
     * salt starts empty; the other strings start null, so callers must check them before use.
     */
    public String salt = "";

    public String accessToken;

    public String refreshToken;

    public String username;

    public String password;

    public String email;

    public int version;

    /**
     * An Integer, so lifetime stays null until set, and unboxing that null into an int throws.
     */
    public Integer lifetime;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUsername() {
        return username;
    }

    public Integer getLifetime() {
        return lifetime;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public int getVersion() {
        return version;
    }

    public String getSalt() {
        return salt;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setLifetime(Integer lifetime) {
        this.lifetime = lifetime;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /*
     * A friend-circle notice as RevertNoticeDao keeps it: the comment id is username, the post id
     * password, the sender's account email, the kind version, the time refreshToken, the text
     * accessToken and the read state lifetime.
     */
    public String getId() {
        // getId, getCommentId and getRevertId all return username, so the three ids are always the
        // same value.
        return username;
    }

    public String getCommentId() {
        return username;
    }

    public String getRevertId() {
        return username;
    }

    public String getFriendCircleId() {
        return password;
    }

    public String getSenderJid() {
        return email;
    }

    public int getType() {
        return version;
    }
}
