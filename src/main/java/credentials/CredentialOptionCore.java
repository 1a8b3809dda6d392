/*
 * Keeps a framework bundle, a compat bundle and a set of type names. On construction it writes the
 * same auto-select flag and type priority into both bundles, so the two copies always carry
 * matching values.
 */
package credentials;

import android.os.Bundle;

import java.util.Set;

public abstract class CredentialOptionCore {
    public final Bundle compatBundle;
    public final Bundle frameworkBundle;
    public final Set typeNames;

    public CredentialOptionCore(Bundle bundle, Bundle bundle2, boolean z, Set set, int i) {
        this.frameworkBundle = bundle;
        this.compatBundle = bundle2;
        this.typeNames = set;
        bundle.putBoolean("androidx.credentials.BUNDLE_KEY_IS_AUTO_SELECT_ALLOWED", z);
        bundle2.putBoolean("androidx.credentials.BUNDLE_KEY_IS_AUTO_SELECT_ALLOWED", z);
        // The priority is stored as given; no range is checked.
        bundle.putInt("androidx.credentials.BUNDLE_KEY_TYPE_PRIORITY_VALUE", i);
        bundle2.putInt("androidx.credentials.BUNDLE_KEY_TYPE_PRIORITY_VALUE", i);
    }
}
