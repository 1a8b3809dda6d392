/*
 * Abstract subtype of the core option that passes all five constructor arguments straight through.
 */
package credentials;

import android.os.Bundle;

import java.util.Set;

public abstract class BundledCredentialOption extends CredentialOptionCore {
    public BundledCredentialOption(Bundle frameworkBundle, Bundle compatBundle, boolean isAutoSelectAllowed, Set typeNames, int typePriority) {
        super(frameworkBundle, compatBundle, isAutoSelectAllowed, typeNames, typePriority);
    }
}
