/*
 * Declares loading a user's TokenBean and reading a token expiry as a long.
 */
package app.api;

import com.raltarel.fxtoken.TokenBean;

public interface TokenApi extends CallbackSource {
	public TokenBean loadToken(String userId);
	public long getTokenExpiry();
}
