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

    public CredentialOptionCore(Bundle frameworkBundle, Bundle compatBundle, boolean isAutoSelectAllowed, Set typeNames, int typePriority) {
        this.frameworkBundle = frameworkBundle;
        this.compatBundle = compatBundle;
        this.typeNames = typeNames;
        frameworkBundle.putBoolean("androidx.credentials.BUNDLE_KEY_IS_AUTO_SELECT_ALLOWED", isAutoSelectAllowed);
        compatBundle.putBoolean("androidx.credentials.BUNDLE_KEY_IS_AUTO_SELECT_ALLOWED", isAutoSelectAllowed);
        // The priority is stored as given; no range is checked.
        frameworkBundle.putInt("androidx.credentials.BUNDLE_KEY_TYPE_PRIORITY_VALUE", typePriority);
        compatBundle.putInt("androidx.credentials.BUNDLE_KEY_TYPE_PRIORITY_VALUE", typePriority);
    }
}
