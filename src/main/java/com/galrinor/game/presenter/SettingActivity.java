/*
 * Settings screen for the incoming-call ringtone, vibration and flash switches, saving each choice
 * through AppPrefs. Tapping the ringtone row opens a dialog with a media choice, the normal
 * ringtone, none, or close. The media choice asks for storage permission if needed and then opens
 * the system ringtone picker. The picked ringtone's title is then read from the media store and
 * shown. Leaving the screen first shows an interstitial ad, and the activity finishes only when
 * the ad callback fires.
 */
package com.galrinor.game.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ads.AdManager;
import app.prefs.AppPrefs;

import com.galrinor.game.R;

import java.util.Locale;

public class SettingActivity extends AppCompatActivity
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private AdManager adManager;
    private TextView ringtoneText;

    /**
     * Looks up the ID and title columns for a ringtone URI. Any exception is swallowed and null is
     * returned, so callers must handle a missing cursor.
     */
    private Cursor queryRingtone(final String uri) {

        Cursor cursor = null;

        try {
            cursor = managedQuery(Uri.parse(uri), new String[]{
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,},
                    null, null, null);

        } catch (final Exception ignored) {
        }

        return cursor;

    }

    private void showRingtoneDialog() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final Display display = getWindowManager().getDefaultDisplay();
        final Point pointSize = new Point();

        display.getSize(pointSize);

        View view = (LayoutInflater.from(this)).inflate(R.layout.dialog_select_ringtone, null);

        // The dialog width is the screen width minus 100 pixels, e.g. 980 on a 1080-pixel-wide
        // display, with height wrapping its content.
        dialog.setContentView(view, new LinearLayout.LayoutParams(pointSize.x - 100, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button mediaButton = view.findViewById(R.id.media);
        mediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Without storage permission the picker is deferred; request code 111 is matched
                // in onRequestPermissionsResult, which opens the picker once access is granted.
                if (ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SettingActivity.this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            111);
                } else {
                    launchRingtonePicker();
                }
            }
        });

        Button normalButton = view.findViewById(R.id.normal);
        normalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The normal and none options both store their display string as the ringtone
                // value as well as its name.
                AppPrefs.setDefaultRingtone(SettingActivity.this,
                        SettingActivity.this.getString(R.string.log_item1_dialog_select_ringtone));
                AppPrefs.setNameRingtone(SettingActivity.this,
                        SettingActivity.this.getString(R.string.log_item1_dialog_select_ringtone));
                ringtoneText.setText(SettingActivity.this.getString(R.string.log_item1_dialog_select_ringtone));
            }
        });

        LinearLayout noneLayout = view.findViewById(R.id.none);
        noneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                AppPrefs.setDefaultRingtone(SettingActivity.this,
                        SettingActivity.this.getString(R.string.state_tab_item_speaking_no));
                AppPrefs.setNameRingtone(SettingActivity.this,
                        SettingActivity.this.getString(R.string.state_tab_item_speaking_no));
                ringtoneText.setText(SettingActivity.this.getString(R.string.state_tab_item_speaking_no));
            }
        });

        Button closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Opens the system ringtone picker with the current default ringtone preselected. Request code
     * 2 ties the answer to onActivityResult; on a device with no picker the exception is ignored
     * and nothing happens.
     */
    public void launchRingtonePicker() {

        try {
            final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                    RingtoneManager.TYPE_RINGTONE);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                    "Select Ringtone");
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
                    RingtoneManager.getActualDefaultRingtoneUri(
                            getApplicationContext(),
                            RingtoneManager.TYPE_RINGTONE));

            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

            if (data != null) {
                String path = null;
                try {
                    final Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    // If the picker returns no URI, uri.toString() throws, the catch below
                    // swallows it, and nothing is saved.
                    Cursor cursor = queryRingtone(uri.toString());

                    if (cursor != null) {

                        // Column 1 is TITLE given the projection order in queryRingtone; when
                        // several rows come back, the last row's title is kept.
                        while (cursor.moveToNext()) {
                            path = cursor.getString(1);
                        }
                    }

                    // The URI is saved even when no title was found, in which case the stored name
                    // and the label are null.
                    AppPrefs.setDefaultRingtone(SettingActivity.this, uri.toString());
                    AppPrefs.setNameRingtone(SettingActivity.this, path);
                    ringtoneText.setText(path);
                } catch (Exception ignored) {

                }

            }
        }

    }


    @Override
    public void onBackPressed() {

        // Finishing is left to the ad callback, so the screen stays open until AdManager reports
        // the interstitial is done; the toolbar back arrow routes here too.
        adManager.showInterstitial(
                adManager.getSettingsAdWeight(),
                new AdManager.AdCallback() {
                    @Override
                    public void onFinished() {
                        SettingActivity.this.finish();
                    }
                }
        );
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the vibration switch is checked by ID; any other switch with this listener, which
        // in this class is only the flash switch, writes the flash setting.
        if (buttonView.getId() != R.id.vibration) {
            if (isChecked) {
                AppPrefs.setFlash(this, true);
            } else {
                AppPrefs.setFlash(this, false);
            }
        } else {
            if (isChecked) {
                AppPrefs.setVibration(this, true);
            } else {
                AppPrefs.setVibration(this, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the ringtone row registers this listener, so any click here opens the ringtone
        // dialog.
        showRingtoneDialog();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("fa") || lang.equals("ur")) {// Persian and Urdu keep the left-to-right layout
            getResources().getConfiguration().setLayoutDirection(new Locale("en"));
        }

        setContentView(R.layout.activity_setting);

        adManager = AdManager.getInstance(this);

        // The banner is placed in the adMobView layout with the settings-bottom ad ID.
        adManager.showBannerAd(
                (LinearLayout) findViewById(R.id.adMobView),
                adManager.getBannerSettingsBottomId(),
                10
        );

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView backButton = findViewById(R.id.back);
        if(lang.equals("ar")){
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_ar));
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ringtoneText = findViewById(R.id.ringtone);
        // The saved name is shown only if one exists; otherwise the label keeps its text from the
        // layout.
        if (AppPrefs.getNameRingtone(this) != null) {
            ringtoneText.setText(AppPrefs.getNameRingtone(this));
        }

        View selectRingtoneLayout = findViewById(R.id.selectRingtone);
        selectRingtoneLayout.setOnClickListener(this);

        SwitchCompat vibrationSwitch = findViewById(R.id.vibration);
        SwitchCompat flashCallSwitch = findViewById(R.id.flashCall);

        if (AppPrefs.isVibration(this)) {
            vibrationSwitch.setChecked(true);
        }

        if (AppPrefs.isFlash(this)) {
            flashCallSwitch.setChecked(true);
        }

        // Listeners are attached after the switches are set from saved preferences, so restoring
        // the state does not write it back.
        vibrationSwitch.setOnCheckedChangeListener(this);
        flashCallSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner created in onCreate.
        adManager.destroyBanner();
    }



    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Permissions are checked by their first result, which is READ_EXTERNAL_STORAGE in the
            // request above; a denial leaves the picker closed.
            case 111: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchRingtonePicker();
                }
            }
            default:
                break;
        }
    }
}
