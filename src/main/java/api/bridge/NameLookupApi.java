package api.bridge;

import app.api.CallbackSource;
import app.api.ObjectFactory;

/**
 * Stateless: each call forwards params to the push-mail service from ObjectFactory.
 */
public class NameLookupApi {
    public String requestData(CallbackSource.ResultListener listener, String params) {
        return ObjectFactory.pushMailService(listener).requestData(params);
    }
}
