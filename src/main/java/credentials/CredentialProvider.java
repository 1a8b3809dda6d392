/*
 * Contract for a credential source: callers check whether it is available on the device, then ask
 * it to serve a request with cancellation and callback.
 */
package credentials;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

public interface CredentialProvider {
    boolean isAvailableOnDevice();

    void onGetCredential(Context context, CredentialRequest credentialRequest, CancellationSignal cancellationSignal, Executor executor, CredentialCallback credentialCallback) throws PackageManager.NameNotFoundException;
}
