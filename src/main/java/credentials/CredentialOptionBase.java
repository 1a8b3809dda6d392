/*
 * Holds a credential option's type string and its data bundle, both fixed at construction.
 */
package credentials;

import android.os.Bundle;

public abstract class CredentialOptionBase {
    public final String type;
    public final Bundle data;

    public CredentialOptionBase(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }
}
