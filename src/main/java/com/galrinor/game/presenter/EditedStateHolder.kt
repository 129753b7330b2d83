/*
 * Holds the config being edited and a busy flag as BehaviorSubjects, so every new subscriber first
 * gets the latest value.
 */
package com.galrinor.game.presenter

import com.galrinor.game.configuration.AlarmConfig
import io.reactivex.Observable

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

class EditedStateHolder(edited: AlarmConfig) : AlarmDataSource {
    private val editedSubject: BehaviorSubject<AlarmConfig> = BehaviorSubject.createDefault(edited)
    /**
     * Starts false and is exposed only as an Observable; nothing here changes it.
     */
    private val visibleSubject: Subject<Boolean> = BehaviorSubject.createDefault(false)

    override fun busyState(): Observable<Boolean> = visibleSubject
    override fun editing(): BehaviorSubject<AlarmConfig> = editedSubject
}
