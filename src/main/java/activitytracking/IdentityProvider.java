/*
 * Strategy that maps a component of type T to its ComponentIdentity.
 */
package activitytracking;

public interface IdentityProvider<T> {

	ComponentIdentity identify(final T component);
}
