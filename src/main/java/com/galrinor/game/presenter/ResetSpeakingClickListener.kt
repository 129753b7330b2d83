/*
 * Turns speaking off by storing voice false, a "no" state label and empty speech text, then shows
 * that label.
 */
package com.galrinor.game.presenter

import android.app.Dialog
import android.view.View

import com.galrinor.game.R

import app.prefs.AppPrefs

class ResetSpeakingClickListener(private val dialog: Dialog, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        AppPrefs.setVoice(MainActivity.getSelf(activity), false)
        AppPrefs.setStateMedia(
            MainActivity.getSelf(activity),
            activity.resources.getString(R.string.state_tab_item_speaking_no)
        )
        // Shows the value read back from prefs and throws if the state view is null.
        MainActivity.getStateView(activity)!!.text = AppPrefs.getStateMedia(MainActivity.getSelf(activity))
        AppPrefs.setTextToSpeak(activity.applicationContext, "")
    }
}
