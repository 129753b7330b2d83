/*
 * Wraps android.util.Log for one tag. Every log variant, d included, ends in Log.d, and the stored
 * level is only handed back through getLevel for callers to test.
 */
package app.logging;

import android.util.Log;

/**
 * The app's logger: writes to the Android log under its tag. Callers test the level before they
 * build a debug message.
 */
public class Logger {
    public enum LogLevel { ERR, DBG }

    private final String tag;
    private final LogLevel level;

    public Logger(String tag, LogLevel level) {
        this.tag = tag;
        this.level = level;
    }

    public LogLevel getLevel() {
        return level;
    }

    public void log(String message) {
        log(message, null);
    }

    public void log(String message, Throwable error) {
        Log.d(tag, message, error);
    }

    public void d(String message, Throwable error) {
        log(message, error);
    }
}
