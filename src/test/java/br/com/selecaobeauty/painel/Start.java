package br.com.selecaobeauty.painel;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (README): launches MainActivity as Android does and prints
 * what its WebView loaded. Not a test: surefire runs it only when asked with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = MainActivityTest.launch();
        System.out.println("MainActivity started; WebView loaded "
                + MainActivityTest.loaded(activity) + "; bridge Android: "
                + shadowOf(activity.webView).getJavascriptInterface("Android").getClass().getName()
                + "; version " + activity.versionName() + " (" + activity.versionCode() + ")");
    }
}
