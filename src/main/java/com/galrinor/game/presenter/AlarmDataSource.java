package com.galrinor.game.presenter;

import com.galrinor.game.configuration.AlarmConfig;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Supplies the busy flag and the alarm being edited.
 */
public interface AlarmDataSource
{

    Observable<Boolean> busyState();

    BehaviorSubject<AlarmConfig> editing();
}
