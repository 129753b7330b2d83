/*
 * Checks the preference layer built on SharedPreferences: per-key stores from SharedPrefsStore,
 * their Rx observation, integer stores kept as decimal text, listener registration tied to
 * observers, and the AppPrefs defaults. All stores in a test share one factory over the
 * application context, and Koin is stopped after every test.
 */
package app.prefs;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import app.logging.Logger;
import com.galrinor.game.R;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.TestObserver;
import java.lang.reflect.Proxy;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
    final Context context = RuntimeEnvironment.getApplication();
    final Logger logger = new Logger("Prefs", Logger.LogLevel.DBG);
    final PrefStoreFactory factory = SharedPrefsStore.Companion.create(context, logger);

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stop();
    }

    @Test
    public void storeGetsSetsAndObservesOnlyItsKey() {
        RxDataStore<String> store = factory.createStore("k", "def");
        // observe first emits the current value, here the default "def", and then each new one;
        // the write to key "other" must not reach this observer.
        TestObserver<String> seen = store.observe().test();
        store.setValue("a");
        factory.createStore("other", "").setValue("b");
        assertEquals("a", store.getValue());
        seen.assertValues("def", "a");
    }

    @Test
    public void intStoreKeepsDecimalStringsAndUpdateValueWritesTheResult() {
        // The integer store sits on a string store, so the number is written and read as decimal
        // text under the same key.
        RxDataStore<Integer> count = RxDataStoreKt.intStoreOf(factory, "count", 7);
        TestObserver<Integer> seen = count.observe().test();
        // The lambda receives the current value twice, so 7 becomes 7 + 7 = 14, which is written
        // back and emitted.
        RxDataStoreKt.updateValue(count, (current, same) -> current + same);
        // Reading the same key through a plain string store shows the stored text "14".
        assertEquals("14", factory.createStore("count", "").getValue());
        seen.assertValues(7, 14);
    }

    @Test
    public void listenerIsUnregisteredWhenTheLastObserverLeaves() {
        SharedPreferences real = context.getSharedPreferences("p", 0);
        List<String> calls = new ArrayList<>();
        // A dynamic proxy over the real preferences records every method whose name contains
        // Listener and forwards all calls unchanged.
        SharedPreferences prefs = (SharedPreferences) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SharedPreferences.class}, (proxy, method, args) -> {
                    if (method.getName().contains("Listener")) calls.add(method.getName());
                    return method.invoke(real, args);
                });
        // The store is built on the proxy, so the test sees exactly when it registers and
        // unregisters its change listener.
        RxDataStore<String> store = new SharedPrefsStore(prefs, logger, null).createStore("k", "");
        Disposable first = store.observe().subscribe();
        Disposable second = store.observe().subscribe();
        first.dispose();
        // Two observers share one registration, and the first one leaving unregisters nothing.
        assertEquals(1, calls.size());
        second.dispose();
        // Only when the last observer leaves is the listener unregistered, and exactly once.
        assertEquals(Arrays.asList("registerOnSharedPreferenceChangeListener", "unregisterOnSharedPreferenceChangeListener"), calls);
    }

    @Test
    public void appPrefsDefaultsOnAFreshInstall() {
        // A fresh Robolectric application starts with empty preferences, so each getter returns
        // its default.
        assertTrue(AppPrefs.isFlash(context) && AppPrefs.isVibration(context) && AppPrefs.isEnableFakecall(context));
        assertFalse(AppPrefs.isVoice(context) || AppPrefs.isPremium(context));
        assertTrue(AppPrefs.shouldShowFirstCallPage(context) && AppPrefs.shouldShowRatingDialog(context));
        assertEquals(0, AppPrefs.getCountDownTimer(context));
        assertEquals(context.getString(R.string.text_icmcall_fakecall), AppPrefs.getCallName(context));
        assertEquals(context.getString(R.string.log_item1_dialog_select_ringtone), AppPrefs.getDefaultRingtone(context));
    }
}
