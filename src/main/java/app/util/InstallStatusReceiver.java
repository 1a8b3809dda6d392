/*
 * Handles the broadcast that MainTask's install session commit sends back to this app. A
 * pending-user-action status opens the system confirmation screen. Any other status that is not
 * success clears activity.updating and tells the page the installer's message. A success status
 * changes nothing here.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import br.com.selecaobeauty.painel.MainActivity;

/**
 * Recebe o resultado da sessao do {@link PackageInstaller}: abre a confirmacao pedida pelo
 * Android ou avisa a pagina quando a instalacao falhou.
 */
public final class InstallStatusReceiver extends BroadcastReceiver {

    public final MainActivity activity;

    public InstallStatusReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context c, Intent i) {
        // With no status extra, the default -999 is neither pending nor success, so it is reported
        // as a failed install.
        int status = i.getIntExtra(PackageInstaller.EXTRA_STATUS, -999);
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) { // confirma com 1 toque
            Intent cf = i.getParcelableExtra(Intent.EXTRA_INTENT);
            if (cf != null) {
                cf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    activity.startActivity(cf);
                } catch (Exception e) {
                }
            }
        } else if (status != PackageInstaller.STATUS_SUCCESS) {
            // Clearing the flag lets MainTask case 3 accept the next Atualizar tap.
            activity.updating = false;
            activity.notifyPage("appAtualizacao",
                    "N\u00e3o instalou: " + i.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
        }
    }
}
