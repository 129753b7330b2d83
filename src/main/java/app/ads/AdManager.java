/*
 * Decides whether, where and when ads appear, and loads and shows interstitial, banner and native
 * ads with the Google Mobile Ads SDK. One shared instance fetches Firebase Remote Config when it
 * is created. When that fetch succeeds, applyRemoteConfig sets the country flags, parses JSON
 * values for unit ids, slot indexes and timing, and preloads the splash interstitial. Callers load
 * interstitials into a six-slot array and show them through showInterstitial, which caps how many
 * appear per timed session and per interval, and hands control back through the caller's
 * AdCallback, at once or when the ad closes. Banner and native ads are built into a caller's
 * LinearLayout.
 */
package app.ads;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrinor.game.R;
import com.galrinor.game.model.CountryUtils;
import com.galrinor.game.presenter.SplashActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.prefs.AppPrefs;

import java.util.Calendar;

import org.json.JSONObject;

public class AdManager  {
    /**
     * Context given to the first getInstance call; it is kept for the instance's lifetime and used
     * for ad objects, prefs and resources.
     */
    private Context context = null;

    /**
     * Six interstitial slots. The index comes from a weight field, which is the number before the
     * colon in a remote config entry, so it must be 0 to 5. A null slot was either never created
     * or was dropped by destroyInterstitial.
     */
    private PublisherInterstitialAd[] interstitialAds;

    private FirebaseRemoteConfig remoteConfig;

    private AdView bannerAd;

    /**
     * Singleton reference; releaseInstance clears it so the next getInstance builds a new manager
     * and starts a new config fetch.
     */
    private static AdManager instance = null;
    /**
     * Set once in the constructor from the premium flag. Premium users never load or see ads from
     * this instance, and a later change in premium status takes effect only with a new instance.
     */
    private Boolean adsEnabled = false;

    /**
     * Interstitials shown in the current session. It is static, so it survives releaseInstance and
     * is shared with any later instance.
     */
    private static int shownCount = 0;

    /**
     * Callback of the last shown interstitial; onAdClosed runs it.
     */
    private AdCallback adCallback;

    private AdLoader nativeAdLoader;
    private NativeAd nativeAd;
    /**
     * adsAllowed and countryBlocked are only ever set to true, in applyRemoteConfig. Until a fetch
     * succeeds, adsAllowed stays false and no ad is loaded or laid out.
     */
    private boolean adsAllowed = false;
    private boolean countryBlocked = false;
    /**
     * Shared by every slot. A load result sets it to true, and onAdClosed clears it while
     * requesting the next ad, so loadInterstitial on an existing slot waits until that request
     * reports back.
     */
    private boolean readyToRetry = true;
    /**
     * Limits the automatic retry after a failed load to one across all slots; it is reset each
     * time an interstitial is shown.
     */
    private boolean retried = false;
    /**
     * Epoch milliseconds of the last show; the starting value 0 lets the first show pass the
     * interval check.
     */
    private long lastShownTime = 0;
    /**
     * Minimum gap between two interstitials, enforced in isReadyToShow.
     */
    private int interstitialInterval = 60;       // seconds
    /**
     * Index of the last slot created. A null slot with this same index is not created again until
     * destroyInterstitial resets it to -1.
     */
    private int lastAdIndex = -1;

    /**
     * The string "nothing", in any case, marks an unset ad unit, and the load and show methods
     * return early on it. Each weight defaults to 5 and is replaced, together with its unit, by
     * parseInterstitialConfig.
     */
    private String splashAdUnit = "nothing";
    private int splashAdWeight = 5;
    private String timerAdUnit = "nothing";
    private int timerAdWeight = 5;
    private String popTextAdUnit = "nothing";
    private int popTextAdWeight = 5;
    private String textVoiceAdUnit = "nothing";
    private int textVoiceAdWeight = 5;
    private String settingsAdUnit = "nothing";
    private int settingsAdWeight = 5;
    private String cancelCallAdUnit = "nothing";
    private int characterAdWeight = 5;
    private String characterAdUnit = "nothing";
    private int cancelCallAdWeight = 5;
    /**
     * Session length in seconds and the interstitial cap per session, both checked in
     * showInterstitial.
     */
    private int sessionMaxTime = 60;
    private int interstitialsPerSession = 1;
    /**
     * Start values exposed through getters and overwritten by parseInterstitialConfig.
     */
    private int splashInterstitialStart = 99;
    private int cancelCallInterstitialStart = 99;

    // banner
    private int bannerStart = 99;
    /**
     * Banner unit ids returned by getters; each stays "nothing" until parseBannerConfig succeeds.
     */
    private String bannerHomeBottomId = "nothing";
    private String bannerTimerBottomId = "nothing";
    private String bannerSettingsBottomId = "nothing";
    private String bannerVoiceBottomId = "nothing";
    private String bannerAddAvatarId = "nothing";

    /**
     * Native unit id set by parseNativeConfig.
     */
    private String nativeFirstCallId = "nothing";


    /**
     * The remote config fetch starts here, so the first getInstance call leads to
     * applyRemoteConfig later and asynchronously.
     */
    private AdManager(Context context) {
        this.context = context;

        remoteConfig = initRemoteConfig();
        interstitialAds = new PublisherInterstitialAd[6];

        adsEnabled = !AppPrefs.isPremium(this.context);
    }

    /**
     * Applies a one-hour minimum fetch interval and starts fetchAndActivate. It returns the
     * library's default instance at once, before the fetch ends, and onConfigUpdated runs when the
     * fetch completes.
     */
    private FirebaseRemoteConfig initRemoteConfig() {

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();

        // Fetches made within 3600 s of the last successful one are answered from the library's
        // cached values.
        configSettings.setMinimumFetchIntervalInSeconds(3600);
        remoteConfig.setConfigSettingsAsync(configSettings.build());

        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(infoTask -> onConfigUpdated(infoTask));

        return remoteConfig;
    }

    /**
     * Config is applied only when the task is successful. Otherwise the field defaults stay.
     */
    private void onConfigUpdated(Task<Boolean> infoTask) {
        if (infoTask.isSuccessful()) {
            applyRemoteConfig();
        }
    }

    /**
     * Skips the request when the slot is empty or when the ad is loaded or loading.
     */
    private void preloadAd(int adIndex) {
        if (interstitialAds[adIndex] == null) {
            return;
        } else if (interstitialAds[adIndex].isLoaded()) {
            return;
        } else if (interstitialAds[adIndex].isLoading()) {
            return;
        }

        //// Request a new interstitial ad

        // Complete the request.
        PublisherAdRequest interstitialRequest = new PublisherAdRequest.Builder().build();

        // Loading is asynchronous; the listener attached to the slot in loadInterstitial receives
        // the result.
        interstitialAds[adIndex].loadAd(interstitialRequest);
    }

    /**
     * Integer division truncates: 59999 ms gives 59.
     */
    public static long toSeconds(long elapsedMills) {
        return elapsedMills / 1000L;
    }

    /**
     * The cast truncates: 5 dp at density 2.75 gives 13.75, so 13 px.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int)(dp * density);
    }

    /**
     * Returns true only when at least interstitialInterval whole seconds have passed since the
     * last show and the slot holds a loaded ad. It also stamps lastShownTime, so a true result
     * commits to a show. Example: with interval 60 and the last show 59.9 s ago, the gap truncates
     * to 59 s, so the result is false. Any exception yields false.
     */
    private boolean isReadyToShow(int adIndex) {
        try {
            Calendar calendar = Calendar.getInstance();
            long current = calendar.getTime().getTime();
            if (toSeconds(current - lastShownTime) >= interstitialInterval) {
                if (interstitialAds[adIndex] != null && interstitialAds[adIndex].isLoaded()) {
                    lastShownTime = current;
                    return true;
                }
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Only the first call's context is stored; later contexts are ignored until releaseInstance.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager(context);
        }

        return instance;
    }

    /**
     * Comma-separated list of countries where ads may appear; defaults to "all" when the config is
     * missing, empty or throws.
     */
    public String getShowAdsCountries() {
        String countries = "all";

        try {
            if (remoteConfig != null && !remoteConfig.getString("iso_country_show_ads").isEmpty()) {
                countries = remoteConfig.getString("iso_country_show_ads");
            }
        } catch (Exception e) {

        }

        return countries;
    }

    /**
     * Unlike the other config getters, an empty remote value is returned as it is rather than
     * falling back to the default.
     */
    public String getPrivacyPolicyLink() {
        String link = "https://sites.example/privacy-policy";

        try {
            if (remoteConfig != null) {
                link = remoteConfig.getString("link_privacy_policy");
            }
        } catch (Exception e) {

        }

        return link;
    }

    public int getBannerStart() {
        return bannerStart;
    }

    public int getCancelCallInterstitialStart() {
        return cancelCallInterstitialStart;
    }

    public int getSplashInterstitialStart() {
        return splashInterstitialStart;
    }

    /**
     * Reads a JSON object from remote config into the banner fields. getInt and getString throw on
     * a missing key; the catch then leaves that field and all later ones unchanged, while earlier
     * fields keep their new values.
     */
    public void parseBannerConfig() {
        try {
            if (remoteConfig != null && !remoteConfig.getString("values_banner_ads_new").isEmpty()) {
                JSONObject jsonObject;
                jsonObject = new JSONObject(remoteConfig.getString("values_banner_ads_new"));

                bannerStart = jsonObject.getInt("start_banner_home");
                bannerHomeBottomId = jsonObject.getString("ID_BANNER_HOME_BOTTOM");
                bannerTimerBottomId = jsonObject.getString("ID_BANNER_TIMER_BOTTOM");
                bannerSettingsBottomId = jsonObject.getString("ID_BANNER_SETTINGS_BOTTOM");
                bannerVoiceBottomId = jsonObject.getString("ID_BANNER_TEXT_VOICE_BOTTOM");
                bannerAddAvatarId = jsonObject.getString("ID_BANNER_ADD_AVATAR");

                jsonObject.getString("ID_BANNER_FIRST_OPEN");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Each ID_INTER_* value has the form number:unit. Example: "2:abc" sets the unit to "abc" and
     * the weight, which is the slot index, to 2. A missing key, a value without a colon or a
     * non-numeric number throws and is logged. That field and all later ones keep their old
     * values, while earlier ones keep their new values.
     */
    public void parseInterstitialConfig() {
        try {
            if (remoteConfig != null && !remoteConfig.getString("values_interstitial_ads_new").isEmpty()) {
                JSONObject jsonObject;
                jsonObject = new JSONObject(remoteConfig.getString("values_interstitial_ads_new"));

                sessionMaxTime = jsonObject.getInt("total_time_in_a_session");
                interstitialsPerSession = jsonObject.getInt("num_inter_in_a_session");
                interstitialInterval = jsonObject.getInt("interstitial_interval");
                splashInterstitialStart = jsonObject.getInt("start_interstitial_splash");
                cancelCallInterstitialStart = jsonObject.getInt("start_interstitial_cancel_call");

                // Piece 1 is only the text between the first and second colon.
                String[] splashUnitArray = jsonObject.getString("ID_INTER_SPLASH_APP").split(":");
                splashAdUnit = splashUnitArray[1];
                splashAdWeight = Integer.parseInt(splashUnitArray[0]);

                String[] timerUnitArray = jsonObject.getString("ID_INTER_TIMER_BACK_OR_CANCEL").split(":");
                timerAdUnit = timerUnitArray[1];
                timerAdWeight = Integer.parseInt(timerUnitArray[0]);

                String[] popTextUnitArray = jsonObject.getString("ID_INTER_POP_TEXT_VOICE_CANCEL").split(":");
                popTextAdUnit = popTextUnitArray[1];
                popTextAdWeight = Integer.parseInt(popTextUnitArray[0]);

                String[] textVoiceUnitArray = jsonObject.getString("ID_INTER_TEXT_VOICE_BACK").split(":");
                textVoiceAdUnit = textVoiceUnitArray[1];
                textVoiceAdWeight = Integer.parseInt(textVoiceUnitArray[0]);

                String[] settingsUnitArray = jsonObject.getString("ID_INTER_SETTINGS_BACK").split(":");
                settingsAdUnit = settingsUnitArray[1];
                settingsAdWeight = Integer.parseInt(settingsUnitArray[0]);

                String[] cancelCallUnitArray = jsonObject.getString("ID_INTER_CANCEL_FAKECALL").split(":");
                cancelCallAdUnit = cancelCallUnitArray[1];
                cancelCallAdWeight = Integer.parseInt(cancelCallUnitArray[0]);

                String[] characterUnitArray = jsonObject.getString("ID_INTER_NHANVAT_BACK").split(":");
                characterAdUnit = characterUnitArray[1];
                characterAdWeight = Integer.parseInt(characterUnitArray[0]);
            }
        } catch (Exception e) {
            Log.d("kiemtra", e.toString());
        }
    }

    public void parseNativeConfig() {
        try {
            if (remoteConfig != null && !remoteConfig.getString("values_native_ads_new").isEmpty()) {
                JSONObject jsonObject;
                jsonObject = new JSONObject(remoteConfig.getString("values_native_ads_new"));

                // This key must be present; if it is absent, the exception skips setting
                // nativeFirstCallId.
                jsonObject.getString("ID_NATIVE_HOME_TOP");
                nativeFirstCallId = jsonObject.getString("ID_NATIVE_FIRST_CALL");
            }
        } catch (Exception e) {

        }
    }

    /*
        Load ads but not show
     */
    public void loadInterstitial(int adIndex, String adUnitId) {
        // The same gate used by the native and banner methods: premium, a blocked country or a
        // country not allowed stops any load.
        if (!adsEnabled || countryBlocked || !adsAllowed) {
            return;
        }

        // An existing slot is requested again only while readyToRetry is true. That flag is
        // cleared in onAdClosed() and set again by the load callbacks.
        if (interstitialAds[adIndex] != null) {
            if (!readyToRetry) {
                return;
            }
        }
        else if (interstitialAds[adIndex] == null && adIndex != lastAdIndex) {
            // A case-insensitive "nothing" means no unit is configured, so the slot stays null.
            if (adUnitId.toLowerCase().equals("nothing")) {
                return;
            }

            lastAdIndex = adIndex;
            interstitialAds[adIndex] = new PublisherInterstitialAd(context);
            interstitialAds[adIndex].setAdUnitId(adUnitId);
            // The listener captures adIndex, so its callbacks keep referring to this slot after
            // other slots are created.
            interstitialAds[adIndex].setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    Log.d("kiemtra", "load admob adError " + adError.getMessage());
                    readyToRetry = true;
                    // Only one automatic retry in total, until the next successful show resets
                    // retried.
                    if (!retried) {
                        // re try
                        retried = true;
                        preloadAd(adIndex);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d("kiemtra", "load admob suscess " + adIndex);
                    readyToRetry = true;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    // The screen that asked for the ad regains control before the next ad is
                    // requested.
                    if (adCallback != null) {
                        adCallback.onFinished();
                    }

                    // Clearing readyToRetry makes loadInterstitial on existing slots wait until
                    // this reload reports back.
                    if (readyToRetry) {
                        readyToRetry = false;
                        preloadAd(adIndex);
                    }
                }
            });
        }

        // Runs for new and existing slots; for an existing slot, preloadAd sends a request only if
        // the ad is neither loaded nor loading.
        preloadAd(adIndex);
    }

    /**
     * Uses the splash weight as the slot index. With the defaults the index is 5 and the unit is
     * "nothing", so nothing loads.
     */
    public void loadSplashInterstitial() {
        loadInterstitial(splashAdWeight, splashAdUnit);
    }

    /**
     * Units with equal weights share one array entry: the first call creates the slot with its
     * unit, and later calls with the same index only request it again. With all defaults every
     * index is 5 and every unit is "nothing", so none loads.
     */
    public void loadAllInterstitials() {
        loadInterstitial(timerAdWeight, timerAdUnit);
        loadInterstitial(popTextAdWeight, popTextAdUnit);
        loadInterstitial(textVoiceAdWeight, textVoiceAdUnit);
        loadInterstitial(settingsAdWeight, settingsAdUnit);
        loadInterstitial(cancelCallAdWeight, cancelCallAdUnit);
        loadInterstitial(characterAdWeight, characterAdUnit);
    }

    /**
     * Runs after each successful fetch and can run again after resetRemoteConfig. Each list entry
     * is lowercased but not trimmed, so " gb" never matches. Example: an include list of "US,GB"
     * with current country "gb" sets adsAllowed; an off list containing "gb" would also set
     * countryBlocked, and the block wins because the load and display gates check both flags.
     */
    public void applyRemoteConfig() {

        try {
            String[] offCountries = getCountryOffAds().split(",");
            String[] includeCountries = getShowAdsCountries().split(",");
            String currentCountry = CountryUtils.getCountryCode(context);
            for (String country: offCountries) {
                if (currentCountry.equals(country.toLowerCase())) {
                    countryBlocked = true;
                }
            }

            for (String country: includeCountries) {
                if (country.toLowerCase().equals("all") || currentCountry.equals(country.toLowerCase())) {
                    adsAllowed = true;
                }
            }
        } catch (Exception e) {

        }

        // These run even if the country check threw, so unit ids are still parsed; loads stay
        // gated by the flags.
        parseInterstitialConfig();
        parseBannerConfig();
        parseNativeConfig();

        loadSplashInterstitial();
    }

    /**
     * Each call builds a new loader, and the loaded ad is kept in nativeAd. showNativeAd displays
     * nothing until a load has succeeded.
     */
    public void loadNativeAd(String adUnit) {
        if (!adsEnabled || countryBlocked || !adsAllowed) {
            return;
        }

        if (adUnit.toLowerCase().equals("nothing")) {
            return;
        }

        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context, adUnit);

        adLoaderBuilder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                // destroy() is called on the previous ad before it is replaced, so only the latest ad is
                // held for showNativeAd.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }

                nativeAd = unifiedNativeAd;
            }
        });

        nativeAdLoader = adLoaderBuilder.build();

        nativeAdLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Destroys only the banner from the most recent showBannerAd; the field is not cleared.
     */
    public void destroyBanner() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    /**
     * Drops the interstitial ads and their listeners, so none calls back into a finished screen.
     * The next loadInterstitial creates each slot again.
     */
    public void destroyInterstitial() {
        for (int i = 0; i < interstitialAds.length; i++) {
            if (interstitialAds[i] != null) {
                interstitialAds[i].setAdListener(null);
                interstitialAds[i] = null;
            }
        }
        lastAdIndex = -1;
    }

    /**
     * Acts only if a config object exists. It reapplies the settings and starts a new fetch whose
     * completion runs applyRemoteConfig again, using cached values within the fetch interval.
     */
    public void resetRemoteConfig() {
        if (remoteConfig != null) {
            remoteConfig = null;

            remoteConfig = initRemoteConfig();
        }
    }

    /**
     * Clears the static reference only. This object keeps working for anyone still holding it, and
     * shownCount is not reset.
     */
    public void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Writes the static counter shared with every instance.
     */
    public void setShownCount(int count) {
        shownCount = count;
    }

    /**
     * top is padding in dp above the label. The parent is cleared first, and the separator, label
     * and 300x250 banner are added only when onAdLoaded() fires, so a failed load leaves it empty. Each
     * call replaces bannerAd, so destroyBanner affects only the latest one.
     */
    public void showBannerAd(LinearLayout parentView, String adUnitId, int top) {

        if (!adsEnabled || countryBlocked || !adsAllowed) {
            return;
        }

        if (adUnitId.toLowerCase().equals("nothing")) {
            return;
        }

        parentView.removeAllViews();

        Context ctx = parentView.getContext();

        View lineView = new View(ctx);
        // The height 1 is in pixels, not dp.
        LinearLayout.LayoutParams params1 =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        1);
        lineView.setLayoutParams(params1);
        lineView.setBackgroundColor(ctx.getResources().getColor(R.color.grey));

        TextView bannerLabel = new TextView(ctx);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        bannerLabel.setLayoutParams(params);
        bannerLabel.setText(context.getString(R.string.native_ad));
        bannerLabel.setTextSize(13);
        bannerLabel.setTextColor(ctx.getResources().getColor(R.color.black));
        bannerLabel.setTypeface(bannerLabel.getTypeface(), Typeface.BOLD);
        // Top padding is top dp converted to px; bottom padding is a fixed 5 dp.
        bannerLabel.setPadding(0, dpToPx(ctx, top), 0, dpToPx(ctx, 5));
        bannerLabel.setGravity(Gravity.CENTER);

        AdRequest adRequest = new AdRequest.Builder().build();

        bannerAd = new AdView(ctx);
        // The listener adds this banner, not whichever one a later call has put in bannerAd.
        final AdView loadedAd = bannerAd;
        // A fixed 300x250 size, measured in dp by the SDK.
        AdSize adSize = new AdSize(300, 250);
        bannerAd.setAdSize(adSize);
        bannerAd.setAdUnitId(adUnitId);
        bannerAd.loadAd(adRequest);

        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A refreshed banner loads again; its views are added only once.
                parentView.removeAllViews();
                parentView.addView(lineView);
                parentView.addView(bannerLabel);
                parentView.addView(loadedAd);
            }
        });
    }

    /**
     * Sessions are counted from SplashActivity.startTime. With sessionMaxTime 60 and
     * interstitialsPerSession 1, one ad is shown, later calls inside those 60 s are skipped, and
     * the first call after 60 s starts a new session. The callback runs at once unless an ad is
     * shown; then onAdClosed() runs it.
     */
    public synchronized void showInterstitial(int adIndex, AdCallback callback) {
        // Premium users and a running timer skip ads entirely, but the caller's callback still
        // runs.
        if (!adsEnabled || AppPrefs.isRunTimerFakecall(context)) {
            callback.onFinished();
            return;
        }

        Calendar calendar = Calendar.getInstance();
        long current = calendar.getTime().getTime();
        // SplashActivity.startTime is a shared session start in epoch milliseconds, and this
        // method moves it forward.
        long totalTimeElapsed = toSeconds(current - SplashActivity.startTime);

        if (totalTimeElapsed >= sessionMaxTime || shownCount >= interstitialsPerSession) {
            if (totalTimeElapsed < sessionMaxTime) {
                callback.onFinished();
                return;
            }
            // Starting a new session also refetches config, so updated limits can apply to later
            // sessions.
            resetRemoteConfig();
            setShownCount(0);
            SplashActivity.startTime = current;
        }

        // Even after the session check passes, the interval and loaded checks in
        // showInterstitialNow can still skip the ad.
        showInterstitialNow(adIndex, callback);
    }

    /**
     * Shows the slot's ad without the session cap, subject only to the interval and loaded checks.
     * On success the callback waits for onAdClosed; otherwise the slot is requested again and the
     * callback runs at once.
     */
    public void showInterstitialNow(int adIndex, AdCallback callback) {

        try {
            if (isReadyToShow(adIndex)) {
                // A successful show re-arms the single automatic retry.
                retried = false;
                adCallback = callback;
                interstitialAds[adIndex].show();
                // The count rises when show() is called, not when the ad closes.
                setShownCount(shownCount + 1);
            } else {
                preloadAd(adIndex);
                callback.onFinished();
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFinished();
        }
    }

    /**
     * Returns without touching the parent when the parent is null or no native ad has loaded.
     * Otherwise the parent is cleared before the gate, so a gated call leaves it empty.
     */
    public void showNativeAd(LinearLayout parentView) {
        if (parentView == null) {
            return;
        } else if (nativeAd == null) {
            return;
        }
        parentView.removeAllViews();

        if (!adsEnabled || countryBlocked || !adsAllowed) {
            return;
        }

        Context ctx = parentView.getContext();

        View lineView = new View(ctx);
        LinearLayout.LayoutParams params1 =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        1);
        lineView.setLayoutParams(params1);
        lineView.setBackgroundColor(context.getResources().getColor(R.color.grey));

        TextView adLabel = new TextView(ctx);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        adLabel.setLayoutParams(params);
        adLabel.setText(ctx.getString(R.string.native_ad));
        adLabel.setTextSize(13);
        adLabel.setTextColor(ctx.getResources().getColor(R.color.black));
        adLabel.setTypeface(adLabel.getTypeface(), Typeface.BOLD);
        // A fixed 30 dp top padding, unlike the caller-supplied value in showBannerAd.
        adLabel.setPadding(0, dpToPx(ctx, 30), 0, dpToPx(ctx, 5));
        adLabel.setGravity(Gravity.CENTER);

        // Inflated without a parent, so layout params are set explicitly below; the layout's root
        // must be a NativeAdView or the cast throws.
        NativeAdView nativeAdView = (NativeAdView)LayoutInflater.from(ctx).inflate(R.layout.layout_native_ads,null);
        FrameLayout.LayoutParams params2 =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.setMargins(dpToPx(ctx, 10), 0, dpToPx(ctx, 10), 0);
        nativeAdView.setLayoutParams(params2);

        // A new holder per call binds the one cached nativeAd, so the same ad is reused on every
        // call until another load replaces it.
        NativeAdViewHolder nativeAdViewHolder = new NativeAdViewHolder(nativeAdView);
        nativeAdViewHolder.bind(ctx, nativeAd);

        parentView.addView(lineView);
        parentView.addView(adLabel);
        parentView.addView(nativeAdView);
    }

    public String getBannerAddAvatarId() {
        return bannerAddAvatarId;
    }

    public String getBannerHomeBottomId() {
        return bannerHomeBottomId;
    }

    public String getBannerSettingsBottomId() {
        return bannerSettingsBottomId;
    }

    public String getBannerVoiceBottomId() {
        return bannerVoiceBottomId;
    }

    public String getBannerTimerBottomId() {
        return bannerTimerBottomId;
    }

    /**
     * Returns the number that loadAllInterstitials used as this unit's slot index; the other
     * weight getters do the same for their units.
     */
    public int getCancelCallAdWeight() {
        return cancelCallAdWeight;
    }

    public String getNativeFirstCallId() {
        return nativeFirstCallId;
    }

    public int getCharacterAdWeight() {
        return characterAdWeight;
    }

    public int getPopTextAdWeight() {
        return popTextAdWeight;
    }

    public int getSettingsAdWeight() {
        return settingsAdWeight;
    }

    public int getSplashAdWeight() {
        return splashAdWeight;
    }

    public int getTextVoiceAdWeight() {
        return textVoiceAdWeight;
    }

    public int getTimerAdWeight() {
        return timerAdWeight;
    }





    /*
    Callback interface
     */

    public interface AdCallback {
        /**
         * Runs when the ad flow ends: at once if no ad is shown, or from onAdClosed.
         */
        void onFinished();
    }

    /*
        Remote configs
     */

    public String shouldShowTimerOnXiaomi() {
        // Returns the raw config string, "yes" by default, not a boolean.
        String result = "yes";

        try {
            if (remoteConfig != null && !remoteConfig.getString("is_show_timer_on_devices_xiaomi").isEmpty()) {
                result = remoteConfig.getString("is_show_timer_on_devices_xiaomi");
            }
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Comma-separated country codes that block ads; a two-entry default list is used when the
     * config is missing, empty or throws.
     */
    public String getCountryOffAds() {
        String countries = "mm,kh";

        try {
            if (remoteConfig != null && !remoteConfig.getString("iso_country_off_ads").isEmpty()) {
                countries = remoteConfig.getString("iso_country_off_ads");
            }
        } catch (Exception e) {

        }

        return countries;
    }
}
