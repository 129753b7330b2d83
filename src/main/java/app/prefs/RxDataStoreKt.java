package app.prefs;

import io.reactivex.Observable;
import kotlin.jvm.functions.Function2;

public final class RxDataStoreKt {
  /**
   * Ints are kept as decimal strings, so 42 is stored as "42"; a non-numeric stored string makes
   * getValue throw NumberFormatException and errors the stream.
   */
  public static final RxDataStore<Integer> intStoreOf(PrefStoreFactory $this$intStoreOf, String key, int defaultValue) {
    final PrefStoreFactory prefStoreFactory = $this$intStoreOf;
    final RxDataStore<String> stringStore = prefStoreFactory.createStore(key, String.valueOf(defaultValue));
    return new RxDataStore<Integer>() {
        @Override
        public Observable<Integer> observe() {
            Observable<Integer> observable = stringStore.observe().map(StringToIntMapper.INSTANCE);
            return observable;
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
    // func receives the current value as both arguments, and its result is written back.
    rxDataStore.setValue(func.invoke(rxDataStore.getValue(), rxDataStore.getValue()));
  }
}
