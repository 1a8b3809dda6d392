/*
 * Uncaught-exception handler: it saves a description of the crash in the activity's preferences
 * under "erro", then passes the crash on to the previous handler.
 */
package app.util;

import br.com.selecaobeauty.painel.MainActivity;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {
        public final MainActivity activity;
        public final Thread.UncaughtExceptionHandler defaultHandler;
        public CrashReporter(MainActivity activity, Thread.UncaughtExceptionHandler defaultHandler){
            this.activity=activity; this.defaultHandler=defaultHandler;
        }
        @Override
        public final void uncaughtException(Thread thread, Throwable throwable){
            try{
                // commit() writes synchronously, so the entry is saved before the process goes
                // down; apply() could lose it.
                activity.prefs.edit().putString("erro", MainActivity.describeError(throwable)).commit();
            } catch(Throwable ignored){}
            // Without a previous handler, the crash is only recorded.
            if(defaultHandler!=null) defaultHandler.uncaughtException(thread,throwable);
        }
    
}
