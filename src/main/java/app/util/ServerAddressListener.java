/*
 * Dialog click handler that normalizes the typed server address, saves it under "endereco" and
 * loads it in the activity's WebView. An empty entry is passed to handleEmptyAddress instead.
 */
package app.util;

import android.content.DialogInterface;
import android.widget.EditText;

import br.com.selecaobeauty.painel.MainActivity;

// onClick: salva e conecta.

public final class ServerAddressListener implements DialogInterface.OnClickListener {
        public final MainActivity activity;
        public final EditText urlField;
        public ServerAddressListener(MainActivity activity, EditText urlField){
            this.activity=activity; this.urlField=urlField;
        }
        @Override public final void onClick(DialogInterface dialog, int which){
            String url=urlField.getText().toString().trim();
            if(url.isEmpty()){ activity.handleEmptyAddress(); return; }
            while(url.endsWith("/")) url=url.substring(0,url.length()-1);
            String semEsquema=url.replaceFirst("^https?://","").replaceFirst("/.*","");
            if(!url.startsWith("https://") && !semEsquema.contains(":")) url=url.replaceFirst("^((https?://)?[^/]*)","$1:7681");
            if(!url.startsWith("http://") && !url.startsWith("https://")) url = "http://"+url;
            activity.prefs.edit().putString("endereco",url).apply();
            // The stored address has no trailing slash; the loaded base URL gets exactly one.
            activity.baseUrl=url+"/"; activity.pageLoaded=false; activity.webView.loadUrl(activity.baseUrl);
        }

    
}
