/*
 * Cancellable that removes the given listener from the store's preferences when RxJava disposes
 * the change stream.
 */
package app.prefs;

import io.reactivex.functions.Cancellable;

final class Subscription implements Cancellable {
  private final SharedPrefsStore store;
  private final PrefChangeListener listener;

  Subscription(SharedPrefsStore store, PrefChangeListener listener) {
    this.store = store;
    this.listener = listener;
  }

  @Override
  public final void cancel() {
    SharedPrefsStore.preferencesOf(store).unregisterOnSharedPreferenceChangeListener(listener);
  }
}
