package com.galrinor.game.model

/**
 * The days an alarm repeats on, as the bit mask stored in the daysofweek column.
 */
class DaysOfWeek(val value: Int)
