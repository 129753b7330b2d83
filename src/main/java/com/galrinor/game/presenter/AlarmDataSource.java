package com.galrinor.game.presenter;

import com.galrinor.game.configuration.AlarmState;

import e.b.y.a;
import e.b.y.c_2;

/**
 * Supplies the clock format flag and the alarm state.
 */
public interface AlarmDataSource
{

    c_2<Boolean> isUse24HourFormat();

    a<AlarmState> getAlarmState();
}
