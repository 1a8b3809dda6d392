package app.util;

import android.view.WindowInsetsController;

/**
 * Ajusta a aparencia (icones claros/escuros) das barras de status e de navegacao.
 */
public abstract class SystemBarsHelper {

    public static void setAppearance(WindowInsetsController c, int appearance) {
        c.setSystemBarsAppearance(appearance,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                        | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
    }
}
