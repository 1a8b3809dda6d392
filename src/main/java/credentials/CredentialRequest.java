/*
 * Holds the credential options for one request and refuses an empty list.
 */
package credentials;

import java.util.List;

public final class CredentialRequest {
    public final List options;

    public CredentialRequest(List list) {
        this.options = list;
        // A null list throws NullPointerException here, before the message below.
        if (list.isEmpty()) {
            throw new IllegalArgumentException("credentialOptions should not be empty");
        }
    }
}
