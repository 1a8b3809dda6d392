/*
 * Credential retrieval failure that fixes the no-credential type string and carries a message.
 */
package credentials.exception;

public final class NoCredentialException extends GetCredentialException {
    public NoCredentialException(String errorMessage) {
        super("android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL", errorMessage);
    }
}
