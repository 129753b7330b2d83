package com.galrinor.game.presenter

import com.galrinor.game.configuration.CallConfig

import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

class EditedStateHolder(edited: CallConfig) : EditState {
    /**
     * Both subjects replay their latest value to new subscribers; the flag starts false, the
     * config as given.
     */
    private val editedSubject: BehaviorSubject<CallConfig> = BehaviorSubject.createDefault(edited)
    private val visibleSubject: Subject<Boolean> = BehaviorSubject.createDefault(false)

    override fun isUse24HourFormat(): Subject<Boolean> = visibleSubject
    override fun getAlarmState(): BehaviorSubject<CallConfig> = editedSubject
}
