/*
 * Turns the alarms table into streams. alarms registers a ContentObserver on subscribe and maps
 * every change signal, plus one at the start, to a fresh load through AlarmListLoader.
 * observeAlarms reduces each loaded list to the earliest enabled alarm. Unsubscribing unregisters
 * the observer, so each subscriber holds one observer for as long as it listens.
 */
package com.galrinor.game.configuration;

import android.content.ContentResolver;
import android.database.ContentObserver;

import com.galrinor.game.model.AlarmMapper;
import com.galrinor.game.model.CallItem;
import com.galrinor.game.persistance.AlarmContract;
import com.galrinor.game.persistance.AlarmListLoader;

import app.util.Optional;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.List;

/**
 * The alarm store: the rows of the alarms table as they are now, read through AlarmProvider, and
 * read again whenever the provider reports a change.
 */
public class Store {
    /**
     * A bare signal: its identity carries no data, and each emission only triggers a reload.
     */
    private static final Object CHANGED = new Object();

    private final ContentResolver contentResolver;
    private final AlarmListLoader loader;

    public Store(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
        this.loader = new AlarmListLoader(contentResolver, new AlarmMapper());
    }

    /**
     * Emits every alarm row on subscribe and again after each change of the alarms URI.
     */
    public Observable<List<CallItem>> alarms() {
        // switchMapSingle drops a load still running when a newer change arrives, so only the
        // latest list is emitted.
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> source) {
                // serialize keeps onNext calls from the observer's thread and from the subscribing
                // thread from overlapping.
                final ObservableEmitter<Object> emitter = source.serialize();
                // With a null handler, onChange runs on a binder thread rather than the main
                // thread.
                final ContentObserver observer = new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        emitter.onNext(CHANGED);
                    }
                };
                // true also reports changes to URIs below the alarms URI, such as the single rows
                // that AlarmsManager.saveAlarm updates.
                contentResolver.registerContentObserver(AlarmContract.getContentUri(), true, observer);
                emitter.setCancellable(() -> contentResolver.unregisterContentObserver(observer));
                // The observer is registered before this first signal, so a change made during the
                // first load is not missed.
                emitter.onNext(CHANGED);
            }
        }).switchMapSingle(changed -> loader.loadAlarms());
    }

    /**
     * The enabled alarm that fires first, with the time it fires at, or empty when no alarm is
     * enabled. Emits again whenever the alarms change.
     */
    public Observable<Optional<AlarmEntry>> observeAlarms() {
        return alarms().map(alarms -> {
            CallItem next = null;
            for (CallItem alarm : alarms) {
                // Example: enabled alarms at 10:00 and 09:30 and a disabled one at 08:00 give
                // 09:30. On a tie the alarm listed first stays, because only a strictly earlier
                // time replaces it.
                if (alarm.isEnabled() && (next == null
                        || alarm.getCalendar().getTimeInMillis() < next.getCalendar().getTimeInMillis())) {
                    next = alarm;
                }
            }
            if (next == null) {
                return Optional.Companion.<AlarmEntry>empty();
            }
            return Optional.Companion.of(new AlarmEntry(next));
        });
    }

    /**
     * An enabled alarm and the time, in epoch milliseconds, that it fires at.
     */
    public static final class AlarmEntry {
        private final CallItem alarm;

        public AlarmEntry(CallItem alarm) {
            this.alarm = alarm;
        }

        public CallItem getAlarm() {
            return alarm;
        }

        public long getTimeMillis() {
            return alarm.getCalendar().getTimeInMillis();
        }
    }
}
