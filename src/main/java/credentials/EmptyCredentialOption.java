/*
 * Abstract core option constructed with null bundles, false auto-select and zero priority.
 */
package credentials;

public abstract class EmptyCredentialOption extends CredentialOptionCore {
    protected EmptyCredentialOption() {
        super(null, null, false, null, 0);
    }
}
