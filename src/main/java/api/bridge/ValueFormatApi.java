/*
 * Sends payload, lastErr and toLanguage, in that order, as the three arguments of the value-format
 * service's translateText. lastErr fills the slot that DigestApi fills with fromLanguage.
 */
package api.bridge;

import app.api.CallbackSource;
import app.api.ObjectFactory;

public class ValueFormatApi {
    public String formatValue(CallbackSource.ResultListener listener, String payload, String lastErr, String toLanguage) {
        return ObjectFactory.valueFormatService(listener).translateText(payload, lastErr, toLanguage);
    }
}
