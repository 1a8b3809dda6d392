/*
 * Runs one of five actions picked by the action index. JsBridge posts indexes 1 to 4 to the UI
 * thread, and case 3 starts case 0 on a new thread. Case 0 downloads the published APK while
 * hashing it, checks it against a JSON descriptor, then streams it into a PackageInstaller session
 * whose result reaches InstallStatusReceiver. The shared activity.updating flag is set by case 3
 * and cleared by each failing or up-to-date exit of case 0. Because case 3 ignores taps while the
 * flag is set, only one download starts at a time.
 */
package app.util;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Build;

import br.com.selecaobeauty.painel.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Tarefa do {@link MainActivity}, despachada por indice com {@code switch} no {@code run()}.
 *
 * <ul>
 * <li>0 = baixa o APK publicado, confere o sha256 e instala pela sessao do PackageInstaller.</li>
 * <li>1 = {@code tentarDeNovo}: recarrega a URL de onde caiu.</li>
 * <li>2 = {@code inicio}: volta ao painel online.</li>
 * <li>3 = acao do botao "Atualizar": pede a permissao de instalar ou inicia o download.</li>
 * <li>demais = abre o Tailscale ou a pagina dele na Play Store.</li>
 * </ul>
 */
public final class MainTask implements Runnable {

    public final int action;
    public final MainActivity activity;

    public MainTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                try {
                    JSONObject info = new JSONObject(activity.fetchText(
                            "https://painel.example/app".replace("/app", "/app.apk.json")));
                    // so instala versao mais nova
                    if (info.optInt("codigo", 0) <= activity.versionCode()) {
                        // A missing "codigo" counts as 0, so it always ends here; equal versions
                        // also stop, e.g. codigo 12 with versionCode 12, since 12 <= 12.
                        activity.updating = false;
                        activity.notifyPage("appAtualizacao",
                                "\u2713 Voc\u00ea j\u00e1 est\u00e1 na vers\u00e3o mais nova (" + activity.versionName() + ").");
                        return;
                    }
                    // FileOutputStream truncates this fixed cache file, so bytes from an earlier
                    // attempt never mix into the new download.
                    File apk = new File(activity.getCacheDir(), "atualizacao.apk");
                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    HttpURLConnection connection = (HttpURLConnection) new URL(
                            "https://painel.example/app".replace("/app", "/app.apk")).openConnection();
                    // Both timeouts are in milliseconds: 15 s to connect and 60 s per read. A
                    // timeout throws and lands in the outer catch.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(60000);
                    connection.setRequestProperty("User-Agent", "BotDeOfertasApp/" + activity.versionName());
                    // baixa calculando o sha256 pelo caminho
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(apk)) {
                        byte[] buf = new byte[65536];
                        int n;
                        // read returns -1 at end of stream, which ends the loop. Each chunk is
                        // written and hashed with the same n, so the digest covers exactly the
                        // bytes on disk.
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            md.update(buf, 0, n);
                        }
                    } catch (Throwable t) {
                        // Disconnects before rethrowing so a failed transfer does not hold the
                        // connection; the rethrow reaches the outer catch.
                        connection.disconnect();
                        throw t;
                    }
                    connection.disconnect();
                    StringBuilder got = new StringBuilder();
                    // Each of the 32 SHA-256 bytes becomes two lowercase hex digits, e.g. byte -1
                    // gives "ff", so the compared text is 64 characters.
                    for (byte b : md.digest()) {
                        got.append(String.format("%02x", b));
                    }
                    // The comparison is exact and case-sensitive, so the descriptor's sha256 must
                    // be lowercase hex to match.
                    if (!got.toString().equals(info.optString("sha256"))) {
                        activity.updating = false;
                        activity.notifyPage("appAtualizacao",
                                "O arquivo baixado veio diferente do publicado. Tente de novo.");
                        return;
                    }
                    // On S and later the params go through
                    // PackageInstallHelper.setUserActionNotRequired, and the message says the app
                    // closes by itself. Older versions tell the user to tap Atualizar on the
                    // system screen.
                    int sdk = Build.VERSION.SDK_INT;
                    activity.notifyPage("appAtualizacao",
                            sdk >= Build.VERSION_CODES.S
                                    ? "Instalando\u2026 o app fecha sozinho em instantes; depois \u00e9 s\u00f3 abrir de novo."
                                    : "Instalando\u2026 toque em Atualizar na tela do Android. O app fecha; depois \u00e9 s\u00f3 abrir de novo.");
                    PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
                    PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                            PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                    if (sdk >= Build.VERSION_CODES.S) {
                        PackageInstallHelper.setUserActionNotRequired(params);
                    }
                    // If anything after createSession throws, the inner catch abandons this
                    // session id, then rethrows to the outer handler.
                    int sessionId = installer.createSession(params);
                    // sessionId doubles as the PendingIntent request code, so each session gets
                    // its own PendingIntent. FLAG_MUTABLE on S and later lets the installer add
                    // its status extras. setPackage keeps the broadcast inside this app.
                    try (PackageInstaller.Session session = installer.openSession(sessionId)) {
                        try (OutputStream out = session.openWrite("app", 0L, apk.length());
                             InputStream in = new FileInputStream(apk)) {
                            byte[] buf = new byte[65536];
                            int n;
                            while ((n = in.read(buf)) > 0) {
                                out.write(buf, 0, n);
                            }
                            // fsync runs before the streams close, so the written bytes are
                            // persisted before commit.
                            session.fsync(out);
                        }
                        // o resultado chega pelo InstallStatusReceiver
                        session.commit(PendingIntent.getBroadcast(activity, sessionId,
                                new Intent("br.com.selecaobeauty.painel.INSTALOU")
                                        .setPackage(activity.getPackageName()),
                                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0)
                                        | PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender());
                    } catch (Throwable t) {
                        installer.abandonSession(sessionId);
                        throw t;
                    }
                } catch (Throwable t) {
                    // Any exception or error from the steps above ends here. The flag is cleared
                    // so Atualizar works again, and the page sees only the class name, e.g.
                    // "SocketTimeoutException".
                    activity.updating = false;
                    activity.log("atualizarApp: " + MainActivity.describeError(t));
                    activity.notifyPage("appAtualizacao",
                            "N\u00e3o consegui atualizar (" + t.getClass().getSimpleName() + "). Tente de novo.");
                }
                return;
            }
            case 1: { // tentarDeNovo — volta na URL de onde caiu
                // onReceivedError in PanelWebViewClient sets this flag again if the main frame
                // fails once more.
                activity.showingError = false;
                activity.webView.loadUrl(activity.currentUrl);
                return;
            }
            case 2: { // inicio — volta pro painel online (botao da tela de sem-conexao)
                activity.showingError = false;
                // currentUrl is set too, so a later tentarDeNovo retries the online panel instead
                // of the unreachable address.
                activity.currentUrl = "https://painel.example/app";
                activity.webView.loadUrl("https://painel.example/app");
                return;
            }
            case 3: { // acao do botao "Atualizar"
                // Taps while a download runs are ignored. The flag is cleared only by case 0's
                // failing or up-to-date exits and by InstallStatusReceiver on failure.
                if (!activity.updating) {
                    // Without the install-unknown-apps permission no download starts. The user
                    // grants it on the settings screen and taps again, which re-enters this case.
                    if (!activity.getPackageManager().canRequestPackageInstalls()) {
                        activity.notifyPage("appAtualizacao",
                                "Permita instalar atualiza\u00e7\u00f5es deste app (a tela que abriu) e toque em Atualizar de novo.");
                        try { // abre a tela para liberar "instalar de fontes desconhecidas" deste app
                            activity.startActivity(new Intent(
                                    "android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                                    Uri.parse("package:" + activity.getPackageName())));
                        } catch (Exception e) {
                        }
                    } else {
                        // The flag is set on the UI thread before the worker starts, so a second
                        // tap queued behind this one already sees it.
                        activity.updating = true;
                        activity.notifyPage("appAtualizacao", "Baixando a vers\u00e3o nova\u2026");
                        new Thread(new MainTask(activity, 0)).start();
                    }
                }
                return;
            }
            default: { // abre o Tailscale, ou a pagina dele na Play Store
                // getLaunchIntentForPackage returns null when the package is not installed, which
                // selects the market: link instead.
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tailscale.ipn");
                try {
                    activity.startActivity(intent == null
                            ? new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.tailscale.ipn"))
                            : intent);
                } catch (Exception e) {
                    // Reached when no activity handles the first intent, e.g. no app for market:
                    // links. The web store page is the fallback, and if that also fails nothing
                    // happens.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.tailscale.ipn")));
                    } catch (Exception e1) {
                    }
                }
                return;
            }
        }
    }
}
