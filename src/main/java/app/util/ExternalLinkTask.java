package app.util;

import android.content.Intent;
import android.net.Uri;

import br.com.selecaobeauty.painel.MainActivity;

/**
 * Tarefa do {@link JsBridge} com uma URL como argumento ({@code action} escolhe o corpo):
 * 0 abre a URL no navegador, demais fazem o login do Google pelo celular.
 */
public final class ExternalLinkTask implements Runnable {

    public final int action;
    public final JsBridge bridge;
    public final String url;

    public ExternalLinkTask(JsBridge bridge, String url, int action) {
        this.action = action;
        this.bridge = bridge;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                try {
                    bridge.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                }
                return;
            }
            default: {
                MainActivity activity = bridge.activity;
                try {
                    activity.signInWithGoogle(url);
                } catch (Throwable t) {
                    // nao mostra a mensagem crua pro usuario, so o tipo do erro
                    activity.log("entrarGoogle: " + MainActivity.describeError(t));
                    activity.notifyPage("googleErro", "O login do Google deste celular falhou (" +
                            t.getClass().getSimpleName() + "). Toque em Entrar pelo navegador.");
                }
                return;
            }
        }
    }
}
