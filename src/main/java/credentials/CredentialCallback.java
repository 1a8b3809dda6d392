/*
 * Callback that a credential provider answers a request through.
 */
package credentials;

public interface CredentialCallback {
}
