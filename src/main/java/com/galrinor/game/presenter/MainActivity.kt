/*
 * Runs the main screen of a fake incoming call app. The user sets a caller name, number, avatar,
 * voice and delay, then starts the call at once or after a countdown. Taps in onClick lead either
 * to startFakecall, which starts a countdown and toggles the top alarm, or straight to
 * FakecallActivity, after overlay permission and ringer mode are checked. onActivityResult writes
 * what the pickers return into AppPrefs and the form, and onResume reads AppPrefs back into the
 * labels, so AppPrefs is the state this screen shares with its helper screens. onStart subscribes
 * to the alarm store to keep selectedAlarm current, onStop disposes that subscription, and the
 * companion exposes private members to helper classes and builds the injected AlarmDataSource.
 */
package com.galrinor.game.presenter

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.galrinor.game.R
import com.galrinor.game.alert.FakecallActivity
import com.galrinor.game.model.AvatarModel
import com.galrinor.game.model.CallItem
import com.galrinor.game.model.CountryUtils
import com.galrinor.game.model.DaysOfWeek
import com.galrinor.game.configuration.AlarmConfig
import com.galrinor.game.configuration.Prefs
import com.galrinor.game.configuration.Store
import com.galrinor.game.configuration.ServiceLocator
import com.google.android.material.navigation.NavigationView

import app.StartupTracker
import app.ads.AdManager
import app.alarms.IAlarmsManager
import app.logging.Logger
import app.prefs.AppPrefs
import app.util.AnalyticsTracker
import app.util.BillingManager
import app.util.DateUtils
import app.util.ImageLoader
import app.util.PermissionUtils
import app.util.Optional

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.BehaviorSubject

import org.koin.android.ext.android.inject
import org.koin.core.module.Module
import org.koin.dsl.module

import java.io.File
import java.util.Calendar
import java.util.Locale

class MainActivity : AppCompatActivity(), View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Sent with the avatar chooser in openAvatarChooser and matched in onActivityResult to read
     * the chosen avatar or image.
     */
    private val avatarRequestCode = 256
    /**
     * Permission request code for READ_CONTACTS; onRequestPermissionsResult calls pickContact
     * again when it comes back granted.
     */
    private val contactsPermissionRequestCode = 1
    /**
     * Set to this in onCreate; being lateinit, any use before onCreate throws.
     */
    private lateinit var activityInstance: MainActivity
    private val alarms: IAlarmsManager by inject()
    private val logger: Logger by ServiceLocator.lazyLogger("MainActivity")
    private val store: Store by inject()
    /**
     * Starts as an already disposed value, so onStop can call dispose even if nothing was
     * subscribed; onStart replaces it with the live alarm subscription.
     */
    private var disposables: Disposable = Disposables.disposed()
    /**
     * Holds the alarm config being edited: onCreate pushes a restored config into it and
     * onSaveInstanceState reads its latest value back out.
     */
    private val uiStore: AlarmDataSource by inject()
    private val prefs: Prefs by inject()
    /**
     * Short text for the chosen delay, such as "5min" for 300000 ms, filled by onResume and the
     * cancel path in onClick and appended to the start toast.
     */
    private var timerLabel: String? = null
    /**
     * Non-null only while a delayed call is counting down; startFakecall sets it, and the cancel
     * path, exitApp and onDestroy cancel it.
     */
    private var countDownTimer: CountDownTimer? = null
    private var stateView: TextView? = null
    private var timerTextView: TextView? = null
    /**
     * Activity request code for AudioRecorderActivity; the recorder's file path comes back under
     * it.
     */
    private val recorderRequestCode = 1
    /**
     * Activity request code for the audio picker opened by pickRingtone.
     */
    private val audioPickRequestCode = 2
    private var profileImageView: ImageView? = null
    private var plusImageView: ImageView? = null
    private var drawerLayout: DrawerLayout? = null
    private var drawerToggle: ActionBarDrawerToggle? = null
    private var nameEdit: EditText? = null
    private var phoneEdit: EditText? = null
    private var startButton: Button? = null
    private var overlayToolbarView: View? = null
    private var overlayPageView: View? = null
    private var tryNowLabel: TextView? = null
    /**
     * Taken from the application context in onCreate and used for banners, interstitials, native
     * ads and the ad config values read here.
     */
    private var adManager: AdManager? = null
    /**
     * The alarm that startFakecall and the cancel path toggle, chosen in onStart as the first
     * entry of the sorted alarm list.
     */
    private var selectedAlarm: CallItem? = null
    /**
     * Kept so setOverlayVisibility can cancel and reset the blinking label when the overlay is
     * hidden.
     */
    private var tryNowAnimation: Animation? = null
    /**
     * Last avatar picked in the chooser; getAvatarUriKey maps its image to a stored key.
     */
    private var avatarModel: AvatarModel? = null
    private var adMobLayout: LinearLayout? = null
    /**
     * Posts work to the UI thread: the countdown start, the button re-enable timer and the delayed
     * permission toasts.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Request code for the system overlay permission screen opened by requestOverlayPermission.
     */
    private val overlayRequestCode = 3
    /**
     * Request code for the phone contact picker opened by pickContact.
     */
    private val contactRequestCode = 1001

    /**
     * Closes the app: it records the current time in SplashActivity.startTime, cancels and clears
     * any countdown, and sets the ad shown count back to zero. finishAffinity then closes every
     * activity of this task on API 16 and later, while older versions finish only this one.
     */
    private fun exitApp() {
        SplashActivity.startTime = Calendar.getInstance().time.time
        val timer = this.countDownTimer
        if (timer != null) {
            timer.cancel()
            this.countDownTimer = null
        }
        AdManager.getInstance(this.activityInstance).setShownCount(0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.finishAffinity()
        } else {
            this.finish()
        }
    }

    /**
     * Maps the chosen avatar's drawable to a fixed key string, which onActivityResult hands to
     * ImageLoader and saves with setUriImage; any other image, or no avatar at all, yields null.
     */
    private fun getAvatarUriKey(): String? {
        val avatarModel = this.avatarModel
        var uriKey: String? = null
        if (avatarModel != null) {
            when (avatarModel.image) {
                R.drawable.img_girl -> uriKey = "girl_friend_uri"
                R.drawable.img_man -> uriKey = "boy_friend_uri"
                R.drawable.img_mom -> uriKey = "mom_uri"
                R.drawable.img_pizza -> uriKey = "pizza_uri"
            }
        }
        return uriKey
    }

    /**
     * Starts a delayed call: the button turns into a cancel button, the CountdownTimer for the
     * stored delay is started on the next pass of the main looper, and a toast names the delay.
     */
    private fun startFakecall() {
        startButton!!.text = this.getString(R.string.btn_cancel_dialog_timer)
        val toMoveTask = Runnable {
            val millis = AppPrefs.getCountDownTimer(applicationContext).toLong()
            // countDownTimer is assigned only when this Runnable runs, so right after
            // startFakecall returns it can still be null.
            countDownTimer = CountdownTimer(this, millis).start()
        }
        this.mainHandler.post(toMoveTask)
        // The toast joins the fixed message with timerLabel, giving for example the message
        // followed by "30s" when the delay is 30000 ms.
        val message = this.getString(R.string.content_toast_timer_fakecall) + " " + timerLabel
        val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
        val button = this.startButton
        var top = 0
        if (button != null) {
            // Places the toast below the button: a button whose bottom edge is at 900 px and whose
            // height is 120 px puts the toast 1020 px from the top.
            top = button.bottom + button.height
        }
        toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, top)
        toast.show()
        // With no alarm loaded yet only the countdown and toast happen; the running flag and the
        // alarm stay untouched.
        if (selectedAlarm != null) {
            AppPrefs.setRunTimerFakecall(applicationContext, true)
            // The alarm is flipped from its current state, so an enabled alarm becomes disabled
            // and a disabled one enabled; AppPrefs then records that a timer runs and with which
            // delay.
            val enable = !selectedAlarm!!.isEnabled
            AppPrefs.setTimeMilisState(activityInstance, AppPrefs.getCountDownTimer(applicationContext))
            val state = if (enable) "enable" else "disable"
            if (Logger.LogLevel.DBG.compareTo(logger.getLevel()) <= 0) {
                logger.log("onClick: $state", null)
            }
            alarms.enable(selectedAlarm!!, enable)
        }
    }

    /**
     * Shows the ringer mode notice at most twice a day before a call. When the notice is not due,
     * it starts the call: a countdown through startFakecall when a delay is set, or
     * FakecallActivity at once for a zero delay.
     */
    private fun startFakecallOrShowDialog() {
        val maxShow = 2
        val lasttimeShow = AppPrefs.getLastRingtonePopupTime(this)
        // Whole days between the last time the notice was shown and now.
        val diff = DateUtils.getDaysBetween(lasttimeShow, Calendar.getInstance().timeInMillis)
        val numberRingerMode = AppPrefs.getNumberShowRingerMode(activityInstance)
        // Worked cases: last shown yesterday gives diff 1 and the notice shows; shown today with
        // count 1 shows it again, with count 2 skips it; a negative diff also skips it.
        if (diff > 0L || diff == 0L && numberRingerMode < maxShow) {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val display = this.windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            val mCustomDialog = LayoutInflater.from(this).inflate(R.layout.dialog_show_ringer_mode, null)
            // The dialog is the screen width minus 100 px wide, so 980 px on a 1080 px wide
            // screen.
            dialog.setContentView(mCustomDialog, LinearLayout.LayoutParams(size.x - 100, LinearLayout.LayoutParams.WRAP_CONTENT))
            // A new day starts the count of showings again.
            mCustomDialog.findViewById<Button>(R.id.ok).setOnClickListener(ScheduleClickListener(dialog, this, if (diff > 0L) 0 else numberRingerMode))
            // Not cancelable, so the OK button handled by ScheduleClickListener is the only way
            // out of the notice.
            dialog.setCancelable(false)
            dialog.show()
        } else if (AppPrefs.getCountDownTimer(activityInstance) != 0) {
            this.startFakecall()
        } else {
            FakecallActivity.start(this.applicationContext)
        }
    }

    /**
     * Offers four voice sources, each handled by its own listener class that receives this dialog
     * and the activity; the close button goes through an interstitial ad first.
     */
    private fun showSpeakDialog() {
        val speakDialog = Dialog(this)
        speakDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        speakDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val display = this.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val mCustomDialog = LayoutInflater.from(this).inflate(R.layout.dialog_select_speak, null)
        speakDialog.setContentView(mCustomDialog, LinearLayout.LayoutParams(size.x - 100, LinearLayout.LayoutParams.WRAP_CONTENT))
        mCustomDialog.findViewById<LinearLayout>(R.id.normal).setOnClickListener(ResetSpeakingClickListener(speakDialog, this))
        mCustomDialog.findViewById<Button>(R.id.media).setOnClickListener(StoragePermissionClickListener(speakDialog, this))
        mCustomDialog.findViewById<Button>(R.id.record).setOnClickListener(StoragePermissionRetryClickListener(speakDialog, this))
        mCustomDialog.findViewById<Button>(R.id.textToSpeak).setOnClickListener(OpenTextToSpeakClickListener(speakDialog, this))
        mCustomDialog.findViewById<Button>(R.id.close).setOnClickListener {
            // The button does not dismiss the dialog itself; a DismissCallback built on the dialog
            // goes to showInterstitial along with the pop text ad weight.
            AdManager.getInstance(this).showInterstitial(AdManager.getInstance(this).getPopTextAdWeight(), DismissCallback(speakDialog))
        }
        speakDialog.show()
    }

    /**
     * Shows or hides the tutorial overlay, its blinking "try" label, the translucent navigation
     * flag and a native ad together.
     */
    private fun setOverlayVisibility(visibility: Int) {
        if (this.overlayToolbarView != null) {
            this.overlayToolbarView!!.visibility = visibility
        }
        if (this.overlayPageView != null) {
            this.overlayPageView!!.visibility = visibility
        }
        if (this.tryNowLabel != null) {
            this.tryNowLabel!!.visibility = visibility
        }
        if (visibility == View.VISIBLE) {
            val alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_try_now)
            // fillAfter keeps the label at the animation's last frame instead of jumping back when
            // it ends.
            alphaAnimation.fillAfter = true
            if (this.tryNowLabel != null) {
                this.tryNowLabel!!.startAnimation(alphaAnimation)
            }
            this.tryNowAnimation = alphaAnimation
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            val adManager = this.adManager
            if (adManager != null) {
                adManager.loadNativeAd(adManager.getNativeFirstCallId())
            }
        } else if (this.tryNowAnimation != null) {
            this.tryNowAnimation!!.cancel()
            this.tryNowAnimation!!.reset()
            if (this.tryNowLabel != null) {
                this.tryNowLabel!!.clearAnimation()
                this.tryNowLabel!!.visibility = View.GONE
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }
    }

    /**
     * Writes the editing config into the bundle under fixed keys that restoreStateFromBundle reads
     * back; a null bundle is ignored.
     */
    private fun saveStateToBundle(config: AlarmConfig, outState: Bundle?) {
        if (outState != null) {
            outState.putBoolean("isNew", config.isNew)
            outState.putInt("id", config.id)
            outState.putBoolean("isEdited", config.isEdited)
            val alarm: CallItem? = config.alarm.orNull
            if (alarm != null) {
                // When an alarm is present its id replaces the config id under the same key, so
                // both ids read back in restoreStateFromBundle hold the alarm's id.
                outState.putInt("id", alarm.id)
                outState.putBoolean("isEnabled", alarm.isEnabled)
                outState.putInt("hour", alarm.hour)
                outState.putInt("minutes", alarm.minutes)
                outState.putInt("daysOfWeek", alarm.daysOfWeek.value)
                outState.putString("label", alarm.label)
                outState.putBoolean("isPrealarm", alarm.isPrealarm)
                outState.putBoolean("skipping", alarm.skipping)
                outState.putString("state", alarm.state)
            }
            if (Logger.LogLevel.DBG.compareTo(logger.getLevel()) <= 0) {
                logger.log("Saved state $config", null)
            }
        }
    }

    /**
     * Rebuilds an AlarmConfig from the bundle. An alarm is rebuilt only when isEdited was saved as
     * true, and a missing label or state becomes an empty string.
     */
    private fun restoreStateFromBundle(inState: Bundle): AlarmConfig {
        val isNew = inState.getBoolean("isNew")
        val id = inState.getInt("id")
        val alarm: Optional<CallItem>
        if (inState.getBoolean("isEdited")) {
            val calledid = inState.getInt("id")
            val isEnabled = inState.getBoolean("isEnabled")
            val hour = inState.getInt("hour")
            val minutes = inState.getInt("minutes")
            val daysOfWeek = inState.getInt("daysOfWeek")
            val days = DaysOfWeek(daysOfWeek)
            val isPrealarm = inState.getBoolean("isPrealarm")
            var label: String? = inState.getString("label")
            if (label == null) {
                label = ""
            }
            var state: String? = inState.getString("state")
            if (state == null) {
                state = ""
            }
            // The rebuilt alarm gets the current time as its Calendar, while hour and minutes come
            // from the bundle.
            val cal = Calendar.getInstance()
            alarm = Optional.ofNullable(CallItem(cal, state, calledid, isEnabled, hour, minutes, isPrealarm, label, days))
        } else {
            alarm = Optional.empty()
        }
        return AlarmConfig(isNew, id, alarm)
    }

    /**
     * Opens the system screen for drawing over other apps for this package. Below API 23 nothing
     * happens; the answer arrives in onActivityResult under overlayRequestCode.
     */
    private fun requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startActivityForResult(Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + this.packageName)), this.overlayRequestCode)
        }
    }

    /**
     * Any failure to start the recorder is swallowed, so the tap then does nothing and no
     * analytics event is logged.
     */
    private fun startAudioRecorder() {
        try {
            startActivityForResult(Intent(this, AudioRecorderActivity::class.java), this.recorderRequestCode)
            AnalyticsTracker.getInstance(this).logEvent("click_recorder")
        } catch (e: Exception) {
        }
    }

    /**
     * The picker opens only when requestPermissionsIfNeeded returns true; after a later grant,
     * onRequestPermissionsResult calls this method again.
     */
    fun pickContact() {
        if (PermissionUtils.requestPermissionsIfNeeded(this, arrayOf("android.permission.READ_CONTACTS"), this.contactsPermissionRequestCode, null)) {
            val pickContactIntent = Intent("android.intent.action.PICK")
            // This MIME type lists phone number rows, so the returned URI points at one number
            // together with its contact name.
            pickContactIntent.type = "vnd.android.cursor.dir/phone_v2"
            // Without an app to handle the pick nothing opens, yet the analytics event is still
            // logged.
            if (pickContactIntent.resolveActivity(this.packageManager) != null) {
                startActivityForResult(pickContactIntent, this.contactRequestCode)
            }
            AnalyticsTracker.getInstance(this).logEvent("click_contact_icon")
        }
    }

    /**
     * Opens a chooser over the audio files in external media storage. The pick returns under
     * audioPickRequestCode, and a device with no handler leaves the tap without effect.
     */
    fun pickRingtone() {
        try {
            val chooser = Intent.createChooser(Intent("android.intent.action.PICK", MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), "Crop Image")
            this.startActivityForResult(chooser, this.audioPickRequestCode)
        } catch (e: ActivityNotFoundException) {
        }
    }

    private fun openAvatarChooser() {
        startActivityForResult(Intent(this, AvatarChoosingActivity::class.java), this.avatarRequestCode)
        AnalyticsTracker.getInstance(this).logEvent("click_avatar_chooser")
    }

    /**
     * managedQuery ties the cursor to the activity's lifecycle, which is why the caller does not
     * close it; a bad URI or a query error gives null.
     */
    private fun queryTitleCursor(data: String): Cursor? {
        var cursor: Cursor? = null
        try {
            cursor = this.managedQuery(Uri.parse(data), arrayOf("_id", "title"), null, null, null)
        } catch (e: Exception) {
        }

        return cursor
    }

    /**
     * Each request code has its own branch, and results for codes not listed are ignored.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.overlayRequestCode) {
            // The overlay result is acted on only on API 29 and later, the same versions where
            // onClick asks for it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                if (Settings.canDrawOverlays(applicationContext)) {
                    val am = getSystemService("audio") as AudioManager
                    // In silent or vibrate mode, with the ringer notice turned on, the notice path
                    // runs instead of starting the countdown directly.
                    if (am.ringerMode != AudioManager.RINGER_MODE_NORMAL && AppPrefs.isOffShowRingerMode(activityInstance)) {
                        this.startFakecallOrShowDialog()
                        return
                    }
                    this.startFakecall()
                } else {
                    val toast = Toast.makeText(this, this.getString(R.string.permission_denied), Toast.LENGTH_SHORT)
                    val button = this.startButton
                    var top = 0
                    if (button != null) {
                        top = button.bottom + button.height
                    }
                    toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, top)
                    toast.show()
                }
            }
        } else if (requestCode == this.recorderRequestCode) {
            if (resultCode == RESULT_OK && data != null) {
                try {
                    // The recorder returns its file path as a string extra; any parse or prefs
                    // error is swallowed and the screen stays as it was.
                    val recordUri = Uri.parse(data.getStringExtra("pathFile"))
                    if (recordUri == null) {
                        return
                    }

                    AppPrefs.setVoice(activityInstance, true)
                    AppPrefs.setUriMedia(this, recordUri.toString())
                    AppPrefs.setStateMedia(activityInstance, this.getString(R.string.sound_recorded))
                    // Clearing the text to speak leaves the recorded file as the only voice
                    // source.
                    AppPrefs.setTextToSpeak(this.applicationContext, "")
                    stateView!!.text = this.getString(R.string.sound_recorded)
                } catch (e: Exception) {
                }
            }
        } else if (requestCode == this.audioPickRequestCode) {
            if (resultCode == RESULT_OK && data != null) {
                try {
                    val uriSound = data.data
                    if (uriSound == null) {
                        return
                    }

                    val soundPath: String = uriSound.toString()
                    val cursor: Cursor? = this.queryTitleCursor(soundPath)
                    var stringNameFile = ""
                    if (cursor != null) {
                        // The loop keeps the title of the last row; no rows or a null cursor leave
                        // an empty name, which is still saved and shown.
                        while (cursor.moveToNext()) {
                            stringNameFile = cursor.getString(1)
                        }
                    }

                    AppPrefs.setUriMedia(activityInstance, uriSound.toString())
                    AppPrefs.setVoice(activityInstance, true)
                    AppPrefs.setStateMedia(activityInstance, stringNameFile)
                    AppPrefs.setTextToSpeak(this.applicationContext, "")
                    stateView!!.text = stringNameFile
                } catch (e: Exception) {
                }
            }
        } else if (requestCode == this.contactRequestCode && resultCode == RESULT_OK) {
            val contactUri: Uri? = data!!.data
            val projection = arrayOf("data1", "display_name")
            var cursor: Cursor? = null
            if (contactUri != null) {
                cursor = contentResolver.query(contactUri, projection, null, null, null)
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // data1 holds the phone number and display_name the contact name for a
                    // phone_v2 row; only the first row is read before the cursor is closed.
                    val phoneIndex = cursor.getColumnIndex("data1")
                    val nameIndex = cursor.getColumnIndex("display_name")
                    val phone = cursor.getString(phoneIndex)
                    val name = cursor.getString(nameIndex)
                    nameEdit!!.setText(name)
                    phoneEdit!!.setText(phone)
                }
                cursor.close()
            }
        } else if (requestCode == 2802 && resultCode == 2604) {
            if (data != null) {
                try {
                    nameEdit!!.setText(AppPrefs.getCallName(this))
                    phoneEdit!!.setText(AppPrefs.getCallPhone(this))
                    // With a stored image the plus icon turns into a minus for removing it;
                    // without one both icons go back to their defaults.
                    if (AppPrefs.getUriImage(this) != null) {
                        ImageLoader.loadImage(this, profileImageView, AppPrefs.getUriImage(this), true)
                        plusImageView!!.setImageResource(R.drawable.ic_minus)
                    } else {
                        plusImageView!!.setImageResource(R.drawable.ic_plus)
                        profileImageView!!.setImageResource(R.drawable.ic_account)
                    }
                } catch (e: Exception) {
                }
            }
        } else if (requestCode == this.avatarRequestCode && resultCode == RESULT_OK) {
            val extras: Bundle? = data?.extras
            if (extras != null) {
                // A ready-made avatar fills the name and number and stores its mapped key.
                // Otherwise a "uri" extra supplies the image, and with neither extra the result is
                // dropped unsaved.
                val resourceName: String?
                if (extras.containsKey("avatar_model")) {
                    val avatarModel = extras.getSerializable("avatar_model") as AvatarModel?
                    this.avatarModel = avatarModel
                    if (avatarModel == null) {
                        return
                    }

                    nameEdit?.setText(avatarModel.name)
                    phoneEdit?.setText(avatarModel.phone)
                    resourceName = getAvatarUriKey()
                    ImageLoader.loadImage(activityInstance, profileImageView, resourceName, true)
                } else {
                    if (!extras.containsKey("uri")) {
                        return
                    }
                    resourceName = extras.getString("uri")
                    ImageLoader.loadImage(activityInstance, profileImageView, resourceName, true)
                }

                // The key or URI is saved so onResume can load the same image again later.
                AppPrefs.setUriImage(activityInstance, resourceName)
            }
        }
    }

    /**
     * exitWhenDismiss makes a choice close the app, and remindLater allows the "don't ask again"
     * checkbox to appear.
     */
    private fun showRateDialog(exitWhenDismiss: Boolean, remindLater: Boolean) {
        val language: String = Locale.getDefault().language
        val mRateDialog = Dialog(this)
        mRateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mRateDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val display = this.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val mCustomDialog = LayoutInflater.from(this).inflate(R.layout.alert_rate_app, null)
        mRateDialog.setContentView(mCustomDialog, LinearLayout.LayoutParams(size.x - 100, LinearLayout.LayoutParams.WRAP_CONTENT))
        val btnRate = mCustomDialog.findViewById<LinearLayout>(R.id.rate)
        btnRate.setOnClickListener(RateAppClickListener(mRateDialog, this, exitWhenDismiss))
        val rateAnimationView: LottieAnimationView = mCustomDialog.findViewById(R.id.animation_view)
        rateAnimationView.addValueCallback(KeyPath("**"), LottieProperty.COLOR_FILTER, LottieValueCallback())
        rateAnimationView.playAnimation()
        rateAnimationView.setProgress(0.5f)
        val btnNotRate = mCustomDialog.findViewById<LinearLayout>(R.id.cancel)
        btnNotRate.setOnClickListener(ConditionalClickListener(mRateDialog, exitWhenDismiss, this))
        // The dislike button appears only for Hindi and for Indonesian, which Java reports under
        // the legacy code "in". Each gets a label in that language, and the button goes to
        // SendMailClickListener.
        if (language == "hi" || language == "in") {
            val btnDislike = mCustomDialog.findViewById<LinearLayout>(R.id.dislike)
            val txtdislike = mCustomDialog.findViewById<TextView>(R.id.txtDislike)
            btnDislike.visibility = View.VISIBLE
            if (language == "hi") {
                txtdislike.text = "इसे नापसंद करें"
            } else if (language == "in") {
                txtdislike.text = "Tidak suka itu"
            }

            btnDislike.setOnClickListener(SendMailClickListener(mRateDialog, this))
        }

        val isDismiss = mCustomDialog.findViewById<CheckBox>(R.id.is_dismiss)
        // The checkbox shows only when the rating count is 1 and reminding is allowed. Ticking it
        // sets the count to 2, which stops onBackPressed and onCreate from offering the dialog
        // again, since both require a count below 2.
        if (AppPrefs.getNumberRating(activityInstance) == 1 && remindLater) {
            isDismiss.visibility = View.VISIBLE
            isDismiss.setOnCheckedChangeListener { _, ischecked ->
                if (ischecked) {
                    AppPrefs.setNumberRating(activityInstance, 2)

                    mRateDialog.dismiss()
                    if (exitWhenDismiss) {
                        exitApp()
                    }
                }
            }
        }

        mRateDialog.show()
    }

    /**
     * Back offers the rating dialog once the home count is above 1, rating is allowed and the
     * rating count is below 2; that dialog then exits the app when dismissed. In every other case
     * the app exits at once.
     */
    public override fun onBackPressed() {
        val countGoHome = AppPrefs.getNumberGoHome(this)
        if (countGoHome > 1 && AppPrefs.shouldShowRatingDialog(activityInstance) && AppPrefs.getNumberRating(this) < 2) {
            if (AppPrefs.getNumberRating(activityInstance) < 1) {
                AppPrefs.getCountClickAskMeLater(activityInstance)
            }

            this.showRateDialog(true, true)
        } else {
            this.exitApp()
        }
    }

    /**
     * Handles the start, avatar, timer, settings and voice buttons. The timer and voice branches
     * fall through to log an analytics event, while the others return before it.
     */
    override fun onClick(view: View) {
        val tracker: AnalyticsTracker
        val event: String
        when (view.id) {
            R.id.btnStar -> {
                // The button is disabled for the duration of an EnableButtonTimer so repeated taps
                // cannot start two calls.
                mainHandler.post { EnableButtonTimer(this).start() }
                startButton!!.isEnabled = false
                // A running timer turns this tap into a cancel: the countdown stops, the label
                // shows the chosen delay again in the normal style, and the selected alarm is
                // disabled.
                if (AppPrefs.isRunTimerFakecall(applicationContext)) {
                    Log.d("kiemtra", "111111")
                    if (countDownTimer != null) {
                        // Maps the delay in milliseconds to its label, for example 900000 to
                        // "15min"; a value not in the list keeps the previous label.
                        when (AppPrefs.getCountDownTimer(this)) {
                            0 -> timerLabel = "NOW"
                            10000 -> timerLabel = "10s"
                            30000 -> timerLabel = "30s"
                            60000 -> timerLabel = "1min"
                            300000 -> timerLabel = "5min"
                            900000 -> timerLabel = "15min"
                            1800000 -> timerLabel = "30min"
                            3600000 -> timerLabel = "1h"
                            7200000 -> timerLabel = "2h"
                        }
                        countDownTimer!!.cancel()
                        countDownTimer = null
                        timerTextView?.setTextColor(resources.getColor(R.color.color_text_note))
                        timerTextView!!.textSize = 14.0f
                        timerTextView?.typeface = Typeface.DEFAULT
                        timerTextView?.text = timerLabel
                    }
                    startButton!!.text = getString(R.string.text_btn_fakecall)
                    AppPrefs.setTimeMilisState(activityInstance, 0)
                    alarms.enable(selectedAlarm!!, false)
                    AppPrefs.setRunTimerFakecall(applicationContext, false)
                    return
                }
                val name = nameEdit!!.text.toString()
                var phone = phoneEdit!!.text.toString()
                // Empty fields save the default name and number strings instead, the same strings
                // that onCreate skips when filling the form.
                if (name != "") {
                    AppPrefs.setCallName(applicationContext, name)
                } else {
                    AppPrefs.setCallName(applicationContext, getString(R.string.text_icmcall_fakecall))
                }
                if (phone == "") {
                    phone = getString(R.string.phone_number_icmcall_fakecall)
                }
                AppPrefs.setCallPhone(applicationContext, phone)
                if (AppPrefs.getCountDownTimer(this) != 0) {
                    // On API 29 and later a delayed call needs permission to draw over other apps.
                    // Without it, a dialog offers the settings screen through
                    // InvokeActionClickListener, and the call does not start.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !Settings.canDrawOverlays(applicationContext)) {
                        val permissionDialog = Dialog(this)
                        val permissionView = layoutInflater.inflate(R.layout.dialog_permission_setting, null)
                        permissionView.findViewById<View>(R.id.btnOk).setOnClickListener(InvokeActionClickListener(permissionDialog, this))
                        permissionView.findViewById<View>(R.id.cancel).setOnClickListener(DismissClickListener(permissionDialog))
                        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        permissionDialog.window?.setBackgroundDrawableResource(R.color.transparent)
                        permissionDialog.setContentView(permissionView)
                        permissionDialog.show()
                        return
                    }
                    val am = getSystemService("audio") as AudioManager
                    // In normal ringer mode, or with the ringer notice turned off, the countdown
                    // starts directly.
                    if (am.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                        startFakecall()
                        return
                    }
                    if (!AppPrefs.isOffShowRingerMode(activityInstance)) {
                        startFakecall()
                        return
                    }
                } else {
                    // With no delay, the call screen opens at once and the tutorial overlay is
                    // hidden, under the same ringer checks.
                    val am = getSystemService("audio") as AudioManager
                    if (am.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                        FakecallActivity.start(applicationContext)
                        setOverlayVisibility(View.GONE)
                        return
                    }
                    if (!AppPrefs.isOffShowRingerMode(activityInstance)) {
                        FakecallActivity.start(applicationContext)
                        setOverlayVisibility(View.GONE)
                        return
                    }
                }
                // Reached only in silent or vibrate mode with the ringer notice turned on, in
                // either delay case.
                startFakecallOrShowDialog()
                return
            }
            R.id.img_profile -> {
                openAvatarChooser()
                return
            }
            R.id.selectT -> {
                startActivity(Intent(activityInstance, TimerActivity::class.java))
                tracker = AnalyticsTracker.getInstance(this)
                event = "click_timer"
            }
            R.id.settings -> {
                startActivity(Intent(activityInstance, SettingActivity::class.java))
                return
            }
            R.id.speak -> {
                showSpeakDialog()
                tracker = AnalyticsTracker.getInstance(this)
                event = "click_text_voice"
            }
            else -> return
        }
        tracker.logEvent(event)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val l: String = Locale.getDefault().language
        // For Persian and Urdu the layout direction is set from an English locale, so the screen
        // stays left to right.
        if (l == "fa" || l == "ur") {
            resources.configuration.setLayoutDirection(Locale("en"))
        }

        this.activityInstance = this
        // Each creation resets the delay to zero, so the label reads "NOW" until a new delay is
        // stored.
        AppPrefs.setCountDownTimer(this.applicationContext, 0)
        ImageLoader.hideSystemUi(this)
        // State is restored only when the saved version is 43, as written by onSaveInstanceState;
        // a bundle without the key also passes, because 43 is the default.
        if (savedInstanceState != null && savedInstanceState.getInt("version", 43) == 43) {
            val config = restoreStateFromBundle(savedInstanceState)
            if (Logger.LogLevel.DBG.compareTo(logger.getLevel()) <= 0) {
                logger.log("Restored $this with $config", null)
            }
            uiStore.editing().onNext(config)
        } else {
            // The fresh config is only logged here; uiStore keeps the config it was built with.
            val config = AlarmConfig()
            if (Logger.LogLevel.DBG.compareTo(logger.getLevel()) <= 0) {
                logger.log("Created $this with $config", null)
            }
        }

        // Phones are locked to portrait, while tablets may rotate.
        if (!resources.getBoolean(R.bool.isTablet)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        this.setContentView(R.layout.activity_main)
        if (AppPrefs.shouldShowRatingDialog(activityInstance)) {
            // The rating dialog shows on even home counts after at least one cancelled call, and
            // only while the rating count is below 2; closing it does not exit the app.
            if (AppPrefs.getNumberGoHome(activityInstance) % 2 == 0 && AppPrefs.getCountCancelCall(activityInstance) > 0) {
                if (AppPrefs.getNumberRating(activityInstance) < 2) {
                    if (AppPrefs.getNumberRating(activityInstance) < 1) {
                        AppPrefs.getCountClickAskMeLater(activityInstance)
                    }
                    this.showRateDialog(false, true)
                }
            }
        }

        this.overlayToolbarView = this.findViewById(R.id.vw_overlay_toolbar)
        this.overlayPageView = this.findViewById(R.id.vw_overlay_page)
        this.tryNowLabel = this.findViewById<TextView>(R.id.lbl_try)
        // The guide dialog shows only when the home count is exactly 1, and it can be closed only
        // through its button, since it is not cancelable.
        if (AppPrefs.getNumberGoHome(this) == 1) {
            val alertTutorialDialog = Dialog(this)
            alertTutorialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            alertTutorialDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val display = this.windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            val alertCustomDialog = LayoutInflater.from(this).inflate(R.layout.layout_alert_dialog_guide_app, null)
            (alertCustomDialog.findViewById<View>(R.id.tips) as TextView).text = this.getString(R.string.content_alert_guide_fakecall_1)
            alertTutorialDialog.setContentView(alertCustomDialog, LinearLayout.LayoutParams(size.x - 100, LinearLayout.LayoutParams.WRAP_CONTENT))
            val btnClose = alertCustomDialog.findViewById<Button>(R.id.close)
            btnClose.setOnClickListener(SetStateClickListener(alertTutorialDialog, this))
            alertTutorialDialog.setCancelable(false)
            alertTutorialDialog.show()
        }

        startButton = this.findViewById(R.id.btnStar)
        timerTextView = this.findViewById(R.id.stateT)
        // If a countdown was running when the screen was rebuilt, the button offers cancelling and
        // the label reads "NOW".
        if (AppPrefs.isRunTimerFakecall(applicationContext)) {
            startButton!!.text = this.getString(R.string.btn_cancel_dialog_timer)
            timerTextView!!.text = "NOW"
        }

        adManager = AdManager.getInstance(this.applicationContext)
        val selectT = this.findViewById<View>(R.id.selectT)
        // On Xiaomi devices the timer row is hidden when the ad config returns "no", in any letter
        // case.
        if (Build.MANUFACTURER == "Xiaomi") {
            val stateTimer: String = adManager!!.shouldShowTimerOnXiaomi()
            if (stateTimer.toLowerCase().contentEquals("no")) {
                selectT.visibility = View.GONE
            }
        }

        adMobLayout = this.findViewById(R.id.adMobView)
        // The bottom banner appears only once the home count reaches the start value from the ad
        // config.
        if (AppPrefs.getNumberGoHome(this) >= adManager!!.getBannerStart()) {
            this.adManager!!.showBannerAd(this.adMobLayout, this.adManager!!.getBannerHomeBottomId(), 10)
        }

        nameEdit = this.findViewById(R.id.name)
        phoneEdit = this.findViewById(R.id.phone)
        // Stored values equal to the default name or number are left out, so the fields stay empty
        // instead of showing the defaults.
        if (AppPrefs.getCallName(activityInstance) != this.getString(R.string.text_icmcall_fakecall)) {
            nameEdit!!.setText(AppPrefs.getCallName(activityInstance))
        }

        if (AppPrefs.getCallPhone(activityInstance) != this.getString(R.string.phone_number_icmcall_fakecall)) {
            phoneEdit!!.setText(AppPrefs.getCallPhone(activityInstance))
        }

        plusImageView = this.findViewById(R.id.img_plus)
        stateView = this.findViewById(R.id.state)
        val imgProfile = this.findViewById<ImageView>(R.id.img_profile)
        profileImageView = imgProfile
        imgProfile!!.setOnClickListener(this)
        // The plus icon toggles: with an image stored, it clears the image and restores the
        // default icons; otherwise it opens the avatar chooser.
        plusImageView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (AppPrefs.getUriImage(this@MainActivity) != null) {
                    plusImageView?.setImageResource(R.drawable.ic_plus)
                    profileImageView?.setImageResource(R.drawable.ic_account)
                    AppPrefs.setUriImage(activityInstance, null)
                } else {
                    openAvatarChooser()
                }
            }
        })
        startButton!!.setOnClickListener(activityInstance)
        selectT!!.setOnClickListener(activityInstance)
        this.setSupportActionBar(this.findViewById<Toolbar>(R.id.toolbar))
        val layout = this.findViewById<View>(R.id.layout_main) as DrawerLayout
        drawerLayout = layout
        // The toggle links the toolbar's home button to the drawer, and syncState sets its icon to
        // match the drawer's current state.
        drawerToggle = ActionBarDrawerToggle(this, layout, R.string.Open, R.string.Close)
        drawerLayout!!.addDrawerListener(drawerToggle!!)
        drawerToggle!!.syncState()
        val navigationView = this.findViewById<View>(R.id.nv) as NavigationView
        // A null tint list keeps the menu icons in their own colors.
        navigationView.itemIconTintList = null

        // The header close button is wired inside try, so a header without it, or with a view of
        // another type there, leaves the drawer without a close button instead of crashing.
        try {
            val btnClose = navigationView.getHeaderView(0).findViewById<View>(R.id.close) as LinearLayout
            btnClose.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    drawerLayout!!.closeDrawers()
                }
            })
        } catch (e: Exception) {
        }

        navigationView.setNavigationItemSelectedListener(activityInstance)
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.findViewById<View>(R.id.speak).setOnClickListener(activityInstance)
        this.findViewById<View>(R.id.settings).setOnClickListener(activityInstance)
        // Asks for DISABLE_KEYGUARD under request code 666, which onRequestPermissionsResult takes
        // no further action on.
        if (ContextCompat.checkSelfPermission(activityInstance, "android.permission.DISABLE_KEYGUARD") != PackageManager.PERMISSION_GRANTED) {
            val permissions = arrayOf("android.permission.DISABLE_KEYGUARD")
            ActivityCompat.requestPermissions(activityInstance, permissions, 666)
        }

        this.findViewById<View>(R.id.contact).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                pickContact()
            }
        })
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menuInflater.inflate(R.menu.menu_fakecall, menu)
        return true
    }

    protected override fun onDestroy() {
        // A running countdown only updates this screen, so it ends with it.
        countDownTimer?.cancel()
        // Both the interstitial and the banner are released before the activity goes away.
        if (this.adManager != null) {
            this.adManager!!.destroyInterstitial()
        }
        if (this.adManager != null) {
            this.adManager!!.destroyBanner()
        }

        if (Logger.LogLevel.DBG.compareTo(logger.getLevel()) <= 0) {
            logger.log(this.toString(), null)
        }

        super.onDestroy()
    }

    /**
     * The drawer toggle handles the home button first. History opens under code 2802 so its result
     * refills the form, and ask shows the guide dialog without the tutorial text that onCreate
     * sets.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (drawerToggle!!.onOptionsItemSelected(item)) {
            return true
        } else {
            if (item.itemId == R.id.history) {
                val intentHistory = Intent(this, CallHistoryActivity::class.java)
                startActivityForResult(intentHistory, 2802)
            } else if (item.itemId == R.id.ask) {
                val mGuideDialog = Dialog(this)
                mGuideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                mGuideDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val display = this.windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                val mCustomDialog = LayoutInflater.from(this).inflate(R.layout.layout_alert_dialog_guide_app, null)
                mGuideDialog.setContentView(mCustomDialog, LinearLayout.LayoutParams(size.x - 100, LinearLayout.LayoutParams.WRAP_CONTENT))
                val btnClose: Button = mCustomDialog.findViewById(R.id.close)
                btnClose.setOnClickListener(DismissOnlyClickListener(mGuideDialog))
                mGuideDialog.show()
            }
            return false
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.buy -> {
                // After a completed purchase the banner is removed from its layout and destroyed.
                BillingManager.getInstance(this).showVipUpgradeDialog(this, object : BillingManager.PurchaseCallback {
                    override fun onPurchaseComplete() {
                        adMobLayout!!.removeAllViews()
                        adManager!!.destroyBanner()
                    }
                })
            }

            R.id.privacy -> {
                val browser = Intent("android.intent.action.VIEW")
                browser.data = Uri.parse(AdManager.getInstance(this.applicationContext).getPrivacyPolicyLink())
                this.startActivity(browser)
            }

            R.id.rate -> {
                this.showRateDialog(false, false)
            }

            // Confirming restores the voice, caller, image, delay, ringtone, vibration and flash
            // settings to their defaults, resets the form and labels, and deletes the files in the
            // app's folder. The early return skips the shared drawer close below, since both
            // dialog buttons close the drawer themselves.
            R.id.setting -> {
                val builderDefaultSetting: AlertDialog.Builder = AlertDialog.Builder(this)
                builderDefaultSetting.setTitle(R.string.title_alert_default_settings)
                builderDefaultSetting.setMessage(R.string.content_alert_default_settings)
                builderDefaultSetting.setPositiveButton(R.string.btn_dialog_ok, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        AppPrefs.setUriMedia(activityInstance, "")
                        AppPrefs.setVoice(activityInstance, false)
                        AppPrefs.setCallName(activityInstance, getString(R.string.text_icmcall_fakecall))
                        AppPrefs.setCallPhone(activityInstance, getString(R.string.phone_number_icmcall_fakecall))
                        AppPrefs.setStateMedia(activityInstance, getString(R.string.state_tab_item_speaking_no))
                        AppPrefs.setCountDownTimer(activityInstance, 0)
                        AppPrefs.setUriImage(activityInstance, null)
                        AppPrefs.setDefaultRingtone(activityInstance, getString(R.string.log_item1_dialog_select_ringtone))
                        AppPrefs.setNameRingtone(activityInstance, null)
                        AppPrefs.setVibration(activityInstance, true)
                        AppPrefs.setFlash(activityInstance, true)
                        timerTextView!!.text = "NOW"
                        stateView!!.text = getString(R.string.state_tab_item_speaking_no)
                        profileImageView!!.setImageResource(R.drawable.ic_account)
                        plusImageView?.setImageResource(R.drawable.ic_plus)
                        nameEdit?.setText("")
                        phoneEdit?.setText("")

                        // Remove everything saved in the app's folder on external storage
                        try {
                            // Only plain files directly inside the folder are removed, because
                            // File.delete cannot remove a non-empty subfolder; any error, such as
                            // missing storage access, is swallowed.
                            val storageDir = Environment.getExternalStorageDirectory()
                            val appDir = File(storageDir.absolutePath + "/fakecall2game/")
                            if (appDir.isDirectory) {
                                val names = appDir.list()
                                for (fileName in names) {
                                    File(appDir, fileName).delete()
                                }
                            }
                        } catch (e: Exception) {
                        }

                        drawerLayout!!.closeDrawers()
                    }
                })
                builderDefaultSetting.setNegativeButton(R.string.btn_cancel_dialog_timer, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        drawerLayout!!.closeDrawers()
                    }
                })
                builderDefaultSetting.show()
                return true
            }

            R.id.share -> {
                // Shares, as plain text through the system chooser, a store page address built
                // from this package name; a device with no share target leaves the tap without
                // effect.
                val shareIntent = Intent("android.intent.action.SEND")
                shareIntent.type = "text/plain"
                shareIntent.putExtra("android.intent.extra.SUBJECT", "My App Name")
                val appPackageName: String = this.packageName
                shareIntent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=$appPackageName")

                try {
                    startActivity(Intent.createChooser(shareIntent, "Share app"))
                } catch (e: ActivityNotFoundException) {
                }
            }

            else -> return true
        }

        // Items reaching here close the drawer; items not listed in the when return true earlier
        // and leave it open.
        drawerLayout!!.closeDrawers()
        return true
    }

    /**
     * Handles three permission flows, each with the same three outcomes: grant runs the action, a
     * denial that the system would still explain gets a short toast, and a denial the user asked
     * not to be asked about again opens a settings guide dialog.
     */
    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val handler: Handler
        val toMoveTask: Runnable
        if (requestCode == 111) {
            // Code 111 opens the ringtone picker once reading storage is allowed; the rationale
            // check uses the write permission.
            if (ContextCompat.checkSelfPermission(activityInstance, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_DENIED) {
                this.pickRingtone()
            } else if (this.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                mainHandler.postDelayed({
                    val toast = Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }, 100L)
            } else {
                CountryUtils.showSettingsDialog(this, R.string.storage_access, R.string.storage_access_guide)
            }
            return
        }
        // Code 333 follows the same outcomes, but opens the audio recorder once reading storage is
        // allowed.
        if (requestCode == 333) {
            if (ContextCompat.checkSelfPermission(activityInstance, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_DENIED) {
                this.startAudioRecorder()
                return
            }
            if (!this.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                CountryUtils.showSettingsDialog(this, R.string.storage_access, R.string.storage_access_guide)
                return
            }
            handler = mainHandler
            toMoveTask = Runnable {
                val toast = Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        } else {
            // Codes other than the contacts one are ignored, including 666 from onCreate.
            if (requestCode != this.contactsPermissionRequestCode) {
                return
            }
            // An empty grantResults, as when the request is interrupted, counts as a denial here.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.pickContact()
                return
            }
            if (!this.shouldShowRequestPermissionRationale("android.permission.READ_CONTACTS")) {
                CountryUtils.showSettingsDialog(this, R.string.contacts_access, R.string.contacts_access_guide)
                return
            }
            handler = mainHandler
            toMoveTask = Runnable {
                val toast = Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_SHORT)
                toast.setGravity(Gravity.CENTER, 0, 0)
                toast.show()
            }
        }
        // Both denial toasts for codes 333 and contacts run 100 ms later on the UI thread.
        handler.postDelayed(toMoveTask, 100L)
    }

    /**
     * Coming back to the screen with no countdown running resets the button from its cancel text.
     */
    protected override fun onRestart() {
        super.onRestart()
        if (!AppPrefs.isRunTimerFakecall(applicationContext)) {
            startButton?.text = this.getString(R.string.text_btn_fakecall)
        }
    }

    /**
     * Refreshes the labels and image from AppPrefs, where the timer, voice and history screens
     * store their choices while this screen is stopped.
     */
    protected override fun onResume() {
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        StartupTracker().check(this)
        // While a countdown runs, the labels are left alone so the running state stays shown.
        if (!AppPrefs.isRunTimerFakecall(applicationContext)) {
            when (AppPrefs.getCountDownTimer(this)) {
                0 -> timerLabel = "NOW"
                10000 -> timerLabel = "10s"
                30000 -> timerLabel = "30s"
                60000 -> timerLabel = "1min"
                300000 -> timerLabel = "5min"
                900000 -> timerLabel = "15min"
                1800000 -> timerLabel = "30min"
                3600000 -> timerLabel = "1h"
                7200000 -> timerLabel = "2h"
            }
            timerTextView!!.text = timerLabel
            stateView!!.text = AppPrefs.getStateMedia(activityInstance)
        }

        if (AppPrefs.getUriImage(this) != null) {
            ImageLoader.loadImage(this, profileImageView, AppPrefs.getUriImage(this), true)
            plusImageView!!.setImageResource(R.drawable.ic_minus)
        }

        super.onResume()
    }

    /**
     * Tags the bundle with version 43, the value onCreate checks before restoring; the config is
     * saved only if uiStore holds one.
     */
    protected override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("version", 43)
        val config = uiStore.editing().value
        if (config != null) {
            saveStateToBundle(config, outState)
        }
    }

    /**
     * Marks the call feature enabled, loads all interstitials on the UI thread and subscribes to
     * the alarm list.
     */
    protected override fun onStart() {
        super.onStart()
        AppPrefs.setEnableFakecall(this.applicationContext, true)
        this.runOnUiThread {
            adManager!!.loadAllInterstitials()
        }
        // Each string preference emission restarts the chain. While busyState emits true, the list
        // is replaced by an observable that never emits; while it is false, store.alarms() feeds
        // the list.
        disposables = prefs.stringPreference.observe().switchMap {
            uiStore.busyState()
        }.switchMap { show: Boolean ->
            if (show) Observable.never<List<CallItem>>() else store.alarms()
        }.subscribe { alarms: List<CallItem> ->
            val sorted = alarms.sortedBy { it.minutes }.sortedBy { it.hour }.sortedBy { !it.isEnabled }
            // The sorts are stable and run in turn, so the last key wins: enabled alarms come
            // first, then order by hour, then by minutes. For enabled 9:30, disabled 7:00 and
            // enabled 8:15 the result is 8:15, 9:30, 7:00, so the 8:15 alarm is selected.
            selectedAlarm = sorted[0]
        }
    }

    protected override fun onStop() {
        super.onStop()
        // Ends the alarm subscription while the screen is hidden; onStart builds a new one.
        disposables.dispose()
    }

    companion object {
        // Reach this screen's private state and steps for the listeners and timers beside it.
        fun getTimerTextView(activity: MainActivity): TextView? = activity.timerTextView
        fun getTimerLabel(activity: MainActivity): String? = activity.timerLabel
        fun getStartButton(activity: MainActivity): Button? = activity.startButton
        fun getMainHandler(activity: MainActivity): Handler = activity.mainHandler
        fun getSelf(activity: MainActivity): MainActivity = activity.activityInstance
        fun getStateView(activity: MainActivity): TextView? = activity.stateView
        fun callExitApp(activity: MainActivity) = activity.exitApp()
        fun callRequestOverlayPermission(activity: MainActivity) = activity.requestOverlayPermission()
        fun callStartFakecall(activity: MainActivity) = activity.startFakecall()
        fun callSetOverlayVisibility(activity: MainActivity, visibility: Int) = activity.setOverlayVisibility(visibility)
        fun callStartAudioRecorder(activity: MainActivity) = activity.startAudioRecorder()

        /**
         * A Koin module whose factory builds a new AlarmDataSource around a blank AlarmConfig each
         * time one is requested.
         */
        val defaultConfig: Module = module {
            factory { create(AlarmConfig()) }
        }

        /**
         * Wraps a config in an in-memory AlarmDataSource. editing holds the latest config, for
         * onCreate to push into and onSaveInstanceState to read, and busyState starts as false, so
         * the alarm chain in onStart lets the list through.
         */
        fun create(config: AlarmConfig): AlarmDataSource {
            return object : AlarmDataSource {
                private val editingSubject: BehaviorSubject<AlarmConfig> = BehaviorSubject.createDefault(config)
                private val busySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

                override fun editing(): BehaviorSubject<AlarmConfig> = editingSubject

                override fun busyState(): Observable<Boolean> = busySubject
            }
        }
    }
}
