package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowInsetsController;

/**
 * Tarefa do {@link JsBridge} despachada para a thread de UI: troca a cor das barras do sistema.
 */
public final class StatusBarColorTask implements Runnable {

    public final JsBridge bridge;
    public final String color;
    public final boolean lightBars;

    public StatusBarColorTask(JsBridge bridge, String color, boolean lightBars) {
        this.bridge = bridge;
        this.color = color;
        this.lightBars = lightBars;
    }

    /** Troca a cor das barras do sistema e ajusta a cor dos icones (escuros quando {@code lightBars}). */
    @Override
    public final void run() {
        Activity c = bridge.activity;
        try {
            int argb = Color.parseColor(color);
            c.getWindow().setStatusBarColor(argb);
            c.getWindow().setNavigationBarColor(argb);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController controller = c.getWindow().getInsetsController();
                if (controller != null) {
                    SystemBarsHelper.setAppearance(controller, lightBars
                            ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                                    | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                            : 0);
                }
            } else {
                View decor = c.getWindow().getDecorView();
                int f = decor.getSystemUiVisibility();
                decor.setSystemUiVisibility(lightBars
                        ? (f | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                        : (f & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
            }
        } catch (Exception e) {
        }
    }
}
