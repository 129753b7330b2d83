/*
 * Builds a Single that queries the alarms content URI sorted by hour and then minutes. It retries
 * a failed query, maps each cursor row through AlarmMapper into a CallItem, and falls back to an
 * empty list on any error that remains. The query runs on subscription, not when loadAlarms is
 * called.
 */
package com.galrinor.game.persistance;

import android.content.ContentResolver;
import android.database.Cursor;

import com.galrinor.game.model.CallItem;
import com.galrinor.game.model.AlarmMapper;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Reads every alarm row through the content resolver and maps each row to a CallItem.
 */
public class AlarmListLoader {
    private final ContentResolver contentResolver;
    private final AlarmMapper alarmMapper;

    public AlarmListLoader(ContentResolver contentResolver, AlarmMapper mapper) {
        this.contentResolver = contentResolver;
        this.alarmMapper = mapper;
    }

    /**
     * Because onErrorResumeNext comes last, callers never see an error, only a list that may be
     * empty.
     */
    public Single<List<CallItem>> loadAlarms() {
        return Single.create(new SingleOnSubscribe<Cursor>() {
            @Override
            public void subscribe(SingleEmitter<Cursor> emitter) {
                // The query sits inside subscribe so that each retry runs it again. A null cursor
                // passed to onSuccess is an error in RxJava 2, so it also triggers a retry.
                Cursor cursor = contentResolver.query(AlarmContract.getContentUri(), AlarmContract.projection, null, null, "hour, minutes ASC");
                emitter.onSuccess(cursor);
            }
        }).retryWhen(new Function<Flowable<Throwable>, Publisher<?>>() {
            // retry up to 120 times, 500 ms apart
            @Override
            public Publisher<?> apply(Flowable<Throwable> errors) {
                // After 120 errors the handler completes, the Single ends without a value, and the
                // result falls through to the empty list. The worst case is about 60 seconds of
                // waiting.
                return
                        errors.take(120L).delay(500L, TimeUnit.MILLISECONDS);
            }

        }).map(new Function<Cursor, List<CallItem>>() {
            @Override
            public List<CallItem> apply(Cursor cursor) {
                List<CallItem> alarms = new ArrayList<CallItem>();
                try {
                    // An empty cursor fails moveToFirst and yields an empty list.
                    if (cursor.moveToFirst()) {
                        do {
                            alarms.add(alarmMapper.map(cursor));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    // The cursor is closed even if the mapper throws. Such an error comes after
                    // retryWhen, so it is not retried and ends in the empty list.
                    cursor.close();
                }
                return alarms;
            }
        }).onErrorResumeNext(Single.just(new ArrayList<CallItem>()));
    }
}
