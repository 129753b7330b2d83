/*
 * Records that the ringer popup was shown and when, then starts the fake call either through the
 * activity's countdown path or at once.
 */
package com.galrinor.game.presenter

import android.app.Dialog
import android.view.View

import com.galrinor.game.alert.FakecallActivity

import app.prefs.AppPrefs

import java.util.Calendar

class ScheduleClickListener(private val dialog: Dialog, private val activity: MainActivity, private val shownCount: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        // Stores shownCount + 1, so 0 records 1.
        AppPrefs.setNumberShowRingerMode(MainActivity.getSelf(activity), shownCount + 1)
        AppPrefs.setLastRingtonePopupTime(MainActivity.getSelf(activity), Calendar.getInstance().timeInMillis)

        // A nonzero stored countdown takes the activity's timed path; zero launches
        // FakecallActivity immediately and hides the overlay.
        if (AppPrefs.getCountDownTimer(MainActivity.getSelf(activity)) != 0) {
            MainActivity.callStartFakecall(activity)
        } else {
            FakecallActivity.start(activity.applicationContext)
            MainActivity.callSetOverlayVisibility(activity, View.GONE)
        }
    }
}
