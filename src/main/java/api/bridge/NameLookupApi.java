package api.bridge;

import app.api.CallbackSource;
import app.api.ObjectFactory;

/**
 * Stateless: each call forwards params to the name lookup service from ObjectFactory.
 */
public class NameLookupApi {
    public String findName(CallbackSource.ResultListener listener, String params) {
        return ObjectFactory.nameLookupService(listener).getRemoteId(params);
    }
}
