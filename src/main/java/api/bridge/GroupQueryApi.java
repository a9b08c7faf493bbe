/*
 * Fetches the public-account categories from ObjectFactory's sort service. All three methods make
 * the identical no-argument request.
 */
package api.bridge;

import app.api.CallbackSource;
import app.api.ObjectFactory;
import app.model2.CountedLabel;

import java.util.List;

public class GroupQueryApi {

    public List<CountedLabel> getPublicSrvSort(CallbackSource.ResultListener listener){
        return ObjectFactory.publicSrvSortService(listener).getPublicSrvSort();
    }

    /** The public-account categories (GetPublicSrvSort). */

    public List<CountedLabel> getThemes(CallbackSource.ResultListener listener) {

        // getThemes and fetchThemes are identical to getPublicSrvSort.
        return ObjectFactory.publicSrvSortService(listener).getPublicSrvSort();

    }

    public List<CountedLabel> fetchThemes(CallbackSource.ResultListener listener) {

        return ObjectFactory.publicSrvSortService(listener).getPublicSrvSort();

    }
}
