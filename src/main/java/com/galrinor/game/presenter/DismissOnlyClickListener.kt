/*
 * Click handler that does nothing beyond dismissing its dialog.
 */
package com.galrinor.game.presenter

import android.app.Dialog
import android.view.View

class DismissOnlyClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
