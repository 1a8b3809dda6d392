/*
 * Runs the panel web app inside one WebView and gives it a native side. onCreate installs the
 * crash handler first, wires the WebView to the JavaScript bridge, page client and download
 * listener, registers the install-status receiver, loads baseUrl and starts background work,
 * including sending any error saved by the last crash. The public fields are state shared with
 * those helper classes, which read and change them from the UI thread and from background threads.
 * fetchText serves blocking HTTP off the UI thread, and notifyPage sends results back to the page
 * as DOM events.
 */
package br.com.selecaobeauty.painel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.credentials.CredentialManager;
import android.credentials.GetCredentialException;
import android.credentials.GetCredentialRequest;
import android.credentials.GetCredentialResponse;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.OutcomeReceiver;
import android.util.Log;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import app.util.BackgroundTask;
import app.util.CrashReporter;
import app.util.DownloadStarter;
import app.util.InstallStatusReceiver;
import app.util.JsBridge;
import app.util.PanelWebViewClient;
import app.util.ServerAddressListener;
import app.util.UiThreadExecutor;
import credentials.CredentialBuilderUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Tela unica do app: o painel num WebView com a ponte {@code Android}, a conferencia de versao
 * nova e o envio do erro guardado da ultima queda.
 */
public class MainActivity extends Activity {

    /** Client id web do painel, pedido no token do login do Google. */
    public static final String GOOGLE_SERVER_CLIENT_ID = "painel-web.apps.googleusercontent.com";

    /**
     * Private store named "painel"; it holds the saved PC address under "endereco" and the last
     * crash trace under "erro".
     */
    public SharedPreferences prefs;
    /**
     * Created in onCreate, so it is null before that runs; every helper that touches the page goes
     * through this view.
     */
    public WebView webView;
    /**
     * Start page loaded by onCreate; the tests expect the bridge call inicio to load it again.
     */
    public String baseUrl = "https://painel.example/app";
    public String currentUrl = "https://painel.example/app";
    /** Manifesto da versao publicada mais nova, ou "" quando nao ha. */
    public String newVersion = "";
    public boolean pageLoaded;
    /**
     * Set while the offline page stands in for a failed page; the test sees it true after a PC
     * load fails and false again after the retry.
     */
    public boolean showingError;
    /**
     * True while an app update is running; the tests expect it false when the install permission
     * is missing, after a download fails its check, and after the install receiver reports a
     * failure.
     */
    public boolean updating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("painel", MODE_PRIVATE);
        // Installed before the WebView and receiver are built, so a crash in the rest of setup is
        // also stored; the previous default handler is handed to the reporter as well.
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashReporter(this, Thread.getDefaultUncaughtExceptionHandler()));
        webView = new WebView(this);
        // The panel page needs JavaScript, and the bridge added next is reachable only from
        // script, as window.Android.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        webView.setWebViewClient(new PanelWebViewClient(this));
        webView.setDownloadListener(new DownloadStarter(this));
        setContentView(webView);
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from this app, so the
        // install-status intent must name this package, as the test's does.
        registerReceiver(new InstallStatusReceiver(this),
                new IntentFilter("br.com.selecaobeauty.painel.INSTALOU"), RECEIVER_NOT_EXPORTED);
        webView.loadUrl(baseUrl);
        // Runs off the UI thread; launching alone, as the Start runner does, is enough for
        // newVersion to be filled from the published manifest.
        new Thread(new BackgroundTask(this, null, 0)).start();
        String erro = prefs.getString("erro", null);
        if (erro != null) { // manda o erro da ultima queda
            // Mode 1 sends the saved trace with the version name; the crash test sees one report
            // on the server's error endpoint with versao, android, modelo and erro.
            new Thread(new BackgroundTask(versionName(), erro, 1)).start();
            // The trace was already read into erro, so the send keeps its copy; removing the key
            // stops the next start from sending it again.
            prefs.edit().remove("erro").apply();
        }
    }

    /** GET bloqueante; devolve o corpo como texto. */
    public String fetchText(String url) throws Exception {
        // Blocking, so callers must run it off the UI thread; a connect or read that stalls for 15
        // seconds throws, and an HTTP error status makes getInputStream throw instead of returning
        // a body.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            // Sits in finally so the connection is released when the read fails too.
            connection.disconnect();
        }
    }

    private PackageInfo packageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            // On failure an empty PackageInfo is returned, so versionCode reads 0 and versionName
            // null instead of throwing.
            return new PackageInfo();
        }
    }

    /**
     * The tests expect 1 here and 1.0 from versionName.
     */
    public int versionCode() {
        return packageInfo().versionCode;
    }

    public String versionName() {
        return packageInfo().versionName;
    }

    /**
     * Full printStackTrace text, causes included, as kept for crash reports and logged by the
     * Google sign-in.
     */
    public static String describeError(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    public void log(String text) {
        Log.i("painel", text);
    }

    /** Dispara na pagina o CustomEvent {@code event} com {@code message} em detail; de qualquer thread. */
    public void notifyPage(String event, String message) {
        // JSONObject.quote turns both strings into quoted, escaped JavaScript literals, so quotes
        // or line breaks in a message cannot break the script; notifyPage("googleErro", "x")
        // evaluates window.dispatchEvent(new CustomEvent("googleErro",{detail:"x"})).
        String js = "window.dispatchEvent(new CustomEvent(" + JSONObject.quote(event)
                + ",{detail:" + JSONObject.quote(message) + "}))";
        // WebView calls must run on the UI thread; runOnUiThread runs at once when already there
        // and posts otherwise, so background tasks may call this directly.
        runOnUiThread(() -> webView.evaluateJavascript(js, null));
    }

    /** Pede o endereco do PC; o ServerAddressListener salva e conecta. */
    public void changeAddress() {
        EditText field = new EditText(this);
        // Prefilled with the saved address, or empty when none is saved.
        field.setText(prefs.getString("endereco", ""));
        new AlertDialog.Builder(this)
                .setTitle("Endere\u00e7o do PC")
                .setView(field)
                .setPositiveButton("Conectar", new ServerAddressListener(this, field))
                .setNegativeButton("Cancelar", null)
                .show();
    }

    /**
     * Shows the hint and opens a new dialog, so the user is asked again until an address is given.
     */
    public void handleEmptyAddress() {
        Toast.makeText(this, "Digite o endere\u00e7o do PC.", Toast.LENGTH_LONG).show();
        changeAddress();
    }

    /** Pega o token do Google pelo Credential Manager e o manda para {@code loginUrl} no WebView. */
    public void signInWithGoogle(String loginUrl) {
        // Carries the server client id under the Google ID key; the same bundle is passed as both
        // arguments of createGoogleIdOption.
        Bundle request = new Bundle();
        request.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_SERVER_CLIENT_ID",
                GOOGLE_SERVER_CLIENT_ID);
        GetCredentialRequest.Builder builder = CredentialBuilderUtils.newRequestBuilder(new Bundle());
        CredentialBuilderUtils.addOption(builder, CredentialBuilderUtils.setSystemProviderRequired(
                CredentialBuilderUtils.createGoogleIdOption(request, request)).build());
        // Results come back through the receiver below, run on the UiThreadExecutor given here.
        getSystemService(CredentialManager.class).getCredential(this, builder.build(),
                new CancellationSignal(), new UiThreadExecutor(this),
                new OutcomeReceiver<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse response) {
                        // The ID token is read from the credential data by its Google ID key; the
                        // body posted next is form-encoded as credential=<token>.
                        String token = response.getCredential().getData().getString(
                                "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN");
                        try {
                            webView.postUrl(loginUrl,
                                    ("credential=" + URLEncoder.encode(token, "UTF-8")).getBytes("UTF-8"));
                        } catch (Exception e) {
                            // An encoding failure is turned into a TYPE_UNKNOWN error and sent
                            // through onError, so the page hears of it like any other failure.
                            onError(new GetCredentialException(GetCredentialException.TYPE_UNKNOWN, e.toString()));
                        }
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        log("entrarGoogle: " + describeError(e));
                        // The page gets a googleErro event whose detail names the exception class
                        // and points to signing in through the browser; a success sends no event,
                        // as the test checks.
                        notifyPage("googleErro", "O login do Google deste celular falhou (" +
                                e.getClass().getSimpleName() + "). Toque em Entrar pelo navegador.");
                    }
                });
    }
}
