/*
 * Lets the user pick a caller avatar from four built-in ones in a horizontal list, or from a
 * gallery screen, and returns the choice to the caller. The avatar that matches a URI key stored
 * in AppPrefs is flagged as selected. Picking a built-in avatar returns it under "avatar_model",
 * and a gallery pick returns its "uri" string; both set RESULT_OK and finish. Storage permission
 * is requested before the gallery opens. AdManager shows a banner on this screen and an
 * interstitial on back.
 */
package com.galrinor.game.presenter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrinor.game.R;
import com.galrinor.game.model.CountryUtils;
import com.galrinor.game.model.AvatarModel;

import app.ads.AdManager;
import app.prefs.AppPrefs;
import app.fakecall.core.adapter.AvatarAdapter;

import java.util.ArrayList;
import java.util.Locale;

public class AvatarChoosingActivity extends AppCompatActivity {
    private ArrayList<AvatarModel> avatars;
    private RecyclerView avatarList;
    private AvatarAdapter avatarAdapter;
    private TextView galleryButton;
    private ImageView backButton;
    private LinearLayout adContainer;
    private AdManager adManager;

    @Override
    public void onBackPressed() {
        // finish is handed to showInterstitial as its callback, so the screen closes only when
        // AdManager runs it.
        adManager.showInterstitial(adManager.getCharacterAdWeight(), () -> finish());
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
        setContentView(R.layout.activity_choose_avatar);
        setupViews();
    }

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backButton = findViewById(R.id.back);
        if (Locale.getDefault().getLanguage().equals("ar")) {
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_ar));
        }
        avatarList = findViewById(R.id.rcl_avt);
        avatarList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        avatarList.setHasFixedSize(true);
        galleryButton = findViewById(R.id.btn_open_gallery);
        int current = 0;
        // For example, a stored "mom_uri" sets isMom and makes current 3. A null or unknown value
        // leaves every flag false and current at 0.
        if (avatars == null) {
            String uri = AppPrefs.getUriImage(this);
            boolean isPizza = uri != null && uri.equals("pizza_uri") ? true : false;
            boolean isGirl = uri != null && uri.equals("girl_friend_uri") ? true : false;
            boolean isMom = uri != null && uri.equals("mom_uri") ? true : false;
            boolean isBoy = uri != null && uri.equals("boy_friend_uri") ? true : false;

            if (isPizza) {
                current = 1;
            } else if (isGirl) {
                current = 2;
            } else if (isMom) {
                current = 3;
            } else if (isBoy) {
                current = 4;
            }
            // The list is built only once per instance, and each boolean marks which card starts
            // selected.
            avatars = new ArrayList<>();
            avatars.add(new AvatarModel(R.drawable.img_pizza, getString(R.string.fakecall_select_2), "(213) 654-765", isPizza));
            avatars.add(new AvatarModel(R.drawable.img_girl, getString(R.string.my_love_symbol), "(656) 654-878", isGirl));
            avatars.add(new AvatarModel(R.drawable.img_mom, getString(R.string.fakecall_select_4), "(465) 736-8474", isMom));
            avatars.add(new AvatarModel(R.drawable.img_man, getString(R.string.fakecall_select_5), "(265) 846-8374", isBoy));
        }
        if (avatarAdapter == null) {
            // A tap on a card passes that card's model to onAvatarSelected.
            avatarAdapter = new AvatarAdapter(avatars, avatarModel -> {
                onAvatarSelected(avatarModel);
            });
        }
        avatarList.setAdapter(avatarAdapter);
        // current is used directly as the list position to scroll to.
        avatarList.scrollToPosition(current);
        adContainer = findViewById(R.id.adMobView);

        adManager = AdManager.getInstance(getApplicationContext());
        // The value 10 is passed through to AdManager together with the banner id.
        adManager.showBannerAd(adContainer, adManager.getBannerAddAvatarId(), 10);

        backButton.setOnClickListener(view -> {
            onBackClick(view);
        });
        galleryButton.setOnClickListener(view -> {
            openGallery(view);
        });
    }

    private void onAvatarSelected(AvatarModel avatarModel) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("avatar_model", avatarModel);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void openGallery(View view) {
        startGallery();
    }

    private void startGallery() {
        // Only the read permission is checked, but both read and write are requested with code 0,
        // and the answer comes back in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            Intent intent = new Intent(this, GalleryActivity.class);
            // Request code 256 ties the reply to onActivityResult.
            startActivityForResult(intent, 256);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply from the gallery that carries a "uri" extra closes this screen.
        // Without the extra the screen stays open, and other replies go to super.
        if (requestCode == 256 && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null && extras.containsKey("uri")) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("uri", extras.getString("uri"));
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is torn down after super.onDestroy, using the AdManager obtained in
        // setupViews.
        adManager.destroyBanner();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // With code 0 and read access granted, the gallery opens. Any other case, other request
        // codes included, goes to the denial branches, which check the rationale for the write
        // permission.
        if (requestCode == 0 && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_DENIED) {
            startGallery();
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Shows a centred toast after 100 ms. Otherwise a settings dialog with the storage
            // texts is shown.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(AvatarChoosingActivity.this, getString(R.string.permission_denied), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }, 100);
        } else CountryUtils.showSettingsDialog(this, R.string.storage_access, R.string.storage_access_guide);
    }
}
