/*
 * Shows a screen with a native ad and one OK button that closes it. The static start method opens
 * it from a Context with no extras and expects no result.
 */
package com.galrinor.game.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galrinor.game.R;

import app.ads.AdManager;

import java.util.Locale;

public class FirstCallResultActivity extends AppCompatActivity {

    private Button okButton;
    private LinearLayout adContainer;
    private AdManager adManager;

    public static void start(Context context) {
        Intent starter = new Intent(context, FirstCallResultActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String currentLang = Locale.getDefault().getLanguage();
        if (currentLang.equals("fa") || currentLang.equals("ur")) {
            Configuration newConfig = getResources().getConfiguration();
            Locale locale = new Locale("en");
            newConfig.setLayoutDirection(locale);
        }
        setContentView(R.layout.activity_first_call_result);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar stays as the action bar but shows no title text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        okButton = findViewById(R.id.btn_ok);
        adContainer = findViewById(R.id.adMobView);

        adManager = AdManager.getInstance(getApplicationContext());
        // The AdManager singleton, taken from the application context, fills adContainer with a
        // native ad.
        adManager.showNativeAd(adContainer);
        // OK just finishes, going back to whichever screen started this one.
        okButton.setOnClickListener(view -> {
            onOkClick(view);
        });
    }

    private void onOkClick(View view) {
        finish();
    }
}
