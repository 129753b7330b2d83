/*
 * A readable and writable value that can also be observed as a stream.
 */
package app.prefs;

import io.reactivex.Observable;

public interface RxDataStore<T> {
  T getValue();

  void setValue(T value);

  Observable<T> observe();
}
