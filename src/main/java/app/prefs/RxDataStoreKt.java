/*
 * Helpers over RxDataStore: an Integer view backed by a String store, and a read-modify-write
 * update.
 */
package app.prefs;

import io.reactivex.Observable;
import kotlin.jvm.functions.Function2;

public final class RxDataStoreKt {
  /**
   * The value is kept as decimal text, so intStoreOf(f, "n", 3) creates a store defaulting to "3";
   * non-numeric text makes getValue throw NumberFormatException, and a null Integer passed to
   * setValue fails on unboxing.
   */
  public static final RxDataStore<Integer> intStoreOf(PrefStoreFactory factory, String key, int defaultValue) {
    final RxDataStore<String> stringStore = factory.createStore(key, String.valueOf(defaultValue));
    return new RxDataStore<Integer>() {
        @Override
        public Observable<Integer> observe() {
            return stringStore.observe().map(StringToIntMapper.INSTANCE);
        }

        @Override
        public Integer getValue() {
            return Integer.parseInt(stringStore.getValue());
        }

        @Override
        public void setValue(Integer value) {
            stringStore.setValue(String.valueOf(value.intValue()));
        }
    };
  }

  public static final <T> void updateValue(RxDataStore<T> rxDataStore, Function2<? super T, ? super T, ? extends T> func) {
    // The current value is passed as both arguments and the result is written back; with value 4
    // and an adding function, 8 is stored.
    rxDataStore.setValue(func.invoke(rxDataStore.getValue(), rxDataStore.getValue()));
  }
}
