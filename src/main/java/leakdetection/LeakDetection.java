package leakdetection;

import android.app.Application;
import android.os.Build;

/** Leak detection of the older app: its analyzer runs in its own ":leakanalyzer" process, which the app skips. */
public final class LeakDetection {
    private LeakDetection() {
    }

    public static boolean isInAnalyzerProcess(Application application) {
        String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
        return name != null && name.endsWith(":leakanalyzer");
    }

    public static LeakWatcher install(Application application) {
        return new LeakWatcher();
    }
}
