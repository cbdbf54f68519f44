package leakdetection;

/** The older app's application component, as its leak detection installs it (no caller reads members of it). */
public class LeakWatcher {
}
