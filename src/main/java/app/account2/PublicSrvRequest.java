/*
 * Declares a single request call that takes request, subscriber and data strings and returns a
 * string.
 */
package app.account2;

import app.api.CallbackSource;

public interface PublicSrvRequest extends CallbackSource {

    String sendRequest(String req, String subscriber, String data);

}
