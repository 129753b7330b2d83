/*
 * Lets the user type text, hear it spoken by the platform TextToSpeech engine, and save it to
 * AppPrefs. onCreate builds the views, restores the last saved text and starts the engine-data
 * check, whose result in onActivityResult either creates an engine or opens the data installer.
 * onResume also replaces the engine, and onInit records the setLanguage result in ttsStatus, which
 * both buttons check before speaking or saving. Leaving goes through an interstitial ad whose
 * callback finishes the activity, and onDestroy stops the engine and releases the banner.
 */
package com.galrinor.game.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.ads.AdManager;
import app.prefs.AppPrefs;

import com.galrinor.game.R;

import java.util.Locale;

/**
 * The activity is its own engine callback: onInit sets ttsStatus, while the onUtteranceCompleted
 * method is empty.
 */
public class TextToSpeakActivity extends AppCompatActivity implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    private EditText textInput;
    private CardView speakButton, saveButton;
    private TextToSpeech textToSpeech;
    /**
     * Last text read from the input; each button overwrites it before using it.
     */
    private String textToSpeak;
    private AdManager adHelper;
    /**
     * Result of setLanguage, stored in onInit, or ERROR when the engine fails to start. It stays 0
     * until onInit runs.
     */
    private int ttsStatus;

    /**
     * Both handlers apply the same checks in order: empty text gets a toast, a failed status gets
     * a guide dialog or a toast, and only otherwise does speak play the text or save store it and
     * finish.
     */
    private void setupButtons() {
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast toast;
                textToSpeak = textInput.getText().toString();
                // Whitespace-only text is not empty here, so it goes on to the engine.
                if (textToSpeak.equals("")) {
                    toast = Toast.makeText(getApplicationContext(),R.string.content_toast_ontextvoid,Toast.LENGTH_SHORT);
                }
                else {
                    // -1 and -2 are the setLanguage codes for missing language data and for an
                    // unsupported language; -1 is also the ERROR of an engine that failed to start.
                    if (ttsStatus == -2 || ttsStatus == -1){
                        String manufacturer = Build.MANUFACTURER;
                        String language = java.util.Locale.getDefault().getDisplayLanguage();
                        // Only for one hard-coded manufacturer, with the default locale's display
                        // language equal to Tiếng Việt, does a settings guide dialog replace the
                        // toast.
                        if (manufacturer.equals("samsung") && language.equals("Tiếng Việt")) {
                            int aMessage = R.string.guide_setting_texttospeak;
                            // API 22 and lower get a different guide text.
                            if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1){
                                aMessage = R.string.guide_setting_texttospeak_v5;
                            }
                            try {
                                new AlertDialog.Builder(TextToSpeakActivity.this).setMessage(aMessage).setNegativeButton(R.string.btn_dialog_ok,new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setCancelable(false).show();
                                // Returning skips toast.show(), where toast would be unassigned;
                                // if building the dialog throws, control falls through to the
                                // toast instead.
                                return;
                            }catch (java.lang.Exception ignored){}
                        }
                        toast = Toast.makeText(getApplicationContext(),getString(R.string.title_toast_screen_selection),Toast.LENGTH_SHORT);
                    }else {
                        // Reached for any other status, including 0 before onInit has run and the
                        // non-negative success codes of setLanguage; QUEUE_FLUSH drops anything
                        // still being spoken so the new text starts at once.
                        textToSpeech.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null);
                        return;
                    }
                }

                toast.show();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast toast;
                textToSpeak = textInput.getText().toString();
                if (textToSpeak.equals("")) {
                    toast = Toast.makeText(getApplicationContext(),R.string.content_toast_ontextvoid,Toast.LENGTH_SHORT);
                }
                else {
                    // The same status check as the speak button, so text is stored only when it
                    // could also be spoken.
                    if (ttsStatus == -2 || ttsStatus == -1){
                        String manufacturer = Build.MANUFACTURER;
                        String language = java.util.Locale.getDefault().getDisplayLanguage();
                        if (manufacturer.equals("samsung") && language.equals("Tiếng Việt")) {
                            int aMessage = R.string.guide_setting_texttospeak;
                            if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1){
                                aMessage = R.string.guide_setting_texttospeak_v5;
                            }
                            try {
                                new AlertDialog.Builder(TextToSpeakActivity.this).setMessage(aMessage).setNegativeButton(R.string.btn_dialog_ok,new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).setCancelable(false).show();
                                return;
                            }catch (java.lang.Exception ignored){

                            }
                        }

                        toast = Toast.makeText(getApplicationContext(),getString(R.string.title_toast_screen_selection),Toast.LENGTH_SHORT);
                    }else {
                        // Saving writes four prefs (the text, the voice flag set to true, a state
                        // label from a string resource, and an empty media URI) and then closes
                        // without the interstitial shown on back.
                        AppPrefs.setTextToSpeak(getApplicationContext(), textToSpeak);
                        AppPrefs.setVoice(getApplicationContext(), true);
                        AppPrefs.setStateMedia(getApplicationContext(), getString(R.string.content_toast_texttospeechactivity));
                        AppPrefs.setUriMedia(getApplicationContext(), "");
                        finish();
                        return;
                    }
                }

                toast.show();
            }
        });
    }

    /**
     * Must run before setupButtons, which attaches handlers to the views found here.
     */
    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Khởi tạo ad helper và load banner
        adHelper = AdManager.getInstance(this);
        LinearLayout bannerContainer = findViewById(R.id.adMobView);
        adHelper.showBannerAd(bannerContainer, adHelper.getBannerVoiceBottomId(), 10);

        ImageView backButton = findViewById(R.id.back);
        String language = java.util.Locale.getDefault().getLanguage();
        // Arabic gets its own back icon drawable.
        if (language.equals("ar")) {
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_ar));
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        textInput = findViewById(R.id.ed);
        speakButton = findViewById(R.id.speak);
        saveButton = findViewById(R.id.save);
        // A saved non-empty text is restored; otherwise the field starts with the default text
        // resource.
        if (!AppPrefs.getTextToSpeak(getApplicationContext()).equals("")) {
            textInput.setText(AppPrefs.getTextToSpeak(getApplicationContext()));
        } else {
            textInput.setText(R.string.content_toast_textdefault);
        }
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Start 0 with count 0 means characters were removed from the start and none
                // inserted, which includes clearing the field; the hint only shows once the field
                // is empty.
                if (count == 0 && start == 0) {
                    textInput.setHint(R.string.content_toast_ontextvoid);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Check that TTS data is installed
        try {
            Intent checkTTSIntent = new Intent();
            checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // Request code 111 is matched in onActivityResult; if no activity handles the check,
            // the exception is swallowed, and only onResume creates an engine.
            startActivityForResult(checkTTSIntent, 111);
        } catch (ActivityNotFoundException ex) {

        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view nothing happens.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
        		// Only a PASS result creates an engine here; any other result, a cancelled check
        		// included, opens the data installer.
        		if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				// Khoi tao TTS
				try {
					// The previous engine is shut down before its reference is replaced.
					if (textToSpeech != null) textToSpeech.shutdown();
					textToSpeech = new TextToSpeech(getApplicationContext(), this);
				} catch (java.lang.Exception ex) {

				}
			}else {
				try {
					Intent installIntent = new Intent();
					installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					startActivity(installIntent);
				}catch (ActivityNotFoundException aEx){

				}
			}
        }
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the ad manager calls onFinished; super.onBackPressed is
        // not called.
        adHelper.showInterstitial(adHelper.getTextVoiceAdWeight(), new AdManager.AdCallback() {
            @Override
            public void onFinished() {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String language = java.util.Locale.getDefault().getLanguage();
        if (language.equals("fa") || language.equals("ur")){
            getResources().getConfiguration().setLayoutDirection(new java.util.Locale("en"));
        }
        setContentView(R.layout.activity_text_to_speak);
        setupViews();
        setupButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
		// Don't forget to shutdown!
        if (textToSpeech != null) {
            // stop ends any speech in progress before shutdown releases the engine.
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        // Pairs with the showBannerAd call in setupViews.
        adHelper.destroyBanner();
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // setLanguage with the device locale returns a LANG_ code; a negative code makes both
            // buttons refuse to speak or save.
            ttsStatus = textToSpeech.setLanguage(Locale.getDefault());
        } else {
            ttsStatus = status;
            String manufacturer = Build.MANUFACTURER;
            String language = java.util.Locale.getDefault().getDisplayLanguage();
            if (manufacturer.equals("samsung") && language.equals("Tiếng Việt")) {
                    int aMessage = R.string.guide_setting_texttospeak;
                    if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1){
                        aMessage = R.string.guide_setting_texttospeak_v5;
                    }
                    try {
                        new AlertDialog.Builder(TextToSpeakActivity.this).setMessage(aMessage).setNegativeButton(R.string.btn_dialog_ok,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setCancelable(false).show();
                        // After the dialog, the toast below is skipped.
                        return;
                    }catch (java.lang.Exception ignored){}
                }

            Toast.makeText(getApplicationContext(),getString(R.string.title_toast_screen_selection),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the keyboard whenever the screen leaves the foreground.
        hideKeyboard(this);
    }

    @Override
    protected void onResume() {
        try {
            // A new engine replaces the one before on every resume, and onInit then sets ttsStatus.
            if (textToSpeech != null) textToSpeech.shutdown();
            // On first launch both this and a passing data check create engines; each creation
            // shuts down the one before, so only the newest stays in use.
            textToSpeech = new TextToSpeech(getApplicationContext(), this);
        } catch (java.lang.Exception ex){

        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {

    }
}
