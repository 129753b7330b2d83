/*
 * Lets the user pick one of seven countdown lengths with radio buttons and save the choice to
 * AppPrefs. onCreate lays out the screen and checks the button for the stored value, and
 * onCheckedChanged keeps selectedDuration in step with the checked button. Save writes
 * selectedDuration and closes at once; back and cancel go through an interstitial ad and close
 * only when its callback fires, leaving the stored value as it was. The t6 and t7 options are made
 * visible only for one hard-coded manufacturer.
 */
package com.galrinor.game.presenter;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.AdManager;
import app.prefs.AppPrefs;

import com.galrinor.game.R;

/**
 * Activity chọn thời gian hẹn giờ đếm ngược
 */
public class TimerActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioButton noTimerButton;
    private RadioButton tenSecondsButton;
    private RadioButton thirtySecondsButton;
    private RadioButton oneMinuteButton;
    private RadioButton fiveMinuteButton;
    private RadioButton fifteenMinuteButton;
    private RadioButton thirtyMinuteButton;
    /**
     * Views shown together with the t6 and t7 options.
     */
    private View lineBottomT6, lineBottomT7;

    /**
     * The value written on save; it starts at 0, which is also the t1 value, so saving when no
     * button is checked stores 0.
     */
    private int selectedDuration;

    private AdManager adHelper;

    @Override
    public void onBackPressed() {
        // The activity closes only in the ad callback, and nothing is saved on this path.
        adHelper.showInterstitial(adHelper.getTimerAdWeight(), new AdManager.AdCallback() {
            @Override
            public void onFinished() {
                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each id maps to the number that save stores and onCreate reads back; for example t4
        // gives 60000, and an unlisted id leaves selectedDuration unchanged.
        switch (checkedId) {
            case R.id.t1:
                selectedDuration = 0;
                break;
            case R.id.t2:
                selectedDuration = 10000;
                break;
            case R.id.t3:
                selectedDuration = 30000;
                break;
            case R.id.t4:
                selectedDuration = 60000;
                break;
            case R.id.t5:
                selectedDuration = 300000;
                break;
            case R.id.t6:
                selectedDuration = 900000;
                break;
            case R.id.t7:
                selectedDuration = 1800000;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String language = java.util.Locale.getDefault().getLanguage();
        // For Persian and Urdu the configuration takes the left-to-right direction of an English
        // locale before the layout is inflated.
        if (language.equals("fa") || language.equals("ur")) {
            getResources().getConfiguration().setLayoutDirection(new java.util.Locale("en"));
        }
        setContentView(R.layout.activity_timer);

        adHelper = AdManager.getInstance(this);
        LinearLayout bannerContainer = findViewById(R.id.adMobView);
        adHelper.showBannerAd(bannerContainer, adHelper.getBannerTimerBottomId(), 10);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView backButton = findViewById(R.id.back);
        noTimerButton = findViewById(R.id.t1);
        tenSecondsButton = findViewById(R.id.t2);
        thirtySecondsButton = findViewById(R.id.t3);
        oneMinuteButton = findViewById(R.id.t4);
        fiveMinuteButton = findViewById(R.id.t5);
        fifteenMinuteButton = findViewById(R.id.t6);
        thirtyMinuteButton = findViewById(R.id.t7);

        lineBottomT6 = findViewById(R.id.line_bottom_t6);
        lineBottomT7 = findViewById(R.id.line_bottom_t7);
        // For Arabic the back icon changes and every option's text is aligned to the END side,
        // which follows the layout direction.
        if (language.equals("ar")) {
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_ar));
            noTimerButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            tenSecondsButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            thirtySecondsButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            oneMinuteButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            fiveMinuteButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            fifteenMinuteButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            thirtyMinuteButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        String manufacturer = Build.MANUFACTURER;
        // Only for this manufacturer string are the t6 and t7 options and their views set visible;
        // elsewhere they keep the visibility set in the layout.
        if (manufacturer.equals("samsung")) {
            fifteenMinuteButton.setVisibility(View.VISIBLE);
            thirtyMinuteButton.setVisibility(View.VISIBLE);

            lineBottomT6.setVisibility(View.VISIBLE);
            lineBottomT7.setVisibility(View.VISIBLE);
        }



        ((RadioGroup) findViewById(R.id.selectTime)).setOnCheckedChangeListener(this);
        // The listener is attached before this, so setChecked fires onCheckedChanged and
        // selectedDuration starts at the stored value; a stored 300000 checks t5, while a value
        // matching no case leaves every button unchecked and selectedDuration at 0.
        switch (AppPrefs.getCountDownTimer(this)) {
            case 0:
                noTimerButton.setChecked(true);
                break;
            case 10000:
                tenSecondsButton.setChecked(true);
                break;
            case 30000:
                thirtySecondsButton.setChecked(true);
                break;
            case 60000:
                oneMinuteButton.setChecked(true);
                break;
            case 300000:
                fiveMinuteButton.setChecked(true);
                break;
            case 900000:
                fifteenMinuteButton.setChecked(true);
                break;
            case 1800000:
                thirtyMinuteButton.setChecked(true);
                break;
            default:
                break;
        }
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores whatever selectedDuration holds, without the interstitial that back and
                // cancel show.
                AppPrefs.setCountDownTimer(TimerActivity.this, selectedDuration);
                finish();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel takes the back path, so the stored value is left as it was.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner shown in onCreate.
        adHelper.destroyBanner();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
