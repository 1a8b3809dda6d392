/*
 * Lifecycle owner that also supplies a StateRegistry through getException.
 */
package lifecycle;

import androidx.lifecycle.LifecycleOwner;

public interface CredentialLifecycleOwner extends LifecycleOwner {
    StateRegistry getException();
}
