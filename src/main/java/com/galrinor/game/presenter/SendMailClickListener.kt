/*
 * Dismisses the dialog and offers a chooser of mail apps with a fixed recipient.
 */
package com.galrinor.game.presenter

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View

/**
 * Click handler to dismiss dialog and open an email client.
 */
internal class SendMailClickListener(private val dialog: Dialog, private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@mail.example"))
        // ACTION_SENDTO with a bare mailto: URI lists only apps that handle email; the recipient
        // comes from EXTRA_EMAIL.
        emailIntent.data = Uri.parse("mailto:")
        // If nothing can handle it, the exception is swallowed and only the dismissal has
        // happened.
        try {
            activity.startActivity(
                Intent.createChooser(
                    emailIntent,
                    "Send mail..."
                )
            )
        } catch (ignored: ActivityNotFoundException) {
        }
    }
}
