/*
 * Abstract subtype of the core option that passes all five constructor arguments straight through.
 */
package credentials;

import android.os.Bundle;

import java.util.Set;

public abstract class BundledCredentialOption extends CredentialOptionCore {
    public BundledCredentialOption(Bundle bundle, Bundle bundle2, boolean z, Set set, int i) {
        super(bundle, bundle2, z, set, i);
    }
}
