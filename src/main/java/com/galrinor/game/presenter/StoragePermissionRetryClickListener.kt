/*
 * Same check as StoragePermissionClickListener with the branches swapped: with read access granted
 * it starts the audio recorder, otherwise it requests read and write access.
 */
package com.galrinor.game.presenter

import android.app.Dialog
import android.content.pm.PackageManager
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class StoragePermissionRetryClickListener(private val dialog: Dialog, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        if (ContextCompat.checkSelfPermission(MainActivity.getSelf(activity), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            MainActivity.callStartAudioRecorder(activity)
        } else {
            // Code 333 lets the activity's result callback tell this request apart from the 111
            // one.
            ActivityCompat.requestPermissions(
                MainActivity.getSelf(activity),
                arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"),
                333
            )
        }
    }
}
