/*
 * Registry of saved state handed out by a CredentialLifecycleOwner.
 */
package lifecycle;

public interface StateRegistry {
}
