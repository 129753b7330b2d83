package com.galrinor.game.persistance;

import android.content.ContentResolver;
import android.database.Cursor;

import com.galrinor.game.model.Alarm;
import com.galrinor.game.model.AlarmMapper;

import e.b.j;
import e.b.k;
import e.b.m;
import e.b.r.g_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Reads every alarm row through the content resolver and maps each row to an Alarm.
 */
public class AlarmListLoader {
    private final ContentResolver contentResolver;
    private final AlarmMapper alarmMapper;

    public AlarmListLoader(ContentResolver contentResolver, AlarmMapper mapper) {
        this.contentResolver = contentResolver;
        this.alarmMapper = mapper;
    }

    public j<List<Alarm>> loadAlarms() {
        return j.d(new m<Cursor>() {
            @Override
            public void a(k<Cursor> emitter) {
                // Rows are ordered by hour, then minutes. SQL sorts ascending by default, so hour
                // is ascending too.
                Cursor cursor = contentResolver.query(AlarmContract.getContentUri(), AlarmContract.projection, null, null, "hour, minutes ASC");
                emitter.a(cursor);
            }
        }).j(new g_2<e.b.b_2<Throwable>, h.b.a<?>>() {
            // retry up to 120 times, 500 ms apart
            @Override
            public h.b.a<?> a(e.b.b_2<Throwable> errors) {
                return
                        errors.l(120L).g(500L, TimeUnit.MILLISECONDS);
            }

        }).g(new g_2<Cursor, List<Alarm>>() {
            @Override
            public List<Alarm> a(Cursor cursor) {
                List<Alarm> alarms = new ArrayList<Alarm>();
                // The cursor is closed in finally even if mapping a row throws. An empty cursor
                // fails moveToFirst and yields an empty list.
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            alarms.add(alarmMapper.map(cursor));
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
                return alarms;
            }
        }).h(j.f(new ArrayList<Alarm>()));
    }
}
