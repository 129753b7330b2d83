/*
 * Ticks once a second over the given duration and hands each remaining time to the UI thread. One
 * second after finishing, it posts the note restyle to the main handler.
 */
package com.galrinor.game.presenter

import android.os.CountDownTimer

class CountdownTimer(private val activity: MainActivity, millis: Long) : CountDownTimer(millis, 1000) {
    override fun onTick(millis: Long) {
        activity.runOnUiThread(UpdateCountdownRunnable(activity, millis))
    }

    override fun onFinish() {
        MainActivity.getMainHandler(activity).postDelayed(ApplyNoteStyleRunnable(activity), 1000)
    }
}
