// Stand-in for Google Places (com.google.android.libraries.places, not served): a client with no calls.
package com.google.android.libraries.places.api.net;

public interface PlacesClient {
}
