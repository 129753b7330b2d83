/*
 * Contract for building a String store for one preference key with a fallback default.
 */
package app.prefs;

public interface PrefStoreFactory {
  RxDataStore<String> createStore(String key, String defaultValue);
}
