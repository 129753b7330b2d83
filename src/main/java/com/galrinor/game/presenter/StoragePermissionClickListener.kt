/*
 * Dismisses the dialog, then either requests storage read and write access or, when read access is
 * already granted, opens the ringtone picker.
 */
package com.galrinor.game.presenter

import android.app.Dialog
import android.content.pm.PackageManager
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class StoragePermissionClickListener(private val dialog: Dialog, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        if (ContextCompat.checkSelfPermission(MainActivity.getSelf(activity), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // The outcome arrives later in the activity's permission callback under code 111, not
            // here.
            ActivityCompat.requestPermissions(MainActivity.getSelf(activity), arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"), 111)
        } else {
            activity.pickRingtone()
        }
    }
}
