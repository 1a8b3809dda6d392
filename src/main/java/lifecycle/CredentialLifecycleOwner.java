/*
 * Lifecycle owner that also supplies a StateRegistry.
 */
package lifecycle;

import androidx.lifecycle.LifecycleOwner;

public interface CredentialLifecycleOwner extends LifecycleOwner {
    StateRegistry getStateRegistry();
}
