/*
 * Shows one countdown tick on the timer view in bold black and saves the remaining whole seconds.
 */
package com.galrinor.game.presenter

import android.graphics.Typeface

import com.galrinor.game.R

import app.prefs.AppPrefs

class UpdateCountdownRunnable(private val activity: MainActivity, private val millis: Long) : Runnable {
    override fun run() {
        MainActivity.getTimerTextView(activity)?.setTextColor(activity.resources.getColor(R.color.black))
        MainActivity.getTimerTextView(activity)?.typeface = Typeface.DEFAULT_BOLD
        // Integer division truncates: 4999 ms shows "4s", and that same 4 is stored below.
        MainActivity.getTimerTextView(activity)?.text = "${millis / 1000}s"
        MainActivity.getTimerTextView(activity)!!.textSize = 16f
        AppPrefs.setTimeCountDownState(activity.applicationContext, (millis / 1000).toInt())
    }
}
