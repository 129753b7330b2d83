package app.alarm;

/**
 * Marks a class that holds the app's wake locks (WakeLockManager). It declares no members.
 */
public interface WakeLockHolder {
}
