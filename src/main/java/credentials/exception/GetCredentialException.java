/*
 * Credential retrieval failure that keeps its type string beside the message.
 */
package credentials.exception;

public abstract class GetCredentialException extends Exception {
    public final String type;

    public GetCredentialException(String type, String errorMessage) {
        super(errorMessage);
        this.type = type;
    }
}
