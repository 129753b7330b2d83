/*
 * Restyles the timer view back to its note look and sets the start button's text, run after a
 * countdown finishes.
 */
package com.galrinor.game.presenter

import android.graphics.Typeface

import com.galrinor.game.R

class ApplyNoteStyleRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        MainActivity.getTimerTextView(activity)?.setTextColor(activity.resources.getColor(R.color.color_text_note))
        // Unlike the safe calls around it, this line throws if the timer view getter returns null.
        MainActivity.getTimerTextView(activity)!!.textSize = 14f
        MainActivity.getTimerTextView(activity)?.typeface = Typeface.DEFAULT
        MainActivity.getTimerTextView(activity)?.text = MainActivity.getTimerLabel(activity)
        MainActivity.getStartButton(activity)?.text = activity.getString(R.string.text_btn_fakecall)
    }
}
