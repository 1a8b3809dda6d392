/*
 * Credential option with a caller-chosen type that rejects an empty type string.
 */
package credentials;

import android.os.Bundle;

public class CustomCredentialOption extends CredentialOptionBase {
    public CustomCredentialOption(String type, Bundle data) {
        super(type, data);
        // The check runs after the superclass has stored the fields.
        if (type.length() <= 0) {
            throw new IllegalArgumentException("type should not be empty");
        }
    }
}
