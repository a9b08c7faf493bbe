package api.bridge;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.CountedLabel;

import java.util.List;

/**
 * Stateless: every call asks ObjectFactory for the group query service, passing the listener.
 */
public class GroupQueryApi {

    public List<CountedLabel> listLabels(CallbackSource.ResultListener listener){
        return ObjectFactory.groupQueryService(listener).loadSettings();
    }
}
