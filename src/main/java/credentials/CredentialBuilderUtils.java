/*
 * Static helpers around the platform credential builders: they mark an option as needing a system
 * provider, create a Google ID token option, and start a request builder and add options to it.
 */
package credentials;

import android.credentials.CredentialOption;
import android.credentials.GetCredentialRequest;
import android.os.Bundle;

public abstract class CredentialBuilderUtils {
    public static CredentialOption.Builder setSystemProviderRequired(CredentialOption.Builder builder) {
        return builder.setIsSystemProviderRequired(true);
    }

    /**
     * Following the platform constructor's order, the first bundle is the retrieval data and the
     * second is the candidate-query data.
     */
    public static CredentialOption.Builder createGoogleIdOption(Bundle retrievalData, Bundle candidateQueryData) {
        return new CredentialOption.Builder("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL", retrievalData, candidateQueryData);
    }

    public static GetCredentialRequest.Builder newRequestBuilder(Bundle bundle) {
        return new GetCredentialRequest.Builder(bundle);
    }

    public static void noOpFirst() {
    }

    public static void addOption(GetCredentialRequest.Builder builder, CredentialOption credentialOption) {
        builder.addCredentialOption(credentialOption);
    }

    public static void noOpSecond() {
    }
}
