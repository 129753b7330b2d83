/*
 * Re-enables the start button 500 ms after start; the 100 ms ticks do nothing.
 */
package com.galrinor.game.presenter

import android.os.CountDownTimer

class EnableButtonTimer(private val activity: MainActivity) : CountDownTimer(500, 100) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        MainActivity.getStartButton(activity)!!.isEnabled = true
    }
}
