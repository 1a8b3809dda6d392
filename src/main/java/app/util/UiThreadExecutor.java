package app.util;

import br.com.selecaobeauty.painel.MainActivity;

import java.util.concurrent.Executor;

/**
 * Executor que despacha tarefas para a thread de UI da {@link MainActivity}.
 */
public final class UiThreadExecutor implements Executor {

    public final MainActivity activity;

    public UiThreadExecutor(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void execute(Runnable command) {
        activity.runOnUiThread(command);
    }
}
