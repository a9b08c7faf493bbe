/*
 * Forwards a text with its source and target languages to ObjectFactory's digest service, and
 * returns that service's translateText result.
 */
package api.bridge;

import android.content.Context;

import app.api.DefaultResultListener;
import app.api.ObjectFactory;

public class DigestApi {
    public DigestApi(Context context) {
    }

    public String transformValue(DefaultResultListener listener, String source, String fromLanguage, String toLanguage) {
        return ObjectFactory.digestService(listener).translateText(source, fromLanguage, toLanguage);
    }

}
