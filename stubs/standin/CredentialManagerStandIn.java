/*
 * Stand-in for the platform Credential Manager (android.credentials.CredentialManager) under
 * Robolectric: a sign-in service, not rebuilt. It is a shadow set in robolectric.properties. With no
 * account given it answers the no-credential error; a test may give it an account, and it then
 * answers a Google ID token credential built from that account and the server client id of the
 * request's Google ID option (an unsigned token: header and claims in base64url, no signature).
 */
package standin;

import android.content.Context;
import android.credentials.Credential;
import android.credentials.CredentialManager;
import android.credentials.CredentialOption;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CredentialManager.class)
public class CredentialManagerStandIn {

    private static final String GOOGLE_ID = "com.google.android.libraries.identity.googleid.";

    /** The Google account signed in on the phone, or null for none. */
    public static String account;

    @Implementation
    protected void getCredential(Context context, GetCredentialRequest request, CancellationSignal signal,
            Executor executor, OutcomeReceiver<GetCredentialResponse, GetCredentialException> callback) {
        for (CredentialOption option : request.getCredentialOptions()) {
            String clientId = option.getCredentialRetrievalData()
                    .getString(GOOGLE_ID + "BUNDLE_KEY_SERVER_CLIENT_ID");
            if (account != null && clientId != null
                    && option.getType().equals(GOOGLE_ID + "TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")) {
                Bundle data = new Bundle();
                data.putString(GOOGLE_ID + "BUNDLE_KEY_ID", account);
                data.putString(GOOGLE_ID + "BUNDLE_KEY_ID_TOKEN", base64("{\"alg\":\"none\"}") + "."
                        + base64("{\"aud\":" + JSONObject.quote(clientId) + ",\"email\":"
                        + JSONObject.quote(account) + "}") + ".");
                Credential credential = new Credential(option.getType(), data);
                executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
                return;
            }
        }
        executor.execute(() -> callback.onError(new GetCredentialException(
                GetCredentialException.TYPE_NO_CREDENTIAL, "no Google account on this phone")));
    }

    private static String base64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
