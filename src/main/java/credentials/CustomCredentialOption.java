/*
 * Credential option with a caller-chosen type that rejects an empty type string.
 */
package credentials;

import android.os.Bundle;

public class CustomCredentialOption extends CredentialOptionBase {
    public CustomCredentialOption(String str, Bundle bundle) {
        super(str, bundle);
        // The check runs after the superclass has stored the fields.
        if (str.length() <= 0) {
            throw new IllegalArgumentException("type should not be empty");
        }
    }
}
