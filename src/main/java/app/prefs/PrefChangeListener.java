/*
 * Bridges SharedPreferences change callbacks into an RxJava stream: each changed key is pushed to
 * the emitter, and the store reference is used only to reach its logger when the listener is
 * finalized.
 */
package app.prefs;

import android.content.SharedPreferences;

import app.logging.Logger;
import io.reactivex.ObservableEmitter;

public final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
  private final ObservableEmitter<String> emitter;
  private final SharedPrefsStore store;

  PrefChangeListener(ObservableEmitter<String> emitter, SharedPrefsStore store) {
    this.emitter = emitter;
    this.store = store;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
    emitter.onNext(key);
  }

  @Override
  protected final void finalize() {
    Logger logger = SharedPrefsStore.loggerOf(store);
    if (Logger.LogLevel.ERR.compareTo(logger.getLevel()) <= 0) {
      logger.log("finalized " + getClass().getName(), null);
    }
  }
}
