package br.com.selecaobeauty.painel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.util.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity the way Android does: from the launcher intent of the package. */
    static MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("br.com.selecaobeauty.painel");
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void startLoadsThePanelWithTheBridge() {
        MainActivity activity = launch();
        assertEquals("https://painel.example/app", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        JsBridge bridge = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
        assertEquals("1.0", bridge.versao());
        assertEquals(1, bridge.versaoCodigo());
    }
}
