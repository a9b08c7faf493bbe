package com.raltarel.civetphone.model.request;

import app.api.CallbackSource;

/** A web-service request of the account screens. */
public class BaseRequest {

    /** What a request reports its transport errors to (RequestParams is one). */
    public interface Params extends CallbackSource.ResultListener {
    }
}
