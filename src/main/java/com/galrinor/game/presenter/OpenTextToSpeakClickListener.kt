/*
 * Closes the dialog and opens TextToSpeakActivity.
 */
package com.galrinor.game.presenter

import android.app.Dialog
import android.content.Intent
import android.view.View

internal class OpenTextToSpeakClickListener(
    private val dialog: Dialog,
    private val activity: MainActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
        // The application context only names the package; the launch goes through the activity, so
        // no new-task flag is needed.
        val openTextToSpeak = Intent(
            activity.applicationContext,
            TextToSpeakActivity::class.java
        )
        activity.startActivity(openTextToSpeak)
    }
}
