package app.util;

import br.com.selecaobeauty.painel.MainActivity;

/**
 * Tarefa do {@link JsBridge} na thread de UI: 0 troca o endereco, 1 avisa a pagina da versao
 * nova, demais recarregam o WebView sem cache.
 */
public final class PanelNavigationTask implements Runnable {

    public final int action;
    public final JsBridge bridge;

    public PanelNavigationTask(JsBridge bridge, int action) {
        this.action = action;
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                bridge.activity.changeAddress();
                return;
            case 1: {
                MainActivity activity = bridge.activity;
                activity.notifyPage("appVerificado", activity.newVersion); // expoe o resultado pra pagina JS
                return;
            }
            default: {
                MainActivity activity = bridge.activity;
                activity.webView.clearCache(true);
                activity.webView.reload();
                return;
            }
        }
    }
}
