package app.api;

/**
 * Root of the store web API; its ResultListener is the CallbackSource one.
 */
public interface SelranoApi extends CallbackSource {
}
