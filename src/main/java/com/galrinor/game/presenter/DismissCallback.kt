/*
 * Ad callback that closes the given dialog once the ad finishes.
 */
package com.galrinor.game.presenter

import android.app.Dialog

import app.ads.AdManager

class DismissCallback(private val dialog: Dialog) : AdManager.AdCallback {
    override fun onFinished() {
        dialog.dismiss()
    }
}
