/*
 * Backs RxDataStore<String> instances with the default SharedPreferences and publishes preference
 * changes as one shared stream of keys. The constructor builds keyChanges, which registers a
 * PrefChangeListener when first subscribed and unregisters it through Subscription on disposal.
 * Every store's observe() reads from that same stream. The static accessors let those helper
 * classes reach the private fields.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.logging.Logger;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SharedPrefsStore implements PrefStoreFactory {
  public static final Factory Companion = new Factory(null);
  private final SharedPreferences preferences;
  private final Logger logger;
  private final Observable<String> keyChanges;

  public static final class Factory {
    private Factory() {}

    public Factory(DefaultConstructorMarker marker) {
      this();
    }

    /**
     * Each call returns a new store, with its own change stream, over the context's default
     * preferences.
     */
    public final PrefStoreFactory create(Context context, Logger logger) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      return new app.prefs.SharedPrefsStore(preferences, logger, null);
    }
  }

  private SharedPrefsStore(SharedPreferences preferences, Logger logger) {
    this.preferences = preferences;
    this.logger = logger;
    keyChanges = Observable.create(new ObservableOnSubscribe<String>() {
        @Override
        public final void subscribe(ObservableEmitter<String> emitter) {
            PrefChangeListener listener = new PrefChangeListener(emitter, SharedPrefsStore.this);
            // The cancellable is attached before registration, so disposing the stream unregisters
            // this exact listener.
            emitter.setCancellable(new Subscription(SharedPrefsStore.this, listener));
            preferences.registerOnSharedPreferenceChangeListener(listener);
        }
    }).share();
  }

  public SharedPrefsStore(SharedPreferences preferences, Logger logger, DefaultConstructorMarker marker) {
    this(preferences, logger);
  }

  public static final SharedPreferences preferencesOf(app.prefs.SharedPrefsStore s) {
    return s.preferences;
  }

  public static final Observable keyChangesOf(app.prefs.SharedPrefsStore s) {
    return s.keyChanges;
  }

  public static final Logger loggerOf(app.prefs.SharedPrefsStore s) {
    return s.logger;
  }

  @Override
  public RxDataStore<String> createStore(String key, String defaultValue) {
    return new RxDataStore<String>() {
        @Override
        public String getValue() {
            String string = preferences.getString(key, defaultValue);
            return string == null ? defaultValue : string;
        }

        @Override
        public void setValue(String value) {
            // apply() updates memory at once, so the registered listener is notified of this key
            // and observe() subscribers re-read the new value.
            preferences.edit().putString(key, value).apply();
        }

        @Override
        public Observable<String> observe() {
            // startWith(key) emits this key once at subscription, so the subscriber first gets the
            // current value; after that only changes to this key pass the filter, and each key is
            // mapped to a fresh read. Example: a store for "n" with default "0" emits "0" on
            // subscribe, then the new value after each write of "n".
            return keyChanges.startWith(key).filter(new KeyFilter(key)).map(new Function<String, String>() {
                @Override
                public final String apply(String it) {
                    return getValue();
                }
            });
        }
    };
  }
}
