/*
 * Reads token data through ObjectFactory's token service: a token for an IP, and a long time
 * value.
 */
package api.bridge;

import app.api.CallbackSource;
import app.api.ObjectFactory;

import com.raltarel.fxtoken.TokenBean;

public class TokenApi {
    public TokenBean findToken(CallbackSource.ResultListener listener, String ip) {
        return ObjectFactory.tokenService(listener).loadToken(ip);
    }
    public long getLastSync(CallbackSource.ResultListener listener){
        // getLastSync returns the service's getTokenExpiry value.
        return ObjectFactory.tokenService(listener).getTokenExpiry();
    }
}
