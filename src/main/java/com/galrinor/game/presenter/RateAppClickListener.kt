/*
 * Dismisses the rating dialog, bumps a stored rating counter, opens this app's Play Store page
 * and, if asked, closes the app.
 */
package com.galrinor.game.presenter

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View

import app.prefs.AppPrefs

/**
 * Click handler for rate-app dialog actions.
 */
internal class RateAppClickListener(private val dialog: Dialog, private val activity: MainActivity, private val finish: Boolean) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        try {
            // The counter only grows while below 2: from 0 it goes to 1, then 2, then stays.
            if (AppPrefs.getNumberRating(MainActivity.getSelf(activity)) < 2) {
                AppPrefs.setNumberRating(
                    MainActivity.getSelf(activity),
                    AppPrefs.getNumberRating(MainActivity.getSelf(activity)) + 1
                )
            }
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)
                )
            )
            // If no app can open the link, the exception skips this and the app stays open.
            if (finish) {
                // finishAffinity exists from API 16; older devices finish only this activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.finishAffinity()
                } else {
                    activity.finish()
                }
            }
        } catch (ignored: ActivityNotFoundException) {
        }
    }
}
