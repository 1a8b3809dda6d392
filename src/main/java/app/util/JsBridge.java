package app.util;

import android.webkit.JavascriptInterface;

import br.com.selecaobeauty.painel.MainActivity;

/**
 * Ponte JavaScript exposta como o objeto {@code Android} dentro do WebView do painel.
 *
 * <p>Os nomes dos metodos @JavascriptInterface sao chamados pelo JS das paginas e nao podem mudar.
 */
public final class JsBridge {
    public final MainActivity activity;

    public JsBridge(MainActivity activity) {
        this.activity = activity;
    }

    /** Abre uma url no navegador padrao do aparelho em vez de usar o WebView. */
    @JavascriptInterface
    public void abrirFora(String url) {
        activity.runOnUiThread(new ExternalLinkTask(this, url, 0));
    }

    /** Abre o app do Tailscale (ou a pagina dele na Play Store). */
    @JavascriptInterface
    public void abrirTailscale() {
        activity.runOnUiThread(new MainTask(activity, 4));
    }

    /** Botao "Atualizar": baixa e instala a versao publicada. */
    @JavascriptInterface
    public void atualizarApp() {
        activity.runOnUiThread(new MainTask(activity, 3));
    }

    /** Troca a cor das barras do sistema; {@code lightBars} pede icones escuros. */
    @JavascriptInterface
    public void corBarra(String color, boolean lightBars) {
        activity.runOnUiThread(new StatusBarColorTask(this, color, lightBars));
    }

    /** Login do Google pelo proprio celular. */
    @JavascriptInterface
    public void entrarGoogle(String loginUrl) {
        activity.runOnUiThread(new ExternalLinkTask(this, loginUrl, 1));
    }

    /** Volta ao painel online (tela de sem-conexao). */
    @JavascriptInterface
    public void inicio() {
        activity.runOnUiThread(new MainTask(activity, 2));
    }

    /** Salva o endereco do PC; aceita so URL web. Roda na thread chamadora. */
    @JavascriptInterface
    public void lembrarPc(String url) {
        if (url != null && url.startsWith("http")) {
            activity.prefs.edit().putString("endereco", url).apply();
        }
    }

    /** Liga/desliga "manter tela acesa". */
    @JavascriptInterface
    public void manterTela(boolean keepOn) {
        activity.runOnUiThread(new KeepScreenOnTask(this, keepOn));
    }

    /** Versao publicada mais nova ja conferida pelo app (so le memoria). */
    @JavascriptInterface
    public String novaVersao() {
        return activity.newVersion;
    }

    /** Limpa o cache do WebView e recarrega a pagina. */
    @JavascriptInterface
    public void recarregarTelas() {
        activity.runOnUiThread(new PanelNavigationTask(this, 2));
    }

    /** Recarrega a URL de onde a navegacao caiu. */
    @JavascriptInterface
    public void tentarDeNovo() {
        activity.runOnUiThread(new MainTask(activity, 1));
    }

    @JavascriptInterface
    public void trocarEndereco() {
        activity.runOnUiThread(new PanelNavigationTask(this, 0));
    }

    /** Confere em segundo plano se ha versao nova e depois avisa a pagina ("appVerificado"). */
    @JavascriptInterface
    public void verificarAtualizacao() {
        Runnable tela = new PanelNavigationTask(this, 1);
        new Thread(new BackgroundTask(activity, tela, 0)).start();
    }

    @JavascriptInterface
    public String versao() {
        return activity.versionName();
    }

    @JavascriptInterface
    public int versaoCodigo() {
        return activity.versionCode();
    }
}
