package br.com.selecaobeauty.painel;

import static org.robolectric.Shadows.shadowOf;

import standin.PanelServer;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (README): starts the stand-in panel server, publishing the
 * built target/app.ap_ as version 2, launches MainActivity as Android does and prints what its
 * WebView loaded and what its update check found. Not a test: surefire runs it only when asked
 * with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        try (PanelServer server = new PanelServer()) {
            server.publish(2, Files.readAllBytes(Paths.get("target/app.ap_")));
            MainActivity activity = MainActivityTest.launch();
            MainActivityTest.waitFor(() -> !activity.newVersion.isEmpty());
            System.out.println("MainActivity started; WebView loaded "
                    + MainActivityTest.loaded(activity) + "; bridge Android: "
                    + shadowOf(activity.webView).getJavascriptInterface("Android").getClass().getName()
                    + "; version " + activity.versionName() + " (" + activity.versionCode() + ")"
                    + "; update check found " + activity.newVersion);
        }
    }
}
