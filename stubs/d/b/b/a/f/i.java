// Stand-in for Google Play services' Task (com.google.android.gms.tasks.Task; obfuscated name d.b.b.a.f.i as the code calls it).
package d.b.b.a.f;

import android.os.Handler;
import android.os.Looper;

/**
 * A task that is already complete when it is handed out. As with the real Task, a listener added
 * with b() is called on the main looper, a moment after the call (not inside it): AdManager adds
 * its listener before its constructor has stored the config object, and reads that field when
 * the listener runs.
 */
public final class i {
    private final boolean successful;

    public i(boolean successful) {
        this.successful = successful;
    }

    /** addOnCompleteListener. */
    public i b(OnCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    /** isSuccessful. */
    public boolean m() {
        return successful;
    }
}
