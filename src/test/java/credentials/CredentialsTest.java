/*
 * Checks the credential classes' input rules and how options copy auto-select and priority into
 * their bundles: an empty type or an empty option list throws IllegalArgumentException, while a
 * single option is accepted.
 */
package credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.Collections;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CredentialsTest {

    @Test
    public void anEmptyTypeOrAnEmptyOptionListIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> new CustomCredentialOption("", new Bundle()));
        assertThrows(IllegalArgumentException.class, () -> new CredentialRequest(Collections.emptyList()));
        CustomCredentialOption option = new CustomCredentialOption("tipo", new Bundle());
        assertEquals(1, new CredentialRequest(Collections.singletonList(option)).options.size());
    }

    @Test
    public void autoSelectAndPriorityGoIntoBothBundles() {
        // The empty braces make anonymous subclasses; auto-select true and priority 7 must appear
        // in both the framework and the compat bundle under the androidx keys.
        CredentialOptionCore option = new BundledCredentialOption(new Bundle(), new Bundle(), true, Set.of("t"), 7) {
        };
        for (Bundle bundle : new Bundle[] {option.frameworkBundle, option.compatBundle}) {
            assertTrue(bundle.getBoolean("androidx.credentials.BUNDLE_KEY_IS_AUTO_SELECT_ALLOWED"));
            assertEquals(7, bundle.getInt("androidx.credentials.BUNDLE_KEY_TYPE_PRIORITY_VALUE"));
        }
        // With nothing given, the compat bundle's priority reads 0.
        option = new EmptyCredentialOption() {
        };
        assertEquals(0, option.compatBundle.getInt("androidx.credentials.BUNDLE_KEY_TYPE_PRIORITY_VALUE"));
    }
}
