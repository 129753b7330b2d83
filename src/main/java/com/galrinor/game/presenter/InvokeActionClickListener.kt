/*
 * Dismisses the dialog, then asks the activity to request the overlay permission.
 */
package com.galrinor.game.presenter

import android.app.Dialog
import android.view.View

class InvokeActionClickListener(private val dialog: Dialog, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        MainActivity.callRequestOverlayPermission(activity)
    }
}
