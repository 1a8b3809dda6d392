/*
 * Holds the credential options for one request and refuses an empty list.
 */
package credentials;

import java.util.List;

public final class CredentialRequest {
    public final List options;

    public CredentialRequest(List options) {
        this.options = options;
        // A null list throws NullPointerException here, before the message below.
        if (options.isEmpty()) {
            throw new IllegalArgumentException("credentialOptions should not be empty");
        }
    }
}
