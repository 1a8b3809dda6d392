/*
 * Runs on the UI thread, posted by JsBridge.manterTela, and adds or clears the window flag that
 * keeps the display awake.
 */
package app.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Tarefa do {@link JsBridge}: liga/desliga {@code FLAG_KEEP_SCREEN_ON} na Activity.
 */
public final class KeepScreenOnTask implements Runnable {

    public final JsBridge bridge;
    public final boolean keepOn;

    public KeepScreenOnTask(JsBridge bridge, boolean keepOn) {
        this.bridge = bridge;
        this.keepOn = keepOn;
    }

    @Override
    public final void run() {
        Activity activity = bridge.activity;
        // The flag lives on the window, so it stays set across page loads until a later call
        // clears it.
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
