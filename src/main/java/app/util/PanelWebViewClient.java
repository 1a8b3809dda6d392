package app.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.selecaobeauty.painel.MainActivity;

/**
 * WebViewClient do painel: guarda a URL atual, mostra uma tela propria quando a pagina
 * principal nao carrega e manda links de fora para o navegador.
 */
public final class PanelWebViewClient extends WebViewClient {

    public final MainActivity activity;

    public PanelWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView v, String url) {
        // grava os cookies pendentes da memoria
        CookieManager.getInstance().flush();
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (url != null && url.startsWith("http")) {
            // a pagina de senha isolada (/entrar/passe) nao e guardada: volta-se para a raiz
            activity.currentUrl = url.contains("/entrar/passe") ? url.replaceAll("/entrar/passe.*$", "/") : url;
        }
    }

    /**
     * Se a pagina principal nao carregar, troca o erro do Android por uma tela com o que conferir
     * e botoes que chamam a ponte {@code Android}.
     */
    @Override
    public final void onReceivedError(WebView v, WebResourceRequest req, WebResourceError err) {
        if (!req.isForMainFrame()) {
            return;
        }
        String motivo = err.getDescription() + " (" + err.getErrorCode() + ")";
        activity.showingError = true;
        boolean online = Uri.parse("https://painel.example/app").getHost()
                .equals(Uri.parse(activity.currentUrl).getHost());
        String acoes = online
                ? "<h2>\ud83d\udce1 Sem internet</h2>" +
                "<p>Confira o Wi-Fi ou os dados m\u00f3veis do celular.</p>" +
                "<button class='f' onclick='Android.tentarDeNovo()'>Tentar de novo</button>"
                : "<h2>\ud83d\udce1 Sem conex\u00e3o com o PC</h2>" +
                "<p>Confira:</p><ul>" +
                "<li>O <b>Tailscale</b> est\u00e1 ligado no celular?</li>" +
                "<li>O <b>PC</b> est\u00e1 ligado, com internet e com o programa aberto?</li>" +
                "<li>Em casa, tente <b>Abrir pelo Wi-Fi</b> no in\u00edcio.</li></ul>" +
                "<button class='f' onclick='Android.tentarDeNovo()'>Tentar de novo</button>" +
                "<button onclick='Android.abrirTailscale()'>Abrir o Tailscale</button>" +
                "<button onclick='Android.inicio()'>\ud83c\udfe0 Voltar ao in\u00edcio</button>";
        String html =
                "<!DOCTYPE html><html><head><meta charset='utf-8'>" +
                "<meta name='viewport' content='width=device-width,initial-scale=1'>" +
                "<style>body{margin:0;min-height:100vh;display:flex;align-items:center;" +
                "justify-content:center;background:#16171d;color:#e8e6e3;" +
                "font-family:sans-serif}div{width:86vw;max-width:360px;background:#20222b;" +
                "border:1px solid #2e313c;border-radius:16px;padding:22px}" +
                "h2{margin:0 0 6px}p,li{color:#9a9ca5;font-size:15px;line-height:1.45}" +
                "button{width:100%;margin-top:10px;padding:13px;border-radius:10px;" +
                "border:1px solid #2e313c;background:#2a2d38;color:#e8e6e3;" +
                "font-size:16px}.f{background:#d97757;border-color:#d97757;color:#fff;" +
                "font-weight:bold}small{color:#666a75;word-break:break-all}</style></head>" +
                "<body><div>" + acoes +
                "<p><small>" + activity.currentUrl.replaceAll("[?].*$", "")
                        .replace("<", "&lt;") + "<br>" +
                motivo.replace("<", "&lt;") + "</small></p></div></body></html>";
        activity.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * Mantem no app o painel online, o endereco salvo do PC, loopback, redes locais e a faixa
     * 100.64.0.0/10 (Tailscale); qualquer outro host abre no navegador padrao.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest req) {
        Uri url = req.getUrl();
        String host = url.getHost();
        boolean confiavel = host != null && (
                host.equals(Uri.parse("https://painel.example/app").getHost())
                || host.equals(activity.prefs.getString("endereco", "").isEmpty() ? null
                        : Uri.parse(activity.prefs.getString("endereco", "")).getHost())
                || host.equals("localhost") || host.equals("127.0.0.1")
                || host.matches("^192\\.168\\.\\d+\\.\\d+$")
                || host.matches("^10\\.\\d+\\.\\d+\\.\\d+$")
                || host.matches("^172\\.(1[6-9]|2\\d|3[01])\\.\\d+\\.\\d+$")
                || host.matches("^100\\.(6[4-9]|[7-9]\\d|1[01]\\d|12[0-7])\\.\\d+\\.\\d+$"));
        if (confiavel) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, url));
        } catch (Exception e) {
            // sem navegador / link invalido
        }
        return true;
    }
}
