/*
 * Click handler whose only action is dismissing the dialog it holds.
 */
package com.galrinor.game.presenter

import android.app.Dialog
import android.view.View

class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
