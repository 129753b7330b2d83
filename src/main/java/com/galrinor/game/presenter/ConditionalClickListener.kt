/*
 * Dismisses the dialog first, then calls the activity's exit routine only when built with
 * shouldExit true.
 */
package com.galrinor.game.presenter

import android.app.Dialog
import android.view.View

class ConditionalClickListener(
    private val dialog: Dialog,
    private val shouldExit: Boolean,
    private val activity: MainActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        if (shouldExit) {
            MainActivity.callExitApp(activity)
        }
    }
}
