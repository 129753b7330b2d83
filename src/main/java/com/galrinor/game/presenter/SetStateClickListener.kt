/*
 * Dismisses the dialog and shows the activity's overlay, the reverse of the hide in
 * ScheduleClickListener.
 */
package com.galrinor.game.presenter

import android.app.Dialog
import android.view.View

class SetStateClickListener(private val dialog: Dialog, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        MainActivity.callSetOverlayVisibility(activity, View.VISIBLE)
    }
}
