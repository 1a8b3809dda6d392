/*
 * Hands WebView downloads to the system DownloadManager. It copies the page's cookies and user
 * agent so the server sees the same session, and saves the file under a guessed name in the public
 * Downloads folder. A toast tells the user whether queuing worked.
 */
package app.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import br.com.selecaobeauty.painel.MainActivity;

public final class DownloadStarter implements DownloadListener {
        public final MainActivity activity;
        public DownloadStarter(MainActivity activity){ this.activity=activity; }
        @Override public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength){
            // Any exception while building or queuing the request becomes an error toast instead
            // of a crash.
            try{
                DownloadManager.Request request=new DownloadManager.Request(Uri.parse(url));
                // Copying the cookies lets downloads behind a login succeed; no Cookie header is
                // added when the URL has none.
                String cookie= CookieManager.getInstance().getCookie(url);
                if (cookie!=null) request.addRequestHeader("Cookie", cookie);
                request.addRequestHeader("User-Agent", userAgent);
                // The name comes from Content-Disposition, the URL or the MIME type; e.g. a URL
                // ending in report.pdf, with no disposition, gives report.pdf.
                String nome= URLUtil.guessFileName(url, contentDisposition, mimeType);
                request.setTitle(nome); request.setMimeType(mimeType);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The same guessed name is used for the notification title and the saved file.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, nome);
                ((DownloadManager)activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                Toast.makeText(activity,"Baixando "+nome+"… toque na notificação quando terminar.",Toast.LENGTH_LONG).show();
            }catch(Exception ex){
                Toast.makeText(activity,"Não consegui baixar: "+ex.getMessage(),Toast.LENGTH_LONG).show();
            }
        }

    
}
