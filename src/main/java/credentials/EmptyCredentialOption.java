/*
 * Abstract core option constructed with empty bundles, false auto-select and zero priority.
 */
package credentials;

import android.os.Bundle;

public abstract class EmptyCredentialOption extends CredentialOptionCore {
    protected EmptyCredentialOption() {
        super(new Bundle(), new Bundle(), false, null, 0);
    }
}
