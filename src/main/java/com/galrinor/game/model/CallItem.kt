/*
 * Carries the columns AlarmMapper reads from one alarms row, plus four extras that the constructor
 * never sets and that start at fixed defaults.
 */
package com.galrinor.game.model

import java.util.Calendar

/**
 * A scheduled call: one row of the alarms table.
 */
class CallItem(
    val calendar: Calendar,
    val state: String?,
    val id: Int,
    val isEnabled: Boolean,
    val hour: Int,
    val minutes: Int,
    val isPrealarm: Boolean,
    val label: String?,
    val daysOfWeek: DaysOfWeek
) {
    /**
     * skipping is a val initialised to false, so it is always false.
     */
    val skipping: Boolean = false
    var category: Category = Category(0)
    var index: Int = 0
    var duration: Int = 0

    class Category(val id: Int)
}
