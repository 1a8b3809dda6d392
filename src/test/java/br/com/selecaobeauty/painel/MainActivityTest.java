/*
 * Drives MainActivity under Robolectric through the same paths the page uses. Each test launches
 * it from the package's launcher intent, then calls the JsBridge found on its WebView, or the
 * WebView's client and listeners. It then checks what the shadows recorded: loaded URLs, started
 * intents, evaluated JavaScript, dialogs, toasts and window flags. Network tests run a PanelServer
 * on loopback and publish an apk and its manifest to it, and waitFor idles the main looper while
 * background threads finish. The Start runner reuses the static helpers.
 */
package br.com.selecaobeauty.painel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;
import android.widget.EditText;

import app.util.JsBridge;
import standin.CredentialManagerStandIn;
import standin.PanelServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the activity the way Android does: from the launcher intent of the package. */
    static MainActivity launch() {
        // Uses the launch intent the package manager gives for the package; setup() then takes the
        // activity through create, start, resume and visible.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("br.com.selecaobeauty.painel");
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    static JsBridge bridge(MainActivity activity) {
        // The bridge object registered under the name Android, the same one page script calls.
        return (JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    /** A main-frame request for {@code url}, as the WebView hands it to its client. */
    static WebResourceRequest request(String url) {
        // Every method except getUrl answers true, so boolean queries such as isForMainFrame see a
        // main-frame request.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : true);
    }

    static String loaded(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    static Intent browserOpened(MainActivity activity) {
        // Pops the next started activity's intent, so each call sees a new one, and null when
        // nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The last event told to the page, as the JavaScript evaluated in its WebView. */
    static String page(MainActivity activity) {
        // String.valueOf turns the no-script case into the text "null", so contains checks do not
        // throw before anything has been evaluated.
        return String.valueOf(shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    /** Lets background threads and the stand-in server work, running what they post to the UI thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; each round idles the main looper so
        // work posted with runOnUiThread, such as notifyPage, runs in between.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the condition never came true within those rounds.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startLoadsThePanelWithTheBridge() {
        MainActivity activity = launch();
        // Launching alone loads baseUrl, and the bridge reports the package's version name and
        // code.
        assertEquals("https://painel.example/app", loaded(activity));
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertEquals("1.0", bridge(activity).versao());
        assertEquals(1, bridge(activity).versaoCodigo());
    }

    @Test
    public void linksToThePanelAndThePcStayInTheAppOthersOpenTheBrowser() {
        MainActivity activity = launch();
        // Saved first because the client compares links against the saved PC host.
        activity.prefs.edit().putString("endereco", "http://meupc.tail1.ts.net:7681").apply();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        for (String url : new String[] {"https://painel.example/app/x", "http://meupc.tail1.ts.net:7681/a",
                "http://192.168.0.9:7681/", "http://100.101.2.3:7681/", "http://127.0.0.1/"}) {
            assertFalse(url, client.shouldOverrideUrlLoading(activity.webView, request(url)));
        }
        assertNull(browserOpened(activity));
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://example.org/p")));
        assertEquals("https://example.org/p", browserOpened(activity).getDataString());
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("http://100.128.0.1/")));
    }

    @Test
    public void aFailedPageShowsTheOfflinePageAndItsButtonsWork() {
        MainActivity activity = launch();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // A failure loading the panel itself shows the no-internet page.
        client.onReceivedError(activity.webView, request("https://painel.example/app"), error);
        assertTrue(shadowOf(activity.webView).getLastLoadDataWithBaseURL().data.contains("Sem internet"));

        // With a PC page started and a PC request failing, the offline page names the PC
        // connection and showingError is set.
        client.onPageStarted(activity.webView, "http://192.168.0.9:7681/entrar/passe?t=1", null);
        client.onReceivedError(activity.webView, request("http://192.168.0.9:7681/"), error);
        assertTrue(activity.showingError);
        assertTrue(shadowOf(activity.webView).getLastLoadDataWithBaseURL().data
                .contains("Sem conex\u00e3o com o PC"));
        // Retry reloads the failed request's URL, not the started page with its query, and clears
        // showingError; the home button returns to baseUrl, and the third button opens the store
        // entry by market URL.
        bridge(activity).tentarDeNovo();
        assertEquals("http://192.168.0.9:7681/", loaded(activity));
        assertFalse(activity.showingError);
        bridge(activity).inicio();
        assertEquals("https://painel.example/app", loaded(activity));
        bridge(activity).abrirTailscale();
        assertEquals("market://details?id=com.tailscale.ipn", browserOpened(activity).getDataString());
    }

    @Test
    public void abrirForaOpensTheBrowser() {
        MainActivity activity = launch();
        bridge(activity).abrirFora("https://example.org/ajuda");
        Intent intent = browserOpened(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/ajuda", intent.getDataString());
    }

    @Test
    public void trocarEnderecoSavesAndLoadsThePcAndAsksAgainWhenEmpty() {
        MainActivity activity = launch();
        bridge(activity).trocarEndereco();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(" 100.64.1.2/ ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://100.64.1.2:7681/", loaded(activity));
        assertEquals("http://100.64.1.2:7681", activity.prefs.getString("endereco", null));

        bridge(activity).trocarEndereco();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("http://pc.local/painel/");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://pc.local:7681/painel", activity.prefs.getString("endereco", null));

        bridge(activity).trocarEndereco();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Digite o endere\u00e7o do PC.", ShadowToast.getTextOfLatestToast());
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // lembrarPc keeps the old value for an ftp address and stores an https address as given,
        // with no port added.
        bridge(activity).lembrarPc("ftp://pc");
        assertEquals("http://pc.local:7681/painel", activity.prefs.getString("endereco", null));
        bridge(activity).lembrarPc("https://pc.local");
        assertEquals("https://pc.local", activity.prefs.getString("endereco", null));
    }

    @Test
    public void corBarraColoursTheSystemBars() {
        MainActivity activity = launch();
        bridge(activity).corBarra("#112233", true);
        // The six-digit colour gains full alpha, 0xff, on both bars.
        assertEquals(0xff112233, activity.getWindow().getStatusBarColor());
        assertEquals(0xff112233, activity.getWindow().getNavigationBarColor());
        int light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                | WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS;
        // Only the two light-bar bits are compared, since other appearance bits may be set.
        assertEquals(light, activity.getWindow().getInsetsController().getSystemBarsAppearance() & light);
        bridge(activity).corBarra("#000000", false);
        assertEquals(0, activity.getWindow().getInsetsController().getSystemBarsAppearance() & light);
    }

    @Test
    public void manterTelaKeepsTheScreenOn() {
        MainActivity activity = launch();
        bridge(activity).manterTela(true);
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        bridge(activity).manterTela(false);
        assertEquals(0, activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void recarregarTelasClearsTheCacheAndReloads() {
        MainActivity activity = launch();
        bridge(activity).recarregarTelas();
        // The cache is cleared and exactly one reload is made.
        assertTrue(shadowOf(activity.webView).wasClearCacheCalled());
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void aDownloadIsQueuedWithCookiesAndAgentUnderItsName() {
        MainActivity activity = launch();
        // The cookie is set for the panel host before the download starts, so the queued request
        // can carry it.
        CookieManager.getInstance().setCookie("https://painel.example/", "sessao=abc");
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(
                "https://painel.example/arquivos/relatorio.pdf", "PainelUA", null, "application/pdf", 10);
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request queued = shadowOf(manager).getRequest(0);
        // Title and file name come from the URL's last segment, and the request headers carry both
        // the cookie and the user agent the WebView passed.
        assertEquals("relatorio.pdf", shadowOf(queued).getTitle().toString());
        assertTrue(shadowOf(queued).getDestination().toString().endsWith("/relatorio.pdf"));
        assertTrue(shadowOf(queued).getRequestHeaders().toString().contains("sessao=abc"));
        assertTrue(shadowOf(queued).getRequestHeaders().toString().contains("PainelUA"));
        assertEquals("Baixando relatorio.pdf\u2026 toque na notifica\u00e7\u00e3o quando terminar.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void entrarGooglePostsTheTokenOrTellsThePage() {
        MainActivity activity = launch();
        String[] posted = new String[2];
        // Replaces the WebView's provider with a proxy, so from here on each call reaching it
        // records its first two arguments as postUrl's URL and body.
        ReflectionHelpers.setField(activity.webView, "mProvider", Proxy.newProxyInstance(
                WebViewProvider.class.getClassLoader(), new Class<?>[] {WebViewProvider.class},
                (proxy, method, args) -> {
                    posted[0] = (String) args[0];
                    posted[1] = new String((byte[]) args[1], StandardCharsets.UTF_8);
                    return null;
                }));
        // With an account set, the credential manager shadow answers a token for it; the account
        // is cleared right after the call, so the second sign-in below finds none.
        CredentialManagerStandIn.account = "ana@example.com";
        bridge(activity).entrarGoogle("https://painel.example/entrar/google");
        CredentialManagerStandIn.account = null;
        assertEquals("https://painel.example/entrar/google", posted[0]);
        assertTrue(posted[1].startsWith("credential="));
        String token = URLDecoder.decode(posted[1].substring("credential=".length()), StandardCharsets.UTF_8);
        // The token is header.claims.signature in base64url; the middle part must hold the client
        // id and the email, which shows the option carried GOOGLE_SERVER_CLIENT_ID.
        String claims = new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
        assertTrue(claims.contains(MainActivity.GOOGLE_SERVER_CLIENT_ID) && claims.contains("ana@example.com"));
        assertNull(shadowOf(activity.webView).getLastEvaluatedJavascript());

        bridge(activity).entrarGoogle("https://painel.example/entrar/google");
        // With no account the error path runs, and the event name arrives quoted inside the
        // dispatched script.
        assertTrue(page(activity).contains("\"googleErro\""));
    }

    @Test
    public void verificarAtualizacaoKeepsOnlyANewerVersionAndTellsThePage() throws Exception {
        try (PanelServer server = new PanelServer()) {
            // Version 1 equals the installed versionCode, so the check finds nothing new:
            // novaVersao stays empty while the page still gets appVerificado.
            server.publish(1, new byte[] {1});
            MainActivity activity = launch();
            bridge(activity).verificarAtualizacao();
            waitFor(() -> page(activity).contains("\"appVerificado\""));
            assertEquals("", bridge(activity).novaVersao());

            // Version 2 is newer, so the manifest JSON is kept, and the same text, quoted, is the
            // event's detail.
            server.publish(2, new byte[] {2});
            bridge(activity).verificarAtualizacao();
            waitFor(() -> page(activity).contains("codigo"));
            assertEquals(2, new JSONObject(bridge(activity).novaVersao()).getInt("codigo"));
            assertTrue(page(activity).contains(JSONObject.quote(bridge(activity).novaVersao())));
        }
    }

    @Test
    public void atualizarAppAsksForThePermissionThenInstallsTheCheckedDownload() throws Exception {
        try (PanelServer server = new PanelServer()) {
            byte[] apk = "apk da versao 2".getBytes(StandardCharsets.UTF_8);
            server.publish(2, apk);
            MainActivity activity = launch();
            // Without install permission, the settings screen for unknown sources opens and no
            // update starts.
            bridge(activity).atualizarApp();
            assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", browserOpened(activity).getAction());
            assertFalse(activity.updating);

            shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
            // The served apk no longer matches the sha256 in the manifest, so the download is
            // refused with a message to the page and no installer session is opened.
            server.files.put("/app.apk", "outro arquivo".getBytes(StandardCharsets.UTF_8));
            bridge(activity).atualizarApp();
            waitFor(() -> !activity.updating);
            assertTrue(page(activity).contains("O arquivo baixado veio diferente do publicado."));
            assertTrue(activity.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());

            server.files.put("/app.apk", apk);
            bridge(activity).atualizarApp();
            // Robolectric answers a committed session with no status, which the receiver reports.
            waitFor(() -> page(activity).contains("N\u00e3o instalou"));
            // With matching bytes, the file is stored as atualizacao.apk in the cache dir and one
            // installer session is created.
            assertEquals(1, activity.getPackageManager().getPackageInstaller().getAllSessions().size());
            assertEquals(new String(apk, StandardCharsets.UTF_8),
                    Files.readString(new File(activity.getCacheDir(), "atualizacao.apk").toPath()));
        }
    }

    @Test
    public void installStatusOpensTheConfirmationOrTellsThePageOfAFailure() {
        MainActivity activity = launch();
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        Intent status = new Intent("br.com.selecaobeauty.painel.INSTALOU").setPackage(activity.getPackageName());
        // For pending user action, the receiver starts the confirmation intent carried in
        // EXTRA_INTENT.
        activity.sendBroadcast(new Intent(status)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(confirm.getAction(), browserOpened(activity).getAction());

        // Set by hand to check that a failure status clears it and reports the status message
        // under appAtualizacao.
        activity.updating = true;
        activity.sendBroadcast(new Intent(status)
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_STORAGE)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "sem espa\u00e7o"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.updating);
        assertTrue(page(activity).contains("\"appAtualizacao\"")
                && page(activity).contains("N\u00e3o instalou: sem espa\u00e7o"));
    }

    @Test
    public void aCrashIsSavedAndPostedOnTheNextStart() throws Exception {
        try (PanelServer server = new PanelServer()) {
            MainActivity activity = launch();
            // An uncaught exception on a fresh thread reaches the default handler that
            // CrashReporter took over at launch, which stores the trace.
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("quebrou");
            });
            crashing.start();
            crashing.join();
            assertTrue(activity.prefs.getString("erro", "").contains("IllegalStateException: quebrou"));

            // A second launch sends the stored trace and clears the key; the report carries the
            // version, an Android description with SDK 35, the model and the trace.
            MainActivity next = launch();
            assertNull(next.prefs.getString("erro", null));
            waitFor(() -> !server.reports.isEmpty());
            JSONObject report = new JSONObject(server.reports.get(0));
            assertEquals("1.0", report.getString("versao"));
            assertTrue(report.getString("android").contains("(SDK 35)"));
            assertFalse(report.getString("modelo").isEmpty());
            assertTrue(report.getString("erro").contains("IllegalStateException: quebrou"));
        }
    }
}
