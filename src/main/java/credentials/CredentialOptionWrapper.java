/*
 * Wraps a single credential option in an immutable field.
 */
package credentials;

public final class CredentialOptionWrapper {
    public final CredentialOptionBase option;

    public CredentialOptionWrapper(CredentialOptionBase option) {
        this.option = option;
    }
}
