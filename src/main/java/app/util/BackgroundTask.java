/*
 * Runnable that does one of two blocking network jobs, picked by kind, so it belongs on a
 * background thread. Kind 0 takes the activity and a navigation task. It fetches the update
 * manifest, keeps it in newVersion when the manifest is newer, then posts the task to the UI
 * thread. Any other kind posts a JSON error report built from a version string and an error text.
 * Every failure in either job is swallowed.
 */
package app.util;

import br.com.selecaobeauty.painel.MainActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class BackgroundTask implements Runnable {
        public final Object first;
        public final Object second;
        public final int kind;
        public BackgroundTask(Object first, Object second, int kind){
            this.kind=kind; this.first=first; this.second=second;
        }
        @Override
        public final void run(){
            switch (kind){
            case 0: {
            // Checks for a newer app version, then runs the task on the UI thread
            MainActivity activity=(MainActivity) first;
            PanelNavigationTask task=(PanelNavigationTask) second;
            try{
                JSONObject json=new JSONObject(activity.fetchText("https://service.example/app".replace("/app","/app.apk.json")));
                // An empty string means no update. E.g. codigo 12 against installed version 11
                // stores the manifest; a missing codigo reads as 0, which never exceeds a positive
                // version code.
                activity.newVersion = json.optInt("codigo",0) > activity.versionCode() ? json.toString() : "";
            } catch(Throwable ignored){}
            // The task is posted even when the check failed, so a network error does not stop
            // navigation.
            if(task!=null) activity.runOnUiThread(task); return;
            }
            default: {
            // Sends an error report
            String versao=(String) first, erro=(String) second;
            try{
                JSONObject json=new JSONObject();
                json.put("versao",versao);
                // Device release, SDK level and model are added so reports can be told apart by
                // device.
                json.put("android", android.os.Build.VERSION.RELEASE+" (SDK "+android.os.Build.VERSION.SDK_INT+")");
                json.put("modelo", android.os.Build.MANUFACTURER+" "+android.os.Build.MODEL);
                json.put("erro",erro);
                HttpURLConnection connection=(HttpURLConnection)new URL("https://service.example/app".replace("/app","/api/app/erro")).openConnection();
                connection.setRequestMethod("POST"); connection.setConnectTimeout(10000); connection.setReadTimeout(10000);
                connection.setDoOutput(true); connection.setRequestProperty("Content-Type","application/json");
                connection.setRequestProperty("User-Agent","ExampleApp/"+versao);
                // getResponseCode forces the request to be sent and completed; the response itself
                // is not read.
                connection.getOutputStream().write(json.toString().getBytes("UTF-8")); connection.getResponseCode(); connection.disconnect();
            } catch(Throwable ignored){}
            return;
            }
            }
        }
    
}
