package tasks;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The older app's start-up work off the main thread: loads its default preferences, which its services read. */
public class StartupTask {
    private final Context context;

    public StartupTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public void execute() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> PreferenceManager.getDefaultSharedPreferences(context).getAll());
        executor.shutdown();
    }
}
