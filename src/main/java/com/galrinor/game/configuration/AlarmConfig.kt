/*
 * The defaults describe no alarm yet: not new, id -1 and an empty alarm. isEdited therefore stays
 * false until an edited CallItem is set.
 */
package com.galrinor.game.configuration

import app.util.Optional
import com.galrinor.game.model.CallItem

/**
 * The alarm being edited on the main screen: new or existing, and the alarm once it is edited.
 */
data class AlarmConfig(
    val isNew: Boolean = false,
    val id: Int = -1,
    val alarm: Optional<CallItem> = Optional.empty()
) {
    val isEdited: Boolean
        get() = alarm.isPresent
}
